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
 * This service manages the current playlist: loading, expanding, saving etc.
 */
public class Audioplayer_1589213859_5ce84ef742_PlaylistManager extends IntentService {

    /**
     * PREFIX is also the name of the SharedPreferences file that holds the status under the key
     * "STATUS". If it changes, getStatus can no longer read earlier values and returns UNKNOWN.
     */
    private final static String PREFIX = "com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager"; //$NON-NLS-N$

    /**
     * EXTRA_PREFIX is the common start of the keys of the extra fields
     */
    private final static String EXTRA_PREFIX = "com.ixlerel.dev529041.app730842.PlaylistManager"; //$NON-NLS-N$

    /**
     * ACTION_LOAD is for loading a playlist from a file.
     * Expects a playlist's filename in an extra field with key EXTRA_FILENAME.
     */
    private static final String ACTION_LOAD = PREFIX + ".action.LOAD";
    /**
     * ACTION_EXPAND is for expanding the current playlist.
     * Expects the resource IDs of the track arrays; the filename in EXTRA_FILENAME is used
     * when the playlist is saved after expanding.
     */
    private static final String ACTION_EXPAND = PREFIX + ".action.EXPAND";
    /**
     * ACTION_SAVE is for saving the current playlist to a file.
     * Expects the playlist's filename in an extra field with key EXTRA_FILENAME.
     */
    private static final String ACTION_SAVE = PREFIX + ".action.SAVE";
    /**
     * ACTION_CANCEL is for cancelling the current operation --
     * loading or expanding -- in progress.
     */
    private static final String ACTION_CANCEL = PREFIX + ".action.CANCEL";

    /**
     * BROADCAST_PLAYLIST_LOADED is for indicating that a playlist has been loaded successfully
     */
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + ".broadcast.PLAYLIST_LOADED";
    /**
     * BROADCAST_PLAYLIST_NOT_LOADED is for indicating that a playlist has not been loaded
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    /**
     * BROADCAST_PLAYLIST_EXPANDED is for indicating that a playlist has been expanded successfully
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    /**
     * BROADCAST_PLAYLIST_SAVED is for indicating that a playlist has been saved successfully
     */
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + ".broadcast.PLAYLIST_SAVED";
    /**
     * BROADCAST_ERROR is for indicating that a playlist has not been loaded, expanded or saved
     */
    private static final String BROADCAST_ERROR = PREFIX + ".broadcast.ERROR";


    /**
     * EXTRA_FILENAME holds the key for the filename extra field
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    /**
     * EXTRA_STATUS holds the key for the status extra field
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    /**
     * EXTRA_PLAYLIST_ID holds the key for the playlist ID field
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    /**
     * EXTRA_FILES_RES_ID holds the key for the files resource ID field
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    /**
     * EXTRA_TITLES_RES_ID holds the key for the titles resource ID field
     */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    /**
     * EXTRA_DESCRIPTIONS_RES_ID holds the key for the descriptions resource ID field
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    /**
     * EXTRA_TRACK_TYPES_RES_ID holds the key for the track_types resource ID field
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    /**
     * EXTRA_SAVE_AFTER_EXPANDING holds the key for the boolean flag to indicate whether to save
     * the playlist after expanding.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    /**
     * EXTRA_MAX_AGE_MILLISECS holds the key for the extra that defines the maximum age
     * of the stored playlist in milliseconds. It is used when loading a playlist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

    /**
     * The current playlist. Can be null or stale during loading or expanding.
     */
    private static Playlist currentPlaylist;

