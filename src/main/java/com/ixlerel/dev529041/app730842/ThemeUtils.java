/*
 * Reads theme attributes and layout resources for views, and derives text colours from a style,
 * where a style is simply an ARGB colour int.
 */
package com.ixlerel.dev529041.app730842;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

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
        // The value is read from a boolean resource, so the answer follows the current
        // configuration.
        return context.getResources().getBoolean(R.bool.card_grid);
    }

    /**
     * The height of a grid row of cards, in pixels.
     */
    static int getGridSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.grid_size);
    }

    /**
     * The colour a theme attribute holds.
     */
    static int getAttrColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        // An unset attribute gives 0, which is fully transparent; the TypedArray must be recycled
        // once it has been read.
        int color = values.getColor(0, 0);
        values.recycle();
        return color;
    }

    /**
     * The resource a theme attribute refers to, or 0.
     */
    static int getAttrResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // References are followed to the final value, and an attribute the theme lacks gives 0.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /**
     * The style of a theme, as the primary text colour it gives.
     */
    static int getStyle(Context context, int themeRes) {
        return getAttrColor(new ContextThemeWrapper(context, themeRes), android.R.attr.textColorPrimary);
    }

    /**
     * The colour of active text and icons in a style.
     */
    static int getTextColor(int style) {
        return style;
    }

    /**
     * The colour of inactive icons: the active colour at half the style's opacity.
     */
    static int getSecondaryTextColor(int style, int activeColor) {
        // The unsigned shift takes the style's alpha byte: an opaque style, 255, gives 127 for the
        // active colour.
        return ColorUtils.setAlphaComponent(activeColor, (style >>> 24) / 2);
    }
}
