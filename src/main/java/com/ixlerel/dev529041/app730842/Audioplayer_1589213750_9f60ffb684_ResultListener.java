/*
 * Holds the outer activity and one item, both final. onResult forwards the result together with
 * that item to outer.showTrackInfo, so the result always belongs to the item the lookup started
 * for. onError only writes lastBadHtml and opens no dialog.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Passes track results for the captured item back to the activity.
 */
final class Audioplayer_1589213750_9f60ffb684_ResultListener implements StreamInfoTask.LoadCallback {
    final AudioItem item;
    final Audioplayer_1589213750_9f60ffb684 outer;

    Audioplayer_1589213750_9f60ffb684_ResultListener(Audioplayer_1589213750_9f60ffb684 outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackResult result) {
        this.outer.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String content, int errorCode) {
        // Only error codes -3 and -1 keep content in lastBadHtml; any other error is ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.outer.lastBadHtml = content;
        }
    }
}
