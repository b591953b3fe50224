/*
 * Holds only the activity, passed in as outer. run first removes dialog 3 and then shows
 * unable_to_get_track_info as a long toast, with the activity as its Context.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audioplayer_1589213810_8fa79413ec_ToastRunnable
  implements Runnable
{
  final Audioplayer_1589213810_8fa79413ec outer;
  
  Audioplayer_1589213810_8fa79413ec_ToastRunnable(Audioplayer_1589213810_8fa79413ec activity)
  {
    this.outer = activity;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
