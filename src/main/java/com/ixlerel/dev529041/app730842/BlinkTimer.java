/*
 * Repeats a blink action on a Handler bound to the main looper. start posts the tick once after
 * 500 ms, and each tick runs the action and then posts itself again, so it keeps going until stop
 * removes the pending tick.
 */
package com.ixlerel.dev529041.app730842;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable every half second from start until stop, to blink a view.
 */
public class BlinkTimer {
    private static final long INTERVAL = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;

    public BlinkTimer(final Runnable blink) {
        tick = new Runnable() {
            @Override
            public void run() {
                blink.run();
                // The tick reposts itself only after the blink has run, so blinks come 500 ms
                // apart plus however long the blink itself takes.
                handler.postDelayed(this, INTERVAL);
            }
        };
    }

    public void start() {
        // The running flag keeps a second start from posting a second tick chain, which would make
        // the view blink twice as fast.
        if (!running) {
            running = true;
            handler.postDelayed(tick, INTERVAL);
        }
    }

    public void stop() {
        running = false;
        // Removing the pending tick ends the chain, because only a tick that runs posts the next
        // one.
        handler.removeCallbacks(tick);
    }
}
