/*
 * Presents one playlist of audio tracks with play, pause, seek, skip, shuffle and repeat controls,
 * and drives playback by sending intents to a bound AudioService while following its state through
 * local broadcasts. The playlist is either built at once from array resources or, when those
 * resources are expandable, loaded, expanded and saved by a separate playlist manager service
 * whose results arrive through PlaylistManagerReceiver. onStart binds the audio and cache services
 * and registers the receivers, and onStop unbinds and unregisters them again; the connection
 * callbacks reconcile the service's playlist with this one and start any pending auto-play. A
 * background CacheSyncTask, started once both services and a playlist are present, brings the
 * cache service's per-track flags and states in line with files on disk and with what is playing.
 * Row context menus open a track-info dialog fed by lookup tasks and route sound-setting requests
 * through write-settings and storage permission steps.
 */
package com.ixlerel.dev529041.app730842;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Registered as the click listener for each control button wired in onCreate, and passed as the
 * first three arguments of the PlaylistAdapter constructor. Most state lives in fields shared by
 * the lifecycle callbacks, the two service connections, the broadcast receivers and the background
 * CacheSyncTask.
 */
public class Audioplayer_1589215387_d7bcf05194 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

   /**
    * Context menu group ids. Each menu entry carries the action in its group id and the playlist
    * row in its item id, so onContextItemSelected reads both back without extra state. The
    * ringtone, notification and alarm groups are also used as permission request codes, which is
    * how onRequestPermissionsResult knows which sound to set.
    */
   private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
   private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION = 2;
   private static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
   private static final int CONTEXT_MENU_GROUP_SHARE = 4;
   private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
   private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
   private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 12;
   private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
   private static final int CONTEXT_MENU_GROUP_PLAY = 14;
   private static final int CONTEXT_MENU_GROUP_RESUME = 15;
   private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
   private static final int CONTEXT_MENU_GROUP_STOP = 17;
   private static final int CONTEXT_MENU_GROUP_RESTART = 18;
   private static final int CONTEXT_MENU_GROUP_DELETE = 19;
   /**
    * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog. Dialog
    * ids are numbered apart from menu groups, so sharing the value 2 with
    * CONTEXT_MENU_GROUP_SET_NOTIFICATION has no effect.
    */
   private static final int TRACK_INFO_DIALOG = 2;
   private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
   private static boolean controlsEnabled = true;
   /**
    * Shared by every instance; isParentReachable asks it whether the parent screen can be reached.
    */
   private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
   /**
    * Non-null from the time startCacheSync launches a task until onStop cancels and clears it,
    * which keeps a second sync from starting while the screen stays started.
    */
   private Audioplayer_1589215387_d7bcf05194.CacheSyncTask pendingCacheTask;
   /**
    * The playlist shown in the list. onServiceConnected may swap in the service's matching
    * instance and PlaylistManagerReceiver swaps in the manager's, so a reference taken earlier can
    * go stale.
    */
   private Playlist playlist;
   private AudioService audioService;
   private AudioCacheService audioCacheService;
   /**
    * True when Playlist.isExpandable reports that the track resources must go through the playlist
    * manager; it decides whether onRestart reloads and whether onStop saves, and it survives
    * recreation through the saved state.
    */
   private boolean playlistExpandable;
   /**
    * Consumed by onServiceConnected and refreshPlaylistView, which play track 0 and then clear it;
    * autoPlayTrack takes precedence when both are set.
    */
   private boolean autoPlayPending;
   private LocalBroadcastManager broadcastManager;
   /**
    * -1 until onCreate resolves it through AppColors.getDefault; it is later passed to
    * AppColors.getLabel to build the fallback share text.
    */
   int appLabelResId = -1;
   private int toolbarColor;
   /**
    * A sound-setting request in progress: the menu group (1, 2 or 3) and the playlist row, with -1
    * meaning none. Both are kept across the trip to the system settings screen and the permission
    * dialog, and the paths that end the request, whether granted, declined or cancelled, put both
    * back to -1.
    */
   private int pendingPermRequest = -1;
   private int pendingPosition = -1;
   private boolean retainingInstance;
   /**
    * refreshInProgress asks for the refresh indicator to be shown as soon as the menu item exists;
    * needRefresh decides whether the refresh item stays in the menu. Both are saved and restored
    * with the instance state.
    */
   private boolean refreshInProgress;
   private boolean needRefresh;
   /**
    * Found in onCreateOptionsMenu only while needRefresh is set; while it is null,
    * showRefreshAction records the request in refreshInProgress instead.
    */
   private MenuItem refreshMenuItem;
   private boolean cacheBound;
   private CacheLoader pendingCacheItem;
   /**
    * Content view of the track info dialog, kept so onPrepareDialog can fill it and
    * onSaveInstanceState can read its scroll offset.
    */
   View trackInfoView;
   /**
    * Scroll offset of the info dialog's description, saved only while the dialog shows and reset
    * to 0 before each new dialog.
    */
   int trackInfoScrollY;
   /**
    * Text of the info dialog's sections, filled by applyTrackInfo, saved and restored with the
    * instance state and shown by onPrepareDialog; a null or empty string hides its section.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * True from when the info dialog is shown until its OK button or cancel; it gates the filling
    * in onPrepareDialog and makes onCreate pass a maximum age of 0 to loadPlaylist.
    */
   boolean showingTrackInfo;
   /**
    * Track whose info is being looked up. Set before the progress dialog opens, read when
    * onPrepareDialog starts the lookup, saved as a Parcelable so a recreated screen knows a lookup
    * was under way, and cleared by clearTrackInfo, by cancelling the progress dialog and by
    * onDestroy.
    */
   AudioItem pendingItem;
   /**
    * Compared by isNewBadHtml against a live stream's uri; when they are equal, the stream lookup
    * is skipped and the info dialog opens with an empty result. Saved and restored with the
    * instance state.
    */
   volatile String lastBadHtml;
   /**
    * The running lookup task, kept so the progress dialog's cancel listener and onDestroy can
    * cancel it.
    */
   TrackInfoTask infoTask;
   private PlayerType playerType = PlayerType.STREAM;
   private Toast toast = null;
   protected RecyclerView recyclerView;
   protected LinearLayoutManager layoutManager;
   /**
    * Tints for the control bar, replaced in applyToolbarColors from the toolbar theme or swatch.
    * normalColor tints buttons and text; activeColor tints the shuffle and repeat indicators and
    * stays equal to normalColor unless a toolbar theme is found.
    */
   private int normalColor = 0xDFFFFFFF;
   private int activeColor = 0xDFFFFFFF;
   /**
    * Views looked up on first use and then kept. onStop drops seekBar and trackTitleView so they
    * are found again, and progressUpdater stops reposting once seekBar is null.
    */
   private TextView currentTimeView;
   private TextView totalTimeView;
   private SeekBar seekBar;
   private TextView trackTitleView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * Last text given to setTrackTitle, kept even when the view is missing so it can be saved as
    * StatusText and compared against the no-track string.
    */
   private String trackTitleText;
   /**
    * playerBound is true between a connection and the next unbind or disconnect; bindRequested
    * marks a bind call that has been made. onStart binds only when both are false, and onStop
    * unbinds when either is true.
    */
   private boolean playerBound = false;
   private boolean bindRequested = false;
   /**
    * The four row-menu switches are checked both when the menu is built and again when an entry is
    * chosen; showShareMenu decides whether the toolbar share item stays.
    */
   private boolean showRingtoneOption = true;
   private boolean showNotificationOption = true;
   private boolean showAlarmOption = true;
   private boolean showShareOption = false;
   private boolean showShareMenu = false;
   /**
    * Registered on the local broadcast manager in onStart and unregistered and nulled in onStop;
    * the null checks in onStart keep each from being registered twice.
    */
   private AudioServiceReceiver audioServiceReceiver;
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistReceiver;
   private AudioCacheServiceReceiver cacheReceiver;
   /**
    * Created with the activity, so posted work runs on the thread that built it; used to defer
    * dialog changes out of the current callback.
    */
   private final Handler handler = new Handler();
   private boolean blinkVisible = false;
   private int lastRotation = -1;
   /**
    * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh launch; -1
    * means none. Whichever of onServiceConnected and refreshPlaylistView first sees both a
    * playlist and the service consumes it.
    */
   private int autoPlayTrack = -1;
   /**
    * Connection to AudioService, bound in onStart and playTrack and unbound in onStop.
    */
   private ServiceConnection playerConnection = new ServiceConnection() {
      
      @Override
      public final void onServiceConnected(ComponentName name, IBinder binder) {
         // The binder is expected to be a ServiceBinder; the service is taken from its serviceRef,
         // and the checks below still test audioService for null.
         audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
         playerBound = true;
         // Updates the controls at once; this runs before the playlist is reconciled below.
         refreshPlaybackUi();
         // A paused track from this playlist makes the elapsed time blink, as the Paused broadcast
         // would.
         if ((audioService != null) && isPlayingThisPlaylist() &&
             (audioService.getState() == AudioService.PlaybackState.Paused)) {
            startBlinking();
         }
         // If the audio service already holds a playlist, then update our
         // own reference to it
         if ((playlist != null) && (audioService != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
               // Adopting the service's instance means index changes made by the service and by
               // this screen land on one object.
               if (playlist.matches(servicePlaylist)) {
                  // Switch to the service playlist
                  playlist = servicePlaylist;
                  // Each place in this class that hands the service a playlist, or adopts its
                  // playlist, also sets startIndex to 0.
                  audioService.startIndex = 0;
                  audioService.setAutoStart(false);
                  PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                  if (adapter != null) { adapter.setPlaylist(servicePlaylist); }
               }
            } else {
               // Audio service playlist isn't set yet
               audioService.setPlaylist(playlist);
               audioService.startIndex = 0;
               audioService.setAutoStart(false);
            }
            // Only reached when a playlist exists; while it is still loading, refreshPlaylistView
            // consumes the auto-play request later.
            if (autoPlayTrack >= 0) {
               // We were launched with an intent that indicates a specific track ought
               // to begin playing automatically
               playTrack(autoPlayTrack);
               autoPlayTrack = -1;
               autoPlayPending = false;
            } else if (autoPlayPending) {
               playTrack(0);
               autoPlayPending = false;
            }
         }
         // Set shuffle and repeat icons
         updateModeIndicators();
         // Needs both services and a playlist, so whichever of the two connections completes last
         // is the one that actually launches the task.
         startCacheSync();
      }
      
      @Override
      public final void onServiceDisconnected(ComponentName name) {
         // Only the flag is cleared here; audioService keeps its reference until onDestroy.
         playerBound = false;
      }
   };
   /**
    * Connection to AudioCacheService, bound in every onStart and unbound in onStop.
    */
   private ServiceConnection cacheConnection = new ServiceConnection() {
      
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
         audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
         cacheBound = true;
         // Both calls run on every connection, before startCacheSync, so the first sync starts
         // only after them.
         audioCacheService.selectFile("audio_cache.dat");
         audioCacheService.requestMergeAndDelete("Audioplayer_1589215387_d7bcf05194_cache.dat");
         startCacheSync();
      }
      
      @Override
      public void onServiceDisconnected(ComponentName name) {
         // audioCacheService itself stays set until onStop clears it.
         cacheBound = false;
         pendingCacheItem = null;
      }
   };
   /**
    * Each tick flips the visibility of the current-time view. Its text is not changed.
    * startBlinking runs it while paused, and stopBlinking stops it and leaves the view visible.
    */
   private BlinkTimer blinker = new BlinkTimer(
                new Runnable() {
      
      @Override
      public void run() {
         if (currentTimeView != null) {
            // blinkVisible starts false, so the first tick hides the view and the next shows it;
            // stopBlinking forces it visible without resetting the flag.
            if (blinkVisible) {
               currentTimeView.setVisibility(View.VISIBLE);
            } else {
               currentTimeView.setVisibility(View.INVISIBLE);
            }
            blinkVisible = !blinkVisible;
         }
      }
   });
   /**
    * Posted on the seek bar, so it runs on the main thread; it reschedules itself only while the
    * service reports playing, so pausing or stopping ends the chain at the next tick.
    */
   private Runnable progressUpdater = new Runnable() {
      
      @Override
      public final void run() {
         if (audioService != null) {
            if (seekBar != null) {
               int position = audioService.getCurrentPosition();
               // -1 from getCurrentPosition means no position; the label then falls back to 0:00.
               if (position != -1) {
                  seekBar.setProgress(position);
                  setCurrentTimeText(TimeFormatter.format(position));
               } else {
                  seekBar.setProgress(position);
                  setCurrentTimeText("0:00");
               }
               if (audioService.isPlaying()) {
                  // Repost self in 1 second
                  seekBar.postDelayed(progressUpdater, 1000L);
               }
            }
         }
      }
   };
   
   /**
    * Reconciles the cache service's entries for this playlist on a background thread.
    * doInBackground returns a Boolean telling whether any entry changed, and onPostExecute, back
    * on the main thread, redraws the rows only in that case. The task reads activity fields
    * directly, so startCacheSync assigns activity before execute.
    */
   final class CacheSyncTask extends AsyncTask {
      
      /**
       * Set by startCacheSync before execute; doInBackground reads the playlist and both services
       * through it.
       */
      Audioplayer_1589215387_d7bcf05194 activity;
      
      @Override
      protected final Object doInBackground(Object[] params) {
         Playlist currentPlaylist = activity.playlist;
         AudioCacheService cacheService = activity.audioCacheService;
         AudioService playerService = activity.audioService;
         boolean playlistChanged = false;
         if ((currentPlaylist != null) && (cacheService != null)) {
            // Both preferences are read once per run, so a change made during the run takes effect
            // on the next sync.
            boolean cacheEnabled = CachePrefs.isCacheEnabled();
            boolean autoDownload = CachePrefs.isAutoDownload();
            if (playerService != null) {
               // When the service holds another playlist, isPlaylist is false, which alone rules
               // out the playing-state updates below and sends any PLAYING or STREAMING entry to
               // STOPPED.
               boolean isPlaylist = currentPlaylist.matches(playerService.getPlaylist());
               AudioItem playing = isPlaylist ? playerService.getCurrentItem() : AudioItem.empty();
               int size = currentPlaylist.size();
               for (int i = 0; i < size && !isCancelled(); i++) {
                  AudioItem item = currentPlaylist.getItem(i);
                  if (item == null) { continue; }
                  String fromUri = item.uri;
                  boolean playingThis = item.isSameAs(playing);
                  // Flag and state checks apply only to uris the cache service already knows; the
                  // playing-state update further down does not depend on this.
                  if (cacheService.hasItem(fromUri)) {
                     CacheItem cacheItem = cacheService.getItem(fromUri);
                     // An item flagged as cached loses the flag as soon as caching is disabled
                     // or its file has vanished.
                     if (cacheItem.cached) {
                        if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                           cacheService.setItemFlag(fromUri, false);
                           playlistChanged = true;
                        }
                     } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                        if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                           cacheService.setItemFlag(fromUri, true);
                        } else {
                           cacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
                        }
                        playlistChanged = true;
                     }
                     CacheItem.CacheState state = cacheItem.state;
                     // Auto-download applies only to QUEUED entries, and only for cacheable items
                     // that are not live streams; starting a download does not by itself mark the
                     // rows changed.
                     if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
                        // Download queued item if possible
                        if (item.isCacheable() && !item.type.isLiveStream()) {
                           cacheService.downloadFile(item.uri);
                        }
                     } else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) &&
                                (!isPlaylist || !playingThis)) {
                        // Stop playing flag if this item is no longer expected to be playing
                        cacheService.setItemStatus(fromUri, CacheItem.CacheState.STOPPED);
                        playlistChanged = true;
                     }
                  }
                  // Example: while the service streams this row from this playlist, its status
                  // becomes STREAMING, and while it plays a local or cached copy, PLAYING; a
                  // paused service gives PAUSED, and a stopped one leaves the status as the checks
                  // above set it.
                  if (isPlaylist && playingThis) {
                     if (playerService.isPlaying()) {
                        if (playerService.isStreaming()) {
                           cacheService.setItemStatus(fromUri, CacheItem.CacheState.STREAMING);
                        } else {
                           cacheService.setItemStatus(fromUri, CacheItem.CacheState.PLAYING);
                        }
                        playlistChanged = true;
                     } else if (playerService.isPaused()) {
                        cacheService.setItemStatus(fromUri, CacheItem.CacheState.PAUSED);
                        playlistChanged = true;
                     }
                  }
               }
            } else {
               // Not playing
               int size = currentPlaylist.size();
               // Without an AudioService reference only the cached flag and the DOWNLOADED state
               // are reconciled, by the same rules as above; no downloads start and no playing
               // states are touched. Rows whose flag and file already agree are skipped with
               // continue and do not count as a change.
               for (int i = 0; i < size && !isCancelled(); i++) {
                  AudioItem item = currentPlaylist.getItem(i);
                  if (item == null) { continue; }
                  String fromUri = item.uri;
                  if (cacheService.hasItem(fromUri)) {
                     CacheItem cacheItem = cacheService.getItem(fromUri);
                     if (cacheItem.cached) {
                        if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                           continue;
                        }
                        cacheService.setItemFlag(fromUri, false);
                     } else {
                        if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                           continue;
                        }
                        if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                           cacheService.setItemFlag(fromUri, true);
                        } else {
                           cacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
                        }
                     }
                     playlistChanged = true;
                  }
               }
            }
         } else if (activity.playlist != null) {
            AudioCacheService service = activity.audioCacheService;
         }
         // Autoboxed to Boolean, which onPostExecute casts back.
         return playlistChanged;
      }
      
      @Override
      protected final void onCancelled() { }
      
      @Override
      protected final void onPostExecute(Object b) {
         Boolean changed = (Boolean) b;
         // Refresh the playlist display if anything has changed
         if (!isCancelled() && changed && (activity.recyclerView != null)) {
            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
      }
   
   }
   
   /**
    * Mirrors the audio service's broadcasts in the controls. Every broadcast is ignored unless the
    * service's playlist matches this screen's, so playback started from elsewhere leaves these
    * controls alone.
    */
   public class AudioServiceReceiver extends BroadcastReceiver {  
      
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (!isPlayingThisPlaylist()) {
            return;
         }
         if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
            intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            // valueOf needs the exact name of a PlaybackState constant in the STATE extra; a null
            // or unknown name throws.
            AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
            switch (state) {
               // A new track is loading: take its text, show the pause button and restart the
               // elapsed time at 0:00.
               case Preparing:
                  if (audioService != null) {
                     setTrackTitle(audioService.getNowPlayingText());
                  }
                  updatePlayPauseButtons(true);
                  stopBlinking();
                  if (seekBar != null) {
                     seekBar.setProgress(0);
                  }
                  setCurrentTimeText("0:00");
                  break;
               // The title is blanked on stop, but the no-track text is left in place.
               case Stopped:
                  resetProgress();
                  updatePlayPauseButtons(false);
                  stopBlinking();
                  if ((trackTitleText != null) &&
                        !trackTitleText.equals(getString(R.string.no_track))) {
                     setTrackTitle("");
                  }
                  break;
               // refreshPlaybackUi also re-reads the duration and restarts the once-a-second
               // progress updates.
               case Playing:
                  refreshPlaybackUi();
                  updatePlayPauseButtons(true);
                  stopBlinking();
                  break;
               case Paused:
                  updatePlayPauseButtons(false);
                  startBlinking();
                  break;
               default:
                  break;
            }
            // Each state change falls through to this redraw, while the other actions return early
            // without one.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
            return;
         } else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
            if (seekBar != null) {
               int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
               seekBar.setProgress(position);
               setCurrentTimeText(TimeFormatter.format(position));
            }
            return;
         } else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
            // Example: an empty or missing text shows the no-track string; a non-empty text that
            // arrives while the service is stopped becomes empty, unless the title currently shows
            // the no-track string, in which case the new text is shown.
            if ((nowPlaying != null) && (nowPlaying.length() != 0)) {
               if ((audioService != null) &&
                     (audioService.getState() == AudioService.PlaybackState.Stopped) &&
                     (trackTitleText != null) &&
                     !trackTitleText.equals(getString(R.string.no_track))) {
                  // Playback has stopped, so blank the title
                  nowPlaying = "";
               }
            } else {
               nowPlaying = getString(R.string.no_track);
            }
            setTrackTitle(nowPlaying);
            return;
         } else if ("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do
         } else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
            // An error message replaces the track title; a missing message changes nothing.
            String errorMessage = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
               setTrackTitle(errorMessage);
            }
         }
      }
   }  
   
   /**
    * Registered for the ringtone service's success and error broadcasts; neither changes anything
    * on this screen.
    */
   public class SetRingtoneReceiver extends BroadcastReceiver {
      
      @Override
      public void onReceive(Context context, Intent intent) {
         final String action = intent.getAction();
         
         if ("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
         } else if ("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
         }
      }
   }
   
   /**
    * It does not look at which action arrived or which playlist is playing.
    */
   public class AudioCacheServiceReceiver extends BroadcastReceiver {
      
      @Override
      public void onReceive(Context context, Intent intent) {
         // A track's cache state changed, so the rows are redrawn.
         RecyclerView.Adapter adapter = recyclerView.getAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
      
   }
   
   /**
    * Builds the analytics event name audio_event.
    */
   private static String getEventName() {
      return "Audio".toLowerCase() + "_event";
   }
  
   @Override
   public void onItemClick(int pos) {
      // Negative positions are ignored; any other row starts playing through playTrack.
      if (pos < 0) {
         return;
      }
      playTrack(pos);  
      getEventName();
      getActivityTitleForAnalytics();
   }
   
   /**
    * Each entry's item id is the row position. The header and track info entry need an item at
    * that row; the sound and share entries depend on the show flags, and the ringtone entry also
    * on the device reporting a phone type.
    */
   @Override
   public final void onCreateItemContextMenu(ContextMenu menu, int position) {
      if ((playlist != null) && playlist.isValidIndex(position)) {
         AudioItem item = playlist.getItem(position);
         if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         if (showRingtoneOption && hasPhoneService()) {
            menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE, position, 0,
                            R.string.audio_context_menu_ringtone);
         }
         if (showNotificationOption) {
            menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION, position, 0,
                            R.string.audio_context_menu_notification_sound);
         }
         if (showAlarmOption) {
            menu.add(CONTEXT_MENU_GROUP_SET_ALARM, position, 0,
                            R.string.audio_context_menu_alarm_sound);
         }
         if (showShareOption) {
            menu.add(CONTEXT_MENU_GROUP_SHARE, position, 0,
                            R.string.audio_context_menu_share);
         }
      }
   }
  
   @Override
   protected String getActivityTitleForAnalytics() {
      return getString(R.string.Audioplayer_1589215387_d7bcf05194_activity_title);
   }
   
   @Override
   protected String getActivityTypeForAnalytics() {
      return "Audio";
   }
   
   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }
   
   @Override
   public String[] getParentClassNamesArray() {
      return getResources().getStringArray(R.array.activity_000_classes);
   }
   
   /**
    * Example: title Song, no album, artist Band, year 1999 gives Song (Band, 1999), and with album
    * Live it would be Song (Live, Band, 1999). A remote item then gets a space and its uri
    * appended. With no title the uri alone is used, and with neither an empty string is passed.
    * The result is always formatted through the listening_to string.
    */
   private String buildNowPlayingText(AudioItem item) {
      String nowPlaying = "";
      if (item != null) {
         String _title = item.title;
         if ((_title != null) && (_title.length() > 0)) {
            String _album = item.album;
            String _artist = item.artist;
            String _year = item.year;
            boolean _albumExists = (_album != null) && (_album.length() > 0);
            boolean _artistExists = (_artist != null) && (_artist.length() > 0);
            boolean _yearExists = (_year != null) && (_year.length() > 0);
            if (_albumExists || _artistExists || _yearExists) {
               // If there is anything else to tag on to title, do it
               String metaData = _title + " (";
               if (_albumExists) {
                  metaData = metaData + _album;
                  if (_artistExists) {
                     metaData = metaData + ", " + _artist;
                  }
                  if (_yearExists) {
                     metaData = metaData + ", " + _year;
                  }
               } else if (_artistExists) {
                  metaData = metaData + _artist;
                  if (_yearExists) {
                     metaData = metaData + ", " + _year;
                  }
               } else if (_yearExists) {
                  metaData = metaData + _year;
               }
               _title = metaData + ")";
            }
            nowPlaying = item.isRemote() ? (_title.length() > 0 ? _title + " " : _title) + item.uri : _title;
         } else {
            String uri = item.uri;
            if ((uri != null) && (uri.length() > 0)) {
               nowPlaying = item.uri;
            }
         }
      }
      return getString(R.string.listening_to, nowPlaying);
   }
   
   @Override
   protected boolean isDetailActivity() {
      return false;
   }
   
   @Override
   protected boolean isParentReachable() {
      return parentChecker.isReachable(this, "material");
   }
   
   @Override
   protected boolean isToolbarEnabled() {
      return true;
   }
   
   @Override
   public void onActivityResult(int request, int result, Intent intent) {
      // Code 50 is the one requestWriteSettingsPermission uses for the system write-settings
      // screen. When access is now there and a request is pending, the storage permission step
      // takes over, including resetting the pending values.
      if (request == 50) {
         // Coming back from the system settings screen for changing
         // write settings. If permission was granted, then proceed
         if (canWriteSettings()) {
            if ((pendingPermRequest != -1) && (pendingPosition != -1)) {
               handleStoragePermission(pendingPermRequest, pendingPosition);
            }
         } else {
            // User declined to give us write settings access. Discard this
            // request now
            pendingPermRequest = -1;
            pendingPosition = -1;
         }
      }
      super.onActivityResult(request, result, intent);
   }
   
   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }
   
   @Override
   public void onClick(View v) {
      if (v == null) { return; }
      int id = v.getId();
      // Play hands the service this playlist and asks it to play the playlist's current index, or
      // 0 without a playlist, so the row that prev and next selected while idle is the one that
      // starts.
      if (id == R.id.play) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                     audioService.getClass());
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX",
                                       (playlist != null) ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            startService(intent);
            getEventName();
            getActivityTitleForAnalytics();
         }
      } else if (id == R.id.pause) {
         if (audioService != null) {
            startService(new Intent(audioService.getPauseAction(), null, this,
                                                  audioService.getClass()));
         }
      } else if (id == R.id.stop) {
         if (audioService != null) {
            startService(new Intent(audioService.getStopAction(), null, this,
                                                  audioService.getClass()));
         }
      } else if (id == R.id.prev) {
         // When the service holds this playlist the service moves to the previous track; otherwise
         // only the local current index moves and the rows redraw, without starting playback. Next
         // below works the same way.
         if (isPlayingThisPlaylist()) {
            startService(new Intent(audioService.getPreviousAction(), null, this,
                                                  audioService.getClass()));
         } else {
            if (playlist != null) {
               playlist.previous();
               RecyclerView.Adapter adapter = recyclerView.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else { Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); }
         }
      } else if (id == R.id.next) {
         if (isPlayingThisPlaylist()) {
            startService(new Intent(audioService.getNextAction(), null, this,
                                                  audioService.getClass()));
         } else {
            if (playlist != null) {
               playlist.advance(Playlist.AdvanceReason.MANUAL);
               RecyclerView.Adapter adapter = recyclerView.getAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else { Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); }
         }
      } else if (id == R.id.indicator_shuffle) {
         // Toggles between the two shuffle modes, reading the current one through getShuffleMode,
         // so the saved preference decides.
         if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
         } else {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
         }
      } else if (id == R.id.indicator_repeat) {
         // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the new
         // mode.
         Playlist.RepeatMode mode = getRepeatMode();
         switch (mode) {
            case OFF:
               setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
               break;
            default:
               break;
         }
      }
   }
   
   @Override
   public boolean onContextItemSelected(MenuItem item) {
      // Item ids are row positions set by onCreateItemContextMenu; -1 marks entries from
      // elsewhere, which go to the superclass.
      int pos = item.getItemId();
      if (pos == -1) {
         return super.onContextItemSelected(item);
      }
      switch (item.getGroupId()) {
         // Opening the progress dialog is what starts the lookup: onPrepareDialog reads
         // pendingItem and launches the matching info task.
         case CONTEXT_MENU_GROUP_TRACK_INFO:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(pos);
               if (audioItem != null) {
                  pendingItem = audioItem;
                  showDialog(TRACK_INFO_PROGRESS_DIALOG);
               }
            }
            break;
         case CONTEXT_MENU_GROUP_PLAY:
         case CONTEXT_MENU_GROUP_RESUME:
            playTrack(pos);
            getEventName();
            getActivityTitleForAnalytics();
            break;
         case CONTEXT_MENU_GROUP_PAUSE:
            // Pause and stop act only when the chosen row is the current track of the playlist the
            // service holds; other rows are ignored.
            if ((audioService != null) && (playlist != null) &&
                playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
               audioService.startIndex = 0;
               audioService.setAutoStart(false);
               startService(new Intent(audioService.getPauseAction(), null, this,
                                                     audioService.getClass()));
            }
            break;
         case CONTEXT_MENU_GROUP_STOP:
            if ((audioService != null) && (playlist != null) &&
                playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
               audioService.startIndex = 0;
               audioService.setAutoStart(false);
               Intent intent = new Intent(audioService.getStopAction(), null, this,
                                                     audioService.getClass());
               startService(intent);
            }
            break;
         case CONTEXT_MENU_GROUP_RESTART:
            // On the service's current track the service seeks to 0 and the cache service stores 0
            // for the uri through setItemInt; any other row only gets the stored 0 when the cache
            // service is bound. The rows redraw only if one of these happened.
            if ((audioService != null) && (playlist != null)) {
               boolean updated = false;
               if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                  audioService.startIndex = 0;
                  audioService.setAutoStart(false);
                  audioService.seekTo(0);
                  if (audioCacheService != null) {
                     audioCacheService.setItemInt(playlist.getUri(pos), 0);
                  }
                  updated = true;
               } else if (audioCacheService != null) {
                  audioCacheService.setItemInt(playlist.getUri(pos), 0);
                  updated = true;
               }
               if (updated) {
                  RecyclerView.Adapter adapter = recyclerView.getAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         // For a cacheable, non-live item, a play intent for this row, carrying the playlist id,
         // the manager's prefs name, the title and a PendingIntent that can reload the playlist,
         // is wrapped in an immutable PendingIntent. It goes to the bound cache service through
         // downloadWithOptions, or, when unbound, rides as AUTOPLAY_INTENT on a download intent
         // with AUTOPLAY true. Each of the two PendingIntents gets its own code from
         // RequestCodes.next.
         case CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(pos);
               if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                  int requestCode = RequestCodes.next();
                  String trackTitle = audioItem.title;
                  Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY",
                                 null, this, AudioService.class);
                  intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", pos);
                  intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                  if (playlist != null) {
                     intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", playlist.id);
                  }
                  intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
                                          Audioplayer_1589215387_d7bcf05194_PlaylistManager.getPrefsName());
                  if ((trackTitle != null) && !trackTitle.isEmpty()) {
                     intent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", trackTitle);
                  }
                  // Pass on an intent that can reload the playlist
                  Intent loadIntent = Audioplayer_1589215387_d7bcf05194_PlaylistManager.createLoadIntent(this,
                                          "Audioplayer_1589215387_d7bcf05194_playlist.json");
                  intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
                           PendingIntent.getService(this, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));
                  PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
                  if (pendingIntent != null) {
                     if (audioCacheService != null) {
                        audioCacheService.downloadWithOptions(audioItem.uri, false, true, pendingIntent);
                     } else {
                        Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                             null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                        downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                        downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", pendingIntent);
                        startService(downloadIntent);
                     }
                     getEventName();
                     getActivityTitleForAnalytics();
                  } else {
                     Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                  }
               }
            }
            break;
         // Delete and download go straight to the bound cache service, or as an intent to
         // AudioCacheService when it is not bound; cancelling a download needs the bound service
         // and otherwise does nothing.
         case CONTEXT_MENU_GROUP_DELETE:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(pos);
               if (audioItem != null) {
                  if (audioCacheService != null) {
                     audioCacheService.deleteCachedFile(audioItem.uri);
                  } else {
                     Intent deleteIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE",
                           null, getApplicationContext(), AudioCacheService.class);
                     deleteIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                     startService(deleteIntent);
                  }
               }
            }
            break;
         case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
            if ((playlist != null) && (audioCacheService != null)) {
               AudioItem audioItem = playlist.getItem(pos);
               if (audioItem != null) {
                  audioCacheService.cancelDownload(audioItem.uri);
               }
            }
            break;
         case CONTEXT_MENU_GROUP_DOWNLOAD:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(pos);
               if ((audioItem != null) && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                  if (audioCacheService != null) {
                     audioCacheService.downloadFile(audioItem.uri);
                  } else {
                     Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                               null, getApplicationContext(), AudioCacheService.class);
                     downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                     downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                     startService(downloadIntent);
                  }
               }
            }
            break;
         // Setting a system sound needs write-settings access first, then storage permission. The
         // menu group is used as the request code, and the row position travels in
         // pendingPosition.
         case CONTEXT_MENU_GROUP_SET_RINGTONE:
            // Without write-settings access the request waits for the system settings screen and
            // resumes through onActivityResult.
            if (showRingtoneOption) {
               if (canWriteSettings()) {
                  handleStoragePermission(CONTEXT_MENU_GROUP_SET_RINGTONE, pos);
               } else {
                  requestWriteSettingsPermission(CONTEXT_MENU_GROUP_SET_RINGTONE, pos);
               }
            }
            break;
         case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
            if (showNotificationOption) {
               if (canWriteSettings()) {
                  handleStoragePermission(CONTEXT_MENU_GROUP_SET_NOTIFICATION, pos);
               } else {
                  requestWriteSettingsPermission(CONTEXT_MENU_GROUP_SET_NOTIFICATION, pos);
               }
            }
            break;
         case CONTEXT_MENU_GROUP_SET_ALARM:
            if (showAlarmOption) {
               if (canWriteSettings()) {
                  handleStoragePermission(CONTEXT_MENU_GROUP_SET_ALARM, pos);
               } else {
                  requestWriteSettingsPermission(CONTEXT_MENU_GROUP_SET_ALARM, pos);
               }
            }
            break;
         case CONTEXT_MENU_GROUP_SHARE:
            // The share text comes from buildNowPlayingText for the chosen row, with the app label
            // as fallback for an empty result.
            if (showShareOption) {
               Intent share = null;
               if (playlist == null) {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               } else {
                  AudioItem audioItem = playlist.getItem(pos);
                  if (audioItem != null) {
                     String nowPlaying = buildNowPlayingText(audioItem);
                     if (nowPlaying.length() == 0) {
                        nowPlaying = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                     }
                     share = new Intent(Intent.ACTION_SEND);
                     share.setType("text/plain");
                     share.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                  } else { Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show(); }
               }
               if (share != null) {
                  startActivity(share);
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
      }
      // Every handled group reports the event consumed, even when its checks let nothing happen.
      return true;
   }
  
   /**
    * Sets up the controls and list, restores the saved state, then chooses how the playlist
    * arrives: built here from resources, loaded or expanded by the playlist manager, or left to a
    * manager operation already running. Playback state is not read here; that waits for onStart
    * and the service connection.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Context context = Audioplayer_1589215387_d7bcf05194.this;
      broadcastManager = LocalBroadcastManager.getInstance(context);
      setToolbarTitle(R.string.Audioplayer_1589215387_d7bcf05194_activity_title);
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      // With NO_ID the inflated root keeps the id from its layout file rather than taking a new
      // one; a stub that inflates nothing is hidden.
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         stub.setInflatedId(View.NO_ID);
         if (stub.inflate() == null) {
            stub.setVisibility(View.GONE);
         }
      }
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }
      ImageButton b = (ImageButton) findViewById(R.id.prev);
      if (b != null) {
         b.setOnClickListener(this);
      }
      b = (ImageButton) findViewById(R.id.next);
      if (b != null) {
         b.setOnClickListener(this);
      }
      b = (ImageButton) findViewById(R.id.indicator_shuffle);
      if (b != null) {
         b.setOnClickListener(this);
      }
      b = (ImageButton) findViewById(R.id.indicator_repeat);
      if (b != null) {
         b.setOnClickListener(this);
      }
      // Set up the playlist
      recyclerView = (RecyclerView) findViewById(R.id.recycler);
      recyclerView.setHasFixedSize(true);
      // Use a linear layout manager
      layoutManager = new LinearLayoutManager(context);
      recyclerView.setLayoutManager(layoutManager);
      // Resolve accent color
      if (appLabelResId == -1) { appLabelResId = AppColors.getDefault(this); }
      // Handle possible state restorations
      boolean hasPendingItem = false;
      // Restores the track-info dialog state, the title text and the refresh flags; a Parcelable
      // pendingItem means a lookup was under way.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         if (pendingItem != null) {
            hasPendingItem = true;
         }
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         trackTitleText = savedInstanceState.getString("StatusText");
         if (trackTitleText != null) { setTrackTitle(trackTitleText); }
         refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      
      // Get extras
      Intent startIntent = getIntent();
      // Launch extras are read only on a fresh start, so recreation does not play the requested
      // track a second time.
      if ((startIntent != null) && (savedInstanceState == null)) {
         // May have been launched with a specific track to start playing
         autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
         startIntent.getBooleanExtra("fromNotification", false);
      }
      
      autoPlayPending = false;

      // While the manager is still loading or expanding no new request is sent; the playlist
      // arrives later through PlaylistManagerReceiver.
      boolean managerAvailable = !Audioplayer_1589215387_d7bcf05194_PlaylistManager.isLoadingOrExpanding(this);
      if (managerAvailable) {
         // Check whether the playlist needs expanding
         playlistExpandable = Playlist.isExpandable(this,
                  R.array.Audioplayer_1589215387_d7bcf05194_track_types,
                  R.array.Audioplayer_1589215387_d7bcf05194_track_files);
         if (playlistExpandable) {
            needRefresh = true;
            // Example: a normal launch passes 86,400,000 ms, one day, as the maximum age; a
            // restore with a pending lookup or an open info dialog passes 0.
            long maxAge = (!hasPendingItem && !showingTrackInfo) ? 86400000L : 0L;
            loadPlaylist(maxAge);
         } else {
            // Build the playlist directly from the resources
            Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
            expander.key = "Audioplayer_1589215387_d7bcf05194/playlist_33";
            Playlist.PlaylistExpander loaded = expander.fromResources(this,
                              R.array.Audioplayer_1589215387_d7bcf05194_track_files,
                              R.array.Audioplayer_1589215387_d7bcf05194_track_titles,
                              R.array.Audioplayer_1589215387_d7bcf05194_track_descriptions,
                              R.array.Audioplayer_1589215387_d7bcf05194_track_types);
            // The mode fields come from getShuffleMode and getRepeatMode, so saved preferences
            // win, and the id is this class's name.
            loaded.source = Playlist.PlaylistSource.AUTOMATIC;
            loaded.shuffleMode = getShuffleMode();
            loaded.repeatMode = getRepeatMode();
            loaded.id = getClass().getName();
            playlist = loaded.build();
            refreshPlaylistView();
         }
      } else {
         // needRefresh is recomputed only on a fresh start; after recreation the restored value
         // stands.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this,
                  R.array.Audioplayer_1589215387_d7bcf05194_track_types,
                  R.array.Audioplayer_1589215387_d7bcf05194_track_files);
            needRefresh = playlistExpandable;
         }
         // An expansion already running shows the refresh indicator, or defers it until the menu
         // exists.
         if (Audioplayer_1589215387_d7bcf05194_PlaylistManager.isExpanding(this)) {
            showRefreshAction();
         }
      }
      // Hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
      Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (d != null) { lastRotation = d.getRotation(); }
      // -1 selects the toolbar theme's colours until onToolbarSwatchReady supplies others.
      applyToolbarColors(-1);
   }
   
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch (id) {
         case TRACK_INFO_DIALOG:
            // The inflated view is kept in trackInfoView; onPrepareDialog fills it each time the
            // dialog is shown.
            trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  showingTrackInfo = false;
               }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            
               @Override
               public void onCancel(DialogInterface dialog) {
                  showingTrackInfo = false;
               }
            }).create();
            break;
         case TRACK_INFO_PROGRESS_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // While a lookup is running, cancelling stops it and removes the dialog, so the next
            // showDialog builds a fresh one and onPrepareDialog starts a new lookup.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               
               @Override
               public void onCancel(DialogInterface dialog) {
                  if (infoTask != null) {
                     // Cancel the task and forget the pending item
                     infoTask.cancel(true);
                     infoTask = null;
                     pendingItem = null;
                     removeDialog(TRACK_INFO_PROGRESS_DIALOG);
                  }
               }
            });
            dialog = progressDialog;
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;
   }
  
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      // Only enable the share feature if it should be enabled
      if (showShareMenu) {
         MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (item != null) {
               item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
               item.setIcon(R.drawable.ic_share_black_24dp);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      // The refresh item stays only when needRefresh is set, and an indicator deferred by
      // showRefreshAction is shown now that the item exists.
      if (needRefresh) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (refreshInProgress) {
            showRefreshAction();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(inflater, menu, true);
   }
  
   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
   }
  
   @Override
   public void onDestroy() {
      // Cancels any running lookup and drops pendingItem and the service reference before the
      // superclass tears down.
      if (infoTask != null) {
         infoTask.cancel(true);
         infoTask = null;
      }
      pendingItem = null;
      audioService = null;
      super.onDestroy();
   }
  
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Playlist.ShuffleMode smode;
      Playlist.RepeatMode rmode;
      boolean consumed = false;
      switch (item.getItemId()) {
         // Shuffle items leave consumed false, so the superclass sees them as well; the repeat
         // items count as consumed only when a playlist exists.
         case R.id.shuffle_mode_on:
            smode = Playlist.ShuffleMode.SHUFFLE;
            setShuffleMode(smode, null);
            break;
         case R.id.shuffle_mode_off:
            smode = Playlist.ShuffleMode.SEQUENTIAL;
            setShuffleMode(smode, null);
            break;
         case R.id.repeat_mode_off:
            if (playlist != null) {
               rmode = Playlist.RepeatMode.OFF;
               setRepeatMode(rmode, null);
               consumed = true;
            }
            break;
         case R.id.repeat_mode_single:
            if (playlist != null) {
               rmode = Playlist.RepeatMode.ONE_TRACK;
               setRepeatMode(rmode, null);
               consumed = true;
            }
            break;
         case R.id.repeat_mode_all:
            if (playlist != null) {
               rmode = Playlist.RepeatMode.ALL_TRACKS;
               setRepeatMode(rmode, null);
               consumed = true;
            }
            break;
         // Always answers with the no-current-track toast.
         case R.id.goto_current_track:
            consumed = true;
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
         case R.id.stop:
            if (audioService != null) {
               Intent intent = new Intent(audioService.getStopAction(), null, this,
                                      audioService.getClass());
               startService(intent);
            }
            consumed = true;
            break;
         case R.id.share:
            // Share the currently playing track (if any)
            String nowPlaying = "";
            // With a track loaded in the service, the text is its now-playing text, unless that is
            // empty or the no-track string, followed by the uri for a remote item. Without one,
            // the playlist's current item is described through buildNowPlayingText. An empty
            // result falls back to the app label.
            if ((audioService != null) && audioService.hasTrack()) {
               String _title = audioService.getNowPlayingText();
               if ((_title != null) && (_title.length() > 0) &&
                     !_title.equals(getString(R.string.no_track))) {
                  nowPlaying = getString(R.string.listening_to, _title);
               }
               AudioItem _item = audioService.getCurrentItem();
               if ((_item != null) && _item.isRemote()) {
                  if (nowPlaying.length() > 0) { nowPlaying = nowPlaying + " "; }
                  nowPlaying = nowPlaying + _item.uri;
               }
            } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
               AudioItem _item = playlist.getCurrentItem();
               nowPlaying = buildNowPlayingText(_item);
            }
            if (nowPlaying.length() == 0) {
               nowPlaying = getString(R.string.listening_to,
                     AppColors.getLabel(this, appLabelResId));
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, nowPlaying);
            startActivity(share);
            consumed = true;
            break;
         case R.id.refresh:
            // Restart playlist expansion
            saveListPosition();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            consumed = true;
            break;
         default:
            break;
      }
      return consumed || super.onOptionsItemSelected(item);
   }
  
   @Override
   public void onPause() {
      super.onPause();
      // Saving on pause lets refreshPlaylistView scroll back to the same row later.
      saveListPosition();
      retainingInstance = false;
   }
  
   /**
    * Runs each time a managed dialog is shown. For the info dialog it fills five sections, each
    * with heading, line and text views, and hides all three views of a section whose text is
    * empty. For the progress dialog it starts the lookup that fits pendingItem.
    */
   @SuppressWarnings("deprecation")
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      switch (id) {
         case TRACK_INFO_DIALOG:
            if (showingTrackInfo && (trackInfoView != null)) {
               TextView _title = (TextView) trackInfoView.findViewById(R.id.title_text);
               if (_title != null) {
                  // An empty title still shows, as the track-has-no-title text.
                  _title.setText(
                        ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ?
                                  trackInfoTitle : getString(R.string.track_has_no_title));
               }
               View _artist_heading = trackInfoView.findViewById(R.id.artist_heading);
               View _artist_line = trackInfoView.findViewById(R.id.artist_line);
               TextView _artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
               if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                  if (_artist_heading != null) { _artist_heading.setVisibility(View.VISIBLE); }
                  if (_artist_line != null) { _artist_line.setVisibility(View.VISIBLE); }
                  if (_artist != null) {
                     _artist.setText(trackInfoArtist);
                     _artist.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (_artist_heading != null) { _artist_heading.setVisibility(View.GONE); }
                  if (_artist_line != null) { _artist_line.setVisibility(View.GONE); }
                  if (_artist != null) { _artist.setVisibility(View.GONE); }
               }
               View _album_heading = trackInfoView.findViewById(R.id.album_heading);
               View _album_line = trackInfoView.findViewById(R.id.album_line);
               TextView _album = (TextView) trackInfoView.findViewById(R.id.album_text);
               if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                  if (_album_heading != null) { _album_heading.setVisibility(View.VISIBLE); }
                  if (_album_line != null) { _album_line.setVisibility(View.VISIBLE); }
                  if (_album != null) {
                     _album.setText(trackInfoAlbum);
                     _album.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (_album_heading != null) { _album_heading.setVisibility(View.GONE); }
                  if (_album_line != null) { _album_line.setVisibility(View.GONE); }
                  if (_album != null) { _album.setVisibility(View.GONE); }
               }
               View _year_heading = trackInfoView.findViewById(R.id.year_heading);
               View _year_line = trackInfoView.findViewById(R.id.year_line);
               TextView _year = (TextView) trackInfoView.findViewById(R.id.year_text);
               if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                  if (_year_heading != null) { _year_heading.setVisibility(View.VISIBLE); }
                  if (_year_line != null) { _year_line.setVisibility(View.VISIBLE); }
                  if (_year != null) {
                     _year.setText(trackInfoYear);
                     _year.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (_year_heading != null) { _year_heading.setVisibility(View.GONE); }
                  if (_year_line != null) { _year_line.setVisibility(View.GONE); }
                  if (_year != null) { _year.setVisibility(View.GONE); }
               }
               View _sh_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
               View _sh_line = trackInfoView.findViewById(R.id.shoutcast_line);
               TextView _sh = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
               if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                  if (_sh_heading != null) { _sh_heading.setVisibility(View.VISIBLE); }
                  if (_sh_line != null) { _sh_line.setVisibility(View.VISIBLE); }
                  if (_sh != null) {
                     _sh.setText(trackInfoShoutcast);
                     _sh.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (_sh_heading != null) { _sh_heading.setVisibility(View.GONE); }
                  if (_sh_line != null) { _sh_line.setVisibility(View.GONE); }
                  if (_sh != null) { _sh.setVisibility(View.GONE); }
               }
               View _description_heading = trackInfoView.findViewById(R.id.description_heading);
               View _description_line = trackInfoView.findViewById(R.id.description_line);
               TextView _description = (TextView) trackInfoView.findViewById(R.id.description_text);
               if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                  if (_description_heading != null) {
                     _description_heading.setVisibility(View.VISIBLE);
                  }
                  if (_description_line != null) { _description_line.setVisibility(View.VISIBLE); }
                  if (_description != null) {
                     _description.setText(trackInfoDescription);
                     _description.setVisibility(View.VISIBLE);
                     // The scroll is posted to run after this pass, once the new text is in place,
                     // restoring the offset saved in onSaveInstanceState or 0 after
                     // resetTrackInfoScroll.
                     final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                     if (scrollView != null) {
                        scrollView.post(new Runnable() {
            
                           @Override
                           public void run() {
                              scrollView.scrollTo(0, trackInfoScrollY);
                           }
                        });
                     }
                  }
               } else {
                  if (_description_heading != null) { _description_heading.setVisibility(View.GONE); }
                  if (_description_line != null) { _description_line.setVisibility(View.GONE); }
                  if (_description != null) { _description.setVisibility(View.GONE); }
               }
            }
            break;
         case TRACK_INFO_PROGRESS_DIALOG:
            // Live streams are looked up through StreamInfoTask unless their uri equals
            // lastBadHtml, in which case the dialog opens straight away with an empty result.
            // Assets go to AssetInfoTask and anything else to RemoteInfoTask.
            final AudioItem item = pendingItem;
            if (item != null) {
               if (item.type.isLiveStream()) {
                  if (isNewBadHtml(item.uri)) {
                     pendingItem = item;
                     StreamInfoTask streamTask = new StreamInfoTask(new Audioplayer_1589215387_d7bcf05194_ResultListener(this, item));
                     infoTask = streamTask;
                     streamTask.execute(new String[] { item.uri });
                  } else {
                     showTrackInfo(item, TrackResult.empty());
                  }
               } else {
                  pendingItem = item;
                  InfoCallback callback = new Audioplayer_1589215387_d7bcf05194_InfoCallback(this, item);
                  if (item.isAsset()) {
                     AssetInfoTask assetTask = new AssetInfoTask(callback);
                     infoTask = assetTask;
                     try {
                        String assetPath = item.uri;
                        String folderName = (playlist != null) ? playlist.folder : null;
                        // Example: folder sounds and uri a.mp3 give sounds/a.mp3; a null or empty
                        // folder leaves the uri as the asset path.
                        String path = (folderName != null) && !"".equals(folderName) ? 
                                   folderName + "/" + assetPath : assetPath;
                        AssetFileDescriptor afd = getAssets().openFd(path);
                        assetTask.execute(new AssetFileDescriptor[] { afd });
                     } catch (IOException ex) {
                        ex.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                           // Posted rather than done inline, because this code runs while the
                           // same dialog is being prepared. The info dialog shows what the item
                           // itself holds.
                           handler.post(new Audioplayer_1589215387_d7bcf05194_ShowInfoRunnable(this, item));
                        }
                     }
                  } else {
                     RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                     infoTask = remoteTask;
                     remoteTask.execute(new String[] { item.uri });
                  }
               }
            } else {
               // Race conditions may have caused the item to be cleared
               if (handler != null) {
                  // With no item to look up, only a toast is posted.
                  handler.post(new Audioplayer_1589215387_d7bcf05194_ToastRunnable(this));
               }
            }
            break;
         default:
            break;
      }
   }
  
   /**
    * Checks the submenu entries matching the current shuffle and repeat modes, read through the
    * preference-first getters, each time the menu is shown.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Shuffle mode
      MenuItem itemShuffleMode = menu.findItem(R.id.shuffle_mode);
      if (itemShuffleMode != null) {
         SubMenu option = itemShuffleMode.getSubMenu();
         if (option != null) {
            // Check the value
            Playlist.ShuffleMode smode = getShuffleMode();
            int id = (smode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
            MenuItem current = option.findItem(id);
            if (current != null) {
               current.setChecked(true);
            }
         }
      }

      // Repeat mode
      MenuItem itemRepeatMode = menu.findItem(R.id.repeat_mode);
      if (itemRepeatMode != null) {
         SubMenu option = itemRepeatMode.getSubMenu();
         if (option != null) {
            // Check the value
            Playlist.RepeatMode rmode = getRepeatMode();
            // Any mode other than ONE_TRACK and ALL_TRACKS checks the off entry.
            int id = R.id.repeat_mode_off;
            switch (rmode) {
               case ONE_TRACK:
                  id = R.id.repeat_mode_single;
                  break;
               case ALL_TRACKS:
                  id = R.id.repeat_mode_all;
                  break;
               default:
                  break;
            }
            MenuItem current = option.findItem(id);
            if (current != null) {
               current.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }
  
   /**
    * The request code is the context menu group. The row to use comes from pendingPosition, and
    * both pending values are reset whatever the outcome. The codes 1, 2 and 4 are what
    * getSoundTypeName maps to ringtone, notification and alarm.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode,
               String permissions[], int[] grantResults) {
      switch (requestCode) {
         case CONTEXT_MENU_GROUP_SET_RINGTONE:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
               setItemAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
               setItemAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case CONTEXT_MENU_GROUP_SET_ALARM:
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
               setItemAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
            }
            break;
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
      }
      pendingPermRequest = -1;
      pendingPosition = -1;
   }
  
   @Override
   protected void onRestart() {
      super.onRestart();
      // If the playlist is expandable then check if it can be restarted
      if (playlistExpandable) {
         AdManager.refresh();
         switch (Audioplayer_1589215387_d7bcf05194_PlaylistManager.readStatus(this)) {
            case SAVED:
               loadPlaylist(86400000L);
               break;
            case EXPANDED:
               expandPlaylist();
               break;
            default:
               break;
         }
      }
   }
  
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
   }
  
   @Override
   public void onResume() {
      super.onResume();
   }
  
   @Override
   public Object onRetainCustomNonConfigurationInstance() {
      retainingInstance = true;
      return super.onRetainCustomNonConfigurationInstance();
   }
  
   /**
    * Every key here is read back in onCreate; the scroll offset is saved only while the info
    * dialog is showing, so onCreate's default of 0 applies otherwise.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if (pendingItem != null) {
         outState.putParcelable("GettingTrackInfo", pendingItem);
      }
      outState.putString("LastBad7Html", lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo && (trackInfoView != null)) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      outState.putBoolean("NeedRefreshAction", needRefresh);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", trackTitleText);
   }
  
   @Override
   public void onStart() {
      super.onStart();
      playerType = PodcastPreferences.getPlayerType(this);
      // bindRequested is set before the call, so an onStop arriving before the connection still
      // unbinds.
      if (!playerBound && !bindRequested) {
         bindRequested = true;
         Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this,
                 AudioService.class);
         intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
         // Bind now will also create the service if it wasn't running
         bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      }
      // The cache service is bound beside AudioService, and unbound with it in onStop.
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      // Each receiver is created and registered only while its field is null, and onStop nulls it
      // after unregistering, so a start after a stop registers a fresh one.
      if (audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter(
                     "com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new AudioServiceReceiver();
         if (audioServiceReceiver != null) {
            broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
         }
      }
      if (ringtoneReceiver == null) {
         IntentFilter intentFilter = new IntentFilter(
                     "com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new SetRingtoneReceiver();
         if (ringtoneReceiver != null) {
            broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
         }
      }
      if (cacheReceiver == null) {
         IntentFilter intentFilter = new IntentFilter(
                     "com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
         intentFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
         intentFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         cacheReceiver = new AudioCacheServiceReceiver();
         broadcastManager.registerReceiver(cacheReceiver, intentFilter);
      }
      if (playlistReceiver == null) {
         IntentFilter intentFilter = new IntentFilter(
                     "com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new PlaylistManagerReceiver();
         if (playlistReceiver != null) {
            broadcastManager.registerReceiver(playlistReceiver, intentFilter);
         }
      }
      // Refreshes the controls from the current audioService reference, which onStop does not
      // clear.
      refreshPlaybackUi();
   }
  
   @Override
   public void onStop() {
      super.onStop();
      // Save the expandable playlist unless the manager is still busy with it
      if (playlistExpandable && !Audioplayer_1589215387_d7bcf05194_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }
      // Clearing the task lets the next start run a new sync once the services reconnect.
      if (pendingCacheTask != null) {
         pendingCacheTask.cancel(true);
         pendingCacheTask = null;
      }
      if (playerBound || bindRequested) {
         unbindService(playerConnection);
         playerBound = false;
         bindRequested = false;
      }
      // The cache service is bound in every onStart, so it is unbound here without a check.
      unbindService(cacheConnection);
      cacheBound = false;
      audioCacheService = null;
      if (audioServiceReceiver != null) {
         broadcastManager.unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (ringtoneReceiver != null) {
         broadcastManager.unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      if (playlistReceiver != null) {
         broadcastManager.unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }
      if (cacheReceiver != null) {
         broadcastManager.unregisterReceiver(cacheReceiver);
         cacheReceiver = null;
      }
      // Blinking stops and the cached seek bar and title views are dropped; progressUpdater stops
      // at its next tick once seekBar is null.
      stopBlinking();
      trackTitleView = null;
      seekBar = null;
      hideRefreshAction();
   }
  
   /**
    * -1 for the background means no colour, and the control bar keeps its background. The
    * foreground goes to applyToolbarColors, where -1 again selects the theme colours.
    */
   @Override
   protected void onToolbarSwatchReady(int backColor, int foreColor) {
      if (backColor != -1) {
         toolbarColor = backColor;
         LinearLayout b = (LinearLayout) findViewById(R.id.music_controls);
         if (b != null) {
            b.setBackgroundColor(toolbarColor);
         }
      }
      applyToolbarColors(foreColor);
   }
  
   @Override
   protected void onUserLeaveHint() {
      
   }
  
   @Override
   protected void setContentView() {
      setContentView(R.layout.audio_main);
   }
   
   /**
    * Second step of setting a sound, after write-settings access. It records the request, then
    * asks for storage permission with the menu group as request code, showing a rationale dialog
    * first when the platform says one is due. With the permission already granted it sets the
    * sound at once and clears the pending request.
    */
   private void handleStoragePermission(int permissionType, int position) {
      pendingPermRequest = permissionType;
      pendingPosition = position;
      if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

         // Should we show an explanation?
         if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Show an explanation to the user, then request the permission
            showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
               
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  // One listener serves both buttons, so which tells them apart; only OK goes on
                  // to the system permission request.
                  switch (which) {
                     case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Audioplayer_1589215387_d7bcf05194.this,
                                        new String[]{
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        pendingPermRequest);
                        break;
                     case DialogInterface.BUTTON_NEGATIVE:
                        // Permission denied
                        pendingPermRequest = -1;
                        pendingPosition = -1;
                        break;
                     default:
                        // Dismiss
                        pendingPermRequest = -1;
                        pendingPosition = -1;
                        break;
                  }
               }
            },
            new DialogInterface.OnCancelListener() {
               
               @Override
               public void onCancel(DialogInterface dialog) {
                  pendingPermRequest = -1;
                  pendingPosition = -1;
               }
            });
         } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionType);
            // Continues in onRequestPermissionsResult
         }
      } else {
         // Permission has already been granted
         switch (permissionType) {
            case CONTEXT_MENU_GROUP_SET_RINGTONE:
               setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
               break;
            case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
               setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
               break;
            case CONTEXT_MENU_GROUP_SET_ALARM:
               setItemAsSound(position, RingtoneManager.TYPE_ALARM);
               break;
            default:
               break;
         }
         pendingPermRequest = -1;
         pendingPosition = -1;
      }
   }
   
   /**
    * Shows a confirmation and, on OK, opens the system screen for this app's write-settings
    * access; the answer comes back in onActivityResult with code 50. Any other outcome clears the
    * pending request.
    */
   private void requestWriteSettingsPermission(int permissionType, int position) {
      pendingPermRequest = permissionType;
      pendingPosition = position;
      showConfirmDialog(getString(R.string.write_settings_permission_request),
                  new DialogInterface.OnClickListener() {
         
         @Override
         public void onClick(DialogInterface dialog, int which) {
            switch (which) {
               case DialogInterface.BUTTON_POSITIVE:
                  // Let the user grant write settings access in the system settings screen
                  Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                  intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                  startActivityForResult(intent, 50);
                  break;
               case DialogInterface.BUTTON_NEGATIVE:
                  pendingPermRequest = -1;
                  pendingPosition = -1;
                  break;
               default:
                  pendingPermRequest = -1;
                  pendingPosition = -1;
                  break;
            }
         }
      },
      new DialogInterface.OnCancelListener() {
         
         @Override
         public void onCancel(DialogInterface dialog) {
            pendingPermRequest = -1;
            pendingPosition = -1;
         }
      });
   }
   
   /**
    * Asks the playlist manager service to load the saved playlist file, passing the maximum age in
    * milliseconds. PlaylistManagerReceiver adopts the result on PLAYLIST_LOADED and falls back to
    * expandPlaylist on PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAge) {
      Intent launch = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.action.LOAD",
                     null, Audioplayer_1589215387_d7bcf05194.this,
                     Audioplayer_1589215387_d7bcf05194_PlaylistManager.class);
      launch.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
                     "Audioplayer_1589215387_d7bcf05194_playlist.json");
      launch.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(launch);
   }
   
   /**
    * Ends the lookup state at once, then on the handler closes the progress dialog, fills the
    * fields from the item and result, resets the scroll and opens the info dialog.
    */
   void showTrackInfo(final AudioItem item, final TrackResult result) {
      clearTrackInfo();
      if (handler != null) {
         handler.post(new Runnable() {
            
            @Override
            public void run() {
               removeDialog(TRACK_INFO_PROGRESS_DIALOG);
               applyTrackInfo(item, result);
               resetTrackInfoScroll();
               showingTrackInfo = true;
               showDialog(TRACK_INFO_DIALOG);
               isNewBadHtml(item.uri);
            }
         });
      }
   }
   
   // the lookup is over: no task is pending and no item is being looked up
   void clearTrackInfo() {
      infoTask = null;
      pendingItem = null;
   }
   
   void resetTrackInfoScroll() {
      trackInfoScrollY = 0;
   }
   
   /**
    * Example: item title Radio with a result whose song title is Tune gives Radio, two line
    * breaks, Tune; the stream section then lists online or offline status, current and unique
    * listeners, peak, maximum and bitrate on separate lines. Artist, album and year are always set
    * empty, so onPrepareDialog hides those sections. The description comes from the item.
    */
   private void applyTrackInfo(AudioItem item, TrackResult result) {
      String shoutcast;
      // A result that is the TrackResult.empty() instance counts as no data, giving the item title
      // alone and no stream section.
      if ((result != null) && (result != TrackResult.empty())) {
         String newLine = System.getProperty("line.separator");
         trackInfoTitle = (result.getSongTitle().length() > 0) ? item.title + newLine + newLine +
                       result.getSongTitle() : item.title;
         shoutcast = getString(result.status != 0 ?
               R.string.metadata_status_online : R.string.metadata_status_offline)
               + newLine +
               getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newLine +
               getString(R.string.metadata_peak_listeners, result.peakListeners) + newLine +
               getString(R.string.metadata_max_listeners, result.maxListeners) + newLine +
               getString(R.string.metadata_bitrate, result.bitrate);
      } else {
         trackInfoTitle = item.title;
         shoutcast = "";
      }
      trackInfoShoutcast = shoutcast;
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.description;
   }
    
   /**
    * Sequential mode resets the shuffle icon and tints it activeColor; shuffle mode keeps the icon
    * and tints it normalColor.
    */
   private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
      ImageButton b = (ImageButton) findViewById(R.id.indicator_shuffle);
      if (b != null) {
         int tintColor;
         switch (mode) {
            case SEQUENTIAL:
               b.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
               tintColor = activeColor;
               break;
            case SHUFFLE:
               tintColor = normalColor;
               break;
            default:
               b.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
               b.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
               return;
         }
         b.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
      }
   }
  
   /**
    * Applies the mode to this playlist, shuffling it when turned on, then to the service's
    * playlist, then updates the indicator, stores the mode and shows the message if one is given.
    */
   private void setShuffleMode(Playlist.ShuffleMode mode,
                String message) {
      if (playlist != null) {
         playlist.shuffleMode = mode;
         if (mode == Playlist.ShuffleMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
      if (servicePlaylist != null) {
         servicePlaylist.shuffleMode = mode;
         // If the audio service playlist differs from the current one, shuffle it now
         if ((mode == Playlist.ShuffleMode.SHUFFLE) &&
               ((playlist != null) ? !servicePlaylist.hasSameOrder(playlist) : true)) {
            servicePlaylist.shuffle();
         }
      }
      updateShuffleIndicator(mode);
      // Even if audio service or current playlist are null
      // should still save the shuffle mode in preferences
      SharedPreferences preferences = getPrefs();
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            // getShuffleMode reads this stored value before looking at any playlist, so it is what
            // the menus and later playlists use.
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      if ((message != null) && (message.length() > 0)) {
         showToast(message);
      }
   }
   
   /**
    * ONE_TRACK switches to the repeat-one icon; OFF and ALL_TRACKS use the plain repeat icon, OFF
    * ending tinted activeColor and ALL_TRACKS normalColor.
    */
   private void updateRepeatIndicator(Playlist.RepeatMode mode) {
      ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
      if (repeat != null) {
         int iconColor;
         switch (mode) {
            case OFF:
               repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               iconColor = activeColor;
               break;
            case ONE_TRACK:
               repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
               iconColor = normalColor;
               break;
            case ALL_TRACKS:
               repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               repeat.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
               iconColor = normalColor;
               break;
            default:
               repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
               repeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
               return;
         }
         repeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
      }
   }
    
   /**
    * Sends the mode to the service and this playlist, then updates the indicator, stores the mode
    * under REPEAT_MODE and shows the message if one is given.
    */
   private void setRepeatMode(Playlist.RepeatMode mode,
                String message) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.repeatMode = mode;
      }
      updateRepeatIndicator(mode);
      // Even if audio service or current playlist are null
      // should still save the repeat mode in preferences
      SharedPreferences preferences = getPrefs();
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      if ((message != null) && (message.length() > 0)) {
         showToast(message);
      }
   }
   
   /**
    * The one listener handles both OK and Cancel buttons; cancelListener covers the dialog being
    * cancelled without a button.
    */
   private void showConfirmDialog(String message,
                DialogInterface.OnClickListener listener,
                DialogInterface.OnCancelListener cancelListener) {
      new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(cancelListener)
            .create().show();
   }

   private void updatePlayPauseButtons(boolean playing) {
      // The pause button shows only while playing this screen's playlist; exactly one of play and
      // pause is visible whenever both views exist.
      boolean showPause = playing && isPlayingThisPlaylist();
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (showPause) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (showPause) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }
   
   /**
    * It is false while the cache service is unbound and for a null or empty path; the file system
    * is checked only after that.
    */
   private boolean cachedFileExists(String path) {
      return (audioCacheService != null) && (path != null) && (path.length() > 0) &&
             new File(path).exists();
   }
   
   /**
    * True for a non-null string that differs from lastBadHtml; while lastBadHtml is null, every
    * non-null string counts as new.
    */
   private boolean isNewBadHtml(String html) {
      return (html != null) && !html.equals(lastBadHtml);
   }
   
   /**
    * Hands a newly loaded playlist to the service while keeping its place. Both callers assign the
    * playlist field before calling, so the isEqualTo test compares the service's playlist with the
    * new one. A service playlist that neither equals nor matches the new one is left alone;
    * otherwise its playback state is copied into the new playlist before setPlaylist.
    */
   private void syncServicePlaylist(Playlist newPlaylist) {
      if ((audioService != null) && (newPlaylist != null)) {
         Playlist current = audioService.getPlaylist();
         if (current != null) {
            if (!current.isEqualTo(playlist)) {
               if (!current.matches(newPlaylist)) {
                  return;
               }
               // Find the index of the item the service is currently playing
               int index = current.getCurrentIndex();
               // Example: the service's current index is -1, and its playing item is not found as
               // an item in the new list, but its uri is at row 5; the new playlist's current
               // index becomes 5. When the item is found neither way, -1 is what isValidIndex is
               // asked about.
               if ((index == -1) ||
                     !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                  AudioItem playing = audioService.getCurrentItem();
                  if (playing != null) {
                     index = newPlaylist.indexOf(playing);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(playing.uri);
                     }
                  } else {
                     index = -1;
                  }
               }
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            newPlaylist.playbackState = audioService.getState();
         }
         audioService.setPlaylist(newPlaylist);
         audioService.startIndex = 0;
      }
   }
   
   /**
    * One Toast is created lazily and reused; each message replaces its text and shows it again.
    */
   private void showToast(String message) {
      if ((message != null) && (message.length() > 0)) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(message);
            toast.show();
         }
      }
   }
   
   /**
    * With color -1 and a toolbar theme, normalColor becomes that theme's text colour; with no
    * theme it keeps its previous value. activeColor starts equal to normalColor and is replaced by
    * ThemeUtils.getSecondaryTextColor when a theme is found. Play, pause, prev, next, title and
    * times get normalColor; shuffle and repeat get activeColor until updateModeIndicators retints
    * them.
    */
   private void applyToolbarColors(int color) {
      if (color == -1) {
         int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
         if (themeId != 0) {
            normalColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, themeId));
         }
      } else {
         normalColor = color;
      }
      activeColor = normalColor;
      int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
      if (themeId != 0) {
         activeColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, themeId), normalColor);
      }
      ImageView play = (ImageView) findViewById(R.id.play);
      if (play != null) {
         play.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
      }
      ImageView pause = (ImageView) findViewById(R.id.pause);
      if (pause != null) {
         pause.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
      }
      TextView title = (TextView) findViewById(R.id.track_title);
      if (title != null) {
         title.setTextColor(normalColor);
      }
      TextView timeCurrent = (TextView) findViewById(R.id.time_current);
      if (timeCurrent != null) {
         timeCurrent.setTextColor(normalColor);
      }
      ImageView prev = (ImageView) findViewById(R.id.prev);
      if (prev != null) {
         prev.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
      }
      ImageView next = (ImageView) findViewById(R.id.next);
      if (next != null) {
         next.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
      }
      ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
      if (shuffle != null) {
         shuffle.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
      }
      ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
      if (repeat != null) {
         repeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
      }
      TextView timeTotal = (TextView) findViewById(R.id.time_total);
      if (timeTotal != null) {
         timeTotal.setTextColor(normalColor);
      }
   }
   
   /**
    * Checks in order: external storage mounted, playlist present, valid row, not a live stream,
    * and for ringtones a device reporting a phone type; each failure shows its own toast.
    * Otherwise SetRingtoneService gets the item, the playlist folder and the sound type.
    */
   private void setItemAsSound(int index, int soundType) {
      if (isExternalStorageMounted()) {
         if (playlist != null) {
            AudioItem item = playlist.isValidIndex(index) ?
                             playlist.getItem(index) : null;
            if (item != null) {
               if (item.type.isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                 getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                  return;
               }
               if (!hasPhoneService() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  return;
               }
               Intent intent = new Intent(this, SetRingtoneService.class);
               intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
               intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
               intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", soundType);
               startService(intent);
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item,
                           Toast.LENGTH_LONG).show();
            }
         } else { Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); }
      } else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                  getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
      }
   }
   
   private void setCurrentTimeText(String text) {
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(text);
      }
   }
    
   /**
    * Moves the playlist to the track, then, when the adapter has an item there and the service
    * reference exists, gives the service the playlist and starts the play action for that index.
    * The same intent binds when no connection is up, so the controls refresh through
    * onServiceConnected; when bound they refresh at once. Without a service only the playlist
    * index changes.
    */
   private void playTrack(int trackIndex) {
      if (playlist != null) {
         // Advance to the specified track
         playlist.setCurrentIndex(trackIndex);
      }
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      AudioItem item = (adapter != null) ? adapter.getItem(trackIndex) : null;
      if ((item != null) && (audioService != null)) {
         audioService.setPlaylist(playlist);
         audioService.startIndex = 0;
         audioService.setAutoStart(false);
         // Start the service if it isn't already running. This will start
         // playing the track
         Intent intent = new Intent(audioService.getPlayAction(), null,
                         Audioplayer_1589215387_d7bcf05194.this, audioService.getClass());
         intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);
         startService(intent);
         // Dropping the cached title view makes the next setTrackTitle look it up again.
         trackTitleView = null;
         if (!playerBound) {
            bindRequested = true;
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
         } else {
            refreshPlaybackUi();
         }
      }
   }
   
   /**
    * Only the three RingtoneManager types used in this class are accepted; any other throws
    * IllegalArgumentException.
    */
   private String getSoundTypeName(int type) {
      int resID;
      switch (type) {
         case RingtoneManager.TYPE_ALARM:
            resID = R.string.alarm_sound;
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            resID = R.string.notification_sound;
            break;
         case RingtoneManager.TYPE_RINGTONE:
            resID = R.string.ringtone;
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
      }
      return getString(resID);
   }
   
   private void setTrackTitle(String title) {
      // The text is kept even without a view, so it is saved as StatusText and restored by
      // onCreate.
      trackTitleText = title;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(title);
      }
   }
   
   // Private methods for playlist management
   
   private void expandPlaylist() {
      // The unexpanded playlist reaches the manager through the static setCurrentPlaylist, and the
      // intent carries the four resource array ids, the file name and a request to save
      // afterwards. The refresh indicator runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
      // status hides it.
      Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.action.EXPAND",
                  null, getApplicationContext(), Audioplayer_1589215387_d7bcf05194_PlaylistManager.class);
      // Tell the service what to parse and how
      Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
      expander.key = "Audioplayer_1589215387_d7bcf05194/playlist_33";
      expander.source = Playlist.PlaylistSource.AUTOMATIC;
      expander.shuffleMode = getShuffleMode();
      expander.repeatMode = getRepeatMode();
      expander.id = getClass().getName();
      Audioplayer_1589215387_d7bcf05194_PlaylistManager.setCurrentPlaylist(expander.build());
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audioplayer_1589215387_d7bcf05194_track_files);
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audioplayer_1589215387_d7bcf05194_track_titles);
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audioplayer_1589215387_d7bcf05194_track_descriptions);
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audioplayer_1589215387_d7bcf05194_track_types);
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
            "Audioplayer_1589215387_d7bcf05194_playlist.json");
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshAction();
   }
   
   /**
    * Creates the adapter on first use and later only swaps in the current playlist, restores the
    * scroll position and starts a cache sync. Auto-play then starts only when the service is
    * stopped, or paused on a different playlist, so playback this screen already owns is not
    * restarted. Example: with autoPlayTrack 3 and the service paused on this playlist, nothing
    * plays, but the request is still cleared.
    */
   private void refreshPlaylistView() {
      if (recyclerView == null) {
         return;
      }
      if (recyclerView.getAdapter() == null) {
         recyclerView.setAdapter(new PlaylistAdapter(Audioplayer_1589215387_d7bcf05194.this, Audioplayer_1589215387_d7bcf05194.this,
                 Audioplayer_1589215387_d7bcf05194.this, playlist, R.layout.audio_list_row_audioplayer_1589215387_d7bcf05194));
      } else {
         PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
         if (adapter != null) { adapter.setPlaylist(playlist); }
      }
      // Restore the list position now that the adapter is set
      restoreListPosition();
      startCacheSync();
      if ((playlist != null) && (audioService != null)) {
         if (autoPlayTrack >= 0) {
            boolean playingCurrent = playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !playingCurrent)) {
               playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
         } else if (autoPlayPending) {
            boolean playingCurrent = playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !playingCurrent)) {
               playTrack(0);
            }
         } else {
            // Without any auto-play request the method ends here; otherwise autoPlayPending is
            // cleared after either branch.
            return;
         }
         autoPlayPending = false;
      }
   }
   
   /**
    * Once both services are connected and a playlist is there, the cache entries are reconciled
    * with it, once per start of the screen.
    */
   private void startCacheSync() {
      if ((pendingCacheTask == null) && (audioService != null) && (audioCacheService != null) && (playlist != null)) {
         pendingCacheTask = new CacheSyncTask();
         pendingCacheTask.activity = this;
         pendingCacheTask.execute();
      }
   }
   
   /**
    * Fixed-name preferences holding PLAYLIST_MODE and REPEAT_MODE, unlike the per-activity
    * preferences used for the list position.
    */
   private SharedPreferences getPrefs() {
      return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity",
                      Context.MODE_PRIVATE);
   }
  
   /**
    * The saved value, OFF by default, wins whenever getPrefs returns a preferences object; the
    * playlist, then the service, then OFF are used only when it returns null. getShuffleMode below
    * follows the same order with SEQUENTIAL.
    */
   private Playlist.RepeatMode getRepeatMode() {
      Playlist.RepeatMode mode = loadSavedRepeatMode();
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.repeatMode;
         } else if (audioService != null) {
            mode = audioService.getRepeatMode();
         } else {
            mode = Playlist.RepeatMode.OFF;
         }
      }
      return mode;
   }
   
   private Playlist.ShuffleMode getShuffleMode() {
      Playlist.ShuffleMode mode = loadSavedShuffleMode();
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.shuffleMode;
         } else if (audioService != null) {
            mode = audioService.getShuffleMode();
         } else {
            mode = Playlist.ShuffleMode.SEQUENTIAL;
         }
      }
      return mode;
   }
   
   /**
    * The stored string must be a RepeatMode constant name, as setRepeatMode writes through name();
    * any other string makes valueOf throw. The shuffle loader below has the same rule.
    */
   private Playlist.RepeatMode loadSavedRepeatMode() {
      SharedPreferences preferences = getPrefs();
      return (preferences != null) ?
            Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) :
            null;
   }
   
   private Playlist.ShuffleMode loadSavedShuffleMode() {
      SharedPreferences preferences = getPrefs();
      return (preferences != null) ?
            Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) :
            null;
   }
   
   /**
    * Uses this activity's own preferences file; row 0 when nothing was saved.
    */
   private void restoreListPosition() {
      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null) {
         int index = preferences.getInt("listIndex", 0);
         if (layoutManager != null) {
            layoutManager.scrollToPosition(index);
         }
      }
   }
   
   /**
    * Stores the first fully visible row, 0 when none is fully visible, together with the
    * playlist's playback state name and current index.
    */
   private void saveListPosition() {
      if (layoutManager != null) {
         int index = layoutManager.findFirstCompletelyVisibleItemPosition();
         if (index == -1) {
            index = 0;
         }
         SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
         if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
               editor.putInt("listIndex", index);
               if (playlist != null) {
                  editor.putString("playerState", playlist.playbackState.name());
                  editor.putInt("currentTrack", playlist.getCurrentIndex());
               }
               editor.commit();
            }
         }
      }
   }
   
   private void resetProgress() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setCurrentTimeText("0:00");
   }
  
   /**
    * Means the service holds a playlist matching this screen's, not that audio is playing; the
    * receivers, controls and seek bar all gate on it.
    */
   private boolean isPlayingThisPlaylist() {
      return (audioService != null) && (playlist != null) &&
                    playlist.matches(audioService.getPlaylist());
   }
   
   /**
    * Below API 23 no separate write-settings grant exists, so the answer there is always true.
    */
   private boolean canWriteSettings() {
      return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? true :
                  Settings.System.canWrite(this);
   }
   
   /**
    * A missing TelephonyManager counts as having a phone; otherwise any phone type other than NONE
    * does.
    */
   private boolean hasPhoneService() {
      TelephonyManager tm = (TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE);
      return (tm != null) ? tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE :
                    true;
   }
   
   private void startBlinking() {
      if (blinker != null) {
         blinker.start();
      }
   }

   private static boolean isExternalStorageMounted() {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
   }
   
   /**
    * With the menu item present its action view is expanded and the flag cleared; without it the
    * flag is set so onCreateOptionsMenu shows the indicator once the item exists, and
    * onSaveInstanceState keeps it across recreation.
    */
   private void showRefreshAction() {
      boolean refreshDeferred = false;
      if (refreshMenuItem != null) {
         MenuItemCompat.expandActionView(refreshMenuItem);
      } else {
         refreshDeferred = true;
      }
      refreshInProgress = refreshDeferred;
   }
  
   private void hideRefreshAction() {
      if (refreshMenuItem != null) {
         MenuItemCompat.collapseActionView(refreshMenuItem);
      }
      refreshInProgress = false;
   }
   
   /**
    * Rebuilds the control bar from the service. When the service holds this playlist the seek bar
    * is enabled, and with a loaded track it gets the duration as its maximum, the current position
    * and both time labels, and polling starts if playing. Otherwise everything goes back to the
    * idle state and the rows redraw.
    */
   private void refreshPlaybackUi() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null) {
         if ((audioService != null) && isPlayingThisPlaylist()) {
            seekBar.setEnabled(true);
            // If the player has been instantiated, update seekbar now
            if (audioService.hasTrack()) {
               int max = audioService.getDuration();
               seekBar.setMax(max);
               // The service's title is taken only when the title view is not cached yet, no title
               // has been set, or the no-track text is showing, so an error text set by the
               // receiver is kept.
               if ((trackTitleView == null) ||
                             (trackTitleText == null) ||
                             trackTitleText.equals(getString(R.string.no_track))) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int position = audioService.getCurrentPosition();
               String currentTime = "0:00";
               if (position != -1) {
                  seekBar.setProgress(position);
                  currentTime = TimeFormatter.format(position);
               } else {
                  seekBar.setProgress(0);
               }
               setCurrentTimeText(currentTime);
               int duration = audioService.getDuration();
               setTotalTimeText((duration != -1) ? TimeFormatter.format(duration) : "0:00");
               if (audioService.isPlaying()) {
                  // Update progress again in 1 second
                  seekBar.postDelayed(progressUpdater, 1000L);
               }
            } else {
               seekBar.setProgress(0);
            }
            // A new listener replaces the old one on every call. Only user drags seek, and only
            // while this playlist is in the service; the elapsed-time label follows the drag
            // either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    
               @Override
               public void onProgressChanged(SeekBar seekBar,
                             int progress,
                             boolean fromUser) {
                  if (fromUser && (audioService != null)) {
                     if (isPlayingThisPlaylist()) {
                        audioService.seekTo(progress);
                     }
                     setCurrentTimeText(TimeFormatter.format(progress));
                  }
               }
               
               @Override
               public void onStartTrackingTouch(SeekBar seekBar) { }
               
               @Override
               public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            updatePlayPauseButtons(audioService.isPlaying());
            return;
         }
         seekBar.setEnabled(false);
         seekBar.setProgress(0);
         updatePlayPauseButtons(false);
         setCurrentTimeText("0:00");
         setTotalTimeText("0:00");
         setTrackTitle(getString(R.string.no_track));
         stopBlinking();
         RecyclerView.Adapter adapter = recyclerView.getAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
   
   private void setTotalTimeText(String text) {
      if (totalTimeView == null) {
         totalTimeView = (TextView) findViewById(R.id.time_total);
      }
      if (totalTimeView != null) {
         totalTimeView.setText(text);
      }
   }

   /**
    * The playlist goes to the manager through the static setCurrentPlaylist before the SAVE intent
    * names the file.
    */
   private void savePlaylist() {
      Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.action.SAVE",
                    null, Audioplayer_1589215387_d7bcf05194.this,
                    Audioplayer_1589215387_d7bcf05194_PlaylistManager.class);
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
                    "Audioplayer_1589215387_d7bcf05194_playlist.json");
      Audioplayer_1589215387_d7bcf05194_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }
   
   private void updateModeIndicators() {
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
   }
    
   /**
    * Nothing happens while currentTimeView has not been looked up yet.
    */
   private void stopBlinking() {
      if ((blinker != null) && (currentTimeView != null)) {
         blinker.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }
   
   /**
    * Applies the playlist manager's results. Loaded and expanded playlists are taken from the
    * manager's static current playlist, given the saved shuffle and repeat modes, handed to the
    * service and shown; a failed load falls back to expanding.
    */
   public class PlaylistManagerReceiver extends BroadcastReceiver {
      
      @Override
      public void onReceive(Context context, Intent intent) {
         final String action = intent.getAction();
         
         if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            Playlist.RepeatMode rmode;
            Playlist.ShuffleMode smode;
            Playlist loadedPlaylist;
            // This must be computed before playlist is replaced below. It records whether the
            // service held no playlist or the old one, and only then is the service retargeted to
            // the new instance.
            boolean playingCurrent = (audioService != null) &&
                          ((audioService.getPlaylist() == null) ||
                           audioService.getPlaylist().matches(playlist));
            // Read before the replacement, so any fallback uses the old playlist's modes.
            rmode = getRepeatMode();
            smode = getShuffleMode();
            loadedPlaylist = Audioplayer_1589215387_d7bcf05194_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
               playlist = loadedPlaylist;
               playlist.repeatMode = rmode;
               playlist.shuffleMode = smode;
               syncServicePlaylist(playlist);
               refreshPlaylistView();
               updateModeIndicators();
               // Queue the playlist data for a save as well
               savePlaylist();
               if (playingCurrent) {
                  audioService.setPlaylist(playlist);
                  audioService.startIndex = 0;
               }
               refreshPlaybackUi();
               if ((audioService != null) && isPlayingThisPlaylist() &&
                     (audioService.getState() == AudioService.PlaybackState.Paused)) {
                  startBlinking();
               }
            }
         } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No loadable playlist found
            expandPlaylist();
         } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            Playlist.RepeatMode rmode;
            Playlist.ShuffleMode smode;
            Playlist loadedPlaylist;
            // Same as the loaded case except that nothing is saved here, since the expand request
            // already carried SAVE_AFTER_EXPANDING, and the controls are not refreshed. The
            // refresh indicator is hidden whether or not a playlist came back.
            boolean playingCurrent = (audioService != null) &&
                          ((audioService.getPlaylist() == null) ||
                           audioService.getPlaylist().matches(playlist));
            rmode = getRepeatMode();
            smode = getShuffleMode();
            loadedPlaylist = Audioplayer_1589215387_d7bcf05194_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
               playlist = loadedPlaylist;
               playlist.repeatMode = rmode;
               playlist.shuffleMode = smode;
               syncServicePlaylist(playlist);
               refreshPlaylistView();
               updateModeIndicators();
               if (playingCurrent) {
                  audioService.setPlaylist(playlist);
                  audioService.startIndex = 0;
               }
            }
            hideRefreshAction();
         } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
         } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215387_d7bcf05194.PlaylistManager.broadcast.ERROR".equals(action)) {
            String result = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
            if (result != null) {
               // valueOf needs a PlaylistStatus constant name in STATUS; only ERROR_EXPANDING
               // acts, hiding the refresh indicator.
               PlaylistStatus status = PlaylistStatus.valueOf(result);
               switch (status) {
                  case ERROR_EXPANDING:
                     hideRefreshAction();
                     break;
                  default:
                     break;
               }
            }
         }
      }
   }
   
}
