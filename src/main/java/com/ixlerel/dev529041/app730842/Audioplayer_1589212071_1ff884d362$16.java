package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589212071_1ff884d362$16 implements StreamInfoTask.LoadCallback {
  final Audioplayer_1589212071_1ff884d362 this$0;
  final AudioItem val$a;

  Audioplayer_1589212071_1ff884d362$16(final Audioplayer_1589212071_1ff884d362 outer, final AudioItem item) {
    this.this$0 = outer;
    this.val$a = item;
  }
  
  @Override
  public final void onError(final String message, final int code) {
    // Only codes -3 and -1 record the message. Other error codes are ignored.
    if ((code == -3) || (code == -1)) {
      this.this$0.lastBadHtml = message;
    }
  }
  
  @Override
  public final void onResult(final TrackResult stats) {
    // Passes on the item captured at construction.
    this.this$0.showTrackInfo(this.val$a, stats);
  }
}
