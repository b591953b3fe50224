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
 * Manages loading, expanding and saving playlists in background using {@link Playlist.PlaylistLoader} and
 * {@link Playlist.PlaylistExpander}.
 * <p/>
 * <p>
 * Methods can be called on the class to create specialized intents for performing the desired tasks (yet intents can be
 * also built manually). The actions are triggered using intents which are handled asynchronously (one at the time) in
 * the work queue of this service.
 * </p>
 * <p/>
 * <p>
 * When a playlist is loaded or expanded, it's stored as current playlist, {@link AudioService} is informed and a local
 * broadcast is sent to be received by the UI.
 * </p>
 * <p/>
 * <p>
 * While the playlist is loading/expanding/saving the {@link #status} variable records the current state. The state is
 * also stored in the app's preferences so that clients can query what the service is doing at the moment.
 * </p>
 */
public class Audioplayer_1589214112_5b785a72df_PlaylistManager extends IntentService {
    // Job status information
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Current playlist
    private static Playlist currentPlaylist;

    /**
     * Volatile because this field is replaced on the worker thread for each job and read on the
     * main thread by onStartCommand and onDestroy to cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Volatile for the same reason as the loader. It keeps the last expander after its job ends.
     */
    private volatile Playlist.PlaylistExpander expander;

    // Manager to send local broadcasts
    private LocalBroadcastManager broadcastManager;

    // Messages between intents
    static private final String ACTION_PREFIX = "com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.";
    /**
     * Extra keys use a different prefix from the actions and the preferences name. Intents built
     * by hand must use these exact keys.
     */
    static private final String EXTRA_PREFIX = "com.ixlerel.dev529041.app730842.PlaylistManager.";
    /**
     * Preferences file holding the shared status under the key "STATUS".
     */
    static private final String PREFERENCES_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager";
    static private final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    static private final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    static private final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    static private final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    static private final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    static private final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static private final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static private final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static private final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    static private final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    static private final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    static private final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    static private final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    static private final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    static private final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    static private final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static private final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static private final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    // Set when cancellation of the jobs was requested
    private volatile boolean cancelRequested;

    /**
     * The name given to IntentService is used for its worker thread.
     */
    public Audioplayer_1589214112_5b785a72df_PlaylistManager() {
        super("Audioplayer_1589214112_5b785a72df_PlaylistManager");
    }

    /**
     * Creates an intent to load the given playlist filename asyncronously. The playlist is never deemed stale.
     *
     * @param appContext       application context
     * @param filename         filename of the playlist
     * @return intent to execute a loading task to load the playlist
     */
    static Intent createLoadIntent(final Context appContext, final String filename) {

        Intent loadIntent = new Intent(ACTION_LOAD, null, appContext, Audioplayer_1589214112_5b785a72df_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);

        // Zero disables the staleness check. Without this extra, onHandleIntent would use its
        // 24-hour default.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return loadIntent;
    }


    /**
     * Performs a blocking load of the playlist having the given filename on direct
     * behalf of the service.
     *
     * @param filename playlist filename to load
     * @param maxAgeMilliSecs  playlist is deemed stale if it was downloaded more than this
     *                         many milliseconds ago; zero or less disables the check
     */
    private Playlist loadPlaylist(String filename, final long maxAgeMilliSecs) {
        Playlist loadedPlaylist = null;

        // Stored in the field before loading starts, so a CANCEL arriving during the read can mark
        // this loader cancelled.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {

            try {
                // Taken before reading, so the age is measured from when the request started.
                final long now = System.currentTimeMillis();
                // Read the playlist file.
                loader.load(this, filename);
                // A cancelled or failed load returns null and leaves the caller's LOADING status
                // unchanged.
                if (loader.isCancelled() || loader.isFailed()) {
                    // Canceled or failed.
                } else {
                    final long downloadTime = loader.timestamp;
                    // Example: with maxAge 86400000 and a download 90000000 ms ago, the age
                    // exceeds the limit, so the playlist is stale. A negative age (download time
                    // later than now) is also stale, but only when maxAge is positive.
                    final long ageMilliSecs = now - downloadTime;
                    // Consider it fresh?
                    if ((maxAgeMilliSecs > 0) && ((ageMilliSecs < 0) || (ageMilliSecs > maxAgeMilliSecs))) {
                        loadedPlaylist = null;
                        setStatus(PlaylistStatus.STALE);

                    } else {
                        // Give back the appropriate playlist.
                        loadedPlaylist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // Only a fresh playlist reaches AudioService. A stale one returns null.
                        AudioService.onPlaylistLoaded(loadedPlaylist);

                    }
                }

            } catch (FileNotFoundException ex) {
                // FileNotFoundException is an IOException, so it must be caught before the general
                // handler.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return loadedPlaylist;
    }

    /**
     * Returns from the app's preferences the most recent shared status of playlist loading operations.
     *
     * @param context any context
     * @return most recent status or {@link PlaylistStatus#UNKNOWN} if not available
     */
    static PlaylistStatus loadStatus(final ContextWrapper context) {
        PlaylistStatus status = null;
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains("STATUS"))) {
            // The stored string must be the name of a current PlaylistStatus constant. valueOf
            // throws otherwise, so renaming a constant affects statuses already saved.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        if (status == null) {
            status = PlaylistStatus.UNKNOWN;
        }
        return status;
    }

    public static String actionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist playlist to set
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        // Static, so the playlist is shared with the UI and outlives any single service instance.
        currentPlaylist = playlist;
    }

    /**
     * Performs a blocking save of the given playlist into the given filename on direct
     * behalf of the service.
     *
     * @param playlist playlist to save
     * @param filename       playlist filename to save to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // A null or empty filename is reported as ERROR_SAVING, like a null playlist.
            if ((filename != null) && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                // Replaces the loader field. While the status is SAVING, onDestroy leaves this
                // loader alone.
                loader = new Playlist.PlaylistLoader(playlist);
                if (loader != null) {
                    try {
                        loader.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(filename);

                    } catch (IOException ex) {
                        ex.printStackTrace();
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                    }
                }
            } else {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Stores the status in memory and, to make it available also when the service is not running or
     * has restarted, in the app's preferences.
     *
     * @param status new status of the service to save
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it. Callers must set the status
        // before broadcasting an error.
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Broadcasts locally an intent signalling the playlist has been saved
     *
     * @param filename saved file
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent messageIntent = new Intent();
        messageIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(messageIntent);
    }

    /**
     * Saves locally one status value into a key of the app's preferences
     *
     * @param key   key where to save the value
     * @param value value to save
     */
    private void saveStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a client reading preferences after the next
                // broadcast sees this status.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts locally an intent signalling there's been an error
     *
     * @param file filename to include with the broadcast data relevant to operation that has raised error
     * @param playlistId playlist id to include with the broadcast data relevant to the operation that has raised error
     */
    private void broadcastError(final String file, final String playlistId) {
        final Intent messageIntent = new Intent();
        messageIntent.setAction(BROADCAST_ERROR);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Takes the in-memory status, so callers set it first.
        messageIntent.putExtra(EXTRA_STATUS, status.name());
        if (file != null) {
            messageIntent.putExtra(EXTRA_FILENAME, file);
        }
        if (playlistId != null) {
            messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(messageIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * Reads the persisted status rather than the field, so it works from any component even when
     * no service instance exists.
     */
    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = loadStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }


    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = loadStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }


    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = loadStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /*
     * Obtains the manager used to send local broadcasts.
     * @see android.app.IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);

    }

    /*
     * Cancels the pending loading and expanding jobs.
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        // A save in progress is not cancelled on destroy. Loading is.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Expansion is cancelled regardless of status.
        if ((expander != null) &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time, in arrival order.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Set before validation so an invalid filename still moves the status from LOADING
                // to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, playlists older than 86400000 ms (24 hours) are stale.
                // createLoadIntent passes 0 to disable this.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                // Cancellation takes precedence over a loaded result. The playlist is dropped and
                // an error is broadcast instead.
                if (cancelRequested ||
                        (((loader != null) && loader.isCancelled())) ||
                        ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Null covers stale, not found, failed and erroneous loads. The status extra tells
                // receivers which one.
                if (loadedPlaylist == null) {
                    final Intent messageIntent = new Intent();
                    messageIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    messageIntent.putExtra(EXTRA_STATUS, status.name());
                    messageIntent.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(messageIntent);

                } else {
                    if (loadedPlaylist != null) {
                        final Intent messageIntent = new Intent();
                        messageIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The current playlist is replaced before broadcasting, so receivers
                        // calling getCurrentPlaylist see the new one.
                        setCurrentPlaylist(loadedPlaylist);
                        messageIntent.putExtra(EXTRA_FILENAME, filename);
                        messageIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);

                        broadcastManager.sendBroadcast(messageIntent);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the current playlist, so a playlist must have been loaded or
                // set first.
                Playlist loadedPlaylist = getCurrentPlaylist();
                if (loadedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = loadedPlaylist.id;
                // Each resource id defaults to 0 when the extra is absent.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String file = intent.getStringExtra(EXTRA_FILENAME);
                // Saving after expansion needs the flag and a non-empty filename. A null filename
                // passes here, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(file) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                Playlist expandedPlaylist = null;
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylist.id);
                    return;

                } else if (loadedPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field before expanding, so a CANCEL can reach it
                        // mid-expansion.
                        expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
                        if (expander != null) {
                            final String[] filenames = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] types = resources.getStringArray(trackTypesResId);
                            // The expanded playlist inherits these metadata fields from the loaded
                            // one.
                            expander.backgroundAssetFile = loadedPlaylist.backgroundAssetFile;
                            expander.foregroundAssetFile = loadedPlaylist.foregroundAssetFile;
                            expander.coverAssetFile = loadedPlaylist.coverAssetFile;
                            expander.artUrl = loadedPlaylist.artUrl;

                            expandedPlaylist = expander.expand(filenames, titles, descriptions, types).build();
                        }
                    }
                }
                // A cancelled expansion discards any result, even a non-null one.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        final Intent messageIntent = new Intent();
                        messageIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The current playlist is replaced before broadcasting, as with loading.
                        setCurrentPlaylist(expandedPlaylist);
                        messageIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                        broadcastManager.sendBroadcast(messageIntent);
                    }

                    // Status then moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, file);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // A null current playlist ends as ERROR_SAVING with an error broadcast.
                savePlaylist(getCurrentPlaylist(), filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so CANCEL acts at once instead of waiting in
     * the queue behind the running job.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Checked by onHandleIntent after loading and before expanding.
                cancelRequested = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which cancels running jobs again, except a loader
                // while SAVING.
                stopSelf();
            }
        }

        // Every intent, CANCEL included, is still queued. onHandleIntent ignores CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
