/*
 * A Runnable that holds only player, so an error report can be posted to a handler instead of
 * running in place.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589215027_1c510c8504_ToastRunnable implements Runnable {
    final Audioplayer_1589215027_1c510c8504 player;

    Audioplayer_1589215027_1c510c8504_ToastRunnable(Audioplayer_1589215027_1c510c8504 activity) {
        super();
        player = activity;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and shows a long toast instead of the info dialog.
        player.removeDialog(3);
        // player is the Context the toast is built with.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
