/*
 * An Android screen that lists a fixed set of audio tracks, plays them through a bound
 * AudioService, and offers per-track actions: caching, track info, sharing, and setting a track as
 * ringtone, notification or alarm sound. The playlist is built straight from resource arrays, or,
 * when it is expandable, requested from a playlist manager service that loads, expands and saves
 * it as a JSON file and replies by local broadcast. onCreate builds or requests the playlist, and
 * onStart binds AudioService and AudioCacheService and registers four local receivers. The
 * connection callbacks and receivers merge the screen's playlist with the service's, trigger any
 * auto-play and start a one-off cache reconciliation task; onStop saves, cancels, unbinds and
 * unregisters. The fields playlist, audioService and cacheService are shared by nearly every
 * method, and pendingRequestCode with pendingTrackIndex carry a chosen context-menu action across
 * the write-settings and storage-permission round trips.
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
 * Handles three kinds of input through the interfaces it implements: clicks on the transport and
 * mode buttons, clicks on playlist rows, and building the per-row context menu. All playback
 * commands go to AudioService as started-service intents, while binding only supplies the
 * reference used to read state and hand over the playlist.
 */
public class Audioplayer_1589214442_802516021a extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Launch-intent extra giving a row to play on open; it is read only on a fresh start, and -1
     * (the default) means nothing is auto-played.
     */
    private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";

    /**
     * True when the track arrays need the playlist manager, so the playlist arrives
     * asynchronously; it gates saving in onStop and reloading in onRestart and survives recreation
     * through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * When set, the first row is played once both a playlist and the service are present;
     * refreshList and the playback connection clear it after acting.
     */
    private boolean autoPlayPending;

    /**
     * Shared-preferences file for the repeat and shuffle modes only; the list scroll position,
     * current track and player state go to getPreferences instead, which is a different file.
     */
    private static final String PREFS = "com.ixlerel.dev529041.app730842.AudioActivity";
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * File name handed to the playlist manager for every load, save and expand request, so all
     * three act on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1589214442_802516021a_playlist.json";

    /**
     * 86,400,000 ms, i.e. 24 hours, passed to the manager's LOAD request as the oldest saved
     * playlist it may return; a pending info lookup passes 0 instead.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    /**
     * Ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it
     * every time it is shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * These three values serve twice: as context-menu group ids for the sound actions and as the
     * runtime-permission request codes, so onRequestPermissionsResult can tell which sound type to
     * set.
     */
    private static final int RINGTONE_AUDIO_CONTEXT_REQUEST = 1;
    private static final int NOTIFICATION_AUDIO_CONTEXT_REQUEST = 2;
    private static final int ALARM_AUDIO_CONTEXT_REQUEST = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches on it to resume
     * a pending sound action.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; changing one without
     * the other loses that piece of state on rotation.
     */
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_LAST_BAD_HTML = "LastBad7Html";
    private static final String KEY_STREAM_TITLE_INFO = "TrackInfoTitle";
    private static final String KEY_STREAM_ALBUM_INFO = "TrackInfoAlbum";
    private static final String KEY_STREAM_ARTIST_INFO = "TrackInfoArtist";
    private static final String KEY_STREAM_YEAR_INFO = "TrackInfoYear";
    private static final String KEY_STREAM_SHOUTCAST_INFO = "TrackInfoShoutcast";
    private static final String KEY_STREAM_DESCRIPTION_INFO = "TrackInfoDescription";
    private static final String KEY_STREAM_DESCRIPTION_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_START_PROGRESS = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    private static final String ACTIVITY_TYPE = "Audio";

    /**
     * -1 means not yet chosen; onCreate fills it from AppColors.getDefault, and it only feeds the
     * fallback label of the share text.
     */
    int appLabelResId = -1;
    private int swatchColor;

    /**
     * Feature switches checked both when a row's context menu is built and again when a choice is
     * handled, so a disabled action cannot run even if its item exists.
     */
    private boolean shareAllowed = false;
    private boolean shareMenuVisible = false;

    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;

    /**
     * Holds the refresh menu item only while refreshNeeded is true; when it is null,
     * startRefreshAnimation records the request in startProgressPending instead.
     */
    private MenuItem refreshItem;
    private boolean refreshNeeded;

    /**
     * Set when the refresh spinner was asked for before the options menu existed;
     * onCreateOptionsMenu replays it, and it is saved across recreation.
     */
    private boolean startProgressPending;
    /**
     * Last text shown as the track title, kept even when the view is missing; several places
     * compare it with the no_track string to decide whether to overwrite it.
     */
    private String statusText;

    // toggles the visibility of the current time while paused
    private boolean blinkState = false;

    private static boolean sEnabled = true;

    /**
     * The playlist rows; its adapter is created once in refreshList and afterwards only given new
     * playlists.
     */
    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    /**
     * The screen's playlist. When it matches the service's playlist, the service's instance is
     * adopted so both share one current index and order.
     */
    private Playlist playlist;

    private boolean retainingInstance;

    /**
     * Taken from the binder on connect; onServiceDisconnected leaves it set, and onDestroy clears
     * it.
     */
    private AudioService audioService;
    /**
     * These view references are looked up lazily; titleView and seekBar are cleared in onStop and
     * whenever a new track starts, so the next use looks them up again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;

    /**
     * One Toast reused for every short message, so a new message replaces the text of one still
     * showing instead of queueing behind it.
     */
    private Toast toast = null;

    /**
     * Created on the thread that builds the activity, so runnables posted to it run on that
     * thread's looper, where views may be touched.
     */
    private final Handler handler = new Handler();

    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Set only while the cache service is bound; onStop clears it, and many actions fall back to
     * starting the service by intent when it is null.
     */
    private AudioCacheService cacheService;

    /**
     * Non-null from the first sync until onStop cancels it, which limits reconciliation to one run
     * per start.
     */
    private CacheSyncTask cacheTask;

    private boolean cacheBound;

    /**
     * The track-info layout inflated by onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View infoView;
    /**
     * serviceBound turns true on connect, and bindPending is set when a bind is issued; onStart
     * binds only when both are false, and onStop unbinds when either is true.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;

    /**
     * Each receiver is null while unregistered; onStart creates and registers the missing ones and
     * onStop unregisters and nulls all four.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    private LocalBroadcastManager broadcastManager;

    private CacheLoader cacheLoader;

    /**
     * The row whose info is being looked up; it is saved as a parcelable so that a recreated
     * screen reopens the progress dialog and starts the lookup again.
     */
    AudioItem pendingItem;

    /**
     * The running info lookup task, cancelled when the progress dialog is cancelled or the screen
     * is destroyed.
     */
    TrackInfoTask currentTask;
    /**
     * True while the info dialog is open; it is saved and restored so the dialog is refilled after
     * rotation.
     */
    boolean showingTrackInfo;
    volatile String lastBadHtml;

    /**
     * Contents of the info dialog, filled by showTrackInfo and restored from the bundle; empty or
     * null sections are hidden by onPrepareDialog.
     */
    int infoScrollY;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;

    /**
     * Read from PodcastPreferences on every start.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Milliseconds between seek bar refreshes while a track plays.
     */
    private static final int PROGRESS_UPDATE_DELAY = 1000;

    /**
     * Context-menu group ids for the remaining row actions; onContextItemSelected switches on the
     * group id and takes the row position from the item id.
     */
    private static final int SHARE_CONTEXT_REQUEST = 4;
    private static final int INFO_CONTEXT_REQUEST = 6;
    private static final int CACHE_AND_PLAY_CONTEXT_REQUEST = 11;
    private static final int CACHE_CONTEXT_REQUEST = 12;
    private static final int CANCEL_DOWNLOAD_CONTEXT_REQUEST = 13;
    private static final int PLAY_CONTEXT_REQUEST = 14;
    private static final int PLAY_TRACK_CONTEXT_REQUEST = 15;
    private static final int PAUSE_CONTEXT_REQUEST = 16;
    private static final int STOP_CONTEXT_REQUEST = 17;
    private static final int REWIND_CONTEXT_REQUEST = 18;
    private static final int UNKEEP_CONTEXT_REQUEST = 19;

    /**
     * A sound action waiting for a permission decision; -1 in both means none, and every outcome
     * resets both to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    private int lastRotation = -1;

    /**
     * Row to auto-play, copied from the launch intent; it is consumed and reset to -1 by the first
     * place that can act on it.
     */
    private int autoPlayTrack = -1;

    /**
     * Starting colours only; applyThemeColors replaces both from the theme or the toolbar swatch.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;

    /**
     * Called repeatedly while paused; each call flips blinkState, so the current time alternates
     * between visible and invisible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkState) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                // The flip happens after the update, so the next call shows the opposite state;
                // stopBlinking forces the view back to visible.
                blinkState = !blinkState;
            }
        }
    });

    /**
     * Polls the service position once a second while a track plays; it reschedules itself only
     * while isPlaying() is true, so the loop ends by itself on pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (null != audioService) {
                if (null == seekBar) {
                    return;
                }

                int position = audioService.getCurrentPosition();

                // A position of -1 means the service has no position to report, and the label
                // falls back to 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }

                // Rescheduling on the seek bar ties the next update to that view.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, PROGRESS_UPDATE_DELAY);
                }
            }
        }
    };

    /**
     * Runs when AudioService binds: it redraws the controls, reconciles playlists, performs any
     * pending auto-play and starts cache sync, in that order.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder carries a reference to the service; the later null checks cover the case
            // where get() returns null.
            ServiceBinder pBinder = (ServiceBinder) binder;
            audioService = (AudioService) pBinder.serviceRef.get();
            serviceBound = true;

            // Redrawing first means the controls reflect what the service is already doing before
            // any playlist is swapped.
            refreshPlaybackUi();

            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();

                // A non-empty service playlist is either adopted, when it matches this screen's,
                // or left alone, so another screen's playback is not replaced. Only an empty or
                // missing service playlist is overwritten with this screen's.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;

                        // startIndex 0 and auto-start off stop the service from starting playback
                        // by itself; playback begins only from an explicit play intent.
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                        if (null != adapter) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }

                // An explicit row takes precedence over autoPlayPending; both are cleared after
                // use so a later reconnect does not play again.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);

                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);

                    autoPlayPending = false;
                }
            }

            // Indicators are redrawn from saved preferences, and cache sync is tried here because
            // it needs both services and either one may connect first.
            updateModeIndicators();
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its last value.
            serviceBound = false;
        }
    };

    /**
     * The cache file names are set each time the cache service connects. Losing the connection
     * also drops the cache loader.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServiceBinder cBinder = (ServiceBinder) binder;
            cacheService = (AudioCacheService) cBinder.serviceRef.get();
            cacheBound = true;

            cacheService.selectFile("audio_cache.dat");
            cacheService.requestMergeAndDelete("Audioplayer_1589214442_802516021a_cache.dat");
            // Cache sync is also attempted here because the playback connection may already have
            // fired without a cache service to work with.
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheLoader = null;
        }
    };

    /**
     * Example: title "Song", artist "A", no album, year "2001" gives "Song (A, 2001)". For a
     * remote item a space and the URI follow. A blank title uses only the URI, and a null item
     * leaves an empty name; every result is then wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";

        if (null != item) {
            String trackTitle = item.title;

            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Empty strings count as missing, so the parentheses appear only when at least one
                // of artist, album or year has text.
                if (hasArtist || hasAlbum || hasYear) {
                    trackTitle += " (";

                    if (hasArtist) {
                        trackTitle += artist;

                        if (hasAlbum) {
                            trackTitle += ", " + album;
                        }

                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (hasAlbum) {
                        trackTitle += album;

                        if (hasYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (hasYear) {
                        trackTitle += year;
                    }

                    trackTitle += ")";
                }

                // Remote items also carry their address; the title is known to be non-empty here,
                // so the separating space is always added.
                if (item.isRemote()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }

                    trackTitle += item.uri;
                }

                nowPlaying = trackTitle;
            } else {
                String uri = item.uri;

                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Records the action and row first, because onRequestPermissionsResult only receives the
     * request code. If permission is missing, a rationale dialog or the system prompt is shown and
     * the work continues in the result callback; if it is already granted, the sound is set at
     * once.
     */
    private void requestStoragePermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK issues the real request, using the stored code; Cancel and any
                        // other button abandon the pending action.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1589214442_802516021a.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            }

                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }

                            default: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener =
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                        }
                    };

                showPermissionDialog(message, listener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
            }
        } else {
            // Unknown codes do nothing, and the pending state is cleared in both cases.
            switch (requestCode) {
                case RINGTONE_AUDIO_CONTEXT_REQUEST: {
                    setAsSystemSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }

                case NOTIFICATION_AUDIO_CONTEXT_REQUEST: {
                    setAsSystemSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }

                case ALARM_AUDIO_CONTEXT_REQUEST: {
                    setAsSystemSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }

                default: {
                    break;
                }
            }

            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager to read the saved playlist file if it is not older than
     * maxAgeMillis. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * makes the receiver expand the playlist from scratch.
     */
    private void loadPlaylistService(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1589214442_802516021a_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * Shows the track info dialog for the given item once its info has been retrieved.
     */
    void showTrackInfo(final AudioItem item, final TrackResult result) {
        // The lookup state is cleared first, so a new lookup may start, and the dialog work is
        // posted to the handler's thread.
        clearTrackInfo();

        if (null != handler) {
            Runnable runnable = new Runnable() {
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String title;
                    String shoutcast;

                    // Comparison with TrackResult.empty() is by reference, so only that instance,
                    // or null, counts as having no stream data; the dialog then shows the item
                    // title and no stream section.
                    if (null == result || result == TrackResult.empty()) {
                        title = item.title;
                        shoutcast = "";
                    } else {
                        // The platform line separator joins the parts; a song title from the
                        // stream goes under the item title after a blank line.
                        String terminator = System.getProperty("line.separator");

                        if (result.getSongTitle().length() > 0) {
                            title = item.title + terminator + terminator
                                    + result.getSongTitle();
                        } else {
                            title = item.title;
                        }

                        // Builds one line each for online or offline status, current and unique
                        // listeners, peak listeners, maximum listeners and bitrate; a non-zero
                        // status means online.
                        shoutcast = getString(result.status != 0
                                        ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline) + terminator
                                + getString(R.string.metadata_current_listeners,
                                        result.currentListeners, result.uniqueListeners) + terminator
                                + getString(R.string.metadata_peak_listeners,
                                        result.peakListeners) + terminator
                                + getString(R.string.metadata_max_listeners,
                                        result.maxListeners) + terminator
                                + getString(R.string.metadata_bitrate,
                                        result.bitrate);
                    }

                    infoTitle = title;
                    infoShoutcast = shoutcast;
                    // This path fills only title, stream data and description, so the other
                    // sections are blanked and onPrepareDialog hides them.
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = item.description;
                    // A newly shown lookup starts at the top of the description.
                    resetTrackInfoScroll();
                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);

                    hasNewBadHtml(item.uri);
                }
            };

            handler.post(runnable);
        }
    }

    /**
     * The lookup is over: no task is pending and no item is being looked up.
     */
    void clearTrackInfo() {
        currentTask = null;
        pendingItem = null;
    }

    void resetTrackInfoScroll() {
        infoScrollY = 0;
    }

    /**
     * SEQUENTIAL is drawn in inactiveColor. SHUFFLE keeps the current drawable in activeColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (button != null) {
            int color = activeColor;

            switch (mode) {
                case SEQUENTIAL: {
                    button.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
                }

                case SHUFFLE: {
                    break;
                }

                // Any other mode gets the plain shuffle icon in inactiveColor and returns early,
                // skipping the common colour step below.
                default:
                    button.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's, saves it, and reports it.
     * When the two playlists share an order, as when they are one object, the service playlist is
     * not reshuffled, so one shuffle is not undone by a second.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // With no local playlist the service playlist is always shuffled; otherwise only
                // if its order differs from the local one.
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                // The enum name is stored and later read back with valueOf; commit writes
                // synchronously before the toast appears.
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * OFF ends with the repeat icon in inactiveColor, while ONE_TRACK and ALL_TRACKS end with
     * activeColor through the shared step below; ONE_TRACK also switches to the repeat-one icon.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);

        if (view != null) {
            int color = activeColor;

            switch (mode) {
                case OFF: {
                    view.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;
                }

                case ONE_TRACK: {
                    view.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    break;
                }

                case ALL_TRACKS: {
                    view.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    break;
                }

                default:
                    view.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }

            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service, the local playlist, the indicator and the saved preference are updated
     * together. The toast appears only for a non-empty message, so the options-menu path that
     * passes null stays silent.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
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
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; dismissing
     * with back or outside touch goes to the cancel listener instead.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Exactly one of the two buttons is visible: pause only while playing and while the service
     * holds this screen's playlist, play in every other case.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean visible = false;

        if (playing) {
            if (isPlayingThisPlaylist()) {
                visible = true;
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A cache entry counts as present only when the cache service is bound, the path is non-empty
     * and the file exists on disk.
     */
    private boolean isCachedFileAvailable(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(path).exists();
    }

    /**
     * True for any non-null URL other than the one stored in lastBadHtml, which is restored from
     * saved state; onPrepareDialog queries a live stream only when this holds.
     */
    private boolean hasNewBadHtml(String url) {
        return null != url && !url.equals(lastBadHtml);
    }

    /**
     * Opens the system screen that lets this package change system settings. The choice comes back
     * through onActivityResult, which continues to the storage-permission step if a sound action
     * is still pending.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent settingsIntent = new Intent(
                                Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        settingsIntent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));

                        startActivityForResult(settingsIntent,
                                REQUEST_WRITE_SETTINGS);
                        break;
                    }

                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    }

                    default: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    }
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener =
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };

        showPermissionDialog(message, listener, cancelListener);
    }

    /**
     * Hands the newly loaded playlist to the audio service, keeping the current track if possible.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without both a service and a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();

            if (current != null) {
                // When the service already holds this screen's playlist, its index is left to the
                // new one; only a different service playlist triggers index recovery.
                if (!current.isEqualTo(playlist)) {
                    // A service playlist for other content is left untouched, so loading here
                    // never switches what another screen plays.
                    if (!current.matches(newPlaylist)) {
                        return;
                    }

                    int currentIndex = current.getCurrentIndex();

                    // The service index is reused while it still points at the playing item.
                    // Otherwise the playing item is searched for in the new playlist, first as an
                    // item and then by URI; -1 means not found, and isValidIndex then rejects it
                    // so the new playlist keeps its own index.
                    if (currentIndex == -1 || !AudioItem.areSame(
                                current.getItem(currentIndex),
                                audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);

                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // The new playlist takes over the service's playback state, so the list shows the
                // right play or pause state right after the swap.
                newPlaylist.playbackState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Null or empty text shows nothing; otherwise one toast is created once and reused.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (null != toast) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * An argument of -1 means the toolbar colour comes from the theme's toolbar style. inactiveColor
     * falls back to activeColor when the theme has no toolbar style.
     */
    private void applyThemeColors(int toolbar) {
        if (toolbar == -1) {
            int toolbarStyle = ThemeUtils.getAttrResourceId(
                    this, R.attr.toolbar_theme);

            if (toolbarStyle != 0) {
                activeColor = ThemeUtils.getTextColor(
                        ThemeUtils.getStyle(this, toolbarStyle));
            }
        } else {
            activeColor = toolbar;
        }

        // The inactive colour starts equal to the active one and is replaced by the toolbar
        // style's secondary text colour when the theme defines a style; activeColor is passed
        // along to that lookup.
        inactiveColor = activeColor;

        int toolbarStyle = ThemeUtils.getAttrResourceId(this,
                R.attr.toolbar_theme);

        if (toolbarStyle != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(
                    ThemeUtils.getStyle(this, toolbarStyle), activeColor);
        }

        ImageView imageView = (ImageView) findViewById(
                R.id.play);

        if (imageView != null) {
            imageView.setColorFilter(activeColor,
                    PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(
                R.id.pause);

        if (imageView != null) {
            imageView.setColorFilter(activeColor,
                    PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(
                R.id.track_title);

        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        textView = (TextView) findViewById(R.id.time_current);

        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        imageView = (ImageView) findViewById(
                R.id.prev);

        if (imageView != null) {
            imageView.setColorFilter(activeColor,
                    PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(
                R.id.next);

        if (imageView != null) {
            imageView.setColorFilter(activeColor,
                    PorterDuff.Mode.SRC_IN);
        }

        // Both indicators are reset to inactiveColor here; the mode-specific colours return only
        // on the next indicator update, so a call after updateModeIndicators greys them until
        // then.
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);

        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(
                R.id.indicator_repeat);

        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(
                R.id.time_total);

        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    private boolean canWriteSettings() {
        // Before Android 6.0 there is no runtime write-settings grant, so writing is treated as
        // allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this)
                : true;
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE means the
        // device cannot ring, which hides and blocks the ringtone action.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid row, a non-live track, and
     * telephony for ringtones, with a toast for each failure. Otherwise it hands the item, the
     * playlist folder and the sound type to SetRingtoneService, which does the work off-screen.
     */
    private void setAsSystemSound(int menuItemIndex, int type) {
        if (isExternalStorageMounted()) {
            if (null != playlist) {
                AudioItem item = playlist.isValidIndex(menuItemIndex)
                        ? playlist.getItem(menuItemIndex)
                        : null;

                if (null != item) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();

                        return;
                    } else if (!hasTelephony()
                            && RingtoneManager.TYPE_RINGTONE == type) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();

                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra(
                            "com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);

                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);

                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE",
                            type);

                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private void setCurrentTime(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * The position is a row of both the adapter and the playlist. Without an adapter item or a
     * service, only the playlist's current index changes and nothing plays.
     */
    private void playTrackAt(int position) {
        if (null != playlist) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

        final AudioItem item = adapter != null
                ? adapter.getItem(position)
                : null;

        if (null != item && audioService != null) {
            // The service gets this screen's playlist with auto-start off, and the TRACK_INDEX
            // extra on the play intent selects the row; starting the service keeps it alive apart
            // from the binding.
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());

            intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);

            startService(intent);

            // Clearing titleView makes refreshPlaybackUi take the service's now-playing text,
            // since its condition checks for a null title view.
            titleView = null;

            // If the screen is not bound yet, binding with the same intent brings the connection
            // callback, which redraws the controls; otherwise they are redrawn now.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void setTrackTitle(final String text) {
        // statusText is set even when the view cannot be found, so the text is still saved and
        // compared later.
        statusText = text;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(text);
        }
    }

    private static String getEventName() {
        // Evaluates to "audio_event".
        return ACTIVITY_TYPE.toLowerCase() + "_event";
    }

    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }

            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }

            default:
                // Only the three RingtoneManager types are expected; any other value throws
                // IllegalArgumentException.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Starts a full rebuild of the playlist by the manager, with the result arriving as
     * PLAYLIST_EXPANDED. The spinner started at the end is stopped by that broadcast or by an
     * ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1589214442_802516021a_PlaylistManager.class);

        // The descriptor carries the key, source, saved modes and this class name as id, and is
        // placed in the manager's static slot rather than in the intent; the intent carries the
        // four resource array ids and asks for a save after expanding.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1589214442_802516021a/playlist_19";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();

        Audioplayer_1589214442_802516021a_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1589214442_802516021a_track_files);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1589214442_802516021a_track_titles);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1589214442_802516021a_track_descriptions);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1589214442_802516021a_track_types);

        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then restores the scroll
     * position and tries cache sync.
     */
    private void refreshList() {
        if (null == recyclerView) {
            return;
        }

        if (null == recyclerView.getAdapter()) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1589214442_802516021a));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (null != adapter) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();
        startCacheSync();

        // Auto-play starts only when the service is stopped, or paused on a different playlist, so
        // playback of this playlist is never restarted. Example: autoPlayTrack 2 with the service
        // paused on this playlist plays nothing, yet autoPlayTrack still becomes -1.
        if (null != playlist && null != audioService) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist)) {
                    playTrackAt(autoPlayTrack);
                }

                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist)) {
                    playTrackAt(0);
                }
            } else {
                // With nothing to auto-play, the method returns before autoPlayPending is touched.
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
        // A finished task stays assigned until onStop, so later calls during the same start do
        // nothing.
        if (null == cacheTask && null != audioService && null != cacheService && null != playlist) {
            cacheTask = new CacheSyncTask();
            cacheTask.activity = this;
            cacheTask.execute();
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589214442_802516021a_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent screens are listed in a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The result is decided by the shared static checker for the "material" style.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The saved preference defaults to OFF when absent, so the playlist and service fallbacks are
     * reached only if no preferences object is returned. A stored name that is not an enum
     * constant makes valueOf throw.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = readSavedRepeatMode();

        if (null == mode) {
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
     * Same order as the repeat mode: saved preference (default SEQUENTIAL), then the playlist,
     * then the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = readSavedShuffleMode();

        if (null == mode) {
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

    private Playlist.RepeatMode readSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();

        return prefs != null
                ? Playlist.RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE,
                        Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode readSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();

        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE,
                        Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Reads from getPreferences, the activity's own file and not PREFS, with row 0 when nothing is
     * saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            int position = prefs.getInt(PREF_LIST_INDEX, 0);

            if (null != layoutManager) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is fully visible, together with the
     * playlist's playback state name and current index.
     */
    private void saveListPosition() {
        if (null != layoutManager) {
            int position;
            position = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (position == -1) {
                position = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt(PREF_LIST_INDEX, position);

                    if (null != playlist) {
                        editor.putString(PREF_PLAYER_STATE,
                                playlist.playbackState.name());
                        editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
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

        setCurrentTime("0:00");
    }

    /**
     * Compares playlists only and ignores the playback state, so it is also true while paused or
     * stopped on this playlist.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private void stopBlinking() {
        // Without a time view nothing is stopped, because there is no view to make visible again.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * With the refresh item present its action view is expanded now; otherwise the request waits
     * in startProgressPending until onCreateOptionsMenu finds the item.
     */
    private void startRefreshAnimation() {
        boolean pending;

        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            pending = false;
        } else {
            pending = true;
        }

        startProgressPending = pending;
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }

        startProgressPending = false;
    }

    /**
     * Two outcomes. While the service holds this screen's playlist, the seek bar is enabled and
     * synced and a seek listener is attached. Otherwise every control is reset to idle with the
     * no_track title and the rows are redrawn.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when the view was not looked up, no text was set,
                    // or it shows no_track, so an error text or a newer title stays.
                    if (titleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition();
                    String currentTime;

                    // A position of -1 shows 0:00 at the start of the bar; a duration of -1
                    // likewise shows 0:00 as the total.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        currentTime = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }

                    setCurrentTime(currentTime);

                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, PROGRESS_UPDATE_DELAY);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only drags by the user count; the service seeks only if it still plays
                        // this playlist, but the time label follows the drag in either case.
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }

                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {}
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
    }

    /**
     * The playlist goes to the manager by setCurrentPlaylist, and the intent carries only the file name.
     * PLAYLIST_SAVED reports completion.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1589214442_802516021a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1589214442_802516021a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // After the write-settings screen: if writing is now allowed and an action is pending, the
        // same action and row go on to the storage-permission step; otherwise the pending action
        // is dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRequestCode,
                            pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }

        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Each entry uses its action as group id and the row position as item id. Info needs a
        // real item, and the ringtone entry also needs telephony; the other entries depend only on
        // their feature flags.
        if (null != playlist && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(INFO_CONTEXT_REQUEST,
                        position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasTelephony()) {
                menu.add(RINGTONE_AUDIO_CONTEXT_REQUEST, position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(NOTIFICATION_AUDIO_CONTEXT_REQUEST, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(ALARM_AUDIO_CONTEXT_REQUEST, position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(SHARE_CONTEXT_REQUEST, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                // Play hands this playlist to the service and starts at its current row, or at row
                // 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());

                    intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service holds this playlist, previous and next go to the service;
                // otherwise only the local current row moves and the list is redrawn to mark it.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between the two modes, starting from the saved mode.
                Playlist.ShuffleMode mode = getShuffleMode();

                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getRepeatMode();

                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                switch (mode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        return;
                    }

                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        return;
                    }

                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        return;
                    }

                    default:
                        return;
                }
            }
        }
    }

    /**
     * The group id selects the action and the item id is the track position, as set in
     * onCreateItemContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // An item id of -1 carries no row, so the choice goes to the superclass.
        if (id == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();

        switch (groupId) {
            case RINGTONE_AUDIO_CONTEXT_REQUEST: {
                // When writing settings is allowed, the storage-permission step follows directly;
                // otherwise the write-settings screen comes first, and onActivityResult resumes
                // the chain with the same action and row.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(RINGTONE_AUDIO_CONTEXT_REQUEST, id);
                    } else {
                        requestWriteSettingsPermission(
                                RINGTONE_AUDIO_CONTEXT_REQUEST, id);
                    }
                }

                break;
            }

            case NOTIFICATION_AUDIO_CONTEXT_REQUEST: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(NOTIFICATION_AUDIO_CONTEXT_REQUEST, id);
                    } else {
                        requestWriteSettingsPermission(
                                NOTIFICATION_AUDIO_CONTEXT_REQUEST, id);
                    }
                }

                break;
            }

            case ALARM_AUDIO_CONTEXT_REQUEST: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestStoragePermission(ALARM_AUDIO_CONTEXT_REQUEST, id);
                    } else {
                        requestWriteSettingsPermission(ALARM_AUDIO_CONTEXT_REQUEST, id);
                    }
                }

                break;
            }

            // Shares the chosen row's now-playing text as plain text; the app label is used if
            // that text is empty.
            case SHARE_CONTEXT_REQUEST: {
                if (shareAllowed) {
                    Intent intent = null;
                    AudioItem audioItem;
                    String nowPlaying;

                    if (null != playlist) {
                        audioItem = playlist.getItem(id);

                        if (null != audioItem) {
                            nowPlaying = buildNowPlayingText(audioItem);

                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to,
                                        AppColors.getLabel(this, appLabelResId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }

                    if (null != intent) {
                        startActivity(intent);
                    }
                }

                break;
            }

            // Storing the item and showing the progress dialog starts the lookup, because
            // onPrepareDialog launches the task for pendingItem.
            case INFO_CONTEXT_REQUEST: {
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(id);

                    if (null != audioItem) {
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }

                break;
            }

            // Only cacheable, non-live rows qualify. A play intent for this row is wrapped in a
            // PendingIntent and given to the cache service, which fires it when the download
            // completes; the intent names the playlist, the manager prefix, the title and a
            // PendingIntent that reloads the playlist file.
            case CACHE_AND_PLAY_CONTEXT_REQUEST: {
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(id);

                    if (null != audioItem && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // A fresh request code keeps this autoplay PendingIntent apart from those
                        // for other rows, for the same reason given below for the load intent.
                        int requestCode = RequestCodes.next();
                        Playlist current = playlist;
                        String title = audioItem.title;

                        Intent playIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", id);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

                        if (current != null) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID",
                                    current.id);
                        }

                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1589214442_802516021a_PlaylistManager.getActionPrefix());

                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
                        }

                        Intent loadIntent = Audioplayer_1589214442_802516021a_PlaylistManager.createLoadIntent(this,
                                PLAYLIST_FILENAME);
                        // A fresh request code per call keeps this PendingIntent apart from
                        // earlier ones. Without FLAG_UPDATE_CURRENT, an existing matching
                        // PendingIntent comes back unchanged, extras included, so a reused code
                        // could replay an older load intent.
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent,
                                        PendingIntent.FLAG_IMMUTABLE));

                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent,
                                PendingIntent.FLAG_IMMUTABLE);

                        if (autoplayIntent != null) {
                            // A bound cache service is called directly; otherwise a DOWNLOAD
                            // intent starts it with the same URI and autoplay PendingIntent.
                            if (cacheService != null) {
                                cacheService.downloadWithOptions(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT",
                                        autoplayIntent);
                                startService(intent);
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
            }

            case CACHE_CONTEXT_REQUEST: {
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(id);

                    // Download without autoplay, directly through the bound service or by a
                    // DOWNLOAD intent with AUTOPLAY false.
                    if (null != audioItem && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        Intent intent;

                        if (null == cacheService) {
                            intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI",
                                    audioItem.uri);

                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY",
                                    false);

                            startService(intent);
                        } else {
                            cacheService.downloadFile(audioItem.uri);
                        }
                    }
                }

                break;
            }

            case CANCEL_DOWNLOAD_CONTEXT_REQUEST: {
                // Cancelling needs the bound service; without it the choice does nothing.
                if (null != playlist && null != cacheService) {
                    AudioItem audioItem = playlist.getItem(id);

                    if (null != audioItem) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }

                break;
            }

            case PLAY_CONTEXT_REQUEST:
            case PLAY_TRACK_CONTEXT_REQUEST: {
                playTrackAt(id);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }

            // Pause and stop act only when the service plays this playlist and the position is a
            // valid row. Otherwise the menu choice does nothing.
            case PAUSE_CONTEXT_REQUEST: {
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isValidIndex(id)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);

                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }

                break;
            }

            case STOP_CONTEXT_REQUEST: {
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isValidIndex(id)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);

                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }

                break;
            }

            // Rewinding this playlist's row seeks the service to 0 and calls setItemInt with 0 for
            // the row's URI. For any other playlist, only the cache call is made, and the rows are
            // redrawn if either happened.
            case REWIND_CONTEXT_REQUEST: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;

                    if (playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(id)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setItemInt(playlist.getUri(id), 0);
                        }

                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setItemInt(playlist.getUri(id), 0);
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
            }

            // Removes the row's cached file through the bound service, or by starting it with a
            // DELETE intent.
            case UNKEEP_CONTEXT_REQUEST: {
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(id);

                    if (null != audioItem) {
                        Intent intent;

                        if (null == cacheService) {
                            intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI",
                                    audioItem.uri);

                            startService(intent);
                        } else {
                            cacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }

                break;
            }

            default: {
                return super.onContextItemSelected(item);
            }
        }

        // Every handled group returns true even when its conditions blocked the action, so the
        // menu event is consumed.
        return true;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589214442_802516021a_activity_title);

        // The controls layout is inflated into the stub; with NO_ID as the inflated id, the
        // inflated root keeps the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (null != stub) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);

            View inflated = stub.inflate();

            if (null == inflated) {
                stub.setVisibility(View.GONE);
            }
        }

        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (null != playButton) {
            playButton.setOnClickListener(this);
        }

        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

        if (null != prevButton) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);

        if (null != nextButton) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (null != shuffleButton) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);

        if (null != repeatButton) {
            repeatButton.setOnClickListener(this);
        }

        // Row views keep a fixed size, which lets the list skip relayout when rows change.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        if (appLabelResId == -1) {
            appLabelResId = AppColors.getDefault(this);
        }

        boolean showInfo = false;

        // A restored pending lookup counts as showing info, which later makes the playlist load
        // with a max age of 0.
        if (null != savedInstanceState) {
            showInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            showingTrackInfo = showInfo;
            lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);

            pendingItem =
                    (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);

            if (null != pendingItem) {
                showInfo = true;
            }

            infoTitle = savedInstanceState.getString(KEY_STREAM_TITLE_INFO);
            infoAlbum = savedInstanceState.getString(KEY_STREAM_ALBUM_INFO);
            infoArtist = savedInstanceState.getString(KEY_STREAM_ARTIST_INFO);
            infoYear = savedInstanceState.getString(KEY_STREAM_YEAR_INFO);
            infoShoutcast = savedInstanceState.getString(KEY_STREAM_SHOUTCAST_INFO);
            infoDescription = savedInstanceState.getString(KEY_STREAM_DESCRIPTION_INFO);
            infoScrollY = savedInstanceState.getInt(KEY_STREAM_DESCRIPTION_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);

            if (null != statusText) {
                setTrackTitle(statusText);
            }

            startProgressPending = savedInstanceState.getBoolean(KEY_START_PROGRESS);

            refreshNeeded = savedInstanceState.getBoolean(KEY_NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent;

        // Only a fresh launch reads the auto-play row, so a recreated screen does not play it
        // again.
        if ((intent = getIntent()) != null && null == savedInstanceState) {
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);

            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // Unless the manager service is already loading or expanding, an expandable playlist is
        // requested from it; a NOT_LOADED reply leads to expanding it. A non-expandable playlist
        // is built straight from the resource arrays.
        if (!Audioplayer_1589214442_802516021a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1589214442_802516021a_track_types,
                    R.array.Audioplayer_1589214442_802516021a_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;

                // don't wait for the saved playlist's max age when showing track info
                loadPlaylistService(showingTrackInfo || showInfo
                        ? 0L : PLAYLIST_MAX_AGE_MILLIS);
            } else {
                // A non-expandable playlist is built at once from the four resource arrays with
                // the saved modes, and the list is filled right away; the service connection
                // merges it later.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1589214442_802516021a/playlist_19";

                Playlist.PlaylistExpander resources = expander.fromResources(this,
                        R.array.Audioplayer_1589214442_802516021a_track_files,
                        R.array.Audioplayer_1589214442_802516021a_track_titles,
                        R.array.Audioplayer_1589214442_802516021a_track_descriptions,
                        R.array.Audioplayer_1589214442_802516021a_track_types);
                resources.source = Playlist.PlaylistSource.AUTOMATIC;
                resources.shuffleMode = getShuffleMode();
                resources.repeatMode = getRepeatMode();
                resources.id = getClass().getName();

                playlist = resources.build();

                refreshList();
            }
        } else {
            // The manager is already busy. On a fresh start the flags are computed here; after
            // recreation they come from the bundle. A running expand shows the spinner until its
            // broadcast arrives through the receiver registered in onStart.
            if (null == savedInstanceState) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1589214442_802516021a_track_types,
                        R.array.Audioplayer_1589214442_802516021a_track_files);
            }

            if (Audioplayer_1589214442_802516021a_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys then adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (null != display) {
            lastRotation = display.getRotation();
        }

        // -1 takes colours from the theme until onToolbarSwatchReady supplies an accent.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // The info dialog owns infoView; closing it with OK or cancel clears showingTrackInfo,
            // so a rotation afterwards does not reopen it.
            case DIALOG_TRACK_INFO: {
                infoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);

                Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(infoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();

                return dialog;
            }

            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling while a lookup runs stops the task, drops the pending item and
                // removes the dialog, so a later show builds a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        if (null != currentTask) {
                            currentTask.cancel(true);
                            currentTask = null;
                            pendingItem = null;

                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });

                return progressDialog;
            }
        }

        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item is kept, as an always-visible action with the share icon, only when
        // shareMenuVisible is set.
        if (shareMenuVisible) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (null != item) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item exists only for expandable playlists; once it is found, a spinner
        // request made earlier is replayed.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);

            if (startProgressPending) {
                startRefreshAnimation();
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
        // A running lookup is cancelled and the service reference dropped; unbinding already
        // happened in onStop.
        if (null != currentTask) {
            currentTask.cancel(true);
            currentTask = null;
        }

        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean handled = false;

        switch (id) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
            }

            case R.id.refresh: {
                // The scroll position is saved before expanding, so the rebuilt list can return to
                // it.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            case R.id.repeat_mode_all: {
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;
            }

            case R.id.repeat_mode_off: {
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }

                break;
            }

            case R.id.repeat_mode_single: {
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;
            }

            case R.id.share: {
                String nowPlaying = "";

                // A service with a track supplies the text, plus the URI when the current item is
                // remote; otherwise the playlist's current row is used, and the app label is the
                // last fallback.
                if (null != audioService && audioService.hasTrack()) {
                    String serviceTitle = audioService.getNowPlayingText();

                    if (serviceTitle != null && serviceTitle.length() > 0
                            && !serviceTitle.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, serviceTitle);
                    }

                    AudioItem current = audioService.getCurrentItem();

                    if (null != current && current.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }

                        nowPlaying += current.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        nowPlaying);
                startActivity(intent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }

            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }

            // Stop goes straight to the service by intent.
            case R.id.stop:
                if (null != audioService) {
                    Intent i = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(i);
                }

                handled = true;
                break;

            default:
                handled = false;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving here keeps the scroll position, current row and playback state for the next
        // visit.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);

        View headingView;
        View headingLine;
        TextView contentText;

        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Each section (artist, album, year, stream data, description) shows its heading,
                // rule and text only when its string is non-empty; a missing title shows
                // track_has_no_title.
                if (showingTrackInfo && null != infoView) {
                    TextView titleText = (TextView) infoView.findViewById(R.id.title_text);

                    if (null != titleText) {
                        titleText.setText(null != infoTitle && infoTitle.length() > 0
                                ? infoTitle
                                : getString(R.string.track_has_no_title));
                    }

                    headingView = infoView.findViewById(R.id.artist_heading);
                    headingLine = infoView.findViewById(R.id.artist_line);
                    contentText = (TextView) infoView.findViewById(R.id.artist_text);

                    if (null != infoArtist && infoArtist.length() > 0) {
                        if (null != headingView) {
                            headingView.setVisibility(View.VISIBLE);
                        }

                        if (null != headingLine) {
                            headingLine.setVisibility(View.VISIBLE);
                        }

                        if (null != contentText) {
                            contentText.setText(infoArtist);
                            contentText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != headingView) {
                            headingView.setVisibility(View.GONE);
                        }

                        if (null != headingLine) {
                            headingLine.setVisibility(View.GONE);
                        }

                        if (null != contentText) {
                            contentText.setVisibility(View.GONE);
                        }
                    }

                    headingView = infoView.findViewById(R.id.album_heading);
                    headingLine = infoView.findViewById(R.id.album_line);
                    contentText = (TextView) infoView.findViewById(R.id.album_text);

                    if (null != infoAlbum && infoAlbum.length() > 0) {
                        if (null != headingView) {
                            headingView.setVisibility(View.VISIBLE);
                        }

                        if (null != headingLine) {
                            headingLine.setVisibility(View.VISIBLE);
                        }

                        if (null != contentText) {
                            contentText.setText(infoAlbum);
                            contentText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != headingView) {
                            headingView.setVisibility(View.GONE);
                        }

                        if (null != headingLine) {
                            headingLine.setVisibility(View.GONE);
                        }

                        if (null != contentText) {
                            contentText.setVisibility(View.GONE);
                        }
                    }

                    headingView = infoView.findViewById(R.id.year_heading);
                    headingLine = infoView.findViewById(R.id.year_line);
                    contentText = (TextView) infoView.findViewById(R.id.year_text);

                    if (null != infoYear && infoYear.length() > 0) {
                        if (null != headingView) {
                            headingView.setVisibility(View.VISIBLE);
                        }

                        if (null != headingLine) {
                            headingLine.setVisibility(View.VISIBLE);
                        }

                        if (null != contentText) {
                            contentText.setText(infoYear);
                            contentText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != headingView) {
                            headingView.setVisibility(View.GONE);
                        }

                        if (null != headingLine) {
                            headingLine.setVisibility(View.GONE);
                        }

                        if (null != contentText) {
                            contentText.setVisibility(View.GONE);
                        }
                    }

                    headingView = infoView.findViewById(R.id.shoutcast_heading);
                    headingLine = infoView.findViewById(R.id.shoutcast_line);
                    contentText = (TextView) infoView.findViewById(R.id.shoutcast_text);

                    if (null != infoShoutcast && infoShoutcast.length() > 0) {
                        if (null != headingView) {
                            headingView.setVisibility(View.VISIBLE);
                        }

                        if (null != headingLine) {
                            headingLine.setVisibility(View.VISIBLE);
                        }

                        if (null != contentText) {
                            contentText.setText(infoShoutcast);
                            contentText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != headingView) {
                            headingView.setVisibility(View.GONE);
                        }

                        if (null != headingLine) {
                            headingLine.setVisibility(View.GONE);
                        }

                        if (null != contentText) {
                            contentText.setVisibility(View.GONE);
                        }
                    }

                    headingView = infoView.findViewById(R.id.description_heading);
                    headingLine = infoView.findViewById(R.id.description_line);
                    contentText = (TextView) infoView.findViewById(R.id.description_text);

                    if (null != infoDescription && infoDescription.length() > 0) {
                        if (null != headingView) {
                            headingView.setVisibility(View.VISIBLE);
                        }

                        if (null != headingLine) {
                            headingLine.setVisibility(View.VISIBLE);
                        }

                        if (null != contentText) {
                            contentText.setText(infoDescription);
                            contentText.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) infoView.findViewById(
                                    R.id.scrollview);

                            if (null != scrollView) {
                                // Posting the scroll lets it run after layout, when the text
                                // height is known.
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, infoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (null != headingView) {
                            headingView.setVisibility(View.GONE);
                        }

                        if (null != headingLine) {
                            headingLine.setVisibility(View.GONE);
                        }

                        if (null != contentText) {
                            contentText.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            }

            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem item = pendingItem;

                // Without an item to look up, a toast runnable is posted and no task starts.
                if (null == item) {
                    if (null != handler) {
                        handler.post(new Audioplayer_1589214442_802516021a_ToastRunnable(this));
                    }

                    return;
                }

                // Live streams are queried only when hasNewBadHtml allows it; otherwise the dialog
                // opens with the empty result. Assets are read through a file descriptor, and any
                // other item is fetched by URI.
                if (item.type.isLiveStream()) {
                    if (hasNewBadHtml(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask task = new StreamInfoTask(new Audioplayer_1589214442_802516021a_ResultListener(this, item));
                        currentTask = task;
                        task.execute(new String[] { item.uri });
                    } else {
                        showTrackInfo(item, TrackResult.empty());
                    }
                } else {
                    pendingItem = item;

                    InfoCallback callback = new Audioplayer_1589214442_802516021a_InfoCallback(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        currentTask = task;

                        try {
                            String path = item.uri;
                            String folder = null != playlist ? playlist.folder : null;

                            if (null != folder && !"".equals(folder)) {
                                // Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a
                                // null or empty folder opens the URI as given.
                                path = folder + "/" + path;
                            }

                            // openFd throws for a missing asset and for one stored compressed.
                            // Either way, the catch below drops the lookup, and the info dialog
                            // shows what the item itself holds.
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;

                            if (null != handler) {
                                handler.post(new Audioplayer_1589214442_802516021a_ShowInfoRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        currentTask = task;
                        task.execute(new String[] { item.uri });
                    }
                }

                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the sub-menu item that matches the saved mode; any repeat mode other than
        // ONE_TRACK or ALL_TRACKS checks the off item.
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (null != item) {
            SubMenu submenu = item.getSubMenu();

            if (null != submenu) {
                Playlist.ShuffleMode mode = getShuffleMode();
                item = submenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);

                if (null != item) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);

        if (null != item) {
            SubMenu submenu = item.getSubMenu();

            if (null != submenu) {
                Playlist.RepeatMode mode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;

                switch (mode) {
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }

                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }

                    default: {
                        break;
                    }
                }

                item = submenu.findItem(itemId);

                if (null != item) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The track position is not part of the permission result. It comes from pendingTrackIndex,
     * stored when the request started, and is cleared afterwards whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_AUDIO_CONTEXT_REQUEST: {
                // An empty grant array, which Android returns when the request is interrupted,
                // counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            }

            case NOTIFICATION_AUDIO_CONTEXT_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            }

            case ALARM_AUDIO_CONTEXT_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSystemSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists refresh here: an EXPANDED status expands again, SAVED reloads
        // with the 24-hour limit, and other statuses do nothing.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1589214442_802516021a_PlaylistManager
                    .getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistService(PLAYLIST_MAX_AGE_MILLIS);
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
        // Records that a configuration change is retaining the instance; onPause resets it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The pending item is saved only during a lookup, so only then does the restored screen
        // restart one.
        if (null != pendingItem) {
            savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO,
                    pendingItem);
        }

        savedInstanceState.putString(KEY_LAST_BAD_HTML, lastBadHtml);
        savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);

        // The scroll offset is read from the live view only while the info dialog is open;
        // otherwise nothing is stored and restore uses 0.
        if (showingTrackInfo && null != infoView) {
            View scrollView = infoView.findViewById(R.id.scrollview);

            if (null != scrollView) {
                infoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(KEY_STREAM_DESCRIPTION_SCROLL_Y, infoScrollY);
            }
        }

        savedInstanceState.putString(KEY_STREAM_TITLE_INFO, infoTitle);
        savedInstanceState.putString(KEY_STREAM_ALBUM_INFO, infoAlbum);
        savedInstanceState.putString(KEY_STREAM_ARTIST_INFO, infoArtist);
        savedInstanceState.putString(KEY_STREAM_YEAR_INFO, infoYear);
        savedInstanceState.putString(KEY_STREAM_SHOUTCAST_INFO, infoShoutcast);
        savedInstanceState.putString(KEY_STREAM_DESCRIPTION_INFO, infoDescription);

        savedInstanceState.putBoolean(KEY_START_PROGRESS, startProgressPending);
        savedInstanceState.putBoolean(KEY_NEED_REFRESH, refreshNeeded);
        savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // The START intent only binds here; BIND_AUTO_CREATE keeps the service alive while bound,
        // and playback itself starts only through started-service intents.
        if (!serviceBound && !bindPending) {
            bindPending = true;

            Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this,
                    AudioService.class);

            intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound beside AudioService, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // All receivers go through LocalBroadcastManager, so only broadcasts sent inside this
        // process reach them.
        if (null == audioReceiver) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");

            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();

            if (null != audioReceiver) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        if (null == ringtoneReceiver) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();

            if (null != ringtoneReceiver) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (null == cacheReceiver) {
            IntentFilter cacheChanged = new IntentFilter(
                    "com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");

            cacheChanged.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            cacheChanged.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            cacheChanged.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            broadcastManager.registerReceiver(cacheReceiver, cacheChanged);
        }

        if (null == playlistReceiver) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();

            if (null != playlistReceiver) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Redraws the controls from whatever service reference is held; the connection callback
        // redraws them again once binding completes.
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saving is skipped while the manager is already saving or expanding the same file.
        if (playlistExpandable && !Audioplayer_1589214442_802516021a_PlaylistManager
                .isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancelling the sync and clearing the field lets the next start reconcile the cache
        // again.
        if (null != cacheTask) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding when bound or binding. bindPending is reset as well so the next onStart binds again.
        if (serviceBound || bindPending) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindPending = false;
        }

        // The cache service was bound in every onStart, so it is unbound each time without a
        // check.
        unbindService(cacheConnection);
        cacheBound = false;
        cacheService = null;

        if (null != audioReceiver) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (null != ringtoneReceiver) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (null != playlistReceiver) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        if (null != cacheReceiver) {
            broadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        stopBlinking();

        // These views are looked up again after the next start.
        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int swatch, int accent) {
        // -1 means no swatch; the controls background changes only for a real swatch, but the
        // accent is always applied, and -1 there means theme colours.
        if (swatch != -1) {
            swatchColor = swatch;

            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);

            if (null != layout) {
                layout.setBackgroundColor(swatchColor);
            }
        }

        applyThemeColors(accent);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // The screen layout must hold the recycler, the music_controls stub, the ad container and
        // the control ids looked up throughout.
        setContentView(R.layout.audio_main);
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
     * Turns the playlist manager's replies into screen updates: a loaded or expanded playlist is
     * adopted, NOT_LOADED starts an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean actionLoaded =
                    "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_LOADED"
                            .equals(action);

            if (actionLoaded) {
                // Worked out before the local playlist is replaced: true when a service exists and
                // holds no playlist, or one matching the old local playlist; false without a
                // service or when it plays something else.
                boolean isInService = !(audioService == null
                        || (audioService.getPlaylist() != null
                            && !audioService.getPlaylist().matches(playlist)));

                // The saved modes override those stored in the loaded playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loaded = Audioplayer_1589214442_802516021a_PlaylistManager.getCurrentPlaylist();

                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The order matters: sync the service, redraw the list, update the indicators,
                    // save, hand over to the service if it was on this playlist, then redraw the
                    // controls.
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();
                    savePlaylist();

                    if (isInService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    refreshPlaybackUi();

                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved playlist, so it is built again from the resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean isInService = !(audioService == null
                        || (audioService.getPlaylist() != null
                            && !audioService.getPlaylist().matches(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist expanded = Audioplayer_1589214442_802516021a_PlaylistManager.getCurrentPlaylist();

                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIndicators();

                    if (isInService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // The spinner stops even when the manager supplied no playlist.
                stopRefreshAnimation();
            } else if (!"com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev529041.app730842.Audioplayer_1589214442_802516021a.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusName = intent
                        .getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");

                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }

                        default: {
                            break;
                        }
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

            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Mirrors the service's state on the controls, but only while the service holds this screen's
     * playlist; other broadcasts are dropped.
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

                // The state name extra must be a PlaybackState constant for valueOf to accept it.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing shows the pause button and a zeroed bar with the new title;
                    // stopped resets the controls and blanks the title unless it already shows
                    // no_track.
                    case Preparing: {
                        if (null != audioService) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        break;
                    }

                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();

                        if (null != statusText
                                && !statusText.equals(
                                        getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;
                    }

                    // Playing runs a full redraw, which also restarts the progress loop; paused
                    // shows play and blinks the time.
                    case Playing: {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();

                        break;
                    }

                    case Paused: {
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    }

                    default: {
                        break;
                    }
                }

                // Rows are redrawn after every state change so the playing row's mark follows the
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");

                // Empty text shows no_track; while stopped, new text clears a title that is still
                // showing, so a stopped player shows no title.
                if (null == nowPlaying || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (null != audioService
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    nowPlaying = "";
                }

                setTrackTitle(nowPlaying);
            } else if (!"com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");

                if (null != error) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Brings the cache entries of the playlist's tracks in line with the keep setting,
     * the cached files and the player's state.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set before execute; doInBackground reads the playlist and both services from this
         * reference on a background thread.
         */
        Audioplayer_1589214442_802516021a activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist current = activity.playlist;
            AudioCacheService cacheService = activity.cacheService;
            AudioService audioService = activity.audioService;
            boolean changed = false;

            if (current != null && cacheService != null) {
                // The two cache preferences are read once per run and used for every row.
                boolean keepEnabled = CachePrefs.isCacheEnabled();
                boolean queueEnabled = CachePrefs.isAutoDownload();

                if (audioService != null) {
                    // active means the service holds this playlist; otherwise AudioItem.empty() is
                    // used as the current item.
                    boolean active = current.matches(
                            audioService.getPlaylist());
                    AudioItem currentItem = active
                            ? audioService.getCurrentItem()
                            : AudioItem.empty();
                    int n = current.size();

                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = current.getItem(i);

                        if (null != item) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameAs(currentItem);

                            if (cacheService.hasItem(uri)) {
                                CacheItem cached = cacheService.getItem(uri);

                                // A kept entry loses its flag when keeping is off or its file is
                                // gone. A downloaded entry without the flag gets it when keeping
                                // is on and the file exists, and is reset to NONE otherwise.
                                if (cached.cached) {
                                    if (!(keepEnabled && activity.isCachedFileAvailable(cached.fileName))) {
                                        cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cached.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepEnabled && activity.isCachedFileAvailable(cached.fileName)) {
                                        cacheService.setItemFlag(uri, true);
                                    } else {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheState cacheState = cached.state;

                                // With auto-download on, queued entries for cacheable non-live
                                // tracks are downloaded now. Entries still marked playing or
                                // streaming that are not the service's current track become
                                // STOPPED.
                                if (queueEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        cacheService.downloadFile(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING
                                            || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!active || !isCurrent)) {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track's entry is then set from the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused.
                            if (active && isCurrent) {
                                if (audioService.isPlaying()) {
                                    cacheService.setItemStatus(uri,
                                            audioService.isStreaming()
                                                    ? CacheItem.CacheState.STREAMING
                                                    : CacheItem.CacheState.PLAYING);
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a playback service only the keep flags are reconciled; entries that
                    // are already consistent are skipped and do not count as changed. Example:
                    // keeping off and an entry flagged as kept makes setItemFlag false and sets
                    // changed.
                    int n = current.size();

                    for (int i = 0; i < n && !isCancelled(); i++) {
                        AudioItem item = current.getItem(i);

                        if (null != item) {
                            String uri = item.uri;

                            if (cacheService.hasItem(uri)) {
                                CacheItem cached = cacheService.getItem(uri);

                                if (cached.cached) {
                                    if (keepEnabled && activity.isCachedFileAvailable(cached.fileName)) {
                                        continue;
                                    }

                                    cacheService.setItemFlag(uri, false);
                                } else {
                                    if (cached.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }

                                    if (keepEnabled && activity.isCachedFileAvailable(cached.fileName)) {
                                        cacheService.setItemFlag(uri, true);
                                    } else {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }

                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object o) {
            Boolean changed = (Boolean) o;

            // A cancelled run or an unchanged cache leaves the list alone; otherwise the rows are
            // redrawn to show the new cache states.
            if (!isCancelled() && changed && null != activity.recyclerView) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
