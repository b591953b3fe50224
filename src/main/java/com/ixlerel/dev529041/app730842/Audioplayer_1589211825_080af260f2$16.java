package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589211825_080af260f2$16 implements StreamInfoTask.LoadCallback {
    final Audioplayer_1589211825_080af260f2 this$0;
    final AudioItem item;

    Audioplayer_1589211825_080af260f2$16(Audioplayer_1589211825_080af260f2 audioplayer_1589211825_080af260f2, AudioItem audioitem)
    {
        this$0 = audioplayer_1589211825_080af260f2;
        item = audioitem;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        this$0.showTrackInfo(item, trackresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 keep the message in lastBadHtml. All other codes are
        // ignored.
        if (i == -3 || i == -1)
        {
            this$0.lastBadHtml = s;
            return;
        } else
        {
            return;
        }
    }
}
