/*
 * getDefault ignores its context and always returns the app name's string id; getLabel turns such
 * an id into text through the given context.
 */
package com.ixlerel.dev529041.app730842;

import android.content.Context;

/**
 * The label a share names when there is no track to name.
 */
final class AppColors {

    private AppColors() {
    }

    static int getDefault(Context context) {
        return R.string.app_name;
    }

    static String getLabel(Context context, int labelId) {
        return context.getString(labelId);
    }
}
