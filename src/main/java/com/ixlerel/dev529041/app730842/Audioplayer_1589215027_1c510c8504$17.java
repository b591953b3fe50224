package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215027_1c510c8504$17 implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1589215027_1c510c8504 player;

    Audioplayer_1589215027_1c510c8504$17(Audioplayer_1589215027_1c510c8504 audioplayer, AudioItem audioitem) {
        super();
        player = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Closes dialog 3 and fills the track info fields before showDialog(2). A null
        // trackinfo gives an empty artist, album and year; shoutcast is always cleared.
        player.removeDialog(3);
        player.clearTrackInfo();
        player.trackInfoTitle = item.title;
        if (trackinfo != null) {
            player.trackInfoArtist = trackinfo.artist;
            player.trackInfoAlbum = trackinfo.album;
            player.trackInfoYear = trackinfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.updateTrackInfoViews();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
