/*
 * Implements StreamInfoTask.LoadCallback for one captured item. A result is forwarded with that
 * item to showTrackInfo on the outer player, while an error updates lastBadHtml only for codes -3
 * and -1 and otherwise has no effect.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Routes load status and results for one captured item back to the player.
 */
final class Audioplayer_1589215387_d7bcf05194_ResultListener implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589215387_d7bcf05194 outer;
    final AudioItem item;

    Audioplayer_1589215387_d7bcf05194_ResultListener(Audioplayer_1589215387_d7bcf05194 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onError(String uri, int code)
    {
        // Only codes -3 and -1 store the message; all other codes are ignored.
        if ((code == -3) || (code == -1))
            outer.lastBadHtml = uri;
    }

    @Override
    public final void onResult(TrackResult result)
    {
        // Passes along the item captured when the callback was created.
        outer.showTrackInfo(item, result);
    }
}
