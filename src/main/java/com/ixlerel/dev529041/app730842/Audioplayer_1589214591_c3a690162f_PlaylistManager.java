/*
 * Runs playlist load, expand and save requests in a background service, and reports each outcome
 * through local broadcasts and through a status stored in shared preferences. A LOAD reads a file,
 * checks its age and, if it is fresh enough, makes it the current playlist. EXPAND builds a fuller
 * playlist from the current one plus four string-array resources, and it can chain a save. SAVE
 * writes the current playlist to a file. The current playlist is a static field, so EXPAND and
 * SAVE act on whatever the last LOAD, EXPAND or setCurrentPlaylist left there.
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

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE requests one at a time on its worker thread.
 * CANCEL is handled in onStartCommand on the main thread, so it can reach work that is already
 * running. Each status change is also written to SharedPreferences so other components can poll it
 * through getStatus.
 */
public class Audioplayer_1589214591_c3a690162f_PlaylistManager extends IntentService
{

  /**
   * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
   * hence volatile; holds the latest loader, whether it loaded or saved.
   */
  private volatile PlaylistLoader loader;
  private volatile PlaylistExpander expander;
  /**
   * Set only by a CANCEL in onStartCommand; LOAD checks it after loading and EXPAND checks it
   * before expanding.
   */
  private volatile boolean cancelled;
  /**
   * In-memory copy of the stored status; broadcastError and the PLAYLIST_NOT_LOADED broadcast read
   * this field rather than the preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Static, so it is shared by every instance of the service and by the static accessors below.
   */
  private static Playlist currentPlaylist;

