/*
 * Runs playlist work on an IntentService worker thread: loading a saved playlist with an age
 * limit, expanding the current playlist with track arrays read from resources, and saving it to a
 * file. Each request records a PlaylistStatus in private shared preferences, so static helpers can
 * answer status queries from any Context without the service instance. Each outcome is announced
 * through a local broadcast carrying filename, playlist id or status extras. A static current
 * playlist links the steps: a successful load or expand replaces it, and expand and save read it,
 * so one of the former must have succeeded first. Cancel requests act at once in onStartCommand by
 * flagging the shared loader and expander.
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
 * Requests are handled one at a time, in arrival order, on a single worker thread, so a LOAD,
 * EXPAND and SAVE never overlap; only CANCEL and onDestroy touch the work from the main thread.
 */
public class Audioplayer_1589211759_29db6fd8b4_PlaylistManager extends IntentService {

    // Action strings
    private static final String ACTION_LOAD = "com.ixlerel.dev529041.app730842.Audioplayer_1589211759_29db6fd8b4.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev529041.app730842.Audioplayer_1589211759_29db6fd8b4.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev529041.app730842.Audioplayer_1589211759_29db6fd8b4.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev529041.app730842.Audioplayer_1589211759_29db6fd8b4.PlaylistManager.action.CANCEL";

    // Broadcast intent strings
    private static final String PLAYLIST_SAVED = "com.ixlerel.dev529041.app730842.Audioplayer_1589211759_29db6fd8b4.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589211759_29db6fd8b4.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589211759_29db6fd8b4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.ixlerel.dev529041.app730842.Audioplayer_1589211759_29db6fd8b4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_ERROR = "com.ixlerel.dev529041.app730842.Audioplayer_1589211759_29db6fd8b4.PlaylistManager.broadcast.ERROR";

    // Extra strings
    private static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";

    // Shared preferences strings
    private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589211759_29db6fd8b4.PlaylistManager";
    /**
     * Derived from the preferences name with a trailing dot, and exposed only through
     * getActionPrefix.
     */
    private static final String ACTION_PREFIX = PREFS_NAME + ".";

    /**
     * Single key for the latest status, so each new status overwrites the one before.
     */
    private static final String PREF_KEY_STATUS = "STATUS";

    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
     * on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    /**
     * Set once a CANCEL arrives and never reset in this instance, so later LOAD and EXPAND
     * requests handled by the same instance also end as cancelled.
     */
    private volatile boolean cancelled = false;

    /**
     * Static so it outlives a single service instance: IntentService stops itself when its queue
     * empties, and the next request gets a fresh instance that still sees this value.
     */
    private static Playlist currentPlaylist = null;

    public Audioplayer_1589211759_29db6fd8b4_PlaylistManager() {
        // The name is given to the worker thread.
        super("Audioplayer_1589211759_29db6fd8b4_PlaylistManager");
    }

