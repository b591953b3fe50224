/*
 * Routes a stream lookup for one item back to the outer object: results go to showTrackInfo, while
 * errors are only recorded.
 */
package com.ixlerel.dev529041.app730842;

final class ItemLoadCallback implements StreamInfoTask.LoadCallback {

  final Audioplayer_1589214957_9060238102 outer;
  final AudioItem item;

  ItemLoadCallback(Audioplayer_1589214957_9060238102 outer,
      AudioItem item) {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onResult(final TrackResult trackResult) {
    outer.showTrackInfo(item, trackResult);
  }

  @Override
  public final void onError(String message, int statusCode) {
    // Only these two codes keep the message; other errors are ignored.
    if (statusCode == -3 || statusCode == -1) {
      outer.lastBadHtml = message;
    }
  }
}