  private Playlist loadPlaylist(final String filename, final long maxTimeStaleness)
  {
    Playlist res = null;

    // Stored in the field before loading so that a CANCEL arriving on the main thread can mark
    // this loader cancelled in the middle of a load.
    loader = new PlaylistLoader();

    if (loader != null)
    {
      try
      {
        // The time is taken before loading. A timestamp later than this gives a negative
        // staleness, which counts as stale.
        final long currentTime = System.currentTimeMillis();
        loader.load(this, filename);

        // A cancelled or failed load leaves res null and does not change status, so the caller
        // chooses between CANCELLED_LOADING and PLAYLIST_NOT_LOADED.
        if (loader.isCancelled() || loader.isFailed())
        {
          // loading was cancelled or failed
        }
        else
        {
          boolean fresh = true;

          final long lastModified = loader.timestamp;
          long timeStaleness = currentTime - lastModified;

          // A limit of 0 or less skips the age check. Example: currentTime 10,000 and timestamp
          // 4,000 give a staleness of 6,000, which is STALE with a limit of 5,000 and FRESH with a
          // limit of 0.
          if (maxTimeStaleness > 0)
          {
            if (timeStaleness < 0 || timeStaleness > maxTimeStaleness)
            {
              fresh = false;
            }
          }

          if (fresh)
          {
            // Only fresh data is read, and AudioService is told before the caller broadcasts
            // PLAYLIST_LOADED.
            res = loader.read(this);
            setStatus(PlaylistStatus.FRESH);

            AudioService.onPlaylistLoaded(res);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
      }
      catch (final FileNotFoundException e)
      {
        // This catch must come before the IOException one because FileNotFoundException is its
        // subclass; the playlist stays null and the caller broadcasts PLAYLIST_NOT_LOADED with
        // this status.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (final IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return res;
  }

  private void savePlaylist(final Playlist playlist, final String filename)
  {
    boolean success = false;

    // A null playlist or a null or empty name skips the write and falls through to ERROR_SAVING
    // and an error broadcast.
    if (playlist != null && filename != null && !"".equals(filename))
    {
      // Setting SAVING here also covers the EXPAND-then-save path, and it keeps onDestroy from
      // cancelling the loader while the write runs.
      setStatus(PlaylistStatus.SAVING);
      loader = new PlaylistLoader(playlist);

      if (loader != null)
      {
        try
        {
          loader.save(this, filename);
          success = true;
        }
        catch (final IOException e)
        {
          e.printStackTrace();
        }
      }
    }

    if (success)
    {
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    }
    else
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * The in-memory field is what broadcasts carry; the stored copy is what getStatus sees.
   */
  private void setStatus(final PlaylistStatus status)
  {
    this.status = status;
    storeStatus("STATUS", status);
  }

  private void storeStatus(final String key, final PlaylistStatus status)
  {
    // Must match the preferences name in getStatus. commit writes synchronously, so the stored
    // status is current before the worker moves on.
    SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager", MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null)
      {
        ed.putString(key, status.name());
        ed.commit();
      }
    }
  }

  static PlaylistStatus getStatus(final ContextWrapper cw)
  {
    PlaylistStatus res = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = cw.getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager", MODE_PRIVATE);
    // Returns UNKNOWN until some status has been stored; preferences persist, so the value may
    // come from an earlier run of the service.
    if (prefs != null && prefs.contains("STATUS"))
    {
      res = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return res;
  }

  private void broadcastPlaylistSaved(final String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
    // Local broadcasts reach only receivers registered within this app's process.
    broadcastManager.sendBroadcast(intent);
  }

  private void broadcastError(final String filename, final String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status extra is the in-memory value, so every caller sets the error status before
    // calling this.
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", status.name());
    if (filename != null)
    {
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null)
    {
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Every action and broadcast string in this class starts with this prefix, for example the
   * prefix plus "action.LOAD"; the extra keys use a different prefix.
   */
  public static String getActionPrefix()
  {
    return
    "com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.";
  }

  /**
   * Set in onCreate, which runs before any intent is handled; every broadcast method uses it.
   */
  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1589214591_c3a690162f_PlaylistManager()
  {
    // The name is given to the IntentService worker thread.
    super("Audioplayer_1589214591_c3a690162f_PlaylistManager");
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(final Playlist currentPlaylist)
  {
    Audioplayer_1589214591_c3a690162f_PlaylistManager.currentPlaylist = currentPlaylist;
  }

  /**
   * These checks read the stored status, not the in-memory field, so any component with a context
   * can call them.
   */
  static boolean isExpanding(final ContextWrapper cw)
  {
    PlaylistStatus stat = getStatus(cw);
    return stat == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(final ContextWrapper cw)
  {
    PlaylistStatus stat = getStatus(cw);
    return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(final ContextWrapper cw)
  {
    PlaylistStatus stat = getStatus(cw);
    return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate()
  {


    super.onCreate();

    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // cancel all pending actions
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
    {
      loader.state = PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isRunning() || expander.isPending()))
    {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {


    if (intent != null)
    {
      final String action = intent.getAction();

      if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is stored before the name is validated so that pollers see the request start.
        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra(
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");

        // Defaults to 86,400,000 ms, one day, when the extra is absent; createLoadIntent sends 0,
        // which turns the check off.
        final long maxTimeStaleness = intent.getLongExtra(
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if (filename == null || "".equals(filename))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        final Playlist playlist = loadPlaylist(filename, maxTimeStaleness);

        // Cancellation is checked before the result, so a cancel wins even if a playlist was read;
        // the expander field can still hold one from an earlier EXPAND.
        if (cancelled || (loader != null && loader.isCancelled())
            || (expander != null && expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        }
        else if (playlist != null)
        {
          Intent broadcast = new Intent();
          broadcast.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.broadcast.PLAYLIST_LOADED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // Only a successful load replaces the current playlist; NOT_FOUND, STALE, errors and
          // cancels keep the previous one.
          currentPlaylist = playlist;
          broadcast.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
          broadcast.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

          broadcastManager.sendBroadcast(broadcast);
        }
        else
        {
          Intent broadcast = new Intent();
          broadcast.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // Tells receivers why the load failed: NOT_FOUND, STALE or ERROR_LOADING, or still
          // LOADING when the loader failed without throwing.
          broadcast.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", status.name());
          broadcast.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);

          broadcastManager.sendBroadcast(broadcast);
        }
      }
      else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);

        Playlist playlist = currentPlaylist;
        if (playlist != null)
        {
          String playlistId = playlist.id;

          Playlist expandedPlaylist = null;

          // The four ids name string-array resources, which are passed to expand in the order
          // files, titles, descriptions, track types.
          int filesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

          final String filename = intent.getStringExtra(
              "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");

          // A missing filename is null, not "", so save can be true; savePlaylist then rejects the
          // null name and reports ERROR_SAVING.
          final boolean save = !"".equals(filename)
              && intent.getBooleanExtra(
              "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if (playlist != null)
          {
            Resources res = getResources();
            if (res != null)
            {
              // Stored in the field before expanding so that a main-thread CANCEL can stop expand
              // while it runs.
              expander = new PlaylistExpander(playlist.id, playlist.name);
              if (expander != null)
              {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);

                // Copied so that the expanded playlist keeps the source playlist's artwork fields.
                expander.backgroundAssetFile = playlist.backgroundAssetFile;
                expander.foregroundAssetFile = playlist.foregroundAssetFile;
                expander.coverAssetFile = playlist.coverAssetFile;
                expander.artUrl = playlist.artUrl;

                expandedPlaylist = expander.expand(files, titles, descriptions,
                    trackTypes)
                    .build();
              }
            }
          }

          // A cancel reported by the expander takes precedence over any playlist it returned.
          if (expander != null && expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);

            if (expandedPlaylist != null)
            {
              Intent broadcast = new Intent();
              broadcast.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The expanded playlist replaces the current one, so a later SAVE or EXPAND reads
              // the expanded version.
              currentPlaylist = expandedPlaylist;
              broadcast.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);

              broadcastManager.sendBroadcast(broadcast);
            }

            if (save)
            {
              // Saving runs inline on the worker thread, so the status moves from EXPANDED to
              // SAVING and then to SAVED or ERROR_SAVING, and queued requests wait for the write.
              savePlaylist(expandedPlaylist, filename);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          // With no current playlist there is no id to report, so the error carries neither a name
          // nor an id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.action.SAVE".equals(action))
      {
        // If currentPlaylist is null, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);

        final String filename = intent.getStringExtra(
            "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
        savePlaylist(currentPlaylist, filename);
      }
      else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.action.CANCEL".equals(action))
      {
        // cancellation is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      final String action = intent.getAction();

      // onStartCommand runs on the main thread before the intent is queued, so this can reach a
      // loader or expander the worker is busy with.
      if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.action.CANCEL".equals(action))
      {
        cancelled = true;

        if (loader != null)
        {
          loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null)
        {
          expander.cancel();
        }
        // stopSelf without a start id stops the service regardless of any requests still queued.
        stopSelf();
      }
    }

    // The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }

  static Intent createLoadIntent(final Context context, final String filename)
  {
    Intent intent = new Intent(
        "com.ixlerel.dev529041.app730842.Audioplayer_1589214591_c3a690162f.PlaylistManager.action.LOAD", null, context, Audioplayer_1589214591_c3a690162f_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
    // Zero turns off the age check in loadPlaylist, so any existing file loads as FRESH.
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

}
