package com.ixlerel.dev529041.app730842;

/**
 * Shows the track info dialog with only the item's title and location, replacing dialog 3.
 */
final class Audioplayer_1589215620_f5163d50d5$18 implements Runnable {
    final /* synthetic */ AudioItem item;
    final /* synthetic */ Audioplayer_1589215620_f5163d50d5 player;

    Audioplayer_1589215620_f5163d50d5$18(Audioplayer_1589215620_f5163d50d5 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1589215620_f5163d50d5.access$5300(this.player);
        Audioplayer_1589215620_f5163d50d5.access$5500(this.player);
        this.player.trackInfoTitle = this.item.title;
        // Fields are blanked so values from an earlier track do not appear.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoComment = "";
        this.player.trackInfoLocation = this.item.location;
        Audioplayer_1589215620_f5163d50d5.access$5100(this.player);
        this.player.trackInfoAvailable = true;
        this.player.showDialog(2);
    }
}
