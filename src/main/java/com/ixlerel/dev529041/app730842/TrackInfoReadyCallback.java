package com.ixlerel.dev529041.app730842;

/**
 * Fills outer's info fields from the item and the fetched TrackInfo, then swaps dialog 3 for
 * dialog 2.
 */
final class TrackInfoReadyCallback implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1589212201_08f93dcbf3 outer;

    TrackInfoReadyCallback(Audioplayer_1589212201_08f93dcbf3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown at the end.
        this.outer.removeDialog(3);
        Audioplayer_1589212201_08f93dcbf3.dismissLoadingState(this.outer);
        this.outer.infoTitle = this.item.title;
        if (info != null) {
            this.outer.infoAlbum = info.album;
            this.outer.infoArtist = info.artist;
            this.outer.infoLabel = info.label;
        } else {
            this.outer.infoAlbum = "";
            this.outer.infoArtist = "";
            this.outer.infoLabel = "";
        }
        this.outer.infoComment = "";
        this.outer.infoImage = this.item.image;
        Audioplayer_1589212201_08f93dcbf3.refreshInfoViews(this.outer);
        this.outer.infoReady = true;
        Audioplayer_1589212201_08f93dcbf3.resetInfoViews(this.outer);
        this.outer.showDialog(2);
    }
}
