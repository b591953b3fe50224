/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, and accepts cancel requests at once on the main thread through onStartCommand.
 * onHandleIntent sends each request to loadPlaylist, an inline expansion step or savePlaylist, and
 * setStatus records every step. It keeps the status in a volatile field and in shared preferences,
 * so other components can ask readStatus and its helpers about it. The playlist that was loaded or
 * expanded is held in a static field, and later expand and save requests work on it. Each result
 * goes out as a local broadcast whose extras carry the file name, the playlist id or the status.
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
 * An {@link IntentService} subclass that loads, expands and saves playlists in the background and reports
 * its progress through local broadcasts and a status stored in shared preferences.
 */
public class Audioplayer_1589214957_9060238102_PlaylistManager extends IntentService {
    /**
     * Root string for the preferences name and the action prefix; the extras use a separate
     * literal prefix, so receivers must use these constants rather than build the keys themselves.
     */
    private static final String PACKAGE = "com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102";
    public static final String PREF_NAME = PACKAGE + ".PlaylistManager";
    /**
     * Must be declared before ACTION_PREFIX: static initializers run in textual order, and if this
     * came later, getActionPrefix would still return null there and every action would start with
     * "null".
     */
    private static String prefix = PACKAGE + ".PlaylistManager.";

    public static String getActionPrefix() {
        return prefix;
    }

    /**
     * Shared by every instance and by callers through getCurrentPlaylist and setCurrentPlaylist; a
     * successful load or expand replaces it, and expand and save requests read it.
     */
    private static Playlist currentPlaylist = null;

    private static final String ACTION_PREFIX = getActionPrefix();
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    public static final String EXTRA_PREFIX = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    private static final String PREF_STATUS = "STATUS";
    /**
     * In-memory copy of the persisted status; broadcastError reads it for EXTRA_STATUS, so
     * setStatus has to be called before each error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy on the main thread touch the loader and
     * expander while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a cancel request in onStartCommand; onHandleIntent checks it after a load and
     * before an expansion starts.
     */
    private volatile boolean cancelled;

    public Audioplayer_1589214957_9060238102_PlaylistManager() {
        super("Audioplayer_1589214957_9060238102_PlaylistManager");
    }

