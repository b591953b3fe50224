/*
 * Callback that receives a TrackInfo for the audio item captured at construction and copies it
 * into the outer player's track-info fields. Title and description always come from the item,
 * artist, album and year come from the result or are blank when it is null, and the stream field
 * is always blank. It then resets the scroll offset and shows dialog 2, whose preparation reads
 * these fields.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fills the track-info fields for the captured item and then shows dialog 2.
 */
final class Audioplayer_1589215387_d7bcf05194_InfoCallback implements InfoCallback {
    final Audioplayer_1589215387_d7bcf05194 outer;
    final AudioItem item;

    Audioplayer_1589215387_d7bcf05194_InfoCallback(Audioplayer_1589215387_d7bcf05194 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before any fields change.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // A null result blanks artist, album and year, so values from an earlier track are not
        // shown.
        if (trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        }
        else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // Always cleared in this path.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.resetTrackInfoScroll();
        // Set before dialog 2 is shown.
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
