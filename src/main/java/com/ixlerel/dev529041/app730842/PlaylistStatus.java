/*
 * Lists the states a playlist manager can record, from loading, saving and expanding to their
 * errors and cancellations.
 */
package com.ixlerel.dev529041.app730842;

/**
 * What a playlist manager last did with its playlist; persisted by name.
 */
public enum PlaylistStatus {
    UNKNOWN, FRESH, STALE, NOT_FOUND, LOADING, SAVING, SAVED, EXPANDING, EXPANDED,
    ERROR_LOADING, ERROR_SAVING, ERROR_EXPANDING, CANCELLED_LOADING, CANCELLED_EXPANDING
}
