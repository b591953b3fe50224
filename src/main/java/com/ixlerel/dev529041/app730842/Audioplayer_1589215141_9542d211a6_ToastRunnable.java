/*
 * Runnable holding only the activity, which it uses both to remove the dialog and as the Context
 * for the toast; no other activity state changes.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast when track info cannot be fetched.
 */
final class Audioplayer_1589215141_9542d211a6_ToastRunnable implements Runnable {  
    Audioplayer_1589215141_9542d211a6_ToastRunnable(final Audioplayer_1589215141_9542d211a6 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
	    activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	private final Audioplayer_1589215141_9542d211a6 activity;
}
