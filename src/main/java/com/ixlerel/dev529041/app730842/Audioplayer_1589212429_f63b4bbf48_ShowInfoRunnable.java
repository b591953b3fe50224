/*
 * Runnable that opens dialog 2 for a captured item without any fetched details. run removes dialog
 * 3 and calls clearTrackInfo, keeps only the item's title and description, and blanks artist,
 * album, year and shoutcast. It then resets the scroll and sets trackInfoShowing before
 * showDialog(2).
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212429_f63b4bbf48_ShowInfoRunnable implements Runnable {
    final Audioplayer_1589212429_f63b4bbf48 owner;
    final AudioItem item;

    Audioplayer_1589212429_f63b4bbf48_ShowInfoRunnable(Audioplayer_1589212429_f63b4bbf48 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        this.owner.trackTitle = item.title;
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackYear = "";
        this.owner.trackShoutcast = "";
        this.owner.trackDescription = item.description;
        this.owner.resetTrackInfoScroll();
        this.owner.trackInfoShowing = true;
        this.owner.showDialog(2);
    }
}
