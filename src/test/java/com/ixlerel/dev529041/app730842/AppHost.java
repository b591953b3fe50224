/*
 * Stands in for the Android process in Robolectric tests. It keeps one ServiceController per
 * service class, routes binds to those instances, and replays started intents into them in order
 * on the test thread. Tests drive it with run, finish and await, which step the main looper, the
 * IntentService loopers and wall-clock waits, and with open, row and select, which work the
 * reference screen's list and context menu. The constructor clears the static registries that a
 * real new process would not carry over, so each AppHost acts as a fresh start.
 */
package com.ixlerel.dev529041.app730842;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.MediaServer;

/**
 * Runs the app's services under Robolectric as Android would: one instance per service, bound
 * ones handed to their clients, started intents delivered in order, with the media server
 * stand-in on localhost:8765. It opens the reference screen and edits its saved playlist.
 */
final class AppHost {
    /**
     * One media server serves every test in the JVM; the first AppHost creates it under the class
     * lock, and later hosts share it.
     */
    private static MediaServer server;

    /**
     * The name the reference screen's playlist is saved under in the app's files directory.
     */
    private static final String PLAYLIST_FILE = "Audioplayer_1589215703_4bdd973df7_playlist.json";

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<Audioplayer_1589215703_4bdd973df7> controller;
    /**
     * Keyed by class name, so a service built by service() and one built from a started intent are
     * the same instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Grows with each delivered start, the way Android numbers starts.
     */
    private int startId;

    AppHost() {
        synchronized (AppHost.class) {
            if (server == null) {
                try {
                    server = new MediaServer(8765);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        // a new process: no receivers or cache maps of an earlier test
        reset(LocalBroadcastManager.class, "mInstance");
        reset(AudioCacheService.class, "cacheRegistry");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTasks run where they are executed, so their results are in order with the rest
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source reports a 2000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // AudioService takes every bind but the cache service's
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service(AudioService.class).onBind(null));
        // Both services are built here, before any screen binds, so clients get the same instances
        // that tests fetch with service(); a bind to the cache service gets that service's own
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), service(AudioCacheService.class).onBind(null));
    }

    private static void reset(Class<?> type, String staticField) {
        try {
            Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            // Sets the static field to null; a renamed field makes the constructor fail with
            // IllegalStateException.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> controller(String className, Intent intent) {
        ServiceController<? extends Service> controller = services.get(className);
        if (controller == null) {
            try {
                // A service keeps the first intent it was built with as its creation intent, and
                // create() runs onCreate once.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(className), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(className, controller);
        }
        return controller;
    }

    <T extends Service> T service(Class<T> type) {
        return type.cast(controller(type.getName(), null).get());
    }

    /**
     * Delivers the intents started so far and runs what the main thread has to do.
     */
    void run() {
        // Idling first lets main-thread work issue its starts before the queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Robolectric lists binds among the started services; the cache service's bind alone has no action
            if (intent.getAction() == null && intent.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
                continue;
            }
            // startCommand passes flags 0 and the next start id to onStartCommand.
            controller(intent.getComponent().getClassName(), intent).withIntent(intent).startCommand(0, ++startId);
            // Anything this command posted runs now, and the starts it makes join the queue the
            // loop is reading.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the app until every IntentService has handled what it was sent.
     */
    void finish() {
        // The first run queues the intents. Idling each IntentService's own looper then runs
        // onHandleIntent for them, and the last run delivers whatever those handlers started or
        // posted.
        run();
        for (ServiceController<? extends Service> controller : services.values()) {
            if (controller.get() instanceof IntentService) {
                try {
                    // The looper is private to IntentService, so it is read by reflection; it
                    // exists only after onCreate, which controller() has already run.
                    Field looper = IntentService.class.getDeclaredField("mServiceLooper");
                    looper.setAccessible(true);
                    shadowOf((Looper) looper.get(controller.get())).idle();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        run();
    }

    /**
     * Runs the app until the condition holds, for up to ten seconds.
     */
    boolean await(BooleanSupplier condition) {
        // The deadline uses the wall clock because the media server answers on its own threads in
        // real time; each pass steps the app and then polls again after 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            run();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and polling carries on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    Audioplayer_1589215703_4bdd973df7 open(int rows) {
        // setup() takes the screen through create, start and resume; the assertion fails if the
        // list does not show exactly rows rows within ten seconds.
        controller = Robolectric.buildActivity(Audioplayer_1589215703_4bdd973df7.class).setup();
        Audioplayer_1589215703_4bdd973df7 screen = controller.get();
        assertTrue(await(() -> rowCount(screen) == rows));
        return screen;
    }

    static int rowCount(Activity screen) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
        // Gives -1 without an adapter, so no wait for a row count is met before the list is set
        // up.
        return adapter != null ? adapter.getItemCount() : -1;
    }

    /**
     * The row's view, laid out with the adapter's latest data.
     */
    static View row(Activity screen, int position) {
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recycler);
        // Scrolling alone only requests layout; measuring and laying out at the current size binds
        // the holder now, which findViewHolderForAdapterPosition needs in order not to give null.
        rows.scrollToPosition(position);
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static void select(Activity screen, int group, int position) {
        // The item id carries the row position and the group id picks the action, matching the
        // group ids a row's context menu offers.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
    }

    void leave() {
        // Ends the screen the way a user leaving it would, then drains the services so that
        // anything saved on the way out is written.
        controller.pause().stop().destroy();
        finish();
    }

    /**
     * Rewrites the saved playlist: its tracks, and its age in hours.
     */
    void editSavedPlaylist(JSONArray items, int ageHours) throws Exception {
        File file = new File(app.getFilesDir(), PLAYLIST_FILE);
        // The file must already exist, so a screen has to be opened and left first.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        if (items != null) {
            // New tracks also reset the play order and the current index, so both point into the
            // new list.
            saved.put("items", items).put("order", new JSONArray()).put("currentIndex", 0);
        }
        // Long arithmetic keeps large ages exact: 1 hour gives 3600000 ms, and 1000 hours, beyond
        // the int range, still works.
        saved.put("timestamp", System.currentTimeMillis() - ageHours * 3600000L);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(saved.toString());
        }
    }

    static JSONObject track(String uri, String title, String type) throws Exception {
        // Writes every field a saved track has, with empty text for the fields the tests do not
        // set.
        return new JSONObject().put("uri", uri).put("title", title).put("description", "").put("type", type)
                .put("artist", "").put("album", "").put("year", "");
    }
}
