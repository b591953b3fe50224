/*
 * Shows a list of audio tracks and drives a bound playback service (AudioService) and a bound
 * cache service (AudioCacheService), mirroring their state in a seek bar, time labels, play/pause
 * buttons and shuffle/repeat indicators. The playlist is either built at once from resource arrays
 * or obtained from a playlist manager service that loads, expands and saves it and reports back
 * through local broadcasts. onStart binds both services and registers the receivers; onStop saves
 * the list, cancels the cache sync, unbinds and unregisters. Row context menus lead to ringtone
 * setting behind permission checks, sharing, cache downloads and a track-info dialog filled by
 * background tasks.
 */
package com.ixlerel.dev529041.app730842;

import android.Manifest;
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
 * The activity is its own click listener for the player buttons and its own item-click and
 * context-menu listener for the playlist adapter. Row taps and row menu choices therefore come
 * back into playTrack, onCreateItemContextMenu and onContextItemSelected here.
 */
public class Audioplayer_1589215279_3163f51486 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Ids for the managed dialogs. Showing DIALOG_TASK_PROGRESS makes onPrepareDialog start the
     * info fetch, and showTrackInfo later swaps it for DIALOG_TRACK_INFO, whose sections
     * onPrepareDialog fills.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TASK_PROGRESS = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult only acts when this code
     * comes back.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * File name handed to the playlist manager for load, expand and save, and for the load intent
     * built in the download-and-play menu action.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1589215279_3163f51486_playlist.json";
    /**
     * When the cache service connects, it is pointed at CACHE_FILENAME and asked to merge and
     * delete MERGE_FILENAME.
     */
    private static final String CACHE_FILENAME = "audio_cache.dat";
    private static final String MERGE_FILENAME = "Audioplayer_1589215279_3163f51486_cache.dat";
    private static boolean firstRun = true;
    private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();
    /**
     * Background color taken from the toolbar bitmap swatch and applied to the music controls
     * container.
     */
    private int toolbarColor;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing. It is saved in
     * instance state and compared with the no_track string to decide whether a title may be
     * replaced.
     */
    private String statusText;
    /**
     * Set from the binder on connection and cleared only in onDestroy, so nearly every method
     * checks it for null before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    private boolean cacheBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Non-null once a sync has been started in this start of the screen; startCacheSync only
     * creates a task while it is null, and onStop cancels and clears it so the next onStart can
     * run a fresh one.
     */
    private Audioplayer_1589215279_3163f51486.CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Track-info dialog contents. showTrackInfo fills them, onSaveInstanceState and onCreate carry
     * them across recreation, and onPrepareDialog reads them to show or hide each section.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is saved as a parcelable while non-null, so after
     * recreation onCreate knows a fetch was in flight and loads the playlist with a zero age.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch; cancelled from the progress dialog's cancel listener and in
     * onDestroy, and cleared by clearTrackInfo.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The last value reported through the stream callback's onError. A live stream whose uri
     * equals it is not fetched again.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays need expanding by the playlist manager. It gates saving in onStop
     * and reloading in onRestart, and is kept in instance state.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played as soon as both a playlist and the service exist; whichever of
     * onServiceConnected or refreshList gets there first clears it. onCreate resets it to false.
     */
    private boolean refreshPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh menu item whose action view is expanded as a progress indicator while the manager
     * expands the list; null before the menu exists or when the refresh entry was removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a showRefreshItem call made before the menu existed, so onCreateOptionsMenu can
     * replay it; kept in instance state.
     */
    private boolean startProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh entry; true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog is meant to be open. The dialog buttons clear it, and
     * onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheLoader cacheLoader;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Resource id for the app label used in share text when no track title is available; -1 until
     * onCreate asks AppColors for the default.
     */
    int appLabelResId = -1;
    /**
     * Carry the menu action (1 ringtone, 2 notification, 3 alarm) and the row index across the
     * confirm dialog, the system settings screen and the permission callback; -1 in both means
     * nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPosition = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast so a new mode message replaces the previous one instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * Starting tint for both colors until applyColorTheme derives them from the toolbar theme or
     * palette.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * playerConnected is set by the connection callback, bindRequested as soon as bindService is
     * called. onStart binds only while both are false and onStop unbinds while either is true, so
     * each bind is matched by one unbind even when the connection never arrived.
     */
    private boolean playerConnected = false;
    private boolean bindRequested = false;
    /**
     * Feature switches that decide which entries the row context menu offers and which menu
     * actions onContextItemSelected carries out; the ringtone entry also needs a phone.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = false;
    private boolean showShareAction = false;
    private boolean blinkOn = false;
    /**
     * Handler on the thread that creates the activity, used to post dialog work out of task
     * callbacks and out of onPrepareDialog.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Row to auto-play, read from the launching intent's "AutoPlayTrack" extra on a fresh start;
     * -1 means none. It is consumed once by onServiceConnected or refreshList, whichever sees both
     * playlist and service.
     */
    private int autoPlayTrack = -1;
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName n, final IBinder b) {
            // The binder carries the service through serviceRef; the cast assumes AudioService
            // answered this binding.
            audioService = (AudioService) ((ServiceBinder) b).serviceRef.get();
            playerConnected = true;
            // Player views are refreshed before blinking starts, since refreshPlayerState looks up
            // the seek bar and the current-time view that blinking toggles.
            refreshPlayerState();
            final boolean playingCurrent = (audioService != null) && isPlayingCurrent();
            // Reconnecting to a service that is paused on this playlist resumes the blinking time
            // display.
            if (playingCurrent && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // The two playlists are reconciled. An empty service list gets ours; a list that
            // matches ours replaces our instance so current index and state come from the service,
            // and the adapter is pointed at it. A service busy with some other list is left alone.
            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    // Every hand-over in this class sets startIndex to 0 and clears the auto-start
                    // flag before the new list is used.
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else if (playlist.matches(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // An explicit auto-play row wins over refreshPending; both are cleared so
                // refreshList cannot start playback a second time.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                } else if (refreshPending) {
                    playTrack(0);
                    refreshPending = false;
                }
            }
            // Icons are redrawn now because getShuffleMode and getRepeatMode can fall back to the
            // service, and the cache sync needs both services bound.
            updateModeIcons();
            startCacheSync();
        }
        @Override
        public final void onServiceDisconnected(final ComponentName n) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            playerConnected = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName n, final IBinder b) {
            // On connection the cache is pointed at its data file and asked to fold in and remove
            // the per-player file, and then the sync gets its chance to start.
            cacheService = (AudioCacheService) ((ServiceBinder) b).serviceRef.get();
            cacheBound = true;
            cacheService.selectFile(CACHE_FILENAME);
            cacheService.requestMergeAndDelete(MERGE_FILENAME);
            startCacheSync();
        }
        @Override
        public final void onServiceDisconnected(final ComponentName n) {
            cacheBound = false;
            // cacheService is left set here; onStop is where it is cleared.
            cacheLoader = null;
        }
    };
    // Makes the current time blink while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips visibility, so the time shows and hides on alternate ticks;
            // stopBlinking restores VISIBLE in case a tick left it hidden.
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Seek-bar update loop. Each run re-posts itself after 1000 ms only while the service is
     * playing, so the loop ends by itself after a pause or stop. refreshPlayerState starts it
     * again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int progress = audioService.getCurrentPosition();
                if (progress != -1) {
                    seekBar.setProgress(progress);
                    setTimeCurrent(TimeFormatter.format(progress));
                } else {
                    seekBar.setProgress(progress);
                    setTimeCurrent("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000L);
                }
            }
        }
    };
    /**
     * Shows the current playlist: the adapter is created on the first call and swapped to the new
     * list on later calls. It then restores the saved scroll row, tries the cache sync, and
     * decides whether to start playback.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            final PlaylistAdapter adapter = new PlaylistAdapter(
                    this, // context
                    this, // item click listener
                    this, // context menu listener
                    playlist,
                    R.layout.audio_list_row_audioplayer_1589215279_3163f51486);
            recyclerView.setAdapter(adapter);
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        startCacheSync();
        if (playlist != null && audioService != null) {
            // Example: autoPlayTrack 3 with the service stopped, or paused on some other list,
            // plays row 3. If the service is playing anything, or is paused on this list, nothing
            // starts, but the request is still dropped.
            if (autoPlayTrack >= 0) {
                final boolean playingCurrent = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingCurrent)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without refreshPending there is nothing more to do, and the flag stays false.
                if (!refreshPending) {
                    return;
                }
                final boolean playingCurrent = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingCurrent)) {
                    playTrack(0);
                }
            }
            refreshPending = false;
        }
    }
    /**
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync() {
        if (cacheSyncTask == null && audioService != null && cacheService != null && playlist != null) {
            // The task reads the playlist and both services straight from the activity, so it is
            // given a reference to it.
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = this;
            cacheSyncTask.execute();
        }
    }
    /**
     * Starts row index. The row becomes the playlist's current index, the playlist goes to the
     * service, and the play action is sent through startService with TRACK_INDEX so the service
     * keeps running past the binding. Nothing is sent unless the adapter has a row at that index
     * and the service is bound.
     */
    private void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (((adapter != null) ? adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Dropping the cached title view makes the next refreshPlayerState take the service's
            // now-playing text as the title.
            trackTitleView = null;
            // While no connection exists, the same intent is used to bind, and onServiceConnected
            // refreshes the views when the binding arrives.
            if (!playerConnected) {
                bindRequested = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerState();
            }
        }
    }
    @Override
    public final void onItemClick(final int index) {
        // Negative indexes, such as a row with no adapter position, are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }
    @Override
    public final void onCreateItemContextMenu(final ContextMenu contextMenu, final int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhone()) {
                contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }
    /**
     * Asks SetRingtoneService to install row index as the given RingtoneManager sound type. Checks
     * run in order: storage mounted, playlist present, item present, not a live stream, and a
     * phone for the ringtone type; the first failure shows a long toast and stops. The item, the
     * playlist folder and the type travel as extras.
     */
    private void setAsRingtone(final int index, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    final Intent setIntent = new Intent(this, SetRingtoneService.class);
                    setIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
                    setIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(setIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Only the three RingtoneManager types reach this from the callers shown; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }
    /**
     * True only when the service's playlist matches ours by Playlist.matches. Seeking,
     * previous/next routing and every broadcast in AudioServiceReceiver depend on it.
     */
    private boolean isPlayingCurrent() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }
    /**
     * A missing telephony service counts as a phone, so only a device that reports PHONE_TYPE_NONE
     * loses the ringtone option.
     */
    private boolean hasPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    /**
     * With autoHide set and our playlist in the service, play is hidden and pause shown; in every
     * other case the reverse. Callers pass isPlaying(), so a paused service shows play. The
     * buttons are looked up on first use and cached.
     */
    private void updatePlayPauseButtons(final boolean autoHide) {
        boolean hide = false;
        if (autoHide && isPlayingCurrent()) {
            hide = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (hide) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (hide) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * statusText is updated even when the view cannot be found, so saved state and the no_track
     * comparisons stay correct.
     */
    private void setTrackTitle(final String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    private void setTimeCurrent(final String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    private void setTimeTotal(final String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }
    /**
     * The seek bar goes to 0 and the label to 0:00; max and enabled state are left as they were.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }
    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }
    /**
     * Nothing happens until the current-time view has been looked up, since the blinker only
     * toggles that view.
     */
    private void stopBlinking() {
        if (blinker != null && timeCurrentView != null) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Syncs the player views with the service. The seek bar is looked up again on every call
     * because onStop drops it. When our playlist is in the service, the bar is enabled, sized to
     * the duration, positioned and given a listener; otherwise everything resets to zero and the
     * no_track title.
     */
    private void refreshPlayerState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrent()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when there is no cached title view, no status
                    // yet, or the status is the no_track text, so an error or stream title shown
                    // earlier is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int progress = audioService.getCurrentPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setTimeCurrent(TimeFormatter.format(progress));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    // A duration of -1 shows as 0:00 in the total label.
                    final int duration = audioService.getDuration();
                    setTimeTotal((duration != -1) ?
                            TimeFormatter.format(duration) : "0:00");
                    if (audioService.isPlaying()) {
                        // Restarts the one-second progress loop; it stops itself once playback
                        // stops.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is installed again on every call. Only user drags act: they seek
                // while our list is still current, and the label follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStartTrackingTouch(final SeekBar seekBar) {
                    }
                    @Override
                    public final void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                    @Override
                    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrent()) {
                                audioService.seekTo(progress);
                            }
                            setTimeCurrent(TimeFormatter.format(progress));
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setTimeCurrent("0:00");
                setTimeTotal("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                // Rows are redrawn so they no longer reflect a playing track from this list.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * OFF shows the repeat icon in the inactive tint, ONE_TRACK the repeat-one icon in the active
     * tint, ALL_TRACKS the repeat icon in the active tint; any other value falls back to the OFF
     * look.
     */
    private void updateRepeatIcon(final Playlist.RepeatMode mode) {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
    /**
     * The saved preference wins. getSavedRepeatMode returns null only when getPrefs does, and only
     * then do the playlist, the service and finally OFF supply the mode.
     */
    private Playlist.RepeatMode getRepeatMode() {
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
    private Playlist.RepeatMode getSavedRepeatMode() {
        final SharedPreferences prefs = getPrefs();
        // A missing key reads as OFF; a stored name that is not a RepeatMode makes valueOf throw.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }
    /**
     * Applies a repeat mode to the service and the playlist, updates the icon and persists it with
     * a synchronous commit. A null or empty message skips the toast, as the options menu does.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    /**
     * SHUFFLE only changes the tint and keeps whatever drawable the indicator already has; every
     * other mode sets the shuffle drawable in the inactive tint.
     */
    private void updateShuffleIcon(final Playlist.ShuffleMode mode) {
        final ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
    /**
     * Same order as getRepeatMode: the saved "PLAYLIST_MODE" preference, defaulting to SEQUENTIAL,
     * is used whenever the preferences exist.
     */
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
    private Playlist.ShuffleMode getSavedShuffleMode() {
        final SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }
    /**
     * Sets a shuffle mode on our playlist and the service's, shuffling both when it is SHUFFLE,
     * then updates the icon and persists the choice.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String toastMessage) {
        if (playlist != null) {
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
                // The service list is shuffled only when there is no local list or hasSameOrder
                // says its order differs from ours, so a list already in the new order is not
                // shuffled twice.
                if (playlist == null ? true : !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    /**
     * Called after connections and playlist loads, when the fallbacks in the two getters may give
     * new answers.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }
    /**
     * Shuffle and repeat modes live in this named file. getPreferences is kept separately for
     * the per-activity list position and player state.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", MODE_PRIVATE);
    }
    /**
     * Scrolls to the row stored under "listIndex" in the activity's own preferences, row 0 when
     * none is stored.
     */
    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }
    /**
     * Stores the first fully visible row; -1, returned when no row is fully visible, is stored as
     * 0. The playlist's playback state name and current index are stored too.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisible);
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
     * Picks the active tint and repaints the controls. -1 means no palette color, so the active
     * tint comes from the toolbar theme's text color. The inactive tint is the theme's secondary
     * text color, with the active tint as its fallback.
     */
    private void applyColorTheme(final int colorFromPalette) {
        if (colorFromPalette == -1) {
            final int styleId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (styleId != 0) {
                activeColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, styleId));
            }
        } else {
            activeColor = colorFromPalette;
        }
        inactiveColor = activeColor;
        final int styleId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (styleId != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, styleId), activeColor);
        }
        // Local variables here shadow the cached view fields, so those caches are left untouched.
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(activeColor);
        }
        TextView timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(activeColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        // Both indicators start in the inactive tint; updateShuffleIcon and updateRepeatIcon put
        // the active tint back for modes that are on.
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setTextColor(activeColor);
        }
    }
    /**
     * Null or empty messages are ignored. The Toast is built once with empty text and then reused.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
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
     * Before API 23 writing system settings needs no runtime grant, so this returns true there.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }
    /**
     * The same listener serves both buttons and tells them apart by which; back or an outside
     * touch reaches the cancel listener instead.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener clickListener,
                                   final DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }
    /**
     * Shown when system settings may not be written. OK opens the system write-settings screen for
     * this package, and onActivityResult resumes with requestPermissionFor. Cancel, back or any
     * other button clears the pending request.
     */
    private void requestWriteSettingsPermission(final int permissionType, final int position) {
        pendingPermissionType = permissionType;
        pendingPosition = position;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = -1;
                                pendingPosition = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent writeSettingsIntent =
                                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                writeSettingsIntent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                                startActivityForResult(writeSettingsIntent, REQUEST_WRITE_SETTINGS);
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPosition = -1;
                    }
                });
    }
    /**
     * Runs a sound action once storage may be written. When the permission is missing, a rationale
     * dialog or a direct request follows, with the action number as request code, and
     * onRequestPermissionsResult finishes the job. When it is granted, the action runs now.
     * Example: type 2, row 5, granted gives setAsRingtone(5, TYPE_NOTIFICATION).
     */
    private void requestPermissionFor(final int permissionType, final int position) {
        pendingPermissionType = permissionType;
        pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionType = -1;
                                        pendingPosition = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingPermissionType still equals permissionType here,
                                        // so the callback receives the action number as its
                                        // request code.
                                        ActivityCompat.requestPermissions(Audioplayer_1589215279_3163f51486.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(final DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPosition = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionType);
            return;
        }
        switch (permissionType) {
            case 1:
                setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        // Reached only on the granted path; the other paths return early and keep the pending
        // values for the callbacks.
        pendingPermissionType = -1;
        pendingPosition = -1;
    }
    /**
     * Ends a fetch and shows the info dialog. The task fields are cleared at once, and the dialog
     * work is posted to the handler because results may arrive from a background thread.
     */
    void showTrackInfo(final AudioItem item, final TrackResult result) {
        clearTrackInfo();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_TASK_PROGRESS);
                    // A null result or one equal by reference to TrackResult.empty() shows only
                    // the item's own title and description. Example: item title "A" with song
                    // title "B" gives "A", a blank line, then "B".
                    if (result != null && result != TrackResult.empty()) {
                        final String separator = System.getProperty("line.separator");
                        trackInfoTitle = (result.getSongTitle().length() > 0) ?
                                item.title + separator + separator + result.getSongTitle() : item.title;
                        // The stream statistics become one block: online or offline status,
                        // current and unique listeners, peak, maximum and bitrate, each on its own
                        // line.
                        trackInfoShoutcast = getString((result.status != 0) ?
                                R.string.metadata_status_online : R.string.metadata_status_offline) +
                                separator + getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners) +
                                separator + getString(R.string.metadata_peak_listeners,
                                result.peakListeners) +
                                separator + getString(R.string.metadata_max_listeners,
                                result.maxListeners) +
                                separator + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are cleared, so onPrepareDialog hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    // The dialog opens scrolled to the top.
                    resetTrackInfoScroll();
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }
    // The fetch is over: no task is running and no item is waiting for its info.
    void clearTrackInfo() {
        trackInfoTask = null;
        pendingItem = null;
    }
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }
    /**
     * True for a non-null value that differs from the last one reported through the stream callback.
     */
    private boolean isNewHtml(final String html) {
        return html != null && !html.equals(lastBadHtml);
    }
    /**
     * Requires a bound cache service, a non-empty file name and a file that exists on disk.
     */
    private boolean isCachedFileAvailable(final String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(fileName).exists();
    }
    // Hands the new playlist to the service, keeping the service's current track selected in it.
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // A service list already equal to ours only gets the playback state copied. A
                // service list that does not match the new one is left alone and nothing is handed
                // over.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when the item there is its current item.
                    // Otherwise the current item is looked up in the new list first by identity,
                    // then by uri. Example: a current item moved from row 4 to row 2 selects row
                    // 2; an item not found leaves the index as it was.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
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
     * Background reconciliation of cache entries with the playlist. doInBackground returns true
     * when it changed any entry, and onPostExecute then redraws the rows. The task is built
     * through startCacheSync and given the activity before execute.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1589215279_3163f51486 activity;
        @Override
        protected final Object doInBackground(final Object... params) {
            final Playlist currentPlaylist = activity.playlist;
            // The cache service is read once, so clearing the field on stop does not affect this run.
            final AudioCacheService cache = activity.cacheService;
            final AudioService player = activity.audioService;
            boolean result = false;
            if (currentPlaylist != null && cache != null) {
                // Both cache preferences are read once per run.
                final boolean cacheEnabled = CachePrefs.isCacheEnabled();
                final boolean autoDownload = CachePrefs.isAutoDownload();
                if (player != null) {
                    final boolean currentlyPlaying = currentPlaylist.matches(player.getPlaylist());
                    // When the service plays another list, items are compared with
                    // AudioItem.empty() instead of a real current item.
                    final AudioItem currentItem = currentlyPlaying ? player.getCurrentItem() : AudioItem.empty();
                    final int nItems = currentPlaylist.size();
                    result = false;
                    // isCancelled is checked before each item, so cancel(true) from onStop stops
                    // the loop between items.
                    for (int i = 0; i < nItems && !isCancelled(); ++i) {
                        final AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            final String key = item.uri;
                            final boolean isCurrentItem = item.isSameAs(currentItem);
                            if (cache.hasItem(key)) {
                                final CacheItem cacheItem = cache.getItem(key);
                                // An entry flagged as cached loses the flag when caching is off or
                                // its file is gone. Example: flag set but cache disabled clears
                                // the flag and marks the run as changed.
                                if (cacheItem.cached) {
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        cache.setItemFlag(key, false);
                                        result = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        cache.setItemFlag(key, true);
                                    } else {
                                        cache.setItemStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                                // The state comes from the entry read before the flag updates
                                // above.
                                final CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued entries start downloading, but
                                // only for cacheable items that are not live streams.
                                if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        cache.downloadFile(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING)
                                        && !(currentlyPlaying && isCurrentItem)) {
                                    cache.setItemStatus(key, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }
                            // Runs whether or not the cache already had an entry. A playing
                            // current item becomes STREAMING or PLAYING by isStreaming, a paused
                            // one PAUSED; other player states leave the entry as it is.
                            if (currentlyPlaying && isCurrentItem) {
                                if (player.isPlaying()) {
                                    if (player.isStreaming()) {
                                        cache.setItemStatus(key, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cache.setItemStatus(key, CacheItem.CacheState.PLAYING);
                                    }
                                    result = true;
                                } else if (player.isPaused()) {
                                    cache.setItemStatus(key, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound player only the flag and file checks run, with the same
                    // rules as the first loop; no play states change and nothing is queued for
                    // download.
                    final int nItems = currentPlaylist.size();
                    result = false;
                    for (int i = 0; i < nItems && !isCancelled(); ++i) {
                        final AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            final String key = item.uri;
                            if (cache.hasItem(key)) {
                                final CacheItem cacheItem = cache.getItem(key);
                                if (cacheItem.cached) {
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setItemFlag(key, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        cache.setItemFlag(key, true);
                                    } else {
                                        cache.setItemStatus(key, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                final AudioCacheService cacheService = activity.cacheService;
            }
            return result;
        }
        @Override
        protected final void onPostExecute(final Object result) {
            final Boolean b = (Boolean) result;
            if (!isCancelled() && b && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        @Override
        protected final void onCancelled() {
        }
    }
    /**
     * Builds the share text for an item. Example: title "T", artist "A", album "B" gives "T (A,
     * B)"; a remote item then gets a space and its uri. An item with no title uses its uri alone.
     * The text is always wrapped in the listening_to string, also when it is empty.
     */
    private String buildTitleText(final AudioItem item) {
        String itemTitle = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String text = title;
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (item.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
                itemTitle = text;
            } else if (item.uri != null && item.uri.length() > 0) {
                itemTitle = item.uri;
            }
        }
        String titleText = getString(R.string.listening_to, itemTitle);
        return titleText;
    }
    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis as
     * MAX_AGE_MILLISECS. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent loadIntent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1589215279_3163f51486_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }
    /**
     * Asks the manager to rebuild the list from the four track arrays and save it afterwards. An
     * empty playlist carrying the key, the current modes and this class name as id is handed to
     * the manager before the service starts. The refresh indicator runs until PLAYLIST_EXPANDED or
     * an ERROR_EXPANDING status hides it.
     */
    private void launchExpandPlaylist() {
        final Intent expandIntent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1589215279_3163f51486_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1589215279_3163f51486/playlist_31";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1589215279_3163f51486_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1589215279_3163f51486_track_files);
        expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1589215279_3163f51486_track_titles);
        expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1589215279_3163f51486_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1589215279_3163f51486_track_types);
        expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        showRefreshItem();
    }
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589215279_3163f51486_activity_title);
    }
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPosition != -1) {
                    requestPermissionFor(pendingPermissionType, pendingPosition);
                }
            } else {
                pendingPermissionType = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The manager saves the playlist handed to it through the static setter, so setCurrentPlaylist
     * must come before startService.
     */
    private void savePlaylist() {
        final Intent savePlaylistIntent =
                new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.action.SAVE",
                        null, this, Audioplayer_1589215279_3163f51486_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1589215279_3163f51486_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }
    @Override
    public void onClick(final View v) {
        if (v == null) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", ((playlist != null) ? playlist.getCurrentIndex() : 0));
                playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                startService(playIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingCurrent()) {
                final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(prevIntent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrent()) {
                final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(nextIntent);
            } else {
                if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK,
            // ALL_TRACKS, then back to OFF, with a toast for each step.
            final Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            final Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int index = menuItem.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(menuItem);
        }
        final int groupId = menuItem.getGroupId();
        // The progress dialog does the work: its onPrepareDialog reads pendingItem and starts the
        // fetch.
        if (groupId == 6) {
            if (playlist != null) {
                final AudioItem item = playlist.getItem(index);
                if (item != null) {
                    pendingItem = item;
                    showDialog(DIALOG_TASK_PROGRESS);
                }
            }
            return true;
        }
        boolean handled = false;
        switch (groupId) {
            // For the sound actions the write-settings step comes first on API 23 and above, then
            // the storage permission, before setAsRingtone runs.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestPermissionFor(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestPermissionFor(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestPermissionFor(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String textToSend = buildTitleText(item);
                            if (textToSend.length() == 0) {
                                textToSend = getString(R.string.listening_to,
                                        AppColors.getLabel(this, appLabelResId));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when the row is the current track of our playlist inside the
            // service.
            case 16:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean playing = playlist.matches(audioService.getPlaylist());
                        playing = playing && playlist.isCurrentIndex(index);
                        if (playing) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            final Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(playIntent);
                        }
                    }
                }
                break;
            case 17:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean playing = playlist.matches(audioService.getPlaylist());
                        playing = playing && playlist.isCurrentIndex(index);
                        if (playing) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            final Intent playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(playIntent);
                        }
                    }
                }
                break;
            // Resets the stored value kept for the row's uri to 0 in the cache service, and seeks
            // to 0 when the row is the service's current track. Rows redraw only when something
            // was done.
            case 18:
                if (audioService != null) {
                    if (playlist != null) {
                        boolean playing = playlist.matches(audioService.getPlaylist());
                        playing = playing && playlist.isCurrentIndex(index);
                        if (playing) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemInt(playlist.getUri(index), 0);
                            }
                            handled = true;
                        } else if (cacheService != null) {
                            cacheService.setItemInt(playlist.getUri(index), 0);
                            handled = true;
                        }
                        if (handled) {
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            // Download, then play. The play request is wrapped in a PendingIntent and given to the
            // cache. It carries the row, player type 0, playlist id, manager preferences name,
            // title and a nested PendingIntent that reloads the playlist file. Fresh request codes
            // from RequestCodes keep these PendingIntents from being matched to earlier ones.
            case 11:
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(index);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        final int requestId = RequestCodes.next();
                        final String title = item.title;
                        final Intent playIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1589215279_3163f51486_PlaylistManager.getPrefsName());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
                        }
                        final Intent loadPlaylistIntent =
                                Audioplayer_1589215279_3163f51486_PlaylistManager.buildLoadIntent(this, PLAYLIST_FILENAME);
                        final int loadReqCode = RequestCodes.next();
                        final PendingIntent loadPlaylistPendingIntent =
                                PendingIntent.getService(this,
                                        loadReqCode, loadPlaylistIntent, PendingIntent.FLAG_IMMUTABLE);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
                                loadPlaylistPendingIntent);
                        final PendingIntent playPendingIntent =
                                PendingIntent.getService(this, requestId, playIntent, PendingIntent.FLAG_IMMUTABLE);
                        if (playPendingIntent == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            break;
                        } else if (cacheService != null) {
                            cacheService.downloadWithOptions(item.uri, false, true, playPendingIntent);
                        } else {
                            final Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", playPendingIntent);
                            startService(downloadIntent);
                        }
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                }
                break;
            // Download only: the cache is called directly when bound, otherwise a DOWNLOAD intent
            // with AUTOPLAY false is sent.
            case 12:
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(index);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        if (cacheService == null) {
                            final Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            cacheService.downloadFile(item.uri);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service, so nothing happens while it is unbound.
            case 13:
                if (playlist != null && cacheService != null) {
                    final AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        cacheService.cancelDownload(item.uri);
                    }
                }
                break;
            // Delete goes to the bound cache directly, or through a DELETE intent when it is
            // unbound.
            case 19:
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        if (cacheService == null) {
                            final Intent deleteIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", item.uri);
                            startService(deleteIntent);
                        } else {
                            cacheService.deleteCachedFile(item.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1589215279_3163f51486_activity_title);
        final ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID lets the inflated controls keep the id given in their own layout.
            musicControlsStub.setInflatedId(View.NO_ID);
            final View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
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
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        final ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (appLabelResId == -1) {
            appLabelResId = AppColors.getDefault(this);
        }
        boolean resumeService = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pendingItem means a fetch was in flight, which makes the load below use a
            // zero age.
            resumeService = (pendingItem != null);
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
            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = getIntent();
        // The auto-play extra is read only on a fresh start, so recreation does not start playback
        // again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        refreshPending = false;
        if (!Audioplayer_1589215279_3163f51486_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this, // act
                    R.array.Audioplayer_1589215279_3163f51486_track_types,
                    R.array.Audioplayer_1589215279_3163f51486_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A fresh start loads with an age of 86400000 ms, one day. With the info dialog
                // open or a fetch pending, the age is 0.
                final boolean expired = !(showingTrackInfo || resumeService);
                loadPlaylist(expired ? 86400000L : 0L);
            } else {
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1589215279_3163f51486/playlist_31";
                final Playlist.PlaylistExpander loaded = expander.fromResources(this,
                        R.array.Audioplayer_1589215279_3163f51486_track_files,
                        R.array.Audioplayer_1589215279_3163f51486_track_titles,
                        R.array.Audioplayer_1589215279_3163f51486_track_descriptions,
                        R.array.Audioplayer_1589215279_3163f51486_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.id = getClass().getName();
                playlist = loaded.build();
                refreshList();
            }
        } else {
            // With the manager busy, the flags are worked out here only on a fresh start; after
            // recreation they come from the saved state.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(this,
                        R.array.Audioplayer_1589215279_3163f51486_track_types,
                        R.array.Audioplayer_1589215279_3163f51486_track_files);
                playlistExpandable = needRefreshAction;
            }
            if (Audioplayer_1589215279_3163f51486_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }
        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // Theme colors are used until onToolbarSwatchReady supplies palette colors.
        applyColorTheme(-1);
    }
    /**
     * Expanding the refresh item's action view shows progress. Before the menu exists, the request
     * is kept in startProgressPending for onCreateOptionsMenu.
     */
    private void showRefreshItem() {
        if (refreshItem != null) {
            startProgressPending = false;
            MenuItemCompat.expandActionView(refreshItem);
        } else {
            startProgressPending = true;
        }
    }
    /**
     * Collapses the refresh item's action view when it exists, and always clears the pending flag.
     */
    private void hideRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressPending = false;
    }
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                final LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(final DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_TASK_PROGRESS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling stops a running fetch, forgets the item and removes the dialog,
                    // so the next request builds a fresh one; with no task running, the cancel
                    // clears nothing.
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_TASK_PROGRESS);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                showRefreshItem();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListPosition();
                launchExpandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                processed = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                processed = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                processed = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                processed = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    processed = true;
                } else {
                    processed = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    processed = true;
                } else {
                    processed = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    processed = true;
                } else {
                    processed = false;
                }
                break;
            case R.id.share:
                String titleText = "";
                if (audioService == null || !audioService.hasTrack()) {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        titleText = buildTitleText(playlist.getCurrentItem());
                    }
                } else {
                    final String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        titleText = getString(R.string.listening_to, title);
                    }
                    final AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (titleText.length() > 0) {
                            titleText += " ";
                        }
                        titleText += currentItem.uri;
                    }
                }
                if (titleText.length() == 0) {
                    titleText = getString(R.string.listening_to,
                            AppColors.getLabel(this, appLabelResId));
                }
                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, titleText);
                startActivity(sendIntent);
                processed = true;
                break;
            default:
                processed = false;
                break;
        }
        return processed || super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each section (artist, album, year, stream, description) has a heading, a line
                // and a text; all three are shown when the text is non-empty and hidden otherwise.
                // An empty title shows track_has_no_title.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString(R.string.track_has_no_title));
                }
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descrHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descrLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descrText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descrHeading != null) {
                        descrHeading.setVisibility(View.VISIBLE);
                    }
                    if (descrLine != null) {
                        descrLine.setVisibility(View.VISIBLE);
                    }
                    if (descrText != null) {
                        descrText.setText(trackInfoDescription);
                        descrText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted because the new text is not laid out yet, so
                            // scrolling at once would land short.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descrHeading != null) {
                        descrHeading.setVisibility(View.GONE);
                    }
                    if (descrLine != null) {
                        descrLine.setVisibility(View.GONE);
                    }
                    if (descrText != null) {
                        descrText.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_TASK_PROGRESS:
                final AudioItem item = pendingItem;
                // With no pending item there is nothing to fetch. Removal of the dialog, with an
                // error toast, is posted rather than done inside this callback.
                if (item == null) {
                    if (handler != null) {
                        handler.post(new TrackInfoErrorTask(this));
                    }
                    break;
                }
                // Live streams go to StreamInfoTask. Other items use AssetInfoTask for packaged
                // assets and RemoteInfoTask otherwise. Each task's callback ends in showTrackInfo.
                if (item.type.isLiveStream()) {
                    // A stream whose uri equals the last value reported through the stream callback
                    // is not fetched again. The dialog then shows the item alone.
                    if (!isNewHtml(item.uri)) {
                        showTrackInfo(item, TrackResult.empty());
                        break;
                    }
                    pendingItem = item;
                    final StreamInfoTask task = new StreamInfoTask(new TrackResultListener(this, item));
                    trackInfoTask = task;
                    task.execute(item.uri);
                    break;
                } else {
                    pendingItem = item;
                    final InfoCallback infoCallback = new TrackInfoLoadedCallback(this, item);
                    if (item.isAsset()) {
                        final AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                        trackInfoTask = assetTask;
                        try {
                            String from = item.uri;
                            // A non-empty playlist folder prefixes the asset path. Example: folder
                            // "music" and uri "a.mp3" open "music/a.mp3".
                            if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
                                from = playlist.folder + "/" + from;
                            }
                            // openFd throws IOException for assets stored compressed. Any failure
                            // here closes the progress dialog and shows what the item itself
                            // holds.
                            assetTask.execute(getAssets().openFd(from));
                            break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Audioplayer_1589215279_3163f51486_ShowInfoRunnable(this, item));
                            }
                            break;
                        }
                    }
                    // Reached only for items that are not assets, since both asset paths break out
                    // of the switch.
                    final RemoteInfoTask remoteTask = new RemoteInfoTask(infoCallback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(item.uri);
                    break;
                }
            default:
                break;
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            final SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                MenuItem shuffleItem = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ?
                        submenu.findItem(R.id.shuffle_mode_off) : submenu.findItem(R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            final SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                MenuItem repeatItem;
                switch (repeatMode) {
                    case OFF:
                        repeatItem = submenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        repeatItem = submenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        repeatItem = submenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        repeatItem = submenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPosition = -1;
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus playlistStatus = Audioplayer_1589215279_3163f51486_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                launchExpandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the activity is being recreated with retained state; onPause clears it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!playerConnected && !bindRequested) {
            bindRequested = true;
            final Intent startIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside AudioService, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            broadcastManager.registerReceiver(cacheReceiver, filter);
        }
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        refreshPlayerState();
    }
    /**
     * Saves the list when it is expandable and the manager is not saving or expanding it.
     * Unbinding happens after a connection and also while a bind is pending. Cached views are
     * cleared, so the next start looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1589215279_3163f51486_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Cancelling and clearing the task lets the next onStart run a fresh sync.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (playerConnected || bindRequested) {
            unbindService(playerConnection);
            playerConnected = false;
            bindRequested = false;
        }
        // onStart binds the cache service on every start, so it is unbound here without a flag
        // check.
        unbindService(cacheConnection);
        cacheBound = false;
        cacheService = null;
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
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
        // Blinking stops and cached views are dropped so the next start looks them up again.
        stopBlinking();
        trackTitleView = null;
        seekBar = null;
        hideRefreshItem();
    }
    @Override
    protected void onToolbarSwatchReady(final int colorFromBitmap, final int colorFromPalette) {
        if (colorFromBitmap != -1) {
            toolbarColor = colorFromBitmap;
            final LinearLayout musicButtonContainer = (LinearLayout) findViewById(R.id.music_controls);
            if (musicButtonContainer != null) {
                musicButtonContainer.setBackgroundColor(toolbarColor);
            }
        }
        applyColorTheme(colorFromPalette);
    }
    @Override
    protected void onUserLeaveHint() {
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    /**
     * Applies the playlist manager's results. LOADED and EXPANDED take the manager's current
     * playlist, put the stored shuffle and repeat modes on it, sync the service and refresh the
     * list and icons. NOT_LOADED starts an expand from the resource arrays, and an ERROR_EXPANDING
     * status hides the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the local playlist is replaced; a service with no playlist
                // counts as playing ours, so it receives the new list.
                final boolean playingCurrent = (audioService != null &&
                        (audioService.getPlaylist() == null ? true : audioService.getPlaylist().matches(playlist)));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1589215279_3163f51486_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIcons();
                    // A loaded list is saved back at once; the expanded branch skips this because
                    // the expand request asks the manager to save after expanding.
                    savePlaylist();
                    if (playingCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    // The player views and the blinking state are brought in line with the new
                    // list.
                    refreshPlayerState();
                    final boolean audioPlaying = (audioService != null) && isPlayingCurrent();
                    if (audioPlaying && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                launchExpandPlaylist();
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean playingCurrent = (audioService != null &&
                        (audioService.getPlaylist() == null ? true : audioService.getPlaylist().matches(playlist)));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1589215279_3163f51486_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIcons();
                    if (playingCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                hideRefreshItem();
            } else if (!"com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev529041.app730842.Audioplayer_1589215279_3163f51486.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                if (status != null) {
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    /**
     * Registered for status-change, downloaded and deleted broadcasts from the cache; all three
     * are handled the same way.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A track's cache state changed, so the rows are redrawn.
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Mirrors AudioService broadcasts in the player views. Every broadcast is ignored while the
     * service's playlist does not match ours.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingCurrent()) {
                return;
            }
            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                // Preparing shows the now-playing text and the pause button and resets the time.
                // Stopped resets the bar and clears the title unless it is no_track. Playing
                // refreshes all views and restarts the progress loop. Paused shows the play button
                // and starts blinking. The rows are redrawn after every state.
                final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlayerState();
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
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are applied only once the seek bar has been looked up.
                if (seekBar != null) {
                    final int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(position);
                    setTimeCurrent(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text shows no_track. Text arriving while the service is stopped and a
                // title is shown blanks the title instead.
                String trackTitle = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = getString(R.string.no_track);
                } else {
                    if (audioService != null &&
                            audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                }
                setTrackTitle(trackTitle);
            } else if (!"com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
                // Error messages are shown in the title field; a missing message leaves the title
                // unchanged.
                final String error = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }
}
