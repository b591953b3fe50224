/*
 * Holds only the activity, which serves both to drop the progress dialog and as the toast's
 * context. No track field is changed and the info dialog (2) is never opened on this path.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports that track info could not be fetched.
 */
final class Audioplayer_1589211759_29db6fd8b4_ToastRunnable
        implements Runnable {
    final Audioplayer_1589211759_29db6fd8b4 activity;

    Audioplayer_1589211759_29db6fd8b4_ToastRunnable(Audioplayer_1589211759_29db6fd8b4 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
