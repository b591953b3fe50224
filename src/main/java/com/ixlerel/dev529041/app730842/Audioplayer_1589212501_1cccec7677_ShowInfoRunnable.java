/*
 * removeDialog(3) and clearTrackInfo run before any trackInfo field is written.
 * resetTrackInfoScroll and the showingTrackInfo flag follow, and showDialog(2) is always the last
 * step. Both owner and item are final and set once by the constructor, so each runnable always
 * shows the item it was built with.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Shows the info dialog from the item's own title and description only. Artist, album, year and
 * shoutcast are always cleared first.
 */
final class Audioplayer_1589212501_1cccec7677_ShowInfoRunnable implements Runnable {
    final Audioplayer_1589212501_1cccec7677 owner;
    final AudioItem item;

    Audioplayer_1589212501_1cccec7677_ShowInfoRunnable(Audioplayer_1589212501_1cccec7677 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.resetTrackInfoScroll();
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
