/*
 * Runnable for a failed track info lookup: it removes dialog 3 and shows a long toast instead of
 * the info dialog.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Failure path: drops dialog 3 and shows a long toast in its place.
 */
final class Audioplayer_1589215620_f5163d50d5_ToastRunnable implements Runnable {
    final Audioplayer_1589215620_f5163d50d5 player;

    Audioplayer_1589215620_f5163d50d5_ToastRunnable(Audioplayer_1589215620_f5163d50d5 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // The player is passed as the Context that makeText requires.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
