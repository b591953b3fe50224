/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. LOAD reads a saved playlist file, can reject
 * it as stale, and stores it in the static loadedPlaylist. EXPAND builds a new playlist from four
 * string-array resources on top of the loaded one, replaces it, and can go on to save it; SAVE
 * writes loadedPlaylist to a file. Each step records a PlaylistStatus both in a volatile field and
 * in SharedPreferences, so the static getStatus helpers can report progress from any component.
 * CANCEL is acted on in onStartCommand on the main thread, flagging the current loader and
 * expander while the worker is still busy.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Audioplayer_1589215620_f5163d50d5_PlaylistManager extends IntentService {
    /**
     * The preferences file name is the action prefix without its trailing dot: lastIndexOf(".")
     * finds the prefix's final character, so substring drops only that dot.
     */
    private static final String PREFS_NAME = getActionPrefix().substring(0, getActionPrefix().lastIndexOf("."));
    private static final String PREF_STATUS = "STATUS";

    private static final String ACTION_LOAD = getActionPrefix()
            + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix()
            + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix()
            + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix()
            + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix()
            + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix()
            + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix()
            + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix()
            + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = getActionPrefix()
            + "broadcast.ERROR";

    /**
     * The same key string as BROADCAST_EXTRA_FILENAME, so a file name is read from requests and
     * written to broadcasts under one key.
     */
    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
    private static final String BROADCAST_EXTRA_FILENAME =
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    private static final String BROADCAST_EXTRA_STATUS =
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";

    /**
     * Static, so the playlist outlives this service instance and is shared with callers of
     * getCurrentPlaylist(); only one playlist is held at a time.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because it is written on the worker thread in onHandleIntent and read on the main
     * thread in onDestroy.
     */
    private volatile PlaylistStatus status =
            PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and each save; onStartCommand and onDestroy reach the current one from
     * the main thread to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Set only from onStartCommand and never cleared here, so once set, later LOAD and EXPAND
     * requests handled by this instance report cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1589215620_f5163d50d5_PlaylistManager() {
        super("Audioplayer_1589215620_f5163d50d5_PlaylistManager");
    }

    /**
     * Every action and broadcast name is this prefix plus a suffix such as "action.LOAD", so
     * receivers must build their filters the same way.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.";
    }

    /**
     * Builds an intent for action Load with the given file name and no
     * maximum age of the saved playlist.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 turns off the staleness check in loadPlaylist; an intent without this
        // extra instead gets the 86400000 ms (24 hour) default in onHandleIntent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589215620_f5163d50d5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, since every branch of onHandleIntent may broadcast.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader holds the playlist being written, so it is left running;
        // otherwise a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status, so an expansion never outlives the
        // service.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);
                // A null or empty file name skips loading and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation wins over any result: even a playlist read before CANCEL
                    // arrived is dropped and reported as CANCELLED_LOADING.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A null playlist can mean STALE, NOT_FOUND, ERROR_LOADING, or a failed
                        // load that leaves LOADING; the status name lets receivers tell these
                        // apart.
                        if (playlist == null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(BROADCAST_EXTRA_STATUS, status.name());
                            broadcast.putExtra(BROADCAST_EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcast);
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast goes out, so receivers calling
                            // getCurrentPlaylist() see the new playlist.
                            loadedPlaylist = playlist;
                            broadcast.putExtra(BROADCAST_EXTRA_FILENAME, filename);
                            broadcast.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Get the current playlist.
                Playlist playlist = loadedPlaylist;
                String playlistId = null;
                // Expansion needs a loaded playlist; without one the request ends at once as
                // ERROR_EXPANDING with no file name or id.
                if (playlist != null) {
                    playlistId = playlist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Get ids of resources to be used for expansion.
                final int filesResId = intent
                        .getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(
                        EXTRA_TITLES_RES_ID, 0);
                final int descrResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent
                        .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                final boolean autoSave;
                // A null file name passes this test, so autoSave is still read; savePlaylist later
                // rejects the null name and reports ERROR_SAVING.
                if (!"".equals(filename)) {
                    autoSave = intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                } else {
                    autoSave = false;
                }

                Playlist finishedPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                else {
                    Resources res;
                    if (playlist != null && (res = getResources()) != null) {
                        // The expander gets only the id and name, so the art and asset fields are
                        // copied across below before expanding.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist
                                .name);
                        if (expander != null) {
                            // Set data source.
                            String[] files = res
                                    .getStringArray(filesResId);
                            String[] titles = res
                                    .getStringArray(titlesResId);
                            String[] descr = res
                                    .getStringArray(descrResId);
                            String[] trackTypes = res
                                    .getStringArray(trackTypesResId);
                            expander.backgroundAssetFile = playlist.backgroundAssetFile;
                            expander.foregroundAssetFile = playlist.foregroundAssetFile;
                            expander.coverAssetFile = playlist.coverAssetFile;
                            expander.artUrl = playlist.artUrl;
                            // The four arrays are handed over together; the outcome is judged
                            // below by cancellation first, then by whether build() returned null.
                            finishedPlaylist = expander.expand(
                                    files, titles, descr, trackTypes).build();
                        }
                    }
                }
                // Checked before the null test, so a cancelled run reports CANCELLED_EXPANDING
                // even if a playlist was built.
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (finishedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService hears of the new playlist before loadedPlaylist is replaced and
                    // before the EXPANDED broadcast is sent.
                    AudioService.onPlaylistExpanded(finishedPlaylist);
                    // Say that we're done!
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = finishedPlaylist;
                    broadcast.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, finishedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcast);
                    // The save runs in the same handler call, so its SAVED or error broadcast
                    // always follows the EXPANDED one.
                    if (autoSave) {
                        savePlaylist(finishedPlaylist, filename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again for a valid request, or ERROR_SAVING if
                // loadedPlaylist is null or the file name is null or empty.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(loadedPlaylist, intent
                        .getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL can reach
        // a load or expansion the worker is still running.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() ends the service, which also runs onDestroy(); super still queues the
                // CANCEL intent, and onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the read playlist only when the status ends as FRESH; STALE, NOT_FOUND,
     * ERROR_LOADING, cancellation and failure all return null.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMilliSecs) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load(), so the age is measured from when the load started.
                long ts = System.currentTimeMillis();
                loader.load(this, filename);
                // If load() was cancelled or failed, the status stays LOADING and null is
                // returned.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Worked example: with maxAgeMilliSecs 86400000 and a saved timestamp 90000000
                    // ms before ts, the age 90000000 exceeds the limit, so the status becomes
                    // STALE and nothing is read.
                    long playlistAgeMilliSecs = ts - loader.timestamp;
                    // A negative age, meaning a saved timestamp later than ts, also counts as
                    // stale; a max age of 0 or less skips the check entirely.
                    if (maxAgeMilliSecs > 0 &&
                            (playlistAgeMilliSecs < 0 ||
                                    playlistAgeMilliSecs > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.read(this);
                        // Status turns FRESH only after read() returns; an IOException from read()
                        // goes to the catch and sets ERROR_LOADING instead.
                        setStatus(PlaylistStatus.FRESH);
                        // Notify the service that a new playlist has been loaded.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because FileNotFoundException is a subclass; the
                // reverse order would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the persisted status rather than the field, so it works from any component without a
     * running service; UNKNOWN is returned when nothing was stored.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // The stored text must match a PlaylistStatus constant name, as valueOf throws
            // IllegalArgumentException otherwise.
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Replaces the shared playlist directly, bypassing status and broadcasts; a later EXPAND or
     * SAVE works on whatever was set here.
     */
    static void setCurrentPlaylist(Playlist p) {
        loadedPlaylist = p;
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    /**
     * The field serves broadcasts from this instance; the saved copy serves the static status
     * checks from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void savePlaylist(Playlist p, String filename) {
        // The null and empty checks run before anything is written, so a bad request changes no
        // file and reports ERROR_SAVING with the given name.
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Save the playlist.
            loader = new Playlist.PlaylistLoader(p);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(key, status.name());
                // commit() writes synchronously, so the status is on disk before the next step of
                // the handler runs and any later getStatus call sees it.
                ed.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status name tells receivers which failure or cancellation occurred; the file name and id
     * are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        // Both checks read the persisted status, so they report the last state written even after
        // the service instance has gone.
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        // EXPANDING counts here as well as SAVING because an expansion may go straight on to a
        // save.
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }
}
