/*
 * Receives track info for one item and copies it into the outer player's info fields. The progress
 * dialog (3) is removed and the lookup state is cleared first. The fields are then filled, and the
 * info dialog (2) is shown to read them.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214808_3138cd7a5e_InfoCallback implements InfoCallback {
	final Audioplayer_1589214808_3138cd7a5e outer;
	final AudioItem item;

	Audioplayer_1589214808_3138cd7a5e_InfoCallback(Audioplayer_1589214808_3138cd7a5e audioplayer,
		AudioItem item) {
		this.outer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.outer.removeDialog(3);
		this.outer.clearTrackInfo();
		// Title and description come from the item, so they are filled even when info is null.
		this.outer.trackTitle = this.item.title;
		if (info != null) {
			this.outer.trackArtist = info.artist;
			this.outer.trackAlbum = info.album;
			this.outer.trackYear = info.year;
		} else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackYear = "";
		}
		// No stream status comes through this path, so that section of the dialog stays hidden.
		this.outer.trackShoutcast = "";
		this.outer.trackDescription = this.item.description;
		this.outer.resetTrackInfoScroll();
		// The fields are populated before trackInfoShowing turns true and dialog 2 is shown.
		this.outer.trackInfoShowing = true;
		this.outer.showDialog(2);
	}
}
