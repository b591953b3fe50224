/*
 * Shows a list of audio tracks with a control bar, and drives playback through a bound
 * AudioService while a bound AudioCacheService tracks downloaded copies of tracks. onCreate either
 * builds the playlist at once from resource arrays or, when that list is expandable, asks the
 * playlist manager service to load or expand it; the result comes back by local broadcast to
 * PlaylistManagerReceiver. onStart binds both services and registers four receivers, and onStop
 * undoes each of these, so the service references are usable only between the two. Once the audio
 * service, the cache service and a playlist are all present, CacheSyncTask reconciles the cache
 * entries with the list off the main thread. Shuffle and repeat choices persist in shared
 * preferences and are pushed to both the local playlist and the service's playlist.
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
 * Serves as the click listener for the control buttons and as both the item-click and context-menu
 * listener of the list; refreshPlaylistView constructs the PlaylistAdapter with this activity in
 * all three roles.
 */
public class Audioplayer_1589213923_9fb047c5f0 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean firstRun = true;
    
    /**
     * Shared by every instance of this screen; isParentReachable asks it with the fixed key
     * "material".
     */
    private static AndromoActivity.ParentChecker parentHelper = new AndromoActivity.ParentChecker();

    /**
     * Set only by onToolbarSwatchReady, and only when the swatch supplies a colour other than -1;
     * it becomes the background of the control bar.
     */
    private int toolbarColor;
    
    /**
     * -1 means no label resource has been chosen yet, so onCreate fills it from
     * AppColors.getDefault; the share actions use it for the fallback text when a track gives no
     * text of its own.
     */
    int appLabelResId = -1;

    /**
     * The last text passed to setTrackTitle, kept even when the title view cannot be found. Other
     * methods compare it with the no_track string to decide whether a new title may replace it,
     * and it is saved and restored with the instance state.
     */
    private String statusText;
    /**
     * Set when the audio service connects and cleared in onDestroy; it can be null before the
     * first connection, so each use checks it first.
     */
    private AudioService audioService;
    private Audioplayer_1589213923_9fb047c5f0.AudioServiceReceiver audioServiceReceiver;
    /**
     * Set when the cache service connects; cleared on disconnect and in onStop.
     */
    private boolean cacheServiceBound;

    /**
     * Null from onStop until cacheConnection connects again. The context menu actions fall back to
     * sending intents to AudioCacheService when it is null.
     */
    private AudioCacheService audioCacheService;

    private Audioplayer_1589213923_9fb047c5f0.SetRingtoneReceiver ringtoneReceiver;
    private Audioplayer_1589213923_9fb047c5f0.PlaylistManagerReceiver playlistManagerReceiver;
    private Audioplayer_1589213923_9fb047c5f0.AudioCacheServiceReceiver cacheReceiver;
    /**
     * Local broadcasts only; obtained in onCreate, then used by onStart to register the receivers
     * and by onStop to unregister them.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Reconciles the cache service's entries with the tracks of the current playlist and returns
     * true when any entry was changed. The activity field must be set before execute, which
     * startCacheSync does. The work runs in the background, and onPostExecute redraws the list
     * when something changed.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1589213923_9fb047c5f0 activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            // The three references are read once when the task starts, so services or a playlist
            // that change later are not seen by this run.
            final Playlist currentPlaylist = this.activity.playlist;
            final AudioCacheService cacheService = this.activity.audioCacheService;
            final AudioService player = this.activity.audioService;
            boolean refreshListNeeded = false;
            if (currentPlaylist != null && cacheService != null) {
                final boolean cacheAllowed = CachePrefs.isCacheEnabled();
                final boolean cacheUpcomingTrack = CachePrefs.isAutoDownload();
                if (player != null) {
                    // isCurrent below counts only together with this flag: each later use of it is
                    // paired with playingThisPlaylist, so comparing against AudioItem.empty() here
                    // has no effect on the outcome.
                    final boolean playingThisPlaylist = currentPlaylist.matches(player.getPlaylist());
                    final AudioItem currentTrack = playingThisPlaylist ? player.getCurrentItem() : AudioItem.empty();
                    final int length = currentPlaylist.size();
                    refreshListNeeded = false;
                    // The isCancelled check lets onStop's cancel(true) end the loop after the
                    // current item instead of running through the whole list.
                    for (int i = 0; i < length && !this.isCancelled(); i++) {
                        final AudioItem audioItem = currentPlaylist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        final String uri = audioItem.uri;
                        final boolean isCurrent = audioItem.isSameAs(currentTrack);
                        // Only tracks the cache service already has an entry for are reconciled;
                        // tracks without an entry are left alone here.
                        if (cacheService.hasItem(uri)) {
                            final CacheItem item = cacheService.getItem(uri);
                            // The entry is flagged as cached, but caching is now off or its file
                            // has gone, so the flag is cleared and the list must be redrawn.
                            if (item.cached) {
                                if (!(cacheAllowed && this.activity.isCachedFileAvailable(item.fileName))) {
                                    cacheService.setItemFlag(uri, false);
                                    refreshListNeeded = true;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheAllowed && this.activity.isCachedFileAvailable(item.fileName)) {
                                    cacheService.setItemFlag(uri, true);
                                } else {
                                    cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                }
                                refreshListNeeded = true;
                            }
                            final CacheItem.CacheState state = item.state;
                            // A queued track starts downloading only when auto-download is on and
                            // the track is cacheable and not a live stream. Otherwise an entry
                            // still marked PLAYING or STREAMING is set to STOPPED unless it is the
                            // track the player is on in this playlist.
                            if (cacheUpcomingTrack && state == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                    cacheService.downloadFile(audioItem.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                                cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                refreshListNeeded = true;
                            }
                        }
                        // The track the player is on takes its state from the player: playing and
                        // streaming gives STREAMING, playing a local copy gives PLAYING, and
                        // paused gives PAUSED. A player that is neither playing nor paused leaves
                        // the entry as it is and does not request a redraw.
                        if (playingThisPlaylist && isCurrent) {
                            CacheItem.CacheState newState;
                            if (player.isPlaying()) {
                                if (player.isStreaming()) {
                                    newState = CacheItem.CacheState.STREAMING;
                                } else {
                                    newState = CacheItem.CacheState.PLAYING;
                                }
                            } else {
                                if (!player.isPaused()) {
                                    continue;
                                }
                                newState = CacheItem.CacheState.PAUSED;
                            }
                            cacheService.setItemStatus(uri, newState);
                            refreshListNeeded = true;
                        }
                    }
                } else {
                    final int length = currentPlaylist.size();
                    refreshListNeeded = false;
                    for (int j = 0; j < length && !this.isCancelled(); j++) {
                        final AudioItem audioItem = currentPlaylist.getItem(j);
                        if (audioItem != null) {
                            final String uri = audioItem.uri;
                            if (cacheService.hasItem(uri)) {
                                final CacheItem item = cacheService.getItem(uri);
                                if (item.cached) {
                                    // Flag and file agree, so nothing changes and no redraw is
                                    // requested for this track.
                                    if (cacheAllowed && this.activity.isCachedFileAvailable(item.fileName)) {
                                        continue;
                                    }
                                    cacheService.setItemFlag(uri, false);
                                } else {
                                    // Entries that are neither flagged nor in state DOWNLOADED are
                                    // left as they are.
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheAllowed && this.activity.isCachedFileAvailable(item.fileName)) {
                                        cacheService.setItemFlag(uri, true);
                                    } else {
                                        cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                // Reached only after the flag or the state of this entry was
                                // changed.
                                refreshListNeeded = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                final AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            return refreshListNeeded;
        }

        @Override
        protected final void onPostExecute(final Boolean changed) {
            // A redraw is requested only when some entry changed and the list view exists;
            // notifyDataSetChanged rebinds every visible row, so each row re-reads its cache
            // state.
            if (!this.isCancelled() && changed && this.activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Cancelling leaves the list as it is; the cacheSyncTask field is cleared by onStop, not
         * here.
         */
        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Stays set after its run finishes, so later calls to startCacheSync do nothing until onStop
     * cancels the task and clears this field.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * True while the track info dialog is meant to be on screen; its OK button and cancel clear
     * it. It is saved with the instance state, and onCreate then loads the playlist with a max age
     * of zero.
     */
    boolean showingTrackInfo;
    /**
     * Inflated in onCreateDialog for the info dialog and filled in onPrepareDialog each time that
     * dialog is shown.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's text. onSaveInstanceState reads it from the
     * view, onPrepareDialog scrolls back to it, and resetTrackInfoScroll sets it to 0 for a new
     * lookup.
     */
    int trackInfoScrollY;
    /**
     * These six strings are what the info dialog shows; an empty or null value hides that section.
     * applyTrackInfo fills them, and they are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being looked up. onContextItemSelected sets it before showing the
     * progress dialog, onPrepareDialog reads it to pick the lookup task, and clearTrackInfo, a
     * cancelled dialog and onDestroy clear it. It is saved in the bundle so a pending lookup
     * survives recreation.
     */
    AudioItem pendingInfoItem;
    /**
     * The lookup task now running; cancelling the progress dialog and onDestroy cancel it with
     * interruption.
     */
    TrackInfoTask infoTask;
    /**
     * Declared volatile so a value written on one thread is seen on another. isNewHtml compares a
     * stream address with it, and a live stream whose address equals it is shown without a stream
     * lookup. It is restored from the bundle key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource track list can be expanded; then the playlist comes from the playlist
     * manager service, is saved on onStop and is reloaded in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set and no explicit track is waiting, onServiceConnected and refreshPlaylistView start
     * the first track; onCreate clears it, as does each of those paths after it has acted.
     */
    private boolean autoLoadPending;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared by onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item, present only when refreshNeeded was true as the menu was built.
     */
    private MenuItem refreshItem;
    /**
     * True means a refresh progress indicator was requested before the refresh item existed;
     * onCreateOptionsMenu starts it once the item is there. It is saved with the instance state.
     */
    private boolean refreshProgressShown;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
     * expandable.
     */
    private boolean refreshNeeded;
    /**
     * The playlist this screen shows. After onServiceConnected it may be the very object the
     * service holds, so changes to its current index or modes are then seen by both.
     */
    private Playlist playlist;

    private CacheLoader cacheCallback;

    /**
     * These views are looked up lazily; onStop clears seekBar and titleView so they are found
     * again after the next start.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * A ringtone request waiting for a permission: the type is 1, 2 or 3 for ringtone,
     * notification or alarm, matching the context menu group ids, and it also serves as the
     * permission request code. -1 in either field means nothing is pending.
     */
    private int pendingType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One toast is reused so that a new message replaces the one on screen instead of queuing
     * behind it.
     */
    private Toast toast = null;

    /**
     * Starting values until applyToolbarTheme replaces them. The primary colour tints the control
     * icons and time labels and marks an active shuffle or repeat mode, while the accent colour
     * marks an inactive one.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;

    /**
     * True between onServiceConnected and a disconnect or onStop; playTrack checks it before
     * binding again.
     */
    private boolean serviceBound = false;

    /**
     * Set as soon as bindService is issued, so onStart does not bind twice while the connection is
     * on its way; onStop unbinds when either flag is set and clears both.
     */
    private boolean serviceBindPending = false;

    /**
     * These flags decide which entries onCreateItemContextMenu adds and whether
     * onContextItemSelected acts on them; with shareAllowed false the share entry is not offered
     * and its group is ignored.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationSoundAllowed = true;
    private boolean alarmSoundAllowed = true;
    private boolean shareAllowed = false;

    /**
     * When false, onCreateOptionsMenu removes the share item from the options menu.
     */
    private boolean shareOnActionBar = false;
    
    /**
     * The visibility the blink runnable applies next; it flips on every tick, so a label starting
     * at false is hidden on the first tick and shown on the second.
     */
    private boolean timeLabelVisible = false;
    
    /**
     * Created when the activity is constructed on the main thread, so posted work runs there after
     * the current callback returns.
     */
    private final Handler handler = new Handler();
    
    /**
     * The display rotation read in onCreate.
     */
    private int displayRotation = -1;
    
    /**
     * Track index from the launch intent's AutoPlayTrack extra, read only on a fresh start; -1
     * means none. It is used once the playlist and the audio service are both ready, then reset to
     * -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Handles the audio service binding; connecting hands a playlist to the service or adopts the
     * service's one and then starts any pending autoplay.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The service comes from the binder's serviceRef; the result is checked for null in
            // the steps below.
            Audioplayer_1589213923_9fb047c5f0.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1589213923_9fb047c5f0.this.serviceBound = true;
            // Run first, so the controls show the service's state before the playlist is
            // reconciled.
            Audioplayer_1589213923_9fb047c5f0.this.updatePlayerControls();
            // A track of this playlist left paused resumes the time label's blinking.
            if (Audioplayer_1589213923_9fb047c5f0.this.audioService != null && Audioplayer_1589213923_9fb047c5f0.this.isPlayingThisPlaylist()
                    && Audioplayer_1589213923_9fb047c5f0.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1589213923_9fb047c5f0.this.startBlink();
            }
            // Reconciles the two playlists: a non-empty service playlist that matches this one is
            // adopted, object and all, and handed to the adapter; an empty or missing one is
            // replaced by this screen's playlist. A non-empty service playlist that does not match
            // is left in the service untouched.
            if (Audioplayer_1589213923_9fb047c5f0.this.playlist != null && Audioplayer_1589213923_9fb047c5f0.this.audioService != null) {
                final Playlist servicePlaylist = Audioplayer_1589213923_9fb047c5f0.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Audioplayer_1589213923_9fb047c5f0.this.playlist.matches(servicePlaylist)) {
                        Audioplayer_1589213923_9fb047c5f0.this.playlist = servicePlaylist;
                        // Each hand-over of a playlist to the service in this class is followed by
                        // resetting startIndex to 0; here auto start is also turned off.
                        Audioplayer_1589213923_9fb047c5f0.this.audioService.startIndex = 0;
                        Audioplayer_1589213923_9fb047c5f0.this.audioService.setAutoStart(false);
                        final PlaylistAdapter adapter = (PlaylistAdapter) Audioplayer_1589213923_9fb047c5f0.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Audioplayer_1589213923_9fb047c5f0.this.audioService.setPlaylist(Audioplayer_1589213923_9fb047c5f0.this.playlist);
                    Audioplayer_1589213923_9fb047c5f0.this.audioService.startIndex = 0;
                    Audioplayer_1589213923_9fb047c5f0.this.audioService.setAutoStart(false);
                }
                // An explicit track from the launch intent takes priority over autoLoadPending;
                // both are cleared after use so a reconnect does not start playback again. This
                // block runs only when both the playlist and the service exist.
                if (Audioplayer_1589213923_9fb047c5f0.this.autoPlayTrack >= 0) {
                    Audioplayer_1589213923_9fb047c5f0.this.playTrack(Audioplayer_1589213923_9fb047c5f0.this.autoPlayTrack);
                    Audioplayer_1589213923_9fb047c5f0.this.autoPlayTrack = -1;
                    Audioplayer_1589213923_9fb047c5f0.this.autoLoadPending = false;
                } else if (Audioplayer_1589213923_9fb047c5f0.this.autoLoadPending) {
                    Audioplayer_1589213923_9fb047c5f0.this.playTrack(0);
                    Audioplayer_1589213923_9fb047c5f0.this.autoLoadPending = false;
                }
            }
            Audioplayer_1589213923_9fb047c5f0.this.updateModeIcons();
            // The sync starts only when the cache service is connected too, so whichever of the
            // two connections completes last is the one that starts it.
            Audioplayer_1589213923_9fb047c5f0.this.startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; audioService keeps its last value until onDestroy.
            Audioplayer_1589213923_9fb047c5f0.this.serviceBound = false;
        }
    };

    /**
     * AudioCache Service Connection
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The same ServiceBinder pattern as the audio service gives access to the cache
            // service instance.
            Audioplayer_1589213923_9fb047c5f0.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1589213923_9fb047c5f0.this.cacheServiceBound = true;
            // The cache service is pointed at audio_cache.dat and given this screen's own cache
            // file name through requestMergeAndDelete before any sync reads its entries.
            Audioplayer_1589213923_9fb047c5f0.this.audioCacheService.selectFile("audio_cache.dat");
            Audioplayer_1589213923_9fb047c5f0.this.audioCacheService.requestMergeAndDelete("Audioplayer_1589213923_9fb047c5f0_cache.dat");
            // Starts the sync when the audio service and playlist are also ready; otherwise
            // onServiceConnected or refreshPlaylistView starts it later.
            Audioplayer_1589213923_9fb047c5f0.this.startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Audioplayer_1589213923_9fb047c5f0.this.cacheServiceBound = false;
            Audioplayer_1589213923_9fb047c5f0.this.cacheCallback = null;
        }
    };
    
    // Toggles the current time label on and off while playback is paused.
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Does nothing while the time label has not been looked up yet.
            if (Audioplayer_1589213923_9fb047c5f0.this.currentTimeView != null) {
                if (Audioplayer_1589213923_9fb047c5f0.this.timeLabelVisible) {
                    Audioplayer_1589213923_9fb047c5f0.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Audioplayer_1589213923_9fb047c5f0.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                Audioplayer_1589213923_9fb047c5f0.this.timeLabelVisible = !Audioplayer_1589213923_9fb047c5f0.this.timeLabelVisible;
            }
        }
    });
    
    /**
     * Moves the seek bar and time label to the service's position once a second. Each run posts
     * the next one only while the service is playing, so pausing ends the chain and
     * updatePlayerControls starts a new one.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1589213923_9fb047c5f0.this.audioService != null) {
                if (Audioplayer_1589213923_9fb047c5f0.this.seekBar != null) {
                    final int position = Audioplayer_1589213923_9fb047c5f0.this.audioService.getCurrentPosition();
                    // A position of -1 gives progress -1, which the seek bar clamps to 0, and the
                    // label shows 0:00.
                    if (position != -1) {
                        Audioplayer_1589213923_9fb047c5f0.this.seekBar.setProgress(position);
                        Audioplayer_1589213923_9fb047c5f0.this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        Audioplayer_1589213923_9fb047c5f0.this.seekBar.setProgress(position);
                        Audioplayer_1589213923_9fb047c5f0.this.setCurrentTimeText("0:00");
                    }
                    if (Audioplayer_1589213923_9fb047c5f0.this.audioService.isPlaying()) {
                        Audioplayer_1589213923_9fb047c5f0.this.seekBar.postDelayed(Audioplayer_1589213923_9fb047c5f0.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Lower-cases the fixed type, so it yields audio_event.
     */
    private static String analyticsEventName() {
        final String type = "Audio";
        return type.toLowerCase() + "_event";
    }

    /**
     * Maps the three RingtoneManager type codes to their labels and throws
     * IllegalArgumentException for any other code.
     */
    private String getRingtoneTypeLabel(final int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                return this.getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
    }

    /**
     * Builds the share text for a track. Example: title "Song", album "A", no artist, year "1999"
     * gives "Song (A, 1999)", and a remote track gets " " plus its address appended. Without a
     * title the address alone is used, and with neither the text is empty. The text, possibly
     * empty, is then formatted into the listening_to string.
     */
    private String buildListeningText(final AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            final String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String playing = title;
                final String album = audioItem.album;
                final String artist = audioItem.artist;
                final String year = audioItem.year;
                boolean hasAlbum = false;
                if (album != null) {
                    final boolean albumNotEmpty = album.length() > 0;
                    hasAlbum = false;
                    if (albumNotEmpty) {
                        hasAlbum = true;
                    }
                }
                boolean hasArtist = false;
                if (artist != null) {
                    final boolean artistNotEmpty = artist.length() > 0;
                    hasArtist = false;
                    if (artistNotEmpty) {
                        hasArtist = true;
                    }
                }
                boolean hasYear = false;
                if (year != null) {
                    final boolean yearNotEmpty = year.length() > 0;
                    hasYear = false;
                    if (yearNotEmpty) {
                        hasYear = true;
                    }
                }
                // Details go in one pair of parentheses in the order album, artist, year, joined
                // by ", " and skipping absent ones; example: only artist "B" and year "2001" gives
                // "Song (B, 2001)".
                if (hasAlbum || hasArtist || hasYear) {
                    String withDetails = title + " (";
                    if (hasAlbum) {
                        withDetails += album;
                        if (hasArtist) {
                            withDetails = withDetails + ", " + artist;
                        }
                        if (hasYear) {
                            withDetails = withDetails + ", " + year;
                        }
                    } else if (hasArtist) {
                        withDetails += artist;
                        if (hasYear) {
                            withDetails = withDetails + ", " + year;
                        }
                    } else if (hasYear) {
                        withDetails += year;
                    }
                    playing = withDetails + ")";
                }
                // Remote tracks also carry their address, so whoever receives the text can open
                // the stream.
                if (audioItem.isRemote()) {
                    String prefix = playing;
                    if (playing.length() > 0) {
                        prefix = playing + " ";
                    }
                    playing = prefix + audioItem.uri;
                }
                text = playing;
            } else {
                final String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        return this.getString(R.string.listening_to, new Object[] { text });
    }

    /**
     * Works only once both the blink timer and the time label exist, and leaves the label visible
     * so a stop never strands it in the hidden phase.
     */
    private void stopBlinking() {
        if (this.blinkHelper != null && this.currentTimeView != null) {
            this.blinkHelper.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlink() {
        if (this.blinkHelper != null) {
            this.blinkHelper.start();
        }
    }

    /**
     * Looks up the seek bar if it is not cached yet, then shows position zero.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTimeText("0:00");
    }

    /**
     * Both modes come from getShuffleMode and getRepeatMode, which read the stored preferences
     * first.
     */
    private void updateModeIcons() {
        this.updateShuffleIcon(this.getShuffleMode());
        this.updateRepeatIcon(this.getRepeatMode());
    }

    /**
     * False when the cache service is unbound or the file name is null or empty. Otherwise the
     * file must exist.
     */
    private boolean isCachedFileAvailable(final String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(fileName).exists();
    }

    /**
     * Ringtone setting requires external storage to be mounted; setRingtoneFor checks this first.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the refresh item present, its action view is expanded at once and the pending flag
     * cleared. Without it, the flag is set so onCreateOptionsMenu starts the indicator once the
     * menu exists.
     */
    private void startRefreshProgress() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
            this.refreshProgressShown = false;
            return;
        }
        this.refreshProgressShown = true;
    }

    /**
     * A textColor of -1 means the primary colour is read from the toolbar_theme style's text
     * colour; with no such theme the primary colour keeps its previous value. The accent colour is
     * the theme's secondary text colour, with the primary colour passed as the fallback. Both are
     * then applied to each control in the bar.
     */
    private void applyToolbarTheme(int textColor) {
        if (textColor == -1) {
            final int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                textColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, themeId));
                this.primaryColor = textColor;
            }
        } else {
            this.primaryColor = textColor;
        }
        this.accentColor = this.primaryColor;
        final int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            this.accentColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, themeId), this.primaryColor);
        }
        final ImageView play = (ImageView) this.findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pause = (ImageView) this.findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView title = (TextView) this.findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(this.primaryColor);
        }
        final TextView time = (TextView) this.findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(this.primaryColor);
        }
        final ImageView prev = (ImageView) this.findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView next = (ImageView) this.findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView shuffle = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView repeat = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView total = (TextView) this.findViewById(R.id.time_total);
        if (total != null) {
            total.setTextColor(this.primaryColor);
        }
    }

    /**
     * Collapses the indicator if the item exists, and in every case drops any pending request to
     * start it.
     */
    private void stopRefreshProgress() {
        if (this.refreshItem != null) {
            MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.refreshProgressShown = false;
    }

    /**
     * A shared preferences file under a fixed name, holding the repeat and shuffle modes. It is
     * separate from getPreferences, which saveListState and restoreListIndex use for the list
     * position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Saves the first fully visible row, with NO_POSITION stored as 0, and the playlist's playback
     * state and current index. commit writes synchronously, so the values are on disk before
     * onPause returns.
     */
    private void saveListState() {
        if (this.layoutManager != null) {
            int firstPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstPosition == RecyclerView.NO_POSITION) {
                firstPosition = 0;
            }
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", firstPosition);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Sets the control bar from the service when it plays this playlist; otherwise the bar is
     * disabled and reset. The seek bar is looked up again on each call because onStop clears the
     * cached reference.
     */
    private void updatePlayerControls() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when it is unknown or still shows no_track, so
                    // text set from broadcasts is kept.
                    if (this.titleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getCurrentPosition();
                    String timeText;
                    // A position of -1 is shown as 0 and 0:00; a duration of -1 likewise gives a
                    // total of 0:00.
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        timeText = TimeFormatter.format(position);
                    } else {
                        this.seekBar.setProgress(0);
                        timeText = "0:00";
                    }
                    this.setCurrentTimeText(timeText);
                    final int duration = this.audioService.getDuration();
                    String totalTimeText;
                    if (duration != -1) {
                        totalTimeText = TimeFormatter.format(duration);
                    } else {
                        totalTimeText = "0:00";
                    }
                    this.setTotalTimeText(totalTimeText);
                    // Starts the once-a-second progress chain only while playing.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // The listener is set again on each call. A user drag seeks only when the service
                // plays this playlist, but the time label follows the drag in every case.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        if (fromUser && Audioplayer_1589213923_9fb047c5f0.this.audioService != null) {
                            if (Audioplayer_1589213923_9fb047c5f0.this.isPlayingThisPlaylist()) {
                                Audioplayer_1589213923_9fb047c5f0.this.audioService.seekTo(progress);
                            }
                            Audioplayer_1589213923_9fb047c5f0.this.setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                });
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.updatePlayPauseButtons(false);
                this.setCurrentTimeText("0:00");
                this.setTotalTimeText("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.stopBlinking();
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows exactly one of the two buttons: pause only when playing and the service holds this
     * playlist, play otherwise.
     */
    private void updatePlayPauseButtons(final boolean isPlaying) {
        final boolean showPause = isPlaying && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The text is stored even when the title view is missing, so later comparisons and the saved
     * state still see it.
     */
    private void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.titleView == null) {
            this.titleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(statusText);
        }
    }

    private void setCurrentTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Sequential uses the accent colour and shuffle the primary colour; the shuffle drawable is
     * set in the sequential and fallback cases.
     */
    private void updateShuffleIcon(final Playlist.ShuffleMode mode) {
        final ImageButton button = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.accentColor;
                    break;
                case SHUFFLE:
                    color = this.primaryColor;
                    break;
                default:
                    button.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Off shows the repeat icon in the accent colour, one track the repeat-one icon in the primary
     * colour, and all tracks the repeat icon in the primary colour.
     */
    private void updateRepeatIcon(final Playlist.RepeatMode mode) {
        final ImageView view = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (view != null) {
            int color;
            switch (mode) {
                case OFF:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.accentColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.primaryColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = this.primaryColor;
                    break;
                default:
                    view.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the service, the local playlist, the icon and the stored preference, in
     * that order; a toast appears only for a non-empty message, so menu callers that pass null get
     * none.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIcon(repeatMode);
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * A missing key yields OFF; a stored string that names no RepeatMode constant makes valueOf
     * throw IllegalArgumentException. The result is null only when getPrefs returns null.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        final SharedPreferences prefs = this.getPrefs();
        Playlist.RepeatMode mode = null;
        if (prefs != null) {
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * The stored value, or OFF, comes back whenever preferences are available, so the playlist and
     * service fallbacks apply only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.loadRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * The local playlist is set and, for shuffle, reshuffled. The service's playlist gets the same
     * mode but is shuffled only when there is no local playlist or hasSameOrder reports a
     * different order from the local one, so an unchanged order is not disturbed again. The icon,
     * the stored preference and the toast follow.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist playlist;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        } else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (this.playlist != null) {
                    if (!playlist.hasSameOrder(this.playlist)) {
                        playlist.shuffle();
                    }
                } else {
                    playlist.shuffle();
                }
            }
        }
        this.updateShuffleIcon(shuffleMode);
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * A missing key yields SEQUENTIAL; an unknown stored name makes valueOf throw
     * IllegalArgumentException, and null comes back only without preferences.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode mode = null;
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * As with getRepeatMode, the playlist and service fallbacks apply only when getPrefs returns
     * null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.loadShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls back to the row saved by saveListState, or to the top when none was saved.
     */
    private void restoreListIndex() {
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * The adapter must already exist and hold the track, and the service must be known, or nothing
     * is played. The playlist is handed to the service and a play intent carries the track index.
     * If the binding was lost, the same intent rebinds and onServiceConnected refreshes the
     * controls later; otherwise they are refreshed here.
     */
    private void playTrack(final int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        final AudioItem audioItem = adapter != null ? adapter.getItem(trackIndex) : null;
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startIndex = 0;
            this.audioService.setAutoStart(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);
            this.startService(intent);
            // Cleared so that updatePlayerControls looks the title view up again and may replace
            // the title.
            this.titleView = null;
            if (!this.serviceBound) {
                this.serviceBindPending = true;
                this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            this.updatePlayerControls();
        }
    }

    /**
     * From Android M on, writing system settings needs a separate grant; earlier versions allow it
     * without one.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE makes this
     * false.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * trackIndex is the playlist index and ringtoneType a ringtone type code (1, 2 or 4). Checks run in this order:
     * external storage, playlist, item, live stream, telephony. Telephony is required only for the
     * ringtone type.
     */
    private void setRingtoneFor(final int trackIndex, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem audioItem = null;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(trackIndex)) {
                    audioItem = this.playlist.getItem(trackIndex);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getRingtoneTypeLabel(ringtoneType) }), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!this.hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The service receives the item, the playlist's folder and the ringtone type;
                    // its outcome comes back as a broadcast to SetRingtoneReceiver.
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    this.startService(intent);
                    return;
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Reached only when external storage is not mounted.
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getRingtoneTypeLabel(ringtoneType) }), Toast.LENGTH_LONG).show();
    }

    /**
     * Remembers the request, then asks the user. OK opens the system write-settings screen for
     * this package with request code 50, and onActivityResult goes on from there; Cancel, any
     * other button or dismissing the dialog clears the pending request.
     */
    private void requestSettingsPermissionFor(final int pendingType, final int pendingTrackIndex) {
        this.pendingType = pendingType;
        this.pendingTrackIndex = pendingTrackIndex;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Audioplayer_1589213923_9fb047c5f0.this.pendingType = -1;
                        Audioplayer_1589213923_9fb047c5f0.this.pendingTrackIndex = -1;
                        return;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                        Audioplayer_1589213923_9fb047c5f0.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        Audioplayer_1589213923_9fb047c5f0.this.pendingType = -1;
                        Audioplayer_1589213923_9fb047c5f0.this.pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Audioplayer_1589213923_9fb047c5f0.this.pendingType = -1;
                Audioplayer_1589213923_9fb047c5f0.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Three outcomes: a rationale dialog whose OK asks the system, a direct system request, or,
     * when the permission is already held, setting the sound at once. The type doubles as the
     * request code, so onRequestPermissionsResult can map 1, 2 and 3 back to ringtone,
     * notification and alarm.
     */
    private void requestStoragePermissionFor(final int pendingType, final int pendingTrackIndex) {
        this.pendingType = pendingType;
        this.pendingTrackIndex = pendingTrackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Audioplayer_1589213923_9fb047c5f0.this.pendingType = -1;
                                Audioplayer_1589213923_9fb047c5f0.this.pendingTrackIndex = -1;
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Audioplayer_1589213923_9fb047c5f0.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Audioplayer_1589213923_9fb047c5f0.this.pendingType);
                                return;
                            }
                            default: {
                                Audioplayer_1589213923_9fb047c5f0.this.pendingType = -1;
                                Audioplayer_1589213923_9fb047c5f0.this.pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audioplayer_1589213923_9fb047c5f0.this.pendingType = -1;
                        Audioplayer_1589213923_9fb047c5f0.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // No rationale to show, so the system permission dialog is requested directly.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingType);
            return;
        }
        // Permission already held: types 1, 2 and 3 map to ringtone, notification and alarm, and
        // the pending request is cleared because nothing waits for a result.
        switch (pendingType) {
            case 1:
                this.setRingtoneFor(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                this.setRingtoneFor(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                this.setRingtoneFor(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * The same click listener serves both buttons and tells them apart by the which argument.
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * maxAge is in milliseconds and is passed to the manager with the playlist file name; callers
     * use 86400000 (24 × 60 × 60 × 1000, one day) or 0 while track info is being shown.
     */
    private void startPlaylistLoad(final long maxAge) {
        final Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.action.LOAD", null, this, Audioplayer_1589213923_9fb047c5f0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589213923_9fb047c5f0_playlist.json");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * True only when both exist and the service's playlist matches this screen's one.
     */
    private boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Hands a newly loaded playlist to the service while keeping its place. If the service holds a
     * playlist equal to the current one, only the playback state is copied. If it holds one that
     * does not match the new list, the service is left untouched. Otherwise the service's current
     * track is found in the new list and made current there; example: the service plays a track
     * that now sits at index 2, so index 2 becomes current. A service with no playlist simply
     * receives the new one.
     */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                if (!current.isEqualTo(this.playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service's index is kept only while it still points at the item being
                    // played; otherwise the item is searched for, first as the same item and then
                    // by address.
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem audioItem = this.audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playbackState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startIndex = 0;
        }
    }

    /**
     * Negative positions are ignored.
     */
    @Override
    public final void onItemClick(final int position) {
        if (position < 0) {
            return;
        }
        this.playTrack(position);
        analyticsEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Each entry's item id is the row position, so onContextItemSelected knows the track, and the
     * group id names the action: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share. Track
     * info is offered only when the item exists, and the ringtone entry also needs telephony.
     */
    @Override
    public final void onCreateItemContextMenu(final ContextMenu menu, final int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Request code 50 is the return from the write-settings screen: with the grant and a pending
     * request the storage step follows, without it the request is dropped.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingType != -1 && this.pendingTrackIndex != -1) {
                    this.requestStoragePermissionFor(this.pendingType, this.pendingTrackIndex);
                }
            } else {
                this.pendingType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play hands the playlist to the service and plays its current index,
     * or 0 without a playlist. When the service is not on this playlist, previous and next only
     * move the local selection and redraw the rows.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startIndex = 0;
                final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                int trackIndex;
                if (this.playlist != null) {
                    trackIndex = this.playlist.getCurrentIndex();
                } else {
                    trackIndex = 0;
                }
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                this.startService(intent);
                analyticsEventName();
                this.getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.previous();
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // Shuffle toggles between sequential and shuffle, showing a toast for the new state.
            if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode mode;
                String message;
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    mode = Playlist.ShuffleMode.SHUFFLE;
                    message = this.getString(R.string.audio_shuffle_is_on);
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                    message = this.getString(R.string.audio_shuffle_is_off);
                }
                this.setShuffleMode(mode, message);
                return;
            }
            if (id != R.id.indicator_repeat) {
                return;
            }
            // Repeat cycles off, one track, all tracks, then off again.
            switch (this.getRepeatMode()) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1589213923_9fb047c5f0_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared ParentChecker with the key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Item ids carry the row position and group ids the action; an item id of -1 goes to the
     * superclass unchanged. Each handled group returns true even when its checks stop it from
     * acting.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        final int groupId = menuItem.getGroupId();
        // Stores the track and shows the progress dialog; onPrepareDialog then starts the lookup
        // for that track.
        if (groupId == 6) {
            if (this.playlist != null) {
                final AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem != null) {
                    this.pendingInfoItem = audioItem;
                    this.showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // Groups 1 to 3 first get the write-settings grant if it is missing, then the storage
            // permission, and only then set the sound.
            case 1:
                if (this.ringtoneAllowed) {
                    if (this.canWriteSettings()) {
                        this.requestStoragePermissionFor(1, itemId);
                    } else {
                        this.requestSettingsPermissionFor(1, itemId);
                    }
                }
                return true;
            case 2:
                if (this.notificationSoundAllowed) {
                    if (this.canWriteSettings()) {
                        this.requestStoragePermissionFor(2, itemId);
                    } else {
                        this.requestSettingsPermissionFor(2, itemId);
                    }
                }
                return true;
            case 3:
                if (this.alarmSoundAllowed) {
                    if (this.canWriteSettings()) {
                        this.requestStoragePermissionFor(3, itemId);
                    } else {
                        this.requestSettingsPermissionFor(3, itemId);
                    }
                }
                return true;
            // The text comes from buildListeningText, with the app label formatted into
            // listening_to when it is empty.
            case 4:
                if (this.shareAllowed) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        final AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            String shareText = this.buildListeningText(audioItem);
                            if (shareText.length() == 0) {
                                shareText = this.getString(R.string.listening_to, new Object[] { AppColors.getLabel(this, this.appLabelResId) });
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                return true;
            // Downloads the track and plays it afterwards. A PendingIntent for an AudioService
            // play carries the track index, playlist id, manager prefix, title and a second
            // PendingIntent that reloads the playlist file. Each gets its own request code from
            // RequestCodes.next so they stay distinct. The download goes through the bound cache
            // service, or an intent to AudioCacheService when it is not bound.
            case 11:
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        final int requestCode = RequestCodes.next();
                        final Playlist playlist = this.playlist;
                        final String title = audioItem.title;
                        final Intent playIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589213923_9fb047c5f0_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
                        }
                        final Intent loadIntent = Audioplayer_1589213923_9fb047c5f0_PlaylistManager.createLoadIntent(this, "Audioplayer_1589213923_9fb047c5f0_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));
                        final PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, PendingIntent.FLAG_IMMUTABLE);
                        if (pendingIntent != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadWithOptions(audioItem.uri, false, true, pendingIntent);
                            } else {
                                final Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", pendingIntent);
                                this.startService(downloadIntent);
                            }
                            analyticsEventName();
                            this.getActivityTitleForAnalytics();
                            return true;
                        }
                        // Reached only when getService returns no PendingIntent.
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            // Download only, for cacheable tracks that are not live streams; without the bound
            // cache service the request goes to AudioCacheService by intent.
            case 12:
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        if (this.audioCacheService == null) {
                            final Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                            this.startService(downloadIntent);
                            return true;
                        }
                        this.audioCacheService.downloadFile(audioItem.uri);
                    }
                }
                return true;
            // Cancelling needs the bound cache service; without it the action does nothing.
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                return true;
            case 14:
            case 15:
                this.playTrack(itemId);
                analyticsEventName();
                this.getActivityTitleForAnalytics();
                return true;
            // Pause and stop apply only when the selected row is the current track of the playlist
            // the service plays.
            case 16:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setAutoStart(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                return true;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setAutoStart(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                return true;
            // Rewinds: the current track of the service's playlist is sought to 0, and the cache
            // entry for the track's address is given 0 through setItemInt. Other tracks only get
            // the cache value, and the rows are redrawn when either path acted.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        this.audioService.startIndex = 0;
                        this.audioService.setAutoStart(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemInt(this.playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setItemInt(this.playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            // Deletes the cached copy, through the bound cache service or by intent when it is not
            // bound.
            case 19:
                if (this.playlist != null) {
                    final AudioItem audioItem = this.playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (this.audioCacheService == null) {
                            final Intent deleteIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                            this.startService(deleteIntent);
                            return true;
                        }
                        this.audioCacheService.deleteCachedFile(audioItem.uri);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // The steps below need the content view from super: they inflate the control bar into its
        // stub, wire the buttons, create the list, restore saved state and then decide where the
        // playlist comes from.
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1589213923_9fb047c5f0_activity_title);
        final ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        final ImageButton repeatButton = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        (this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler)).setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Keeps a label resource that is already set; -1 means the default is taken.
        if (this.appLabelResId == -1) {
            this.appLabelResId = AppColors.getDefault(this);
        }
        boolean trackInfoPending = false;
        // Restores what onSaveInstanceState stored under the same keys; a saved lookup item means
        // a track info lookup was still pending.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.pendingInfoItem != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshProgressShown = bundle.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = this.getIntent();
        // The autoplay track is read only on a fresh start, so recreating the screen does not
        // start the same track again.
        if (intent != null && bundle == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoLoadPending = false;
        // When the manager is idle, an expandable playlist is loaded from its file, and any other
        // one is built at once from the resource arrays. When the manager is busy, only the flags
        // are restored and the result arrives later by broadcast.
        if (!Audioplayer_1589213923_9fb047c5f0_PlaylistManager.isBusyLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589213923_9fb047c5f0_track_types, R.array.Audioplayer_1589213923_9fb047c5f0_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                long maxAge;
                // While track info is shown or pending, maxAge is 0; otherwise a saved playlist up
                // to one day old is accepted.
                if (this.showingTrackInfo || trackInfoPending) {
                    maxAge = 0L;
                } else {
                    maxAge = 86400000L;
                }
                this.startPlaylistLoad(maxAge);
            } else {
                // The key, source, modes and id set here match those used by expandPlaylist, so
                // both paths produce playlists built the same way.
                final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.key = "Audioplayer_1589213923_9fb047c5f0/playlist_13";
                final Playlist.PlaylistExpander loaded = builder.fromResources(this, R.array.Audioplayer_1589213923_9fb047c5f0_track_files, R.array.Audioplayer_1589213923_9fb047c5f0_track_titles, R.array.Audioplayer_1589213923_9fb047c5f0_track_descriptions, R.array.Audioplayer_1589213923_9fb047c5f0_track_types);
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = this.getShuffleMode();
                loaded.repeatMode = this.getRepeatMode();
                loaded.id = this.getClass().getName();
                this.playlist = loaded.build();
                this.refreshPlaylistView();
            }
        } else {
            if (bundle == null) {
                // Only on a fresh start, since a recreated screen already restored these flags
                // from the bundle.
                this.refreshNeeded = (this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589213923_9fb047c5f0_track_types, R.array.Audioplayer_1589213923_9fb047c5f0_track_files));
            }
            if (Audioplayer_1589213923_9fb047c5f0_PlaylistManager.isExpanding(this)) {
                this.startRefreshProgress();
            }
        }
        // Makes the volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        final Display defaultDisplay = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // Reads the colours from the toolbar theme now; onToolbarSwatchReady may apply different
        // ones later.
        this.applyToolbarTheme(-1);
    }

    /**
     * Dialog 2 shows the track info and clears showingTrackInfo on OK or cancel. Dialog 3 is the
     * indeterminate progress dialog; cancelling it cancels the running lookup and removes the
     * dialog so the next request builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        Audioplayer_1589213923_9fb047c5f0.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audioplayer_1589213923_9fb047c5f0.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        if (Audioplayer_1589213923_9fb047c5f0.this.infoTask != null) {
                            Audioplayer_1589213923_9fb047c5f0.this.infoTask.cancel(true);
                            Audioplayer_1589213923_9fb047c5f0.this.infoTask = null;
                            Audioplayer_1589213923_9fb047c5f0.this.pendingInfoItem = null;
                            Audioplayer_1589213923_9fb047c5f0.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Keeps the share item only when it belongs on the action bar and the refresh item only when a
     * refresh is possible. A progress indicator requested before the menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareOnActionBar) {
            final MenuItem item = menu.findItem(R.id.share);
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
        if (this.refreshNeeded) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshProgressShown) {
                this.startRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running lookup and drops the service reference before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Returns true for handled items; anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            // The list position is saved before expanding, so restoreListIndex can scroll back
            // once the new playlist arrives.
            case R.id.refresh: {
                this.saveListState();
                this.expandPlaylist();
                analyticsEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            // The repeat entries act only when a playlist exists.
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            }
            case R.id.share: {
                String shareText = "";
                // With a track in the service, the text is its now-playing text, unless that is
                // empty or no_track, plus the address for remote tracks. Otherwise the playlist's
                // current track is used, and the app label is the last fallback.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    final String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        shareText = this.getString(R.string.listening_to, new Object[] { nowPlaying });
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    shareText = this.buildListeningText(this.playlist.getCurrentItem());
                }
                String text = shareText;
                if (shareText.length() == 0) {
                    text = this.getString(R.string.listening_to, new Object[] { AppColors.getLabel(this, this.appLabelResId) });
                }
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                this.startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * The list position is saved on every pause, so it survives the screen being left.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.saveListState();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 fills each section and hides its heading, line and text when the value is empty;
     * the description's scroll position is restored in a posted runnable, after the text is laid
     * out. Dialog 3 chooses and starts the lookup for pendingInfoItem.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String text;
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        text = this.trackInfoTitle;
                    } else {
                        text = this.getString(R.string.track_has_no_title);
                    }
                    titleText.setText(text);
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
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
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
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
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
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
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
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
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1589213923_9fb047c5f0.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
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
        } else if (id == 3) {
            final AudioItem item = this.pendingInfoItem;
            if (item != null) {
                // A live stream gets a stream lookup unless its address equals lastBadHtml; then
                // the dialog is shown with an empty result.
                if (item.type.isLiveStream()) {
                    if (this.isNewHtml(item.uri)) {
                        this.pendingInfoItem = item;
                        final StreamInfoTask streamTask = new StreamInfoTask(new TrackLoadListener(this, item));
                        this.infoTask = streamTask;
                        streamTask.execute(new String[] { item.uri });
                        return;
                    }
                    this.loadTrackInfo(item, TrackResult.empty());
                    return;
                }
                this.pendingInfoItem = item;
                // Non-stream tracks report back through the callback created for this item.
                final InfoCallback callback = new Audioplayer_1589213923_9fb047c5f0_InfoCallback(this, item);
                if (item.isAsset()) {
                    final AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                    this.infoTask = assetInfoTask;
                    try {
                        final String uri = item.uri;
                        final String folder = this.playlist != null ? this.playlist.folder : null;
                        // Example: folder "music" and address "a.mp3" give "music/a.mp3"; a null
                        // or empty folder leaves "a.mp3".
                        final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        return;
                    } catch (IOException ex) {
                        // When the asset cannot be opened, the lookup is dropped and
                        // ShowTrackInfoTask is posted for the item instead.
                        ex.printStackTrace();
                        this.infoTask = null;
                        this.pendingInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new ShowTrackInfoTask(this, item));
                        }
                        return;
                    }
                }
                // Any other track is looked up by its address.
                final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                this.infoTask = remoteInfoTask;
                remoteInfoTask.execute(new String[] { item.uri });
                return;
            }
            // With no item to fetch, removal and the failure message are posted so they happen
            // after onPrepareDialog returns.
            if (this.handler != null) {
                this.handler.post(new TrackInfoFailureTask(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes, each read with
     * preferences first.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            final SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                final MenuItem checkedItem = shuffleMenu.findItem((this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                final Playlist.RepeatMode repeatMode = this.getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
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
                final MenuItem checkedItem = repeatMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 come from requestStoragePermissionFor; on a grant the pending track's
     * sound is set, and on a denial nothing happens. The pending request is cleared afterwards
     * whatever the code.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtoneFor(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtoneFor(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtoneFor(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        this.pendingType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * For an expandable playlist, ads are refreshed and the manager's status decides what happens:
     * EXPANDED starts a new expansion, and SAVED loads the saved file with a one-day max age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status = Audioplayer_1589213923_9fb047c5f0_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                this.startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is retained across the configuration change.
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate restores. The scroll offset is read from the view only while the
     * info dialog is showing; otherwise the last stored value is not written.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshProgressShown);
        bundle.putBoolean("NeedRefreshAction", this.refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is read again on each start.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Binds only when neither bound nor already binding; the START action and player type 0 go
        // with the bind intent.
        if (!this.serviceBound && !this.serviceBindPending) {
            this.serviceBindPending = true;
            final Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the audio service, and unbound with it in onStop.
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        // Each receiver is created and registered only when none exists, and onStop unregisters it
        // and clears the field, so each is registered once per start.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        if (this.cacheReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new AudioCacheServiceReceiver();
            this.broadcastManager.registerReceiver(this.cacheReceiver, intentFilter);
        }
        // The service may not be connected yet, in which case the bar shows the idle state until
        // onServiceConnected refreshes it.
        this.updatePlayerControls();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is written to its file unless the manager is already saving.
        if (this.playlistExpandable && !Audioplayer_1589213923_9fb047c5f0_PlaylistManager.isBusySaving(this)) {
            this.savePlaylist();
        }
        // Cancelling here and clearing the field lets the next start run a fresh sync.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Unbinds when a binding exists or is on its way, so a connection that had not completed
        // is released too.
        if (this.serviceBound || this.serviceBindPending) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.serviceBindPending = false;
        }
        this.unbindService(this.cacheConnection);
        this.cacheServiceBound = false;
        this.audioCacheService = null;
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        if (this.cacheReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        // stopBlinking stops the pause blink, which onServiceConnected restarts if paused.
        this.stopBlinking();
        // Cleared so the next start looks them up again.
        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Ends the pending lookup at once, then posts the display: the progress dialog is removed, the
     * fields are filled, the scroll is reset and the info dialog is shown. Posting makes these
     * steps run on the handler's thread after the caller returns.
     */
    void loadTrackInfo(final AudioItem audioItem, final TrackResult trackResult) {
        this.clearTrackInfo();
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1589213923_9fb047c5f0.this.removeDialog(3);
                    Audioplayer_1589213923_9fb047c5f0.this.applyTrackInfo(audioItem, trackResult);
                    Audioplayer_1589213923_9fb047c5f0.this.resetTrackInfoScroll();
                    Audioplayer_1589213923_9fb047c5f0.this.showingTrackInfo = true;
                    Audioplayer_1589213923_9fb047c5f0.this.showDialog(2);
                    Audioplayer_1589213923_9fb047c5f0.this.isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Example with a stream result: the title becomes the item title, two line separators and the
     * song title, and the stream block has five lines: status, current and unique listeners, peak,
     * maximum and bitrate. A status of 0 reads offline. Without a result only the item title is
     * used and the block is empty. Artist, album and year are cleared, and the description comes
     * from the item.
     */
    private void applyTrackInfo(final AudioItem audioItem, final TrackResult trackResult) {
        String trackInfoShoutcast;
        // TrackResult.empty() is compared by identity, so only that exact object counts as no
        // result.
        if (trackResult != null && trackResult != TrackResult.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            if (trackResult.getSongTitle().length() > 0) {
                this.trackInfoTitle = audioItem.title + lineSeparator + lineSeparator + trackResult.getSongTitle();
            } else {
                this.trackInfoTitle = audioItem.title;
            }
            int statusResId;
            if (trackResult.status != 0) {
                statusResId = R.string.metadata_status_online;
            } else {
                statusResId = R.string.metadata_status_offline;
            }
            trackInfoShoutcast = this.getString(statusResId) + lineSeparator
                    + this.getString(R.string.metadata_current_listeners, new Object[] { trackResult.currentListeners, trackResult.uniqueListeners }) + lineSeparator
                    + this.getString(R.string.metadata_peak_listeners, new Object[] { trackResult.peakListeners }) + lineSeparator
                    + this.getString(R.string.metadata_max_listeners, new Object[] { trackResult.maxListeners }) + lineSeparator
                    + this.getString(R.string.metadata_bitrate, new Object[] { trackResult.bitrate });
        } else {
            this.trackInfoTitle = audioItem.title;
            trackInfoShoutcast = "";
        }
        this.trackInfoShoutcast = trackInfoShoutcast;
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.description;
    }

    /**
     * The lookup is over: no task is pending and no item is being looked up.
     */
    void clearTrackInfo() {
        this.infoTask = null;
        this.pendingInfoItem = null;
    }

    void resetTrackInfoScroll() {
        this.trackInfoScrollY = 0;
    }

    /**
     * Empty or null text shows nothing; otherwise the one reused toast gets the new text.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * False for a null address; otherwise true unless the address equals lastBadHtml.
     */
    private boolean isNewHtml(final String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    /**
     * The intent carries only the file name; the playlist itself is handed over through the
     * manager's static setCurrentPlaylist before the service starts.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.action.SAVE", null, this, Audioplayer_1589213923_9fb047c5f0_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589213923_9fb047c5f0_playlist.json");
        Audioplayer_1589213923_9fb047c5f0_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Hands the manager a playlist built without tracks together with the ids of the four resource
     * arrays, asking it to expand them and save the result to the playlist file. The refresh
     * indicator runs until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast arrives.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1589213923_9fb047c5f0_PlaylistManager.class);
        final Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
        playlistBuilder.key = "Audioplayer_1589213923_9fb047c5f0/playlist_13";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = this.getShuffleMode();
        playlistBuilder.repeatMode = this.getRepeatMode();
        playlistBuilder.id = this.getClass().getName();
        Audioplayer_1589213923_9fb047c5f0_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589213923_9fb047c5f0_track_files);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589213923_9fb047c5f0_track_titles);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589213923_9fb047c5f0_track_descriptions);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589213923_9fb047c5f0_track_types);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589213923_9fb047c5f0_playlist.json");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshProgress();
    }

    /**
     * Creates the adapter on the first call and swaps its playlist afterwards, then restores the
     * scroll position and starts the cache sync. Pending autoplay runs only when the service is
     * stopped, or paused on a different playlist; example: autoPlayTrack 3 with the service paused
     * on this same playlist plays nothing, yet the request is still cleared.
     */
    private void refreshPlaylistView() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1589213923_9fb047c5f0));
        } else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListIndex();
        this.startCacheSync();
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrack >= 0) {
                final boolean same = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !same)) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                // With no autoplay of either kind pending, there is nothing more to do.
                if (!this.autoLoadPending) {
                    return;
                }
                final boolean same = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !same)) {
                    this.playTrack(0);
                }
            }
            this.autoLoadPending = false;
        }
    }

    /**
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync() {
        if (this.cacheSyncTask == null && this.audioService != null && this.audioCacheService != null && this.playlist != null) {
            this.cacheSyncTask = new CacheSyncTask();
            this.cacheSyncTask.activity = this;
            this.cacheSyncTask.execute();
        }
    }

    /**
     * A swatch background of -1 leaves the control bar's background as it is; the text colour is
     * applied in every case.
     */
    @Override
    protected void onToolbarSwatchReady(final int bgColor, final int textColor) {
        if (bgColor != -1) {
            this.toolbarColor = bgColor;
            final LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyToolbarTheme(textColor);
    }

    /**
     * Registered for the ringtone service's RINGTONE_SET and ERROR broadcasts while the screen is
     * started.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to the playlist manager's results: a loaded or expanded playlist replaces the current
     * one, a missing file triggers an expansion, and an expansion error stops the refresh
     * indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced, so it compares the service's playlist
                // with the old local one: false without a service or when the service holds a
                // different playlist, true when it holds none or a matching one.
                boolean updateService = true;
                if (Audioplayer_1589213923_9fb047c5f0.this.audioService == null || Audioplayer_1589213923_9fb047c5f0.this.audioService.getPlaylist() != null
                        && !Audioplayer_1589213923_9fb047c5f0.this.audioService.getPlaylist().matches(Audioplayer_1589213923_9fb047c5f0.this.playlist)) {
                    updateService = false;
                }
                // The stored modes override whatever the loaded playlist carried.
                final Playlist.RepeatMode repeatMode = Audioplayer_1589213923_9fb047c5f0.this.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Audioplayer_1589213923_9fb047c5f0.this.getShuffleMode();
                final Playlist loaded = Audioplayer_1589213923_9fb047c5f0_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Audioplayer_1589213923_9fb047c5f0.this.playlist = loaded;
                    Audioplayer_1589213923_9fb047c5f0.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1589213923_9fb047c5f0.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1589213923_9fb047c5f0.this.syncServicePlaylist(Audioplayer_1589213923_9fb047c5f0.this.playlist);
                    Audioplayer_1589213923_9fb047c5f0.this.refreshPlaylistView();
                    Audioplayer_1589213923_9fb047c5f0.this.updateModeIcons();
                    // The loaded playlist is written back to its file.
                    Audioplayer_1589213923_9fb047c5f0.this.savePlaylist();
                    if (updateService) {
                        Audioplayer_1589213923_9fb047c5f0.this.audioService.setPlaylist(Audioplayer_1589213923_9fb047c5f0.this.playlist);
                        Audioplayer_1589213923_9fb047c5f0.this.audioService.startIndex = 0;
                    }
                    Audioplayer_1589213923_9fb047c5f0.this.updatePlayerControls();
                    if (Audioplayer_1589213923_9fb047c5f0.this.audioService != null && Audioplayer_1589213923_9fb047c5f0.this.isPlayingThisPlaylist()
                            && Audioplayer_1589213923_9fb047c5f0.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1589213923_9fb047c5f0.this.startBlink();
                    }
                }
                return;
            }
            // No saved file could be used, so the playlist is expanded from the resource arrays
            // instead.
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1589213923_9fb047c5f0.this.expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = true;
                if (Audioplayer_1589213923_9fb047c5f0.this.audioService == null || Audioplayer_1589213923_9fb047c5f0.this.audioService.getPlaylist() != null
                        && !Audioplayer_1589213923_9fb047c5f0.this.audioService.getPlaylist().matches(Audioplayer_1589213923_9fb047c5f0.this.playlist)) {
                    updateService = false;
                }
                final Playlist.RepeatMode repeatMode = Audioplayer_1589213923_9fb047c5f0.this.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Audioplayer_1589213923_9fb047c5f0.this.getShuffleMode();
                final Playlist expanded = Audioplayer_1589213923_9fb047c5f0_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    Audioplayer_1589213923_9fb047c5f0.this.playlist = expanded;
                    Audioplayer_1589213923_9fb047c5f0.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1589213923_9fb047c5f0.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1589213923_9fb047c5f0.this.syncServicePlaylist(Audioplayer_1589213923_9fb047c5f0.this.playlist);
                    Audioplayer_1589213923_9fb047c5f0.this.refreshPlaylistView();
                    Audioplayer_1589213923_9fb047c5f0.this.updateModeIcons();
                    if (updateService) {
                        Audioplayer_1589213923_9fb047c5f0.this.audioService.setPlaylist(Audioplayer_1589213923_9fb047c5f0.this.playlist);
                        Audioplayer_1589213923_9fb047c5f0.this.audioService.startIndex = 0;
                    }
                }
                // The indicator stops even when the manager had no playlist to hand over.
                Audioplayer_1589213923_9fb047c5f0.this.stopRefreshProgress();
                return;
            }
            // PLAYLIST_SAVED is ignored; for ERROR only the ERROR_EXPANDING status stops the
            // indicator. A status name that is no PlaylistStatus constant makes valueOf throw.
            if (!"com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev529041.app730842.Audioplayer_1589213923_9fb047c5f0.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusName = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            Audioplayer_1589213923_9fb047c5f0.this.stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A track's cache state changed, so the rows are redrawn.
            final RecyclerView.Adapter adapter = Audioplayer_1589213923_9fb047c5f0.this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Every broadcast is ignored unless the service plays this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Audioplayer_1589213923_9fb047c5f0.this.isPlayingThisPlaylist()) {
                return;
            }
            // Preparing shows the now-playing text with the pause button and a zeroed bar; Stopped
            // resets the bar and blanks the title unless it reads no_track; Playing refreshes
            // every control; Paused shows the play button and starts the blink. Every state change
            // then redraws the rows.
            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (Audioplayer_1589213923_9fb047c5f0.this.audioService != null) {
                            Audioplayer_1589213923_9fb047c5f0.this.setTrackTitle(Audioplayer_1589213923_9fb047c5f0.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1589213923_9fb047c5f0.this.updatePlayPauseButtons(true);
                        Audioplayer_1589213923_9fb047c5f0.this.stopBlinking();
                        if (Audioplayer_1589213923_9fb047c5f0.this.seekBar != null) {
                            Audioplayer_1589213923_9fb047c5f0.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1589213923_9fb047c5f0.this.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped: {
                        Audioplayer_1589213923_9fb047c5f0.this.resetSeekBar();
                        Audioplayer_1589213923_9fb047c5f0.this.updatePlayPauseButtons(false);
                        Audioplayer_1589213923_9fb047c5f0.this.stopBlinking();
                        if (Audioplayer_1589213923_9fb047c5f0.this.statusText != null && !Audioplayer_1589213923_9fb047c5f0.this.statusText.equals(Audioplayer_1589213923_9fb047c5f0.this.getString(R.string.no_track))) {
                            Audioplayer_1589213923_9fb047c5f0.this.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        Audioplayer_1589213923_9fb047c5f0.this.updatePlayerControls();
                        Audioplayer_1589213923_9fb047c5f0.this.updatePlayPauseButtons(true);
                        Audioplayer_1589213923_9fb047c5f0.this.stopBlinking();
                        break;
                    }
                    case Paused: {
                        Audioplayer_1589213923_9fb047c5f0.this.updatePlayPauseButtons(false);
                        Audioplayer_1589213923_9fb047c5f0.this.startBlink();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                final RecyclerView.Adapter adapter = Audioplayer_1589213923_9fb047c5f0.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The position extra defaults to 0 when absent.
            if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1589213923_9fb047c5f0.this.seekBar != null) {
                    final int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
                    Audioplayer_1589213923_9fb047c5f0.this.seekBar.setProgress(position);
                    Audioplayer_1589213923_9fb047c5f0.this.setCurrentTimeText(TimeFormatter.format(position));
                }
                return;
            }
            // An empty text shows no_track. While the service is stopped and the title is
            // something other than no_track, the title is blanked instead.
            if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = Audioplayer_1589213923_9fb047c5f0.this.getString(R.string.no_track);
                }
                else if (Audioplayer_1589213923_9fb047c5f0.this.audioService != null && Audioplayer_1589213923_9fb047c5f0.this.audioService.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1589213923_9fb047c5f0.this.statusText != null && !Audioplayer_1589213923_9fb047c5f0.this.statusText.equals(Audioplayer_1589213923_9fb047c5f0.this.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                Audioplayer_1589213923_9fb047c5f0.this.setTrackTitle(nowPlaying);
                return;
            }
            // TRACK_CHANGED is ignored; an ERROR with a message shows it in place of the title.
            if (!"com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
                final String errorMsg = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    Audioplayer_1589213923_9fb047c5f0.this.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
