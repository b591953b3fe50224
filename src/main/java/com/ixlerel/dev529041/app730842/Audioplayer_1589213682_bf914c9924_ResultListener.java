/*
 * Built with outer and one item, both final. A result is forwarded with that item to
 * showTrackInfoDialog, so the listener always reports for the item it was created for. onError
 * only looks at the code before touching lastBadHtml.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Lookup callback for one track; its result feeds the track info dialog.
 */
final class Audioplayer_1589213682_bf914c9924_ResultListener
  implements StreamInfoTask.LoadCallback
{
  final Audioplayer_1589213682_bf914c9924 outer;
  final AudioItem item;

  Audioplayer_1589213682_bf914c9924_ResultListener(Audioplayer_1589213682_bf914c9924 outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public void onResult(TrackResult result)
  {
    this.outer.showTrackInfoDialog(this.item, result);
  }

  @Override
  public void onError(String html, int errorCode)
  {
    // The failure page is kept only for error codes -3 and -1. Other failures leave lastBadHtml
    // unchanged.
    if ((errorCode == -3) || (errorCode == -1))
      this.outer.lastBadHtml = html;
  }
}
