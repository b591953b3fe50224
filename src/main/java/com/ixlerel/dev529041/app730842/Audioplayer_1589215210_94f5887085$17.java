package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215210_94f5887085$17 implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1589215210_94f5887085 outer;

    Audioplayer_1589215210_94f5887085$17(Audioplayer_1589215210_94f5887085 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackTitle = item.title;
        // A null trackinfo blanks artist, album and year instead of keeping the previous track's
        // values.
        if (trackinfo != null) {
            outer.trackArtist = trackinfo.artist;
            outer.trackAlbum = trackinfo.album;
            outer.trackYear = trackinfo.year;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        // The Shoutcast field is always cleared, since this path never supplies it.
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        outer.updateTrackInfoViews();
        outer.trackInfoShowing = true;
        outer.showDialog(2);

    }
}
