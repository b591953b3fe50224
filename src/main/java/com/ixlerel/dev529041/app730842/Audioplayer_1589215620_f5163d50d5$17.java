package com.ixlerel.dev529041.app730842;

/**
 * Fills the player's track info from the fetched result and replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1589215620_f5163d50d5$17 implements TrackInfoCallback {
    final /* synthetic */ AudioItem item;
    final /* synthetic */ Audioplayer_1589215620_f5163d50d5 player;

    Audioplayer_1589215620_f5163d50d5$17(Audioplayer_1589215620_f5163d50d5 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo info) {
        this.player.removeDialog(3);
        Audioplayer_1589215620_f5163d50d5.access$5300(this.player);
        this.player.trackInfoTitle = this.item.title;
        // With no info, artist, album and year are blank. Title and location always come from the
        // item.
        if (info != null) {
            this.player.trackInfoArtist = info.artist;
            this.player.trackInfoAlbum = info.album;
            this.player.trackInfoYear = info.year;
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoComment = "";
        this.player.trackInfoLocation = this.item.location;
        Audioplayer_1589215620_f5163d50d5.access$5100(this.player);
        // Set before showDialog so the dialog is built with the info marked available.
        this.player.trackInfoAvailable = true;
        Audioplayer_1589215620_f5163d50d5.access$5500(this.player);
        this.player.showDialog(2);
    }
}
