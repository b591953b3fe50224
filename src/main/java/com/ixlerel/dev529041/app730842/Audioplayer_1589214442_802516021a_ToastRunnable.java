/*
 * Runnable that ends a failed lookup on Audioplayer_1589214442_802516021a. It removes dialog 3 and
 * shows a long unable_to_get_track_info toast, with the outer activity as Context.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure instead.
 */
final class Audioplayer_1589214442_802516021a_ToastRunnable
  implements Runnable
{
  final Audioplayer_1589214442_802516021a outer;
  
  Audioplayer_1589214442_802516021a_ToastRunnable(Audioplayer_1589214442_802516021a outer)
  {
    this.outer = outer;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
