/*
 * Runnable that opens the outer player's info dialog for one item when no metadata could be read.
 * It closes progress dialog 3, clears the pending lookup, fills only the item's title and
 * description, blanks the other texts, resets the scroll and shows dialog 2.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212071_1ff884d362_ShowInfoRunnable implements Runnable {
  final Audioplayer_1589212071_1ff884d362 outer;
  final AudioItem item;

  Audioplayer_1589212071_1ff884d362_ShowInfoRunnable(final Audioplayer_1589212071_1ff884d362 outer, final AudioItem item) {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void run() {
    // Same end state as a null result in $17.
    this.outer.removeDialog(3);
    this.outer.clearTrackInfo();
    this.outer.trackTitle = this.item.title;
    this.outer.trackArtist = "";
    this.outer.trackAlbum = "";
    this.outer.trackYear = "";
    this.outer.trackShoutcast = "";
    this.outer.trackDescription = this.item.description;
    this.outer.resetTrackInfoScroll();
    this.outer.trackInfoShowing = true;
    this.outer.showDialog(2);
  }
}
