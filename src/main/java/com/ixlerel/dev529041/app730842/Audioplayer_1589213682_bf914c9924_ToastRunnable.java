/*
 * run has two steps: removeDialog(3), then a long toast with unable_to_get_track_info, with outer
 * as the toast's Context.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Closes the loading dialog and tells the user the lookup failed.
 */
final class Audioplayer_1589213682_bf914c9924_ToastRunnable implements Runnable
{
  final Audioplayer_1589213682_bf914c9924 outer;

  Audioplayer_1589213682_bf914c9924_ToastRunnable(Audioplayer_1589213682_bf914c9924 outer)
  {
    this.outer = outer;
  }

  @Override
  public void run()
  {
    this.outer.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
