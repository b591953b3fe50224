/*
 * Posted to fill and show the info dialog from the item alone when there is no looked-up result.
 * It closes dialog 3, clears the pending lookup, copies the item's title and description, blanks
 * the other fields, resets the scroll and opens dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589044649_9aef0a3d34_ShowInfoRunnable implements Runnable {
    final com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34 outer;
    final com.ixlerel.dev529041.app730842.AudioItem item;

    Audioplayer_1589044649_9aef0a3d34_ShowInfoRunnable(com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34 outer, com.ixlerel.dev529041.app730842.AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Cleared before the fields are filled, so no lookup is left marked as running.
        this.outer.clearTrackInfo();
        this.outer.trackTitle = this.item.title;
        this.outer.trackArtist = "";
        this.outer.trackAlbum = "";
        this.outer.trackYear = "";
        this.outer.trackShoutcast = "";
        this.outer.trackDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
