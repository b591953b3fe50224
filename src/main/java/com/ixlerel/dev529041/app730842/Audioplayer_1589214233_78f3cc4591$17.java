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
        this$0.clearTrackInfo();
        this$0.trackTitle = val$a.title;
        // A null result clears artist, album and year to empty strings, so values from an earlier
        // track never show. Title and description always come from the item.
        if (trackInfo != null) {
            this$0.trackArtist = trackInfo.artist;
            this$0.trackAlbum = trackInfo.album;
            this$0.trackYear = trackInfo.year;
        } else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        this$0.trackShoutcast = "";
        this$0.trackDescription = val$a.description;
        this$0.updateTrackInfoViews();
        // Set before showDialog(2) is called.
        this$0.trackInfoShowing = true;
        this$0.showDialog(2);
    }
}
