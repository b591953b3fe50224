/*
 * Routes the outcome of a stream lookup to the owner. A result goes to showTrackInfo together with
 * the item. An error only stores the returned html, and only for codes -3 and -1; other codes are
 * ignored.
 */
package com.ixlerel.dev529041.app730842;

final class TrackInfoLoadCallback implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589212501_1cccec7677 owner;
    final AudioItem item;

    TrackInfoLoadCallback(Audioplayer_1589212501_1cccec7677 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        this.owner.showTrackInfo(this.item, trackResult);
    }

    @Override
    public final void onError(String html, int code) {
        if (code == -3 || code == -1) {
            this.owner.lastBadHtml = html;
        }
    }
}
