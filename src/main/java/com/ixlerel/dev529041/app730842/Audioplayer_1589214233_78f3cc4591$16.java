package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214233_78f3cc4591$16 implements StreamInfoTask.LoadCallback {
    final /* synthetic */ Audioplayer_1589214233_78f3cc4591 this$0;
    final /* synthetic */ AudioItem val$a;

    Audioplayer_1589214233_78f3cc4591$16(Audioplayer_1589214233_78f3cc4591 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        val$a = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        // Hands the result to the outer activity, together with the item captured when this
        // callback was created.
        this$0.showTrackInfo(val$a, trackResult);
    }

    @Override
    public final void onError(String invalidResponse, int error) {
        // Only codes -3 and -1 keep the response text. Other errors are dropped.
        if (error == -3 || error == -1) {
            this$0.lastBadHtml = invalidResponse;
        }
    }
}
