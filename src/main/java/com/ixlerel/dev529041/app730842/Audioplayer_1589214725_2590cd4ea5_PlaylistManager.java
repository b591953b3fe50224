/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * announces each result as a local broadcast. Every step records a status through setStatus, both
 * in a field and in shared preferences, so other components can query it through the static
 * is…/getStatus helpers without a service instance. The loaded or expanded playlist lives in a
 * static field that outlasts the service; expand and save read from it. A cancel request is
 * handled on the main thread in onStartCommand, which raises flags that the worker checks after
 * loading or expanding.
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

public class Audioplayer_1589214725_2590cd4ea5_PlaylistManager extends IntentService {

	/**
	 * Also the prefix of every broadcast and action string below, which getActionPrefix exposes.
	 */
	static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589214725_2590cd4ea5.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process get them.
     */
    public static final String PLAYLIST_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214725_2590cd4ea5.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214725_2590cd4ea5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SAVED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214725_2590cd4ea5.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_EXPANDED = "com.ixlerel.dev529041.app730842.Audioplayer_1589214725_2590cd4ea5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ERROR_EVENT = "com.ixlerel.dev529041.app730842.Audioplayer_1589214725_2590cd4ea5.PlaylistManager.broadcast.ERROR";

    private static final String ACTION_LOAD = "com.ixlerel.dev529041.app730842.Audioplayer_1589214725_2590cd4ea5.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev529041.app730842.Audioplayer_1589214725_2590cd4ea5.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.ixlerel.dev529041.app730842.Audioplayer_1589214725_2590cd4ea5.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.ixlerel.dev529041.app730842.Audioplayer_1589214725_2590cd4ea5.PlaylistManager.action.CANCEL";

	/**
	 * These carry array resource ids for expansion and are read with a default of 0.
	 */
	private static final String EXTRA_FILE_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";

	/**
	 * A load intent without this extra uses DEFAULT_MAX_AGE_MILLISECS, and 0 turns the age check
	 * off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 1000*60*60*24 = 86,400,000 ms, one day, which fits in int arithmetic before widening.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes these and the main thread reads them in
	 * onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced for each job, so a cancel affects only the loader or expander of the job that is
     * running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

	private volatile boolean cancelled;

	private static Playlist currentPlaylist;

    public Audioplayer_1589214725_2590cd4ea5_PlaylistManager() {
        super("Audioplayer_1589214725_2590cd4ea5_PlaylistManager");
    }

    /**
     * Max age 0 makes loadPlaylist accept the file whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589214725_2590cd4ea5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any intent is delivered, so broadcastManager is set before
		// onHandleIntent uses it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel must be seen here, because onHandleIntent would receive it only after the
		// running job finished. Setting the loader state directly is what loadPlaylist's
		// isCancelled check later sees.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A running save is left alone; only loads and expansions still pending or running are
		// marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
			// Persisted at once, so isLoadingOrExpanding reports true to others for the whole load.
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default applies only when the extra is absent, so an explicit 0 from
            // createLoadIntent disables the age check.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            // A null or empty name fails at once, and the error broadcast leaves out the filename
            // extra when it is null.
            if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
            }
			else {
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Any cancel signal discards the result, so currentPlaylist keeps its previous
                // value even if a playlist was read.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before the broadcast, so receivers calling getCurrentPlaylist
                        // see the new playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    } else {
                        // Status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING, or still LOADING if the loader reported failure without
                        // throwing.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			boolean save = false;
			// Taken as a local snapshot so that setCurrentPlaylist during expansion cannot swap
			// the source, and the id is kept for error broadcasts.
			Playlist originalPlaylist = currentPlaylist;
			Playlist expandedPlaylist = null;
			String playlistId = (originalPlaylist != null ? originalPlaylist.id : null);
            if (originalPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
            else {
                int filesArrayResId = intent.getIntExtra(EXTRA_FILE_RES_ID, 0);
                int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs a non-empty name and the flag. A null name still passes here: with
				// the flag true, savePlaylist(…, null) then ends in ERROR_SAVING.
				save = ("".equals(filename) ? false :
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				// A cancel that arrived before expansion starts ends the job here; the return
				// skips the result handling below.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					expandedPlaylist = null;
					return;
				}
                else if (originalPlaylist != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
						if (expander != null) {
							final String[] filenames;
							final String[] titles;
							final String[] descriptions;
							final String[] trackTypes;
							filenames = resources.getStringArray(filesArrayResId);
							titles = resources.getStringArray(titlesArrayResId);
							descriptions = resources.getStringArray(descriptionsArrayResId);
							trackTypes = resources.getStringArray(trackTypesArrayResId);
							// Carry the repeat and shuffle modes over from the original.
							expander.repeatMode = originalPlaylist.repeatMode;
							expander.shuffleMode = originalPlaylist.shuffleMode;
							// The four arrays are handed to the expander together, and build turns
							// its result into the playlist.
							expandedPlaylist = expander.expand(filenames, titles, descriptions, trackTypes).build();
						}
					}
				}

                // Catches a cancel that onStartCommand or onDestroy issued while expand was
                // running.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
                else {
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Called with the expanded playlist, before currentPlaylist switches to
						// it.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The switch comes before the broadcast so receivers read the expanded
						// playlist. The optional save comes after it, so EXPANDED is announced
						// before status moves to SAVING.
						currentPlaylist = expandedPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(expandedIntent);
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
                    else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}

				}

			}
        } else if (ACTION_SAVE.equals(action)) {
			// If currentPlaylist is null, savePlaylist reports ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);

            Playlist playlist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}

	/**
	 * Returns the playlist only when it loads uncancelled, without failure and fresh enough;
	 * otherwise returns null with the reason left in status. For example, with a max age of
	 * 86,400,000 and a file stamped 90,000,000 ms before now, status becomes STALE and null is
	 * returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return playlist;
        try {
            // Read before load, so age is measured from the start of the request rather than after
            // the file I/O.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // On cancel or failure nothing is read and status is not changed here.
            if (!loader.isCancelled() && !loader.isFailed()) {
                long age = now - loader.timestamp;
                // a positive maximum age rejects playlists saved too long ago (or in the future)
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
				}
                else {
					playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
					// AudioService hears of the playlist before onHandleIntent checks for
					// cancellation.
					AudioService.onPlaylistLoaded(playlist);
				}
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
		return playlist;
	}

	/**
	 * Writes the playlist through a loader built around it, setting SAVED or ERROR_SAVING and
	 * broadcasting either way. Because the loader field is replaced, onDestroy's SAVING check
	 * leaves this loader uncancelled.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

    /**
     * The field serves this instance, and the preference lets other components and later instances
     * read the status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
		putStatus(PREFS_KEY_STATUS, status);
    }

    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
			if (prefs.contains(PREFS_KEY_STATUS)) {
				// putStatus stores name(), which valueOf maps back to the constant. An absent key
				// gives UNKNOWN.
				result = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
        return result;
    }

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so a getStatus call right
				// after sees the new value.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reports the current status field, so callers set the error status before calling this;
     * filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_EVENT);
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

    static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

    /**
     * These read the persisted status rather than the field, so they answer without a running
     * service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Matches the leading part of every broadcast and action constant here, since each begins with
	 * PREFS_NAME followed by a dot.
	 */
	public static String getActionPrefix() {
		return PREFS_NAME + ".";
    }

}
