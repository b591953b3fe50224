/*
 * Cancellation flag for a cache task, volatile so that a cancel made on one thread is seen by
 * another.
 */
package com.ixlerel.dev529041.app730842;

public class CacheDownloadTask implements CacheTask {
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
