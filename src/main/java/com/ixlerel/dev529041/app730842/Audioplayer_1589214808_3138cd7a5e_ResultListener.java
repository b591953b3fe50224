/*
 * Passes the outcome of a stream info lookup for one item back to the outer player. A result goes
 * to showTrackInfo together with the item held here, and an error may record its message in
 * lastBadHtml.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214808_3138cd7a5e_ResultListener implements StreamInfoTask.LoadCallback {
	final Audioplayer_1589214808_3138cd7a5e outer;
	final AudioItem item;

	Audioplayer_1589214808_3138cd7a5e_ResultListener(Audioplayer_1589214808_3138cd7a5e audioplayer, AudioItem item) {
		this.outer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result) {
		this.outer.showTrackInfo(this.item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 record the message. Other codes are ignored, and an earlier message
		// stays.
		if ((code == -3) || (code == -1)) {
			this.outer.lastBadHtml = message;
		}
	}
}
