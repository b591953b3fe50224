/*
 * Runnable that fills the player's track fields from the item alone, with artist, album, year and
 * shoutcast left empty, then swaps dialog 3 for dialog 2. It makes the same writes as the info
 * callback's null-info branch.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Shows the track info dialog with only the item's title and description, replacing dialog 3.
 */
final class Audioplayer_1589215620_f5163d50d5_ShowInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1589215620_f5163d50d5 player;

    Audioplayer_1589215620_f5163d50d5_ShowInfoRunnable(Audioplayer_1589215620_f5163d50d5 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.clearTrackInfo();
        this.player.trackTitle = this.item.title;
        // Fields are blanked so values from an earlier track do not appear.
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackYear = "";
        this.player.trackShoutcast = "";
        this.player.trackDescription = this.item.description;
        this.player.resetTrackInfoScroll();
        // Set before showDialog(2), as in the info callback, so both paths leave the flag true
        // once dialog 2 is requested.
        this.player.trackInfoShowing = true;
        this.player.showDialog(2);
    }
}
