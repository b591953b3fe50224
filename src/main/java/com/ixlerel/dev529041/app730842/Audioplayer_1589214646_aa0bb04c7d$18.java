package com.ixlerel.dev529041.app730842;

/**
 * Shows dialog 2 with only the item's title and subtitle, blanking every lookup field.
 */
final class Audioplayer_1589214646_aa0bb04c7d$18 implements Runnable
{
    final Audioplayer_1589214646_aa0bb04c7d activity;
    final AudioItem audioItem;
    
    Audioplayer_1589214646_aa0bb04c7d$18(final Audioplayer_1589214646_aa0bb04c7d activity, final AudioItem audioItem) {
        super();
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1589214646_aa0bb04c7d.resetTrackInfo(this.activity);
        // Progress is dismissed here before the views are updated, unlike in the callback version.
        Audioplayer_1589214646_aa0bb04c7d.dismissProgress(this.activity);
        this.activity.itemTitle = this.audioItem.title;
        this.activity.infoAlbum = "";
        this.activity.infoArtist = "";
        this.activity.infoGenre = "";
        this.activity.infoExtra = "";
        this.activity.itemSubtitle = this.audioItem.subtitle;
        Audioplayer_1589214646_aa0bb04c7d.updateTrackViews(this.activity);
        this.activity.infoLoaded = true;
        this.activity.showDialog(2);
    }
}
