/*
 * After removing dialog 3, run calls clearTrackInfo. It writes infoTitle and infoDescription from
 * the item and empty strings to the other info fields, then resets the scroll and sets
 * showingTrackInfo. showDialog(2) comes last, so every field is written before it runs. The
 * activity and item are final.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Shows the info dialog using only the item's title and description, with every other field
 * blanked.
 */
final class Audioplayer_1589213810_8fa79413ec_ShowInfoRunnable
  implements Runnable
{
  final Audioplayer_1589213810_8fa79413ec outer;
  final AudioItem item;
  
  Audioplayer_1589213810_8fa79413ec_ShowInfoRunnable(Audioplayer_1589213810_8fa79413ec activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this.outer.removeDialog(3);
    this.outer.clearTrackInfo();
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoShoutcast = "";
    this.outer.infoDescription = this.item.description;
    this.outer.resetTrackInfoScroll();
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
