/*
 * Callback that fills the player's track-info fields from the item plus optional album, artist and
 * year, then opens the info dialog.
 */
package com.ixlerel.dev529041.app730842;

final class TrackInfoReadyCallback implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1589212201_08f93dcbf3 outer;

    TrackInfoReadyCallback(Audioplayer_1589212201_08f93dcbf3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.outer.removeDialog(3);
        // clearTrackInfo runs first so no value from the previous track remains in the fields set
        // below.
        this.outer.clearTrackInfo();
        this.outer.trackTitle = this.item.title;
        // A null info leaves album, artist and year as empty strings, so the dialog shows only the
        // item's title and description.
        if (info != null) {
            this.outer.trackAlbum = info.album;
            this.outer.trackArtist = info.artist;
            this.outer.trackYear = info.year;
        } else {
            this.outer.trackAlbum = "";
            this.outer.trackArtist = "";
            this.outer.trackYear = "";
        }
        this.outer.trackShoutcast = "";
        this.outer.trackDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
