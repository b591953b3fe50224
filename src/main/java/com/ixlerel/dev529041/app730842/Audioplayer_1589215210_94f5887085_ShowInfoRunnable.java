/*
 * Runnable that shows the track-info dialog for a captured item without any lookup result. It
 * takes only title and description from the item and blanks every other field on the outer
 * activity before showing dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215210_94f5887085_ShowInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1589215210_94f5887085 outer;

    Audioplayer_1589215210_94f5887085_ShowInfoRunnable(Audioplayer_1589215210_94f5887085 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        // These are the same steps as Audioplayer_1589215210_94f5887085_InfoCallback but without metadata,
        // so artist, album and year are always blank here.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        outer.resetTrackInfoScroll();
        outer.trackInfoShowing = true;
        // Called last, so the dialog is filled from the values set above.
        outer.showDialog(2);
    }
}
