package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215500_14f5684299$17
    implements InfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // With no track info, artist, album and year become empty strings rather than stale
        // values.
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.updateTrackInfoViews();
        // Set before showDialog so the dialog sees the track info as showing.
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1589215500_14f5684299 outer;
    final AudioItem item;

    Audioplayer_1589215500_14f5684299$17(Audioplayer_1589215500_14f5684299 audioplayer_1589215500_14f5684299, AudioItem audioitem)
    {
        super();
        outer = audioplayer_1589215500_14f5684299;
        item = audioitem;
    }
}
