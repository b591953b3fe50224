/*
 * Runs playlist work on a background worker: an intent's action selects load, expand, save or
 * cancel, and onHandleIntent handles those intents one at a time. Load reads a file through a
 * PlaylistLoader, checks its age and passes the result to AudioService. Expand builds a new
 * playlist from four string-array resources plus the art fields of the static currentPlaylist, and
 * can then save it. Save writes currentPlaylist to a file. Each step records a PlaylistStatus in
 * SharedPreferences, which the static helpers read from any context, and reports its outcome by
 * local broadcast; cancel arrives through onStartCommand on the main thread and sets volatile
 * state that the worker checks after each step.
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
 * IntentService that loads, expands and saves one playlist, handling queued intents one at a time
 * on a worker thread. The outcome of each step is written to SharedPreferences and sent as a
 * local broadcast.
 */
public class Audioplayer_1589214442_802516021a_PlaylistManager extends IntentService  {

    /**
     * Used both as the SharedPreferences file name and, with a trailing dot, as the prefix
     * returned by getActionPrefix; the action and broadcast names below start with that prefix,
     * the extra keys do not.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager";

    // Actions
    private static final String ACTION_LOAD = "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.action.CANCEL";

    // Broadcast types
    static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Error broadcasts always carry EXTRA_STATUS, and carry EXTRA_FILENAME and EXTRA_PLAYLIST_ID
     * only when broadcastError was given non-null values.
     */
    static final String BROADCAST_PLAYLIST_MANAGER_ERROR = "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.ERROR";

    // Params for initial loading
    private static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    /**
     * A value of zero or less turns off the staleness check in loadPlaylist; when the extra is
     * absent, onHandleIntent uses MAX_PLAYLIST_AGE.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // Params for expanding
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Ignored when EXTRA_FILENAME is the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Extra params for action results
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Holds the PlaylistStatus constant name, which is the same form that writeStatusPref stores.
     */
    static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";

    private static final String PREF_STATUS = "STATUS";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits in int arithmetic before
     * widening to long.
     */
    private static final long MAX_PLAYLIST_AGE = 24 * 60 * 60 * 1000;

    /**
     * Static, so it is shared with callers through getCurrentPlaylist and setCurrentPlaylist; a
     * successful load or expand replaces it, and expand and save read it, so they depend on an
     * earlier load or set.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile.
     * setStatus also persists it for getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Assigned in onCreate, which the service lifecycle runs before any onHandleIntent, so every
     * broadcast helper can rely on it.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * Replaced for each load and each save; onStartCommand and onDestroy mark it CANCELLED from
     * the main thread while the worker may still be using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * The name passed to super becomes the name of the worker thread.
     */
    public Audioplayer_1589214442_802516021a_PlaylistManager() {
        super("Audioplayer_1589214442_802516021a_PlaylistManager");
    }

