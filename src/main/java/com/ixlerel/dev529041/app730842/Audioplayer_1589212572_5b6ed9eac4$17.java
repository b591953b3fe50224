package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212572_5b6ed9eac4$17
   implements InfoCallback
   {

      @Override
      public final void onTrackInfo(TrackInfo trackinfo)
      {
         // Every field is filled before dialog 2 shows them.
         outer.removeDialog(3);
         outer.clearTrackInfo();
         outer.trackInfoTitle = item.title;
         // A null trackinfo blanks artist, album and year, yet the dialog is still shown.
         if (trackinfo != null)
         {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
         } else
         {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
         }
         // Always cleared, whatever trackinfo holds.
         outer.trackInfoShoutcast = "";
         outer.trackInfoDescription = item.description;
         outer.updateTrackInfoViews();
         outer.trackInfoShowing = true;
         outer.showDialog(2);
      }

      final Audioplayer_1589212572_5b6ed9eac4 outer;
      final AudioItem item;

      Audioplayer_1589212572_5b6ed9eac4$17(Audioplayer_1589212572_5b6ed9eac4 outer, AudioItem audioitem)
      {
         this.outer = outer;
         item = audioitem;
      }
}
