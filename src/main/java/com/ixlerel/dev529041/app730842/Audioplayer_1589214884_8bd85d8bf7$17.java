package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214884_8bd85d8bf7$17 implements InfoCallback {
	final Audioplayer_1589214884_8bd85d8bf7 outer;
	final AudioItem audioItem;

	Audioplayer_1589214884_8bd85d8bf7$17(Audioplayer_1589214884_8bd85d8bf7 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}


	@Override
	public void onInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1589214884_8bd85d8bf7.access$5300(this.outer);

		// The URL and name always come from the item, and the comment is always cleared.
		outer.trackUrl = audioItem.url;
		// A null trackInfo still opens dialog 2, with artist, title and album blanked so earlier
		// values are not shown.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackTitle = trackInfo.title;
			outer.trackAlbum = trackInfo.album;
		} else {
			outer.trackArtist = "";
			outer.trackTitle = "";
			outer.trackAlbum = "";
		}
		outer.trackComment = "";
		outer.trackName = audioItem.name;

		Audioplayer_1589214884_8bd85d8bf7.access$5100(this.outer);
		outer.showingTrackDialog = true;
		Audioplayer_1589214884_8bd85d8bf7.access$5500(this.outer);
		outer.showDialog(2);
	}
}
