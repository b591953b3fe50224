/*
 * A Runnable that holds only outer. When run, it replaces the progress dialog with an error toast
 * about track info.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589214957_9060238102_ToastRunnable implements Runnable {

  final Audioplayer_1589214957_9060238102 outer;

  Audioplayer_1589214957_9060238102_ToastRunnable(Audioplayer_1589214957_9060238102 outer) {
    this.outer = outer;
  }

  @Override
  public final void run() {
    // Removes dialog 3, then shows a long toast. The runnable form lets it be posted to the UI
    // thread, which the dialog and toast calls need.
    outer.removeDialog(3);
    // outer is the Context the toast is built with.
    Toast.makeText(outer, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }
}
