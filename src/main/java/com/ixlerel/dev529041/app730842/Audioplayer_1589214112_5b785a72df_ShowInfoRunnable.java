package com.ixlerel.dev529041.app730842;

/**
 * Shows the info available from the {@link AudioItem} alone.
 */
final class Audioplayer_1589214112_5b785a72df_ShowInfoRunnable implements Runnable {
	Audioplayer_1589214112_5b785a72df_ShowInfoRunnable(Audioplayer_1589214112_5b785a72df outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	final Audioplayer_1589214112_5b785a72df outer;

	/**
	 * Item we're showing info for.
	 */
	final AudioItem item;

	@Override
	public final void run() {
		// Hide progress dialog (id 3), set info only from AudioItem and show it.
		outer.removeDialog(3);
		// Reset info.
		outer.clearTrackInfo();
		// Load info that's possible from AudioItem into Dialog.
		outer.trackTitle = item.title;
		// Artist, album, year and Shoutcast are always blank here, because the item supplies only
		// the title and description.
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		outer.resetTrackInfoScroll();
		// Show the info dialog (id 2).
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
