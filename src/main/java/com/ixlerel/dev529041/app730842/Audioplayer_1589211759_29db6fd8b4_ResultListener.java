/*
 * Receives the outcome of a stream-info lookup for one item and reports it to the activity. A
 * result goes to showTrackInfo together with the item it belongs to. An error can only update
 * lastBadHtml.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Forwards a stream-info result for item to the activity. On error it only records the html.
 */
final class Audioplayer_1589211759_29db6fd8b4_ResultListener
        implements StreamInfoTask.LoadCallback {

    final Audioplayer_1589211759_29db6fd8b4 activity;
    final AudioItem item;

    /**
     * Both references are fixed here, so every lookup needs a new listener bound to its own item.
     */
    Audioplayer_1589211759_29db6fd8b4_ResultListener(Audioplayer_1589211759_29db6fd8b4 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        this.activity.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // The html is kept only for codes -3 and -1; all other codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.lastBadHtml = html;
        }
    }

}
