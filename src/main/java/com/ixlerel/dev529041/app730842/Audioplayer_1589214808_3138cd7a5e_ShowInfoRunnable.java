/*
 * Fills the outer player's info fields from the item alone, with artist, album, year and stream
 * status left empty. It removes the progress dialog (3) first and then shows the info dialog (2).
 * It needs no lookup result, only the item given at construction.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214808_3138cd7a5e_ShowInfoRunnable implements Runnable {
	final Audioplayer_1589214808_3138cd7a5e outer;
	final AudioItem item;

	Audioplayer_1589214808_3138cd7a5e_ShowInfoRunnable(Audioplayer_1589214808_3138cd7a5e audioplayer,
		AudioItem item) {
		this.outer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Gives the same fields as onTrackInfo with null info.
		this.outer.removeDialog(3);
		this.outer.clearTrackInfo();
		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackAlbum = "";
		this.outer.trackYear = "";
		this.outer.trackShoutcast = "";
		this.outer.trackDescription = this.item.description;
		this.outer.resetTrackInfoScroll();
		// trackInfoShowing turns true only after the fields are updated.
		this.outer.trackInfoShowing = true;
		this.outer.showDialog(2);
	}
}
