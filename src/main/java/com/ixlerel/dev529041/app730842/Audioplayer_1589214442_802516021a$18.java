package com.ixlerel.dev529041.app730842;

/**
 * Fallback that shows info using only the item's title and path.
 */
final class Audioplayer_1589214442_802516021a$18
  implements Runnable
{
  final Audioplayer_1589214442_802516021a outer;
  final AudioItem item;
  
  Audioplayer_1589214442_802516021a$18(Audioplayer_1589214442_802516021a outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_1589214442_802516021a.access$5300(this.outer);
    Audioplayer_1589214442_802516021a.access$5500(this.outer);
    // All other fields are blanked so values from a previous item never show.
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoComment = "";
    this.outer.infoPath = this.item.path;
    Audioplayer_1589214442_802516021a.access$5100(this.outer);
    this.outer.infoReady = true;
    this.outer.showDialog(2);
  }
}
