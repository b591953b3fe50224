/*
 * Failure path of a track info lookup. It takes down dialog 3 and shows a long toast, leaving
 * every track info field as it was and never showing dialog 2.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports through a toast that the track info could not be fetched.
 */
final class Audioplayer_1589214524_9a42058354_ToastRunnable implements Runnable
{
    final Audioplayer_1589214524_9a42058354 outer;

    Audioplayer_1589214524_9a42058354_ToastRunnable(final Audioplayer_1589214524_9a42058354 activity)
    {
        super();
        outer = activity;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // outer serves as the Context for the toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
