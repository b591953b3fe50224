/*
 * run removes dialog 3 and calls clearTrackInfo first. It then fills the trackInfo fields, resets
 * the scroll offset and sets showingTrackInfo, with showDialog(2) as the last step. Only title and
 * description carry data, and outer and the item are final, set by the constructor.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fallback when no track details are available: the dialog is shown with only the item's title and
 * description.
 */
final class Audioplayer_1589213682_bf914c9924_ShowInfoRunnable implements Runnable
{
  final Audioplayer_1589213682_bf914c9924 outer;
  final AudioItem item;

  Audioplayer_1589213682_bf914c9924_ShowInfoRunnable(Audioplayer_1589213682_bf914c9924 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public void run()
  {
    this.outer.removeDialog(3);
    this.outer.clearTrackInfo();
    this.outer.trackInfoTitle = this.item.title;
    // Cleared so that details from a previously shown track do not carry over.
    this.outer.trackInfoArtist = "";
    this.outer.trackInfoAlbum = "";
    this.outer.trackInfoYear = "";
    this.outer.trackInfoShoutcast = "";
    this.outer.trackInfoDescription = this.item.description;
    this.outer.resetTrackInfoScroll();
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
