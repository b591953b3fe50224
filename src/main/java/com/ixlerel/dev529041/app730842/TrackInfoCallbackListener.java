/*
 * Fills the owner's track-info fields for one audio item once its info arrives, then opens dialog
 * 2. Title and description come from the item whether or not info is present.
 */
package com.ixlerel.dev529041.app730842;

final class TrackInfoCallbackListener implements InfoCallback {
   final Audioplayer_1589214176_14a2024318 owner;
   final AudioItem item;

   TrackInfoCallbackListener (Audioplayer_1589214176_14a2024318 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onTrackInfo (final TrackInfo info) {
      owner.removeDialog(3);
      owner.clearTrackInfo();

      owner.infoTitle = item.title;

      // A null info sets artist, album and year to empty strings instead of leaving them unset.
      if (info != null) {
         owner.infoArtist = info.artist;
         owner.infoAlbum = info.album;
         owner.infoYear = info.year;

      } else {
         owner.infoArtist = "";
         owner.infoAlbum = "";
         owner.infoYear = "";
      }
      // The shoutcast field is always emptied on this path.
      owner.infoShoutcast = "";
      owner.infoDescription = item.description;

      owner.resetTrackInfoScroll();
      owner.showingTrackInfo = true;

      // Fields and views are filled before the dialog is shown.
      owner.showDialog(2);
   }
}