    /**
     * Keeps the in-memory field, which the broadcasts' STATUS extra uses, and the stored copy in
     * step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(PREF_KEY_STATUS, status);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is in place before the
                // broadcast that follows reports it.
                editor.commit();
            }
        }
    }

    /**
     * Reads the stored status rather than the field, so callers need only a Context, and returns
     * UNKNOWN when nothing has been stored yet. The stored text is a constant name written by
     * storeStatus and is turned back into the enum by name.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_KEY_STATUS)) {
                result = Enum.valueOf(PlaylistStatus.class, prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts in both this helper and isSavingOrExpanding, since an expand with
     * save-after-expanding also writes a file.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish because its loader is not marked cancelled; an
        // expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1589211759_29db6fd8b4_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age check in loadPlaylist, so a playlist of any age is
        // accepted; the one-day default applies only to intents without this extra.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return loadIntent;
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent is delivered, ahead of the queue, so a CANCEL
        // reaches the loader or expander the worker may be using right now instead of waiting
        // behind it.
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

                // The cancel intent is still passed to super below and queued; onHandleIntent then
                // ignores it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @param intent The incoming action to execute.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // An absent or empty filename fails at once with ERROR_LOADING, and for null the
                // error broadcast carries no filename.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                // Checked after loading, so a cancel that arrived during the load replaces
                // whatever status loadPlaylist set with CANCELLED_LOADING, even if a playlist was
                // read.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (loadedPlaylist != null) {
                    broadcastLoaded(filename, loadedPlaylist);
                } else {
                    // Covers stale, missing and unreadable files; the STATUS extra tells them
                    // apart, e.g. STALE or NOT_FOUND. A loader that failed without throwing leaves
                    // the status at LOADING.
                    broadcastNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // create an expanded playlist with this playlist's id
                final Playlist originalPlaylist = getCurrentPlaylist();

                if (originalPlaylist != null) {
                    String playlistId = originalPlaylist.id;
                    // Each resource id defaults to 0 when its extra is absent; the four arrays are
                    // read from resources and passed together to expand.
                    final int trackFilenamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int trackDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String saveAsFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename makes the first test true, so saving then rests on the
                    // boolean extra alone, and savePlaylist later turns the null name into
                    // ERROR_SAVING.
                    boolean expandingAndSaving = !"".equals(saveAsFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // Only cancels seen before building are caught here. A cancel during expand
                    // is caught through expander.isCancelled below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else {
                        if (originalPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // Stored in the field before the arrays are read, so a CANCEL
                                // arriving from here on can reach it.
                                this.expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
                                if (this.expander != null) {
                                    final String[] trackFilenames = res.getStringArray(trackFilenamesResId);
                                    final String[] trackTitles = res.getStringArray(trackTitlesResId);
                                    final String[] trackDescriptions = res.getStringArray(trackDescriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);

                                    Playlist.PlaylistExpander currentExpander = this.expander;
                                    // The art fields are copied from the original so the expanded
                                    // playlist keeps them.
                                    currentExpander.backgroundAssetFile = originalPlaylist.backgroundAssetFile;
                                    currentExpander.foregroundAssetFile = originalPlaylist.foregroundAssetFile;
                                    currentExpander.coverAssetFile = originalPlaylist.coverAssetFile;
                                    currentExpander.artUrl = originalPlaylist.artUrl;

                                    expandedPlaylist = currentExpander.expand(trackFilenames, trackTitles, trackDescriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Tested before the result, so a cancelled expansion is reported as
                    // CANCELLED_EXPANDING even when build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist. It becomes current
                        // inside broadcastExpanded.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastExpanded(expandedPlaylist);

                        // Saving comes after the expanded broadcast, so receivers first get
                        // PLAYLIST_EXPANDED and then PLAYLIST_SAVED or the error broadcast.
                        if (expandingAndSaving) {
                            savePlaylist(expandedPlaylist, saveAsFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist, because no load or expand has succeeded, the error
                    // carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever is current, possibly null; savePlaylist turns a null playlist or
                // an empty name into ERROR_SAVING.
                Playlist playlistToSave = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;

        // Replaces the shared loader so that CANCEL and onDestroy act on this load.
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // Taken before opening, so the time spent in load() does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    long createdDate = loader.timestamp;
                    long timeDiff = now - createdDate;
                    // a playlist older than maxAgeMillisecs is stale and not returned
                    if (maxAgeMillisecs > 0 && !(timeDiff >= 0 && timeDiff <= maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told here, before the caller's cancel check and
                        // broadcast.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file ends as NOT_FOUND, not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave != null && filename != null && !"".equals(filename)) {
            // Set again here because the expand path reaches this method with status EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            // The loader wraps the playlist to save and replaces the shared field; with status
            // SAVING, onDestroy leaves it running.
            this.loader = new Playlist.PlaylistLoader(playlistToSave);
            if (this.loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    // Returning skips the shared error path below, which every other exit reaches.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastLoaded(String filename, Playlist loadedPlaylist) {
        if (loadedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so a receiver calling getCurrentPlaylist sees the playlist named
            // in the broadcast.
            setCurrentPlaylist(loadedPlaylist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(expandedPlaylist);
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before, such as ERROR_LOADING or CANCELLED_EXPANDING, so one
        // error action serves every kind of failure.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent so receivers can tell why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Also called from broadcastLoaded and broadcastExpanded; there is no locking, so the last
     * write wins.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1589211759_29db6fd8b4_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
