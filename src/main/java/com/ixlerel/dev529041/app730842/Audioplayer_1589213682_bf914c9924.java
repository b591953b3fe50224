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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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
 * The activity is its own click listener for the transport buttons, and refreshPlaylistView passes
 * it to PlaylistAdapter as both the row click listener and the context menu listener, so row taps
 * come back through onItemClick and menu creation through onCreateItemContextMenu.
 */
public class Audioplayer_1589213682_bf914c9924 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /*
     * Member variables
     */
    private static boolean initialLaunch = true;
    /**
     * Static, so one checker serves every instance of this screen; isParentReachable asks it
     * whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentChecker parentNavigator = new AndromoActivity.ParentChecker();
    /**
     * Vibrant colour from onToolbarSwatchReady, used as the background of the music controls bar;
     * it stays unset when the swatch reports -1.
     */
    private int swatchColor;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. Several places
     * compare it with the no_track string to decide whether a newer title may overwrite it, and it
     * is saved and restored with the instance state.
     */
    private String statusText;
    /**
     * Set in onServiceConnected from the binder and cleared in onDestroy; callers test it for null
     * before using it, since it is unset until the first bind completes.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheBound;
    /**
     * When this is null, the download and delete menu actions send intents to AudioCacheService
     * instead of calling it, while cancel and reset actions are skipped. onStop clears it.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * Obtained first thing in onCreate; onStart registers every receiver with it and onStop
     * unregisters them, so it must exist before the first onStart.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * At most one sync runs per start: startCacheSync only creates a task while this is null, and
     * onStop cancels and clears it so the next onStart can run a fresh one.
     */
    private CacheSyncTask cacheTask;
    /**
     * Inflated in onCreateDialog for the track info dialog. onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll view.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text. It is captured in onSaveInstanceState, restored in
     * onCreate, applied by a posted scrollTo in onPrepareDialog, and reset to 0 before a new
     * dialog opens.
     */
    int trackInfoScrollY;
    /**
     * Texts of the track info dialog, filled by setTrackInfo and kept across recreation through
     * the instance state. An empty or null field hides its heading, rule and text in
     * onPrepareDialog.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose details are being fetched. A non-null value restored in onCreate marks a fetch as
     * still under way, which also makes the playlist load ask for a max age of 0.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isNewBadHtml: when a live stream's uri equals it, onPrepareDialog opens the info
     * dialog with an empty result and starts no StreamInfoTask.
     */
    volatile String lastBadHtml;
    /**
     * playlistExpandable means the list comes through the playlist manager service, so onStop
     * saves it and onRestart reloads it. autoPlayOnLoad asks refreshPlaylistView or the service
     * connection to start track 0 once. retainingConfig is true between
     * onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean playlistExpandable, autoPlayOnLoad, retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action from the options menu; null when the menu has no refresh item or is not
     * created yet, in which case startRefreshAnimation only records the request.
     */
    private MenuItem refreshMenuItem;
    /**
     * startProgressWhenReady remembers an animation request made before the menu existed, so
     * onCreateOptionsMenu can replay it. needRefreshAction keeps the refresh item in the menu;
     * both are saved with the instance state.
     */
    private boolean startProgressWhenReady, needRefreshAction;
    /**
     * True while the track info dialog is meant to be visible; its buttons and cancel reset it,
     * and onSaveInstanceState stores it so the dialog is refilled after recreation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheLoader cacheCallback;
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView, trackTitleView;
    private ImageButton playButton, pauseButton;
    /**
     * Resource id for the app label used in share text when no track text exists; -1 until
     * onCreate fills it from AppColors.getDefault.
     */
    int appLabelResId = -1;
    /**
     * Pending sound request while the user passes through the write-settings screen or the storage
     * permission prompt: the code is the sound action (1 ringtone, 2 notification, 3 alarm) and
     * the index is the track. -1 in both means nothing is pending.
     */
    private int permissionRequestCode = -1, permissionTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast is reused, so tapping shuffle or repeat quickly replaces the visible text instead
     * of queuing several toasts.
     */
    private Toast toast = null;
    /**
     * Tints for the play, pause, navigation and mode controls; applyThemeColors replaces the
     * initial values.
     */
    private int toolbarColor = -536870913, indicatorColor = -536870913;
    /**
     * serviceBinding is set when bindService is called and only cleared in onStop, so onStart
     * skips a second bind and onStop unbinds once even if the connection never completed. The
     * enabled flags gate the sound and share entries in the track context menu.
     */
    private boolean serviceBound = false, serviceBinding = false, ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true, shareEnabled = false, shareInMenu = false, timeVisible = false;
    /**
     * Created on the thread that builds the activity, so runnables posted from task callbacks run
     * on the UI thread, where dialogs may be shown.
     */
    private final Handler handler = new Handler();
    /**
     * autoPlayTrack comes from the launch intent's AutoPlayTrack extra and is -1 when no track
     * should start; it is cleared as soon as it has been used.
     */
    private int displayRotation = -1, autoPlayTrack = -1;

    /*
     * Service connection object
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder is a ServiceBinder whose serviceRef yields the service; the null checks
            // below guard the steps that need it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Runs before the playlist reconciliation so the seek bar, times and title already
            // reflect whatever the service is doing.
            refreshPlayerUi();
            if (audioService != null && isCurrentPlaylistActive())
            {
                // A service already paused on this playlist resumes the blinking time, just as a
                // Paused broadcast would.
                if (audioService.getState() == AudioService.PlaybackState.Paused && blinkTimer != null)
                    blinkTimer.start();
            }

            if (playlist != null && audioService != null)
            {
                Playlist svcList = audioService.getPlaylist();
                // A service with no tracks adopts this screen's list but is told not to start by
                // itself; with tracks, it is only touched when both lists match.
                if (svcList == null || svcList.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }
                else
                {
                    // When the lists match, the screen switches to the service's own instance so
                    // the current index and shuffle order shown in the rows are the ones the
                    // service plays.
                    if (playlist.matches(svcList))
                    {
                        playlist = svcList;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(svcList);
                    }
                }
                // A track asked for by the launch intent wins over autoPlayOnLoad; both flags are
                // cleared so a later reconnect does not restart playback.
                if (autoPlayTrack >= 0)
                {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayOnLoad = false;
                }
                else if (autoPlayOnLoad)
                {
                    playTrackAt(0);
                    autoPlayOnLoad = false;
                }
            }

            updateShuffleIndicator(getEffectiveShuffleMode());
            updateRepeatIndicator(getEffectiveRepeatMode());
            // Called from both connections and from refreshPlaylistView, so whichever of player,
            // cache service and playlist becomes ready last starts the sync.
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            serviceBound = false;
        }
    };

    /*
     * Cache service connection object
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // Points the cache service at the shared cache file and asks it to merge this screen's
            // own cache file into it and delete that file, before the first sync reads any
            // entries.
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.requestMergeAndDelete("Audioplayer_1589213682_bf914c9924_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            cacheBound = false;
            cacheCallback = null;
        }
    };

    /*
     * Blink timer object
     */
    private BlinkTimer blinkTimer = new BlinkTimer(
            new Runnable()
            {
                // Each tick flips the elapsed-time label between visible and invisible, so the
                // time blinks while paused. stopBlinking stops the timer and leaves the label
                // visible.
                @Override
                public void run()
                {
                    if (currentTimeView != null)
                    {
                        currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
                        timeVisible = !timeVisible;
                    }
                }
            }
    );

    /*
     * Seekbar updater object
     */
    private Runnable progressUpdater = new Runnable()
    {
        // Refreshes the seek bar and elapsed time once, then reposts itself every 1000 ms only
        // while the service reports playing, so the loop ends on its own when playback stops;
        // refreshPlayerUi starts it again.
        @Override
        public void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has none, so the label shows 0:00 instead
                    // of a formatted time.
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /*
     * Audio service receiver
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Broadcasts are ignored unless this screen's playlist matches the service's, so
            // playback started from another screen leaves this UI untouched.
            if (!isCurrentPlaylistActive())
                return;
            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws when the extra is missing or names no PlaybackState.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state)
                {
                    // Preparing shows the new track's title and the pause button at once and
                    // rewinds the bar and time to zero.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused starts the blinking time display. Every other state calls
                    // stopBlinking, which stops it.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null)
                            blinkTimer.start();
                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here before being reset.
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The title is blanked on stop unless it already shows the no_track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the row state of the current track
                // follows the player.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
                // An empty text falls back to no_track. A non-empty text is blanked while the
                // service is stopped and the title is not already no_track, matching the Stopped
                // handling above.
                if (nowPlaying == null || nowPlaying.length() == 0)
                    nowPlaying = getString(R.string.no_track);
                else
                {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null &&
                            !statusText.equals(getString(R.string.no_track)))
                        nowPlaying = "";
                }
                setTrackTitle(nowPlaying);
            }
            else if ("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    /*
     * Cache service receiver
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A track's cache state changed, so the rows are redrawn.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /*
     * Set ringtone receiver
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /*
     * Playlist manager receiver
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            final boolean sameSvcList;
            final Playlist currentList;
            final Playlist.ShuffleMode shuffleMode;
            final Playlist.RepeatMode repeatMode;
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the playlist is replaced: the service takes the new list only
                // when it has none or is playing a list matching the old one, so another screen's
                // playback is left alone.
                sameSvcList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                // Modes are read before the swap and copied onto the loaded list, so the saved
                // preferences, or the old list's modes when none are saved, carry over.
                repeatMode = getEffectiveRepeatMode();
                shuffleMode = getEffectiveShuffleMode();
                currentList = Audioplayer_1589213682_bf914c9924_PlaylistManager.getCurrentPlaylist();
                if (currentList != null)
                {
                    playlist = currentList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    pushPlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getEffectiveShuffleMode());
                    updateRepeatIndicator(getEffectiveRepeatMode());
                    // Only a loaded list is saved back here; the expand request already asks the
                    // manager to save after expanding.
                    savePlaylist();
                    if (sameSvcList)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    refreshPlayerUi();
                    if (audioService != null && isCurrentPlaylistActive())
                    {
                        if (audioService.getState() == AudioService.PlaybackState.Paused && blinkTimer != null)
                            blinkTimer.start();
                    }
                }
            }
            else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // Nothing could be loaded from the saved file, so the list is rebuilt from the
                // resource arrays.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                sameSvcList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
                repeatMode = getEffectiveRepeatMode();
                shuffleMode = getEffectiveShuffleMode();
                currentList = Audioplayer_1589213682_bf914c9924_PlaylistManager.getCurrentPlaylist();
                if (currentList != null)
                {
                    playlist = currentList;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    pushPlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getEffectiveShuffleMode());
                    updateRepeatIndicator(getEffectiveRepeatMode());
                    if (sameSvcList)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The refresh animation stops even when the manager returned no playlist.
                stopRefreshAnimation();
            }
            else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String statusString = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                if (statusString != null)
                {
                    // Enum.valueOf throws on an unknown status name; only ERROR_EXPANDING changes
                    // the UI, by stopping the refresh animation.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status)
                    {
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

    /*
     * Hands a freshly loaded playlist to the service, keeping the service's current track selected
     */
    private void pushPlaylist(Playlist newPlaylist)
    {
        // When the service holds a different list that still matches the new one, the current
        // track is carried over: the service list's index is kept if it still points at the item
        // the service plays, otherwise the new list is searched for that item, first as an item
        // and then by uri. Example: the service plays X at index 3 of its list and X sits at index
        // 5 of the new list, so index 5 becomes current. A service list that does not match makes
        // the method return without touching the service.
        if (audioService != null && newPlaylist != null)
        {
            Playlist svcList = audioService.getPlaylist();
            if (svcList != null)
            {
                if (!svcList.isEqualTo(playlist))
                {
                    if (!svcList.matches(newPlaylist))
                        return;
                    int index = svcList.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(svcList.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        }
                        else
                            index = -1;
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The new list takes the service's playback state before the service gets the
                // list.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Builds share and info text from a track. A title with metadata gives "Song (Album, Artist,
     * Year)" with missing parts left out, so title Song, album A and year 1999 give "Song (A,
     * 1999)"; a remote item then gets a space and its uri. With no title the uri alone is used,
     * without metadata. The result is passed through the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String title = "", mediaTitle = "";
        if (item != null)
        {
            mediaTitle = item.title;
            if (mediaTitle == null || mediaTitle.length() <= 0)
            {
                if (item.uri != null && item.uri.length() > 0)
                    mediaTitle = item.uri;
                else
                    mediaTitle = "";
            }
            else
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear)
                {
                    mediaTitle += " (";
                    if (hasAlbum)
                    {
                        mediaTitle += album;
                        if (hasArtist)
                            mediaTitle += ", " + artist;
                        if (hasYear)
                            mediaTitle += ", " + year;
                    }
                    else if (hasArtist)
                    {
                        mediaTitle += artist;
                        if (hasYear)
                            mediaTitle += ", " + year;
                    }
                    else if (hasYear)
                        mediaTitle += year;
                    mediaTitle += ")";
                }
                if (item.isRemote())
                {
                    if (mediaTitle.length() > 0)
                        mediaTitle += " ";
                    mediaTitle += item.uri;
                }
            }
        }
        title = getString(R.string.listening_to, mediaTitle);
        return title;
    }

    /**
     * Stores the text even when the view cannot be found, so refreshPlayerUi and the instance
     * state still see it; the view is looked up lazily because playTrackAt and onStop clear the
     * cached reference.
     */
    private void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * The time labels are found lazily for the same reason, so calls made before the controls are
     * inflated do nothing instead of failing.
     */
    private void setCurrentTimeText(String time)
    {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    private void setTotalTimeText(String time)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    @Override
    public void onItemClick(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION, are dropped before the playlist is
        // touched.
        if (position < 0)
            return;
        playTrackAt(position);
        recordEvent();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        // Entries use the track position as item id and a group id per action, which
        // onContextItemSelected decodes. Track info needs a non-null item, and the ringtone entry
        // also needs a phone radio.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (ringtoneEnabled && hasPhoneRadio())
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Marks the track current, hands the whole playlist to the service and sends a play intent
     * carrying the index. The title view reference is cleared so the next title update looks it up
     * again. If the service is not bound yet, the same intent is used to bind it and
     * onServiceConnected then refreshes the UI; otherwise the UI is refreshed now. Nothing happens
     * when the adapter or the service is missing.
     */
    private void playTrackAt(int trackIndex)
    {
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            Intent i = new Intent(audioService.getPlayAction(), null, Audioplayer_1589213682_bf914c9924.this, audioService.getClass());
            i.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);
            startService(i);
            trackTitleView = null;
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
                refreshPlayerUi();
        }
    }

    /**
     * Private preferences that hold the shuffle mode under PLAYLIST_MODE and the repeat mode under
     * REPEAT_MODE.
     */
    private SharedPreferences getPlayerPreferences()
    {
        return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Returns null only when no preferences object is available; otherwise the stored name or
     * SEQUENTIAL wins, and Enum.valueOf throws on a stored name that is not a ShuffleMode.
     */
    private Playlist.ShuffleMode getSavedShuffleMode()
    {
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null)
            mode = Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        return mode;
    }

    /**
     * Order of sources: saved preference, then the playlist, then the service, then SEQUENTIAL;
     * the later ones are reached only when getSavedShuffleMode returns null.
     */
    private Playlist.ShuffleMode getEffectiveShuffleMode()
    {
        Playlist.ShuffleMode effectiveMode;
        effectiveMode = getSavedShuffleMode();
        if (effectiveMode == null)
        {
            if (playlist != null)
                effectiveMode = playlist.shuffleMode;
            else if (audioService != null)
                effectiveMode = audioService.getShuffleMode();
            else
                effectiveMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return effectiveMode;
    }

    /**
     * The local list is reshuffled, but the service list only when its order differs from the
     * local one. Example: after onServiceConnected both fields can hold the same instance,
     * hasSameOrder is true, and the list is shuffled once rather than twice. The mode is committed
     * synchronously before the toast shows.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist svcList = null;
        if (audioService != null)
            svcList = audioService.getPlaylist();
        if (svcList != null)
        {
            svcList.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !svcList.hasSameOrder(playlist)))
                svcList.shuffle();
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
            int color;
            // SHUFFLE keeps the current drawable and is tinted with toolbarColor; SEQUENTIAL and
            // any other mode get the plain shuffle icon tinted with indicatorColor.
            switch (shuffleMode)
            {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = indicatorColor;
                    break;
                case SHUFFLE:
                    color = toolbarColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Like getSavedShuffleMode: null only without a preferences object, OFF when nothing is
     * stored, and Enum.valueOf throws on an unknown stored name.
     */
    private Playlist.RepeatMode getSavedRepeatMode()
    {
        Playlist.RepeatMode mode = null;
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null)
            mode = Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        return mode;
    }

    /**
     * Same order of sources as for shuffle, ending with OFF.
     */
    private Playlist.RepeatMode getEffectiveRepeatMode()
    {
        Playlist.RepeatMode effectiveMode;
        effectiveMode = getSavedRepeatMode();
        if (effectiveMode == null)
        {
            if (playlist != null)
                effectiveMode = playlist.repeatMode;
            else if (audioService != null)
                effectiveMode = audioService.getRepeatMode();
            else
                effectiveMode = Playlist.RepeatMode.OFF;
        }
        return effectiveMode;
    }

    /**
     * Unlike shuffle, the service takes the mode through setRepeatMode rather than by editing its
     * list; the choice is committed synchronously to preferences.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText)
    {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getPlayerPreferences();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
            int color;
            // OFF ends tinted with indicatorColor; ONE_TRACK and ALL_TRACKS end tinted with
            // toolbarColor because the last setColorFilter call wins, and only ONE_TRACK uses the
            // repeat-one icon.
            switch (repeatMode)
            {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = indicatorColor;
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = toolbarColor;
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(Audioplayer_1589213682_bf914c9924.this, R.attr.colorPrimary));
                    color = toolbarColor;
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The group id encodes the action and the item id carries the track position (see
     * onCreateItemContextMenu). An item id of -1 belongs to some other menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();
        if (itemId == -1)
            return super.onContextItemSelected(menuItem);
        int groupId = menuItem.getGroupId();
        // Group 6 only stores the item and opens the progress dialog; onPrepareDialog then starts
        // the fetch for trackInfoItem.
        if (groupId == 6)
        {
            if (playlist != null)
            {
                AudioItem item = playlist.getItem(itemId);
                if (item != null)
                {
                    trackInfoItem = item;
                    showDialog(DIALOG_GETTING_TRACK_INFO_ID);
                }
            }
            return true;
        }
        Intent shareIntent = null;
        switch (groupId)
        {
            // Groups 1 to 3 share one path: with the write-settings right granted,
            // setSoundWithPermission goes on to the storage permission; without it,
            // requestWriteSettings remembers the action and track and sends the user to the system
            // screen.
            case 1:
                if (ringtoneEnabled)
                {
                    if (canWriteSettings())
                        setSoundWithPermission(1, itemId);
                    else
                        requestWriteSettings(1, itemId);
                }
                break;
            case 2:
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                        setSoundWithPermission(2, itemId);
                    else
                        requestWriteSettings(2, itemId);
                }
                break;
            case 3:
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                        setSoundWithPermission(3, itemId);
                    else
                        requestWriteSettings(3, itemId);
                }
                break;
            case 4:
                if (shareEnabled)
                {
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(itemId);
                        if (item != null)
                        {
                            // Share text is built from the item; the fallback to the app label
                            // covers an empty text.
                            String title = buildNowPlayingText(item);
                            if (title.length() == 0)
                                title = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                        }
                        else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            // Download and then play: the play intent carries the track index, playlist id,
            // manager prefix, optional title and a nested PendingIntent that reloads the playlist
            // file, and the whole play intent is handed to the cache service as a PendingIntent to
            // fire after the download. The two PendingIntents get separate request codes from
            // RequestCodes.next.
            case 11:
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(itemId);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream())
                    {
                        int pendingIntentId = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = item.title;
                        Intent playIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null)
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", currentPlaylist.id);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589213682_bf914c9924_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty())
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
                        Intent plmLoadIntent = Audioplayer_1589213682_bf914c9924_PlaylistManager.buildLoadIntent(this, PLAYLIST_FILENAME);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), plmLoadIntent, PendingIntent.FLAG_IMMUTABLE));
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, pendingIntentId, playIntent, PendingIntent.FLAG_IMMUTABLE);

                        if (autoPlayIntent != null)
                        {
                            // A bound cache service is called directly; otherwise the same request
                            // goes out as a DOWNLOAD intent with the autoplay PendingIntent as an
                            // extra.
                            if (audioCacheService != null)
                                audioCacheService.downloadWithOptions(item.uri, false, true, autoPlayIntent);
                            else
                            {
                                Intent i = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", item.uri);
                                i.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                i.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(i);
                            }
                            recordEvent();
                        }
                        else
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Download without playing, for cacheable tracks that are not live streams, through
            // the bound service or a DOWNLOAD intent with AUTOPLAY false.
            case 12:
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(itemId);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream())
                    {
                        if (audioCacheService == null)
                        {
                            Intent i = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", item.uri);
                            i.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                            startService(i);
                        }
                        else
                            audioCacheService.downloadFile(item.uri);
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it the selection is consumed and
            // nothing happens.
            case 13:
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem item = playlist.getItem(itemId);
                    if (item != null)
                        audioCacheService.cancelDownload(item.uri);
                }
                break;
            case 14:
            case 15:
                playTrackAt(itemId);
                recordEvent();
                break;
            // Pause and stop act only when the chosen row is the current track of the playlist the
            // service is playing, so a menu on another row does not stop playback.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // For the current track of the active list the player seeks to 0 and the cache entry's
            // stored value is set to 0; for any other track only the cache entry is reset, which
            // needs the bound cache service. Rows are redrawn only when something was reset.
            case 18:
                if (audioService != null && playlist != null)
                {
                    boolean refreshTrack = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
                    {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setItemInt(playlist.getUri(itemId), 0);
                        refreshTrack = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setItemInt(playlist.getUri(itemId), 0);
                        refreshTrack = true;
                    }
                    if (refreshTrack)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Delete goes through the bound service or a DELETE intent naming the uri.
            case 19:
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(itemId);
                    if (item != null)
                    {
                        if (audioCacheService == null)
                        {
                            Intent i = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", item.uri);
                            startService(i);
                        }
                        else
                            audioCacheService.deleteCachedFile(item.uri);
                    }
                }
                break;
            // Unknown groups go to the superclass, which decides whether the selection was
            // handled.
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    private void savePlaylist()
    {
        // The playlist is published through the manager's static setCurrentPlaylist before the
        // SAVE intent is sent, so the service saves this instance.
        Intent i = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.action.SAVE", null, Audioplayer_1589213682_bf914c9924.this, Audioplayer_1589213682_bf914c9924_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1589213682_bf914c9924_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    private void restoreListPosition()
    {
        // Reads the first fully visible row stored by saveListPosition in this activity's own
        // preferences; 0 when nothing was stored.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null)
        {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    private void saveListPosition()
    {
        int firstVisibleItemPosition;
        if (layoutManager != null)
        {
            // NO_POSITION, when no row is fully visible, is stored as 0. The player state and
            // current track are saved with it and committed synchronously, since this runs from
            // onPause.
            firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItemPosition == RecyclerView.NO_POSITION)
                firstVisibleItemPosition = 0;
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", firstVisibleItemPosition);
                    if (playlist != null)
                    {
                        // playbackState must be non-null whenever a playlist exists.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private static String getAnalyticsEventName()
    {
        // Gives the event name audio_event.
        return "Audio".toLowerCase() + "_event";
    }

    // Analytics hooks; their results are not used.
    private void recordEvent()
    {
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    private void applyThemeColors(int color)
    {
        int theme;

        // A colour of -1 means no swatch colour: the toolbar theme's text colour is used, and
        // toolbarColor keeps its previous value when the theme attribute resolves to 0.
        if (color == -1)
        {
            theme = ThemeUtils.getAttrResourceId(Audioplayer_1589213682_bf914c9924.this, R.attr.toolbar_theme);
            if (theme != 0)
            {
                color = ThemeUtils.getTextColor(ThemeUtils.getStyle(Audioplayer_1589213682_bf914c9924.this, theme));
                toolbarColor = color;
            }
        }
        else
            toolbarColor = color;
        // indicatorColor starts equal to toolbarColor and becomes the theme's secondary text
        // colour against toolbarColor when a toolbar theme exists, so the mode icons stand out
        // less than the transport buttons.
        indicatorColor = toolbarColor;
        theme = ThemeUtils.getAttrResourceId(Audioplayer_1589213682_bf914c9924.this, R.attr.toolbar_theme);
        if (theme != 0)
            indicatorColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(Audioplayer_1589213682_bf914c9924.this, theme), toolbarColor);

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null)
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null)
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
            textView.setTextColor(toolbarColor);
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(toolbarColor);

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null)
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null)
            imageView.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null)
            imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null)
            imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(toolbarColor);
    }

    private void expandPlaylist()
    {
        // Rebuilds the list from the resource arrays through the manager service. An empty list
        // carrying the key, source, modes and class-name id is published first as the manager's
        // current playlist, then the array ids go in the intent along with SAVE_AFTER_EXPANDING.
        // The refresh animation runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops
        // it.
        Intent i = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589213682_bf914c9924_PlaylistManager.class);
        final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(Audioplayer_1589213682_bf914c9924.this);
        builder.key = "Audioplayer_1589213682_bf914c9924/playlist_9";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getEffectiveShuffleMode();
        builder.repeatMode = getEffectiveRepeatMode();
        builder.id = getClass().getName();
        Audioplayer_1589213682_bf914c9924_PlaylistManager.setCurrentPlaylist(builder.build());
        i.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589213682_bf914c9924_track_files);
        i.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589213682_bf914c9924_track_titles);
        i.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589213682_bf914c9924_track_descriptions);
        i.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589213682_bf914c9924_track_types);
        i.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        i.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);
        startRefreshAnimation();
    }

    private void loadPlaylistWithMaxAge(final long maxAge)
    {
        // Asks the manager to load the saved playlist file, passing the max age in milliseconds;
        // an answer of PLAYLIST_NOT_LOADED leads to expandPlaylist.
        Intent i = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.action.LOAD", null, Audioplayer_1589213682_bf914c9924.this, Audioplayer_1589213682_bf914c9924_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        i.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    private void refreshPlaylistView()
    {
        if (recyclerView == null)
            return;
        // The adapter is created once, with this activity as its listeners; later calls only swap
        // its playlist.
        if (recyclerView.getAdapter() == null)
        {
            PlaylistAdapter adapter = new PlaylistAdapter(this,
                    this, this, playlist, R.layout.audio_list_row_audioplayer_1589213682_bf914c9924);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreListPosition();
        startCacheSync();
        if (playlist != null && audioService != null)
        {
            boolean sameSvcList;
            // Autoplay fires only when the service is stopped, or paused on a different list, so
            // ongoing playback of this list is not restarted. Example: the service is paused on a
            // matching list, so autoPlayTrack is cleared without playing. Reaching an autoplay
            // branch clears autoPlayOnLoad; with no autoplay requested the method returns early.
            if (autoPlayTrack >= 0)
            {
                sameSvcList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameSvcList))
                    playTrackAt(autoPlayTrack);
                autoPlayTrack = -1;
            }
            else if (autoPlayOnLoad)
            {
                sameSvcList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameSvcList))
                    playTrackAt(0);
            }
            else
                return;
            autoPlayOnLoad = false;
        }
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected boolean isParentReachable()
    {
        // Decided by the shared ParentChecker with the material style key.
        return parentNavigator.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1589213682_bf914c9924_activity_title);
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        // Both buttons share one listener, which tells them apart by the which argument; the
        // cancel listener handles back presses and outside taps.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    private void requestWriteSettings(int action, int track)
    {
        // The action and track are kept so onActivityResult can continue the same request once the
        // user returns from the system screen.
        permissionRequestCode = action;
        permissionTrackIndex = track;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Opens the write-settings screen for this package; the result
                                // comes back in onActivityResult with request code 50.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                    }
                });
    }

    private boolean canWriteSettings()
    {
        // Before Android 6.0 (API 23) there is no per-app write-settings grant, so the right
        // counts as held.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The request code is the sound action that setSoundWithPermission passed in, 1 to 3; the
        // track comes from the remembered index. Both remembered values are cleared whatever the
        // result.
        switch (requestCode)
        {
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                    setAsSound(permissionTrackIndex, android.media.RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                    setAsSound(permissionTrackIndex, android.media.RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3:
            {
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
                    setAsSound(permissionTrackIndex, android.media.RingtoneManager.TYPE_ALARM);
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    private static boolean isExternalStorageMounted()
    {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState))
            return true;
        return false;
    }

    private String getSoundTypeName(int soundType)
    {
        // Only the three RingtoneManager types are valid; any other type throws, which callers
        // avoid by passing one of those constants.
        String type = "";
        switch (soundType)
        {
            case android.media.RingtoneManager.TYPE_RINGTONE:
                type = getString(R.string.ringtone);
            break;
            case android.media.RingtoneManager.TYPE_NOTIFICATION:
                type = getString(R.string.notification_sound);
            break;
            case android.media.RingtoneManager.TYPE_ALARM:
                type = getString(R.string.alarm_sound);
            break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return type;
    }

    private void setAsSound(int trackIndex, int soundType)
    {
        // Confirm that external storage is mounted, i.e. available.
        if (!isExternalStorageMounted())
        {
            Toast.makeText(Audioplayer_1589213682_bf914c9924.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The index is checked before use, so a stale position from a changed list ends in the
        // could-not-get-item toast instead of an exception.
        if (playlist != null)
        {
            AudioItem item = null;
            if (playlist.isValidIndex(trackIndex))
                item = playlist.getItem(trackIndex);
            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    // Live streams cannot be used as sounds.
                    Toast.makeText(Audioplayer_1589213682_bf914c9924.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (!hasPhoneRadio() && soundType == android.media.RingtoneManager.TYPE_RINGTONE)
                {
                    // Ringtones cannot be set on devices without a phone radio.
                    Toast.makeText(Audioplayer_1589213682_bf914c9924.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                // The item, the playlist folder and the sound type are handed to
                // SetRingtoneService; its outcome arrives as a RINGTONE_SET or ERROR broadcast for
                // SetRingtoneReceiver.
                Intent intent = new Intent(Audioplayer_1589213682_bf914c9924.this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", soundType);
                startService(intent);
            }
            else
                Toast.makeText(Audioplayer_1589213682_bf914c9924.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(Audioplayer_1589213682_bf914c9924.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }

    private void setSoundWithPermission(int action, int track)
    {
        // Remembered first so the permission result and the rationale dialog can refer back to
        // this request.
        permissionRequestCode = action;
        permissionTrackIndex = track;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            // After an earlier refusal the rationale dialog explains the request first; its OK
            // button asks for the permission using the remembered action as request code, so
            // onRequestPermissionsResult picks the matching sound type.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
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
                                        ActivityCompat.requestPermissions(Audioplayer_1589213682_bf914c9924.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        permissionRequestCode = -1;
                                        permissionTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, action);
            return;
        }
        // The permission is already held, so the sound is set at once and the pending request is
        // cleared.
        switch (action)
        {
            case 1:
                setAsSound(track, android.media.RingtoneManager.TYPE_RINGTONE);
            break;
            case 2:
                setAsSound(track, android.media.RingtoneManager.TYPE_NOTIFICATION);
            break;
            case 3:
                setAsSound(track, android.media.RingtoneManager.TYPE_ALARM);
            break;
            default:
            break;
        }
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    private boolean hasPhoneRadio()
    {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE counts as
        // none.
        return manager == null || TelephonyManager.PHONE_TYPE_NONE != manager.getPhoneType();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onToolbarSwatchReady(int vibrantColor, int mutedColor)
    {
        // -1 means no vibrant colour, leaving the controls background as it is; the muted colour
        // goes to applyThemeColors, where -1 falls back to the toolbar theme.
        if (vibrantColor != -1)
        {
            swatchColor = vibrantColor;
            LinearLayout musicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsLayout != null)
                musicControlsLayout.setBackgroundColor(swatchColor);
        }
        applyThemeColors(mutedColor);
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            Intent i;
            int viewId = view.getId();
            switch (viewId)
            {
                case R.id.play:
                {
                    // Send the play command to the service
                    if (audioService != null)
                    {
                        // The playlist is pushed before play so the service plays this screen's
                        // list, starting at its current index, or 0 when there is no list.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        i = new Intent(audioService.getPlayAction(), null, Audioplayer_1589213682_bf914c9924.this, audioService.getClass());
                        i.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        i.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                        startService(i);
                        recordEvent();
                    }
                }
                break;

                case R.id.pause:
                    // Send the pause command to the service
                    if (audioService != null)
                    {
                        i = new Intent(audioService.getPauseAction(), null, Audioplayer_1589213682_bf914c9924.this, audioService.getClass());
                        startService(i);
                    }
                    break;

                case R.id.stop:
                    // Send the stop command to the service
                    if (audioService != null)
                    {
                        i = new Intent(audioService.getStopAction(), null, Audioplayer_1589213682_bf914c9924.this, audioService.getClass());
                        startService(i);
                    }
                    break;

                case R.id.prev:
                    // When the service plays this list it moves to the previous track itself;
                    // otherwise only the local index moves and the rows are redrawn, so the next
                    // play starts from there.
                    if (isCurrentPlaylistActive())
                    {
                        i = new Intent(audioService.getPreviousAction(), null, Audioplayer_1589213682_bf914c9924.this, audioService.getClass());
                        startService(i);
                    }
                    else
                    if (playlist != null)
                    {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    break;

                case R.id.next:
                    if (isCurrentPlaylistActive())
                    {
                        i = new Intent(audioService.getNextAction(), null, Audioplayer_1589213682_bf914c9924.this, audioService.getClass());
                        startService(i);
                    }
                    else
                    if (playlist != null)
                    {
                        // Same split as previous, with a manual advance of the local list when
                        // this list is not the one playing.
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    break;

                case R.id.indicator_shuffle:
                    if (getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    else
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    break;

                case R.id.indicator_repeat:
                    // Each tap steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                    // naming the new mode.
                    Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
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
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        // Request 50 returns from the write-settings screen: with the right now granted, the
        // remembered request goes on to the storage permission step; without it, the request is
        // dropped.
        if (requestCode == 50)
        {
            if (canWriteSettings())
            {
                if (permissionRequestCode != -1 && permissionTrackIndex != -1)
                    setSoundWithPermission(permissionRequestCode, permissionTrackIndex);
            }
            else
            {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The player type is read again from PodcastPreferences on every start.
        playerType = PodcastPreferences.getPlayerType(Audioplayer_1589213682_bf914c9924.this);

        /*
         * Bind to the player service
         */
        if (!serviceBound && !serviceBinding)
        {
            // serviceBinding is set before the bind so a second onStart before onStop does not
            // bind twice.
            serviceBinding = true;
            Intent i = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, Audioplayer_1589213682_bf914c9924.this, AudioService.class);
            i.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the player, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        /*
         * Get broadcasts from the music service
         */
        if (audioServiceReceiver == null)
        {
            // Each receiver is registered only when its field is null; onStop unregisters and
            // clears them, so one start and stop pair registers each receiver once.
            IntentFilter musicPlayerFilter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
            musicPlayerFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
            musicPlayerFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
            musicPlayerFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
            musicPlayerFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
            musicPlayerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, musicPlayerFilter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter setReceiverFilter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
            setReceiverFilter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            setReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, setReceiverFilter);
        }

        if (cacheServiceReceiver == null)
        {
            IntentFilter cacheFilter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(cacheServiceReceiver, cacheFilter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter playlistManagerFilter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213682_bf914c9924.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
        }

        // Updates the controls from whatever is known now; onServiceConnected repeats this once
        // the service arrives.
        refreshPlayerUi();
    }

    private void refreshPlayerUi()
    {
        // Looked up again on each call because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isCurrentPlaylistActive())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The service's title is only taken when the screen has none or shows
                    // no_track, so an error text or blank stop title set by a broadcast is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                    {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    position = audioService.getDuration();
                    String totalTime = "";
                    if (position != -1)
                        totalTime = TimeFormatter.format(position);
                    else
                        totalTime = "0:00";
                    setTotalTimeText(totalTime);
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
                else
                    seekBar.setProgress(0);
                // The listener forwards user drags to the service only while this list is active,
                // but the time label follows the thumb in either case; programmatic progress
                // changes are ignored through fromUser.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (fromUser && audioService != null)
                        {
                            if (isCurrentPlaylistActive())
                                audioService.seekTo(progress);
                            setCurrentTimeText(TimeFormatter.format(progress));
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
                // With no service or another list playing, the controls are reset to an idle look
                // and rows redrawn so no track looks current.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
                if (currentAdapter != null)
                    currentAdapter.notifyDataSetChanged();
            }
        }
    }

    private void stopBlinking()
    {
        // Does nothing until the time view has been found; otherwise the timer stops and the label
        // is left visible, whatever phase the blink was in.
        if (blinkTimer != null && currentTimeView != null)
        {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean showPause = false;
        // The pause button shows only when the service plays and the list is this screen's; in
        // every other case play is shown.
        if (isPlaying && isCurrentPlaylistActive())
            showPause = true;
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private boolean isCurrentPlaylistActive()
    {
        // Both sides must exist; the result is whether this screen's playlist matches the one the
        // service holds.
        if (audioService != null && playlist != null)
        {
            Playlist svcList = audioService.getPlaylist();
            return playlist.matches(svcList);
        }
        return false;
    }

    private boolean isCachedFilePresent(String fileName)
    {
        // A file counts as cached only while the cache service is bound and the stored path names
        // an existing file. CacheSyncTask calls this from its worker thread.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(fileName).exists();
    }

    private void startRefreshAnimation()
    {
        boolean pending;
        // Without the menu item the request is kept in startProgressWhenReady, and
        // onCreateOptionsMenu starts the animation once the item exists.
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        }
        else
            pending = true;
        startProgressWhenReady = pending;
    }

    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        startProgressWhenReady = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showToast(String toastText)
    {
        if (toastText != null && toastText.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The list position and player state are written on every pause, so they survive even if
        // the process is then ended.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // An expandable list is saved on stop unless the manager is still saving or expanding,
        // which would otherwise race with it.
        if (playlistExpandable && !Audioplayer_1589213682_bf914c9924_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        // A running sync is cancelled so it does not outlive the service bindings it reads.
        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        /*
         * Unbind from the player service
         */
        if (serviceBound || serviceBinding)
        {
            // The player is unbound if a bind was requested, even if the connection never
            // completed.
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        unbindService(cacheConnection);
        cacheBound = false;
        audioCacheService = null;

        /*
         * Unregister play state change observer
         */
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

        if (cacheServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        // View references are cleared so the next start looks them up again in the current layout.
        stopBlinking();
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The item being fetched is saved so a recreated activity can restart the fetch in
        // onPrepareDialog.
        if (trackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog shows; otherwise the earlier
        // value is saved.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onDestroy()
    {
        // A running info fetch is cancelled and the service reference dropped, so callbacks after
        // destruction find no task or service.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Returning to an expandable list refreshes it: after an expansion it expands again, and
        // after a save it reloads the file with a max age of 86400000 ms, 24 hours.
        if (playlistExpandable)
        {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1589213682_bf914c9924_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylistWithMaxAge(86400000L);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null)
        {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null)
            {
                // The checked shuffle entry follows the effective mode: off for SEQUENTIAL, on
                // otherwise.
                MenuItem shuffleModeMenuItem = subMenu.findItem(getEffectiveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleModeMenuItem != null)
                    shuffleModeMenuItem.setChecked(true);
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null)
        {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null)
            {
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                // The repeat entry defaults to off and switches to single or all for ONE_TRACK and
                // ALL_TRACKS.
                int repeatItemId = R.id.repeat_mode_off;
                switch (repeatMode)
                {
                    case ONE_TRACK:
                        repeatItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatModeMenuItem = subMenu.findItem(repeatItemId);
                if (repeatModeMenuItem != null)
                    repeatModeMenuItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Share is either pinned as an always-shown icon or removed from the menu.
        if (shareInMenu)
        {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null)
            {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else
            menu.removeItem(R.id.share);
        // The refresh item is kept only for lists built through the manager; an animation
        // requested before the menu existed is started here.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                startRefreshAnimation();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int itemId = item.getItemId();
        boolean handled = false;
        Intent shareIntent = null;
        switch (itemId)
        {
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                recordEvent();
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent i = new Intent(audioService.getStopAction(), null, Audioplayer_1589213682_bf914c9924.this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;
            }
            case R.id.share:
            {
                String title = "";
                // Without a playing track, the text comes from the playlist's current item;
                // otherwise from the service's now-playing text, skipped when it is no_track, plus
                // the uri of a remote item. Empty text falls back to the app label.
                if (audioService == null || !audioService.hasTrack())
                {
                    if (playlist != null)
                    {
                        if (playlist.getCurrentIndex() != -1)
                        {
                            AudioItem currentItem = playlist.getCurrentItem();
                            title = buildNowPlayingText(currentItem);
                        }
                    }
                }
                else
                {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                        title = getString(R.string.listening_to, nowPlaying);
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote())
                    {
                        if (title.length() > 0)
                            title += " ";
                        title += currentItem.uri;
                    }
                }
                if (title.length() == 0)
                    title = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            default:
                break;
        }

        // Equivalent to !handled: unhandled items, including the shuffle entries that leave
        // handled false, also go to the superclass.
        return handled ^ true ? super.onOptionsItemSelected(item) : true;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        final Dialog dialog;
        ProgressDialog progressDialog;

        switch (id)
        {
            // Creates the info dialog once around trackInfoView; onPrepareDialog refills its
            // fields each time it is shown.
            case DIALOG_TRACK_INFO_ID:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface di, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface di)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO_ID:
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the fetch and removes the dialog, so the
                // next request creates and prepares it afresh.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface di)
                    {
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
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
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
        case DIALOG_TRACK_INFO_ID:
            // Filled only while showingTrackInfo is set. Each section's heading, rule and text
            // show only when its field is non-empty, and a missing title shows track_has_no_title.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleTextView;
                titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null)
                    titleTextView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeadingView != null)
                        artistHeadingView.setVisibility(View.VISIBLE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.VISIBLE);
                    if (artistTextView != null)
                    {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeadingView != null)
                        artistHeadingView.setVisibility(View.GONE);
                    if (artistLineView != null)
                        artistLineView.setVisibility(View.GONE);
                    if (artistTextView != null)
                        artistTextView.setVisibility(View.GONE);
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeadingView != null)
                        albumHeadingView.setVisibility(View.VISIBLE);
                    if (albumLineView != null)
                        albumLineView.setVisibility(View.VISIBLE);
                    if (albumTextView != null)
                    {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeadingView != null)
                        albumHeadingView.setVisibility(View.GONE);
                    if (albumLineView != null)
                        albumLineView.setVisibility(View.GONE);
                    if (albumTextView != null)
                        albumTextView.setVisibility(View.GONE);
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeadingView != null)
                        yearHeadingView.setVisibility(View.VISIBLE);
                    if (yearLineView != null)
                        yearLineView.setVisibility(View.VISIBLE);
                    if (yearTextView != null)
                    {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeadingView != null)
                        yearHeadingView.setVisibility(View.GONE);
                    if (yearLineView != null)
                        yearLineView.setVisibility(View.GONE);
                    if (yearTextView != null)
                        yearTextView.setVisibility(View.GONE);
                }

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeadingView != null)
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    if (shoutcastLineView != null)
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null)
                    {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeadingView != null)
                        shoutcastHeadingView.setVisibility(View.GONE);
                    if (shoutcastLineView != null)
                        shoutcastLineView.setVisibility(View.GONE);
                    if (shoutcastTextView != null)
                        shoutcastTextView.setVisibility(View.GONE);
                }

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeadingView != null)
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    if (descriptionLineView != null)
                        descriptionLineView.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null)
                    {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new description has been laid
                        // out; an earlier scrollTo could be cut short by the old content height.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                        });
                    }
                }
                else
                {
                    if (descriptionHeadingView != null)
                        descriptionHeadingView.setVisibility(View.GONE);
                    if (descriptionLineView != null)
                        descriptionLineView.setVisibility(View.GONE);
                    if (descriptionTextView != null)
                        descriptionTextView.setVisibility(View.GONE);
                }
            }
            break;
        case DIALOG_GETTING_TRACK_INFO_ID:
            // Preparing the progress dialog starts the fetch for trackInfoItem: live streams use
            // StreamInfoTask, assets AssetInfoTask and any other uri RemoteInfoTask. A null item
            // posts the toast runnable instead.
            final AudioItem item = trackInfoItem;
            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    // A live stream whose uri equals lastBadHtml skips the fetch and shows the
                    // dialog with an empty result.
                    if (isNewBadHtml(item.uri))
                    {
                        trackInfoItem = item;
                        StreamInfoTask streamInfoTask = new StreamInfoTask(new Audioplayer_1589213682_bf914c9924_ResultListener(this, item));
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.uri});
                    }
                    else
                        showTrackInfoDialog(item, TrackResult.empty());
                }
                else
                {
                    trackInfoItem = item;
                    InfoCallback metadataCallback = new Audioplayer_1589213682_bf914c9924_InfoCallback(this, item);
                    if (item.isAsset())
                    {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(metadataCallback);
                        trackInfoTask = assetInfoTask;
                        try
                        {
                            String assetPath = item.uri;
                            // playlist can be null on recreation. The asset path gets the playlist
                            // folder as a prefix: folder "audio" and uri "a.mp3" give
                            // "audio/a.mp3".
                            String folder = playlist != null ? playlist.folder : null;
                            if (folder != null && !"".equals(folder))
                                assetPath = folder + "/" + assetPath;
                            // openFd throws an IOException when the asset cannot be opened as a
                            // file descriptor, for example when it is stored compressed. The catch
                            // then shows the dialog with the item's own title and description.
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                                handler.post(new Audioplayer_1589213682_bf914c9924_ShowInfoRunnable(this, item));
                        }
                    }
                    else
                    {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataCallback);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[]{item.uri});
                    }
                }
            }
            else
                if (handler != null)
                handler.post(new Audioplayer_1589213682_bf914c9924_ToastRunnable(this));
            break;
        }
    }

    private void setTrackInfo(AudioItem item, TrackResult result)
    {
        String shoutcastInfo;
        // Stream results add the server song title below the item title, separated by a blank
        // line, and build five lines of server details; status 0 counts as offline. Without a
        // result only the item title is used. Artist, album and year are always cleared, and the
        // description comes from the item.
        if (result != null && result != TrackResult.empty())
        {
            String separator = System.getProperty("line.separator");
            trackInfoTitle = result.getSongTitle().length() > 0 ? item.title + separator + separator + result.getSongTitle() : item.title;
            shoutcastInfo =
                    getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator +
                    getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator +
                    getString(R.string.metadata_peak_listeners, result.peakListeners) + separator +
                    getString(R.string.metadata_max_listeners, result.maxListeners) + separator +
                    getString(R.string.metadata_bitrate, result.bitrate);
        }
        else
        {
            trackInfoTitle = item.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    void showTrackInfoDialog(final AudioItem item, final TrackResult result)
    {
        // Fetch state is cleared at once, but the dialog swap is posted to the handler so it runs
        // on the UI thread even when this is called from a task callback.
        clearTrackInfo();
        if (handler != null)
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    removeDialog(DIALOG_GETTING_TRACK_INFO_ID);
                    setTrackInfo(item, result);
                    resetTrackInfoScroll();
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO_ID);
                    isNewBadHtml(item.uri);
                }
            });
    }

    // No fetch is running any more and no item is waiting for its details.
    void clearTrackInfo()
    {
        trackInfoTask = null;
        trackInfoItem = null;
    }

    void resetTrackInfoScroll()
    {
        trackInfoScrollY = 0;
    }

    /*
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync()
    {
        // Needs the player, the cache service and a playlist, and starts nothing while an earlier
        // task is still stored; the task reaches the activity through its activity field.
        if (cacheTask == null && audioService != null && audioCacheService != null && playlist != null)
        {
            cacheTask = new CacheSyncTask();
            cacheTask.activity = this;
            cacheTask.execute();
        }
    }

    private boolean isNewBadHtml(String url)
    {
        // A null url is never treated as new.
        return url != null && !url.equals(lastBadHtml);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before onStart, which registers receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589213682_bf914c9924_activity_title);

        // The controls are inflated from a stub into the screen before any button is looked up; a
        // failed inflate hides the stub.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null)
        {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            if (musicControlsStub.inflate() == null)
                musicControlsStub.setVisibility(View.GONE);
        }

        /*
         * Respond to clicks on the play and pause buttons
         */
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null)
            imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null)
            imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null)
            imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null)
            imageButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appLabelResId == -1)
            appLabelResId = AppColors.getDefault(this);
        boolean gettingTrackInfo;
        // After recreation the dialog and title state come back from the bundle; a restored
        // trackInfoItem marks a fetch still in progress.
        if (savedInstanceState != null)
        {
            gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
                gettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
            gettingTrackInfo = false;

        Intent intent = getIntent();
        // Autoplay from the launch intent is only honoured on a fresh start, so rotating the
        // screen does not start the track again.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayOnLoad = false;

        // When the manager is idle, an expandable list is loaded through it while a plain list is
        // built here from the resource arrays and shown at once.
        if (!Audioplayer_1589213682_bf914c9924_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1589213682_bf914c9924_track_types,
                    R.array.Audioplayer_1589213682_bf914c9924_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // 86400000 ms, 24 hours, normally; 0 while track info is shown or being fetched.
                long maxAge = (!showingTrackInfo && !gettingTrackInfo) ? 86400000L : 0L;
                loadPlaylistWithMaxAge(maxAge);
            }
            else
            {
                final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(Audioplayer_1589213682_bf914c9924.this);
                builder.key = "Audioplayer_1589213682_bf914c9924/playlist_9";
                Playlist.PlaylistExpander tracksBuilder = builder.fromResources(Audioplayer_1589213682_bf914c9924.this,
                        R.array.Audioplayer_1589213682_bf914c9924_track_files,
                        R.array.Audioplayer_1589213682_bf914c9924_track_titles,
                        R.array.Audioplayer_1589213682_bf914c9924_track_descriptions,
                        R.array.Audioplayer_1589213682_bf914c9924_track_types);
                tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                tracksBuilder.shuffleMode = getEffectiveShuffleMode();
                tracksBuilder.repeatMode = getEffectiveRepeatMode();
                tracksBuilder.id = getClass().getName();
                playlist = tracksBuilder.build();
                refreshPlaylistView();
            }
        }
        else
        {
            // The manager is still busy, so the flags are only recomputed on a fresh start and the
            // refresh animation resumes when an expansion is running.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                R.array.Audioplayer_1589213682_bf914c9924_track_types,
                R.array.Audioplayer_1589213682_bf914c9924_track_files);
            if (Audioplayer_1589213682_bf914c9924_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }

        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(Audioplayer_1589213682_bf914c9924.this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Records the display rotation at creation.
        if (display != null)
            displayRotation = display.getRotation();

        // Theme colours apply at once; onToolbarSwatchReady applies the swatch colours later.
        applyThemeColors(-1);
    }

    /*
     * Synchronizes the cache state of the playlist's tracks with the player and the cached files
     */
    final class CacheSyncTask extends AsyncTask
    {
        Audioplayer_1589213682_bf914c9924 activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Reads the activity's fields from the worker thread at the start; a service cleared
            // later does not stop the loop, only cancel does.
            Playlist currentPlaylist = activity.playlist;
            AudioCacheService cacheService = activity.audioCacheService;
            AudioService player = activity.audioService;
            boolean changed = false;
            if (currentPlaylist != null && cacheService != null)
            {
                boolean cachingEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownload();
                if (player != null)
                {
                    // Per-track states like playing or paused are applied only when the service
                    // plays this list, and then only to the track matching the service's current
                    // item.
                    boolean active = currentPlaylist.matches(player.getPlaylist());
                    AudioItem currentItem = active ? player.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null)
                        {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameAs(currentItem);
                            if (cacheService.hasItem(uri))
                            {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                // A cached entry whose file is missing, or with caching off, loses
                                // its cached flag; a DOWNLOADED entry without the flag gains it
                                // when the file exists, otherwise it falls back to NONE.
                                if (cacheItem.cached)
                                {
                                    if (!(cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName)))
                                    {
                                        cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName))
                                        cacheService.setItemFlag(uri, true);
                                    else
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued cacheable non-stream tracks are
                                // downloaded now; entries still marked playing or streaming that
                                // are not the active current track are set to STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED)
                                {
                                    if (track.isCacheable() && !track.type.isLiveStream())
                                        cacheService.downloadFile(track.uri);
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!active || !isCurrent))
                                {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The active current track gets STREAMING or PLAYING when the service
                            // plays, or PAUSED when it is paused; a stopped player leaves the
                            // entry as is.
                            if (active && isCurrent)
                            {
                                if (player.isPlaying())
                                {
                                    if (player.isStreaming())
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    else
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    changed = true;
                                }
                                else if (player.isPaused())
                                {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without a player only the cached flags are reconciled, with the same file
                    // checks as above.
                    int count = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null)
                        {
                            String uri = track.uri;
                            if (cacheService.hasItem(uri))
                            {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.cached)
                                {
                                    if (cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName))
                                        continue;
                                    cacheService.setItemFlag(uri, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                        continue;
                                    if (cachingEnabled && activity.isCachedFilePresent(cacheItem.fileName))
                                        cacheService.setItemFlag(uri, true);
                                    else
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Rows are redrawn only when an entry changed and the task was not cancelled.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Dialog ids shared by showDialog, removeDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
    /**
     * Playlist file used by load, save and expand requests and by the reload intent inside the
     * autoplay download.
     */
    private final static String PLAYLIST_FILENAME = "Audioplayer_1589213682_bf914c9924_playlist.json";
}
