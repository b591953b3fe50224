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
    public final void onInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never open together.
        this$0.removeDialog(3);
        Audioplayer_1589211825_080af260f2.access$5300(this$0);
        this$0.infoTitle = item.title;
        // A null TrackInfo leaves empty strings rather than nulls, so the dialog has text to show.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        // No comment is ever taken from the track info. It is always cleared.
        this$0.infoComment = "";
        this$0.infoLocation = item.location;
        Audioplayer_1589211825_080af260f2.access$5100(this$0);
        // Set before showDialog so the flag is already true while dialog 2 is being created.
        this$0.showingInfoDialog = true;
        Audioplayer_1589211825_080af260f2.access$5500(this$0);
        this$0.showDialog(2);
    }
}
