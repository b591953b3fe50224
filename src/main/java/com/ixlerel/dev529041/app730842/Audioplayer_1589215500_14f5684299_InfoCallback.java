/*
 * Callback for a finished track-info lookup on the item captured at construction. It copies the
 * result's artist, album and year, or blanks them for a null result, takes title and description
 * from the item, blanks the stream field, resets the scroll and shows dialog 2 after removing
 * dialog 3. The fields are declared below the method but are assigned in the constructor before
 * any call.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215500_14f5684299_InfoCallback
    implements InfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // With no track info, artist, album and year become empty strings rather than stale
        // values.
        if (trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.resetTrackInfoScroll();
        // Set before showDialog so the dialog sees the track info as showing.
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1589215500_14f5684299 outer;
    final AudioItem item;

    Audioplayer_1589215500_14f5684299_InfoCallback(Audioplayer_1589215500_14f5684299 outer, AudioItem item)
    {
        super();
        this.outer = outer;
        this.item = item;
    }
}
