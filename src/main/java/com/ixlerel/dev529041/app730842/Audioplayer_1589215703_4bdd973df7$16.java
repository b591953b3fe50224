package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215703_4bdd973df7$16 implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589215703_4bdd973df7 outer;
    final AudioItem item;

    Audioplayer_1589215703_4bdd973df7$16(Audioplayer_1589215703_4bdd973df7 paramService, AudioItem paramAudioItem) {
        this.outer = paramService;
        this.item = paramAudioItem;
    }

    @Override
    public final void onResult(TrackResult paramTrackResult) {
        this.outer.showTrackInfo(this.item, paramTrackResult);
    }

    @Override
    public final void onError(String paramString, int paramInt) {
        // Only error codes -3 and -1 record the string in lastBadHtml; every other code is
        // ignored.
        if ((paramInt == -3) || (paramInt == -1))
            this.outer.lastBadHtml = paramString;
    }
}
