/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a local broadcast. onHandleIntent dispatches on the
 * intent action: LOAD reads a file through PlaylistLoader and keeps the result in the static
 * loadedPlaylist, EXPAND builds a new playlist from that one plus four string-array resources
 * through PlaylistExpander and may then save it, and SAVE writes loadedPlaylist to a file. Every
 * step records a PlaylistStatus both in a field and in SharedPreferences, which the static query
 * helpers read from other components. A CANCEL intent is acted on in onStartCommand, before it is
 * queued, by setting flags that the running job checks.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev529041.app730842.Playlist.PlaylistExpander;
import com.ixlerel.dev529041.app730842.Playlist.PlaylistLoader;
import com.ixlerel.dev529041.app730842.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in the background.
 * Broadcasts info about the status of the Loader through a LocalBroadcastManager.
 */
public class Audioplayer_1589215084_ff84cc2c33_PlaylistManager extends IntentService {

    /**
     * Public prefix shared by the action and broadcast strings below; getActionPrefix hands it to
     * other classes.
     */
    public static final String PACKAGE_PREFIX = "com.ixlerel.dev529041.app730842.Audioplayer_1589215084_ff84cc2c33.PlaylistManager.";

    /**
     * SharedPreferences file that holds only the status under PREF_STATUS, so getStatus can read
     * it even when no instance of this service exists.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589215084_ff84cc2c33.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

	/**
	 * Matched against the intent action in onHandleIntent; CANCEL is also matched in
	 * onStartCommand, where it actually takes effect.
	 */
	private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

	private static final String EXTRA_PREFIX = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/**
	 * Read only by LOAD; createLoadIntent sets it to 0, which disables the age check, while a LOAD
	 * intent without it gets a one-day limit.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	/**
	 * Read only by EXPAND, and only honoured when the filename extra is not the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * The four resource-id extras name string arrays that EXPAND passes to the expander as files,
	 * titles, descriptions and track types, in that order.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Broadcasts go out through LocalBroadcastManager, so receivers must register with it in this
     * process; every one carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_MANAGER_BASE = PACKAGE_PREFIX + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PLAYLIST_MANAGER_BASE + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PLAYLIST_MANAGER_BASE + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PLAYLIST_MANAGER_BASE + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PLAYLIST_MANAGER_BASE + "PLAYLIST_NOT_LOADED";

    /**
     * The error broadcast carries the current status name, plus the filename or the playlist id
     * when the caller has one.
     */
    private static final String BROADCAST_PLAYLIST_MANAGER_ERROR = BROADCAST_PLAYLIST_MANAGER_BASE + "ERROR";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    //stores the playlist between loading and expanding
    private static Playlist loadedPlaylist;
    
    /**
     * These fields are volatile because onHandleIntent writes them on the worker thread while
     * onStartCommand and onDestroy read or change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent; both LOAD and EXPAND check it.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, so every broadcast helper relies on onCreate having run first.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1589215084_ff84cc2c33_PlaylistManager() {
        super("Audioplayer_1589215084_ff84cc2c33_PlaylistManager");
    }

    /**
     * Creates an intent to load the playlist given in filename.
     * @param context app context
     * @param filename filename of the playlist
     * @return intent
     */
    static Intent createLoadIntent(final Context context, final String filename) {
    	// Explicit intent aimed at this service; passing it to startService queues a load behind
    	// any job already running.
    	final Intent intent = new Intent(context, Audioplayer_1589215084_ff84cc2c33_PlaylistManager.class);
    	intent.setAction(ACTION_LOAD);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
    	return intent;
    }

