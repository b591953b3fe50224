/*
 * Ends a track info lookup that produced nothing to show by reporting the unable_to_get_track_info
 * message on the outer player, without opening the info dialog.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589212071_1ff884d362_ToastRunnable implements Runnable {
  final Audioplayer_1589212071_1ff884d362 outer;

  Audioplayer_1589212071_1ff884d362_ToastRunnable(final Audioplayer_1589212071_1ff884d362 outer) {
    this.outer = outer;
  }
  
  @Override
  public final void run() {
    // Closes dialog 3 and shows a long toast. The info fields and trackInfoShowing
    // stay unchanged.
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
