/*
 * Opens the track info dialog for an AudioItem when no metadata is available. It follows the same
 * steps as the null-trackInfo path of Audioplayer_1589215084_ff84cc2c33_InfoCallback. Artist,
 * album, year and shoutcast are all set to empty strings, and only the item's title and
 * description are filled in.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215084_ff84cc2c33_ShowInfoRunnable implements Runnable {
    Audioplayer_1589215084_ff84cc2c33_ShowInfoRunnable(Audioplayer_1589215084_ff84cc2c33 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackYear = "";
        this.outer.trackShoutcast = "";
        this.outer.trackDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        this.outer.trackInfoShowing = true;
        this.outer.showDialog(2);
    }

    final Audioplayer_1589215084_ff84cc2c33 outer;
    final AudioItem item;
}
