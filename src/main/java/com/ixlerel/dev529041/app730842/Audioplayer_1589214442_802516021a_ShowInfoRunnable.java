/*
 * Runnable posted when no metadata can be read for one item. It removes dialog 3, clears the outer
 * lookup state, sets the item's title and description, blanks the rest, resets the scroll position
 * and opens dialog 2 with the showing flag already set.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fallback that shows info using only the item's title and description.
 */
final class Audioplayer_1589214442_802516021a_ShowInfoRunnable
  implements Runnable
{
  final Audioplayer_1589214442_802516021a outer;
  final AudioItem item;
  
  Audioplayer_1589214442_802516021a_ShowInfoRunnable(Audioplayer_1589214442_802516021a outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    this.outer.clearTrackInfo();
    // All other fields are blanked so values from a previous item never show.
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
