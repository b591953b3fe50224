package com.ixlerel.dev529041.app730842;

final class TrackInfoCallback implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1589215210_94f5887085 outer;

    TrackInfoCallback(Audioplayer_1589215210_94f5887085 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        outer.cancelNotificationCountDown();
        outer.trackInfoTitle = item.title;
        // A null trackinfo blanks artist, album and year instead of keeping the previous track's
        // values.
        if (trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared, since this path never supplies it.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.updateTrackInfo();
        outer.showingTrackInfo = true;
        outer.dismissTrackInfoDialog();
        outer.showDialog(2);

    }
}
