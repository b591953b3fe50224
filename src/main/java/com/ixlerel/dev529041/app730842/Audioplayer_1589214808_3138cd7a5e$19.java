package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

final class Audioplayer_1589214808_3138cd7a5e$19 implements Runnable {
	final Audioplayer_1589214808_3138cd7a5e this$0;

	Audioplayer_1589214808_3138cd7a5e$19(Audioplayer_1589214808_3138cd7a5e audioplayer) {
		this.this$0 = audioplayer;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed without showing dialog 2, and no info fields change.
		this.this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
