/*
 * Receives track info for an audio item and shows it in the owner's dialog 2 after removing dialog
 * 3. Title and description always come from the item, never from the info.
 */
package com.ixlerel.dev529041.app730842;

final class TrackInfoReceiver implements InfoCallback {

	final AudioItem item;

	TrackInfoReceiver(Audioplayer_1589213859_5ce84ef742 ref, AudioItem i) {
		owner = ref;
		item = i;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {

		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.trackInfoTitle = item.title;

		// A null info leaves artist, album and year as empty strings rather than null.
		if (info != null) {

			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;

		} else {

			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}

		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;

		owner.resetTrackInfoScroll();
		owner.showingTrackInfo = true;

		owner.showDialog(2);
	}

	final Audioplayer_1589213859_5ce84ef742 owner;
}
