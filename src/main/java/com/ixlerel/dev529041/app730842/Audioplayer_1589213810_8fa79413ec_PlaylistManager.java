/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a cancel request is acted on at once in onStartCommand. Each step records a PlaylistStatus
 * both in a volatile field and in private shared preferences, so the static readStatus-based
 * checks can read it from any context. Outcomes go out as local broadcasts whose actions start
 * with PACKAGE_PREFIX. A static currentPlaylist holds the last loaded or expanded playlist; SAVE
 * writes it out and EXPAND builds on it, so EXPAND needs a prior successful LOAD or
 * setCurrentPlaylist call.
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

public class Audioplayer_1589213810_8fa79413ec_PlaylistManager extends IntentService {

	private static final String PACKAGE_PREFIX = "com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.";
	/**
	 * Static, so it outlives each service instance and is shared with the static accessors; it is
	 * written on a successful LOAD or EXPAND and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * These volatile fields are written on the worker thread and read or changed from the main
	 * thread by onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and never cleared, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;
	
	public Audioplayer_1589213810_8fa79413ec_PlaylistManager() {
		super("Audioplayer_1589213810_8fa79413ec_PlaylistManager");
	}
	

	/**
	 * Builds a LOAD intent with a max age of 0, which makes loadPlaylist skip the age check and
	 * read the file whatever its timestamp.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		
		Intent intent = new Intent(PACKAGE_PREFIX + "action.LOAD",
				null, context, Audioplayer_1589213810_8fa79413ec_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * Returns the read playlist only when loading succeeds and the file is fresh enough. Otherwise
	 * it returns null, either after recording NOT_FOUND, ERROR_LOADING or STALE, or, if the loader
	 * was cancelled or failed, without changing the status at all.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		
		Playlist playlist = null;
		PlaylistStatus status = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before load, so the age is measured against the moment loading
				// began.
				long now = System.currentTimeMillis();
				loader.load(this, filename);				
				if (loader.isCancelled() || loader.isFailed()) return playlist;
				
				long fileAge = now - loader.timestamp;
				// The file counts as stale only when maxAge is positive and the age is negative or
				// above maxAge. With maxAge 86400000, an age of 90000000 or a timestamp 5000 ms in
				// the future gives STALE; a maxAge of 0 always reads the file.
				if (!(maxAge > 0L && (fileAge < 0L || fileAge > maxAge))) {
					playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told before onHandleIntent replaces currentPlaylist and
					// broadcasts PLAYLIST_LOADED.
					AudioService.onPlaylistLoaded(playlist);
					return playlist;
				} else {					
					status = PlaylistStatus.STALE;
				}
				
			} catch (final FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
			} catch (final IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			// Reached only after STALE, NOT_FOUND or ERROR_LOADING, each of which sets the local
			// status first.
			setStatus(status);
		}
		return playlist;
	}

	/**
	 * Reads the persisted status and falls back to UNKNOWN when none was stored; a stored name
	 * that matches no constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(
				"com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS"))
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
	
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes the playlist through a PlaylistLoader. Success ends in SAVED plus PLAYLIST_SAVED; a
	 * null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an
	 * ERROR broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) return;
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

	/**
	 * Every status change goes through here so the field and the stored copy stay in step;
	 * broadcastError reads the field, so callers must set the status before broadcasting.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		
		Intent intent = new Intent();
		intent.setAction(PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		
		final SharedPreferences prefs = getSharedPreferences(
				"com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the status field; the filename and playlist id are added only
	 * when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		final Intent intent = new Intent();
		intent.setAction(PACKAGE_PREFIX + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		
        return currentPlaylist;
    }

	static boolean isExpanding(final ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		
		// A loader running a save is left alone, so stopping the service does not cancel a save,
		// while pending or running loads and expansions are cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if ((PACKAGE_PREFIX + "action.LOAD").equals(action)) {				
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				final String filename = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
				// A missing max age defaults to 86400000 ms, whereas createLoadIntent passes 0.
				final long maxAge = intent.getLongExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				
				if (filename == null || "".equals(filename)) {					
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				playlist = loadPlaylist(filename, maxAge);
				// Cancellation is checked after loadPlaylist because a CANCEL can arrive on the
				// main thread while loading runs; it wins over any playlist the load returned.
				if (cancelled || (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled())) {					
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {					
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
						broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status field's value; after a loader that failed without being
					// cancelled this is still LOADING, because loadPlaylist sets no status in that
					// case.
					broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if ((PACKAGE_PREFIX + "action.EXPAND").equals(action)) {				
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expanded = null;
				// Read once, so the whole expansion works on the same playlist even if the static
				// field is replaced meanwhile.
				final Playlist current = currentPlaylist;
				if (current == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Each extra names a string-array resource, and unset ids default to 0; the four
				// arrays are passed together to the expander.
				final int filesId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descsId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int typesId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);				
				final String filename = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
				// A null filename passes the empty-string test, so with the flag set savePlaylist
				// is still called and then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent
						.getBooleanExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
				// Catches a CANCEL that arrived before expansion started, so no resources are
				// read.
				if (cancelled) {					
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
					return;
				} else if (current != null) {					
					Resources resources = getResources();
					if (resources != null) {						
						// The new expander takes the current playlist's id and name, and the art
						// fields are copied next, so the expanded playlist keeps them.
						expander = new Playlist.PlaylistExpander(current.id, current.name);
						if (expander != null) {							
							String[] files = resources.getStringArray(filesId),
									titles = resources.getStringArray(titlesId),
									descs = resources.getStringArray(descsId),
									types = resources.getStringArray(typesId);
							expander.backgroundAssetFile = current.backgroundAssetFile; expander.foregroundAssetFile = current.foregroundAssetFile;
							expander.artUrl = current.artUrl; expander.coverAssetFile = current.coverAssetFile;
							expanded = expander.expand(files, titles, descs, types).build();
						}						
					}
				}
				// An expander cancelled during expand takes priority over any result it produced.
				if (expander != null && expander.isCancelled()) {					
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
				} else if (expanded != null) {					
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist, and is called
					// before currentPlaylist is replaced.
					AudioService.onPlaylistExpanded(expanded);					
					if (expanded != null) {						
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expanded;
						broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					// Saving runs after the EXPANDED broadcast, so listeners see the expansion
					// before the status moves to SAVING and SAVED.
					if (saveAfterExpanding) savePlaylist(expanded, filename);
				} else {					
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, current.id);
				}
			} else if ((PACKAGE_PREFIX + "action.SAVE").equals(action)) {				
				// SAVE writes whatever currentPlaylist holds; when it is null, savePlaylist
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ((PACKAGE_PREFIX + "action.CANCEL").equals(action)) {				
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so CANCEL
			// reaches a running load or expansion instead of waiting behind it; the intent still
			// reaches onHandleIntent, which does nothing with it.
			if ((PACKAGE_PREFIX + "action.CANCEL").equals(action)) {				
				cancelled = true;
				if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				// stopSelf leads to onDestroy, which again cancels anything still pending or
				// running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

} // class Audioplayer_1589213810_8fa79413ec_PlaylistManager
