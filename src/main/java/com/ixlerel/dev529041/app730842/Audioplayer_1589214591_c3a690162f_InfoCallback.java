/*
 * Takes the result of an info lookup for the item given at construction and turns it into the text
 * fields of the activity's info dialog. Title and description always come from the item, while
 * artist, album and year come from the result when there is one. Every field is written before
 * showDialog(2), so the dialog is prepared from a complete set.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fills the activity's track-info fields for one item, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1589214591_c3a690162f_InfoCallback
        implements InfoCallback {
    final Audioplayer_1589214591_c3a690162f activity;
    final AudioItem item;

    Audioplayer_1589214591_c3a690162f_InfoCallback(Audioplayer_1589214591_c3a690162f activity,
                            AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackTitle = item.title;

        // With no info, artist, album and year are blanked so values from an earlier track are
        // not shown.
        if (info != null) {
            activity.trackArtist = info.artist;
            activity.trackAlbum = info.album;
            activity.trackYear = info.year;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }

        // No stream status comes with this kind of result, so the field is emptied rather than
        // left over from an earlier stream lookup.
        activity.trackShoutcast = "";
        activity.trackDescription = item.description;
        activity.resetTrackInfoScroll();
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}
