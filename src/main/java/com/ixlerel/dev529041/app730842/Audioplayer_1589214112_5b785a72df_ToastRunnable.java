package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Used for forcing the track info progress dialogue to disappear.
 */
final class Audioplayer_1589214112_5b785a72df_ToastRunnable implements Runnable {
	Audioplayer_1589214112_5b785a72df_ToastRunnable(Audioplayer_1589214112_5b785a72df outer) {
		this.outer = outer;
	}

	final Audioplayer_1589214112_5b785a72df outer;

	@Override
	public final void run() {
		// Hide the progress dialog (id 3) and tell the user we were unable to get info for the current track.
		outer.removeDialog(3);
		// outer serves as the Context for the toast. The text comes from a string resource, so it
		// follows the app's locale.
		Toast toast = Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
