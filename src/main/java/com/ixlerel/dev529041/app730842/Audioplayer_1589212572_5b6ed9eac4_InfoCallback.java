/*
 * Applies a track info lookup result to outer for one item, then opens dialog 2. The constructor
 * only stores outer and the item, and both stay fixed. Title and description always come from the
 * item, while artist, album and year come from trackInfo when it is present.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212572_5b6ed9eac4_InfoCallback
   implements InfoCallback
   {

      @Override
      public final void onTrackInfo(TrackInfo trackInfo)
      {
         // Every field is filled before dialog 2 shows them.
         outer.removeDialog(3);
         outer.clearTrackInfo();
         // Taken from item even when trackInfo is present, so a lookup never replaces the title.
         outer.trackInfoTitle = item.title;
         // A null trackInfo blanks artist, album and year, yet the dialog is still shown.
         if (trackInfo != null)
         {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
         } else
         {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
         }
         // Always cleared, whatever trackInfo holds.
         outer.trackInfoShoutcast = "";
         outer.trackInfoDescription = item.description;
         outer.resetTrackInfoScroll();
         outer.trackInfoShowing = true;
         outer.showDialog(2);
      }

      final Audioplayer_1589212572_5b6ed9eac4 outer;
      final AudioItem item;

      Audioplayer_1589212572_5b6ed9eac4_InfoCallback(Audioplayer_1589212572_5b6ed9eac4 outer, AudioItem audioItem)
      {
         this.outer = outer;
         item = audioItem;
      }
}
