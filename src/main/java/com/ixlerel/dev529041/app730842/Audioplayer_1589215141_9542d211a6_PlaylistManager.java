/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step goes through setStatus, which
 * keeps the status field and a SharedPreferences entry in step, so other components can poll
 * progress through getStatus and the is* helpers. A loaded or expanded playlist becomes the static
 * current playlist, and later expand and save requests work on it, so one must be set first by a
 * load or by setCurrentPlaylist. Cancel requests are handled on the main thread in onStartCommand,
 * which flags the worker and marks its loader or expander so the running request stops early.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1589215141_9542d211a6_PlaylistManager extends IntentService {
    /**
     * This prefix is shared by the preference file, action and broadcast names, while the extras
     * use a different, shorter prefix.
     */
    private static final String PACKAGE_NAME =
        "com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager";
    private static final String PREFERENCE_MANAGER = PACKAGE_NAME;
    private static final String PREFERENCE_STATUS = "STATUS";

    private static final String ACTION_LOAD = PACKAGE_NAME + ".action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE_NAME + ".action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE_NAME + ".action.SAVE";
    private static final String ACTION_CANCEL = PACKAGE_NAME + ".action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PACKAGE_NAME + ".broadcast.ERROR";

    private static final String EXTRA_FILENAME =
        "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISEC =
        "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
        "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
        "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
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

    /**
     * This default is used only when a load intent carries no max-age extra, and 86400000 ms is 24
     * hours. createLoadIntent always passes 0, which turns the age check off.
     */
    private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISEC = 86400000L;

    /**
     * Set on the main thread and read on the worker thread, hence volatile. Nothing resets it, so
     * it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the latest load or save, so that onStartCommand and onDestroy can mark
     * it cancelled from outside the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so it outlives each service instance, which IntentService stops once its queue is
     * empty. Loads and expands replace it, and saves read it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1589215141_9542d211a6_PlaylistManager() {
        super("Audioplayer_1589215141_9542d211a6_PlaylistManager");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service quits the IntentService looper, so requests queued behind
                // the current one are dropped as well.
                stopSelf();
            }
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
        // While the status is SAVING the loader is writing a file and is left alone. Otherwise a
        // running or pending load is marked cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null)) {
            if (loader.isRunning() || loader.isPending()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Creates an intent that makes this service load the playlist stored in the given file.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(context, Audioplayer_1589215141_9542d211a6_PlaylistManager.class);
        intent.setAction(ACTION_LOAD);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 skips the staleness test in loadPlaylist, so a file of any age is
        // accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISEC, 0L);
        return intent;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISEC, DEFAULT_PLAYLIST_MAX_AGE_MILLISEC);
                // A null or empty file name fails at once with ERROR_LOADING, before any loader is
                // created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAge);
                // cancelled while loading
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null
                    && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(filename, null);
                    return;
                }
                // A null playlist here carries its reason in the broadcast status: STALE,
                // NOT_FOUND, ERROR_LOADING, or still LOADING if the loader reported failure
                // without throwing.
                if (playlist != null) {
                    final Intent response = new Intent();
                    response.setAction(BROADCAST_PLAYLIST_LOADED);
                    response.addCategory(Intent.CATEGORY_DEFAULT);
                    // make it the current playlist
                    currentPlaylist = playlist;
                    response.putExtra(EXTRA_FILENAME, filename);
                    response.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(response);
                } else {
                    // playlist is null
                    final Intent response = new Intent();
                    response.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    response.addCategory(Intent.CATEGORY_DEFAULT);
                    // Puts the status into the Intent
                    response.putExtra(EXTRA_STATUS, status.name());
                    response.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(response);
                }

            } else if (ACTION_EXPAND.equals(action)) { // Expand
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding starts from the current playlist, which was set by an earlier load, an
                // earlier expand or setCurrentPlaylist.
                final Playlist playlist = currentPlaylist;
                String playlistId;
                if (playlist != null) {
                    playlistId = playlist.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                    return;
                }
                // A missing extra gives 0, which is not a valid resource id, so the getStringArray
                // calls in handleActionExpand need all four extras.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A save needs the flag and a name other than the empty string. A null name passes
                // this test, but savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                final Playlist expandedPlaylist = handleActionExpand(playlist,
                    filesResId, titlesResId, descrResId, typesResId);
                // A cancel before expanding was already reported by handleActionExpand().
                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    return;
                }
                // cancelled while expanding
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // notify AudioService that the playlist was expanded
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    final Intent response = new Intent();
                    response.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    response.addCategory(Intent.CATEGORY_DEFAULT);
                    // make it the current playlist
                    currentPlaylist = expandedPlaylist;
                    response.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(response);
                    // save to internal storage
                    if (saveAfterExpanding) {
                        // The save moves the status on to SAVING, then to SAVED or ERROR_SAVING,
                        // so EXPANDED is only stored briefly.
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    // expandedPlaylist is null
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) { // Save
                // The status is set here and again inside savePlaylist. A null current playlist or
                // an empty name ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) { // Cancel
                // This is handled in onStartCommand()
            }
        }
    }

    /**
     * Loads a playlist from the given file. Returns null if it is older than
     * <code>maxAge</code> (when positive), missing or could not be read.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        // A new loader is made for each load and stored in the field, so the cancel paths can
        // reach it while load() runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load(), so the age compares the file's stored timestamp with the
                // moment loading began.
                final long startTime = System.currentTimeMillis();
                loader.load(this, filename);
                // only use the result if loading was neither cancelled nor failed
                if (!(loader.isCancelled() || loader.isFailed())) {
                    final long age = startTime - loader.timestamp;
                    // For example, with maxAge 86400000 and a timestamp 90000000 ms before
                    // startTime, age is 90000000 > maxAge, so the result is STALE and null. A
                    // timestamp in the future gives a negative age, which is also STALE. With
                    // maxAge 0 neither test runs.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // read is called only after the age check has passed, and AudioService is told
                    // only about a playlist that was actually read.
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // notify AudioService that a playlist was loaded
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // This clause comes before the general IOException, which FileNotFoundException
                // extends, so a missing file gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Expands the given playlist with the tracks from the given string array resources.
     */
    private Playlist handleActionExpand(final Playlist playlistOriginal, final int filesResId,
        final int titlesResId, final int descrResId, final int typesResId) {
        // A cancel that arrived before expanding began is broadcast here. onHandleIntent then sees
        // CANCELLED_EXPANDING and returns without sending a second error.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendError(null, playlistOriginal.id);
            return null;
        }
        Playlist playlistExpanded = null;
        if (playlistOriginal != null) {
            final Resources res = getResources();
            if (res != null) {
                expander = new Playlist.PlaylistExpander(playlistOriginal.id, playlistOriginal.name);
                if (expander != null) {
                    // Set list parameters before expanding
                    final String[] files = res.getStringArray(filesResId);
                    final String[] titles = res.getStringArray(titlesResId);
                    final String[] descriptions = res.getStringArray(descrResId);
                    final String[] trackTypes = res.getStringArray(typesResId);
                    // The art url is copied over because the expander is built from only the
                    // original's id and name.
                    expander.artUrl = playlistOriginal.artUrl;
                    // Expand the playlist into the expander
                    playlistExpanded = expander.expand(files, titles, descriptions, trackTypes).build();
                }
            }
        }
        return playlistExpanded;
    }

    /**
     * Saves a playlist to the given file.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // Every failure falls through to the ERROR_SAVING broadcast at the end: a null playlist, a
        // null or empty name, or an IOException.
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                // This replaces the loader field. A cancel in onStartCommand marks this save
                // loader too, whereas onDestroy skips it while the status is SAVING.
                loader = new Playlist.PlaylistLoader(playlist);
                if (loader == null) {
                    return;
                }
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
    }

    /**
     * Every change is also written to shared preferences, so the static getStatus can read it from
     * other components even after this service is destroyed.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREFERENCE_STATUS, newStatus);
    }

    /**
     * Lets other classes match this service's action and broadcast names, but not its extras,
     * which use a different prefix.
     */
    public static String getPackagePrefix() {
        return PACKAGE_NAME + ".";
    }

    /**
     * Broadcasts that <code>filename</code> was saved.
     */
    private void sendPlaylistSaved(final String filename) {
        final Intent response = new Intent();
        response.setAction(BROADCAST_PLAYLIST_SAVED);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(response);
    }

    /**
     * commit writes synchronously on the worker thread, so the stored status is current before the
     * request goes on to its next step.
     */
    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences settings =
            getSharedPreferences(PREFERENCE_MANAGER, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns the last status written by setStatus, or UNKNOWN if none was ever stored. valueOf
     * throws IllegalArgumentException if the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(final ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings =
            cw.getSharedPreferences(PREFERENCE_MANAGER, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(PREFERENCE_STATUS)) {
                result = PlaylistStatus.valueOf(
                    settings.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * The current status travels with every error, so receivers can tell load, expand, save and
     * cancel failures apart. The file name and playlist id are added only when they are known.
     */
    private void sendError(final String filename, final String playlistId) {
        final Intent response = new Intent();
        response.setAction(BROADCAST_ERROR);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        // Puts the status into the Intent
        response.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            response.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            response.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(response);
    }

    /**
     * These static accessors let other components read or replace the shared current playlist
     * without starting the service.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the stored status, so they report what the last request left behind even
     * when the service is not running.
     */
    static boolean isExpanding(final ContextWrapper cw) {
        if (getStatus(cw) == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * True while a save or an expand is recorded. A save that follows an expand goes from EXPANDED
     * to SAVING, so it stays covered.
     */
    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }
}
