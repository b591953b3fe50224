/*
 * Lookup callback that builds the track-info state for one item fixed at construction, so a later
 * lookup for another item cannot change which title and description appear. A non-null TrackInfo
 * supplies artist, album and year; everything else comes from the item or is blanked, and then
 * dialog 2 replaces dialog 3.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Shows track info for the captured item, replacing dialog 3 with dialog 2.
 */
final class Audioplayer_1589215331_44b3084dab_InfoCallback implements InfoCallback {
    final Audioplayer_1589215331_44b3084dab outer;
    final AudioItem item;

    Audioplayer_1589215331_44b3084dab_InfoCallback(Audioplayer_1589215331_44b3084dab outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override // com.ixlerel.dev529041.app730842.InfoCallback
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        this.outer.trackInfoTitle = this.item.title;
        // A null trackInfo blanks artist, album and year instead of keeping the previous track's
        // values.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        // Shoutcast is always cleared, and title and description always come from the audio item.
        // This way nothing from a previously shown track carries over.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        this.outer.showingTrackInfo = true;
        // showDialog runs onPrepareDialog before the dialog appears, which is why the flag and all
        // fields are set first.
        this.outer.showDialog(2);
    }
}
