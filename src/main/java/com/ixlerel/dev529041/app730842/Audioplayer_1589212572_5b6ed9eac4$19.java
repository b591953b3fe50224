package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589212572_5b6ed9eac4$19
   implements Runnable
   {

      @Override
      public final void run()
      {
         outer.removeDialog(3);
         // A duration of 1 is Toast.LENGTH_LONG.
         Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
      }

      final Audioplayer_1589212572_5b6ed9eac4 outer;

      Audioplayer_1589212572_5b6ed9eac4$19(Audioplayer_1589212572_5b6ed9eac4 audioplayer_1589212572_5b6ed9eac4)
      {
         outer = audioplayer_1589212572_5b6ed9eac4;
      }
}
