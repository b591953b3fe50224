/*
 * Runs playlist work (loading from a file, expanding from string-array resources, and saving to a
 * file) on the IntentService background thread, and reports each result through a local broadcast.
 * onHandleIntent dispatches each queued intent by action to loadPlaylist, the inline expand step,
 * or savePlaylist. Each step records its progress with setStatus, which writes both a volatile
 * field and a shared-preferences entry, so static callers can query the status through getStatus
 * without a running instance. The loaded or expanded playlist is kept in a static field that the
 * broadcast helpers set, and that expand and save read. ACTION_CANCEL is intercepted in
 * onStartCommand on the main thread, so it can stop a loader or expander while the worker is still
 * busy.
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

public class Audioplayer_1589212501_1cccec7677_PlaylistManager
   extends IntentService
{
   /**
    * Base for the action names, the broadcast names and the shared-preferences file name;
    * getPackagePrefix appends a trailing dot to it.
    */
   private static final String PACKAGE_PREFIX =
      "com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager";
   /**
    * An IntentService must always have a constructor that calls the super constructor. The
    * string supplied to the super constructor is used to give a name to the IntentService's
    * background thread.
    */
   public Audioplayer_1589212501_1cccec7677_PlaylistManager()
   {
      super("Audioplayer_1589212501_1cccec7677_PlaylistManager");
   }

   /**
    * Static so it outlives each service instance, which stops itself once its queue is empty; it
    * is written only by broadcastPlaylistLoaded, broadcastPlaylistExpanded and setCurrentPlaylist.
    */
   private static Playlist currentPlaylist = null;

   private LocalBroadcastManager broadcastManager;
   /**
    * Reassigned by both loadPlaylist and savePlaylist, so it holds whichever of the two ran last;
    * volatile because onStartCommand and onDestroy read it from the main thread.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;

   /**
    * In-memory copy of the last status written to preferences; the error and not-loaded broadcasts
    * read their EXTRA_STATUS from this field.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   public static String getPackagePrefix()
   {
      return PACKAGE_PREFIX + ".";
   }

   static Playlist getCurrentPlaylist()
   {
      return Audioplayer_1589212501_1cccec7677_PlaylistManager.currentPlaylist;
   }

   static void setCurrentPlaylist(Playlist currentPlaylist)
   {
      Audioplayer_1589212501_1cccec7677_PlaylistManager.currentPlaylist = currentPlaylist;
   }

   /**
    * Reads the persisted status rather than the instance field, so it answers the same whether or
    * not the service is running, and keeps reporting the last value written until a new setStatus
    * call changes it.
    */
   static boolean isLoadingOrExpanding(ContextWrapper context)
   {
      boolean res = false;
      final PlaylistStatus status = Audioplayer_1589212501_1cccec7677_PlaylistManager.getStatus(context);
      if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING))
      {
         res = true;
      }
      return res;
   }

   /**
    * EXPANDING counts here as well because an expand started with EXTRA_SAVE_AFTER_EXPANDING goes
    * straight on to savePlaylist.
    */
   static boolean isSavingOrExpanding(ContextWrapper context)
   {
      boolean res = false;
      final PlaylistStatus status = Audioplayer_1589212501_1cccec7677_PlaylistManager.getStatus(context);
      if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING))
      {
         res = true;
      }
      return res;
   }

   static boolean isExpanding(ContextWrapper context)
   {
      final PlaylistStatus status = Audioplayer_1589212501_1cccec7677_PlaylistManager.getStatus(context);
      return (status == PlaylistStatus.EXPANDING);
   }

   private static final String EXTRA_FILENAME =
      "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
   private static final String EXTRA_FILES_RES_ID =
      "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID =
      "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID =
      "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_MAX_AGE_MILLISECS =
      "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   private static final String EXTRA_PLAYLIST_ID =
      "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
   private static final String EXTRA_STATUS =
      "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";

   private static final String ACTION_LOAD =
      PACKAGE_PREFIX + ".action.LOAD";
   private static final String ACTION_EXPAND =
      PACKAGE_PREFIX + ".action.EXPAND";
   private static final String ACTION_SAVE =
      PACKAGE_PREFIX + ".action.SAVE";
   private static final String ACTION_CANCEL =
      PACKAGE_PREFIX + ".action.CANCEL";

   private static final String BROADCAST_PLAYLIST_LOADED =
      PACKAGE_PREFIX + ".broadcast.PLAYLIST_LOADED";
   private static final String BROADCAST_PLAYLIST_NOT_LOADED =
      PACKAGE_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
   private static final String BROADCAST_PLAYLIST_EXPANDED =
      PACKAGE_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
   private static final String BROADCAST_PLAYLIST_SAVED =
      PACKAGE_PREFIX + ".broadcast.PLAYLIST_SAVED";
   private static final String BROADCAST_ERROR =
      PACKAGE_PREFIX + ".broadcast.ERROR";

   private static final String SHARED_PREFS_NAME =
      PACKAGE_PREFIX;
   private static final String SHARED_PREFS_STATUS = "STATUS";

   /**
    * 24 * 60 * 60 * 1000 = 86,400,000, small enough for int arithmetic before it is widened to
    * long; it is the default age limit when an intent has no EXTRA_MAX_AGE_MILLISECS.
    */
   static final long PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 24h

   /**
    * Sets a max age of 0, which loadPlaylist treats as "no age limit", so a file built by this
    * intent is read whatever its timestamp.
    */
   static Intent loadIntent(Context context, String path)
   {
      Intent res = new Intent(ACTION_LOAD, null, context,
         Audioplayer_1589212501_1cccec7677_PlaylistManager.class);
      res.putExtra(EXTRA_FILENAME, path);
      res.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return res;
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      // Must be set before any broadcast helper runs; onHandleIntent is only called after
      // onCreate, so this holds.
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy()
   {
      // While saving, the loader wraps the playlist being written and is left alone; in any other
      // state a pending or running loader is flagged cancelled by setting its state directly. A
      // pending or running expander is cancelled in every state.
      if (status != PlaylistStatus.SAVING)
      {
         if ((loader != null) &&
            (loader.isPending() || loader.isRunning()))
         {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }
      }
      if (expander != null)
      {
         if (expander.isPending() || expander.isRunning())
         {
            expander.cancel();
         }
      }
      super.onDestroy();
   }

   /**
    * Set only by onStartCommand on the main thread and read on the worker thread, hence volatile.
    * Nothing resets it, so every later load or expand handled by the same instance ends as
    * cancelled.
    */
   private volatile boolean cancelled;

   /**
    * Runs on the main thread before the intent is queued, so a cancel acts at once instead of
    * waiting behind the current job. The cancel intent is still passed to super, which queues it,
    * and onHandleIntent then ignores it.
    */
   @Override public int onStartCommand(Intent intent, int flags, int startId)
   {
      if (intent != null)
      {
         final String action = intent.getAction();
         if (ACTION_CANCEL.equals(action))
         {
            cancelled = true;
            if (loader != null)
            {
               loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null)
            {
               expander.cancel();
            }
            stopSelf();
         }
      }
      return super.onStartCommand(intent, flags, startId);
   }

   /**
    * In an IntentService, onHandleIntent is run on a background thread. As it
    * is an IntentService, it "auto-destructs" as soon as it exits.
    * @param intent Describes the work to be done.
    */
   @Override
   protected void onHandleIntent(Intent intent)
   {
      if (intent != null)
      {
         final String action = intent.getAction();

         if (ACTION_LOAD.equals(action))
         {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // With no extra the 24h limit applies; loadIntent always passes 0, which disables the
            // check.
            final long maxAgeMilli = intent.getLongExtra(
               EXTRA_MAX_AGE_MILLISECS, PLAYLIST_AGE_MILLISECS);

            if ((filename != null) && (!"".equals(filename)))
            {
               Playlist playlist = loadPlaylist(filename, maxAgeMilli);
               // Checked only after loadPlaylist returns, so a load that finished while a cancel
               // arrived is still reported as an error. The expander check also sees an expander
               // left over from an earlier expand on this instance.
               if (cancelled ||
                  (loader != null && loader.isCancelled()) ||
                  (expander != null && expander.isCancelled()))
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else if (playlist != null)
               {
                  broadcastPlaylistLoaded(filename, playlist);
               }
               else
               {
                  // Reached when no playlist was read and nothing was cancelled: the status is
                  // STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the loader reported
                  // failure, and that status travels in the broadcast.
                  broadcastPlaylistNotLoaded(filename);
               }
            }
            else
            {
               // A null or empty filename gets no load attempt.
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         }
         else if (ACTION_EXPAND.equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);

            Playlist srcPlaylist = Audioplayer_1589212501_1cccec7677_PlaylistManager.currentPlaylist;
            if (srcPlaylist == null)
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
            else
            {
               // Captured up front so the error broadcasts further down can name the source
               // playlist.
               String srcPlaylistId = srcPlaylist.id;
      
               // All four ids must be supplied; 0 is not a valid resource id, and
               // Resources.getStringArray throws NotFoundException for it, which nothing here
               // catches.
               final int filesResId = intent.getIntExtra(
                  EXTRA_FILES_RES_ID, 0);
               final int titlesResId = intent.getIntExtra(
                  EXTRA_TITLES_RES_ID, 0);
               final int descriptionsResId = intent.getIntExtra(
                  EXTRA_DESCRIPTIONS_RES_ID, 0);
               final int trackTypesResId = intent.getIntExtra(
                  EXTRA_TRACK_TYPES_RES_ID, 0);
               final String filename = intent.getStringExtra(EXTRA_FILENAME);
               // Saving needs a non-empty filename plus the flag. With a null filename,
               // "".equals(null) is false, so the flag still decides; savePlaylist then rejects
               // the null path and reports ERROR_SAVING.
               final boolean save = (!"".equals(filename)) ?
                  (intent.getBooleanExtra(
                     EXTRA_SAVE_AFTER_EXPANDING, false)) : false;
   
               Playlist dstPlaylist = null;
               // A cancel that arrived before any work started ends the expand here, before the
               // resources are read.
               if (cancelled)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, srcPlaylist.id);
                  return;
               }
               else if (srcPlaylist != null)
               {
                  final Resources resources = getResources();
                  if (resources != null)
                  {
                     expander = new Playlist.PlaylistExpander(
                        srcPlaylist.id, srcPlaylist.name);
                     if (expander != null)
                     {
                        final String[] files =
                           resources.getStringArray(filesResId);
                        final String[] titles =
                           resources.getStringArray(titlesResId);
                        final String[] descriptions =
                           resources.getStringArray(descriptionsResId);
                        final String[] trackTypes =
                           resources.getStringArray(trackTypesResId);
      
                        // Carries the art fields of the source playlist over, so the expanded
                        // playlist keeps them.
                        expander.backgroundAssetFile = srcPlaylist.backgroundAssetFile;
                        expander.foregroundAssetFile = srcPlaylist.foregroundAssetFile;
                        expander.coverAssetFile = srcPlaylist.coverAssetFile;
                        expander.artUrl = srcPlaylist.artUrl;
      
                        dstPlaylist = (expander.expand(files, titles,
                           descriptions, trackTypes)).build();
                     }
                  }
               }
               // Checked before the result, so a cancel during expand wins even if build produced
               // a playlist.
               if ((expander != null) && expander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, srcPlaylistId);
               }
               else if (dstPlaylist != null)
               {
                  // Set before the optional save, so after an expand with saving the final
                  // persisted status is SAVED or ERROR_SAVING rather than EXPANDED.
                  setStatus(PlaylistStatus.EXPANDED);

                  // AudioService receives the expanded playlist. currentPlaylist becomes dstPlaylist
                  // only inside broadcastPlaylistExpanded.
                  AudioService.onPlaylistExpanded(dstPlaylist);

                  broadcastPlaylistExpanded(dstPlaylist);

                  if (save)
                  {
                     savePlaylist(dstPlaylist, filename);
                  }
               }
               else
               {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, srcPlaylistId);
               }
            }
         }
         else if (ACTION_SAVE.equals(action))
         {
            setStatus(PlaylistStatus.SAVING);

            // Saves whatever playlist the last load, expand or setCurrentPlaylist left; if there
            // is none, savePlaylist reports ERROR_SAVING.
            Playlist srcPlaylist = Audioplayer_1589212501_1cccec7677_PlaylistManager.currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(srcPlaylist, filename);
         }
         else if (ACTION_CANCEL.equals(action))
         {
            // Cancelling is handled in onStartCommand.
         }
      }
   }

   /**
    * Returns the playlist only when it is fresh. The status ends as FRESH, STALE, NOT_FOUND or
    * ERROR_LOADING, or stays LOADING when the loader is cancelled or failed.
    */
   private Playlist loadPlaylist(String path, long maxAgeMilli)
   {
      Playlist res = null;

      loader = new Playlist.PlaylistLoader();
      if (loader != null)
      {
         try
         {
            // Taken before the load, so the age is measured from the start of the request, not
            // from the end of the read.
            final long thisMoment = System.currentTimeMillis();

            loader.load(this, path);

            if (!loader.isCancelled() && !loader.isFailed())
            {
               // Is it an obsolete file?
               final long diffMilli = (thisMoment - loader.timestamp);
               // A limit of 0 or less accepts any file. Otherwise the age must lie in [0,
               // maxAgeMilli]; for example, with the 86,400,000 ms limit, a file stamped 25h
               // earlier gives diffMilli = 90,000,000 and is STALE, and a timestamp in the future
               // gives a negative diff and is STALE too.
               if ((maxAgeMilli <= 0) ||
                  ((diffMilli >= 0) && (diffMilli <= maxAgeMilli)))
               {
                  res = loader.read(this);
                  setStatus(PlaylistStatus.FRESH);

                  // AudioService gets the playlist here, but currentPlaylist is only updated later
                  // in broadcastPlaylistLoaded, and only when the load was not cancelled.
                  AudioService.onPlaylistLoaded(res);
               }
               else
               {
                  setStatus(PlaylistStatus.STALE);
               }
            }
         }
         catch (FileNotFoundException fnfe)
         {
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException e)
         {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return res;
   }

   private void savePlaylist(Playlist playlist, String path)
   {
      if ((playlist != null) && (path != null) &&
         (!"".equals(path)))
      {
         setStatus(PlaylistStatus.SAVING);

         // Replaces the loader field with one wrapping the playlist; onDestroy deliberately leaves
         // this one running while the status is SAVING.
         loader = new Playlist.PlaylistLoader(playlist);
         if (loader != null)
         {
            try
            {
               loader.save(this, path);

               setStatus(PlaylistStatus.SAVED);

               broadcastPlaylistSaved(path);

               // The only success path; every other route (null playlist, null or empty path,
               // IOException) falls through to ERROR_SAVING.
               return;
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         }
      }

      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(path, null);
   }

   /**
    * The status extra comes from the field, so it carries whichever status the caller set just
    * before; the path and playlist id are added only when non-null.
    */
   private void broadcastError(String path, String playlistId)
   {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_ERROR);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra(EXTRA_STATUS, status.name());
      if (path != null)
      {
         broadcast.putExtra(EXTRA_FILENAME, path);
      }
      if (playlistId != null)
      {
         broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      broadcastManager.sendBroadcast(broadcast);
   }

   private void broadcastPlaylistLoaded(String path, Playlist playlist)
   {
      if (playlist != null)
      {
         Intent broadcast = new Intent();
         broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
         broadcast.addCategory(Intent.CATEGORY_DEFAULT);
         // The only place a successful load becomes the shared current playlist.
         Audioplayer_1589212501_1cccec7677_PlaylistManager.currentPlaylist = playlist;
         broadcast.putExtra(EXTRA_FILENAME, path);
         broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcastManager.sendBroadcast(broadcast);
      }
   }

   private void broadcastPlaylistNotLoaded(String path)
   {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra(EXTRA_STATUS, status.name());
      broadcast.putExtra(EXTRA_FILENAME, path);
      broadcastManager.sendBroadcast(broadcast);
   }

   private void broadcastPlaylistSaved(String path)
   {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra(EXTRA_FILENAME, path);
      broadcastManager.sendBroadcast(broadcast);
   }

   private void broadcastPlaylistExpanded(Playlist playlist)
   {
      if (playlist != null)
      {
         Intent broadcast = new Intent();
         broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
         broadcast.addCategory(Intent.CATEGORY_DEFAULT);
         Audioplayer_1589212501_1cccec7677_PlaylistManager.currentPlaylist = playlist;
         broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcastManager.sendBroadcast(broadcast);
      }
   }

   /**
    * Keeps the field and the preferences entry in step; commit writes synchronously, so a
    * getStatus call from another component right after this sees the new value.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      saveStatus(SHARED_PREFS_STATUS, status);
   }

   /**
    * Returns UNKNOWN when no status was ever stored. Stored values always come from name() in
    * saveStatus, so valueOf gets a matching enum constant.
    */
   static PlaylistStatus getStatus(ContextWrapper context)
   {
      PlaylistStatus res = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs = context.getSharedPreferences(
         SHARED_PREFS_NAME, Context.MODE_PRIVATE);
      if ((prefs != null) && prefs.contains(SHARED_PREFS_STATUS))
      {
         res = PlaylistStatus.valueOf(prefs.getString(
            SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
      }
      return res;
   }

   private void saveStatus(String key, PlaylistStatus newStatus)
   {
      SharedPreferences prefs = getSharedPreferences(
         SHARED_PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(key, newStatus.name());
            editor.commit();
         }
      }
   }
}
