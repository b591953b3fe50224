/*
 * An IntentService that loads a playlist from a file, expands the current playlist with string
 * arrays from resources, and saves it. Each outcome is reported through local broadcasts. Work
 * intents run one at a time on the service's worker thread. ACTION_CANCEL is caught in
 * onStartCommand on the main thread, so it can mark the running loader or expander as cancelled.
 * The current playlist sits in a static field used by load, expand and save. Every status change
 * is persisted to shared preferences, so the static query methods can read progress from any
 * ContextWrapper.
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

public class Audioplayer_1589215027_1c510c8504_PlaylistManager extends IntentService {
    /**
     * Each action and broadcast string begins with this prefix, followed by "action." or
     * "broadcast.". getActionPrefix exposes it so receivers can match them.
     */
    private static final String ACTION_PREFIX =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.";
    private static final String ACTION_LOAD =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.action.CANCEL";
    private static final String ACTION_PLAYLIST_SAVED =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.ERROR";
    private static final String ACTION_PLAYLIST_LOADED =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * The extra keys use a shorter prefix without the Audioplayer segment, so they do not begin
     * with ACTION_PREFIX.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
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

    private static final String PREFERENCE_NAME =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Zero turns off the staleness check, because loadPlaylist tests it only when maxAgeMillis >
     * 0. MAX_AGE_LONG is 86400000 ms, which is 24 hours, and is the default when a load intent
     * lacks the extra.
     */
    private static final long MAX_AGE_NONE = 0L;
    private static final long MAX_AGE_LONG = 86400000L;

    /**
     * These are volatile because onStartCommand and onDestroy read them on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander builder;

    /**
     * This is the in-memory copy of the last status. broadcastError and the not-loaded broadcast
     * read it for EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * ACTION_CANCEL sets this flag in onStartCommand, and the load and expand branches check it.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcaster;

    /**
     * This field is static, so it outlives a single service instance. It is written on a
     * successful load, after an expansion, and through setSharedPlaylist.
     */
    private static Playlist sharedPlaylist;

    public Audioplayer_1589215027_1c510c8504_PlaylistManager() {
        super("Audioplayer_1589215027_1c510c8504_PlaylistManager");
    }

    /**
     * MAX_AGE_NONE makes the load accept a file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589215027_1c510c8504_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_NONE);
        return intent;
    }

    /**
     * Returns null on cancellation, loader failure, staleness or an exception. Only the last two
     * set a status here, so after a failure or cancellation the status is still LOADING from
     * onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so age is measured from when the load began.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.isFailed()) {
                    // If cancelled or error, return a null playlist.
                    return playlist;
                }
                // Check staleness using its last modified time.
                long age = now - loader.timestamp;
                // Example: with maxAgeMillis 86400000 and a timestamp 25 hours old, age is
                // 90000000, which is greater than the limit, so the result is STALE. A negative
                // age, meaning a timestamp in the future, also counts as stale.
                if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                    // The loaded playlist is stale, so return a null playlist.
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // The playlist is read only after the staleness check passes, so a stale file is
                // never parsed.
                playlist = loader.read(this);
                setStatus(PlaylistStatus.FRESH);

                // AudioService gets the playlist before onHandleIntent sends the loaded broadcast.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first to report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status and returns UNKNOWN when no status is stored. valueOf throws
     * IllegalArgumentException if the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = contextWrapper.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        if ((sp != null) && sp.contains(KEY_STATUS)) {
            String status = sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(status);
        }
        return playlistStatus;
    }

    public static String getActionPrefix() {return ACTION_PREFIX;}

    /**
     * Lets other code seed the playlist that ACTION_EXPAND and ACTION_SAVE work on.
     */
    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, is reported as ERROR_SAVING before any
        // file is touched.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // This loader wraps the playlist and replaces the field. While the status is SAVING,
        // onDestroy leaves this loader alone.
        loader = new Playlist.PlaylistLoader(playlist);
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
    }

    /**
     * Records the status in memory and in the shared preferences.
     *
     * @param status the new PlaylistStatus
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    /**
     * Called by savePlaylist().
     *
     * @param filename the filename of the saved playlist
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Called by setStatus().
     *
     * @param key   the shared preference key
     * @param value the shared preference value
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences sp = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before the next step of
                // the handler runs.
                editor.commit();
            }
        }
    }

    /**
     * Called for ACTION_LOAD, ACTION_EXPAND and ACTION_SAVE.
     *
     * @param filename   the name of the target file or null; not null e.g. if error is with saving
     * @param playlistId the playlist ID or null; not null e.g. if error is with expanding
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS carries the status set just before the call, so receivers can tell which
        // step failed, for example CANCELLED_EXPANDING or ERROR_SAVING.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * The query methods read the persisted status, so they report the last recorded state even
     * when the service is not running.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        // EXPANDING counts as loading and as saving. With status EXPANDING, isExpanding, isLoading
        // and isSaving all return true.
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast goes through this instance, and onCreate always runs before
        // onHandleIntent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel a load that is still in progress when the service is destroyed.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // Cancel an expansion that is still in progress when the service is destroyed.
        if ((builder != null) && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // MAX_AGE_LONG applies only when the extra is absent. createLoadIntent always
                // supplies MAX_AGE_NONE.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_LONG);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is detected in three ways: the service flag, the loader state,
                    // or the state of a builder left by an earlier expansion.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((builder != null) && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent bi = new Intent();
                            bi.setAction(ACTION_PLAYLIST_LOADED);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is set before the broadcast, so receivers can
                            // fetch it with getSharedPlaylist.
                            setSharedPlaylist(playlist);
                            bi.putExtra(EXTRA_FILENAME, filename);
                            bi.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(bi);
                        }
                    } else {
                        Intent bi = new Intent();
                        bi.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        bi.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here explains the miss: STALE, NOT_FOUND, ERROR_LOADING, or
                        // still LOADING when the loader reported failure or cancellation.
                        bi.putExtra(EXTRA_STATUS, status.name());
                        bi.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(bi);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the shared playlist. Without one, ERROR_EXPANDING is
                // broadcast with neither a filename nor an id.
                Playlist playlist = sharedPlaylist;
                String playlistId = null;
                Playlist expandedPlaylist = null;
                int filesResId;
                int titlesResId;
                int descriptionsResId;
                int typesResId;
                String filename;
                boolean saveAfterExpanding = false;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    playlistId = playlist.id;
                    // Callers must supply all four resource IDs. With the default 0,
                    // getStringArray throws Resources.NotFoundException.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this test because "".equals(null) is false.
                    // savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived before expansion starts ends the intent here, with no
                    // builder created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The builder gets the id and name of the current playlist. The
                                // next lines copy its asset files and art URL, so the expanded
                                // playlist keeps them.
                                builder = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                                if (builder != null) {
                                    String[] urls = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] types = res.getStringArray(typesResId);
                                    builder.backgroundAssetFile = playlist.backgroundAssetFile;
                                    builder.foregroundAssetFile = playlist.foregroundAssetFile;
                                    builder.coverAssetFile = playlist.coverAssetFile;
                                    builder.artUrl = playlist.artUrl;
                                    // The four arrays are passed together to expand, then build
                                    // produces the new playlist.
                                    expandedPlaylist = builder.expand(urls, titles, descriptions, types).build();
                                }
                            }
                        }
                    }
                    // A builder cancelled during expand is reported as CANCELLED_EXPANDING,
                    // whatever expandedPlaylist holds.
                    if ((builder != null) && (builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService gets the expanded playlist before it replaces the shared
                        // playlist and is broadcast.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent bi = new Intent();
                            bi.setAction(ACTION_PLAYLIST_EXPANDED);
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            setSharedPlaylist(expandedPlaylist);
                            bi.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(bi);
                        }
                        if (saveAfterExpanding) {
                            // Saving after expanding moves the status from EXPANDED to SAVING,
                            // then to SAVED or ERROR_SAVING, and sends a second broadcast.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The shared playlist is saved under the filename from the intent. savePlaylist
                // sets SAVING again once its checks pass.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel can reach a loader
        // or builder that the worker thread is still using.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (builder != null) {
                builder.cancel();
            }
            // After marking the work cancelled, the service asks to stop. onDestroy then cancels
            // any loader or builder still pending or running.
            stopSelf();
        }
        // The cancel intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
