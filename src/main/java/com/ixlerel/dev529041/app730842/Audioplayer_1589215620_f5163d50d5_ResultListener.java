/*
 * Adapts StreamInfoTask's LoadCallback for a single item. A result is forwarded to the player's
 * showTrackInfo together with the item held here, and an error at most updates the player's
 * lastBadHtml.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Receives the info fetch result for one item on behalf of the player.
 */
final class Audioplayer_1589215620_f5163d50d5_ResultListener implements StreamInfoTask.LoadCallback {
    final AudioItem item;
    final Audioplayer_1589215620_f5163d50d5 player;

    Audioplayer_1589215620_f5163d50d5_ResultListener(Audioplayer_1589215620_f5163d50d5 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult stats) {
        // The item comes from this listener because onResult receives only the stats.
        this.player.showTrackInfo(this.item, stats);
    }

    @Override
    public final void onError(String errorMsg, int errorCode) {
        // Only codes -3 and -1 keep their message; other errors are dropped.
        if (errorCode == -3 || errorCode == -1) this.player.lastBadHtml = errorMsg;
    }
}
