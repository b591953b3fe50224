package com.ixlerel.dev529041.app730842;

/**
 * Shows the info dialog using only the item's title and description, with every other field
 * blanked.
 */
final class Audioplayer_1589213810_8fa79413ec$18
  implements Runnable
{
  final Audioplayer_1589213810_8fa79413ec this$0;
  final AudioItem val$item;
  
  Audioplayer_1589213810_8fa79413ec$18(Audioplayer_1589213810_8fa79413ec activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }
  
  @Override
  public final void run()
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this.this$0.removeDialog(3);
    this.this$0.clearTrackInfo();
    this.this$0.infoTitle = this.val$item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoYear = "";
    this.this$0.infoShoutcast = "";
    this.this$0.infoDescription = this.val$item.description;
    this.this$0.updateTrackInfoViews();
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
