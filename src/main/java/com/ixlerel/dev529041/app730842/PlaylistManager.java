/*
 * Loads, expands and saves playlists on an IntentService worker thread, one queued intent at a
 * time, and reports each outcome as a local broadcast. Each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences under STATUS, so other components can poll it
 * through the static getStatus helpers. The static lastPlaylist holds the most recently loaded or
 * expanded playlist; ACTION_EXPAND uses it as its source and ACTION_SAVE writes it out, so a load
 * or setCurrentPlaylist must come first. Cancel intents are acted on in onStartCommand on the main
 * thread, marking the cancelled flag, loader and expander that the worker checks afterwards.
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

public class PlaylistManager extends IntentService {
	public static final String ACTION_LOAD = "com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager.action.CANCEL";
	private static final String PLAYLIST_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_SAVED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ERROR = "com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String STATUS = "STATUS";
	private static final String PREFIX = "com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager.";
	/**
	 * Static, so it outlives a single service instance. broadcastLoaded, broadcastExpanded and
	 * setCurrentPlaylist write it; expand and save read it.
	 */
	private static Playlist lastPlaylist = null;
	/**
	 * Set only in onStartCommand and cleared nowhere here, so once set it lasts for this service
	 * instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and touch the loader
	 * and expander while the worker thread is using them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Assigned in onCreate, which the framework runs before any onHandleIntent, so every broadcast
	 * method can rely on it.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * Returns null when the file is missing, stale, unreadable or cancelled. If the loader reports
	 * cancellation or an error after load, the status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist loaded = null;
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Taken before load, so the age is measured from when the request started, not
				// from when reading finished.
				long now = System.currentTimeMillis();
				// After load, loader.timestamp holds the stored time that is compared against now
				// below.
				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.isFailed()) {
					// Example: now 10,000 and timestamp 4,000 give age 6,000; with maxAgeMillis
					// 5,000 the playlist is STALE. A negative age, meaning a timestamp in the
					// future, is also STALE unless the maximum is non-positive.
					long age = now - loader.timestamp;

					// A non-positive maximum age accepts a playlist of any age.
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						loaded = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears about the playlist before onHandleIntent sends the
						// PLAYLIST_LOADED broadcast.
						AudioService.onPlaylistLoaded(loaded);
					} else {
						// loaded stays null, so onHandleIntent sends PLAYLIST_NOT_LOADED carrying
						// STALE in EXTRA_STATUS.
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loaded;
	}

	public PlaylistManager()
	{
		super("Audioplayer_1589214524_9a42058354_PlaylistManager");
	}

	/**
	 * commit writes synchronously, so a getStatus call made right after setStatus returns already
	 * sees the new value.
	 */
	private void putStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = this.getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 accepts any age; the one-day default in onHandleIntent applies only
		// when this extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns UNKNOWN when nothing is stored. PlaylistStatus.valueOf throws
	 * IllegalArgumentException if the stored name matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String name;
		SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589214524_9a42058354.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(STATUS)) {
			name = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}

		return status;
	}

	/**
	 * Every ACTION_ and broadcast action string starts with PREFIX, so receivers can match them by
	 * prefix; the EXTRA_ keys do not.
	 */
	public static String getActionPrefix()
	{
		return PREFIX;
	}

	/**
	 * Gives ACTION_EXPAND and ACTION_SAVE a source playlist without a prior load.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		lastPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, writes nothing and ends in ERROR_SAVING
		// with an error broadcast.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field; while the status is SAVING, onDestroy leaves this loader
			// running.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader == null) {
				return;
			}

			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here skips the error path below, which is reached only when save
				// throws.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	static Playlist getCurrentPlaylist()
	{
		return lastPlaylist;
	}

	/**
	 * These checks read the persisted status, so they report the last recorded step until the next
	 * setStatus, even across service instances.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return PlaylistStatus.EXPANDING == getStatus(context);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left alone; a running or pending load is marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is recorded before the filename is checked, so observers see it even
				// when the request then fails.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86,400,000 ms is 24 hours.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist loaded = loadPlaylist(filename, maxAgeMillis);

				// Cancellation is checked after load returns, so a cancel arriving mid-load turns
				// even a successful load into CANCELLED_LOADING; a cancelled expander from an
				// earlier expand also counts.
				if (this.cancelled || (loader != null && loader.isCancelled())
						|| (this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (loaded != null) {
						broadcastLoaded(filename, loaded);
					} else {
						broadcastNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist source = lastPlaylist;

				if (source == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				String playlistId = source.id;
				// Each of the four IDs must name an existing string-array resource;
				// Resources.getStringArray throws NotFoundException for 0 or any unknown ID.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// True only when the flag is set and the filename is not empty; a null filename
				// passes this test and then makes savePlaylist report ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent
						.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist expanded = null;

				if (this.cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.id);
					return;
				} else if (source != null) {
					Resources res = getResources();

					if (res != null) {
						// Stored in the field before expanding so onStartCommand and onDestroy can
						// cancel it mid-run.
						expander = new Playlist.PlaylistExpander(source.id, source.name);

						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.backgroundAssetFile = source.backgroundAssetFile;
							expander.foregroundAssetFile = source.foregroundAssetFile;
							expander.coverAssetFile = source.coverAssetFile;
							expander.artUrl = source.artUrl;
							expanded = expander.expand(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}

				// Cancellation wins over a result: a playlist the expander built is dropped if it
				// reports cancelled.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expanded);
					// broadcastExpanded also replaces lastPlaylist with the expanded playlist, so
					// a later ACTION_SAVE writes the expanded version.
					broadcastExpanded(expanded);

					if (saveAfterExpanding) {
						// savePlaylist replaces EXPANDED with SAVING and then SAVED or
						// ERROR_SAVING.
						savePlaylist(expanded, filename);
						return;
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null lastPlaylist ends in ERROR_SAVING inside savePlaylist.
				savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else {
				// Cancellation is handled in onStartCommand.
				if (ACTION_CANCEL.equals(action)) {
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs on the main thread while the worker may be busy, so a cancel takes
		// effect on the running job rather than waiting in the queue. The intent still goes on to
		// super and is queued, and onHandleIntent does nothing with it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;

			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The field feeds EXTRA_STATUS in broadcasts and the onDestroy check; the preference serves
	 * the static getStatus readers.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		putStatus(STATUS, status);
	}

	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist playlist)
	{
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// lastPlaylist is updated before sending, so a receiver calling getCurrentPlaylist
			// sees the new playlist.
			lastPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastLoaded(String filename, Playlist playlist)
	{
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			lastPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// EXTRA_STATUS tells receivers why nothing loaded, for example STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		// The filename and ID extras are added only when non-null, so receivers must handle their
		// absence.
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(intent);
	}
}
