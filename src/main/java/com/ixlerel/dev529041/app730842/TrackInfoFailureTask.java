package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/** This is a Runnable for removing the track info progress dialog and showing a message on
 * the user interface about being unable to get track info.
 *
 * @see android.app.Activity Activity
 * @see android.widget.Toast Toast
 */
final class TrackInfoFailureTask implements Runnable {

    final Audioplayer_1589213923_9fb047c5f0 player;

    TrackInfoFailureTask(Audioplayer_1589213923_9fb047c5f0 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // 3 is the track info progress dialog
        player.removeDialog(3);
        // The progress dialog is removed first so that it is not left open when the failure
        // message appears.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
