/*
 * Prints the launcher's title and its list entries numbered from 1. It then clicks entry 36,
 * builds Audioplayer_1589215703_4bdd973df7 from the intent the launcher started, and waits for the
 * rows to load. Finally it prints each row's title, description and uri.
 */
package com.ixlerel.dev529041.app730842;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app under Robolectric at its launcher, prints what it shows, then
 * opens the reference screen and prints its title and track rows. Not part of the test suite;
 * run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost host = new AppHost();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) launcher.findViewById(R.id.list);
        ListAdapter entries = list.getAdapter();
        System.out.println("== " + launcher.getTitle());
        for (int i = 0; i < entries.getCount(); i++) {
            System.out.println((i + 1) + ". " + entries.getItem(i));
        }

        // Position and id are both 36, the zero-based index, which the numbering above prints as
        // entry 37.
        list.performItemClick(null, 36, 36);
        // Robolectric only records the started intent, so the screen is built by hand from it.
        Intent open = shadowOf(launcher).getNextStartedActivity();
        Audioplayer_1589215703_4bdd973df7 screen = Robolectric.buildActivity(Audioplayer_1589215703_4bdd973df7.class, open).setup().get();
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recycler);
        // The await result is ignored, and ">3" waits for at least four rows. After a timeout the
        // loop below still runs, and a null adapter prints nothing.
        host.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 3);
        System.out.println("== " + screen.getTitle());
        PlaylistAdapter adapter = (PlaylistAdapter) rows.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            AudioItem item = adapter.getItem(i);
            System.out.println((i + 1) + ". " + item.title + " - " + item.description + " (" + item.uri + ")");
        }
    }
}
