/*
 * Declares only the listener, which is called with a track's uri and its new cache state.
 */
package com.ixlerel.dev529041.app730842;

/**
 * What holds the offline cache, and the listener it reports state changes to.
 */
public interface CacheLoader {

    interface StatusListener {
        void onStatusChanged(String uri, CacheItem.CacheState state);
    }
}
