package com.ixlerel.dev529041.app730842;

/**
 * This receives the result of loading information about a track.
 */
final class TrackLoadListener implements StreamInfoTask.LoadCallback {

	final Audioplayer_1589213923_9fb047c5f0 player;
	final AudioItem item;

	TrackLoadListener(Audioplayer_1589213923_9fb047c5f0 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
    @Override
	public final void onResult(TrackResult result) {
		// The item and the result are handed on unchanged to the player's handler.
		player.loadTrackInfo(item, result);
	}
	
    @Override
	public final void onError(String html, int errorCode) {
		// only the codes -3 and -1 keep the received text
		if (errorCode == -3 || errorCode == -1) {
			// For any other code, the previously stored lastBadHtml is left as it is.
			player.lastBadHtml = html;
		}
	}

}
