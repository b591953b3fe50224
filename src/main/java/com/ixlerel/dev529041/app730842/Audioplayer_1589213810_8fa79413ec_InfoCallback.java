/*
 * The constructor keeps the activity as outer together with the item, and both stay fixed.
 * onTrackInfo writes the info fields (infoTitle, infoArtist and the rest). For a null trackInfo,
 * artist, album and year become empty strings, and infoShoutcast is always emptied. The scroll is
 * then reset and showingTrackInfo set before showDialog(2).
 */
package com.ixlerel.dev529041.app730842;

/**
 * Fills the activity's info fields for one item from the fetched track info, then shows dialog 2.
 */
final class Audioplayer_1589213810_8fa79413ec_InfoCallback
  implements InfoCallback
{
  final Audioplayer_1589213810_8fa79413ec outer;
  final AudioItem item;
  
  Audioplayer_1589213810_8fa79413ec_InfoCallback(Audioplayer_1589213810_8fa79413ec activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown. Title and description always come from the
    // item, not the fetched info.
    this.outer.removeDialog(3);
    this.outer.clearTrackInfo();
    this.outer.infoTitle = this.item.title;
    // A null result still shows the dialog, with artist, album and year blank.
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoYear = trackInfo.year;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    // Emptied on both branches, whatever trackInfo holds.
    this.outer.infoShoutcast = "";
    this.outer.infoDescription = this.item.description;
    this.outer.resetTrackInfoScroll();
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
