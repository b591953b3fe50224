/*
 * Runnable that moves the given activity from dialog 3 to dialog 2, clearing its lookup state and
 * filling its track-info fields from the item before the dialog is requested.
 */
package com.ixlerel.dev529041.app730842;

/*-
 * Shows the track info dialog with the item's own title and description
 * only, without further metadata.
 */
final class Audioplayer_1589215141_9542d211a6_ShowInfoRunnable implements Runnable {
    Audioplayer_1589215141_9542d211a6_ShowInfoRunnable(final Audioplayer_1589215141_9542d211a6 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
	    activity.removeDialog(3);
	    activity.clearTrackInfo();
	    activity.trackInfoTitle = item.title;
	    // The other metadata fields are blanked so nothing from an earlier result shows next to
	    // this item.
	    activity.trackInfoArtist = "";
	    activity.trackInfoAlbum = "";
	    activity.trackInfoYear = "";
	    activity.trackInfoShoutcast = "";
	    activity.trackInfoDescription = item.description;
	    activity.resetTrackInfoScroll();
	    activity.showingTrackInfo = true;
		
        activity.showDialog(2);
	}

	private final Audioplayer_1589215141_9542d211a6 activity;
	private final AudioItem item;
}
