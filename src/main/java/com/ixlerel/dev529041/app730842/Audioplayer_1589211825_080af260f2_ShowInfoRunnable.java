/*
 * Opens the outer activity's track info dialog for one item when no metadata is available. As a
 * Runnable it can be posted to a handler. run closes dialog 3, ends the pending lookup, shows the
 * item's own title and description with every other field blank, resets the scroll and shows
 * dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589211825_080af260f2_ShowInfoRunnable implements Runnable {
    final Audioplayer_1589211825_080af260f2 outer;
    final AudioItem item;

    Audioplayer_1589211825_080af260f2_ShowInfoRunnable(Audioplayer_1589211825_080af260f2 activity, AudioItem item)
    {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Same dialog path as the track-info callback, but every tag field is left empty and only
        // the title and description come from the item.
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
        outer.showDialog(2);
    }
}
