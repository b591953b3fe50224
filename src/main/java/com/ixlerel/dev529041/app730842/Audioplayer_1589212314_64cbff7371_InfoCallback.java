/*
 * Callback for one item's metadata lookup on the outer player. It copies the item's title and
 * description and the TrackInfo's artist, album and year into the player's trackInfo fields,
 * blanks the stream status text, marks the info as showing and opens dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212314_64cbff7371_InfoCallback implements InfoCallback {
    /**
     * Both fields are captured at construction, so the callback fills in the item it was created
     * for even if the player has since started a lookup for another row.
     */
    final Audioplayer_1589212314_64cbff7371 activity;
    final AudioItem item;

    Audioplayer_1589212314_64cbff7371_InfoCallback(Audioplayer_1589212314_64cbff7371 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and the pending request cleared before dialog 2 is filled and shown.
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.item.title;
        // A null trackInfo still opens the dialog, with artist, album and year left blank.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Every dialog field is assigned before resetTrackInfoScroll and showDialog run.
        this.activity.resetTrackInfoScroll();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
