/*
 * Connects a StreamInfoTask to the outer activity for one captured item. A result goes to
 * showTrackInfo together with that item. An error keeps its message in lastBadHtml, but only for
 * codes -3 and -1.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589211825_080af260f2_ResultListener implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589211825_080af260f2 outer;
    final AudioItem item;

    Audioplayer_1589211825_080af260f2_ResultListener(Audioplayer_1589211825_080af260f2 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackResult)
    {
        // The item comes from construction, not from the result, so the dialog title starts from
        // the item's own title.
        outer.showTrackInfo(item, trackResult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 keep the message in lastBadHtml. All other codes are
        // ignored.
        if (code == -3 || code == -1)
        {
            outer.lastBadHtml = message;
            return;
        } else
        {
            return;
        }
    }
}
