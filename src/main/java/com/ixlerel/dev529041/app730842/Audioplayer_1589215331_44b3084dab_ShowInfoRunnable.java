/*
 * Runnable that fills the outer player's track-info fields from the captured item alone and shows
 * dialog 2. It keeps the same step order as the info callback: remove dialog 3, clear the lookup
 * state, fill the fields, reset the scroll, raise the flag, show the dialog.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fallback used when no track info is available. It fills the same fields as the info callback,
 * from the audio item only.
 */
final class Audioplayer_1589215331_44b3084dab_ShowInfoRunnable implements Runnable {
    final Audioplayer_1589215331_44b3084dab outer;
    final AudioItem item;

    Audioplayer_1589215331_44b3084dab_ShowInfoRunnable(Audioplayer_1589215331_44b3084dab outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override // Runnable
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.clearTrackInfo();
        this.outer.trackInfoTitle = this.item.title;
        // Everything beyond title and description is blanked, so no values from a previous track
        // remain.
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.resetTrackInfoScroll();
        this.outer.showingTrackInfo = true;
        // Called last so onPrepareDialog sees every assigned field.
        this.outer.showDialog(2);
    }
}
