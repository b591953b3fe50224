/*
 * Receives fetched track metadata for one AudioItem and copies it into the outer player's public
 * track fields, then swaps dialog 3 for dialog 2. The outer object and the item are fixed at
 * construction. onTrackInfo writes the outer object's fields directly, so that state is shared
 * with the rest of the player.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215084_ff84cc2c33_InfoCallback implements InfoCallback {
    Audioplayer_1589215084_ff84cc2c33_InfoCallback(Audioplayer_1589215084_ff84cc2c33 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dismisses dialog 3 and resets all track fields before filling them, so nothing from the
        // previous track is left.
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        this.outer.trackTitle = this.item.title;
        // A null trackInfo leaves artist, album and year empty rather than null.
        if (trackInfo != null) {
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackYear = trackInfo.year;
        } else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackYear = "";
        }
        // Shoutcast is emptied whether or not trackInfo is present.
        this.outer.trackShoutcast = "";
        // Title and description always come from the item, never from trackInfo.
        this.outer.trackDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        // The flag is set before dialog 2 opens.
        this.outer.trackInfoShowing = true;
        this.outer.showDialog(2);
    }

    final Audioplayer_1589215084_ff84cc2c33 outer;
    final AudioItem item;
}
