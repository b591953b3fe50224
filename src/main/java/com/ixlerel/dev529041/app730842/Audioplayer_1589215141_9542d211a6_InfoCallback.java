/*
 * Copies fetched TrackInfo for one AudioItem into the activity's trackInfo fields, then opens
 * dialog 2. Title and description always come from the captured item, and shoutcast is always
 * emptied. clearTrackInfo runs before any field is set, and showingTrackInfo is set to true just
 * before the dialog opens.
 */
package com.ixlerel.dev529041.app730842;

/*-
 * This class provides a callback to handle the result of 
 * fetching track info. It updates the dialog UI with the extracted 
 * metadata.
 */
final class Audioplayer_1589215141_9542d211a6_InfoCallback implements InfoCallback {
    Audioplayer_1589215141_9542d211a6_InfoCallback(final Audioplayer_1589215141_9542d211a6 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
	    // Removes dialog 3 and ends the fetch before dialog 2 is shown.
	    activity.removeDialog(3);
	    activity.clearTrackInfo();
	    activity.trackInfoTitle = item.title;
	    // A null trackInfo is treated as missing metadata, giving empty strings rather than an
	    // error or null fields.
	    if (trackInfo != null) {
	        activity.trackInfoArtist = trackInfo.artist;
	        activity.trackInfoAlbum = trackInfo.album;
	        activity.trackInfoYear = trackInfo.year;
	    } else {
	        activity.trackInfoArtist = "";
	        activity.trackInfoAlbum = "";
	        activity.trackInfoYear = "";
	    }
	    activity.trackInfoShoutcast = "";
	    activity.trackInfoDescription = item.description;

	    // All track info fields are assigned before resetTrackInfoScroll and before the dialog opens.
	    activity.resetTrackInfoScroll();
	    activity.showingTrackInfo = true;
		
	    activity.showDialog(2);
	}
	
	private final Audioplayer_1589215141_9542d211a6 activity;
	private final AudioItem item;
}
