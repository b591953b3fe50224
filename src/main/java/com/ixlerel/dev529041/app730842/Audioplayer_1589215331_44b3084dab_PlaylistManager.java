/*
 * Runs playlist load, expand and save requests as an IntentService, one at a time on a worker
 * thread, and reports each outcome as a local broadcast. Static helpers build request intents and
 * read the stored status, so other components can check progress without binding. Each step
 * records a PlaylistStatus in a volatile field and in private shared preferences, and the error
 * and not-loaded broadcasts carry whichever status was set just before them. The playlist from a
 * load or expand is kept in a static field that later expand and save requests use. Cancel
 * requests are caught in onStartCommand on the main thread, so they reach a loader or expander
 * that is already running.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589215331_44b3084dab_PlaylistManager extends IntentService {
    /**
     * Serves as the shared preferences file name and, through PREFIX, as the base of every action
     * and broadcast name.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager";

    private static final String PREFIX = PREFS_NAME + ".";

    // Intent extras use a shorter prefix than actions and broadcasts.
    private static final String EXTRA_PREFIX = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.";

    private static final String KEY_STATUS = "STATUS";
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";

    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel request in onStartCommand and never cleared here, so it affects every
     * later load or expand this instance handles.
     */
    private volatile boolean cancelled;

    /**
     * Removing "PlaylistManager." from PREFIX and appending "PlaylistManager.action.LOAD" gives
     * the same string as PREFIX + "action.LOAD"; the other three actions follow the same pattern.
     */
    private static final String ACTION_LOAD = PREFIX.replace("PlaylistManager.", "") + "PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = PREFIX.replace("PlaylistManager.", "") + "PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = PREFIX.replace("PlaylistManager.", "") + "PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = PREFIX.replace("PlaylistManager.", "") + "PlaylistManager.action.CANCEL";

    private static final String BROADCAST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist; a load intent without this
     * extra would fall back to one day.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589215331_44b3084dab_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing or unreadable, or when the loader ends
     * cancelled or failed. Each outcome except the last sets its own status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist nextPlaylist = null;
        // Stored in the field, not a local, so onStartCommand and onDestroy can mark this loader
        // cancelled while load runs.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Read before load, so the age is measured from when loading started.
                long now = System.currentTimeMillis();

                loader.load(this, filename);

                // If the loader is cancelled or failed, status stays as the caller left it
                // (LOADING) and null is returned.
                if ((!loader.isCancelled()) && (!loader.isFailed())) {
                    long age = now - loader.timestamp;

                    // With maxAgeMillisecs of one day, a file stamped two hours ago is accepted,
                    // while one stamped later than now (negative age) is STALE; a value of 0 or
                    // less accepts any timestamp.
                    if (maxAgeMillisecs <= 0 || age >= 0 && age <= maxAgeMillisecs) {
                        nextPlaylist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // Runs before onHandleIntent stores the playlist in currentPlaylist and
                        // sends BROADCAST_LOADED.
                        AudioService.onPlaylistLoaded(nextPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return nextPlaylist;
    }

    /**
     * Sets SAVED and sends BROADCAST_SAVED on success; a null playlist, a null or empty filename,
     * or an IOException leads to ERROR_SAVING and an error broadcast, which leaves out the
     * filename extra when it is null.
     */
    private void savePlaylist(Playlist nextPlaylist, String filename) {
        boolean error = false;

        if (nextPlaylist == null || filename == null || "".equals(filename)) {
            error = true;
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the field, so onDestroy, which skips the loader while status is SAVING,
            // sees this save-mode loader.
            loader = new Playlist.PlaylistLoader(nextPlaylist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so the new status is on disk before the broadcast that follows
     * setStatus.
     */
    private void writeStatus(String statusKey, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString(statusKey, status.name());
                editor.commit();
            }
        }
    }

    private void setStatus(PlaylistStatus nextStatus) {
        status = nextStatus;
        writeStatus(KEY_STATUS, status);
    }

    /**
     * Returns UNKNOWN when nothing has been stored. A stored name that matches no constant would
     * make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            if (sharedPreferences.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Static, so it outlives each service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist callers for the life of the process.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1589215331_44b3084dab_PlaylistManager() {
        super(Audioplayer_1589215331_44b3084dab_PlaylistManager.class.getSimpleName());
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * Reads the stored status rather than the field, so it works from any context even when the
     * service is not running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private LocalBroadcastManager broadcastManager;

    /**
     * IntentService calls onCreate before any intent is handled, so broadcastManager is ready for
     * every broadcast helper.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone; otherwise a loader that is running or pending is
        // marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // Set before the filename is checked; an empty filename then overwrites it with
            // ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // One day is used only when the extra is absent; newLoadIntent always supplies 0.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            boolean error = false;

            if (filename == null || "".equals(filename)) {
                error = true;
            } else {
                Playlist nextPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                // Checked before the result, so a cancel request during the load reports
                // CANCELLED_LOADING even if a playlist was read.
                if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (nextPlaylist != null) {
                    if (nextPlaylist != null) {
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(BROADCAST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending so receivers calling getCurrentPlaylist already
                        // see the new playlist.
                        currentPlaylist = nextPlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, nextPlaylist.id);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();

                    broadcastIntent.setAction(BROADCAST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the loader ended
                    // cancelled or failed.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }

            if (error) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else {
                // Captured up front so the cancel and error broadcasts below can name the playlist
                // being expanded.
                String playlistId = currentPlaylist.id;
                Playlist nextPlaylist = null;
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // "".equals(null) is false, so a null filename still passes this test when the
                // flag is set, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // An earlier cancel request stops the expand before any resources are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();

                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);

                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The four resource arrays are passed in the same order as their IDs;
                            // resource ID extras default to 0 when absent.
                            nextPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancel during expand wins over a built playlist, and currentPlaylist is left
                // unchanged.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (nextPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // Receives the expanded playlist; currentPlaylist is replaced only afterwards.
                    AudioService.onPlaylistExpanded(nextPlaylist);

                    if (nextPlaylist != null) {
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(BROADCAST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = nextPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, nextPlaylist.id);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // Saving runs after EXPANDED is set and broadcast, so its own SAVING and SAVED
                    // or ERROR_SAVING statuses follow it.
                    if (saveAfterExpanding) {
                        savePlaylist(nextPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again on valid input; with no current playlist it goes
            // straight to ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(currentPlaylist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand.
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Takes its status extra from the current field, so callers must call setStatus before it;
     * null filename or playlist ID leaves that extra out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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

                stopSelf();
            }
        }

        // The cancel intent is still queued by the superclass and reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Exposes the base string shared by the preferences name and the action and broadcast names.
     */
    public static String getPrefix() {
        return PREFIX;
    }
}
