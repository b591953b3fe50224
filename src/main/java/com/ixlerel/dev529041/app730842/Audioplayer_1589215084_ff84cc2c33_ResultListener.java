/*
 * Connects a StreamInfoTask load for one AudioItem to the outer player. A successful result goes
 * with that item to showTrackInfo, and selected errors record their message in lastBadHtml.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215084_ff84cc2c33_ResultListener implements StreamInfoTask.LoadCallback {
    Audioplayer_1589215084_ff84cc2c33_ResultListener(Audioplayer_1589215084_ff84cc2c33 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        this.outer.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String msg, int status) {
        // Only statuses -3 and -1 store the message on the outer object; every other error status
        // is ignored.
        if ((status == -3) || (status == -1)) {
            // A later matching error overwrites any message stored earlier.
            this.outer.lastBadHtml = msg;
        }
    }

    final Audioplayer_1589215084_ff84cc2c33 outer;
    final AudioItem item;
}
