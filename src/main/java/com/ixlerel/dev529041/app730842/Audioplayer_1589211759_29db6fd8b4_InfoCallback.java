/*
 * Handles the result of a track-info lookup for one item. It closes the progress dialog (3) and
 * clears the activity's pending-lookup state. It then copies the item's title and description,
 * plus any metadata's artist, album and year, into the activity's track fields, and finally opens
 * the info dialog (2).
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fills the activity's track fields from item and trackInfo. It then shows dialog 2 after removing
 * dialog 3.
 */
final class Audioplayer_1589211759_29db6fd8b4_InfoCallback
        implements InfoCallback {
    final Audioplayer_1589211759_29db6fd8b4 activity;
    final AudioItem item;

    /**
     * The item is fixed at construction, so each lookup needs its own callback instance.
     */
    Audioplayer_1589211759_29db6fd8b4_InfoCallback(Audioplayer_1589211759_29db6fd8b4 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackTitle = this.item.title;
        // With no track info, artist, album and year are set to empty strings, so nothing is kept
        // from an earlier track.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackYear = trackInfo.year;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        // No stream status comes through this path, so the stream section always ends up empty.
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.description;
        // Resets the scroll offset, so the new dialog opens at the top rather than where an
        // earlier one was left.
        this.activity.resetTrackInfoScroll();
        this.activity.trackInfoShowing = true;
        // All track fields are assigned before showDialog(2) is called.
        this.activity.showDialog(2);
    }
}
