/*
 * Used when an item's lookup cannot run, so the info dialog opens from what the item itself holds.
 * The steps follow the same order as the info callback's null path: remove dialog 3, clear the
 * pending lookup, write the fields, reset the scroll, set showingTrackInfo, then show dialog 2.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Shows dialog 2 with only the item's title and description, blanking every lookup field.
 */
final class Audioplayer_1589214646_aa0bb04c7d_ShowInfoRunnable implements Runnable
{
    final Audioplayer_1589214646_aa0bb04c7d activity;
    final AudioItem audioItem;
    
    Audioplayer_1589214646_aa0bb04c7d_ShowInfoRunnable(final Audioplayer_1589214646_aa0bb04c7d activity, final AudioItem audioItem) {
        super();
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.audioItem.title;
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        this.activity.resetTrackInfoScroll();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
