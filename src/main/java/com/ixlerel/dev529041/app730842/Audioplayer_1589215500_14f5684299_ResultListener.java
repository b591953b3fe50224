/*
 * Implements StreamInfoTask.LoadCallback for one audio item fixed at construction. Results go to
 * the outer player's showTrackInfo with that item; errors with code -3 or -1 store their uri
 * argument in lastBadHtml, and any other code changes nothing.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215500_14f5684299_ResultListener
    implements StreamInfoTask.LoadCallback
{

    @Override
    public final void onResult(TrackResult trackResult)
    {
        // Passes the item captured at construction along with the result.
        outer.showTrackInfo(item, trackResult);
    }

    @Override
    public final void onError(String uri, int code)
    {
        // Only codes -3 and -1 keep the uri in lastBadHtml; other codes are ignored.
        if (code == -3 || code == -1)
        {
            outer.lastBadHtml = uri;
        }
    }

    final Audioplayer_1589215500_14f5684299 outer;
    final AudioItem item;

    Audioplayer_1589215500_14f5684299_ResultListener(Audioplayer_1589215500_14f5684299 outer, AudioItem item)
    {
        super();
        this.outer = outer;
        this.item = item;
    }
}
