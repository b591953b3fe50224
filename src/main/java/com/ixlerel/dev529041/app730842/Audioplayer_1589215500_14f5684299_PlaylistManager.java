/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. onHandleIntent dispatches on the intent action.
 * Loading reads a file through a Playlist.PlaylistLoader and checks its age. Expanding rebuilds
 * the shared static current playlist from four string-array resources, and saving writes the
 * current playlist out through a loader. Every stage change goes through setStatus, which updates
 * the instance field and persists the name to private SharedPreferences, so the static readStatus
 * helpers let other components query progress without a service instance. A CANCEL intent is
 * caught in onStartCommand on the main thread and sets the volatile loader, expander and cancelled
 * fields that the worker checks.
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

public class Audioplayer_1589215500_14f5684299_PlaylistManager extends IntentService {
    /**
     * Loader and expander are written by the worker thread and read by onStartCommand and
     * onDestroy on the main thread, hence volatile. savePlaylist also replaces loader with one
     * that wraps the playlist being saved.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    private LocalBroadcastManager broadcaster = null;

    /**
     * Mirrors the last value given to setStatus. Broadcasts report its name, so it must be set
     * before any broadcastError call.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so once it is true, later LOAD
     * and EXPAND requests handled by the same instance report cancellation.
     */
    private volatile boolean cancelled = false;

    /**
     * Static, so it outlives each service instance. LOAD and EXPAND replace it on success, and
     * SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist = null;

    public static String getActionPrefix() {
        return "com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.";
    }

    /**
     * Returns UNKNOWN when the key was never written; otherwise it converts the stored enum name
     * back, so the stored string must be a name written by persistStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1589215500_14f5684299_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so files requested through
     * this intent load however old they are. Intents built without the extra fall back to 86400000
     * ms, which is 24 hours.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1589215500_14f5684299_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
        i.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return i;
    }

    public Audioplayer_1589215500_14f5684299_PlaylistManager() {
        super("Audioplayer_1589215500_14f5684299_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts stay inside the app process, and every result and error intent below goes
        // through this instance.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
                final long maxAge = intent.getLongExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // An empty or missing filename fails at once, before any loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation wins over the load result: even a playlist read successfully is
                // dropped and reported as CANCELLED_LOADING if CANCEL arrived while loading.
                if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced only on success and before the broadcast
                        // goes out, so receivers calling getCurrentPlaylist see the new one.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
                        broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Reached when loadPlaylist returned null without cancellation. The status
                    // extra tells why: STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the
                    // loader reported failure without throwing.
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expanding needs a playlist already loaded; without one, the request ends as
                // ERROR_EXPANDING with no id.
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.id;
                    // Each id must name a string array resource, and the four arrays are passed to
                    // the expander together.
                    final int filesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", 0),
                            titlesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", 0),
                            descriptionsResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0),
                            trackTypesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
                    // Saving after expansion needs both the flag and a filename other than empty.
                    // A missing filename still passes here, and savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean save = !"".equals(filename)
                            && intent.getBooleanExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL received before this request started stops it before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        playlist = null;
                        return;
                    } else if (currentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expanded playlist keeps the current id and name, and the next
                            // lines copy its art fields, so it replaces the current one under the
                            // same identity.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id,
                                    currentPlaylist.name);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId),
                                        titles = resources.getStringArray(titlesResId),
                                        descriptions = resources.getStringArray(descriptionsResId),
                                        trackTypes = resources.getStringArray(trackTypesResId);
                                expander.backgroundAssetFile = currentPlaylist.backgroundAssetFile;
                                expander.foregroundAssetFile = currentPlaylist.foregroundAssetFile;
                                expander.coverAssetFile = currentPlaylist.coverAssetFile;
                                expander.artUrl = currentPlaylist.artUrl;
                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // An expander.cancel from onStartCommand may land during expand; that result
                    // is then discarded even when build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist; the static field is replaced
                        // only below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1589215500_14f5684299_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the EXPANDED broadcast, so receivers may see EXPANDED
                        // before SAVING and SAVED.
                        if (save)
                            savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever static playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * now is taken before load, so time spent loading doesn't count toward age. Example: with
     * maxAge 86400000 and a timestamp 90000000 ms before now, age is 90000000, which exceeds
     * maxAge, so status becomes STALE and null is returned. A timestamp later than now gives a
     * negative age, which is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // Cancelled or failed loads return null without setting a status, leaving the
                // outcome to the caller's checks.
                if (loader.isCancelled() || loader.isFailed())
                    return null;
                final long age = now - loader.timestamp;
                if (maxAgeMilis > 0 && (age < 0 || age > maxAgeMilis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told about the playlist before the caller publishes it as
                // current and broadcasts it.
                AudioService.onPlaylistLoaded(playlist);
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
     * Updates the in-memory status and writes it at once, so readStatus in another component sees
     * the change after this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit blocks this worker thread until the write finishes, so the stored status
                // is in place before any following broadcast.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Carries the current status name so receivers can tell which stage failed. Filename and
     * playlist id are added only when given, so receivers must allow either to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf without a start id stops the service regardless of later start ids,
                // which leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Any rejected input or IOException falls through to ERROR_SAVING and an error broadcast; only
     * a completed save returns early with SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so CANCEL or onDestroy now act on this save loader rather
            // than the earlier load loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public void onDestroy() {
        // A loader still running or pending is marked CANCELLED, except while saving, so a save in
        // progress isn't flagged. The expander is cancelled whenever it is still active.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

}
