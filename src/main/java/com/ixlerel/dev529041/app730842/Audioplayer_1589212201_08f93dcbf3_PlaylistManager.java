/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * volatile field and in private shared preferences under the key "STATUS", so the static
 * readStatus, isLoading, isSaving and isExpanding helpers can answer from any context without a
 * service instance. A load reads through Playlist.PlaylistLoader, checks its timestamp against a
 * maximum age and hands a fresh playlist to AudioService. An expand builds a new playlist over the
 * static currentPlaylist from four string-array resources and may then save it. A cancel intent is
 * acted on in onStartCommand on the main thread, so it can flag the running loader or expander
 * while a request is still working.
 */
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1589212201_08f93dcbf3_PlaylistManager extends IntentService {

    /**
     * Leading part of every action and broadcast string below, returned by getActionPrefix.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.";
    private static final String ACTION_LOAD   = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE   = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.action.CANCEL";

    /**
     * Broadcasts go out through LocalBroadcastManager, so only receivers in this process get them,
     * and each one carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED     = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED   = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED      = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR               = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.broadcast.ERROR";

    // extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_FILENAME              = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; createLoadIntent puts 0 here, which turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS     = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS                = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID           = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID          = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID         = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID   = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID    = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager";
    /**
     * Default maximum age used when a load intent has no MAX_AGE extra: 86,400,000 ms is 24 × 60 ×
     * 60 × 1000, one day.
     */
    private static final long   MAX_PLAYLIST_AGE_MILLISECS = 86400000L;

    /**
     * Static, so it outlives a service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; the loaded and expanded broadcasts write it, and
     * EXPAND and SAVE read it.
     */
    private static Playlist           currentPlaylist;
    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread; error and not-loaded broadcasts copy its name into the STATUS extra.
     */
    private volatile PlaylistStatus     status       = PlaylistStatus.UNKNOWN;
    private        android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * A new loader or expander replaces these for each request, and the main thread cancels them
     * through these fields.
     */
    private volatile Playlist.PlaylistLoader    loader;
    private volatile Playlist.PlaylistExpander  expander;
    /**
     * Set only in onStartCommand and not cleared anywhere in this class, so any LOAD or EXPAND
     * that this instance handles afterwards ends as cancelled.
     */
    private volatile boolean            cancelled;

    public Audioplayer_1589212201_08f93dcbf3_PlaylistManager() {
        super("Audioplayer_1589212201_08f93dcbf3_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when nothing is stored yet; otherwise it parses the name that persistStatus
     * wrote with name(), so the value round-trips through valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((preferences != null) && preferences.contains("STATUS"))
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Puts the playlist id into the FILENAME extra, and a maximum age of 0 means any cached
     * playlist is read whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String playlistId) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589212201_08f93dcbf3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistId);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing or unreadable, or when the loader reports
     * itself cancelled or failed; in that last case the status stays LOADING. The caller chooses
     * the broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before load runs, so the time spent loading does not count
                // toward the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // Example: now = 1000, timestamp = 500, max age = 300 gives age 500 > 300, so
                    // the status becomes STALE and null is returned; a timestamp later than now
                    // gives a negative age and is also stale.
                    if ((maxAgeMilliSeconds > 0) && ((age < 0) || (age > maxAgeMilliSeconds))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist before onHandleIntent sends the loaded
                        // broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to reach this branch.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Lets callers set the playlist that a later EXPAND or SAVE request works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename sets ERROR_SAVING and sends an error broadcast
     * without a playlist id. Otherwise the playlist is wrapped in a new loader that replaces the
     * loader field, so a cancel arriving now reaches the save loader.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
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
    }

    /**
     * The field is written first, then preferences; commit writes synchronously, so readStatus
     * sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /*
     * Broadcasting
     */


    private void broadcastError(String filename, String playlistId) {
        // EXTRA_STATUS is taken from the current field, so every caller sets the status before
        // calling this.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Also makes this playlist the current one; the playlist must not be null because its id is
     * read.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The STATUS extra tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
     * loader reported failure or cancellation.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onStartCommand or onHandleIntent call, so every broadcast
        // helper finds this set.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone; otherwise a pending or running
        // loader is marked CANCELLED directly through its state field, while the expander is
        // cancelled in every status.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * In IntentService onHandleIntent is run on a background thread.
     * An IntentService has a queue internally, intent actions are queued and executed one-by-one.
     * Calling stopSelf() informs the system the request is done,
     * while registering using startService() will result in a call to onStartCommand with a start id.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSeconds = (intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE_MILLISECS));
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSeconds);
                    // Cancellation is checked after the load returns; the expander checked here
                    // may be left from an earlier EXPAND request.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        broadcastPlaylistNotLoaded(filename);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Needs currentPlaylist to be set beforehand by a load, an expand or
                // setCurrentPlaylist; without it the request ends with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist origPlaylist = currentPlaylist;
                if (origPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = origPlaylist.id;
                    // Each resource id defaults to 0 when its extra is absent.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Both the flag and a filename other than "" are needed; a null filename
                    // passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;
                    // A cancel seen before building returns early without creating an expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.id);
                        return;
                    } else if (origPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancelled expander takes precedence over a null result, so a cancel
                    // reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService, currentPlaylist and the broadcast all get the expanded
                        // playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            broadcastPlaylistExpanded(expandedPlaylist);
                        }
                        // Saving moves the status from EXPANDED on to SAVING and then SAVED or
                        // ERROR_SAVING, with its own broadcast.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds now; savePlaylist sets SAVING again before
                // writing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so this can flag the loader, the expander and
        // the cancelled field while the worker thread is busy; the intent is still passed to super
        // and queued, and onHandleIntent does nothing with it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Gives receivers the shared prefix of the action and broadcast strings.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
