/*
 * Dismisses the owner's dialog 3 and shows a long toast saying track info could not be obtained;
 * it runs as a Runnable.
 */
package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

	TrackInfoErrorToast(Audioplayer_1589213859_5ce84ef742 ref) {
		owner = ref;
	}

	@Override
	public final void run() {

		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}

	final Audioplayer_1589213859_5ce84ef742 owner;
}
