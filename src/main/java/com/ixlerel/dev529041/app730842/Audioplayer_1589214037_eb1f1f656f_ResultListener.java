/*
 * Both fields are final, so each listener reports for exactly one item. onResult passes that item
 * and the result to outer.showTrackInfo. In onError, -3 and -1 both fall through to the same
 * assignment to lastBadHtml.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Forwards stream info results for one item to the outer activity.
 */
final class Audioplayer_1589214037_eb1f1f656f_ResultListener implements StreamInfoTask.LoadCallback {

    final Audioplayer_1589214037_eb1f1f656f outer;
    final AudioItem item;

    Audioplayer_1589214037_eb1f1f656f_ResultListener(Audioplayer_1589214037_eb1f1f656f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        outer.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String rawHtml, int reason) {
        // Only reason codes -3 and -1 keep the discarded HTML. Every other code drops it.
        switch (reason) {
            case -3:
            case -1:
                outer.lastBadHtml = rawHtml;
                break;
        }
    }
}
