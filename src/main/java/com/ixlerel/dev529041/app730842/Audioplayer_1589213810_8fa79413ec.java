/*
 * Runs one audio playlist screen. It builds or loads a playlist from resource arrays and shows it
 * in a RecyclerView. Play, pause, stop, previous and next go to a bound AudioService as
 * startService intents. Playback state, position, now-playing text, cache changes and
 * playlist-manager results come back as local broadcasts, and these redraw the seek bar, time
 * labels, title, play/pause buttons and rows. A bound AudioCacheService holds per-track cache
 * records, and CacheSyncTask reconciles them with the playlist once both services and a playlist
 * are present. Services are bound and receivers registered in onStart, and all of them are
 * released in onStop.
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
 * The activity is the click listener for its own transport buttons and mode indicators, and it
 * also receives row clicks and row context-menu requests from PlaylistAdapter.
 */
public class Audioplayer_1589213810_8fa79413ec extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static, so every instance of this screen shares one checker; isParentReachable asks it about
     * the "material" parent.
     */
    private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();

    /**
     * -1 until onCreate resolves it through AppColors.getDefault.
     */
    int appLabelResId = -1;

    /**
     * Set when startRefreshSpinner runs before the options menu has given it refreshItem;
     * onCreateOptionsMenu starts the spinner later, and the flag is kept across recreation in the
     * saved state.
     */
    private boolean startProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it when the
     * playlist comes through the playlist manager, and it is saved with the instance state.
     */
    private boolean needRefresh;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
     * removed, so the spinner helpers check it before touching the action view.
     */
    private MenuItem refreshItem;

    // UI elements
    private ImageButton playButton;
    /**
     * Views in this group are looked up on first use by their setter helpers; trackTitleView and
     * seekBar are set to null in onStop and playTrack, so the next use finds them again.
     */
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;

    private static boolean enabled = true;

    /**
     * Starting tint only; applyToolbarTheme, called at the end of onCreate, replaces both this and
     * inactiveColor before any indicator is drawn.
     */
    private int accentColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * Background colour of the music controls, stored by onToolbarSwatchReady when the swatch
     * gives a colour other than -1.
     */
    private int toolbarColor;

    /**
     * The list the screen shows. It is replaced by the playlist manager's result on load or
     * expand, and by the service's own instance when onServiceConnected finds the two lists match.
     */
    private Playlist playlist;

    /**
     * Set from the binder in onServiceConnected and set to null only in onDestroy; almost every
     * use checks it for null first.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;

    /**
     * serviceBinding is raised before bindService is called and serviceBound once the connection
     * arrives; onStart binds only when both are false, and onStop unbinds when either is true.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound;

    /**
     * Receivers are created and registered in onStart only while the field is null, and onStop
     * unregisters each one and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * These flags decide which context-menu entries onCreateItemContextMenu adds and whether
     * onContextItemSelected acts on them; shareMenuVisible decides whether the toolbar share item
     * is kept.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = false;
    private boolean shareMenuVisible = false;

    /**
     * True when the tracks go through the playlist manager (load, expand, save to the JSON file)
     * instead of being built directly; it also gates the save in onStop and the reload in
     * onRestart.
     */
    private boolean playlistExpandable;

    /**
     * A copy of the text last given to setTrackTitle, kept even when the view is missing; it is
     * compared with the no_track string and saved across recreation.
     */
    private String statusText;

    /**
     * autoPlayTrack comes from the launching intent's "AutoPlayTrack" extra, with -1 meaning none;
     * refreshList or onServiceConnected consumes it, depending on which first has both a playlist
     * and the service.
     */
    private boolean autoPlayPending;
    private int autoPlayTrack = -1;

    /**
     * Next visibility the blinker gives the current-time label; each tick flips it.
     */
    private boolean blinkVisible = false;

    private CacheLoader cacheCallback;
    /**
     * Non-null from the moment a sync starts until onStop cancels it, so startCacheSync starts no
     * second task in between.
     */
    private CacheSyncTask cacheTask;

    /**
     * Built when the activity is constructed on the main thread, so the runnables posted to it run
     * on the UI thread.
     */
    private final Handler handler = new Handler();

    private LocalBroadcastManager broadcastManager;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Display rotation read in onCreate.
     */
    private int lastRotation = -1;

    /**
     * True while the track info dialog (id 2) should be showing; its buttons clear it, and
     * onSaveInstanceState keeps it.
     */
    boolean showingTrackInfo;
    private View infoView;
    /**
     * The item whose info is being fetched; onPrepareDialog for dialog 3 reads it, and a saved one
     * marks an interrupted fetch after recreation.
     */
    AudioItem pendingItem;
    /**
     * The running info task, cancelled when the progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask currentTask;
    /**
     * Uri that hasNewHtml compares against; live streams with this uri get no fetch. Being
     * volatile, a write from any thread is seen by the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * These strings are what onPrepareDialog puts in dialog 2; they are saved and restored so the
     * dialog can be rebuilt after recreation.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Vertical scroll of the info dialog; saved while the dialog shows and reapplied after layout
     * in onPrepareDialog.
     */
    int infoScrollY;
    /**
     * A ringtone request waiting on a permission: the menu group (1 ringtone, 2 notification, 3
     * alarm) and the list position, with -1 in both meaning none.
     */
    private int pendingType = -1;
    private int pendingTrack = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainedInstance;

    /**
     * One Toast reused by showToast, so a new message replaces the shown one.
     */
    private Toast toast = null;

    /**
     * Records the pending pair, then asks for WRITE_EXTERNAL_STORAGE with the menu group as the
     * request code, so onRequestPermissionsResult knows which sound type to set. When a rationale
     * is due, a confirm dialog comes first; declining or cancelling it clears the pair. When the
     * permission is already held, the sound is set at once.
     */
    private void requestStoragePermission(int ringtoneType, int trackIndex) {
        pendingType = ringtoneType;
        pendingTrack = trackIndex;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        switch (whichButton) {
                            case Dialog.BUTTON_POSITIVE:
                                // pendingType holds the same group that was passed in, so the
                                // request code is still 1, 2 or 3.
                                ActivityCompat.requestPermissions(Audioplayer_1589213810_8fa79413ec.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingType);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingType = -1;
                        pendingTrack = -1;
                    }
                });
            } else {
                // Example: group 2 becomes request code 2, which onRequestPermissionsResult maps
                // to TYPE_NOTIFICATION after a grant.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        } else {
            // Permission already granted: map the menu group to the ringtone type
            int type = -1;

            // Menu group to RingtoneManager type: 1 ringtone, 2 notification, 3 alarm; any other
            // group leaves -1 and nothing is set.
            switch (ringtoneType) {
                case 1:
                    type = RingtoneManager.TYPE_RINGTONE;
                    break;
                case 2:
                    type = RingtoneManager.TYPE_NOTIFICATION;
                    break;
                case 3:
                    type = RingtoneManager.TYPE_ALARM;
                    break;
            }

            if (type != -1) {
                setRingtoneFromMenu(trackIndex, type);
            }

            // The request was handled here, so the pending pair is cleared at once rather than in
            // a permission callback.
            pendingType = -1;
            pendingTrack = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON file, passing age as the maximum
     * age in milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and PlaylistManagerReceiver turns the second one into expandPlaylist.
     */
    private void loadPlaylist(long age) {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1589213810_8fa79413ec_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589213810_8fa79413ec_playlist.json");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
        startService(intent);
    }

    /**
     * Fills the info fields from the item and an optional fetch result, then opens dialog 2
     * through the handler after removing progress dialog 3. clearTrackInfo runs first, on the
     * calling thread, so the lookup no longer counts as pending. Artist, album and year are set
     * blank here, so onPrepareDialog hides those rows.
     */
    void showTrackInfo(final AudioItem item, final TrackResult result) {
        clearTrackInfo();

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    String shoutcast;
                    String info;
                    // The result is compared by reference with TrackResult.empty(); a null result
                    // or that empty one shows only the item title and leaves the listener block
                    // blank.
                    if (result != null && result != TrackResult.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // Example: title "Radio" and song "Song" give "Radio", two line
                        // separators, then "Song"; an empty song title leaves just "Radio".
                        if (result.getSongTitle().length() > 0) {
                            info = item.title + newLine + newLine + result.getSongTitle();
                        } else {
                            info = item.title;
                        }

                        // A status of 0 picks the offline string and any other value the online
                        // one; current and unique listeners, peak, maximum and bitrate follow, one
                        // per line.
                        shoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                                newLine +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) +
                                newLine +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) +
                                newLine +
                                getString(R.string.metadata_max_listeners, result.maxListeners) +
                                newLine +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        info = item.title;
                        shoutcast = "";
                    }

                    infoTitle = info;
                    infoShoutcast = shoutcast;
                    infoArtist = "";
                    infoAlbum = "";
                    infoYear = "";
                    infoDescription = item.description;
                    // A freshly filled dialog opens at the top instead of at the scroll saved for
                    // an earlier track.
                    resetTrackInfoScroll();

                    showingTrackInfo = true;
                    showDialog(2);

                    hasNewHtml(item.uri);
                }
            });
        }
    }

    // the lookup is over: no task is running and no item is waiting for its info
    void clearTrackInfo() {
        currentTask = null;
        pendingItem = null;
    }

    // a new info dialog starts scrolled to the top
    void resetTrackInfoScroll() {
        infoScrollY = 0;
    }

    private boolean hasNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Applies the mode to the screen's playlist and to the service's playlist, redraws the
     * indicator, stores the mode name under PLAYLIST_MODE and toasts the message when there is
     * one. The stored name is what currentShuffleMode reads first.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service list is shuffled too when its order differs from the local list, or
                // when there is no local list. When both share an order, for example the single
                // instance shared after onServiceConnected, the shuffle just done is not repeated.
                boolean different = playlist != null ? !(serviceList.hasSameOrder(playlist)) : true;
                if (different) {
                    serviceList.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes at once, so the next currentShuffleMode call, for example from
                // onPrepareOptionsMenu, already reads the new mode.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon, and ALL_TRACKS and OFF use the plain repeat icon;
     * the two active modes are tinted accentColor and OFF inactiveColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
        if (v != null) {
            int res = R.drawable.ic_repeat_black_24dp;
            int color;

            switch (mode) {
                case ALL_TRACKS:
                    res = R.drawable.ic_repeat_black_24dp;
                    v.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;

                case ONE_TRACK:
                    res = R.drawable.ic_repeat_one_black_24dp;
                    color = accentColor;
                    break;

                case OFF:
                default:
                    color = inactiveColor;
                    break;
            }

            v.setImageDrawable(getResources().getDrawable(res));
            v.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Same flow as setShuffleMode for repeat: the service and the local playlist get the mode, the
     * indicator is redrawn and the name is stored under REPEAT_MODE for currentRepeatMode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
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
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * One click listener serves both buttons, so callers switch on whichButton; back or a touch
     * outside the dialog calls the cancel listener instead.
     */
    private void showConfirmDialog(String confirmMessage, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(confirmMessage)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Exactly one of the two buttons is visible. Pause shows only when playing is true and the
     * service is on this screen's playlist, so a service playing another list leaves play visible
     * here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs a bound cache service and a non-empty path before checking the disk; CacheSyncTask
     * calls this from its background thread.
     */
    private boolean cachedFileExists(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(fileName).exists();
    }

    /**
     * Same lazy lookup as the other label setters: the view is found once and then reused until
     * the field is set to null.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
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
     * statusText is updated even when the view is missing, so later comparisons and the saved
     * state follow the latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * OK opens the system write-settings screen for this package with request code 50;
     * onActivityResult then goes on to requestStoragePermission when the permission has been
     * given. The pending pair stays set across that round trip, and is cleared on decline or
     * cancel.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int trackIndex) {
        pendingType = ringtoneType;
        pendingTrack = trackIndex;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int whichButton) {
                switch (whichButton) {
                    case Dialog.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
                        startActivityForResult(intent, 50);
                        break;

                    case Dialog.BUTTON_NEGATIVE:
                    default:
                        pendingType = -1;
                        pendingTrack = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingType = -1;
                pendingTrack = -1;
            }
        });
    }

    /**
     * Gives a freshly loaded playlist to the service while keeping the service's track selected.
     * Both callers have already put loaded into the playlist field, so the isEqualTo check
     * compares the service list with the loaded one. A differing service list that does not match
     * loaded returns early and keeps its own list.
     */
    private void mergeWithServicePlaylist(Playlist loaded) {
        if (audioService != null && loaded != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                if (!serviceList.isEqualTo(playlist)) {
                    if (!serviceList.matches(loaded)) {
                        return;
                    }

                    // Keep the track the service is on selected in the loaded playlist
                    int index = serviceList.getCurrentIndex();
                    // The service's own index is used only when it points at the item the service
                    // is on; otherwise that item is searched for in loaded with indexOf and then
                    // by uri.
                    if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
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

                    // An index not found in loaded, such as -1, leaves loaded's current index as
                    // it was.
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }

                // Copied from the service, so the loaded list carries the playback state that
                // saveListPosition later stores.
                loaded.playbackState = audioService.getState();
            }

            audioService.setPlaylist(loaded);
            audioService.startIndex = 0;
        }
    }

    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1589213810_8fa79413ec_PlaylistManager.class);

        // The expander here gets only the key, modes and id, no resource arrays; this playlist is
        // published as the manager's current one before the EXPAND request starts.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1589213810_8fa79413ec/playlist_11";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = currentRepeatMode();
        expander.id = this.getClass().getName();

        Playlist tempPlaylist = expander.build();
        Audioplayer_1589213810_8fa79413ec_PlaylistManager.setCurrentPlaylist(tempPlaylist);

        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589213810_8fa79413ec_track_files);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589213810_8fa79413ec_track_titles);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589213810_8fa79413ec_track_descriptions);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589213810_8fa79413ec_track_types);

        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589213810_8fa79413ec_playlist.json");
        // The manager receives the four track arrays and the file name, and is asked to save after
        // expanding; completion arrives as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING,
        // and both stop the spinner started below.
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startRefreshSpinner();
    }

    /**
     * Binds the playlist to the adapter, creating it on the first call, restores the scroll
     * position and tries a cache sync. Then it handles auto-play: a launch-requested track, or
     * track 0 when autoPlayPending is set. Playback starts only when the service is stopped, or
     * paused on a different list; paused on this list, the request is dropped without playing.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589213810_8fa79413ec));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();
        startCacheSync();

        // Without a playlist or a service, auto-play waits for onServiceConnected, which checks
        // the same fields.
        if (playlist == null || audioService == null) {
            return;
        }

        if (autoPlayTrack >= 0) {
            boolean playing = playlist.matches(audioService.getPlaylist());
            boolean play = audioService.isStopped();

            if (play || (audioService.isPaused() && !playing)) {
                playTrack(autoPlayTrack);
            }

            // Cleared whether or not it played, so a launch request is acted on once.
            autoPlayTrack = -1;
        } else {
            if (!autoPlayPending) {
                return;
            }

            boolean playing = playlist.matches(audioService.getPlaylist());
            boolean play = audioService.isStopped();

            if (play || (audioService.isPaused() && !playing)) {
                playTrack(0);
            }
        }

        autoPlayPending = false;
    }

    /**
     * The stored preference wins; the playlist and then the service supply the mode only when
     * getPrefs returns null, with SEQUENTIAL as the last fallback.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode savedMode = savedShuffleMode();
        if (savedMode != null) {
            return savedMode;
        } else {
            if (playlist != null) {
                return playlist.shuffleMode;
            } else if (audioService != null) {
                return audioService.getShuffleMode();
            } else {
                return Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
    }

    /**
     * Same order as currentShuffleMode: stored preference, then playlist, then service, then OFF.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        Playlist.RepeatMode savedMode = savedRepeatMode();
        if (savedMode != null) {
            return savedMode;
        } else {
            if (playlist != null) {
                return playlist.repeatMode;
            } else if (audioService != null) {
                return audioService.getRepeatMode();
            } else {
                return Playlist.RepeatMode.OFF;
            }
        }
    }

    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Before API 23 there is no runtime write-settings grant, so the check passes.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Refuses with a toast, in this order: no mounted external storage, no playlist, no item at
     * the position, a live stream, or a ringtone request on a device without telephony. Otherwise
     * it hands the item, the playlist folder and the RingtoneManager type to SetRingtoneService.
     */
    private void setRingtoneFromMenu(int position, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        // hasPhoneService returns true when no TelephonyManager is found, so only a device that
        // reports PHONE_TYPE_NONE is refused here.
        if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Selects the index locally and fetches the item through the adapter, so a missing adapter or
     * row means nothing plays. The service then gets this playlist and a play intent with
     * TRACK_INDEX. When it is not bound yet, that same intent is used to bind, and
     * onServiceConnected does the refresh.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = null;
        // recyclerView is set in onCreate and not null-checked here, so this needs onCreate to
        // have run.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        }
        if (item == null) {
            return;
        }

        if (audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.startIndex = 0;
            audioService.setAutoStart(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());

            intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Setting the field to null makes refreshPlayerState pull the title from the service
            // again instead of keeping the previous track's text.
            trackTitleView = null;

            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerState();
            }
        }
    }

    /**
     * Redraws the transport from the service. With no service, or a service on another list, it
     * resets to 0:00 and no_track, disables the seek bar and stops blinking. Otherwise it enables
     * seeking, sets the maximum to the duration, shows the position and times, and starts the
     * one-second progress loop while playing. The seek listener is set again on each call.
     */
    private void refreshPlayerState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        if (audioService == null || !isPlayingCurrentPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            return;
        }

        seekBar.setEnabled(true);

        if (audioService.hasTrack()) { // prepared
            seekBar.setMax(audioService.getDuration());

            // The service's text is used only when the title view was dropped, nothing is known
            // yet or no_track shows, so an error message or broadcast text is not overwritten on
            // each refresh.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            int currentPosition;

            currentPosition = audioService.getCurrentPosition();
            String currentTime;

            // A position of -1 means the service has none yet, so the bar and label fall back to 0
            // and "0:00".
            if (currentPosition != -1) {
                seekBar.setProgress(currentPosition);
                currentTime = TimeFormatter.format(currentPosition);
            } else {
                seekBar.setProgress(0);
                currentTime = "0:00";
            }

            setCurrentTimeText(currentTime);

            String totalTime;
            int duration = audioService.getDuration();
            if (duration != -1) {
                totalTime = TimeFormatter.format(duration);
            } else {
                totalTime = "0:00";
            }

            setTotalTimeText(totalTime);

            boolean playing = audioService.isPlaying();
            if (playing) {
                // progressUpdater posts itself again every 1000 ms while the service reports
                // playing.
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach the service, and only while it plays this list; the label
                // follows the thumb either way.
                if (fromUser && audioService != null) {
                    if (isPlayingCurrentPlaylist()) {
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

        boolean playing = audioService.isPlaying();
        updatePlayPauseButtons(playing);
    }

    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as phone capable; only PHONE_TYPE_NONE counts as none.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void startRefreshSpinner() {
        // Before the options menu exists, the start is deferred through startProgressPending,
        // which onCreateOptionsMenu checks.
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }
    }

    private void stopRefreshSpinner() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }

        startProgressPending = false;
    }

    private SharedPreferences getPrefs() {
        // A named file shared under one fixed name for the shuffle and repeat modes, unlike the
        // activity-private getPreferences file that holds the list position.
        return this.getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.RepeatMode savedRepeatMode() {
        // With nothing stored the default name gives OFF; a stored name that is no RepeatMode
        // constant makes valueOf throw IllegalArgumentException.
        String defValue = Playlist.RepeatMode.OFF.name();

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", defValue);
            return Playlist.RepeatMode.valueOf(modeName);
        }

        return null;
    }

    private Playlist.ShuffleMode savedShuffleMode() {
        // Same as savedRepeatMode with SEQUENTIAL as the default and PLAYLIST_MODE as the key.
        String defValue = Playlist.ShuffleMode.SEQUENTIAL.name();

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", defValue);
            return Playlist.ShuffleMode.valueOf(modeName);
        }

        return null;
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton v = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (v != null) {
            int color = inactiveColor;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                color = accentColor;
            } else {
                v.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
            }

            v.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Accepts RingtoneManager types, not menu groups; anything other than the three types throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        int resId = -1;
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
        }

        if (resId != -1) {
            return getString(resId);
        } else {
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private void restoreListPosition() {
        // Reads "listIndex" from the activity-private preferences, 0 when absent, and scrolls
        // there.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is stored, and NO_POSITION, for example in an empty
            // list, becomes 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        // With a playlist, its playback state name and current index are written
                        // in the same commit.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1589213810_8fa79413ec_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589213810_8fa79413ec_playlist.json");
        // The manager reads the list from this static slot rather than from the intent, so it is
        // set before the service starts; the PLAYLIST_SAVED reply changes nothing here.
        Audioplayer_1589213810_8fa79413ec_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Reconciles cache records with the playlist on a background thread. Its activity field must
     * be set before execute, as startCacheSync does. It reads the playlist and both services once
     * at the start, walks every item and returns whether any record changed, and onPostExecute
     * redraws the rows when one did.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1589213810_8fa79413ec activity;

        @Override
        protected Object doInBackground(Object... params) {
            boolean changed = false;

            // These references are read once, so records are reconciled against the lists and
            // services as they were when the task began.
            Playlist playlist = activity.playlist;
            AudioCacheService cacheService = activity.cacheService;
            AudioService audioService = activity.audioService;

            // Without a playlist or a cache service, nothing runs and false is returned.
            if (playlist == null || cacheService == null) {
                return changed;
            }

            // Both settings are read once for the whole walk.
            boolean cacheEnabled = CachePrefs.isCacheEnabled();
            boolean autoDownload = CachePrefs.isAutoDownload();

            if (audioService != null) {
                boolean playlistActive = playlist.matches(audioService.getPlaylist());
                AudioItem playingItem = playlistActive ? audioService.getCurrentItem() : AudioItem.empty();
                int count = playlist.size();

                // isCancelled is checked on each item, so the cancel(true) in onStop ends the walk
                // early.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String uri = item.uri;
                    boolean same = item.isSameAs(playingItem);

                    CacheItem cacheItem;
                    if (cacheService.hasItem(uri)) {
                        cacheItem = cacheService.getItem(uri);

                        // A downloaded flag is kept only when cacheEnabled is on and the cached
                        // file still exists on disk.
                        if (cacheItem.cached) {
                            if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                cacheService.setItemFlag(uri, false);
                                changed = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                cacheService.setItemFlag(uri, true);
                            } else {
                                cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                            }

                            changed = true;
                        }

                        CacheItem.CacheState cacheState = cacheItem.state;

                        // Queued items are re-queued only when autoDownload is enabled, and
                        // never for live streams or items that cannot be cached.
                        if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                            if (item.isCacheable() && !item.type.isLiveStream()) {
                                cacheService.downloadFile(item.uri);
                            }
                        } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                            // A PLAYING or STREAMING record is set to STOPPED when this list is
                            // not the active one or the item is not the service's current one; for
                            // example, after a switch to another track, the previous track's
                            // PLAYING record becomes STOPPED.
                            if (!playlistActive || !same) {
                                cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);

                                changed = true;
                            }
                        }
                    }

                    // Mirror the service's playback state onto the current item
                    if (playlistActive && same) {
                        // Only a playing or paused service sets a state here; otherwise the
                        // current item's record stays as the checks above left it.
                        if (audioService.isPlaying()) {
                            if (audioService.isStreaming()) {
                                cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                            } else {
                                cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                            }

                            changed = true;
                        } else if (audioService.isPaused()) {
                            cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);

                            changed = true;
                        }
                    }
                }
            } else {
                // Without an audio service only the cached-flag and DOWNLOADED checks run; queued,
                // playing and streaming records are left untouched.
                int count = playlist.size();

                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String uri = item.uri;

                    CacheItem cacheItem;
                    if (cacheService.hasItem(uri)) {
                        cacheItem = cacheService.getItem(uri);

                        if (cacheItem.cached) {
                            if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                cacheService.setItemFlag(uri, false);
                                changed = true;
                            }
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                cacheService.setItemFlag(uri, true);
                            } else {
                                cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                            }

                            changed = true;
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground returns a Boolean on every path, so the cast holds.
            boolean changed = (Boolean) result;
            // A cancelled task or an unchanged cache skips the redraw.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Null or empty messages are ignored; the single Toast is created on first use and its text
     * replaced, so a quick second toggle shows the newer message.
     */
    private void showToast(String message) {
        if (message == null || message.length() <= 0) {
            return;
        }

        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Each entry uses its group for the action and its item id for the list position, which is
        // how onContextItemSelected reads them. The info entry is added only for a real item, and
        // the ringtone entry also needs telephony.
        if (playlist == null || !(playlist.isValidIndex(position))) {
            return;
        }

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);

            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled && hasPhoneService()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }

        if (notificationEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589213810_8fa79413ec_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Answers through the shared static checker with the "material" key.
        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 comes from the write-settings screen. The permission is checked again rather
        // than trusting resultCode; when it is now held, the stored request moves on to the
        // storage step, and otherwise it is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingTrack != -1) {
                    requestStoragePermission(pendingType, pendingTrack);
                }
            } else {
                pendingType = -1;
                pendingTrack = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();

        // Play hands this playlist to the service and sends its current index (0 without a
        // playlist) with PLAYER_TYPE 0.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(this.playlist);
                audioService.startIndex = 0;

                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
                startService(intent);

                analyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // Previous and next go to the service only when it plays this list; otherwise the
            // local playlist moves its own index and the rows are redrawn, and no playback starts.
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                startService(intent);
            } else {
                boolean notify = false;

                if (playlist != null) {
                    playlist.previous();

                    notify = true;
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                if (notify) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(intent);
            } else {
                boolean notify = false;

                if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);

                    notify = true;
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                if (notify) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Two-state toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL,
            // each with its own toast.
            Playlist.ShuffleMode mode = currentShuffleMode();

            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; from ONE_TRACK one tap gives
            // ALL_TRACKS and the repeating_all_songs toast.
            Playlist.RepeatMode mode = currentRepeatMode();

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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu items carry the list position as their item id and the action as their
        // group id. See onCreateItemContextMenu. An id of -1 is left to the superclass.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // Only the default case clears this, so unknown groups go to the superclass; known groups
        // return true even when their feature flag is off or no item is found.
        boolean menuAction = true;

        switch (item.getGroupId()) {
            case 1: // Ringtone
                if (ringtoneEnabled) {
                    // On API 23 and above the write-settings grant comes first, then storage
                    // permission; the group number is carried through as the pending type.
                    if (canWriteSettings()) {
                        requestStoragePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;

            case 2: // Notification sound
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;

            case 3: // Alarm sound
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;

            case 4: // Share
                if (shareEnabled) {
                    // The share text comes from describeItem; without a playlist or item a toast
                    // is shown and no activity starts.
                    Intent intent = null;
                    String text = "";

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            text = describeItem(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 11: // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Two separate request codes from RequestCodes.next keep this play
                        // PendingIntent and the playlist-load PendingIntent from being matched as
                        // one, and each new request from returning an earlier PendingIntent that
                        // carries another track's extras.
                        int requestCode = RequestCodes.next();

                        String trackTitle = audioItem.title;

                        // Intent that starts playback once the file has been cached
                        Intent play;
                        // The play intent names the track index, PLAYER_TYPE 0, playlist id,
                        // manager prefix, optional title and a PendingIntent to reload the JSON
                        // playlist, so playback can start from the cache service without this
                        // screen.
                        play = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null,
                                this, AudioService.class);

                        play.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
                        play.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

                        if (playlist != null) {
                            play.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", playlist.id);
                        }

                        play.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1589213810_8fa79413ec_PlaylistManager.getPackagePrefix());

                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            play.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", trackTitle);
                        }

                        Intent load;
                        load = Audioplayer_1589213810_8fa79413ec_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1589213810_8fa79413ec_playlist.json");

                        play.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this,
                                RequestCodes.next(), load, PendingIntent.FLAG_IMMUTABLE));

                        PendingIntent afterCaching = PendingIntent.getService(this, requestCode,
                                play, PendingIntent.FLAG_IMMUTABLE);

                        // A null PendingIntent gets the unable-to-start toast; otherwise the
                        // download goes to the bound cache service, or is started as a DOWNLOAD
                        // intent with AUTOPLAY set and the same PendingIntent.
                        if (afterCaching != null) {
                            if (cacheService != null) {
                                cacheService.downloadWithOptions(audioItem.uri, false, true, afterCaching);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", afterCaching);
                                startService(downloadIntent);
                            }

                            analyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12: // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Same two routes as download-and-play, with AUTOPLAY false and no
                        // PendingIntent.
                        if (cacheService != null) {
                            cacheService.downloadFile(audioItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            case 13: // Cancel a Download
                // A cancel goes through the bound cache service only; while it is unbound nothing
                // happens.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Groups 14 and 15 both play the row through playTrack.
            case 14: // Play
            case 15:
                playTrack(position);

                analyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case 16: // Pause
                // Pause and stop act only on the row that is current in the list the service
                // plays; other rows change nothing.
                if (audioService != null && playlist != null &&
                        playlist.matches(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);

                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17: // Stop
                if (audioService != null && playlist != null &&
                        playlist.matches(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);

                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 18: {
                if (audioService != null && playlist != null) {
                    // All three branches set the item's cache int to 0 when a cache service is
                    // bound; only the service's current track is also sought to 0. A changed flag
                    // redraws the rows.
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(position)) {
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
                    } else if (cacheService != null) {
                        cacheService.setItemInt(playlist.getUri(position), 0);

                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            break;

            case 19: // Delete
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Deletion goes through the bound cache service, or through a DELETE
                        // intent when it is unbound.
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            case 6: // Track Info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The fetch itself starts in onPrepareDialog for id 3, which reads
                        // pendingItem.
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            default:
                menuAction = false;
                break;
        }

        return menuAction || super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // LocalBroadcastManager carries every receiver registered in onStart.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589213810_8fa79413ec_activity_title);

        // The stub is swapped for the music_controls layout; with NO_ID the inflated root keeps
        // its own id, which onToolbarSwatchReady looks up.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are found and wired now; the lazy helpers reuse these fields later.
        playButton = playButton != null ? playButton : (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = pauseButton != null ? pauseButton : (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // Later code calls recyclerView.getAdapter without a null check, so the layout must
        // contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // appLabelResId is resolved only while it still holds -1.
        if (appLabelResId == -1) {
            appLabelResId = AppColors.getDefault(this);
        }

        boolean trackInfoPending;
        // Keys must match the ones written in onSaveInstanceState, for example "LastBad7Html".
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = bundle.getString("LastBad7Html");

            // A saved pendingItem marks a fetch cut short by recreation; it counts as pending, so
            // the playlist load below uses a maximum age of 0.
            pendingItem = bundle.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                trackInfoPending = true;
            }

            infoTitle = bundle.getString("TrackInfoTitle");
            infoAlbum = bundle.getString("TrackInfoAlbum");
            infoArtist = bundle.getString("TrackInfoArtist");
            infoYear = bundle.getString("TrackInfoYear");
            infoShoutcast = bundle.getString("TrackInfoShoutcast");
            infoDescription = bundle.getString("TrackInfoDescription");
            infoScrollY = bundle.getInt("TrackInfoScrollY", 0);

            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefresh = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so recreating the screen does not replay
        // auto-play.
        if (intent != null && bundle == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Nothing in the shown code sets this to true, so the track-0 auto-play branches in
        // refreshList and onServiceConnected do not run from here.
        autoPlayPending = false;

        // When the manager is not busy, an expandable playlist is loaded from the JSON file, and
        // any other is built straight from the resource arrays and shown at once. When the manager
        // is already expanding, only the flags are recomputed on a fresh start, and the result
        // comes by broadcast.
        if (!Audioplayer_1589213810_8fa79413ec_PlaylistManager.isExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589213810_8fa79413ec_track_types,
                    R.array.Audioplayer_1589213810_8fa79413ec_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // 86400000 ms is 24 hours; a visible or pending info dialog passes 0 instead.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1589213810_8fa79413ec/playlist_11";
                expander = expander.fromResources(this, R.array.Audioplayer_1589213810_8fa79413ec_track_files,
                        R.array.Audioplayer_1589213810_8fa79413ec_track_titles,
                        R.array.Audioplayer_1589213810_8fa79413ec_track_descriptions,
                        R.array.Audioplayer_1589213810_8fa79413ec_track_types);
                expander.source = Playlist.PlaylistSource.AUTOMATIC;
                expander.shuffleMode = currentShuffleMode();
                expander.repeatMode = currentRepeatMode();
                expander.id = this.getClass().getName();

                playlist = expander.build();
                refreshList();
            }
        } else {
            if (bundle == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589213810_8fa79413ec_track_types,
                        R.array.Audioplayer_1589213810_8fa79413ec_track_files);
            }

            // The spinner shows while the manager is still saving or expanding for this screen.
            if (Audioplayer_1589213810_8fa79413ec_PlaylistManager.isSavingOrExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, layout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 tells applyToolbarTheme to take the accent from the toolbar theme.
        applyToolbarTheme(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2: // show track info
                // infoView is kept for onPrepareDialog and for reading the scroll in
                // onSaveInstanceState.
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(infoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both OK and cancel clear the flag, so recreation does not reopen
                                // the dialog.
                                showingTrackInfo = false;
                            }})
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }})
                        .create();
                break;

            case 3: // getting track info
                // Created again whenever removeDialog(3) has discarded the previous one, and
                // onPrepareDialog then starts a fresh fetch.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // Cancelling stops the running task and removes the dialog; with no task,
                        // only the dialog is dismissed and pendingItem stays.
                        if (currentTask != null) {
                            currentTask.cancel(true);
                            currentTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });

                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // Share is kept, pinned with an icon, only when shareMenuVisible; otherwise it is removed.
        if (shareMenuVisible) {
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

        // Refresh is kept only when needRefresh, and a deferred spinner start is carried out now
        // that refreshItem exists.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                startRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // The banner is loaded again into the same layout as in onCreate.
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, layout);
    }

    @Override
    public void onDestroy() {
        // cancel(true) also interrupts the task if it is running.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Repeat items count as handled only with a playlist; the shuffle items leave handled
        // false, so the superclass also sees them.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;

                    setRepeatMode(mode, null);

                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;

                    setRepeatMode(mode, null);

                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;

                    setRepeatMode(mode, null);

                    handled = true;
                }
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.share: {
                String text = "";
                String summary;

                // The service's now-playing text becomes listening_to(text), and a remote item's
                // uri is added after a space; for example "Song" with a remote uri gives the
                // listening_to line, a space, then the uri.
                if (audioService != null && audioService.hasTrack()) {
                    summary = audioService.getNowPlayingText();
                    if (summary != null && summary.length() > 0 && !summary.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, summary);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }

                        text = text + audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    text = describeItem(audioItem);
                }

                // With no text, the share falls back to listening_to with the app label.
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

            case R.id.refresh:
                // The position is saved first so the list returns to the same row when the
                // expanded playlist arrives.
                saveListPosition();

                expandPlaylist();

                analyticsEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved on each pause, so onCreate or refreshList can scroll back to the row.
        saveListPosition();
        retainedInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Each section shows its heading, divider and text only when its field is non-empty,
            // and hides all three otherwise; the title falls back to track_has_no_title.
            if (showingTrackInfo && infoView != null) {
                TextView title = (TextView) infoView.findViewById(R.id.title_text);
                if (title != null) {
                    String text;
                    if (infoTitle != null && infoTitle.length() > 0) {
                        text = infoTitle;
                    } else {
                        text = getString(R.string.track_has_no_title);
                    }

                    title.setText(text);
                }

                View artistHeading = infoView.findViewById(R.id.artist_heading);
                View artistLine = infoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) infoView.findViewById(R.id.artist_text);

                if (infoArtist != null && infoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artist != null) {
                        artist.setText(infoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }

                View albumHeading = infoView.findViewById(R.id.album_heading);
                View albumLine = infoView.findViewById(R.id.album_line);
                TextView album = (TextView) infoView.findViewById(R.id.album_text);

                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (album != null) {
                        album.setText(infoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }

                View yearHeading = infoView.findViewById(R.id.year_heading);
                View yearLine = infoView.findViewById(R.id.year_line);
                TextView year = (TextView) infoView.findViewById(R.id.year_text);

                if (infoYear != null && infoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (year != null) {
                        year.setText(infoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) infoView.findViewById(R.id.shoutcast_text);

                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcast != null) {
                        shoutcast.setText(infoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = infoView.findViewById(R.id.description_heading);
                View descriptionLine = infoView.findViewById(R.id.description_line);
                TextView description = (TextView) infoView.findViewById(R.id.description_text);

                if (infoDescription != null && infoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (description != null) {
                        description.setText(infoDescription);
                        description.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the new description has been laid
                        // out.
                        final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, infoScrollY);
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

                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }

                return;
            }
        } else if (id == 3) {
            // Starts the fetch for dialog 3. Live streams use StreamInfoTask, assets use
            // AssetInfoTask on an asset file descriptor, and everything else uses RemoteInfoTask.
            // Each task reports back through the screen's track-info helpers.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A live stream whose uri equals lastBadHtml opens the dialog at once without
                    // a fetch, showing only its title.
                    if (hasNewHtml(item.uri)) {
                        pendingItem = item;

                        StreamInfoTask task = new StreamInfoTask(new Audioplayer_1589213810_8fa79413ec_ResultListener(this, item));
                        currentTask = task;
                        task.execute(new String[]{item.uri});

                        return;
                    } else {
                        showTrackInfo(item, TrackResult.empty());
                        return;
                    }
                }

                // Non-stream items go through the info callback; assets read a file descriptor and
                // everything else the uri.
                pendingItem = item;

                InfoCallback callback = new Audioplayer_1589213810_8fa79413ec_InfoCallback(this, item);

                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(callback);
                    currentTask = task;

                    try {
                        String assetPath = item.uri;
                        // A non-empty playlist folder is put in front of the uri; for example
                        // folder "audio" and uri "a.mp3" open "audio/a.mp3".
                        String folder = this.playlist != null ? this.playlist.folder : null;
                        if (folder != null && !"".equals(folder)) {
                            assetPath = folder + "/" + assetPath;
                        }

                        AssetFileDescriptor afd = getAssets().openFd(assetPath);
                        task.execute(new AssetFileDescriptor[]{afd});
                    } catch (IOException e) {
                        // When the asset cannot be opened, the lookup is cleared and a runnable is
                        // posted to show the info without a result.
                        e.printStackTrace();
                        currentTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Audioplayer_1589213810_8fa79413ec_ShowInfoRunnable(this, item));
                        }
                    }
                } else {
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    currentTask = task;
                    task.execute(new String[]{item.uri});
                }
            } else {
                // With nothing pending, for example a progress dialog restored after the fetch was
                // dropped, the dialog is removed on the next loop pass instead of spinning
                // forever, and the user is told the info could not be got.
                if (handler != null) {
                    handler.post(new Audioplayer_1589213810_8fa79413ec_ToastRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                // The checked items follow the current modes each time the menu opens, since the
                // indicators can change them in between.
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                int modeId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                MenuItem shuffleModeItem = subMenu.findItem(modeId);
                if (shuffleModeItem != null) {
                    shuffleModeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                int modeId = R.id.repeat_mode_off;

                switch (repeatMode) {
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;

                    case OFF:
                    default:
                        modeId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem repeatModeItem = subMenu.findItem(modeId);
                if (repeatModeItem != null) {
                    repeatModeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Codes 1 to 3 come from requestStoragePermission and map to ringtone, notification and
        // alarm. A denial or an empty result array, such as an interrupted request, sets nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromMenu(this.pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromMenu(this.pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromMenu(this.pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Cleared on every path, including codes passed to the superclass.
        pendingType = -1;
        pendingTrack = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only manager-backed playlists are refreshed. EXPANDED runs the expansion again, SAVED
        // reloads with a 24-hour maximum age, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1589213810_8fa79413ec_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being carried through a configuration change; onPause clears
        // the mark.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A pendingItem is saved only when present, so after a restore its presence alone shows an
        // interrupted fetch.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll is read from the live view only while the dialog shows; otherwise no value is
        // stored, and onCreate falls back to 0.
        if (showingTrackInfo && infoView != null) {
            View scrollView = infoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                infoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);

        // Spinner, refresh and source flags are kept so onCreate can rebuild the menu state
        // without asking the manager again.
        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        streamType = PodcastPreferences.getPlayerType(this);

        // serviceBinding keeps a second onStart from binding again before the first connection
        // arrives.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            // The START intent with PLAYER_TYPE 0 is used only for binding; BIND_AUTO_CREATE
            // creates the service if needed.
            Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound beside AudioService, and unbound with it in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is registered only while its field is null; onStop unregisters it and sets
        // the field back to null.
        if (audioServiceReceiver == null) {
            IntentFilter broadcastFilter;
            broadcastFilter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
            broadcastFilter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, broadcastFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter localFilter;
            localFilter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
            localFilter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
            localFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, localFilter);
            }
        }

        // Every action in this filter reaches AudioCacheServiceReceiver, which redraws all rows.
        if (cacheReceiver == null) {
            IntentFilter localFilter;
            localFilter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            localFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
            localFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
            localFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new AudioCacheServiceReceiver();
            broadcastManager.registerReceiver(cacheReceiver, localFilter);
        }

        if (playlistReceiver == null) {
            IntentFilter localFilter;
            localFilter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.broadcast.PLAYLIST_SAVED");
            localFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localFilter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.broadcast.ERROR");
            localFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, localFilter);
            }
        }

        // On a restart audioService still holds the earlier reference, so this refresh uses it
        // before the new connection arrives; on a first start it resets the controls.
        refreshPlayerState();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved on each stop unless a save or an expand is already running.
        if (playlistExpandable) {
            boolean saving = Audioplayer_1589213810_8fa79413ec_PlaylistManager.isSavingOrExpanding(this);
            if (!saving) {
                savePlaylist();
            }
        }

        // The sync is cancelled, and clearing the field lets the next start run a fresh one.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinds also when binding is still under way, and clears both flags so onStart binds
        // again.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);

            serviceBound = false;
            serviceBinding = false;
        }

        unbindService(cacheConnection);
        cacheBound = false;
        // Cleared so cachedFileExists and later syncs see no cache service until it reconnects.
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

        // The views are dropped so the next start looks them up again; progressUpdater stops on
        // its next tick because seekBar is null.
        stopBlinking();
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        // -1 means no swatch colour, so the controls keep their background.
        if (color != -1) {
            toolbarColor = color;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarTheme(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private void applyToolbarTheme(int textColor) {
        // The accent comes from textColor, or from the toolbar theme's text colour when textColor
        // is -1. The inactive colour is the theme's secondary text colour, falling back to the
        // accent.
        if (textColor == -1) {
            int toolbar_theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbar_theme != 0) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, toolbar_theme));
            }
        } else {
            accentColor = textColor;
        }

        inactiveColor = accentColor;

        int toolbar_theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbar_theme != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, toolbar_theme), accentColor);
        }

        // Play, pause, prev, next and the time and title labels take the accent; the shuffle and
        // repeat indicators take the inactive colour until their update methods tint them by mode.
        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(accentColor);
        }

        title = (TextView) findViewById(R.id.time_current);
        if (title != null) {
            title.setTextColor(accentColor);
        }

        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView) findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        title = (TextView) findViewById(R.id.time_total);
        if (title != null) {
            title.setTextColor(accentColor);
        }
    }

    /**
     * Builds the share text inside listening_to. Example: title "T", artist "A", year "Y" and no
     * album give "T (A, Y)". Album only gives "T (B)" and year only "T (Y)". A remote item gets
     * its uri after a space. Without a title the uri is used, and with neither the text is empty.
     */
    private String describeItem(AudioItem item) {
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

                // Append the available details in parentheses after the title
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

                // The title is known to be non-empty on this path, so remote items get the title,
                // a space and then the uri.
                if (item.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    text = title;
                }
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
     * On connection it takes the service from the binder, redraws the controls and starts blinking
     * when this list is paused. It then shares one playlist between screen and service, runs any
     * pending auto-play, redraws both indicators and tries a cache sync.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // serviceRef.get() can return null, so the code after this checks audioService before
            // using it.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            refreshPlayerState();

            if (audioService != null && isPlayingCurrentPlaylist()) {
                AudioService.PlaybackState state = audioService.getState();
                if (state == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.matches(serviceList)) {
                        // The screen adopts the service's instance, so later changes such as a
                        // shuffle apply to both, and setShuffleMode's order check sees the same
                        // order.
                        playlist = serviceList;
                        audioService.startIndex = 0;
                        audioService.setAutoStart(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    // An empty or missing service list is replaced with this screen's playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoStart(false);
                }

                // Unlike refreshList, auto-play here starts without checking whether the service
                // is stopped or paused.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            updateShuffleIndicator(currentShuffleMode());
            updateRepeatIndicator(currentRepeatMode());
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * On connection the cache service is told to use "audio_cache.dat" and given this screen's own
     * cache file name through requestMergeAndDelete before a sync is tried.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The reference is used right after without a null check.
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            cacheService.selectFile("audio_cache.dat");
            cacheService.requestMergeAndDelete("Audioplayer_1589213810_8fa79413ec_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheCallback = null;
        }
    };

    /**
     * Each tick toggles the current-time label between visible and invisible; it runs while the
     * service is paused, and stopBlinking makes the label visible again.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                int visibility = blinkVisible ? View.VISIBLE : View.INVISIBLE;

                currentTimeView.setVisibility(visibility);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Updates the bar and time label once a second and posts itself again only while the service
     * plays. It stops when the service is gone, when seekBar was cleared in onStop, or when
     * playback ends.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int currentPosition;

            if (audioService == null) {
                return;
            }

            if (seekBar != null) {
                currentPosition = audioService.getCurrentPosition();
                String currentTime;

                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    currentTime = TimeFormatter.format(currentPosition);
                } else {
                    seekBar.setProgress(currentPosition);
                    currentTime = "0:00";
                }

                setCurrentTimeText(currentTime);

                boolean playing = audioService.isPlaying();

                if (playing) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * The blinker is stopped only after the time label has been looked up.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives "audio_event".
     */
    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Ignores every broadcast while the service is not playing this screen's list. Stopped resets
     * the bar and time and clears the title unless it shows no_track. Preparing takes the title
     * from the service, Playing does a full refresh, and Paused starts blinking; every state
     * change then redraws the rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

                // The STATE extra must name a PlaybackState constant; a null name makes valueOf
                // throw NullPointerException and an unknown one IllegalArgumentException.
                AudioService.PlaybackState audioState = AudioService.PlaybackState.valueOf(state);
                switch (audioState) {
                    case Stopped:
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

                    case Playing:
                        refreshPlayerState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;

                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
                // Seek updates apply only while the seek bar is held, which ends with onStop.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);

                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");

                // Empty text becomes no_track. While the service is stopped and a real title
                // shows, the text is set to "", which matches the blank title the Stopped state
                // leaves.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        (statusText != null && !statusText.equals(getString(R.string.no_track)))) {
                    text = "";
                }

                setTrackTitle(text);
            } else if ("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update
            } else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
                // An error message replaces the title, so refreshPlayerState keeps it until
                // no_track shows or the view is dropped.
                String message = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * LOADED and EXPANDED both adopt the manager's playlist, keep the current modes, merge it with
     * the service list, rebind the rows and redraw the indicators. LOADED also saves the merged
     * list, refreshes the controls and restarts blinking when paused. NOT_LOADED starts an
     * expansion, and EXPANDED and an ERROR_EXPANDING error stop the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playlistMatch;
                // Worked out before the playlist field is replaced, so it compares the service's
                // list with the list the screen had; a service with no list counts as a match.
                playlistMatch = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));

                // The modes are read before the swap, so the loaded list takes the stored modes
                // rather than whatever the file held.
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1589213810_8fa79413ec_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    mergeWithServicePlaylist(playlist);

                    refreshList();

                    updateShuffleIndicator(currentShuffleMode());
                    updateRepeatIndicator(currentRepeatMode());

                    // The merged list is written back through savePlaylist.
                    savePlaylist();

                    // Only a service whose list matched the old one gets the new list and a
                    // startIndex of 0.
                    if (playlistMatch) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    refreshPlayerState();

                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist that could not be loaded is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playlistMatch;
                playlistMatch = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));

                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1589213810_8fa79413ec_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    mergeWithServicePlaylist(playlist);

                    refreshList();

                    updateShuffleIndicator(currentShuffleMode());
                    updateRepeatIndicator(currentRepeatMode());

                    if (playlistMatch) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefreshSpinner();
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to update
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589213810_8fa79413ec.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The STATUS extra must name a PlaylistStatus constant, or valueOf throws
                    // IllegalArgumentException; only ERROR_EXPANDING stops the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;

                        default:
                            break;
                    }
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
     * Registered for STATUS_CHANGE, DOWNLOADED and DELETED; no extras are read, and every
     * broadcast redraws all rows.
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
     * Once both services are connected and a playlist is there, the cache entries are reconciled
     * with it, once per start of the screen.
     */
    private void startCacheSync() {
        // refreshList and both service connections call this; the first call that finds the
        // playlist and both services starts the task, and later calls see cacheTask set and
        // return.
        if (cacheTask == null && audioService != null && cacheService != null && playlist != null) {
            cacheTask = new CacheSyncTask();
            // The task reads its fields through this reference, so it has to be set before
            // execute.
            cacheTask.activity = this;
            cacheTask.execute();
        }
    }
}
