package com.ixlerel.dev529041.app730842;

final class TrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1589215210_94f5887085 outer;

    TrackInfoRunnable(Audioplayer_1589215210_94f5887085 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        // These are the same steps as TrackInfoCallback but without metadata, so artist, album and
        // year are always blank here.
        outer.removeDialog(3);
        outer.cancelNotificationCountDown();
        outer.dismissTrackInfoDialog();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.updateTrackInfo();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
