/*
 * Fills outer's track info from one item's title and description alone and opens dialog 2. No tag
 * data is involved, and as a Runnable it can be posted to a handler.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214884_8bd85d8bf7_ShowInfoRunnable implements Runnable {
	final Audioplayer_1589214884_8bd85d8bf7 outer;
	final AudioItem audioItem;

	Audioplayer_1589214884_8bd85d8bf7_ShowInfoRunnable(Audioplayer_1589214884_8bd85d8bf7 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public void run() {
		// Same fields as the info callback but without tag data.
		outer.removeDialog(3);
		this.outer.clearTrackInfo();

		outer.trackTitle = audioItem.title;
		outer.trackArtist = "";
		outer.trackYear = "";
		outer.trackAlbum = "";
		outer.trackShoutcast = "";
		outer.trackDescription = audioItem.description;

		this.outer.resetTrackInfoScroll();
		// The flag is raised before showDialog(2), so it is already true when the dialog opens.
		outer.trackInfoShowing = true;
		outer.showDialog(2);
	}
}
