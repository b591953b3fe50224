/*
 * Fills the activity's track-info fields from one AudioItem and opens dialog 2 after removing
 * dialog 3. Only title and description carry data; trackInfoShowing is set before showDialog is
 * called.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Like Audioplayer_1589214591_c3a690162f_InfoCallback, but with no fetched info: artist, album and year
 * are always blank.
 */
final class TrackInfoRunnable
        implements Runnable {
    final Audioplayer_1589214591_c3a690162f activity;
    final AudioItem item;

    TrackInfoRunnable(Audioplayer_1589214591_c3a690162f activity,
                      AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // clearTrackInfo runs before the fields are assigned, so it cannot undo the values set
        // below.
        activity.clearTrackInfo();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.description;
        activity.resetTrackInfoScroll();
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}
