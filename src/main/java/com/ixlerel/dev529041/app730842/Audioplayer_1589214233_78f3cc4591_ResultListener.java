/*
 * Stream lookup callback that ties one request to the item it was made for. Results reach the
 * outer activity's showTrackInfo together with that item. Failures are filtered by code before
 * anything is written to the outer activity.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214233_78f3cc4591_ResultListener implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589214233_78f3cc4591 outer;
    final AudioItem item;

    Audioplayer_1589214233_78f3cc4591_ResultListener(Audioplayer_1589214233_78f3cc4591 outer, AudioItem item) {
        this.outer = outer;
        // The item is final, so one instance serves exactly one request.
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        // Hands the result to the outer activity, together with the item captured when this
        // callback was created.
        outer.showTrackInfo(item, trackResult);
    }

    @Override
    public final void onError(String invalidResponse, int error) {
        // Only codes -3 and -1 keep the response text. Other errors are dropped.
        if (error == -3 || error == -1) {
            outer.lastBadHtml = invalidResponse;
        }
    }
}
