/*
 * Writes the result of a tag lookup for one item into player's trackInfo fields, then shows dialog
 * 2. The title and description come from the item given at construction, not from trackInfo, so
 * they always match the row that was asked about.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215027_1c510c8504_InfoCallback implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1589215027_1c510c8504 player;

    Audioplayer_1589215027_1c510c8504_InfoCallback(Audioplayer_1589215027_1c510c8504 activity, AudioItem audioItem) {
        super();
        player = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Closes dialog 3 and fills the track info fields before showDialog(2). A null
        // trackInfo gives an empty artist, album and year; shoutcast is always cleared.
        player.removeDialog(3);
        player.clearTrackInfo();
        player.trackInfoTitle = item.title;
        if (trackInfo != null) {
            player.trackInfoArtist = trackInfo.artist;
            player.trackInfoAlbum = trackInfo.album;
            player.trackInfoYear = trackInfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.resetTrackInfoScroll();
        // The flag goes up before showDialog(2), so it is already true when the dialog opens.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
