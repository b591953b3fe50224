/*
 * Runnable for the outer activity's failure path. It removes dialog 3, then shows a long toast
 * built from the unable_to_get_track_info string, with the activity as its Context.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589214233_78f3cc4591_ToastRunnable implements Runnable {
    final Audioplayer_1589214233_78f3cc4591 outer;

    Audioplayer_1589214233_78f3cc4591_ToastRunnable(Audioplayer_1589214233_78f3cc4591 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Dialog 3 is dismissed first. The outer activity serves as the Context for the toast.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
