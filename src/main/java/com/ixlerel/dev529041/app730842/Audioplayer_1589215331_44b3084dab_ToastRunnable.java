/*
 * Runnable that removes managed dialog 3 and then shows a long toast with
 * unable_to_get_track_info; no track-info field of the outer player is touched.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Failure path that closes dialog 3 and tells the user track info could not be fetched.
 */
final class Audioplayer_1589215331_44b3084dab_ToastRunnable implements Runnable {
    final Audioplayer_1589215331_44b3084dab outer;

    Audioplayer_1589215331_44b3084dab_ToastRunnable(Audioplayer_1589215331_44b3084dab outer) {
        this.outer = outer;
    }

    @Override // Runnable
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
