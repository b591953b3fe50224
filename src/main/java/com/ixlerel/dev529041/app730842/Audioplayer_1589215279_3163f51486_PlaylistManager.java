/*
 * Runs playlist loading, expanding and saving as queued background requests, and reports each
 * outcome through in-process broadcasts. Callers start it with an action intent, such as the one
 * from buildLoadIntent. onHandleIntent dispatches on the action and drives a
 * Playlist.PlaylistLoader to read or write files, or a Playlist.PlaylistExpander to build a
 * playlist from resource string arrays. It then records a status and broadcasts the result. The
 * status is mirrored into shared preferences so the static queries can read it from other
 * components, and the last loaded or expanded playlist sits in a static field that the expand and
 * save actions read.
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

public class Audioplayer_1589215279_3163f51486_PlaylistManager extends IntentService
{
	private static final String ACTION_LOAD_PLAYLIST = "com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = "com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = "com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL_PLAYLISTMANAGER = "com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.action.CANCEL";

	public static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";

	public static final String BROADCAST_ERROR_LOADING_OR_EXPANDING = "com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Set on the main thread by a cancel request and read on the worker thread in onHandleIntent,
	 * hence volatile.
	 */
	private volatile boolean cancelled; // indicates if cancel action was intented.

	/**
	 * In-memory copy of the last value given to setStatus. Broadcasts copy its name into
	 * EXTRA_STATUS, so it must be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives each run of the service. A successful load or expand sets it, and the
	 * expand and save actions take it as their input.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Most recent loader, kept so onStartCommand and onDestroy can cancel work running on the
	 * worker thread.
	 */
	private volatile Playlist.PlaylistLoader storage;
	/**
	 * Most recent expander, kept for the same cancellation as storage.
	 */
	private volatile Playlist.PlaylistExpander builder;
	private LocalBroadcastManager broadcastManager;

	public static String getPrefsName()
	{
		return "com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.";
	}

	static boolean isExpanding( ContextWrapper ctx )
	{
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding( ContextWrapper ctx )
	{
		PlaylistStatus s = readStatus(ctx);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding( ContextWrapper ctx )
	{
		PlaylistStatus s = readStatus(ctx);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the status written by setStatus and returns UNKNOWN when nothing has been stored yet.
	 * The preferences name and key must match those used in persistStatus and setStatus.
	 */
	static PlaylistStatus readStatus( ContextWrapper ctx )
	{
		final String STATUS_KEY = "STATUS";
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager", MODE_PRIVATE);
		if ( prefs != null && prefs.contains(STATUS_KEY))
			s = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		return s;
	}


	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist( Playlist playlist )
	{
		currentPlaylist = playlist;
	}

	static Intent buildLoadIntent( Context ctx, String filename )
	{
		Intent startPlayListIntent = new Intent(Audioplayer_1589215279_3163f51486_PlaylistManager.ACTION_LOAD_PLAYLIST, null, ctx, Audioplayer_1589215279_3163f51486_PlaylistManager.class);
		startPlayListIntent.putExtra(Audioplayer_1589215279_3163f51486_PlaylistManager.EXTRA_FILENAME, filename);
		// A max age of zero turns off the freshness check in loadPlaylist, so a saved playlist is
		// accepted whatever its timestamp.
		startPlayListIntent.putExtra(Audioplayer_1589215279_3163f51486_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long)86400000 * 0 /* 24 * 60 * 60 * 1000 */);
		return startPlayListIntent;
	}

	public Audioplayer_1589215279_3163f51486_PlaylistManager()
	{
		super("Audioplayer_1589215279_3163f51486_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if ( intent != null) {
			String action = intent.getAction();
			// Cancel is handled here, on the main thread, because IntentService would otherwise
			// queue it behind the very request it is meant to stop. The intent still goes to
			// super, and onHandleIntent ignores it.
			if (ACTION_CANCEL_PLAYLISTMANAGER.equals(action)) {
				cancelled = true;
				if (storage != null)
					storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (builder != null)
					builder.cancel();
				stopSelf(); // stop this service
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// A running save is left alone, so a write in progress is not abandoned when the service
		// stops.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (builder != null && (builder.isPending() || builder.isRunning()))
			builder.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a saved playlist older than one day (86400000 ms) counts as
				// stale.
				final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long)86400000 * 1 /* 24 * 60 * 60 * 1000 */);
				if ( filename != null && !"".equals(filename) ) {
					Playlist playlist = loadPlaylist(filename, maxAgeMS);
					// Cancellation wins over the result, so a playlist read before the cancel
					// arrived is discarded.
					if (cancelled || (storage != null && storage.isCancelled()) || (builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if ( playlist != null )
						broadcastPlaylistLoaded( filename, playlist );
					else
						broadcastPlaylistNotLoaded(filename);
				}
				else {
					// A null or empty filename is reported as a load error without touching the
					// loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					String playlistId = currentPlaylist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, and savePlaylist later reports it as
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					}
					else if ( currentPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							builder = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
							if (builder != null) {
								// The four arrays go to the expander side by side. How their
								// entries are matched up is decided inside expand.
								String[] filenames = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								builder.artUrl = currentPlaylist.artUrl;
								playlist = builder.expand(filenames, titles, descriptions, trackTypes).build();
							}
						}
					}
					if ( builder != null && builder.isCancelled() ) { // cancel requested; see onStartCommand
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if ( playlist != null ) {
							setStatus(PlaylistStatus.EXPANDED);
							// The audio service learns of the new playlist before the broadcast
							// goes out. Saving comes last, so a save failure cannot hide the
							// expanded result.
							AudioService.onPlaylistExpanded( playlist );
							broadcastPlaylistExpanded( playlist );
							if ( saveAfterExpanding )
								savePlaylist(playlist, filename);
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE_PLAYLIST.equals( action) ) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist the last successful load or expand left in
				// currentPlaylist. If there is none, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL_PLAYLISTMANAGER.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Writes the playlist through a new loader, which becomes storage so onDestroy can see it.
	 * Success sets SAVED and an IOException sets ERROR_SAVING, and each outcome broadcasts the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			storage = new Playlist.PlaylistLoader(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Returns the playlist only when the file loads without cancel or failure and is fresh enough.
	 * Otherwise it returns null, with the status set to STALE, NOT_FOUND or ERROR_LOADING, or left
	 * at LOADING when the loader was cancelled or failed.
	 */
	private Playlist loadPlaylist( String filename, final long maxAgeMS )
	{
		Playlist playlist = null;
		storage = new Playlist.PlaylistLoader();
		if (storage != null) {
			PlaylistStatus errorStatus;
			try {
				// Taking the time before the load keeps the time spent loading out of the age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if ( !storage.isCancelled() && !storage.isFailed() ) {
					long age = now - storage.timestamp;
					// Example: with maxAgeMS 86400000 and a timestamp 90000000 ms before now, the
					// age is 90000000, which is past the limit, so the result is STALE. A
					// timestamp later than now gives a negative age, which is also STALE.
					if (maxAgeMS <= 0 || (age >= 0 && age <= maxAgeMS)) {
						playlist = storage.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				return playlist;
			} catch (FileNotFoundException e) {
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(errorStatus);
		}
		return playlist;
	}

	private void broadcastPlaylistSaved( String filename )
	{
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	private void broadcastPlaylistNotLoaded( String filename )
	{
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers why nothing was loaded, for example STALE or NOT_FOUND.
		i.putExtra(EXTRA_STATUS, status.name());
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	private void broadcastPlaylistLoaded( String filename, Playlist playlist )
	{
		// compile and send broadcast
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Setting the shared currentPlaylist here is what lets a later expand or save request find
		// this playlist.
		currentPlaylist = playlist;
		i.putExtra(EXTRA_FILENAME, filename);
		i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(i);
	}

	private void broadcastPlaylistExpanded( Playlist playlist )
	{
		// compile and send broadcast
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_EXPANDED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Replaces the shared playlist with the expanded one, so a later save writes the expanded
		// version.
		currentPlaylist = playlist;
		i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(i);
	}

	private void persistStatus( String key, PlaylistStatus value )
	{
		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus call right after this sees the new
				// value.
				editor.commit();
			}
		}
	}

	private void setStatus( PlaylistStatus value )
	{
		status = value;
		persistStatus("STATUS", value);
	}

	/**
	 * Serves load, expand and save failures alike. The filename or playlist id is added only when
	 * known, and the status name is always included.
	 */
	private void broadcastError( String filename, String playlistId )
	{
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR_LOADING_OR_EXPANDING);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if ( filename != null)
			i.putExtra(EXTRA_FILENAME, filename);
		if ( playlistId != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(i);
	}
}
