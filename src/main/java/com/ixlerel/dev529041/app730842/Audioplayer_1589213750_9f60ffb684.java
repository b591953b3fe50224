/*
 * Shows an audio playlist in a RecyclerView and drives playback of it through a bound
 * AudioService, while a playlist manager service loads, expands and saves the list and an
 * AudioCacheService tracks downloaded copies of tracks. onCreate either builds the playlist from
 * resource arrays at once or asks the manager to load it, and PlaylistManagerReceiver later swaps
 * in the manager's list, passes it to the player through syncServicePlaylist and rebinds the
 * adapter. onStart binds both services and registers four local broadcast receivers, and onStop
 * saves, unbinds and unregisters them again. Taps, menus and context menu groups become start
 * intents for the services. Player broadcasts update the seek bar, title and buttons, but only
 * while this screen's playlist matches the service's. Shuffle and repeat modes persist in
 * SharedPreferences.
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
 * Passed as `this` three times to the PlaylistAdapter in setupAdapter: it is the row click
 * listener, the context menu listener and the control button listener at once.
 */
public class Audioplayer_1589213750_9f60ffb684 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean controlsEnabled = true;
    /**
     * Static, so one resolver is shared by every instance of this screen; isParentReachable asks
     * it about the "material" parent.
     */
    private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();

    /**
     * Set only by onToolbarSwatchReady when it gets a real color (not -1), and used as the
     * background of the music controls bar.
     */
    private int toolbarColor;

    private LocalBroadcastManager localBroadcastManager;

    private String statusText;

    /**
     * -1 means no label chosen yet; onCreate replaces it with AppColors.getDefault, and the share
     * paths pass it to AppColors.getLabel when they have no other text.
     */
    int appLabelResId = -1;

    /**
     * -1 in both means no ringtone request is waiting. pendingTrackIndex holds a playlist position,
     * not a RingtoneManager type.
     */
    private int pendingRequestKind = -1;
    private int pendingTrackIndex = -1;

    /**
     * Starts as STREAM and is overwritten from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589213750_9f60ffb684_activity_title);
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
    protected boolean isParentReachable() {
        return parentResolver.isReachable(this, "material");
    }

    /**
     * Builds the share text for one item. For title "Song", artist "A", no album and year "1999"
     * the middle part is "Song (A, 1999)". The parentheses appear only when artist, album or year
     * is non-empty. A remote item then gets a space and its uri appended. An item with no title
     * falls back to its uri. A null item or one with neither gives an empty argument. Whatever the
     * case, the text is passed as the argument of the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The order is artist, album, year, with ", " between only the parts present, so
                // album and year alone give "Song (B, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // Inside this branch the title is non-empty, so a remote item always gets "title
                // uri" with one space. Local items show the title alone.
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Created in onCreate. The layout manager is also used by saveScrollPosition and
     * restoreScrollPosition to remember the first visible row.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Holds the refresh item only while the options menu keeps it (needRefreshAction true).
     * Otherwise it is null, and showRefreshAction then defers through progressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner is requested before the menu exists. onCreateOptionsMenu applies
     * it once the item is found. It is also saved in the instance state so a recreated screen
     * keeps spinning.
     */
    private boolean progressWhenReady;

    /**
     * These three flags decide both whether onCreateItemContextMenu adds the ringtone,
     * notification and alarm entries and whether onContextItemSelected acts on them. Ringtone also
     * needs telephony.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;

    /**
     * shareAllowed gates the per-row share entry (group 4). shareOnActionBar decides whether the
     * toolbar share item is kept at all or removed in onCreateOptionsMenu.
     */
    private boolean shareAllowed = false;
    private boolean shareOnActionBar = false;

    /**
     * requestKind 1, 2 or 3 selects ringtone, notification or alarm and doubles as the permission
     * request code. trackIndex is the playlist position. Both are stored first because the grant
     * arrives later in onRequestPermissionsResult.
     */
    private void applySoundWithPermission(int requestKind, int trackIndex) {
        // The pair is stored before any check, because the rationale dialog and
        // onRequestPermissionsResult both run later and read the fields rather than these
        // parameters.
        pendingRequestKind = requestKind;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The system asks for an explanation first: OK requests the permission with the stored
            // kind as request code, and Cancel or dismissing the dialog drops the pending pair.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // The request code is the stored kind (1, 2 or 3), which is how
                                // onRequestPermissionsResult knows which sound type to set.
                                ActivityCompat.requestPermissions(Audioplayer_1589213750_9f60ffb684.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestKind);
                                break;
                            // Negative, or any button other than OK, clears both fields so that a
                            // later onActivityResult or permission result finds nothing waiting.
                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                pendingRequestKind = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestKind = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // No explanation needed: the permission is requested right away and the answer
                // comes to onRequestPermissionsResult with this kind as code.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestKind);
            }
        } else {
            // Permission already held: the sound is set now and the pending pair cleared. A kind
            // outside 1 to 3 sets nothing but still clears the pair.
            switch (requestKind) {
                case 1:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestKind = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist file. The answer comes
     * back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled in
     * PlaylistManagerReceiver. Callers pass 86400000 ms (24 hours) or 0 as the maximum age.
     */
    private void loadPlaylistWithMaxAge(long maxAgeMillis) {
        // start loading playlist
        Intent svc = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1589213750_9f60ffb684_PlaylistManager.class);
        svc.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589213750_9f60ffb684_playlist.json");
        svc.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(svc);
    }

    /*
     * Track info
     */
    int trackInfoScrollY;

    /**
     * Filled by showTrackInfo and read by onPrepareDialog for dialog 2. They are saved and
     * restored through the instance state so the dialog can be rebuilt after rotation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * True while the track info dialog is meant to be visible; cleared by its OK button or cancel.
     * onPrepareDialog fills the dialog only when it is set.
     */
    boolean showingTrackInfo;
    private View trackInfoView;

    /**
     * The item whose info lookup is running behind the "getting track info" dialog. It is saved as
     * a Parcelable, and if it comes back non-null in onCreate the playlist is loaded with max age
     * 0.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running lookup. It is cancelled in onDestroy and when dialog 3 is cancelled, and cleared
     * by clearTrackInfo once a result is shown.
     */
    TrackInfoTask trackInfoTask;

    /**
     * A stream uri equal to this value skips the stream lookup in isNewHtml. volatile makes a
     * write from a background thread visible to the UI thread. It survives recreation under the
     * "LastBad7Html" key.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource track types and files need the manager to expand them. It decides
     * between a load through the manager and a build from resources in onCreate, the save in
     * onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * When true, track 0 starts as soon as both the playlist and the service are present;
     * onServiceConnected and setupAdapter both check and clear it.
     */
    private boolean autoPlayPending;
    private boolean retainingConfig;

    /**
     * The list this screen shows. Manager broadcasts replace it, and onServiceConnected replaces
     * it with the service's own instance when the two match.
     */
    private Playlist playlist;

    private CacheLoader cacheCallback;

    /**
     * Created with the activity, so it posts to the main thread; used to show track info results
     * and the error toast after the dialog callbacks return.
     */
    private final Handler handler = new Handler();

    /*
     * Media Player
     */

    private SeekBar seekBar;
    /**
     * Looked up lazily by the setters below. onStop nulls trackTitleView and seekBar so the next
     * access finds the views again.
     */
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * One Toast is kept and its text replaced, so rapid shuffle or repeat taps update one message
     * instead of queueing several.
     */
    private Toast toast = null;

    /**
     * Replaced by applyThemeColors. Active tints the main controls and texts; inactive tints
     * shuffle and repeat while they are off.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;

    /**
     * serviceBinding is set when bindService is called and serviceBound when the connection
     * arrives. onStart binds only when both are false, and onStop unbinds when either is true, so
     * one binding is never made twice.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Taken from the binder in onServiceConnected and nulled only in onDestroy; most methods test
     * it for null before use.
     */
    private AudioService audioService;

    private AudioCacheService audioCacheService;
    private boolean cacheServiceBound;

    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts, and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean ringtoneSet = "com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action);
            boolean error = !ringtoneSet && "com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action);
        }
    }

    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Handles the manager's five broadcasts: LOADED and EXPANDED swap in the new list, NOT_LOADED
     * starts an expansion, ERROR with ERROR_EXPANDING stops the spinner, and SAVED changes
     * nothing.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean loaded = "com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            boolean notLoaded = !loaded && "com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action);
            boolean expanded = !loaded && !notLoaded && "com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action);
            if (loaded) {
                // Decided before the swap: the player counts as playing this screen's list if it
                // has no list or its list matches the old one. In that case it is pointed at the
                // new instance below.
                boolean currentlyPlaying = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist));
                // Modes are read first and written onto the loaded list, so the user's stored
                // shuffle and repeat choice wins over the values the list came with.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1589213750_9f60ffb684_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The player's current index and state are copied into the new list before the
                    // adapter is rebound, so the highlighted row matches what is playing.
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // if adapter succeeded in loading then keep playlist as offline file
                    savePlaylistFile();
                    if (currentlyPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    // Refreshes the controls for the new list, and restarts the blinking time if
                    // the player is paused on this list.
                    updateSeekBarAndControls();
                    if (audioService != null && isCurrentPlaylistActive() && audioService.getState()
                            == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if (notLoaded) {
                // No saved list could be used, so the list is expanded from the resource arrays;
                // the result returns as PLAYLIST_EXPANDED.
                startExpandPlaylist();
            } else if (expanded) {
                boolean currentlyPlaying = audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1589213750_9f60ffb684_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (currentlyPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                hideRefreshAction();
            } else {
                boolean saved = "com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action);
                boolean error = !saved && "com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.broadcast.ERROR".equals(action);
                if (error) {
                    String status = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                    if (status != null) {
                        // The status string names a PlaylistStatus constant; valueOf throws
                        // IllegalArgumentException for any other name.
                        PlaylistStatus pstatus = PlaylistStatus.valueOf(status);
                        switch (pstatus) {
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

    /**
     * Moves the player's position into a new list object and hands it over. Nothing happens
     * without a service or list. If the player's list is not equal to the field playlist and does
     * not match the new one, the method returns without handing over. If the player has no list,
     * it is handed over directly. Otherwise its playback state is copied.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Example: the player's list is at index 3 and item 3 is the item playing, so
                    // 3 is kept. If the index is -1 or names another item, the playing item is
                    // searched in the new list, first as an item and then by uri, say found at 5.
                    int audioIndex = servicePlaylist.getCurrentIndex();
                    // check index
                    if (audioIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(audioIndex),
                            audioService.getCurrentItem())) {
                        // find correct index
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            audioIndex = newPlaylist.indexOf(currentItem);
                            if (audioIndex == -1) {
                                audioIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            audioIndex = -1;
                        }
                    }
                    // set index if valid
                    if (newPlaylist.isValidIndex(audioIndex)) {
                        newPlaylist.setCurrentIndex(audioIndex);
                    }
                }
                // The state is copied even when the lists are equal, so the adapter can show
                // playing or paused on the right row.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Moves the seek bar once a second while playing: each run re-posts itself on the seek bar and
     * stops rescheduling once the service reports not playing. A position of -1 means none, shown
     * as "0:00".
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeCurrentText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setTimeCurrentText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Registered for the cache service's STATUS_CHANGE, DOWNLOADED and DELETED broadcasts.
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
     * Player broadcasts are ignored unless this screen's list matches the service's, so playback
     * started from another list leaves these controls alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean currentPlaylistActive = isCurrentPlaylistActive();
            if (!currentPlaylistActive) {
                return;
            }
            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Stopped clears the title unless it already reads no_track, so the stopped
                    // player does not keep showing the last track.
                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    }
                    // While preparing, the pause button already shows and the bar is reset to 0
                    // with the now playing text as title.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeCurrentText("0:00");
                        break;
                    }
                    // Playing refreshes the bar, duration and title through
                    // updateSeekBarAndControls and restarts the once-a-second updater.
                    case Playing: {
                        updateSeekBarAndControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    }
                    default:
                        break;
                }
                // Every state change redraws the rows so their playing or paused marks follow the
                // player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setTimeCurrentText(TimeFormatter.format(pos));
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitleText(nowPlayingText);
            } else if (!"com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitleText(errorMessage);
                }
            }
        }
    }

    // blinks the current time while playback is paused
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            // Each tick shows or hides the current time and flips timeVisible. The first tick
            // hides it, since the flag starts false.
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });
    private boolean timeVisible = false;

    /**
     * Player connection: adopts or hands over the playlist, then runs any requested auto play,
     * refreshes the mode icons and tries to start the cache sync.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service must return a ServiceBinder; its serviceRef gives the AudioService
            // instance.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            // bound to service
            serviceBound = true;
            updateSeekBarAndControls();
            if (audioService != null && isCurrentPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            // When the service already holds a non-empty list matching ours, this screen adopts
            // that same instance, so both share index and order. An empty or missing service list
            // gets ours. A non-matching list is left alone.
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.matches(serviceList)) {
                        playlist = serviceList;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }
                // The row requested by the launching intent wins and is consumed. Otherwise a
                // pending auto play starts row 0.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
            // The cache sync needs both services, so both connection callbacks try it; whichever
            // connects last actually starts it.
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; the audioService reference is left as is.
            serviceBound = false;
        }
    };
    /**
     * -1 means no request. It is read from the "AutoPlayTrack" extra only on a fresh start, and
     * consumed by onServiceConnected or setupAdapter.
     */
    private int autoPlayTrack = -1;

    /**
     * Cache connection: points the service at the shared "audio_cache.dat", asks it to merge and
     * delete this screen's own cache file, then tries the cache sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.requestMergeAndDelete("Audioplayer_1589213750_9f60ffb684_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheCallback = null;
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Order matters: the controls are inflated before their buttons are looked up, the
     * RecyclerView exists before setupAdapter can run, and the saved state is restored before the
     * playlist source is chosen because it decides the load's max age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1589213750_9f60ffb684_activity_title);
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps the id from its own layout.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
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
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (appLabelResId == -1) {
            appLabelResId = AppColors.getDefault(this);
        }
        boolean trackInfoPending = false;
        // Restores the dialog and title state written by onSaveInstanceState; each key must match
        // the one written there.
        if (savedInstanceState != null) {
            // Restore TrackInfo dialog if needed
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            // A restored non-null lookup item means the progress dialog was showing, which also
            // counts as pending track info.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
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
                // The saved title is shown right away, before the player connects and sends its
                // own text.
                setTrackTitleText(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // Extras are read only on a fresh start, so a rotation does not replay the auto play
        // request.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // The manager is not loading or expanding. Either build the playlist from resources now or
        // load or expand it through the manager.
        if (!Audioplayer_1589213750_9f60ffb684_PlaylistManager.isLoadingOrExpanding(this)) {
            // check if playlist is expandable
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1589213750_9f60ffb684_track_types,
                    R.array.Audioplayer_1589213750_9f60ffb684_track_files);
            // A plain list is built synchronously from the four resource arrays and bound at once,
            // without the manager.
            if (!playlistExpandable) {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1589213750_9f60ffb684/playlist_10";
                Playlist.PlaylistExpander resourceExpander = expander.fromResources(this,
                        R.array.Audioplayer_1589213750_9f60ffb684_track_files,
                        R.array.Audioplayer_1589213750_9f60ffb684_track_titles,
                        R.array.Audioplayer_1589213750_9f60ffb684_track_descriptions,
                        R.array.Audioplayer_1589213750_9f60ffb684_track_types);
                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                // The id is this class's name; the cache download path later sends it to the
                // player as the PLAYLIST_ID extra.
                resourceExpander.id = getClass().getName();
                playlist = resourceExpander.build();
                setupAdapter();
            } else {
                // The refresh item is kept for expandable lists. 86400000 ms is 24 hours; a
                // pending track info dialog passes 0 instead.
                needRefreshAction = true;
                // don't expand if showing track info or if rotated
                loadPlaylistWithMaxAge(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            }
        } else {
            // While the manager is still busy, a fresh start recomputes expandability; a recreated
            // screen already restored it from the bundle.
            if (savedInstanceState == null) {
                // check if playlist is expandable
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589213750_9f60ffb684_track_types,
                        R.array.Audioplayer_1589213750_9f60ffb684_track_files);
                needRefreshAction = playlistExpandable;
            }
            // check if playlist is being expanded
            if (Audioplayer_1589213750_9f60ffb684_PlaylistManager.isExpanding(this)) {
                // An expand already in progress keeps the refresh spinner on after recreation.
                showRefreshAction();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // -1 makes applyThemeColors take its colors from the toolbar theme; onToolbarSwatchReady
        // later calls it again with the real color.
        applyThemeColors(-1);
    }

    private int displayRotation = -1;

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * A mainColor of -1 means no swatch color, so the bar background is left as it was.
     */
    @Override
    protected void onToolbarSwatchReady(int mainColor, int statusBarColor) {
        if (mainColor != -1) {
            toolbarColor = mainColor;

            LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(statusBarColor);
    }

    /**
     * With -1, the active color becomes the toolbar theme's text color if the theme attribute
     * exists; otherwise activeColor keeps its previous value. Inactive starts as active and
     * becomes the theme's secondary text color blended with it. Play, pause, previous, next and
     * the texts get active; shuffle and repeat get inactive until their update methods re-tint
     * them.
     */
    private void applyThemeColors(int statusBarColor) {
        if (statusBarColor == -1) {
            ssColor: {
                int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
                if (toolbarTheme == 0) {
                    break ssColor;
                }
                statusBarColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, toolbarTheme));
                activeColor = statusBarColor;
            }

        } else {
            activeColor = statusBarColor;
        }
        inactiveColor = activeColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            int blendWith = ThemeUtils.getStyle(this, toolbarTheme);
            inactiveColor = ThemeUtils.getSecondaryTextColor(blendWith, activeColor);
        }
        ImageView playIcon = (ImageView)findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        ImageView prevIcon = (ImageView)findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIcon = (ImageView)findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    /**
     * Commands go to the bound service as start intents built from the action names it reports;
     * nothing happens before it connects.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands the screen's list to the service and starts it at the list's current
                // index, or 0 without a list.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    Intent svc = new Intent(audioService.getPlayAction(), null, Audioplayer_1589213750_9f60ffb684.this, audioService.getClass());
                    svc.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);
                    svc.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                    startService(svc);
                    buildEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    String action = audioService.getPauseAction();
                    Intent svc = new Intent(action, null, Audioplayer_1589213750_9f60ffb684.this, audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent svc = new Intent(action, null, Audioplayer_1589213750_9f60ffb684.this, audioService.getClass());
                    startService(svc);
                }
            } else if (id == R.id.prev) {
                boolean currentPlaylistActive = isCurrentPlaylistActive();
                if (currentPlaylistActive) {
                    String action = audioService.getPreviousAction();
                    Intent svc = new Intent(action, null, Audioplayer_1589213750_9f60ffb684.this, audioService.getClass());
                    startService(svc);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                boolean currentPlaylistActive = isCurrentPlaylistActive();
                if (currentPlaylistActive) {
                    String action = audioService.getNextAction();
                    Intent svc = new Intent(action, null, Audioplayer_1589213750_9f60ffb684.this, audioService.getClass());
                    startService(svc);
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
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
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On return to an expandable list: status EXPANDED expands again, SAVED reloads with a 24 hour
     * (86400000 ms) max age, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Audioplayer_1589213750_9f60ffb684_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                startExpandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads. The dialog scroll is captured only while the info dialog
     * shows; otherwise onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * The player is bound only when no binding is live or pending. The START intent carries
     * PLAYER_TYPE 0.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside AudioService, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is created and registered only if it is null, and onStop unregisters and
        // nulls it, so a start never registers one twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Brings the controls up to date with whatever the service reference already shows, before
        // a new connection arrives.
        updateSeekBarAndControls();
    }

    /**
     * The list is saved before anything is unbound. The cache sync is cancelled so it no longer
     * touches the services. Views are nulled so the next start finds fresh ones, and the spinner
     * and its deferred flag are cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is saving or expanding it.
        if (playlistExpandable && !Audioplayer_1589213750_9f60ffb684_PlaylistManager.isSavingOrExpanding(this)) {
            // save playlist state
            savePlaylistFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        unbindService(cacheConnection);
        cacheServiceBound = false;
        // The cache service reference is dropped on stop, while audioService stays set until
        // onDestroy.
        audioCacheService = null;
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        stopBlinking();
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDestroy() {
        // Cancelling the lookup here keeps its result from arriving after the activity is gone.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the first visible row, playback state and current track in the activity's own
        // preferences; setupAdapter reads the row back.
        saveScrollPosition();
        retainingConfig = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns "audio_event": "Audio" lowercased plus "_event".
     */
    private static String buildEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its label for the error toasts. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * position is a playlist index and soundType is a RingtoneManager TYPE_* value. Checks run in
     * order: storage mounted, playlist present, item found, not a stream, and telephony for
     * ringtones only.
     */
    private void setAsSound(int position, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The work is handed to SetRingtoneService with the item, the playlist folder
                    // and the sound type; its outcome comes back as a RINGTONE_SET or ERROR
                    // broadcast.
                    Intent intent = new Intent(Audioplayer_1589213750_9f60ffb684.this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return; // not a real row
        }
        // Rows tapped in the list start playing at once through playTrackAt.
        playTrackAt(position);
        buildEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Puts a list built from the expander's settings (without fromResources) into the manager's
     * current slot, then asks the manager to expand the four resource arrays and save to the JSON
     * file afterwards. The result arrives as PLAYLIST_EXPANDED or ERROR, and the spinner shows
     * meanwhile.
     */
    private void startExpandPlaylist() {
        // send intent to expand
        Intent svcIntent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1589213750_9f60ffb684_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1589213750_9f60ffb684/playlist_10";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1589213750_9f60ffb684_PlaylistManager.setCurrentPlaylist(expander.build());
        svcIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589213750_9f60ffb684_track_files);
        svcIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589213750_9f60ffb684_track_titles);
        svcIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589213750_9f60ffb684_track_descriptions);
        svcIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589213750_9f60ffb684_track_types);
        svcIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589213750_9f60ffb684_playlist.json");
        svcIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(svcIntent);
        showRefreshAction();
    }

    /**
     * Each entry's group id names the action and its item id carries the row position;
     * onContextItemSelected decodes both. Track info is offered only when the row has an item.
     * Groups 11 to 19 handled there are not added here.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The share item is kept only when shareOnActionBar is set. The refresh item is kept only when
     * needRefreshAction is set, and is remembered so showRefreshAction can expand it. A spinner
     * requested earlier is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareOnActionBar) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the stored modes each time the menu opens; an unknown
     * repeat mode checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem subItem = menu.findItem(R.id.shuffle_mode);
        if (subItem != null) {
            SubMenu submenu = subItem.getSubMenu();
            if (submenu != null) {
                MenuItem checkedItem = submenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        subItem = menu.findItem(R.id.repeat_mode);
        if (subItem != null) {
            SubMenu submenu = subItem.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = submenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 50 is the code requestWriteSettings uses. If the system settings screen granted write access
     * and a request is waiting, the flow continues to the storage permission step; otherwise the
     * pending pair is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestKind != -1 && pendingTrackIndex != -1) {
                    applySoundWithPermission(pendingRequestKind, pendingTrackIndex);
                }
            } else {
                pendingRequestKind = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Repeat entries count as handled only when a playlist exists. Shuffle entries are applied but
     * reported unhandled, so the call also reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.refresh:
                saveScrollPosition();
                startExpandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.stop:
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent svc = new Intent(action, null, Audioplayer_1589213750_9f60ffb684.this, audioService.getClass());
                    startService(svc);
                }
                break;
            // Text priority: the player's now playing text (not no_track) in listening_to, plus
            // the uri of a remote current item; without a track, the local current item through
            // buildNowPlayingText; then the app label. Example: text "Song" with remote uri u
            // gives listening_to("Song") + " u".
            case R.id.share: {
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 &&
                            !nowPlayingText.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, nowPlayingText);
                        shareText = nowPlayingText;
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        shareText = buildNowPlayingText(currentItem);
                    }
                }
                // Fallback when nothing produced text: listening_to with the share source name for
                // appLabelResId.
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                break;
            }
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 are the requestKind values. pendingTrackIndex holds the playlist
        // position to apply.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending pair is cleared for every code, including codes handed to the superclass.
        pendingRequestKind = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The item id is the row position and the group id the action. An item id of -1 goes straight
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent svc = null;
        int itemId = item.getItemId();
        if (itemId != -1) {
            switch (item.getGroupId()) {
                // Track info: the item is stored, and dialog 3's onPrepareDialog starts the lookup
                // for it.
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            gettingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                // Setting a sound takes two permission steps: write settings first (dialog, system
                // screen, back in onActivityResult 50), then external storage, then setAsSound.
                case 1:
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(1, itemId);
                        } else {
                            requestWriteSettings(1, itemId);
                        }
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(2, itemId);
                        } else {
                            requestWriteSettings(2, itemId);
                        }
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            applySoundWithPermission(3, itemId);
                        } else {
                            requestWriteSettings(3, itemId);
                        }
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                String shareText = buildNowPlayingText(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                                }
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                svc = shareIntent;
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (svc != null) {
                            startActivity(svc);
                        }
                    }
                    break;
                // Builds the play intent the cache service fires once the download ends: row,
                // playlist id, manager prefix, title, and a pending intent that reloads the
                // playlist file. Each PendingIntent gets a fresh RequestCodes.next() code, so two
                // requests never share one. Bound: the service is called directly; otherwise a
                // DOWNLOAD start intent carries the same callback.
                case 11:
                    // download into the cache, then start playback
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            String track = audioItem.title;
                            Intent playbackIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this,
                                    AudioService.class);
                            playbackIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", itemId);
                            playbackIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                            if (playlist != null) {
                                playbackIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", playlist.id);
                            }
                            playbackIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1589213750_9f60ffb684_PlaylistManager.getPrefix());
                            if (track != null && !track.isEmpty()) {
                                playbackIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", track);
                            }
                            Intent playlistIntent = Audioplayer_1589213750_9f60ffb684_PlaylistManager.buildLoadIntent(this,
                                    "Audioplayer_1589213750_9f60ffb684_playlist.json");
                            playbackIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), playlistIntent, PendingIntent.FLAG_IMMUTABLE));
                            PendingIntent callback = PendingIntent.getService(this, requestCode, playbackIntent, PendingIntent.FLAG_IMMUTABLE);
                            if (callback != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadWithOptions(audioItem.uri, false, true, callback);
                                } else {
                                    svc = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    svc.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                                    svc.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                    svc.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", callback);
                                    startService(svc);
                                }
                                buildEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download only: no auto play, through the bound service or a DOWNLOAD start
                // intent.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService == null) {
                                svc = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                svc.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                                svc.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                                startService(svc);
                            } else {
                                audioCacheService.downloadFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                // Cancelling a download needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                case 14:
                case 15:
                    playTrackAt(itemId);
                    buildEventName();
                    getActivityTitleForAnalytics();
                    break;
                // Pause applies only when the row is the current track of the list the player is
                // on; other rows are ignored.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(svc);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(svc);
                    }
                    break;
                // On the playing track, reset seeks to 0 and zeroes the stored value too. On
                // another row only the stored value is zeroed, which needs the bound cache
                // service. The rows redraw after either.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean reset = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemInt(playlist.getUri(itemId), 0);
                            }
                            reset = true;
                        } else if (audioCacheService != null) {
                            // reset the cached position without stopping the current track
                            audioCacheService.setItemInt(playlist.getUri(itemId), 0);
                            reset = true;
                        }
                        if (reset) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioCacheService == null) {
                                svc = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                svc.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                                startService(svc);
                            } else {
                                audioCacheService.deleteCachedFile(audioItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every known group reports handled even when its guards skipped the action.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Stores the pending pair, then on OK opens the system write settings screen for this package
     * with request code 50, which onActivityResult picks up. Cancel or dismissal clears the pair.
     */
    private void requestWriteSettings(int kind, int position) {
        pendingRequestKind = kind;
        pendingTrackIndex = position;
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
                                pendingRequestKind = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestKind = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Dialog 2 shows track info; its inflated view is kept in trackInfoView for onPrepareDialog
     * and onSaveInstanceState. Dialog 3 is the indeterminate progress shown during a lookup.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog;
        switch (dialogId) {
            case 2: // Track Info Dialog
                LayoutInflater factory = LayoutInflater.from( this );
                trackInfoView = factory.inflate( R.layout.audio_track_info, null );
                Dialog.OnClickListener okListener = new Dialog.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        showingTrackInfo = false;
                    }
                };
                Dialog.OnCancelListener cancelListener = new Dialog.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        showingTrackInfo = false;
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder( this ).setTitle( R.string.audio_context_menu_track_info )
                        .setView( trackInfoView ).setPositiveButton( android.R.string.ok, okListener ).setOnCancelListener(cancelListener);
                dialog = builder.create();
                break;
            case 3: // Getting Track Info Dialog
                ProgressDialog progressDlg = new ProgressDialog( this );
                dialog = progressDlg;
                String msg = getString( R.string.getting_track_info );
                progressDlg.setMessage( msg );
                progressDlg.setIndeterminate( true );
                Dialog.OnCancelListener cancelListener2 = new Dialog.OnCancelListener()
                {

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling while a lookup runs stops it and removes the dialog, so the
                        // next showDialog(3) builds and prepares a fresh one.
                        if ( trackInfoTask != null )
                        {
                            trackInfoTask.cancel( true );
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog( 3 );
                        }
                    }
                };

                progressDlg.setOnCancelListener( cancelListener2 );
                break;
            default: // other
            {
                dialog = super.onCreateDialog( dialogId );
            }
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
        super.onPrepareDialog( dialogId, dialog );

        // Each section's heading, line and text show only when its field is non-empty, and are set
        // to GONE otherwise, so the dialog never shows empty headings.
        if ( dialogId == 2 ) // Track Info Dialog
        {
            // only load dialog if it will be seen
            if ( showingTrackInfo && trackInfoView != null )
            {
                TextView titleText = (TextView)trackInfoView.findViewById( R.id.title_text );
                if ( titleText != null )
                {
                    String titleString = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                            trackInfoTitle : getString( R.string.track_has_no_title );
                    titleText.setText( titleString );
                }
                // Artist
                View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
                View artistLine = trackInfoView.findViewById( R.id.artist_line );
                TextView artistText = (TextView)trackInfoView.findViewById( R.id.artist_text );
                if ( trackInfoArtist != null && trackInfoArtist.length() > 0 )
                {
                    if ( artistHeading != null )
                    {
                        artistHeading.setVisibility( View.VISIBLE );
                    }
                    if ( artistLine != null )
                    {
                        artistLine.setVisibility( View.VISIBLE );
                    }
                    if ( artistText != null )
                    {
                        artistText.setText( trackInfoArtist );
                        artistText.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if ( artistHeading != null )
                    {
                        artistHeading.setVisibility( View.GONE );
                    }
                    if ( artistLine != null )
                    {
                        artistLine.setVisibility( View.GONE );
                    }
                    if ( artistText != null )
                    {
                        artistText.setVisibility( View.GONE );
                    }
                }
                // Album
                View albumHeading = trackInfoView.findViewById( R.id.album_heading );
                View albumLine = trackInfoView.findViewById( R.id.album_line );
                TextView albumText = (TextView)trackInfoView.findViewById( R.id.album_text );
                if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 )
                {
                    if ( albumHeading != null )
                    {
                        albumHeading.setVisibility( View.VISIBLE );
                    }
                    if ( albumLine != null )
                    {
                        albumLine.setVisibility( View.VISIBLE );
                    }
                    if ( albumText != null )
                    {
                        albumText.setText( trackInfoAlbum );
                        albumText.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if ( albumHeading != null )
                    {
                        albumHeading.setVisibility( View.GONE );
                    }
                    if ( albumLine != null )
                    {
                        albumLine.setVisibility( View.GONE );
                    }
                    if ( albumText != null )
                    {
                        albumText.setVisibility( View.GONE );
                    }
                }
                // Year
                View yearHeading = trackInfoView.findViewById( R.id.year_heading );
                View yearLine = trackInfoView.findViewById( R.id.year_line );
                TextView yearText = (TextView)trackInfoView.findViewById( R.id.year_text );
                if ( trackInfoYear != null && trackInfoYear.length() > 0 )
                {
                    if ( yearHeading != null )
                    {
                        yearHeading.setVisibility( View.VISIBLE );
                    }
                    if ( yearLine != null )
                    {
                        yearLine.setVisibility( View.VISIBLE );
                    }
                    if ( yearText != null )
                    {
                        yearText.setText( trackInfoYear );
                        yearText.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if ( yearHeading != null )
                    {
                        yearHeading.setVisibility( View.GONE );
                    }
                    if ( yearLine != null )
                    {
                        yearLine.setVisibility( View.GONE );
                    }
                    if ( yearText != null )
                    {
                        yearText.setVisibility( View.GONE );
                    }
                }
                // ShoutCast
                View shoutCastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
                View shoutCastLine = trackInfoView.findViewById( R.id.shoutcast_line );
                TextView shoutCastText = (TextView)trackInfoView.findViewById( R.id.shoutcast_text );
                if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 )
                {
                    if ( shoutCastHeading != null )
                    {
                        shoutCastHeading.setVisibility( View.VISIBLE );
                    }
                    if ( shoutCastLine != null )
                    {
                        shoutCastLine.setVisibility( View.VISIBLE );
                    }
                    if ( shoutCastText != null )
                    {
                        shoutCastText.setText( trackInfoShoutcast );
                        shoutCastText.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if ( shoutCastHeading != null )
                    {
                        shoutCastHeading.setVisibility( View.GONE );
                    }
                    if ( shoutCastLine != null )
                    {
                        shoutCastLine.setVisibility( View.GONE );
                    }
                    if ( shoutCastText != null )
                    {
                        shoutCastText.setVisibility( View.GONE );
                    }
                }
                // Description
                View descriptionHeading = trackInfoView.findViewById( R.id.description_heading );
                View descriptionLine = trackInfoView.findViewById( R.id.description_line );
                TextView descriptionText = (TextView)trackInfoView.findViewById( R.id.description_text );
                if ( trackInfoDescription != null && trackInfoDescription.length() > 0 )
                {
                    if ( descriptionHeading != null )
                    {
                        descriptionHeading.setVisibility( View.VISIBLE );
                    }
                    if ( descriptionLine != null )
                    {
                        descriptionLine.setVisibility( View.VISIBLE );
                    }
                    if ( descriptionText != null )
                    {
                        descriptionText.setText( trackInfoDescription );
                        descriptionText.setVisibility( View.VISIBLE );

                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById( R.id.scrollview );
                        if ( scrollview != null )
                        {
                            final ScrollView scroll = scrollview;
                            // Posted so the scroll runs after layout, when the description's
                            // height is known.
                            scrollview.post( new Runnable()
                            {
                                public void run()
                                {
                                    scroll.scrollTo( 0, trackInfoScrollY );
                                }
                            } );
                        }
                    }
                }
                else
                {
                    if ( descriptionHeading != null )
                    {
                        descriptionHeading.setVisibility( View.GONE );
                    }
                    if ( descriptionLine != null )
                    {
                        descriptionLine.setVisibility( View.GONE );
                    }
                    if ( descriptionText != null )
                    {
                        descriptionText.setVisibility( View.GONE );
                    }
                }
            }
        }
        else if ( dialogId == 3 ) // Getting Track Info Dialog
        {
            // Preparing dialog 3 is what starts the lookup: live streams use StreamInfoTask unless
            // the uri was marked bad, assets read their file descriptor, and other items use
            // RemoteInfoTask. The results come back through listener objects given this activity
            // and the item.
            final AudioItem audioItem = gettingTrackInfoItem;
            if ( audioItem != null )
            {
                if ( audioItem.type.isLiveStream() )
                {
                    if ( isNewHtml( audioItem.uri ) )
                    {
                        gettingTrackInfoItem = audioItem;

                        StreamInfoTask task = new StreamInfoTask( new Audioplayer_1589213750_9f60ffb684_ResultListener( this, audioItem ) );
                        trackInfoTask = task;
                        task.execute( audioItem.uri );
                    }
                    else
                    {
                        // A stream marked bad skips the network and shows the item's own title and
                        // description at once.
                        showTrackInfo( audioItem, TrackResult.empty() );
                    }
                }
                else
                {
                    gettingTrackInfoItem = audioItem;

                    InfoCallback listener = new Audioplayer_1589213750_9f60ffb684_InfoCallback( this, audioItem );
                    if ( audioItem.isAsset() )
                    {
                        AssetInfoTask task = new AssetInfoTask( listener );
                        trackInfoTask = task;
                        AssetFileDescriptor fd = null;
                        try
                        {
                            String uri = audioItem.uri;

                            // A playlist folder is prefixed to the asset path: folder "music" and
                            // uri "a.mp3" give "music/a.mp3". A null or empty folder leaves the
                            // uri as it is.
                            String folder = playlist != null ? playlist.folder : null;
                            if ( folder != null && !"".equals( folder ) )
                            {
                                uri = folder + "/" + uri;
                            }

                            fd = getAssets().openFd( uri );
                            task.execute( fd );
                        }
                        catch ( IOException e )
                        {
                            // If the asset cannot be opened, the dialog still closes: state is
                            // cleared and the item's own title and description are shown on the
                            // next handler turn.
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;

                            if ( handler != null )
                            {
                                handler.post( new Audioplayer_1589213750_9f60ffb684_ShowInfoRunnable( this, audioItem ) );
                            }
                        }
                    }
                    else
                    {
                        RemoteInfoTask task = new RemoteInfoTask( listener );
                        trackInfoTask = task;
                        task.execute( audioItem.uri );
                    }
                }
            }
            else
            {
                // Reached when dialog 3 is prepared with no pending item. Dialog 3 is closed and
                // the user gets an unable_to_get_track_info toast.
                if ( handler != null )
                {
                    handler.post( new Audioplayer_1589213750_9f60ffb684_ToastRunnable( this ) );
                }
            }
        }
    }

    /**
     * A stream whose uri equals lastBadHtml skips the network lookup and shows an empty result
     * straight away. A null uri also returns false, so it never starts a StreamInfoTask.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Clears the lookup state at once, then on the handler removes the progress dialog, fills the
     * info fields and shows dialog 2.
     */
    void showTrackInfo(AudioItem audioItem, TrackResult fullResult) {
        clearTrackInfo();
        if (handler != null) {
            final AudioItem nowAudio = audioItem;
            final TrackResult result = fullResult;
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(3); // remove the 'Getting Track Info'
                    String shoutcast;
                    // A null result or the TrackResult.empty() instance (compared by reference)
                    // gives the item's title and no stream section.
                    if (result == null || result == TrackResult.empty()) {
                        trackInfoTitle = nowAudio.title;
                        shoutcast = "";
                    } else {
                        // The song title goes under the item title after a blank line. The stream
                        // section lists status, listeners, peak, maximum and bitrate, one per
                        // line; a status of 0 reads offline.
                        String lineSep = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = nowAudio.title + lineSep + lineSep + result.getSongTitle();
                        } else {
                            trackInfoTitle = nowAudio.title;
                        }
                        String status = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcast = status + lineSep +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + lineSep +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + lineSep +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + lineSep +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    }

                    trackInfoShoutcast = shoutcast;
                    // Artist, album and year are always blank here, so those dialog sections stay
                    // hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = nowAudio.description;

                    resetTrackInfoScroll();

                    showingTrackInfo = true;

                    // show the dialog
                    showDialog(2);
                }
            });
        }
    }

    // the lookup is over: no task is running and no item is being looked up
    void clearTrackInfo() {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    private boolean canWriteSettings() {
        boolean hasPermission = true;
        // Write settings access is a runtime check only from API 23 (M); earlier versions always
        // report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.System.canWrite(this);
        }
        return hasPermission;
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE rules it out.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * The test that decides whether player broadcasts and controls apply to this screen: the
     * service is there and its list matches ours.
     */
    private boolean isCurrentPlaylistActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * False for a null or empty path or an unbound cache service. Otherwise the path is checked on
     * disk.
     */
    private boolean audioCacheFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(path).exists();
    }

    private boolean needRefreshAction;

    /**
     * Before the menu exists, the request is only remembered in progressWhenReady, and
     * onCreateOptionsMenu shows it.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Named preferences holding the shuffle and repeat modes, separate from the activity
     * preferences used for the scroll position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to OFF. A stored name that is no RepeatMode constant makes valueOf throw. null
     * comes back only when no preferences object is given.
     */
    private Playlist.RepeatMode loadRepeatPref() {
        SharedPreferences pref = getPrefs();
        if (pref != null) {
            String mode = pref.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            return Playlist.RepeatMode.valueOf(mode);
        }
        return null;
    }

    private Playlist.ShuffleMode loadShufflePref() {
        SharedPreferences pref = getPrefs();
        if (pref != null) {
            String mode = pref.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            return Playlist.ShuffleMode.valueOf(mode);
        }
        return null;
    }

    /**
     * The stored preference wins. Only without preferences does the mode come from the playlist,
     * then the service, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatPref();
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
        Playlist.ShuffleMode shuffleMode = loadShufflePref();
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

    /**
     * The list goes to the manager through its static current playlist, not through the intent,
     * which carries only the file name; it must be set before startService.
     */
    private void savePlaylistFile() {
        Intent svc = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213750_9f60ffb684.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1589213750_9f60ffb684_PlaylistManager.class);
        svc.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589213750_9f60ffb684_playlist.json");
        Audioplayer_1589213750_9f60ffb684_PlaylistManager.setCurrentPlaylist(playlist);
        startService(svc);
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only when playing and this list is the player's; play and pause are never
        // visible together.
        boolean showPause = isPlaying && isCurrentPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looks the seek bar up again on every call. With this list active it sets maximum, position,
     * duration and title and attaches the seek listener. Otherwise it disables the bar, resets the
     * times to "0:00", shows no_track and redraws the rows.
     */
    private void updateSeekBarAndControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // make sure we don't overwrite 'No track' when not playing
                    boolean noTrackChecked = trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track));
                    if (noTrackChecked) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getCurrentPosition();
                    String posAsTime = "0:00";
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        posAsTime = TimeFormatter.format(pos);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setTimeCurrentText(posAsTime);
                    int duration = audioService.getDuration();
                    String durationAsTime = duration != -1 ? TimeFormatter.format(duration) : "0:00";
                    setTimeTotalText(durationAsTime);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek, and only on the active list; updates from
                        // the code itself are ignored.
                        if (fromUser) {
                            // update AudioService seek position
                            if (audioService != null) {
                                if (isCurrentPlaylistActive()) {
                                    audioService.seekTo(progress);
                                }
                                setTimeCurrentText(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // disable seekBar and buttons
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                // reinitialize text
                setTimeCurrentText("0:00");
                setTimeTotalText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setTimeCurrentText("0:00");
    }

    /**
     * statusText keeps the last text even when the view is missing; it is saved in the bundle and
     * compared with no_track by the receivers.
     */
    private void setTrackTitleText(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setTimeTotalText(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    private void setTimeCurrentText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Off swaps in the plain shuffle icon with the inactive tint; on keeps the current drawable
     * and tints it active.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK swaps in the repeat-one icon; OFF and ALL_TRACKS use the plain repeat icon, tinted
     * inactive and active.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void startBlinking() {
        if (blinkTask != null) {
            blinkTask.start();
        }
    }

    /**
     * The time view is left visible after blinking stops; without the view nothing happens.
     */
    private void stopBlinking() {
        if (blinkTask != null && timeCurrentView != null) {
            blinkTask.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves both OK and Cancel; it tells them apart by the button id it receives.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Creates the adapter once and later only swaps its playlist. It then scrolls back, tries the
     * cache sync and runs any auto play.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1589213750_9f60ffb684);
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
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                // A requested track starts only while the service is stopped, or is paused on a
                // different list. The request is consumed either way.
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no auto play pending, the method ends here.
                if (!autoPlayPending) {
                    return;
                }
                boolean sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrackAt(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Sets the list's current index, then starts playback only if the adapter has an item there
     * and the service is known. If the service is not bound yet, the same play intent is used to
     * bind it.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? adapter.getItem(trackIndex) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            Intent svc = new Intent(audioService.getPlayAction(), null, Audioplayer_1589213750_9f60ffb684.this, audioService.getClass());
            svc.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);
            startService(svc);
            // Nulled so setTrackTitleText finds the view again when the service reports the new
            // track.
            trackTitleView = null; // force update when service starts
            if (!serviceBound) {
                serviceBinding = true;
                bindService(svc, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBarAndControls();
            }
        }
    }

    private void saveScrollPosition() {
        if (layoutManager == null) {
            return;
        }
        // First fully visible row, or 0 when none is fully visible (-1). The playback state and
        // current track are stored beside it, and commit writes synchronously.
        int currentIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (currentIndex == -1) {
            currentIndex = 0;
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentIndex);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playbackState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Scrolls to the row saved by saveScrollPosition, 0 if none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int scrollIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollIndex);
            }
        }
    }

    /**
     * The local list is shuffled, then the service's list only if its order differs from ours or
     * we have none. When both share one instance, it was just shuffled, the orders match, and it
     * is not shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist listFromService = null;
        if (audioService != null) {
            listFromService = audioService.getPlaylist();
        }
        if (listFromService != null) {
            listFromService.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null ? !listFromService.hasSameOrder(playlist) : true) {
                    listFromService.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The mode goes to the service, the local list and the preferences, so getRepeatMode reads it
     * back on the next start.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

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
     * Runs in the background to reconcile each playlist item's cache record with the files on disk
     * and the player's state. It reads the owner's fields from the worker thread and returns
     * whether any row changed; onPostExecute then redraws.
     */
    final class CacheSyncTask extends AsyncTask<Boolean, Long, Boolean> {

        Audioplayer_1589213750_9f60ffb684 owner;

        @Override
        protected Boolean doInBackground(Boolean ... args) {
            Playlist ownerPlaylist = owner.playlist;
            AudioCacheService cacheService = owner.audioCacheService;
            AudioService playerService = owner.audioService;
            boolean needsUpdate = false;
            if (ownerPlaylist != null && cacheService != null) {
                // exists below is true only when cacheEnabled is set and the cached file is found
                // on disk.
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownload();
                if (playerService != null) {
                    boolean currentPlaylistActive = ownerPlaylist.matches(playerService.getPlaylist());
                    AudioItem currentItem = currentPlaylistActive ? playerService.getCurrentItem() : AudioItem.empty();
                    int size = ownerPlaylist.size();
                    for (int i = 0; i < size && !isCancelled(); ++i) {
                        AudioItem audioItem = ownerPlaylist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        String uri = audioItem.uri;
                        boolean isCurrentItem = audioItem.isSameAs(currentItem);
                        // Cached but the file is gone: the flag is cleared. DOWNLOADED but not
                        // flagged: the flag is set if the file exists, otherwise the state returns
                        // to NONE.
                        if (cacheService.hasItem(uri)) {
                            CacheItem cacheItem = cacheService.getItem(uri);
                            if (cacheItem.cached) {
                                // check if file exists any more
                                boolean exists = cacheEnabled && owner.audioCacheFileExists(cacheItem.fileName);
                                if (!exists) {
                                    cacheService.setItemFlag(uri, false);
                                    needsUpdate = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean exists = cacheEnabled && owner.audioCacheFileExists(cacheItem.fileName);
                                if (exists) {
                                    cacheService.setItemFlag(uri, true);
                                } else {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                                needsUpdate = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // Queued items download when auto download is on. A row still marked
                            // playing or streaming that is no longer the current item becomes
                            // STOPPED.
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                // download in background
                                if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                    cacheService.downloadFile(audioItem.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING
                                    || state == CacheItem.CacheState.STREAMING)
                                    && (!currentPlaylistActive || !isCurrentItem)) {
                                cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                needsUpdate = true;
                            }
                        }
                        // The current item's state follows the player: streaming, playing or
                        // paused. The state is set even when the item has no cache record.
                        if (currentPlaylistActive && isCurrentItem) {
                            if (playerService.isPlaying()) {
                                if (playerService.isStreaming()) {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                }
                                needsUpdate = true;
                            } else if (playerService.isPaused()) {
                                cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                } else {
                    // Without a player only the file checks run, and items whose files are present
                    // do not count as changes.
                    int size = ownerPlaylist.size();
                    for (int i = 0; i < size && !isCancelled(); ++i) {
                        AudioItem audioItem = ownerPlaylist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        String uri = audioItem.uri;
                        if (cacheService.hasItem(uri)) {
                            CacheItem cacheItem = cacheService.getItem(uri);
                            if (cacheItem.cached) {
                                // check if file exists any more
                                boolean exists = cacheEnabled && owner.audioCacheFileExists(cacheItem.fileName);
                                if (exists) {
                                    continue;
                                }
                                cacheService.setItemFlag(uri, false);
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean exists = cacheEnabled && owner.audioCacheFileExists(cacheItem.fileName);
                                if (exists) {
                                    cacheService.setItemFlag(uri, true);
                                } else {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                            } else {
                                continue;
                            }
                            needsUpdate = true;
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService service = owner.audioCacheService;
            }
            return needsUpdate;
        }

        @Override
        protected void onPostExecute(Boolean needsUpdate) {
            // A cancelled task or one that changed nothing leaves the rows as they are.
            if (!isCancelled() && needsUpdate && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private CacheSyncTask cacheSyncTask;

    /**
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync() {
        // Called by both service connections and setupAdapter; whichever supplies the last missing
        // piece starts it, and onStop clears the field so the next start can run it again.
        if (cacheSyncTask == null && audioService != null && audioCacheService != null && playlist != null) {
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.owner = this;
            cacheSyncTask.execute();
        }
    }
}
