/*
 * Runnable that fills the outer player's track-info fields from the captured item without any
 * lookup result and shows dialog 2. Dialog 3 is removed first, the fields are set next, and the
 * showing flag is raised just before showDialog so onPrepareDialog sees it.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fallback that shows only the item's title and description, with every other field blank.
 */
final class Audioplayer_1589215387_d7bcf05194_ShowInfoRunnable implements Runnable {
    final Audioplayer_1589215387_d7bcf05194 outer;
    final AudioItem item;

    Audioplayer_1589215387_d7bcf05194_ShowInfoRunnable(Audioplayer_1589215387_d7bcf05194 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.resetTrackInfoScroll();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
