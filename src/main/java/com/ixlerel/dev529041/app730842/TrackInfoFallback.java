/*
 * Fills the owner's track info fields from the audio item alone, leaving artist, album, year and
 * shoutcast blank, then swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Same result as TrackInfoReceiver with null info.
 */
final class TrackInfoFallback implements Runnable {

	final AudioItem item;

	TrackInfoFallback(Audioplayer_1589213859_5ce84ef742 ref, AudioItem i) {

		owner = ref;
		item = i;
	}

	@Override
	public final void run() {

		owner.removeDialog(3);
		// The fields are set after clearTrackInfo, so that call cannot overwrite them.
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

	final Audioplayer_1589213859_5ce84ef742 owner;
}
