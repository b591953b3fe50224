/*
 * Runnable that closes dialog 3 of the held Audioplayer_1589215703_4bdd973df7 and then shows a
 * long toast saying the track info could not be got; it uses that object as the toast's context.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589215703_4bdd973df7_ToastRunnable implements Runnable {
    final Audioplayer_1589215703_4bdd973df7 outer;

    Audioplayer_1589215703_4bdd973df7_ToastRunnable(Audioplayer_1589215703_4bdd973df7 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the toast, so the failure message does not appear while that
        // dialog is still open.
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
