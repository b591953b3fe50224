package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212314_64cbff7371$17 implements InfoCallback {
    final Audioplayer_1589212314_64cbff7371 activity;
    final AudioItem item;

    Audioplayer_1589212314_64cbff7371$17(Audioplayer_1589212314_64cbff7371 audioplayer_1589212314_64cbff7371, AudioItem audioItem) {
        this.activity = audioplayer_1589212314_64cbff7371;
        this.item = audioItem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed and the pending request cleared before dialog 2 is filled and shown.
        this.activity.removeDialog(3);
        Audioplayer_1589212314_64cbff7371.clearTrackInfoRequest(this.activity);
        this.activity.dialogTitle = this.item.title;
        // A null trackInfo still opens the dialog, with artist, album and genre left blank.
        if (trackInfo != null) {
            this.activity.dialogArtist = trackInfo.artist;
            this.activity.dialogAlbum = trackInfo.album;
            this.activity.dialogGenre = trackInfo.genre;
        } else {
            this.activity.dialogArtist = "";
            this.activity.dialogAlbum = "";
            this.activity.dialogGenre = "";
        }
        this.activity.dialogComment = "";
        this.activity.dialogLocation = this.item.location;
        // Every dialog field is assigned before applyTrackInfo and showDialog run.
        Audioplayer_1589212314_64cbff7371.applyTrackInfo(this.activity);
        this.activity.trackInfoShown = true;
        Audioplayer_1589212314_64cbff7371.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
