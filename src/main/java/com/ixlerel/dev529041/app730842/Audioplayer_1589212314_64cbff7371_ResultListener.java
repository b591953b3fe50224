/*
 * Links one item's stream info request to the outer player. The captured item travels with the
 * result, so the dialog describes the row that asked, and the error side can only touch the
 * player's lastBadHtml.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Callback for one item's stream request. A loaded result goes to showTrackInfo together with
 * the item.
 */
final class Audioplayer_1589212314_64cbff7371_ResultListener implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589212314_64cbff7371 activity;
    final AudioItem item;

    Audioplayer_1589212314_64cbff7371_ResultListener(Audioplayer_1589212314_64cbff7371 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        this.activity.showTrackInfo(this.item, trackResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message; all other error codes are dropped.
        if (code == -3 || code == -1) {
            this.activity.lastBadHtml = message;
        }
    }
}
