/*
 * Stream lookup callback for Audioplayer_1589214442_802516021a. The outer class receives either
 * the result together with the captured item through showTrackInfo, or, for two failure codes, the
 * raw response text in its lastBadHtml field.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Load callback bound to a single item.
 */
final class Audioplayer_1589214442_802516021a_ResultListener
  implements StreamInfoTask.LoadCallback
{
  final Audioplayer_1589214442_802516021a outer;
  final AudioItem item;
  
  Audioplayer_1589214442_802516021a_ResultListener(Audioplayer_1589214442_802516021a outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onResult(TrackResult result)
  {
    // The result is passed to the outer class together with the item it was requested for.
    this.outer.showTrackInfo(this.item, result);
  }
  
  @Override
  public final void onError(String html, int code)
  {
    // Only codes -3 and -1 keep the HTML. Every other error code is ignored.
    if ((code == -3) || (code == -1)) {
      this.outer.lastBadHtml = html;
    }
  }
}
