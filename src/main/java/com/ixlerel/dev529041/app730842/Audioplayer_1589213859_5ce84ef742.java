/*
 * Shows one audio playlist with playback controls and drives playback through a bound
 * AudioService, while a bound AudioCacheService tracks downloaded copies of tracks. onStart binds
 * both services and registers local broadcast receivers, and onStop saves the playlist, unbinds
 * the services and unregisters the receivers, so all service-dependent work happens between the
 * two. The playlist is built from resource arrays, or it is loaded, expanded and saved by a
 * separate playlist manager service whose broadcasts replace the shared playlist field. Once a
 * service and a playlist are both present, the two are reconciled, pending autoplay runs and a
 * background task syncs the cache entries. Context menus add track info, ringtone, sharing and
 * cache actions.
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
 * The playlist adapter reports row taps through onItemClick and asks this activity to fill a row's
 * context menu through onCreateItemContextMenu. The buttons of the controls bar report to onClick.
 */
public class Audioplayer_1589213859_5ce84ef742 extends AndromoActivity implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    /**
     * Ids for the managed dialogs passed to showDialog. DIALOG_GETTING_TRACK_INFO is a progress
     * dialog whose preparation starts the lookup, and DIALOG_TRACK_INFO then shows the result.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Codes 1 to 3 identify the sound type through the whole set-as-sound flow. They are stored in
     * pendingRequestCode, sent as runtime permission request codes, and mapped back to
     * RingtoneManager types in requestPermissionThenSet and onRequestPermissionsResult.
     */
    private static final int RINGTONE_REQUEST_CODE = 1;
    private static final int NOTIFICATION_REQUEST_CODE = 2;
    private static final int ALARM_REQUEST_CODE = 3;
    /**
     * Used only with startActivityForResult for the system write-settings screen, and matched in
     * onActivityResult.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

    // One day
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    private static boolean sharedFlag = true;
    /**
     * Static, so every instance of this screen shares one checker; isParentReachable queries it.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * All four receivers are registered with this local manager, so unregistering them in onStop
     * must use the same instance.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Play and pause share one slot in the controls; updatePlayPauseButtons makes one of them
     * visible and hides the other.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private boolean retainingInstance;
    /**
     * Set when startCacheSync creates a task and cleared only by onStop, which cancels it. The
     * field stays set after the task finishes, and that keeps startCacheSync from launching a
     * second task before onStop.
     */
    private PlaylistCacheTask playlistCacheTask;
    /**
     * Set by the connection callback and read on the main thread and by PlaylistCacheTask. Most
     * methods check it for null because the connection may not have arrived yet.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private CacheLoader cacheCallback;

    /**
     * serviceBindPending is set as soon as bindService is called and stays set until onStop.
     * onStart therefore does not bind twice, and onStop unbinds even if onServiceConnected has not
     * fired yet.
     */
    private boolean serviceBound = false;
    private boolean serviceBindPending = false;
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder holds the service through serviceRef. The null checks on audioService
            // below cover get() returning nothing.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // The controls are refreshed first, so the seek bar, times and title match whatever
            // the service is already doing when the screen comes back.
            updateSeekBarAndTitle();

            // Restore the player state
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
            {
                startBlinking();
            }

            if (playlist != null && audioService != null)
            {
                final Playlist servicePlaylist = audioService.getPlaylist();

                if (servicePlaylist == null || servicePlaylist.size() == 0)
                {
                    // Give the service a playlist, but it won't play automatically
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }
                else
                {
                    // If the service has a playlist, use it if it matches
                    if (playlist.matches(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);

                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // Autoplay runs only here, after the playlist is settled, so playTrackAt works on
                // the adopted list. An index from the launching intent takes precedence over
                // autoPlayPending, and both are consumed so a reconnect does not replay them.
                // Example: AutoPlayTrack 3 plays row 3, then the index goes back to -1.
                if (autoPlayTrackIndex >= 0)
                {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrackAt(0);

                    autoPlayPending = false;
                }
            }

            // The indicators are refreshed now because getShuffleMode and getRepeatMode can fall
            // back to the service's modes.
            updateModeIndicators();
            // This is one of three places that try to start the cache sync; it starts only when
            // the cache service and a playlist are also present.
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Only the flag changes here. audioService keeps its last value until onDestroy, and
            // onStop still unbinds.
            serviceBound = false;
        }
    };

    /**
     * Each receiver is created and registered in onStart and is unregistered and set to null in
     * onStop. The null checks in onStart keep a receiver from being registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO and filled in onPrepareDialog;
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * The track info fields outlive the dialog. onSaveInstanceState writes them and onCreate reads
     * them back, so a recreated screen can show the same text. A null or empty value hides that
     * section in onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item a lookup is running for. It is set before showDialog(DIALOG_GETTING_TRACK_INFO)
     * because onPrepareDialog reads it to decide what to fetch. It is saved as a Parcelable so a
     * recreated screen can fetch again.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running lookup task, kept so that cancelling the progress dialog or onDestroy can cancel
     * it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * isNewBadHtml compares a live stream's uri with this value, and when they are equal the
     * stream lookup is skipped. onCreate restores it from the saved state. Volatile makes any
     * write visible to reads on other threads.
     */
    volatile String lastBadHtml;

    /**
     * Decided from the track type and file resource arrays. When true, the list goes through the
     * playlist manager (load, expand, save) instead of being built in place, and a refresh menu
     * action is offered.
     */
    private boolean playlistExpandable;
    private boolean autoPlayPending;
    /**
     * The list the adapter shows. It is replaced by the service's matching list on connection and
     * by the manager's list on load or expand, so code must not keep an old reference to it.
     */
    private Playlist playlist;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Non-null only while the menu exists and needRefreshAction is set. Expanding its action view
     * is how refresh progress is shown.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a progress request made before the menu was created, so onCreateOptionsMenu can
     * replay it. It is saved across recreation.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    /**
     * The last text passed to setTrackTitle. It is kept even when the title view is missing, so it
     * can be saved and restored. Several checks compare it with the no_track string to tell the
     * placeholder from a real title.
     */
    private String statusText;
    /**
     * True while the info dialog should be showing. Its OK and cancel handlers clear it, and it is
     * saved so a recreated screen fills the dialog again.
     */
    boolean showingTrackInfo;

    /**
     * These views are looked up lazily and cached. onStop sets seekBar and trackTitleView to null
     * so they are found again after a restart.
     */
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;

    private boolean cacheServiceBound;
    private ServiceConnection audioCacheServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Passes the shared cache file name to selectFile and this screen's own file name to
            // requestMergeAndDelete, then tries to start the sync now that this service is
            // present.
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;

            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.requestMergeAndDelete("Audioplayer_1589213859_5ce84ef742_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            cacheServiceBound = false;
            // The callback belongs to a connection, so it is dropped with it.
            cacheCallback = null;
        }
    };
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * showToast reuses this one Toast object, so each message replaces the text of the same toast
     * instead of creating another.
     */
    private Toast toast = null;
    /**
     * These flags gate both the context menu entries and their handlers in onContextItemSelected.
     * With showShareOption false, for example, no share entry is added.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = false;
    /**
     * Decides in onCreateOptionsMenu whether the share item is pinned to the toolbar or removed
     * from the menu.
     */
    private boolean showShareAction = false;
    /**
     * Created with the constructing thread's looper, which for an activity is the main thread. It
     * is used to defer dialog changes until the current callback returns.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Flipped by each blink tick; true means the next tick makes the time visible.
     */
    private boolean blinkState = false;

    // Blinks the current time while playback is not running
    private BlinkTimer blinkHandler = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (timeCurrentView != null)
            {
                if (blinkState)
                {
                    timeCurrentView.setVisibility(View.VISIBLE);
                }
                else
                {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkState = !blinkState;
            }
        }
    });

    /**
     * Remember which sound type and row a set-as-sound request is for while the user is in a
     * permission dialog or the settings screen. -1 means no request is pending, and each path that
     * ends a request resets both values.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    private int toolbarColor;
    /**
     * Defaults used until applyToolbarColors reads the toolbar theme or a swatch. Play, pause,
     * prev, next and the texts use textColor; the mode indicators use iconColor when their mode is
     * off.
     */
    private int textColor = 0xDFFFFFFF;
    private int iconColor = 0xDFFFFFFF;

    /**
     * Row index from the launching intent's AutoPlayTrack extra, or -1. Whichever of
     * onServiceConnected and refreshPlaylistView first finds both the service and the playlist
     * ready consumes it.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * -1 until onCreate fills it from AppColors.getDefault. It supplies the app label for share
     * text when no track text is available.
     */
    int appLabelResId = -1;
    private int lastRotation = -1;

    /**
     * Sets up the controls and the list, restores the saved track info state and starts obtaining
     * the playlist: a load request for expandable lists, or a direct build from resources
     * otherwise. Binding to the services waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589213859_5ce84ef742_activity_title);

        // The controls layout is inflated into the stub. With NO_ID as the inflated id, the
        // inflated root keeps the id from its own layout instead of taking the stub's.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        // The button lookups are null-checked because the inflated controls layout decides which
        // of these buttons exist.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null)
        {
            indicatorShuffle.setOnClickListener(this);
        }

        ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null)
        {
            indicatorRepeat.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list's own size does not depend on its items, so item changes do not force a
        // relayout of the whole view.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appLabelResId == -1)
        {
            appLabelResId = AppColors.getDefault(this);
        }

        // forceRefresh becomes true when the saved screen was showing track info or was fetching
        // it. Example: a rotation during a lookup restores gettingTrackInfo, so the load below
        // sends 0 instead of PLAYLIST_MAX_AGE_MILLIS.
        boolean forceRefresh;
        if (savedInstanceState != null)
        {
            forceRefresh = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = forceRefresh;
            // These keys must match the ones written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null)
            {
                forceRefresh = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The saved title is shown at once; the service connection may replace it later.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            forceRefresh = false;
        }

        Intent intent = getIntent();

        // The autoplay extra is read only on a fresh start. After a recreation the intent is the
        // same one, and reading it again would replay the track.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);

            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // While the manager is already loading or expanding, no new request is sent; the result
        // arrives through PlaylistManagerReceiver.
        if (!Audioplayer_1589213859_5ce84ef742_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1589213859_5ce84ef742_track_types,
                    R.array.Audioplayer_1589213859_5ce84ef742_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;
                // The list itself arrives later, as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
                // broadcast.
                loadPlaylistFromStorage(!showingTrackInfo && !forceRefresh ? PLAYLIST_MAX_AGE_MILLIS : 0L);
            }
            else
            {
                // A non-expandable list is built synchronously from the four resource arrays. The
                // key is the same one expandPlaylist uses.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1589213859_5ce84ef742/playlist_12";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1589213859_5ce84ef742_track_files,
                        R.array.Audioplayer_1589213859_5ce84ef742_track_titles,
                        R.array.Audioplayer_1589213859_5ce84ef742_track_descriptions,
                        R.array.Audioplayer_1589213859_5ce84ef742_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                // The modes come from the saved preferences first, so a rebuilt list keeps the
                // user's shuffle and repeat choice.
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.id = getClass().getName();
                playlist = resourceExpander.build();

                refreshPlaylistView();
            }
        }
        else
        {
            // On a fresh start the expandable flag is computed here; after recreation the value
            // saved in the bundle is kept.
            if (savedInstanceState == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1589213859_5ce84ef742_track_types,
                        R.array.Audioplayer_1589213859_5ce84ef742_track_files);
            }

            // An expansion in progress shows the refresh progress now, or defers it until the menu
            // exists.
            if (Audioplayer_1589213859_5ce84ef742_PlaylistManager.isExpanding(this))
            {
                showRefreshAction();
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }

        // Toolbar background will determine the text color
        applyToolbarColors(-1);
    }

    /**
     * Reconciles the cache service's entries for this playlist's tracks with the files on disk and
     * with the live playback state, off the main thread. doInBackground reports whether any entry
     * changed, and onPostExecute redraws the rows only when one did.
     */
    final class PlaylistCacheTask extends AsyncTask
    {
        /**
         * Set by startCacheSync before execute; the task reads the activity's fields through it.
         */
        Audioplayer_1589213859_5ce84ef742 activity;

        /**
         * Left empty. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a task
         * cancelled in onStop leaves the list untouched.
         */
        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            boolean changed = false;
            // These are read once, since the main thread may swap or clear them meanwhile.
            final Playlist taskPlaylist = activity.playlist;
            final AudioCacheService cacheService = activity.audioCacheService;
            final AudioService player = activity.audioService;

            // Without the cache service or a playlist there is nothing to reconcile, and false is
            // returned.
            if (taskPlaylist != null && cacheService != null)
            {
                // The preferences are read once per run, so a change made during the run takes
                // effect on the next sync.
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownload();

                int trackCount;
                // With a player, the loop also fixes playback states. Without one, only the file
                // checks in the second loop run.
                if (player != null)
                {
                    boolean isPlayingThisPlaylist = taskPlaylist.matches(player.getPlaylist());
                    // When another list is playing, the comparison item is AudioItem.empty(), so
                    // isCurrentItem is decided against that object rather than against the other
                    // list's track.
                    AudioItem currentItem = isPlayingThisPlaylist ? player.getCurrentItem() : AudioItem.empty();

                    trackCount = taskPlaylist.size();
                    for (int i = 0; i < trackCount; i++)
                    {
                        // Check for cancellation
                        if (isCancelled()) break;

                        AudioItem trackItem = taskPlaylist.getItem(i);
                        if (trackItem != null)
                        {
                            String trackUri = trackItem.uri;
                            boolean isCurrentItem = trackItem.isSameAs(currentItem);

                            // Only tracks the cache already has an entry for have their files
                            // checked here. The playback state of the current track is written
                            // further down either way.
                            if (cacheService.hasItem(trackUri))
                            {
                                CacheItem cacheItem = cacheService.getItem(trackUri);

                                // A cached flag survives only if caching is enabled and the file
                                // exists. Example: with caching disabled, every flagged track is
                                // unflagged even though its file is still on disk.
                                if (cacheItem.cached)
                                {
                                    // Track has been marked as remaining in cache
                                    boolean downloaded = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (!downloaded)
                                    {
                                        // The file was deleted
                                        cacheService.setItemFlag(trackUri, false);
                                        changed = true;
                                    }
                                }
                                else
                                {
                                    // An entry in DOWNLOADED state without the flag is settled
                                    // either way: the flag is set when the file exists, and the
                                    // state is reset to NONE when it does not. Both count as a
                                    // change.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        boolean downloaded = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                        if (downloaded)
                                        {
                                            cacheService.setItemFlag(trackUri, true);
                                        }
                                        else
                                        {
                                            // The file was deleted
                                            cacheService.setItemStatus(trackUri, CacheItem.CacheState.NONE);
                                        }

                                        changed = true;
                                    }
                                }

                                // state comes from the entry fetched above, before the updates
                                // made in this iteration.
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued items are sent for download only with autoDownload enabled,
                                // and only for remote, non-live tracks.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED)
                                {
                                    if (trackItem.isCacheable() && !trackItem.type.isLiveStream())
                                    {
                                        cacheService.downloadFile(trackItem.uri);
                                    }

                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) &&
                                        (!isPlayingThisPlaylist || !isCurrentItem))
                                {
                                    // A PLAYING or STREAMING entry for a track that is not the
                                    // current one of this list is left over from earlier playback,
                                    // so it is demoted to STOPPED.
                                    cacheService.setItemStatus(trackUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track of this list takes its state from the player:
                            // STREAMING or PLAYING while playing, PAUSED when paused. Any other
                            // player state writes nothing.
                            if (isPlayingThisPlaylist && isCurrentItem)
                            {
                                if (player.isPlaying())
                                {
                                    if (player.isStreaming()) {
                                        cacheService.setItemStatus(trackUri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        cacheService.setItemStatus(trackUri, CacheItem.CacheState.PLAYING);
                                    }

                                    changed = true;
                                }

                                else if (player.isPaused())
                                {
                                    cacheService.setItemStatus(trackUri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without a player, only the file checks of the first loop are repeated;
                    // playback states are not touched.
                    trackCount = taskPlaylist.size();
                    for (int i = 0; i < trackCount; i++)
                    {
                        // Check for cancellation
                        if (isCancelled()) break;

                        AudioItem trackItem = taskPlaylist.getItem(i);
                        if (trackItem != null)
                        {
                            String trackUri = trackItem.uri;

                            if (cacheService.hasItem(trackUri))
                            {
                                CacheItem cacheItem = cacheService.getItem(trackUri);

                                if (cacheItem.cached)
                                {
                                    boolean downloaded = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (!downloaded)
                                    {
                                        cacheService.setItemFlag(trackUri, false);
                                        changed = true;
                                    }
                                }
                                else
                                {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                    {
                                        boolean downloaded = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                        if (downloaded)
                                        {
                                            cacheService.setItemFlag(trackUri, true);
                                        }
                                        else
                                        {
                                            // The file was deleted
                                            cacheService.setItemStatus(trackUri, CacheItem.CacheState.NONE);
                                        }

                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Returned as a boxed Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            Boolean changed = (Boolean) result;

            // A cancelled task does not redraw, and a run that changed nothing skips the full
            // redraw.
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each managed dialog is built once and kept by the platform until removeDialog, while
     * onPrepareDialog runs before every showing. That split is why the lookup starts in
     * onPrepareDialog rather than here.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch(id)
        {
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the lookup and removes the dialog, so it
                // is rebuilt the next time it is shown.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;

            case DIALOG_TRACK_INFO:
                // The view is inflated along with the dialog, so trackInfoView points at the views
                // of the most recently built info dialog.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * For the info dialog, fills the five sections from the trackInfo fields. For the progress
     * dialog, it picks and starts a lookup for gettingTrackInfo: a stream query for live streams,
     * an asset query for packaged files and a remote query otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            case DIALOG_TRACK_INFO:
                // The fields are written only while showingTrackInfo is set, which
                // showTrackInfoDialog does right before showDialog.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    // An empty or null title falls back to the track_has_no_title string.
                    String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                    if (titleText != null)
                    {
                        titleText.setText(title);
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    // Each section's heading, divider line and text are shown or hidden together,
                    // depending on whether its value is non-empty. The same pattern repeats for
                    // album, year, the trackInfoShoutcast text and the description.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (artistText != null)
                        {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (artistText != null) artistText.setVisibility(View.GONE);
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (albumText != null)
                        {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (albumText != null) albumText.setVisibility(View.GONE);
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (yearText != null)
                        {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (yearText != null) yearText.setVisibility(View.GONE);
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionText != null)
                        {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // The saved scroll offset is applied in a posted runnable, so it runs
                            // after the dialog's content has been laid out and has a height to
                            // scroll within.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO:
                if (gettingTrackInfo != null)
                {
                    final AudioItem item = gettingTrackInfo;
                    // Live streams use the stream query unless the uri equals lastBadHtml; in that
                    // case the dialog is shown at once with only the title and description.
                    if (item.type.isLiveStream())
                    {
                        boolean newBadHtml = isNewBadHtml(item.uri);
                        if (newBadHtml)
                        {
                            gettingTrackInfo = item;
                            TrackLoadCallback callback = new TrackLoadCallback(this, item);
                            StreamInfoTask streamTask = new StreamInfoTask(callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        }
                        else
                        {
                            showTrackInfoDialog(item, TrackResult.empty());
                        }
                    }
                    else
                    {
                        gettingTrackInfo = item;

                        InfoCallback callback = new TrackInfoReceiver(this, item);

                        // Packaged assets are opened here on the main thread, and the task
                        // receives the descriptor. A playlist folder is put in front: folder
                        // "audio" and uri "a.mp3" open "audio/a.mp3".
                        if (item.isAsset())
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoTask = assetTask;
                            try {
                                String uri = item.uri;

                                String assetFolder = playlist != null ? playlist.folder : null;
                                if (assetFolder != null && !"".equals(assetFolder))
                                {
                                    uri = assetFolder + "/" + uri;
                                }

                                // openFd throws IOException when the asset is missing or cannot be
                                // opened as a descriptor, and the catch below then ends the
                                // lookup.
                                AssetFileDescriptor afd = getAssets().openFd(uri);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            }
                            catch (IOException e)
                            {
                                // On failure the lookup state is cleared and a fallback runnable
                                // is posted, so the progress dialog is replaced after preparation
                                // returns rather than from inside it.
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfo = null;

                                if (mainHandler != null)
                                {
                                    mainHandler.post(new TrackInfoFallback(this, item));
                                }
                            }
                        }
                        else
                        {
                            // Any other track is looked up remotely by its uri.
                            RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                            trackInfoTask = remoteTask;
                            remoteTask.execute(new String[]{item.uri});
                        }
                    }
                }
                else
                {
                    // With no item to look up, closing the dialog with an error toast is posted, so
                    // it runs after dialog preparation finishes.
                    if (mainHandler != null)
                    {
                        mainHandler.post(new TrackInfoErrorToast(this));
                    }
                }
                break;

        }
    }

    /**
     * Called with a lookup result, or with TrackResult.empty() when there is none. The lookup
     * state is cleared at once. The dialog swap is posted to mainHandler, so it runs on the main
     * thread after the current callback returns.
     */
    void showTrackInfoDialog(final AudioItem item, final TrackResult result)
    {
        clearTrackInfo();

        if (mainHandler != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The progress dialog is removed first, so the info dialog takes its place.
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // TrackResult.empty() is compared by reference, so only that exact object
                    // counts as no result.
                    if (result != null && result != TrackResult.empty())
                    {
                        String separator = System.getProperty("line.separator");
                        // Example: item title "Radio" and song title "Song" give "Radio", then a
                        // blank line, then "Song".
                        if (result.getSongTitle().length() > 0)
                        {
                            trackInfoTitle = item.title + separator + separator + result.getSongTitle();
                        }
                        else
                        {
                            trackInfoTitle = item.title;
                        }

                        // Five status lines are built from the result's counters: online or
                        // offline from status, then listeners, peak, maximum and bitrate, joined
                        // with the platform line separator.
                        String statusLine = result.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
                        String listenersLine = getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        String peakLine = getString(R.string.metadata_peak_listeners, result.peakListeners);
                        String maxLine = getString(R.string.metadata_max_listeners, result.maxListeners);
                        String bitrateLine = getString(R.string.metadata_bitrate, result.bitrate);

                        trackInfoShoutcast = statusLine
                                .concat(separator)
                                .concat(listenersLine)
                                .concat(separator)
                                .concat(peakLine)
                                .concat(separator)
                                .concat(maxLine)
                                .concat(separator)
                                .concat(bitrateLine);
                    }
                    else
                    {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are set to empty strings, which hides their sections.
                    // The description comes from the playlist item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    resetTrackInfoScroll();

                    // showingTrackInfo must be set before showDialog, because onPrepareDialog
                    // fills the view only while it is true.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    // the lookup is over: no task is running and no item is being looked up
    void clearTrackInfo()
    {
        trackInfoTask = null;
        gettingTrackInfo = null;
    }

    // a new info dialog starts scrolled to the top
    void resetTrackInfoScroll()
    {
        trackInfoScrollY = 0;
    }

    /**
     * A textColor of -1 means the text color comes from the toolbar theme attribute; if the theme
     * has none, the current textColor stays. iconColor starts as textColor and is replaced by the
     * theme's secondary text color when the attribute exists.
     */
    private void applyToolbarColors(int textColor)
    {
        if (textColor == -1)
        {
            int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0)
            {
                int toolbarThemeRes = ThemeUtils.getStyle(this, toolbarTheme);
                this.textColor = ThemeUtils.getTextColor(toolbarThemeRes);
            }
        }
        else
        {
            this.textColor = textColor;
        }

        iconColor = this.textColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0)
        {
            int toolbarThemeRes = ThemeUtils.getStyle(this, toolbarTheme);
            iconColor = ThemeUtils.getSecondaryTextColor(toolbarThemeRes, this.textColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null)
        {
            play.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null)
        {
            pause.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
        {
            trackTitleView.setTextColor(this.textColor);
        }

        TextView timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
        {
            timeCurrentView.setTextColor(this.textColor);
        }

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null)
        {
            prev.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null)
        {
            next.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }

        // The indicators get iconColor here whatever their mode is; updateShuffleIndicator and
        // updateRepeatIndicator apply the mode-specific tint when they run.
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null)
        {
            indicatorShuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null)
        {
            indicatorRepeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null)
        {
            timeTotalView.setTextColor(this.textColor);
        }
    }

    /**
     * Checks storage, playlist, row and track type in that order and shows a toast for the first
     * check that fails; otherwise SetRingtoneService does the work. Live streams cannot be set,
     * and a ringtone needs a device with telephony.
     */
    private void setAudioAsSound(int trackIndex, int ringtoneType)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                // An out-of-range index yields null and the error toast instead of an exception.
                AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (item != null)
                {
                    if (!item.type.isLiveStream())
                    {
                        // Ringtones require a phone, while notification and alarm sounds are
                        // allowed on any device. Example: a tablet without telephony can set an
                        // alarm sound but gets the toast when it tries a ringtone.
                        if (isPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                        {
                            // The item, its playlist folder and the RingtoneManager type travel to
                            // the service as extras.
                            Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
                            i.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            i.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                            startService(i);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only is rejected too.
     */
    private static boolean isExternalStorageMounted()
    {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * fileName is used as a full path. The result is false whenever the cache service is not
     * bound, so it only means something between that connection and onStop.
     */
    private boolean isCachedFileAvailable(String fileName)
    {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(fileName).exists();
    }

    /**
     * A null uri counts as not new, and so does a uri equal to lastBadHtml.
     */
    private boolean isNewBadHtml(String html)
    {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The view is found once and cached in the field; onStop does not clear this one.
     */
    private void setTimeTotal(String timeText)
    {
        if (timeTotalView == null)
        {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotalView != null)
        {
            timeTotalView.setText(timeText);
        }
    }

    /**
     * position is a row of the adapter, which shows playlist. The list's current index moves
     * first, so it changes even without a service. Playback starts only when audioService is set:
     * the list is handed over and a play intent carries the row as TRACK_INDEX.
     */
    private void playTrackAt(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setAutoStart(false);

                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                startIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
                startService(startIntent);

                // Dropping the cached title view makes updateSeekBarAndTitle set the title to the
                // new now-playing text, because it treats a null view as having no title.
                trackTitleView = null;

                // When the binding was lost, rebinding with the start intent lets
                // onServiceConnected refresh the controls; otherwise they are refreshed right
                // away.
                if (!serviceBound)
                {
                    serviceBindPending = true;

                    bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updateSeekBarAndTitle();
                }
            }
        }
    }

    private void setTimeCurrent(String timeText)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null)
        {
            timeCurrentView.setText(timeText);
        }
    }

    private static String getAnalyticsEventName()
    {
        // Builds "audio_event" from the literal.
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its label. Any other value throws, so callers pass only the
     * three types used here.
     */
    private String getSoundTypeLabel(int ringtoneType)
    {
        int labelId;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_ALARM:
                labelId = R.string.alarm_sound;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                labelId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_RINGTONE:
                labelId = R.string.ringtone;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return getString(labelId);
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        new AlertDialog.Builder(this).
                setMessage(message).
                setPositiveButton(android.R.string.ok, listener).
                setNegativeButton(android.R.string.cancel, listener).
                setOnCancelListener(cancelListener).
                create().
                show();
    }

    /**
     * WRITE_SETTINGS needs a user grant from API 23 on. Older versions grant it through the
     * manifest, so true is returned there.
     */
    private boolean canWriteSettings()
    {
        boolean writeSettings;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            writeSettings = Settings.System.canWrite(this);
        }
        else
        {
            writeSettings = true;
        }

        return writeSettings;
    }

    /**
     * First step when the app may not change system settings. The pending request is stored, and
     * OK opens the system screen for this package; onActivityResult then checks again and goes on
     * to the storage permission step. Any other button or a cancel drops the request.
     */
    private void requestWriteSettingsThenSet(final int requestCode, final int trackIndex)
    {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Second step: permission to write external storage. If it is already granted, the sound is
     * set at once. Otherwise a rationale dialog or the system prompt follows, and
     * onRequestPermissionsResult finishes the request with the stored pending values.
     */
    private void requestPermissionThenSet(final int requestCode, final int trackIndex)
    {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Audioplayer_1589213859_5ce84ef742.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The stored pendingRequestCode is used, so the result
                                        // comes back under the same sound type code.
                                        ActivityCompat.requestPermissions(Audioplayer_1589213859_5ce84ef742.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(Audioplayer_1589213859_5ce84ef742.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
        else
        {
            // The permission is already held, so no callback will come: the sound is set by code
            // and the pending state is cleared here.
            switch (requestCode)
            {
                case RINGTONE_REQUEST_CODE:
                    setAudioAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_REQUEST_CODE:
                    setAudioAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_REQUEST_CODE:
                    setAudioAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    private void setTrackTitle(String titleText)
    {
        // statusText is updated even when the view is missing, so the title survives a state save.
        statusText = titleText;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Asks the playlist manager to rebuild the list from the four resource arrays and save it to
     * the playlist file. The manager first gets, through setCurrentPlaylist, a list carrying key,
     * source, modes and id without the arrays. The expanded list returns via PLAYLIST_EXPANDED,
     * and refresh progress shows until that or an ERROR_EXPANDING broadcast.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1589213859_5ce84ef742_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1589213859_5ce84ef742/playlist_12";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();

        Audioplayer_1589213859_5ce84ef742_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589213859_5ce84ef742_track_files);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589213859_5ce84ef742_track_titles);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589213859_5ce84ef742_track_descriptions);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589213859_5ce84ef742_track_types);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589213859_5ce84ef742_playlist.json");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        showRefreshAction();
    }

    /**
     * The manager reads the list from its static current-playlist slot, so setCurrentPlaylist must
     * come before startService. It writes the same file that loadPlaylistFromStorage reads.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1589213859_5ce84ef742_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589213859_5ce84ef742_playlist.json");

        Audioplayer_1589213859_5ce84ef742_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * maxAge travels as an extra; the outcome comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylistFromStorage(long maxAge)
    {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1589213859_5ce84ef742_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589213859_5ce84ef742_playlist.json");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Points the adapter at the current playlist, creating the adapter on first use, then restores
     * the saved scroll position and tries to start the cache sync. If the service is connected, a
     * pending autoplay request runs now; while the service or the list is missing, the request
     * waits for onServiceConnected.
     */
    private void refreshPlaylistView()
    {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(
                    new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589213859_5ce84ef742)
            );
        }
        else
        {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();
        startCacheSync();

        if (playlist != null && audioService != null)
        {
            // Example: AutoPlayTrack 2 while the service is paused on the same list. The service
            // keeps its track, yet the index is still reset to -1.
            if (autoPlayTrackIndex >= 0)
            {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                // Java binds && tighter than ||, so this reads isStopped() || (isPaused() &&
                // !sameList). A stopped service always gets the track. A paused one gets it only
                // when it holds a different playlist.
                if (audioService.isStopped() || audioService.isPaused() && !sameList)
                {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            }
            else if (autoPlayPending)
            {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameList)
                {
                    playTrackAt(0);
                }
            }
            else
            {
                // Nothing was pending, so this return skips the reset below.
                return;
            }

            autoPlayPending = false;
        }
    }

    /**
     * A fixed preferences name, separate from the getPreferences file used for the list position.
     * It holds PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getPlayerPreferences()
    {
        return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the activity's list and to the list the service holds, updates the
     * indicator, stores the mode name and shows the toast when one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service list is shuffled only when it does not already have the activity list's
            // order, so a list in the same order as the one just shuffled is not shuffled a second
            // time.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist)))
            {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences sp = getPlayerPreferences();
        if (sp != null)
        {
            SharedPreferences.Editor e = sp.edit();
            if (e != null)
            {
                e.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes to disk before returning.
                e.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * loadSavedShuffleMode returns SEQUENTIAL when no mode is stored, so the playlist and service
     * fallbacks here apply only when no preferences object is returned.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
        if (shuffleMode == null)
        {
            if (playlist != null)
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage)
    {
        // The service gets the mode through its setter and the activity's list gets it directly,
        // and the name is stored for the next start.
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences sp = getPlayerPreferences();
        if (sp != null)
        {
            SharedPreferences.Editor e = sp.edit();
            if (e != null)
            {
                e.putString("REPEAT_MODE", repeatMode.name());
                e.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode()
    {
        SharedPreferences sp = getPlayerPreferences();
        // valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode
        // constant.
        return sp != null ? Playlist.ShuffleMode.valueOf(
                sp.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private Playlist.RepeatMode loadSavedRepeatMode()
    {
        SharedPreferences sp = getPlayerPreferences();
        return sp != null ? Playlist.RepeatMode.valueOf(
                sp.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * OFF shows the plain icon in iconColor, ONE_TRACK the repeat-one icon in textColor, and
     * ALL_TRACKS the plain icon, ending in textColor. Any other constant tints with iconColor and
     * returns before the shared tint line.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null)
        {
            int colorId;
            switch (repeatMode)
            {
                case OFF:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorId = iconColor;
                    break;
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    colorId = textColor;
                    break;
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    colorId = textColor;
                    break;
                default:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            indicatorRepeat.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and switches the tint to textColor; SEQUENTIAL resets the
     * drawable and uses iconColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null)
        {
            int colorId;
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    colorId = iconColor;
                    break;
                case SHUFFLE:
                    colorId = textColor;
                    break;
                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            indicatorShuffle.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        }
    }

    // Hands the loaded playlist to the service, keeping the service's current track and state
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Callers assign the field before calling, so playlist and newPlaylist are the same object
        // here. If the service holds a list that neither equals nor matches it, another playlist
        // is playing, and the service is left untouched.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                if (!servicePlaylist.isEqualTo(playlist))
                {
                    if (!servicePlaylist.matches(newPlaylist))
                    {
                        return;
                    }

                    // The new list's current index follows the service's track. The service's own
                    // index is kept when it still points at that track; otherwise the track is
                    // searched in the new list by item, then by uri. Example: service index 4
                    // holds a different item, the track is found at 7 by uri, so the new index is
                    // 7. If it is not found, the index stays unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state, so both report the same
                // state.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Scrolls to the first fully visible row saved by saveListPosition, or to the top when nothing
     * was saved.
     */
    private void restoreListPosition()
    {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null)
        {
            int index = sp.getInt("listIndex", 0);

            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the list's
     * playback state and current index, in this activity's own preferences.
     */
    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) index = 0;

            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if (sp != null)
            {
                SharedPreferences.Editor e = sp.edit();
                if (e != null)
                {
                    e.putInt("listIndex", index);

                    if (playlist != null)
                    {
                        e.putString("playerState", playlist.playbackState.name());
                        e.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    e.commit();
                }
            }
        }
    }

    /**
     * The gate for most service-related UI: true only when a service is known and its list matches
     * this activity's list.
     */
    private boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private void stopBlinking()
    {
        // The time is forced visible so that stopping mid-cycle cannot leave it hidden.
        if (blinkHandler != null && timeCurrentView != null)
        {
            blinkHandler.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking()
    {
        if (blinkHandler != null)
        {
            blinkHandler.start();
        }
    }

    /**
     * Used when playback stops: progress 0 and a time of 0:00.
     */
    private void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setTimeCurrent("0:00");
    }

    private void updatePlayPauseButtons(boolean playing)
    {
        // showPause is true only while this playlist is the one playing. Then play is hidden and
        // pause shown. While another playlist plays, play is shown.
        boolean showPause = playing && isPlayingThisPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (showPause)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Brings the controls in line with the service. When this list is playing, the seek bar gets
     * the track's duration and position, the times are formatted and a progress update is
     * scheduled while playing. Otherwise everything is reset to an idle state and the rows are
     * redrawn.
     */
    private void updateSeekBarAndTitle()
    {
        // The seek bar is looked up again on every call, because onStop drops the cached
        // reference.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (this.seekBar != null)
        {
            if (audioService != null && isPlayingThisPlaylist())
            {
                this.seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    this.seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when there is no cached view, no text or just the
                    // no_track placeholder, so a status or error text set by a broadcast is not
                    // overwritten.
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track)))
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int progress = audioService.getCurrentPosition();
                    String timeText;

                    // A position of -1 means the service has none, so the bar and the time show
                    // the start.
                    if (progress != -1)
                    {
                        this.seekBar.setProgress(progress);
                        timeText = TimeFormatter.format(progress);
                    }
                    else
                    {
                        this.seekBar.setProgress(0);
                        timeText = "0:00";
                    }

                    setTimeCurrent(timeText);

                    int duration = audioService.getDuration();

                    String totalText;
                    if (duration != -1)
                    {
                        totalText = TimeFormatter.format(duration);
                    }
                    else
                    {
                        totalText = "0:00";
                    }

                    setTimeTotal(totalText);

                    if (audioService.isPlaying())
                    {
                        // The first progress tick runs a second later, and progressUpdater keeps
                        // rescheduling itself while playback runs.
                        this.seekBar.postDelayed(this.progressUpdater, 1000);
                    }
                }
                else
                {
                    this.seekBar.setProgress(0);
                }

                // The listener is attached again on every call. Only drags by the user seek, and
                // only on this list; the time text follows the drag either way.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (fromUser && audioService != null)
                        {
                            if (isPlayingThisPlaylist())
                            {
                                audioService.seekTo(progress);
                            }

                            String timeText = TimeFormatter.format(progress);
                            setTimeCurrent(timeText);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                // When another playlist plays or the service is unbound, the controls show an idle
                // state with a steady time.
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setTimeCurrent("0:00");
                setTimeTotal("0:00");

                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Updates the bar and the time from the service's position every 1000 ms. It posts itself
     * again only while the service reports playing, so pausing or stopping ends the chain.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int progress = audioService.getCurrentPosition();
                    if (progress != -1)
                    {
                        seekBar.setProgress(progress);
                        String timeText = TimeFormatter.format(progress);
                        setTimeCurrent(timeText);
                    }
                    else
                    {
                        seekBar.setProgress(progress);
                        setTimeCurrent("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it records the
     * request for onCreateOptionsMenu.
     */
    private void showRefreshAction()
    {
        boolean startProgress;
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgress = false;
        }
        else
        {
            startProgress = true;
        }

        startProgressWhenReady = startProgress;
    }

    /**
     * Collapses the action view and drops any deferred request.
     */
    private void hideRefreshAction()
    {
        if (refreshMenuItem != null)
        {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Play hands the list to the service and starts it at the list's current index, and pause and
     * stop go to the service as intents. Previous and next go to the service while this list is
     * playing; otherwise they only move this list's current index. The indicators toggle shuffle
     * and cycle repeat.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist, index 0 is sent.
                    startIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

                    startService(startIntent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else if (playlist != null)
                {
                    // Without playback on this list, only the current index moves, and the rows
                    // are redrawn to show it.
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else if (playlist != null)
                {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle)
            {
                // Shuffle toggles: SEQUENTIAL goes to SHUFFLE, and any other mode goes to
                // SEQUENTIAL.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                switch (shuffleMode)
                {
                    case SEQUENTIAL:
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        break;

                    default:
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        break;
                }
            }
            else if (id == R.id.indicator_repeat)
            {
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for each step.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0)
        {
            return;
        }

        playTrackAt(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Cancels a running lookup and drops the service reference; the unbinding already happened in
     * onStop.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        gettingTrackInfo = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The list position is saved on each pause, so restoreListPosition has a recent value when
        // the list is rebuilt.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * The share item stays, pinned, only when showShareAction is set, and the refresh item only
     * for expandable lists. A refresh progress request made before the menu existed is replayed
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction)
        {
            MenuItem itemShare = menu.findItem(R.id.share);
            if (itemShare != null)
            {
                itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (itemShare != null)
                {
                    itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    itemShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
            {
                showRefreshAction();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Returns true for handled items. The shuffle items, and the repeat items when there is no
     * playlist, leave consumed false, so the event also reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = false;

        int itemId = item.getItemId();
        if (itemId == R.id.goto_current_track)
        {
            // This item only shows the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            consumed = true;
        }
        else if (itemId == R.id.refresh)
        {
            // Saving the position first lets the rebuilt list scroll back to it.
            saveListPosition();
            expandPlaylist();
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            consumed = true;
        }
        else if (itemId == R.id.stop)
        {
            if (audioService != null)
            {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            consumed = true;
        }
        else if (itemId == R.id.shuffle_mode_on)
        {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            consumed = false;
        }
        else if (itemId == R.id.shuffle_mode_off)
        {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            consumed = false;
        }
        else if (itemId == R.id.repeat_mode_off)
        {
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                consumed = true;
            }
            else
            {
                consumed = false;
            }
        }
        else if (itemId == R.id.repeat_mode_single)
        {
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                consumed = true;
            }
            else
            {
                consumed = false;
            }
        }
        else if (itemId == R.id.repeat_mode_all)
        {
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                consumed = true;
            }
            else
            {
                consumed = false;
            }
        }
        else if (itemId == R.id.share)
        {
            String shareText = "";

            // Share text prefers the service's now-playing text plus the track uri when the track
            // is remote. Without a service track, the activity list's current item is described;
            // with neither, the app label is used. Example: title "Song" on a remote track gives
            // the listening_to text for "Song", a space, then the uri.
            if (audioService != null && audioService.hasTrack())
            {
                String trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
                {
                    shareText = getString(R.string.listening_to, trackTitle);
                }

                AudioItem audioItem = audioService.getCurrentItem();
                if (audioItem != null && audioItem.isRemote())
                {
                    if (shareText.length() > 0)
                    {
                        shareText += " ";
                    }
                    shareText += audioItem.uri;
                }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                AudioItem currentItem = playlist.getCurrentItem();
                shareText = buildNowPlayingText(currentItem);
            }

            String text;

            if (shareText.length() == 0)
            {
                text = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
            }
            else
            {
                text = shareText;
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

            startActivity(shareIntent);

            consumed = true;
        }

        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * Each entry's group id names the action and its item id carries the row position, which
     * onContextItemSelected reads back. An invalid position adds nothing.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);

                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only on devices with telephony.
            if (showRingtoneOption && isPhone())
            {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            if (showNotificationOption)
            {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (showAlarmOption)
            {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (showShareOption)
            {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * A missing TelephonyManager is treated as a phone; otherwise any phone type other than NONE
     * counts.
     */
    private boolean isPhone()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Puts album, artist and year in parentheses after the title, adds the uri for remote tracks
     * and wraps the result in the listening_to string. Example: title "Song", album "A", year
     * "1999", local track gives "Song (A, 1999)" before wrapping. A track without a title uses its
     * uri alone.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String nowPlaying = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear)
                {
                    title += " (";

                    if (hasAlbum)
                    {
                        title += album;
                        if (hasArtist)
                        {
                            title += ", " + artist;
                            if (hasYear)
                            {
                                title += ", " + year;
                            }
                        }
                        else if (hasYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if (hasArtist)
                    {
                        title += artist;
                        if (hasYear)
                        {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        title += year;
                    }

                    title += ")";
                }

                if (item.isRemote())
                {
                    if (title.length() > 0)
                    {
                        title += " ";
                    }

                    title += item.uri;
                }

                nowPlaying = title;
            }
            else
            {
                String uri = item.uri;
                if (uri != null && uri.length() > 0)
                {
                    nowPlaying = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Dispatches on the group id. Groups 1 to 4 and 6 come from onCreateItemContextMenu; the
     * others are cache and playback actions. Every handled group returns true, even when its
     * checks fail and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id is the track position set in onCreateItemContextMenu, and -1 means no track.
        int position = item.getItemId();
        if (position == -1)
        {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId())
        {
            case 6: // Track info
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        gettingTrackInfo = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case 1: // Ringtone
                if (showRingtoneOption)
                {
                    // Setting a sound needs two grants: write-settings first when canWriteSettings
                    // fails, then storage, which requestPermissionThenSet asks for.
                    if (canWriteSettings())
                    {
                        requestPermissionThenSet(RINGTONE_REQUEST_CODE, position);
                    }
                    else
                    {
                        requestWriteSettingsThenSet(RINGTONE_REQUEST_CODE, position);
                    }
                }
                break;

            case 2: // Notification sound
                if (showNotificationOption)
                {
                    if (canWriteSettings())
                    {
                        requestPermissionThenSet(NOTIFICATION_REQUEST_CODE, position);
                    }
                    else
                    {
                        requestWriteSettingsThenSet(NOTIFICATION_REQUEST_CODE, position);
                    }
                }
                break;

            case 3: // Alarm sound
                if (showAlarmOption)
                {
                    if (canWriteSettings())
                    {
                        requestPermissionThenSet(ALARM_REQUEST_CODE, position);
                    }
                    else
                    {
                        requestWriteSettingsThenSet(ALARM_REQUEST_CODE, position);
                    }
                }
                break;

            case 4: // Share
                if (showShareOption)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            String shareText = buildNowPlayingText(audioItem);

                            if (shareText.length() == 0)
                            {
                                shareText = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                break;

            case 11: // Download, then play
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
                    {
                        // PendingIntent.getService without FLAG_UPDATE_CURRENT hands back an
                        // existing PendingIntent unchanged when action, component and request code
                        // match, because extras are not compared. The request code must differ from
                        // earlier calls, or a second download would reuse the first one's track
                        // index.
                        int requestCode = RequestCodes.next();

                        // The play intent names the row, the playlist id and the manager prefix,
                        // and it carries a separate PendingIntent that loads the playlist file, so
                        // the service that receives it can find the list and row after the
                        // download.
                        final Playlist queuePlaylist = playlist;
                        final String itemTitle = audioItem.title;

                        // This service action does both play and autoplay
                        Intent queueIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null,
                                this, AudioService.class);

                        queueIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
                        queueIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                        if (queuePlaylist != null)
                        {
                            queueIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", queuePlaylist.id);
                        }

                        queueIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589213859_5ce84ef742_PlaylistManager.getPrefix());

                        if (itemTitle != null && !itemTitle.isEmpty())
                        {
                            queueIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", itemTitle);
                        }

                        Intent loadIntent = Audioplayer_1589213859_5ce84ef742_PlaylistManager.createLoadIntent(this, "Audioplayer_1589213859_5ce84ef742_playlist.json");
                        // This uses a request code separate from requestCode, so the load intent
                        // and the play intent stay two distinct PendingIntents.
                        queueIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));

                        // FLAG_IMMUTABLE keeps whoever fires the PendingIntent from changing its
                        // intent. With the cache service bound, the request goes straight to it;
                        // otherwise a DOWNLOAD intent carries the uri, the autoplay flag and the
                        // PendingIntent.
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, queueIntent, PendingIntent.FLAG_IMMUTABLE);
                        if (pendingIntent != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.downloadWithOptions(audioItem.uri, false, true, pendingIntent);
                            }
                            else
                            {
                                Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", pendingIntent);

                                startService(downloadIntent);
                            }

                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12: // Download
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
                    {
                        // A plain download goes through the bound cache service directly, or
                        // through a DOWNLOAD intent with autoplay off when the service is not
                        // bound.
                        if (audioCacheService == null)
                        {
                            Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);

                            startService(intent);
                        }
                        else
                        {
                            audioCacheService.downloadFile(audioItem.uri);
                        }
                    }
                }
                break;

            case 13: // Stop download
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            case 14:
            case 15: // Play
                // Groups 14 and 15 both play the row.
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case 16: // Pause
                // Pause and stop act only on the current row of the playlist the service holds.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);

                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
                break;

            case 17: // Stop
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);

                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                break;

            case 18: // Replay
                if (audioService != null && playlist != null)
                {
                    boolean changed = false;

                    // For the current row of the playing list, the service seeks to the start. For
                    // any other row, only the cache's stored value for the track is reset to 0.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null)
                        {
                            audioCacheService.setItemInt(playlist.getUri(position), 0);
                        }

                        changed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setItemInt(playlist.getUri(position), 0);
                        changed = true;
                    }

                    if (changed)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19: // Remove from cache
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        // Removal goes through the bound service, or through a DELETE intent when
                        // it is not bound; the rows redraw when the DELETED broadcast arrives.
                        if (audioCacheService == null)
                        {
                            Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);

                            startService(intent);
                        }
                        else
                        {
                            audioCacheService.deleteCachedFile(audioItem.uri);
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
     * Before each showing, checks the submenu entries that match the current modes. An unexpected
     * repeat mode falls through to the OFF case.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null)
        {
            SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
            if (shuffleSubMenu != null)
            {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                int checkedId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                MenuItem checkedItem = shuffleSubMenu.findItem(checkedId);
                if (checkedItem != null)
                {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null)
        {
            SubMenu repeatSubMenu = repeatMenu.getSubMenu();
            if (repeatSubMenu != null)
            {
                Playlist.RepeatMode repeatMode = getRepeatMode();

                int checkedId;
                switch (repeatMode)
                {
                    default:
                    case OFF:
                        checkedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                }

                MenuItem checkedItem = repeatSubMenu.findItem(checkedId);
                if (checkedItem != null)
                {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable lists react: a manager status of EXPANDED expands again, SAVED reloads
        // with the one-day limit, and any other status does nothing.
        if (playlistExpandable)
        {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1589213859_5ce84ef742_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylistFromStorage(PLAYLIST_MAX_AGE_MILLIS);
            }
        }
    }

    /**
     * Undoes onStart. It saves an expandable list when the manager is idle, cancels the cache sync
     * so the next start runs a new one, unbinds both services, unregisters the receivers and drops
     * cached views.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            if (!Audioplayer_1589213859_5ce84ef742_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (playlistCacheTask != null)
        {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }

        // The service is unbound even when the bind is only pending, because bindService
        // registered the connection when it was called.
        if (serviceBound || serviceBindPending)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindPending = false;
        }

        // The cache service is unbound without a check because onStart binds it on every start.
        unbindService(audioCacheServiceConnection);
        cacheServiceBound = false;
        audioCacheService = null;

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (audioCacheServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // stopBlinking stops the blink timer and leaves the time visible.
        stopBlinking();
        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;

        seekBar = null;

        hideRefreshAction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The settings screen's result code is not used: canWriteSettings is checked again, and
        // the stored request goes on only when both pending values are set.
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE)
        {
            if (canWriteSettings())
            {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1)
                {
                    requestPermissionThenSet(pendingRequestCode, pendingTrackIndex);
                }
            }
            else
            {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty grantResults array, which the platform sends when the request is interrupted,
     * counts as denied. The pending request is cleared whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case RINGTONE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAudioAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case NOTIFICATION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAudioAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case ALARM_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAudioAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the instance is being retained across a configuration change; onPause clears
        // the mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
    }

    /**
     * Writes what onCreate reads back: the pending lookup, the dialog flag and texts, the scroll
     * offset, the refresh state, the expandable flag and the title.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (gettingTrackInfo != null)
        {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is captured only while the dialog is showing; otherwise no offset is
        // written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service with a START intent unless it is already bound or pending, binds
     * the cache service, registers the four receivers and shows the controls' current state, which
     * stays idle until the connection arrives.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBindPending)
        {
            serviceBindPending = true;

            Intent i = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null,
                    this, AudioService.class);
            i.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound beside AudioService, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);

        // All the receivers use LocalBroadcastManager, so only broadcasts from inside this
        // process arrive.
        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (audioCacheServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(audioCacheServiceReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updateSeekBarAndTitle();
    }

    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor)
    {
        // A bgColor of -1 leaves the controls background alone, and a textColor of -1 makes
        // applyToolbarColors use the theme.
        if (bgColor != -1)
        {
            toolbarColor = bgColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null)
            {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColors(textColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1589213859_5ce84ef742_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Registered in onStart for three cache broadcasts. It does not look at the action, so each of
     * them redraws every row.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A track's cache state changed, so the rows are redrawn.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync()
    {
        // Called from both connection callbacks and from refreshPlaylistView, so whichever of them
        // completes the set of service, cache service and playlist starts the task.
        if (playlistCacheTask == null && audioService != null && audioCacheService != null && playlist != null)
        {
            playlistCacheTask = new PlaylistCacheTask();
            playlistCacheTask.activity = this;
            playlistCacheTask.execute();
        }
    }

    /**
     * Updates the controls from the playback service's broadcasts, and ignores all of them while
     * another playlist is playing.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) return;

            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

                // Preparing already shows the pause button and a zeroed time. Stopped resets the
                // bar and blanks a real title, Playing syncs again from the service, and Paused
                // makes the time blink.
                switch (AudioService.PlaybackState.valueOf(stateName))
                {
                    case Preparing:
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrent("0:00");
                        break;

                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // A real title is blanked on stop, but the no_track placeholder is kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        updateSeekBarAndTitle();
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

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(seekPosition);
                    setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
                // An empty text shows the placeholder. A real text that arrives while the service
                // is stopped and a real title is shown blanks the title instead, as the Stopped
                // case does.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }

                setTrackTitle(nowPlayingText);
            }
            else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if (!"com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies the manager's results: a loaded or expanded list replaces the activity's list, a
     * failed load falls back to expanding, and an expansion error ends the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the list is replaced, by comparing the service's list with the
                // old one: a service with no list, or one holding the old list, is moved to the
                // new list.
                final boolean updateService = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist));
                // The modes are read before the swap, so the new list takes the saved modes rather
                // than whatever the loaded list carries.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist loadedPlaylist = Audioplayer_1589213859_5ce84ef742_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateModeIndicators();
                    // The loaded list is saved again with the current modes.
                    savePlaylist();

                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    updateSeekBarAndTitle();

                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        startBlinking();
                    }
                }
            }
            else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // When loading fails, the list is expanded from the resources instead.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                final boolean updateService = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist expandedPlaylist = Audioplayer_1589213859_5ce84ef742_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null)
                {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateModeIndicators();

                    if (updateService)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                hideRefreshAction();
            }
            else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213859_5ce84ef742.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String playlistStatusName = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                if (playlistStatusName != null)
                {
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusName);
                    // Only ERROR_EXPANDING ends the refresh progress; other error statuses leave
                    // it as it is.
                    switch (playlistStatus)
                    {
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
