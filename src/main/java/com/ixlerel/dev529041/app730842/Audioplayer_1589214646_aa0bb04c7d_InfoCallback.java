/*
 * Callback given one item at construction; onTrackInfo runs with the lookup result, which may be
 * null. Title and description come from that item in every case, and artist, album and year come
 * from the result. The progress dialog goes first and the info dialog opens last, so when dialog 2
 * is prepared every field it reads is already set.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fills the track fields from a lookup result, then replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1589214646_aa0bb04c7d_InfoCallback implements InfoCallback
{
    final Audioplayer_1589214646_aa0bb04c7d activity;
    final AudioItem audioItem;
    
    Audioplayer_1589214646_aa0bb04c7d_InfoCallback(final Audioplayer_1589214646_aa0bb04c7d activity, final AudioItem audioItem) {
        super();
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.audioItem.title;
        // A null result blanks album, artist and year, so values from the previously shown item
        // do not remain.
        if (trackInfo != null) {
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoYear = trackInfo.year;
        }
        else {
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoYear = "";
        }
        // A file lookup carries no stream status, so text left from an earlier stream result is
        // cleared.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        this.activity.resetTrackInfoScroll();
        // This is set after the views are updated and before dialog 2 opens.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
