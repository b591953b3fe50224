/*
 * Ends a track info lookup that has nothing to show: it removes the outer player's progress dialog
 * (3) and shows a long toast saying track info is unavailable.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589214808_3138cd7a5e_ToastRunnable implements Runnable {
	final Audioplayer_1589214808_3138cd7a5e outer;

	Audioplayer_1589214808_3138cd7a5e_ToastRunnable(Audioplayer_1589214808_3138cd7a5e audioplayer) {
		this.outer = audioplayer;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed without showing dialog 2, and no info fields change.
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
