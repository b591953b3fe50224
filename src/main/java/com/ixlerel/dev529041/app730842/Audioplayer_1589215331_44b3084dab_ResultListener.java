/*
 * Bridges a stream info task back to the player. A result goes, together with the item captured at
 * construction, to showTrackInfo, and an error may record its uri argument in the outer player's
 * lastErrorHtml.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Result listener that passes a fetched track result, together with the captured audio item, to
 * the outer player.
 */
final class Audioplayer_1589215331_44b3084dab_ResultListener implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589215331_44b3084dab outer;
    final AudioItem item;

    Audioplayer_1589215331_44b3084dab_ResultListener(Audioplayer_1589215331_44b3084dab outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override // com.ixlerel.dev529041.app730842.StreamInfoTask.LoadCallback
    public final void onResult(TrackResult trackResult) {
        // The result is handed on unchanged together with the item.
        this.outer.showTrackInfo(this.item, trackResult);
    }

    @Override // com.ixlerel.dev529041.app730842.StreamInfoTask.LoadCallback
    public final void onError(String uri, int code) {
        // Only error codes -3 and -1 keep the message in lastErrorHtml. Other codes are dropped.
        if (code == -3 || code == -1) {
            outer.lastErrorHtml = uri;
        }
    }
}
