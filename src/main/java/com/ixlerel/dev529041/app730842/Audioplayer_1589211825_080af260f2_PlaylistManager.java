/*
 * Runs playlist load, expand and save requests one at a time on the worker thread that
 * IntentService provides, while cancel requests are caught earlier in onStartCommand on the
 * calling thread. Load reads a file through a PlaylistLoader and rejects it when it is too old.
 * Expand rebuilds the current playlist from four string-array resources and can save the result.
 * Save writes the current playlist to a file. All three share the static loadedPlaylist and record
 * each step through setStatus, so a status must be set before any broadcast that reports it.
 */
package com.ixlerel.dev529041.app730842;

import static com.ixlerel.dev529041.app730842.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background worker that loads, expands and saves playlists one intent at a time and reports each
 * outcome by local broadcast. Progress is kept as a PlaylistStatus both in a field and in shared
 * preferences, so the static getStatus, isLoadingOrExpanding, isSavingOrExpanding and isExpanding
 * helpers can be asked from any context.
 */
public class Audioplayer_1589211825_080af260f2_PlaylistManager extends IntentService {
    /**
     * Each ACTION_ and BROADCAST_ name below joins into the string from getActionPrefix plus a
     * suffix such as "action.LOAD"; the EXTRA_ keys use a shorter prefix and do not share it.
     */
    public static final String ACTION_LOAD = "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2" +
        ".PlaylistManager" + ".action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2" +
        ".PlaylistManager" + ".action.SAVE";
    static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra" + ".MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
    static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2" +
        ".PlaylistManager" + ".broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2" +
        ".PlaylistManager" + ".broadcast.PLAYLIST_SAVED";
    private static final String ACTION_EXPAND = "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2" +
        ".PlaylistManager" + ".action.EXPAND";
    static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra" + ".DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra" + ".SAVE_AFTER_EXPANDING";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2" + ".PlaylistManager" + ".broadcast.PLAYLIST_EXPANDED";
    static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";
    static final String BROADCAST_ERROR = "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2" +
        ".PlaylistManager" + ".broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2" + ".PlaylistManager" + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_CANCEL = "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2" +
        ".PlaylistManager" + ".action.CANCEL";
    /**
     * Used only when a load intent has no max-age extra: 86,400,000 ms is 24 hours.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    /**
     * Static, so it outlives any one service instance and is shared by load, expand and save as
     * well as by getCurrentPlaylist and setCurrentPlaylist callers.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy read and cancel these from the main thread
     * while onHandleIntent assigns them on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by a cancel intent in onStartCommand and checked by the load and expand branches.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Created in onCreate, which runs before any intent is handled, so every broadcast helper can
     * use it.
     */
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1589211825_080af260f2_PlaylistManager() {
        super("Audioplayer_1589211825_080af260f2_PlaylistManager");
    }

    /**
     * Returns the playlist only when the file loaded, was not cancelled or failed, and passed the
     * age check. Otherwise it returns null with a status of STALE, NOT_FOUND or ERROR_LOADING, or
     * with LOADING left in place when the loader itself was cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The clock is read before loading, so the age is measured from when the request
                // started, not from when reading finished.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // A max age of 0 or less turns the check off. Example with the default: a
                    // timestamp 90,000,000 ms before now gives an age above 86,400,000, so the
                    // result is STALE and null. A timestamp in the future gives a negative age and
                    // is also STALE.
                    if (maxAgeMilliSecs > 0L && (age < 0 || age > maxAgeMilliSecs)) {
                        setStatus(STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this catch must stay ahead of the
                // general one. A missing file becomes NOT_FOUND without a stack trace.
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Passes a max age of 0, so playlists loaded through this intent are never rejected as stale.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589211825_080af260f2_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads what saveStatus committed, so any context can check progress without reaching the
     * service instance. It falls back to UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
            "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            // The stored value is always written with name(), so valueOf gets back the same
            // constant.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The trailing dot lets callers match or build the full action and broadcast names by
     * appending a suffix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2.PlaylistManager.";
    }

    /**
     * Lets other code set the playlist that a later save or expand request will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips writing and goes straight to
     * ERROR_SAVING with an error broadcast. Only a completed save sends BROADCAST_PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field, which error broadcasts read, and the preference, which the static helpers
     * read, in step.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so the new status is visible to getStatus callers as soon as
     * setStatus returns.
     */
    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(
            "com.ixlerel.dev529041.app730842.Audioplayer_1589211825_080af260f2.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Filename and id are added only when non-null, so receivers must allow either extra to be
     * missing.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status was set last, which is why every caller calls setStatus first.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == EXPANDING;
    }

