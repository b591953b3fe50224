package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215084_ff84cc2c33$17 implements InfoCallback {
    Audioplayer_1589215084_ff84cc2c33$17(Audioplayer_1589215084_ff84cc2c33 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dismisses dialog 3 and resets all track fields before filling them, so nothing from the
        // previous track is left.
        this.outer.removeDialog(3);
        Audioplayer_1589215084_ff84cc2c33.clearTrackInfo(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        // A null trackInfo leaves artist, album and year empty rather than null.
        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Audioplayer_1589215084_ff84cc2c33.fillTrackInfo(this.outer);
        // The flag is set before the refresh, so the display treats the info as showing while
        // dialog 2 opens.
        this.outer.showingTrackInfo = true;
        Audioplayer_1589215084_ff84cc2c33.refreshTrackInfoDisplay(this.outer);
        this.outer.showDialog(2);
    }

    final Audioplayer_1589215084_ff84cc2c33 outer;
    final AudioItem item;
}
