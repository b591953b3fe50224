/*
 * Callback for a track's tags; implementations must handle info being null.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Gets a file's tags, or null when it has none that can be read.
 */
public interface InfoCallback {
    void onTrackInfo(TrackInfo info);
}
