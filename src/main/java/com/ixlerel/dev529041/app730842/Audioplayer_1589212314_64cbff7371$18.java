package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212314_64cbff7371$18 implements Runnable {
    final Audioplayer_1589212314_64cbff7371 activity;
    final AudioItem item;

    Audioplayer_1589212314_64cbff7371$18(Audioplayer_1589212314_64cbff7371 audioplayer_1589212314_64cbff7371, AudioItem audioItem) {
        this.activity = audioplayer_1589212314_64cbff7371;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Shows the info dialog with only title and location. Unlike the loaded-info path,
        // prepareTrackInfoDialog runs before the fields are set.
        this.activity.removeDialog(3);
        Audioplayer_1589212314_64cbff7371.clearTrackInfoRequest(this.activity);
        Audioplayer_1589212314_64cbff7371.prepareTrackInfoDialog(this.activity);
        this.activity.dialogTitle = this.item.title;
        this.activity.dialogArtist = "";
        this.activity.dialogAlbum = "";
        this.activity.dialogGenre = "";
        this.activity.dialogComment = "";
        this.activity.dialogLocation = this.item.location;
        Audioplayer_1589212314_64cbff7371.applyTrackInfo(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
