package com.ixlerel.dev529041.app730842;

/**
 * Fallback when no track details are available: the dialog is shown with only the item's title and
 * description.
 */
final class Audioplayer_1589213682_bf914c9924$18 implements Runnable
{
  final Audioplayer_1589213682_bf914c9924 this$0;
  final AudioItem val$item;

  Audioplayer_1589213682_bf914c9924$18(Audioplayer_1589213682_bf914c9924 paramAudioplayer_1589213682_bf914c9924, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1589213682_bf914c9924;
    this.val$item = paramAudioItem;
  }

  @Override
  public void run()
  {
    this.this$0.removeDialog(3);
    this.this$0.clearTrackInfo();
    this.this$0.trackInfoTitle = this.val$item.title;
    // Cleared so that details from a previously shown track do not carry over.
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    this.this$0.updateTrackInfoViews();
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
