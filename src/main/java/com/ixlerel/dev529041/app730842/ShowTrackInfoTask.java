package com.ixlerel.dev529041.app730842;

/**
 * This shows the track info dialog with only the title and description
 * of the given item.
 */
final class ShowTrackInfoTask implements Runnable {

    final Audioplayer_1589213923_9fb047c5f0 player;
    final AudioItem item;

    ShowTrackInfoTask(Audioplayer_1589213923_9fb047c5f0 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        // 3 is the track info progress dialog
        player.removeDialog(3);
        // These are the same steps as the metadata callback with no info.
        player.clearTrackInfo();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.resetTrackInfoScroll();
        player.showingTrackInfo = true;
        // 2 is the track info dialog
        player.showDialog(2);
    }

}
