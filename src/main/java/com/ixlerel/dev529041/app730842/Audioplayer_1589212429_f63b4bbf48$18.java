package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212429_f63b4bbf48$18 implements Runnable {
    final Audioplayer_1589212429_f63b4bbf48 owner;
    final AudioItem item;

    Audioplayer_1589212429_f63b4bbf48$18(Audioplayer_1589212429_f63b4bbf48 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1589212429_f63b4bbf48.access$5300(this.owner);
        Audioplayer_1589212429_f63b4bbf48.access$5500(this.owner);
        this.owner.infoTitle = item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoPath = item.path;
        Audioplayer_1589212429_f63b4bbf48.access$5100(this.owner);
        this.owner.infoDialogRequested = true;
        this.owner.showDialog(2);
    }
}
