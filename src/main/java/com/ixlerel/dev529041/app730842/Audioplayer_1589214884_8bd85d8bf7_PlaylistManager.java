/*
 * Runs playlist loading, expanding and saving as queued background work, reporting each outcome
 * through local broadcasts and recording a status string in private preferences so the static
 * queries can read it from any context. LOAD reads a file and, if it is recent enough, keeps the
 * result in the static loadedPlaylist. EXPAND and SAVE then work on that playlist, so one of them
 * needs an earlier LOAD or setCurrentPlaylist. CANCEL runs on the main thread in onStartCommand
 * and sets volatile flags. The worker checks those flags after loading or expanding and discards
 * the result if they are set.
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

public class Audioplayer_1589214884_8bd85d8bf7_PlaylistManager extends IntentService {

  /**
   * Preferences file that holds the status entry under P_KEY_STATUS.
   */
  private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.Audioplayer_1589214884_8bd85d8bf7.PlaylistManager";

  private static final String KEY_PREFIX = "com.ixlerel.dev529041.app730842.Audioplayer_1589214884_8bd85d8bf7.PlaylistManager.";

  public static final String ACTION_LOAD = KEY_PREFIX + "action.LOAD";
  public static final String ACTION_EXPAND = KEY_PREFIX + "action.EXPAND";
  public static final String ACTION_SAVE = KEY_PREFIX + "action.SAVE";
  public static final String ACTION_CANCEL = KEY_PREFIX + "action.CANCEL";

  private static final String EXTRA_PREFIX = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.";

  public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
      + "MAX_AGE_MILLISECS";
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
      + "TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
      + "DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
      + "TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
      + "SAVE_AFTER_EXPANDING";

  private static final String BROADCAST_PREFIX = KEY_PREFIX + "broadcast.";

  public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
  public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
      + "PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
      + "PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
      + "PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
      + "PLAYLIST_SAVED";

  public static final String P_KEY_STATUS = "STATUS";

  /**
   * Static, so it outlives each service instance and is shared by LOAD, EXPAND, SAVE and the
   * static getter and setter.
   */
  private static Playlist loadedPlaylist;

  /**
   * Volatile because onStartCommand and onDestroy write these on the main thread while
   * onHandleIntent reads them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  private LocalBroadcastManager broadcastManager;

  public static String getActionPrefix() {
    return KEY_PREFIX;
  }

  static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
    final PlaylistStatus status = getStatus(ctxWrapper);
    return status == PlaylistStatus.LOADING
        || status == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper ctxWrapper) {
    return getStatus(ctxWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
    final PlaylistStatus status = getStatus(ctxWrapper);
    return status == PlaylistStatus.SAVING
        || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Returns UNKNOWN when no status has been stored yet; otherwise it parses the stored name
   * written by putStatus.
   */
  static PlaylistStatus getStatus(ContextWrapper ctxWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    final SharedPreferences prefs = ctxWrapper.getSharedPreferences(
        PREFS_NAME, MODE_PRIVATE);
    if (prefs != null && prefs.contains(P_KEY_STATUS)) {
      status = PlaylistStatus.valueOf(prefs.getString(P_KEY_STATUS,
          PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  public Audioplayer_1589214884_8bd85d8bf7_PlaylistManager() {
    super(Audioplayer_1589214884_8bd85d8bf7_PlaylistManager.class.getSimpleName());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Cancels any ongoing load or expand operation.
   */
  @Override
  public int onStartCommand(final Intent intent, final int flags,
      final int startId) {
    // Cancellation is handled here rather than in the queue, so it takes effect while an earlier
    // intent is still being processed.
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf();
      }
    }
    // The CANCEL intent is still passed on and queued, where onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // A loader created by savePlaylist is left alone while saving, so a save in progress is not
    // marked cancelled.
    if (status != PlaylistStatus.SAVING) {
      if (loader != null && (loader.isRunning() || loader.isPending())) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (expander != null && (expander.isRunning() || expander.isPending())) {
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
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The default age limit is 86400000 ms, which is 24 hours; createLoadIntent passes 0
        // instead, which turns the age check off.
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        // A null or empty filename fails at once with ERROR_LOADING and no load is attempted.
        final boolean missingFilename = filename == null || "".equals(filename);
        if (missingFilename) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        final Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
        // Cancellation is checked after loading finishes, so a playlist that did load is still
        // dropped and reported as CANCELLED_LOADING.
        if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        if (pl != null) {
          if (pl != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before the broadcast, so a receiver calling getCurrentPlaylist sees the new
            // playlist.
            loadedPlaylist = pl;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
          return;
        }
        // A null result carries the status loadPlaylist left (STALE, NOT_FOUND or ERROR_LOADING),
        // or LOADING if the loader reported failure.
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // EXPAND needs a playlist from an earlier LOAD or from setCurrentPlaylist; otherwise it
        // fails with ERROR_EXPANDING.
        Playlist pl = loadedPlaylist;
        String plId = null;
        if (pl != null) {
          plId = pl.id;
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, plId);
          return;
        }
        // Each missing resource id falls back to 0, so callers must supply all four array ids for
        // the expansion to find its arrays.
        int resId = 0;
        resId = intent.getIntExtra(EXTRA_FILES_RES_ID, resId);
        final int filesResId = resId;
        resId = 0;
        resId = intent.getIntExtra(EXTRA_TITLES_RES_ID, resId);
        final int titlesResId = resId;
        resId = 0;
        resId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, resId);
        final int descriptionsResId = resId;
        resId = 0;
        resId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, resId);
        final int trackTypesResId = resId;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        final boolean emptyFilename = "".equals(filename);
        boolean saveAfterExpanding = false;
        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, saveAfterExpanding);
        // Saving is requested only when the flag is set and the filename is not empty. A null
        // filename passes this check, and savePlaylist then rejects it with ERROR_SAVING.
        saveAfterExpanding = !emptyFilename && saveAfterExpanding;
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, pl.id);
          pl = null;
          return;
        } else if (pl != null) {
          final Resources res = this.getResources();
          if (res != null) {
            // Stored in the field before expand runs, so a cancel from onStartCommand or onDestroy
            // can reach it.
            expander = new Playlist.PlaylistExpander(pl.id, pl.name);
            if (expander != null) {
              final String[] files = res.getStringArray(filesResId);
              final String[] titles = res.getStringArray(titlesResId);
              final String[] descriptions = res.getStringArray(descriptionsResId);
              final String[] trackTypes = res.getStringArray(trackTypesResId);
              // Copies the art settings across so the expanded playlist keeps those of the loaded
              // one.
              expander.backgroundAssetFile = pl.backgroundAssetFile;
              expander.foregroundAssetFile = pl.foregroundAssetFile;
              expander.coverAssetFile = pl.coverAssetFile;
              expander.artUrl = pl.artUrl;
              pl = expander.expand(files, titles, descriptions, trackTypes).build();
            } else {
              pl = null;
            }
          } else {
            pl = null;
          }
        }
        // The expander may be cancelled while expand runs; the result built from it is then
        // discarded.
        if ((expander != null && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, plId);
          return;
        }
        if (pl != null) {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService gets the expanded playlist.
          AudioService.onPlaylistExpanded(pl);
          if (pl != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the loaded playlist, so a later SAVE writes the expanded version.
            loadedPlaylist = pl;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
          if (saveAfterExpanding) {
            savePlaylist(pl, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, plId);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saves whatever is current; with no playlist, or with no filename, this ends in
        // ERROR_SAVING.
        savePlaylist(loadedPlaylist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // cancellation is handled in onStartCommand
      }
    }
  }

  private Playlist loadPlaylist(String filename,
      final long maxAgeMillisecs) {
    Playlist pl = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The time is taken before loading starts. Age is this time minus the file's stored
        // timestamp: with a 86400000 ms limit and a timestamp 90000000 ms earlier, the age exceeds
        // the limit and the status becomes STALE.
        final long currentTimeMillisecs = System.currentTimeMillis();
        loader.load(this, filename);
        if (loader.isCancelled() || loader.isFailed()) {
          return pl;
        }
        long ageMillisecs = currentTimeMillisecs - loader.timestamp;
        // A negative age, meaning a timestamp later than now, also counts as STALE; in either case
        // the body is never read.
        if (maxAgeMillisecs > 0
            && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
          setStatus(PlaylistStatus.STALE);
          return pl;
        }
        pl = loader.read(this);
        setStatus(PlaylistStatus.FRESH);

        AudioService.onPlaylistLoaded(pl);
      } catch (final FileNotFoundException ex) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (final IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return pl;
  }

  private void savePlaylist(Playlist pl, String filename) {
    if (pl == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Reuses the loader field for the save, which is why onDestroy skips it while the status is
    // SAVING.
    loader = new Playlist.PlaylistLoader(pl);
    if (loader == null) {
      return;
    }
    try {
      loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    } catch (final IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Reads the status field at send time, so callers set the failing status before calling this.
   */
  private void broadcastError(String filename, String playlistId) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  private void broadcastPlaylistSaved(String filename) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * Builds a LOAD intent with a zero age limit, so any file that loads is accepted whatever its
   * timestamp.
   */
  static Intent createLoadIntent(Context ctx, final String filename) {
    final Intent intent = new Intent(ACTION_LOAD, null, ctx,
        Audioplayer_1589214884_8bd85d8bf7_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    final long maxAgeMillisecs = 0;
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillisecs);
    return intent;
  }

  static Playlist getCurrentPlaylist() {
    return loadedPlaylist;
  }

  /**
   * Lets EXPAND or SAVE work on a playlist that was never loaded by this service.
   */
  static void setCurrentPlaylist(final Playlist playlist) {
    loadedPlaylist = playlist;
  }

  /**
   * The field feeds EXTRA_STATUS in broadcasts; the preference feeds getStatus. commit() writes
   * synchronously, so the new value is stored before this returns.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    putStatus(P_KEY_STATUS, status);
  }

  /**
   * Uses commit, so the value is on disk before the worker moves to its next step or intent.
   */
  private void putStatus(String key, PlaylistStatus status) {
    final SharedPreferences prefs = getSharedPreferences(
        PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor prefsEd = prefs.edit();
      if (prefsEd != null) {
        prefsEd.putString(key, status.name());
        prefsEd.commit();
      }
    }
  }
}
