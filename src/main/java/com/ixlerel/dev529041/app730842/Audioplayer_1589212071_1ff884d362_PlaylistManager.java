/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts that carry the file name, the playlist
 * id or the status name. Each stage change goes through setStatus, which keeps the status in a
 * volatile field and also commits it to private shared preferences, so the static isExpanding,
 * isLoadingOrExpanding and isSavingOrExpanding queries read the persisted value, not a service
 * instance. The loaded or expanded playlist sits in a static field, and an expand works on
 * whatever a prior load or setCurrentPlaylist put there. A cancel intent is seen in onStartCommand
 * on the main thread while a job may still be running, and it flags the running loader or
 * expander.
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

public class Audioplayer_1589212071_1ff884d362_PlaylistManager extends IntentService {
    /**
     * Used both as the stem of every broadcast action and as the name of the shared preferences
     * file that holds the persisted status.
     */
    public static final String BROADCAST_SENDER = "com.ixlerel.dev529041.app730842.Audioplayer_1589212071_1ff884d362.PlaylistManager";

    //Actions
    public static final String ACTION_LOAD = "com.ixlerel.dev529041.app730842.Audioplayer_1589212071_1ff884d362.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev529041.app730842.Audioplayer_1589212071_1ff884d362.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev529041.app730842.Audioplayer_1589212071_1ff884d362.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev529041.app730842.Audioplayer_1589212071_1ff884d362.PlaylistManager.action.CANCEL";


    //Extras
    public static final String PREFIX = "com.ixlerel.dev529041.app730842.";
    public static final String EXTRA_FILES_RES_ID = PREFIX + "PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = PREFIX + "PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = PREFIX + "PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    //Broadcasts
    public static final String BROADCAST_ERROR = BROADCAST_SENDER + ".broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_SENDER + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_SENDER + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_SENDER + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_SENDER + ".broadcast.PLAYLIST_SAVED";

    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class clears it, so it stays set for the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the not-loaded
     * broadcast send its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader and expander of the job in progress, kept so onStartCommand and onDestroy can cancel
     * them from another thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static so it outlives a single service instance; a load or expand replaces it, and
     * ACTION_SAVE writes whatever it holds.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1589212071_1ff884d362_PlaylistManager() {
        super("Audioplayer_1589212071_1ff884d362_PlaylistManager");
    }

