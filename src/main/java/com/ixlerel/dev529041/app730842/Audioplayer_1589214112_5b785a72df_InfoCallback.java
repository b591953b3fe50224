package com.ixlerel.dev529041.app730842;

/**
 * Receives the track info for an {@link AudioItem} and shows it.
 */
final class Audioplayer_1589214112_5b785a72df_InfoCallback implements InfoCallback {
	Audioplayer_1589214112_5b785a72df_InfoCallback(Audioplayer_1589214112_5b785a72df outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	final Audioplayer_1589214112_5b785a72df outer;
	/**
	 * Item we're showing info for.
	 */
	final AudioItem item;
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Hide progress dialog (id 3), set info and show the info dialog (id 2).
		outer.removeDialog(3);
		// Reset info.
		outer.clearTrackInfo();
		// Title and description from AudioItem.
		outer.trackTitle = item.title;
		// Null info still shows the dialog, with artist, album and year blank, just as
		// ShowInfoRunnable does.
		if (info != null) {
			// Track info from info.
			outer.trackArtist = info.artist;
			outer.trackAlbum = info.album;
			outer.trackYear = info.year;
		} else {
			// Track info cleared.
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		// The Shoutcast field is always cleared here. Only the title and description come from the
		// item.
		outer.trackShoutcast = "";
		outer.trackDescription = item.description;
		// Show info for Dialog.
		outer.resetTrackInfoScroll();
		// The flag and text are set before showDialog(2), so the dialog has its content when it
		// opens.
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
