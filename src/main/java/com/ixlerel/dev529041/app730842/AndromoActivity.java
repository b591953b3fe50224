/*
 * Screens subclass this and supply their content through the setContentView() hook, which onCreate
 * calls right after the superclass so that the action bar exists by the time it is set up. The Up
 * arrow is shown only when isParentReachable() says so. Pressing it returns to MainActivity with
 * CLEAR_TOP and finishes this screen. ParentChecker tests whether an activity's own class name
 * appears among its getParentClassNamesArray entries. The remaining abstract hooks are left for
 * each screen to answer.
 */
package com.ixlerel.dev529041.app730842;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the screens: the action bar with the screen's title, the content from the screen's
 * setContentView() hook, and Up to the launcher that lists the screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether Up can lead an activity to its parent, the launcher.
     */
    public static class ParentChecker {

        /**
         * True when the parent lists the activity among its entries. The theme name is the one the
         * screen asks for Up in.
         */
        public boolean isReachable(Activity activity, String theme) {
            // Any activity that is not an AndromoActivity yields false; otherwise its full class
            // name must match an array entry exactly.
            return activity instanceof AndromoActivity && Arrays.asList(
                    ((AndromoActivity) activity).getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            // Up is configured even when the bar is hidden, so the arrow is already right if the
            // bar is shown later.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * Completes a screen's options menu; returns whether the menu is shown.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean show) {
        // The superclass result is not used; only the caller's show flag decides.
        super.onCreateOptionsMenu(menu);
        return show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // CLEAR_TOP brings back an existing MainActivity from the back stack and drops the
            // screens above it, instead of stacking another launcher.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        // Other items, and Home when Up is not allowed, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ads are loaded once, when the screen is created; this stand-in has no later load.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void onToolbarSwatchReady(int vibrantColor, int vibrantLightColor);

    protected abstract void setContentView();
}
