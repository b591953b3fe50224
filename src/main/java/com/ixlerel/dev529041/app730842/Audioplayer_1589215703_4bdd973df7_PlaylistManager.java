/*
 * Runs playlist load, expand and save jobs one at a time on a background worker thread and reports
 * each outcome through local broadcasts. onStartCommand sees every start on the main thread, so a
 * cancel request can reach the loader or expander while an earlier job is still running. Each step
 * goes through setStatus, which persists the status so other components can query it through
 * getStatus and its helpers. A loaded or expanded playlist is stored in a static field. Later
 * expand and save jobs read it there, so a load must succeed before either can work.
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

public class Audioplayer_1589215703_4bdd973df7_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.ixlerel.dev529041.app730842.Audioplayer_1589215703_4bdd973df7.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev529041.app730842.PlaylistManager.";
    private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589215703_4bdd973df7.PlaylistManager";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    private static final String STATUS_PREFS = "STATUS";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Static, so it is shared by every instance and outlives the service; it is set only through
     * setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1589215703_4bdd973df7_PlaylistManager() {
        super("Audioplayer_1589215703_4bdd973df7_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so the stored playlist is read
     * whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589215703_4bdd973df7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Reads the persisted status, so it works while no instance is running and returns UNKNOWN if
     * nothing was ever stored; valueOf throws if the stored name matches no PlaylistStatus
     * constant.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains(STATUS_PREFS)) {
            String name = sharedPref.getString(STATUS_PREFS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Set only by a cancel intent and never reset, so once set it affects every later load and
     * expand handled by this instance.
     */
    private volatile boolean cancelRequested;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public static String getActionPrefix() { return ACTION_PREFIX; }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is the one created by savePlaylist, so it is left alone and the
        // write can finish; a running expander is cancelled in any case.
        boolean saving = status == PlaylistStatus.SAVING;
        if ((!saving) && loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, a playlist older than 86400000 ms (24 hours) counts as
                // stale.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                } else {
                    final Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
                    // Cancellation is checked before the result, so a playlist read before the
                    // cancel is still dropped and reported as CANCELLED_LOADING.
                    if (cancelRequested || isLoaderOrExpanderCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (playlist != null) {
                        broadcastIfPlaylistNotNull(playlist, playlistFilename, true);
                    } else {
                        Intent loadFailedIntent = new Intent();
                        loadFailedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        loadFailedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status carries the reason for the failure: STALE or NOT_FOUND,
                        // ERROR_LOADING from an IOException, or still LOADING when the loader
                        // reports failure without throwing.
                        loadFailedIntent.putExtra(EXTRA_STATUS, status.name());
                        loadFailedIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                        localBroadcastManager.sendBroadcast(loadFailedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = getCurrentPlaylist();
                String playlistId = null;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    playlistId = currentPlaylist.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int customTrackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after the expansion is only honoured when a non-empty filename comes
                    // with the request.
                    boolean saveIsRequested = (!"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);

                    Playlist expandedPlaylist = null;
                    // This is checked before any resources are read, and the return skips the
                    // broadcasts below.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                            if (expander != null) {
                                // Each of the four extras must hold a string-array resource id; an
                                // absent extra defaults to 0.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] customTypes = resources.getStringArray(customTrackTypesResourceId);
                                expander.backgroundAssetFile = currentPlaylist.backgroundAssetFile;
                                expander.foregroundAssetFile = currentPlaylist.foregroundAssetFile;
                                expander.coverAssetFile = currentPlaylist.coverAssetFile;
                                expander.artUrl = currentPlaylist.artUrl;
                                expandedPlaylist = expander.expand(files, titles, descriptions, customTypes).build();
                            }
                        }
                    }

                    // The expander may have been cancelled during expand by onStartCommand or
                    // onDestroy, and that takes priority over a built result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // This receives the expanded playlist. It becomes current only inside the
                        // broadcast call below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // The filename argument is ignored when fileLoaded is false, so the
                        // expanded-playlist broadcast carries only the playlist id.
                        broadcastIfPlaylistNotNull(expandedPlaylist, null, false);
                        if (saveIsRequested)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; a null playlist or a missing filename ends
                // in ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel intent sets the flags here, as soon as it arrives, rather than when it would be
        // dequeued after the running job. super still queues it, and onHandleIntent then does
        // nothing with it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelRequested = true;
            if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The new loader is stored in the field before load runs, so a cancel arriving during the load
     * can reach it.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // The time is taken before loading, so a slow load does not add to the computed
                // age.
                long nowMilliseconds = System.currentTimeMillis();

                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long ageMilliseconds = nowMilliseconds - loader.timestamp;
                    // Example: with a max age of 86400000 and a timestamp 100000 ms in the past,
                    // the age is 100000, so the playlist is read. A timestamp in the future gives
                    // a negative age and STALE, which leaves playlist null.
                    if (maxAgeMilliseconds > 0 && (ageMilliseconds < 0 || ageMilliseconds > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * setCurrentPlaylist runs before sendBroadcast, so receivers calling getCurrentPlaylist
     * already see the new playlist.
     */
    private void broadcastIfPlaylistNotNull(Playlist playlist, String filename, boolean fileLoaded) {
        if (playlist != null) {
            String broadcastAction = (fileLoaded ? ACTION_PLAYLIST_LOADED : ACTION_PLAYLIST_EXPANDED);
            Intent playlistIntent = new Intent();
            playlistIntent.setAction(broadcastAction);
            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            if (fileLoaded)
                playlistIntent.putExtra(EXTRA_FILENAME, filename);
            playlistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(playlistIntent);
        }
    }

    /**
     * The status extra lets receivers tell a cancellation from an error, because callers set the
     * status before calling this.
     */
    private void broadcastError(String attemptedFilename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (attemptedFilename != null) intent.putExtra(EXTRA_FILENAME, attemptedFilename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    private boolean isLoaderOrExpanderCancelled() {
        return (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled());
    }

    /**
     * Every failure path (null playlist, null or empty filename, IOException) ends in ERROR_SAVING
     * and an error broadcast. Only a completed save broadcasts ACTION_PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean savedSuccessfully = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one that wraps the playlist. While the status is
            // SAVING, onDestroy leaves it uncancelled.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    savedSuccessfully = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!savedSuccessfully) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(ACTION_PLAYLIST_SAVED);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(playlistSavedIntent);
    }

    /**
     * Keeps the in-memory copy, used in broadcasts, and the persisted copy, read by getStatus, in
     * step.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_PREFS, status);
    }

    private void saveStatus(final String prefsKey, final PlaylistStatus val) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prefsKey, val.name());
                // commit writes synchronously, so a getStatus call made right after setStatus
                // returns sees the new value.
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

}
