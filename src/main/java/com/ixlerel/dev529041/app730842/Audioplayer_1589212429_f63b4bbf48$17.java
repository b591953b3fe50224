package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212429_f63b4bbf48$17 implements InfoCallback {
    final Audioplayer_1589212429_f63b4bbf48 owner;
    final AudioItem item;

    Audioplayer_1589212429_f63b4bbf48$17(Audioplayer_1589212429_f63b4bbf48 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. When info is null, artist, album and genre are
     * empty, leaving title and path.
     */
    @Override
    public final void onInfoReceived(TrackInfo info) {
        this.owner.removeDialog(3);
        Audioplayer_1589212429_f63b4bbf48.access$5300(this.owner);
        this.owner.infoTitle = item.title;
        if(info != null) {
            this.owner.infoArtist = info.artist;
            this.owner.infoAlbum = info.album;
            this.owner.infoGenre = info.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }

        this.owner.infoComment = "";
        this.owner.infoPath = item.path;
        Audioplayer_1589212429_f63b4bbf48.access$5100(this.owner);
        // The request flag is set before access$5500 and showDialog run.
        this.owner.infoDialogRequested = true;
        Audioplayer_1589212429_f63b4bbf48.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
