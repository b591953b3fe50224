/*
 * Runs playlist jobs on a background worker queue: loading a saved playlist from a file, expanding
 * the current playlist with track data from string-array resources, and saving it. Each job
 * records its progress through setStatus, which keeps the value in a field and in shared
 * preferences, so other components can query it through the static readStatus helpers. Results go
 * out as local broadcasts carrying the file name, playlist id or status name. The loaded or
 * expanded playlist is kept in a static field shared with callers. A cancel request arriving
 * through onStartCommand flags the running loader or expander and stops the service.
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

public class Audioplayer_1589213750_9f60ffb684_PlaylistManager extends IntentService {

    /**
     * Prefix for every action and broadcast name below; getPrefix exposes it so receivers can
     * build matching filters.
     */
    private static final String PREFIX = "com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.";

    /**
     * Preferences file where the latest job status is persisted under PREF_STATUS.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager";

    // Actions
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    // Extras
    private static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842" + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842" + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842" + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842" + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Maximum accepted age of a saved playlist in milliseconds; zero or a negative value turns the
     * staleness check in loadPlaylist off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842" + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842" + ".PlaylistManager.extra.STATUS";

    // Broadcast actions
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_ERROR = PREFIX + "broadcast.ERROR";

    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives a single service instance and is shared with callers; it is replaced
     * by each successful load or expand, and EXPAND and SAVE jobs read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced by each load or save job on the worker thread and reached from onStartCommand and
     * onDestroy on the main thread to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last status; broadcasts read it to fill EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1589213750_9f60ffb684_PlaylistManager() {
        super("Audioplayer_1589213750_9f60ffb684_PlaylistManager");
    }

    /**
     * Passing a max age of 0 disables the staleness check, so a saved playlist of any age is
     * accepted; the 24-hour default in onHandleIntent applies only when this extra is absent.
     */
    static Intent buildLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589213750_9f60ffb684_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when loading is cancelled or fails, when the file is missing or unreadable, or
     * when the saved copy is too old; in those cases the status set here, or LOADING left by the
     * caller, explains why.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long loadTime = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = loadTime - loader.timestamp;
                    // A negative age means the saved timestamp is later than now and is also
                    // treated as stale. Example: maxAge 86,400,000 and a file saved 90,000,000 ms
                    // ago give age 90,000,000 > maxAge, so the status becomes STALE and null is
                    // returned.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service is told first; the LOADED broadcast follows in
                        // onHandleIntent.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // The caller then broadcasts NOT_LOADED with NOT_FOUND as the status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Reads the status persisted by setStatus, so any component can check it without reaching the
     * service instance; UNKNOWN when nothing was stored yet. The stored text must match a
     * PlaylistStatus constant name, since Enum.valueOf rejects others.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences config = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (config != null && config.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(config.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Moves the status through SAVING to SAVED and broadcasts PLAYLIST_SAVED. A null playlist, a
     * null or empty file name, or an IOException instead ends with ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean success = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The playlist set here is the one the next EXPAND or SAVE job works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Lets callers avoid queuing a second load while one is loading or expanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // a job still running in onHandleIntent. The intent is still passed to super and queued,
        // and onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone, so a save in progress is not cancelled when the
        // service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The field feeds this instance's broadcasts, and the persisted copy feeds readStatus for
     * other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The default 1000 * 60 * 60 * 24 = 86,400,000 ms applies only when the intent has
                // no max-age extra.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L); // By default the saved playlist expires after 24 hours.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Cancellation is checked before the result, so a cancelled load reports
                    // CANCELLED_LOADING even when a playlist came back.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist == null) {
                        Intent reply = new Intent();
                        reply.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        reply.addCategory(Intent.CATEGORY_DEFAULT);
                        reply.putExtra(EXTRA_STATUS, status.name());
                        reply.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(reply);
                    } else if (playlist != null) {
                        Intent reply = new Intent();
                        reply.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                        reply.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast, so receivers calling getCurrentPlaylist see
                        // the new playlist.
                        currentPlaylist = playlist;
                        reply.putExtra(EXTRA_FILENAME, fileName);
                        reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(reply);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Needs a loaded currentPlaylist. Without one, the request ends as
                // ERROR_EXPANDING. The expander takes the current playlist's asset and art fields
                // and is given four string arrays from resources.
                setStatus(PlaylistStatus.EXPANDING);
                boolean error = false;
                Playlist playlist = null;
                // A local snapshot, so a setCurrentPlaylist call from another thread cannot swap
                // the playlist during this job.
                Playlist current = currentPlaylist;
                String currentPlaylistId = null;
                if (current != null) {
                    currentPlaylistId = current.id;
                    // Missing resource extras default to 0, which is not a valid resource id, and
                    // getStringArray then throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes the empty-string test, so saving is still requested
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before expanding starts ends the job here with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else if (current != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(current.id, current.name);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The asset and art fields are copied from the current playlist so
                                // the expanded playlist keeps them; the four arrays supply the
                                // tracks.
                                Playlist.PlaylistExpander playlistExpander = expander;
                                playlistExpander.backgroundAssetFile = current.backgroundAssetFile;
                                playlistExpander.foregroundAssetFile = current.foregroundAssetFile;
                                playlistExpander.coverAssetFile = current.coverAssetFile;
                                playlistExpander.artUrl = current.artUrl;
                                playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    } else {
                        error = true;
                    }
                    // Cancellation wins over any result the expander returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist == null && !error) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent reply = new Intent();
                            reply.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            reply.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before receivers are
                            // told.
                            currentPlaylist = playlist;
                            reply.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(reply);
                        }
                        // On this path the status goes EXPANDED, then SAVING, then SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {  // error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; if none was loaded or expanded, savePlaylist
                // gets null and reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * commit writes synchronously, so the value is stored before setStatus returns and a later
     * readStatus on any thread sees it.
     */
    private void persistStatus(String key, PlaylistStatus value) {
        SharedPreferences config = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (config != null) {
            SharedPreferences.Editor editor = config.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS carries the status set just before the call, which is how receivers tell
     * cancellation from failure; the file name and playlist id are added only when known.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
