/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread and reports each
 * outcome through local broadcasts. Callers send LOAD (built by buildLoadIntent), EXPAND, SAVE or
 * CANCEL intents. A successful LOAD stores the result in the static currentPlaylist, EXPAND
 * replaces it with an expanded copy and can save it, and SAVE writes whatever is current. Every
 * state change goes through updateStatus, which sets the instance field and also writes it to
 * shared preferences, so the static readStatus helpers can query progress from other components.
 * CANCEL is acted on in onStartCommand, on the main thread, while a queued intent may still be
 * running.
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

public class Audioplayer_1589213682_bf914c9924_PlaylistManager extends IntentService {
    /**
     * Broadcast actions are built as PREFS_NAME, a dot, then a suffix such as "broadcast.ERROR",
     * so receivers must register for the full prefixed string.
     */
    public static String getActionPrefix() {
        return PREFS_NAME + ".";
    }

    /**
     * A max age of 0 turns off the staleness test in loadPlaylist, which only checks age when
     * maxAge > 0, so any readable file is accepted whatever its timestamp. LOAD intents without
     * this extra fall back to DEFAULT_MAX_AGE_MILLISECS.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589213682_bf914c9924_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Used both as the shared preferences file name and as the broadcast action prefix.
     */
    private static String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager";
    private static String ACTION_LOAD = "com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.action.LOAD";
    private static String ACTION_EXPAND = "com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.action.EXPAND";
    private static String ACTION_SAVE = "com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.action.SAVE";
    private static String ACTION_CANCEL = "com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.action.CANCEL";

    /**
     * Suffixes appended to getActionPrefix(); none of them is used on its own.
     */
    private static String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    private static String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    private static String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
    private static String BROADCAST_ERROR = "broadcast.ERROR";
    private static String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";

    private static String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    private static String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Applied only when a LOAD intent carries no EXTRA_MAX_AGE_MILLISECS; 86,400,000 is 24 × 60 ×
     * 60 × 1000 ms.
     */
    private static long DEFAULT_MAX_AGE_MILLISECS = 86400000; // 1 day
    /**
     * The next four extras are string-array resource ids, read in EXPAND with 0 as the fallback.
     */
    private static String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
    private static String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
    private static String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";
    private static String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";

    private static String STATUS_PREF = "STATUS";

    /**
     * Static, so it outlives a single service instance and is shared with getCurrentPlaylist and
     * setCurrentPlaylist. LOAD, a successful EXPAND and setCurrentPlaylist write it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Each instance starts at UNKNOWN. The persisted copy in preferences survives the instance and
     * is what readStatus returns.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Set by CANCEL and not cleared anywhere in this class, so it stays true for the rest of this
     * instance.
     */
    private volatile boolean cancelled;

