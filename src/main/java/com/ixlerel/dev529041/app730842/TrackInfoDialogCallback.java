/*
 * When track info arrives, closes dialog 3 and fills the owner's track-info fields from the item
 * and the info, leaving artist, album and year empty when info is null. It then resets the scroll
 * and shows dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class TrackInfoDialogCallback implements InfoCallback {

    final Audioplayer_1589214342_c5854ef967 owner;
    final AudioItem item;

    TrackInfoDialogCallback(Audioplayer_1589214342_c5854ef967 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        // Cleared first so that no value from an earlier track survives into this dialog.
        owner.clearTrackInfo();
        owner.trackInfoTitle = item.title;
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.resetTrackInfoScroll();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

}
