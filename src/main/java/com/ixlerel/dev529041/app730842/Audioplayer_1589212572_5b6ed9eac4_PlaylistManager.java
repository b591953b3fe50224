/*
 * Loads, expands and saves playlists on a background worker, and reports each outcome through
 * local broadcasts and a status name stored in private shared preferences. onHandleIntent picks a
 * branch by action suffix: LOAD goes through loadPlaylist, EXPAND rebuilds the current playlist
 * from resource arrays, and SAVE goes through savePlaylist. Every step records its state with
 * setStatus, so other components can query progress through the static isLoading, isExpanding and
 * isSaving helpers. The static currentPlaylist holds the last loaded or expanded playlist, and
 * EXPAND and SAVE act on it, so it must be set first by a LOAD or by setCurrentPlaylist. CANCEL is
 * acted on in onStartCommand on the main thread, which flags the running loader or expander.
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

public class Audioplayer_1589212572_5b6ed9eac4_PlaylistManager extends IntentService
{
  /**
   * Every action and broadcast name is this prefix plus a suffix such as "action.LOAD" or
   * "broadcast.ERROR", so senders and receivers must build names the same way.
   */
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.";
  }

  /**
   * Static, so it survives between service instances and can be read or set by other components
   * through the accessors below.
   */
  private static Playlist currentPlaylist = null;
  private LocalBroadcastManager broadcastManager = null;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread and cancel these while
   * onHandleIntent uses them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader = null;
  private volatile Playlist.PlaylistExpander expander = null;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Set by a CANCEL intent in onStartCommand; checked after loading and before expanding.
   */
  private volatile boolean cancelled;

  public Audioplayer_1589212572_5b6ed9eac4_PlaylistManager()
  {
    super("Audioplayer_1589212572_5b6ed9eac4_PlaylistManager");
  }

  /**
   * Reads the persisted status, so the answer reflects the last setStatus call even from another
   * component; EXPANDING also counts as loading.
   */
  static boolean isLoading(ContextWrapper c)
  {
    PlaylistStatus status = readStatus(c);
    return (status.equals(PlaylistStatus.LOADING)) || (status.equals(PlaylistStatus.EXPANDING));
  }

  static boolean isExpanding(ContextWrapper c)
  {
    return readStatus(c).equals(PlaylistStatus.EXPANDING);
  }

  /**
   * Counts EXPANDING as well as SAVING.
   */
  static boolean isSaving(ContextWrapper c)
  {
    PlaylistStatus status = readStatus(c);
    return (status.equals(PlaylistStatus.SAVING)) || (status.equals(PlaylistStatus.EXPANDING));
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A max age of 0 makes loadPlaylist accept a stored playlist of any age; a LOAD intent built
   * without this extra gets one day (86400000 ms) instead.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Carries the current status name so receivers can tell which stage failed; filename and id are
   * added only when non-null, so expand errors send only the id.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", this.status.name());

    if (filename != null)
      broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);

    if (playlistId != null)
      broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlistId);

	broadcastManager.sendBroadcast(broadcastIntent);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
	broadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * Returns null unless a fresh playlist was read. Example: with maxAgeMs 86400000 and a loader
   * timestamp two days before startMs, ageMs is 172800000, which exceeds the limit, so the status
   * becomes STALE. A timestamp later than startMs gives a negative age and is also STALE unless
   * maxAgeMs is 0 or less.
   */
  private Playlist loadPlaylist(String sourceUri, long maxAgeMs)
  {
    // Used only when an exception escapes, since every normal path returns earlier; only
    // FileNotFoundException changes it.
    PlaylistStatus savedStatus = PlaylistStatus.ERROR_LOADING;
    Playlist playlist = null;
  	loader = new Playlist.PlaylistLoader();

    if (loader != null)
    {
      try
      {
        // Taken before load so the age is measured from when loading began.
        long startMs = System.currentTimeMillis();
        loader.load(this, sourceUri);

        // A cancelled or failed load returns null and leaves the status at LOADING; onHandleIntent
        // then reports cancellation or PLAYLIST_NOT_LOADED.
        if(!loader.isCancelled() && !loader.isFailed()){
	        long ageMs = startMs - loader.timestamp;
	        // A maxAgeMs of 0 or less accepts a playlist of any age
	        if ((maxAgeMs <= 0) || ((ageMs >= 0) && (ageMs <= maxAgeMs))) {

	          playlist = loader.read(this);

	          setStatus(PlaylistStatus.FRESH);
	          AudioService.onPlaylistLoaded(playlist);
	        }
	        else
	        {
	        	setStatus(PlaylistStatus.STALE);

	        	return playlist;
	        }
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        savedStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      
      setStatus(savedStatus);
    }
    return playlist;
  }

  /**
   * A null playlist or a null or empty target yields ERROR_SAVING and an error broadcast naming
   * the target. Success sets SAVED and broadcasts PLAYLIST_SAVED; an IOException falls through to
   * ERROR_SAVING.
   */
  private void savePlaylist(Playlist playlist, String targetFile) {
  	if(playlist == null || targetFile == null || "".equals(targetFile)){
  		setStatus(PlaylistStatus.ERROR_SAVING);
  		broadcastError(targetFile, null);
  		return;
  	}
  	
	// Set before the loader is created, so onDestroy sees SAVING and does not cancel this loader.
	setStatus(PlaylistStatus.SAVING);

  	loader = new Playlist.PlaylistLoader(playlist);
  	if(loader != null){
	    try {
	        loader.save(this, targetFile);
	        
	        setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(targetFile);
			
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
  	}
  	setStatus(PlaylistStatus.ERROR_SAVING);
  	broadcastError(targetFile, null);
  }

  /**
   * Updates the field, which is used by broadcasts and onDestroy, and the persisted copy, which is
   * read by readStatus.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }
  private void saveStatus(String statusKey, PlaylistStatus status) {
      SharedPreferences sharedPrefs = getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager", Context.MODE_PRIVATE);
      if(sharedPrefs != null){
    	  SharedPreferences.Editor editor = sharedPrefs.edit();
    	  if(editor != null){
		      editor.putString(statusKey, status.name());
		      // commit writes synchronously, so readStatus sees the new value as soon as setStatus
		      // returns.
		      editor.commit();
    	  }
      }
  }

  /**
   * Gives UNKNOWN when no status was ever stored; valueOf throws if the stored string is not a
   * PlaylistStatus name.
   */
  static PlaylistStatus readStatus(ContextWrapper c) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences sharedPrefs = c.getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager", Context.MODE_PRIVATE);
      if (sharedPrefs != null && sharedPrefs.contains("STATUS")) 
    	  status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      return status;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
      // Every broadcast goes through this manager, so none can be sent before onCreate.
      broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader that is running or pending is marked cancelled unless a save is in progress; the
    // expander is always cancelled if it is active.
    if ((!this.status.equals(PlaylistStatus.SAVING)) && (loader != null) && 
      ((loader.isRunning()) || (loader.isPending()))) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((expander != null) && 
      ((expander.isRunning()) || (expander.isPending()))) {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();

      if ((getActionPrefix() + "action.LOAD").equals(action))
      {
        setStatus(PlaylistStatus.LOADING);

        String sourceUri = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
        // Defaults to one day when the intent lacks the extra.
        long maxAgeMs = intent.getLongExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ((sourceUri != null) && (!"".equals(sourceUri)))
        {
          Playlist playlist = loadPlaylist(sourceUri, maxAgeMs);

          // A cancel wins over the result: even if a playlist was read, it is discarded and
          // CANCELLED_LOADING is reported.
          if ((cancelled) || ((loader != null) && (loader.isCancelled())) || 
            ((expander != null) && (expander.isCancelled()))) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(sourceUri, null);
            return;
          }

          // loadPlaylist has already set the status (STALE, NOT_FOUND, ERROR_LOADING, or still
          // LOADING), and that status is what the broadcast carries.
          if (playlist == null) {
	            Intent broadcastIntent = new Intent();
	            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
	            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", status.name());
	            broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", sourceUri);
				broadcastManager.sendBroadcast(broadcastIntent);
				return;
          }else if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaced only on a successful load, so a later EXPAND or SAVE works on this
            // playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", sourceUri);
            broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(sourceUri, null);
        }
      }
      else if ((getActionPrefix() + "action.EXPAND").equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist finalPlaylist = null;
        Playlist sourcePlaylist = getCurrentPlaylist();

        if (sourcePlaylist != null)
        {
          Resources r = getResources();
          String id = sourcePlaylist.id;
          // Each resource id defaults to 0 when its extra is missing.
          int trackFilesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", 0);
          int trackTitlesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", 0);
          int trackDescriptionsResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String saveFile = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
          // Requires the flag and a filename that is not empty; a null filename passes this test
          // but is later rejected by savePlaylist.
          boolean saveAfterExpanding = (!"".equals(saveFile)) && (intent.getBooleanExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

          // A CANCEL that arrived before expansion started reports CANCELLED_EXPANDING with the
          // source id.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sourcePlaylist.id);
            return;
          } else if (sourcePlaylist != null)
          {
            if (r != null) {
              expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
              if (expander != null)
              {
                String[] tracks = r.getStringArray(trackFilesResId);
                String[] titles = r.getStringArray(trackTitlesResId);
                String[] descriptions = r.getStringArray(trackDescriptionsResId);
                String[] trackTypes = r.getStringArray(trackTypesResId);
                expander.backgroundAssetFile = sourcePlaylist.backgroundAssetFile;
                expander.foregroundAssetFile = sourcePlaylist.foregroundAssetFile;
                expander.coverAssetFile = sourcePlaylist.coverAssetFile;
                expander.artUrl = sourcePlaylist.artUrl;
                // The expander keeps the source's id and name and copies its art fields; the four
                // resource arrays supply the track data.
                finalPlaylist = expander.expand(tracks, titles, descriptions, trackTypes).build();
              }
            }
          }

          // Checked after expand because onStartCommand can cancel the expander while expand is
          // running.
          if ((expander != null) && (expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, id);
            return;
          }if (finalPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(finalPlaylist);
            if (finalPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The expanded playlist replaces the source, so a save here or a later SAVE writes
              // the expanded version.
              currentPlaylist = finalPlaylist;
              broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", finalPlaylist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }

            // The save runs after the EXPANDED broadcast, so receivers see the expansion first,
            // then PLAYLIST_SAVED or an error.
            if (saveAfterExpanding) {
              savePlaylist(finalPlaylist, saveFile);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, id);
          }
        }
        else
        {
          // Reached when there is no current playlist to expand.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ((getActionPrefix() + "action.SAVE").equals(action))
      {
        // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME"));
      }
      else if ((getActionPrefix() + "action.CANCEL").equals(action))
      {
        // Cancellation is handled in onStartCommand
      }
    }
  }

  /**
   * Runs on the main thread before the intent is queued, so CANCEL takes effect at once instead of
   * waiting behind a running LOAD or EXPAND. The CANCEL intent is still passed to super and
   * queued, and onHandleIntent then ignores it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    String action = intent == null ? null : intent.getAction();

    if ((action != null) && (getActionPrefix() + "action.CANCEL").equals(action)) {
      cancelled = true;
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
}
