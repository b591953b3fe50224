/*
 * Static helpers for store links, steered by the mutable market and otherMarketLink fields. A
 * sublink such as "details?id=a.b" is parsed as a market URI to get its package name, and that
 * name is appended to the other store's link. openMarketLink tries a primary link, then a fallback
 * link, and shows a toast if neither opens.
 */
package com.ixlerel.dev529041.app730842;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Store links. The store this build targets is the market setting, Google Play by default.
 */
final class MarketUtils {
    static final int GOOGLE_PLAY = 0;
    static final int AMAZON = 1;
    static final int OTHER = 2;

    /**
     * Static and not final, so it can be set at run time; it is meant to hold one of the three
     * constants above.
     */
    static int market = GOOGLE_PLAY;
    /**
     * Link of an app in the other store, up to its package name.
     */
    static String otherMarketLink = "";

    private MarketUtils() {
    }

    static boolean isAmazonMarket() {
        return market == AMAZON;
    }

    static boolean isOtherMarket() {
        return market == OTHER;
    }

    /**
     * The value of the sublink's id parameter: "details?id=a.b&hl=en" gives "a.b". Without one it
     * is empty.
     */
    static String extractPackageName(String sublink) {
        Uri uri = Uri.parse("market://" + sublink);
        String packageName = uri.isHierarchical() ? uri.getQueryParameter("id") : null;
        return packageName != null ? packageName : "";
    }

    /**
     * The other store's link for the sublink's app, or null when the store or the app is unknown.
     */
    static String getMarketLink(Context context, String sublink) {
        String packageName = extractPackageName(sublink);
        // When no other store link is set, or the sublink has no id, there is nothing to build, so
        // the result is null.
        if (otherMarketLink.length() == 0 || packageName.length() == 0) {
            return null;
        }
        // The two parts are simply joined, so otherMarketLink must end where the package name
        // goes. A link ending in "p=" with "a.b" ends in "p=a.b".
        return otherMarketLink + packageName;
    }

    /**
     * Views the primary link; when no app takes it, the fallback link, and when none takes that
     * either, a toast says so.
     */
    static void openMarketLink(Context context, String primary, String fallback) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the activity start even when the context passed in is
            // not an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(primary)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException notFound) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
