/*
 * Runnable for one item of the outer Audioplayer_1589214342_c5854ef967 activity. It removes dialog
 * 3 and shows dialog 2 with only the item's title and description, blanking artist, album, year
 * and shoutcast. The item is captured at construction, so a later post still shows the item the
 * lookup began with.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214342_c5854ef967_ShowInfoRunnable implements Runnable {

    final Audioplayer_1589214342_c5854ef967 owner;
    final AudioItem item;

    Audioplayer_1589214342_c5854ef967_ShowInfoRunnable(Audioplayer_1589214342_c5854ef967 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Same result as a null TrackInfo in the dialog callback.
     */
    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.resetTrackInfoScroll();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

}
