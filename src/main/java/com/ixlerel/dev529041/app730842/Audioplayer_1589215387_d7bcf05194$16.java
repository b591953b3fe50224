package com.ixlerel.dev529041.app730842;

/**
 * Routes load status and results for one captured item back to the player.
 */
final class Audioplayer_1589215387_d7bcf05194$16 implements TrackLoader.LoadCallback {
    final Audioplayer_1589215387_d7bcf05194 outer;
    final AudioItem item;

    Audioplayer_1589215387_d7bcf05194$16(Audioplayer_1589215387_d7bcf05194 paramAudioPlayer, AudioItem paramAudioItem) {
        outer = paramAudioPlayer;
        item = paramAudioItem;
    }

    @Override
    public final void onStatus(String paramString, int paramInt)
    {
        // Only codes -3 and -1 store the message; all other codes are ignored.
        if ((paramInt == -3) || (paramInt == -1))
            outer.lastLoadError = paramString;
    }

    @Override
    public final void onLoaded(TrackResult paramTrackResult)
    {
        // Passes along the item captured when the callback was created.
        Audioplayer_1589215387_d7bcf05194.access$3300(outer, item, paramTrackResult);
    }
}
