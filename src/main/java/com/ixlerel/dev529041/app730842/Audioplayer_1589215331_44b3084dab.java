/*
 * Runs an audio playlist screen that binds to AudioService for playback and to AudioCacheService
 * for download state, and lists the tracks in a RecyclerView through PlaylistAdapter. The playlist
 * is either built at once from resource arrays or requested from the playlist manager service,
 * which loads, expands and saves it and answers by local broadcast to PlaylistManagerReceiver.
 * Playback commands mostly reach the service as intents passed to startService, and the service's
 * broadcasts drive the seek bar, time labels, title and play or pause button. The playlist field
 * and the two service references, set by the ServiceConnection callbacks after the binds in
 * onStart, are the state nearly every method reads, so most paths check them for null first.
 * Shuffle and repeat modes persist in shared preferences and are pushed to both the local and the
 * service playlist, and a CacheSyncTask reconciles cache entries with the playlist once both
 * services and a playlist are present.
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
 * Serves as its own listener for the transport buttons, for row clicks and for row context menus,
 * so the adapter created in refreshPlaylistAdapter calls back into onItemClick and
 * onCreateItemContextMenu here.
 */
public class Audioplayer_1589215331_44b3084dab extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Context-menu group ids. onCreateItemContextMenu adds each entry with the row position as its
     * item id, and onContextItemSelected switches on the group and uses that item id as the
     * playlist index, so every group id must stay distinct.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAYLIST_PLAY = 14;
    private static final int MENU_GROUP_PLAYLIST_RESUME = 15;
    private static final int MENU_GROUP_PLAYLIST_PAUSE = 16;
    private static final int MENU_GROUP_PLAYLIST_STOP = 17;
    private static final int MENU_GROUP_PLAYLIST_RESTART = 18;
    private static final int MENU_GROUP_DELETE = 19;

    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; the progress dialog
     * starts the track-info fetch and the track-info dialog shows its result.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult to resume a
     * ringtone request.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    private static boolean defaultFlag = true;

    int appLabelResId = -1;
    private int toolbarColor;

    /**
     * Ringtone request carried across permission dialogs and system screens: type 1 is ringtone, 2
     * notification and 3 alarm, -1 means nothing pending. The type also serves as the runtime
     * permission request code that onRequestPermissionsResult switches on.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    /**
     * Tints set by applyThemeColors: defaultIconColor for the transport buttons, times, title and
     * active mode icons, activeIconColor for mode indicators in their off state.
     */
    private int defaultIconColor = 0xDFFFFFFF;
    private int activeIconColor = 0xDFFFFFFF;

    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; it is saved
     * across rotation and compared against R.string.no_track to decide whether the title may be
     * overwritten.
     */
    private String statusText;

    /**
     * serviceBound is true once the playlist connection reports in, serviceBinding while a bind is
     * requested but not answered; together they stop onStart and playTrack from binding twice and
     * let onStop unbind only when a bind exists.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound;
    /**
     * These flags decide which context-menu entries onCreateItemContextMenu adds and are checked
     * again in onContextItemSelected; shareOnActionBar decides whether the share options item is
     * kept.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = false;
    private boolean shareOnActionBar = false;

    /**
     * Looked up lazily by updatePlayPauseButtons, which keeps exactly one of the two visible.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;

    /**
     * Current phase of the blink; the runnable flips it on every tick.
     */
    private boolean blinkVisible = false;

    // Blinks the current time while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // A tick shows the time on one call and hides it on the next; stopBlinking forces it
            // back to VISIBLE so it is never left hidden after the blink ends.
            if (currentTimeView != null) {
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
     * Cleared in onStop and found again by updatePlayerUi, so the progress updater and receivers
     * skip their work while it is null.
     */
    private SeekBar seekBar;
    /**
     * Built when the activity is constructed on the main thread, so runnables posted from task
     * callbacks run on the UI thread where dialogs may be changed.
     */
    private final Handler handler = new Handler();
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Local broadcast channel for all four receivers below; each receiver field is non-null
     * exactly while it is registered, from onStart to onStop.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * At most one reconciliation task per start: a non-null value keeps startCacheSync from
     * starting another, and onStop cancels and clears it.
     */
    private CacheSyncTask cacheTask;

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 when none; it is consumed
     * once, either in the playlist connection or in refreshPlaylistAdapter, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Scroll offset of the track-info dialog, read from its ScrollView when state is saved and
     * reapplied when the dialog is prepared.
     */
    int trackInfoScrollY;
    private View trackInfoView;

    /**
     * Texts shown by the track-info dialog; fillTrackInfo sets them, onPrepareDialog displays
     * them, and onSaveInstanceState keeps them so the dialog can be refilled after rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched and the task fetching it; a non-null pendingItem after
     * restore counts as an interrupted fetch, and both are cleared by clearTrackInfo or a cancel.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * Compared by isNewErrorHtml against a live stream's URI; only a different, non-null URI
     * starts a stream info task, otherwise empty info is shown at once.
     */
    volatile String lastErrorHtml;
    /**
     * True while the track-info dialog is meant to be on screen; the dialog's OK and cancel
     * handlers reset it.
     */
    boolean showingTrackInfo;

    /**
     * Set when the playlist connection is made and cleared only in onDestroy, so it can outlive
     * the binding between onStop and the next onStart.
     */
    private AudioService audioService;
    /**
     * Set by the cache connection and cleared in onStop; several context-menu actions fall back to
     * service intents when it is null.
     */
    private AudioCacheService audioCacheService;
    /**
     * The list shown on screen. It can become the very object the service plays, when the
     * connection adopts the service's matching playlist.
     */
    private Playlist playlist;
    private CacheLoader cacheLoader;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The refresh options item, kept only when needsRefresh is set; the spinner methods expand or
     * collapse its action view.
     */
    private MenuItem refreshItem;
    /**
     * Set when a spinner was requested before the options menu existed, so onCreateOptionsMenu
     * starts it once refreshItem is found; saved across rotation.
     */
    private boolean refreshSpinnerPending;
    /**
     * Keeps the refresh item in the options menu; set when the playlist is expandable.
     */
    private boolean needsRefresh;
    /**
     * True when the track resources need the playlist manager to expand them, which turns on
     * loading from file, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Request to start playback at index 0; an explicit autoPlayTrack wins over it and both are
     * cleared once handled.
     */
    private boolean autoPlayPending;

    private boolean retainingInstance;

    private int displayRotation = -1;

    /**
     * Shared by every instance of this screen because it is static.
     */
    private static AndromoActivity.ParentChecker parentCheck = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentCheck.isReachable(this, "material");
    }

    /**
     * Handles the AudioService binding made in onStart or playTrack and reconciles the local
     * playlist with the one the service already holds.
     */
    private ServiceConnection playlistConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is this app's ServiceBinder, whose serviceRef supplies the service; later
            // steps still check audioService for null before using it.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();

            serviceBound = true;
            // The UI is refreshed first so that, when the service is paused on this playlist, the
            // time label can start blinking at once.
            updatePlayerUi();
            if (audioService != null && isCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // If the service holds no tracks it takes the local list; if it holds a matching one,
            // the local side adopts the service's instance so the adapter shows the service's
            // current index. With a different list in the service nothing is swapped; autostart is
            // turned off in both handled cases.
            if (playlist != null && audioService != null) {
                final Playlist existing = audioService.getPlaylist();
                if (existing == null || existing.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else if (playlist.matches(existing)) {
                    playlist = existing;
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(existing);
                    }
                }

                // An explicit index from the launching intent wins over the pending request to
                // play from 0; both are cleared so autoplay fires only once.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);

                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            updateModeIcons();
            // The cache sync needs both services and a playlist, so whichever connection arrives
            // last is the one that actually starts it.
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Handles the AudioCacheService binding made in onStart; it is unbound again in onStop.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // Selects the shared cache file before anything reads items, then passes this screen's
            // own cache file name to requestMergeAndDelete, and only then lets the sync run.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.requestMergeAndDelete("Audioplayer_1589215331_44b3084dab_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The cache loader goes away along with the cache connection.
            cacheBound = false;
            cacheLoader = null;
        }
    };

    // Updates the seek bar and the current time every second while playing.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 1000 ms only while the service is playing, so the chain
            // ends by itself on pause or stop and updatePlayerUi restarts it. A position of -1
            // shows as 0:00.
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Reuses one Toast so quick taps replace the text instead of queueing several; null or empty
     * messages show nothing.
     */
    private void showToast(String msgText) {
        if (msgText != null && msgText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msgText);
                toast.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.play) {
            if (audioService == null) {
                return;
            }

            // Play hands the local playlist to the service and starts its play action at the
            // playlist's current index, or 0 with no playlist, with player type 0.
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

            startService(intent);

            getAnalyticsEventName();
            getActivityTitleForAnalytics();

        } else if (id == R.id.pause) {
            if (audioService == null) {
                return;
            }

            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);

        } else if (id == R.id.stop) {
            if (audioService == null) {
                return;
            }

            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);

        } else if (id == R.id.prev) {
            // When the service plays this playlist, previous and next go to the service; otherwise
            // only the local cursor moves and the rows are redrawn, so nothing starts playing.
            if (isCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);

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
            if (isCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);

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
            // Toggles between the two modes; any mode other than SEQUENTIAL turns shuffle off.
            Playlist.ShuffleMode mode = getShuffleMode();

            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }

        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = getRepeatMode();

            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the new
            // mode.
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
    public void onItemClick(int pos) {

        if (pos < 0) {
            return;
        }

        playTrack(pos);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int pos) {
        if (playlist == null || !playlist.isValidIndex(pos)) {
            return;
        }

        AudioItem item = playlist.getItem(pos);
        // Track info is offered only for a real item, whose title heads the menu; otherwise a
        // generic title is used.
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_GROUP_TRACK_INFO, pos, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled && hasTelephony()) { // no ringtone without telephony
            menu.add(MENU_GROUP_RINGTONE, pos, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(MENU_GROUP_NOTIFICATION, pos, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(MENU_GROUP_ALARM, pos, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(MENU_GROUP_SHARE, pos, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained first because the receivers registered in onStart depend on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589215331_44b3084dab_activity_title);

        // Inflates the music controls into the stub; with NO_ID as the inflated id, the inflated
        // root keeps the id from its own layout instead of taking the stub's.
        final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);

            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Each transport and mode button is wired to onClick; a button missing from the layout
        // simply stays unwired.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton buttonPrev = (ImageButton)findViewById(R.id.prev);
        if (buttonPrev != null) {
            buttonPrev.setOnClickListener(this);
        }
        ImageButton buttonNext = (ImageButton)findViewById(R.id.next);
        if (buttonNext != null) {
            buttonNext.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // Later methods call recyclerView.getAdapter() without a null check, so the layout must
        // contain R.id.recycler. Fixed size lets the list skip relayout when row contents change.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        if (appLabelResId == -1) {
            appLabelResId = AppColors.getDefault(this);
        }

        boolean resumingTrackInfo;
        // After rotation, the track-info state is restored; a saved pendingItem means a fetch was
        // cut off, so it is treated like an open track-info dialog when choosing the load age
        // below.
        if (savedInstanceState != null) {
            resumingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = resumingTrackInfo;
            lastErrorHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                resumingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved title is written back at once so the controls do not flash the default
            // text.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshSpinnerPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            resumingTrackInfo = false;
        }

        Intent intent = getIntent();
        // The autoplay extra is read only on first creation, so a rotation does not start the
        // track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is idle, the playlist is either requested from file, for expandable
        // track lists, or built synchronously from the four resource arrays.
        if (!Audioplayer_1589215331_44b3084dab_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1589215331_44b3084dab_track_types,
                    R.array.Audioplayer_1589215331_44b3084dab_track_files);

            if (playlistExpandable) {
                needsRefresh = true;

                // If showing track info immediately after a rotation, resume immediately regardless of freshness.
                long maxAgeMillis = 86400000L;
                if (showingTrackInfo || resumingTrackInfo) {
                    maxAgeMillis = 0;
                }

                loadPlaylist(maxAgeMillis);

            } else {
                // Builds the playlist in place from titles, files, descriptions and types, with
                // the saved shuffle and repeat modes and this class's name as id, and attaches it
                // to the list straight away.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Audioplayer_1589215331_44b3084dab/playlist_32";
                builder = builder.fromResources(
                                this,
                                R.array.Audioplayer_1589215331_44b3084dab_track_files,
                                R.array.Audioplayer_1589215331_44b3084dab_track_titles,
                                R.array.Audioplayer_1589215331_44b3084dab_track_descriptions,
                                R.array.Audioplayer_1589215331_44b3084dab_track_types);

                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();

                builder.id = getClass().getName();

                playlist = builder.build();

                refreshPlaylistAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                needsRefresh = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1589215331_44b3084dab_track_types,
                        R.array.Audioplayer_1589215331_44b3084dab_track_files);
                playlistExpandable = needsRefresh;
            }
            // A running expansion gets its spinner back. If the menu does not exist yet, the
            // request is deferred through refreshSpinnerPending.
            if (Audioplayer_1589215331_44b3084dab_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);

        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 takes the icon colour from the toolbar theme; onToolbarSwatchReady later repeats this
        // with the swatch's text colour.
        applyThemeColors(-1);
    }

    /**
     * True only for a non-null value that differs from lastErrorHtml; while lastErrorHtml is null,
     * every non-null value counts as new.
     */
    private boolean isNewErrorHtml(String newHtml) {
        return newHtml != null && !newHtml.equals(lastErrorHtml);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the scroll position and playlist state while the screen leaves the foreground, so
     * restoreListPosition can scroll back.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();

        retainingInstance = false;
    }

    /**
     * Tear-down order matters: the playlist is saved while it is still set, the cache task is
     * cancelled before the services are unbound so it stops using them, and receivers are removed
     * so no broadcast updates a stopped screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is written to file unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audioplayer_1589215331_44b3084dab_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistToFile();
            }
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound || serviceBinding) {
            unbindService(playlistConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        unbindService(cacheConnection);
        cacheBound = false;
        audioCacheService = null;

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (cacheReceiver != null) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        stopBlinking();

        // Dropping the cached views makes setTrackTitle and updatePlayerUi look them up again
        // after the next start.
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastErrorHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is taken only while the dialog is showing; otherwise no offset is
        // written and onCreate falls back to 0.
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

        outState.putBoolean("StartProgressWhenActionReady", refreshSpinnerPending);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1589215331_44b3084dab_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();

            } else if (status == PlaylistStatus.SAVED) {
                final long ttl = 86400000L;
                loadPlaylist(ttl);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
            // the service when it is not running.
            Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

            bindService(intent, playlistConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound beside AudioService, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Listens for state, now-playing text, position, track and error broadcasts;
        // AudioServiceReceiver drops all of them unless the service plays this playlist.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            broadcastManager.registerReceiver(cacheReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Before the connection arrives, audioService may still be null, so this shows the
        // no-track state until the connection refreshes it.
        updatePlayerUi();
    }

    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;

        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589215331_44b3084dab_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    private static String getAnalyticsEventName() {
        String activityType = "Audio";
        return activityType.toLowerCase() + "_event";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareOnActionBar) {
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

        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinnerPending) {
                startRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();

                int id = (mode == Playlist.ShuffleMode.SEQUENTIAL)
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;

                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();

                // Starts at the off entry so an unmatched mode still checks something.
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }

                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh: {
                // Refresh stores the scroll position first, then re-expands the playlist through
                // the manager, which also shows the spinner.
                saveListPosition();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }

            case R.id.repeat_mode_off: {
                // Repeat entries count as handled only when a playlist exists; otherwise the base
                // class gets the item.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }

            case R.id.share: {
                // Share text comes from the service's now-playing text, unless it is the no-track
                // text, with a remote item's URI appended; without a service track it describes
                // the local current item; an empty result falls back to the app label.
                String nowPlaying = "";

                if (audioService != null && audioService.hasTrack()) {
                    String subject = audioService.getNowPlayingText();
                    if (subject != null && subject.length() > 0) {
                        if (!subject.equals(getString(R.string.no_track))) {
                            nowPlaying = getString(R.string.listening_to, subject);
                        }
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null &&  audioItem.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying = nowPlaying + " ";
                        }
                        nowPlaying = nowPlaying + audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = getNowPlayingText(playlist.getCurrentItem());
                }

                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                }

                // Sends plain text through ACTION_SEND so the user picks the app that receives it.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);

                startActivity(shareIntent);

                handled = true;
                break;
            }

            case R.id.stop: {
                // Stop counts as handled even when no service is bound.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        Intent intent = null;
        switch (item.getGroupId()) {
            // Only records the item and shows the progress dialog; onPrepareDialog starts the
            // actual fetch.
            case MENU_GROUP_TRACK_INFO: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            }

            // Setting a sound is two-step: on API 23 and later the write-settings permission is
            // asked first, then storage permission via requestRingtonePermission, which ends in
            // setRingtone. Types 1, 2 and 3 mean ringtone, notification and alarm.
            case MENU_GROUP_RINGTONE: {
                if (ringtoneEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(1, itemId);
                    } else {
                        requestRingtonePermission(1, itemId);
                    }
                }
                break;
            }

            case MENU_GROUP_NOTIFICATION: {
                if (notificationEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(2, itemId);
                    } else {
                        requestRingtonePermission(2, itemId);
                    }
                }
                break;
            }

            case MENU_GROUP_ALARM: {
                if (alarmEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(3, itemId);
                    } else {
                        requestRingtonePermission(3, itemId);
                    }
                }
                break;
            }

            case MENU_GROUP_SHARE: {
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String nowPlaying = getNowPlayingText(audioItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);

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
            }

            // Download-and-play skips missing, non-cacheable and live-stream items. It builds a
            // play PendingIntent for AudioService carrying the track index, player type, playlist
            // id, manager prefix, title and a nested PendingIntent that loads the saved playlist
            // file, and hands it over with the download.
            case MENU_GROUP_DOWNLOAD_PLAY: {
                if (playlist == null) {
                    break;
                }

                final AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem == null || !audioItem.isCacheable() || audioItem.type.isLiveStream()) {
                    break;
                }

                // Fresh request codes keep getService from returning an older PendingIntent with
                // stale extras, since extras do not count when PendingIntents are matched.
                final int playIntentRequestCode = RequestCodes.next();
                String title = audioItem.title;

                Intent playIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
                playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", itemId);
                playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                if (playlist != null) {
                    playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", playlist.id);
                }
                playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
                        Audioplayer_1589215331_44b3084dab_PlaylistManager.getPrefix());
                if (title != null && !title.isEmpty()) {
                    playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
                }
                Intent loadIntent = Audioplayer_1589215331_44b3084dab_PlaylistManager.newLoadIntent(this,
                        "Audioplayer_1589215331_44b3084dab_playlist.json");
                playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));

                PendingIntent playPendingIntent = PendingIntent.getService(this, playIntentRequestCode, playIntent, PendingIntent.FLAG_IMMUTABLE);
                if (playPendingIntent == null) {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    break;
                }

                // With the cache service bound the request goes straight to it; otherwise a
                // DOWNLOAD intent carries the URI, autoplay true and the play PendingIntent.
                if (audioCacheService != null) {
                    audioCacheService.downloadWithOptions(audioItem.uri, false, true, playPendingIntent);
                } else {
                    intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                    intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                    intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", playPendingIntent);
                    startService(intent);
                }

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }

            // Plain download follows the same eligibility rules and falls back to a DOWNLOAD
            // intent with autoplay false when the cache service is not bound.
            case MENU_GROUP_DOWNLOAD: {
                if (playlist == null) {
                    break;
                }

                AudioItem audioItem = playlist.getItem(itemId);

                if (audioItem == null || !audioItem.isCacheable() || audioItem.type.isLiveStream()) {
                    break;
                }

                if (audioCacheService != null) {
                    audioCacheService.downloadFile(audioItem.uri);
                    break;
                }

                intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                startService(intent);
                break;
            }

            // Cancelling needs the bound cache service; without it the request is silently
            // dropped.
            case MENU_GROUP_CANCEL_DOWNLOAD: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }

            case MENU_GROUP_PLAYLIST_PLAY:
            case MENU_GROUP_PLAYLIST_RESUME: {
                playTrack(itemId);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }

            // Pause and stop act only when the service plays this playlist and the row is its
            // current track; any other row is ignored.
            case MENU_GROUP_PLAYLIST_PAUSE: {
                if (audioService == null || playlist == null) {
                    break;
                }

                final boolean idsMatch = playlist.matches(audioService.getPlaylist());
                if (!idsMatch || !playlist.isCurrentIndex(itemId)) {
                    break;
                }

                audioService.startIndex = 0;
                audioService.setAutoStart(false);

                intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
                break;
            }

            case MENU_GROUP_PLAYLIST_STOP: {
                if (audioService == null || playlist == null) {
                    break;
                }

                final boolean idsMatch = playlist.matches(audioService.getPlaylist());
                if (!idsMatch || !playlist.isCurrentIndex(itemId)) {
                    break;
                }

                audioService.startIndex = 0;
                audioService.setAutoStart(false);

                intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
                break;
            }

            // For the current track of the playing list, restart seeks to 0 and also zeroes the
            // cache service's stored integer for that URI; for any other row only that stored
            // integer is zeroed. Rows are redrawn only when something was done.
            case MENU_GROUP_PLAYLIST_RESTART: {
                if (audioService == null || playlist == null) {
                    break;
                }

                boolean handled = false;

                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);

                    audioService.seekTo(0);

                    if (audioCacheService != null) {
                        audioCacheService.setItemInt(playlist.getUri(itemId), 0);
                    }

                    handled = true;

                } else if (audioCacheService != null) {
                    audioCacheService.setItemInt(playlist.getUri(itemId), 0);

                    handled = true;
                }

                if (handled) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            // Deletes the cached file for the item directly, or through a DELETE intent when the
            // cache service is not bound.
            case MENU_GROUP_DELETE: {
                if (playlist == null) {
                    break;
                }

                AudioItem audioItem = playlist.getItem(itemId);

                if (audioItem == null) {
                    break;
                }

                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(audioItem.uri);
                    break;
                }

                intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                startService(intent);
                break;
            }

            default: {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;

            case DIALOG_PROGRESS: {
                // The progress dialog is indeterminate; cancelling it stops a running fetch and
                // removes the dialog so the next showDialog builds a fresh one.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing title shows a placeholder text instead of a blank line.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                setInfoSection(trackInfoView.findViewById(R.id.artist_heading),
                        trackInfoView.findViewById(R.id.artist_line),
                        (TextView) trackInfoView.findViewById(R.id.artist_text),
                        trackInfoArtist);

                setInfoSection(trackInfoView.findViewById(R.id.album_heading),
                        trackInfoView.findViewById(R.id.album_line),
                        (TextView) trackInfoView.findViewById(R.id.album_text),
                        trackInfoAlbum);

                setInfoSection(trackInfoView.findViewById(R.id.year_heading),
                        trackInfoView.findViewById(R.id.year_line),
                        (TextView) trackInfoView.findViewById(R.id.year_text),
                        trackInfoYear);

                setInfoSection(trackInfoView.findViewById(R.id.shoutcast_heading),
                        trackInfoView.findViewById(R.id.shoutcast_line),
                        (TextView) trackInfoView.findViewById(R.id.shoutcast_text),
                        trackInfoShoutcast);

                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                setInfoSection(trackInfoView.findViewById(R.id.description_heading),
                        trackInfoView.findViewById(R.id.description_line),
                        descriptionText,
                        trackInfoDescription);

                // The scroll is restored in a posted runnable so it runs after the dialog has laid
                // out its text; only a non-empty description gets it.
                if (trackInfoDescription != null && trackInfoDescription.length() > 0 && descriptionText != null) {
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
            }

        } else if (id == DIALOG_PROGRESS) {
            // Live streams use a StreamInfoTask when their URI passes isNewErrorHtml and otherwise
            // go straight to empty info; assets use an AssetInfoTask; every other item uses a
            // RemoteInfoTask.
            final AudioItem requestedItem = pendingItem;
            if (requestedItem != null) {
                if (requestedItem.type.isLiveStream()) {
                    if (isNewErrorHtml(requestedItem.uri)) {
                        pendingItem = requestedItem;
                        StreamInfoTask shoutcastTask = new StreamInfoTask(new Audioplayer_1589215331_44b3084dab_ResultListener(this, requestedItem));
                        pendingTask = shoutcastTask;
                        shoutcastTask.execute(new String[]{requestedItem.uri});
                        return;
                    }
                    showTrackInfo(requestedItem, TrackResult.empty());
                    return;
                }

                pendingItem = requestedItem;
                // The callback clears the pending state before swapping dialogs. Title and
                // description always come from the item.
                InfoCallback metadataListener = new Audioplayer_1589215331_44b3084dab_InfoCallback(this, requestedItem);

                if (requestedItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
                    pendingTask = assetTask;
                    try {
                        String fileName = requestedItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // The asset path joins the playlist folder and the item URI: folder
                        // "audio" and URI "a.mp3" give "audio/a.mp3", while a null or empty folder
                        // leaves just "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        pendingTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Audioplayer_1589215331_44b3084dab_ShowInfoRunnable(this, requestedItem));
                        }
                        return;
                    }
                }

                RemoteInfoTask uriTask = new RemoteInfoTask(metadataListener);
                pendingTask = uriTask;
                uriTask.execute(new String[]{requestedItem.uri});
                return;
            }

            // With no pending item there is nothing to fetch, so the progress dialog is removed on
            // the next main-thread turn, with an error toast.
            if (handler != null) {
                handler.post(new Audioplayer_1589215331_44b3084dab_ToastRunnable(this));
            }
        }
    }

    /**
     * Shows the heading, divider and text together when the value is non-empty and hides all three
     * otherwise; for example an empty year hides the whole year block. Missing views are skipped.
     */
    private void setInfoSection(View heading, View line, TextView text, String value) {
        if (value != null && value.length() > 0) {
            if (heading != null) {
                heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
                line.setVisibility(View.VISIBLE);
            }
            if (text != null) {
                text.setText(value);
                text.setVisibility(View.VISIBLE);
            }
        } else {
            if (heading != null) {
                heading.setVisibility(View.GONE);
            }
            if (line != null) {
                line.setVisibility(View.GONE);
            }
            if (text != null) {
                text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the pending fetch at once on the calling thread, then on the main thread removes the
     * progress dialog, fills the fields, resets the scroll so a new track starts at the top, and
     * shows the track-info dialog. Called from the fetch callbacks and runnables in this package.
     */
    void showTrackInfo(final AudioItem item, final TrackResult metadata) {
        clearTrackInfo();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS);
                    fillTrackInfo(item, metadata);
                    resetTrackInfoScroll();
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewErrorHtml(item.uri);
                }
            });
        }
    }

    // The fetch is over: no task is pending and no item is waiting for its info.
    void clearTrackInfo() {
        pendingTask = null;
        pendingItem = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * With real metadata the title is the item title, a blank line, then the song title, and the
     * stream section lists online status, current and unique listeners, peak and max listeners and
     * bitrate, one per line. Only the exact instance returned by TrackResult.empty() counts as no
     * metadata. Artist, album and year are always emptied, so those sections stay hidden.
     */
    private void fillTrackInfo(AudioItem item, TrackResult metadata) {
        String shoutcastText;
        if (metadata != null && metadata != TrackResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle()
                    : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(metadata.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.currentListeners, metadata.uniqueListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, metadata.peakListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, metadata.maxListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.bitrate)).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * With -1 the icon colour comes from the toolbar
     * theme, and a theme id of 0 keeps the previous colour. Transport buttons, times and title use
     * defaultIconColor. The shuffle and repeat indicators use activeIconColor, which is blended
     * with the theme when there is one.
     */
    private void applyThemeColors(int themeColor) {
        if (themeColor == -1) {
            final int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                defaultIconColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, toolbarTheme));
            }
        } else {
            defaultIconColor = themeColor;
        }

        activeIconColor = defaultIconColor;

        final int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            activeIconColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, toolbarTheme), defaultIconColor);
        }

        // Each view is looked up and tinted separately, so a layout lacking one of them still
        // works.
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleTextView = (TextView) findViewById(R.id.track_title);
        if (trackTitleTextView != null) {
            trackTitleTextView.setTextColor(defaultIconColor);
        }

        TextView currentTimeTextView = (TextView) findViewById(R.id.time_current);
        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(defaultIconColor);
        }

        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeTextView = (TextView) findViewById(R.id.time_total);
        if (totalTimeTextView != null) {
            totalTimeTextView.setTextColor(defaultIconColor);
        }
    }

    /**
     * A named preferences file holds shuffle and repeat, while list position uses getPreferences,
     * which is tied to this activity class.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The manager takes the playlist from its static current-playlist slot, so the slot is set
     * before the SAVE intent is sent.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.action.SAVE", null, this, Audioplayer_1589215331_44b3084dab_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589215331_44b3084dab_playlist.json");
        Audioplayer_1589215331_44b3084dab_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, restores the scroll
     * position, consumes any autoplay request, then tries to start the cache sync.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1589215331_44b3084dab));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so this reads isStopped() || (isPaused() &&
                // !isCurrentPlaylist). The autoplay request is consumed even when it does not
                // fire.
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
                autoPlayPending = false;

            } else if (autoPlayPending) {
                // Same start rule as for an explicit index, playing from index 0; the request is
                // cleared whether or not playback starts.
                boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
                    playTrack(0);
                }

                autoPlayPending = false;
            }
        }

        startCacheSync();
    }

    /**
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync() {
        if (cacheTask == null && audioService != null && audioCacheService != null && playlist != null) {
            cacheTask = new CacheSyncTask();
            cacheTask.owner = this;
            cacheTask.execute();
        }
    }

    /**
     * Builds "title (album, artist, year)", leaving out missing parts and the parentheses when all
     * are missing. For example, title T, artist A and year Y give "T (A, Y)". Remote items get
     * their URI appended. An item without a title uses its URI. The result is always passed
     * through R.string.listening_to, even when trackText is empty.
     */
    private String getNowPlayingText(AudioItem item) {
        String trackText = "";
        if (item != null && item.title != null && item.title.length() > 0) {
            String albumText = item.album;
            String artistText = item.artist;
            String yearText = item.year;

            final boolean hasAlbum = albumText != null && albumText.length() > 0;
            final boolean hasArtist = artistText != null && artistText.length() > 0;
            final boolean hasYear = yearText != null && yearText.length() > 0;

            trackText = item.title;
            if (hasAlbum || hasArtist || hasYear) {
                trackText = trackText + " (";

                if (hasAlbum) {
                    trackText = trackText + albumText;

                    if (hasArtist) {
                        trackText = trackText + ", " + artistText;
                    }

                    if (hasYear) {
                        trackText = trackText + ", " + yearText;
                    }

                } else if (hasArtist) {
                    trackText = trackText + artistText;

                    if (hasYear) {
                        trackText = trackText + ", " + yearText;
                    }

                } else if (hasYear) {
                    trackText = trackText + yearText;
                }

                trackText = trackText + ")";
            }

            if (item.isRemote()) {
                if (trackText.length() > 0) {
                    trackText = trackText + " ";
                }
                trackText = trackText + item.uri;
            }

        } else if (item != null && item.uri != null && item.uri.length() > 0) {
            trackText = item.uri;
        }

        return getString(R.string.listening_to, trackText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Applies the mode to the service and the local playlist, updates the icon, commits it
     * synchronously to preferences, and shows the message only when one is given; menu entries
     * pass null so no toast appears.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Reads the saved mode name, OFF when none is stored; Enum.valueOf throws
     * IllegalArgumentException for a stored name that is not a RepeatMode.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getAudioPrefs();
        return prefs != null
                ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    /**
     * Preferences always win; the playlist, service and OFF fallbacks apply only when
     * loadRepeatMode returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();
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

    /**
     * OFF shows the plain repeat icon in activeIconColor; ONE_TRACK shows the repeat-one icon and
     * ALL_TRACKS the plain icon, both ending in defaultIconColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon == null) {
            return;
        }

        switch (mode) {
            case OFF: {
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIcon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }

            case ONE_TRACK: {
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatIcon.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }

            case ALL_TRACKS: {
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIcon.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                repeatIcon.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }

            default: {
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIcon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }
        }
    }

    /**
     * The local list is shuffled first. The service's list is shuffled separately only when it
     * does not have the local one's order, so a single shared list is not shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String msg) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }

        // The icon and stored mode change even when neither playlist exists.
        updateShuffleIcon(mode);

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Reads the saved mode name, SEQUENTIAL when none is stored; Enum.valueOf throws
     * IllegalArgumentException for an unknown stored name.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getAudioPrefs();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Preferences always win; the playlist, service and SEQUENTIAL fallbacks apply only when
     * loadShuffleMode returns null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleMode();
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
     * SHUFFLE only retints with defaultIconColor and keeps the current drawable; SEQUENTIAL and
     * any other value reset the drawable and use activeIconColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon == null) {
            return;
        }

        switch (mode) {
            case SEQUENTIAL: {
                shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIcon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }

            case SHUFFLE: {
                shuffleIcon.setColorFilter(defaultIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }

            default: {
                shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIcon.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
                return;
            }
        }
    }

    /**
     * Redraws both mode indicators from the stored modes, used after the service connects and
     * after a playlist arrives.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Scrolls back to the first row stored by saveListPosition, or to row 0 when nothing was
     * stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible (-1), together with
     * the playlist's playback state name and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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
     * True only when both the service and a playlist exist and the service's playlist matches the
     * local one; many UI paths act only in that case.
     */
    private boolean isCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Before API 23 there is no write-settings permission to ask for, so it counts as granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE rules it out.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean cachedFileExists(String fileName) {
        // False without a cache service or a file name. Otherwise it checks the file on disk.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(fileName).exists();
    }

    /**
     * Hands a freshly loaded or expanded list to the service. If the service holds a list that is
     * not equal to the local one but matches the loaded one, its current position is carried over;
     * a service list matching neither leaves the service untouched.
     */
    private void syncServicePlaylist(Playlist loadedList) {
        if (audioService != null && loadedList != null) {
            final Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                if (!serviceList.isEqualTo(playlist)) {
                    if (!serviceList.matches(loadedList)) {
                        return;
                    }

                    // The service list's index is kept when its item is the service's current
                    // item; otherwise the item is looked up in the loaded list, first as an item,
                    // then by URI. For example, if the playing track moved from index 3 to 5 after
                    // expansion, indexOf yields 5.
                    int currentIndex = serviceList.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(serviceList.getItem(currentIndex), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = loadedList.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = loadedList.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // An index not valid in the loaded list, such as -1, leaves the loaded list's
                    // own current index unchanged.
                    if (loadedList.isValidIndex(currentIndex)) {
                        loadedList.setCurrentIndex(currentIndex);
                    }
                }

                // The loaded list takes over the service's playback state before it replaces the
                // service's list.
                loadedList.playbackState = audioService.getState();
            }

            audioService.setPlaylist(loadedList);
            audioService.startIndex = 0;
        }
    }

    /**
     * Finds the seek bar again on every call and stops when the layout has none. When the service
     * plays this playlist it shows the live position, duration, title and button state; otherwise
     * it resets everything to the no-track state and redraws the rows.
     */
    private void updatePlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        if (audioService != null && isCurrentPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                // The service's now-playing text replaces the title only when no title view is
                // known yet, no title was set, or the title is the no-track text, so an error or
                // custom title set by a broadcast is not overwritten.
                if (trackTitleView == null || statusText == null
                        || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getCurrentPosition();
                String currentTime;
                if (position != -1) {
                    seekBar.setProgress(position);
                    currentTime = TimeFormatter.format(position);
                } else {
                    seekBar.setProgress(0);
                    currentTime = "0:00";
                }
                setCurrentTime(currentTime);

                // A duration of -1 shows as 0:00.
                int duration = audioService.getDuration();
                setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }

            // Replaced on every call; user drags seek the service only while it plays this
            // playlist, but the time label follows the drag either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });

            updatePlayPauseButtons(audioService.isPlaying());
            return;
        }

        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTime("0:00");
        setTotalTime("0:00");
        setTrackTitle(getString(R.string.no_track));
        stopBlinking();

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pause shows only when playing and the service plays this playlist; in every other case play
     * shows, so exactly one of the two is visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isCurrentPlaylist();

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
     * The time and title views are looked up once and cached; onStop clears the title view so it
     * is found again later.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // The text is recorded even when the view cannot be found, so it can be saved and
        // reapplied later.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Does nothing until the time view is known; otherwise it stops the timer and leaves the time
     * visible whatever phase the blink was in.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registered in onStart for AudioService broadcasts; every broadcast is dropped unless the
     * service plays this playlist, so another screen's playback does not touch these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name, since Enum.valueOf throws for an
                // unknown or missing name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Playing: {
                        updatePlayerUi();
                        updatePlayPauseButtons(true);

                        stopBlinking();

                        break;
                    }

                    case Paused: {
                        updatePlayPauseButtons(false);

                        startBlinking();

                        break;
                    }

                    // Stopped resets the bar and time, shows play, ends the blink, and blanks the
                    // title unless it already shows the no-track text.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");

                        updatePlayPauseButtons(false);

                        stopBlinking();

                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;
                    }

                    // While preparing, the pause button shows early and the bar and time reset for
                    // the new track.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        stopBlinking();

                        // reset progressbar

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");

                        break;
                    }

                    default:
                        break;
                }

                // Rows are redrawn after every state change so the list can reflect the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are skipped while the seek bar is not known, for example
                // between onStop and the next update.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }

            } else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes the no-track text. With the service stopped, any non-empty
                // text is replaced by an empty title unless the current title is the no-track
                // text.
                String text = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
                if (text != null && text.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                } else {
                    text = getString(R.string.no_track);
                }

                setTrackTitle(text);

            } else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
                // An error without a message is ignored; otherwise the message takes the title's
                // place.
                String message = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                if (message == null) {
                    return;
                }

                setTrackTitle(message);
            }
        }
    }

    /**
     * Moves the local cursor first, so the row changes even when playback cannot start. With a
     * missing item or no service it stops there; otherwise the service gets this playlist and a
     * play intent for the index.
     */
    private void playTrack(int pos) {

        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(pos) : null;
        if (item == null || audioService == null) {
            return;
        }

        audioService.setPlaylist(playlist);
        audioService.startIndex = 0;
        audioService.setAutoStart(false);

        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", pos);

        startService(intent);

        // Cleared so the next title update looks the view up again.
        trackTitleView = null;

        // If the service is not bound yet, the same play intent is used to bind it and the
        // connection refreshes the UI; otherwise the UI is refreshed at once.
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, playlistConnection, Context.BIND_AUTO_CREATE);
        } else {
            updatePlayerUi();
        }
    }

    /**
     * Seeds the manager's current-playlist slot with an empty playlist carrying this screen's key,
     * id and modes, then asks it to expand the four resource arrays and save the result; the
     * answer arrives as PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589215331_44b3084dab_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Audioplayer_1589215331_44b3084dab/playlist_32";

        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();

        builder.id = getClass().getName();

        Audioplayer_1589215331_44b3084dab_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589215331_44b3084dab_track_files);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589215331_44b3084dab_track_titles);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589215331_44b3084dab_track_descriptions);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589215331_44b3084dab_track_types);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589215331_44b3084dab_playlist.json");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startRefreshSpinner();
    }

    /**
     * Asks the playlist manager to load the playlist from file.
     *
     * @param maxAgeMillis maximum age in milliseconds.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1589215331_44b3084dab_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589215331_44b3084dab_playlist.json");
        // The manager compares the saved file's age with this limit; onCreate passes 0 when track
        // info is on screen and 86400000 ms otherwise.
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * Registered in onStart for cache status, download and delete broadcasts.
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
     * With the menu built, the refresh item's action view is expanded at once; otherwise the
     * request is kept in refreshSpinnerPending for onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            refreshSpinnerPending = false;
        } else {
            refreshSpinnerPending = true;
        }
    }

    /**
     * Clears any deferred request too, so a stopped spinner does not reappear when the menu is
     * built later.
     */
    private void stopRefreshSpinner() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshSpinnerPending = false;
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException, so callers pass only those.
     */
    private String getRingtoneTypeName(int type) {
        String msg;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                msg = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                msg = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                msg = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return msg;
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the which argument; dismissing
     * the dialog goes to the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Records the request, then, without storage permission, either explains first or asks at once
     * with the type as request code, and onRequestPermissionsResult finishes the job. With
     * permission already granted the sound is set now and the request cleared.
     */
    private void requestRingtonePermission(int type, int index) {
        pendingPermissionType = type;
        pendingTrackIndex = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1589215331_44b3084dab.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        return;

                                    default:
                                        pendingPermissionType = -1;
                                        pendingTrackIndex = -1;
                                        return;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            return;
        }

        switch (type) {
            case 1:
                setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setRingtone(index, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Records the request and offers to open the system write-settings screen for this package; OK
     * starts it for a result handled in onActivityResult, while Cancel or dismissal clears the
     * request.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingPermissionType = type;
        pendingTrackIndex = index;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                                return;
                            }

                            default:
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index gives an
     * item, the item is not a live stream, and, for a ringtone, that the device has telephony;
     * each failure shows a toast and stops. Then SetRingtoneService gets the item, folder and
     * type.
     */
    private void setRingtone(int index, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item;
        if (playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
        } else {
            item = null;
        }

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receives the playlist manager's results and swaps the received playlist into this screen,
     * the service and the list.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the local playlist is replaced, so it compares the service's
                // list with the list shown until now; a service with no list counts as identical.
                final boolean identical = audioService != null
                    && (audioService.getPlaylist() == null
                    || audioService.getPlaylist().matches(playlist));

                // Modes are read from preferences before the swap, so the stored choices override
                // whatever the loaded list carried.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist loadedList = Audioplayer_1589215331_44b3084dab_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateModeIcons();

                    // The loaded list is written straight back through the manager after being
                    // applied here.
                    savePlaylistToFile();

                    if (identical) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    // Adjust UI to player state.
                    updatePlayerUi();

                    if (audioService != null && isCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }

            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is built from the resource arrays
                // instead.
                expandPlaylist();

            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean identical = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));

                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // Same swap as for a loaded list, without saving, since the expand request already
                // asked the manager to save.
                final Playlist loadedList = Audioplayer_1589215331_44b3084dab_PlaylistManager.getCurrentPlaylist();
                if (loadedList != null) {
                    playlist = loadedList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateModeIcons();

                    if (identical) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // The spinner stops even when the manager returned no playlist.
                stopRefreshSpinner();

            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215331_44b3084dab.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra must be a PlaylistStatus name; only an expansion error stops
                // the spinner, other errors leave the screen as is.
                final String statusName = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reconciles cache entries with the playlist off the main thread and reports whether anything
     * changed, so onPostExecute redraws the rows only when needed; owner must be set before
     * execute.
     */
    final class CacheSyncTask extends AsyncTask<Object, CacheItem, Boolean> {

        Audioplayer_1589215331_44b3084dab owner;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Reads the owner's fields once at start, so later swaps of playlist or services do
            // not affect this run.
            final Playlist list = owner.playlist;
            final AudioCacheService cache = owner.audioCacheService;
            final AudioService player = owner.audioService;
            if (list == null || cache == null) {
                return false;
            }

            boolean changed = false;

            boolean cacheEnabled = CachePrefs.isCacheEnabled();
            boolean autoDownload = CachePrefs.isAutoDownload();

            if (player != null) {
                final boolean isCurrentPlaylist = list.matches(player.getPlaylist());
                // When the service plays another list, currentItem is AudioItem.empty() instead of
                // the service's item.
                final AudioItem currentItem = isCurrentPlaylist ? player.getCurrentItem() : AudioItem.empty();

                final int count = list.size();
                // The loop checks cancellation per item, so onStop's cancel ends it between items.
                for (int x = 0; x < count; x++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = list.getItem(x);
                    if (item == null) {
                        continue;
                    }

                    final String key = item.uri;
                    boolean isCurrentTrack = item.isSameAs(currentItem);

                    if (cache.hasItem(key)) {
                        CacheItem cacheItem = cache.getItem(key);

                        // A kept entry loses its flag when caching is disabled or its file is
                        // gone. A DOWNLOADED entry becomes kept if its file exists and falls
                        // back to NONE otherwise.
                        if (cacheItem.cached) {
                            if (!(cacheEnabled && owner.cachedFileExists(cacheItem.fileName))) {
                                cache.setItemFlag(key, false);
                                changed = true;
                            }

                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            if (cacheEnabled && owner.cachedFileExists(cacheItem.fileName)) {
                                cache.setItemFlag(key, true);

                            } else {
                                cache.setItemStatus(key, CacheItem.CacheState.NONE);
                            }

                            changed = true;
                        }

                        CacheItem.CacheState cacheState = cacheItem.state;

                        // A QUEUED entry is downloaded only when auto download is on and the item
                        // is cacheable and not a live stream.
                        if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                            if (item.isCacheable() && !item.type.isLiveStream()) {
                                cache.downloadFile(item.uri);
                            }

                        } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                            // A row still marked PLAYING or STREAMING that is no longer the
                            // service's current track becomes STOPPED; for example, after the
                            // service moves from row 2 to row 3, row 2 is stopped here.
                            if (!isCurrentPlaylist || !isCurrentTrack) {
                                cache.setItemStatus(key, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // Only the current track of the playing list gets PLAYING, STREAMING or
                    // PAUSED; a stopped player leaves its entry as is.
                    if (isCurrentPlaylist) {
                        if (isCurrentTrack) {
                            if (player.isPlaying()) {
                                if (player.isStreaming()) {
                                    cache.setItemStatus(key, CacheItem.CacheState.STREAMING);
                                } else {
                                    cache.setItemStatus(key, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;

                            } else if (player.isPaused()) {
                                cache.setItemStatus(key, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without a player only the kept-file flags and DOWNLOADED entries are reconciled;
                // play states are left alone.
                final int count = list.size();
                for (int x = 0; x < count; x++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = list.getItem(x);
                    if (item == null) {
                        continue;
                    }

                    final String key = item.uri;

                    if (cache.hasItem(key)) {
                        CacheItem cacheItem = cache.getItem(key);

                        if (cacheItem.cached) {
                            if (!(cacheEnabled && owner.cachedFileExists(cacheItem.fileName))) {
                                cache.setItemFlag(key, false);
                                changed = true;
                            }

                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            if (cacheEnabled && owner.cachedFileExists(cacheItem.fileName)) {
                                cache.setItemFlag(key, true);

                            } else {
                                cache.setItemStatus(key, CacheItem.CacheState.NONE);
                            }

                            changed = true;
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // A cancelled run, such as one cut off by onStop, never touches the list.
            if (isCancelled()) {
                return;
            }

            if (changed && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
