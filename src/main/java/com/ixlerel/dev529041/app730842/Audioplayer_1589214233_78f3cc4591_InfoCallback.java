/*
 * Track info callback bound to one AudioItem of the outer Audioplayer_1589214233_78f3cc4591
 * activity. When info arrives it removes dialog 3, clears the outer lookup state, fills the outer
 * track fields from the item and the result, resets the scroll offset and shows dialog 2. The item
 * is captured at construction, so the text always belongs to the item the lookup began with.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214233_78f3cc4591_InfoCallback implements InfoCallback {
    final Audioplayer_1589214233_78f3cc4591 outer;
    final AudioItem item;

    Audioplayer_1589214233_78f3cc4591_InfoCallback(Audioplayer_1589214233_78f3cc4591 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the info dialog is shown.
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackTitle = item.title;
        // A null result clears artist, album and year to empty strings, so values from an earlier
        // track never show. Title and description always come from the item.
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackYear = trackInfo.year;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        // The shoutcast field is always blanked on this path, whatever the result holds.
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        outer.resetTrackInfoScroll();
        // Set before showDialog(2) is called.
        outer.trackInfoShowing = true;
        outer.showDialog(2);
    }
}
