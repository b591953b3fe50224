/*
 * Links a StreamInfoTask load for a single AudioItem to the activity, with both fields fixed at
 * construction. Success and failure touch different activity state: onResult calls showTrackInfo,
 * while onError only ever writes lastBadHtml.
 */
package com.ixlerel.dev529041.app730842;

/*-
 * This callback delegates to showTrackInfo to display the actual result.
 * In case of errors (-3, -1) the given text is stored in `lastBadHtml`.
 */
final class Audioplayer_1589215141_9542d211a6_ResultListener implements StreamInfoTask.LoadCallback {
    Audioplayer_1589215141_9542d211a6_ResultListener(final Audioplayer_1589215141_9542d211a6 activity, AudioItem item) {
        this.activity = activity;
		this.item = item;
    }

    @Override
    public final void onResult(final TrackResult trackResult) {
        // The item is the one captured when this listener was created.
        activity.showTrackInfo(item, trackResult);
    }
    @Override
    public final void onError(final String html, final int code) {
        // Other error codes are ignored and leave lastBadHtml unchanged. Nothing is shown to the
        // user here.
        if (code == -3 || code == -1) {
            // A later matching error replaces any text stored earlier.
            activity.lastBadHtml = html;
        }
    }

    private final Audioplayer_1589215141_9542d211a6 activity;
	private final AudioItem item;
}
