package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1589212501_1cccec7677 owner;

    TrackInfoFailedRunnable(Audioplayer_1589212501_1cccec7677 audioplayer_1589212501_1cccec7677) {
        this.owner = audioplayer_1589212501_1cccec7677;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first, as in the other track-info
        // paths.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
