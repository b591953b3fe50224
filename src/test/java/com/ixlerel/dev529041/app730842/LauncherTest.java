/*
 * Checks the launcher list: its 37 screen entries followed by one store link, and what tapping
 * each entry opens. It also checks how the link is built for Google Play, Amazon and other stores,
 * including the fallback to a web link when no app takes the market scheme. Market settings are
 * static, so each test restores them afterwards.
 */
package com.ixlerel.dev529041.app730842;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * The store query for this app, used in both the market link and the web link.
     */
    private static final String DETAILS = "details?id=com.ixlerel.dev529041.app730842";

    @After
    public void resetMarket() {
        MarketUtils.market = MarketUtils.GOOGLE_PLAY;
        MarketUtils.otherMarketLink = "";
    }

    private MainActivity launcher() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The click passes the position as the id too; the result is the activity the tap started, or
     * null when it started none.
     */
    private Intent tap(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        list.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheScreensThenTheLinkAndOpensTheOneTapped() {
        MainActivity activity = launcher();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Entries 0 to 36 are screens, and entry 37 is the store link.
        assertEquals(38, list.getAdapter().getCount());
        assertEquals("Audio Player 1", list.getAdapter().getItem(0));
        assertEquals("Get it on Google Play", list.getAdapter().getItem(37));

        assertEquals("com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34",
                tap(activity, 0).getComponent().getClassName());
        assertEquals("market://" + DETAILS, tap(activity, 37).getDataString());
    }

    @Test
    public void fallsBackToTheWebWhenNoAppTakesTheMarketLink() {
        // With activity checking on, starting an intent that no activity resolves fails. Only the
        // browser is registered, for the web link, so the market intent is refused and the
        // launcher's fallback is what gets started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + DETAILS));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        MainActivity activity = launcher();
        assertEquals(web.getDataString(), tap(activity, 37).getDataString());
    }

    @Test
    public void sublinkFormsGiveTheirWebLinks() throws Exception {
        // The method is private, so it is called by reflection with a base and a sublink.
        Method prepare = Googleplay_1589218000_7df2993421.class.getDeclaredMethod("prepareMarketLink", String.class, String.class);
        prepare.setAccessible(true);
        Googleplay_1589218000_7df2993421 link = new Googleplay_1589218000_7df2993421();
        String base = "http://play.google.com/store/";
        assertEquals(base + "apps/" + DETAILS, prepare.invoke(link, base, DETAILS));
        assertEquals(base + "apps/developer?id=Maker", prepare.invoke(link, base, "developer?id=Maker"));
        // A dev?id= sublink becomes an https apps link of its own instead of using the base, and
        // search links sit directly under the base, outside apps/.
        assertEquals("https://play.google.com/store/apps/dev?id=123", prepare.invoke(link, base, "dev?id=123"));
        assertEquals(base + "search?q=audio", prepare.invoke(link, base, "search?q=audio"));
    }

    @Test
    public void amazonAndOtherStoresTakeTheirOwnLinks() {
        MainActivity activity = launcher();
        MarketUtils.market = MarketUtils.AMAZON;
        assertEquals("amzn://apps/com.ixlerel.dev529041.app730842", tap(activity, 37).getDataString());

        MarketUtils.market = MarketUtils.OTHER;
        // With no link set for other stores, tapping starts nothing; once a link is set, the
        // package name is appended to it.
        assertEquals(null, tap(activity, 37));
        MarketUtils.otherMarketLink = "https://store.example/app/";
        assertEquals("https://store.example/app/com.ixlerel.dev529041.app730842", tap(activity, 37).getDataString());
    }
}