    /**
     * Both checks read the preference, so they reflect the last status any instance recorded, even
     * after that instance is gone.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == LOADING || status == EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == SAVING || status == EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A local broadcaster, so these broadcasts reach only receivers inside this app process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running or pending loader is marked cancelled, except during SAVING so that a save in
        // progress is not flagged. The expander is cancelled in any state.
        if (status != SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles one intent at a time on the worker thread. Each branch sets an in-progress status
     * first and ends with exactly one outcome status and its broadcast. The save branch sends none
     * on success when it is reached through expand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        String playlistId;
        String filename;
        long maxAgeMilliSecs;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means the one-day default, while createLoadIntent sends 0, which
                // means no age limit.
                maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    // Cancellation can come from the flag, the loader or a leftover expander, and
                    // it takes priority over any playlist that was loaded.
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    //noinspection ConstantConditions
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            //noinspection ConstantConditions
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored statically before the broadcast goes out, so receivers
                                // can fetch it with getCurrentPlaylist.
                                loadedPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing loaded, such as STALE or
                            // NOT_FOUND.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(broadcast);
                        }
                    }
                } else {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the current static playlist, so a load or setCurrentPlaylist
                // call must come first. Otherwise the request ends in ERROR_EXPANDING with no id.
                setStatus(EXPANDING);
                Playlist source = loadedPlaylist;
                if (source != null) {
                    playlistId = source.id;
                    // Each resource id defaults to 0 when its extra is absent.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final Resources res = getResources();
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a filename that is not empty. A null filename
                    // still passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpansion = ((!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // Checked before any resources are read, so a cancel that arrived earlier
                    // skips the build completely.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        playlist = null;
                        return;
                    } else {
                        //noinspection ConstantConditions
                        if (source != null && res != null) {
                            expander = new Playlist.PlaylistExpander(source.id, source.name);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descs = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The expander is built from only the id and name, so the asset
                                // and art fields are copied across here to keep them in the
                                // expanded playlist.
                                expander.backgroundAssetFile = source.backgroundAssetFile;
                                expander.foregroundAssetFile = source.foregroundAssetFile;
                                expander.coverAssetFile = source.coverAssetFile;
                                expander.artUrl = source.artUrl;
                                // The four arrays are passed in a fixed order: files, titles,
                                // descriptions, track types.
                                playlist = expander.expand(files, titles, descs, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // Checked after building, because onStartCommand or onDestroy can cancel the
                    // expander while expand is running.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        //noinspection ConstantConditions
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the shared playlist before the broadcast, so receivers and
                            // a later save see the expanded version.
                            loadedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                        // Runs only after the expanded broadcast, so receivers get
                        // BROADCAST_PLAYLIST_EXPANDED before any saved or error broadcast.
                        if (saveAfterExpansion) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever loadedPlaylist holds at this moment, so a null or outdated
                // playlist comes from earlier calls rather than from this intent.
                setStatus(SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the calling thread before the intent is queued, so a cancel reaches a loader or
     * expander that is still busy inside onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if(loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            // Asks the service to stop after cancelling.
            stopSelf();
        }
        // The cancel intent is still passed to IntentService and queued, and onHandleIntent then
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
