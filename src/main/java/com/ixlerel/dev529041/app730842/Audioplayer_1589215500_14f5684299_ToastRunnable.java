/*
 * Runnable for a failed track-info lookup that removes dialog 3 and then shows a long toast with
 * unable_to_get_track_info on the outer player.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589215500_14f5684299_ToastRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Dismisses dialog 3 first.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1589215500_14f5684299 outer;

    Audioplayer_1589215500_14f5684299_ToastRunnable(Audioplayer_1589215500_14f5684299 outer)
    {
        super();
        this.outer = outer;
    }
}
