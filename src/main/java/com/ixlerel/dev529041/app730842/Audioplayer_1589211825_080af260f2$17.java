package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589211825_080af260f2$17 implements InfoCallback {
    final Audioplayer_1589211825_080af260f2 this$0;
    final AudioItem item;

    Audioplayer_1589211825_080af260f2$17(Audioplayer_1589211825_080af260f2 audioplayer_1589211825_080af260f2, AudioItem audioitem)
    {
        this$0 = audioplayer_1589211825_080af260f2;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never open together.
        this$0.removeDialog(3);
        this$0.clearTrackInfo();
        this$0.trackTitle = item.title;
        // A null TrackInfo leaves empty strings rather than nulls, so the dialog has text to show.
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackYear = trackinfo.year;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        // No comment is ever taken from the track info. It is always cleared.
        this$0.trackShoutcast = "";
        this$0.trackDescription = item.description;
        this$0.updateTrackInfoViews();
        // Set before showDialog so the flag is already true while dialog 2 is being created.
        this$0.trackInfoShowing = true;
        this$0.showDialog(2);
    }
}
