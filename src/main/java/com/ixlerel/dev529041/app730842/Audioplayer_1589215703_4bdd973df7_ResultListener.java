/*
 * Routes StreamInfoTask results for one item to the outer player. Success calls showTrackInfo with
 * the stored item, and failure may save the error string.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215703_4bdd973df7_ResultListener implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589215703_4bdd973df7 outer;
    final AudioItem item;

    Audioplayer_1589215703_4bdd973df7_ResultListener(Audioplayer_1589215703_4bdd973df7 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        this.outer.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String uri, int code) {
        // Only error codes -3 and -1 record the string in lastBadHtml; every other code is
        // ignored.
        if ((code == -3) || (code == -1))
            this.outer.lastBadHtml = uri;
    }
}
