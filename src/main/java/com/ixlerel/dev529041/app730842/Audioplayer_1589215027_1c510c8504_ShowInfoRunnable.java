/*
 * A Runnable that opens player's info dialog using only data the item already holds, with no
 * lookup result, so it can be posted to a handler.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215027_1c510c8504_ShowInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1589215027_1c510c8504 player;

    Audioplayer_1589215027_1c510c8504_ShowInfoRunnable(Audioplayer_1589215027_1c510c8504 activity, AudioItem audioItem) {
        super();
        player = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Shows dialog 2 with only the item's title and description; the other info fields are
        // cleared before the dialog opens.
        player.removeDialog(3);
        player.clearTrackInfo();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        // The scroll reset and the showingTrackInfo flag come before showDialog(2), so both are in
        // place when the dialog opens.
        player.resetTrackInfoScroll();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
