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
        // the title and location come from the item.
        this$0.removeDialog(3);
        Audioplayer_1589211825_080af260f2.access$5300(this$0);
        Audioplayer_1589211825_080af260f2.access$5500(this$0);
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoLocation = item.location;
        Audioplayer_1589211825_080af260f2.access$5100(this$0);
        this$0.showingInfoDialog = true;
        this$0.showDialog(2);
    }
}
