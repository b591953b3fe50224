/*
 * Shows an audio playlist with player controls and drives playback through a bound AudioService,
 * while a bound AudioCacheService tracks per-track download state. The playlist is either built at
 * once from resource arrays in onCreate or loaded and expanded by the playlist manager service,
 * which answers with local broadcasts handled by PlaylistManagerReceiver. onStart binds both
 * services and registers the receivers, and onStop saves, unbinds and unregisters them. Pending
 * autoplay and the cache sync wait until both the playlist and the service exist, so refreshList
 * and the service connection each check for them. Row context menus set tracks as ringtone,
 * notification or alarm sounds after a settings and storage permission chain, and open a track
 * info dialog filled by background metadata tasks.
 */
package com.ixlerel.dev529041.app730842;

import android.Manifest;
import android.annotation.TargetApi;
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
 * The activity is its own listener for the control buttons, for row clicks and for row context
 * menus, so onClick, onItemClick and onCreateItemContextMenu all read the shared playlist and
 * service fields set elsewhere in this class.
 */
public class Audioplayer_1589214646_aa0bb04c7d extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
  private static boolean enabled = true;
  /**
   * Managed dialog ids: the wait dialog is shown first and its onPrepareDialog step starts the
   * metadata lookup, and the info dialog later shows whatever that lookup stored in the trackInfo
   * fields.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_TRACK_INFO_WAIT = 3;
  /**
   * Request code for the system write-settings screen; onActivityResult matches it to resume the
   * ringtone, notification or alarm action stored in the pending fields.
   */
  private static final int REQUEST_SETTINGS_PERMISSION = 50;
  /**
   * These three values serve as permission request codes and also as context menu group ids, so
   * onCreateItemContextMenu, onContextItemSelected, applyWithStoragePermission and
   * onRequestPermissionsResult all switch on the same numbers; changing one value changes every
   * one of those paths together.
   */
  private static final int RINGTONE_PERMISSION = 1;
  private static final int NOTIFICATION_PERMISSION = 2;
  private static final int ALARM_PERMISSION = 3;
  /**
   * Static, so one checker is shared by every instance of this screen; isParentReachable passes it
   * this activity and the "material" name.
   */
  private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();
  /**
   * -1 in both pending fields means no sound action is waiting; they are set before any dialog or
   * permission request and reset to -1 on every cancel, denial and completion path.
   */
  private int pendingRequestCode = -1;
  private int pendingTrackIndex = -1;
  private LocalBroadcastManager broadcastManager;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private AudioServiceReceiver audioServiceReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private AudioCacheServiceReceiver audioCacheServiceReceiver;
  private AudioService audioService;
  private AudioCacheService audioCacheService;
  private CacheLoader cacheStatusListener;
  private Playlist playlist;
  private View trackInfoView;
  /**
   * Overwritten from PodcastPreferences at every onStart, so this initial value only holds before
   * the first start.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * True between bindService and onServiceConnected; it stops onStart from binding twice and lets
   * onStop unbind a connection that has not yet connected.
   */
  private boolean serviceBinding = false;
  private SeekBar seekBar;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView titleView;
  private Toast toast = null;
  private boolean cacheBound;
  /**
   * Non-null once a sync has started in this start cycle; startCacheSync runs only when it is
   * null, and onStop cancels and clears it so the next onStart can sync again.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * Last text passed to setTrackTitle; it is saved in the bundle and compared against the no_track
   * string to decide whether a newer title may replace it.
   */
  private String statusText;
  private int toolbarColor;
  /** View used to display list of audio items. */
  protected RecyclerView recyclerView;
  /** Layout Manager used by the recyclerView. */
  protected LinearLayoutManager layoutManager;
  /**
   * Null when the refresh action was removed or the menu has not been created yet;
   * showRefreshProgress then records the request in progressWhenReady instead.
   */
  private MenuItem refreshItem;
  /**
   * Deferred flag: a refresh that started before the menu existed is shown as soon as
   * onCreateOptionsMenu finds the refresh item.
   */
  private boolean progressWhenReady;
  /**
   * Set only for expandable playlists; when false, onCreateOptionsMenu removes the refresh item
   * from the menu.
   */
  private boolean needRefreshAction;
  private boolean playlistExpandable;
  /**
   * When true, track 0 is played once both the playlist and the service are available, either in
   * refreshList or in the player connection callback.
   */
  private boolean pendingAutoPlay;
  private boolean retainingInstance;
  /**
   * Track info dialog state; these fields go into the saved bundle so a recreated activity reopens
   * the dialog with the same text and scroll position.
   */
  boolean showingTrackInfo;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;
  AudioItem trackInfoItem;
  TrackInfoTask trackInfoTask;
  /**
   * Uri compared in isNewTrack: a live stream whose uri equals it skips the network lookup;
   * volatile makes a write from any thread visible to the UI thread that reads it.
   */
  volatile String lastBadHtml;
  int appLabelResId = -1;
  private int activeTint = 0xDFFFFFFF; // 87% opaque white
  private int inactiveTint = 0xDFFFFFFF; // 87% opaque white
  private boolean serviceBound = false;
  /**
   * Fixed feature switches: onCreateItemContextMenu adds an entry only when its switch is true,
   * and onContextItemSelected checks the switch again before acting; with shareInActionBar false
   * the share item is removed from the options menu.
   */
  private boolean ringtoneAllowed = true;
  private boolean notificationAllowed = true;
  private boolean alarmAllowed = true;
  private boolean shareAllowed = false;
  private boolean shareInActionBar = false;
  /**
   * Toggled on every blinker tick to alternate the current time view between visible and
   * invisible.
   */
  private boolean blinkOn = false;
  /**
   * Created during construction of the activity, so posted runnables such as the info dialog
   * update run on the UI thread.
   */
  private final Handler handler = new Handler();
  private int displayRotation = -1;
  /**
   * Track index from the launching intent; -1 means none, and it is reset to -1 once the play
   * request has been made so it runs only once.
   */
  private int autoPlayTrack = -1;

  /**
   * Runs each time the menu is about to show, so the checked sub-items follow the current modes;
   * the modes come through getShuffleMode and getRepeatMode, where the saved preference wins over
   * the playlist.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem item = menu.findItem(R.id.shuffle_mode);
      if (item != null) {
          SubMenu subMenu = item.getSubMenu();
          if (subMenu != null) {
              // Only SEQUENTIAL checks the "off" item; any other shuffle mode checks the "on"
              // item.
              Playlist.ShuffleMode shuffleMode = getShuffleMode();

              MenuItem shuffleItem;
              if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                  shuffleItem = subMenu.findItem(R.id.shuffle_mode_off);
              } else {
                  shuffleItem = subMenu.findItem(R.id.shuffle_mode_on);
              }
              if (shuffleItem != null) {
                  shuffleItem.setChecked(true);
              }
          }
      }
      item = menu.findItem(R.id.repeat_mode);
      if (item != null) {
          SubMenu subMenu = item.getSubMenu();
          if (subMenu != null) {
              Playlist.RepeatMode repeatMode = getRepeatMode();
              // Starts at the off item, so OFF and any mode not named in the switch leave
              // repeat_mode_off checked.
              int subId = R.id.repeat_mode_off;
              switch (repeatMode) {
                  case ONE_TRACK:
                      subId = R.id.repeat_mode_single;
                      break;
                  case ALL_TRACKS:
                      subId = R.id.repeat_mode_all;
                      break;
                  default:
                      break;
              }
              MenuItem subItem = subMenu.findItem(subId);
              if (subItem != null) {
                  subItem.setChecked(true);
              }
          }
      }
      return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);

      // Share stays in the menu only when it is promoted to the action bar; otherwise it is
      // removed entirely.
      if (shareInActionBar) {
          MenuItem shareItem = menu.findItem(R.id.share);
          if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
          }
      } else {
          menu.removeItem(R.id.share);
      }

      // The refresh action is kept only for expandable playlists, and refreshItem keeps a
      // reference so progress can be shown on it later.
      if (needRefreshAction) {
          refreshItem = menu.findItem(R.id.refresh);
          // A refresh that began before the menu existed left progressWhenReady set; calling
          // showRefreshProgress now that refreshItem is set expands the action view and clears the
          // flag.
          if (progressWhenReady) {
              showRefreshProgress();
          }
      } else {
          refreshItem = null;
          menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(inflater, menu, true);
  }

  /**
   * Called when menu item is selected.
   * @param item The item in the options menu.
   * @return True if menu action was handled.
   */
  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
      case R.id.share:
          // Message built from the service first: for now-playing text "Song" and a remote item
          // with uri "u", the result is the listening_to text for "Song" followed by a space and
          // "u". The no_track placeholder is not treated as a title.
          String message = "";

          if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
              message = getString(R.string.listening_to, title);
            }

            AudioItem audioItem = audioService.getCurrentItem();

            if (audioItem != null && audioItem.isRemote()) {
              if (message.length() > 0) {
                message += " ";
              }
              message += audioItem.uri;
            }

          } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeTrack(playlist.getCurrentItem());
          }

          // Falls back to the app label so the shared text is never empty.
          if (message.length() == 0) {
              message = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
          }
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_TEXT, message);
          startActivity(shareIntent);
          handled = true;
          break;
      // The shuffle cases leave handled false, so the item is also passed on to
      // super.onOptionsItemSelected.
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;
      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        break;
      // Repeat choices are applied only when a playlist exists; without one the item falls through
      // to the superclass.
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.goto_current_track:
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      // Saves the scroll position and playlist state first, then asks the manager to re-expand the
      // playlist, which also shows the refresh progress.
      case R.id.refresh:
          saveListPosition();
          startExpandPlaylist();
          eventKey();
          getActivityTitleForAnalytics();
          handled = true;
        break;
      // Stop is sent as a start command carrying the service's own stop action, so it reaches the
      // running service without needing the binding.
      case R.id.stop:
        if (audioService != null) {
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      default:
        break;
      }
      // The superclass sees the item only when no case above marked it handled.
      return handled || super.onOptionsItemSelected(item);
  }

  @Override
  protected boolean isParentReachable() { return themeHelper.isReachable(this, "material"); }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * Asks the playlist manager to load the saved playlist.
   * @param maxAgeMillis The maximum age of the saved playlist.
   */
  private void startPlaylistLoad(long maxAgeMillis) {
      // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; PlaylistManagerReceiver
      // adopts a loaded playlist, and a not-loaded answer starts an expansion from resources
      // instead.
      Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.action.LOAD", null, this, Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214646_aa0bb04c7d_playlist.json");
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /** Starts a playlist expand request. */
  private void startExpandPlaylist() {
      Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.class);

    // A playlist descriptor is registered with the manager before the request is sent, so the
    // expansion result is bound to this screen's key, id and modes.
    Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
      // Same storage key as the one onCreate builds for non-expandable playlists, so both paths
      // give playlists with one key.
      playlistExpander.key = "Audioplayer_1589214646_aa0bb04c7d/playlist_22";
      playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
      // The current shuffle and repeat modes are passed along so the expanded playlist keeps what
      // the user picked.
      playlistExpander.shuffleMode = getShuffleMode();
      playlistExpander.repeatMode = getRepeatMode();
    playlistExpander.id = getClass().getName();
    Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

      // The manager receives only resource array ids and the file name, and is asked to save after
      // expanding; PLAYLIST_EXPANDED or an ERROR_EXPANDING status later hides the progress shown
      // below.
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589214646_aa0bb04c7d_track_files);
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589214646_aa0bb04c7d_track_titles);
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589214646_aa0bb04c7d_track_descriptions);
      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589214646_aa0bb04c7d_track_types);

      intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214646_aa0bb04c7d_playlist.json");
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    startService(intent);

    showRefreshProgress();
  }

  /** Refreshes the contents of the recycler view. */
  private void refreshList() {
    // Nothing can be shown before onCreate has assigned the recycler view.
    if (recyclerView == null) {
      return;
    }
    // The adapter is created on the first call only; later calls swap the new playlist into the
    // same adapter so the list is not rebuilt.
    if (recyclerView.getAdapter() == null) {
        recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589214646_aa0bb04c7d));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    // After the list has data, the saved scroll position is restored and the cache sync is tried,
    // since the playlist may be the last of its three inputs to arrive.
    restoreListPosition();
    startCacheSync();

    // Pending autoplay needs both the playlist and the service; if either is missing, the request
    // stays pending and onServiceConnected handles it later.
    if (playlist != null && audioService != null) {
      // Handle pending tasks that required playlist:
      if (autoPlayTrack >= 0) {
          boolean samePlaylist = playlist.matches(audioService.getPlaylist());
          // Autoplay starts only if the service is stopped, or paused on a different playlist; for
          // example, a service paused on this same playlist is left paused, yet autoPlayTrack is
          // still cleared so it never fires later.
          if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
          playTrack(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else if (pendingAutoPlay) {
          boolean samePlaylist = playlist.matches(audioService.getPlaylist());
          if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
          playTrack(0);
        }
      } else {
        // No autoplay is pending, so there is nothing to clear.
        return;
      }
      pendingAutoPlay = false;
    }
  }

  /**
   * Once both services are bound and the playlist is there, the cache entries are checked against
   * it, once per start of the screen.
   */
  private void startCacheSync() {
    // The task reads the playlist and both services from the activity, so all must exist;
    // refreshList and both service connections call this, and whichever arrives last starts the
    // task, once per start cycle.
    if (cacheSyncTask == null && audioService != null && audioCacheService != null && playlist != null) {
      cacheSyncTask = new CacheSyncTask();
      cacheSyncTask.activity = this;
      cacheSyncTask.execute();
    }
  }

  /**
   * Play the item with the specified index.
   * @param trackIndex The index position of the audio item.
   */
  private void playTrack(int trackIndex) {
    if (playlist != null) {
      // The selection is moved first so the adapter and the service both see the chosen index as
      // current.
      playlist.setCurrentIndex(trackIndex);
    }
    // The adapter must hold an item at the index; when it does not, or the service is unbound, no
    // play command is sent and only the selection has moved.
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    AudioItem audioItem = null;
    if (adapter != null) {
        audioItem = adapter.getItem(trackIndex);
    }
    if (audioItem != null && audioService != null) {
      // The service receives this playlist before the play action, so the index in the intent
      // refers to this screen's list.
      audioService.setPlaylist(playlist);
      audioService.startIndex = 0;
      audioService.setAutoStart(false);

      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);

      startService(intent);

      // Dropping the cached title view makes refreshPlaybackViews replace the title with the
      // service's now-playing text.
      titleView = null;
      // If the service is not bound yet, the same intent is used to bind it, and
      // onServiceConnected refreshes the views; otherwise they are refreshed right away.
      if (!serviceBound) {
        serviceBinding = true;
        bindService(intent, playerConnection, BIND_AUTO_CREATE);
      } else {
        refreshPlaybackViews();
      }
    }
  }

  /** Hands the given playlist to the audio service, keeping the service's current track where possible. */
  private void syncServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      // With no playlist in the service, the new playlist is handed over without copying any
      // state.
      if (servicePlaylist != null) {
        // The current index is only remapped when the service plays something other than this
        // activity's playlist object; callers pass the field itself, so this mostly compares
        // against the list being replaced.
        if (!servicePlaylist.isEqualTo(playlist)) {
          // A service playing an unrelated playlist is left alone and keeps its own list.
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          // The service's index is kept while it still points at the service's current item;
          // otherwise the item is looked up in the new list, first by item and then by uri. For
          // example, a track at index 3 that now sits at index 5 ends at index 5.
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.uri);
              }
            } else {
              index = -1;
            }
          }
          // An index that is -1 or out of range leaves the new playlist's own current index
          // unchanged.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Copying the playback state lets the list rows show the service's play or pause state.
        newPlaylist.playbackState = audioService.getState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.startIndex = 0;
    }
  }

  /**
   * Applies player broadcasts to the controls and the list; every broadcast is ignored unless the
   * service is playing this screen's playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (!isPlayingCurrentPlaylist()) {
        return;
      }

      if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {

        String stateString = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
        // valueOf throws if the state extra is missing or is not an AudioService.PlaybackState name.
        final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
        switch (state) {
          // Preparing shows the new title and the pause button and rewinds the seek bar and time
          // to zero before playback begins.
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            stopBlink();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            break;
          case Paused:
            updatePlayPauseButtons(false);
            // While paused, the current time blinks until stopBlink or another state change stops
            // it.
            if (blinker != null) {
              blinker.start();
            }
            break;
          case Playing:
            refreshPlaybackViews();
            updatePlayPauseButtons(true);
            stopBlink();
            break;
          case Stopped:
            // The seek bar is looked up again because onStop clears the reference.
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            updatePlayPauseButtons(false);
            stopBlink();
            // The title is blanked after a stop unless it already shows the no_track text, which
            // is kept.
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
          default:
            break;
        }
        // Rows show per-track play state, so every state change redraws the whole list.
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }

      } else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {

        if (seekBar != null) {
          // The position uses the same units as the seek bar maximum, which refreshPlaybackViews
          // set from the service duration.
          int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          final String timeStr = TimeFormatter.format(position);
          setCurrentTime(timeStr);
        }

      } else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

        String nowPlaying = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
        // Empty or missing text shows no_track; while the service is stopped and a real title is
        // shown, the text is blanked instead.
        if (nowPlaying == null || nowPlaying.length() == 0) {
          nowPlaying = getString(R.string.no_track);
        } else if (audioService != null) {
          if (audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
            nowPlaying = "";
          }
        }
        setTrackTitle(nowPlaying);

      } else if ("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)) {

      } else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
        // Playback errors replace the track title; a missing message leaves the title unchanged.
        String errorMessage = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          setTrackTitle(errorMessage);
        }
      }
    }
  }

  /**
   * Handles the playlist manager's answers: a loaded or expanded playlist replaces the current
   * one, a missing one starts an expansion, and an expansion error hides the progress.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
          // Decided before the playlist is replaced: the service gets the new list only if it had
          // none or was playing the old one.
          boolean updateServicePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));
        // Modes are captured before the swap and written onto the new playlist, so a loaded list
        // does not bring its own stored modes.
        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist foundPlaylist = Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.getCurrentPlaylist();
        if (foundPlaylist != null) {
          playlist = foundPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncServicePlaylist(playlist);
          refreshList();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());
          // A loaded playlist is saved right away; the expanded branch below does not save, since
          // the expansion request already asked the manager to save.
          savePlaylist();
          if (updateServicePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
          refreshPlaybackViews();
          // A service already paused on this playlist restarts the time blink that
          // refreshPlaybackViews may have stopped.
          if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.getState() == AudioService.PlaybackState.Paused) {
              if (blinker != null) {
                blinker.start();
              }
            }
          }
        }
      } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
          // No saved playlist, or one older than the allowed age, so the playlist is rebuilt from
          // the resource arrays.
          startExpandPlaylist();
      } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

          boolean updateServicePlaylist = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));

        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist foundPlaylist = Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.getCurrentPlaylist();
        if (foundPlaylist != null) {
          playlist = foundPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncServicePlaylist(playlist);
          refreshList();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());
          if (updateServicePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
        }
        // Progress is hidden even when the manager returned no playlist.
        hideRefreshProgress();
      } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusString = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
        if (statusString != null) {
          // valueOf throws IllegalArgumentException for a status name PlaylistStatus does not
          // define.
          PlaylistStatus status = PlaylistStatus.valueOf(statusString);
          switch (status) {
          case ERROR_EXPANDING:
            hideRefreshProgress();
            break;
          default:
            break;
          }
        }
      }
    }
  }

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

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
        if ("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {

      } else if ("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action)) {

      }
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1589214646_aa0bb04c7d_activity_title);
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * Called with the activity is first created.
   * @param savedInstanceState The bundle that previously saved data.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    broadcastManager = LocalBroadcastManager.getInstance(this);

    // Prepare toolbar
    setToolbarTitle(R.string.Audioplayer_1589214646_aa0bb04c7d_activity_title);

    // With NO_ID the inflated root keeps its own layout id instead of taking the stub's, so later
    // lookups by the control ids still work.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
        stub.setLayoutResource(R.layout.music_controls);
        stub.setInflatedId(View.NO_ID);
        View inflated = stub.inflate();
        if (inflated == null) {
            stub.setVisibility(View.GONE);
        }
    }

      // The buttons are looked up only when not already cached; updatePlayPauseButtons reuses the
      // same fields.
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

    ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
    if (imageButton != null) {
      imageButton.setOnClickListener(this);
    }
    imageButton = (ImageButton) findViewById(R.id.next);
    if (imageButton != null) {
      imageButton.setOnClickListener(this);
    }
      imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
      if (imageButton != null) {
          imageButton.setOnClickListener(this);
      }
      imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
      if (imageButton != null) {
          imageButton.setOnClickListener(this);
      }

    // Prepare list view
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true); // Each set of elements is fixed size
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    // -1 marks the label resource as not yet resolved.
    if (appLabelResId == -1) {
      appLabelResId = AppColors.getDefault(this);
    }
    // True when a metadata lookup was running when the state was saved; it makes the playlist load
    // below use a zero maximum age.
    boolean trackInfoPending = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      // These keys must match the ones written in onSaveInstanceState.
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (trackInfoItem != null) {
        trackInfoPending = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    Intent intent = getIntent();
    // Autoplay is read only on a fresh start, so recreating the screen after rotation does not
    // restart the track.
    if (intent != null && savedInstanceState == null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    pendingAutoPlay = false;
    // When the manager is already loading or expanding, no second request is sent; the receivers
    // registered in onStart pick up its result.
    if (!Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589214646_aa0bb04c7d_track_types, R.array.Audioplayer_1589214646_aa0bb04c7d_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // The maximum age is 86,400,000 ms, which is 24 hours, or 0 while the track info dialog is
        // showing or pending.
        startPlaylistLoad(((showingTrackInfo || trackInfoPending) ? 0L : 86400000L)); // MSECS
      } else {
        // A non-expandable playlist is built synchronously from the resource arrays, so the list
        // can be shown right away.
        final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // required attributes
        builder.key = "Audioplayer_1589214646_aa0bb04c7d/playlist_22";
        // optional attributes
        final Playlist.PlaylistExpander expander = builder.fromResources(this, R.array.Audioplayer_1589214646_aa0bb04c7d_track_files, R.array.Audioplayer_1589214646_aa0bb04c7d_track_titles, R.array.Audioplayer_1589214646_aa0bb04c7d_track_descriptions, R.array.Audioplayer_1589214646_aa0bb04c7d_track_types);
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        playlist = expander.build();
        refreshList();
      }
    } else {
      // On recreation these flags already came from the bundle; only a fresh start computes them
      // here.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589214646_aa0bb04c7d_track_types, R.array.Audioplayer_1589214646_aa0bb04c7d_track_files);
        needRefreshAction = playlistExpandable;
      }

      // A running expansion shows its progress again, or marks it to show once the menu exists.
      if (Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // The hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdManager.loadBanner(this, contentLayout);

    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }

    // -1 selects the theme colors; onToolbarSwatchReady calls this again when swatch colors
    // arrive.
    applyColors(-1);
  }

  /**
   * Call to apply custom colors in place of system theme colors.
   * @param swatchColor The custom color, or -1 to with theme color.
   */
  private void applyColors(int swatchColor) {
    Context context = this;
    // With -1, the active tint is the toolbar theme's text color; if the theme defines no toolbar
    // theme, activeTint keeps its previous value, initially the 87% white.
    if (swatchColor == -1) {
      int toolbarTheme = ThemeUtils.getAttrResourceId(context, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        swatchColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(context, toolbarTheme));
        activeTint = swatchColor;
      }
    } else {
      activeTint = swatchColor;
    }
    inactiveTint = activeTint;

    // The inactive tint starts equal to the active one and becomes the theme's secondary text
    // color when a toolbar theme exists.
    int toolbarTheme = ThemeUtils.getAttrResourceId(context, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      inactiveTint = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(context, toolbarTheme), activeTint);
    }

    ImageView imageView = (ImageView) findViewById(R.id.play);
    if (imageView != null) {
      imageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
    }
    imageView = (ImageView) findViewById(R.id.pause);
    if (imageView != null) {
      imageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
    }
    TextView textView = (TextView) findViewById(R.id.track_title);
    if (textView != null) {
      textView.setTextColor(activeTint);
    }
    textView = (TextView) findViewById(R.id.time_current);
    if (textView != null) {
      textView.setTextColor(activeTint);
    }
    imageView = (ImageView) findViewById(R.id.prev);
    if (imageView != null) {
      imageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
    }
    imageView = (ImageView) findViewById(R.id.next);
    if (imageView != null) {
      imageView.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
    }
    // Shuffle and repeat start with the inactive tint; updateShuffleIndicator and
    // updateRepeatIndicator later pick the tint from the actual mode.
    imageView = (ImageView) findViewById(R.id.indicator_shuffle);
    if (imageView != null) {
      imageView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
    }
    imageView = (ImageView) findViewById(R.id.indicator_repeat);
    if (imageView != null) {
      imageView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
    }
    textView = (TextView) findViewById(R.id.time_total);
    if (textView != null) {
      textView.setTextColor(activeTint);
    }
  }

  /**
   * Called when a toolbar color swatch is available.
   * @param swatchColor The background color of the toolbar.
   * @param swatchTitleTextColor The default title text color for the toolbar.
   */
  @Override
  protected void onToolbarSwatchReady(int swatchColor, int swatchTitleTextColor) {
    // -1 means no swatch, so the controls background keeps its layout color.
    if (swatchColor != -1) {
      toolbarColor = swatchColor;
      LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
      if (linearLayout != null) {
        linearLayout.setBackgroundColor(toolbarColor);
      }
    }
    // If the title text color is -1, applyColors falls back to the theme colors.
    applyColors(swatchTitleTextColor);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /** Updates the shuffle indicators */
  private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
      ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
      if (imageButton != null) {
      // SEQUENTIAL shows the inactive tint and SHUFFLE the active one; any other mode also gets
      // the inactive tint and returns early.
      int color = activeTint;
      switch (shuffleMode) {
        case SEQUENTIAL:
          imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          color = inactiveTint;
          break;
        case SHUFFLE:
          break;
        default:
          imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          imageButton.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
          return;
      }
      imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /** Updates the current shuffle mode. */
  private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
    if (playlist != null) {
        // Shuffling the activity playlist happens first, so the order check below can compare the
        // service playlist against the new order.
        playlist.shuffleMode = mode;
      if (mode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
        servicePlaylist.shuffleMode = mode;
      if (mode == Playlist.ShuffleMode.SHUFFLE) {
        // The service playlist is shuffled only when its order differs from this one; when both
        // fields hold the same object, as after onServiceConnected adopts the service's list, it
        // is not shuffled a second time.
        if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
          servicePlaylist.shuffle();
        }
      }
    }
    updateShuffleIndicator(mode);
    // The mode is saved so getShuffleMode returns it before consulting the playlist; commit writes
    // synchronously.
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
          editor.putString("PLAYLIST_MODE", mode.name());
          editor.commit();
      }
    }
    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /** Updates the repeat indicator toolbar buttons. */
  private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
      ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
      if (imageView != null) {
      // After the switch the chosen color is applied with SRC_IN, so OFF ends with the inactive
      // tint and both repeat modes end with the active tint.
      int color = activeTint;

      switch (repeatMode) {
        case OFF:
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          color = inactiveTint;
          break;
        case ONE_TRACK:
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          break;
        case ALL_TRACKS:
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          imageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
          break;
        default:
          imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          imageView.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
          return;
      }
      imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Sets the current repeat mode.
   * @param mode The desired repeat mode.
   * @param toastMessage Message to display to user confirming that the mode changed.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
    // The service is updated first so the running playback follows the new mode at once, then the
    // activity playlist, the indicator and the saved preference.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
        playlist.repeatMode = mode;
    }
    updateRepeatIndicator(mode);
    SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
          editor.putString("REPEAT_MODE", mode.name());
          editor.commit();
      }
    }
    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /** Returns the repeat mode from preferences, the playlist or the service. */
  private Playlist.RepeatMode getRepeatMode() {
    // The saved preference wins whenever getPrefs returns preferences: with nothing stored, the
    // "OFF" default gives OFF and the playlist's own mode is not consulted. The playlist and
    // service are fallbacks only when preferences are null.
    Playlist.RepeatMode mode = getSavedRepeatMode();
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

  /** Returns the shuffle mode from preferences, the playlist or the service. */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode mode = getSavedShuffleMode();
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

  /** Returns the repeat mode stored in preferences. */
  private Playlist.RepeatMode getSavedRepeatMode() {
    SharedPreferences prefs = getPrefs();
    // valueOf throws if the stored text is not a RepeatMode name.
    return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
  }

  /** Returns the shuffle mode stored in preferences. */
  private Playlist.ShuffleMode getSavedShuffleMode() {
    SharedPreferences prefs = getPrefs();
    // valueOf throws if the stored text is not a ShuffleMode name.
    return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
      super.onBackPressed();
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Binds the player service and registers the broadcast receivers.
   */
  @Override
  public void onStart() {
    super.onStart();

    // The player type is reread on each start so a changed preference applies after returning.
    playerType = PodcastPreferences.getPlayerType(this);
    // If service not already bound, bind it.
    if (!serviceBound && !serviceBinding) {
      serviceBinding = true;
      Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
      bindService(intent, playerConnection, BIND_AUTO_CREATE);
    }
    // The cache service is bound beside the player service and unbound with it in onStop.
    bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

    // Setup broadcast receivers
    if (audioServiceReceiver == null) {
      // All player broadcasts go to one receiver, which dispatches on the action.
      IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver  = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }
    // Cache status, download and delete broadcasts all trigger a list redraw.
    if (audioCacheServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
      intentFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
      intentFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioCacheServiceReceiver = new AudioCacheServiceReceiver();
      broadcastManager.registerReceiver(audioCacheServiceReceiver, intentFilter);
    }
      // Registered on each start and removed in onStop, so manager answers that arrive while
      // stopped are not seen; onRestart re-requests the playlist where needed.
      if (playlistManagerReceiver == null) {
          IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.broadcast.PLAYLIST_LOADED");
          intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.broadcast.PLAYLIST_SAVED");
          intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.broadcast.ERROR");
          intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
          playlistManagerReceiver  = new PlaylistManagerReceiver();
          if (playlistManagerReceiver  != null) {
              broadcastManager.registerReceiver(playlistManagerReceiver , intentFilter);
          }
      }

      // Called before the service connects, this shows the idle state; onServiceConnected
      // refreshes again with live values.
      refreshPlaybackViews();
  }

  /**
   * Called after onPause().
   */
  @Override
  public void onStop() {
    super.onStop();

      // Only expandable playlists are saved, and not while the manager is still saving or
      // expanding.
      if (playlistExpandable && !Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    // Stop task that syncs play state between displayed cache icons and states.
    if (cacheSyncTask != null) {
      // Cancelling the sync lets its loop stop early, and clearing the field lets the next start
      // run a new sync.
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    // Unbind from the player service.
    if (serviceBound || serviceBinding) {
      // Unbinds even if the connection is still pending, since the binding was requested.
      unbindService(playerConnection);
      serviceBound = false;
      serviceBinding = false;
    }
    // The cache service is unbound on every stop because onStart binds it on every start.
    unbindService(cacheConnection);
    cacheBound = false;
    audioCacheService = null;

    // Unregister broadcast receivers.
    if (audioServiceReceiver != null) {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null) {
      broadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (audioCacheServiceReceiver != null) {
      broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
      audioCacheServiceReceiver = null;
    }
      if (playlistManagerReceiver != null) {
          broadcastManager.unregisterReceiver(playlistManagerReceiver);
          playlistManagerReceiver  = null;
      }

    stopBlink();
    // Clear view references.
    titleView = null;
    // Clearing seekBar also stops progressUpdater from rescheduling itself, since it checks the
    // seek bar first.
    seekBar = null;

    // Collapsing the refresh action here means a later start shows progress again only if an
    // expansion is reported.
    hideRefreshProgress();
  }

  /**
   * Called before onStart() when the activity is restarted.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    // Only expandable playlists are re-requested: an EXPANDED status re-expands from resources,
    // SAVED reloads with a 24-hour maximum age, and any other status requests nothing.
    if (playlistExpandable) {
      AdManager.refresh();
        PlaylistStatus status = Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.getStatus(this);

      if (status == PlaylistStatus.EXPANDED) {
          startExpandPlaylist();
          return;
      }
      if (status == PlaylistStatus.SAVED) {
          startPlaylistLoad(86400000L);
      }
    }
  }

  /**
   * Called when the activity is destroyed for a configuration change.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Marks that this destruction is a configuration change before the base class builds the
    // retained object.
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Called when the user is leaving this activity. Doesn't refer to orientation change.
   */
  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Cancels the track info task and releases the service reference.
   */
  @Override
  public void onDestroy() {

    // The lookup task is cancelled so its result no longer opens a dialog for a destroyed screen.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;

    // The service reference is dropped here; unbinding already happened in onStop.
    audioService = null;

    super.onDestroy();
  }

  @Override
  protected void setContentView() {
      setContentView(R.layout.audio_main);
  }

  /**
   * Saves the track info and playlist state.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // A pending lookup item is saved so onCreate can restart its lookup with a zero maximum age.
    if (trackInfoItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    savedInstanceState.putString("LastBad7Html", lastBadHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live dialog view, since the field only holds the restored
    // value.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * Call to display a toast.
   */
  private void showToast(String toastMessage) {
    // One Toast instance is reused, so each call replaces the shown text instead of creating a new
    // toast.
    if (toastMessage != null && toastMessage.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(toastMessage);
        toast.show();
      }
    }
  }

  /**
   * Handles clicks on the play, pause, prev, next buttons.
   * @param view View that was clicked.
   */
  @Override
  public void onClick(final View view) {

    if (view == null) {
      return;
    }
    int id = view.getId();
    if (id == R.id.play) {
        // Play hands this playlist to the service and starts the selected index, or index 0 when
        // there is no playlist.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
        audioService.startIndex = 0;
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
        intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
        startService(intent);

        eventKey();
        getActivityTitleForAnalytics();
      }
    } else if (id == R.id.pause) {
      if (audioService != null) {
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      }
    } else if (id == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    } else if (id == R.id.prev) {
      // While the service plays this playlist, prev and next go to the service; otherwise only the
      // local selection moves and the rows are redrawn, and without a playlist an error is shown.
      if (isPlayingCurrentPlaylist()) {
        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
      } else if (playlist != null) {
        playlist.previous();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if (id == R.id.next) {
      if (isPlayingCurrentPlaylist()) {
        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
      } else if (playlist != null) {
        playlist.advance(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if (id == R.id.indicator_shuffle) {
        // Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the mode getShuffleMode
        // reports.
        Playlist.ShuffleMode currentMode = getShuffleMode();
        if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    } else if (id == R.id.indicator_repeat) {
        Playlist.RepeatMode currentMode = getRepeatMode();
      // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the new
      // mode.
      switch (currentMode) {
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

  /**
   * Shows the refresh progress, or marks it to be shown once the refresh menu item exists.
   */
  private void showRefreshProgress() {
    // ready stays true only when refreshItem is missing; onCreateOptionsMenu later reads
    // progressWhenReady and calls back here.
    boolean ready = true;
    if (refreshItem != null) {
      MenuItemCompat.expandActionView(refreshItem);
      ready = false;
    }
    progressWhenReady = ready;
  }

  /**
   * Clears progress indicators.
   */
  private void hideRefreshProgress() {
    if (refreshItem != null) {
      MenuItemCompat.collapseActionView(refreshItem);
    }
    progressWhenReady = false;
  }

  /**
   * Set the seekbar and text views to reflect current audioService's state.
   */
  private void refreshPlaybackViews() {

    // Looked up on every call because onStop clears the reference.
    seekBar = (SeekBar) findViewById(R.id.seekbar);

    if (seekBar != null) {
      // The controls are live only while the service is bound and playing this screen's playlist;
      // otherwise everything resets to the idle state below.
      if (audioService != null && isPlayingCurrentPlaylist()) {
        seekBar.setEnabled(true);
          if (audioService.hasTrack()) { // is media assigned
          // The maximum is the duration, so positions from the service map straight onto the bar.
          seekBar.setMax(audioService.getDuration());
          // The title is replaced only when the view reference was dropped, no title is known, or
          // it shows no_track, so a title set by a broadcast is not overwritten.
          if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
              setTrackTitle(audioService.getNowPlayingText());
          }
          int seekPosition = audioService.getCurrentPosition();
          String timeStr;
          // A position of -1 means the service has none, so the bar and label show zero.
          if (seekPosition != -1) {
            seekBar.setProgress(seekPosition);
            timeStr = TimeFormatter.format(seekPosition);
          } else {
            seekBar.setProgress(0);
            timeStr = "0:00";
          }
          setCurrentTime(timeStr);

          int totalTime = audioService.getDuration();
          if (totalTime != -1) {
            timeStr = TimeFormatter.format(totalTime);
          } else {
            timeStr = "0:00";
            }
            setTotalTime(timeStr);
            if (audioService.isPlaying()) {
            // The updater is started only while playing and reschedules itself every 1000 ms until
            // playback stops.
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        // Only user drags seek, and only while the service plays this playlist; the time label
        // follows the drag in either case.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onStartTrackingTouch(SeekBar seekBar) { }
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && audioService != null) {
              if (isPlayingCurrentPlaylist()) {
                audioService.seekTo(progress);
              }
              String currentPosStr = TimeFormatter.format(progress);
              setCurrentTime(currentPosStr);
            }
          }
          @Override
          public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTime("0:00");
        setTotalTime("0:00");
          setTrackTitle(getString(R.string.no_track));
        stopBlink();

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }

      }
    }
  }

  /** Scrolls the list to the saved position. */
  private void restoreListPosition() {
    // This uses the activity's own private preferences, a different file from the one getPrefs
    // opens for the modes.
    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
    if (preferences != null) {
      final int listIndex = preferences.getInt("listIndex", 0);
      if (layoutManager != null) {
          layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  /** Saves the list position and the state of the playlist. */
  private void saveListPosition() {
    if (layoutManager != null) {
      // -1 means no row is fully visible, which is stored as position 0.
      int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (listIndex == -1) {
        listIndex = 0;
      }

      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
          editor.putInt("listIndex", listIndex);
            if (playlist != null) {
                editor.putString("playerState", playlist.playbackState.name());
                editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * Updates the track title displayed in toolbar area.
   */
  private void setTrackTitle(String trackTitle) {

    // The text is kept even when the view is missing, so it can be saved and compared later.
    statusText = trackTitle;

    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.track_title);
    }
    if (titleView != null) {
      titleView.setText(trackTitle);
    }
  }

  /**
   * Sets the current playback time.
   * @param currentTime The current playback time.
   */
  private void setCurrentTime(String currentTime) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(currentTime);
    }
  }

  /**
   * Sets the duration of the playback file.
   * @param totalTime The duration time for the track.
   */
  private void setTotalTime(String totalTime) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(totalTime);
    }
  }

  /**
   * Stops the blinking effect.
   */
  private void stopBlink() {
    // Visibility is restored because the blinker may have left the time hidden; without a time
    // view the blinker is not stopped.
    if (blinker != null && currentTimeView != null) {
      blinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /** Shows either the play or the pause button. */
  private void updatePlayPauseButtons(boolean isPlaying) {
    // Exactly one of play and pause is visible; pause shows only when playing and the service is
    // playing this screen's playlist.
    final boolean playing = (isPlaying && isPlayingCurrentPlaylist());
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playing) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
      if (pauseButton == null) {
        pauseButton = (ImageButton) findViewById(R.id.pause);
      }
    if (pauseButton != null) {
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Check if the currently playing playlist is same as that used by this activity.
   * @return true if they are the same.
   */
  private boolean isPlayingCurrentPlaylist() {
    return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
  }

  /**
   * Returns preferences associated with this activity.
   */
  private SharedPreferences getPrefs() {
    // Named preferences file holding PLAYLIST_MODE and REPEAT_MODE, read by getSavedShuffleMode
    // and getSavedRepeatMode.
    return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", MODE_PRIVATE);
  }

  /**
   * Returns the key used for identifying the activity in analytics.
   */
  private static String eventKey() {
    // Gives "audio_event".
    return "Audio".toLowerCase() + "_event";
  }

  /** Writes playlist state to storage. */
  private void savePlaylist() {
    Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214646_aa0bb04c7d.PlaylistManager.action.SAVE", null, this, Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214646_aa0bb04c7d_playlist.json");
      // The current playlist is registered with the manager before the SAVE request is sent with
      // the file name.
      Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /** Determines if the device has phone hardware. */
  private boolean hasPhone() {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means none.
    return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /** Determines if there is external storage to save file to. */
  private static boolean isExternalStorageMounted() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /** Request WRITE_EXTERNAL_STORAGE permission, or apply the sound when it is already granted. */
  private void applyWithStoragePermission(int requestCode, int listIndex) {
    // The code and index are stored first, because the dialog, the permission result and the
    // settings result all resume from these fields.
    pendingRequestCode = requestCode;
    pendingTrackIndex = listIndex;

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      // When a rationale should be shown, the user sees the dialog first and the system request
      // happens only after OK.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        String permissionText = getString(R.string.file_save_permission_request);
          DialogInterface.OnClickListener okCallback = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                // The pending code is read when the button is pressed, so it is the code stored
                // above.
                ActivityCompat.requestPermissions(Audioplayer_1589214646_aa0bb04c7d.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
                break;
            }
          }
        };
        DialogInterface.OnCancelListener cancelCallback = new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
          }
        };
        showPermissionDialog(permissionText, okCallback, cancelCallback);
      } else {
        // The system answers in onRequestPermissionsResult with this request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
      }
    } else {
      // Permission is already held, so the stored action runs at once and the pending fields are
      // cleared.
      switch (pendingRequestCode) {
        case RINGTONE_PERMISSION:
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case NOTIFICATION_PERMISSION:
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case ALARM_PERMISSION:
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
          break;
        default:
          break;
      }
      pendingRequestCode = -1;
      pendingTrackIndex = -1;
    }
  }

  /** Set audio item as ringtone, notification or alarm sound. */
  private void setRingtone(int listItem, int ringtoneType) {
    // Checks run in order and each failure shows a toast and returns: storage mounted, playlist
    // present, valid index, not a live stream, and a phone for ringtones.
    if (isExternalStorageMounted() == false) {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
      return;
    }
    if (playlist == null) {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    AudioItem audioItem = null;
      if (playlist.isValidIndex(listItem)) {
        audioItem = playlist.getItem(listItem);
    }
    if (audioItem == null) {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      return;
    }
    // Live streams can't be used as sounds.
    if (audioItem.type.isLiveStream()) {
      Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
      return;
    }

    if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
      return;
    }

    // The item, the playlist folder and the sound type go to SetRingtoneService, which reports
    // through the RINGTONE_SET and ERROR broadcasts.
    Intent intent = new Intent(this, SetRingtoneService.class);
    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", audioItem);
    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    startService(intent);
  }

  /** Returns the ringtone type localized display name */
  private String getTypeLabel(int type) {
    int resId;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        resId = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_ALARM:
        resId = R.string.alarm_sound;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        resId = R.string.notification_sound;
        break;
      default:
        // Only the three RingtoneManager types have labels; any other type throws.
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return getString(resId);
  }

  /** Builds a text describing the track that can be shown or shared. */
  private String describeTrack(AudioItem audioItem) {
    String description = "";
    if (audioItem != null) {
      String title = audioItem.title;
      if (title != null && title.length() > 0) {
        String album = audioItem.album;
        String artist = audioItem.artist;
        String year = audioItem.year;

        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);

        // Extras are joined in album, artist, year order: title "T" with album "A" and year "Y"
        // gives "T (A, Y)", and title "T" with only artist "R" gives "T (R)".
        if (hasAlbum || hasArtist || hasYear) {
          description = title + " (";
          if (hasAlbum) {
            description += album;
            if (hasArtist) {
              description += ", " + artist;
            }
            if (hasYear) {
              description += ", " + year;
            }
          } else if (hasArtist) {
            description += artist;
            if (hasYear) {
              description += ", " + year;
            }
          } else {
            if (hasYear) {
              description += year;
            }
          }
          description += ")";
        } else {
          description = title;
        }

        // Remote items get their uri appended after a space so the shared text points at the
        // stream.
        if (audioItem.isRemote()) {
          if (description.length() > 0) {
            description += " ";
          }
          description += audioItem.uri;
        }

      } else {
        // No title, use the URI.
        String url = audioItem.uri;
        if (url != null && url.length() > 0) {
          description = audioItem.uri;
        }
      }
    }
    // Every result is wrapped in the listening_to text, including an empty description.
    return getString(R.string.listening_to, description);
  }

  /** Call to request user permission to write setting from user */
  private void requestSettingsPermission(int requestCode, int listIndex) {
    // Stored before the dialog so onActivityResult can continue the same action after the settings
    // screen returns.
    pendingRequestCode = requestCode;
    pendingTrackIndex = listIndex;
    String permissionText = getString(R.string.write_settings_permission_request);
      DialogInterface.OnClickListener okCallback = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            // Request permission from user to modify systems settings.
              Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package uri opens the write-settings page for this app only.
                intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
              startActivityForResult(intent, REQUEST_SETTINGS_PERMISSION);
            break;
          case DialogInterface.BUTTON_NEGATIVE:
          default:
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
            break;
        }
      }
    };
    DialogInterface.OnCancelListener cancelCallback = new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
      }
    };
    showPermissionDialog(permissionText, okCallback, cancelCallback);
  }

  /** Shows a request permission dialog */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener okCallback, DialogInterface.OnCancelListener cancelCallback) {
    // Both buttons share okCallback, which tells them apart by the which argument; dismissing the
    // dialog goes to cancelCallback, which clears the pending fields.
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okCallback).setNegativeButton(android.R.string.cancel, okCallback).setOnCancelListener(cancelCallback).create().show();
  }

  /**
   * Check if system settings can be written.
   * @return true if writing settings has already been granted, or if API is lower than 23 which do not have this permission.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private boolean canWriteSettings() {
    // Before API 23 no write-settings grant exists, so writing counts as allowed.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.System.canWrite(this) : true;
  }

  /**
   * Return result of external settings modifier permission dialog.
   * @param requestCode The request code passed to startActivityForResult() to start the activity being returned from.
   * @param resultCode The result of the activity.
   * @param data Intent containing results.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_SETTINGS_PERMISSION:
        // With the grant in place, the flow moves on to the storage permission step using the
        // stored code and index; without it, the pending action is dropped.
        if (canWriteSettings()) {
          if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
            applyWithStoragePermission(pendingRequestCode, pendingTrackIndex);
          }
        } else {
          // Clear pending flags
          pendingRequestCode = -1;
          pendingTrackIndex = -1;
        }
        break;
      default:
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /** Plays the clicked track. */
  @Override
  public void onItemClick(int position) {
      // A negative position means no row, so nothing is played.
      if (position < 0) {
          return;
      }
      playTrack(position);
      eventKey();
      getActivityTitleForAnalytics();
    }

    /** Creates a context menu from an item reference. */
    @Override
    public void onCreateItemContextMenu(ContextMenu contextMenu, int listIndex) {
        // Each entry's item id is the list index and its group id selects the action, which is how
        // onContextItemSelected recovers both.
        if (playlist != null && playlist.isValidIndex(listIndex)) {
          AudioItem audioItem = playlist.getItem(listIndex);
          if (audioItem != null) {
              contextMenu.setHeaderTitle(audioItem.title);

            contextMenu.add(6, listIndex, 0, R.string.audio_context_menu_track_info);
          } else {
              contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
          }

          // The ringtone entry also needs phone hardware, matching the check in setRingtone.
          if (ringtoneAllowed && hasPhone()) {
            contextMenu.add(RINGTONE_PERMISSION, listIndex, 0, R.string.audio_context_menu_ringtone);
          }
          if (notificationAllowed) {
            contextMenu.add(NOTIFICATION_PERMISSION, listIndex, 0, R.string.audio_context_menu_notification_sound);
          }
          if (alarmAllowed) {
            contextMenu.add(ALARM_PERMISSION, listIndex, 0, R.string.audio_context_menu_alarm_sound);
          }
          if (shareAllowed) {
            contextMenu.add(4, listIndex, 0, R.string.audio_context_menu_share);
          }
        }
    }

    /**
     * Handles events for context menu items.
     * @param item Menu item that was selected.
     * @return True if item was handled, false otherwise.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
      final int audioIndex = item.getItemId();
      // -1 is not a list index, so such items go to the superclass.
      if (audioIndex == -1) {
          return super.onContextItemSelected(item);
      }

      Intent intent;
      switch (item.getGroupId()) {
          case RINGTONE_PERMISSION:
              if (ringtoneAllowed) {
                  if (canWriteSettings()) {
                      applyWithStoragePermission(RINGTONE_PERMISSION, audioIndex);
                  } else {
                      requestSettingsPermission(RINGTONE_PERMISSION, audioIndex);
                  }
              }
              break;
          case NOTIFICATION_PERMISSION:
              if (notificationAllowed) {
                  if (canWriteSettings()) {
                      applyWithStoragePermission(NOTIFICATION_PERMISSION, audioIndex);
                  } else {
                      requestSettingsPermission(NOTIFICATION_PERMISSION, audioIndex);
                  }
              }
              break;
          case ALARM_PERMISSION:
              if (alarmAllowed) {
                  if (canWriteSettings()) {
                      applyWithStoragePermission(ALARM_PERMISSION, audioIndex);
                  } else {
                      requestSettingsPermission(ALARM_PERMISSION, audioIndex);
                  }
              }
              break;
          case 18:
              // Group 18: if the item is the current track of the service's matching playlist, the
              // service is rewound to 0 and the cache value for its uri is set to 0; otherwise
              // only the cache value is set, and only when the cache service is bound.
              if (audioService != null && playlist != null) {
                  boolean handledThisAudio = false;
                  if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(audioIndex)) {
                      audioService.startIndex = 0;
                      audioService.setAutoStart(false);
                      audioService.seekTo(0);
                      if (audioCacheService != null) {
                          audioCacheService.setItemInt(playlist.getUri(audioIndex), 0);
                      }
                      handledThisAudio = true;
                  } else if (audioCacheService != null) {
                      audioCacheService.setItemInt(playlist.getUri(audioIndex), 0);
                      handledThisAudio = true;
                  }

                  if (handledThisAudio) {
                      RecyclerView.Adapter adapter = recyclerView.getAdapter();
                      if (adapter != null) {
                          adapter.notifyDataSetChanged();
                      }
                  }
              }
              break;

          case 16:
              // Group 16 pauses the service only when the item is the current track of the
              // playlist the service plays.
              if (audioService != null && playlist != null) {
                  if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(audioIndex)) {
                      audioService.startIndex = 0;
                      audioService.setAutoStart(false);
                      intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                      startService(intent);
                  }
              }
              break;

          case 17:
              // Group 17 stops the service under the same current-track condition.
              if (audioService != null && playlist != null) {
                  if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(audioIndex)) {
                      audioService.startIndex = 0;
                      audioService.setAutoStart(false);
                      intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                      startService(intent);
                  }
              }
              break;

          case 12:
              // Group 12 downloads cacheable, non-live items, through the bound cache service or,
              // when unbound, through a DOWNLOAD start command without autoplay.
              if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(audioIndex);
                  if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                      if (audioCacheService == null) {
                          intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                          intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                          intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                          startService(intent);
                      } else {
                          audioCacheService.downloadFile(audioItem.uri);
                      }
                  }
              }
              break;

          case 19:
              // Group 19 deletes the item's cached file, through the bound service or a DELETE
              // start command.
              if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(audioIndex);
                  if (audioItem != null) {
                      if (audioCacheService == null) {
                          intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                          intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                          startService(intent);
                      } else {
                          audioCacheService.deleteCachedFile(audioItem.uri);
                      }
                  }
              }
              break;
          case 13:
              // Group 13 cancels a download only while the cache service is bound.
              if (playlist != null && audioCacheService != null) {
                  AudioItem audioItem = playlist.getItem(audioIndex);
                  if (audioItem != null) {
                      audioCacheService.cancelDownload(audioItem.uri);
                  }
              }
              break;
          case 11:
              // Group 11 downloads a cacheable, non-live item and attaches a play request to run
              // when the download is done.
              if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(audioIndex);
                  if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                      // play intent goes to audio service
                      // load playlist intent goes to the playlist manager
                      int requestCode = RequestCodes.next();
                      PendingIntent playIntent;
                      String audioItemTitle = audioItem.title;
                      {
                          // The play intent carries the index, playlist id, manager prefix and
                          // title, plus a nested pending intent that loads the saved playlist file
                          // for the service.
                          intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
                          intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", audioIndex);
                          intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                          if (playlist != null) {
                              intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", playlist.id);
                          }
                          intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.getActionPrefix());
                          if (audioItemTitle != null && !audioItemTitle.isEmpty()) {
                              intent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", audioItemTitle);
                          }

                          Intent loadIntent = Audioplayer_1589214646_aa0bb04c7d_PlaylistManager.createLoadIntent(this, "Audioplayer_1589214646_aa0bb04c7d_playlist.json");
                          // Separate RequestCodes.next() values keep the two pending intents from
                          // matching each other; FLAG_IMMUTABLE prevents the receiver from
                          // changing their extras.
                          PendingIntent pending = PendingIntent.getService(this, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE);
                          intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT", pending);

                          playIntent = PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
                      }

                      if (playIntent != null) {
                          // With the cache service bound, the download is requested directly;
                          // otherwise a DOWNLOAD command with AUTOPLAY true carries the play
                          // intent.
                          if (audioCacheService != null) {
                              audioCacheService.downloadWithOptions(audioItem.uri, false, true, playIntent);
                          } else {
                              intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                              intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                              intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                              intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", playIntent);
                              startService(intent);
                          }

                          eventKey();
                          getActivityTitleForAnalytics();
                      } else {
                          Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                      }
                  }
              }
              break;
          // Groups 14 and 15 both play the item.
          case 14:
          case 15:
              playTrack(audioIndex);
              eventKey();
              getActivityTitleForAnalytics();
              break;
          case 4:
              // The share text comes from describeTrack, falling back to the app label when it is
              // empty.
              if (shareAllowed) {
                  intent = null;
                  if (playlist != null) {
                      AudioItem audioItem = playlist.getItem(audioIndex);
                      if (audioItem != null) {
                          String message = describeTrack(audioItem);
                          if (message.length() == 0) {
                              message = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                          }
                          intent = new Intent(Intent.ACTION_SEND);
                          intent.setType("text/plain");
                          intent.putExtra(Intent.EXTRA_TEXT, message);
                      } else {
                          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                      }
                  } else {
                      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (intent != null) {
                      startActivity(intent);
                  }
              }
              break;

          case 6:
              // Group 6 stores the item and shows the wait dialog; onPrepareDialog then starts the
              // metadata lookup.
              if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(audioIndex);
                  if (audioItem != null) {
                      trackInfoItem = audioItem;
                      showDialog(DIALOG_TRACK_INFO_WAIT);
                  }
              }
              break;
          default:
              return super.onContextItemSelected(item);
      }
      // Every matched group reports handled, even when its conditions stopped any action.
      return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      // The three sound request codes each apply their type when the first result is a grant; a
      // cancelled request gives empty arrays and does nothing.
      case RINGTONE_PERMISSION: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
          }
        } break;
      case NOTIFICATION_PERMISSION: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
      } break;
      case ALARM_PERMISSION: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
      } break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    // Cleared after every result, granted or not, so a later result cannot reuse a stale index.
    pendingRequestCode = -1;
      pendingTrackIndex = -1;
  }

  @SuppressWarnings("deprecation")
  @Override
  protected Dialog onCreateDialog(int id) {
    // Managed dialogs are created once per id and reused until removed; onPrepareDialog fills them
    // each time they are shown.
    Dialog dialog = null;
    switch (id) {
    case DIALOG_TRACK_INFO:
        // The inflated view is kept in a field so onPrepareDialog can fill it and
        // onSaveInstanceState can read its scroll offset.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Closing the dialog by OK or cancel clears showingTrackInfo, so a saved state no
            // longer asks for it to reopen.
            showingTrackInfo = false;
        }
      };
        dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, okListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            showingTrackInfo = false;
          }
        }).create();
      break;
    case DIALOG_TRACK_INFO_WAIT:
      ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.getting_track_info));
      progress.setIndeterminate(true);
      progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          // Cancelling the wait dialog stops the running lookup and removes the dialog so a later
          // lookup creates and prepares a fresh one.
          if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
              trackInfoItem = null;
              removeDialog(DIALOG_TRACK_INFO_WAIT);
          }
        }
      });
      dialog = progress;
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
    case DIALOG_TRACK_INFO:
      // Fields are filled only while showingTrackInfo is set; a missing title shows the
      // track_has_no_title text.
      if (showingTrackInfo && trackInfoView != null) {
        TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (textView != null) {
          textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title)));
        }

        View labelView = trackInfoView.findViewById(R.id.artist_heading);
        View lineView = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        // Each optional field shows its heading, divider and text together, or hides all three
        // when the value is empty.
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (labelView != null) {
            labelView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (labelView != null) {
            labelView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        labelView = trackInfoView.findViewById(R.id.album_heading);
        lineView = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (labelView != null) {
            labelView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (labelView != null) {
            labelView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        labelView = trackInfoView.findViewById(R.id.year_heading);
        lineView = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (labelView != null) {
            labelView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (labelView != null) {
            labelView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
        lineView = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (labelView != null) {
            labelView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (labelView != null) {
            labelView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        labelView = trackInfoView.findViewById(R.id.description_heading);
        lineView = trackInfoView.findViewById(R.id.description_line);
        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (labelView != null) {
            labelView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);

            // The scroll is posted so it runs after layout, when the description's height is
            // known.
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Restore the scroll position once the layout is done.
              scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }

          }
        } else {
          if (labelView != null) {
            labelView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

      }
      break;
    case DIALOG_TRACK_INFO_WAIT:

      // Starting task to get metadata
      final AudioItem audioItem = trackInfoItem;
      if (audioItem != null) {
        if (audioItem.type.isLiveStream()) {
          TrackResult stats = null;
          // isNewTrack is false when the uri equals lastBadHtml or is null. Such items skip the
          // network fetch and get TrackResult.empty(), which shows the title and description
          // without listener figures.
          if (isNewTrack(audioItem.uri) == false) {
            stats = TrackResult.empty();
          }
          if (stats != null) {
              showTrackInfo(audioItem, stats);
          } else {
            // Get track info.
            trackInfoItem = audioItem;
            StreamInfoTask infoTask = new StreamInfoTask(new Audioplayer_1589214646_aa0bb04c7d_ResultListener(this, audioItem));
            trackInfoTask = infoTask;
            infoTask.execute(new String[]{audioItem.uri});
          }

        } else {

          // Metadata is extracted from the asset or the cached file.
          trackInfoItem = audioItem;
          InfoCallback callbacks = new Audioplayer_1589214646_aa0bb04c7d_InfoCallback(this, audioItem);
          if (audioItem.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(callbacks);
            trackInfoTask = task;
            try {
              String name = audioItem.uri;
              String folder = playlist != null ? playlist.folder : null;
              // Assets live under the playlist folder: folder "music" with uri "a.mp3" opens
              // "music/a.mp3".
              if (folder != null && !"".equals(folder)) {
                name = folder + "/" + name;
              }
              // openFd throws IOException for a missing asset; the catch clears the lookup state
              // and posts a runnable that shows the dialog for the item.
              task.execute(new AssetFileDescriptor[]{getAssets().openFd(name)});
            } catch (IOException e) {
              // Unable to retrieve asset.
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new Audioplayer_1589214646_aa0bb04c7d_ShowInfoRunnable(this, audioItem));
              }
            }
          } else {
            // Other items are read from their uri by a remote metadata task.
            RemoteInfoTask task = new RemoteInfoTask(callbacks);
            trackInfoTask = task;
            task.execute(new String[]{audioItem.uri});
          }

        }
      } else {
        // No item to look up, so a toast runnable is posted instead.
        if (handler != null) {
          handler.post(new Audioplayer_1589214646_aa0bb04c7d_ToastRunnable(this));
        }
      }

      break;
    default:
      break;
    }
  }

  /** Shows track info using the item details and listener state. */
  void showTrackInfo(final AudioItem item, final TrackResult stats) {
    // Completed task for getting track info
    clearTrackInfo();
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
            // The wait dialog is removed before the info dialog opens, so the two are never shown
            // together.
            removeDialog(DIALOG_TRACK_INFO_WAIT);

          String description = "";
          if (stats != null && stats != TrackResult.empty()) {
            String newLine = System.getProperty("line.separator");

            // A stream title is added below the item title: "Radio" with stream title "Song" gives
            // "Radio", two line separators, then "Song".
            String streamTitle = stats.getSongTitle();
            if (streamTitle.length() > 0) {
              trackInfoTitle = item.title + newLine + newLine + streamTitle;
            } else {
              trackInfoTitle = item.title;
            }

            // Listener statistics go into the shoutcast field, one figure per line, with online or
            // offline chosen by a non-zero status.
            description = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine;
            description += getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + newLine;
            description += getString(R.string.metadata_peak_listeners, stats.peakListeners) + newLine;
            description += getString(R.string.metadata_max_listeners, stats.maxListeners) + newLine;
            description += getString(R.string.metadata_bitrate, stats.bitrate);
          } else {
            // No stats yet
            trackInfoTitle = item.title;
            description = "";
          }
          trackInfoShoutcast = description;
          // Artist, album and year are blanked so onPrepareDialog hides their rows for this kind
          // of result.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          resetTrackInfoScroll();
          showingTrackInfo = true;
            showDialog(DIALOG_TRACK_INFO);

          isNewTrack(item.uri);
        }
      });
    }
  }

  /** The lookup is over: no task is running and no item is being looked up. */
  void clearTrackInfo() {
    trackInfoTask = null;
    trackInfoItem = null;
  }

  /** A new info dialog always opens scrolled to the top. */
  void resetTrackInfoScroll() {
    trackInfoScrollY = 0;
  }

  /** Determines if the url differs from the last one that failed. */
  private boolean isNewTrack(String url) {
    // A null uri counts as not new, so such items skip the stream lookup; for example, a uri equal
    // to lastBadHtml gives false.
    return (url != null && url.equals(lastBadHtml) == false);
  }

  /** Blinks the current time while playback is paused. */
  private BlinkTimer blinker = new BlinkTimer(new Runnable() {
    @Override
    public void run() {
      if (currentTimeView != null) {
        if (blinkOn) {
          currentTimeView.setVisibility(View.VISIBLE);
        } else {
          currentTimeView.setVisibility(View.INVISIBLE);
        }
        blinkOn = !blinkOn;
      }
    }
  });

  /** Monitors service connection. */
  private ServiceConnection playerConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The binder holds a reference to the service; the result may be null, which the checks
      // below allow for.
      audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
      serviceBound = true;
      refreshPlaybackViews();
      if (audioService != null) {
        if (isPlayingCurrentPlaylist()) {
          AudioService.PlaybackState playerState = audioService.getState();
          if (playerState == AudioService.PlaybackState.Paused) {
            if (blinker != null) {
              blinker.start();
            }
          }
        }
      }
      // Ensure that Playlist record is the same as the one in Audio Service
      if (playlist != null && audioService != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        // An empty or missing service playlist is replaced by this one without autostart.
        if (servicePlaylist == null || servicePlaylist.size() == 0) {
          // If playlist is null or has zero items, play our own playlist.
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0;
          audioService.setAutoStart(false);
        } else {
          // Reassign playlist
          if (playlist.matches(servicePlaylist)) {
            playlist = servicePlaylist;
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        // If autoplay requested.
        if (autoPlayTrack >= 0) {
          playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          pendingAutoPlay = false;
        } else if (pendingAutoPlay) {
          playTrack(0);
          pendingAutoPlay = false;
        }
      }
      // Indicators are refreshed because the service may supply the modes, and the cache sync may
      // now have all its inputs.
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
      startCacheSync();
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only the flag changes; the audioService reference stays until onDestroy.
      serviceBound = false;
    }
  };

  /** Monitors the cache service connection. */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
      cacheBound = true;
      audioCacheService.selectFile("audio_cache.dat");
      audioCacheService.requestMergeAndDelete("Audioplayer_1589214646_aa0bb04c7d_cache.dat");
      // The sync runs once the cache service is ready, provided the player service and the
      // playlist are there too.
      startCacheSync();
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
      cacheBound = false;
      cacheStatusListener = null;
    }
  };

  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      // Stops rescheduling when the seek bar is cleared in onStop or when the service is no longer
      // playing.
      if (audioService != null && seekBar != null) {
        int currentPos = audioService.getCurrentPosition();
        if (currentPos != -1) {
          seekBar.setProgress(currentPos);
          String currentTimeStr = TimeFormatter.format(currentPos);
          setCurrentTime(currentTimeStr);
        } else {
          seekBar.setProgress(currentPos);
          setCurrentTime("0:00");
        }
        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressUpdater, 1000);
        }
      }
    }
  };

  /**
   * Reconciles the cache records with the files on disk and the player state for each playlist
   * row, off the UI thread, and tells onPostExecute whether anything changed.
   */
  final class CacheSyncTask extends AsyncTask {
    Audioplayer_1589214646_aa0bb04c7d activity;

    @Override
    protected Object doInBackground(Object[] objects) {
      boolean stateChanged = false;
      AudioCacheService cache = activity.audioCacheService;
      Playlist currentPlaylist = activity.playlist;
      AudioService player = activity.audioService;
      if (currentPlaylist != null && cache != null) {
        boolean cacheMediaEnabled = CachePrefs.isCacheEnabled();
        boolean prefetchEnabled = CachePrefs.isAutoDownload();
        if (player != null) {
          // When the service plays this playlist its current item is used; otherwise an empty item
          // stands in, and it matches no row.
          boolean updateService = currentPlaylist.matches(player.getPlaylist());
          AudioItem currentAudioItem;
          if (updateService) {
            currentAudioItem = player.getCurrentItem();
          } else {
            currentAudioItem = AudioItem.empty();
          }
          int n = currentPlaylist.size();
          for (int i = 0; i < n && !isCancelled(); ++i) {
              AudioItem audioItem = currentPlaylist.getItem(i);
              if (audioItem != null) {
                  String url = audioItem.uri;
                  boolean isCurrent = audioItem.isSameAs(currentAudioItem);
                  if (cache.hasItem(url)) {
                      CacheItem cacheItem = cache.getItem(url);
                      // A record flagged as cached loses the flag when caching is disabled or its
                      // file is missing or unnamed; for example, a deleted file turns the flag off
                      // and marks the list for redraw.
                      if (cacheItem.cached) {
                          String fileName = cacheItem.fileName;
                          boolean foundFile = (cacheMediaEnabled && cache != null && fileName != null && fileName.length() > 0 && new File(fileName).exists() == true);
                          if (!foundFile) {
                              cache.setItemFlag(url, false);
                              stateChanged = true;
                          }
                      } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                          String fileName = cacheItem.fileName;
                          boolean foundFile = (cacheMediaEnabled && cache != null && fileName != null && fileName.length() > 0 && new File(fileName).exists() == true);
                          if (foundFile) {
                              cache.setItemFlag(url, true);
                          } else {
                              cache.setItemStatus(url, CacheItem.CacheState.NONE);
                          }
                          stateChanged = true;
                      }
                      CacheItem.CacheState currentState = cacheItem.state;
                      // Queued items are downloaded when auto download is on, but only if
                      // cacheable and not live.
                      if (prefetchEnabled && currentState == CacheItem.CacheState.QUEUED) {
                          if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                              cache.downloadFile(audioItem.uri);
                          }
                      } else if ((currentState == CacheItem.CacheState.PLAYING || currentState == CacheItem.CacheState.STREAMING) && (updateService == false || isCurrent == false)) {
                          cache.setItemStatus(url, CacheItem.CacheState.STOPPED);
                          stateChanged = true;
                      }
                  }
                  // The current track takes its state from the player: streaming or playing while
                  // it plays, paused while paused; other player states leave it unchanged.
                  if (updateService && isCurrent) {
                      CacheItem.CacheState newState;
                      if (player.isPlaying()) {
                          if (player.isStreaming()) {
                              newState = CacheItem.CacheState.STREAMING;
                          } else {
                              newState = CacheItem.CacheState.PLAYING;
                          }
                          cache.setItemStatus(url, newState);
                          stateChanged = true;
                      } else if (player.isPaused()) {
                          newState = CacheItem.CacheState.PAUSED;
                          cache.setItemStatus(url, newState);
                          stateChanged = true;
                      }
                  }
              }
          }
        } else { // no audio service
          // Without a player service, only the file checks run; rows whose record is consistent
          // are skipped without counting as a change.
          int n = currentPlaylist.size();
          for (int i = 0; i < n && isCancelled() == false; ++i) {
              AudioItem audioItem = currentPlaylist.getItem(i);
              if (audioItem != null) {
                  String url = audioItem.uri;
                  if (cache.hasItem(url)) {
                      CacheItem cacheItem = cache.getItem(url);
                      if (cacheItem.cached) {
                          String fileName = cacheItem.fileName;
                          boolean foundFile = (cacheMediaEnabled && cache != null && fileName != null && fileName.length() > 0 && new File(fileName).exists() == true);
                          if (foundFile) {
                              continue;
                          }
                          cache.setItemFlag(url, false);
                      } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                          String fileName = cacheItem.fileName;
                          boolean foundFile = (cacheMediaEnabled && cache != null && fileName != null && fileName.length() > 0 && new File(fileName).exists() == true);
                          if (foundFile) {
                              cache.setItemFlag(url, true);
                          } else {
                              cache.setItemStatus(url, CacheItem.CacheState.NONE);
                          }
                      } else {
                          continue;
                      }
                      stateChanged = true;
                  }
              }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService cacheService = activity.audioCacheService;
      }
      // The boolean tells onPostExecute whether the rows need redrawing.
      return stateChanged;
    }

    @Override
    protected void onPostExecute(Object result) {
      Boolean stateChanged = (Boolean) result;
      // Rows are redrawn only when the task was not cancelled and some record changed.
      if (isCancelled() == false && stateChanged == true) {
        if (activity.recyclerView != null) {
          RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }

    @Override
    protected void onCancelled() {}
  }
}
