/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Callers start the service with an action
 * string (createLoadIntent builds the load request), onHandleIntent dispatches on that action, and
 * onStartCommand handles cancel on the main thread so it can interrupt work already in progress. A
 * successful load or expand becomes the static currentPlaylist, which a later expand or save
 * reads, so a playlist must be loaded or set before either of those runs. Progress is recorded as
 * a PlaylistStatus both in a field and in shared preferences, which the static status queries read
 * from any context.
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

public class Audioplayer_1589214646_aa0bb04c7d_PlaylistManager extends IntentService
{
    /**
     * Broadcast actions sent to local receivers; getActionPrefix can be called here because it
     * only returns a literal, so static initialization order does not matter.
     */
    private static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * Request actions the service accepts; CANCEL is acted on in onStartCommand rather than in the
     * queued worker.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    // extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.ixlerel.dev529041.app730842.PlaylistManager.";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * Preference file name is the action prefix with its single trailing dot removed by the
     * end-anchored regex.
     */
    private static final String PREFS_NAME = getActionPrefix().replaceFirst("\\.$", "");

    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;  //1 day

    /**
     * Static so the playlist outlives a single service instance; other classes read or replace it
     * through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
     * writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a cancel request; later load and expand steps check it and report a cancelled
     * status instead of a result.
     */
    private volatile boolean cancelled;
    /**
     * Holds whichever loader ran last, a load or a save, so the main thread can flag it cancelled
     * mid-operation.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1589214646_aa0bb04c7d_PlaylistManager()
    {
        super(Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 makes loadPlaylist accept the stored file however old its timestamp is.
     */
    static Intent createLoadIntent(Context _context, String _filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, _context, Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, _filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Created before any intent is handled, so every broadcast helper can assume it is
        // non-null.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        //abort any load/expand process if service is being stopped
        if (status != PlaylistStatus.SAVING)  //save always has to happen...
        {
            if (loader != null)
            {
                if (loader.isRunning() || loader.isPending())
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // The expander is cancelled even during a save, because saving reads only currentPlaylist
        // and does not use the expander.
        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * IntentService queues intents for its worker, so a cancel handled only in onHandleIntent
     * would wait behind the running job; checking it here lets it take effect at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // After stopSelf the queued cancel intent still reaches onHandleIntent through
                // super, where its branch does nothing.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {

        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the age limit is one day, while createLoadIntent passes 0 to
                // disable it.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // An absent or empty filename skips loading and reports ERROR_LOADING with the
                // filename, possibly null, in the error broadcast.
                if (filename != null && !"".equals(filename))
                {
                    Playlist p = loadPlaylist(filename, maxAge);

                    // Cancellation is checked after the load returns, so a playlist read just
                    // before a cancel is discarded and reported as CANCELLED_LOADING.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
                    {
                        if (p != null)
                        {
                            if (p != null)
                            {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Stored before the broadcast is sent so receivers calling
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = p;

                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);

                                broadcaster.sendBroadcast(broadcastIntent);
                            }
                        } else
                        {
                            // A null playlist with no cancellation means loadPlaylist left a
                            // status such as STALE, NOT_FOUND or ERROR_LOADING; it travels in the
                            // status extra.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            broadcaster.sendBroadcast(broadcastIntent);
                        }

                    } else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // broadcastError reads the status field, so setStatus has to come first
                        // for the broadcast to carry the cancel status.
                        broadcastError(filename, null);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist from a previous load or setCurrentPlaylist; with
                // none it reports ERROR_EXPANDING with no identifiers.
                Playlist p = currentPlaylist;
                if (p != null)
                {
                    String playlistId = p.id;
                    // Each id defaults to 0 when the extra is missing, and getStringArray throws
                    // Resources.NotFoundException for an id that names no array, so callers must
                    // pass all four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables the save, but a missing one leaves it enabled and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist pExp = null;

                    // A cancel that arrived before expansion began ends the request here with the
                    // original playlist's id.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                        return;
                    } else if (p != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // A fresh expander is stored in the field so onStartCommand and
                            // onDestroy can cancel this run while expand executes.
                            expander = new Playlist.PlaylistExpander(p.id, p.name);
                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descResId);
                                String[] trackTypes = resources.getStringArray(trackTypeResId);

                                // The expander keeps the current playlist's art, and expand is
                                // given the four resource arrays.
                                expander.backgroundAssetFile = p.backgroundAssetFile;
                                expander.foregroundAssetFile = p.foregroundAssetFile;
                                expander.coverAssetFile = p.coverAssetFile;
                                expander.artUrl = p.artUrl;
                                pExp = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation wins over a built result: a playlist finished after cancel is
                    // dropped and neither AudioService nor currentPlaylist receives it.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (pExp != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Receives pExp, the expanded playlist.
                        AudioService.onPlaylistExpanded(pExp);

                        if (pExp != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist replaces the loaded one, so a later SAVE
                            // request writes the expanded version.
                            currentPlaylist = pExp;

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pExp.id);

                            broadcaster.sendBroadcast(broadcastIntent);
                        }

                        // Saving happens last, after the expanded broadcast, and reuses the same
                        // status and broadcast path as a SAVE request.
                        if (saveAfterExpand)
                            savePlaylist(pExp, filename);
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action))
            {
                // Saves whatever currentPlaylist holds at handling time; null gives ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist p = currentPlaylist;
                savePlaylist(p, filename);
            } else if (ACTION_CANCEL.equals(action))
            {
            }
        }
    }

    /**
     * Returns the playlist only when the stored file is fresh enough, otherwise null with the
     * status explaining why. A load that ends cancelled or failed returns null and leaves the
     * status at LOADING.
     */
    private Playlist loadPlaylist(String _filename, final long _maxAgeMillisecs)
    {
        Playlist playlist = null;
        long timeNow = 0;

        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // The time is taken before loading so the age reflects when the request started,
                // not when reading finished.
                timeNow = System.currentTimeMillis();

                loader.load(this, _filename);
                if (!loader.isCancelled() && !loader.isFailed())
                {
                    long ageMillisecs = (timeNow) - loader.timestamp;
                    // Example: a max age of 86400000 and an age of 90000000 give STALE. A negative
                    // age, meaning the timestamp is after timeNow, is also stale unless the max age
                    // is 0 or less.
                    if (_maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= _maxAgeMillisecs))
                    {
                        // Contents are read only after the age check passes, so a stale file is
                        // never parsed into a Playlist.
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    } else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e)
            {
                // FileNotFoundException is caught before its superclass IOException so a missing
                // file gets NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist _playlist, String _filename)
    {
        // An invalid playlist or filename reports ERROR_SAVING without touching storage.
        if (_playlist == null || _filename == null || "".equals(_filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(_filename, null);
        } else
        {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field means onDestroy sees this save loader, and the SAVING
            // status keeps onDestroy from cancelling it.
            loader = new Playlist.PlaylistLoader(_playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, _filename);
                    setStatus(PlaylistStatus.SAVED);

                    //send intent
                    broadcastPlaylistSaved(_filename);

                } catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(_filename, null);
                }
            }
        }
    }

    /**
     * Keeps the in-memory status for this instance's broadcasts and persists it for the static
     * queries, which other components read without a service instance.
     */
    private void setStatus(PlaylistStatus _status)
    {
        status = _status;
        saveStatus("STATUS", _status);
    }

    private void saveStatus(String _key, PlaylistStatus _status)
    {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null)
            {
                edit.putString(_key, _status.name());
                // commit writes synchronously, so getStatus sees the new value as soon as
                // setStatus returns.
                edit.commit();
            }
        }
    }

    /**
     * Reads the persisted status, so it reports the last state written even after the service
     * instance that set it is gone.
     */
    static PlaylistStatus getStatus(ContextWrapper _contextWrapper)
    {
        // UNKNOWN is returned when no status has ever been stored.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = _contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Null until a load, expand or setCurrentPlaylist stores a playlist.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist _p)
    {
        currentPlaylist = _p;
    }

    private void broadcastPlaylistSaved(String _filename)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, _filename);

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Shared by every failure and cancel path; the filename and playlist id extras are added only
     * when non-null, so receivers must allow either to be missing.
     */
    private void broadcastError(String _filename, String _playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());

        if (_filename != null)
            intent.putExtra(EXTRA_FILENAME, _filename);

        if (_playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, _playlistId);

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Checks the persisted status, so it holds across components; a status such as STALE or SAVED
     * counts as neither.
     */
    static boolean isLoadingOrExpanding(ContextWrapper _contextWrapper)
    {
        PlaylistStatus status = getStatus(_contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper _contextWrapper)
    {
        PlaylistStatus status = getStatus(_contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper _contextWrapper)
    {
        PlaylistStatus status = getStatus(_contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Public so other classes can build matching action strings; the constants above all derive
     * from this value.
     */
    public static String getActionPrefix()
    {
        return "com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.";
    }

}
