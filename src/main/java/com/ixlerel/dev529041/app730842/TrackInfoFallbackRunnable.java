/*
 * Shows dialog 2 for one audio item with only its title and description, leaving artist, album,
 * year and shoutcast empty. This matches the null-info branch of TrackInfoCallbackListener.
 */
package com.ixlerel.dev529041.app730842;

final class TrackInfoFallbackRunnable implements Runnable {
   final Audioplayer_1589214176_14a2024318 owner;
   final AudioItem item;

   TrackInfoFallbackRunnable (Audioplayer_1589214176_14a2024318 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run () {
      owner.removeDialog(3);
      owner.clearTrackInfo();

      owner.infoTitle = item.title;
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoYear = "";
      owner.infoShoutcast = "";
      owner.infoDescription = item.description;

      owner.resetTrackInfoScroll();
      owner.showingTrackInfo = true;
      // The dialog is opened last, after every field has been set.
      owner.showDialog(2);
   }
}
