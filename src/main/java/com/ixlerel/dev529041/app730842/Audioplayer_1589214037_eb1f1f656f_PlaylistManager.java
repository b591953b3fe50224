package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles loading, expanding and saving playlists.
 */
public class Audioplayer_1589214037_eb1f1f656f_PlaylistManager extends IntentService {
	// broadcast actions & extras
	private static final String BROADCAST_PREFIX = "com.ixlerel.dev529041.app730842.";
	/**
	 * This prefix names the actions, the broadcasts and the SharedPreferences file that holds the
	 * status, but not the extras, which use BROADCAST_PREFIX. Changing it leaves a status stored
	 * under the old file name unread.
	 */
	public static String getPrefix() { return "com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager."; };
	/**
	 * Receivers must match these broadcast names exactly, and they are built from getPrefix(). The
	 * extra keys below are built from BROADCAST_PREFIX instead.
	 */
	private static final String BROADCAST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";
	private static final String EXTRA_PLAYLIST_ID = BROADCAST_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = BROADCAST_PREFIX + "PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = BROADCAST_PREFIX + "PlaylistManager.extra.STATUS";

	// actions & extras
	private static final String ACTION_LOAD = getPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
	private static final String EXTRA_MAX_AGE_MILLISECS = BROADCAST_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = BROADCAST_PREFIX + "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = BROADCAST_PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = BROADCAST_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = BROADCAST_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = BROADCAST_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * setStatus writes the status under this key and getStatus reads it back from the same
	 * preferences file.
	 */
	private static final String KEY_STATUS = "STATUS";

	/**
	 * Most recently loaded/expanded {@link Playlist}.
	 */
	private static Playlist currentPlaylist = null;

	// current status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// local broadcasts to the app
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	// load, expand & cancel
	private volatile boolean cancelled;
	/**
	 * These fields are volatile because onStartCommand cancels on the main thread while
	 * onHandleIntent uses them on the IntentService worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistStorage;
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Constructor.
	 */
	public Audioplayer_1589214037_eb1f1f656f_PlaylistManager() { super("Audioplayer_1589214037_eb1f1f656f_PlaylistManager"); }

	/**
	 * Get the {@link PlaylistStatus} saved in <code>context</code>'s SharedPreferences.
	 *
	 * @param context The context to determine the current status for.
	 *
	 * @return The {@link PlaylistStatus}.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(getPrefix(), Context.MODE_PRIVATE);
		// The stored string must match a PlaylistStatus constant name, or valueOf throws. With no
		// stored value the result is UNKNOWN.
		if (prefs != null && prefs.contains(KEY_STATUS))
			result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return result;
	}

	/**
	 * Return <code>true</code> if {@link #currentPlaylist} is being expanded by checking the current status
	 * saved in <code>context</code>'s SharedPreferences, <code>false</code> otherwise.
	 *
	 * @param context The context to determine if the current playlist is being expanded.
	 *
	 * @return Return <code>true</code> if {@link #currentPlaylist} is being expanded,
	 * <code>false</code> otherwise.
	 *
	 * @see #getStatus(ContextWrapper context)
	 */
	static boolean isExpanding(ContextWrapper context) { return getStatus(context) == PlaylistStatus.EXPANDING; }

