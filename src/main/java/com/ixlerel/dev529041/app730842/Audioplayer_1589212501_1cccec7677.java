/*
 * Shows a list of audio tracks, plays them through a bound AudioService and shows each track's
 * download state through a bound AudioCacheService. onStart binds both services and registers four
 * local broadcast receivers, and onStop unbinds and unregisters them. The playlist is either built
 * at once from resource arrays or loaded and expanded by the PlaylistManager service, which
 * reports back by broadcast. The result goes to the list adapter and to the player. The playlist
 * field is shared by the click handlers, both service connections, the receivers and the
 * background CacheSyncTask, and most actions first check whether the service holds a playlist that
 * matches it. Track-info dialogs, setting a track as a ringtone through permission round-trips,
 * and shuffle and repeat modes stored in preferences all build on that shared state.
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
 * Serves as the click listener for the inline player buttons and as both the row-click and the
 * context-menu listener of the playlist adapter; showPlaylist passes this activity to the adapter
 * for all three roles.
 */
public class Audioplayer_1589212501_1cccec7677 extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Shared by every instance; only isParentReachable uses it, to test reachability with the
     * "material" key.
     */
    private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();

    /**
     * Set from the binder when AudioService connects and cleared in onDestroy. Clicks, broadcasts
     * and menu actions can arrive before the bind completes, so nearly every use checks it for
     * null.
     */
    private AudioService audioService;
    private static boolean firstRun = true;
    private int toolbarSwatchColor;
    private boolean cacheServiceBound;
    /**
     * Set when the cache service connects and cleared in onStop. While it is null, the download,
     * delete and download-then-play actions send intents to AudioCacheService instead of calling
     * it directly, and the cancel and rewind actions do nothing.
     */
    private AudioCacheService audioCacheService;
    /**
     * Holds the text last written to the track title view, even when the view is missing.
     * updateControls and the service receiver compare it with the no_track string to decide
     * whether to overwrite it, and it is saved across recreation.
     */
    private String statusText;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Non-null from the moment a sync starts until onStop cancels it, so startCacheSync runs at
     * most one reconciliation per start of the screen, whichever connection or playlist event
     * comes last.
     */
    private Audioplayer_1589212501_1cccec7677.CacheSyncTask cacheSyncTask;

    /**
     * Inflated once for dialog 2 and reused. onPrepareDialog fills it, and onSaveInstanceState
     * reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the description area. It is saved and restored with the instance,
     * reset to 0 whenever new info is shown, and applied in a posted runnable once the dialog has
     * laid out.
     */
    int trackInfoScrollY;
    /**
     * These six strings fill the sections of the track-info dialog. An empty or null string hides
     * its section in onPrepareDialog, and all six are saved across recreation so a reopened dialog
     * shows the same text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The row whose info is being fetched for progress dialog 3. It is saved as a Parcelable, so a
     * lookup interrupted by recreation counts as in progress in onCreate. It is cleared when the
     * lookup ends, is cancelled or the screen is destroyed.
     */
    AudioItem pendingTrackItem;

    /**
     * The running background lookup for dialog 3. Cancelling the progress dialog or destroying the
     * screen cancels it with interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * When a live stream's uri equals this value, dialog 3 skips the network lookup and shows an
     * empty result. It is saved under "LastBad7Html" so the rule survives recreation.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources need the PlaylistManager to expand them. It then decides
     * whether the playlist is loaded at start, saved in onStop and reloaded or re-expanded in
     * onRestart.
     */
    private boolean playlistExpandable;
    private boolean autoPlayFirst;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The menu's refresh item, which exists only after onCreateOptionsMenu and only while
     * needRefreshAction is true. refreshPending records a spinner request made before the item
     * existed, and onCreateOptionsMenu replays it.
     */
    private MenuItem refreshItem;
    private boolean refreshPending;
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is open; its OK button and its cancel listener clear it.
     * When it is restored as true, onCreate loads the playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;

    /**
     * The list shown on screen. Service code compares it with the service's own playlist through
     * matches and isPlaylistInService, and it may be replaced by the service's instance or by a
     * playlist the manager has loaded.
     */
    private Playlist playlist;
    private CacheLoader pendingCache;
    /**
     * These views are looked up lazily through findViewById and cached. onStop clears seekBar and
     * trackTitleView so the next start looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Passed to requestMergeAndDelete when the cache service connects, after AUDIO_BASENAME has
     * been passed to selectFile.
     */
    private static final String CACHE_BASENAME = "Audioplayer_1589212501_1cccec7677_cache.dat";
    /**
     * File name sent to the PlaylistManager for load, save and expand, so all three act on the
     * same stored playlist.
     */
    private static final String PLAYLIST_BASENAME = "Audioplayer_1589212501_1cccec7677_playlist.json";
    private static final String AUDIO_BASENAME = "audio_cache.dat";
    /**
     * Stored in the activity's own getPreferences file, while the shuffle and repeat keys below
     * live in the separate named file returned by getAudioPreferences.
     */
    private static final String PREF_LISTINDEX_NAME = "listIndex";
    private static final String PREF_PLAYLIST_SHUFFLE = "PLAYLIST_MODE";
    private static final String PREF_PLAYLIST_REPEAT = "REPEAT_MODE";
    private static final String PREFERENCE_FILE_KEY = "com.ixlerel.dev529041.app730842.AudioActivity";
    /**
     * Both are -1 when no request is pending. Otherwise they hold the sound type code (1 ringtone,
     * 2 notification, 3 alarm) and the row position while a permission dialog, the permission
     * prompt or the system write-settings screen is in front.
     */
    private int pendingRequestCode = -1;
    private int pendingItemPosition = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is created lazily and reused by showToast, so a quick second shuffle or repeat
     * message replaces the first one instead of queueing behind it.
     */
    private Toast toast = null;

    /**
     * Tints for the active and inactive states of the controls. applyControlColors overwrites them
     * from the toolbar theme or the swatch text colour, and the shuffle and repeat indicators pick
     * between them.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * Stays -1 until onCreate fills it with AppColors.getDefault. The share actions pass it to
     * AppColors.getLabel when no track text is available.
     */
    int appLabelResId = -1;

    /**
     * serviceBound tracks the live connection. bindPending is set as soon as bindService is called
     * and stays set until onStop, so onStart and playTrack do not bind twice, and onStop unbinds
     * when either flag is set.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;

    /**
     * These flags decide which context-menu entries are added and whether onContextItemSelected
     * acts on them; with shareAllowed false, the share entry is never added and group 4 does
     * nothing. showShareAction decides whether the toolbar share item stays in the menu.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = false;
    private boolean showShareAction = false;
    private boolean blinkVisible = false;

    /**
     * Created when the activity is constructed, so it posts to the main thread. Track-info results
     * go through it to touch dialogs.
     */
    private final Handler uiHandler = new Handler();

    private int lastRotation = -1;

    /**
     * The track index passed in the launching intent's "AutoPlayTrack" extra, or -1 for none.
     * Whichever of the service connection or showPlaylist acts on it first resets it to -1, so it
     * plays at most once.
     */
    private int autoPlayTrack = -1;

    /**
     * Runs when AudioService binds. It hands the screen's playlist to the service or adopts the
     * service's matching one, then replays any pending auto-play and starts the cache sync.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder wraps a reference to the service. The result is null-checked below before
            // the playlist work, and updateControls tolerates null.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updateControls();

            // If the service is paused on this screen's playlist, the elapsed time starts blinking
            // at once, instead of waiting for the next state broadcast.
            if (audioService != null && isPlaylistInService() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkHandler != null)
                    blinkHandler.start();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // The service has no tracks yet, so it receives this playlist from index 0 without
                // starting playback. A service holding some other, non-matching playlist is left
                // alone.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else {
                    // When the lists match, the service's instance replaces the local one so the
                    // screen and the player share one current index and playback state, and the
                    // adapter is switched to it.
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null)
                            playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }

                // An explicit track wins over autoPlayFirst. For example, launched with
                // AutoPlayTrack 3, this plays row 3 and then resets the value to -1 so a later
                // reconnect does not start it again.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    playTrack(0);
                    autoPlayFirst = false;
                }

            }

            // Both indicators are redrawn because getShuffleMode and getRepeatMode can fall back
            // to the service's modes, which were not available before the connection.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
            // The cache sync needs both services and a playlist, so each of the three arrival
            // points calls this; only the last one actually starts the task.
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The file is selected before the merge request so the merge has a target, and only
            // then can the sync task read cache items.
            audioCacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.selectFile(AUDIO_BASENAME);
            audioCacheService.requestMergeAndDelete(CACHE_BASENAME);
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // A lost connection also drops the pending cache loader; the audioCacheService field
            // stays set until onStop clears it.
            cacheServiceBound = false;
            pendingCache = null;
        }
    };

    /**
     * Each tick flips the elapsed-time label between visible and invisible while playback is
     * paused; stopBlinking leaves the label visible.
     */
    private BlinkTimer blinkHandler = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and elapsed time once a second. It reschedules itself only while the
     * service reports it is playing, so the loop stops by itself on pause or stop and is restarted
     * by updateControls.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getCurrentPosition();

                    // A position of -1 means the service has no position yet, so the label shows
                    // 0:00.
                    if (seekPosition != -1 ) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589212501_1cccec7677_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Builds the share text for a track. The title comes first, followed by whichever of artist,
     * album and year exist, in brackets and separated by commas; a remote track also gets its uri
     * after a space. For example, title "Song", artist "A", no album and year "1999" gives "Song
     * (A, 1999)". A track without a title uses its uri alone. The result is always passed through
     * the listening_to format string.
     */
    private String getListeningToText(AudioItem trackItem) {
        String statusText = "";
        if (trackItem != null) {
            String itemTitle = trackItem.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                String itemArtist = trackItem.artist;
                String itemAlbum = trackItem.album;
                String itemYear = trackItem.year;
                boolean hasArtist = (itemArtist != null && itemArtist.length() > 0);
                boolean hasAlbum = (itemAlbum != null && itemAlbum.length() > 0);
                boolean hasYear = (itemYear != null && itemYear.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    statusText += (itemTitle + " (");
                    if (hasArtist) {
                        statusText += (itemArtist);
                        if (hasAlbum) {
                            statusText += (", " + itemAlbum);
                        }
                        if (hasYear) {
                            statusText += (", " + itemYear);
                        }
                    } else if (hasAlbum) {
                        statusText += (itemAlbum);
                        if (hasYear) {
                            statusText += (", " + itemYear);
                        }
                    } else if (hasYear) {
                        statusText += (itemYear);
                    }
                    statusText += (")");
                } else {
                    statusText = itemTitle;
                }

                if (trackItem.isRemote()) {
                    if (statusText.length() > 0)
                        statusText += (" ");
                    statusText += (trackItem.uri);
                }
            } else {
                String file = trackItem.uri;
                if (file != null && file.length() > 0) {
                    statusText = trackItem.uri;
                }
            }
        }

        statusText = getString(R.string.listening_to, statusText);
        return statusText;
    }

    /**
     * Second step of setting a sound, after the write-settings check: it makes sure external
     * storage can be written, then calls setSound. While a dialog or the system prompt is open,
     * the request waits in the pending fields.
     */
    private void setSoundWithPermission(int requestCode, int itemPosition) {
        pendingRequestCode = requestCode;
        pendingItemPosition = itemPosition;

        // Without storage permission, an explanation dialog is shown first if the platform asks
        // for one, and otherwise the permission is requested at once. Both paths end in
        // onRequestPermissionsResult with the same request code (1, 2 or 3).
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingItemPosition = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored pendingRequestCode is used here because the listener
                                // runs later, after this method has returned.
                                ActivityCompat.requestPermissions(Audioplayer_1589212501_1cccec7677.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingItemPosition = -1;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingItemPosition = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }

        // Request codes map to RingtoneManager types: 1 to ringtone, 2 to notification and 3 to
        // alarm. Any other code sets nothing.
        switch (requestCode) {
            case 1:
                setSound(itemPosition, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setSound(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setSound(itemPosition, RingtoneManager.TYPE_ALARM);
                break;
        }
        // Cleared after a direct call so a later permission or settings result cannot replay this
        // request.
        pendingRequestCode = -1;
        pendingItemPosition = -1;
    }

    /**
     * Asks the PlaylistManager to load the saved playlist file, passing the maximum age the caller
     * accepts. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the
     * second one triggers an expansion.
     */
    private void loadPlaylist(long maxAgeInMilliSecs) {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.action.LOAD", null, this, Audioplayer_1589212501_1cccec7677_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_BASENAME);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliSecs);
        startService(intent);
    }

    /**
     * Called when a lookup finishes. It clears the lookup state, then on the main thread removes
     * progress dialog 3 and fills the dialog fields from the item and the optional stream data
     * before showing dialog 2.
     */
    void showTrackInfo(final AudioItem trackItem, final TrackResult shoutcastData) {
        clearTrackInfo();
        final Handler messageHandler = uiHandler;
        if (messageHandler != null) {
            messageHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);

                    String shoutcastInfo = "";

                    // TrackResult.empty() is compared by reference, so only that shared empty
                    // result (or null) counts as having no stream data.
                    if (shoutcastData != null && shoutcastData != TrackResult.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // With a current song the title becomes two blocks. For example "Radio"
                        // and "Live Set" give "Radio", a blank line, then "Live Set". Without a
                        // song title only the item title is used.
                        trackInfoTitle = (shoutcastData.getSongTitle().length() > 0) ? trackItem.title + newLine + newLine + shoutcastData.getSongTitle() : trackItem.title;
                        // A nonzero status counts as online.
                        shoutcastInfo = getString(shoutcastData.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine;
                        shoutcastInfo += getString(R.string.metadata_current_listeners, shoutcastData.currentListeners, shoutcastData.uniqueListeners) + newLine;
                        shoutcastInfo += getString(R.string.metadata_peak_listeners, shoutcastData.peakListeners) + newLine;
                        shoutcastInfo += getString(R.string.metadata_max_listeners, shoutcastData.maxListeners) + newLine;
                        shoutcastInfo += getString(R.string.metadata_bitrate, shoutcastData.bitrate);
                    } else {
                        trackInfoTitle = trackItem.title;
                    }

                    trackInfoShoutcast = shoutcastInfo;
                    // Artist, album and year are emptied so their dialog sections are hidden and
                    // text from an earlier track does not show.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = trackItem.description;
                    // The scroll offset is reset so the new description starts at the top, not at
                    // the offset saved for the previous track.
                    resetTrackInfoScroll();
                    showingTrackInfo = true;
                    showDialog(2);
                    differsFromLastBadHtml(trackItem.uri);
                }
            });
        }
    }

    // The lookup is over: no task is pending and no item is being looked up.
    void clearTrackInfo() {
        trackInfoTask = null;
        pendingTrackItem = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * SHUFFLE keeps the current icon and takes the primary tint; SEQUENTIAL and any other value
     * restore the shuffle icon with the secondary tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = ((ImageButton) findViewById(R.id.indicator_shuffle));
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, redraws the indicator,
     * stores the mode name and optionally shows a toast. The local list is shuffled first.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is reshuffled only when its order differs from the local one,
                // so a service playlist that already has the local order, such as the instance
                // adopted when the service connected, is not shuffled a second time. Without a
                // local playlist it is always shuffled.
                boolean shouldShuffle = (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true);
                if (shouldShuffle)
                    servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(shuffleMode);

        // commit writes synchronously, so the mode is on disk before the next getShuffleMode reads
        // it back.
        SharedPreferences settings = getAudioPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_SHUFFLE, shuffleMode.name());
                editor.commit();
            }
        }

        // Menu callers pass null and get no toast; only the indicator-button toggles pass a
        // message.
        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * ONE_TRACK uses the repeat-one icon. ONE_TRACK and ALL_TRACKS end with the primary tint,
     * while OFF and any other value use the secondary tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatToggle = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatToggle != null) {
            switch (repeatMode) {
                case OFF:
                    repeatToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatToggle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatToggle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatToggle.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatToggle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatToggle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The service is told first so playback follows the new mode at once. The local playlist, the
     * indicator and the stored preference follow, and menu callers pass a null message to skip the
     * toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.repeatMode = repeatMode;

        updateRepeatIndicator(repeatMode);

        SharedPreferences settings = getAudioPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_REPEAT, repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The same click listener serves both buttons, and it tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). Dismissing by back or outside touch goes to the cancel
     * listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onOkListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOkListener)
                .setNegativeButton(android.R.string.cancel, onOkListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Exactly one of play and pause is shown. Pause appears only when the caller asks for it and
     * the service holds this screen's playlist, so a service playing another list leaves play
     * visible.
     */
    private void updatePlayPauseButtons(boolean showPause) {
        boolean showUi = (showPause && isPlaylistInService());
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            if (showUi) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            if (showUi) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null uri, so a null uri is treated the same as one matching lastBadHtml.
     */
    private boolean differsFromLastBadHtml(String badHtml) {
        return (badHtml != null && !badHtml.equals(lastBadHtml));
    }

    /**
     * First step of setting a sound when the app may not write system settings. After the
     * explanation dialog it opens the platform's write-settings screen for this package with
     * request code 50, and onActivityResult continues from there using the pending fields.
     */
    private void requestWriteSettingsPermission(int requestCode, int itemPosition) {
        pendingRequestCode = requestCode;
        pendingItemPosition = itemPosition;

        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingItemPosition = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                        startActivityForResult(intent, 50);
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingItemPosition = -1;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingItemPosition = -1;
            }
        });
    }

    // Hands the reloaded playlist to the service, keeping the track it is currently on.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // The playlist field here is the one the receivers have already pointed at newPlaylist. A
        // service playing a different list that does not match the new one keeps its own playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the item the service
                    // is playing. Otherwise the item is looked up in the new list by identity,
                    // then by uri. For example, if the service is on index 4 but its current track
                    // now sits at 2 in the new list, the new list's current index becomes 2.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the live playback state so the rows and controls built from the new list
                // show playing or paused correctly.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * A textColor of -1 means no swatch colour is known yet, so the primary colour comes from the
     * toolbar theme's text style. The secondary colour is derived from the same theme given the
     * primary, or equals the primary when there is no toolbar theme. The colours are then applied
     * to the inline controls.
     */
    private void applyControlColors(int textColor) {
        if (textColor == -1) {
            int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, toolbarTheme));
            }
        } else
            primaryColor = textColor;

        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0)
            secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, toolbarTheme), primaryColor);

        // INLINE MUSIC CONTROLS
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView currentTrack = (TextView) findViewById(R.id.track_title);
        if (currentTrack != null) {
            currentTrack.setTextColor(primaryColor);
        }

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(primaryColor);
        }
    }

    /**
     * Checks run in order: external storage must be mounted, a playlist must exist, the row must
     * be valid, and live streams are refused. A ringtone additionally needs telephony. Only then
     * is the work handed to SetRingtoneService, with the item, the playlist folder and the type.
     */
    private void setSound(int itemPosition, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem trackItem = (playlist.isValidIndex(itemPosition) ? playlist.getItem(itemPosition) : null);

                if (trackItem != null) {
                    if (trackItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", trackItem);
                        ringtoneIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ringtoneIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ringtoneIntent);
                    } else
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    private void setTotalTime(String timeString) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);

        if (totalTimeView != null)
            totalTimeView.setText(timeString);
    }

    /**
     * Moves the local cursor to the row, hands this playlist to the service and sends a play
     * intent carrying the index. If the service is not bound yet, the same intent is used to bind.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item comes from the adapter, so the method does nothing before showPlaylist has
        // installed one or while the service is missing.
        final AudioItem playingItem = (playlistAdapter != null ? playlistAdapter.getItem(trackIndex) : null);
        if (playingItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            Intent startService = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startService.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);
            startService(startService);

            // Clearing the cached title view makes the next updateControls replace the title with
            // the service's now-playing text, because its condition tests for a null view.
            trackTitleView = null;

            if (!serviceBound) {
                bindPending = true;
                bindService(startService, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    private void setCurrentTime(String timeString) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(timeString);
    }

    /**
     * Returns "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Only the three RingtoneManager types used by this screen are accepted; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        String text = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                text = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                text = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                text = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return text;
    }

    private void setStatusText(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Starts a refresh. A seed playlist built from this screen's key, the current modes and the
     * class name is placed in the manager's static slot, and the track resource array ids go in
     * the intent. The manager expands and then saves the result, and the PLAYLIST_EXPANDED
     * broadcast stops the spinner started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589212501_1cccec7677_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        // The key must match the one used in onCreate.
        builder.key = "Audioplayer_1589212501_1cccec7677/playlist_7";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        // The seed must be in the manager's static slot before startService, because the manager
        // reads it from there instead of from the intent.
        Audioplayer_1589212501_1cccec7677_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589212501_1cccec7677_track_files);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589212501_1cccec7677_track_titles);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589212501_1cccec7677_track_descriptions);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589212501_1cccec7677_track_types);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_BASENAME);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Installs the adapter on first call and swaps the playlist on later calls, restores the
     * scroll position and tries the cache sync. It then applies a pending auto-play only if the
     * service is stopped, or is paused on a different list. For example, a service paused on this
     * same list is left paused and the request is dropped.
     */
    private void showPlaylist() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589212501_1cccec7677));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();
        startCacheSync();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean hasAutoPlayItem = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !hasAutoPlayItem))
                    playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            } else if (autoPlayFirst) {
                boolean hasAutoPlayItem = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !hasAutoPlayItem))
                    playTrack(0);
            } else
                return;

            autoPlayFirst = false;
        }
    }

    /**
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync() {
        // All four conditions must hold at once, and a sync already started since the last onStop
        // blocks a second one.
        if (cacheSyncTask == null && audioService != null && audioCacheService != null && playlist != null) {
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = this;
            cacheSyncTask.execute();
        }
    }

    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * The stored name defaults to OFF, so with a preference file present the playlist and service
     * branches are not reached. A stored name that is not a RepeatMode constant makes valueOf
     * throw IllegalArgumentException.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else
                repeatMode = (audioService != null ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF);
        }

        return repeatMode;
    }

    /**
     * Same rule as getRepeatMode, with SEQUENTIAL as the stored default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else
                shuffleMode = (audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL);
        }

        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences settings = getAudioPreferences();
        if (settings != null) {
            String repeatName = settings.getString(PREF_PLAYLIST_REPEAT, Playlist.RepeatMode.OFF.name());
            return Playlist.RepeatMode.valueOf(repeatName);
        }

        return null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences settings = getAudioPreferences();
        if (settings != null) {
            String shuffleName = settings.getString(PREF_PLAYLIST_SHUFFLE, Playlist.ShuffleMode.SEQUENTIAL.name());
            return Playlist.ShuffleMode.valueOf(shuffleName);
        }

        return null;
    }

    /**
     * Scrolls to the saved first row, or to row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            int listIndex = settings.getInt(PREF_LISTINDEX_NAME, 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible, together with the
     * playlist's playback state name and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;

            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt(PREF_LISTINDEX_NAME, listIndex);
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
     * True only when the service exists and its playlist matches this screen's. The controls, the
     * seek bar, prev and next, and the service receiver all act on the service only when this
     * holds.
     */
    private boolean isPlaylistInService() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Before Android M no special permission is needed to write system settings, so this is always
     * true there.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.System.canWrite(this);
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Expands the refresh action view as a spinner. If the menu is not built yet, the request is
     * remembered in refreshPending for onCreateOptionsMenu.
     */
    private void startRefreshProgress() {
        refreshPending = (refreshItem == null);
        if (refreshItem != null)
            MenuItemCompat.expandActionView(refreshItem);
    }

    private void stopRefreshProgress() {
        if (refreshItem != null)
            MenuItemCompat.collapseActionView(refreshItem);
        refreshPending = false;
    }

    /**
     * Shows the service's track, duration, position and title when it holds this playlist, with
     * the seek bar enabled and the once-a-second updater running while playing. Otherwise
     * everything is reset to a disabled bar, 0:00, the no_track title and the play button.
     */
    private void updateControls() {
        seekBar = ((SeekBar) findViewById(R.id.seekbar));
        if (seekBar != null) {
            if (audioService != null && isPlaylistInService()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is overwritten only when no title view is cached, no text was set,
                    // or it still reads no_track, so an error message or a restored title is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setStatusText(audioService.getNowPlayingText());

                    // A position or duration of -1 shows 0:00. For example, a 3:25 track that is
                    // 62 seconds in shows 1:02 and 3:25, formatted by TimeFormatter from the
                    // service's values.
                    int currentSeekPosition = audioService.getCurrentPosition();
                    if (currentSeekPosition != -1) {
                        seekBar.setProgress(currentSeekPosition);
                        setCurrentTime(TimeFormatter.format(currentSeekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalTime = audioService.getDuration();
                    if (totalTime != -1)
                        setTotalTime(TimeFormatter.format(totalTime));
                    else
                        setTotalTime("0:00");

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                } else
                    seekBar.setProgress(0);

                // A new listener is installed on every call. User drags seek the service only
                // while it holds this playlist, but the elapsed label follows the thumb in both
                // cases.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlaylistInService())
                                audioService.seekTo(progress);
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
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
            setStatusText(getString(R.string.no_track));
            stopBlinking();
            // The rows are redrawn so none of them keeps a playing or paused marker.
            RecyclerView.Adapter plAdapter = recyclerView.getAdapter();
            if (plAdapter != null)
                plAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Places the current playlist in the manager's static slot before starting the SAVE service,
     * which reads it from there and writes it to PLAYLIST_BASENAME.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.action.SAVE", null, this, Audioplayer_1589212501_1cccec7677_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_BASENAME);
        Audioplayer_1589212501_1cccec7677_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Does nothing before the time view has been looked up. Otherwise it stops the timer and
     * forces the label visible, since the timer may have stopped on the invisible phase.
     */
    private void stopBlinking() {
        if (blinkHandler != null && currentTimeView != null) {
            blinkHandler.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as a row that is no longer bound, are ignored.
        if (position < 0)
            return;

        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's group id is the action code and its item id is the row position;
     * onContextItemSelected reads both back. The track-info entry (6) needs a non-null item, and
     * the ringtone entry (1) also needs telephony.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        AudioItem trackItem;
        if (playlist != null && playlist.isValidIndex(position)) {
            trackItem = playlist.getItem(position);
            if (trackItem != null) {
                contextMenu.setHeaderTitle(trackItem.title);
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed) {
                if (hasTelephony()) {
                    contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationAllowed) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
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

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the return from the system write-settings screen. If the permission is
     * now granted and a request is pending, it continues to the storage-permission step; otherwise
     * the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingItemPosition != -1)
                    setSoundWithPermission(pendingRequestCode, pendingItemPosition);
            } else {
                pendingRequestCode = -1;
                pendingItemPosition = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play sends the service the local current index. Prev and next go to the service only while
     * it holds this playlist; otherwise they move the local cursor and redraw the rows. Shuffle
     * toggles between two modes, and repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service receives this playlist before the play intent, so play always
                    // restarts from this screen's list, even if the service was playing another
                    // one.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, index 0 is sent.
                    intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistInService()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistInService()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode currentMode = getShuffleMode();
                if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode currentMode = getRepeatMode();
                switch (currentMode) {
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
     * The item id is the row position and the group id selects the action. Groups 1 to 3 set a
     * sound, 4 shares, 6 shows track info, 11 downloads then plays, 12 downloads, 13 cancels a
     * download, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds and 19 deletes the saved file.
     * Unknown groups and an item id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId != -1) {
            Intent intent = null;
            AudioItem trackItem = null;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        // Write-settings permission is checked first, then storage permission
                        // inside setSoundWithPermission, so a user may see up to two prompts in
                        // sequence.
                        if (canWriteSettings())
                            setSoundWithPermission(1, itemId);
                        else
                            requestWriteSettingsPermission(1, itemId);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        if (canWriteSettings())
                            setSoundWithPermission(2, itemId);
                        else
                            requestWriteSettingsPermission(2, itemId);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        if (canWriteSettings())
                            setSoundWithPermission(3, itemId);
                        else
                            requestWriteSettingsPermission(3, itemId);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        if (playlist != null) {
                            trackItem = playlist.getItem(itemId);
                            if (trackItem != null) {
                                String statusText = getListeningToText(trackItem);
                                if (statusText.length() == 0)
                                    statusText = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, statusText);
                            } else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        trackItem = playlist.getItem(itemId);
                        if (trackItem != null) {
                            pendingTrackItem = trackItem;
                            // Only records the row; showing dialog 3 makes onPrepareDialog start
                            // the lookup.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        trackItem = playlist.getItem(itemId);
                        // Live streams and rows that cannot be cached are skipped. A PendingIntent
                        // is built that later plays this row with the playlist id, the manager
                        // prefix, the title and a second PendingIntent that reloads the saved
                        // playlist. The download is then started with that PendingIntent, which
                        // fires when the download completes.
                        if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                            // Each PendingIntent gets its own code from RequestCodes.next(), since
                            // the platform treats PendingIntents with equal intents and codes as
                            // the same one.
                            final int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String title = trackItem.title;
                            Intent playServiceIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
                            playServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", itemId);
                            playServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589212501_1cccec7677_PlaylistManager.getPackagePrefix());
                            if (title != null && !title.isEmpty()) {
                                playServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1589212501_1cccec7677_PlaylistManager.loadIntent(this, PLAYLIST_BASENAME);
                            playServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));
                            final PendingIntent playIntent = PendingIntent.getService(this, requestCode, playServiceIntent, PendingIntent.FLAG_IMMUTABLE);
                            if (playIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadWithOptions(trackItem.uri, false, true, playIntent);
                                } else {
                                    Intent downloadServiceIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", trackItem.uri);
                                    downloadServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                    downloadServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(downloadServiceIntent);
                                }

                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        trackItem = playlist.getItem(itemId);
                        if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                            // Same download without the play step. It goes through an intent when
                            // the cache service is not bound and through a direct call when it is.
                            if (audioCacheService == null) {
                                intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", trackItem.uri);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                                startService(intent);
                            } else {
                                audioCacheService.downloadFile(trackItem.uri);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        trackItem = playlist.getItem(itemId);
                        if (trackItem != null)
                            audioCacheService.cancelDownload(trackItem.uri);
                    }
                    break;
                case 14:
                case 15:
                    playTrack(itemId);
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // Pause and stop act only when the service holds this playlist and the row is
                    // its current track; autoStart is switched off so the service does not resume
                    // on its own.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean isBuffering = false;
                        // For the current track the player also seeks to 0. For any row the cache
                        // service's stored int for that uri is set to 0, and the rows are redrawn
                        // if anything changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                            audioService.startIndex = 0;
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setItemInt(playlist.getUri(itemId), 0);
                            isBuffering = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemInt(playlist.getUri(itemId), 0);
                            isBuffering = true;
                        }

                        if (isBuffering) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        trackItem = playlist.getItem(itemId);
                        if (trackItem != null) {
                            if (audioCacheService == null) {
                                intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", trackItem.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteCachedFile(trackItem.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Builds the controls and the list, restores dialog and refresh state from a saved bundle,
     * reads any auto-play request and then chooses the playlist source. That source is a manager
     * load already running, a new load of the saved expandable playlist, or a playlist built at
     * once from resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589212501_1cccec7677_activity_title);

        ViewStub musicControls = ((ViewStub)findViewById(R.id.music_controls));
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the inflated layout's own id instead of assigning one.
            musicControls.setInflatedId(View.NO_ID);
            // If inflation yields no view, the stub is hidden so it takes no space.
            final View inflatedLayout = musicControls.inflate();
            if (inflatedLayout == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // INLINE MUSIC CONTROLS
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

        if (prevButton != null)
            prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);

        if (nextButton != null)
            nextButton.setOnClickListener(this);

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appLabelResId == -1)
            appLabelResId = AppColors.getDefault(this);

        // Set when a track lookup was running at the time of saving; it then forces a fresh
        // playlist load with maximum age 0.
        boolean isGettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
                isGettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setStatusText(statusText);

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent receivedIntent = getIntent();
        // The auto-play extra is read only on a fresh start, so rotating the screen does not start
        // the track again.
        if (receivedIntent != null && savedInstanceState == null) {
            autoPlayTrack = receivedIntent.getIntExtra("AutoPlayTrack", -1);
            receivedIntent.getBooleanExtra("fromNotification", false);
        }

        // Reset on every creation; only an explicit AutoPlayTrack extra causes playback on open.
        autoPlayFirst = false;

        // The manager is still loading or expanding and reports through the receiver.
        // Expandability is computed only on a fresh start, since a restore reads it from the saved
        // state. An expansion still running gets the spinner.
        if (Audioplayer_1589212501_1cccec7677_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589212501_1cccec7677_track_types, R.array.Audioplayer_1589212501_1cccec7677_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audioplayer_1589212501_1cccec7677_PlaylistManager.isExpanding(this))
                startRefreshProgress();
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589212501_1cccec7677_track_types, R.array.Audioplayer_1589212501_1cccec7677_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist older than one day is not accepted, unless the info dialog was
                // open or being fetched, in which case any age is rejected and the playlist is
                // reloaded.
                loadPlaylist(showingTrackInfo || isGettingTrackInfo ? 0L : 86400000L);
            } else {
                // A playlist that needs no expansion is built synchronously from the four resource
                // arrays, so there is no manager round-trip and no refresh action.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                // Same key as in expandPlaylist.
                builder.key = "Audioplayer_1589212501_1cccec7677/playlist_7";
                Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1589212501_1cccec7677_track_files, R.array.Audioplayer_1589212501_1cccec7677_track_titles, R.array.Audioplayer_1589212501_1cccec7677_track_descriptions, R.array.Audioplayer_1589212501_1cccec7677_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();

                showPlaylist();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
        // The theme colours are used until onToolbarSwatchReady supplies a swatch text colour.
        applyControlColors(-1);
    }

    /**
     * Dialog 2 is the track-info dialog, filled in onPrepareDialog, and both of its exits clear
     * showingTrackInfo. Dialog 3 is the indeterminate progress dialog. Cancelling it stops the
     * lookup and removes the dialog, so the next showDialog(3) builds a fresh one and
     * onPrepareDialog starts a new lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                return dialog;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The share item is shown only when showShareAction is set. The refresh item is kept only for
     * expandable playlists, and a spinner requested before the menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            final MenuItem shareItem = menu.findItem(R.id.share);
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
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending)
                startRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * The lookup is cancelled so its callback does not post dialogs to a destroyed screen.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Share builds its text from the service's now-playing text plus the uri for remote tracks, or
     * else from the local current item. If neither gives text, it falls back to the app label.
     * Refresh saves the scroll position before expanding so the list returns to the same row.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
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
            case R.id.share:
                String statusText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
                        statusText = getString(R.string.listening_to, nowPlayingText);

                    AudioItem currentTrackItem = audioService.getCurrentItem();
                    if (currentTrackItem != null && currentTrackItem.isRemote()) {
                        if (statusText.length() > 0)
                            statusText += " ";
                        statusText += currentTrackItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    statusText = getListeningToText(playlist.getCurrentItem());
                }

                if (statusText.length() == 0) {
                    statusText = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, statusText);
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
        }

        if (handled)
            return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position each time the screen leaves the foreground, so restoreListPosition
     * has a value after any playlist reload.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 is refilled each time it is shown. Every section (artist, album, year, stream data,
     * description) shows its heading, divider and text only when its string is non-empty. Dialog 3
     * starts the lookup for pendingTrackItem on each show.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView trackTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackTitleView != null)
                        trackTitleView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));

                    // ARTIST
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView bodyView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (bodyView != null) {
                            bodyView.setText(trackInfoArtist);
                            bodyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (bodyView != null)
                            bodyView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    bodyView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (bodyView != null) {
                            bodyView.setText(trackInfoAlbum);
                            bodyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (bodyView != null)
                            bodyView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    bodyView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (bodyView != null) {
                            bodyView.setText(trackInfoYear);
                            bodyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (bodyView != null)
                            bodyView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    bodyView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (bodyView != null) {
                            bodyView.setText(trackInfoShoutcast);
                            bodyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (bodyView != null)
                            bodyView.setVisibility(View.GONE);
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    bodyView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (bodyView != null) {
                            bodyView.setText(trackInfoDescription);
                            bodyView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Scrolling is posted so it runs after the new description has
                                // been laid out; scrolling earlier would be clamped to the old
                                // content height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (bodyView != null)
                            bodyView.setVisibility(View.GONE);
                    }
                }
            }
            return;
        }

        if (id == 3) {
            final AudioItem trackItem = pendingTrackItem;
            if (trackItem != null) {
                // A live stream uses StreamInfoTask unless its uri equals lastBadHtml, in which
                // case the empty result is shown at once.
                if (trackItem.type.isLiveStream()) {
                    if (differsFromLastBadHtml(trackItem.uri)) {
                        pendingTrackItem = trackItem;
                        final StreamInfoTask.LoadCallback callback = new TrackInfoLoadCallback(this, trackItem);
                        trackInfoTask = new StreamInfoTask(callback);
                        trackInfoTask.execute(new String[]{trackItem.uri});
                    } else {
                        showTrackInfo(trackItem, TrackResult.empty());
                    }
                    return;
                }
                pendingTrackItem = trackItem;
                final InfoCallback remoteCallback = new ShowTrackInfoCallback(this, trackItem);

                // For a bundled asset, the file descriptor is opened under the playlist's folder
                // when one is set. For example, folder "music" and uri "a.mp3" open "music/a.mp3".
                // Every other track is fetched by RemoteInfoTask using its uri.
                if (trackItem.isAsset()) {
                    AssetInfoTask currentTask = new AssetInfoTask(remoteCallback);
                    trackInfoTask = currentTask;
                    try {
                        String trackFile = trackItem.uri;
                        String folder = (playlist != null ? playlist.folder : null);
                        if (folder != null && !"".equals(folder)) {
                            trackFile = folder + "/" + trackFile;
                        }

                        AssetFileDescriptor fd = getAssets().openFd(trackFile);
                        currentTask.execute(new AssetFileDescriptor[]{fd});
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        if (uiHandler != null) {
                            uiHandler.post(new Audioplayer_1589212501_1cccec7677_ShowInfoRunnable(this, trackItem));
                        }
                    }
                } else {
                    trackInfoTask = new RemoteInfoTask(remoteCallback);
                    trackInfoTask.execute(new String[]{trackItem.uri});
                }
            } else if (uiHandler != null) {
                uiHandler.post(new TrackInfoFailedRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes; any repeat mode
     * other than ALL_TRACKS or ONE_TRACK checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode currentSelectedMode = getShuffleMode();
                item = subMenu.findItem(currentSelectedMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode currentSelectedMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (currentSelectedMode) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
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

    /**
     * Request codes 1 to 3 set the sound for pendingItemPosition when the first permission is
     * granted. The pending request is cleared whatever the result, so a denial needs a new menu
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setSound(pendingItemPosition, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setSound(pendingItemPosition, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setSound(pendingItemPosition, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingRequestCode = -1;
        pendingItemPosition = -1;
    }

    /**
     * Only expandable playlists are refreshed. An expanded but unsaved playlist is expanded again,
     * and a saved one is reloaded if it is less than a day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Audioplayer_1589212501_1cccec7677_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L); // 1 day = 86400000 millisecs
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
        // Marks that the screen is being recreated for a configuration change; onPause clears the
        // mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The description scroll offset is read from the live view only while the dialog is open;
     * otherwise the last stored offset is written. All track-info strings, the refresh flags and
     * the status text are saved so onCreate can restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read again on every start so a changed player preference takes effect when the screen
        // returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // The service is bound with the START action and player type 0; onServiceConnected then
        // does the playlist hand-off.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent startService = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
            startService.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            bindService(startService, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside AudioService, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is registered only while its field is null, and onStop clears the fields,
        // so registrations always pair with unregistrations.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
        }

        if (cacheServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(cacheServiceReceiver, cacheFilter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
        }

        // Redraws the controls from whatever state exists now, even before the service connects.
        updateControls();
    }

    /**
     * Saves, cancels, unbinds and unregisters everything onStart set up, and drops cached views,
     * so nothing points at this screen while it is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is written out before the screen goes to the background,
        // unless the manager is still saving or expanding it.
        if (playlistExpandable) {
            // A save is skipped while the manager is already saving or expanding, since that
            // operation writes the file itself.
            if (!Audioplayer_1589212501_1cccec7677_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }

        // Cancelling here and clearing the field lets the next onStart run a new sync.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || bindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }

        unbindService(cacheServiceConnection);
        cacheServiceBound = false;
        audioCacheService = null;

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (cacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        stopBlinking();
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarSwatchColor, int textColor) {
        // A swatch of -1 leaves the background as it is but still recolours the controls with the
        // given text colour.
        if (toolbarSwatchColor != -1) {
            this.toolbarSwatchColor = toolbarSwatchColor;
            // MUSIC CONTROLS VIEW
            LinearLayout musicControlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsView != null)
                musicControlsView.setBackgroundColor(this.toolbarSwatchColor);
        }
        applyControlColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A track's cache state changed, so the rows are redrawn.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Playback events update the inline controls only while the service holds this screen's
     * playlist; events from other playlists are dropped.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlaylistInService())
                return;

            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the name of a PlaybackState constant; valueOf throws
                // otherwise. Preparing shows pause and resets the time, Playing refreshes
                // everything, Paused shows play and starts the blink, and Stopped resets the bar
                // and clears a real title.
                switch (AudioService.PlaybackState.valueOf(playbackState)) {
                    case Preparing:
                        if (audioService != null)
                            setStatusText(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updateControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkHandler != null)
                            blinkHandler.start();
                        break;
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);

                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setStatusText("");
                        }
                        break;
                }

                // The rows are redrawn after any state change so their playing markers follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. While the service is stopped, a real title already
                // on screen is blanked instead of replaced.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = getString(R.string.no_track);
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setStatusText(nowPlayingText);
            } else if (!"com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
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
     * PLAYLIST_LOADED and PLAYLIST_EXPANDED adopt the manager's playlist with the current modes,
     * sync it into the service and show it. PLAYLIST_NOT_LOADED starts an expansion, and ERROR
     * stops the spinner when the status is ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: the service counts as following this
                // screen when it has no playlist or matches the old one, and it is then switched
                // to the new list below.
                final boolean wasPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1589212501_1cccec7677_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    showPlaylist();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // A loaded playlist is saved again at once; the expanded branch below skips
                    // this because the expansion was requested with SAVE_AFTER_EXPANDING.
                    savePlaylist();

                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateControls();

                    // A service paused on this playlist starts the time blinking, as it does on
                    // connect.
                    if (audioService != null && isPlaylistInService() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkHandler != null)
                            blinkHandler.start();
                    }

                }
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean wasPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1589212501_1cccec7677_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    showPlaylist();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefreshProgress();
            } else if (!"com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev529041.app730842.Audioplayer_1589212501_1cccec7677.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            stopRefreshProgress();
                            break;
                    }
                }
            }
        }
    }

    // Brings the cache states of the playlist items in line with the saved files and the player.
    final class CacheSyncTask extends AsyncTask {

        /**
         * Set before execute; the task reads the services and playlist through it on the
         * background thread.
         */
        Audioplayer_1589212501_1cccec7677 activity;

        /**
         * Walks every row and compares its cache entry with the disk and with the player, changing
         * flags and states through the cache service. It returns whether anything changed, checks
         * for cancellation before each row, and leaves rows without a cache entry alone.
         */
        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean hasChanges = false;
            final AudioCacheService cacheService = activity.audioCacheService;
            final Playlist currentPlaylist = activity.playlist;
            final AudioService player = activity.audioService;
            if (currentPlaylist != null && cacheService != null) {
                // With caching turned off, every cached or downloaded entry is treated as having
                // no file and is reset.
                boolean downloadAudio = CachePrefs.isCacheEnabled();
                boolean cacheStreamed = CachePrefs.isAutoDownload();
                if (player != null) {
                    boolean isPlayingListTrack = currentPlaylist.matches(player.getPlaylist());
                    // When the service plays a different playlist, an empty item is used, and
                    // isPlayingListTrack also keeps the player-state step below from running.
                    AudioItem currentTrackItem = isPlayingListTrack ? player.getCurrentItem() : AudioItem.empty();

                    int size = currentPlaylist.size();
                    for (int position = 0; position < size && !isCancelled(); ++position) {
                        AudioItem item = currentPlaylist.getItem(position);
                        if (item != null) {
                            String remoteFile = item.uri;
                            boolean isSameAsCurrentlyPlaying = item.isSameAs(currentTrackItem);
                            if (cacheService.hasItem(remoteFile)) {
                                boolean nowCached;
                                CacheItem cacheItem = cacheService.getItem(remoteFile);
                                // A cached entry stays cached only while caching is enabled and
                                // its file name is non-empty and exists on disk. Otherwise its
                                // flag is cleared.
                                if (cacheItem.cached) {
                                    // DELETE SAVED FILE?
                                    nowCached = (
                                            downloadAudio &&
                                                    cacheService != null &&
                                                    cacheItem.fileName != null &&
                                                    cacheItem.fileName.length() > 0 &&
                                                    (new File(cacheItem.fileName)).exists());
                                    if (!nowCached) {
                                        cacheService.setItemFlag(remoteFile, false);
                                        hasChanges = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // KEEP OR REMOVE SAVED FILE?
                                    nowCached = (downloadAudio && cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            (new File(cacheItem.fileName)).exists());
                                    if (nowCached) {
                                        cacheService.setItemFlag(remoteFile, true);
                                    } else {
                                        cacheService.setItemStatus(remoteFile, CacheItem.CacheState.NONE);
                                    }
                                    hasChanges = true;
                                }

                                // PLAYING OR STREAMING?
                                final CacheItem.CacheState state = cacheItem.state;
                                // With automatic download on, a queued cacheable non-live row
                                // starts downloading; the state read here is from before any
                                // changes made above.
                                if (cacheStreamed && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isCacheable() && !item.type.isLiveStream())
                                        cacheService.downloadFile(item.uri);
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    // A row marked playing or streaming that is not the service's
                                    // current track is marked STOPPED, so only one row shows as
                                    // active.
                                    if (!isPlayingListTrack || !isSameAsCurrentlyPlaying) {
                                        cacheService.setItemStatus(remoteFile, CacheItem.CacheState.STOPPED);
                                        hasChanges = true;
                                    }
                                }
                            }

                            // The current track's state follows the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused, and unchanged otherwise.
                            if (isPlayingListTrack && isSameAsCurrentlyPlaying) {
                                final boolean ready = player.isPlaying();
                                if (ready) {
                                    hasChanges = true;
                                    if (player.isStreaming()) {
                                        cacheService.setItemStatus(remoteFile, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setItemStatus(remoteFile, CacheItem.CacheState.PLAYING);
                                    }
                                } else if (player.isPaused()) {
                                    hasChanges = true;
                                    cacheService.setItemStatus(remoteFile, CacheItem.CacheState.PAUSED);
                                }
                            }
                        }
                    }
                } else {
                    // Without a player, only the file checks run, and continue skips rows whose
                    // state is already right so they do not count as changes.
                    int size = currentPlaylist.size();
                    for (int position = 0; position < size && !isCancelled(); ++position) {
                        AudioItem item = currentPlaylist.getItem(position);
                        if (item != null) {
                            String remoteFile = item.uri;
                            if (cacheService.hasItem(remoteFile)) {
                                boolean nowCached;
                                CacheItem cacheItem = cacheService.getItem(remoteFile);
                                if (cacheItem.cached) {
                                    nowCached = (downloadAudio && cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            (new File(cacheItem.fileName)).exists());
                                    if (nowCached) {
                                        continue;
                                    }
                                    cacheService.setItemFlag(remoteFile, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    nowCached = (downloadAudio && cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            (new File(cacheItem.fileName)).exists());
                                    if (nowCached) {
                                        cacheService.setItemFlag(remoteFile, true);
                                    } else {
                                        cacheService.setItemStatus(remoteFile, CacheItem.CacheState.NONE);
                                    }
                                }
                                hasChanges = true;
                            }
                        }
                    }
                }
            }

            return hasChanges;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Redraws the rows only for a task that finished uncancelled and changed something.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean hasChanges = (Boolean) result;
            if (!isCancelled() && hasChanges) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
