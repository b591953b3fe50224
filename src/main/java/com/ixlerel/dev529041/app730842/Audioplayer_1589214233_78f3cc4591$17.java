package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214233_78f3cc4591$17 implements InfoCallback {
    final /* synthetic */ Audioplayer_1589214233_78f3cc4591 this$0;
    final /* synthetic */ AudioItem val$a;

    Audioplayer_1589214233_78f3cc4591$17(Audioplayer_1589214233_78f3cc4591 this$0, AudioItem audioItem) {
        this.this$0 = this$0;
        val$a = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the info dialog is shown.
        this$0.removeDialog(3);
        Audioplayer_1589214233_78f3cc4591.access$5300(this$0);
        this$0.infoTitle = val$a.title;
        // A null result clears artist, album and year to empty strings, so values from an earlier
        // track never show. Title and description always come from the item.
        if (trackInfo != null) {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoYear = trackInfo.year;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        this$0.infoShoutcast = "";
        this$0.infoDescription = val$a.description;
        Audioplayer_1589214233_78f3cc4591.access$5100(this$0);
        // Set before showDialog(2) is called.
        this$0.showingTrackInfo = true;
        Audioplayer_1589214233_78f3cc4591.access$5500(this$0);
        this$0.showDialog(2);
    }
}
