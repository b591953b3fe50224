package com.ixlerel.dev529041.app730842;

/**
 * Result listener that passes a fetched track result, together with the captured audio item, to
 * the outer player.
 */
final class Audioplayer_1589215331_44b3084dab$16 implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589215331_44b3084dab this$0;
    final AudioItem paramAudioItem;

    Audioplayer_1589215331_44b3084dab$16(Audioplayer_1589215331_44b3084dab audioplayer_1589215331_44b3084dab, AudioItem audioItem) {
        this.this$0 = audioplayer_1589215331_44b3084dab;
        this.paramAudioItem = audioItem;
    }

    @Override // com.ixlerel.dev529041.app730842.StreamInfoTask.LoadCallback
    public final void onResult(TrackResult trackResult) {
        this.this$0.showTrackInfo(this.paramAudioItem, trackResult);
    }

    @Override // com.ixlerel.dev529041.app730842.StreamInfoTask.LoadCallback
    public final void onError(String str, int i) {
        // Only error codes -3 and -1 keep the message in lastErrorHtml. Other codes are dropped.
        if (i == -3 || i == -1) {
            this$0.lastErrorHtml = str;
        }
    }
}
