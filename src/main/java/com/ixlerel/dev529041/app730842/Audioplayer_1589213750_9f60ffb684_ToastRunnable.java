/*
 * Runnable for a lookup that produced nothing: it holds only outer, which run uses both to remove
 * dialog 3 and as the Context of a long toast.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589213750_9f60ffb684_ToastRunnable implements Runnable {
    final Audioplayer_1589213750_9f60ffb684 outer;

    Audioplayer_1589213750_9f60ffb684_ToastRunnable(Audioplayer_1589213750_9f60ffb684 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Dismisses dialog 3 before the toast; duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
