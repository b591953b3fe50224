/*
 * Adapts StreamInfoTask.LoadCallback to the activity for the item given at construction: results
 * go to showTrackInfo, and certain error statuses record the URI in lastBadHtml.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Passes stream results from a StreamInfoTask on to the activity for one item.
 */
final class StreamResultListener
        implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589214591_c3a690162f activity;
    final AudioItem item;

    StreamResultListener(Audioplayer_1589214591_c3a690162f activity,
                         AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onError(String uri, int status)
    {
        // Any other status is dropped with no effect.
        if (status == -3
                || status == -1) {
            activity.lastBadHtml = uri;
        }
    }

    @Override
    public final void onResult(TrackResult stats)
    {
        activity.showTrackInfo(item, stats);
    }
}
