/*
 * Fills the outer player's track fields from one AudioItem and an optional TrackInfo, then
 * replaces dialog 3 with dialog 2. The item supplies title and description, and the info, when
 * present, supplies artist, album and year. Nothing is returned: the outcome is the outer player's
 * fields and its trackInfoShowing flag.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Keeps the item from construction, since onTrackInfo receives only the TrackInfo.
 */
final class Audioplayer_1589215703_4bdd973df7_InfoCallback implements InfoCallback {
    final Audioplayer_1589215703_4bdd973df7 outer;
    final AudioItem item;

    Audioplayer_1589215703_4bdd973df7_InfoCallback(Audioplayer_1589215703_4bdd973df7 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
        this.outer.removeDialog(3);
        // Runs before any field is written, so the assignments below are final.
        this.outer.clearTrackInfo();
        this.outer.trackTitle = this.item.title;
        // With no track info, artist, album and year become empty strings rather than keeping
        // older values.
        if (info != null) {
            this.outer.trackArtist = info.artist;
            this.outer.trackAlbum = info.album;
            this.outer.trackYear = info.year;
        } else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackYear = "";
        }
        // Always cleared, whether or not track info arrived.
        this.outer.trackShoutcast = "";
        this.outer.trackDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        this.outer.trackInfoShowing = true;
        // Shown last, after all fields are set.
        this.outer.showDialog(2);
    }
}
