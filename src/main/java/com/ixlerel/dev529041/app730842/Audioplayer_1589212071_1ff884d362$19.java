package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589212071_1ff884d362$19 implements Runnable {
  final Audioplayer_1589212071_1ff884d362 this$0;

  Audioplayer_1589212071_1ff884d362$19(final Audioplayer_1589212071_1ff884d362 outer) {
    this.this$0 = outer;
  }
  
  @Override
  public final void run() {
    // Closes dialog 3 and shows a long toast (duration 1). The info fields and trackInfoAvailable
    // stay unchanged.
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
