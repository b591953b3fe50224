package com.ixlerel.dev529041.app730842;

/**
 * Track fetch callback bound to one activity and one audio item.
 */
final class Audioplayer_1589213810_8fa79413ec$16
  implements StreamInfoTask.LoadCallback
{
  final Audioplayer_1589213810_8fa79413ec this$0;
  final AudioItem val$item;
  
  Audioplayer_1589213810_8fa79413ec$16(Audioplayer_1589213810_8fa79413ec activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }
  
  @Override
  public final void onResult(TrackResult track)
  {
    this.this$0.showTrackInfo(this.val$item, track);
  }
  
  @Override
  public final void onError(String html, int code)
  {
    // Only codes -3 and -1 keep the returned HTML. Other error codes leave lastBadHtml unchanged.
    if ((code == -3) || (code == -1)) {
      this.this$0.lastBadHtml = html;
    }
  }
}