    /**
     * status is the current status of this service.
     */
    private volatile PlaylistStatus status;
    /**
     * cancelled is true if the current loading or expanding operation has been cancelled.
     */
    private volatile boolean cancelled;
    /**
     * loader takes care of reading and writing the playlist file
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * expander takes care of building the expanded playlist from the track resources
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * broadcaster is the support library's local broadcaster which is used to notify the UI components
     * and which sends in-app messages between different parts of the app process.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * This is the constructor. It does nothing really.
     */
    public Audioplayer_1589213859_5ce84ef742_PlaylistManager() {
        // IntentService handles queued intents one at a time on this thread, so load, expand and
        // save never overlap within one service instance.
        super("Audioplayer_1589213859_5ce84ef742_PlaylistManager"); // Call the super class's constructor with the name for the worker thread.
        // This is only the in-memory value; nothing is written to SharedPreferences until
        // setStatus is called.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * This creates an intent for loading a playlist from a file.
     *
     * @param context  is the current instance of the app
     * @param filename is the filename of the playlist.
     * @return an intent object that can be used to pass data to the PlaylistManager service for loading a playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589213859_5ce84ef742_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 turns off the age check in loadPlaylist, so any stored playlist
        // counts as fresh. The one-day default in onHandleIntent (24*60*60*1000 = 86400000)
        // applies only when this extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * This attempts to load a playlist from a file.
     *
     * @param filename      is the filename of the playlist.
     * @param maxAgeMillisecs determines how old the playlist is allowed to be.
     *                      If the age is greater than this, it is treated as stale.
     * @return the playlist if one was loaded. Returns null otherwise.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Each load replaces the loader field, so a cancel from onStartCommand or onDestroy only
        // reaches the most recent loader.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before opening the file. A timestamp in the future gives a
                // negative age, which counts as stale whenever a limit is set.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed loader sets no status here, so the status stays LOADING
                // and null is returned.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // For example, with maxAgeMillisecs 86400000 and a timestamp 100000000 ms
                    // before now, the age exceeds the limit, so the playlist is STALE and null is
                    // returned.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        // playlist is too old.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // load the playlist
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before currentPlaylist is replaced, which happens
                        // in onHandleIntent only if the load was not cancelled.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay before the IOException catch, because FileNotFoundException
                // is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * This returns the current status of the playlist manager service.
     *
     * @param context is the current instance of the app.
     * @return the status of the playlist manager process which can be unknown or loading etc.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE. This reads the persisted status, so any component can check it
        // without binding, and the last value remains after the service stops.
        SharedPreferences settings = context.getSharedPreferences(Audioplayer_1589213859_5ce84ef742_PlaylistManager.PREFIX, Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            // Stored names must match PlaylistStatus constants, because valueOf throws
            // IllegalArgumentException for an unknown name.
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * This returns a prefix for constructing keys for Intent maps, SharedPreferences etc.
     *
     * @return a prefix without the actual .whatever suffix so that it's possible to append
     * a string for Intent keys and the like
     */
    static public String getPrefix() {
        return PREFIX + ".";
    }

    /**
     * This sets the current playlist to be loaded, saved, expanded etc.
     *
     * @param playlist is the playlist to be set as the current one.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The static field is shared by every service instance and caller in the process and
        // outlives the service itself.
        currentPlaylist = playlist;
    }

    /**
     * This takes care of saving the playlist in a file for storage.
     *
     * @param playlist is the playlist to be saved.
     * @param filename is the name of the file in which the playlist is stored.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty filename is reported as ERROR_SAVING, and the error broadcast then
        // carries no filename extra when it is null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader field is reused for saving; onDestroy checks for SAVING so that it leaves
        // this loader running.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * This sets the status to indicate what this service is doing, e.g. loading, saving, etc.
     *
     * @param status is the status to set.
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds onDestroy and the EXTRA_STATUS of broadcasts, while the persisted copy
        // feeds the static is... checks. Both must stay in step.
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * This takes care of broadcasting to the user interface that the playlist has been
     * saved as a file.
     *
     * @param filename is the name of the file which has been saved.
     */
    private void sendSavedBroadcast(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * This takes care of saving the current status of the playlist manager service
     * to SharedPreferences so that client objects and applications can check what the
     * manager is doing or can do at a given moment.
     *
     * @param key    is the key under which the status is stored in the SharedPreferences.
     * @param status is the status to save.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is readable by getStatus as soon
                // as setStatus returns. This runs on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * This sends a broadcast to the UI when there is something wrong and the playlist cannot be
     * loaded, expanded, etc.
     *
     * @param filename   is the file from which the playlist should be loaded.
     * @param playlistId is the ID of the playlist which is being manipulated in some way.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This uses the in-memory status, so callers must call setStatus before sending the error
        // broadcast.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(localIntent);
    }

    /**
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * checks whether or not the playlist is being expanded
     *
     * @return true if the playlist manager service is currently expanding a playlist.
     * Returns false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * checks whether or not the loader or expander are being run
     *
     * @return true if the playlist manager service is currently loading or expanding a playlist.
     * Returns false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * checks whether or not the playlist is being saved or expanded
     *
     * @return true if the playlist manager service is currently saving or expanding a playlist.
     * Returns false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * This initialises the base class and creates the broadcaster which is used to send
     * in-process messages to the UI components that something has happened.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * onDestroy is for getting rid of things that this service doesn't need any longer or
     * things that can cause memory leaks. It cancels a running loader, unless it is saving,
     * and a running expander.
     */
    @Override
    public void onDestroy() {
        // A running save is not cancelled on destroy, while pending or running loads are.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // mark the loader as cancelled
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel(); // ask the expander to cancel
        }
        super.onDestroy();
    }

    /**
     * onHandleIntent is for processing the given action.
     *
     * @param intent can hold an intent action among other things.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and leaves the status unchanged.
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // the default maximum age is one day
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // handle loading
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
            } else {
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // The cancelled flag stays set for the whole life of this service instance once a
                // cancel has arrived.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    // A null playlist covers stale, not found, read error and a failed loader; the
                    // EXTRA_STATUS value tells these apart.
                    if (playlist == null) {
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        localIntent.putExtra(EXTRA_STATUS, status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(localIntent);
                    } else {
                        if (playlist != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only after a successful, uncancelled
                            // load.
                            currentPlaylist = playlist;
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(localIntent);
                        }
                    }
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist expandedPlaylist = null;
            Playlist loadedPlaylist = currentPlaylist;
            if (loadedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }
            String playlistId = loadedPlaylist.id;
            // Each of the four resource IDs defaults to 0, and getStringArray throws
            // Resources.NotFoundException for an ID that does not exist, so callers must supply
            // all four.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing filename is null, not "", so saving can still be requested. savePlaylist
            // then reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename)
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            // playlist has been loaded. now it is expanded with the track data
            // from the given string array resources.
            if (cancelled == true) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, loadedPlaylist.id);
                return;
            } else {
                if (loadedPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // A new expander is created for each request; a cancel only reaches the
                        // one held in this field.
                        expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.backgroundAssetFile = loadedPlaylist.backgroundAssetFile;
                            expander.artUrl = loadedPlaylist.artUrl;
                            expander.foregroundAssetFile = loadedPlaylist.foregroundAssetFile;
                            expander.coverAssetFile = loadedPlaylist.coverAssetFile;
                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
            }
            // If this request skipped expansion, expander may still be the one from an earlier
            // request.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, playlistId);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the expanded playlist before currentPlaylist is
                // replaced.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcaster.sendBroadcast(localIntent);
                }
                // The save runs after the EXPANDED broadcast, so the status then moves on to
                // SAVING and then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // nothing to do in this case. cancelling is handled in onStartCommand
        }
    }

    /**
     * This sets the cancelled flag, cancels the loader and expander
     * and stops the service when a cancel action is received.
     *
     * @return returns the return value of the superclass's method call
     * @see android.app.Service
     * @see android.content.Intent
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // onStartCommand runs on the main thread while onHandleIntent runs on the worker
                // thread, which is why these fields are volatile.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start ID stops the service even with intents still queued.
                // onDestroy then cancels any running loader or expander.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
