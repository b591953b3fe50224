/*
 * An Android IntentService that loads, expands and saves playlists on its worker thread and
 * reports each result through local broadcasts. Work arrives as intents carrying one of the
 * ACTION_ strings, which onHandleIntent handles one at a time. Every status change goes through
 * setStatus, which keeps it in a field and also writes it to SharedPreferences, so the static
 * helpers can read it from other components. Load and expand store their result in a static
 * current playlist, which later expand and save requests read. A cancel request is handled in
 * onStartCommand on the main thread, where it sets flags that the worker checks after each step.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.ixlerel.dev529041.app730842.Playlist.PlaylistExpander;
import com.ixlerel.dev529041.app730842.Playlist.PlaylistLoader;
import com.ixlerel.dev529041.app730842.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589214808_3138cd7a5e_PlaylistManager extends IntentService {
	
	static final String ACTION_LOAD = "com.ixlerel.dev529041.app730842.Audioplayer_1589214808_3138cd7a5e.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.ixlerel.dev529041.app730842.Audioplayer_1589214808_3138cd7a5e.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.ixlerel.dev529041.app730842.Audioplayer_1589214808_3138cd7a5e.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.ixlerel.dev529041.app730842.Audioplayer_1589214808_3138cd7a5e.PlaylistManager.action.CANCEL";
	
	static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214808_3138cd7a5e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214808_3138cd7a5e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214808_3138cd7a5e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214808_3138cd7a5e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.ixlerel.dev529041.app730842.Audioplayer_1589214808_3138cd7a5e.PlaylistManager.broadcast.ERROR";
	
	static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Builds an explicit ACTION_LOAD intent for this service. The max age of 0 turns off the
	 * staleness check in loadPlaylist, replacing the 24-hour default that onHandleIntent uses when
	 * the extra is absent.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589214808_3138cd7a5e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0=never
		return intent;
	}

	//TODO: that's actually dangerous!!- we don't null this so it can contain stale data!
	private static Playlist currentPlaylist = null;
	
	/**
	 * A new instance is created on each load or save. It is volatile because onStartCommand and
	 * onDestroy mark it cancelled on the main thread while the worker thread is using it.
	 */
	private volatile PlaylistLoader loader;
	
	/**
	 * Set by each expand request; cancelled from the main thread in the same way as loader.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * In-memory copy of the last status. broadcastError and the not-loaded broadcast copy it into
	 * EXTRA_STATUS, so setStatus must run before those broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Returns null when the playlist is cancelled, failed, stale, missing or unreadable. For the
	 * last three, the status says which. For a cancelled or failed loader, the status stays
	 * LOADING as set by the caller.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the time spent in load does not add to the
				// computed age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					final long age =  now - loader.timestamp;
					// Example: maxAge 86400000 with a timestamp 25 h ago gives age 90000000,
					// which is stale. A negative age (a timestamp in the future) is also stale. A
					// maxAge of 0 turns the check off.
					if( maxAge > 0L && (age < 0L || age > maxAge) ) {
						// the playlist file is older than maxAge: report it as stale and return null
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					// The playlist is read only after the freshness check passes. AudioService is
					// told about it before onHandleIntent sends its broadcast.
					playlist = loader.read(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the status of this PlaylistManager from SharedPreferences.
	 * 
	 * @param ctx the context, e.g. Application context.
	 * @return the status.
	 */
	static PlaylistStatus getStatus(final ContextWrapper ctx) {
		// Returns UNKNOWN when no status has been stored yet. A stored string that is not a
		// PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = ctx.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				status = PlaylistStatus.valueOf(
						prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	private static final String TAG = "Audioplayer_1589214808_3138cd7a5e_PlaylistManager";
	
	/**
	 * storeStatus and getStatus must use this same file name and the same STATUS key.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589214808_3138cd7a5e.PlaylistManager";
	
	/**
	 * This is the common prefix of every ACTION_ and BROADCAST_ string. The EXTRA_ keys lack the
	 * Audioplayer segment and do not share it.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev529041.app730842.Audioplayer_1589214808_3138cd7a5e.PlaylistManager."; 
	}
	
	private static final String STATUS = "STATUS";
	
	/**
	 * Static, so the value outlives this service instance. Expand and save requests read whatever
	 * load or expand last stored.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * An invalid playlist or filename goes straight to ERROR_SAVING. Replacing loader while the
	 * status is SAVING means onDestroy will not cancel this write.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Both steps are needed: the field feeds the broadcasts, and the stored copy feeds the static
	 * status queries.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS, status);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent bcast = new Intent();
		bcast.setAction(BROADCAST_PLAYLIST_SAVED);
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(bcast);
	}
	
	/**
	 * The enum name is stored so that getStatus can turn it back with valueOf. commit writes
	 * synchronously, so the value is stored once setStatus returns.
	 */
	private void storeStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, value.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * Obtained in onCreate. Every broadcast method depends on it.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	/**
	 * Set only by ACTION_CANCEL in onStartCommand. It stays true for the rest of this instance's
	 * life, and load and expand check it.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Receivers can tell the cause from EXTRA_STATUS. The filename and playlist id are added only
	 * when they are non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent bcast = new Intent();
		bcast.setAction(BROADCAST_ERROR);
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(bcast);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Tells if the stored status is EXPANDING.
	 * 
	 * @param ctx a context, e.g. Application context.
	 * @return <code>true</code> if the status is EXPANDING.
	 */
	static boolean isExpanding(final ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Tells if the stored status is LOADING or EXPANDING.
	 * 
	 * @param ctx a context, e.g. Application context.
	 * @return <code>true</code> if the status is LOADING or EXPANDING; <code>
	 * false</code> otherwise.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
		final PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Tells if the stored status is SAVING or EXPANDING.
	 * 
	 * @param ctx a context, e.g. Application context.
	 * @return <code>true</code> if the status is SAVING or EXPANDING; <code>
	 * false</code> otherwise.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper ctx) {
		final PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audioplayer_1589214808_3138cd7a5e_PlaylistManager() {
		super(TAG);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A loader that is saving is left alone so that a write in progress is not cut off. Pending or
	 * running loads and expansions are cancelled.
	 */
	@Override
	public void onDestroy() {
		if( status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isPending() || loader.isRunning()) ) {
			loader.state = LoaderState.CANCELLED;
		}
		if( expander != null && (expander.isPending() || expander.isRunning()) ) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The 24-hour default applies only when the caller omits the extra.
				// createLoadIntent always sets 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // 24 hours
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxAge);
				// Cancellation is checked before the result, so a cancel that arrives after a
				// successful read still reports CANCELLED_LOADING. A cancelled expander from an
				// earlier request in this instance also counts.
				if( cancelled
						|| ( loader != null && loader.isCancelled() )
						|| ( expander != null && expander.isCancelled() ) ) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						final Intent bcast = new Intent();
						bcast.setAction(BROADCAST_PLAYLIST_LOADED);
						bcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						bcast.putExtra(EXTRA_FILENAME, filename);
						bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(bcast);
					}
				} else {
					// EXTRA_STATUS tells the receiver why nothing was loaded. For example, STALE,
					// NOT_FOUND and ERROR_LOADING each have their own value, and a failed loader
					// leaves LOADING.
					final Intent bcast = new Intent();
					bcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					bcast.addCategory(Intent.CATEGORY_DEFAULT);
					bcast.putExtra(EXTRA_STATUS, status.name());
					bcast.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(bcast);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = playlist.id;
				Playlist expanded = null;
				// All four resource ids are read with a default of 0. Callers must supply real
				// array ids for the expansion to get its data.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Example: with an empty filename, save is false. With a null filename and the
				// flag true, save is true, and savePlaylist then reports ERROR_SAVING.
				final boolean save = !"".equals(filename) &&
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
				;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist != null ? playlist.id : null);
					return;
				} else if (playlist != null) {
					final Resources res = getResources();
					if (res != null) {
						expander = new PlaylistExpander(playlist.id, playlist.name);
						if (expander != null) {
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descrs = res.getStringArray(descrResId);
							final String[] types = res.getStringArray(typesResId);
							// The art fields of the current playlist are copied onto the expander
							// before expand and build run.
							expander.backgroundAssetFile = playlist.backgroundAssetFile;
							expander.foregroundAssetFile = playlist.foregroundAssetFile;
							expander.coverAssetFile = playlist.coverAssetFile;
							expander.artUrl = playlist.artUrl;
							expanded = expander.expand(files, titles, descrs, types).build();
						}
					}
				}
				// Cancellation takes precedence over any result that expand produced.
				if( expander != null && expander.isCancelled() ) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is notified first, then the broadcast is sent. The save runs
					// last, so receivers see EXPANDED before SAVED or the error.
					AudioService.onPlaylistExpanded(expanded);
					if (expanded != null) {
						final Intent bcast = new Intent();
						bcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						bcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expanded);
						bcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
						broadcaster.sendBroadcast(bcast);
					}
					if (save) {
						savePlaylist(expanded, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist, which is whatever the last load or expand
				// stored.
				final Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if( intent != null ) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if( loader != null ) {
					loader.state = LoaderState.CANCELLED;
				}
				if( expander != null ) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
