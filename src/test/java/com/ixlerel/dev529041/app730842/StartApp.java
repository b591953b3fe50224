package com.ixlerel.dev529041.app730842;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app under Robolectric at its launcher and prints what it shows.
 * Not part of the test suite; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter entries = ((ListView) launcher.findViewById(R.id.list)).getAdapter();
        System.out.println("== " + launcher.getTitle());
        for (int i = 0; i < entries.getCount(); i++) {
            System.out.println((i + 1) + ". " + entries.getItem(i));
        }
    }
}
