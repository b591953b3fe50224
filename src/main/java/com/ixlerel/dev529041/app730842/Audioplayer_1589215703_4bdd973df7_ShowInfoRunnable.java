/*
 * Runnable that removes dialog 3, writes the item's title and description into the outer player
 * and shows dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215703_4bdd973df7_ShowInfoRunnable implements Runnable {
    final Audioplayer_1589215703_4bdd973df7 outer;
    final AudioItem item;

    Audioplayer_1589215703_4bdd973df7_ShowInfoRunnable(Audioplayer_1589215703_4bdd973df7 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Used when no track info is available: only title and description come from the item, and
        // every other field is cleared.
        this.outer.removeDialog(3);
        // Runs first, so the empty-string writes below are the final values, whatever
        // clearTrackInfo sets.
        this.outer.clearTrackInfo();
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackYear = "";
        this.outer.trackShoutcast = "";
        this.outer.trackDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        // Set before showDialog(2), in the same order as the info callback.
        this.outer.trackInfoShowing = true;
        // Shown last, after every field is set.
        this.outer.showDialog(2);
    }
}
