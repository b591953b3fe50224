package com.ixlerel.dev529041.app730842;

/**
 * Shows the track info dialog with only the item's own title and path.
 */
 final class ShowTrackInfoTask implements Runnable
{
    final Audioplayer_1589215279_3163f51486 outer;

    final AudioItem item;

    ShowTrackInfoTask(Audioplayer_1589215279_3163f51486 _outer, AudioItem item)
    {
        outer = _outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);

        outer.hideProgress();
        outer.prepareTrackInfoDialog();
        outer.infoTitle = item.title;
        // Artist, album, description and comment are cleared so values from a previously shown
        // track do not remain.
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoDescription = "";
        outer.infoComment = "";
        outer.infoPath = item.path;
        outer.updateTrackInfoViews();
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
