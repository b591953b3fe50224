/*
 * Fills the activity's track info fields from the item alone, then swaps dialog 3 for dialog 2. It
 * follows the same order as the info callback: remove dialog 3, clear the lookup state, set the
 * fields, reset the scroll, raise the flag, show.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Shows the track info dialog using only the item's own title and description. Artist, album and
 * year stay blank.
 */
final class Audioplayer_1589214524_9a42058354_ShowInfoRunnable implements Runnable
{
    final Audioplayer_1589214524_9a42058354 outer;
    final AudioItem item;

    Audioplayer_1589214524_9a42058354_ShowInfoRunnable(final Audioplayer_1589214524_9a42058354 activity, final AudioItem audio)
    {
        super();
        outer = activity;
        item = audio;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);

        outer.clearTrackInfo();

        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;

        outer.resetTrackInfoScroll();
        outer.trackInfoShowing = true;

        // Shown last, once every field and the flag are set.
        outer.showDialog(2);
    }
}
