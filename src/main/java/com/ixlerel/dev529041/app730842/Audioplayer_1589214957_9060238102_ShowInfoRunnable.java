/*
 * A Runnable that fills outer's track info from one item and opens the info dialog. No lookup
 * result is involved, so it can be posted straight to a handler.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589214957_9060238102_ShowInfoRunnable implements Runnable {

  final Audioplayer_1589214957_9060238102 outer;
  final AudioItem item;

  Audioplayer_1589214957_9060238102_ShowInfoRunnable(Audioplayer_1589214957_9060238102 outer,
      AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run() {
    // Shows only the item's title and description, clearing the other fields.
    outer.removeDialog(3);
    outer.clearTrackInfo();
    outer.trackInfoTitle = item.title;
    outer.trackInfoArtist = "";
    outer.trackInfoAlbum = "";
    outer.trackInfoYear = "";
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    outer.resetTrackInfoScroll();
    // showingTrackInfo is set before showDialog(2), so the flag is already true when the dialog
    // opens.
    outer.showingTrackInfo = true;
    outer.showDialog(2);
  }
}