    public Audioplayer_1589213682_bf914c9924_PlaylistManager() {
        super("Audioplayer_1589213682_bf914c9924_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when nothing has been stored. persistStatus stores value.name(), so valueOf
     * gets the same constant back. A stored string that matches no constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_PREF)) {
                result = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    /**
     * These helpers go by the persisted status, not by a live check. A value such as LOADING that
     * was left in preferences when the process stopped still reads as in progress.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcasts from this service go through this manager, so they reach only receivers
        // inside the app process.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is the object doing the save, so it is left alone. Otherwise a
        // running or pending loader is marked CANCELLED through its state field. An expander that
        // is pending or running is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // CANCEL is handled here because onHandleIntent takes intents one at a time. A CANCEL
            // queued behind a long load would only be seen after that load ended. This method runs
            // at once on the main thread, so it can flag the loader and expander that are in use.
            // super is still called, so the intent is queued and later ignored by onHandleIntent.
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
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so even an empty filename
                // briefly reads as loading.
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked only after loadPlaylist returns. Any of the three
                    // sources turns the result into CANCELLED_LOADING, even if a playlist was
                    // read.
                    boolean loaderCancelled = loader != null && loader.isCancelled();
                    boolean expanderCancelled = this.expander != null && this.expander.isCancelled();
                    if (cancelled || loaderCancelled || expanderCancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before the broadcast, so a receiver that
                                // calls getCurrentPlaylist sees the new playlist.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(loadedIntent);
                            }
                        } else {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status carries the reason loadPlaylist gave: STALE, NOT_FOUND or
                            // ERROR_LOADING. It stays LOADING if the loader reported failure
                            // without throwing.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) { // operates on the current playlist
                // EXPAND works on a snapshot of currentPlaylist. A LOAD that replaces it later
                // does not change this run.
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist original = currentPlaylist;
                Playlist result = null;
                if (original != null) {
                    String playlistId = original.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename is null, which passes the empty-string test. With
                    // SAVE_AFTER_EXPANDING true, savePlaylist then reports ERROR_SAVING after a
                    // successful expansion.
                    boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // The flag is checked only before expansion starts. A CANCEL that arrives
                    // during expand reaches it through expander.cancel() and is caught by the
                    // isCancelled check below.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        return;
                    } else if (original != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so onStartCommand and onDestroy can cancel it.
                            // The art fields are copied from the original so the expanded playlist
                            // keeps them.
                            expander = new Playlist.PlaylistExpander(original.id, original.name);
                            if (expander != null) {
                                // Each id must name a string-array resource. The four arrays are
                                // handed to expand together.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.backgroundAssetFile = original.backgroundAssetFile;
                                expander.foregroundAssetFile = original.foregroundAssetFile;
                                expander.coverAssetFile = original.coverAssetFile;
                                expander.artUrl = original.artUrl;
                                result = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // When expansion was not cancelled, a null result, for example when resources
                    // were unavailable, becomes ERROR_EXPANDING.
                    if (expander == null || !expander.isCancelled()) {
                        if (result != null) {
                            updateStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told of the expanded playlist before it becomes
                            // current.
                            AudioService.onPlaylistExpanded(result);
                            if (result != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before the EXPANDED broadcast. A
                                // save requested with the intent runs afterwards, so its SAVED or
                                // error broadcast always comes after EXPANDED.
                                currentPlaylist = result;
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                                broadcastManager.sendBroadcast(expandedIntent);
                            }
                            if (shouldSave) {
                                savePlaylist(result, filename);
                            }
                        } else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) { // operates on the current playlist
                updateStatus(PlaylistStatus.SAVING);
                // Saves whatever is current when this intent is handled, which may differ from
                // what was current when SAVE was sent.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns null for STALE, NOT_FOUND, ERROR_LOADING, or when the loader ends cancelled or
     * failed. Only the FRESH path reads a playlist. Example: with maxAge 86,400,000 and a file
     * timestamp two days before now, age is 172,800,000, which is over maxAge. Status becomes
     * STALE and read is never called.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before load, so the time spent loading does not add to the
                // measured age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;

                    // Zero or a negative maxAge skips the age test entirely.
                    if (maxAge > 0) {
                        /*
                         * If the file's date is in the future it means it is stale
                         */
                        if (age < 0 || age > maxAge) {
                            updateStatus(PlaylistStatus.STALE);
                            return result;
                        }
                    }

                    // loaded successfully, create playlist entity
                    result = loader.read(this);
                    // loaded and created successfully
                    updateStatus(PlaylistStatus.FRESH);
                    // AudioService is told of each successful load.
                    AudioService.onPlaylistLoaded(result);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException. It must be caught first, or
                // a missing file would be reported as ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING. The save goes through
     * loader, so a CANCEL during the save reaches it.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one wrapping the playlist. Since status is SAVING,
            // onDestroy does not mark this loader cancelled.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    // SAVED is reported only when save returns without throwing. Any IOException
                    // becomes ERROR_SAVING with the filename attached.
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * commit() writes synchronously. Once updateStatus returns, readStatus in another component
     * sees the new value.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        persistStatus(STATUS_PREF, this.status);
    }

    private void persistStatus(String prefName, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prefName, value.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell error kinds apart by this status name. Filename and playlist id are added
        // only when non-null.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Sent only after a save that did not throw, with the filename the playlist was written
        // to.
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other components replace the playlist that later EXPAND and SAVE intents operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

}
