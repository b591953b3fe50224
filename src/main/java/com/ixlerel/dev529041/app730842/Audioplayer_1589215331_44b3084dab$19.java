package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Failure path that closes dialog 3 and tells the user track info could not be fetched.
 */
final class Audioplayer_1589215331_44b3084dab$19 implements Runnable {
    final Audioplayer_1589215331_44b3084dab this$0;

    Audioplayer_1589215331_44b3084dab$19(Audioplayer_1589215331_44b3084dab audioplayer_1589215331_44b3084dab) {
        this.this$0 = audioplayer_1589215331_44b3084dab;
    }

    @Override // Runnable
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
