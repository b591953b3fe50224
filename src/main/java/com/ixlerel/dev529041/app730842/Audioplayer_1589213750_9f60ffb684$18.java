package com.ixlerel.dev529041.app730842;

/**
 * Shows the dialog with only the item's title and description; artist, album, year and shoutcast
 * are set empty.
 */
final class Audioplayer_1589213750_9f60ffb684$18 implements Runnable {
    final AudioItem val$item;
    final Audioplayer_1589213750_9f60ffb684 this$0;

    Audioplayer_1589213750_9f60ffb684$18(Audioplayer_1589213750_9f60ffb684 audioplayer_1589213750_9f60ffb684, AudioItem audioItem) {
        this.this$0 = audioplayer_1589213750_9f60ffb684;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
