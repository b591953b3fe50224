/*
 * Failure path of a track-info request. Dialog 3 is removed before the toast, so the progress
 * dialog closes first, and no track field or showing flag is written, so earlier info text stays
 * as it was.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class Audioplayer_1589214591_c3a690162f_ToastRunnable
        implements Runnable {
    final Audioplayer_1589214591_c3a690162f activity;

    Audioplayer_1589214591_c3a690162f_ToastRunnable(Audioplayer_1589214591_c3a690162f activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
