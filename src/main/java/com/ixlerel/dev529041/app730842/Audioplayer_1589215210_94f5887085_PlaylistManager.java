/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * Cancel requests act at once in onStartCommand on the main thread, through the shared volatile
 * flag and the live loader and expander. Each request moves a status through setStatus, which
 * keeps it in a field and in private SharedPreferences so the static queries can read it without a
 * service instance. Results go out as local broadcasts. A loaded or expanded playlist is kept in
 * the static current playlist, which SAVE and EXPAND read as their input.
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
 * Loads, expands and saves playlists on a worker thread and reports the
 * results through local broadcasts.
 */
public class Audioplayer_1589215210_94f5887085_PlaylistManager extends IntentService
{
	/**
	 * Replaced on each expand and kept so cancel requests and onDestroy can stop the running
	 * expansion; volatile because the main thread reads it while the worker thread writes it.
	 */
	private volatile PlaylistExpander playlistExpander;    
	/**
	 * Replaced by each load and each save, so it refers to whichever of the two ran last;
	 * cancellation sets its state field directly.
	 */
	private volatile PlaylistLoader playlistLoader;    
	/**
	 * Set in onCreate and used for every broadcast, so only receivers in this process see them.
	 */
	private LocalBroadcastManager broadcastManager;	

	/**
	 * Mirror of the stored status for this instance; sendErrorBroadcast and the not-loaded
	 * broadcast read it, so setStatus must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	
	/**
	 * Set by a cancel request on the main thread and read by the worker thread between steps.
	 */
	private volatile boolean cancelled;	
	/**
	 * Preference key under which setStatus stores the status name.
	 */
	private static final String STATUS = "STATUS";

	/**
	 * Reads the stored status, so it reflects the last setStatus call and still answers after the
	 * service is destroyed.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	public Audioplayer_1589215210_94f5887085_PlaylistManager()
	{
		// The name passed to IntentService names its worker thread.
		super(Audioplayer_1589215210_94f5887085_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Obtained here because the broadcast manager needs this service as a Context.
		broadcastManager  = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While the status is SAVING the loader is left untouched, so only a running or pending
		// load is marked cancelled here.
		boolean saving = (status == PlaylistStatus.SAVING);
		if (!saving && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending()))
		{
			playlistLoader.state = LoaderState.CANCELLED;
		}

		// The expander is cancelled whatever the status is.
		if (this.playlistExpander != null && (this.playlistExpander.isRunning() || playlistExpander.isPending()))
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Intent filter prefix.
	 *
	 * @return prefix string
	 */
	public static String getActionPrefix()
	{
		return "com.ixlerel.dev529041.app730842.Audioplayer_1589215210_94f5887085.PlaylistManager.";
	}
	//Actions
	/** expand the current playlist */
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";    
	/** save the current playlist. filename extra required */
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";    
	/** loads playlist from file. filename extra required */
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";    
	/** cancel the current background operation */
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL"; 
	//Broadcasts
	/** signals that a playlist have been loaded */
	public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	/** signals that no playlist could be loaded */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	/** signals that a playlist have been expanded */
	public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	/** signals that a playlist have been saved */
	public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	/** signals that an error have occurred */
	public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	//Extras
	/** path and filename to save/load a playlist */
	public static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
	/** status */
	public static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";
	/** playlist id we are working with */
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
	/** maximum age in milliseconds for the current playlist to be non-stale */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/** xml string arrays resource id for filenames to expand */
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
	/** xml string arrays resource id for titles, correspond to EXTRA_FILES_RES_ID */
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
	/** xml string arrays resource id for descriptions, correspond to EXTRA_FILES_RES_ID */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** xml string arrays resource id for track types, correspond to EXTRA_FILES_RES_ID */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";	
		/** save playlist after expanding */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";	

	/** name of the preferences file holding the status */
	private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589215210_94f5887085.PlaylistManager";

