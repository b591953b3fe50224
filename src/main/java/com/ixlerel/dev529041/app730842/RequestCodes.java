/*
 * Hands out increasing request codes, starting at 1, from one atomic counter for the whole process
 * that any thread may call.
 */
package com.ixlerel.dev529041.app730842;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents, a new one each call so no PendingIntent is reused.
 */
final class RequestCodes {
    private static final AtomicInteger last = new AtomicInteger();

    private RequestCodes() {
    }

    static int next() {
        return last.incrementAndGet();
    }
}
