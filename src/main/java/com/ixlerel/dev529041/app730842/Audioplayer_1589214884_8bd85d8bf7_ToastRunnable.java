/*
 * A Runnable that holds only outer, so an error notice can be queued on a handler. Its single step
 * swaps the progress dialog for a long toast.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589214884_8bd85d8bf7_ToastRunnable implements Runnable {
	final Audioplayer_1589214884_8bd85d8bf7 outer;

	Audioplayer_1589214884_8bd85d8bf7_ToastRunnable(Audioplayer_1589214884_8bd85d8bf7 outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		// Closes dialog 3 and tells the user the track info could not be fetched.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
