/*
 * Carries one item through an asynchronous stream-info load and reports back to the player
 * activity that created it. A result goes with that item to showTrackInfo; a failure at most
 * records the html on the activity.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Callback for one item: a loaded result is handed to the outer player together with that item.
 */
final class Audioplayer_1589044649_9aef0a3d34_ResultListener implements StreamInfoTask.LoadCallback {
    final com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34 outer;
    /**
     * Fixed at construction, so each lookup needs a listener of its own for its item.
     */
    final com.ixlerel.dev529041.app730842.AudioItem item;

    Audioplayer_1589044649_9aef0a3d34_ResultListener(com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34 outer, com.ixlerel.dev529041.app730842.AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(com.ixlerel.dev529041.app730842.TrackResult result) {
        this.outer.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String html, int error) {
        // The html is kept only for error codes -3 and -1. Other failures are ignored.
        if (error == -3 || error == -1) {
            this.outer.lastFailedHtml = html;
        }
    }
}
