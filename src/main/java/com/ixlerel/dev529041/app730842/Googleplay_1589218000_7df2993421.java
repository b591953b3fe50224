/*
 * Opens an app-store page for a sublink read from a string resource, and the link form depends on
 * the store. For Amazon, a package name is extracted and amzn and web links are built. For another
 * store, MarketUtils supplies the link. Otherwise, a market link and a Google Play web link are
 * used, each passed to openMarketLink as primary and fallback.
 */
package com.ixlerel.dev529041.app730842;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1589218000_7df2993421 {

    public void runIntent(Context context) {
        String sublink = context.getApplicationContext()
                .getResources()
                .getString(R.string.Googleplay_1589218000_7df2993421_sublink);

        if (MarketUtils.isAmazonMarket()) {
            String packageName = MarketUtils.extractPackageName(sublink);
            // An empty package name means no Amazon link can be built.
            if (packageName.length() > 0) {
                MarketUtils.openMarketLink(context, "amzn://apps/" + packageName, "http://www.amazon.com/gp/mas/dl/" + packageName);
            } else {
                // no market link can be opened
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketUtils.isOtherMarket()) {
            String marketLink = MarketUtils.getMarketLink(context, sublink);
            // A null or empty link opens nothing and shows no message.
            if (marketLink != null && !marketLink.equals("")) {
                MarketUtils.openMarketLink(context, marketLink, marketLink);
            }
        } else {
            final String downloadLink = "http://play.google.com/store/";
            MarketUtils.openMarketLink(context, "market://" + sublink, prepareMarketLink(downloadLink, sublink));
        }

    }

    // Prepare market URL link
    private String prepareMarketLink(String link, String sublink) {
        if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
            return link + "apps/" + sublink;
        }
        if (sublink.startsWith("dev?")) {
            return "https://play.google.com/store/apps/" + sublink;
        }
        return link + sublink;
    }

}
