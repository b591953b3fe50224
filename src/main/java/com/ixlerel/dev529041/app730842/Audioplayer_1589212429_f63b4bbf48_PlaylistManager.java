/*
 * Runs playlist work (loading, expanding, saving) one request at a time on an IntentService worker
 * thread, keeping the latest playlist in a static field that other code reads and sets.
 * onHandleIntent picks the job from the action string. LOAD reads a saved playlist and checks its
 * age. EXPAND builds a new playlist from string-array resources on top of the current one and can
 * chain into a save. SAVE writes the current playlist. Every step records a status both in a
 * volatile field and in private SharedPreferences, so the static query helpers work without a
 * running service. Results go out as local broadcasts. A CANCEL intent is acted on in
 * onStartCommand on the main thread, where it can flag the loader or expander already running on
 * the worker thread.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589212429_f63b4bbf48_PlaylistManager extends IntentService {
    /**
     * Obtained in onCreate; every broadcast from this class goes through it, so only receivers
     * registered with LocalBroadcastManager in this process see them.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so the last loaded or expanded playlist outlives each service instance for as long
     * as the process lives; onHandleIntent replaces it only on success.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing resets it, so once set it holds for the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * In-memory twin of the persisted status; broadcastError reads it for the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save and kept in a field so onStartCommand and onDestroy can cancel
     * the one in progress.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    public Audioplayer_1589212429_f63b4bbf48_PlaylistManager() {
        super("Audioplayer_1589212429_f63b4bbf48_PlaylistManager");
    }

    /**
     * Passes a maximum age of 0, which makes loadPlaylist accept a saved file of any age; an
     * intent without this extra gets the 86400000 ms (24 h) default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.LOAD", null, context, Audioplayer_1589212429_f63b4bbf48_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the loader finishes neither cancelled nor failed and the age
     * check passes. Otherwise it returns null with the status set to STALE, NOT_FOUND or
     * ERROR_LOADING; a loader that reports failure without throwing leaves the status at the
     * caller's LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                // The clock is read before loading, so the age is measured from when the request
                // started.
                long currentTimeMillis = System.currentTimeMillis();
                // load must come first: it sets the timestamp and the cancelled and failed flags
                // that the checks below read, and only then does read build the playlist.
                this.playlistLoader.load(this, filename);
                if (!this.playlistLoader.isCancelled() && !this.playlistLoader.isFailed()) {
                    long timestamp = this.playlistLoader.timestamp;
                    // With max age 86400000 (24 h), a file saved 25 h earlier gives 90000000 > maxAgeMillis
                    // and is STALE. A timestamp in the future gives a negative age, which is also
                    // STALE when maxAgeMillis > 0.
                    long age = currentTimeMillis - timestamp;
                    // A maximum age of zero or less accepts a saved playlist of any age.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = this.playlistLoader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent stores the playlist in
                    // currentPlaylist and broadcasts it.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the value that putStatus writes, so it answers from any context, even when no service
     * instance is running. A missing key yields UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", result.name()));
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, sets ERROR_SAVING and broadcasts an error
     * without touching storage. Otherwise the status goes SAVING, then SAVED with a PLAYLIST_SAVED
     * broadcast, or ERROR_SAVING on an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The save loader replaces any load loader; onDestroy leaves it alone while the status is
        // SAVING.
        this.playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (this.playlistLoader != null) {
            try {
                this.playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Every status change goes through here so the field and the stored value agree; commit writes
     * synchronously, so a getStatus call right after sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        putStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra copies the current field, so each caller sets the failure status before
     * calling, as every call site here does.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        if (getStatus(contextWrapper) == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * Like isExpanding and isSavingOrExpanding, this reads the stored status rather than the
     * instance field, so callers outside the service can check it.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled only when it is pending or running and the status is not SAVING,
        // so a save under way is left to finish; for a loader, cancelling means setting its state
        // directly.
        if (!(this.status == PlaylistStatus.SAVING || this.playlistLoader == null || (!this.playlistLoader.isPending() && !this.playlistLoader.isRunning()))) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled through its own cancel method, and only while it is pending or
        // running.
        if (!(this.playlistExpander == null || (!this.playlistExpander.isPending() && !this.playlistExpander.isRunning()))) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The IntentService calls this on its single worker thread, one queued intent at a time in
        // arrival order.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is set before the filename check, so isLoadingOrExpanding reports true
                // for the whole request.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms (24 h) applies only when the extra is absent;
                // createLoadIntent always sends 0.
                long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked before the result, so a cancel that arrives during the
                // load wins even if a playlist was read. The expander test also picks up an
                // expander left cancelled by an earlier EXPAND in this same instance.
                if (this.cancelled || ((this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist changes only here on a successful load, so a failed load
                        // keeps the previous playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
                        broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // The null result carries the status so receivers can tell STALE, NOT_FOUND,
                    // ERROR_LOADING or a LOADING left by a loader that failed without throwing.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", this.status.name());
                    broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
                    this.broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on whatever currentPlaylist holds; with none, the request ends
                // at the bottom of this branch with ERROR_EXPANDING and no playlist id.
                Playlist source = currentPlaylist;
                if (source != null) {
                    String playlistId = source.id;
                    // A missing extra gives 0, which is then passed to getStringArray below as the
                    // resource id.
                    int filesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
                    // Saving follows only when the flag is set and the filename is not empty; a
                    // null filename still passes here and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expanded = null;
                    // The flag is checked once before work starts; a cancel that arrives during
                    // expansion is caught through the expander's isCancelled at the next test
                    // instead.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expanded playlist keeps the source's id and name, and the lines
                            // below copy its asset files and art url.
                            this.playlistExpander = new Playlist.PlaylistExpander(source.id, source.name);
                            if (this.playlistExpander != null) {
                                // All four arrays are read on this worker thread before expansion
                                // starts.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander expander = this.playlistExpander;
                                expander.backgroundAssetFile = source.backgroundAssetFile;
                                expander.foregroundAssetFile = source.foregroundAssetFile;
                                expander.coverAssetFile = source.coverAssetFile;
                                expander.artUrl = source.artUrl;
                                // The result is kept even if the expander was cancelled meanwhile;
                                // the test below then discards it and reports CANCELLED_EXPANDING.
                                expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A null expander means no expansion was attempted (resources were null), so
                    // expanded is still null and the request falls to ERROR_EXPANDING.
                    if (this.playlistExpander == null || !this.playlistExpander.isCancelled()) {
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // As with loading, AudioService is told before currentPlaylist is
                            // replaced and the broadcast goes out.
                            AudioService.onPlaylistExpanded(expanded);
                            if (expanded != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expanded;
                                broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                                this.broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            if (saveAfterExpanding) {
                                // The save runs inside this same request, so its SAVED or
                                // ERROR_SAVING status replaces EXPANDED.
                                savePlaylist(expanded, filename);
                                return;
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.SAVE".equals(action)) {
                // This saves whatever currentPlaylist holds when the intent is handled, not when
                // it was queued; savePlaylist sets SAVING again itself.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME"));
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.CANCEL".equals(action)) {
                // The real work for CANCEL was done in onStartCommand on the main thread; the
                // queued intent has nothing left to do here.
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread when the intent is delivered, before it joins the queue, so
        // it can reach a load or expansion already running on the worker thread.
        if (intent != null && "com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistLoader != null) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            // stopSelf with no start id stops the service even with intents still queued, so
            // onDestroy runs and requests queued behind the running one are dropped.
            stopSelf();
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
