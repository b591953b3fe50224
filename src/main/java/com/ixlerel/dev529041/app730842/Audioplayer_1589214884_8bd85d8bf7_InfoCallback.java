/*
 * Copies the result of a tag lookup for one item into outer's track info fields, then replaces the
 * progress dialog (3) with the info dialog (2). Both outer and the item are fixed at construction,
 * so every field written here belongs to the row that asked for info.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214884_8bd85d8bf7_InfoCallback implements InfoCallback {
	final Audioplayer_1589214884_8bd85d8bf7 outer;
	final AudioItem audioItem;

	Audioplayer_1589214884_8bd85d8bf7_InfoCallback(Audioplayer_1589214884_8bd85d8bf7 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}


	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		this.outer.clearTrackInfo();

		// The title and description always come from the item, and the shoutcast is cleared.
		outer.trackTitle = audioItem.title;
		// A null trackInfo still opens dialog 2, with artist, year and album blanked so earlier
		// values are not shown.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackYear = trackInfo.year;
			outer.trackAlbum = trackInfo.album;
		} else {
			outer.trackArtist = "";
			outer.trackYear = "";
			outer.trackAlbum = "";
		}
		outer.trackShoutcast = "";
		outer.trackDescription = audioItem.description;

		this.outer.resetTrackInfoScroll();
		// The flag is raised before showDialog(2), so it is already true when the dialog opens.
		outer.trackInfoShowing = true;
		outer.showDialog(2);
	}
}
