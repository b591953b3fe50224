/*
 * Runs the same two checks on every Audioplayer screen listed in screens(), once per entry, with
 * the screen's simple class name and its expected row count. The first check finds the screen's
 * class name in the launcher's class array and taps that list position. It then checks the title,
 * the rows, playback of the first row and the artist tag in the info dialog. The second check
 * starts the screen with AutoPlayTrack and rebuilds it by hand while an info lookup is held back.
 * It then checks that the progress dialog, the rows and playback all survive.
 */
package com.ixlerel.dev529041.app730842;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collection;

/**
 * Every joined screen, opened from its launcher entry as a user taps it: its title and rows, a
 * row that plays, and the tags of a bundled track in its info dialog, also when the screen turns
 * while they are looked up.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The name pattern labels each run by the class name, so a failure names its screen.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // the screen's class and the rows it shows
        return Arrays.asList(new Object[][]{
                {"Audioplayer_1589215703_4bdd973df7", 5},
                {"Audioplayer_1589212501_1cccec7677", 5},
                {"Audioplayer_1589212572_5b6ed9eac4", 5},
                {"Audioplayer_1589213682_bf914c9924", 5},
                {"Audioplayer_1589214646_aa0bb04c7d", 5},
                {"Audioplayer_1589214957_9060238102", 5},
                {"Audioplayer_1589215027_1c510c8504", 5},
                {"Audioplayer_1589215387_d7bcf05194", 3},
                {"Audioplayer_1589215500_14f5684299", 3},
                {"Audioplayer_1589213923_9fb047c5f0", 5},
                {"Audioplayer_1589214037_eb1f1f656f", 5},
                {"Audioplayer_1589214112_5b785a72df", 5},
                {"Audioplayer_1589214176_14a2024318", 5},
                {"Audioplayer_1589214342_c5854ef967", 5},
                {"Audioplayer_1589214442_802516021a", 5},
                {"Audioplayer_1589211759_29db6fd8b4", 5},
                {"Audioplayer_1589211825_080af260f2", 5},
                {"Audioplayer_1589212071_1ff884d362", 5},
                {"Audioplayer_1589212429_f63b4bbf48", 5},
                {"Audioplayer_1589214233_78f3cc4591", 5},
                {"Audioplayer_1589214524_9a42058354", 5},
                {"Audioplayer_1589214591_c3a690162f", 5},
                {"Audioplayer_1589214725_2590cd4ea5", 5},
                {"Audioplayer_1589214808_3138cd7a5e", 5},
                {"Audioplayer_1589214884_8bd85d8bf7", 5},
                {"Audioplayer_1589215084_ff84cc2c33", 5},
                {"Audioplayer_1589215210_94f5887085", 5},
                {"Audioplayer_1589215620_f5163d50d5", 5},
                {"Audioplayer_1589213750_9f60ffb684", 5},
                {"Audioplayer_1589213810_8fa79413ec", 5},
                {"Audioplayer_1589213859_5ce84ef742", 5},
                {"Audioplayer_1589215141_9542d211a6", 5},
                {"Audioplayer_1589215279_3163f51486", 5},
                {"Audioplayer_1589215331_44b3084dab", 5},
                {"Audioplayer_1589044649_9aef0a3d34", 5},
                {"Audioplayer_1589212201_08f93dcbf3", 5},
                {"Audioplayer_1589212314_64cbff7371", 5},
        });
    }

    /**
     * JUnit creates a new instance for every test of every parameter set, so each run gets its own
     * AppHost.
     */
    private final AppHost host = new AppHost();
    private final String screenName;
    private final int rows;

    public ScreensTest(String screenName, int rows) {
        this.screenName = screenName;
        this.rows = rows;
    }

    /**
     * Turns the launcher's started intent back into a class. A name that cannot be loaded fails
     * the test as an assertion rather than as an error.
     */
    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // whether a text view in the row shows the text
    private static boolean shows(View view, String text) {
        // Walks the view tree depth first. Any TextView subclass, a Button for instance, counts,
        // and the match must be exact.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void opensFromTheLauncherPlaysARowAndShowsTrackInfo() {
        // Every asset descriptor is keyed as "asset", so each screen's first bundled track reports
        // the artist "Tone Maker", whatever file it is.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] classes = launcher.getResources().getStringArray(R.array.activity_000_classes);
        // The list label at this index must equal the screen title, so the index of the full class
        // name in the array is the list position to tap.
        int position = Arrays.asList(classes).indexOf(MainActivity.class.getPackage().getName() + "." + screenName);
        ListView list = (ListView) launcher.findViewById(R.id.list);
        list.performItemClick(null, position, position);
        Intent tapped = shadowOf(launcher).getNextStartedActivity();

        // The started intent itself builds the screen, so any extras the launcher adds reach it.
        Activity screen = Robolectric.buildActivity(screenClass(tapped), tapped).setup().get();
        assertEquals(screenName, screen.getClass().getSimpleName());
        assertEquals(list.getAdapter().getItem(position), screen.getTitle().toString());
        assertTrue(host.await(() -> AppHost.rowCount(screen) == rows));
        // The first title comes from a resource array looked up by name at run time, so every
        // screen needs an array named after its class with the suffix _track_titles.
        int titles = screen.getResources().getIdentifier(screenName + "_track_titles", "array", screen.getPackageName());
        String first = screen.getResources().getStringArray(titles)[0];
        assertTrue(shows(AppHost.row(screen, 0), first));

        AudioService audio = host.service(AudioService.class);
        AppHost.row(screen, 0).performClick();
        assertTrue(host.await(() -> audio.isPlaying() && audio.getCurrentItem().title.equals(first)));

        // Selection 6 on row 0 opens the info dialog for the first track.
        AppHost.select(screen, 6, 0);
        assertTrue(host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertEquals(first, ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Tone Maker", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
    }

    @Test
    public void aRotationWhileTrackInfoIsLoadingKeepsTheScreenAndTheTrackItStarted() throws Exception {
        Class<? extends Activity> type = Class.forName(MainActivity.class.getPackage().getName() + "." + screenName)
                .asSubclass(Activity.class);
        // AutoPlayTrack 0 starts the first track as the screen opens. Seeking to 1500 ms then
        // gives a position that must not fall back after the turn.
        Intent launch = new Intent(host.app, type).putExtra("AutoPlayTrack", 0);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
        assertTrue(host.await(() -> AppHost.rowCount(controller.get()) == rows));
        AudioService audio = host.service(AudioService.class);
        assertTrue(host.await(audio::isPlaying));
        audio.seekTo(1500);
        // the lookup of the bundled track is still running when the screen turns
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        AppHost.select(controller.get(), 6, 0);

        // Android saves the showing progress dialog with the screen, which Robolectric leaves out
        Bundle state = new Bundle();
        // The dialog's state is added under the framework's own keys for dialog id 3, so the
        // rebuilt screen can restore it.
        controller.saveInstanceState(state);
        Bundle dialogs = new Bundle();
        dialogs.putIntArray("android:savedDialogIds", new int[]{3});
        dialogs.putBundle("android:dialog_3", ShadowDialog.getLatestDialog().onSaveInstanceState());
        state.putBundle("android:savedDialogs", dialogs);
        // The old screen is destroyed before the new one is built from the same intent and state.
        // The calls follow the lifecycle order of a configuration change.
        controller.pause().stop().destroy();
        ActivityController<? extends Activity> turned = Robolectric.buildActivity(type, launch)
                .create(state).start().restoreInstanceState(state).postCreate(state).resume().visible();
        // The restored progress dialog must be showing again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.await(() -> AppHost.rowCount(turned.get()) == rows));
        // Playback must carry on at or past 1500 ms, so the turn did not restart the track.
        assertTrue(audio.isPlaying() && audio.getCurrentPosition() >= 1500);
    }
}