    /**
     * Passes a max age of 0, so loadPlaylist skips the staleness check and reads whatever file it
     * finds.
     */
    static Intent createLoadIntent(final Context context, final String playlistFilename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1589214442_802516021a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable or stale, or when the loader fails or is
     * cancelled; the first three set a status, while a failed or cancelled loader leaves the
     * LOADING status that onHandleIntent set.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return null;

        try
        {
            // Taken before load so the age is measured from when the request began.
            final long now = System.currentTimeMillis();
            loader.load(Audioplayer_1589214442_802516021a_PlaylistManager.this, filename);
            if (loader.isFailed() || loader.isCancelled())
                return null;

            // Example: now = 10,000 and timestamp = 12,000 give -2,000. A negative age is
            // treated as undeterminable and counts as stale.
            final long fileAge = now - loader.timestamp;

            // test loader.timestamp for older than maxAge
            if (maxAge > 0 && (fileAge < 0 || (fileAge > maxAge))) {
                // too old, or age cannot be determined
                setStatus(PlaylistStatus.STALE);
            } else {
                // The file is read only after the age check passes, and AudioService is told
                // before onHandleIntent sends the loaded broadcast.
                playlist = loader.read(Audioplayer_1589214442_802516021a_PlaylistManager.this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            }
        }

        catch (FileNotFoundException e)
        {
            // This catch must come before the IOException one because FileNotFoundException is a
            // subclass of it; a missing file gets its own status.
            setStatus(PlaylistStatus.NOT_FOUND);
        }

        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the persisted value instead of the instance field, so activities and other components
     * can query it; it is UNKNOWN until the first setStatus, and valueOf maps the stored constant
     * name back to the enum.
     */
    static PlaylistStatus getStatus(final ContextWrapper wrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    public static String getActionPrefix()
    {
        return PREFS_NAME + ".";
    }

    /**
     * Lets callers supply the playlist that later EXPAND and SAVE intents work on.
     */
    static void setCurrentPlaylist(final Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, gives ERROR_SAVING plus an error broadcast;
     * success gives SAVED plus BROADCAST_PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, final String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the loader is replaced, and onDestroy does not cancel the loader
        // while the status is SAVING, so a save that has started is left to run.
        setStatus(PlaylistStatus.SAVING);

        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
        {
            return;
        }

        try
        {
            loader.save(Audioplayer_1589214442_802516021a_PlaylistManager.this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field feeds EXTRA_STATUS in broadcasts from this instance, and the preference feeds
     * getStatus for other components.
     */
    private void setStatus(final PlaylistStatus status)
    {
        this.status = status;
        writeStatusPref(PREF_STATUS, status);
    }

    private void broadcastSaved(final String filename)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes before it returns; because this runs on the worker thread, blocking here does
     * not stall the UI.
     */
    private void writeStatusPref(final String prefName, final PlaylistStatus status)
    {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(prefName, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the current status field, so each caller sets the failure status
     * first.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_MANAGER_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * This and the next two checks read the persisted status, so they answer for any component and
     * not only this instance; for example, isSavingOrExpanding is true for both SAVING and
     * EXPANDING.
     */
    static boolean isExpanding(final ContextWrapper wrapper)
    {
        final PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper wrapper)
    {
        final PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper wrapper)
    {
        final PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // LocalBroadcastManager delivers only inside this app's process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While a save is in progress the loader is not touched; a running or pending expander is
        // cancelled in every case.
        if (status != PlaylistStatus.SAVING)
        {
            // force loading process to stop if running
            if (loader != null && (loader.isRunning() || loader.isPending()))
            {
                // Marks the loader cancelled by writing its state field directly.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // force expanding process to stop if running
        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        // The intent can be null when the system restarts the service, in which case nothing is
        // done.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                // LOADING is set first so that isLoadingOrExpanding reports it for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default applies only when the extra is absent; createLoadIntent always
                // passes 0.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE); // we handle stale playlists

                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAge);
                // Checks the service flag and both workers, so a cancel during the load, or a
                // cancelled expander left by an earlier intent on this instance, reports
                // CANCELLED_LOADING even if a playlist was read.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // The reason for a null result is in EXTRA_STATUS: STALE, NOT_FOUND,
                // ERROR_LOADING, or LOADING when the loader failed or was cancelled.
                if (playlist == null)
                {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                    return;
                }

                if (playlist != null)
                {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced before the broadcast, so receivers calling
                    // getCurrentPlaylist see the new playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                    broadcaster.sendBroadcast(broadcastIntent);
                }
            }

            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Takes a snapshot of the static field, so a setCurrentPlaylist call during
                // expansion does not change what is expanded.
                final Playlist current = Audioplayer_1589214442_802516021a_PlaylistManager.currentPlaylist;
                if (current == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String id = current.id;
                // A missing id defaults to 0, which getStringArray cannot resolve, so callers must
                // supply all four resource ids.
                final int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // "".equals(null) is false, so a null filename still takes the boolean extra;
                // savePlaylist then rejects the null filename with ERROR_SAVING.
                final boolean saveAfter = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A cancel that arrived before this point stops the work before any resources are
                // read.
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                }
                else if (current != null)
                {
                    final Resources resources = getResources();
                    if (resources != null)
                    {
                        // If cancel comes later, forward it to expander
                        expander = new Playlist.PlaylistExpander(current.id, current.name);
                        if (expander != null)
                        {
                            final String[] urls = resources.getStringArray(fileResId);
                            final String[] titles = resources.getStringArray(titleResId);
                            final String[] descriptions = resources.getStringArray(descriptionResId);
                            final String[] types = resources.getStringArray(typeResId);
                            // The expanded playlist keeps the art and asset fields of the current
                            // one.
                            expander.backgroundAssetFile = current.backgroundAssetFile;
                            expander.foregroundAssetFile = current.foregroundAssetFile;
                            expander.coverAssetFile = current.coverAssetFile;
                            expander.artUrl = current.artUrl;
                            playlist = expander.expand(urls, titles, descriptions, types).build();
                        }
                    }
                }

                // Checked after expand returns, so a cancel forwarded to the expander during
                // expansion discards its result.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }

                if (playlist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);

                    // Receives the newly expanded playlist. currentPlaylist is
                    // replaced only further down.
                    AudioService.onPlaylistExpanded(playlist);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                    return;
                }

                if (playlist != null)
                {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced before the broadcast and before any save, so
                    // saveAfter writes the expanded playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }

                // The save runs after the expanded broadcast, so the status moves on from EXPANDED
                // to SAVING and then to SAVED or ERROR_SAVING.
                if (saveAfter)
                {
                    savePlaylist(playlist, filename);
                }
            }

            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again after its own argument checks pass.
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the last load, expand or setCurrentPlaylist left in the static
                // field.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }

            else if (ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as soon as an intent arrives, so a cancel takes effect at once
     * instead of waiting behind queued intents; super still queues the intent, and onHandleIntent
     * ignores it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;
            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            // stopSelf asks the service to stop; onDestroy then repeats the cancellation for any
            // worker that is still running or pending.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
