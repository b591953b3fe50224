/*
 * Shows an audio playlist in a RecyclerView under a control bar and drives playback through the
 * bound AudioService, while a bound AudioCacheService tracks downloaded copies of tracks. The
 * playlist is either built at once from resource arrays in onCreate or, when expandable, requested
 * from the playlist manager service, whose results come back as local broadcasts that install the
 * list, hand it to the player and redraw the rows. onStart binds both services and registers the
 * receivers; onStop saves, cancels the cache sync, unbinds and unregisters. Shuffle and repeat
 * modes persist in shared preferences, and sound, share, cache and track-info actions run from a
 * row's context menu.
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
import android.text.format.DateUtils;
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

import com.ixlerel.dev529041.app730842.Playlist.RepeatMode;
import com.ixlerel.dev529041.app730842.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is the click listener for the control bar and also the item-click and context-menu
 * listener handed to PlaylistAdapter, so row taps and row menus come back into onItemClick,
 * onCreateItemContextMenu and onContextItemSelected.
 */
public class Audioplayer_1589214342_c5854ef967 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    private static boolean sEnabled = true;
    /**
     * Static, so one checker is shared by every instance; isParentReachable passes it this
     * activity and the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * -1 means not yet resolved; onCreate replaces it with AppColors.getDefault, and both share
     * paths use it to build the fallback "listening to" text from the app label.
     */
    int appLabelResId = -1;
    private Playlist playlist;                              // shared playlist data
    /**
     * Together with pendingTrackIndex this carries a sound request across the write-settings
     * screen and the storage permission prompt: 1 is ringtone, 2 notification sound, 3 alarm
     * sound, matching the context menu group ids. Both go back to -1 when a request finishes, is
     * refused or is cancelled, and -1 in either means nothing is pending.
     */
    private int pendingRequestCode = -1;                    // pending request code (for permission grant)
    private int pendingTrackIndex = -1;                   // pending playlist index (for permission grant)
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;      // default player type
    private Toast toast = null;                             // used to show non-modal message
    /**
     * Masking with 0xdfffffff keeps the RGB bits and lowers alpha: 0xffffffff & 0xdfffffff gives
     * 0xdfffffff, a slightly translucent white that stays in use until applyThemeColors picks a
     * theme color.
     */
    private int accentColor = Color.WHITE & 0xdfffffff;    // current accent color
    /**
     * Set from the toolbar swatch background in onToolbarSwatchReady and painted behind the music
     * controls.
     */
    private int toolbarColor;                               // current toolbar color
    private int iconColor = Color.WHITE & 0xdfffffff;      // current mode indicator icon color

    protected RecyclerView recyclerView;                    // for viewing and selecting the audio items
    protected LinearLayoutManager layoutManager;            // to set item positions in the list

    private MenuItem refreshMenuItem;                       // updating menu item, used for start/stop progress animation
    /**
     * The refresh menu item may not exist yet when an expansion starts, so startRefreshProgress
     * records the request here and onCreateOptionsMenu replays it once the item is found; the
     * value is also carried across recreation in the saved state.
     */
    private boolean startProgressOnReady;                   // flag that, when true, causes the progress animation to be started when the menu is ready
    private boolean needRefreshAction;                      // if true, show the "Refresh" action menu item

    private String statusText;                              // current status or now playing text
    private AudioCacheService cacheService;                 // cache service
    /**
     * Set before bindService is called so onStart does not issue a second bind while the first
     * connection is still pending; onStop unbinds when either this or serviceBound is set and
     * clears both.
     */
    private boolean bindRequested = false;                  // flag indicating that bind had already been requested
    private boolean cacheServiceBound;                      // flag indicating that the cache service is bound

    private boolean ringtoneMenuEnabled = true;             // setting this to false will disable the "set ringtone" menu item
    private boolean notificationMenuEnabled = true;         // setting this to false will disable the "set notification sound" menu item
    private boolean alarmMenuEnabled = true;                // setting this to false will disable the "set alarm sound" menu item
    private boolean shareMenuEnabled = false;               // setting this to false will disable the "share" menu item

    private boolean shareActionEnabled = false;             // setting this to true will show a "Share" action button in the toolbar menu

    private boolean titleVisibleFlag = false;               // flag that is false if the current time text in the player should be hidden
    /**
     * BlinkTimer runs this while playback of the current playlist is paused: each run shows or
     * hides the current-time label according to the flag and then flips the flag, so the label
     * blinks. stopBlinking halts the timer and forces the label visible again.
     */
    private BlinkTimer blinkHandler = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // The label is found lazily by setCurrentTime, so until then the blink has nothing to
            // toggle.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleVisibleFlag ? View.VISIBLE : View.INVISIBLE);
                titleVisibleFlag = !titleVisibleFlag;
            }
        }
    });

    /**
     * Created while the activity is constructed, so it posts to the main thread; info-task
     * callbacks use it to move dialog changes onto the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Assigned in onCreate; the four receivers below are registered on it in onStart and removed
     * in onStop, so broadcasts are handled only while the screen is started.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * The view references are looked up lazily by their setters; playTrack and onStop set
     * trackTitleView and seekBar back to null so the next use finds them again.
     */
    private TextView trackTitleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Dropped when the cache service disconnects.
     */
    private CacheLoader pendingCacheItem;
    /**
     * Recorded in onCreate from the default display's rotation.
     */
    private int lastRotation = -1;                          // last Display rotation value
    private boolean playlistExpandable;                     // flag indicating that the playlist can be expanded by the playlist manager
    private CacheSyncTask cacheTask;                        // runs a cache check and updates status indicators on a worker thread
    private boolean pendingAutoPlay;                        // flag indicating that we should auto start the stream when the playlist is loaded
    private boolean configRetained;                         // set when onRetainCustomNonConfigurationInstance is called
    private int autoPlayTrack = -1;                         // track number to auto start or -1 if no auto play is needed
    /**
     * Inflated by onCreateDialog for dialog 2 and filled by onPrepareDialog from the trackInfo
     * fields below.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState and applied once the
     * dialog has been laid out.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings hold the content of the track info dialog; they survive recreation
     * through the saved state so onPrepareDialog can rebuild the same dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Set when loadTrackInfo shows the info dialog and cleared by its OK button or cancel;
     * onCreate also uses it to pick the playlist load age.
     */
    boolean showingTrackInfo;
    /**
     * The item whose information is being fetched while the progress dialog (id 3) is up; it is
     * saved as a Parcelable so a recreated activity can restart the fetch, and it is cleared when
     * the fetch ends, fails or is cancelled.
     */
    AudioItem pendingItem;
    TrackInfoTask infoTask;                                 // task for getting remote track info
    volatile String lastBadHtml;                            // restored from the saved state; a live info fetch is skipped for this URI

    /**
     * Set from the binder in onServiceConnected; most methods test it for null because the bind
     * completes only after onStart has returned.
     */
    private AudioService audioService;                      // player service
    private boolean serviceBound = false;                   // flag indicating that the player service is bound

    /**
     * Lowercasing "Audio" gives "audio_event".
     */
    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps the three RingtoneManager types used by the menu to their display names; any other
     * value throws IllegalArgumentException, and the callers here pass only TYPE_RINGTONE,
     * TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + Integer.toString(type));
        }
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the resource arrays: a new
     * playlist shell with this screen's key, id and current modes is published through
     * setCurrentPlaylist, then the EXPAND intent carries the array ids and the JSON file name. The
     * outcome arrives as a PLAYLIST_EXPANDED or ERROR broadcast to PlaylistManagerReceiver, and
     * the refresh spinner runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1589214342_c5854ef967_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1589214342_c5854ef967/playlist_18";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        // Published before startService so the manager finds the shell when it handles the intent.
        Audioplayer_1589214342_c5854ef967_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1589214342_c5854ef967_track_files);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1589214342_c5854ef967_track_titles);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1589214342_c5854ef967_track_descriptions);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1589214342_c5854ef967_track_types);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589214342_c5854ef967_playlist.json");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Asks the playlist manager to read the saved JSON playlist with the given age limit; the
     * answer is PLAYLIST_LOADED, which installs the list, or PLAYLIST_NOT_LOADED, which falls back
     * to expandPlaylist. onCreate passes one day, or 0 while restoring track info, and onRestart
     * passes one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1589214342_c5854ef967_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589214342_c5854ef967_playlist.json");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The activity's playlist is put into the manager singleton before the SAVE intent starts,
     * because the intent itself carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1589214342_c5854ef967_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589214342_c5854ef967_playlist.json");
        Audioplayer_1589214342_c5854ef967_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Makes index the current track, then, when the adapter has an item there and the service is
     * connected, hands the whole playlist to the service and sends its play action with the index.
     * The same intent is reused to bind when not yet bound; otherwise the controls are refreshed
     * at once. Without a service or item only the current index moves.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        @SuppressWarnings("unchecked")
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // Same hand-off as the other play paths: start index 0 and auto start off before the
            // explicit play intent is sent.
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index);
            startService(intent);
            // Cleared so the next setTrackTitle looks the title view up again.
            trackTitleView = null;
            // no need to do these things if we're already bound to the service
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlayerControls();
            }
        }
    }

    /**
     * Runs a chain of checks before starting SetRingtoneService: external storage mounted, a
     * playlist, a valid index with an item, not a live stream, and, for TYPE_RINGTONE only, a
     * cellular radio. A failed check ends in a long toast naming the problem; on success the item,
     * the playlist folder and the type go to the service, whose outcome is broadcast to
     * SetRingtoneReceiver.
     */
    private void setRingtone(int index, int ringtoneType) {
        if (hasExternalStorage()) {
            // make sure we have a playlist
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                // make sure we have a current item
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // start the set ringtone service
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gives the list its adapter on first use or swaps the playlist into the existing one,
     * restores the saved scroll row and tries to start the cache sync. With both a playlist and a
     * service it then serves one auto-play request: autoPlayTrack first, else pendingAutoPlay,
     * which plays row 0.
     */
    private void refreshPlaylistView() {
        // do nothing if the view has not yet been created
        if (recyclerView == null) return;
        // if the adapter has not yet been set, create it now with the current playlist
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589214342_c5854ef967));
        } else {
            // all we have to do is to update the playlist reference and signal change to adapter
            @SuppressWarnings("unchecked")
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreListPosition();
        startCacheSync();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) { // auto play given?
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playlistChanged = !playlist.matches(servicePlaylist);
                // Playback starts only when the service is stopped, or paused on a different
                // playlist. Example: paused on this same playlist, nothing restarts, yet
                // autoPlayTrack is still reset to -1 below.
                if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
                    // play the given item
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (pendingAutoPlay) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playlistChanged = !playlist.matches(servicePlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
                    // play the first item
                    playTrack(0);
                }
            } else {
                // Neither request is set, so there is nothing to clear.
                return;
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync() {
        // Both service connections and refreshPlaylistView call this, so the sync starts at
        // whichever call first finds the playlist and both services present; onStop cancels the
        // task and sets it to null, which lets the next start run it again.
        if (cacheTask == null && audioService != null && cacheService != null && playlist != null) {
            cacheTask = new CacheSyncTask();
            cacheTask.activity = this;
            cacheTask.execute();
        }
    }

    /**
     * A fixed preferences file name, so any screen opening the same name reads and writes the same
     * PLAYLIST_MODE and REPEAT_MODE values.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Resolution order is stored preference, then playlist, then service, then SEQUENTIAL.
     * readShuffleModePref falls back to SEQUENTIAL when nothing is stored, so the later sources
     * are used only when getPrefs returns null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = readShuffleModePref();
        return mode != null
                ? mode : (playlist != null
                ? playlist.shuffleMode : (audioService != null
                ? audioService.getShuffleMode() : ShuffleMode.SEQUENTIAL));
    }

    /**
     * Same order as getShuffleMode, ending at RepeatMode.OFF; the preference read itself defaults
     * to OFF when nothing is stored.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = readRepeatModePref();
        return mode != null
                ? mode : (playlist != null
                ? playlist.repeatMode : (audioService != null
                ? audioService.getRepeatMode() : RepeatMode.OFF));
    }

    private Playlist.ShuffleMode readShuffleModePref() {
        SharedPreferences p = getPrefs();
        // valueOf throws IllegalArgumentException if the stored text is not the name of a
        // ShuffleMode constant.
        return p != null ? ShuffleMode.valueOf(p.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private Playlist.RepeatMode readRepeatModePref() {
        SharedPreferences p = getPrefs();
        return p != null ? RepeatMode.valueOf(p.getString("REPEAT_MODE", RepeatMode.OFF.name())) : null;
    }

    /**
     * Reads the activity-private file from getPreferences, a different file from getPrefs; with
     * nothing saved the list scrolls to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null) {
            int index = p.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when RecyclerView.NO_POSITION says none is fully
     * visible, plus the playback state name and current index when a playlist exists. commit
     * writes synchronously, so the values are stored by the time onPause returns.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) index = 0;
            SharedPreferences p = getPreferences(MODE_PRIVATE);
            if (p != null) {
                SharedPreferences.Editor e = p.edit();
                if (e != null) {
                    // save the list index and the player state
                    e.putInt("listIndex", index);
                    if (playlist != null) {
                        e.putString("playerState", playlist.playbackState.name());
                        e.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    e.commit();
                }
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and the service's playlist matches
     * this one; the receivers and control updates use it to ignore playback of other playlists.
     */
    @SuppressWarnings("RedundantIfStatement")
    private boolean isPlayingCurrentPlaylist() {
        if (audioService != null && playlist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (!playlist.matches(audioServicePlaylist)) return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Brings the control bar in line with the service. When the service plays this playlist the
     * seek bar is enabled, its maximum set to the duration, the position and total labels filled,
     * and the one-second refresh started if playing; otherwise the controls return to an idle
     * "0:00", no-track state and the rows are redrawn.
     */
    private void updatePlayerControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // initialize the seekBar
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is refreshed only when no view is cached, no text exists, or the
                    // text is the no-track placeholder, so an error message set by a broadcast is
                    // kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        // set current track title if needed
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String formatted;
                    int position = audioService.getCurrentPosition();
                    // set the current position and the label
                    if (position != -1) {
                        seekBar.setProgress(position);
                        formatted = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        formatted = "0:00";
                    }
                    setCurrentTime(formatted);
                    // set total time
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        formatted = TimeFormatter.format(duration);
                        setTotalTime(formatted);
                    } else {
                        setTotalTime("0:00");
                    }
                    // start timed progress updating if there is playback progress
                    if (audioService.isPlaying()) {
                        // Starts the loop that progressRunnable continues on its own while
                        // playback lasts.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    // set progress to 0
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar b) {
                    }

                    // Only drags by the user have fromTouch set; the timer and broadcasts also
                    // call setProgress, and without this check they would feed back into seekTo. A
                    // drag while another playlist plays moves the label but does not seek.
                    public void onProgressChanged(SeekBar s, int progress, boolean fromTouch) {
                        if (fromTouch) {
                            if (audioService != null) {
                                if (isPlayingCurrentPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }

                    public void onStopTrackingTouch(SeekBar b) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // show the seek bar in a disabled state
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                // Rows are rebound against the idle service state.
                @SuppressWarnings("unchecked")
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Play and pause are shown mutually exclusively. Example: playing is true but the service
     * plays another playlist, so showPause is false and play stays visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // the pause button is only shown while the current playlist is playing
        boolean showPause = playing && isPlayingCurrentPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The label is found once and then reused; a missing view makes the call do nothing.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * statusText is recorded even when the view is missing, so the saved state and the checks in
     * updatePlayerControls and the receiver see the latest text.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Puts the bar at 0 and the label at "0:00" without touching the maximum or total time; the
     * Stopped broadcast uses it.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". With no title
     * the URI is used. The result is placed inside the listening_to string.
     */
    private String formatNowPlaying(AudioItem item) {
        String playing = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Extra details go in brackets only when at least one is present; otherwise the
                // title stands alone.
                if (hasArtist || hasAlbum || hasYear) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(title).append(" (");
                    if (hasArtist)
                        sb.append(artist);
                    if (hasAlbum)
                        sb.append(hasArtist ? ", " : "").append(album);
                    if (hasYear)
                        sb.append(hasArtist || hasAlbum ? ", " : "").append(year);
                    sb.append(")");
                    playing = sb.toString();
                } else {
                    playing = title;
                }
                // For a remote item the URI follows after one space, so "Song (A, 1999)" becomes
                // that text, a space and the URI.
                if (item.isRemote()) {
                    playing += playing.length() > 0 ? " " : "";
                    playing += item.uri;
                }
            } else {
                // With no title only the URI is used, or an empty string when it is missing too; a
                // null item also leaves the listening_to text empty inside.
                String uri = item.uri;
                playing = uri != null && uri.length() > 0 ? item.uri : "";
            }
        }
        return getString(R.string.listening_to, playing);
    }

    /**
     * One Toast instance is reused, so rapid mode changes replace the visible text instead of
     * queueing more toasts; null or empty messages are skipped.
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
     * The local playlist is reshuffled each time SHUFFLE is chosen. The service's playlist is
     * reshuffled only when it is not in the local one's order, so a shared playlist is shuffled once.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // With no local playlist the service list counts as changed, so choosing SHUFFLE
            // reshuffles it.
            boolean playlistChanged = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
            if (shuffleMode == ShuffleMode.SHUFFLE && playlistChanged)
                servicePlaylist.shuffle();
        }
        // After both lists, the icon, the stored PLAYLIST_MODE and the optional toast are updated;
        // the menu items pass null and get no toast.
        updateShuffleIcon(shuffleMode);
        SharedPreferences p = getPrefs();
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE", shuffleMode.name());
                e.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with the accent; SEQUENTIAL and any other
     * mode reset the plain shuffle drawable tinted with the icon color.
     */
    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        int color;
        // set the ImageView drawable based on state
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (shuffleMode) {
                case SHUFFLE:
                    color = accentColor;
                    button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = iconColor;
                    button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Unlike setShuffleMode, the service gets the mode through its own setter rather than a field
     * on its playlist; the local playlist, icon and REPEAT_MODE preference follow.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences p = getPrefs();
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", repeatMode.name());
                e.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * OFF uses the repeat drawable in the icon color, ONE_TRACK the repeat-one drawable in the
     * accent, and ALL_TRACKS the repeat drawable in the accent, since its later accent filter is
     * the one that stays.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        // Set the ImageView drawable based on state
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = iconColor;
                    view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
                    view.setColorFilter(color);
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Redraws both indicators from the effective modes after a playlist or service change.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * The label is forced visible because the timer may stop while it is hidden; if the label was
     * never found nothing runs, the timer stop included.
     */
    private void stopBlinking() {
        if (blinkHandler != null && currentTimeView != null) {
            blinkHandler.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before API 23 (M) there is no runtime write-settings grant, so this returns true; from M on
     * Settings.System.canWrite decides.
     */
    @SuppressWarnings("RedundantIfStatement")
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Records the request, then asks for confirmation; OK opens the system write-settings screen
     * for this package with request code 50, and onActivityResult resumes with the storage step
     * once the grant is present. Refusing or cancelling clears the pending request.
     */
    private void requestWriteSettingsAndSet(final int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                                startActivityForResult(intent, 50);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only mounts and removed media return false.
     */
    private static boolean hasExternalStorage() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * With the storage permission already granted the request runs at once, mapping codes 1, 2 and
     * 3 to ringtone, notification and alarm; otherwise a rationale dialog or a direct prompt asks
     * for it, and onRequestPermissionsResult finishes with the saved pendingTrackIndex. Example:
     * code 2, row 5, already granted, gives setRingtone(5, TYPE_NOTIFICATION).
     */
    private void requestStoragePermissionAndSet(final int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1589214342_c5854ef967.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case Dialog.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                // The request code doubles as the permission request code, which
                // onRequestPermissionsResult switches on.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            switch (requestCode) {
                case 1:
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    // Do nothing
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; dismissing by
     * back or an outside touch reaches the cancel listener instead.
     */
    private void showConfirmDialog(String message,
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
     * A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE reports none. This
     * gates the ringtone menu entry and the ringtone type in setRingtone.
     */
    private boolean hasCellularRadio() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * An accent of -1 means take the text color of the toolbar theme, keeping the previous accent
     * if that style attribute is absent. The icon color starts as the accent and becomes the
     * toolbar's secondary text color when the style exists; playback buttons and time labels get
     * the accent, the shuffle and repeat indicators the icon color.
     */
    private void applyThemeColors(int accent) {
        // -1 means that the accent color is taken from the toolbar theme
        if (accent == -1) {
            int style = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (style != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, style));
            }
        } else {
            accentColor = accent;
        }
        iconColor = accentColor;
        int toolbarStyle = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarStyle != 0) {
            iconColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, toolbarStyle), accentColor);
        }
        ImageView v = (ImageView) findViewById(R.id.play);
        if (v != null) {
            v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        v = (ImageView) findViewById(R.id.pause);
        if (v != null) {
            v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView t = (TextView)findViewById(R.id.track_title);
        if (t != null) {
            t.setTextColor(accentColor);
        }
        t = (TextView)findViewById(R.id.time_current);
        if (t != null) {
            t.setTextColor(accentColor);
        }
        v = (ImageView) findViewById(R.id.prev);
        if (v != null) {
            v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        v = (ImageView) findViewById(R.id.next);
        if (v != null) {
            v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        v = (ImageView) findViewById(R.id.indicator_shuffle);
        if (v != null) {
            v.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        v = (ImageView) findViewById(R.id.indicator_repeat);
        if (v != null) {
            v.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        t = (TextView)findViewById(R.id.time_total);
        if (t != null) {
            t.setTextColor(accentColor);
        }
    }

    // timed update to the progress bar and time
    private Runnable progressRunnable = new Runnable() {
        // Reposts itself one second later while the service reports playing, so the loop ends by
        // itself on pause or stop; it also ends when onStop clears seekBar or no service reference
        // is set.
        @Override
        public void run() {
            if (audioService != null) {
                int position;
                String formatted;
                if (seekBar != null) {
                    // set the current position and the label
                    position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        formatted = TimeFormatter.format(position);
                        setCurrentTime(formatted);
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
            }
        }
    };

    /**
     * If the menu item exists its action view expands now and no replay is needed; otherwise
     * startProgressOnReady asks onCreateOptionsMenu to do it later.
     */
    private void startRefreshProgress() {
        boolean enable = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            enable = false;
        }
        startProgressOnReady = enable;
    }

    /**
     * Clears the replay request too, so a menu built later does not show a spinner.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressOnReady = false;
    }

    // player service connection
    private ServiceConnection playerConnection = new ServiceConnection() {
        // Takes the service from the binder's reference, refreshes the controls and resumes the
        // blink if this playlist is paused. It then reconciles playlists: a service without tracks
        // gets ours, a matching one is adopted so both sides share one object, and any pending
        // auto-play request starts. Mode icons and the cache sync follow.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // get service
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updatePlayerControls();
            if (audioService != null && isPlayingCurrentPlaylist()) {
                AudioService.PlaybackState s = audioService.getState();
                if (s == AudioService.PlaybackState.Paused) {
                    if (blinkHandler != null) {
                        blinkHandler.start();
                    }
                }
            }
            if (playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else {
                    // use the service playlist if it is the same as the local playlist
                    if (playlist.matches(audioServicePlaylist)) {
                        // Sharing the service's instance means index changes made by the service
                        // are what the adapter displays.
                        playlist = audioServicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        @SuppressWarnings("unchecked")
                        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(audioServicePlaylist);
                    }
                }
                // Here the requested track starts without the stopped-or-paused test used in
                // refreshPlaylistView.
                if (autoPlayTrack >= 0) { // auto play given?
                    // play the given track
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    // reset this just in case it was set
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    // play the first track
                    playTrack(0);
                    // clear the pending auto play flag
                    pendingAutoPlay = false;
                }
            }
            updateModeIcons();
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        // Points the service at the shared audio_cache.dat file and asks it to merge in this
        // screen's own cache file and delete that file, then tries the cache sync.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // get service
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;
            cacheService.selectFile("audio_cache.dat");
            String oldFile = "Audioplayer_1589214342_c5854ef967_cache.dat";
            cacheService.requestMergeAndDelete(oldFile);
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            pendingCacheItem = null;
        }
    };

    /**
     * Dispatches the control bar buttons. Next and previous go to the service when it plays this
     * playlist, otherwise they move the local current index and redraw the rows; shuffle toggles
     * between SEQUENTIAL and SHUFFLE, and repeat cycles through its three modes with a toast for
     * each.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play: {
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // Resumes from the playlist's current index, or 0 without a playlist.
                        intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", playlist != null
                                ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getAnalyticsEvent();
                        getActivityTitleForAnalytics();
                    }
                }
                break;
                case R.id.pause: {
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
                case R.id.stop: {
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
                case R.id.next: {
                    if (isPlayingCurrentPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        @SuppressWarnings("unchecked")
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case R.id.prev: {
                    if (isPlayingCurrentPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    } else if (playlist != null) {
                        playlist.previous();
                        @SuppressWarnings("unchecked")
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case R.id.indicator_shuffle: {
                    ShuffleMode shuffleMode = getShuffleMode();
                    if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                }
                break;
                case R.id.indicator_repeat: {
                    RepeatMode repeatMode = getRepeatMode();
                    // Cycle: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, ALL_TRACKS back to OFF.
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) return;
        playTrack(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * The group id names the action and the item id carries the row position, which
     * onContextItemSelected reads back. Track info is offered only when the row has an item, the
     * ringtone entry needs both its flag and a cellular radio, and an invalid position adds
     * nothing.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasCellularRadio()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Decodes the menu by group id, with the item id as the row index; -1 and unknown groups go to
     * the superclass. Groups 1 to 3 start the sound flow, 4 shares, 6 opens track info, and 11 to
     * 19 download, cancel, play, pause, stop, reset or delete the row's cached copy.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent;
        int index = menuItem.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (ringtoneMenuEnabled) {
                    // The write-settings grant is checked first; without it the settings screen
                    // runs and its result resumes at the storage-permission step.
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(1, index);
                    } else {
                        requestWriteSettingsAndSet(1, index);
                    }
                }
                break;
            case 2:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(2, index);
                    } else {
                        requestWriteSettingsAndSet(2, index);
                    }
                }
                break;
            case 3:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(3, index);
                    } else {
                        requestWriteSettingsAndSet(3, index);
                    }
                }
                break;
            case 4:
                if (shareMenuEnabled) {
                    // show the nowPlaying text intent
                    intent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            // request the current playing text
                            String text = formatNowPlaying(item);
                            if (text.length() == 0) text = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            case 6:
                if (playlist != null) {
                    // show dialog and get info
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        pendingItem = item;
                        // Dialog 3 is the progress dialog; onPrepareDialog starts the fetch for
                        // pendingItem.
                        showDialog(3);
                    }
                }
                break;
            case 11: {
                // Downloads the row and then plays it: the play intent carries the index, playlist
                // id, manager prefix, title and a nested PendingIntent that reloads the playlist
                // JSON, all wrapped in an immutable PendingIntent handed to the cache service.
                // With a bound cache service the download starts directly, otherwise the service
                // is started with DOWNLOAD and autoplay extras.
                if (playlist != null) {
                    // caching a file (download)
                    AudioItem item = playlist.getItem(index);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        // compose the intent that starts playback once the file is cached
                        int code = RequestCodes.next();
                        String title = item.title;
                        Intent playIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1589214342_c5854ef967_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1589214342_c5854ef967_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1589214342_c5854ef967_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));
                        PendingIntent pi = PendingIntent.getService(this, code, playIntent, PendingIntent.FLAG_IMMUTABLE);
                        if (pi != null) {
                            if (cacheService != null) {
                                cacheService.downloadWithOptions(item.uri, false, true, pi);
                            } else {
                                // start services in order to start caching
                                intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", item.uri);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", pi);
                                startService(intent);
                            }
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;
            case 12: {
                // Queues a download without playback; live streams and uncacheable items are
                // skipped. With no bound cache service the service is started with AUTOPLAY false.
                if (playlist != null) {
                    // submit request
                    AudioItem item = playlist.getItem(index);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.downloadFile(item.uri);
                        } else {
                            // start services in order to start caching
                            intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", item.uri);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
            }
            break;
            case 13:
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && cacheService != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        cacheService.cancelDownload(item.uri);
                    }
                }
                break;
            case 14:
            case 15: // play option
                playTrack(index);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            case 16: // pause option
                if (audioService != null && playlist != null) {
                    // Acts only when the row is the current item of the playlist the service is
                    // playing.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17: // stop option
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18: // reset option
                // For the current row of the playing playlist the service seeks to 0 and the
                // cache's stored number for that URI is set to 0; for any other row only the cache
                // value is reset, which needs the cache service. The rows are redrawn when
                // something changed.
                if (audioService != null && playlist != null) {
                    boolean listRefresh = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (cacheService != null)
                            cacheService.setItemInt(playlist.getUri(index), 0);
                        listRefresh = true;
                    } else if (cacheService != null) {
                        cacheService.setItemInt(playlist.getUri(index), 0);
                        listRefresh = true;
                    }
                    if (listRefresh) {
                        @SuppressWarnings("unchecked")
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: {
                // A bound cache service deletes directly; otherwise a DELETE intent starts the
                // service to do it.
                if (playlist != null) {
                    // request deletion
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(item.uri);
                        } else {
                            // send a delete request to the cache manager
                            intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", item.uri);
                            startService(intent);
                        }
                    }
                }
            }
            break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * The share item is shown as an action button when shareActionEnabled is set and removed
     * otherwise; the refresh item is kept only while needRefreshAction is set, and a spinner
     * requested before the menu existed is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressOnReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries matching the effective shuffle and repeat modes whenever the menu
     * is prepared; an unknown repeat mode checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                ShuffleMode shuffleMode = getShuffleMode();
                boolean sequential = shuffleMode == ShuffleMode.SEQUENTIAL;
                int id = sequential ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id;
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Menu items report handled unless noted: the repeat choices need a playlist, and the shuffle
     * choices apply the mode yet report unhandled so the superclass also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        switch (id) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.refresh: {
                // The scroll row is saved before the playlist is rebuilt, so refreshPlaylistView
                // can restore it.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.share: {
                // show the nowPlaying text intent
                Intent intent = null;
                // The text comes from the service's now-playing text when it has a track, with a
                // remote item's URI appended after a space; otherwise from formatNowPlaying on the
                // playlist's current item; and if both give nothing, from the app label.
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String name = audioService.getNowPlayingText();
                    if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, name);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null) {
                        if (current.isRemote()) {
                            text += text.length() > 0 ? " " : "";
                            text += current.uri;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = formatNowPlaying(playlist.getCurrentItem());
                }
                // If no track text was found, a default "listening to" text with the app label is
                // used.
                if (text.length() == 0) text = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                break;
            }
            default:
                handled = false;
                break;
        }
        // Returns true when handled, else the superclass's answer.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    /**
     * Dialog 2 wraps the inflated track info view, and its OK button and cancel clear
     * showingTrackInfo so a recreated activity does not reopen it. Dialog 3 is an indeterminate
     * progress dialog; cancelling it stops the running info task and removes the dialog, so the
     * next showDialog(3) builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                                .setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                });
                // handle user canceling the dialog
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // indicate that we are no longer supposed to show the dialog
                        showingTrackInfo = false;
                    }
                });
                final AlertDialog dlg = builder.create();
                dialog = dlg;
                break;
            case 3:
                final ProgressDialog progressDlg = new ProgressDialog(this);
                dialog = progressDlg;
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // user decided to cancel
                        // stop the running task
                        if (infoTask != null) {
                            // cancel(true) also interrupts the worker thread if the task is
                            // running.
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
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

    /**
     * Fills dialog 2 from the trackInfo fields and starts the fetch behind dialog 3.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Filled only while showingTrackInfo is set and the view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    // set dialog content
                    View v;
                    TextView t;

                    t = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (t != null) {
                        // An empty or missing title shows the no-title text instead.
                        t.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                                ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }

                    View h = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    t = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Each optional field hides its heading, divider and text together with GONE
                    // when empty, so no blank section remains; the same pattern repeats for album,
                    // year, live info and description.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (h != null) h.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (t != null) {
                            t.setText(trackInfoArtist);
                            t.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (h != null) h.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (t != null) t.setVisibility(View.GONE);
                    }

                    h = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    t = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (h != null) h.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (t != null) {
                            t.setText(trackInfoAlbum);
                            t.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (h != null) h.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (t != null) t.setVisibility(View.GONE);
                    }

                    h = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    t = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (h != null) h.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (t != null) {
                            t.setText(trackInfoYear);
                            t.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (h != null) h.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (t != null) t.setVisibility(View.GONE);
                    }

                    h = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    t = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (h != null) h.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (t != null) {
                            t.setText(trackInfoShoutcast);
                            t.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (h != null) h.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (t != null) t.setVisibility(View.GONE);
                    }

                    h = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    t = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (h != null) h.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (t != null) {
                            t.setText(trackInfoDescription);
                            t.setVisibility(View.VISIBLE);
                            // register a callback to set the scroll position once the dialog is showing
                            v = trackInfoView.findViewById(R.id.scrollview);
                            if (v != null) {
                                final ScrollView scrollView = (ScrollView)v;
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // trackInfoScrollY is 0 for a new dialog and the saved
                                        // offset after recreation.
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (h != null) h.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (t != null) t.setVisibility(View.GONE);
                    }

                }
                break;
            case 3:
                // Live streams fetch station data with StreamInfoTask unless hasNewHtml rejects
                // the URI, in which case the dialog opens at once with an empty result. Other
                // items read their tags: assets through AssetInfoTask on an opened file
                // descriptor, everything else through RemoteInfoTask.
                final AudioItem item = pendingItem;
                if (item != null) {
                    // if it is live, use the info task for shoutcast stations
                    if (item.type.isLiveStream()) {
                        if (hasNewHtml(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask task = new StreamInfoTask(new Audioplayer_1589214342_c5854ef967_ResultListener(this, item));
                            infoTask = task;
                            task.execute(item.uri);
                        } else {
                            loadTrackInfo(item, TrackResult.empty());
                        }
                    } else {
                        pendingItem = item;
                        InfoCallback callback = new TrackInfoDialogCallback(this, item);
                        // if it is an asset, use an AssetInfoTask, otherwise use regular remote info fetching code
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            infoTask = task;
                            try {
                                // open the asset file and pass it to the AssetInfoTask
                                String filename = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // The asset path is the playlist folder, "/" and the URI when a
                                // folder is set: folder "audio" and URI "a.mp3" give
                                // "audio/a.mp3"; without a folder the URI is used as it is.
                                String target = folder != null && !"".equals(folder) ?
                                        folder + "/" + filename : filename;
                                AssetFileDescriptor fd = getAssets().openFd(target);
                                task.execute(fd);
                            } catch (IOException e) {
                                // An asset that cannot be opened ends the fetch and posts
                                // ShowInfoRunnable for the item.
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Audioplayer_1589214342_c5854ef967_ShowInfoRunnable(this, item));
                                }
                            }

                        } else { // not an asset
                            RemoteInfoTask task = new RemoteInfoTask(callback);
                            infoTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else {
                    // Removal is posted rather than done at once because the dialog is still being
                    // shown. With no item to fetch, the progress dialog closes with an error toast.
                    if (handler != null) {
                        handler.post(new Audioplayer_1589214342_c5854ef967_ToastRunnable(this));
                    }
                }
                break;
        }
    }

    /**
     * Keys written here must match those read back in onCreate. The scroll offset is taken from
     * the live scroll view only while the dialog is up; otherwise the key is left out and onCreate
     * reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // persist pending item info in case activity is suspended
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // persist scroll position in case the dialog is showing and the activity is suspended
        if (showingTrackInfo && trackInfoView != null) {
            // get current scroll position from scroll view
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // persist content
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressOnReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only an expandable playlist is refreshed: an EXPANDED status triggers a new expansion and
     * SAVED reloads the file with a one-day age limit; other statuses leave the list alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1589214342_c5854ef967_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // it.
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * A background of -1 leaves the control bar color unchanged; the foreground color goes to
     * applyThemeColors, where -1 means use the toolbar theme.
     */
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

    /**
     * Runs on a worker thread, reading the activity's playlist and both service references when it
     * starts, and reports whether it changed any cache entry. Pinned entries whose file is gone
     * are unpinned, finished downloads are pinned or reset, queued items may be resubmitted, and
     * playing states are corrected against the player. onPostExecute redraws the list only when
     * something changed.
     */
    final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {

        /**
         * Set by startCacheSync before execute.
         */
        Audioplayer_1589214342_c5854ef967 activity;

        protected void onCancelled() {
            // nothing to do
        }

        protected Boolean doInBackground(Object... params) {
            // iterate all tracks and ensure that the cache items currently playing are in the correct status
            Boolean updated = false;
            Playlist playlist = activity.playlist;
            AudioCacheService cacheService = activity.cacheService;
            AudioService player = activity.audioService;
            if (playlist != null && cacheService != null) {
                // Read once per run: whether downloaded files are kept, and whether queued items
                // should be submitted again.
                boolean keepPref = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownload();
                int trackCount;
                // if the audio service is available, it is possible to determine which track is playing
                if (player != null) {
                    Playlist audioServicePlaylist = player.getPlaylist();
                    boolean samePlaylist = playlist.matches(audioServicePlaylist);
                    // When another playlist is playing, an empty placeholder item stands in for
                    // the current one.
                    AudioItem currentItem = samePlaylist ? player.getCurrentItem() : AudioItem.empty();
                    trackCount = playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        // stop when the task was cancelled
                        if (isCancelled()) break;
                        AudioItem item = playlist.getItem(i);
                        // avoid NPE by checking if the item exists
                        if (item == null) continue;
                        String uri = item.uri;
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        // handle cache items
                        if (cacheService.hasItem(uri)) {
                            CacheItem cacheItem = cacheService.getItem(uri);
                            // if the item is pinned, ensure file still exists
                            if (cacheItem.cached) {
                                // we may need to unpin (no file to pin)
                                boolean canPin = keepPref
                                        && (cacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0
                                        && new File(cacheItem.fileName).exists());
                                // Example: a pinned entry whose file was deleted gives canPin
                                // false, so the flag is cleared and the list will be redrawn.
                                if (!canPin) {
                                    cacheService.setItemFlag(uri, false);
                                    updated = true;
                                }
                            } else {
                                // item is not pinned, check for status DOWNLOADED
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // we may need to pin the item (file exists)
                                    boolean canPin = keepPref
                                            && (cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && new File(cacheItem.fileName).exists());
                                    // make sure the item is pinned if possible
                                    if (canPin) {
                                        cacheService.setItemFlag(uri, true);
                                    } else {
                                        // A finished download that cannot be pinned, because
                                        // keeping files is off or the file is missing, goes back
                                        // to NONE.
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // With auto download on, a queued cacheable, non-live item is
                            // submitted again.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (item.isCacheable() && !item.type.isLiveStream()) {
                                    // resubmit the queued item
                                    cacheService.downloadFile(item.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                // check that it's the current item and that it is playing
                                if (!samePlaylist || !isCurrentItem) {
                                    // item is in the wrong play state, set to stopped to ensure its display status is correct
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // update current status if the item is active
                        if (samePlaylist) {
                            // set cached item status based on playService flags
                            if (isCurrentItem) {
                                // The current item's status follows the player: STREAMING or
                                // PLAYING while playing, PAUSED while paused; a stopped player
                                // leaves the status as it is.
                                if (player.isPlaying()) {
                                    if (player.isStreaming()) {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    updated = true;
                                } else if (player.isPaused()) {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                } else { // in this case, we have to just assume what may be playing
                    // Without a player no item can be called current, so only the pin and download
                    // checks run.
                    trackCount = playlist.size();
                    for (int i = 0; i < trackCount; i++) {
                        // stop when the task was cancelled
                        if (isCancelled()) break;
                        AudioItem item = playlist.getItem(i);
                        // avoid NPE by checking if the item exists
                        if (item == null) continue;
                        String uri = item.uri;
                        // handle cache items
                        if (cacheService.hasItem(uri)) {
                            CacheItem cacheItem = cacheService.getItem(uri);
                            // if the item is pinned, ensure file still exists
                            if (cacheItem.cached) {
                                // we may need to unpin (no file to pin)
                                boolean canPin = keepPref
                                        && (cacheService != null
                                        && cacheItem.fileName != null
                                        && cacheItem.fileName.length() > 0
                                        && new File(cacheItem.fileName).exists());
                                if (!canPin) {
                                    cacheService.setItemFlag(uri, false);
                                    updated = true;
                                }
                            } else {
                                // item is not pinned, check for status DOWNLOADED
                                if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // we may need to pin the item (file exists)
                                    boolean canPin = keepPref
                                            && (cacheService != null
                                            && cacheItem.fileName != null
                                            && cacheItem.fileName.length() > 0
                                            && new File(cacheItem.fileName).exists());
                                    // make sure the item is pinned if possible
                                    if (canPin) {
                                        cacheService.setItemFlag(uri, true);
                                    } else {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return updated;
        }

        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread; a cancelled run or an unchanged cache leaves the list alone.
            if (!isCancelled() && result) {
                // update list
                if (activity.recyclerView != null) {
                    @SuppressWarnings("unchecked")
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Called once an info fetch finishes; the task state is cleared at once and the dialog work is
     * posted to the handler, so callers on any thread reach the UI thread. The progress dialog is
     * removed, the title and live-info text are built, artist, album and year are blanked, the
     * description is taken from the item and dialog 2 is shown at scroll 0.
     */
    void loadTrackInfo(final AudioItem item, final TrackResult result) {
        clearTrackInfo();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // close the progress dialog and show the track info dialog
                    removeDialog(3);
                    String shoutcast = "", title = "";
                    // A null result or the TrackResult.empty() instance gives the plain item title
                    // and no live-info section.
                    if (result != null && result != TrackResult.empty()) {
                        String line = System.getProperty("line.separator");
                        // Example: item title "Station" and song title "Tune" give "Station", two
                        // line separators, then "Tune"; an empty song title leaves "Station"
                        // alone.
                        title = result.getSongTitle().length() > 0 ? item.title + line + line + result.getSongTitle() : item.title;
                        // map the fetched stream data onto the live-info section of the track info dialog
                        String status = getString(result.status != 0
                                        ? R.string.metadata_status_online : R.string.metadata_status_offline) + line +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + line +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + line +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + line +
                                getString(R.string.metadata_bitrate, result.bitrate);
                        // A non-zero status reads as online; the five lines give online state,
                        // current and unique listeners, peak, maximum and bitrate.
                        shoutcast = status;
                    } else {
                        title = item.title;
                    }
                    trackInfoTitle = title;
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    resetTrackInfoScroll();
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewHtml(item.uri);
                }
            });
        }
    }

    // the lookup is over: no task is pending and no item is being fetched
    void clearTrackInfo() {
        infoTask = null;
        pendingItem = null;
    }

    // a new info dialog always starts scrolled to the top
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * Sets up the control bar and list, restores saved dialog and menu state, reads an auto-play
     * request only on a fresh start, then obtains the playlist. When the manager is idle an
     * expandable playlist is loaded asynchronously and any other is built at once from the
     * resource arrays; when the manager is busy, its broadcast delivers the list later. Volume
     * keys, the banner, rotation and colors are set up last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1589214342_c5854ef967_activity_title);
        View stubView;
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated layout's own root id in place.
            stub.setInflatedId(View.NO_ID);
            stubView = stub.inflate();
            if (stubView == null) {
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
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The list's own size does not depend on its contents, which lets RecyclerView skip a
        // relayout of itself on adapter changes.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appLabelResId == -1) {
            appLabelResId = AppColors.getDefault(this);
        }
        Intent intent;
        boolean gettingInfo = false;
        if (savedInstanceState != null) {
            // show or hide the track info dialog as needed
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingInfo = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // Defaults to 0 when the dialog was not showing at save time.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // check if the given activity is configured to auto start a given track
        intent = getIntent();
        // Read only without saved state, so a rotation does not start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Cleared here; refreshPlaylistView and the player connection act on it only when it is
        // set.
        pendingAutoPlay = false;
        if (!Audioplayer_1589214342_c5854ef967_PlaylistManager.isLoadingOrExpanding(this)) {
            int types = R.array.Audioplayer_1589214342_c5854ef967_track_types;
            int files = R.array.Audioplayer_1589214342_c5854ef967_track_files;
            playlistExpandable = Playlist.isExpandable(this, types, files);
            if (playlistExpandable) {
                // show the refresh button until the async load completes
                needRefreshAction = true;
                // One day as the age limit normally, 0 while a track info dialog or fetch is being
                // restored.
                loadPlaylist(!showingTrackInfo && !gettingInfo ? DateUtils.DAY_IN_MILLIS : 0);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1589214342_c5854ef967/playlist_18";
                types = R.array.Audioplayer_1589214342_c5854ef967_track_types;
                files = R.array.Audioplayer_1589214342_c5854ef967_track_files;
                int titles = R.array.Audioplayer_1589214342_c5854ef967_track_titles;
                int descriptions = R.array.Audioplayer_1589214342_c5854ef967_track_descriptions;
                // build the playlist from local arrays
                expander = expander.fromResources(
                        this, files, titles, descriptions, types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                this.playlist = expander.build();
                // The built playlist is shown at once, without waiting for a manager broadcast.
                refreshPlaylistView();
            }
        } else {
            // On recreation the saved flags are kept; only a fresh start recomputes them.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1589214342_c5854ef967_track_types, R.array.Audioplayer_1589214342_c5854ef967_track_files);
            if (Audioplayer_1589214342_c5854ef967_PlaylistManager.isExpanding(this)) {
                // show the progress indicator while the manager is expanding the playlist
                startRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            lastRotation = d.getRotation();
        }

        applyThemeColors(-1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Codes 1 to 3 finish the sound request for pendingTrackIndex when the first result is a
        // grant; a denial does nothing more. The pending request is cleared whatever the outcome.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the write-settings screen opened by requestWriteSettingsAndSet; its result
        // code is not read and canWriteSettings is checked again, continuing to the storage step
        // only while a request is pending.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermissionAndSet(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589214342_c5854ef967_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Passes this activity and the "material" key to the shared static checker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        // The layout must provide the recycler, music_controls stub, control buttons and
        // contentAdLayout that onCreate and applyThemeColors look up.
        setContentView(R.layout.audio_main);
    }

    /**
     * Interrupts any info task and drops the pending item and service reference before the base
     * class tears down.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll row and playback state every time the screen leaves the foreground.
        saveListPosition();
        configRetained = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The player service is bound with its START action unless already bound or a bind is pending;
     * the cache service is bound on every start. A receiver is created and registered only if none
     * is in place, and the controls are refreshed at once, showing the idle state until the player
     * connects.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            // request that the service is bound to (this will start the service)
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // the cache service is bound beside AudioService, and unbound with it in onStop
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // create and register the receiver if needed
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
            // add various actions that we want to look for
            filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            broadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // refresh the player controls with current data
        updatePlayerControls();
    }

    /**
     * Undoes onStart: an expandable playlist is saved unless the manager is busy, the cache sync
     * is cancelled so the next start runs a new one, both services are unbound and the receivers
     * removed. Clearing trackTitleView and seekBar also ends the progress loop, which stops when
     * seekBar is null.
     */
    @Override
    public void onStop() {
        super.onStop();
        // persist the playlist
        if (playlistExpandable && !Audioplayer_1589214342_c5854ef967_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // unbind if we are still bound to the service or a bind is still pending
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        unbindService(cacheConnection);
        cacheServiceBound = false;
        cacheService = null;
        // unregister the AudioService receiver if it is active
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        // unregister the set ringtone receiver if it is active
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        stopBlinking();
        // clear references to player UI so we can only populate them when the UI exists
        trackTitleView = null;
        seekBar = null;
        // hide the progress indicator
        stopRefreshProgress();
    }

    // returns true if the given URI differs from the last one stored
    private boolean hasNewHtml(String uri) {
        // A null URI counts as not new, so a live stream without one goes straight to an empty
        // result.
        return uri != null && !uri.equals(lastBadHtml);
    }

    // hands the loaded playlist to the player service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        // If the service holds a playlist that differs from the activity's and does not match the
        // new one, it is left playing untouched. Otherwise the service's current item is located
        // in the new list, first by its index, then by item, then by URI, and that index becomes
        // current when valid. Example: the item sits at 3 in the service list and at 5 in the new
        // one, so 5 becomes current. The service's playback state is copied before the hand-over.
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                if (!audioPlaylist.isEqualTo(playlist)) {
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int newCurrent = audioPlaylist.getCurrentIndex();
                    if (newCurrent == -1 || !AudioItem.areSame(audioPlaylist.getItem(newCurrent), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            newCurrent = newPlaylist.indexOf(item);
                            if (newCurrent == -1) {
                                newCurrent = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            newCurrent = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(newCurrent)) {
                        newPlaylist.setCurrentIndex(newCurrent);
                    }
                }
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Registered for the cache status, downloaded and deleted broadcasts; any of them redraws the
     * rows.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            // a track's cache state changed, so the rows are redrawn
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles playback broadcasts only while the service plays this playlist: state changes update
     * buttons, title, seek bar and blink and then redraw the rows; position updates move the bar;
     * now-playing text and errors set the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            // ignore broadcasts unless the current playlist is the one being played
            if (!isPlayingCurrentPlaylist()) return;
            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
                AudioService.PlaybackState state;
                String stateName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Preparing already counts as playing for the buttons, and the bar restarts at
                    // 0.
                    case Preparing: {
                        if (audioService != null) {
                            // update state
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
                        // clear current time
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // also clear the track title
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            // The title is blanked unless it already shows the no-track text.
                            setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        updatePlayerControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        // Paused starts the blinking time label; Playing and Preparing stop it.
                        if (blinkHandler != null) {
                            blinkHandler.start();
                        }
                        break;
                    }
                }
                // update status for all items currently displayed
                @SuppressWarnings("unchecked")
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing extra means position 0.
                    int seekPos = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.format(seekPos));
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no-track placeholder, while a real title is blanked if
                // the service is stopped. Example: stopped service, statusText "Song", incoming
                // "Song" becomes "".
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                } else {
                    nowPlaying = getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                // An error message becomes the title, and updatePlayerControls keeps it because it
                // is not the no-track text.
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * LOADED and EXPANDED both install the manager's current playlist, apply the effective modes,
     * sync the service and redraw; NOT_LOADED falls back to an expansion. The spinner stops after
     * an expansion, even when the manager had no playlist, and after an ERROR_EXPANDING status.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            // handle loaded playlist
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced: true when the service has no playlist or
                // follows the old one, so it is pointed at the new list as well.
                boolean isInService = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                // grab the playlist from the singleton
                Playlist current = Audioplayer_1589214342_c5854ef967_PlaylistManager.getCurrentPlaylist();
                if (current != null) {
                    playlist = current;
                    // The current modes, taken from preferences first, override whatever the
                    // loaded file held.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    // The loaded list is written back through the manager.
                    savePlaylist();
                    // make sure both are synchronized
                    if (isInService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlayerControls();
                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        AudioService.PlaybackState s = audioService.getState();
                        if (s == AudioService.PlaybackState.Paused) {
                            if (blinkHandler != null) {
                                blinkHandler.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isInService = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().matches(playlist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                // grab the playlist from the singleton
                Playlist current = Audioplayer_1589214342_c5854ef967_PlaylistManager.getCurrentPlaylist();
                if (current != null) {
                    playlist = current;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIcons();
                    // make sure both are synchronized
                    if (isInService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // hide the progress indicator
                stopRefreshProgress();
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214342_c5854ef967.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusMessage = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                if (statusMessage != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            // hide the progress indicator
                            stopRefreshProgress();
                        }
                        break;
                        // Other error statuses leave the screen as it is.
                        default:
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

}
