/*
 * When info is null, artist, album and year become empty strings instead of null, and shoutcast is
 * always emptied. Title and description come from the item either way. clearTrackInfo runs before
 * any field is written, and showDialog(2) runs last, after the scroll is reset and
 * showingTrackInfo is set.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Shows track info for the captured item: dismisses dialog 3, fills the trackInfo fields and opens
 * dialog 2.
 */
final class Audioplayer_1589213750_9f60ffb684_InfoCallback implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1589213750_9f60ffb684 outer;

    Audioplayer_1589213750_9f60ffb684_InfoCallback(Audioplayer_1589213750_9f60ffb684 outer, AudioItem audioItem) {
        this.outer = outer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        this.outer.trackInfoTitle = this.item.title;
        if (info != null) {
            this.outer.trackInfoArtist = info.artist;
            this.outer.trackInfoAlbum = info.album;
            this.outer.trackInfoYear = info.year;
        } else {
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
