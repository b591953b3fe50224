/*
 * Receives the outcome of a StreamInfoTask load for the item given at construction. A result goes
 * on to the activity's showTrackInfo together with that item, so the activity can build its
 * display, while error HTML is left in the activity's lastBadHtml for later calls to read.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Load callback bound to one AudioItem. It forwards results and keeps error HTML only for some
 * codes.
 */
final class Audioplayer_1589214524_9a42058354_ResultListener implements StreamInfoTask.LoadCallback
{
    final Audioplayer_1589214524_9a42058354 outer;
    final AudioItem item;

    @Override
    public final void onResult(final TrackResult result)
    {
        // The item comes from the constructor and not from the result.
        outer.showTrackInfo(item, result);
    }

    @Override
    public final void onError(final String html, final int code)
    {
        // Only codes -3 and -1 store the HTML. Every other error code is ignored.
        if (code == -3 || code == -1)
        {
            outer.lastBadHtml = html;
        }
    }

    Audioplayer_1589214524_9a42058354_ResultListener(final Audioplayer_1589214524_9a42058354 activity, final AudioItem audio)
    {
        super();
        outer = activity;
        item = audio;
    }
}
