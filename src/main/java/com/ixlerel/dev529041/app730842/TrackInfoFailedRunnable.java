package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1589212501_1cccec7677 owner;

    TrackInfoFailedRunnable(Audioplayer_1589212501_1cccec7677 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Dialog 3 is removed first, as in the other track-info paths.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
