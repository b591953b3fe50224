package com.ixlerel.dev529041.app730842;

/**
 * Passes track results for the captured item back to the activity.
 */
final class Audioplayer_1589213750_9f60ffb684$16 implements StreamInfoTask.LoadCallback {
    final AudioItem val$item;
    final Audioplayer_1589213750_9f60ffb684 this$0;

    Audioplayer_1589213750_9f60ffb684$16(Audioplayer_1589213750_9f60ffb684 audioplayer_1589213750_9f60ffb684, AudioItem audioItem) {
        this.this$0 = audioplayer_1589213750_9f60ffb684;
        this.val$item = audioItem;
    }

    @Override
    public final void onResult(TrackResult result) {
        this.this$0.showTrackInfo(this.val$item, result);
    }

    @Override
    public final void onError(String content, int errorCode) {
        // Only error codes -3 and -1 keep content in lastBadHtml; any other error is ignored.
        if (errorCode == -3 || errorCode == -1) {
            this.this$0.lastBadHtml = content;
        }
    }
}
