/*
 * Fills the owner's track-info fields from a fetched result and the item, then replaces dialog 3
 * with dialog 2. The title and description always come from the item; artist, album and year come
 * from the result, or are set to empty strings when it is null.
 */
package com.ixlerel.dev529041.app730842;

final class ShowTrackInfoCallback implements InfoCallback {
    final Audioplayer_1589212501_1cccec7677 owner;
    final AudioItem item;

    ShowTrackInfoCallback(Audioplayer_1589212501_1cccec7677 owner, AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        // Clearing first means no field from a previously shown track survives into this dialog.
        this.owner.clearTrackInfo();
        this.owner.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        this.owner.resetTrackInfoScroll();
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
