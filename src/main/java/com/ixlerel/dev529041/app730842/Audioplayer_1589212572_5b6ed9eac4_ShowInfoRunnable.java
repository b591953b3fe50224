/*
 * Runnable that opens dialog 2 for one item without fetched metadata. run removes dialog 3 and
 * calls clearTrackInfo. It then writes title and description from the item and empty strings for
 * artist, album, year and shoutcast, so none of those fields keeps text from an earlier track.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212572_5b6ed9eac4_ShowInfoRunnable
   implements Runnable
   {

      @Override
      public final void run()
      {
         // Shows only the item's title and description.
         outer.removeDialog(3);
         outer.clearTrackInfo();
         outer.trackInfoTitle = item.title;
         outer.trackInfoArtist = "";
         outer.trackInfoAlbum = "";
         outer.trackInfoYear = "";
         outer.trackInfoShoutcast = "";
         outer.trackInfoDescription = item.description;
         outer.resetTrackInfoScroll();
         // Shown even though no track info was fetched.
         outer.trackInfoShowing = true;
         outer.showDialog(2);
      }

      final Audioplayer_1589212572_5b6ed9eac4 outer;
      final AudioItem item;

      Audioplayer_1589212572_5b6ed9eac4_ShowInfoRunnable(Audioplayer_1589212572_5b6ed9eac4 outer, AudioItem audioItem)
      {
         this.outer = outer;
         item = audioItem;
      }
}
