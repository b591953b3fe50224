package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589215084_ff84cc2c33$18 implements Runnable {
    Audioplayer_1589215084_ff84cc2c33$18(Audioplayer_1589215084_ff84cc2c33 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // The refresh runs right after clearing, before the fields are set and before
        // showingTrackInfo is true, unlike the callback that has track info.
        Audioplayer_1589215084_ff84cc2c33.clearTrackInfo(this.outer);
        Audioplayer_1589215084_ff84cc2c33.refreshTrackInfoDisplay(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Audioplayer_1589215084_ff84cc2c33.fillTrackInfo(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }

    final Audioplayer_1589215084_ff84cc2c33 outer;
    final AudioItem item;
}
