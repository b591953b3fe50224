/*
 * Reads the player type from private shared preferences, and falls back to STREAM when none is
 * stored.
 */
package com.ixlerel.dev529041.app730842;

import android.content.Context;

/**
 * The player settings, kept in the "PodcastPreferences" shared preferences.
 */
final class PodcastPreferences {

    private PodcastPreferences() {
    }

    static PlayerType getPlayerType(Context context) {
        // The stored text goes through valueOf, so a saved name that matches no PlayerType
        // constant throws instead of falling back.
        return PlayerType.valueOf(context.getSharedPreferences("PodcastPreferences", Context.MODE_PRIVATE)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name()));
    }
}
