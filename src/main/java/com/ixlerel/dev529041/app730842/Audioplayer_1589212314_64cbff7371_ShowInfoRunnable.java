/*
 * Runnable that opens the outer player's info dialog from the item alone, with no lookup result.
 * It removes dialog 3, clears the pending request, blanks artist, album, year and stream status,
 * keeps title and description, resets the scroll and shows dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212314_64cbff7371_ShowInfoRunnable implements Runnable {
    final Audioplayer_1589212314_64cbff7371 activity;
    final AudioItem item;

    Audioplayer_1589212314_64cbff7371_ShowInfoRunnable(Audioplayer_1589212314_64cbff7371 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Shows the info dialog with only title and description.
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.resetTrackInfoScroll();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