	static Intent createLoadIntent(Context context, String path)
	{
		// Naming the component class makes the intent explicit, so only this service receives it.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589215210_94f5887085_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, path);
		// A max age of 0 turns off the staleness test in loadPlaylist, so a file of any age is
		// read.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Shared across instances and threads; written by successful loads and expansions and by
	 * setCurrentPlaylist, read by SAVE and EXPAND requests.
	 */
	private static Playlist currentPlaylist; 	

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist pl)
	{
		currentPlaylist = pl;
	}	

	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// With no stored value the result stays UNKNOWN.
			if (prefs.contains(STATUS))
			{
				String statustext = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
				// valueOf needs an exact constant name; setStatus stores status.name(), which
				// gives one.
				status = PlaylistStatus.valueOf(statustext);

			}
		}
		return status;
	}

	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		// Stored as well as kept in the field so the static queries see it from outside the
		// service instance.
		saveStatus(STATUS, status);
	}
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously on the calling thread, so the value is stored before
				// the request goes on.
				editor.commit();
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// Handled here because onStartCommand runs on the main thread at once, while the
			// worker thread may still be busy with the running request.
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (playlistLoader != null)
				{
					playlistLoader.state = LoaderState.CANCELLED;
				}
				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}
				// stopSelf leads to onDestroy, which repeats the cancellation of a loader or
				// expander still running.
				stopSelf();
			}            
		}

		// Passing the cancel intent on still queues it for onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handles one request on the worker thread.
	 *
	 * @param intent The value passed to {@link android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is missing the default of one day applies; createLoadIntent
				// always sets 0.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
				// A missing or empty filename fails at once with ERROR_LOADING, before any loader
				// is made.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
				else
				{
					// loadPlaylist sets the status itself: FRESH with a playlist, or STALE,
					// NOT_FOUND or ERROR_LOADING with null.
					Playlist playlist = loadPlaylist(filename, maxAge);
					//check if we are cancelled
					if (!cancelled && (this.playlistLoader == null || !this.playlistLoader.isCancelled())
							&& (this.playlistExpander == null || !this.playlistExpander.isCancelled()))
					{                		
						// Reached only when neither the service flag, the loader nor the expander
						// reports cancellation.
						if (playlist != null)
						{
							if (playlist != null)
							{
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Published before the broadcast so receivers can read it through
								// getCurrentPlaylist.
								Audioplayer_1589215210_94f5887085_PlaylistManager.currentPlaylist = playlist;
								broadcast.putExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_FILENAME, filename);
								broadcast.putExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
						}
						else
						{
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
							// still LOADING when the loader failed without throwing.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
					else
					{
						// A cancel that came in while the file was read discards the result, even
						// a loaded playlist.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Read once, so a change to the static playlist during expansion does not affect
				// this request.
				Playlist source = currentPlaylist;
				String sourcePlaylistId = null;
				// Resource IDs stay 0 when their extras are absent.
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				boolean saveAfterExpanding = false;
				String filename = null;
				if (source == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
				else
				{
					sourcePlaylistId = source.id;
					filesResId = intent.getIntExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					filename= intent.getStringExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_FILENAME);
					// The extra alone does not enable saving; an empty filename turns it off, and
					// savePlaylist checks the name again.
					saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));
					// A cancel that arrived before this point ends the request before any resource
					// is read.
					if (cancelled)
					{
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, source.id);
						return;
					}
					else if (source != null)
					{
						Resources localRes = this.getResources();
						if (localRes != null)
						{
							// A new expander per request, so cancel and onDestroy reach the one
							// now working.
							this.playlistExpander = new PlaylistExpander(source.id, source.name);
							if (this.playlistExpander != null)
							{
								String[] files = localRes.getStringArray(filesResId);                			
								String[] titles = localRes.getStringArray(titlesResId);                			
								String[] descriptions = localRes.getStringArray(descriptionsResId);                			
								String[] trackTypes = localRes.getStringArray(trackTypesResId);
								// The art fields are copied from the source so the expanded
								// playlist keeps them.
								this.playlistExpander.backgroundAssetFile = source.backgroundAssetFile;
								this.playlistExpander.foregroundAssetFile = source.foregroundAssetFile;
								this.playlistExpander.coverAssetFile = source.coverAssetFile;
								this.playlistExpander.artUrl = source.artUrl;
								playlist = this.playlistExpander.expand(files, titles, descriptions, trackTypes).build();
							}
							else
							{
								playlist = null;
							}
						}
						else
						{
							playlist = null;
						}
					}
					else
					{
						playlist = null;
					}

					// Checked after expand returns, so a cancel during expansion discards the
					// built playlist.
					if (this.playlistExpander != null && this.playlistExpander.isCancelled())//we are cancelled
					{
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, sourcePlaylistId);
					}
					else
					{
						if (playlist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is told before the static playlist is replaced and the
							// broadcast is sent.
							AudioService.onPlaylistExpanded(playlist);
							if (playlist != null)
							{
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the source as current, so a later
								// SAVE writes the expanded one.
								Audioplayer_1589215210_94f5887085_PlaylistManager.currentPlaylist = playlist;
								broadcast.putExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}                    	

							if (saveAfterExpanding)
							{
								// Runs on the same worker thread, so the status goes EXPANDED,
								// SAVING, then SAVED or ERROR_SAVING.
								savePlaylist(playlist, filename);
							}                    	
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							sendErrorBroadcast(null, sourcePlaylistId);
						}
					}
				}
			}    
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_FILENAME);
				// Saves whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				//cancelling is handled in onStartCommand
			}            
		}
	}
	

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
	 */
	private static final long DEFAULT_MAX_AGE = 86400000L;//one day

	private Playlist loadPlaylist(String filename, long maxAge)
	{        
		Playlist	 playlist = null;
		playlistLoader = new PlaylistLoader();
		if (playlistLoader != null)
		{			
			try
			{
				// Taken before loading, so the age counts from the start of this request.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed())
				{					
					long age = now - playlistLoader.timestamp;

					// Example: maxAge 86400000 and a timestamp two days old give age 172800000,
					// above maxAge, so STALE and no playlist; a timestamp in the future gives a
					// negative age and is also stale.
					if (maxAge > 0 && (age < 0 || age  > maxAge))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{	
						// Read only when fresh, or when maxAge is 0 or less.
						playlist=playlistLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}

				}
			}
			catch (FileNotFoundException e)
			{                
				// FileNotFoundException is caught before IOException because it is a subclass; the
				// other order would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			}                        
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;        
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, a null or empty filename and an IOException all fall through to
		// ERROR_SAVING below.
		if (playlist != null && filename != null && !"".equals(filename))
		{	  	
        		setStatus(PlaylistStatus.SAVING);
        		// A new loader wraps the playlist for writing and replaces the load loader in the
        		// shared field.
        		playlistLoader = new PlaylistLoader(playlist);
        		try
			{
        			if (playlistLoader != null)
        			{
        			        playlistLoader.save(this, filename);
        			    setStatus(PlaylistStatus.SAVED);
        			    sendSavedBroadcast(filename);
        			    // The early return keeps a successful save from reaching the error status
        			    // below.
        			    return;
        			}            		        			
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}  		
		
		// Status set first so the error broadcast carries ERROR_SAVING.
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	private void sendSavedBroadcast(String filename)
	{
		Intent broadcast = new Intent();
		broadcast .setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast .addCategory(Intent.CATEGORY_DEFAULT);
		broadcast .putExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void sendErrorBroadcast(String filename, String sourcePlaylistId)
	{
		Intent broadcast = new Intent();
		broadcast .setAction(BROADCAST_ERROR);
		broadcast .addCategory(Intent.CATEGORY_DEFAULT);
		// Status read from the field, so callers set it first.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		// Filename and playlist ID are added only when present, so receivers must allow for either
		// one missing.
		if (filename != null)
		{
			broadcast .putExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (sourcePlaylistId != null)
		{
			broadcast .putExtra(Audioplayer_1589215210_94f5887085_PlaylistManager.EXTRA_PLAYLIST_ID, sourcePlaylistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
}
