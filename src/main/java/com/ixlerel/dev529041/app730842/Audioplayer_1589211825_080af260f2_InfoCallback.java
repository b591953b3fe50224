/*
 * Receives a TrackInfo result for one AudioItem, captured at construction, and shows it through
 * the outer activity. It closes progress dialog 3 and clears the pending lookup. The title and
 * description come from the item, and artist, album and year come from the result. Dialog 2 then
 * opens, scrolled to the top.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589211825_080af260f2_InfoCallback implements InfoCallback {
    /**
     * Both fields are set once by the constructor. onTrackInfo writes the display fields of outer
     * and shows its dialogs.
     */
    final Audioplayer_1589211825_080af260f2 outer;
    final AudioItem item;

    Audioplayer_1589211825_080af260f2_InfoCallback(Audioplayer_1589211825_080af260f2 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never open together.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackTitle = item.title;
        // A null TrackInfo leaves empty strings rather than nulls, so the dialog has text to show.
        if (trackInfo != null)
        {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackYear = trackInfo.year;
        } else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        // No comment is ever taken from the track info. It is always cleared.
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        outer.resetTrackInfoScroll();
        // Set before showDialog so the flag is already true while dialog 2 is being created.
        outer.trackInfoShowing = true;
        outer.showDialog(2);
    }
}
