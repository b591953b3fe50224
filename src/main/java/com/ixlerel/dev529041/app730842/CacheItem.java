/*
 * Mutable cache record whose public fields are read and set directly. empty always returns one
 * shared instance, so a change to its fields is seen by every caller that got it.
 */
package com.ixlerel.dev529041.app730842;

/**
 * A track's entry in the offline cache: its download and playback state, its file, and whether
 * the file is kept.
 */
public class CacheItem {

    public enum CacheState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    /**
     * Created once when the class loads; its fields start as NONE, not cached, an empty file name,
     * position 0 and code 0.
     */
    private static final CacheItem EMPTY = new CacheItem();

    public CacheState state = CacheState.NONE;
    /**
     * The downloaded file is on disk and kept.
     */
    public boolean cached;
    public String fileName = "";
    /**
     * Stored playback position, in milliseconds.
     */
    public int position;
    /**
     * The code that came with the last state, as from setItemStatusWithCode.
     */
    public int code;

    /**
     * Stands for the entry when there is no cache.
     */
    public static CacheItem empty() {
        return EMPTY;
    }
}
