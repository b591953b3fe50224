/*
 * Handles a finished track-info lookup for the one audio item captured at construction. It writes
 * title, artist, album, year, stream and description fields on the outer activity, resets the
 * scroll offset and raises the showing flag, then swaps managed dialog 3 for dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215210_94f5887085_InfoCallback implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1589215210_94f5887085 outer;

    Audioplayer_1589215210_94f5887085_InfoCallback(Audioplayer_1589215210_94f5887085 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackTitle = item.title;
        // A null trackInfo blanks artist, album and year instead of keeping the previous track's
        // values.
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackYear = trackInfo.year;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        // The Shoutcast field is always cleared, since this path never supplies it.
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        outer.resetTrackInfoScroll();
        outer.trackInfoShowing = true;
        // Android runs onPrepareDialog inside showDialog, so every field above must be assigned
        // before this call.
        outer.showDialog(2);

    }
}
