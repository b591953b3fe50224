/*
 * Runnable for the failure path: it removes dialog 3 and shows a long toast with
 * unable_to_get_track_info, using the outer player as context and leaving its track-info fields
 * unchanged.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports that track info could not be fetched.
 */
final class Audioplayer_1589215387_d7bcf05194_ToastRunnable implements Runnable {
    final Audioplayer_1589215387_d7bcf05194 outer;

    Audioplayer_1589215387_d7bcf05194_ToastRunnable(Audioplayer_1589215387_d7bcf05194 outer) {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
