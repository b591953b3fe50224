package com.ixlerel.dev529041.app730842;

import android.content.Context;

/**
 * Theme and layout values the views and screens read.
 */
final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * True where the list is laid out as a grid of cards: on screens at least 600dp wide.
     */
    static boolean usesCardGrid(Context context) {
        return context.getResources().getBoolean(R.bool.card_grid);
    }

    /**
     * The height of a grid row of cards, in pixels.
     */
    static int getGridSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.grid_size);
    }
}
