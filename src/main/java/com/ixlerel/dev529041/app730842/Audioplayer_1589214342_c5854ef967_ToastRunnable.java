/*
 * Runnable that reports a failed track info lookup on the outer activity. It removes dialog 3,
 * then shows a long unable_to_get_track_info toast with the activity as Context.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589214342_c5854ef967_ToastRunnable implements Runnable {

    final Audioplayer_1589214342_c5854ef967 owner;

    Audioplayer_1589214342_c5854ef967_ToastRunnable(Audioplayer_1589214342_c5854ef967 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Closes dialog 3 first so the long toast is not shown behind it.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
