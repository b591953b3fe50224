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
 * The activity is its own click listener for the control buttons and its own row click and row
 * context menu listener; refreshList passes it to PlaylistAdapter in all three roles.
 */
public class Audioplayer_1589212314_64cbff7371 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean enabledFlag = true;
    /**
     * Shared by every instance; isParentReachable asks it whether the parent screen can be
     * reached, passing "material".
     */
    private static ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Obtained in onCreate; every receiver registration in onStart and unregistration in onStop
     * goes through it, so it must be set before onStart runs.
     */
    private LocalBroadcastManager localBroadcast;

    /**
     * -1 until onCreate resolves it through AppColors.
     */
    int appLabelResId = -1;
    /**
     * The sound kind waiting on a permission step, as the context menu group number: 1 ringtone, 2
     * notification, 3 alarm. The same number is used as the permission request code, and -1 means
     * nothing is pending.
     */
    private int pendingType = -1;
    /**
     * Playlist row the pending sound kind applies to, kept across the permission dialogs and the
     * settings screen; -1 means none.
     */
    private int pendingPosition = -1;
    /**
     * Background colour of the control bar, taken from the toolbar swatch when one is delivered.
     */
    private int toolbarColor;

    /**
     * Last text handed to setTrackTitle, recorded even when the title view is missing so it
     * survives recreation through the saved state; several places compare it with the no_track
     * string to decide whether to overwrite it.
     */
    private String statusText;

    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private Playlist playlist;
    private TextView titleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, captured in onCreateOptionsMenu; null when the menu does not exist
     * yet or the refresh action was removed.
     */
    private MenuItem refreshItem;
    /**
     * True when a refresh animation was asked for before refreshItem existed; onCreateOptionsMenu
     * replays it, and it is saved across recreation.
     */
    private boolean refreshAnimating;
    /**
     * Whether the options menu keeps the refresh action; set only when the playlist can be
     * expanded from assets.
     */
    private boolean needRefreshAction;
    /**
     * True when the track type and file arrays allow expansion; decides whether onStop saves the
     * playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Raised when the activity hands over a retained instance and lowered again in onPause.
     */
    private boolean retainingInstance;
    private CacheLoader cacheLoader;
    /**
     * Set and cleared by the cache service connection callbacks.
     */
    private boolean cacheBound;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * A single toast reused by showToast, so each new shuffle or repeat message updates the same
     * toast object instead of creating another.
     */
    private Toast toast = null;
    /**
     * Tint for enabled controls and text; a semi-transparent white until applyColors replaces it
     * with a theme or swatch colour.
     */
    private int normalColor = 0xdfffffff;
    /**
     * Dimmer tint used for shuffle and repeat when they are off; applyColors derives it from the
     * toolbar theme's secondary text colour.
     */
    private int activeColor = 0xdfffffff;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Phase of the blink while paused: each blink tick shows the current time when this is true
     * and hides it otherwise, then flips it.
     */
    private boolean timeVisible = false;
    /**
     * True between onServiceConnected and onStop or a disconnect; with bindPending it keeps
     * onStart and playTrack from binding twice.
     */
    private boolean serviceBound = false;
    /**
     * Set whenever bindService has been called and cleared only in onStop, so onStop knows an
     * unbind is owed even if the connection never arrived.
     */
    private boolean bindPending = false;
    /**
     * Non-null once a cache sync has started; startCacheSync will not start another until onStop
     * cancels and clears it.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Toggles the current-time view on each tick so the time blinks while playback is paused; it
     * is started on a Paused state and stopped through stopBlinking.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                timeVisible = !timeVisible;
            }
        }
    });
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread; the track info paths use it to show results and errors.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display when onCreate ran; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Flags deciding which context menu entries appear and whether their selections are acted on;
     * ringtone additionally needs telephony.
     */
    private boolean showRingtone = true;
    private boolean showNotification = true;
    private boolean showAlarm = true;
    /**
     * With these two false, onCreateOptionsMenu removes the share action and the row menu offers
     * no share entry.
     */
    private boolean showShare = false;
    private boolean showShareAction = false;
    /**
     * Row index from the launching intent's "AutoPlayTrack" extra, -1 for none; it is played once,
     * by onServiceConnected or refreshList, whichever finds both a playlist and the service first,
     * and then reset.
     */
    private int autoPlayTrack = -1;
    /**
     * Request to start at row 0; onCreate always clears it, and both consumers reset it after use.
     */
    private boolean autoPlayFirst;
    /**
     * Refreshes the seek bar and current time once a second, rescheduling itself on the seek bar
     * only while the service reports playing, so pausing ends the loop until updatePlaybackUi
     * posts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    // getCurrentPosition reports -1 when there is no position, which is shown as
                    // 0:00 instead of being formatted.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                    else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    // Variables for the track info dialog
    String trackInfoTitle;
    /**
     * Track info dialog contents, filled by showTrackInfo and written to and read from the saved
     * state so dialog 2 can be refilled after recreation.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Content view of dialog 2, inflated in onCreateDialog; onSaveInstanceState reads its scroll
     * offset while the dialog is showing.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the dialog's description, restored by a posted scrollTo in
     * onPrepareDialog and reset to 0 for each new result.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being looked up; set before showDialog(3) and read by onPrepareDialog to
     * pick the lookup, and saved as a parcelable so recreation can repeat the lookup.
     */
    AudioItem pendingInfoItem;
    /**
     * The running lookup, kept so cancelling the progress dialog or destroying the activity can
     * cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * A live-stream URI that isNewHtml compares against; when it equals the item's URI, no stream
     * lookup is made and an empty result is shown.
     */
    volatile String lastBadHtml;
    /**
     * True while dialog 2 should be showing; its OK and cancel handlers clear it, and the saved
     * state carries it across recreation.
     */
    boolean showingTrackInfo;

    /**
     * Connection for AudioService, whose callbacks run on the main thread and reconcile the
     * activity's playlist with the service's before any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries a reference to the service; the code below allows for that
            // reference yielding null.
            audioService = (AudioService) ((ServiceBinder)binder).serviceRef.get();
            serviceBound = true;
            updatePlaybackUi();
            if (audioService != null) {
                // A service paused on this same playlist restarts the blinking time, as if a
                // Paused broadcast had just arrived.
                if (isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused &&
                        blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // Only a non-empty service playlist is compared; an empty or missing one is
                // replaced with the activity's.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Compare the two
                    if (playlist.matches(servicePlaylist)) {
                        // AudioService has same playlist, make sure Activity and AudioService both
                        // have the current version so that any changes to repeat or shuffle mode
                        // are reflected on both
                        playlist = servicePlaylist;
                        // Every hand-over of a playlist to the service in this class pairs it with
                        // startIndex 0, and most also with autoStart off.
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        // The adapter is null until refreshList has run, in which case it gets the
                        // shared playlist when refreshList creates it.
                        PlaylistAdapter listAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (listAdapter != null) {
                            listAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else {
                    // AudioService has no playlist, save Activity's to it
                    audioService.setPlaylist(playlist);
                    // When the playlists do not match, neither side changes: the service keeps
                    // playing its own list and this screen keeps showing its own.
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }
                // Example: launched with AutoPlayTrack 3 and a playlist already present, track 3
                // starts here and the request is dropped; with no playlist yet, refreshList does
                // this later.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }
            }
            // The indicators are redrawn now that the service can contribute modes.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
            // Sync needs both services and a playlist; each place that supplies one of them calls
            // this, so whichever arrives last starts it.
            startCacheSync();
        }

        // Only the flag drops; audioService keeps its last reference until onDestroy clears it.
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Connection for AudioCacheService; a disconnect clears the bound flag and cacheLoader.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder)binder).serviceRef.get();
            cacheBound = true;

            // The cache service is given its data file name and a second file name through
            // requestMergeAndDelete before the first sync can run.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.requestMergeAndDelete("Audioplayer_1589212314_64cbff7371_cache.dat");
            startCacheSync();
        }

        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheLoader = null;
        }
    };

    /**
     * Lowercases "Audio" and appends "_event", giving "audio_event".
     */
    private static String getEventName() {
        return ("Audio".toLowerCase() + "_event");
    }

    /**
     * Asks the playlist manager to write the current playlist to the JSON file. The intent carries
     * only the file name, so the playlist itself has to be published through setCurrentPlaylist
     * before the service is started.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1589212314_64cbff7371_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589212314_64cbff7371_playlist.json");
        Audioplayer_1589212314_64cbff7371_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the playlist manager to read the saved JSON file, passing the maximum age in
     * milliseconds. onCreate and onRestart pass 86400000, which is 24 hours, and onCreate passes 0
     * while a track info dialog or lookup is being restored. The answer comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter makes
     * PlaylistManagerReceiver expand the assets instead.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1589212314_64cbff7371_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589212314_64cbff7371_playlist.json");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Sets normalColor from the given colour, or from the toolbar theme's text colour when passed
     * -1; if the theme has no toolbar style, normalColor keeps its previous value. activeColor is
     * derived from that theme's secondary text colour, then every control is tinted: plain
     * controls with normalColor, shuffle and repeat with activeColor. Called with -1 from onCreate
     * and with the swatch title colour from onToolbarSwatchReady.
     */
    private void applyColors(int statusBarColor) {
        if (statusBarColor == -1) {
            int colorRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (colorRes != 0) {
                // -- Reset to theme values
                statusBarColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, colorRes));
                normalColor = statusBarColor;
            }
        }
        else {
            normalColor = statusBarColor;
        }
        // activeColor starts equal to normalColor, so without a toolbar theme shuffle and repeat
        // look the same whether on or off.
        activeColor = normalColor;
        int colorRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (colorRes != 0) {
            activeColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, colorRes),
                    normalColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(normalColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(normalColor);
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
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(normalColor);
        }
    }

    /**
     * Makes the given row current and starts it in the service. The item is looked up through the
     * adapter, so nothing happens before refreshList has created the adapter, and nothing is
     * played while the service is not connected. The playlist goes to the service before the play
     * intent so the TRACK_INDEX extra indexes the right list.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter listAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = listAdapter != null ? listAdapter.getItem(position) : null;
        if (item != null) {
            if (audioService != null) {
                // Send the new playlist to service before starting intent
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setAutoStart(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
                startService(intent);
                // Make the title view null since we might be restoring same Activity with
                // new playlist item at same position
                titleView = null;
                // Binds with the play intent when the connection is not up yet; bindPending then
                // stops onStart from binding a second time.
                if (!serviceBound) {
                    bindPending = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                }
                else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Looks the current-time view up once and caches it; onStop does not clear this cache, and a
     * layout without the view makes the call a no-op.
     */
    private void setCurrentTime(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    /**
     * Same lazy lookup for the total-time view.
     */
    private void setTotalTime(String value) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(value);
        }
    }

    /**
     * Maps a RingtoneManager type to its display string for the error toasts; any other value
     * throws IllegalArgumentException, and startSetRingtone only ever receives the three
     * RingtoneManager constants.
     */
    private String getSoundTypeName(int type) {
        int stringId = 0;
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return getString(stringId);
    }

    /**
     * Records the text in statusText before touching the view, so the text is kept even while the
     * title view is missing; onStop and playTrack drop the cached view so it is looked up again
     * here.
     */
    private void setTrackTitle(String value) {
        statusText = value;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(value);
        }
    }

    /**
     * Starts an asset expansion: a playlist with this screen's key, automatic source, current
     * modes and the class name as id is published as the current playlist, and the manager fills
     * it from the four resource arrays and saves it afterwards. The result arrives as
     * PLAYLIST_EXPANDED, whose handler stops the refresh animation started at the end.
     */
    private void expandPlaylist() {
        Intent intent =
                new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1589212314_64cbff7371_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Audioplayer_1589212314_64cbff7371/playlist_5";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        // onCreate gives statically built playlists the same class-name id, so a playlist is
        // labelled the same whichever way it was produced.
        builder.id = getClass().getName();
        Playlist incomingPlaylist = builder.build();

        // Hand the playlist about to be expanded to the playlist manager
        Audioplayer_1589212314_64cbff7371_PlaylistManager.setCurrentPlaylist(incomingPlaylist);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1589212314_64cbff7371_track_files);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1589212314_64cbff7371_track_titles);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1589212314_64cbff7371_track_descriptions);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1589212314_64cbff7371_track_types);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589212314_64cbff7371_playlist.json");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Applies a shuffle mode to the activity's playlist and the service's, redraws the indicator,
     * stores the mode under PLAYLIST_MODE and shows the toast text if any. Menu selections pass
     * null, so only the on-screen button shows a toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode value, String toast) {
        if (playlist != null) {
            playlist.shuffleMode = value;
            if (value == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                servicePlaylist.shuffleMode = value;
                if (value == Playlist.ShuffleMode.SHUFFLE) {
                    // When onServiceConnected made both sides share one playlist, it is already
                    // shuffled above and has the same order, so it is not shuffled a second time;
                    // with no activity playlist the service's is always shuffled.
                    boolean doShuffle = playlist != null ? !servicePlaylist.hasSameOrder(playlist) :
                            true;
                    if (doShuffle) {
                        servicePlaylist.shuffle();
                    }
                }
            }
        }
        updateShuffleIndicator(value);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", value.name());
                // commit writes synchronously, so the next getShuffleMode reads the new value back
                // from the same preferences.
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * SHUFFLE tints the button with normalColor and keeps its current drawable; SEQUENTIAL and any
     * other mode set the shuffle icon and tint it with the dimmer activeColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SHUFFLE:
                    button.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ALL_TRACKS shows the repeat icon and ONE_TRACK the repeat-one icon, both in normalColor; OFF
     * and any other mode show the repeat icon in activeColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    view.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a repeat mode to the service, then to the activity's playlist, redraws the
     * indicator, stores it under REPEAT_MODE and shows the toast text if any.
     */
    private void setRepeatMode(Playlist.RepeatMode value, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(value);
        }
        if (playlist != null) {
            playlist.repeatMode = value;
        }
        updateRepeatIndicator(value);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", value.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * A named preferences file for shuffle and repeat, separate from the per-activity file that
     * getPreferences uses for the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored mode, defaulting to SEQUENTIAL, is returned whenever getPrefs yields preferences;
     * the playlist, then the service, then SEQUENTIAL are only consulted if it yields null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = readSavedShuffleMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            }
            else if (audioService != null) {
                result = audioService.getShuffleMode();
            }
            else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Same order for repeat: the stored value, defaulting to OFF, then the playlist, then the
     * service, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode result = readSavedRepeatMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            }
            else if (audioService != null) {
                result = audioService.getRepeatMode();
            }
            else {
                result = Playlist.RepeatMode.OFF;
            }
        }
        return result;
    }

    /**
     * valueOf throws IllegalArgumentException for a stored string that is not a RepeatMode name;
     * setRepeatMode only ever stores name() of a constant.
     */
    private Playlist.RepeatMode readSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) :
                null;
    }

    /**
     * Same rule for shuffle: setShuffleMode stores name() of a ShuffleMode constant.
     */
    private Playlist.ShuffleMode readSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) :
                null;
    }

    /**
     * Scrolls to the row saved by saveListPosition; with nothing saved, the default 0 puts the
     * list at the top.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, or 0 when none is, into the per-activity preferences
     * together with the playlist's playback state and current track. Nothing is written while the
     * layout manager is missing. Runs in onPause and before a manual refresh.
     */
    private void saveListPosition() {
        int listIndex = 0;
        if (layoutManager != null) {
            listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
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
     * False while either side is missing; otherwise whether the service's playlist matches this
     * one.
     */
    private boolean isPlayingCurrentPlaylist() {
        // Gates every AudioServiceReceiver broadcast and decides whether previous and next go to
        // the service or only move this list's highlight.
        boolean result = false;

        if (audioService != null && playlist != null) {
            result = playlist.matches(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Writing system settings needs a runtime grant only from API 23 (M) on; earlier versions
     * count as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as having telephony; PHONE_TYPE_NONE marks a device
     * without a phone radio, which hides the ringtone entry and refuses ringtones.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the shareable text for an item inside the listening_to string. The title gets
     * whatever of artist, album and year is present in brackets: title T, artist A and album B
     * give "T (A, B)"; no artist, album B and year Y give "T (B, Y)"; only year Y gives "T (Y)". A
     * remote item has its URI appended after a space. An item with no title uses its URI, and a
     * null item or one with neither gives an empty value.
     */
    private String buildNowPlayingText(AudioItem item) {
        String value = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String text = title + " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (!hasAlbum) {
                        if (hasYear) {
                            text += year;
                        }
                    }
                    else {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    title = text + ")";
                }
                if (item.isRemote()) {
                    value = (title.length() > 0 ? title + " " : title) + item.uri;
                }
                else {
                    value = title;
                }
            }
            else {
                if (item.uri != null && item.uri.length() > 0) {
                    value = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, value);
    }

    /**
     * The pause button appears only when the service is playing this screen's playlist; while it
     * plays another playlist, this screen shows play.
     */
    private void updatePlayControls(boolean playing) {
        boolean showPause = playing && isPlayingCurrentPlaylist();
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
     * Redraws the seek bar, times, title and buttons from the service. The seek bar is looked up
     * each time because onStop drops it. When the service is not on this playlist, or the layout
     * has no seek bar, the controls are reset to a disabled, 0:00, no_track state and the rows are
     * redrawn.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's now-playing text replaces the title only when no title view is
                    // cached, no text was recorded or the title still reads no_track.
                    if (titleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getCurrentPosition();
                    String time;
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        time = TimeFormatter.format(pos);
                    }
                    else {
                        seekBar.setProgress(0);
                        time = "0:00";
                    }
                    setCurrentTime(time);
                    int duration = audioService.getDuration();
                    setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    // Starts the once-a-second progress loop only while playing; a paused track
                    // keeps the position set just above.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only user drags act, and the service is seeked only if it still plays
                        // this playlist at that moment; otherwise only the time label follows the
                        // thumb.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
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
                updatePlayControls(audioService.isPlaying());
                return;
            }
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayControls(false);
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
     * A cached file counts only while the cache service is bound and the name is non-empty, and
     * then only if that path exists on disk.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(fileName).exists();
    }

    // Hands the loaded playlist to the service, keeping the current track where possible
    private void syncServicePlaylist(Playlist loaded) {
        // Hands a freshly loaded playlist to the service while keeping the track that is playing.
        // Both callers first set the activity's playlist to the loaded one, so a service playlist
        // that is neither equal to it nor matching it is left alone. If it matches but differs,
        // the service's current index is kept when it still points at the playing item; otherwise
        // the playing item is searched in the loaded list by identity, then by URI. Example: the
        // service plays X at index 2 and the loaded list has X at 4, so the loaded list's current
        // index becomes 4.
        if (audioService != null && loaded != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(loaded)) {
                        return;
                    }
                    int idx = servicePlaylist.getCurrentIndex();
                    if (idx == -1 || !AudioItem.areSame(servicePlaylist.getItem(idx),
                            audioService.getCurrentItem())) {
                        // See if we can find the same item
                        AudioItem curItem = audioService.getCurrentItem();
                        if (curItem != null) {
                            idx = loaded.indexOf(curItem);
                            if (idx == -1) {
                                idx = loaded.indexOfUri(curItem.uri);
                            }
                        }
                        else {
                            idx = -1;
                        }
                    }
                    if (loaded.isValidIndex(idx)) {
                        loaded.setCurrentIndex(idx);
                    }
                }
                // The loaded playlist takes the service's playback state; with no service playlist
                // at all it is handed over without one.
                loaded.playbackState = audioService.getState();
            }
            audioService.setPlaylist(loaded);
            audioService.startIndex = 0;
        }
    }

    /**
     * Builds the screen: inflates the control bar, wires buttons and the list, restores saved
     * state, then either starts a playlist load or builds the playlist at once from resources.
     * Auto-play is read only on a fresh launch, and theme colours are applied until a toolbar
     * swatch arrives.
     */
    @SuppressWarnings({ "MethodLength" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcast = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1589212314_64cbff7371_activity_title);

        // -- Inflate audio playback controls
        ViewStub audioControls = (ViewStub) findViewById(R.id.music_controls);
        if (audioControls != null) {
            // NO_ID leaves the inflated root with the id from its own layout instead of overriding
            // it.
            audioControls.setLayoutResource(R.layout.music_controls);
            audioControls.setInflatedId(ViewStub.NO_ID);
            View stubView = audioControls.inflate();
            // A failed inflation hides the stub, and every control lookup below then finds nothing
            // and is skipped.
            if (stubView == null) {
                audioControls.setVisibility(View.GONE);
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
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // The list is expected in the layout; later methods use recyclerView without checking it
        // for null.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Resolved once and used to build the share text when nothing is playing.
        if (appLabelResId == -1) {
            appLabelResId = AppColors.getDefault(this);
        }

        boolean showingInfo = false;

        // Restore saved state
        if (savedInstanceState != null) {
            // Track info fields, refresh flags and the title text come back so the dialogs, the
            // refresh action and the title look as they did before recreation; the keys must match
            // those in onSaveInstanceState.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means the info progress dialog was up; showingInfo then forces
            // the playlist load below to ask for age 0.
            if (pendingInfoItem != null) {
                showingInfo = true;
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

            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Track to start automatically, if any
        Intent intent = getIntent();
        // Only a fresh launch reads auto-play, so recreating the activity does not start the track
        // again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayFirst = false;
        // See whether the playlist manager is already loading or expanding
        if (!Audioplayer_1589212314_64cbff7371_PlaylistManager.isLoadingOrExpanding(this)) {
            // Not running, ideally a saved file will be found instead of always expanding assets set
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Audioplayer_1589212314_64cbff7371_track_types,
                    R.array.Audioplayer_1589212314_64cbff7371_track_files);
            // An expandable playlist is loaded from its saved file first; the answer arrives
            // through PlaylistManagerReceiver once onStart registers it.
            if (playlistExpandable) {
                // Will look for playlist asset set
                needRefreshAction = true;
                startPlaylistLoad(showingTrackInfo || showingInfo ? 0 : 86400000L);
            }
            else {
                // No playlist asset set to expand, load static lists
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                // Without assets to expand, the playlist is built synchronously from the four
                // resource arrays with the stored modes and shown straight away.
                builder.key = "Audioplayer_1589212314_64cbff7371/playlist_5";
                Playlist.PlaylistExpander resourceBuilder =
                        builder.fromResources(this, R.array.Audioplayer_1589212314_64cbff7371_track_files,
                                R.array.Audioplayer_1589212314_64cbff7371_track_titles,
                                R.array.Audioplayer_1589212314_64cbff7371_track_descriptions,
                                R.array.Audioplayer_1589212314_64cbff7371_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();
                refreshList();
            }
        }
        else {
            // While the manager is busy, a fresh launch works out the flags itself, and a
            // recreated activity keeps the restored ones; the running job's result later arrives
            // as a broadcast.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this, R.array.Audioplayer_1589212314_64cbff7371_track_types,
                        R.array.Audioplayer_1589212314_64cbff7371_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion in progress restarts the refresh animation, or marks it for
            // onCreateOptionsMenu if the menu does not exist yet.
            if (Audioplayer_1589212314_64cbff7371_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Handle volume button presses for media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the banner into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // Save display rotation for future reference
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 selects theme colours; onToolbarSwatchReady may later apply the swatch title colour
        // instead.
        applyColors(-1);
    }

    /**
     * Saves the list position each time the screen leaves the foreground and lowers the retaining
     * flag.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();
        retainingInstance = false;
    }

    /**
     * When a stopped screen comes back with an expandable playlist, the manager's status decides
     * the work: EXPANDED re-expands the assets, SAVED reloads the file with a 24-hour limit, and
     * any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1589212314_64cbff7371_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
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
     * Raises retainingInstance before returning the base class's retained object.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the dialog, lookup, refresh and title state that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise
        // TrackInfoScrollY is not written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            // Save state to recreate the dialog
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

        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Delegates to the shared checker with the "material" argument.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @SuppressWarnings({ "ResourceType" })
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The share action is kept and pinned to the bar only when showShareAction is set;
        // otherwise it is removed.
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
        }
        else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept and captured only when the playlist can be expanded; a pending
        // animation is replayed now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            // Because of the pending creation, we restore the animation flag here
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the current modes: SEQUENTIAL checks shuffle off and
     * any other shuffle mode checks shuffle on; an unknown repeat mode checks repeat off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null) {
                int shuffleResId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleSubItem = shuffleSubMenu.findItem(shuffleResId);
                if (shuffleSubItem != null) {
                    shuffleSubItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                int repeatResId;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        repeatResId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatResId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatResId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatResId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem repeatSubItem = repeatSubMenu.findItem(repeatResId);
                if (repeatSubItem != null) {
                    repeatSubItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Binds AudioService unless a bind is already up or pending, always binds the cache service,
     * and registers the four local receivers. Each receiver is created only when its field is
     * null, and onStop nulls them, so every start registers a fresh set. updatePlaybackUi runs now
     * and again on connection, so the controls first show the stopped state.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null,
                    this, AudioService.class);
            // The start intent carries player type 0, the same value the play intents below send.
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound beside AudioService, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            IntentFilter audioFilter =
                    new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcast.registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter =
                    new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcast.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter cacheFilter =
                    new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcast.registerReceiver(audioCacheServiceReceiver, cacheFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter =
                    new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcast.registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services and unregisters all receivers. The audio unbind is guarded
     * by the bound and pending flags, because unbindService throws IllegalArgumentException for a
     * connection that was never bound. Cached views are dropped so the next start looks them up
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            boolean isDoingWork =
                    Audioplayer_1589212314_64cbff7371_PlaylistManager.isSavingOrExpanding(this);
            if (!isDoingWork) {
                savePlaylist();
            }
        }
        // Clearing the task lets the next start's connections run a new sync.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || bindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        // The cache service is bound unconditionally in onStart, so it is unbound unconditionally
        // here.
        unbindService(cacheServiceConnection);
        cacheBound = false;
        audioCacheService = null;
        if (audioServiceReceiver != null) {
            localBroadcast.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcast.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcast.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            localBroadcast.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        stopBlinking();
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reloads the banner when the base class reports a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Handles the options menu; only items that set handled stop the base class from also handling
     * the selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // This item always shows the no_current_track toast.
            case R.id.goto_current_track:
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                // Expand playlist assets to get new ones
                handled = true;
                // The position is saved first because the expansion's result replaces the list and
                // restoreListPosition then scrolls back to it.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.share: {
                String value = "";
                // With a track in the service, the share text is its now-playing text, unless that
                // reads no_track, plus the URI of a remote item; example: text X and remote URI U
                // give the listening_to string for X, then a space and U.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        if (!title.equals(getString(R.string.no_track))) {
                            value = getString(R.string.listening_to, title);
                        }
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (value.length() > 0) {
                            value += " ";
                        }
                        value += currentItem.uri;
                    }
                }
                else {
                    // Without a service track, the share text is built from the playlist's current
                    // item, if it has one.
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        value = buildNowPlayingText(currentItem);
                    }
                }
                // With nothing else to share, the text names the app label through the same
                // listening_to string.
                if (value.length() == 0) {
                    value = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                }
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, value);
                startActivity(share);
                handled = true;
                break;
            }
            // Shuffle selections leave handled false, so the base class also sees them.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // Repeat selections are applied only while a playlist exists.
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
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Builds the two managed dialogs: 2 shows track info and 3 is the cancellable progress dialog
     * shown during a lookup; other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        switch (id) {
            case 2: {
                // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dlg = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog either way clears showingTrackInfo, so a
                                // recreated activity does not reopen it.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            }
            case 3: {
                dlg = new ProgressDialog(this);
                ProgressDialog pDlg = (ProgressDialog)dlg;
                pDlg.setMessage(getString(R.string.getting_track_info));
                pDlg.setIndeterminate(true);
                pDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the lookup and removes the
                        // dialog, so the next showDialog(3) builds a new one; once showTrackInfo
                        // has cleared the task, cancelling does nothing here.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    /**
     * Runs each time a managed dialog is shown: for 2 it fills the info view from the trackInfo
     * fields, and for 3 it starts the lookup for pendingInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dlg) {
        super.onPrepareDialog(id, dlg);

        switch (id) {
            case 2: {
                // Filling only happens while showingTrackInfo is set and the view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        String value;
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            value = trackInfoTitle;
                        }
                        else {
                            value = getString(R.string.track_has_no_title);
                        }
                        tv.setText(value);
                    }
                    // Artist may be empty
                    int visibility;
                    // Each optional section is a heading, a divider line and a text; an empty or
                    // null value hides all three, so the dialog shows only the sections that have
                    // content.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        visibility = View.VISIBLE;
                        if (heading != null) {
                            heading.setVisibility(visibility);
                        }
                        if (line != null) {
                            line.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(visibility);
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (heading != null) {
                            heading.setVisibility(visibility);
                        }
                        if (line != null) {
                            line.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setVisibility(visibility);
                        }
                    }
                    // Album may be empty
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        visibility = View.VISIBLE;
                        if (heading != null) {
                            heading.setVisibility(visibility);
                        }
                        if (line != null) {
                            line.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(visibility);
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (heading != null) {
                            heading.setVisibility(visibility);
                        }
                        if (line != null) {
                            line.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setVisibility(visibility);
                        }
                    }
                    // Year may be empty
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        visibility = View.VISIBLE;
                        if (heading != null) {
                            heading.setVisibility(visibility);
                        }
                        if (line != null) {
                            line.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(visibility);
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (heading != null) {
                            heading.setVisibility(visibility);
                        }
                        if (line != null) {
                            line.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setVisibility(visibility);
                        }
                    }
                    // Icy (shoutcast) tags may be empty
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        visibility = View.VISIBLE;
                        if (heading != null) {
                            heading.setVisibility(visibility);
                        }
                        if (line != null) {
                            line.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(visibility);
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (heading != null) {
                            heading.setVisibility(visibility);
                        }
                        if (line != null) {
                            line.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setVisibility(visibility);
                        }
                    }
                    // Description may be empty
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        visibility = View.VISIBLE;
                        if (heading != null) {
                            heading.setVisibility(visibility);
                        }
                        if (line != null) {
                            line.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(visibility);
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the new text has been laid
                                // out; scrolling now would be limited by the old content height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        visibility = View.GONE;
                        if (heading != null) {
                            heading.setVisibility(visibility);
                        }
                        if (line != null) {
                            line.setVisibility(visibility);
                        }
                        if (textView != null) {
                            textView.setVisibility(visibility);
                        }
                    }
                }
                break;
            }
            case 3: {
                // Each showDialog(3) starts a new lookup, since onPrepareDialog runs on every
                // show, not only when the dialog is first created.
                final AudioItem item = pendingInfoItem;
                if (item != null) {
                    // A live stream is fetched only if its URI is not lastBadHtml. A failed lookup
                    // records the URI so the next request goes straight to an empty result.
                    if (item.type.isLiveStream()) {
                        // A null URI also counts as not new, so such a stream gets the empty
                        // result straight away.
                        if (isNewHtml(item.uri)) {
                            pendingInfoItem = item;
                            // The stream task is given a listener built from this activity and the
                            // item.
                            StreamInfoTask sTask = new StreamInfoTask(new Audioplayer_1589212314_64cbff7371_ResultListener(this, item));
                            infoTask = sTask;
                            sTask.execute(item.uri);
                        }
                        else {
                            showTrackInfo(item, TrackResult.empty());
                        }
                    }
                    else {
                        pendingInfoItem = item;
                        InfoCallback infoCallback = new Audioplayer_1589212314_64cbff7371_InfoCallback(this, item);
                        // Asset tracks are opened through AssetManager.openFd, with the playlist
                        // folder in front when it is set. A file that cannot be opened ends the
                        // fetch with the info the item itself holds.
                        if (item.isAsset()) {
                            // Asset track
                            AssetInfoTask task = new AssetInfoTask(infoCallback);
                            // The task is stored before openFd so the catch below can clear it.
                            infoTask = task;
                            try {
                                String filePath = item.uri;
                                String path = playlist != null ? playlist.folder : null;
                                if ((path != null) && !"".equals(path)) {
                                    // Example: folder "music" and URI "a.mp3" open "music/a.mp3";
                                    // an empty or null folder opens the URI as it is.
                                    filePath = path + "/" + item.uri;
                                }
                                task.execute(getAssets().openFd(filePath));
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Audioplayer_1589212314_64cbff7371_ShowInfoRunnable(this, item));
                                }
                            }
                        }
                        else {
                            // Items that are neither live streams nor assets are looked up by URI.
                            RemoteInfoTask task = new RemoteInfoTask(infoCallback);
                            infoTask = task;
                            task.execute(item.uri);
                        }
                    }
                }
                else {
                    // Nothing pending: close the progress dialog and report the failure.
                    if (handler != null) {
                        handler.post(new Audioplayer_1589212314_64cbff7371_ToastRunnable(this));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The time view is forced visible, so stopping mid-blink never leaves it hidden; without a
     * cached time view the timer is left running.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reconciles the cache service's entries with the playlist off the UI thread and reports
     * whether any entry changed. It reads the activity's fields directly through activity, which
     * startCacheSync sets before execute.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1589212314_64cbff7371 activity;

        /**
         * Runs on the UI thread and redraws all rows only when the background pass changed
         * something and the task was not cancelled.
         */
        @Override
        protected void onPostExecute(Object result) {
            boolean dataChanged = (boolean)result;
            if (!isCancelled() && dataChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {

        }

        /**
         * For each item with a cache entry: a cached flag is cleared when caching is off or the
         * file is gone; a DOWNLOADED entry without the flag is flagged if caching is on and the
         * file exists, and reset to NONE otherwise. With the audio service present, queued items
         * are downloaded when auto-download is on, stale PLAYING or STREAMING entries become
         * STOPPED, and the item the service is playing from this playlist gets STREAMING, PLAYING
         * or PAUSED. isCancelled is checked before each item.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            AudioCacheService cacheService = activity.audioCacheService;
            AudioService player = activity.audioService;
            boolean dataChanged = false;

            if (playlist != null && cacheService != null) {
                boolean cacheAll = CachePrefs.isCacheEnabled();
                boolean cacheQueued = CachePrefs.isAutoDownload();

                if (player != null) {
                    boolean doingPlaylist = playlist.matches(player.getPlaylist());
                    AudioItem activeItem =
                            doingPlaylist ? player.getCurrentItem() : AudioItem.empty();

                    int count = playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            boolean isActive = item.isSameAs(activeItem);

                            if (cacheService.hasItem(path)) {
                                CacheItem cacheItem = cacheService.getItem(path);
                                if (cacheItem.cached) {
                                    if (!(cacheAll && activity.cachedFileExists(cacheItem.fileName))) {
                                        cacheService.setItemFlag(path, false);
                                        dataChanged = true;
                                    }
                                }
                                else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (cacheAll && activity.cachedFileExists(cacheItem.fileName)) {
                                            cacheService.setItemFlag(path, true);
                                        }
                                        else {
                                            cacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                                        }
                                        dataChanged = true;
                                    }
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                if (cacheQueued && state == CacheItem.CacheState.QUEUED) {
                                    // Live streams and non-cacheable items stay queued and are not
                                    // downloaded.
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        cacheService.downloadFile(item.uri);
                                    }
                                }
                                else if (state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) {
                                    // Example: row 5 still shows PLAYING but the service has moved
                                    // to row 6, so row 5 becomes STOPPED.
                                    if (!doingPlaylist || !isActive) {
                                        cacheService.setItemStatus(path, CacheItem.CacheState.STOPPED);
                                        dataChanged = true;
                                    }
                                }
                            }
                            if (doingPlaylist && isActive) {
                                if (player.isPlaying()) {
                                    if (player.isStreaming()) {
                                        cacheService.setItemStatus(path,
                                                CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        cacheService.setItemStatus(path,
                                                CacheItem.CacheState.PLAYING);
                                    }
                                    dataChanged = true;
                                }
                                else if (player.isPaused()) {
                                    cacheService.setItemStatus(path,
                                            CacheItem.CacheState.PAUSED);
                                    dataChanged = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without the audio service, only the cached flag and DOWNLOADED state are
                    // reconciled; play states are left as they are.
                    int count = playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String path = item.uri;
                            if (cacheService.hasItem(path)) {
                                CacheItem cacheItem = cacheService.getItem(path);
                                if (cacheItem.cached) {
                                    if (!(cacheAll && activity.cachedFileExists(cacheItem.fileName))) {
                                        cacheService.setItemFlag(path, false);
                                        dataChanged = true;
                                    }
                                }
                                else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (cacheAll && activity.cachedFileExists(cacheItem.fileName)) {
                                            cacheService.setItemFlag(path, true);
                                        }
                                        else {
                                            cacheService.setItemStatus(path, CacheItem.CacheState.NONE);
                                        }
                                        dataChanged = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return dataChanged;
        }
    }

    /**
     * Redraws every row on any of the three cache broadcasts; the intent's contents are not read.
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

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Updates the player controls from AudioService broadcasts, ignoring them all while the
         * service is not playing this screen's playlist.
         */
        @SuppressWarnings({ "MethodLength" })
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                // Paused dims the time by blinking; Preparing shows the new title and resets the
                // position; Playing redraws everything; Stopped resets to 0:00 and blanks the
                // title unless it reads no_track; every state then redraws the rows.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Paused:
                        updatePlayControls(false);
                        // Set blinker timer
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayControls(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayControls(true);
                        stopBlinking();
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayControls(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
                    // A seek moves the bar and time label only while a seek bar is cached; the
                    // extra defaults to 0.
                    if (seekBar != null) {
                        int seekPos = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPos);
                        setCurrentTime(TimeFormatter.format(seekPos));
                    }
                }
                else {
                    if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        String nowPlayingText =
                                intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
                        // An empty text shows no_track, and text that arrives while the service
                        // has already stopped blanks a title that isn't no_track.
                        if (nowPlayingText != null && nowPlayingText.length() != 0) {
                            // If this callback happens during a change of state to stopped, clear
                            // the status text
                            boolean clearText = false;
                            if (audioService != null && audioService.getState() ==
                                    AudioService.PlaybackState.Stopped) {
                                if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                    clearText = true;
                                }
                            }
                            if (clearText) {
                                nowPlayingText = "";
                            }
                        }
                        else {
                            nowPlayingText = getString(R.string.no_track);
                        }
                        setTrackTitle(nowPlayingText);
                    }
                    else if (!"com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)
                            && "com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
                        // ERROR shows its message in the title area; a missing message leaves the
                        // title unchanged.
                        String errorMessage =
                                intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                        if (errorMessage != null) {
                            setTrackTitle(errorMessage);
                        }
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (!"com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Turns playlist manager results into screen state: a loaded or expanded playlist replaces the
     * current one, NOT_LOADED starts an expansion, and an expansion error stops the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean doingPlaylist = false;
                if (audioService != null) {
                    // Computed against the old playlist before it is replaced: true when the
                    // service's playlist matches it or the service has none, false when the
                    // service is absent.
                    doingPlaylist = audioService.getPlaylist() != null ?
                            audioService.getPlaylist().matches(playlist) : true;
                }
                // The stored modes are read first and written onto the new playlist, so the user's
                // shuffle and repeat choices win over those in the file.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist saved = Audioplayer_1589212314_64cbff7371_PlaylistManager.getCurrentPlaylist();
                if (saved != null) {
                    playlist = saved;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded playlist is written back, now carrying the current modes.
                    savePlaylist();
                    if (doingPlaylist) {
                        // doingPlaylist is only true when audioService is non-null, so the service
                        // here is present.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlaybackUi();
                    if (audioService != null) {
                        // A paused service on this playlist restarts the blinking time after the
                        // list is replaced.
                        if (isPlayingCurrentPlaylist() &&
                                audioService.getState() == AudioService.PlaybackState.Paused &&
                                blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            else {
                if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                    // No usable saved file, so the assets are expanded instead.
                    expandPlaylist();
                }
                else {
                    if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                        boolean doingPlaylist = false;
                        if (audioService != null) {
                            doingPlaylist = audioService.getPlaylist() != null ?
                                    audioService.getPlaylist().matches(playlist) : true;
                        }
                        Playlist.RepeatMode repeatMode = getRepeatMode();
                        Playlist.ShuffleMode shuffleMode = getShuffleMode();
                        Playlist saved = Audioplayer_1589212314_64cbff7371_PlaylistManager.getCurrentPlaylist();
                        if (saved != null) {
                            playlist = saved;
                            playlist.repeatMode = repeatMode;
                            playlist.shuffleMode = shuffleMode;
                            syncServicePlaylist(playlist);
                            refreshList();
                            updateShuffleIndicator(getShuffleMode());
                            updateRepeatIndicator(getRepeatMode());
                            if (doingPlaylist) {
                                audioService.setPlaylist(playlist);
                                audioService.startIndex = 0;
                            }
                        }
                        // Any expansion result stops the animation, even when no playlist was
                        // delivered.
                        stopRefreshAnimation();
                    }
                    else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager.broadcast.ERROR".equals(action)) {
                        String name =
                                intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                        if (name != null) {
                            // Only ERROR_EXPANDING changes the screen; other error statuses are
                            // ignored.
                            PlaylistStatus status = PlaylistStatus.valueOf(name);
                            switch (status) {
                                case ERROR_EXPANDING:
                                    stopRefreshAnimation();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes the control buttons. Play hands the playlist to the service and starts at its current
     * index, or 0 without a playlist. Previous and next go to the service only when it plays this
     * playlist; otherwise they move this list's current index and redraw the rows without playing.
     * Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, each with a
     * toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist is sent before the play intent, the same order playTrack uses,
                    // so TRACK_INDEX refers to this list.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int position = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
                    intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            }
            else {
                if (id == R.id.pause) {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                else {
                    if (id == R.id.stop) {
                        if (audioService != null) {
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    else {
                        if (id == R.id.prev) {
                            if (isPlayingCurrentPlaylist()) {
                                Intent intent = new Intent(audioService.getPreviousAction(), null,
                                        this, audioService.getClass());
                                startService(intent);
                            }
                            else {
                                // Just update display
                                if (playlist != null) {
                                    // Only the highlight moves; nothing plays until play is
                                    // pressed, which then starts from the new current index.
                                    playlist.previous();
                                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                else {
                                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        else {
                            if (id == R.id.next) {
                                if (isPlayingCurrentPlaylist()) {
                                    Intent intent = new Intent(audioService.getNextAction(), null,
                                            this, audioService.getClass());
                                    startService(intent);
                                }
                                else {
                                    // Just update display
                                    if (playlist != null) {
                                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    else {
                                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            else {
                                if (id == R.id.indicator_shuffle) {
                                    Playlist.ShuffleMode value = getShuffleMode();
                                    if (value == Playlist.ShuffleMode.SEQUENTIAL) {
                                        value = Playlist.ShuffleMode.SHUFFLE;
                                        String text = getString(R.string.audio_shuffle_is_on);
                                        setShuffleMode(value, text);
                                    }
                                    else {
                                        value = Playlist.ShuffleMode.SEQUENTIAL;
                                        String text = getString(R.string.audio_shuffle_is_off);
                                        setShuffleMode(value, text);
                                    }
                                }
                                else {
                                    if (id == R.id.indicator_repeat) {
                                        Playlist.RepeatMode value = getRepeatMode();
                                        String text;
                                        switch (value) {
                                            case OFF:
                                                value = Playlist.RepeatMode.ONE_TRACK;
                                                text = getString(R.string.repeating_current_song);
                                                setRepeatMode(value, text);
                                                break;
                                            case ONE_TRACK:
                                                value = Playlist.RepeatMode.ALL_TRACKS;
                                                text = getString(R.string.repeating_all_songs);
                                                setRepeatMode(value, text);
                                                break;
                                            case ALL_TRACKS:
                                                value = Playlist.RepeatMode.OFF;
                                                text = getString(R.string.repeat_is_off);
                                                setRepeatMode(value, text);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Negative positions, such as an adapter reporting no position, are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        // -- item click handler
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's item id is the row position and its group id the action: 6 track info, 1
     * ringtone, 2 notification, 3 alarm and 4 share; onContextItemSelected decodes them. An
     * invalid row gets an empty menu, and a row whose item is null gets a generic title and no
     * info entry.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // -- need telephony support to set a ringtone
            if (showRingtone && hasTelephony()) {
                menu.add(1, position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (showNotification) {
                menu.add(2, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (showAlarm) {
                menu.add(3, position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (showShare) {
                menu.add(4, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Shared external storage counts only when its state is exactly MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks, in order, mounted storage, a playlist, a valid item, that it is not a live stream
     * and, for ringtones, telephony, showing a toast for the first that fails. Otherwise it sends
     * the item, the playlist folder and the RingtoneManager type to SetRingtoneService, whose
     * result broadcasts go to the receiver registered in onStart.
     */
    private void startSetRingtone(int position, int type) {
        // Check for External storage first
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // See if we're on a Wi-Fi only device and the type is ringtone
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Expands the refresh item's action view if the item exists; otherwise only sets
     * refreshAnimating. Example: onCreate calls this before the menu exists, the flag is set, and
     * onCreateOptionsMenu calls it again once refreshItem is found, which expands the view and
     * clears the flag.
     */
    private void startRefreshAnimation() {
        boolean needsAnimation = true;
        if (refreshItem != null) {
            needsAnimation = false;
            MenuItemCompat.expandActionView(refreshItem);
        }
        refreshAnimating = needsAnimation;
    }

    /**
     * Collapses the action view if the item exists and clears the pending flag either way, so a
     * later menu creation does not restart it.
     */
    private void stopRefreshAnimation() {
        // Stop the progress animation
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshAnimating = false;
    }

    /**
     * A link counts as new when it is non-null and differs from lastBadHtml; with lastBadHtml
     * null, every non-null link is new.
     */
    private boolean isNewHtml(String link) {
        return link != null && (!link.equals(lastBadHtml));
    }

    /**
     * Second step of setting a sound, run once system settings may be written. Without storage
     * write permission it asks for it, first through a confirmation dialog if the platform wants a
     * rationale, and uses the type as request code so onRequestPermissionsResult knows which sound
     * to set. With permission granted it maps 1, 2 and 3 to ringtone, notification and alarm and
     * clears the pending values.
     */
    private void setSoundWithPermission(int type, int position) {
        pendingType = type;
        pendingPosition = position;
        // Check whether we have write external storage permission first
        int permissionResult = ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingType = -1;
                                        pendingPosition = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // NB: use the current type
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1589212314_64cbff7371.this,
                                                new String[] {
                                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                },
                                                pendingType);
                                        // Declining or cancelling the rationale dialog clears the
                                        // pending request.
                                        break;
                                    default:
                                        pendingType = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingPosition = -1;
                            }
                        });
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        }
        else {
            switch (type) {
                case 1:
                    startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    startSetRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingType = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Blank or null text is ignored; otherwise the shared toast is created once and updated in
     * place.
     */
    private void showToast(String value) {
        if (value != null && value.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(value);
                toast.show();
            }
        }
    }

    /**
     * First step when writing system settings is not allowed: after confirmation, opens the system
     * screen for this package with request code 50, and onActivityResult retries
     * setSoundWithPermission if the grant is then present. Declining or cancelling clears the
     * pending request.
     */
    private void requestWriteSettings(int type, int position) {
        pendingType = type;
        pendingPosition = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingType = -1;
                                        pendingPosition = -1;
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                                        startActivityForResult(intent, 50);
                                        break;
                                    default:
                                        pendingType = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingPosition = -1;
                    }
                });
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; back or outside
     * touches go to the cancel listener.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Codes 1 to 3 are the sound kinds used as request codes; a grant sets that sound for
     * pendingPosition, since the request itself carries only the type. An empty result array
     * counts as refused. The pending values are cleared after every result, including unrelated
     * codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingType = -1;
        pendingPosition = -1;
    }

    /**
     * A swatch of -1 leaves the control bar background alone; the title colour always goes to
     * applyColors, where -1 falls back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarSwatchRgb, int toolbarSwatchTitleRgb) {
        int systemSwatchRgb = toolbarSwatchRgb;
        if (systemSwatchRgb != -1) {
            toolbarColor = systemSwatchRgb;
            LinearLayout layout = (LinearLayout)findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(toolbarSwatchTitleRgb);
    }

    /**
     * The item id is the row and the group id the action. Groups 1 to 3 set alarm, notification or
     * ringtone sounds through the settings and storage permission steps, 4 shares, 6 looks up
     * track info, 11 downloads and then plays, 12 downloads, 13 cancels a download, 14 and 15
     * play, 16 pauses, 17 stops, 18 restarts and 19 deletes a cached file. An item id of -1 and
     * unknown groups go to the base class; every other group reports the selection as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch (groupId) {
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The item must be stored before showDialog(3), because onPrepareDialog
                        // reads pendingInfoItem to choose the lookup.
                        pendingInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 3:
                if (showAlarm) {
                    // Without permission to write system settings, the request goes through the
                    // settings screen first, then returns to the storage permission step.
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, position);
                    }
                    else {
                        requestWriteSettings(3, position);
                    }
                }
                break;
            case 2:
                if (showNotification) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, position);
                    }
                    else {
                        requestWriteSettings(2, position);
                    }
                }
                break;
            case 1:
                if (showRingtone) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, position);
                    }
                    else {
                        // Show permission dialog
                        requestWriteSettings(1, position);
                    }
                }
                break;
            case 4:
                if (showShare) {
                    Intent shareIntent = null;
                    String text = "";
                    int messageId = 0;
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(position);
                        if (shareItem != null) {
                            text = buildNowPlayingText(shareItem);
                            // An empty text falls back to the app label inside the listening_to
                            // string.
                            if (text.length() == 0) {
                                text = AppColors.getLabel(this, appLabelResId);
                                text = getString(R.string.listening_to, text);
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                        }
                        else {
                            messageId = R.string.error_could_not_get_selected_item;
                        }
                    }
                    else {
                        messageId = R.string.error_no_playlist;
                    }
                    if (messageId != 0) {
                        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 16:
                if (audioService != null && playlist != null) {
                    boolean doingPlaylist = playlist.matches(audioService.getPlaylist());
                    // Pause acts only when the service plays this playlist and the row is its
                    // current track.
                    boolean pausingItem = doingPlaylist && playlist.isCurrentIndex(position);
                    if (pausingItem) {
                        // Only act if this is the same playlist and same item
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 11:
                if (playlist != null) {
                    AudioItem saveItem = playlist.getItem(position);
                    if (saveItem != null && saveItem.isCacheable() && !saveItem.type.isLiveStream()) {
                        // The play intent is wrapped in an immutable PendingIntent and given to
                        // the cache service, with the autoplay option set when going through the
                        // DOWNLOAD intent. Each PendingIntent gets its own request code from
                        // RequestCodes.next().
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = saveItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1589212314_64cbff7371_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1589212314_64cbff7371_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1589212314_64cbff7371_playlist.json");
                        // A second PendingIntent, for loading the saved playlist, travels inside
                        // the play intent.
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));
                        PendingIntent savePendingIntent = PendingIntent.getService(this, requestCode, playIntent, PendingIntent.FLAG_IMMUTABLE);
                        if (savePendingIntent != null) {
                            // A bound cache service is called directly; otherwise the download is
                            // requested by intent, and the cache service is started for it.
                            if (audioCacheService != null) {
                                audioCacheService.downloadWithOptions(saveItem.uri, false, true,
                                        savePendingIntent);
                            }
                            else {
                                Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", saveItem.uri);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", savePendingIntent);
                                startService(intent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(position);
                    if (downloadItem != null && downloadItem.isCacheable()) {
                        // Live streams are not downloaded.
                        if (!downloadItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(downloadItem.uri);
                            }
                            else {
                                Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", downloadItem.uri);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean doingPlaylist = playlist.matches(audioService.getPlaylist());
                    // Stop acts only when the service plays this playlist and the row is its
                    // current track.
                    boolean stoppingItem = doingPlaylist && playlist.isCurrentIndex(position);
                    if (stoppingItem) {
                        // Only act if this is the same playlist and same item
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean needsUpdate = false;
                    boolean doingPlaylist = playlist.matches(audioService.getPlaylist());
                    // The current track of this playlist is seeked back to 0 and its stored cache
                    // value set to 0; any other row only has the stored value reset, and only
                    // while the cache service is bound.
                    boolean switchingItem = doingPlaylist && playlist.isCurrentIndex(position);
                    if (switchingItem) {
                        // Same playlist and same item: restart from the beginning
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemInt(playlist.getUri(position), 0);
                        }
                        needsUpdate = true;
                    }
                    else {
                        if (audioCacheService != null) {
                            audioCacheService.setItemInt(playlist.getUri(position), 0);
                            needsUpdate = true;
                        }
                    }
                    if (needsUpdate) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(position);
                    if (deleteItem != null) {
                        // Without a bound cache service, the delete is sent as a DELETE intent.
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", deleteItem.uri);
                            startService(intent);
                        }
                        else {
                            audioCacheService.deleteCachedFile(deleteItem.uri);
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
     * Ends a lookup and shows its result in dialog 2. The lookup state is cleared at once, then
     * the UI thread removes the progress dialog and fills the fields. A stream result titles the
     * dialog with the item title, then a blank line and the song title if one is given, and lists
     * online or offline status, listener counts and bitrate in the stream section. An empty or
     * null result gives just the item title and an empty stream section. Artist, album and year
     * are cleared, and the item's own description is shown.
     */
    void showTrackInfo(final AudioItem item, final TrackResult result) {
        // Fill in and show the track info dialog on the UI thread
        clearTrackInfo();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    String description;
                    if (result != null && result != TrackResult.empty()) {
                        String delimText = System.getProperty("line.separator");
                        String infoText;
                        if (result.getSongTitle().length() > 0) {
                            infoText = item.title + delimText + delimText + result.getSongTitle();
                        }
                        else {
                            infoText = item.title;
                        }
                        trackInfoTitle = infoText;
                        // A non-zero status shows the online text; 0 shows offline.
                        infoText = getString(result.status != 0 ?
                                R.string.metadata_status_online :
                                R.string.metadata_status_offline);
                        infoText += delimText;
                        infoText += getString(R.string.metadata_current_listeners, result.currentListeners,
                                result.uniqueListeners);
                        infoText += delimText;
                        infoText += getString(R.string.metadata_peak_listeners, result.peakListeners);
                        infoText += delimText;
                        infoText += getString(R.string.metadata_max_listeners, result.maxListeners);
                        infoText += delimText;
                        infoText += getString(R.string.metadata_bitrate, result.bitrate);
                        description = infoText;
                    }
                    else {
                        trackInfoTitle = item.title;
                        description = "";
                    }
                    trackInfoShoutcast = description;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    resetTrackInfoScroll();
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    // the lookup is over: no task is pending and no item is being looked up
    void clearTrackInfo() {
        infoTask = null;
        pendingInfoItem = null;
    }

    /**
     * Each new result starts the description at the top.
     */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * Creates the adapter on first use, with this activity as row click and context menu listener,
     * or swaps in the new playlist, then restores the saved scroll. A pending auto-play starts
     * only when the service is stopped, or paused on a different playlist, so a session on this
     * playlist is not interrupted; the request is dropped either way. Ends by trying to start the
     * cache sync.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1589212314_64cbff7371));
        }
        else {
            PlaylistAdapter listAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(playlist);
            }
        }
        // Restore saved list position
        restoreListPosition();
        // Without the service, pending auto-play is left for onServiceConnected.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean doingPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !doingPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayFirst) {
                boolean doingPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !doingPlaylist)) {
                    playTrack(0);
                }
            }
            autoPlayFirst = false;
        }
        startCacheSync();
    }

    /**
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync() {
        // Every precondition is checked here, so callers may call this at any time.
        if (cacheSyncTask == null && audioService != null && audioCacheService != null && playlist != null) {
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = this;
            cacheSyncTask.execute();
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * The parent class names come from the activity_000_classes array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589212314_64cbff7371_activity_title);
    }

    /**
     * Code 50 returns from the system write-settings screen: if writing is now allowed and a
     * request is pending, the storage permission step runs next; otherwise the request is dropped.
     * The base class is called for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 50: {
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingPosition != -1) {
                        setSoundWithPermission(pendingType, pendingPosition);
                    }
                }
                else {
                    pendingType = -1;
                    pendingPosition = -1;
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Cancels any running lookup and drops the item and service references before the base class
     * tears down.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingInfoItem = null;
        audioService = null;

        super.onDestroy();
    }
}