    /**
     * Loads a playlist.
     * @param filename filename of the playlist
     * @param maxAgeMillis maximum age of the playlist in milliseconds, no limit if not positive
     * @return the loaded playlist or null if not loaded
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
    	Playlist playlist = null;
    	// Kept in the field rather than a local so that onStartCommand and onDestroy can mark it
    	// cancelled while load is still running.
    	loader = new PlaylistLoader();
        if (loader != null) {
            try {
            	// The time is taken before load, so time spent reading the file does not count
            	// toward its age.
            	final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled or failed load returns null without changing the status, so a
                // NOT_LOADED broadcast then carries LOADING.
                if (loader.isCancelled() || loader.isFailed()) return null;
            	// Example: now = 10,000 and timestamp = 4,000 give age 6,000, which with
            	// maxAgeMillis 5,000 yields STALE; a timestamp later than now gives a negative age
            	// and is also STALE.
            	final long age = now - loader.timestamp;
            	if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
            		setStatus(PlaylistStatus.STALE);
            		return null;
            	}
                // read runs only after load succeeded and the age check passed; AudioService is
                // told about the playlist before onHandleIntent sends the loaded broadcast.
                playlist = loader.read(this);
                
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                
    		} catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
    			ioe.printStackTrace();
    		    setStatus(PlaylistStatus.ERROR_LOADING);
    		}
        }
    	return playlist;
    }

    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPref = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains(PREF_STATUS)) {
            // The default is never used because contains was checked; valueOf throws
            // IllegalArgumentException if the stored string names no PlaylistStatus constant.
            status = PlaylistStatus.valueOf(sharedPref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return PACKAGE_PREFIX;
    }

    /**
     * Static, so the value outlives this service instance and a later EXPAND or SAVE intent,
     * possibly handled by a new instance, works on what LOAD or EXPAND stored.
     */
    static void setCurrentPlaylist(final Playlist loadedPlaylist) {
        Audioplayer_1589215084_ff84cc2c33_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename ends at ERROR_SAVING with an error broadcast
        // whose filename extra is omitted when filename is null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // A loader wrapping the playlist replaces the field, so a CANCEL during the save can still
        // mark it, though onDestroy leaves it alone while the status is SAVING.
        loader = new PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field is updated before persisting because the broadcast helpers read the field, while
     * other components read the preference.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences sharedPrefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            final SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit writes synchronously, so getStatus called after setStatus returns already
                // sees the new value.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Broadcasts an error of the PlaylistManager together with its current status.
     * @param filename filename of the playlist, if any
     * @param playlistId id of the playlist, if any
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_MANAGER_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers read the persisted status, so they reflect the last status set by any
     * instance, even after the service has been destroyed.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

	@Override
	public void onDestroy() {
		// While a save is in progress the loader is not marked cancelled, and only a loader that
		// is running or pending is touched at all.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending()) ) {
				loader.state = LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {

            /*
             * Loads the playlist file given in filename in the background.
             */
            final String action = intent.getAction();
        	if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is validated, so isLoadingOrExpanding
                // reports true as soon as the job starts.
                setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
        		// Default limit is 86,400 seconds times 1000, i.e. 86,400,000 ms; an explicit 0
        		// turns the limit off.
        		final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long) 86400 * 1000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

        		//try to load the playlist file
    			final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Checked after loading, so a CANCEL that arrived during the load gives
                // CANCELLED_LOADING and an error broadcast instead of a loaded or not-loaded
                // broadcast, even if the file was read completely.
                if (cancelled || (loader != null && loader.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                //store for later expanding and broadcast
				if (playlist != null) {
                    if (playlist != null) {
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        //store in a package global variable
                        setCurrentPlaylist(playlist);

                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
					return;
				} else {
					// A null playlist can mean stale, not found, an IO error or a failed load; the
					// status extra lets receivers tell these apart.
					final Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(notLoadedIntent);
					return;
				}
        	}

            /*
             * Expands the loaded playlist.
             */
        	if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND depends on an earlier LOAD in this process having stored a playlist;
                // without one it reports ERROR_EXPANDING.
                final Playlist playlist = loadedPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String playlistId = playlist.id;
                Playlist newPlaylist = null;

        		// A missing extra yields 0, which is not a valid resource id, so callers must
        		// supply all four arrays.
        		final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        		final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        		final int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        		final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        		final String filename = intent.getStringExtra(EXTRA_FILENAME);
        		// A null filename passes this test; savePlaylist then reports ERROR_SAVING after
        		// the expanded broadcast.
        		final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                    	//create an expander for this playlist
                        expander = new PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null) {
                        	//expand the playlist
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            // The asset and art fields are copied onto the expander so that the
                            // playlist built from it keeps them alongside the expanded tracks.
                            expander.backgroundAssetFile = playlist.backgroundAssetFile;
                            expander.foregroundAssetFile = playlist.foregroundAssetFile;
                            expander.coverAssetFile = playlist.coverAssetFile;
                            expander.artUrl = playlist.artUrl;
                        	newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
        		
        		//check if cancelled
        		if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
        			return;
        		}

        		if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist. This happens before the expanded
                    // broadcast and before loadedPlaylist is replaced.
                    AudioService.onPlaylistExpanded(newPlaylist);

                    //broadcast the expanded playlist
                    if (newPlaylist != null) {
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        //store in a package global variable
                        setCurrentPlaylist(newPlaylist);

                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }

                    //save the playlist after expanding if requested
                    if (save) {
                        // Saving follows the expanded broadcast, so the status moves EXPANDED,
                        // then SAVING, then SAVED or ERROR_SAVING.
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
        		return;
			}

            /*
             * Saves the expanded playlist to the given file name in the background.
             */
            if (ACTION_SAVE.equals(action)) {
                // Writes whatever loadedPlaylist holds at this moment: the expanded playlist if an
                // EXPAND succeeded, otherwise the loaded one.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
                return;
            }

            if (ACTION_CANCEL.equals(action)) {
                //ignore here, cancelling is handled in onStartCommand
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while onHandleIntent may be busy on the worker
        // thread, which lets a cancel reach the running job instead of waiting in the queue.
        if (intent != null) {
            //process a cancel intent before it is queued
            final String action = intent.getAction();
            // Cancelling sets the flag, marks the loader and cancels the expander, then asks the
            // service to stop.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                //stop the service
                stopSelf();
            }
        }
        // The cancel intent is still handed to the superclass and so gets queued; onHandleIntent
        // returns at once when it reaches it.
        return super.onStartCommand(intent, flags, startId);
    }
}
