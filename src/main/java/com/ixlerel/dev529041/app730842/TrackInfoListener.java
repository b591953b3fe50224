/*
 * Forwards the result of a stream-info lookup for one AudioItem to the player, which then shows
 * it.
 */
package com.ixlerel.dev529041.app730842;

final class TrackInfoListener implements StreamInfoTask.LoadCallback {
    final AudioItem item;
    final Audioplayer_1589212201_08f93dcbf3 outer;

    TrackInfoListener(final Audioplayer_1589212201_08f93dcbf3 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(final TrackResult result) {
        this.outer.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(final String msg, final int code) {
        // Only codes -1 and -3 keep the message in lastBadHtml; any other error code is dropped,
        // and no branch here shows anything to the user.
        if (code == -3 || code == -1) {
            this.outer.lastBadHtml = msg;
        }
    }
}
