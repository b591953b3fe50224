package com.ixlerel.dev529041.app730842;

/**
 * Fills the track info fields from a lookup result, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1589214524_9a42058354$17 implements InfoCallback
{
    final Audioplayer_1589214524_9a42058354 outer;
    final AudioItem item;

    Audioplayer_1589214524_9a42058354$17(final Audioplayer_1589214524_9a42058354 activity, final AudioItem audio)
    {
        super();
        outer = activity;
        item = audio;
    }

    @Override
    public final void onInfo(final TrackInfo trackInfo)
    {
        outer.removeDialog(3);

        // Cleared first so nothing from an earlier track survives.
        outer.clearTrackInfo();
        outer.infoTitle = item.title;
        // A null result blanks the artist, album and year. The title and description still come
        // from the item.
        if (trackInfo != null)
        {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        }
        else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoShoutcast = "";
        outer.infoDescription = item.description;

        outer.refreshTrackInfoViews();
        // Fields and views are filled before the dialog is prepared and shown.
        outer.showingTrackInfo = true;

        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }
}
