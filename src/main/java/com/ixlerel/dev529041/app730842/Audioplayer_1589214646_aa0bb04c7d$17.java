package com.ixlerel.dev529041.app730842;

/**
 * Fills the track fields from a lookup result, then replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1589214646_aa0bb04c7d$17 implements TrackInfoCallback
{
    final Audioplayer_1589214646_aa0bb04c7d activity;
    final AudioItem audioItem;
    
    Audioplayer_1589214646_aa0bb04c7d$17(final Audioplayer_1589214646_aa0bb04c7d activity, final AudioItem audioItem) {
        super();
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1589214646_aa0bb04c7d.resetTrackInfo(this.activity);
        this.activity.itemTitle = this.audioItem.title;
        // A null result blanks album, artist and genre, so values from the previously shown item
        // do not remain.
        if (trackInfo != null) {
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoGenre = trackInfo.genre;
        }
        else {
            this.activity.infoAlbum = "";
            this.activity.infoArtist = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoExtra = "";
        this.activity.itemSubtitle = this.audioItem.subtitle;
        Audioplayer_1589214646_aa0bb04c7d.updateTrackViews(this.activity);
        // This is set after the views are updated and before dialog 2 opens.
        this.activity.infoLoaded = true;
        Audioplayer_1589214646_aa0bb04c7d.dismissProgress(this.activity);
        this.activity.showDialog(2);
    }
}
