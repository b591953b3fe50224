/*
 * Runnable for one item of the outer activity, used when no metadata can be read. It removes
 * dialog 3 and writes the outer track fields in the same order as the info callback does for a
 * null result, then shows dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214233_78f3cc4591_ShowInfoRunnable implements Runnable {
    final Audioplayer_1589214233_78f3cc4591 outer;
    final AudioItem item;

    Audioplayer_1589214233_78f3cc4591_ShowInfoRunnable(Audioplayer_1589214233_78f3cc4591 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fallback when no track info is available. It fills only the item's own title and
        // description, and clears the other fields.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        outer.resetTrackInfoScroll();
        // As in the info callback, the showing flag is set before showDialog(2) is called.
        outer.trackInfoShowing = true;
        outer.showDialog(2);
    }
}
