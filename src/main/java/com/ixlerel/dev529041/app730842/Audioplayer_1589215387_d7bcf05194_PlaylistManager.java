/*
 * Loads, expands and saves playlists on the IntentService worker thread, reporting each outcome as
 * a local broadcast and persisting the progress state in SharedPreferences so that static helpers
 * can query it from other components. A successful load or expand publishes its playlist through
 * the static currentPlaylist field and an AudioService callback; save writes currentPlaylist, or
 * the just-expanded playlist, to a file. Cancel requests arrive through onStartCommand on the main
 * thread, which sets volatile flags and cancels the live loader or expander, and onHandleIntent
 * checks those flags after the work returns. onCreate must obtain the broadcast manager before any
 * intent is handled, since every outcome is sent through it.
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

// This class manages loading & expanding & saving playlists in a background thread.

public class Audioplayer_1589215387_d7bcf05194_PlaylistManager extends IntentService {
	/**
	 * In-memory copy of the last status; volatile because the worker thread writes it while
	 * onDestroy reads it on the main thread, and the error and not-loaded broadcasts copy its name
	 * into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
   	/**
   	 * Static so it outlives a single service instance; EXPAND and SAVE read it, a successful load
   	 * or expand replaces it, and setCurrentPlaylist lets other code set it directly.
   	 */
   	private static Playlist currentPlaylist;
   	/**
   	 * Volatile because onStartCommand and onDestroy cancel it from the main thread while the
   	 * worker thread is using it.
   	 */
   	private volatile Playlist.PlaylistLoader fileHandler;
   	private volatile Playlist.PlaylistExpander expander;
   	/**
   	 * Set only by an ACTION_CANCEL in onStartCommand; read after a load returns and before an
   	 * expand starts.
   	 */
   	private volatile boolean cancelled;
   	private LocalBroadcastManager broadcastManager;

	/**
	 * Key under which setStatus stores the status name in the preferences file.
	 */
	static final String STATUS = "STATUS";
	static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Preferences file that holds the persisted status; getPrefsName returns it with a trailing
     * dot.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager";

    // Maximum age of a loaded playlist when the intent gives none: one day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    private static final String ACTION_LOAD = "com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcast actions; the expanded action is private, so other classes cannot refer to this
     * constant by name.
     */
    public static final String PLAYLIST_SAVED_ACTION = "com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_LOADED_ACTION = "com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED_ACTION = "com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_ERROR_ACTION = "com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.ERROR";
    private static final String PLAYLIST_EXPANDED_ACTION = "com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    
   	/**
   	 * The simple class name becomes the name of the IntentService worker thread.
   	 */
   	public Audioplayer_1589215387_d7bcf05194_PlaylistManager() {
        super(Audioplayer_1589215387_d7bcf05194_PlaylistManager.class.getSimpleName());
    }

	/**
	 * Creates an intent that makes this service load the playlist from the given file,
	 * whatever its age.
	 *
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String fileName) {
	    // Explicit intent, so it is delivered only to this service.
	    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589215387_d7bcf05194_PlaylistManager.class);
	    intent.putExtra(EXTRA_FILENAME, fileName);        	    
	    // A maximum age of 0 makes loadPlaylist skip the age check entirely.
	    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);        	    
	    return intent;
	}

    /**
     * Loads the playlist from the given file; returns null if it is stale, missing or unreadable.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
    	// Stays null when the file is stale, missing, unreadable, or the loader reports cancelled
    	// or failed.
    	Playlist playlist = null;
    	// Create a new handler for files
    	fileHandler = new Playlist.PlaylistLoader();  
    	if (fileHandler != null) {
    		try {
    			// The time is taken before loading, so the age is measured against the start of
    			// the load.
    			long millisecs = System.currentTimeMillis();
        		fileHandler.load(this, fileName);        		
    			// If the loader is cancelled or failed without throwing, no status is set here, so
    			// the status stays LOADING and the caller sees a null playlist.
    			if (! fileHandler.isCancelled() && ! fileHandler.isFailed()) {
        			// Example: a file stamped 1000 ms before the load started has age 1000 and
        			// passes the default limit of 86400000; a timestamp later than the start gives
        			// a negative age and is rejected.
        			long age = millisecs - fileHandler.timestamp;
    				// A non-positive limit accepts any age, including a negative one.
    				if (maxAgeMillisecs <= 0L || (age >= 0L && age <= maxAgeMillisecs)) {
        				playlist = fileHandler.read(this);
        				setStatus(PlaylistStatus.FRESH);
        				// AudioService is told before the caller stores the playlist in
        				// currentPlaylist and broadcasts it.
        				AudioService.onPlaylistLoaded(playlist);
    				} else {
    					setStatus(PlaylistStatus.STALE);
    				}
    			}
			} catch (FileNotFoundException e) {
				// This catch must precede the IOException one because FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);        		
        	} catch (IOException e) {
	       		e.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);        		
        	}
    	}
		return playlist;
    }

    /**
     * Reads the persisted status, so it reflects the last state written even after the service is
     * gone; for example, a service killed mid-load leaves LOADING.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	SharedPreferences prefs;
    	PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
    	prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);                    
    	if (prefs != null && prefs.contains(STATUS)) {
    		String statusName = prefs.getString(
    				STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored name matches no constant.
			currentStatus = PlaylistStatus.valueOf(statusName);
    	}
    	return currentStatus;		
    }

	public static String getPrefsName() {
		return PREFS_NAME + ".";
	}
	
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name skips saving and ends in ERROR_SAVING with an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
    	boolean error = true;
    	if (playlist != null  &&  fileName != null  &&  !"".equals(fileName)) {
    	   	setStatus(PlaylistStatus.SAVING);
        	// Create a new handler for files
        	fileHandler = new Playlist.PlaylistLoader(playlist);  
        	if (fileHandler != null) {
	    		try {
	        		fileHandler.save(this, fileName);
	            	// SAVED is recorded only when save returns without an IOException.
	            	setStatus(PlaylistStatus.SAVED);
	            	broadcastPlaylistSaved(fileName);
	            	error = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
    	} 
    	if (error) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(fileName, null);
    	}
	}

	/**
	 * Updates both the field and the persisted copy, so the static is… helpers see the same value
	 * as this instance.
	 */
	private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
    	putStatus(STATUS, newStatus);
    }

	private void broadcastPlaylistSaved(String fileName) {
		// Broadcast an intent to indicate that the playlist has been saved
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so the new status is visible to readStatus once this returns.
	 */
	private void putStatus(String key, PlaylistStatus status) {
    	SharedPreferences prefs;
    	prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);                    
    	if (prefs != null) {
    	    SharedPreferences.Editor edit = prefs.edit();
        	if (edit != null) {
    	        edit.putString(key, status.name());        		
    	        edit.commit();
        	}
		}    			
	}

	/**
	 * Either argument may be null and is then omitted; the status extra tells receivers which step
	 * failed.
	 */
	private void broadcastError(String fileName, String playlistId) {
		// Send a broadcast to indicate error
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_ERROR_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);				    	
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Like the two helpers below, this goes by the persisted status, not by the running instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.LOADING  ||  currentStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.SAVING  ||  currentStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast depends on this field, so it must be set before onHandleIntent runs.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Interrupt loading a file, if still loading
		if (status != PlaylistStatus.SAVING) {
			if (fileHandler != null  &&  (fileHandler.isRunning()  || fileHandler.isPending())) {
				// The loader is cancelled by writing its state directly, which it presumably
				// checks while loading.
				fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // cancel			
			}
		}
		// Interrupt expanding a playlist, if still expanding
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();  // cancel
		}
		super.onDestroy();
	}
	
	/**
     * Handle any action. It will happen on a separate thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
        	   	// LOADING is persisted first, so isLoadingOrExpanding reports it for the whole
        	   	// load.
        	   	setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the age limit is one day.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (fileName == null || "".equals(fileName)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(fileName, null);
                } else {
                	Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                	// Cancellation is checked after the load returns, from the flag, the loader,
                	// or any expander left from an earlier expand in this instance.
                	if (cancelled || (fileHandler != null && fileHandler.isCancelled())  ||  (expander != null && expander.isCancelled())) {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
            			broadcastError(fileName, null);
                	} else {
                		if (playlist != null) {
                			// Broadcast an intent to indicate that the playlist has been loaded
                			broadcastPlaylistLoaded(fileName, playlist);
                		} else {
                			// Broadcast an intent to indicate that the playlist was not loaded
                			broadcastPlaylistNotLoaded(fileName);
                		}
                	}
                }
            } else if (ACTION_EXPAND.equals(action)) {
        	   	setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                	String playlistId = playlist.id;            	       	
                	// A missing resource id defaults to 0, and Resources.getStringArray throws
                	// NotFoundException for an id that does not exist.
                	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                	String fileName = intent.getStringExtra(EXTRA_FILENAME);
                	// An empty name disables saving; a null name passes this test, so the save is
                	// attempted and ends in ERROR_SAVING.
                	boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
                	Playlist expandedPlaylist = null;
                	// A cancel received before expanding starts returns early, without expanding.
                	if (cancelled) {
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, playlist.id);
                		return;
                	} else {
                		if (playlist != null) {
                			Resources resources = getResources();
                			if (resources != null) {
                            	expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);            	
                        		if (expander != null) {
                        			String[] files = resources.getStringArray(filesResId);
                        			String[] titles = resources.getStringArray(titlesResId);
                        			String[] descriptions = resources.getStringArray(descriptionsResId);
                        			String[] trackTypes = resources.getStringArray(trackTypesResId);
                        			// The art and asset fields are copied from the source playlist
                        			// before expanding, so the built playlist keeps them.
                        			Playlist.PlaylistExpander builder = expander;                    			
                        			builder.backgroundAssetFile = playlist.backgroundAssetFile;
                        			builder.foregroundAssetFile = playlist.foregroundAssetFile;
                        			builder.coverAssetFile = playlist.coverAssetFile;
                        			builder.artUrl = playlist.artUrl;
                        			expandedPlaylist = builder.expand(files, titles, descriptions, trackTypes).build();
                        		}
                			}
                		}
                	}
            		// Catches a cancel that arrived while expand was running; the partial result
            		// is discarded.
            		if (expander != null && expander.isCancelled()) {
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlistId);
            			return;
            		}
                	if (expandedPlaylist != null) {
                    	setStatus(PlaylistStatus.EXPANDED);
                    	// AudioService receives the expanded playlist before currentPlaylist is
                    	// replaced.
                    	AudioService.onPlaylistExpanded(expandedPlaylist);
            			// Broadcast an intent to indicate that the playlist has been expanded
        				Intent broadcastIntent = new Intent();
        				broadcastIntent.setAction(PLAYLIST_EXPANDED_ACTION);
        				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        				// Replaced before the broadcast, so a receiver that calls
        				// getCurrentPlaylist sees the expanded playlist.
        				currentPlaylist = expandedPlaylist;
        				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        				broadcastManager.sendBroadcast(broadcastIntent);				    	
                    	if (saveAfterExpanding) {
                    		// After a save, the status moves on from EXPANDED to SAVED or
                    		// ERROR_SAVING.
                    		savePlaylist(expandedPlaylist, fileName);
                    	}
                	} else {
                		setStatus(PlaylistStatus.ERROR_EXPANDING);
                		broadcastError(null, playlistId);
                	}
                } else {
                	// Return an error if the playlist is null
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
        	   	// savePlaylist sets SAVING again for valid input, or ERROR_SAVING otherwise.
        	   	setStatus(PlaylistStatus.SAVING);
            	Playlist playlist = currentPlaylist;
        		String fileName = intent.getStringExtra(EXTRA_FILENAME);
        		savePlaylist(playlist, fileName);
        		return;
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand
	        }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, so a cancel takes effect while the worker
     * thread is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
        	String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	if (fileHandler != null) {
    				fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;				
            	}
            	if (expander != null) {
        			expander.cancel();  // cancel
            	}
            	// Stopping the service triggers onDestroy, which repeats the cancellation for
            	// anything still running.
            	stopSelf();
        	}
    	}
        // The super call queues every intent, ACTION_CANCEL included, for onHandleIntent, where
        // cancel does nothing more.
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastPlaylistNotLoaded(String fileName) {
		// Broadcast an intent to indicate that the playlist was not loaded
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status explains why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
		// when the loader failed without an exception.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);				    	
	}

	private void broadcastPlaylistLoaded(String fileName, Playlist loadedPlaylist) {
		// Broadcast an intent to indicate that the playlist has been loaded
		if (loadedPlaylist != null) {
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_LOADED_ACTION);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The loaded playlist becomes the one that later EXPAND and SAVE intents use.
			currentPlaylist = loadedPlaylist;
			intent.putExtra(EXTRA_FILENAME, fileName);
			intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

}
