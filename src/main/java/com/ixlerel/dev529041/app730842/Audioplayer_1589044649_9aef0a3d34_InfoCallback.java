/*
 * Receives the tags read for one AudioItem, copies them with the item's own title and description
 * into the Audioplayer_1589044649_9aef0a3d34 instance it was built with, and then opens that
 * instance's track-info dialog.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589044649_9aef0a3d34_InfoCallback implements InfoCallback {
    final com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34 outer;
    final com.ixlerel.dev529041.app730842.AudioItem item;

    Audioplayer_1589044649_9aef0a3d34_InfoCallback(com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34 outer, com.ixlerel.dev529041.app730842.AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Dialog 3 is removed and the request cancelled before dialog 2 is shown. When info is null,
     * artist, album and year are blank.
     */
    @Override
    public final void onTrackInfo(com.ixlerel.dev529041.app730842.TrackInfo info) {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        this.outer.trackTitle = this.item.title;
        if (info != null) {
            this.outer.trackArtist = info.artist;
            this.outer.trackAlbum = info.album;
            this.outer.trackYear = info.year;
        } else {
            this.outer.trackArtist = "";
            this.outer.trackAlbum = "";
            this.outer.trackYear = "";
        }
        // Title and description always come from the item, and shoutcast is always cleared.
        this.outer.trackShoutcast = "";
        this.outer.trackDescription = this.item.description;
        // Every field and the showingTrackInfo flag are set before showDialog(2), so the dialog is
        // built from this track's values.
        this.outer.resetTrackInfoScroll();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
