/*
 * Runs an audio-player screen that lists a playlist in a RecyclerView and drives a bound
 * AudioService by sending it start-service intents, while a bound AudioCacheService tracks
 * downloaded copies of tracks. The playlist is built straight from resource arrays in onCreate,
 * or, when it is expandable, requested from a PlaylistManager service whose PLAYLIST_* local
 * broadcasts PlaylistManagerReceiver handles. onStart binds both services and registers four local
 * receivers, and onStop undoes those steps. Once both services are connected and a playlist
 * exists, CacheRefreshTask reconciles cache entries with files on disk and the player's state off
 * the main thread. Setting a track as ringtone, notification or alarm sound goes through
 * write-settings and storage-permission requests, and the chosen row and type wait in two fields
 * until the result returns.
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
import android.graphics.Color;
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

import com.ixlerel.dev529041.app730842.AudioService.PlaybackState;

import java.io.File;
import java.io.IOException;

/**
 * The screen is its own click listener for the transport buttons, and it receives the playlist
 * adapter's row-click and row-context-menu callbacks.
 */
public class Audioplayer_1589212201_08f93dcbf3 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Sent as the PLAYER_TYPE extra on the start and play intents; AudioServiceReceiver also uses
     * it as the default when reading that extra back.
     */
    private static final int PLAYER_TYPE = 0;
    /**
     * Returned by getActivityTypeForAnalytics and lowercased by getEventName into the event name.
     */
    private static final String ACTIVITY_TYPE = "Audio";
    /**
     * A single static checker shared by every instance; isParentReachable asks it about the
     * "material" parent.
     */
    private static final AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();

    // Request Codes
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
    /**
     * These three codes serve twice: as the group id of the matching context-menu entry, and as
     * the request code given to requestPermissions, so onRequestPermissionsResult can tell which
     * sound type the permission was asked for.
     */
    private static final int REQUEST_CODE_RINGTONE = 1;
    private static final int REQUEST_CODE_NOTIFICATION = 2;
    private static final int REQUEST_CODE_ALARM = 3;

    // Dialogs
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Id of the indeterminate progress dialog; preparing it in onPrepareDialog is what starts the
     * track-info lookup.
     */
    private static final int DIALOG_GETTING_INFO = 3;

    // Extras
    private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";
    /**
     * Name of the shared-preferences file that keeps the shuffle and repeat modes across screens;
     * the list scroll position and playback state go instead to the activity-private preferences
     * from getPreferences.
     */
    private static final String PREF = "com.ixlerel.dev529041.app730842.AudioActivity";
    // Misc
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Keys from here to TRACK_INFO_YEAR and PLAYLIST_IS_EXPANDABLE name values in the
     * saved-instance-state bundle, except LIST_INDEX and the SP_ keys, which saveListState writes
     * to preferences; PLAYLIST_MODE and REPEAT_MODE are the keys in the PREF file.
     */
    private static final String LAST_BAD_HTML = "LastBad7Html";
    private static final String LIST_INDEX = "listIndex";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String SP_CURRENT_TRACK = "currentTrack";
    private static final String SP_PLAYER_STATE = "playerState";
    private static final String STATUS_TEXT = "StatusText";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * The broadcast actions from here to BROADCAST_ERROR are the ones the receivers registered in
     * onStart filter on and compare against in their onReceive methods.
     */
    private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED";
    private static final String SET_RINGTONE_ERROR = "com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR";
    private static final String SET_RINGTONE_RINGTONE_SET = "com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET";
    private static final String PLAYLIST_ERROR = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.broadcast.ERROR";
    private static final String PLAYLIST_EXPANDED = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED = "com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
            "com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED";
    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev529041.app730842.broadcast.ERROR";

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved in
     * the bundle, and updateControls and AudioServiceReceiver compare it with the no_track string
     * to decide whether the title needs replacing.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy, so after onStop it
     * can still point at the service while bound is false.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * True between the cache service connecting and either disconnecting or onStop.
     */
    private boolean cacheBound;
    /**
     * The bound cache service, or null; onStop clears it, which CacheRefreshTask guards against by
     * reading it once at the start of its run.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Non-null once a cache sync has been started for this start of the screen; onStop cancels and
     * clears it so the next onStart can run a fresh sync.
     */
    private CacheRefreshTask cacheRefreshTask;
    /**
     * Inflated in onCreateDialog for the track-info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * The scroll offset and the text fields up to trackDescription hold what the track-info dialog
     * shows; they are saved in and restored from the bundle so the dialog can be rebuilt after
     * recreation.
     */
    int trackScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The item whose info is being looked up; it is parcelled in onSaveInstanceState, and a
     * restored value makes onCreate treat the dialog as showing.
     */
    AudioItem pendingItem;
    /**
     * The running info lookup, cancelled with interruption when the progress dialog is cancelled
     * or the activity is destroyed.
     */
    TrackInfoTask pendingTask;
    /**
     * The URI that isChangedHtml compares against; a live stream whose URI equals it skips the
     * stream query. Volatile, so a write on one thread is visible to readers on others.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays describe a list that must be expanded by the
     * PlaylistManager service rather than built directly.
     */
    private boolean playlistExpandable;
    /**
     * A request to play the first track once both a playlist and the service exist; onCreate
     * resets it and refreshList or onServiceConnected consume it.
     */
    private boolean playFirstPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item, null before the options menu exists and when the refresh entry was
     * removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a refresh-progress start that was asked for before the menu existed, so
     * onCreateOptionsMenu can start it later.
     */
    private boolean progressPending;
    /**
     * Whether the refresh menu entry is kept; it follows playlistExpandable.
     */
    private boolean refreshPending;
    boolean showingTrackInfo;
    /**
     * -1 until onCreate fills it from AppColors.getDefault; the label it names is the fallback
     * share text when nothing else is known.
     */
    int appLabelResId = -1;
    private Playlist playlist;
    private CacheLoader backgroundTask;
    /**
     * The pending sound-setting request and its row, -1 when none; they are set before any
     * permission prompt and reset once the prompt is answered or abandoned.
     */
    private int pendingRequestType = -1;
    private int pendingItemIndex = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast for every short message.
     */
    private Toast toast = null;
    private int toolbarColor;
    /**
     * Clearing bit 0x20000000 from opaque white 0xFFFFFFFF gives 0xDFFFFFFF, white with alpha
     * 0xDF; applyColors replaces both colors once the theme is read.
     */
    private int activeColor = Color.WHITE & ~0x20000000;
    private int inactiveColor = Color.WHITE & ~0x20000000;
    /**
     * bound is true only while the player connection is up; bindPending is set as soon as a bind
     * is requested, so onStart does not bind a second time while the first is still connecting.
     */
    private boolean bound = false;
    private boolean bindPending = false;
    /**
     * Gate which entries onCreateItemContextMenu adds and which actions onContextItemSelected
     * carries out; share is off and the share menu item hidden by these defaults.
     */
    private boolean allowRingtone = true;
    private boolean allowNotification = true;
    private boolean allowAlarm = true;
    private boolean allowShare = false;
    private boolean showShare = false;
    /**
     * Phase of the blinking current-time label, flipped on each blinker run.
     */
    private boolean blinkOn = false;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so posted
     * runnables touch views there.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launch intent's AutoPlayTrack extra, -1 when there is none or after it
     * has been used.
     */
    private int autoPlayTrack = -1;
    /**
     * On connect it takes the service reference, reconciles the service's playlist with the one
     * shown here and runs any pending auto-play; on disconnect it only clears bound.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            bound = true;
            // Runs now that audioService is set, so the seek bar, times and buttons show the
            // service's current track.
            updateControls();
            if (audioService != null) {
                // Starting the blinker while the service is paused on our list matches what the
                // Paused broadcast does.
                if (isPlayingCurrent() && audioService.getState() == PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            // The service's list wins when it matches ours, so playback position and order stay
            // those of the service; an unrelated non-empty service list is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // The service has no playlist yet: give it ours.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else if (playlist.matches(servicePlaylist)) {
                    // Same playlist: use the service's copy and refresh the adapter with it.
                    playlist = servicePlaylist;
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // An auto-play request from the launch intent takes priority over
                // playFirstPending; for example AutoPlayTrack=3 plays row 3 and resets the field
                // to -1 so refreshList does not start it again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstPending = false;
                } else if (playFirstPending) {
                    playTrack(0);
                    playFirstPending = false;
                }
            }
            // Icons follow the modes from preferences first, falling back to the playlist and then
            // the service.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
            // Called from both connections and from refreshList because the sync needs both
            // services and a playlist; whichever arrives last starts it.
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };
    /**
     * Connection for AudioCacheService; it selects the cache file, asks the service to merge and
     * delete this screen's own cache file, and tries to start the cache sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.requestMergeAndDelete("Audioplayer_1589212201_08f93dcbf3_cache.dat");
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Dropping the flag and the task reference here leaves audioCacheService untouched;
            // onStop is what clears it.
            cacheBound = false;
            backgroundTask = null;
        }
    };
    /**
     * Each run flips the current-time label between visible and invisible; stopBlinking sets it
     * visible again.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                // Starting with blinkOn false, the first run hides the label and the second shows
                // it again, so the label toggles once per blinker tick.
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Updates the seek bar and elapsed-time label from the service, then reschedules itself every
     * 1000 ms only while the service reports playing, so pausing ends the loop on its next run.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    // A position of -1 means the service has none; the label then shows 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        String time = TimeFormatter.format(pos);
                        setCurrentTime(time);
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    // Each run schedules at most one successor, and updateControls posts another,
                    // so updates come from the seek bar's message queue.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };
    /**
     * Views cached on first lookup; titleView and seekBar are cleared in onStop and by playTrack
     * so the next use finds them again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;

    /**
     * Builds the share text for an item as title plus an optional bracket of album, artist and
     * year in that order, e.g. title "Song", no album, artist "A", year "1999" gives "Song (A,
     * 1999)". A remote item also gets a space and its URI appended. With no title the URI alone is
     * used, and with neither the text is empty; the result is always passed through the
     * listening_to string.
     */
    private String getListeningText(AudioItem item) {
        String listeningText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Only present parts are joined with ", ", so no stray separators appear when some
                // fields are empty.
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";

                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            title += artist;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else if (hasYear) {
                            title += year;
                        }
                    }
                    title += ")";
                }
                // Remote items carry their URI so the recipient of the shared text can open the
                // stream.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }

                listeningText = title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    listeningText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, listeningText);
    }

    /**
     * Records the request before anything else because the permission callbacks and
     * onActivityResult only see the two pending fields. With storage write permission already
     * granted it sets the sound at once; otherwise it asks, first showing the rationale dialog
     * when the platform says one should be shown.
     */
    private void setItemWithPermission(int requestType, int index) {
        pendingRequestType = requestType;
        pendingItemIndex = index;
        int hasWriteStoragePermission =
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining, any other button and cancelling the dialog
                                        // all clear the pending request, so a later permission
                                        // result finds nothing to act on.
                                        pendingRequestType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is the sound type, which
                                        // onRequestPermissionsResult switches on.
                                        ActivityCompat.requestPermissions(Audioplayer_1589212201_08f93dcbf3.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestType);
                                        break;
                                    default:
                                        pendingRequestType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingItemIndex = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestType);
            }
        } else {
            // An unknown request type falls through the switch, and the pending fields are still
            // cleared.
            switch (requestType) {
                case REQUEST_CODE_RINGTONE:
                    setItemAs(index, android.media.RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_CODE_NOTIFICATION:
                    setItemAs(index, android.media.RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_CODE_ALARM:
                    setItemAs(index, android.media.RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist file, passing the allowed age in
     * milliseconds; this screen learns the outcome from the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast that PlaylistManagerReceiver handles.
     */
    private void loadPlaylist(long maxAge) {
        Intent load = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1589212201_08f93dcbf3_PlaylistManager.class);
        load.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589212201_08f93dcbf3_playlist.json");
        load.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(load);
    }

    /**
     * Clears the lookup state at once, then posts the dialog work to the handler so removing the
     * progress dialog, filling the fields and showing the info dialog happen on the main thread in
     * that order.
     */
    void showTrackInfo(final AudioItem item, final TrackResult stats) {
        clearTrackInfo();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_INFO);
                    applyTrackInfo(item, stats);
                    resetTrackInfoScroll();
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isChangedHtml(item.uri);
                }
            });
        }
    }

    // the lookup is over: no task is pending and no item is being looked up
    void clearTrackInfo() {
        pendingTask = null;
        pendingItem = null;
    }

    /**
     * New info always opens at the top; onPrepareDialog scrolls to trackScrollY, which only a
     * restored bundle sets to anything else.
     */
    void resetTrackInfoScroll() {
        trackScrollY = 0;
    }

    /**
     * Fills the track-info fields for the dialog. A null stats object, or the identical
     * TrackResult.empty() instance (compared by reference), leaves the station section empty.
     * Artist, album and year are always blanked, so onPrepareDialog hides those sections.
     */
    private void applyTrackInfo(AudioItem item, TrackResult stats) {
        if (stats == null || stats == TrackResult.empty()) {
            trackTitle = item.title;
            trackShoutcast = "";
        } else {
            // With stream stats the title becomes the item title, a blank line and the song, e.g.
            // "Station" and song "Tune" give "Station", empty line, "Tune"; an empty song title
            // keeps the item title alone.
            String newLine = System.getProperty("line.separator");
            trackTitle =
                    (stats.getSongTitle().length() > 0) ? item.title + newLine + newLine + stats.getSongTitle() : item.title;
            // The station section is five lines: online or offline depending on whether status is
            // nonzero, current and unique listeners, peak, maximum and bitrate.
            trackShoutcast = getString(
                stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + newLine + getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners)
                    + newLine + getString(R.string.metadata_peak_listeners, stats.peakListeners)
                    + newLine + getString(R.string.metadata_max_listeners, stats.maxListeners)
                    + newLine + getString(R.string.metadata_bitrate, stats.bitrate);
        }
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        // The description always comes from the playlist item, whatever the lookup returned.
        trackDescription = item.description;
    }

    /**
     * Looks the view up only once; a missing view makes the call do nothing.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Null and empty messages are ignored; otherwise one Toast instance is created on first use
     * and reused, with its text replaced for each message.
     */
    private void showToast(String message) {
        if (message != null) {
            if (message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and only tints it active; SEQUENTIAL and any other mode
     * reset the shuffle drawable and tint it inactive.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, updates the icon,
     * stores the mode name in the PREF file and shows the optional toast; the menu passes null for
     * no toast, the button passes a message.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toast) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The service's list is only reshuffled when its order differs from ours; when both
            // refer to the same already-shuffled list, shuffling again would put the shown order
            // out of step with what the service plays.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences sp = getPrefs();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                // commit writes synchronously and returns once done, so getShuffleMode calls right
                // after see the new mode.
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * OFF and unknown modes show the plain repeat drawable tinted inactive; ONE_TRACK switches to
     * the repeat-one drawable and ALL_TRACKS back to the plain one, both tinted active.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            switch (mode) {
                case OFF:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The service gets the mode first so playback follows it even when no local playlist exists;
     * the mode is then mirrored locally, shown and stored in the PREF file.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences sp = getPrefs();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the button id; dismissing by
     * back or touching outside goes to the cancel listener instead.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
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
     * False when the cache service is not bound or the path is null or empty; otherwise true when
     * the file at that path exists.
     */
    private boolean hasCachedFile(String url) {
        boolean result = false;
        if (audioCacheService != null) {
            if (url != null) {
                if (url.length() > 0) {
                    File file = new File(url);
                    result = file.exists();
                }
            }
        }
        return result;
    }

    /**
     * Shows the write-settings rationale; OK opens the system screen for changing system settings
     * for this package, and the answer arrives in onActivityResult under
     * REQUEST_CODE_WRITE_SETTINGS, where the stored request is resumed.
     */
    private void requestWriteSettings(int requestType, int index) {
        pendingRequestType = requestType;
        pendingItemIndex = index;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestType = -1;
                                pendingItemIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                                break;
                            default:
                                pendingRequestType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingItemIndex = -1;
                    }
                }
        );
    }

    /**
     * Hands a freshly loaded list to the service while keeping its place. Both callers assign the
     * new list to playlist first, so playlist and loaded are the same object here. If the service
     * holds a different list that does not match, the service is left untouched. Otherwise the
     * current index is taken from the service's list when its item there is the one playing, or
     * else the playing item is looked up in loaded by identity and then by URI; e.g. the playing
     * item now at row 5 makes 5 current.
     */
    private void mergeWithService(Playlist loaded) {
        if (audioService != null && loaded != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(loaded)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = loaded.indexOf(current);
                            if (index == -1) {
                                index = loaded.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The loaded list inherits the service's playback state so rows show the right
                // playing or paused state.
                loaded.playbackState = audioService.getState();
            }
            // Also reached when the service has no list yet, which hands it the loaded one
            // directly.
            audioService.setPlaylist(loaded);
            audioService.startIndex = 0;
        }
    }

    /**
     * Null input gives false; otherwise any string differing from lastBadHtml counts as changed,
     * so with lastBadHtml null every non-null URI is changed.
     */
    private boolean isChangedHtml(String html) {
        boolean changed = false;
        if (html != null) {
            changed = !html.equals(lastBadHtml);
        }
        return changed;
    }

    /**
     * An accent of -1 means the active color comes from the toolbar theme's text color; any other
     * value is used directly. The inactive color is the theme's secondary text color derived from
     * the active one, or equals the active color when the theme attribute is missing. With -1 and
     * no theme attribute, activeColor keeps its previous value.
     */
    private void applyColors(int accentColor) {
        if (accentColor == -1) {
            int toolbarThemeRef = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeRef != 0) {
                activeColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, toolbarThemeRef));
                accentColor = activeColor;
            }
        } else {
            activeColor = accentColor;
        }
        inactiveColor = activeColor;
        int toolbarThemeRef = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeRef != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, toolbarThemeRef), activeColor);
        }
        ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        // This local TextView shadows the trackTitle field, which is left unchanged.
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(activeColor);
        }
        ImageView prevImage = (ImageView) findViewById(R.id.prev);
        if (prevImage != null) {
            prevImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextImage = (ImageView) findViewById(R.id.next);
        if (nextImage != null) {
            nextImage.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            shuffleImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            repeatImage.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and, for ringtones, that the device has telephony; the first
     * failing check shows a long toast. When all pass, SetRingtoneService receives the item, the
     * playlist folder and the sound type.
     */
    private void setItemAs(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // getTypeLabel throws for any type other than the three RingtoneManager
                        // constants, which are the only ones callers pass.
                        String format = getTypeLabel(type);
                        String message = getString(R.string.unable_to_set_live_stream, format);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    String message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            String format = getTypeLabel(type);
            String message = getString(R.string.unable_to_set_no_external_storage, format);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the row current in the local list, then takes the item from the adapter; with no
     * adapter item or no service nothing more happens. Otherwise the service gets this playlist
     * and a play intent carrying the index. When the player is not bound yet, the same intent is
     * used to bind so updateControls runs on connect.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Forces the next setTrackTitle to look the title view up again.
            titleView = null;
            if (!bound) {
                bindPending = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the playback
     * state name and current index, in the activity-private preferences; nothing is saved before
     * the layout manager exists.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt(LIST_INDEX, listIndex);
                    if (playlist != null) {
                        PlaybackState state = playlist.playbackState;
                        // name() needs playbackState to be non-null whenever a playlist exists.
                        String stateName = state.name();
                        editor.putString(SP_PLAYER_STATE, stateName);
                        editor.putInt(SP_CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns "audio_event", built from ACTIVITY_TYPE.
     */
    private static String getEventName() {
        return ACTIVITY_TYPE.toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager sound type to its label string, e.g. TYPE_ALARM to alarm_sound; other
     * values throw IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        int subStringId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                subStringId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                subStringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                subStringId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(subStringId);
    }

    /**
     * statusText is recorded even when no title view is found, so the bundle and later comparisons
     * still know what should be shown.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Builds a playlist from the expander with this screen's key, the current modes and the class
     * name as id, publishes it as the manager's current playlist, then asks the manager to expand
     * the four track resource arrays and save the result to the playlist file. The refresh spinner
     * runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void expandPlaylist() {
        Intent expand = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1589212201_08f93dcbf3_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1589212201_08f93dcbf3/playlist_4";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Playlist source = expander.build();
        Audioplayer_1589212201_08f93dcbf3_PlaylistManager.setCurrentPlaylist(source);
        expand.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1589212201_08f93dcbf3_track_files);
        expand.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1589212201_08f93dcbf3_track_titles);
        expand.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1589212201_08f93dcbf3_track_descriptions);
        expand.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1589212201_08f93dcbf3_track_types);
        String filename = "Audioplayer_1589212201_08f93dcbf3_playlist.json";
        expand.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", filename);
        expand.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expand);
        startRefreshProgress();
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE, as on a
     * Wi-Fi-only tablet, makes this false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the MEDIA_MOUNTED state counts; read-only or removed storage returns false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, restores the saved
     * scroll position, tries to start the cache sync, and then runs any pending auto-play.
     */
    private void refreshList() {
        if (recycler != null) {
            if (recycler.getAdapter() == null) {
                recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589212201_08f93dcbf3));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            restoreScroll();
            startCacheSync();
            // A pending auto-play only starts when the service is stopped, or when it is paused on
            // a different playlist; `&&` binds tighter than `||`. Example: the service is paused
            // (not stopped) on this same playlist, so nothing is started and the paused track is
            // left alone.
            if (playlist != null && audioService != null) {
                if (autoPlayTrack >= 0) {
                    boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || audioService.isPaused() && !isPlayingPlaylist  ) {
                        playTrack(autoPlayTrack);
                    }
                    // The launch request is cleared even when the service state prevented
                    // playback, so it is tried only once.
                    autoPlayTrack = -1;
                } else if (playFirstPending) {
                    boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
                    if (audioService.isStopped() || audioService.isPaused() && !isPlayingPlaylist) {
                        playTrack(0);
                    }
                } else {
                    // With no pending request playFirstPending is already false, so the method
                    // ends without touching it.
                    return;
                }
                playFirstPending = false;
            }
        }
    }

    /**
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync() {
        if (cacheRefreshTask == null && audioService != null && audioCacheService != null && playlist != null) {
            cacheRefreshTask = new CacheRefreshTask();
            // The task reads the activity's fields in doInBackground, so the back reference is set
            // before execute.
            cacheRefreshTask.activity = this;
            cacheRefreshTask.execute();
        }
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * loadRepeatPref returns a mode whenever the preferences object exists, because it defaults to
     * OFF, so the playlist and service fallbacks only apply when getPrefs gives null; with nothing
     * stored the result is OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode loadedMode = loadRepeatPref();
        return loadedMode == null ? ((playlist != null) ? playlist.repeatMode : (audioService != null) ? audioService.getRepeatMode()
                : Playlist.RepeatMode.OFF) : loadedMode;
    }

    /**
     * Same order as getRepeatMode: stored preference, defaulting to SEQUENTIAL, then playlist,
     * then service.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode loadedMode = loadShufflePref();
        return loadedMode == null ? ((playlist != null) ? playlist.shuffleMode : (audioService != null) ? audioService.getShuffleMode()
                : Playlist.ShuffleMode.SEQUENTIAL) : loadedMode;
    }

    /**
     * valueOf throws IllegalArgumentException if a stored name is not a RepeatMode constant.
     */
    private Playlist.RepeatMode loadRepeatPref() {
        SharedPreferences sp = getPrefs();
        Playlist.RepeatMode loadedRepeatMode = null;
        if (sp != null) {
            String repeatModeName = sp.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            loadedRepeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
        }
        return loadedRepeatMode;
    }

    /**
     * valueOf throws IllegalArgumentException if a stored name is not a ShuffleMode constant.
     */
    private Playlist.ShuffleMode loadShufflePref() {
        SharedPreferences sp = getPrefs();
        Playlist.ShuffleMode loadedShuffleMode = null;
        if (sp != null) {
            String shuffleModeName = sp.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            loadedShuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
        }
        return loadedShuffleMode;
    }

    /**
     * Scrolls to the row saved by saveListState, or row 0 when none was saved.
     */
    private void restoreScroll() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            int listIndex = sp.getInt(LIST_INDEX, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Looks the seek bar up if needed, then sets it and the elapsed label to the start.
     */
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
     * The double negation reduces to audioService != null && playlist != null &&
     * playlist.matches(audioService.getPlaylist()), i.e. the service is working on the list shown
     * here.
     */
    private boolean isPlayingCurrent() {
        return !(!(audioService != null && playlist != null) || !playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Before API 23 nothing is needed and the result is true; from API 23 the user must have
     * granted changing system settings.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * When the menu is not built yet, progressPending records the request and onCreateOptionsMenu
     * expands the refresh item later.
     */
    private void startRefreshProgress() {
        progressPending = refreshItem == null;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    private void stopRefreshProgress() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressPending = false;
    }

    /**
     * Looks the seek bar up again on each call. When the service works on this playlist it enables
     * seeking, syncs maximum, position, times and title from the service, schedules progress
     * updates while playing and installs the seek listener; otherwise it shows an idle player with
     * the no_track title.
     */
    private void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (!(audioService == null || !isPlayingCurrent())) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is only replaced from the service when none has been shown yet or
                    // it still shows no_track, so a title set by a broadcast is kept.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        String currentTime = TimeFormatter.format(pos);
                        setCurrentTime(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    // A duration of -1 means unknown and shows 0:00.
                    String totalTime = (duration != -1) ? TimeFormatter.format(duration)
                            : "0:00";
                    setTotalTime(totalTime);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on each call; a user drag only seeks while the service
                // is still on this playlist, but the label follows the thumb regardless.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingCurrent()) {
                                    audioService.seekTo(pos);
                                }
                                String position = TimeFormatter.format(pos);
                                setCurrentTime(position);
                            }
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                boolean isPlaying = audioService.isPlaying();
                updatePlayButtons(isPlaying);
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                // The rows are redrawn so none keeps showing a playing state.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The playlist is published to the manager through setCurrentPlaylist before the SAVE intent
     * starts, so the save request has the list to write.
     */
    private void savePlaylist() {
        Intent save = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212201_08f93dcbf3.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1589212201_08f93dcbf3_PlaylistManager.class);
        save.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589212201_08f93dcbf3_playlist.json");
        Audioplayer_1589212201_08f93dcbf3_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    /**
     * Exactly one of play and pause is visible; playing counts only for this playlist, e.g. the
     * service playing another list leaves play visible.
     */
    private void updatePlayButtons(boolean playing) {
        playing = playing && isPlayingCurrent();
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
     * Does nothing until both the blinker and the label exist; otherwise it stops the blinker and
     * forces the label visible whichever phase it stopped in.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative positions such as RecyclerView.NO_POSITION are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position >= 0) {
            playTrack(position);
            getEventName();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Each entry's item id is the row position and its group id selects the action, which
     * onContextItemSelected reads back; e.g. long-pressing row 4 adds entries whose item id is 4.
     * Nothing is added for an invalid position.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // A ringtone entry is only offered on devices with telephony, matching the check
            // setItemAs makes.
            if (allowRingtone && hasTelephony()) {
                menu.add(REQUEST_CODE_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotification) {
                menu.add(REQUEST_CODE_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarm) {
                menu.add(REQUEST_CODE_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589212201_08f93dcbf3_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The parent is reachable when the shared ParentChecker accepts this screen for "material".
     */
    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The write-settings screen reports back here; the result code is ignored and the permission
     * checked directly. If granted and a request is still pending, setItemWithPermission resumes
     * it, which may still ask for storage permission; otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        if (request == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingItemIndex != -1) {
                    setItemWithPermission(pendingRequestType, pendingItemIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play sends the local current index, or 0 without a playlist; pause and stop go to the
     * service when bound. Previous and next use the service when it is on this playlist and
     * otherwise only move the local cursor and redraw the rows. Shuffle toggles and repeat cycles
     * through its three modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                // Play current track.
                if (audioService != null) {
                    // The service is handed this screen's list first so the index refers to it.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int position = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    play.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
                    play.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", PLAYER_TYPE);
                    startService(play);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pause);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
            } else if (viewId == R.id.prev) {
                if (isPlayingCurrent()) {
                    Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prev);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingCurrent()) {
                    Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(next);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Each press moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back
                // to OFF.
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
                }
            }
        }
    }

    /**
     * The item id is the row position from the context menu and the group chooses the action; an
     * id of -1 or an unknown group goes to the superclass. Returning true marks every listed group
     * handled, even when its guard did nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index != -1) {
            int group = item.getGroupId();
            switch (group) {
                case REQUEST_CODE_RINGTONE:
                    // Sound types need both the write-settings permission and storage permission;
                    // the first missing one is requested and the row waits in the pending fields.
                    if (allowRingtone) {
                        if (canWriteSettings()) {
                            setItemWithPermission(REQUEST_CODE_RINGTONE, index);
                        } else {
                            requestWriteSettings(REQUEST_CODE_RINGTONE, index);
                        }
                    }
                    break;
                case REQUEST_CODE_NOTIFICATION:
                    if (allowNotification) {
                        if (canWriteSettings()) {
                            setItemWithPermission(REQUEST_CODE_NOTIFICATION, index);
                        } else {
                            requestWriteSettings(REQUEST_CODE_NOTIFICATION, index);
                        }
                    }
                    break;
                case REQUEST_CODE_ALARM:
                    if (allowAlarm) {
                        if (canWriteSettings()) {
                            setItemWithPermission(REQUEST_CODE_ALARM, index);
                        } else {
                            requestWriteSettings(REQUEST_CODE_ALARM, index);
                        }
                    }
                    break;
                // Shares the row's listening text as plain text through the system chooser.
                case 4:
                    if (allowShare) {
                        Intent startIntent = null;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(index);
                            if (shareItem != null) {
                                String listeningTo = getListeningText(shareItem);
                                // This fallback to the app label only applies when the listening
                                // text comes out empty.
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(
                                            R.string.listening_to,
                                            AppColors.getLabel(this, appLabelResId));
                                }
                                startIntent = new Intent(Intent.ACTION_SEND);
                                startIntent.setType("text/plain");
                                startIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (startIntent != null) {
                            startActivity(startIntent);
                        }
                    }
                    break;
                // Only records the item and shows the progress dialog; onPrepareDialog starts the
                // actual lookup when the dialog is prepared.
                case 6:
                    if (playlist != null) {
                        AudioItem infoItem = playlist.getItem(index);
                        if (infoItem != null) {
                            pendingItem = infoItem;
                            showDialog(DIALOG_GETTING_INFO);
                        }
                    }
                    break;
                // Downloads a cacheable, non-live track and hands the cache service a
                // PendingIntent that starts AudioService playing this row of this playlist,
                // together with a PendingIntent that reloads the playlist file. A bound cache
                // service is called directly; otherwise a DOWNLOAD intent with autoplay on starts
                // it.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.type.isLiveStream()) {
                                    // Each PendingIntent gets its own request code from
                                    // RequestCodes.next(), because PendingIntents that differ only
                                    // in their extras and share a request code are treated as the
                                    // same.
                                    int requestCode = RequestCodes.next();
                                    Playlist activeList = playlist;
                                    String title = audioItem.title;
                                    Intent background = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
                                    background.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index);
                                    background.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", PLAYER_TYPE);
                                    if (activeList != null) {
                                        background.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", activeList.id);
                                    }
                                    background.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
                                            Audioplayer_1589212201_08f93dcbf3_PlaylistManager.getActionPrefix());
                                    if (title != null) {
                                        if (!title.isEmpty()) {
                                            background.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
                                        }
                                    }
                                    String filename = "Audioplayer_1589212201_08f93dcbf3_playlist.json";
                                    Intent load = Audioplayer_1589212201_08f93dcbf3_PlaylistManager.createLoadIntent(this, filename);
                                    background.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
                                            PendingIntent.getService(this, RequestCodes.next(), load, PendingIntent.FLAG_IMMUTABLE));
                                    PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, background, PendingIntent.FLAG_IMMUTABLE);
                                    if (pendingIntent != null) {
                                        if (audioCacheService != null) {
                                            audioCacheService.downloadWithOptions(audioItem.uri, false, true, pendingIntent);
                                        } else {
                                            Intent download =
                                                    new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null,
                                                            getApplicationContext(), AudioCacheService.class);
                                            download.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                                            download.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                            download.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", pendingIntent);
                                            startService(download);
                                        }
                                        getEventName();
                                        getActivityTitleForAnalytics();
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Download only, for cacheable non-live tracks: directly through the bound cache
                // service, or by a DOWNLOAD intent with autoplay off when it is not bound.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.type.isLiveStream()) {
                                    if (audioCacheService == null) {
                                        Intent download =
                                                new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null,
                                                        getApplicationContext(), AudioCacheService.class);
                                        download.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                                        download.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                                        startService(download);
                                    } else {
                                        audioCacheService.downloadFile(audioItem.uri);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it the choice does nothing.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrack(index);
                    getEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause acts only when the row is the current track of the list the service is
                // playing.
                case 16:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pause);
                        }
                    }
                    break;
                // Stop has the same guard as pause: the row must be the service's current track on
                // this list.
                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stop);
                        }
                    }
                    break;
                // For the service's current track it seeks to 0 and stores 0 for the URI in the
                // cache service; for any other row only the stored value is reset. Rows are
                // redrawn only when one of these happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                String uri = playlist.getUri(index);
                                audioCacheService.setItemInt(uri, 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            String uri = playlist.getUri(index);
                            audioCacheService.setItemInt(uri, 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recycler.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy directly when the cache service is bound, otherwise
                // through a DELETE intent that starts it.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                Intent delete =
                                        new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null,
                                                getApplicationContext(), AudioCacheService.class);
                                delete.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                                startService(delete);
                            } else {
                                audioCacheService.deleteCachedFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Inflates the music controls, wires the buttons, sets up the list and restores bundle state.
     * A fresh launch reads the auto-play extra. Then the playlist is obtained: an expandable list
     * is loaded from the saved file, a plain list is built from resources and shown at once, and
     * when the manager is still loading only the refresh state is set. Finally the volume stream,
     * banner, rotation and colors are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1589212201_08f93dcbf3_activity_title);
        ViewStub contentView = (ViewStub) findViewById(R.id.music_controls);
        if (contentView != null) {
            contentView.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the inflated layout's own id instead of replacing it with the
            // stub's.
            contentView.setInflatedId(View.NO_ID);
            View child = contentView.inflate();
            if (child == null) {
                contentView.setVisibility(View.GONE);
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        // This local shadows the field: it also becomes true when a lookup was pending at save
        // time, while the field keeps the saved dialog flag; both feed the maxAge choice below.
        boolean showingTrackInfo = false;
        if (appLabelResId == -1) {
            appLabelResId = AppColors.getDefault(this);
        }
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            this.showingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) showingTrackInfo = true;
            trackTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            refreshPending = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        Intent launchIntent = getIntent();
        if (launchIntent != null && savedInstanceState == null) {
            // Only read on first creation, so a recreated screen does not restart the track it was
            // launched with.
            autoPlayTrack = launchIntent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
            launchIntent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        }
        playFirstPending = false;
        boolean isLoading = Audioplayer_1589212201_08f93dcbf3_PlaylistManager.isLoading(this);
        if (!isLoading) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589212201_08f93dcbf3_track_types,
                    R.array.Audioplayer_1589212201_08f93dcbf3_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                long maxAge = 0;
                // While the info dialog or its lookup is being restored the allowed age is 0;
                // otherwise a saved list up to 86400000 ms old may be used.
                if (!this.showingTrackInfo && !showingTrackInfo) {
                    maxAge = 86400000L; // Refresh playlist once a day.
                }
                loadPlaylist(maxAge);
            } else {
                // A plain list needs no manager: the expander reads the four resource arrays and
                // the result is shown immediately.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1589212201_08f93dcbf3/playlist_4";
                expander = expander.fromResources(this, R.array.Audioplayer_1589212201_08f93dcbf3_track_files,
                                R.array.Audioplayer_1589212201_08f93dcbf3_track_titles,
                                R.array.Audioplayer_1589212201_08f93dcbf3_track_descriptions,
                                R.array.Audioplayer_1589212201_08f93dcbf3_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                this.playlist = expander.build();
                refreshList();
            }
        } else {
            // After recreation the restored bundle values are kept; only a fresh start recomputes
            // whether the list is expandable.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589212201_08f93dcbf3_track_types,
                        R.array.Audioplayer_1589212201_08f93dcbf3_track_files);
                this.refreshPending = playlistExpandable;
            }
            if (Audioplayer_1589212201_08f93dcbf3_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        applyColors(-1);
    }

    /**
     * Builds the two managed dialogs. Cancelling the progress dialog interrupts a running lookup
     * and removes the dialog so the next showDialog builds it again. The info dialog's view is
     * kept in trackInfoView for onPrepareDialog, and both OK and cancel clear showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GETTING_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // With no running task, cancelling leaves the fields and the dialog as
                        // they are.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_INFO);
                        }
                    }
                });
                dialog = progress;
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int button) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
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
     * The share item is shown as an action only when showShare is set, else removed. The refresh
     * item is kept only when refreshPending; a progress start that was waiting for the menu begins
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShare) {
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
        if (refreshPending) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshProgress();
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
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);
    }

    /**
     * Cancels a running lookup with interruption and drops the service reference; unbinding
     * already happened in onStop.
     */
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

    /**
     * Shuffle choices leave handled false so the superclass also sees them; repeat choices count
     * as handled only when a playlist exists. Share text comes from the service's now-playing
     * text, unless it is no_track, plus the URI for remote items; otherwise from the local current
     * item; otherwise from the app label.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                // The list position is saved first so refreshList scrolls back to it after the
                // expanded list arrives.
                saveListState();
                expandPlaylist();
                handled = true;
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.shuffle_mode_off:
                handled = false;
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                handled = false;
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                handled = false;
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                handled = false;
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                handled = false;
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                break;
            case R.id.share:
                String listeningTo = "";
                // The service is preferred whenever it has a track, even one from another list.
                if (audioService != null && audioService.hasTrack()) {
                    String currentTitle = audioService.getNowPlayingText();
                    if (currentTitle != null) {
                        if (currentTitle.length() > 0) {
                            if (!currentTitle.equals(getString(R.string.no_track))) {
                                listeningTo = getString(R.string.listening_to, currentTitle);
                            }
                        }
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isRemote()) {
                            if (listeningTo.length() > 0) {
                                listeningTo = listeningTo + " ";
                            }
                            listeningTo += currentItem.uri;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    listeningTo = getListeningText(currentItem);
                }
                if (listeningTo.length() == 0) {
                    listeningTo = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                startActivity(shareIntent);
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and playback state each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        configChanging = false;
    }

    /**
     * For the info dialog, each of the artist, album, year, station and description sections is
     * shown only when its text is non-empty, and the title falls back to track_has_no_title.
     * Preparing the progress dialog starts the lookup.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        titleText.setText(
                                trackTitle != null && trackTitle.length() > 0 ? trackTitle : getString(R.string.track_has_no_title));
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackAlbum);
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
                    if (trackYear != null && trackYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackYear);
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
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackShoutcast);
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
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // Restore the saved scroll position once the view is laid out.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
                                    R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackScrollY);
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
            }
        } else if (id == DIALOG_GETTING_INFO) {
            // Starts the info fetch when the "getting info" dialog is shown. Live streams query
            // StreamInfoTask, unless their URI last failed; assets read their own metadata;
            // anything else goes through RemoteInfoTask.
            AudioItem item = pendingItem;
            // Setting pendingItem and pendingTask here lets onSaveInstanceState and the cancel
            // listener find the lookup.
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isChangedHtml(item.uri)) {
                        pendingItem = item;
                        TrackInfoListener listener = new TrackInfoListener(this, item);
                        pendingTask = new StreamInfoTask(listener);
                        pendingTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, TrackResult.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoReadyCallback callback = new TrackInfoReadyCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        pendingTask = task;
                        try {
                            String uri = item.uri;
                            String directory = playlist != null ? playlist.folder : null;
                            String uriPath = uri;
                            // A non-empty playlist folder is prefixed to the asset name, e.g.
                            // folder "audio" and URI "a.mp3" open "audio/a.mp3".
                            if (directory != null && !"".equals(directory)) {
                                uriPath = directory + "/" + uri;
                            }
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(uriPath)});
                        } catch (IOException e) {
                            // If the asset cannot be opened the lookup state is cleared and
                            // ShowTrackInfoRunnable is posted to the handler for this item.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        pendingTask = new RemoteInfoTask(callback);
                        pendingTask.execute(new String[]{item.uri});
                    }
                }
            } else if (handler != null) {
                // With no pending item, TrackInfoErrorRunnable is posted instead.
                handler.post(new TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes, read the same
     * way the buttons read them.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleSub = menu.findItem(R.id.shuffle_mode);
        if (shuffleSub != null) {
            SubMenu sub = shuffleSub.getSubMenu();
            if (sub != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int subItemId =
                        mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem subItem = sub.findItem(subItemId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        MenuItem repeatSub = menu.findItem(R.id.repeat_mode);
        if (repeatSub != null) {
            SubMenu sub = repeatSub.getSubMenu();
            if (sub != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int subItemId = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        subItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        subItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        subItemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem subItem = sub.findItem(subItemId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The request code is the sound type from setItemWithPermission; on a grant the stored row is
     * set as that sound. An empty result array or a denial does nothing, and the pending request
     * is cleared in every case, including unrelated codes.
     */
    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] results) {
        switch (request) {
            case REQUEST_CODE_RINGTONE:
                if (results.length > 0) {
                    if (results[0] == PackageManager.PERMISSION_GRANTED) {
                        setItemAs(pendingItemIndex, android.media.RingtoneManager.TYPE_RINGTONE);
                    }
                }
                break;
            case REQUEST_CODE_NOTIFICATION:
                if (results.length > 0) {
                    if (results[0] == PackageManager.PERMISSION_GRANTED) {
                        setItemAs(pendingItemIndex, android.media.RingtoneManager.TYPE_NOTIFICATION);
                    }
                }
                break;
            case REQUEST_CODE_ALARM:
                if (results.length > 0) {
                    if (results[0] == PackageManager.PERMISSION_GRANTED) {
                        setItemAs(pendingItemIndex, android.media.RingtoneManager.TYPE_ALARM);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(request, permissions, results);
                break;
        }
        pendingRequestType = -1;
        pendingItemIndex = -1;
    }

    /**
     * For expandable lists only: an EXPANDED status triggers a new expansion and a SAVED status
     * reloads the file with a one-day maximum age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1589212201_08f93dcbf3_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L; // Refresh playlist once a day.
                loadPlaylist(maxAge);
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

    /**
     * Set here and cleared in onPause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the lookup item, the dialog flag and its fields, the refresh flags and the title; the
     * scroll offset is read from the info view only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }

        outState.putString(LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(
                    R.id.scrollview);
            if (scrollView != null) {
                trackScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackTitle);
        outState.putString(TRACK_INFO_ALBUM, trackAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackArtist);
        outState.putString(TRACK_INFO_YEAR, trackYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, refreshPending);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds to the player once. bindPending stops a second bind while the first is still
     * connecting. The four receivers are registered on LocalBroadcastManager, so only broadcasts
     * from this process reach them. Each receiver is created only when null, because onStop
     * unregisters it and sets it to null.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Re-read on each start in case the preference changed while the screen was stopped.
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!bound && !bindPending) {
            bindPending = true;
            Intent start = new Intent("com.ixlerel.dev529041.app730842.audio.action.START",
                    null, this, AudioService.class);
            start.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", PLAYER_TYPE);
            bindService(start, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside AudioService, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // One filter variable is reused; each registration gets a freshly built filter.
        IntentFilter intentFilter;
        if (audioReceiver == null) {
            intentFilter = new IntentFilter(BROADCAST_STATE_CHANGED);
            intentFilter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(BROADCAST_POSITION_CHANGED);
            intentFilter.addAction(BROADCAST_TRACK_CHANGED);
            intentFilter.addAction(BROADCAST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            intentFilter = new IntentFilter(SET_RINGTONE_RINGTONE_SET);
            intentFilter.addAction(SET_RINGTONE_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (cacheReceiver == null) {
            intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            broadcastManager.registerReceiver(cacheReceiver, intentFilter);
        }
        if (playlistReceiver == null) {
            intentFilter = new IntentFilter(PLAYLIST_LOADED);
            intentFilter.addAction(PLAYLIST_NOT_LOADED);
            intentFilter.addAction(PLAYLIST_SAVED);
            intentFilter.addAction(PLAYLIST_EXPANDED);
            intentFilter.addAction(PLAYLIST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Brings the controls in line with the service state known so far; onServiceConnected
        // repeats this once the service is bound.
        updateControls();
    }

    /**
     * Saves an expandable list unless the manager is already saving it, cancels the cache sync so
     * the next start runs one again, unbinds the player if bound or still connecting, unbinds the
     * cache service, unregisters the receivers and drops cached views so the next start finds them
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1589212201_08f93dcbf3_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        if (bound || bindPending) {
            unbindService(playerConnection);
            bound = false;
            bindPending = false;
        }
        // Unbound unconditionally because every onStart binds it.
        unbindService(cacheConnection);
        cacheBound = false;
        audioCacheService = null;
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
        stopBlinking();
        titleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * A swatch color of -1 leaves the control bar's background alone; the text color goes to
     * applyColors, where -1 falls back to the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (buttonLayout != null) {
                buttonLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered for the cache service's status-change, downloaded and deleted broadcasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A track's cache state changed, so the rows are redrawn.
            RecyclerView.Adapter adapter = recycler.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loaded and expanded results both adopt the manager's current playlist, reapply the stored
     * modes, merge it with the service and redisplay it; a loaded result is also saved and
     * refreshes the controls. A missing saved list triggers an expansion, and an ERROR_EXPANDING
     * status stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean autoStart;
            String action = intent.getAction();
            if (PLAYLIST_LOADED.equals(action)) {
                // Evaluated before playlist is replaced, so the match is against the list shown
                // before this broadcast; it is true when the service has no list or a matching
                // one.
                autoStart = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist()
                        .matches(playlist));
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist expanded = Audioplayer_1589212201_08f93dcbf3_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    // Modes from preferences override whatever the loaded list carried.
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    mergeWithService(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    savePlaylist();
                    if (autoStart) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateControls();
                    if (audioService != null) {
                        // A paused service on this list starts the blinking label, as the Paused
                        // state broadcast does.
                        if (isPlayingCurrent() && audioService.getState() == PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if (PLAYLIST_NOT_LOADED.equals(action)) {
                expandPlaylist();
            } else if (PLAYLIST_EXPANDED.equals(action)) {
                autoStart = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist expanded = Audioplayer_1589212201_08f93dcbf3_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    mergeWithService(playlist);
                    refreshList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (autoStart) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                stopRefreshProgress();
            } else if (PLAYLIST_SAVED.equals(action)) {

            } else if (PLAYLIST_ERROR.equals(action) ) {
                String statusName = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Ignores every service broadcast unless the service is working on this playlist, then maps
     * state changes, position updates, now-playing text and errors onto the controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrent()) {
                return;
            }
            if (BROADCAST_STATE_CHANGED.equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", PLAYER_TYPE);
                // valueOf needs the STATE extra to be present and a PlaybackState name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            String title = audioService.getNowPlayingText();
                            setTrackTitle(title);
                        }
                        updatePlayButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayButtons(false);
                        stopBlinking();
                        // A stopped player blanks the title unless no_track is already shown.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updateControls();
                        updatePlayButtons(true);
                        stopBlinking();
                        break;
                    // Pausing shows the play button and starts the blinking elapsed time.
                    case Paused:
                        updatePlayButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                }
                // The rows are redrawn after every state change so the playing-row marker follows
                // it.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    String curTime = TimeFormatter.format(pos);
                    setCurrentTime(curTime);
                }
            } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String title = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; a new text while the service is stopped and a title
                // is shown blanks it instead.
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    title = "";
                }
                setTrackTitle(title);
            } else if (BROADCAST_TRACK_CHANGED.equals(action)) {
            } else if (BROADCAST_ERROR.equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SET_RINGTONE_RINGTONE_SET.equals(action)) {
            } else if (SET_RINGTONE_ERROR.equals(action)) {
            }
        }
    }

    /**
     * On a background thread, walks every playlist item and corrects its cache entry: cached flags
     * whose file is missing are cleared, DOWNLOADED entries are confirmed or reset to NONE, and
     * with the player bound the playing-state markers follow the player. It returns whether
     * anything changed, and onPostExecute redraws the rows only then.
     */
    final class CacheRefreshTask extends AsyncTask {
        Audioplayer_1589212201_08f93dcbf3 activity;

        @Override
        protected final Object doInBackground(Object[] args) {
            boolean changed = false;
            // Read once, because onStop clears the activity's field on the main thread.
            AudioCacheService cacheService = activity.audioCacheService;
            Playlist currentPlaylist = activity.playlist;
            AudioService player = activity.audioService;
            if (currentPlaylist != null && cacheService != null) {
                // With caching disabled, exists is false for every entry, so every cached flag
                // gets cleared and every DOWNLOADED entry reset to NONE.
                boolean enabled = CachePrefs.isCacheEnabled();
                boolean autoCache = CachePrefs.isAutoDownload();
                if (player != null) {
                    boolean isPlaying = currentPlaylist.matches(player.getPlaylist());
                    // When this list is not the service's, AudioItem.empty() is what each item is
                    // compared with.
                    AudioItem currentItem = isPlaying ? player.getCurrentItem() : AudioItem.empty();
                    int itemCount = currentPlaylist.size();
                    for (int i = 0; i < itemCount; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean exists;
                            boolean isCurrentUri = item.isSameAs(currentItem);
                            if (cacheService.hasItem(uri)) {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                // A cached flag whose file is gone is cleared; a DOWNLOADED entry
                                // without the flag gets it set if the file exists, or drops to
                                // NONE otherwise.
                                if (cacheItem.cached) {
                                    exists = enabled && activity.hasCachedFile(cacheItem.fileName);
                                    if (!exists) {
                                        cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    exists = enabled && activity.hasCachedFile(cacheItem.fileName);
                                    if (exists) {
                                        cacheService.setItemFlag(uri, true);
                                    } else {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // state comes from the entry fetched before the updates above, so
                                // a status changed just now is not seen here.
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries are downloaded when auto-download is on, but only
                                // for cacheable, non-live items.
                                if (autoCache && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        cacheService.downloadFile(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!isPlaying || !isCurrentUri) {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current item's marker follows the player: STREAMING while
                            // playing a stream, PLAYING while playing otherwise, PAUSED when
                            // paused; a stopped player leaves it unchanged.
                            if (isPlaying && isCurrentUri) {
                                if (player.isPlaying()) {
                                    if (player.isStreaming()) {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (player.isPaused()) {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    int itemCount = currentPlaylist.size();
                    for (int i = 0; i < itemCount; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean exists;
                            if (cacheService.hasItem(uri)) {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    exists = enabled && activity.hasCachedFile(cacheItem.fileName);
                                    if (!exists) {
                                        cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    exists = enabled && activity.hasCachedFile(cacheItem.fileName);
                                    if (exists) {
                                        cacheService.setItemFlag(uri, true);
                                    } else {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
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
            // The boolean from doInBackground arrives boxed as a Boolean.
            Boolean changed = (Boolean) result;
            // Rows are redrawn only when the task was not cancelled and something changed.
            if (!isCancelled() && changed) {
                if (activity.recycler != null) {
                    RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