    /**
     * Gives the same text as BROADCAST_SENDER followed by a dot, which is the stem that the
     * ACTION_ constants share.
     */
    public static String getActionPrefix() {
        return "com." + "ixlerel.dev529041." + "app730842." + "Audioplayer_1589212071_1ff884d362.PlaylistManager.";
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which applies only when the
     * value is above 0.
     */
    static Intent createLoadIntent(final Context ctx, final String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1589212071_1ff884d362_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Reads the status persisted by setStatus and falls back to UNKNOWN when the key is absent;
     * valueOf throws for text that is not a constant name, and saveStatus only ever stores name().
     */
    static PlaylistStatus getStatus(final ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final String statusKey = "STATUS";

        // Must match the file name used in saveStatus, or the status written there would not be
        // found here.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(BROADCAST_SENDER ,Context.MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.contains(statusKey)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(statusKey, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading, and in isSavingOrExpanding as saving too, because an expand may
     * save once it finishes.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        boolean isLoading = false;

        PlaylistStatus status = getStatus(ctx);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            isLoading = true;
        }

        return isLoading;
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        boolean isSaving = false;

        PlaylistStatus status = getStatus(ctx);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            isSaving = true;
        }

        return isSaving;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, because every branch of onHandleIntent ends by sending
        // through this manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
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
                stopSelf();
            }
        }

        // The cancel intent is still handed to super and queued like the others; onHandleIntent
        // does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is one day, 1000 * 60 * 60 * 24 = 86,400,000 ms;
                // createLoadIntent always sets 0 instead.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

                // A null or empty name skips loading and reports ERROR_LOADING.
                if (fileName != null && !"".equals(fileName)) {

                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

                    // Checked after loading, since a cancel may arrive from the main thread at any
                    // point during loadPlaylist.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }

                    if (playlist != null) {
                        final String playlistId = playlist.id;

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored before the broadcast is sent, so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Carries the reason loadPlaylist left in status: STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING when the loader reports failure without
                        // throwing.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set first, so isLoadingOrExpanding and isSavingOrExpanding report true for the
                // whole expand, including a save that may follow.
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist currentPlaylist = getCurrentPlaylist();

                String playlistId = null;
                String fileName = null;

                Playlist result = null;
                boolean saveAfterExpanding = false;

                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;

                    // An absent extra gives 0, which is not a valid resource id, so getStringArray
                    // below would throw; callers must pass all four ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null name also passes this check, and the later savePlaylist then rejects
                    // it and reports ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Checked once before the expand starts; a cancel arriving during expand is
                    // caught by the isCancelled check after this block.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so onStartCommand and onDestroy can cancel it
                            // while expand runs.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                            if (expander != null) {
                                final String[] itemFiles = resources.getStringArray(filesResId);
                                final String[] itemTitles = resources.getStringArray(titlesResId);
                                String[] itemDescriptions = resources.getStringArray(descriptionsResId);
                                String[] itemTrackTypes = resources.getStringArray(trackTypesResId);

                                // Copies the art fields from the current playlist so the expanded
                                // playlist keeps them.
                                expander.backgroundAssetFile = currentPlaylist.backgroundAssetFile;
                                expander.foregroundAssetFile = currentPlaylist.foregroundAssetFile;
                                expander.coverAssetFile = currentPlaylist.coverAssetFile;
                                expander.artUrl = currentPlaylist.artUrl;

                                result = expander.expand(itemFiles, itemTitles, itemDescriptions, itemTrackTypes).build();
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Null here also covers getResources returning null, and both cases end in
                // ERROR_EXPANDING.
                if (result != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the result. setCurrentPlaylist below swaps it in only
                    // after this call.
                    AudioService.onPlaylistExpanded(result);

                    if (result != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        setCurrentPlaylist(result);

                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);

                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // Runs after the expanded broadcast, so status moves on from EXPANDED to
                    // SAVING and then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(result, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static current playlist holds; a null playlist or a null or
                // empty name ends in ERROR_SAVING with an error broadcast.
                setStatus(PlaylistStatus.SAVING);
                final Playlist currentPlaylist = getCurrentPlaylist();
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns null when the file is cancelled, stale, missing or unreadable, and the reason is
     * left in status. The time is taken before load. Example: max 86,400,000 ms with a timestamp
     * 90,000,000 ms old gives STALE. A timestamp later than now also counts as stale.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMillis) {
        Playlist result = null;
        // Replaces the field, so a cancel now targets this load and not an earlier loader.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);
                // A cancelled or failed loader returns null without changing status, which stays
                // LOADING.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long ageMillis = now - loader.timestamp;
                    // Example: max 86,400,000 ms, now 100,000,000 and timestamp 20,000,000 give an
                    // age of 80,000,000, which is under the limit, so the playlist is read and
                    // marked FRESH.
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    }
                    result = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent stores the playlist as current.
                    AudioService.onPlaylistLoaded(result);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(final Playlist playlist, final String fileName) {
        // Success returns early; every other path, a rejected argument or an IOException, falls
        // through to ERROR_SAVING and an error broadcast.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Held in the loader field, and onDestroy leaves it running while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * commit() writes synchronously, so a getStatus call made right after this returns sees the
     * new value; it blocks the worker thread that calls it.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(BROADCAST_SENDER ,Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the status name held at call time, so every caller sets status first; null arguments
     * are left out of the intent.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(final String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Keeps the in-memory and persisted status in step, so the broadcast extras and the static
     * queries agree.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING a running loader is left to finish its save; otherwise a running
        // or pending loader is marked cancelled.
        if (this.status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // A running or pending expander is always cancelled, whatever the status.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}
