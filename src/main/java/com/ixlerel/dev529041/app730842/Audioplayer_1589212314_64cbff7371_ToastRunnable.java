/*
 * Ends a track info lookup that has nothing to show: it closes progress dialog 3 on the outer
 * player and reports unable_to_get_track_info as a long toast.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589212314_64cbff7371_ToastRunnable implements Runnable {
    final Audioplayer_1589212314_64cbff7371 activity;

    Audioplayer_1589212314_64cbff7371_ToastRunnable(Audioplayer_1589212314_64cbff7371 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Only a toast is shown; dialog 2 is not opened.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
