/*
 * Loads, expands and saves playlists on the worker thread of an IntentService, reporting each
 * outcome through local broadcasts and persisting a status name in shared preferences.
 * onHandleIntent dispatches on the action: LOAD reads a file through PlaylistLoader and checks its
 * age, EXPAND builds a larger playlist from four string-array resources through PlaylistExpander,
 * and SAVE writes the current playlist. A loaded or expanded playlist is handed to AudioService
 * and kept in a static field that EXPAND, SAVE and other classes read. Cancellation arrives in
 * onStartCommand on the main thread before the intent is queued, so it can flag a loader or
 * expander that is already running. Static helpers read the persisted status so code outside the
 * service can tell whether it is busy.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev529041.app730842.Playlist.PlaylistExpander;
import com.ixlerel.dev529041.app730842.Playlist.PlaylistLoader;
import com.ixlerel.dev529041.app730842.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589213923_9fb047c5f0_PlaylistManager extends IntentService {

    /**
     * Request actions handled by onHandleIntent; CANCEL is acted on in onStartCommand instead.
     */
    static final String ACTION_LOAD = "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent through LocalBroadcastManager, so only receivers in this process see
     * them.
     */
    static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String ACTION_ERROR = "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.ERROR";

    static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * PREFS_NAME equals getPrefix() without its trailing dot; PREF_STATUS holds a PlaylistStatus
     * name.
     */
    static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager";
    static final String PREF_STATUS = "STATUS";

    private LocalBroadcastManager localBroadcaster;

    /**
     * Static, so it outlives each service instance within the process; it is replaced after a
     * successful load or expand and is the source for EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy touch these fields on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL request; LOAD checks it after loading and EXPAND checks it before
     * expanding.
     */
    private volatile boolean cancelled;

    public Audioplayer_1589213923_9fb047c5f0_PlaylistManager() {
        super("Audioplayer_1589213923_9fb047c5f0_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file however old it is; the one-day default in
     * onHandleIntent applies only when this extra is absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589213923_9fb047c5f0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns null when the loader is cancelled or fails, when the file is stale, or when it is
     * missing or unreadable; the status set here tells those cases apart.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist pl = null;
        long start;
        long age;

        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                start = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: start 100000, timestamp 40000 gives an age of 60000, accepted under
                    // a one-day limit; a timestamp later than start gives a negative age, which is
                    // STALE unless the limit is 0 or less.
                    age = start - loader.timestamp;
                    if (maxAgeMillis <= 0
                            || (age >= 0
                            && age <= maxAgeMillis)) {
                        pl = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent checks for
                        // cancellation or sends any broadcast.
                        AudioService.onPlaylistLoaded(pl);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Returns UNKNOWN when no status has been written yet; Enum.valueOf throws
     * IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as busy for both loading and saving, since an expansion can end by saving.
     */
    static boolean isBusyLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isBusySaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While saving, a running loader is left alone so the write can finish; an active expander is
     * cancelled either way.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            // Stop loading if not saving
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs one queued intent at a time on the worker thread, so the LOAD, EXPAND and SAVE branches
     * never overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading and goes to ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist pl = loadPlaylist(filename, maxAge);
                    // Cancellation takes precedence over a result, so a playlist already passed to
                    // AudioService in loadPlaylist is not stored as current when a cancel lands
                    // during the load.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                    else if (pl != null) {
                        if (pl != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers calling getCurrentPlaylist
                            // see the new playlist.
                            currentPlaylist = pl;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                            localBroadcaster.sendBroadcast(broadcast);
                        }
                    }
                    else {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries NOT_FOUND, STALE or ERROR_LOADING from loadPlaylist; if the
                        // loader failed without an exception, the status is still LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        localBroadcaster.sendBroadcast(broadcast);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works on a snapshot of the shared playlist so a concurrent setCurrentPlaylist
                // cannot swap it mid-expansion.
                Playlist orig = currentPlaylist;
                if (orig != null) {
                    final String pid = orig.id;
                    Playlist expanded = null;
                    // Missing extras default to 0, and Resources.getStringArray throws
                    // NotFoundException for that id, so all four resource ids must be supplied.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this empty-string test; savePlaylist then rejects it
                    // and reports ERROR_SAVING with an error broadcast.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, orig.id);
                        return;
                    }
                    else if (orig != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Assigned to the field before expand runs so onStartCommand and
                            // onDestroy can cancel it while it works.
                            expander = new PlaylistExpander(orig.id, orig.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                PlaylistExpander builder = expander;
                                // The art and asset references carry over from the original
                                // playlist; only the tracks come from the resource arrays.
                                builder.backgroundAssetFile = orig.backgroundAssetFile;
                                builder.foregroundAssetFile = orig.foregroundAssetFile;
                                builder.coverAssetFile = orig.coverAssetFile;
                                builder.artUrl = orig.artUrl;
                                expanded = builder
                                        .expand(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after expand returns, so a cancel during expansion discards any
                    // result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, pid);
                    }
                    else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            localBroadcaster.sendBroadcast(broadcast);
                        }
                        // The save follows the EXPANDED broadcast, so the status moves EXPANDED,
                        // SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, pid);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever is in the static field; when it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME) );
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * The field feeds this instance's broadcasts; the preference feeds the static helpers used by
     * other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref(PREF_STATUS, status);
    }

    /**
     * Runs on the main thread for every startService call; for CANCEL it flags the work now rather
     * than waiting behind the queued intents, and the CANCEL intent is still queued to
     * onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Replaces the loader field with one wrapping the playlist, so a cancel or onDestroy during
     * the save acts on this writer; any invalid argument or IOException ends in ERROR_SAVING.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(pl);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The error broadcast omits the filename extra when the filename is null.
        sendErrorBroadcast(filename, null);
    }

    /**
     * commit writes synchronously, so the status is stored before the broadcast that follows it
     * and before the next status change.
     */
    private void saveStatusPref(String pref, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(pref, status.name());
                editor.commit();
            }
        }
    }

    private void sendPlaylistSavedBroadcast(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcaster.sendBroadcast(broadcast);
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read the outcome from this status; the filename and playlist id are added only
        // when non-null.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcaster.sendBroadcast(broadcast);
    }

    /**
     * Matches the leading part of the ACTION_ strings and of PREFS_NAME, but not the EXTRA_ keys,
     * which use a shorter prefix.
     */
    public static String getPrefix() { return "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager."; }
}
