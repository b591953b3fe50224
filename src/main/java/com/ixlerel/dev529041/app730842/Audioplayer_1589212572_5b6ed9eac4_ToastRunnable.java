/*
 * Runnable for a failed lookup: it removes dialog 3 and shows the unable_to_get_track_info string
 * as a long toast, with outer as the Context.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589212572_5b6ed9eac4_ToastRunnable
   implements Runnable
   {

      @Override
      public final void run()
      {
         outer.removeDialog(3);
         Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
      }

      final Audioplayer_1589212572_5b6ed9eac4 outer;

      Audioplayer_1589212572_5b6ed9eac4_ToastRunnable(Audioplayer_1589212572_5b6ed9eac4 outer)
      {
         this.outer = outer;
      }
}
