package com.ixlerel.dev529041.app730842;

/**
 * Shows track info for the captured item: dismisses dialog 3, fills the trackInfo fields and opens
 * dialog 2.
 */
final class Audioplayer_1589213750_9f60ffb684$17 implements InfoCallback {
    final AudioItem val$item;
    final Audioplayer_1589213750_9f60ffb684 this$0;

    Audioplayer_1589213750_9f60ffb684$17(Audioplayer_1589213750_9f60ffb684 audioplayer_1589213750_9f60ffb684, AudioItem audioItem) {
        this.this$0 = audioplayer_1589213750_9f60ffb684;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.trackInfoTitle = this.val$item.title;
        if (info != null) {
            this.this$0.trackInfoArtist = info.artist;
            this.this$0.trackInfoAlbum = info.album;
            this.this$0.trackInfoYear = info.year;
        } else {
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
