/*
 * run removes dialog 3 and calls clearTrackInfo before any field is written. It fills title and
 * description from the item and empty strings for artist, album, year and shoutcast, then resets
 * the scroll, sets showingTrackInfo and calls showDialog(2) last. The item and outer are fixed in
 * the constructor.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Shows the track-info dialog with only the item's own title and description.
 */
final class Audioplayer_1589214037_eb1f1f656f_ShowInfoRunnable implements Runnable {

    final Audioplayer_1589214037_eb1f1f656f outer;
    final AudioItem item;

    Audioplayer_1589214037_eb1f1f656f_ShowInfoRunnable(Audioplayer_1589214037_eb1f1f656f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        // The views are updated after the fields are filled and before showDialog(2).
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
