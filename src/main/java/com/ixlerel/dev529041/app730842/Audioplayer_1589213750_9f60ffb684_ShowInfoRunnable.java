/*
 * run removes dialog 3 and calls clearTrackInfo before writing fields, then resets the scroll,
 * sets showingTrackInfo and calls showDialog(2) last. Artist, album, year and shoutcast are
 * written as empty strings, so none of them keeps text from an earlier lookup. Both fields are
 * final and set in the constructor.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Shows the dialog with only the item's title and description; artist, album, year and shoutcast
 * are set empty.
 */
final class Audioplayer_1589213750_9f60ffb684_ShowInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1589213750_9f60ffb684 outer;

    Audioplayer_1589213750_9f60ffb684_ShowInfoRunnable(Audioplayer_1589213750_9f60ffb684 outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
