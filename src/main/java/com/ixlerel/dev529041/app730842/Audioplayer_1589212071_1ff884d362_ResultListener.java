/*
 * Receives the outcome of one stream info lookup for the outer player. A result is passed to
 * showTrackInfo together with the item captured at construction, while an error can only update
 * the player's lastBadHtml, depending on its code.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212071_1ff884d362_ResultListener implements StreamInfoTask.LoadCallback {
  final Audioplayer_1589212071_1ff884d362 outer;
  final AudioItem item;

  Audioplayer_1589212071_1ff884d362_ResultListener(final Audioplayer_1589212071_1ff884d362 outer, final AudioItem item) {
    this.outer = outer;
    this.item = item;
  }
  
  @Override
  public final void onError(final String message, final int code) {
    // Only codes -3 and -1 record the message. Other error codes are ignored.
    if ((code == -3) || (code == -1)) {
      this.outer.lastBadHtml = message;
    }
  }
  
  @Override
  public final void onResult(final TrackResult result) {
    // Passes on the item captured at construction.
    this.outer.showTrackInfo(this.item, result);
  }
}
