/*
 * Runs a screen listing a playlist of audio tracks with transport, shuffle and repeat controls,
 * mirroring playback of a bound AudioService while an AudioCacheService tracks cached copies. The
 * playlist comes from a PlaylistManager service, asked by intent to load, expand or save it and
 * answering with local broadcasts that PlaylistManagerReceiver applies to the playlist field.
 * onStart binds both services and registers the receivers; onStop saves, cancels the cache sync,
 * unbinds and unregisters them. Most decisions hinge on whether the local playlist matches the
 * service's one. Row context menus add track info dialogs, sharing, cache actions and setting a
 * track as ringtone, notification or alarm sound after permission checks.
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
 * Serves as the click listener for every control button and as the adapter's row-click and
 * context-menu callback. The service references, playlist and view caches are plain fields shared
 * by the receivers, the two service connections and the background cache sync task.
 */
public class Audioplayer_1589215141_9542d211a6 extends AndromoActivity implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    private static boolean initialized = true;
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached
     * for the "material" key.
     */
    private static AndromoActivity.ParentChecker parentNavigator = new AndromoActivity.ParentChecker();

    /**
     * Ids for the managed dialogs; the progress dialog is shown first while a fetch runs, and
     * showTrackInfo later removes it and shows the info dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_PROGRESS = 3;

    /**
     * The same file name goes with load, save and expand requests, so all three act on one stored
     * playlist for this screen.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1589215141_9542d211a6_playlist.json";

    /**
     * These views are looked up lazily by their setters; trackTitleView is set back to null in
     * playTrackAt and onStop so the next setTrackTitle finds it again.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Non-null exactly while registered with broadcastManager, from onStart until onStop clears
     * it.
     */
    private AudioServiceReceiver audioServiceReceiver;

    private LocalBroadcastManager broadcastManager;

    /**
     * Applies PlaylistManager results: a loaded playlist replaces the field and is saved again, a
     * failed load starts an expansion, an expanded playlist replaces the field without a save here
     * (the expand request already asks the manager to save after expanding), and an expansion
     * error only hides the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Computed before the field is replaced, so it compares the service with the old
                // local playlist. The service takes the new playlist only when it exists and
                // either holds none or holds one matching the old list; for example, a service
                // playing some other screen's playlist keeps it.
                boolean attachService = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    attachService = false;
                }
                // Read before the swap so the new playlist inherits the stored modes.
                // getRepeatMode and getShuffleMode prefer preferences, which default to OFF and
                // SEQUENTIAL, so the playlist and service fallbacks there are used only when
                // getAudioPrefs returns null.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1589215141_9542d211a6_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The field already holds the new playlist here, so inside syncServicePlaylist
                    // the check against the field compares the service's playlist with the
                    // argument itself; the service's current track position is carried over when
                    // its playlist matches.
                    syncServicePlaylist(playlist);

                    // Rebinds the adapter to the new playlist, restores the saved scroll position,
                    // may start the cache sync and may start an auto-play requested by the
                    // launching intent.
                    setupPlaylistView();

                    updateModeIndicators();

                    // Writes the loaded playlist back through the manager with the modes just
                    // applied; the manager answers with PLAYLIST_SAVED, which needs no handling.
                    savePlaylist();

                    // Sets the playlist on the service a second time and resets startIndex, only
                    // in the cases decided above.
                    if (attachService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    // The seek bar and title now follow the new playlist; if the service is paused
                    // on it, the elapsed time blinks as it does for a pause broadcast.
                    refreshPlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No stored copy could be used, so the playlist is rebuilt from the track
                // resources through the manager.
                expandPlaylist();
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same rule as for a loaded playlist: attach the service only when it has no
                // playlist or holds one matching the old local list.
                boolean attachService = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().matches(playlist)) {
                    attachService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1589215141_9542d211a6_PlaylistManager.getCurrentPlaylist();

                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupPlaylistView();

                    updateModeIndicators();

                    if (attachService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Runs even when the manager has no playlist to hand over, so the refresh spinner
                // always stops once expansion finishes.
                hideRefreshAction();
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once the playlist is saved
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is an enum name; PlaylistStatus.valueOf throws
                // IllegalArgumentException for a name outside the enum. Of all statuses, only
                // ERROR_EXPANDING changes anything here, by stopping the refresh spinner.
                String errorStatus = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                if (errorStatus != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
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
     * Created and registered in onStart, unregistered and cleared in onStop.
     */
    private PlaylistManagerReceiver playlistReceiver;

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
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService,
     * unregistered in onStop.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Repeat and shuffle modes live in this file under REPEAT_MODE and PLAYLIST_MODE; the list
     * scroll position uses the activity's own getPreferences file instead.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Set by cacheConnection and cleared in onStop; code using the cache service checks it for
     * null and otherwise falls back to sending intents to AudioCacheService.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private CacheLoader cacheLoader;
    /**
     * Inflated in onCreateDialog for the info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * Texts shown by the info dialog, set by setTrackInfoFields and carried through
     * onSaveInstanceState and onCreate so a recreated dialog shows the same content.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running info fetch; it is cancelled when the progress dialog is cancelled and in
     * onDestroy, and cleared by clearTrackInfo.
     */
    TrackInfoTask loadTask;
    /**
     * The item whose info is being fetched; saved as a parcelable so onCreate can tell that a
     * fetch was in progress.
     */
    AudioItem pendingItem;
    /**
     * Compared with a live stream's URI by isNewBadHtml; an equal URI skips the stream fetch. It
     * is restored from saved state, and volatile makes any thread's write visible to the UI
     * thread.
     */
    volatile String lastBadHtml;

    private AudioService audioService;

    private Playlist playlist;

    /**
     * One toast is kept and its text replaced, so showToast updates a single toast instead of
     * creating one per message.
     */
    private Toast toast = null;

    /**
     * serviceBinding is set as soon as bindService is called and serviceBound once the connection
     * arrives; onStart binds only when both are false, and onStop unbinds when either is true.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * True while the info dialog is up; onCreate then asks for the playlist with a maximum age of
     * 0 instead of a day.
     */
    boolean showingTrackInfo;
    /**
     * Each flag gates one context-menu item and its handler; ringtone also needs telephony. With
     * allowShare false the per-track share item is not offered.
     */
    private boolean allowRingtone = true;
    private boolean allowNotification = true;
    private boolean allowAlarm = true;
    private boolean allowShare = false;
    /**
     * When false, onCreateOptionsMenu removes the share item from the options menu.
     */
    private boolean showShareAction = false;
    private boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, the main thread, so posted runnables there
     * may touch dialogs and views.
     */
    private final Handler handler = new Handler();

    /**
     * The playlist is published through the manager's static setCurrentPlaylist before the SAVE
     * intent is started, so the manager reads it from there rather than from the intent; the
     * answer arrives as PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1589215141_9542d211a6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1589215141_9542d211a6_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The request code is the sound type 1, 2 or 3 chosen in setSoundWithPermission, mapped here
     * to the RingtoneManager type; for example code 2 granted calls setAsSound with
     * TYPE_NOTIFICATION for the stored track.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Android returns an empty grantResults array when the request was interrupted, so
                // the length check treats that as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestTrack, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared in every branch, including the super path, so no stale track is set later.
        pendingRequestType = -1;
        pendingRequestTrack = -1;
    }

    /**
     * Remembers the type and row, then either sets the sound at once when WRITE_EXTERNAL_STORAGE
     * is held, or requests the permission with the type as request code, showing an explanation
     * first when Android says one is due. onRequestPermissionsResult finishes the work and clears
     * the pending values.
     */
    private void setSoundWithPermission(int setSoundType, int position) {
        pendingRequestType = setSoundType;
        pendingRequestTrack = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingRequestType equals setSoundType here, so the
                                        // answer comes back with the same 1–3 request code.
                                        ActivityCompat.requestPermissions(Audioplayer_1589215141_9542d211a6.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Cancel, or any other button, drops the request so the
                                        // pending track is not set later.
                                        pendingRequestType = -1;
                                        pendingRequestTrack = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestType = -1;
                                pendingRequestTrack = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        setSoundType);
            }
        } else {
            // Types 1, 2 and 3 map to ringtone, notification and alarm; any other number sets
            // nothing but still clears the pending request.
            int ringtoneType;
            switch (setSoundType) {
                case 1:
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                    setAsSound(position, ringtoneType);
                    break;
                case 2:
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                    setAsSound(position, ringtoneType);
                    break;
                case 3:
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                    setAsSound(position, ringtoneType);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingRequestTrack = -1;
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument; back or
     * touch outside goes to the cancel listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Builds "audio_event" from the lower-cased type name.
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * When the service connects, the screen and service agree on one playlist: an empty service
     * takes the local list, and a service holding a matching list replaces the local one so both
     * work on the same object. A pending auto-play then starts.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder hands over its service through serviceRef; later steps check audioService
            // for null before use.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no playlist or an empty one takes the local list without starting
                // playback, since auto-start is switched off.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                } else if (playlist.matches(servicePlaylist)) {
                    // Adopting the service's object keeps the current index and playback state it
                    // holds; the adapter is pointed at it so the rows show that state.
                    playlist = servicePlaylist;
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                // An explicit track from the launching intent wins; otherwise a pending request
                // plays the first track. Both are consumed so a later reconnect does not replay.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            // Whichever connection completes second finds both services set, so its startCacheSync
            // call is the one that starts the sync.
            updateModeIndicators();
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy sets
            // it to null.
            serviceBound = false;
        }
    };

    /**
     * On connection the cache service is given the shared file name "audio_cache.dat" and, through
     * requestMergeAndDelete, this screen's own cache file name; then the cache sync may start.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.selectFile("audio_cache.dat");
            cacheService.requestMergeAndDelete("Audioplayer_1589215141_9542d211a6_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // cacheService itself is nulled in onStop, not here.
            cacheBound = false;
            cacheLoader = null;
        }
    };

    /**
     * Selects the track locally, then, with the service present, hands it the playlist and sends a
     * play intent carrying the index. The item is fetched from the adapter, so a row the adapter
     * cannot supply ends the call after the local index has already changed.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        AudioItem trackItem = adapter != null ? adapter.getItem(trackIndex) : null;
        if (trackItem == null) {
            return;
        }
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Forces setTrackTitle to look the title view up again on its next call.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                // A play before the connection exists also binds, so onServiceConnected refreshes
                // the UI once the service is reachable.
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    // Checks whether a cached file for the given cache file name exists on disk.
    private boolean cachedFileExists(String fileName) {
        // Returns false without touching the disk when the cache service is unbound or the name is
        // null or empty; the name is used as a path as it stands.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(fileName).exists();
    }

    /**
     * Reconciles the cache service's entries with the playlist on a background thread and reports
     * through a Boolean whether anything changed; onPostExecute then redraws the rows on the UI
     * thread.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by startCacheSync before execute; all activity state is read through it.
         */
        Audioplayer_1589215141_9542d211a6 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Snapshots taken once, so the checks below work on stable references even if the
            // fields change during the run.
            Playlist currentPlaylist = activity.playlist;
            AudioCacheService cache = activity.cacheService;
            AudioService player = activity.audioService;
            boolean changed = false;
            if (currentPlaylist != null && cache != null) {
                // Read once per run; both settings apply to every entry in the loop.
                boolean autoCacheMode = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownload();
                if (player != null) {
                    // The current track counts only when the service plays this playlist; both
                    // later uses of isCurrent also require synced.
                    boolean synced = currentPlaylist.matches(player.getPlaylist());
                    AudioItem currentItem = synced ? player.getCurrentItem() : AudioItem.empty();
                    int itemCount = currentPlaylist.size();
                    // onStop cancels the task, and the loop checks isCancelled on each pass, so it
                    // stops between tracks.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem trackItem = currentPlaylist.getItem(i);
                        if (trackItem != null) {
                            String uri = trackItem.uri;
                            boolean isCurrent = trackItem.isSameAs(currentItem);
                            // Only URIs the cache service knows are reconciled here; the current
                            // track's playing state below is written even without an entry.
                            if (cache.hasItem(uri)) {
                                CacheItem cacheItem = cache.getItem(uri);
                                // Kept entries keep their flag only in auto-cache mode with
                                // the file still on disk.
                                if (cacheItem.cached) {
                                    if (!(autoCacheMode && activity.cachedFileExists(cacheItem.fileName))) {
                                        cache.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (autoCacheMode && activity.cachedFileExists(cacheItem.fileName)) {
                                        cache.setItemFlag(uri, true);
                                    } else {
                                        cache.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, a queued track starts downloading, but
                                // only when it is cacheable and not a live stream.
                                if (autoDownload
                                        && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                                        cache.downloadFile(trackItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING) && (!synced || !isCurrent)) {
                                    cache.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's status follows the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused; a stopped player leaves it as it
                            // is.
                            if (synced && isCurrent) {
                                if (player.isPlaying()) {
                                    if (player.isStreaming()) {
                                        cache.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cache.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (player.isPaused()) {
                                    cache.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a player only the flag and DOWNLOADED rules run; playing states are
                    // left untouched.
                    int itemCount = currentPlaylist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem trackItem = currentPlaylist.getItem(i);
                        if (trackItem != null) {
                            String uri = trackItem.uri;
                            if (cache.hasItem(uri)) {
                                CacheItem cacheItem = cache.getItem(uri);
                                if (cacheItem.cached) {
                                    // An entry that keeps its flag is skipped so it does not mark
                                    // the run as changed.
                                    if (autoCacheMode && activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    cache.setItemFlag(uri, false);
                                } else {
                                    // Entries neither flagged nor DOWNLOADED need no change here.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (autoCacheMode && activity.cachedFileExists(cacheItem.fileName)) {
                                        cache.setItemFlag(uri, true);
                                    } else {
                                        cache.setItemStatus(uri, CacheItem.CacheState.NONE);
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
            // Autoboxed to a Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // Rows are redrawn only when a run that was not cancelled changed something and the
            // list view exists.
            if (!isCancelled() && changed && activity.playlistView != null) {
                RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Non-null from the first start after onStart until onStop cancels and clears it, so
     * startCacheSync runs at most one task in that span.
     */
    private CacheSyncTask syncTask;

    /**
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync() {
        // Called from both service connections and setupPlaylistView; the first call that finds
        // both services and a playlist starts the task.
        if (syncTask == null && audioService != null && cacheService != null && playlist != null) {
            syncTask = new CacheSyncTask();
            syncTask.activity = this;
            syncTask.execute();
        }
    }

    /**
     * -1 until onCreate fills it from AppColors.getDefault; sharing uses its label when there is
     * no track text.
     */
    int appLabelResId = -1;

    /**
     * Applies AudioService broadcasts to the seek bar, times, title and buttons, but returns at
     * once unless the service plays this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    case Playing:
                        // Playing refreshes all playback views, shows the pause button and stops
                        // any blinking.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // Paused blinks the elapsed time until playback resumes or stops.
                        startBlinking();
                        break;
                    case Stopped:
                        // Stopped resets progress and elapsed time; a title other than the
                        // no-track text is blanked.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text and the pause button
                        // before audio starts, and resets progress to zero.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so they show the new state.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in the same units as the seek bar maximum, which
                    // refreshPlaybackUi sets from getDuration.
                    int seekPos = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
                // While the service is stopped, incoming text is blanked if the title currently
                // shows something other than no-track; empty or missing text shows the no-track
                // string.
                if (text != null && text.length() != 0) {
                    if (audioService != null) {
                        AudioService.PlaybackState playbackState = audioService.getState();
                        if (playbackState == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
                    setTrackTitle(text);
                } else {
                    setTrackTitle(getString(R.string.no_track));
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; without a message the title stays.
                String error = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Registered in onStart for status-change, downloaded and deleted broadcasts; it never reads
     * the action, so each one leads to the same redraw.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A track's cache state changed, so the rows are redrawn.
            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private AudioCacheServiceReceiver cacheReceiver;

    private void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when playing and the service is on this playlist; otherwise
        // the play button shows, so exactly one of the two is visible.
        boolean showPlaying = isPlaying && isCurrentPlaylistPlaying() ? true : false;
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The last text given to setTrackTitle, kept even when no view exists; it is compared with the
     * no-track string and saved across recreation.
     */
    private String statusText;

    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * True only with a bound service and a local playlist that matches the service's one.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Restores visibility when stopping, so the time is not left hidden halfway through a blink.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Reads through the getters, so stored preferences decide what the indicators show.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Each tick flips the elapsed-time view between visible and invisible; the timing belongs to
     * BlinkTimer.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Starting colours until applyThemeColors runs at the end of onCreate; play controls take
     * tintColor and the shuffle and repeat indicators take accentColor.
     */
    private int tintColor = -536870913;
    private int accentColor = -536870913;
    private int toolbarColor;

    /**
     * A tint of -1 means derive it from the text colour of the toolbar theme; without that theme
     * attribute the previous tintColor is kept. accentColor is the theme's secondary text colour
     * with the tint as fallback, and equals the tint when no toolbar theme exists.
     */
    private void applyThemeColors(int tintColor) {
        if (tintColor == -1) {
            int toolbarThemeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                int widgetToolbarStyle = ThemeUtils.getStyle(this, toolbarThemeResId);
                tintColor = ThemeUtils.getTextColor(widgetToolbarStyle);
                this.tintColor = tintColor;
            }
        } else {
            this.tintColor = tintColor;
        }

        accentColor = this.tintColor;
        int widgetToolbarStyleRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (widgetToolbarStyleRes != 0) {
            int widgetToolbarStyle = ThemeUtils.getStyle(this, widgetToolbarStyleRes);
            accentColor = ThemeUtils.getSecondaryTextColor(widgetToolbarStyle, this.tintColor);
        }

        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(this.tintColor);
        }
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(this.tintColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(this.tintColor);
        }
    }

    int scrollPosition;

    /**
     * Builds the share text: the title with any artist, album and year in brackets, separated by
     * commas and skipping empty parts, and for remote items the URI after a space. For example
     * title "A", no artist, album "B", year "1999" gives "A (B, 1999)"; without a title the URI
     * alone is used.
     */
    private String buildListeningToText(AudioItem trackItem) {
        String text = "";
        if (trackItem != null) {
            String title = trackItem.title;
            if (title != null && title.length() > 0) {
                String artist = trackItem.artist;
                String album = trackItem.album;
                String year = trackItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }
                // The title is non-empty here, so a remote item always gets a space before its
                // URI.
                text = trackItem.isRemote() ? (title.length() > 0 ? title + " " : title) + trackItem.uri : title;
            } else {
                String uri = trackItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = trackItem.uri;
                }
            }
        }
        // A null item, or one with no title and no URI, still yields the listening-to string, with
        // an empty insert.
        return getString(R.string.listening_to, text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Shown as an action with a share icon only when showShareAction is set; otherwise
        // removed.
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
        // The refresh item is kept only for expandable playlists; a spinner requested before the
        // menu existed is shown now that the item is known.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWanted) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries matching the current modes each time the menu opens.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                // Any shuffle mode other than SEQUENTIAL checks the "on" entry.
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Stays on the "off" entry for OFF and any unlisted mode.
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Precedence: stored preference, then local playlist, then service, then OFF. As the stored
     * value defaults to OFF, the later steps run only when getAudioPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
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
        Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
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

    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
            // constant.
            repeatMode = Playlist.RepeatMode.valueOf(audioPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            // Same rule: a stored name outside ShuffleMode throws.
            shuffleMode = Playlist.ShuffleMode.valueOf(audioPrefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * SEQUENTIAL resets the icon and dims it with accentColor; SHUFFLE keeps the icon and colours
     * it with tintColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = accentColor;
                    break;
                case SHUFFLE:
                    color = tintColor;
                    break;
                default:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * OFF uses the plain icon in accentColor; ONE_TRACK switches to the repeat-one icon.
     * ALL_TRACKS ends in tintColor, because the filter set after the switch replaces the
     * primary-colour one set in that case.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = accentColor;
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = tintColor;
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = tintColor;
                    break;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Pushes the mode to the service and the local playlist, updates the indicator, stores it with
     * a synchronous commit, and shows the message when one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getAudioPrefs();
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

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            // Only turning shuffle on reorders the local list; switching to SEQUENTIAL only
            // changes the mode field here.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            // The service's playlist is reshuffled only when there is no local playlist or
            // hasSameOrder reports a difference. A service playlist with the same files in the same
            // order is not shuffled a second time here.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the next getShuffleMode reads the new value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Hands the new playlist to the service while keeping the service's current track, found by
     * position when the service's index still points at its current item, otherwise by item and
     * then by URI in the new list. If the service holds a list that is neither equal to the field
     * nor matching the new one, the service is left alone.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // A service playlist equal to the field skips the position search, keeping
                // newPlaylist's own index.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int servicePosition = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when its slot holds the item actually
                    // playing; for example index -1, or a slot whose item differs, triggers the
                    // search below.
                    if (servicePosition == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(servicePosition), audioService.getCurrentItem())) {
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            servicePosition = newPlaylist.indexOf(trackItem);
                            if (servicePosition == -1) {
                                // Falls back to matching by URI when the item itself is not found;
                                // for example a track moved from index 4 in the old list to 2 in
                                // the new one yields 2.
                                servicePosition = newPlaylist.indexOfUri(trackItem.uri);
                            }
                        } else {
                            servicePosition = -1;
                        }
                    }
                    // An index that isValidIndex rejects leaves the new playlist's own selection
                    // in place.
                    if (newPlaylist.isValidIndex(servicePosition)) {
                        newPlaylist.setCurrentIndex(servicePosition);
                    }
                }
                // Copies the service's playback state so the new list shows it.
                newPlaylist.playbackState = audioService.getState();
            }
            // Also reached when the service has no playlist at all; startIndex is reset with each
            // hand-over.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Publishes a skeleton playlist with this screen's key, modes and class name through the
     * manager's static setCurrentPlaylist, then sends the resource ids of the track arrays so the
     * manager builds the entries, with a request to save afterwards. The spinner runs until
     * PLAYLIST_EXPANDED or an expansion error arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1589215141_9542d211a6_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1589215141_9542d211a6/playlist_29";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Playlist expandedPlaylist = expander.build();
        Audioplayer_1589215141_9542d211a6_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1589215141_9542d211a6_track_files);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1589215141_9542d211a6_track_titles);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1589215141_9542d211a6_track_descriptions);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1589215141_9542d211a6_track_types);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Routes button clicks: play, pause and stop go to the service as intents; previous and next
     * go to the service only when it plays this playlist and otherwise move the local selection;
     * the indicators cycle shuffle and repeat.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The service is given this playlist before playing, so Play also takes over a
                // service busy with another list; with no service connected the click does
                // nothing.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent streamRequestIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                streamRequestIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                streamRequestIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                startService(streamRequestIntent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // isCurrentPlaylistPlaying also proves audioService is non-null, so the service calls
            // below cannot meet a null reference.
            boolean playing = isCurrentPlaylistPlaying();
            if (playing) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                // Without the service on this list only the highlighted selection moves; nothing
                // plays until Play or a row click.
                playlist.previous();
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            boolean playing = isCurrentPlaylistPlaying();
            if (playing) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            // Toggles: SEQUENTIAL turns shuffle on, any other mode turns it off, with a toast
            // either way.
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
            switch (repeatMode) {
                case OFF: setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
                case ONE_TRACK: setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
                case ALL_TRACKS: setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
                default: break;
            }
        }
    }

    /**
     * Handles the options menu; handled decides whether super also sees the item, so any case that
     * leaves it false passes the item on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Always answers with the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.repeat_mode_off:
                // Repeat choices need a playlist; without one nothing changes and super receives
                // the item.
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
            // handled stays false here, so super also receives these items after the mode is set.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.refresh:
                // The scroll position is saved first so restoreScrollPosition can return to it
                // once the expanded playlist arrives.
                saveScrollPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.share: {
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem currentTrackItem = audioService.getCurrentItem();
                    if (currentTrackItem != null && currentTrackItem.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += currentTrackItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = buildListeningToText(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            }
            default:
                break;
        }
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    /**
     * Ignores null or empty messages.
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

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, no live stream, and
     * telephony for ringtones only. Each failure shows its own toast; success hands the item,
     * folder and type to SetRingtoneService.
     */
    private void setAsSound(final int position, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem trackItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (trackItem != null) {
                if (trackItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                // Without telephony only the ringtone type is refused; notification and alarm
                // sounds go ahead.
                if (!hasTelephony()) {
                    if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", trackItem);
                intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Names the type for toasts; any type other than the three RingtoneManager constants throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        int typeStringId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeStringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeStringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeStringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(typeStringId);
    }

    /**
     * An unavailable TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
     * absent.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Set from the display rotation in onCreate; -1 until then.
     */
    private int lastRotation = -1;

    /**
     * Request code for the system write-settings screen; differs from the 1–3 codes used for
     * permission requests.
     */
    static final int REQUEST_CODE_CANWRITESETTINGS_PERMISSION = 50;

    /**
     * Stores the pending type and row and asks the user; OK opens the system write-settings screen
     * for this package, and onActivityResult resumes with setSoundWithPermission if the right was
     * granted.
     */
    private void requestWriteSettingsPermission(final int settingsType, final int position) {
        pendingRequestType = settingsType;
        pendingRequestTrack = position;
        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                                startActivityForResult(intent, REQUEST_CODE_CANWRITESETTINGS_PERMISSION);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingRequestTrack = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingRequestTrack = -1;
                    }
                });
    }

    /**
     * Before Android M the right to write system settings comes with installation; from M on it is
     * checked with Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    /**
     * Polls the service position while playing and reposts itself every 1000 ms; refreshPlaybackUi
     * starts it, and it stops once the service is no longer playing.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Created in onCreate; adapter and layout manager are attached once and reused.
     */
    protected RecyclerView playlistView;
    protected LinearLayoutManager linearLayoutManager;

    /**
     * Creates the adapter on first use with this activity as all three listeners, or swaps its
     * playlist, then restores scroll, tries the cache sync and handles a requested auto-play.
     * Without a service the auto-play request waits for onServiceConnected.
     */
    private void setupPlaylistView() {
        if (playlistView == null) {
            return;
        }
        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589215141_9542d211a6));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        startCacheSync();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                // Java binds && tighter than ||: auto-play runs when the service is stopped, or
                // paused on a different playlist. For example paused on this same list leaves it
                // paused, and a playing service is never interrupted.
                if (audioService.isStopped()
                        || audioService.isPaused()
                        && !samePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                // The request is consumed whether or not it played, so it does not fire again.
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped()
                        || audioService.isPaused()
                        && !samePlaylist) {
                    playTrackAt(0);
                }
            } else {
                // Nothing was requested, so there is nothing to clear.
                return;
            }
            autoPlayPending = false;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as a row no longer bound, are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds the row menu with the action in the group id and the row position in the item id,
     * which onContextItemSelected decodes: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4
     * share. An invalid position or missing playlist gives an empty menu.
     */
    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem currentItem = playlist.getItem(position);
                if (currentItem != null) {
                    menu.setHeaderTitle(currentItem.title);
                    // Track info is offered only when the row has an item; otherwise a generic
                    // header is shown.
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (allowRingtone && hasTelephony()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
                if (allowNotification) {
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (allowAlarm) {
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (allowShare) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position; -1 means a menu entry not built this way, which
        // super handles.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 6:
                // Records the item and shows the progress dialog; onPrepareDialog then starts the
                // matching fetch.
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        pendingItem = trackItem;
                        showDialog(DIALOG_TRACK_PROGRESS);
                    }
                }
                break;
            case 1:
                // The group number doubles as sound type 1–3: the write-settings right is secured
                // first, then setSoundWithPermission checks storage permission.
                if (allowRingtone) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:
                if (allowNotification) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:
                if (allowAlarm) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4:
                if (allowShare) {
                    // Shares one row's description, falling back to the app label when the text is
                    // empty.
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            String text = buildListeningToText(trackItem);
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId)) : text;
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Download-then-play: builds an AudioService PLAY intent with the row index, playlist
            // id, manager prefix, optional title and a nested PendingIntent that reloads this
            // playlist, wraps it in an immutable PendingIntent, and gives it to the cache service
            // with the URI.
            case 11:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                        // Each PendingIntent takes its own RequestCodes.next() value; Android
                        // treats PendingIntents that differ only in extras as the same one, so
                        // distinct request codes keep them apart.
                        int requestCode = RequestCodes.next();
                        String title = trackItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1589215141_9542d211a6_PlaylistManager.getPackagePrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
                        }
                        Intent loadPlaylistIntent = Audioplayer_1589215141_9542d211a6_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, PendingIntent.FLAG_IMMUTABLE));
                        PendingIntent pending = PendingIntent.getService(this, requestCode, playIntent, PendingIntent.FLAG_IMMUTABLE);
                        // A null PendingIntent is reported as a failure to start the audio
                        // service.
                        if (pending != null) {
                            if (cacheService != null) {
                                cacheService.downloadWithOptions(trackItem.uri, false, true, pending);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", trackItem.uri);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", pending);
                                startService(intent);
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
                    AudioItem trackItem = playlist.getItem(position);
                    // Plain download, only for cacheable items that are not live streams; no
                    // playback follows.
                    if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", trackItem.uri);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            cacheService.downloadFile(trackItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling a download needs the bound cache service; otherwise nothing happens.
                if (playlist != null && cacheService != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        cacheService.cancelDownload(trackItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                // Both groups play the row, as a row click does.
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause only applies when this row is the service's current track from this
                // playlist; other rows are ignored.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                // Stop follows the same rule as pause.
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 18:
                // For the service's current track on this playlist, playback seeks to 0 and the
                // cache service's per-URI value is set to 0; for any other row only that value is
                // reset, which needs the bound cache service. Rows are redrawn when anything
                // changed.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemInt(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setItemInt(playlist.getUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the cached copy through the bound service, or with a DELETE intent when
                // unbound.
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", trackItem.uri);
                            startService(intent);
                        } else {
                            cacheService.deleteCachedFile(trackItem.uri);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group consumes the selection.
        return true;
    }

    /**
     * Track requested by the launching intent on a fresh start; -1 means none. setupPlaylistView
     * or onServiceConnected consumes it.
     */
    private int autoPlayTrack = -1;

    private boolean autoPlayPending;

    /**
     * Looked up again on each refreshPlaybackUi and nulled in onStop, so a stale view is not kept.
     */
    private SeekBar seekBar;

    /**
     * With the service on this playlist, enables seeking and fills maximum, title, position, total
     * time, button state and the 1000 ms poll; otherwise disables the bar, shows zero times and
     * the no-track title, stops blinking and redraws the rows.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when none is shown yet or it is
                    // the no-track text, so an error or metadata title already shown stays.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPos = audioService.getCurrentPosition();
                    if (seekPos != -1) {
                        seekBar.setProgress(seekPos);
                        setCurrentTimeText(TimeFormatter.format(seekPos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int playbackLength = audioService.getDuration();
                    if (playbackLength != -1) {
                        setTotalTimeText(TimeFormatter.format(playbackLength));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // Starts the poll only while playing; a paused track keeps its static
                    // position.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each refresh; a user drag seeks the service only while
                // it plays this playlist, but the elapsed time follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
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
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Scrolls to the stored first row, 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int pos = prefs.getInt("listIndex", 0);

            if (linearLayoutManager != null) {
                linearLayoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, together with the
     * playlist's playback state name and current index; commit writes synchronously.
     */
    private void saveScrollPosition() {
        if (linearLayoutManager != null) {
            int pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == RecyclerView.NO_POSITION) {
                pos = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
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
     * Builds the controls and list, restores saved state, reads an auto-play request on fresh
     * starts, then gets a playlist: an expandable one is loaded through the manager unless the
     * manager is already busy, and a fixed one is built from resources at once. Volume keys, ads,
     * rotation and theme colours follow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589215141_9542d211a6_activity_title);
        ViewStub controlView = (ViewStub) findViewById(R.id.music_controls);
        if (controlView != null) {
            // Inflates the control bar; NO_ID leaves the inflated root with the id from its own
            // layout.
            controlView.setLayoutResource(R.layout.music_controls);
            controlView.setInflatedId(View.NO_ID);
            View content = controlView.inflate();
            if (content == null) {
                controlView.setVisibility(View.GONE);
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
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(linearLayoutManager);

        if (appLabelResId == -1) {
            appLabelResId = AppColors.getDefault(this);
        }

        // A saved pending item means a fetch was interrupted by recreation; that forces a fresh
        // playlist load below.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Keys must match those written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWanted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Read only on a fresh start, so recreation after rotation does not start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        if (!Audioplayer_1589215141_9542d211a6_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589215141_9542d211a6_track_types, R.array.Audioplayer_1589215141_9542d211a6_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                long maxAgeMS;
                // A maximum age of 0 while track info is shown or pending, otherwise 86400000 ms,
                // that is 24 hours, passed to the manager with the load request.
                if (showingTrackInfo || trackInfoPending) {
                    maxAgeMS = 0L;
                } else {
                    maxAgeMS = 86400000L;
                }
                loadPlaylist(maxAgeMS);
            } else {
                // Fixed playlists are built from the four resource arrays synchronously, so
                // setupPlaylistView runs at once and onStop never saves them.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1589215141_9542d211a6/playlist_29";
                expander = expander.fromResources(this, R.array.Audioplayer_1589215141_9542d211a6_track_files, R.array.Audioplayer_1589215141_9542d211a6_track_titles, R.array.Audioplayer_1589215141_9542d211a6_track_descriptions, R.array.Audioplayer_1589215141_9542d211a6_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                playlist = expander.build();
                setupPlaylistView();
            }
        } else {
            // The manager is busy, so its broadcast will bring the playlist; the flags are
            // recomputed only on a fresh start, as recreation restored them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589215141_9542d211a6_track_types, R.array.Audioplayer_1589215141_9542d211a6_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Audioplayer_1589215141_9542d211a6_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 asks applyThemeColors to take the tint from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * The manager answers with PLAYLIST_LOADED when a stored copy is used, or PLAYLIST_NOT_LOADED,
     * which triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1589215141_9542d211a6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The refresh action item while the menu exists; null when the playlist is not expandable.
     */
    private MenuItem refreshItem;
    /**
     * A spinner requested before the menu existed; onCreateOptionsMenu honours it and
     * hideRefreshAction clears it.
     */
    private boolean progressWanted;
    /**
     * Keeps the refresh item in the menu; true only for expandable playlists.
     */
    private boolean refreshNeeded;
    /**
     * Whether the playlist is rebuilt through the manager; decides saving in onStop and reloading
     * in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Clearing progressWanted also stops a menu created later from starting the spinner.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        progressWanted = false;
    }

    /**
     * Starts the spinner now when the menu item exists, otherwise records the wish; for example a
     * refresh started in onCreate shows once the menu is built.
     */
    private void showRefreshAction() {
        boolean wanted;
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            wanted = false;
        } else {
            wanted = true;
        }
        progressWanted = wanted;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589215141_9542d211a6_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared checker for the "material" key.
        return parentNavigator.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * A toolbar colour of -1 leaves the control bar background as it is; the window colour becomes
     * the tint, where -1 again means derive it from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int windowColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;

            LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);

            if (controlsView != null) {
                controlsView.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(windowColor);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from an array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * On return from the write-settings screen, a granted right retries the stored request, which
     * continues with the storage permission check; a refusal drops it. super sees every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CANWRITESETTINGS_PERMISSION:
                if (canWriteSettings()) {
                    if (pendingRequestType != -1 && pendingRequestTrack != -1) {
                        setSoundWithPermission(pendingRequestType, pendingRequestTrack);
                    }
                } else {
                    pendingRequestType = -1;
                    pendingRequestTrack = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The scroll position and playlist state are stored each time the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * -1 means no request waits; otherwise a sound type 1–3 and a row position held across
     * permission dialogs and the settings screen.
     */
    private int pendingRequestType = -1;
    private int pendingRequestTrack = -1;

    /**
     * Returning to an expandable playlist: an EXPANDED status starts a new expansion, a SAVED
     * status reloads with a 24-hour maximum age, and other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1589215141_9542d211a6_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the audio service unless a bind is already out, binds the cache service, registers
     * each receiver once and draws the current playback state.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The START action with player type 0; BIND_AUTO_CREATE creates the service when it is
            // not running.
            Intent startServiceIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
            startServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside AudioService, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is created only when its field is null, and onStop nulls them, so none is
        // registered twice.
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
            IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215141_9542d211a6.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Runs before either connection arrives, so with no service yet the controls show the
        // no-track state until onServiceConnected refreshes them.
        refreshPlaybackUi();
    }

    /**
     * Saves first, then cancels the sync task so the next onStart can start a new one, unbinds
     * both services, unregisters the receivers and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Saves unless the manager is already saving or expanding. Non-expandable playlists are not
        // saved.
        if (playlistExpandable && !Audioplayer_1589215141_9542d211a6_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // Unbinding only when a bind was issued avoids the IllegalArgumentException that
        // unbindService throws for an unknown connection; the cache connection is bound in every
        // onStart, so it is unbound unconditionally.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        unbindService(cacheConnection);
        cacheBound = false;
        cacheService = null;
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
        // Cleared so the next start looks the views up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    /**
     * Cancels a running info fetch and drops the item and service references before the activity
     * goes away.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Builds the progress dialog, whose cancel stops the fetch, and the info dialog around a
     * freshly inflated view, whose OK or cancel clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_PROGRESS: {
                ProgressDialog prog = new ProgressDialog(this);
                dialog = prog;
                prog.setMessage(getString(R.string.getting_track_info));
                prog.setIndeterminate(true);
                prog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (loadTask != null) {
                            loadTask.cancel(true);
                            loadTask = null;
                            pendingItem = null;
                            // Removing the dialog lets the next showDialog build a fresh one.
                            removeDialog(DIALOG_TRACK_PROGRESS);
                        }
                    }
                });
                break;
            }
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                int layoutResId = R.layout.audio_track_info;
                trackInfoView = inflater.inflate(layoutResId, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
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
     * The info dialog is filled from the stored texts each time it shows, hiding heading, divider
     * and text of any empty section. The progress dialog starts the fetch that suits the item:
     * stream info for live streams, asset info for bundled files, remote info otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo
                    && trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    // An empty or missing title shows a placeholder string.
                    text.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // Posted so the scroll is applied after layout, restoring the offset saved
                        // in onSaveInstanceState.
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollTo(0, scrollPosition);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TRACK_PROGRESS) {
            final AudioItem trackItem = pendingItem;
            if (trackItem != null) {
                if (trackItem.type.isLiveStream()) {
                    // A stream whose URI equals lastBadHtml, or a null URI, skips the fetch and
                    // shows the item's own data with an empty result.
                    if (isNewBadHtml(trackItem.uri)) {
                        pendingItem = trackItem;
                        StreamInfoTask infoTask = new StreamInfoTask(new Audioplayer_1589215141_9542d211a6_ResultListener(this, trackItem));
                        loadTask = infoTask;
                        infoTask.execute(new String[]{trackItem.uri});
                    } else {
                        showTrackInfo(trackItem, TrackResult.empty());
                    }
                } else {
                    pendingItem = trackItem;
                    InfoCallback listener = new Audioplayer_1589215141_9542d211a6_InfoCallback(this, trackItem);
                    if (trackItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        loadTask = assetTask;
                        try {
                            String uri = trackItem.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            String assetPath;
                            // The playlist folder prefixes the asset path; for example folder
                            // "music" and URI "a.mp3" give "music/a.mp3", and an empty or null
                            // folder gives "a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + uri;
                            } else {
                                assetPath = uri;
                            }
                            // openFd throws IOException when the asset cannot be opened as a file
                            // descriptor.
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                // Posted rather than shown inline, so it runs after
                                // onPrepareDialog returns. The info dialog shows what the item
                                // itself holds.
                                handler.post(new Audioplayer_1589215141_9542d211a6_ShowInfoRunnable(this, trackItem));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                        loadTask = remoteTask;
                        remoteTask.execute(new String[]{trackItem.uri});
                    }
                }
            } else {
                // With no item to fetch, the progress dialog is dismissed right after it appears,
                // with an error toast.
                if (handler != null) {
                    handler.post(new Audioplayer_1589215141_9542d211a6_ToastRunnable(this));
                }
            }
        }
    }

    /**
     * Clears the fetch state at once, then on the handler's thread replaces the progress dialog
     * with the info dialog, filled from the item and result, scrolled to the top.
     */
    void showTrackInfo(final AudioItem trackItem, final TrackResult stats) {
        clearTrackInfo();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_TRACK_PROGRESS);
                    setTrackInfoFields(trackItem, stats);
                    resetTrackInfoScroll();
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(trackItem.uri);
                }
            });
        }
    }

    // The fetch is over: no task is pending and no item is being fetched.
    void clearTrackInfo() {
        loadTask = null;
        pendingItem = null;
    }

    void resetTrackInfoScroll() {
        scrollPosition = 0;
    }

    /**
     * With a real result, the title gains the song title after a blank line and the stream section
     * lists online state, current and unique listeners, peak, maximum and bitrate on separate
     * lines; otherwise both come from the item alone. Artist, album and year are always emptied.
     */
    private void setTrackInfoFields(AudioItem trackItem, TrackResult stats) {
        String shoutcastText;
        // The empty result is told apart by reference to TrackResult.empty().
        if (stats != null && stats != TrackResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = stats.getSongTitle().length() > 0
                    ? trackItem.title + lineSeparator + lineSeparator + stats.getSongTitle() : trackItem.title;
            shoutcastText = new StringBuilder()
                    .append(getString(stats.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            stats.currentListeners, stats.uniqueListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, stats.peakListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, stats.maxListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, stats.bitrate)).toString();
        } else {
            trackInfoTitle = trackItem.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = trackItem.description;
    }

    /**
     * True for a non-null URL that differs from lastBadHtml; a null URL gives false.
     */
    private boolean isNewBadHtml(String url) {
        return url != null ? !url.equals(lastBadHtml) : false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes the keys that onCreate reads back; the dialog's scroll offset is captured only while
     * the info dialog is showing, otherwise the last known scrollPosition is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                scrollPosition = scroll.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollPosition);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressWanted);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration-change retain is under way; onPause clears the mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Defaults to STREAM and is replaced from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

}
