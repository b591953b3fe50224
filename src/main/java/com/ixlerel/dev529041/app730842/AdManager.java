/*
 * Keeps the banner slot collapsed: loadBanner sets a given layout to GONE so it takes no space,
 * and refresh has nothing to do.
 */
package com.ixlerel.dev529041.app730842;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad.
 */
final class AdManager {

    private AdManager() {
    }

    /**
     * The ad slot is hidden, as no ad comes.
     */
    static void loadBanner(Activity activity, LinearLayout adLayout) {
        // A null layout is skipped, so callers need not check for one.
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * No ad is shown, so there is none to reload.
     */
    static void refresh() {
    }
}
