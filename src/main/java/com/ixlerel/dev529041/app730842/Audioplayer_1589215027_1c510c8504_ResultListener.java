/*
 * Routes a stream info result to player.showTrackInfo along with the stored item, and records some
 * error text in player.lastBadHtml. This class does no UI work of its own.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Callback for one item's stream info load, holding the player and the item.
 */
final class Audioplayer_1589215027_1c510c8504_ResultListener implements StreamInfoTask.LoadCallback {
    final AudioItem item;
    final Audioplayer_1589215027_1c510c8504 player;

    Audioplayer_1589215027_1c510c8504_ResultListener(Audioplayer_1589215027_1c510c8504 activity, AudioItem audioItem) {
        super();
        player = activity;
        item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        // The result is passed on as received, paired with the item fixed at construction.
        player.showTrackInfo(item, trackResult);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // Only these two error codes store the string in lastBadHtml; every other error is
        // ignored.
        if (errorCode == -3 || errorCode == -1)
            player.lastBadHtml = html;
    }
}
