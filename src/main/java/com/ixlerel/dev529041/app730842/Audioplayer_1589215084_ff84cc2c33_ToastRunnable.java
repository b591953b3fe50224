/*
 * Reports a failed track info lookup on the outer player. When run, it closes dialog 3 and shows
 * the unable_to_get_track_info string as a long toast, using the outer object as the Context.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589215084_ff84cc2c33_ToastRunnable implements Runnable {
    Audioplayer_1589215084_ff84cc2c33_ToastRunnable(Audioplayer_1589215084_ff84cc2c33 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Dismisses dialog 3 first, then reports the failure with a long toast instead of the info
        // dialog.
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1589215084_ff84cc2c33 outer;
}
