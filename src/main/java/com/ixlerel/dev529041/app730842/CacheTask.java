/*
 * Cancellation contract: cancel marks the task and isCancelled reports it.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Lets a cache map's load or save be stopped from another thread.
 */
public interface CacheTask {
    void cancel();

    boolean isCancelled();
}
