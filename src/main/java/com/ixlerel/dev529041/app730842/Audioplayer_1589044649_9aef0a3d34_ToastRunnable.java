/*
 * Posted when track info cannot be fetched: it closes dialog 3 and then shows a long toast with
 * unable_to_get_track_info, using the player activity as context.
 */
package com.ixlerel.dev529041.app730842;

final class Audioplayer_1589044649_9aef0a3d34_ToastRunnable implements Runnable {
    final com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34 outer;

    Audioplayer_1589044649_9aef0a3d34_ToastRunnable(com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Removes dialog 3 first.
        android.widget.Toast.makeText(this.outer, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }
}
