/*
 * Ends a track info request that produced nothing: run removes dialog 3 and shows
 * unable_to_get_track_info as a long toast, using the owner as the Context.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589212429_f63b4bbf48_ToastRunnable implements Runnable {
    final Audioplayer_1589212429_f63b4bbf48 owner;

    Audioplayer_1589212429_f63b4bbf48_ToastRunnable(Audioplayer_1589212429_f63b4bbf48 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Dialog 3 is removed first. Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