	/**
	 * Return <code>true</code> if {@link #currentPlaylist} is being loaded or expanded by checking the current status
	 * saved in <code>context</code>'s SharedPreferences, <code>false</code> otherwise.
	 *
	 * @param context The context to determine if the current playlist is being loaded/expanded.
	 *
	 * @return Return <code>true</code> if {@link #currentPlaylist} is being loaded/expanded,
	 * <code>false</code> otherwise.
	 *
	 * @see #getStatus(ContextWrapper context)
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Return <code>true</code> if {@link #currentPlaylist} is being expanded or saved by checking the current status
	 * saved in <code>context</code>'s SharedPreferences, <code>false</code> otherwise.
	 *
	 * @param context The context to determine if the current playlist is being expanded/saved.
	 *
	 * @return Return <code>true</code> if {@link #currentPlaylist} is being expanded/saved,
	 * <code>false</code> otherwise.
	 *
	 * @see #getStatus(ContextWrapper context)
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Set the current {@link Playlist}.
	 *
	 * @param playlist The playlist to expand or save.
	 */
	static void setPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * Get the {@link #currentPlaylist}.
	 * @return The {@link #currentPlaylist}.
	 */
	static Playlist getPlaylist() { return currentPlaylist; }

	/**
	 * Create an {@link Intent} that directs {@link Audioplayer_1589214037_eb1f1f656f_PlaylistManager} to load
	 * the specified <code>filename</code>.
	 *
	 * @param context  The {@link Context} used for constructing {@link Intent}.
	 * @param filename The name of the {@link Playlist} to load.
	 *
	 * @return a new {@link Intent} for loading the specified playlist
	 * with a max. age of 0L, i.e. regardless of its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD);

		intent.setClass(context, Audioplayer_1589214037_eb1f1f656f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 skips the age check in loadPlaylist and overrides the one-day default
		// used when this extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is never cancelled here. playlistStorage also holds the writer during
		// a save, so the SAVING check keeps it running.
		if (status != PlaylistStatus.SAVING && playlistStorage != null &&
		    (playlistStorage.isRunning() || playlistStorage.isPending())) {
			playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (playlistExpander != null &&
		    (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			// LOADING is set before the filename is validated, so a bad filename ends with
			// ERROR_LOADING, which broadcastError sends as EXTRA_STATUS.
			setStatus(PlaylistStatus.LOADING);
			final String file = intent.getStringExtra(EXTRA_FILENAME);
			// default max. age: one day
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

			if (file == null || "".equals(file)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(file, null);
				return;
			}

			// load the Playlist from storage
			Playlist playlist = loadPlaylist(file, maxAge);

			// Three sources can cancel a load: the flag set in onStartCommand, the loader's state
			// and the expander's state. If any is set, the result is discarded and FRESH is
			// overwritten with CANCELLED_LOADING, although AudioService was already notified
			// inside loadPlaylist.
			if (!cancelled &&
			    (playlistStorage == null || !playlistStorage.isCancelled()) &&
			    (playlistExpander == null || !playlistExpander.isCancelled())) {
				// broadcastNotLoaded reports the status loadPlaylist left. That is NOT_FOUND,
				// STALE or ERROR_LOADING, or still LOADING if the loader failed without an
				// exception.
				if (playlist == null)
					broadcastNotLoaded( file);
				else broadcastLoaded(playlist, file);
			}
			else {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(file, null);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// The static playlist is read once into a local, so a later setPlaylist call cannot
			// change the playlist in the middle of an expansion.
			final Playlist playlistToBeExpanded = currentPlaylist;
			String unexpandedPlaylistId = null;
			if (playlistToBeExpanded != null) {
				unexpandedPlaylistId = playlistToBeExpanded.id;
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// All four ids must name string-array resources. The 0 default is not a valid resource
			// id, and getStringArray throws for it.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); // filenames
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing filename extra is null, not "", so this can still be true. savePlaylist
			// then rejects the null filename with ERROR_SAVING.
			final boolean saveAfterExpanding =
					!"".equals(playlistFilename) && // only save if a filename was given
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist expandedPlaylist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, unexpandedPlaylistId);
				return;
			} else if (playlistToBeExpanded != null) {
				final Resources r = getResources();
				if (r != null) {
					playlistExpander = new Playlist.PlaylistExpander(playlistToBeExpanded.id, playlistToBeExpanded.name);
					if (playlistExpander != null) {
						final String[] filenames = r.getStringArray(filesResId);
						final String[] titles = r.getStringArray(titlesResId);
						final String[] descriptions = r.getStringArray(descsResId);
						final String[] types = r.getStringArray(typesResId);

						// The volatile field is copied once so that every step uses the same
						// expander.
						final Playlist.PlaylistExpander expander = playlistExpander;
						expander.backgroundAssetFile = playlistToBeExpanded.backgroundAssetFile;
						expander.foregroundAssetFile = playlistToBeExpanded.foregroundAssetFile;
						expander.coverAssetFile = playlistToBeExpanded.coverAssetFile;
						expander.artUrl = playlistToBeExpanded.artUrl;
						expandedPlaylist = expander
								.expand(filenames, titles, descriptions, types)
								.build();
					}
				}
			}

			// A cancel on the expander overrides a playlist that was already built, so no EXPANDED
			// broadcast or save follows.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, unexpandedPlaylistId);
			}
			else {
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist, and the broadcast below
					// carries the expanded playlist's id.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						broadcastExpanded(expandedPlaylist);
					}
					if (saveAfterExpanding) {
						// Saving replaces EXPANDED with SAVING and then SAVED or ERROR_SAVING, so
						// getStatus ends up reporting the save result.
						savePlaylist(expandedPlaylist, playlistFilename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, unexpandedPlaylistId);
				}
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// The save works on currentPlaylist. If that is null, or the filename is null or
			// empty, the result is ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		else if (ACTION_CANCEL.equals(action)) {
			// implemented in onStartCommand()
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches a load or
		// expansion already running. The intent is still passed on and later hits the empty
		// branch. The cancelled flag stays set for the life of this instance.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStorage != null)
				playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (playlistExpander != null)
				playlistExpander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Load a {@link Playlist} from storage.
	 *
	 * @param filename   the name of the playlist file to load
	 * @param maxAge     if greater than 0, the saved playlist is only loaded if it's younger
	 *                   than the specified number of milliseconds;
	 *                   if 0, the playlist is always loaded.
	 *
	 * @return The loaded {@link Playlist}, or <code>null</code> if a {@link Playlist}
	 * could not be loaded. In that case {@link #status} is set to one of the following:
	 * <ul><li>{@link #status} == {@link PlaylistStatus#NOT_FOUND} if the playlist file was not found,
	 * <li>{@link #status} == {@link PlaylistStatus#ERROR_LOADING} if there was an error reading the playlist file,
	 * or if {@link Playlist.PlaylistLoader#read(Context)} encountered an error,
	 * <li>{@link #status} == {@link PlaylistStatus#STALE} if <code>maxAge</code> is greater than 0
	 * and the saved playlist was too old.
	 *
	 * @see Playlist.PlaylistLoader#load(Context, String)
	 * @see Playlist.PlaylistLoader#read(Context)
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;

		// A new loader is made for each load, so a cancel affects only the current one.
		playlistStorage = new Playlist.PlaylistLoader();
		if (playlistStorage != null) {
			// FileNotFoundException is caught before its superclass IOException, so a missing file
			// maps to NOT_FOUND rather than ERROR_LOADING.
			try {
				// The current time is taken before reading, so the time spent reading is not
				// counted in the age.
				final long now = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				// If the read was cancelled or failed, the result stays null and the status stays
				// LOADING.
				if (playlistStorage.isCancelled() || playlistStorage.isFailed()) {
					// loading cancelled or error reading file
				}
				else {
					final long modified = playlistStorage.timestamp; // playlist file's last saved time
					final long age = now - modified;
					// Example: with maxAge 86400000 and a file saved 25 h ago, age is 90000000,
					// which is over the limit, so the status becomes STALE. A negative age,
					// meaning a modification time in the future, is also treated as stale.
					if (maxAge > 0L && (age < 0L || age > maxAge)) {
						// too old
						setStatus(PlaylistStatus.STALE);
					}
					else {
						result = playlistStorage.read(this);

						// status = loaded
						setStatus(PlaylistStatus.FRESH);

						// notify AudioService
						AudioService.onPlaylistLoaded(result);
					}
				}
			} catch (FileNotFoundException e) {
				// status = not found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				// status = error loading
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Save <code>playlist</code> to file with the specified <code>filename</code>.
	 * @param playlist The playlist to be saved.
	 * @param filename The file in internal storage to save the playlist to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// SAVING is set again because the expand path reaches this method without it, and
		// onDestroy relies on SAVING to leave the writer alone.
		setStatus(PlaylistStatus.SAVING);

		// get the Playlist to save
		playlistStorage = new Playlist.PlaylistLoader(playlist);

		if (playlistStorage == null)
			return;

		try {
			playlistStorage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Set {@link #status} and save it into this service's SharedPreferences,
	 * so {@link AudioService} (and anything else that has access to the context of this file)
	 * can retrieve {@link #status} even if this Service is currently destroyed.
	 *
	 * @param status The status to set.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set before the value is persisted. The broadcast methods read it for
		// EXTRA_STATUS, so setStatus must run before any broadcastError call.
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	/**
	 * Broadcast that the {@link Playlist} was saved to <code>filename</code>.
	 * @param filename   file in internal storage that the {@link Playlist} was saved to
	 */
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);

	}
	
