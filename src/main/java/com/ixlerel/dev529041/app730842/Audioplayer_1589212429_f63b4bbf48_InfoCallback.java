/*
 * Turns a finished track info lookup into dialog 2 of the owner for one captured item. onTrackInfo
 * removes dialog 3 and calls clearTrackInfo. It then writes the owner's track fields, taking title
 * and description from the item and artist, album and year from the info. Last, it resets the
 * scroll before opening dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212429_f63b4bbf48_InfoCallback implements InfoCallback {
    final Audioplayer_1589212429_f63b4bbf48 owner;
    final AudioItem item;

    Audioplayer_1589212429_f63b4bbf48_InfoCallback(Audioplayer_1589212429_f63b4bbf48 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. When info is null, artist, album and year are
     * empty, leaving title and description.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        // The title always comes from the captured item, even when info carries data.
        this.owner.trackTitle = item.title;
        if(info != null) {
            this.owner.trackArtist = info.artist;
            this.owner.trackAlbum = info.album;
            this.owner.trackYear = info.year;
        } else {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackYear = "";
        }

        // Emptied on both branches, so no shoutcast text from an earlier item stays set.
        this.owner.trackShoutcast = "";
        this.owner.trackDescription = item.description;
        this.owner.resetTrackInfoScroll();
        // The request flag is set before showDialog runs.
        this.owner.trackInfoShowing = true;
        this.owner.showDialog(2);
    }
}
