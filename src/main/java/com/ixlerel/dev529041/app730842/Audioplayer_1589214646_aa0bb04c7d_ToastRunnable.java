/*
 * Dialog 3 is removed before the toast, so the progress dialog closes first. The long toast shows
 * the unable_to_get_track_info string, and no track text field is written.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure in a toast; showingTrackInfo stays unchanged.
 */
final class Audioplayer_1589214646_aa0bb04c7d_ToastRunnable implements Runnable
{
    final Audioplayer_1589214646_aa0bb04c7d activity;
    
    Audioplayer_1589214646_aa0bb04c7d_ToastRunnable(final Audioplayer_1589214646_aa0bb04c7d activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
