/*
 * Constructed with outer and one item, both final. onTrackInfo copies the item's title and
 * description and takes artist, album and year from mergedInfo, or uses empty strings when it is
 * null. It always empties the shoutcast text, then sets showingTrackInfo and calls showDialog(2)
 * as the last step.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fills the track-info fields for one item from merged info, then shows dialog 2.
 */
final class Audioplayer_1589214037_eb1f1f656f_InfoCallback implements InfoCallback {

    final Audioplayer_1589214037_eb1f1f656f outer;
    final AudioItem item;

    Audioplayer_1589214037_eb1f1f656f_InfoCallback(Audioplayer_1589214037_eb1f1f656f outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo mergedInfo) {
        // Dialog 3 is removed and old fields are cleared before anything new is written.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        // Always the item's title, never one from mergedInfo.
        outer.trackInfoTitle = item.title;
        if (mergedInfo != null) {
            outer.trackInfoArtist = mergedInfo.artist;
            outer.trackInfoAlbum = mergedInfo.album;
            outer.trackInfoYear = mergedInfo.year;
        }
        else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // The views must be updated after all the fields are set and before the dialog is shown.
        outer.resetTrackInfoScroll();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
