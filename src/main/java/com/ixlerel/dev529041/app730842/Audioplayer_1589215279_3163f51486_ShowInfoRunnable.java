/*
 * Posted as a runnable to fill the outer player's track-info fields from one captured audio item
 * alone and show dialog 2 in place of dialog 3. Order matters: the old dialog goes first, then the
 * fields and scroll offset are set, and the showing flag is raised just before showDialog, which
 * runs onPrepareDialog.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Shows the track info dialog with only the item's own title and description.
 */
 final class Audioplayer_1589215279_3163f51486_ShowInfoRunnable implements Runnable
{
    final Audioplayer_1589215279_3163f51486 outer;

    final AudioItem item;

    Audioplayer_1589215279_3163f51486_ShowInfoRunnable(Audioplayer_1589215279_3163f51486 _outer, AudioItem item)
    {
        outer = _outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);

        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // Artist, album, year and stream info are cleared so values from a previously shown
        // track do not remain.
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.resetTrackInfoScroll();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
