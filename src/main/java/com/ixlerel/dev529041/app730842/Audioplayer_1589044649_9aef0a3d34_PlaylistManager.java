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
 * Background service that loads, expands and saves playlists. Intents are handled one at a time on
 * a worker thread, except ACTION_CANCEL, which onStartCommand acts on at once. The status is also
 * written to preferences, so the static isXxx checks can read it without a service instance.
 */
public class Audioplayer_1589044649_9aef0a3d34_PlaylistManager
        extends IntentService {


    /** A static prefix to use for intents. */
    private static final String prefix =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34.PlaylistManager.";

    /** A static prefix to use for intent extras. */
    private static final String extraPrefix =
            "com.ixlerel.dev529041.app730842.PlaylistManager.";

    /** Name of the preferences file that holds the status. */
    private static final String PREFERENCES_NAME =
            "com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34.PlaylistManager";

    /**
     * An indicator that the service should start loading a playlist
     * in the background.
     */
    public static final String ACTION_LOAD = prefix + "action.LOAD";

    /**
     * An indicator that the service should start saving a playlist
     * in the background.
     */
    public static final String ACTION_SAVE = prefix + "action.SAVE";

    /**
     * An indicator that the service should start expanding
     * a playlist in the background.
     */
    public static final String ACTION_EXPAND = prefix + "action.EXPAND";

    /**
     * An indicator that the service should cancel the current
     * task.
     */
    public static final String ACTION_CANCEL = prefix + "action.CANCEL";

    /** Extra that specifies the playlist file path. */
    public static final String EXTRA_FILENAME =
            extraPrefix + "extra.FILENAME";

    /** Extra that specifies the ResId of a file array. */
    private static final String EXTRA_FILES_RES_ID =
            extraPrefix + "extra.FILES_RES_ID";

    /** Extra that specifies the ResId of a track title array. */
    private static final String EXTRA_TITLES_RES_ID =
            extraPrefix + "extra.TITLES_RES_ID";

    /** Extra that specifies the ResId of a track description array. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            extraPrefix + "extra.DESCRIPTIONS_RES_ID";

    /** Extra that specifies the ResId of a track type array. */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            extraPrefix + "extra.TRACK_TYPES_RES_ID";

    /**
     * Extra that specifies whether the playlist should be saved
     * after it has been expanded or not.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            extraPrefix + "extra.SAVE_AFTER_EXPANDING";

    /** Extra that specifies a playlist ID. */
    public static final String EXTRA_PLAYLIST_ID =
            extraPrefix + "extra.PLAYLIST_ID";

    /** Extra that specifies a status. */
    public static final String EXTRA_STATUS = extraPrefix + "extra.STATUS";

    /**
     * Specifies a timespan in milliseconds in which a playlist can
     * be loaded from cache without updating it.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            extraPrefix + "extra.MAX_AGE_MILLISECS";

    /** An action emitted if the playlist has been saved. */
    private static final String BROADCAST_PLAYLIST_SAVED =
            prefix + "broadcast.PLAYLIST_SAVED";

    /** An action emitted if the playlist has loaded from file. */
    private static final String BROADCAST_PLAYLIST_LOADED =
            prefix + "broadcast.PLAYLIST_LOADED";

    /** An action emitted if a playlist has not been loaded from file. */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            prefix + "broadcast.PLAYLIST_NOT_LOADED";

    /** An action emitted if the playlist has been expanded. */
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            prefix + "broadcast.PLAYLIST_EXPANDED";

    /**
     * An action emitted in case of an error while loading,
     * saving or expanding a playlist.
     */
    private static final String BROADCAST_ERROR = prefix + "broadcast.ERROR";

    /** A reference to the used local broadcast manager. */
    private android.support.v4.content.LocalBroadcastManager
            localBroadcastManager;

    /** The loader used for loading or saving in the background. */
    private volatile Playlist.PlaylistLoader loader;

    /** The expander used for expanding in the background. */
    private volatile Playlist.PlaylistExpander expander;

    /** The current status of this service. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Set to true once a cancel action has been received. */
    private volatile boolean cancelled;

    /** A static reference to the current playlist. */
    private static Playlist currentPlaylist;


    /**
     * Instantiates a new Playlist Manager.
     */
    public Audioplayer_1589044649_9aef0a3d34_PlaylistManager() {
        // The name passed to super names the worker thread that runs onHandleIntent.
        super("Audioplayer_1589044649_9aef0a3d34_PlaylistManager");
    }

    /**
     * Creates a new Intent that can be used to load a playlist.
     *
     * @param context The application context.
     * @param filename Name of the Playlist file that should be loaded.
     *
     * @return A new instance of Intent.
     */
    static Intent createLoadIntent(Context context, String filename) {

        Intent intent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1589044649_9aef0a3d34_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a load built here never
        // ends as STALE. The 24-hour default in onHandleIntent applies only when this extra is
        // absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Loads and creates a {@link Playlist} instance from the
     * playlist file.
     *
     * @param filename The playlist file name.
     * @param maxAgeInMillis A time span in milliseconds defining the time,
     * 		in which you don't have to update a loaded playlist. If the
     * 		playlist is older than this value, <code>null</code> is returned
     * 		and the status will be <code>PlaylistStatus.STALE</code>.
     * 		A value of 0 or less disables this check.
     * @return A playlist instance or <code>null</code> if anything went wrong
     * 		and you should expand the playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {

        Playlist playlist = null;
        PlaylistStatus stat = null;
        long loadStarted, millis;

        // Kept in a field so onStartCommand and onDestroy can cancel it from the main thread while
        // load runs here.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {

                // Taken before load, so the age is measured from when loading began.
                loadStarted = System.currentTimeMillis();
                loader.load(this, filename);
                // The status is left unchanged here; onHandleIntent checks for cancellation right
                // after this returns.
                if (loader.isCancelled() || loader.isFailed()) {
                    // background task aborted
                    return null;
                }

                // Age of the stored playlist. Example: loadStarted 100000000 and timestamp
                // 10000000 give 90000000 ms, which is more than a max age of 86400000, so the
                // result is STALE.
                millis = (loadStarted - (loader.timestamp));
                // A negative age, with the timestamp later than loadStarted, also counts as stale.
                if (maxAgeInMillis > 0
                        && (millis < 0 || millis > maxAgeInMillis)) {
                    /*
                     * return null here, so the playlist should be expanded.
                     * this sets the status to stale, which means, that
                     * although loading has been successful, this playlist
                     * is too old and should be updated.
                     */
                    updateStatus(PlaylistStatus.STALE);
                    return null;
                }

                playlist = loader.read(this);
                updateStatus(PlaylistStatus.FRESH);

                // hand the playlist to the audio service
                AudioService.onPlaylistLoaded(playlist);

                return playlist;

            } catch (FileNotFoundException nfe) {
                // A missing file is not logged; NOT_FOUND plus a null result tells the caller to
                // expand instead.
                stat = PlaylistStatus.NOT_FOUND;
                // playlist = null, therefore no return here
            } catch (IOException ioe) {
                ioe.printStackTrace();
                stat = PlaylistStatus.ERROR_LOADING;
                // playlist = null, therefore no return here
            }

            // Reached only after an exception, so stat is never null here.
            updateStatus(stat);
        }

        return playlist;
    }

    /**
     * Reads the status from preferences.
     *
     * @param context			The application context.
     * @return					A playlist status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        // UNKNOWN is returned when no status has been saved yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences p =
                context.getSharedPreferences(
                        PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (p != null && p.contains("STATUS")) {
            // saveStatus stores the enum name(), so valueOf maps it back. The key "STATUS" must
            // match the one used in updateStatus.
            status = PlaylistStatus.valueOf(
                    p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Returns a prefix for Intents supported by this service.
     * @return					String that will be inserted at the
     * 							beginning of every action broadcasted by
     * 							this service.
     */
    public static String getActionPrefix() {
        return prefix;
    }

    /**
     * Sets a static reference to the current playlist.
     * @param playlist The current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Static, so it is shared by every service instance and outlives onDestroy for as long as
        // the process lives.
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist to a file.
     *
     * @param playlist The playlist to save.
     * @param filename The file name.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // Null or empty input fails at once with ERROR_SAVING. The error broadcast includes the
        // filename only when it is non-null.
        if (playlist == null
                || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is set before the loader exists, so a destroy during the save leaves it running
        // (see onDestroy).
        updateStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {

            loader.save(this, filename);
            updateStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);

        } catch (IOException shouldntHappen) {
            shouldntHappen.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the status attribute and writes this information to
     * SharedPreferences.
     *
     * @param newStatus The new status to save.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        // The field is set first because broadcastError reads it for EXTRA_STATUS.
        status = newStatus;
        saveStatus("STATUS", status);
    }

    /**
     * Broadcasts an BROADCAST_PLAYLIST_SAVED action.
     *
     * @param filename the file where the playlist has been saved to.
     */
    private void broadcastPlaylistSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Saves a PlaylistStatus to preferences.
     *
     * @param extra The extra or key to lookup the value.
     * @param statusValue The status to save.
     */
    private void saveStatus(String extra, PlaylistStatus statusValue) {

        SharedPreferences p =
                getSharedPreferences(
                        PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putString(extra, statusValue.name());
                // commit() writes synchronously, so a readStatus right after this sees the new
                // value. The disk write happens on the calling thread.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an BROADCAST_ERROR action.
     *
     * @param filename the file where there error occurred or null.
     * @param playlistId the id of a playlist or null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Every error broadcast carries the current status, so receivers can tell which step
        // failed.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns a static reference to the current playlist or null,
     * if none has been set.
     * @return					The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns true, if this manager is currently expanding a playlist.
     * @param context				The application context.
     * @return						True if the status corresponds
     * 								to isExpanding.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, not the field, so it reflects the last status written even
        // when no service instance exists.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true, if this manager is currently loading or expanding
     * a playlist.
     * @param context				The application context.
     * @return						True if the status corresponds
     * 								to isLoadingOrExpanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        return (stat == PlaylistStatus.LOADING
                || stat == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true, if this manager is currently saving or expanding
     * a playlist.
     * @param context				The application context.
     * @return						True if the status corresponds
     * 								to isSavingOrExpanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        return (stat == PlaylistStatus.SAVING
                || stat == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained once here; every broadcast in this class is sent through it.
        localBroadcastManager =
                android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // A load in progress is cancelled on destroy, but a save (status SAVING) is left to
        // finish.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isRunning() || loader.isPending())) {
            // save shouldn't be cancelled at any phase
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent carries no action, so there is nothing to do.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        String filename, playlistId;

        if (ACTION_LOAD.equals(action)) {

            // LOADING is set before validation, so isLoadingOrExpanding reports true from the
            // start.
            updateStatus(PlaylistStatus.LOADING);

            filename = intent.getStringExtra(EXTRA_FILENAME);
            // 86400000 ms is 24 hours. This default applies only when the intent has no max-age
            // extra.
            long maxAgeInMillis =
                    intent.getLongExtra(
                            EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename == null || "".equals(filename)) {
                updateStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
            // A cancel from onStartCommand can arrive while loading. It is checked before any
            // result is broadcast.
            if (cancelled
                    || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                updateStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {

                if (playlist != null) {

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before the broadcast, so receivers calling getCurrentPlaylist get this
                    // playlist.
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }

            } else {

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }

        } else if (ACTION_EXPAND.equals(action)) {

            updateStatus(PlaylistStatus.EXPANDING);

            final Playlist sourcePlaylist;
            Resources resources = null;
            Playlist playlist = null;
            String[] fileArray,
                    titleArray,
                    descrArray,
                    trackTypeArray;
            int fileArrayId,
                    titlesId,
                    descrId,
                    trackTypesId;
            boolean save;

            // Expanding works on the current playlist, so a load or setCurrentPlaylist must come
            // first.
            sourcePlaylist = getCurrentPlaylist();
            if (sourcePlaylist == null) {

                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            playlistId = sourcePlaylist.id;

            // Each id defaults to 0, which is not a valid resource id; getStringArray would throw
            // Resources.NotFoundException. All four extras must be supplied.
            fileArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            descrId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            filename = intent.getStringExtra(EXTRA_FILENAME);
            save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            // Only an empty name turns saving off. A null filename leaves save on, and
            // savePlaylist then reports ERROR_SAVING.
            if ("".equals(filename)) {
                save = false;
            }

            // A cancel received before this point skips building the expander.
            if (cancelled) {
                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                return;
            } else {

                resources = getResources();
                if (resources != null) {

                    // Kept in a field so onStartCommand and onDestroy can cancel it while expand
                    // runs.
                    expander =
                            new Playlist.
                                    PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                    if (expander != null) {

                        fileArray = resources.getStringArray(fileArrayId);
                        titleArray = resources.getStringArray(titlesId);
                        descrArray = resources.getStringArray(descrId);
                        trackTypeArray = resources.getStringArray(trackTypesId);
                        // The metadata is copied from the current playlist so the built playlist
                        // keeps it.
                        expander.coverAssetFile = sourcePlaylist.coverAssetFile;
                        playlist =
                                expander
                                        .expand(fileArray, titleArray, descrArray,
                                                trackTypeArray).build();
                    }
                }
            }

            // expand can be cancelled from the main thread while it runs.
            if (expander != null && expander.isCancelled()) {

                updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (playlist != null) {

                // EXPANDED is written before the optional save, which then moves the status to
                // SAVING and to SAVED or ERROR_SAVING.
                updateStatus(PlaylistStatus.EXPANDED);

                // hand the playlist to the audio service
                AudioService.onPlaylistExpanded(playlist);

                if (playlist != null) {

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before the broadcast, so receivers see the expanded playlist through
                    // getCurrentPlaylist.
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }

                if (save) {
                    savePlaylist(playlist, filename);
                }

            } else {

                updateStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

        } else if (ACTION_SAVE.equals(action)) {

            updateStatus(PlaylistStatus.SAVING);

            filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(getCurrentPlaylist(), filename);

        } else if (ACTION_CANCEL.equals(action)) {

            // nothing to handle here, cancelling is done in onStartCommand
        }

    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued for the worker. This
     * lets a cancel reach a task that onHandleIntent is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {

                // Volatile, because it is written here and read on the worker thread.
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

        // The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }


}
