/*
 * run removes dialog 3 before the toast and passes owner as the Context for the
 * unable_to_get_track_info message. It never writes any track fields or flags.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast instead of the info dialog.
 */
final class Audioplayer_1589214176_14a2024318_ToastRunnable implements Runnable {
   final Audioplayer_1589214176_14a2024318 owner;

   Audioplayer_1589214176_14a2024318_ToastRunnable (Audioplayer_1589214176_14a2024318 owner) {
      this.owner = owner;
   }

   @Override
   public final void run () {
      owner.removeDialog(3);
      Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
