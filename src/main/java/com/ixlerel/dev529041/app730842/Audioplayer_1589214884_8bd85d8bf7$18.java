package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214884_8bd85d8bf7$18 implements Runnable {
	final Audioplayer_1589214884_8bd85d8bf7 outer;
	final AudioItem audioItem;

	Audioplayer_1589214884_8bd85d8bf7$18(Audioplayer_1589214884_8bd85d8bf7 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public void run() {
		// Same fields as the info callback but without tag data. Here access$5500 runs before the
		// fields and showingTrackDialog are set.
		outer.removeDialog(3);
		Audioplayer_1589214884_8bd85d8bf7.access$5300(this.outer);
		Audioplayer_1589214884_8bd85d8bf7.access$5500(this.outer);

		outer.trackUrl = audioItem.url;
		outer.trackArtist = "";
		outer.trackTitle = "";
		outer.trackAlbum = "";
		outer.trackComment = "";
		outer.trackName = audioItem.name;

		Audioplayer_1589214884_8bd85d8bf7.access$5100(this.outer);
		outer.showingTrackDialog = true;
		outer.showDialog(2);
	}
}
