/*
 * Connects a StreamInfoTask back to the owner. A successful result goes to showTrackInfo together
 * with the captured item. An error with code -3 or -1 leaves its message in the owner's
 * lastBadHtml.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Passes fetch results to the owner along with the item this listener was created for.
 */
final class Audioplayer_1589212429_f63b4bbf48_ResultListener implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589212429_f63b4bbf48 owner;
    final AudioItem item;

    Audioplayer_1589212429_f63b4bbf48_ResultListener(Audioplayer_1589212429_f63b4bbf48 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        this.owner.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message. Other codes are ignored.
        if(code == -3 || code == -1) {
            this.owner.lastBadHtml = message;
        }

    }
}
