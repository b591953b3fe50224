/*
 * Passes a stream info task's result for an item to the owner's track info dialog; on error it
 * keeps the returned HTML only for codes -3 and -1 and ignores every other code.
 */
package com.ixlerel.dev529041.app730842;

final class TrackLoadCallback implements StreamInfoTask.LoadCallback {

	final AudioItem item;

	TrackLoadCallback(Audioplayer_1589213859_5ce84ef742 ref, AudioItem i) {
		owner = ref;
		item = i;
	}

	@Override
	public final void onResult(TrackResult result) {

		owner.showTrackInfoDialog(item, result);
	}

	@Override
	public final void onError(String html, int error) {

		switch (error) {

		case -3:
		case -1:
			owner.lastBadHtml = html;
			break;
		}
	}

	final Audioplayer_1589213859_5ce84ef742 owner;
}
