/*
 * Runnable that shows dialog 2 for a captured item without lookup data. It removes dialog 3,
 * clears the lookup state, copies the item's title and description, blanks artist, album, year and
 * stream, resets the scroll offset and raises the showing flag before showDialog, so
 * onPrepareDialog finds every value in place.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215500_14f5684299_ShowInfoRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        // Used when no track info is available: only title and description come from the item, and
        // the rest is blank.
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.resetTrackInfoScroll();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1589215500_14f5684299 outer;
    final AudioItem item;

    Audioplayer_1589215500_14f5684299_ShowInfoRunnable(Audioplayer_1589215500_14f5684299 outer, AudioItem item)
    {
        super();
        this.outer = outer;
        this.item = item;
    }
}
