/*
 * Runnable for the failed lookup path: it removes managed dialog 3 and then shows a long toast
 * with the unable_to_get_track_info string, using the outer activity as the toast's context.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589215210_94f5887085_ToastRunnable implements Runnable {
    final Audioplayer_1589215210_94f5887085 outer;

    Audioplayer_1589215210_94f5887085_ToastRunnable(Audioplayer_1589215210_94f5887085 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        // Removes dialog 3 before the toast and leaves the track info fields unchanged.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
