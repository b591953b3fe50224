/*
 * Runnable for a failed track info lookup. It closes the outer activity's progress dialog 3 and
 * shows a long toast saying the info could not be fetched.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589211825_080af260f2_ToastRunnable
    implements Runnable
{

    final Audioplayer_1589211825_080af260f2 outer;

    Audioplayer_1589211825_080af260f2_ToastRunnable(Audioplayer_1589211825_080af260f2 activity)
    {
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