	/**
	 * Broadcast {@link Intent}s for <code>playlist</code>, which was loaded from <code>filename</code>.
	 * @param playlist   the playlist that was loaded
	 * @param filename   file in internal storage that the {@link Playlist} was loaded from
	 */
	private void broadcastLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is replaced before sending, so getPlaylist() already returns the
			// loaded playlist when the broadcast arrives.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);

		}
	}

	/**
	 * Broadcast {@link Intent}s for a playlist which was not able to be loaded
	 * from <code>filename</code>.
	 * @param filename   file in internal storage that the {@link Playlist} could not be loaded from
	 */
	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);

	}
	
	/**
	 * Broadcast {@link Intent}s for <code>playlist</code>, which was expanded.
	 * @param playlist   the playlist that was expanded
	 */
	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);

		}
	}

	/**
	 * Broadcast {@link Intent}s for <code>playlistId</code>, in case of an error.
	 * @param filename		where this {@link Playlist} can be loaded from;
	 *                      <code>null</code> if it is yet to be saved
	 * @param playlistId	the {@link Playlist} ID
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		// A null filename or id is left out, so receivers get null from getStringExtra in either
		// case.
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);

	}

	/**
	 * Save <code>status</code> under <code>key</code> in this service's SharedPreferences.
	 *
	 * @param key    Key for the value to save.
	 * @param status Value to save for <code>key</code>.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(getPrefix(), Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously on the worker thread, so the status is stored
				// before the broadcast that follows.
				editor.commit();
			}
		}
	}
}
