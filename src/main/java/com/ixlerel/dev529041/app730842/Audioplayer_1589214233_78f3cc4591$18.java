package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214233_78f3cc4591$18 implements Runnable {
    final /* synthetic */ Audioplayer_1589214233_78f3cc4591 this$0;
    final /* synthetic */ AudioItem val$a;

    Audioplayer_1589214233_78f3cc4591$18(Audioplayer_1589214233_78f3cc4591 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        val$a = audioItem;
    }

    @Override
    public final void run() {
        // Fallback when no track info is available. It fills only the item's own title and
        // description, and clears the other fields.
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.trackTitle = val$a.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackYear = "";
        this$0.trackShoutcast = "";
        this$0.trackDescription = val$a.description;
        this$0.updateTrackInfoViews();
        this$0.trackInfoShowing = true;
        this$0.showDialog(2);
    }
}
