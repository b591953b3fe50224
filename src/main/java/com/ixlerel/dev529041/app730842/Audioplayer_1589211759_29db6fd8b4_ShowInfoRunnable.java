/*
 * Runnable that fills the activity's track fields from one item's title and description alone and
 * then shows the info dialog (2). It posts nothing itself, so the caller decides when and on which
 * thread it runs. In this document it is posted to the handler when an asset cannot be opened.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fallback that uses only the item's title and description and leaves every other track field
 * empty.
 */
final class Audioplayer_1589211759_29db6fd8b4_ShowInfoRunnable
        implements Runnable {
    final Audioplayer_1589211759_29db6fd8b4 activity;
    final AudioItem item;

    Audioplayer_1589211759_29db6fd8b4_ShowInfoRunnable(Audioplayer_1589211759_29db6fd8b4 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.description;
        // Each dialog built this way opens scrolled to the top.
        this.activity.resetTrackInfoScroll();
        this.activity.trackInfoShowing = true;
        // The fields above are assigned before showDialog(2) is called.
        this.activity.showDialog(2);
    }
}
