/*
 * onResult forwards the fetched track together with the captured item to outer.showTrackInfo, so
 * the result is always tied to the item the lookup started for. onError writes only lastBadHtml
 * and leaves the dialogs alone.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Track fetch callback bound to one activity and one audio item.
 */
final class Audioplayer_1589213810_8fa79413ec_ResultListener
  implements StreamInfoTask.LoadCallback
{
  final Audioplayer_1589213810_8fa79413ec outer;
  final AudioItem item;
  
  Audioplayer_1589213810_8fa79413ec_ResultListener(Audioplayer_1589213810_8fa79413ec activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }
  
  @Override
  public final void onResult(TrackResult track)
  {
    this.outer.showTrackInfo(this.item, track);
  }
  
  @Override
  public final void onError(String html, int code)
  {
    // Only codes -3 and -1 keep the returned HTML. Other error codes leave lastBadHtml unchanged.
    if ((code == -3) || (code == -1)) {
      this.outer.lastBadHtml = html;
    }
  }
}
