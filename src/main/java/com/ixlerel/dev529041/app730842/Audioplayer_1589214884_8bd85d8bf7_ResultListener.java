/*
 * Passes the stream info result for one item on to outer.showTrackInfo. On failure it only records
 * the error text on outer and shows nothing.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214884_8bd85d8bf7_ResultListener implements StreamInfoTask.LoadCallback {
	final Audioplayer_1589214884_8bd85d8bf7 outer;
	final AudioItem audioItem;

	Audioplayer_1589214884_8bd85d8bf7_ResultListener(Audioplayer_1589214884_8bd85d8bf7 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}


	@Override
	public void onResult(TrackResult streamInfo) {
		// The item sent is the one fixed at construction, not one read from the result.
		this.outer.showTrackInfo(this.audioItem, streamInfo);
	}

	@Override
	public void onError(String error, int code) {
		// Only codes -3 and -1 store the error on outer; errors with any other code are dropped.
		if (code == -3 || code == -1) {
			outer.lastBadHtml = error;
		}
	}
}