    /**
     * Creates an intent which requests loading the playlist stored under the given file name,
     * without an age limit.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent(Audioplayer_1589214957_9060238102_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1589214957_9060238102_PlaylistManager.class);
        i.putExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_FILENAME, filename);
        // A maximum age of 0 turns off the stale check, while a load intent without this extra
        // gets the 24-hour default in onHandleIntent.
        i.putExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Loads the playlist stored under the given file name and hands it to the {@link AudioService}.
     *
     * @param filename                file name of the stored playlist
     * @param staleAfterMilliseconds  playlists older than this are considered stale; <code>0</code> disables the check
     */
    private Playlist loadPlaylist(String filename, long staleAfterMilliseconds) {
        Playlist playlist = null;
        // Kept in the field so that a cancel request or onDestroy can mark this load as cancelled
        // while it runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so age is measured from the start of the
                // request rather than from the end of a slow read.
                final long loadTime = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed load returns null without changing the status, so the
                // caller's LOADING status stays until onHandleIntent decides what to broadcast.
                boolean ignore = loader.isCancelled() || loader.isFailed();
                if (!ignore) {
                    long age;
                    // calculate age
                    age = loadTime - loader.timestamp;
                    // With a limit of 86,400,000 ms, a playlist stamped 90,000,000 ms before
                    // loadTime is STALE; a timestamp after loadTime gives a negative age and is
                    // also STALE; in both cases the playlist stays null.
                    if ((staleAfterMilliseconds > 0) && ((age < 0) || (age > staleAfterMilliseconds))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is read only after the age check passes, and AudioService
                        // receives it before onHandleIntent sends its loaded broadcast.
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file maps to NOT_FOUND and any other I/O error to ERROR_LOADING; in
                // both cases null is returned.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty name is rejected before any status change to SAVING; the error broadcast
        // then leaves out the file name if it is null.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // The SAVING status matters to onDestroy, which leaves the loader alone while it is set,
        // so a save in progress is not cancelled.
        setStatus(PlaylistStatus.SAVING);
        // Replaces any loader left from an earlier load, so cancel and onDestroy now act on this
        // save.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;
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

    /**
     * Returns UNKNOWN when no status has been stored yet; storeStatus writes enum names, so
     * valueOf can read them back, but any other stored string would make valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts here and in isSavingOrExpanding, because an expansion may be followed by a
     * save within the same request.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * The field is updated first for this service's own broadcasts, then persisted for the static
     * readers.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus(PREF_STATUS, newStatus);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEd = prefs.edit();
            if (prefsEd != null) {
                prefsEd.putString(key, status.name());
                // commit writes synchronously, so a readStatus right after setStatus returns the
                // new value.
                prefsEd.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1589214957_9060238102_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_FILENAME, filename);
        // Relies on onCreate having set localBroadcastManager; receivers must be registered with
        // the same LocalBroadcastManager.
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the playlist that expand and save requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1589214957_9060238102_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status at the moment of the broadcast, so for example CANCELLED_LOADING or
        // ERROR_SAVING tells receivers which step failed.
        intent.putExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running or pending loader is marked cancelled unless a save is in progress; a running
        // or pending expander is always cancelled.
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
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1589214957_9060238102_PlaylistManager.ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so a missing name goes from
                // LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_FILENAME);
                Playlist playlist;
                // Without the extra, playlists older than 24 × 60 × 60 × 1000 = 86,400,000 ms
                // count as stale.
                long maxAgeMilliseconds = intent.getLongExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                playlist = loadPlaylist(filename, maxAgeMilliseconds);
                // Any one of the three cancel markers turns the result into CANCELLED_LOADING,
                // even if a playlist was read.
                if (cancelled || ((loader != null) && loader.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(Audioplayer_1589214957_9060238102_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_STATUS, status.name());
                    broadcast.putExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcast);
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(Audioplayer_1589214957_9060238102_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The current playlist is set before the broadcast, so a receiver that calls
                    // getCurrentPlaylist sees the new one.
                    Audioplayer_1589214957_9060238102_PlaylistManager.setCurrentPlaylist(playlist);
                    broadcast.putExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcast.putExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(broadcast);
                }
            } else if (Audioplayer_1589214957_9060238102_PlaylistManager.ACTION_EXPAND.equals(action)) {
                // Expansion works on the current playlist; if there is none, the request ends in
                // ERROR_EXPANDING with neither a file name nor an id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist orig = Audioplayer_1589214957_9060238102_PlaylistManager.getCurrentPlaylist();
                String currentPlaylistId = null;
                Playlist playlist = null;
                if (orig != null) {
                    currentPlaylistId = orig.id;
                    // A missing extra leaves 0, which is not a valid resource id, so
                    // getStringArray would throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_FILENAME);
                    // An empty name turns saving off here; a null name passes this test
                    // ("".equals(null) is false) and is then rejected by savePlaylist with
                    // ERROR_SAVING.
                    boolean storeAfterExpanding = (!"".equals(filename))
                            && intent.getBooleanExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before expansion begins stops the request here,
                    // reporting the original playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, orig.id);
                        return;
                    } else if (orig != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in the field so that cancel can reach a running expansion; the
                            // new playlist keeps the original's id and name.
                            expander = new Playlist.PlaylistExpander(orig.id, orig.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The expanded playlist keeps the original's background,
                                // foreground and cover assets and its art url.
                                expander.backgroundAssetFile = orig.backgroundAssetFile;
                                expander.foregroundAssetFile = orig.foregroundAssetFile;
                                expander.coverAssetFile = orig.coverAssetFile;
                                expander.artUrl = orig.artUrl;
                                // The four arrays go in a fixed order of files, titles,
                                // descriptions and track types, taken from the four resource ids.
                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation during expansion wins over a built playlist, which is then
                    // dropped.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist; the current playlist is
                        // replaced only afterwards.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(Audioplayer_1589214957_9060238102_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1589214957_9060238102_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcast.putExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(broadcast);
                        }

                        // When saving is requested, the status goes on from EXPANDED to SAVING,
                        // then to SAVED or ERROR_SAVING.
                        if (storeAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (Audioplayer_1589214957_9060238102_PlaylistManager.ACTION_SAVE.equals(action)) {
                // Saves the current playlist; if none has been loaded or expanded, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audioplayer_1589214957_9060238102_PlaylistManager.getCurrentPlaylist(),
                        intent.getStringExtra(Audioplayer_1589214957_9060238102_PlaylistManager.EXTRA_FILENAME));
            } else if (Audioplayer_1589214957_9060238102_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect at once
        // even while the worker thread is busy with another request.
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1589214957_9060238102_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // signal cancellation
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which cancels loaders and expanders again unless a
                // save is running.
                stopSelf();
            }
        }
        // Every intent, cancel included, is still passed on to be queued; a cancel that reaches
        // onHandleIntent does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

}
