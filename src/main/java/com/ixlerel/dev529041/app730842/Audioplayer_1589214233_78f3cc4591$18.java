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
        Audioplayer_1589214233_78f3cc4591.access$5300(this$0);
        // Here access$5500 runs before the fields are filled, not after as in $17.
        Audioplayer_1589214233_78f3cc4591.access$5500(this$0);
        this$0.infoTitle = val$a.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoShoutcast = "";
        this$0.infoDescription = val$a.description;
        Audioplayer_1589214233_78f3cc4591.access$5100(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
