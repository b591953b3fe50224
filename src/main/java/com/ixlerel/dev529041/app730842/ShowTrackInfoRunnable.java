/*
 * Runnable that fills the player's track-info fields from a single AudioItem and opens the info
 * dialog.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Shows the info dialog using only the item's title and description, with every other field blank.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1589212201_08f93dcbf3 outer;

    ShowTrackInfoRunnable(final Audioplayer_1589212201_08f93dcbf3 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // clearTrackInfo runs before the fields are set, so nothing from the previous track is
        // left over.
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        this.outer.trackTitle = this.item.title;
        this.outer.trackAlbum = "";
        this.outer.trackArtist = "";
        this.outer.trackYear = "";
        this.outer.trackShoutcast = "";
        this.outer.trackDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
