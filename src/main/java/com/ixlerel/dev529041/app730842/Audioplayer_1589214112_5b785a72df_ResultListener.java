package com.ixlerel.dev529041.app730842;

/**
 * Receives the track lookup result, or an error, for an {@link AudioItem}.
 */
final class Audioplayer_1589214112_5b785a72df_ResultListener implements StreamInfoTask.LoadCallback {
	/**
	 * Constructor.
	 */
	Audioplayer_1589214112_5b785a72df_ResultListener(Audioplayer_1589214112_5b785a72df outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	final Audioplayer_1589214112_5b785a72df outer;
	/**
	 * Item we're showing info for.
	 */
	final AudioItem item;
	
	@Override
	public final void onResult(TrackResult result) {
		outer.showTrackInfo(item, result);
	}
	
	@Override
	public final void onError(String error, int errorCode) {
		// Only these error codes keep the message.
		if (errorCode == -3 || errorCode == -1) {
			// Only codes -3 and -1 store the message in outer.lastBadHtml. Any other code leaves the
			// previous lastBadHtml unchanged.
			outer.lastBadHtml = error;
		}
	}
}
