/*
 * Copies one item's title and description, plus artist, album and year from an optional TrackInfo,
 * into the player's track fields, then swaps dialog 3 for dialog 2. The player instance is the
 * shared state here: every field written is read back through the player after the swap, so all
 * writes happen before showDialog is called.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fills the player's track info from the fetched result and replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1589215620_f5163d50d5_InfoCallback implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1589215620_f5163d50d5 player;

    Audioplayer_1589215620_f5163d50d5_InfoCallback(Audioplayer_1589215620_f5163d50d5 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        // Called before any assignment, so the values written below are what the fields hold
        // afterwards, whatever clearTrackInfo resets.
        this.player.clearTrackInfo();
        this.player.trackTitle = this.item.title;
        // With no info, artist, album and year are blank. Title and description always come from
        // the item.
        if (info != null) {
            this.player.trackArtist = info.artist;
            this.player.trackAlbum = info.album;
            this.player.trackYear = info.year;
        } else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackYear = "";
        }
        this.player.trackShoutcast = "";
        this.player.trackDescription = this.item.description;
        this.player.resetTrackInfoScroll();
        // Set before showDialog so the dialog is built with the info marked available.
        this.player.trackInfoShowing = true;
        this.player.showDialog(2);
    }
}
