package com.ixlerel.dev529041.app730842;

/**
 * Fills the activity's info fields for one item from the fetched track info, then shows dialog 2.
 */
final class Audioplayer_1589213810_8fa79413ec$17
  implements InfoCallback
{
  final Audioplayer_1589213810_8fa79413ec this$0;
  final AudioItem val$item;
  
  Audioplayer_1589213810_8fa79413ec$17(Audioplayer_1589213810_8fa79413ec activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown. Title and description always come from the
    // item, not the fetched info.
    this.this$0.removeDialog(3);
    this.this$0.clearTrackInfo();
    this.this$0.infoTitle = this.val$item.title;
    // A null result still shows the dialog, with artist, album and year blank.
    if (trackInfo != null)
    {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoYear = trackInfo.year;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoYear = "";
    }
    this.this$0.infoShoutcast = "";
    this.this$0.infoDescription = this.val$item.description;
    this.this$0.updateTrackInfoViews();
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
