/*
 * Runs playlist load, expand and save requests on a worker thread and keeps the resulting playlist
 * in a static field that all three actions share. LOAD reads a file through a PlaylistLoader and
 * stores the result as the current playlist. EXPAND builds a new playlist from the current one
 * plus four string-array resources, replaces it and can then save it. SAVE writes the current
 * playlist to a file, so EXPAND and SAVE need an earlier LOAD or setCurrentPlaylist. A CANCEL
 * intent is caught in onStartCommand, which flags the running loader or expander; the worker
 * checks those flags after each step.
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

/**
 * IntentService that handles LOAD, EXPAND and SAVE one intent at a time on its worker thread. Each
 * step's status is stored in shared preferences so the static isLoadingOrExpanding,
 * isSavingOrExpanding and isExpanding checks can read it. Results go out as local broadcasts.
 */
public class Audioplayer_1589214342_c5854ef967_PlaylistManager extends IntentService
{
  /**
   * Static, so it is shared by every instance of the service. It is set by a successful LOAD, a
   * successful EXPAND or setCurrentPlaylist, and it is read by EXPAND and SAVE.
   */
  private static Playlist currentPlaylist;
  /**
   * In-memory copy of the last status, used for the STATUS extra of broadcasts and by onDestroy.
   * It is volatile because onStartCommand and onDestroy run on the main thread while
   * onHandleIntent runs on the worker.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Only ever set to true, in onStartCommand. Nothing here resets it, so later LOAD and EXPAND
   * intents on the same instance are treated as cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Replaced on every load and save and kept afterwards, so onStartCommand and onDestroy can mark
   * it cancelled while it works.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  
  public Audioplayer_1589214342_c5854ef967_PlaylistManager()
  {
    super("Audioplayer_1589214342_c5854ef967_PlaylistManager");
  }
  
  /**
   * The max age of 0 turns off the staleness check in loadPlaylist, which applies only when
   * maxAgeMillis > 0. A LOAD intent without this extra gets 86400000 ms instead.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.action.LOAD", null, context, Audioplayer_1589214342_c5854ef967_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  // Returns null when loading was cancelled, the file is older than maxAgeMillis or could not be read.
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    this.playlistLoader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader loader = this.playlistLoader;
    Playlist playlist = null;
    if (loader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // The time is taken before reading, so the time spent loading does not count toward the
        // file's age.
        long now = System.currentTimeMillis();
        this.playlistLoader.load(this, fileName);
        if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.isFailed()))
        {
          long age = now - this.playlistLoader.timestamp;
          // Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms old, age exceeds the
          // limit, so the status is STALE and null is returned without reading. A timestamp in the
          // future gives a negative age and is also stale.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.playlistLoader.read(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService hears about the new playlist before onHandleIntent stores it and sends
          // PLAYLIST_LOADED.
          AudioService.onPlaylistLoaded(playlist);
        }
        // A cancelled or failed loader returns null and leaves the status as it was, which is
        // LOADING when called from onHandleIntent.
        return playlist;
      }
      catch (FileNotFoundException notFound)
      {
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }
  
  /**
   * Static so code outside the service can read what the worker last stored. It returns UNKNOWN
   * when nothing has been stored yet.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    // The preferences file name must match the one in persistStatus.
    SharedPreferences prefs = wrapper.getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS"))) {
      result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  
  /**
   * Both the action strings (prefix + "action.LOAD") and the broadcast strings (prefix +
   * "broadcast.ERROR") begin with this prefix.
   */
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.";
  }
  
  /**
   * Lets other code supply the playlist that EXPAND and SAVE use without a LOAD first.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * A null playlist or a null or empty file name skips the write, as does an IOException. Both
   * paths end at ERROR_SAVING with an ERROR broadcast; only a successful save returns early.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Storing the new loader in the field lets onDestroy see it. onDestroy does not cancel it
      // while the status is SAVING, so a write in progress runs to the end.
      this.playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (this.playlistLoader == null) {
        return;
      }
      try
      {
        this.playlistLoader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * Memory and preferences are updated together, so the broadcast extras and the static checks
   * report the same status.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    persistStatus("STATUS", newStatus);
  }
  
  /**
   * Sent through LocalBroadcastManager, so only receivers registered in this app's process get it.
   */
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  private void persistStatus(String key, PlaylistStatus value)
  {
    SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit writes synchronously, so the static status checks see the new value as soon as
        // setStatus returns.
        editor.commit();
      }
    }
  }
  
  /**
   * Every failure uses the same ERROR action. Receivers tell failures apart by the STATUS extra,
   * which holds the status set just before this call. The file name and playlist id are added only
   * when non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * These checks read the preferences, not the instance field, so they give the last status
   * written even when no service instance is running.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // onCreate runs before any onHandleIntent, so the broadcast helpers can rely on this field.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A pending or running load is marked cancelled when the service is destroyed, but a save is
    // left alone.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && ((this.playlistLoader.isPending()) || (this.playlistLoader.isRunning()))) {
      this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.playlistExpander != null) && ((this.playlistExpander.isPending()) || (this.playlistExpander.isRunning()))) {
      this.playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // A null intent does nothing and writes no status.
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is stored before the file is read, so isLoadingOrExpanding reports true for the whole load.
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
        // When the extra is missing the max age defaults to 86400000 ms; createLoadIntent always
        // sets it to 0.
        long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName != null) && (!"".equals(fileName)))
        {
          Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
          // Any of the three cancellation sources leads to CANCELLED_LOADING and an ERROR
          // broadcast, even if a playlist was read. currentPlaylist is then left unchanged.
          if ((!this.cancelled) && ((this.playlistLoader == null) || (!this.playlistLoader.isCancelled())) && ((this.playlistExpander == null) || (!this.playlistExpander.isCancelled())))
          {
            if (playlist != null) {
              if (playlist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = playlist;
                loadedIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", fileName);
                loadedIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                this.broadcastManager.sendBroadcast(loadedIntent);
              }
            }
            else
            {
              // The STATUS extra tells why nothing was loaded, such as STALE, NOT_FOUND or
              // ERROR_LOADING.
              Intent notLoadedIntent = new Intent();
              notLoadedIntent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              notLoadedIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", this.status.name());
              notLoadedIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", fileName);
              this.broadcastManager.sendBroadcast(notLoadedIntent);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }
        }
        else
        {
          // A missing or empty file name is reported as ERROR_LOADING without touching the loader.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
      }
      else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Taking a local copy means a concurrent setCurrentPlaylist cannot swap the source in the
        // middle of expanding.
        Playlist source = currentPlaylist;
        if (source != null)
        {
          String playlistId = source.id;
          int filesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
          // Example: with fileName "" the save is skipped whatever the SAVE_AFTER_EXPANDING extra
          // says. A null fileName passes this check, but savePlaylist then rejects it with
          // ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(fileName);
          if ((saveAfterExpanding) && (intent.getBooleanExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            saveAfterExpanding = true;
          } else {
            saveAfterExpanding = false;
          }
          Playlist expanded;
          // A CANCEL seen before the work begins ends the intent with no expansion.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, source.id);
            expanded = null;
            return;
          }
          else if (source != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The expander is stored in the field before expand runs, so onStartCommand can
              // cancel it during the build.
              this.playlistExpander = new Playlist.PlaylistExpander(source.id, source.name);
              if (this.playlistExpander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                Playlist.PlaylistExpander expander = this.playlistExpander;
                // Metadata is copied before build so the expanded playlist keeps the source's
                // background, foreground and cover art.
                expander.backgroundAssetFile = source.backgroundAssetFile;
                expander.foregroundAssetFile = source.foregroundAssetFile;
                expander.coverAssetFile = source.coverAssetFile;
                expander.artUrl = source.artUrl;
                // The four resource arrays are handed to expand, and build produces the new
                // playlist.
                expanded = expander.expand(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expanded = null;
              }
            }
            else
            {
              expanded = null;
            }
          }
          else
          {
            expanded = null;
          }
          // If the expander was cancelled during the build, the result is thrown away and reported
          // as CANCELLED_EXPANDING.
          if ((this.playlistExpander == null) || (!this.playlistExpander.isCancelled()))
          {
            if (expanded != null)
            {
              setStatus(PlaylistStatus.EXPANDED);
              AudioService.onPlaylistExpanded(expanded);
              if (expanded != null)
              {
                Intent expandedIntent = new Intent();
                expandedIntent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = expanded;
                expandedIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                this.broadcastManager.sendBroadcast(expandedIntent);
              }
              // Saving runs after the EXPANDED broadcast and overwrites EXPANDED with SAVING, then
              // SAVED or ERROR_SAVING.
              if (saveAfterExpanding) {
                savePlaylist(expanded, fileName);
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
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          // Reached when no playlist is current, so EXPAND needs a LOAD or setCurrentPlaylist
          // first.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.action.SAVE".equals(action))
      {
        // savePlaylist stores SAVING again on its own; storing it here first covers the time
        // before the call.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME"));
      }
      else
      {
        "com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.action.CANCEL".equals(action);
      }
    }
  }
  
  // Cancellation is handled here so it takes effect while onHandleIntent is still busy.
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread, so a CANCEL takes effect at once instead of waiting behind the
    // request the worker is handling.
    if ((intent != null) && ("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistLoader != null) {
        this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.playlistExpander != null) {
        this.playlistExpander.cancel();
      }
      // Asks the service to stop; onDestroy then repeats the loader and expander cancellation.
      stopSelf();
    }
    // The super call still queues the intent, so CANCEL later reaches onHandleIntent, where it
    // matches none of the handled actions.
    return super.onStartCommand(intent, flags, startId);
  }
}
