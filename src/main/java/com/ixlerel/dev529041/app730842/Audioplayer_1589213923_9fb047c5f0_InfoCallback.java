/*
 * Bound to one player and one item, both final and set by the constructor. onTrackInfo removes
 * dialog 3 and calls clearTrackInfo, then copies the item's title and description plus artist,
 * album and year from info. It empties the shoutcast text and resets the scroll, then sets
 * showingTrackInfo before showDialog(2).
 */
package com.ixlerel.dev529041.app730842;

/**
 * This fills in the track info fields and shows the track info dialog
 * once the track info has been received.
 */
final class Audioplayer_1589213923_9fb047c5f0_InfoCallback implements InfoCallback {

    final Audioplayer_1589213923_9fb047c5f0 player;
    final AudioItem item;

    Audioplayer_1589213923_9fb047c5f0_InfoCallback(Audioplayer_1589213923_9fb047c5f0 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
	public final void onTrackInfo(TrackInfo info) {
        // 3 is the track info progress dialog
        player.removeDialog(3);
        // The fields are reset first, so every field set below replaces stale values from a
        // previous track.
        player.clearTrackInfo();
		player.trackInfoTitle = item.title;
		if (info != null) {
		    player.trackInfoArtist = info.artist;
		    player.trackInfoAlbum = info.album;
		    player.trackInfoYear = info.year;
		} else {
			// When info is null, artist, album and year are shown blank, while the title and
			// description still come from the item.
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		// Emptied on both branches, so no stream status text from an earlier item stays in
		// trackInfoShoutcast.
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
        player.resetTrackInfoScroll();
		player.showingTrackInfo = true;
        // 2 is the track info dialog
        player.showDialog(2);
	}

}
