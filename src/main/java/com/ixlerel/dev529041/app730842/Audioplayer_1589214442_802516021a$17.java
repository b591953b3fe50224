package com.ixlerel.dev529041.app730842;

/**
 * Fills the info fields for one item and shows dialog 2.
 */
final class Audioplayer_1589214442_802516021a$17
  implements InfoCallback
{
  final Audioplayer_1589214442_802516021a outer;
  final AudioItem item;
  
  Audioplayer_1589214442_802516021a$17(Audioplayer_1589214442_802516021a outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onInfo(TrackInfo info)
  {
    this.outer.removeDialog(3);
    Audioplayer_1589214442_802516021a.access$5300(this.outer);
    this.outer.infoTitle = this.item.title;
    // Null info clears the fields, so they never keep values from a previous item.
    if (info != null)
    {
      this.outer.infoArtist = info.artist;
      this.outer.infoAlbum = info.album;
      this.outer.infoYear = info.year;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    this.outer.infoComment = "";
    this.outer.infoPath = this.item.path;
    Audioplayer_1589214442_802516021a.access$5100(this.outer);
    // infoReady is set before access$5500 and showDialog(2) here. The Runnable in $18 calls
    // access$5500 first.
    this.outer.infoReady = true;
    Audioplayer_1589214442_802516021a.access$5500(this.outer);
    this.outer.showDialog(2);
  }
}
