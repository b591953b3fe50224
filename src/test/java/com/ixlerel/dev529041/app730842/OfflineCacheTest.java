/*
 * Exercises the download cache through the reference screen's row context menus against the local
 * media server. It covers downloading and showing the result, playing the cached copy, cancelling
 * a running download while a queued one proceeds, removing and resetting, saving and reloading the
 * cache with a legacy file merged in, and failing on error or HTML responses. The tests select
 * menu actions by group id: 11 cache and play, 12 download, 13 cancel, 18 reset and 19 remove.
 */
package com.ixlerel.dev529041.app730842;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {
    /**
     * Row 2 of the saved playlist holds REMOTE and row 3 holds LONG, as the selections below
     * assume.
     */
    private static final String REMOTE = "http://localhost:8765/track.wav";
    private static final String LONG = "http://localhost:8765/long.wav";

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh AppHost and the cache
     * service instance that host serves to the app.
     */
    private final AppHost host = new AppHost();
    private final AudioCacheService cache = host.service(AudioCacheService.class);

    /**
     * Builds the context menu a long press on the row would show and returns each item's group id,
     * that is, which actions the row offers.
     */
    private static List<Integer> offered(Audioplayer_1589215703_4bdd973df7 screen, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        AppHost.row(screen, position).createContextMenu(menu);
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            groups.add(item.getGroupId());
        }
        return groups;
    }

    private boolean stateIs(String uri, CacheItem.CacheState state) {
        // hasItem is checked first, so an unknown uri reads as false instead of reaching getItem.
        return cache.hasItem(uri) && cache.getItem(uri).state == state;
    }

    @Test
    public void downloadKeepsTheTrackAndItsRowSaysSo() {
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);
        // Row 2 offers cache-and-play and download, while row 4 offers no download.
        assertTrue(offered(screen, 2).containsAll(List.of(11, 12)));
        assertFalse(offered(screen, 4).contains(12));

        AppHost.select(screen, 12, 2);
        Notification progress = shadowOf(cache).getLastForegroundNotification();
        assertEquals("Downloading", progress.extras.getString(Notification.EXTRA_TITLE));
        // The download runs in the background, so the test polls for DOWNLOADED instead of
        // checking once.
        assertTrue(host.await(() -> stateIs(REMOTE, CacheItem.CacheState.DOWNLOADED)));

        File file = new File(cache.getItemPath(REMOTE));
        assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
        // The file sits in the cache directory and holds more than 16000 bytes, so the body was
        // written out, not just created.
        assertTrue(file.length() > 16000);
        // The row text is updated by main-thread work, which run() lets finish before the row is
        // read.
        host.run();
        assertEquals("Downloaded", ((TextView) AppHost.row(screen, 2).findViewById(R.id.row_status)).getText().toString());
        assertTrue(offered(screen, 2).contains(19));

        // asking again for the kept track posts no download, and leaves no notification behind
        assertTrue(cache.downloadFile(REMOTE));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void cacheAndPlayPlaysTheDownloadedFile() {
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);
        AudioService audio = host.service(AudioService.class);
        AppHost.select(screen, 11, 2);
        assertTrue(host.await(audio::isPlaying));
        // The player's source is the cached file's path, not REMOTE, and the service does not
        // count the playback as streaming.
        assertEquals(DataSource.toDataSource(cache.getItemPath(REMOTE)), shadowOf(audio.player).getDataSource());
        assertFalse(audio.isStreaming());
    }

    @Test
    public void cancelStopsARunningDownloadAndLeavesNoFileWhileTheOneQueuedBehindRuns() {
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);
        AppHost.select(screen, 12, 3);
        // Waiting for DOWNLOADING first makes sure the second request queues behind a running
        // download.
        assertTrue(host.await(() -> stateIs(LONG, CacheItem.CacheState.DOWNLOADING)));
        assertTrue(offered(screen, 3).contains(13));
        AppHost.select(screen, 12, 2);
        assertTrue(host.await(() -> stateIs(REMOTE, CacheItem.CacheState.QUEUED)));
        // Cancel (13) is offered only for the running download, not for the queued one.
        assertFalse(offered(screen, 2).contains(13));

        AppHost.select(screen, 13, 3);
        assertTrue(host.await(() -> stateIs(LONG, CacheItem.CacheState.CANCELLED)));
        assertTrue(host.await(() -> stateIs(REMOTE, CacheItem.CacheState.DOWNLOADED)));
        // Draining the services first lets the cancelled download finish its cleanup before its
        // file is checked.
        host.finish();
        assertFalse(new File(cache.getItemPath(LONG)).exists());
        assertEquals(CacheItem.CacheState.CANCELLED, cache.getItem(LONG).state);
        assertTrue(new File(cache.getItemPath(REMOTE)).exists());
    }

    @Test
    public void removeDeletesTheFileAndResetClearsThePosition() {
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);
        AppHost.select(screen, 12, 2);
        assertTrue(host.await(() -> stateIs(REMOTE, CacheItem.CacheState.DOWNLOADED)));
        File file = new File(cache.getItemPath(REMOTE));

        AppHost.select(screen, 19, 2);
        assertTrue(host.await(() -> !file.exists() && !cache.isStored(REMOTE)));

        // A saved position of 5000 makes the reset action appear, and the reset acts at once, with
        // no waiting needed.
        cache.setItemInt(REMOTE, 5000);
        assertTrue(offered(screen, 2).contains(18));
        AppHost.select(screen, 18, 2);
        assertEquals(0, cache.getItem(REMOTE).position);
    }

    @Test
    public void theCacheIsSavedLoadedAgainAndALegacyFileIsMergedIn() throws Exception {
        String legacy = "Audioplayer_1589215703_4bdd973df7_cache.dat";
        // A legacy cache file with one entry is written before the screen opens, so it is found at
        // start-up, merged and deleted.
        try (FileWriter writer = new FileWriter(new File(host.app.getFilesDir(), legacy))) {
            writer.write(new JSONArray().put(new JSONObject().put("uri", "http://localhost:8765/old.wav")
                    .put("state", "NONE").put("cached", false).put("fileName", "").put("position", 1200).put("code", 0)).toString());
        }
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);
        assertTrue(host.await(() -> cache.hasItem("http://localhost:8765/old.wav")));
        assertTrue(host.await(() -> !new File(host.app.getFilesDir(), legacy).exists()));

        AppHost.select(screen, 12, 2);
        assertTrue(host.await(() -> stateIs(REMOTE, CacheItem.CacheState.DOWNLOADED)));
        // Leaving the screen writes the merged cache to audio_cache.dat.
        host.leave();
        assertTrue(new File(host.app.getFilesDir(), "audio_cache.dat").exists());

        // A second host clears the static registries as a new process would, so the cache must
        // come back from the saved file; the legacy entry's 1200 ms position survives.
        AppHost restarted = new AppHost();
        AudioCacheService loaded = restarted.service(AudioCacheService.class);
        restarted.open(5);
        assertTrue(restarted.await(() -> loaded.isStored(REMOTE) && loaded.hasItem("http://localhost:8765/old.wav")));
        assertEquals(1200, loaded.getItem("http://localhost:8765/old.wav").position);
    }

    @Test
    public void anErrorOrAnHtmlPageEndsInErrorAndKeepsNothing() throws Exception {
        host.open(5);
        host.leave();
        // The saved playlist is swapped for two tracks, one at an address that answers with an
        // error and one that serves an HTML page.
        host.editSavedPlaylist(new JSONArray().put(AppHost.track("http://localhost:8765/error", "Broken", "FILE"))
                .put(AppHost.track("http://localhost:8765/page.html", "Page", "FILE")), 1);
        Audioplayer_1589215703_4bdd973df7 screen = host.open(2);

        AppHost.select(screen, 12, 0);
        AppHost.select(screen, 12, 1);
        assertTrue(host.await(() -> stateIs("http://localhost:8765/error", CacheItem.CacheState.ERROR)
                && stateIs("http://localhost:8765/page.html", CacheItem.CacheState.ERROR)));
        // list() gives null when the cache directory was never created, which counts as nothing
        // kept.
        String[] kept = new File(cache.getCacheDirectory()).list();
        assertEquals(0, kept == null ? 0 : kept.length);
    }
}
