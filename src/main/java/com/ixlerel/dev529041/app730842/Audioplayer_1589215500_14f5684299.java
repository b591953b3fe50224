/*
 * Shows one audio playlist as a scrolling list with play, pause, previous, next, shuffle and
 * repeat controls, a seek bar and a now-playing title. Playback runs in a bound AudioService and
 * offline copies in a bound AudioCacheService; both bindings and four local broadcast receivers
 * live from onStart to onStop. The playlist is built at once from resource arrays, or loaded or
 * expanded by the playlist manager service, which replies by broadcast while the list itself
 * passes through that manager's static current playlist. Broadcasts from the services drive the
 * controls, but only while the service is playing this screen's playlist. Shuffle and repeat modes
 * persist in shared preferences, and a per-track context menu offers track info, ringtone, sharing
 * and offline actions.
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
 * The activity is its own click listener for the control buttons and its own item-click and
 * context-menu listener for the PlaylistAdapter rows. The playlist field holds the list shown
 * here; the audio service may hold the same list, a matching copy or some other screen's list, and
 * isPlayingThisPlaylist decides which case applies before any broadcast or control touches the
 * shared player.
 */
public class Audioplayer_1589215500_14f5684299 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean showNotices = true;
    /**
     * Static, so every instance shares one checker; isParentReachable asks it about this activity
     * with the "material" argument.
     */
    private static final AndromoActivity.ParentChecker parentHelper = new AndromoActivity.ParentChecker();

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService and
     * unregistered in onStop, so its callbacks arrive only while the screen is started.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Registered in onStart for the cache service's STATUS_CHANGE, DOWNLOADED and DELETED
     * broadcasts, which mark a change in some track's offline state.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A track's cache state changed, so the rows are redrawn.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // The adapter is null until setupPlaylistAdapter has run, which for an expandable
            // playlist waits for the manager's broadcast; a cache broadcast can arrive before
            // then.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Receives the playback broadcasts of AudioService: state changes, position ticks, now-playing
     * text, track changes and errors. Every broadcast is dropped unless the service is playing
     * this activity's playlist, so playback started from another screen never rewrites this
     * screen's controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // With no bound service or no playlist isPlayingThisPlaylist is false, so broadcasts
            // that arrive before onServiceConnected are ignored too.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {

                String state = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

                // The state extra must name a PlaybackState constant; Enum.valueOf throws for any
                // other string, and for null.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // A new track is starting: the pause button shows, the paused-time blink
                    // stops, and position and time reset to zero before the first position tick
                    // arrives.
                    case Preparing:

                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");

                        break;
                    // A real title is blanked when playback stops, but the no-track placeholder is
                    // left as it is; the seek bar and time go back to zero.
                    case Stopped:

                        resetSeekBar();

                        updatePlayPauseButtons(false);
                        stopBlinking();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;
                    // updatePlaybackUi rereads duration, position and title from the service and
                    // restarts the once-per-second seek updater, which stops itself whenever
                    // playback is not running.
                    case Playing:

                        updatePlaybackUi();

                        updatePlayPauseButtons(true);
                        stopBlinking();

                        break;
                    // Paused keeps the current position on screen; the play button returns and the
                    // blinker starts flashing the elapsed time until a later state calls
                    // stopBlinking.
                    case Paused:

                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }

                        break;
                    default:
                        break;
                }

                // Rows are redrawn on every state change, so whatever per-row playing indicator
                // the adapter draws follows the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra is in the same unit as getDuration, because updatePlaybackUi
                // sets the seek bar maximum from getDuration; a missing extra reads as 0.
                int pos;

                if (seekBar != null) {

                    pos = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(pos);
                    String currentTime = TimeFormatter.format(pos);
                    setCurrentTime(currentTime);
                }

            } else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");

                // An empty or missing text falls back to the no-track placeholder. When the
                // service has stopped and a real title is still shown, the new text is replaced by
                // a blank, the same rule the Stopped state applies.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }

                setTrackTitle(text);

            } else if ("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
                // Errors are shown in the title slot, so statusText holds the message and it is
                // saved across recreation like a title; a null message changes nothing.
                String message = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Handles replies to the LOAD, EXPAND and SAVE requests sent to the playlist manager service.
     * The broadcast carries no playlist; the loaded or expanded list is read from the manager's
     * static getCurrentPlaylist, which the manager is expected to have set before broadcasting.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean updateServicePlaylist;
            String action = intent.getAction();

            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Decided before the playlist field is replaced, so the service's list is compared
                // with the old list: the service is given the new list only when it had none or
                // was already playing this screen's list.
                updateServicePlaylist = false;

                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.matches(playlist)) {
                        updateServicePlaylist = true;
                    }
                }
                // Both modes are read before the field is replaced; they normally come from
                // preferences, so the user's saved shuffle and repeat choices override whatever
                // modes the loaded file carried.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1589215500_14f5684299_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist carries the service's current track over into the new
                    // list. When updateServicePlaylist is true, audioService is known to be
                    // non-null, since the flag can only be set inside the null check above.
                    syncServicePlaylist(playlist);
                    setupPlaylistAdapter();
                    updateModeIcons();
                    // Writes the freshly loaded list back through the manager, which also sets the
                    // manager's current playlist to this instance.
                    savePlaylist();
                    if (updateServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlaybackUi();

                    // If the service is paused on this list, the time blink restarts, since
                    // updatePlaybackUi does not start it itself.
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist came back, so the list is rebuilt by expansion, which
                // reports back with PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same steps as PLAYLIST_LOADED except for saving: expandPlaylist asks the manager
                // to save after expanding, so no SAVE request is sent from here.
                updateServicePlaylist = false;

                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.matches(playlist)) {
                        updateServicePlaylist = true;
                    }
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1589215500_14f5684299_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupPlaylistAdapter();
                    updateModeIcons();
                    if (updateServicePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Runs even when no list came back, so the refresh progress started by
                // expandPlaylist always ends on this reply.
                hideRefreshAction();
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an ERROR_EXPANDING status stops the refresh progress; other statuses are
                // ignored. A status string that names no PlaylistStatus constant makes valueOf
                // throw.
                String statusString = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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



    /**
     * Inflates the controls, wires the buttons and the list, restores saved state, and reads the
     * autoplay extra on a fresh start. Then the playlist is loaded or expanded through the
     * manager, or built directly from the resource arrays when it cannot be expanded. Binding to
     * the services waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589215500_14f5684299_activity_title);

        // With NO_ID the inflated root keeps the id from its own layout instead of taking one from
        // the stub; a null inflation result hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Play and pause are kept in fields because updatePlayPauseButtons toggles their
        // visibility; the other buttons only need a listener, and onClick tells them apart by view
        // id.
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // The recycler view is used without a null check here and in several other methods, so the
        // layout must contain it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // use a linear layout manager
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means no label has been chosen; the default from AppColors is what AppColors.getLabel
        // later turns into the fallback share text.
        if (appLabelResId == -1) {
            appLabelResId = AppColors.getDefault(this);
        }

        // true when a track info dialog was showing or being prepared before recreation
        boolean restoringTrackInfo = false;
        // A saved state is present only when the activity is recreated, for example after
        // rotation; a fresh start skips all of these restores.
        if (savedInstanceState != null) {

            // A recreation counts as restoringTrackInfo while the info dialog was up, or while its
            // data was still being fetched.
            restoringTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            showingTrackInfo = restoringTrackInfo;
            // Restored so hasNewHtml keeps comparing stream uris against the same value after
            // recreation.
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);

            // A non-null item means a track info lookup was running; it is the item that
            // onPrepareDialog uses for PROGRESS_DIALOG, and it also counts as restoring track info
            // for the playlist age check below.
            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_ITEM);
            if (gettingTrackItem != null) {
                restoringTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

            // The title is reapplied at once, so the last status or error stays on screen until
            // the service reports again.
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // These three flags decide in onCreateOptionsMenu whether the refresh item stays and
            // whether its progress shows as soon as the menu exists.
            startProgressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent = getIntent();
        // Extras are read only on a fresh start; after recreation autoPlayTrack keeps its -1 field
        // value, so a rotation never starts the requested track a second time.
        if (intent != null && savedInstanceState == null) {
            // -1 means no track was requested; otherwise the index is played once the service is
            // connected and the playlist is ready.
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTOPLAY_TRACK, -1);
            intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }

        autoPlayPending = false;

        // load or expand playlist
        if (!Audioplayer_1589215500_14f5684299_PlaylistManager.isLoadingOrExpanding(this)) {

            // Whether the playlist can be expanded is decided from the track types and files
            // arrays together.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589215500_14f5684299_track_types, R.array.Audioplayer_1589215500_14f5684299_track_files);
            if (playlistExpandable) {

                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, the same age onRestart passes.
                // With track info showing or being restored, 0 is passed instead.
                long maxAge = 24 * 60 * 60 * 1000; // one day
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);

            } else {

                // A list that cannot be expanded is built synchronously from the four resource
                // arrays, with no manager round trip and no save. expandPlaylist sets the same
                // key, source and id, so both paths label the list alike.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Audioplayer_1589215500_14f5684299/playlist_34";

                // simply create the static asset list
                builder = builder.fromResources(
                        this,
                        R.array.Audioplayer_1589215500_14f5684299_track_files,
                        R.array.Audioplayer_1589215500_14f5684299_track_titles,
                        R.array.Audioplayer_1589215500_14f5684299_track_descriptions,
                        R.array.Audioplayer_1589215500_14f5684299_track_types
                );

                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist.RepeatMode repeatMode = getRepeatMode();
                builder.shuffleMode = shuffleMode;
                builder.repeatMode = repeatMode;
                // The class name serves as the playlist id for this screen.
                builder.id = this.getClass().getName();
                playlist = builder.build();

                setupPlaylistAdapter();
            }

        } else {

            // Only a fresh start recomputes these; after recreation the restored values stand,
            // since the saved menu and progress state depend on them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589215500_14f5684299_track_types, R.array.Audioplayer_1589215500_14f5684299_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion still running from before gets its progress indicator back; if the menu
            // is not ready yet, showRefreshAction defers it.
            if (Audioplayer_1589215500_14f5684299_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);

        // The rotation at creation time is stored for the activity.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 selects the colours of the toolbar theme; onToolbarSwatchReady reapplies colours once
        // a swatch is known.
        applyThemeColors(-1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1589215500_14f5684299_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // reload when the saved playlist is older than a day
                loadPlaylist(86400000L);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int shuffleMenuId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem modeItem = subMenu.findItem(shuffleMenuId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatId;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    default:
                        repeatId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem modeItem = subMenu.findItem(repeatId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589215500_14f5684299_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected void setContentView() {

        setContentView(R.layout.audio_main);
    }
    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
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

        // Once refreshItem is set, showRefreshAction and hideRefreshAction act on it directly;
        // while it is null they only record the wish in startProgressWhenReady.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            // we don't need a refresh action
            refreshItem = null;
            // refreshItem is cleared together with removing the item, so nothing later expands an
            // action view that is no longer in the menu.
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Intent extras read in onCreate: the track index to start playing, and a notification flag.
     */
    private static final String EXTRA_AUTOPLAY_TRACK = "AutoPlayTrack";
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate; renaming a value drops
     * state saved under the old name when the activity is recreated.
     */
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
    private static final String KEY_GETTING_ITEM = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";

    /**
     * The playlist file name given to the manager for loading, saving and expanding, and to
     * createLoadIntent for the offline-play reload.
     */
    private static final String AUDIO_PLAYLIST_FILE = "Audioplayer_1589215500_14f5684299_playlist.json";
    /**
     * The cache service selects the first file, then is asked to merge the second one in and
     * delete it.
     */
    private static final String AUDIO_CACHE_FILE = "audio_cache.dat";
    private static final String AUDIO_CACHE_FILE_TO_MERGE = "Audioplayer_1589215500_14f5684299_cache.dat";

    /**
     * Ids for the managed dialogs opened with showDialog and built in onCreateDialog.
     */
    private static final int PROGRESS_DIALOG = 3;
    private static final int TRACK_INFO_DIALOG = 2;

    /**
     * Context menu group ids. onCreateItemContextMenu adds entries with the track position as the
     * item id, and onContextItemSelected switches on the group and reads the position back from
     * the item id.
     */
    private static final int TRACK_INFO = 6;
    private static final int SET_AS_RINGTONE = 1;
    private static final int SET_AS_NOTIFICATION = 2;
    private static final int SET_AS_ALARM_SOUND = 3;
    private static final int SHARE_THIS_SONG = 4;
    private static final int PLAY_OFFLINE = 11;
    private static final int ADD_TO_OFFLINE_STORE = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int PLAY_STREAMING = 14;
    private static final int PLAY_EXTERNAL = 15;
    private static final int PAUSE_TRACK = 16;
    private static final int STOP_TRACK = 17;
    private static final int CLEAR_PLAY_TIME = 18;
    private static final int REMOVE_OFFLINE = 19;

    /**
     * Request codes for the storage permission request; the value also picks the sound type: 1
     * ringtone, 2 notification, 3 alarm. 50 marks the return from the system write-settings
     * screen.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_1 = 1;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_2 = 2;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_3 = 3;
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * The ringtone request and track waiting for a permission answer; -1 means none. They survive
     * the system dialogs and settings screen and are reset after every outcome.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;

    private int toolbarColor;
    private LocalBroadcastManager broadcastManager;

    /**
     * Set by playbackConnection when the service connects and cleared in onDestroy;
     * onServiceDisconnected and onStop leave it as it is.
     */
    private AudioService audioService;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The index taken from EXTRA_AUTOPLAY_TRACK; it is used once, either on service connection or
     * in setupPlaylistAdapter, then put back to -1.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The list shown; on service connection it can be replaced by the service's own instance when
     * the two match, so both then share one object.
     */
    private Playlist playlist;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * needRefreshAction keeps the refresh item in the menu; startProgressWhenReady records a
     * progress request made before refreshItem existed.
     */
    private boolean needRefreshAction;
    private boolean startProgressWhenReady;

    private MenuItem refreshItem;
    private boolean shareEnabled = false;

    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;

    /**
     * The track info lookup in progress, if any; cancelled when the progress dialog is cancelled
     * and in onDestroy.
     */
    TrackInfoTask pendingTask;

    private Toast toast = null;

    /**
     * The item whose info is being fetched; non-null only between the info menu choice and
     * showTrackInfo or a failure, and saved across recreation.
     */
    AudioItem gettingTrackItem;

    /**
     * Volatile, so a write on one thread is seen by reads on another; hasNewHtml compares a stream
     * uri with it.
     */
    volatile String lastBadHtml;
    private CacheLoader infoLoader;
    private boolean cacheBound;
    private AudioCacheService audioCache;
    /**
     * At most one sync task at a time: startCacheSync runs only while this is null, and onStop
     * cancels and clears it so the next start syncs again.
     */
    private CacheSyncTask cacheTask;

    private int displayRotation = -1;

    int appLabelResId = -1;
    /**
     * ARGB colours: alpha 0xDF (223 of 255) over white, used until applyThemeColors sets the
     * theme's text colours.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;

    /**
     * Each flag gates both the context menu entry and its handler, so a disabled type can neither
     * be shown nor run.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;

    private boolean showShareAction = false;

    /**
     * bindRequested is set when bindService is called, before the connection reports. onStart
     * therefore never binds twice, and onStop unbinds even if the connection never arrived.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * The text last passed to setTrackTitle, including errors and the placeholder; several checks
     * compare it with the no-track string.
     */
    private String statusText;

    /**
     * Each receiver is non-null only while registered; onStart creates and registers the missing
     * ones and onStop unregisters and clears them all.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    private boolean playlistExpandable;
    private boolean autoPlayPendingUnusedGuard;
    /**
     * True while the track info dialog is up; its OK button and cancel clear it, and
     * onPrepareDialog fills the dialog only while it is true.
     */
    boolean showingTrackInfo;
    /**
     * The track info dialog's content, kept in fields and in the saved state so the dialog can be
     * filled again after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    private boolean retainingInstance;
    private boolean blinkVisible = false;

    private View trackInfoView;

    /**
     * Created on the constructing thread, the main thread for an activity, so runnables posted to
     * it run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Reconciles the service's playlist with this screen's once AudioService connects, then runs
     * any pending autoplay.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {

            // The binder exposes the service through serviceRef; the result may be null, which the
            // checks below allow for.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            updatePlaybackUi();

            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            // A non-empty service list that matches this one is adopted, so screen and service
            // share the instance with its current index and state. An empty or missing service
            // list is replaced by this one. A non-empty list that does not match is left playing
            // untouched.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }
                // An explicit track request wins over a pending start at track 0; both are used up
                // here so setupPlaylistAdapter will not start them again.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // Cache sync needs both services; whichever connection arrives second is the one whose
            // startCacheSync call actually starts the task.
            updateModeIcons();
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        // Keeps the cache service reference, points it at the current cache file, asks for the
        // older file to be merged in and deleted, and then tries the cache sync.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {

            audioCache = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            audioCache.selectFile(AUDIO_CACHE_FILE);
            audioCache.requestMergeAndDelete(AUDIO_CACHE_FILE_TO_MERGE);
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {

            // Clearing cacheBound lets the other code see that the cache service connection has
            // been lost.
            cacheBound = false;
            infoLoader = null;
        }
    };

    // toggles the current time view while playback is paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {

        // Each tick flips the elapsed-time view between visible and invisible; blinkVisible holds
        // the state for the next tick, and stopBlinking forces the view back to visible.
        @Override
        public final void run() {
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
     * Polls the service once per second while it plays and reschedules itself only while isPlaying
     * is true, so it stops on its own at pause or stop.
     */
    private Runnable seekUpdater = new Runnable() {
        @Override
        public final void run() {

            if (audioService != null && seekBar != null) {

                int pos = audioService.getCurrentPosition();
                // -1 means the service has no position; setProgress(-1) is clamped by the progress
                // bar to its minimum of 0, and the time shows 0:00.
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    String currentTime = TimeFormatter.format(pos);
                    setCurrentTime(currentTime);
                } else {
                    seekBar.setProgress(pos);
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Rereads everything from the service. When it is playing this list, the seek bar is enabled
     * with duration, position, total time and title, and the seek listener is installed. Otherwise
     * everything resets to the idle state with the no-track title.
     */
    private void updatePlaybackUi() {

        // The seek bar is looked up on every call because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {

            if (audioService != null && isPlayingThisPlaylist()) {

                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The service's title replaces the current text only when no title view is
                    // known yet, no text was set, or the placeholder is showing, so an error
                    // message shown earlier is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        String currTitle = audioService.getNowPlayingText();
                        setTrackTitle(currTitle);
                    }

                    int pos = audioService.getCurrentPosition();
                    String currentTime = "0:00";
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        currentTime = TimeFormatter.format(pos);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTime(currentTime);

                    duration = audioService.getDuration();
                    String totalTime = "0:00";
                    // A duration of -1 means no duration is known, and the total shows 0:00.
                    if (duration != -1) {
                        totalTime = TimeFormatter.format(duration);
                    }
                    setTotalTime(totalTime);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Only user drags move playback, and only while the service plays this list;
                // progress set by the code itself comes with fromUser false and is ignored here.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                });

                // audioService is non-null on this path, since the branch was entered only through
                // the null check above.
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);

            } else {

                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                boolean isPlaying = false;
                updatePlayPauseButtons(isPlaying);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                // The rows are redrawn so none keeps showing the playing state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {

        if (position < 0) {
            return;
        }

        playTrackAt(position);

        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Stores the request, then makes sure the storage write permission is granted. If it is
     * missing, the rationale dialog or the system request runs and the answer arrives in
     * onRequestPermissionsResult with requestType as its code. If it is already granted, the sound
     * is set at once and the pending request cleared.
     */
    private void requestRingtonePermission(int requestType, int trackIndex) {

        pendingPermissionRequest = requestType;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The closure reads pendingPermissionRequest, which still holds
                                // requestType when the user answers the rationale dialog.
                                ActivityCompat.requestPermissions(Audioplayer_1589215500_14f5684299.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                break;
                            default:
                                // The same listener serves both buttons; anything but OK drops the
                                // pending request.
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showPermissionDialog(message, listener, cancel);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
            }

            // The pending values stay set here because onRequestPermissionsResult reads
            // pendingTrackIndex.
            return;
        }

        switch (requestType) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_1:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_2:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_3:
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the manager to load the saved playlist file if it is no older than maxAge milliseconds;
     * the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1589215500_14f5684299_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", AUDIO_PLAYLIST_FILE);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Ends the lookup at once, then posts the rest to the main thread: the progress dialog goes,
     * the result is copied into the dialog fields, the scroll resets, and the info dialog opens,
     * with onPrepareDialog filling its views from those fields.
     */
    void showTrackInfo(final AudioItem item, final TrackResult result) {

        clearTrackInfo();

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // the progress dialog is shown while the info is being fetched
                    removeDialog(PROGRESS_DIALOG);
                    setTrackInfo(item, result);
                    resetTrackInfoScroll();
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    // the lookup is over: no task is pending and no item is being looked up
    void clearTrackInfo() {
        pendingTask = null;
        gettingTrackItem = null;
    }

    /**
     * A new track's info starts at the top; otherwise onPrepareDialog would scroll it to the
     * position saved for an earlier dialog.
     */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * Fills the dialog fields from the item and an optional stream result. A result other than
     * null or the TrackResult.empty() instance, compared by reference, adds the stream's song
     * under the title and a block of status, listener and bitrate lines. Artist, album and year
     * are always blanked, so onPrepareDialog hides those rows.
     */
    private void setTrackInfo(AudioItem item, TrackResult result) {
        String shoutcastInfo;
        if (result != null && result != TrackResult.empty()) {
            String separator = System.getProperty("line.separator");
            // Title "Radio" with stream song "Tune" and "\n" as the separator gives
            // "Radio\n\nTune"; an empty song title leaves just "Radio".
            trackInfoTitle = result.getSongTitle().length() > 0
                    ? item.title + separator + separator + result.getSongTitle() : item.title;
            // Any non-zero status reads as online. The block has five lines joined by the
            // separator: status, current and unique listeners, peak, maximum, bitrate.
            shoutcastInfo = new StringBuilder()
                    .append(getString(result.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(result.peakListeners))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(result.maxListeners))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(result.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Looks the view up once and caches it; without the view the text is dropped.
     */
    private void setCurrentTime(String value) {

        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    private void setTotalTime(String value) {

        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(value);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text is still saved and
     * restored. The view is cached, and playTrackAt and onStop clear the cache to force a new
     * lookup.
     */
    private void setTrackTitle(String title) {

        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Moves this list's index to pos, then, when both the adapter's item and the service exist,
     * hands this list to the service and sends a play intent with the index. Without a service
     * only the index changes and nothing plays.
     */
    private void playTrackAt(int pos) {

        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            // The item comes from the adapter rather than the playlist, so a position the adapter
            // cannot resolve plays nothing.
            item = adapter.getItem(pos);
        }
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setAutoStart(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", pos);
                startService(intent);
                trackTitleView = null;
                // When the service is not bound yet, the same play intent is used to bind, and
                // onServiceConnected then brings the controls up to date.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }


    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // A ringtone is offered only when the device is a phone; notification and alarm sounds
            // need only their own flags.
            if (ringtoneEnabled && hasCellularPhone()) {
                menu.add(SET_AS_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(SET_AS_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(SET_AS_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_THIS_SONG, position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE, as on devices with no
     * phone radio, returns false.
     */
    private boolean hasCellularPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True for any non-null string that differs from lastBadHtml; while lastBadHtml is null every
     * non-null string counts as new.
     */
    private boolean hasNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * False without a service or a playlist; otherwise Playlist.matches decides whether the
     * service's list is this screen's list.
     */
    private boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            result = playlist.matches(servicePlaylist);
        }
        return result;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // The item is stored before the progress dialog opens, because
                        // onPrepareDialog reads it to choose and start the lookup.
                        gettingTrackItem = audioItem;
                        showDialog(PROGRESS_DIALOG);
                    }
                }
                break;
            case SET_AS_RINGTONE:
                if (ringtoneEnabled) {
                    // Setting a sound takes two grants in turn: first the system write-settings
                    // permission, through the settings screen and onActivityResult, then the
                    // storage permission.
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_WRITE_EXTERNAL_STORAGE_1, trackIndex);
                    } else {
                        requestSettingsPermission(REQUEST_WRITE_EXTERNAL_STORAGE_1, trackIndex);
                    }
                }
                break;
            case SET_AS_NOTIFICATION:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_WRITE_EXTERNAL_STORAGE_2, trackIndex);
                    } else {
                        requestSettingsPermission(REQUEST_WRITE_EXTERNAL_STORAGE_2, trackIndex);
                    }
                }
                break;
            case SET_AS_ALARM_SOUND:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_WRITE_EXTERNAL_STORAGE_3, trackIndex);
                    } else {
                        requestSettingsPermission(REQUEST_WRITE_EXTERNAL_STORAGE_3, trackIndex);
                    }
                }
                break;
            // Shares a text built by describeItem through any app that accepts plain text; an
            // empty text falls back to the app label.
            case SHARE_THIS_SONG:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String currentText = describeItem(audioItem);
                            if (currentText.length() == 0) {
                                currentText = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, currentText);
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
            case PLAY_OFFLINE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    // Only streamable, non-live items can be downloaded. playPendingIntent goes to the
                    // cache service with the download. It carries the play intent, plus a
                    // PendingIntent that reloads this playlist.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Both PendingIntents are immutable, so whoever fires them cannot change
                        // their extras; the request codes come from RequestCodes.next.
                        int requestCode = RequestCodes.next();
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1589215500_14f5684299_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
                        }

                        Intent loadIntent = Audioplayer_1589215500_14f5684299_PlaylistManager.createLoadIntent(this, AUDIO_PLAYLIST_FILE);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));

                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, PendingIntent.FLAG_IMMUTABLE);

                        // A bound cache service is called directly; otherwise the download is sent
                        // to the service as an intent with autoplay on and the play intent
                        // attached.
                        if (playPendingIntent != null) {
                            if (audioCache != null) {
                                audioCache.downloadWithOptions(audioItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(intent);
                            }
                            analyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case ADD_TO_OFFLINE_STORE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    // Same eligibility as offline play: streamable and not live; the download
                    // carries no autoplay.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        if (audioCache == null) {
                            Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCache.downloadFile(audioItem.uri);
                        }
                    }
                }
                break;
            case CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; while it is not bound nothing happens.
                if (playlist != null && audioCache != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        audioCache.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case REMOVE_OFFLINE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        // A bound cache service deletes directly; otherwise a DELETE intent is
                        // sent to the service.
                        if (audioCache == null) {
                            Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCache.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;
            // Both choices play the track in this app's service through playTrackAt.
            case PLAY_STREAMING:
            case PLAY_EXTERNAL:
                playTrackAt(trackIndex);

                analyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case PAUSE_TRACK:
                // The index is only checked, never sent: the service pauses whatever track it is
                // playing, provided it is playing this list.
                if (audioService != null && playlist != null && isPlayingThisPlaylist() && playlist.isValidIndex(trackIndex)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case STOP_TRACK:
                if (audioService != null && playlist != null && isPlayingThisPlaylist() && playlist.isValidIndex(trackIndex)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case CLEAR_PLAY_TIME:
                // If the service plays this list and the index is valid, playback seeks to 0 and
                // the stored value for the track's uri is reset to 0. Otherwise only the stored
                // value is reset, which needs the bound cache service. The rows are redrawn after
                // either case.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (isPlayingThisPlaylist() && playlist.isValidIndex(trackIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);

                        if (audioCache != null) {
                            audioCache.setItemInt(playlist.getUri(trackIndex), 0);
                        }
                        changed = true;
                    } else if (audioCache != null) {
                        audioCache.setItemInt(playlist.getUri(trackIndex), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Below API 23 there is no runtime write-settings grant, so it counts as granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Stores the request, explains it, and on OK opens the system screen that lets this app modify
     * system settings. The return lands in onActivityResult with REQUEST_WRITE_SETTINGS, which
     * resumes with the stored values.
     */
    private void requestSettingsPermission(int requestType, int index) {
        pendingPermissionRequest = requestType;
        pendingTrackIndex = index;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI names this app so the settings screen opens on its
                        // entry.
                        intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    default:
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        };
        showPermissionDialog(message, listener, cancel);
    }

    /**
     * Maps the three RingtoneManager types to display names for error toasts; any other value
     * throws, and callers pass only those three.
     */
    private String ringtoneTypeName(int ringtoneType) {
        int msgId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                msgId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                msgId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                msgId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(msgId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Both buttons share the listener, which tells them apart by the which argument; back or a
     * touch outside triggers the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancel) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancel)
                .create()
                .show();
    }

    /**
     * Exactly one of play and pause is visible once both views are found. isPlaying is forced to
     * false when the service is busy with another list, so this screen then offers play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (!isPlaying) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the "listening to" share text. Title "Song" with artist "A", no album and year "1999"
     * gives "Song (A, 1999)", followed by a space and the uri for remote items. With no title only
     * the uri is used, without the remote suffix, and a null item gives the template with an empty
     * string.
     */
    private String describeItem(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title == null || title.length() <= 0) {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            } else {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                text = title;
                if (hasArtist || hasAlbum || hasYear) {
                    text = text + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }

                if (audioItem.isRemote()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * MEDIA_MOUNTED is only the read-write state; read-only media fail this check.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and for ringtones that the device is a phone. Each failure shows
     * a toast and stops. SetRingtoneService then gets the item, the playlist folder and the type.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!hasCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);

                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the manager's current playlist to one built without resource arrays but carrying this
     * screen's key, source, modes and id. It then asks the manager to expand the four resource
     * arrays and save the result to the playlist file. The refresh progress runs until
     * PLAYLIST_EXPANDED or an expand error arrives.
     */
    private void expandPlaylist() {

        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Audioplayer_1589215500_14f5684299_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Audioplayer_1589215500_14f5684299/playlist_34";

        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = this.getClass().getName();
        Audioplayer_1589215500_14f5684299_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589215500_14f5684299_track_files);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589215500_14f5684299_track_titles);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589215500_14f5684299_track_descriptions);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589215500_14f5684299_track_types);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", AUDIO_PLAYLIST_FILE);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshAction();
    }

    /**
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync() {
        // The task reads the activity's fields from its background thread through its player
        // reference, so it needs both services and a playlist before it starts.
        if (cacheTask == null && audioService != null && audioCache != null && playlist != null) {
            cacheTask = new CacheSyncTask();
            cacheTask.player = this;
            cacheTask.execute();
        }
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
     * list position and tries the cache sync. With a service present, a pending autoplay runs only
     * when the service is stopped, or paused on another list, so ongoing playback is never cut
     * off.
     */
    private void setupPlaylistAdapter() {

        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589215500_14f5684299);
            recyclerView.setAdapter(adapter);

        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();
        startCacheSync();

        if (playlist != null && audioService != null) {
            // Track 3 requested while the service plays another list: nothing starts, and the
            // request is still consumed.
            if (autoPlayTrack >= 0) {
                boolean isSameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSameList)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a pending start at track 0 this returns early, leaving autoPlayPending
                // as it is.
                if (!autoPlayPending) {
                    return;
                }
                boolean isSameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSameList)) {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * A foreground of -1 takes primary from the toolbar theme as a readable colour; any other
     * value is used as it is. The accent comes from ThemeUtils.getSecondaryTextColor, using the theme colour
     * and primary. The controls use primary and the shuffle and repeat indicators use accent;
     * updateShuffleIcon and updateRepeatIcon later recolour those indicators for the active modes.
     */
    private void applyThemeColors(int foreground) {

        if (foreground == -1) {
            // A theme id of 0 means the toolbar theme attribute is missing, and primaryColor keeps
            // its earlier value.
            int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, themeId));
            }
        } else {
            primaryColor = foreground;
        }

        // Without a toolbar theme the accent equals the primary colour, so the mode indicators
        // then match the other controls.
        accentColor = primaryColor;
        int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            accentColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, themeId), primaryColor);
        }

        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * True only with a bound cache service and a non-empty path whose file exists.
     */
    private boolean isCachedFile(String path) {
        return audioCache != null && path != null && path.length() > 0
                && new File(path).exists();
    }

    // hands the new playlist to the service, keeping the current track where possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service nothing happens; when the service has no list yet, the new list is
        // handed over unchanged.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // Callers assign the new list to the playlist field before calling, so this
                // compares the service's list with the new one. When isEqualTo holds, the index
                // carry-over below is skipped and only the state is copied.
                if (!current.isEqualTo(playlist)) {
                    // A service playing some other list is left alone, and the new list is not
                    // handed over.
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's index is trusted only if it points at the item the service is
                    // playing. Otherwise that item is looked up in the new list, first as an item
                    // and then by uri; if it is not found, or nothing is playing, the index
                    // becomes -1 and the new list keeps its own index.
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied, so the new list records whether it is
                // playing or paused.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * SEQUENTIAL shows the plain shuffle icon in the accent colour; SHUFFLE keeps the current
     * drawable and tints it with the primary colour to mark it active.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = accentColor;
                    break;
                case SHUFFLE:
                    color = primaryColor;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Stores the mode on this list and reshuffles it when turning shuffle on. The service's list
     * gets the mode too, and is shuffled only when its order differs from this list's, so a shared
     * instance is not shuffled twice. The mode is committed to preferences under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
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
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the new mode is on disk before the toast shows.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon in the accent colour; ONE_TRACK uses the repeat-one icon and
     * ALL_TRACKS the plain icon, both in the primary colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = accentColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the service and to this list, updates the icon, commits the mode under
     * REPEAT_MODE, and shows the message when one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Reads both modes through the getters, so preferences decide what the icons show.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * One toast is reused, so quick repeated taps replace its text instead of queueing a new toast
     * each time.
     */
    private void showToast(String message) {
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
     * Always returns "audio_event".
     */
    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * A named preferences file for the shuffle and repeat modes, separate from the activity's own
     * getPreferences file that holds the list position.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", MODE_PRIVATE);
    }

    /**
     * readRepeatMode returns OFF by default whenever preferences exist, so the playlist and
     * service fallbacks apply only if getSharedPreferences returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = readRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = readShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode readRepeatMode() {
        SharedPreferences preferences = getPlayerPreferences();
        // A stored name that matches no RepeatMode constant makes valueOf throw.
        return preferences != null
                ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode readShuffleMode() {
        SharedPreferences preferences = getPlayerPreferences();
        // A stored name that matches no ShuffleMode constant makes valueOf throw.
        return preferences != null
                ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * getPreferences uses a file private to this activity; with no saved value the list scrolls to
     * the top.
     */
    private void restoreScrollPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible, together with this
     * list's playback state and current index.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible == -1) {
                firstVisible = 0;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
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
     * Looks the seek bar up if needed, then puts both it and the elapsed time back to zero.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Expanding the refresh item's action view shows the progress indicator.
     */
    private void showRefreshAction() {
        boolean startLater;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startLater = false;
        } else {
            // the menu is not ready yet; show progress once it is created
            startLater = true;
        }
        // onCreateOptionsMenu starts the deferred progress when this flag is set, and the flag is
        // saved across recreation.
        startProgressWhenReady = startLater;
    }

    /**
     * Also clears any deferred request, so a later menu creation shows no progress.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The manager's current playlist is set before the SAVE request, so the manager saves this
     * instance; the result comes back as PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1589215500_14f5684299_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", AUDIO_PLAYLIST_FILE);
        Audioplayer_1589215500_14f5684299_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Works only once the time view is known. The view is forced back to visible so a stop never
     * leaves the time hidden mid-blink.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingPermissionRequest, pendingTrackIndex);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // With no playlist the play intent asks for track 0.
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                startService(intent);
                analyticsEventName();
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
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            switch (getRepeatMode()) {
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
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case PROGRESS_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // With no pending task the cancel only dismisses the dialog, and
                        // gettingTrackItem stays as it is.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            gettingTrackItem = null;
                            removeDialog(PROGRESS_DIALOG);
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share: {
                // The text comes from the service's now-playing title plus the uri of a remote
                // item; failing that, from this list's current item; failing both, from the app
                // label.
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = describeItem(playlist.getCurrentItem());
                }
                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId)) : text;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // restore the scroll position saved before recreation
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == PROGRESS_DIALOG) {
            final AudioItem trackItem = gettingTrackItem;
            if (trackItem != null) {
                // Live streams are queried with StreamInfoTask unless their uri equals
                // lastBadHtml; in that case the dialog opens at once with an empty result and no
                // stream block.
                if (trackItem.type.isLiveStream()) {
                    if (hasNewHtml(trackItem.uri)) {
                        gettingTrackItem = trackItem;
                        StreamInfoTask streamInfoTask = new StreamInfoTask(new Audioplayer_1589215500_14f5684299_ResultListener(this, trackItem));
                        pendingTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{trackItem.uri});
                        return;
                    }
                    showTrackInfo(trackItem, TrackResult.empty());
                    return;
                }
                gettingTrackItem = trackItem;
                InfoCallback infoCallback = new Audioplayer_1589215500_14f5684299_InfoCallback(this, trackItem);
                // Asset tracks are read from the app's assets. Folder "audio" with uri "a.mp3"
                // opens "audio/a.mp3", and an empty or null folder opens "a.mp3".
                if (trackItem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(infoCallback);
                    pendingTask = assetInfoTask;
                    try {
                        String uri = trackItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        pendingTask = null;
                        gettingTrackItem = null;
                        if (handler != null) {
                            handler.post(new Audioplayer_1589215500_14f5684299_ShowInfoRunnable(this, trackItem));
                        }
                    }
                    return;
                }
                // Any other item is looked up remotely by its uri.
                RemoteInfoTask remoteInfoTask = new RemoteInfoTask(infoCallback);
                pendingTask = remoteInfoTask;
                remoteInfoTask.execute(new String[]{trackItem.uri});
                return;
            }
            // With no item to fetch, the progress dialog is removed with an error. This is posted so
            // it happens after this prepare call returns.
            if (handler != null) {
                handler.post(new Audioplayer_1589215500_14f5684299_ToastRunnable(this));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gettingTrackItem != null) {
            outState.putParcelable(KEY_GETTING_ITEM, gettingTrackItem);
        }
        outState.putString(KEY_LAST_BAD7_HTML, lastBadHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is read from the podcast preferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside AudioService, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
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
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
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
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215500_14f5684299.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding. Then it cancels
     * the cache sync so the next start runs it again, unbinds both services, unregisters the
     * receivers and resets the time, view and progress state.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1589215500_14f5684299_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound || bindRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        unbindService(cacheConnection);
        cacheBound = false;
        audioCache = null;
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
        stopBlinking();
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    // refreshes the offline cache states of the playlist items
    final class CacheSyncTask extends AsyncTask {

        /**
         * Must be set before execute; the task reads the playlist and both services through it
         * from the background thread.
         */
        Audioplayer_1589215500_14f5684299 player;

        @Override
        protected final Object doInBackground(Object[] params) {

            Playlist playlist = player.playlist;
            AudioCacheService audioCache = player.audioCache;
            AudioService audioService = player.audioService;
            boolean changed = false;
            if (playlist != null && audioCache != null) {

                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownload();
                if (audioService != null) {

                    // When the service plays another list, playingItem is the empty item, so no
                    // row counts as playing.
                    boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                    AudioItem playingItem = isSamePlaylist ? audioService.getCurrentItem() : AudioItem.empty();

                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {

                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String uri = item.uri;
                        boolean isItemPlaying = item.isSameAs(playingItem);

                        if (audioCache.hasItem(uri)) {

                            CacheItem cacheItem = audioCache.getItem(uri);

                            // An offline entry keeps its flag only while caching is enabled and its
                            // file exists. A downloaded entry becomes offline under that same
                            // condition and is reset to NONE otherwise.
                            if (cacheItem.cached) {
                                if (!(cacheEnabled && player.isCachedFile(cacheItem.fileName))) {
                                    audioCache.setItemFlag(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && player.isCachedFile(cacheItem.fileName)) {
                                    audioCache.setItemFlag(uri, true);
                                } else {
                                    audioCache.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            CacheItem.CacheState state = cacheItem.state;
                            // Queued entries are restarted only when auto-download is
                            // enabled, and only for streamable, non-live items.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (item.isCacheable() && !item.type.isLiveStream()) {
                                    audioCache.downloadFile(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (!isSamePlaylist || !isItemPlaying)) {
                                audioCache.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item gets the live state: streaming or playing while sound
                        // runs, paused while paused. Any other service state writes nothing for
                        // it.
                        if (isSamePlaylist && isItemPlaying) {
                            CacheItem.CacheState playState;
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    playState = CacheItem.CacheState.STREAMING;
                                } else {
                                    playState = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                if (!audioService.isPaused()) {
                                    continue;
                                }
                                playState = CacheItem.CacheState.PAUSED;
                            }
                            audioCache.setItemStatus(uri, playState);
                            changed = true;
                        }
                    }
                } else {

                    // Without a service only the offline flags are reconciled, with the same file
                    // and cache-enabled rules as above.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {

                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String uri = item.uri;
                        if (!audioCache.hasItem(uri)) {
                            continue;
                        }

                        CacheItem cacheItem = audioCache.getItem(uri);
                        if (cacheItem.cached) {
                            if (cacheEnabled && player.isCachedFile(cacheItem.fileName)) {
                                continue;
                            }
                            audioCache.setItemFlag(uri, false);
                        } else {
                            if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                continue;
                            }
                            if (cacheEnabled && player.isCachedFile(cacheItem.fileName)) {
                                audioCache.setItemFlag(uri, true);
                            } else {
                                audioCache.setItemStatus(uri, CacheItem.CacheState.NONE);
                            }
                        }
                        changed = true;
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(Object result) {

            Boolean refresh = (Boolean) result;
            if (!isCancelled() && refresh && player.recyclerView != null) {

                RecyclerView.Adapter adapter = player.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
