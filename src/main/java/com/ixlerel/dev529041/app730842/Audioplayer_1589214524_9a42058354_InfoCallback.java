/*
 * Copies one finished info lookup into the activity's track info fields: the title and description
 * come from the item fixed at construction, and artist, album and year come from the result. It
 * then takes down dialog 3 and shows dialog 2, so one instance serves one lookup.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fills the track info fields from a lookup result, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1589214524_9a42058354_InfoCallback implements InfoCallback
{
    final Audioplayer_1589214524_9a42058354 outer;
    /**
     * The item's own artist, album and year are never read here; only its title and description
     * reach the fields.
     */
    final AudioItem item;

    Audioplayer_1589214524_9a42058354_InfoCallback(final Audioplayer_1589214524_9a42058354 activity, final AudioItem audio)
    {
        super();
        outer = activity;
        item = audio;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        outer.removeDialog(3);

        // Cleared first so nothing from an earlier track survives.
        outer.clearTrackInfo();
        outer.trackTitle = item.title;
        // A null result blanks the artist, album and year. The title and description still come
        // from the item.
        if (trackInfo != null)
        {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackYear = trackInfo.year;
        }
        else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        // The stream status section is always emptied on this path, so dialog 2 never shows one
        // after this callback.
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;

        outer.resetTrackInfoScroll();
        // Fields and views are filled before the dialog is shown.
        outer.trackInfoShowing = true;

        outer.showDialog(2);
    }
}
