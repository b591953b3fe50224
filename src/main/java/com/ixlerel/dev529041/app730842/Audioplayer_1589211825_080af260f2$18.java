package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589211825_080af260f2$18 implements Runnable {
    final Audioplayer_1589211825_080af260f2 this$0;
    final AudioItem item;

    Audioplayer_1589211825_080af260f2$18(Audioplayer_1589211825_080af260f2 audioplayer_1589211825_080af260f2, AudioItem audioitem)
    {
        this$0 = audioplayer_1589211825_080af260f2;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Same dialog path as the track-info callback, but every tag field is left empty and only
        // the title and description come from the item.
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.trackTitle = item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackYear = "";
        this$0.trackShoutcast = "";
        this$0.trackDescription = item.description;
        this$0.updateTrackInfoViews();
        this$0.trackInfoShowing = true;
        this$0.showDialog(2);
    }
}
