package com.ixlerel.dev529041.app730842;

/**
 * Lookup callback for one track; its result feeds the track info dialog.
 */
final class Audioplayer_1589213682_bf914c9924$16
  implements StreamInfoTask.LoadCallback
{
  final Audioplayer_1589213682_bf914c9924 this$0;
  final AudioItem val$item;

  Audioplayer_1589213682_bf914c9924$16(Audioplayer_1589213682_bf914c9924 paramAudioplayer_1589213682_bf914c9924, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1589213682_bf914c9924;
    this.val$item = paramAudioItem;
  }

  @Override
  public void onResult(TrackResult result)
  {
    this.this$0.showTrackInfoDialog(this.val$item, result);
  }

  @Override
  public void onError(String html, int errorCode)
  {
    // The failure page is kept only for error codes -3 and -1. Other failures leave lastBadHtml
    // unchanged.
    if ((errorCode == -3) || (errorCode == -1))
      this.this$0.lastBadHtml = html;
  }
}
