/*
 * Screen that shows one playlist of tracks and drives playback through a bound AudioService, with
 * downloads and cache state handled by a bound AudioCacheService. In onCreate the playlist is
 * either built at once from resource arrays or requested from the playlist manager service. The
 * manager answers with local broadcasts, and PlaylistManagerReceiver installs the new playlist,
 * aligns it with the service and redraws the list. onStart binds both services and registers four
 * receivers, and onStop undoes all of it. Once both services and a playlist are present,
 * CacheSyncTask reconciles each row's cache state. Ringtone actions pass through the
 * write-settings screen and the storage permission, with pendingRequestCode and pendingTrackIndex
 * carrying the request across those steps.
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
 * The activity is its own click listener for the transport buttons and its adapter's listener for
 * row taps and row context menus. Fields such as playlist, audioService and audioCacheService are
 * shared by the binder callbacks, the receivers and CacheSyncTask.
 */
public class Audioplayer_1589044649_9aef0a3d34 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener
{
	/**
	 * Dialog ids for showDialog and removeDialog. Showing DIALOG_PROGRESS starts a track info
	 * lookup in onPrepareDialog, and DIALOG_TRACK_INFO displays the result that showTrackInfo
	 * stored in fields.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;

	// Permission request codes
	private static final int RINGTONE = 1;
	/**
	 * These codes go into pendingRequestCode and are also passed as the permission request code,
	 * so onRequestPermissionsResult can map a result back to a ringtone type. They are compared
	 * only within the permission flow and never against dialog ids.
	 */
	private static final int NOTIFICATION = 2;
	private static final int ALARM = 3;
	/**
	 * Request code for the system write-settings screen. onActivityResult uses it to pick up the
	 * pending ringtone request where it stopped.
	 */
	private static final int REQUEST_ALLOW_SETTINGS = 50;

	// Context menu groups
	private static final int MENU_SET_RINGTONE = 1;
	/**
	 * In menus built by onCreateItemContextMenu, the group id holds one of these actions. That
	 * method adds only groups 1 to 4 and 6, while onContextItemSelected acts on every group listed
	 * here.
	 */
	private static final int MENU_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_SET_ALARM_SOUND = 3;
	private static final int MENU_SHARE_SELECTED = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_LEFT_CACHE_DOWNLOAD = 11;
	private static final int MENU_LEFT_CACHE_DOWNLOAD_CURRENT = 12;
	private static final int MENU_LEFT_CACHE_FREE = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PLAY_NOW = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RERUN = 18;
	private static final int MENU_RIGHT_DELETE_CACHED_ITEM = 19;

	/**
	 * PLAYLIST_ID is the expander key used when building the playlist, and the JSON file name is
	 * what the manager loads from and saves to.
	 */
	private static final String PLAYLIST_ID = "Audioplayer_1589044649_9aef0a3d34/playlist_0";
	private static final String PLAYLIST_JSON_FILENAME = "Audioplayer_1589044649_9aef0a3d34_playlist.json";
	/**
	 * 86400000 ms is 24 hours. It is the max age sent with a load request from onCreate and
	 * onRestart, and onCreate sends 0 instead when a track info dialog was open or pending.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
	/**
	 * Keys in getAppPreferences that store enum names. getSavedShuffleMode and getSavedRepeatMode
	 * read them back with valueOf.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	// Playlist manager
	private static final String PLAYLIST_LOAD_ACTION = "com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34.PlaylistManager.action.LOAD";
	/**
	 * Load, save and expand are actions sent to the playlist manager service. The five broadcast
	 * strings are its replies, which PlaylistManagerReceiver handles after onStart registers it.
	 */
	private static final String PLAYLIST_SAVE_ACTION = "com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34.PlaylistManager.action.SAVE";
	private static final String PLAYLIST_EXPAND_ACTION = "com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34.PlaylistManager.action.EXPAND";
	private static final String PLAYLIST_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_SAVED = "com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED = "com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_ERROR = "com.ixlerel.dev529041.app730842.Audioplayer_1589044649_9aef0a3d34.PlaylistManager.broadcast.ERROR";
	/**
	 * Extras that go with the manager actions. Expand requests carry resource array ids rather
	 * than data, and the manager reads the arrays itself.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";

	// Audio service
	private static final String START_ACTION = "com.ixlerel.dev529041.app730842.audio.action.START";
	/**
	 * START_ACTION goes with the bind intent in onStart, and PLAY_ACTION builds the
	 * play-after-download PendingIntent. The broadcast strings are those that AudioServiceReceiver
	 * filters for.
	 */
	private static final String PLAY_ACTION = "com.ixlerel.dev529041.app730842.audio.action.PLAY";
	private static final String STATE_CHANGED = "com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED";
	private static final String NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String POSITION_CHANGED = "com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED";
	private static final String TRACK_CHANGED = "com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED";
	private static final String AUDIO_ERROR = "com.ixlerel.dev529041.app730842.broadcast.ERROR";
	private static final String EXTRA_STATE = "com.ixlerel.dev529041.app730842.extra.STATE";
	private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE";
	private static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev529041.app730842.extra.SEEK_POSITION";
	private static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT";
	private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE";
	private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev529041.app730842.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID";
	private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX";
	private static final String EXTRA_TITLE = "com.ixlerel.dev529041.app730842.extra.TITLE";
	private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT";

	// Audio cache service
	private static final String DOWNLOAD_ACTION = "com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD";
	/**
	 * These actions are used only when no bound AudioCacheService is available. In that case the
	 * request is sent with startService instead of a direct method call.
	 */
	private static final String DELETE_ACTION = "com.ixlerel.dev529041.app730842.AudioCache.action.DELETE";
	private static final String EXTRA_FROM_URI = "com.ixlerel.dev529041.app730842.extra.FROM_URI";
	private static final String EXTRA_AUTOPLAY = "com.ixlerel.dev529041.app730842.extra.AUTOPLAY";
	private static final String EXTRA_AUTOPLAY_INTENT = "com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT";

	// Ringtone service
	private static final String SET_RINGTONE_MESSAGE = "com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET";
	/**
	 * Result broadcasts and request extras for SetRingtoneService. setRingtoneFromTrack fills the
	 * item, folder and type extras.
	 */
	private static final String SET_RINGTONE_ERROR = "com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR";
	private static final String EXTRA_AUDIO_ITEM = "com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM";
	private static final String EXTRA_AUDIO_FOLDER = "com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER";
	private static final String EXTRA_RINGTONE_TYPE = "com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE";

	/**
	 * themeHelper is static and shared by every instance of this screen. isParentReachable is its
	 * only user.
	 */
	private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();
	/**
	 * Set only by onToolbarSwatchReady and used as the background of the music controls.
	 */
	private int swatchColor;

	/**
	 * Looked up in onCreate. Every method except refreshPlaylistView calls trackList.getAdapter()
	 * directly, so they assume onCreate found R.id.recycler.
	 */
	protected RecyclerView trackList;
	protected LinearLayoutManager trackLayoutManager;
	/**
	 * Non-null only after onCreateOptionsMenu has kept the refresh item. While it is null,
	 * startRefreshAnimation records the request in progressPending.
	 */
	private MenuItem refreshMenuItem;

	private boolean retainingInstance;
	/**
	 * True when a refresh animation was requested before the menu existed. onCreateOptionsMenu
	 * replays it, and the flag survives recreation through the saved state.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist must
	 * be expanded by the manager.
	 */
	private boolean needRefreshAction;

	/**
	 * All receivers are local, so they only see broadcasts sent through this manager inside the
	 * app.
	 */
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * True while the track info dialog should be visible. It is saved across recreation, gates
	 * filling the dialog in onPrepareDialog, and makes onCreate load with max age 0.
	 */
	boolean showingTrackInfo;
	/**
	 * The playlist this screen shows. onServiceConnected may replace it with the service's own
	 * instance when the two match, and the manager broadcasts replace it with the manager's
	 * current playlist.
	 */
	private Playlist playlist;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Looked up again on each refreshPlaybackUi and cleared in onStop, so receivers that fire
	 * later find it null and skip the bar.
	 */
	private SeekBar seekBar;
	private TextView totalTimeView;
	private TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle. Several places compare it with R.string.no_track to decide
	 * whether a real title is already showing.
	 */
	private String statusText;

	private CacheLoader cacheStatusTask;
	/**
	 * At most one sync runs per start. startCacheSync creates the task only while this is null,
	 * and onStop cancels it and nulls it so the next start syncs again.
	 */
	private CacheSyncTask cacheTask;

	private AudioService audioService;
	private AudioCacheService audioCacheService;

	private boolean cacheBound;
	/**
	 * bindRequested becomes true as soon as bindService is called, before the connection arrives.
	 * onStart therefore does not bind twice, and onStop still unbinds a bind that has not
	 * connected yet.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;

	int appLabelResId = -1;
	/**
	 * A value of -1 means no ringtone request is pending. Both values must outlive the
	 * write-settings screen and the permission dialog, so they live in fields and not in locals.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;
	private Toast toast = null;
	/**
	 * applyThemeColors overwrites these when a toolbar theme resource is found or a swatch colour
	 * arrives. The shuffle and repeat indicators tint with them.
	 */
	private int primaryColor = -536870913;
	private int accentColor = -536870913;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * All four context menu flags start as true. Each one gates both the menu entry and the
	 * matching handler in onContextItemSelected.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareOptionEnabled = true;
	/**
	 * True when the track resource arrays need expanding by the playlist manager. The playlist
	 * then arrives through broadcasts and is saved in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, track 0 plays once a playlist and the service are both present. It is reset to
	 * false after one attempt.
	 */
	private boolean pendingAutoPlay;

	/**
	 * Flipped on each blink tick, so the time label alternates between visible and invisible.
	 */
	private boolean textBlinkVisible = false;

	/**
	 * The running info lookup and the item it is for. clearTrackInfo and a cancel on the progress
	 * dialog reset both, and trackInfoItem is parcelled into the saved state so a lookup can
	 * restart after recreation.
	 */
	TrackInfoTask trackInfoTaskRef;
	AudioItem trackInfoItem;

	/**
	 * The uri is compared against this by hasNewHtml. It is volatile so a write from another
	 * thread is seen, and it is saved under the key LastBad7Html.
	 */
	volatile String lastFailedHtml;
	/**
	 * Created with the activity, so posted runnables run on the thread that created it, the main
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Inflated in onCreateDialog and filled in onPrepareDialog. onSaveInstanceState reads its
	 * scroll offset.
	 */
	private View trackInfoView;
	/**
	 * The dialog contents are kept in plain fields so onSaveInstanceState can store them and the
	 * dialog can be rebuilt after rotation.
	 */
	int trackInfoScrollY;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;

	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Taken from the AutoPlayTrack extra only on a fresh start, so a rotation does not play it
	 * again. onServiceConnected or refreshPlaylistView consumes it once and resets it to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Defines callbacks for service binding, passed to bindService().
	 */
	private ServiceConnection playerConnection = new ServiceConnection()
	{
		// Called on the main thread once bindService from onStart or playTrack connects. The steps
		// refresh the UI, resume the paused blink, reconcile playlists, run any pending autoplay
		// and then start the cache sync.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Bound to the audio service, keep a reference to it
			ServiceBinder binder = (ServiceBinder) service;
			// The binder's reference may yield null, which is why every later step here checks
			// audioService before using it.
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;

			// Runs before the playlist reconciliation, so the seek bar and buttons first show the
			// service's current state.
			refreshPlaybackUi();

			if (audioService != null && isPlayingCurrentPlaylist())
			{
				AudioService.PlaybackState state = audioService.getState();
				if (state == AudioService.PlaybackState.Paused)
				{
					if (blinkRunnable != null)
						blinkRunnable.start();
				}
			}

			// When the service has no tracks, it receives this screen's playlist without
			// autostart. When it holds a matching playlist, the screen adopts the service's
			// instance so the current index and state carry over. When it plays another playlist,
			// it is left untouched.
			if (playlist != null && audioService != null)
			{
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0)
				{
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
				}
				else if (playlist.matches(servicePlaylist))
				{
					// Keep the service's playlist and its position
					playlist = servicePlaylist;
					audioService.startIndex = 0;
					audioService.setAutoStart(false);

					final PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(servicePlaylist);
					}
				}

				// An explicit track from the launch intent takes priority over pendingAutoPlay.
				// Both are cleared so the track plays only once.
				if (autoPlayTrack >= 0)
				{
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					pendingAutoPlay = false;
				}
				else if (pendingAutoPlay)
				{
					playTrack(0);
					pendingAutoPlay = false;
				}
			}

			// Refreshed here because getCurrentShuffleMode and getCurrentRepeatMode can fall back
			// to the service's modes now that it is connected.
			updateShuffleIndicator(getCurrentShuffleMode());
			updateRepeatIndicator(getCurrentRepeatMode());
			// The sync needs both services and a playlist. Whichever of the two connections
			// arrives last is the call that actually starts it.
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared. audioService keeps its reference until onDestroy, so
			// callers that check only audioService can still reach it.
			serviceBound = false;
		}
	};

	private final ServiceConnection cacheConnection = new ServiceConnection()
	{
		// Called when the cache service bind from onStart connects. The two file names are passed
		// before the sync starts, so the sync reads entries after they are set.
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;

			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.requestMergeAndDelete("Audioplayer_1589044649_9aef0a3d34_cache.dat");
			startCacheSync();
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// audioCacheService itself is nulled in onStop, not here.
			cacheBound = false;
			cacheStatusTask = null;
		}
	};

	/*
	 * Blinks the current time label while playback is paused
	 */

	private BlinkTimer blinkRunnable = new BlinkTimer(new Runnable()
	{
		// BlinkTimer calls this repeatedly while started. With textBlinkVisible false at the
		// start, the first tick hides the label, the second shows it, and so on.
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(textBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				textBlinkVisible = !textBlinkVisible;
			}
		}
	});

	private Runnable progressUpdater = new Runnable()
	{
		// Reschedules itself every 1000 ms only while the service reports playing, so pausing or
		// stopping ends the loop. refreshPlaybackUi posts it again on the next play. A position of
		// -1 is written to the bar as is and the label reads 0:00.
		@Override
		public void run()
		{
			if (audioService != null && seekBar != null)
			{
				final int position = audioService.getCurrentPosition();
				if (position != -1)
				{
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					seekBar.setProgress(position);
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
		}
	};

	/**
	 * Returns true for a non-null uri that differs from lastFailedHtml. For example,
	 * lastFailedHtml "x" with uri "x" gives false, and a null uri gives false.
	 */
	private boolean hasNewHtml(String html)
	{
		return !(html == null || html.equals(lastFailedHtml));
	}

	/**
	 * False when the cache service is not bound or the path is null or empty. Otherwise it checks
	 * the file on disk.
	 */
	private boolean cachedFileExists(String path)
	{
		// The bound cache service is required even though only the file is checked, so every
		// cached file counts as missing while the service is unbound.
		return audioCacheService != null && path != null && path.length() > 0 && new File(path).exists();
	}

	/**
	 * Builds the share text for an item, wrapped in R.string.listening_to. For title "Song",
	 * artist "A", no album and year "2001" the name is "Song (A, 2001)". A remote item then gets "
	 * " plus its uri. An empty title uses the uri alone, and a null item gives an empty name.
	 */
	private String buildNowPlayingText(final AudioItem item)
	{
		String name = "";
		if (item != null)
		{
			String title = item.title;
			if (title != null && title.length() > 0)
			{
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear)
				{
					// Title (artist, album, year) or
					// Title (album, year) or
					// Title (year)
					title += " (";
					if (hasArtist)
					{
						title += artist;
						if (hasAlbum)
						{
							title += ", " + album;
						}
						if (hasYear)
						{
							title += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						title += album;
						if (hasYear)
						{
							title += ", " + year;
						}
					}
					else if (hasYear)
					{
						title += year;
					}
					title += ")";
				}
				// The title is non-empty at this point, so a space always separates it from the
				// appended uri.
				if (item.isRemote())
				{
					if (title.length() > 0)
					{
						title += " ";
					}
					title += item.uri;
				}
				name = title;
			}
			else
			{
				String uri = item.uri;
				if (uri != null && uri.length() > 0)
				{
					name = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, name);
	}

	/**
	 * Has three outcomes. With a rationale needed, a dialog asks first; without one, the
	 * permission is requested directly and the answer comes back in onRequestPermissionsResult
	 * under the same code. If the permission is already granted, the ringtone is set at once and
	 * the pending values are cleared.
	 */
	private void requestStoragePermissionFor(int code, int position)
	{
		pendingRequestCode = code;
		pendingTrackIndex = position;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
				.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Explain why the permission is needed before asking again
				String message = getString(R.string.file_save_permission_request);
				final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{

							// Uses pendingRequestCode, which still holds code from the start of
							// this method, so the result maps back to the same ringtone type.
							case DialogInterface.BUTTON_POSITIVE:
								// ...and request the permission
								ActivityCompat.requestPermissions(Audioplayer_1589044649_9aef0a3d34.this, new String[]
										{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				};
				final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				};
				showConfirmDialog(message, okListener, cancelListener);
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, code);
			}
		}
		else
		{
			// Permission has already been granted
			switch (pendingRequestCode)
			{
				case RINGTONE:
					setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
					break;

				case NOTIFICATION:
					setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case ALARM:
					setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Opens the system screen that lets this app write settings. onActivityResult with
	 * REQUEST_ALLOW_SETTINGS checks the result and continues into requestStoragePermissionFor, and
	 * a decline or cancel here clears the pending request.
	 */
	private void requestWriteSettingsFor(int code, int position)
	{
		pendingRequestCode = code;
		pendingTrackIndex = position;

		String message = getString(R.string.write_settings_permission_request);
		final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// A package: uri opens the settings screen directly on this app's entry.
						intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
						startActivityForResult(intent, REQUEST_ALLOW_SETTINGS);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		};
		final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		};
		showConfirmDialog(message, okListener, cancelListener);
	}

	/**
	 * Asynchronous. The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
	 * second answer leads PlaylistManagerReceiver to expand the playlist from resources.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent(PLAYLIST_LOAD_ACTION, null, Audioplayer_1589044649_9aef0a3d34.this, Audioplayer_1589044649_9aef0a3d34_PlaylistManager
				.class);
		intent.putExtra(EXTRA_FILENAME, PLAYLIST_JSON_FILENAME);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
		startService(intent);
	}

	/**
	 * Lookup callbacks call this with the result. The task references are cleared first, so a
	 * later cancel of the progress dialog has nothing left to cancel. All dialog work is posted to
	 * the main thread through handler.
	 */
	void showTrackInfo(final AudioItem item, final TrackResult shoutcast)
	{
		clearTrackInfo();

		if (handler != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The progress dialog is removed, not just dismissed, so the next lookup
					// rebuilds it and onPrepareDialog starts a fresh task.
					removeDialog(DIALOG_PROGRESS);
					String title;
					String shoutcastInfo;
					// Null and TrackResult.empty() both mean no stream data. The stream block is
					// then empty and hidden in onPrepareDialog.
					if (shoutcast == null || shoutcast == TrackResult.empty())
					{
						// No stream information
						title = item.title;
						shoutcastInfo = "";
					}
					else
					{
						// For item title "Radio" and song title "Tune" the dialog title becomes
						// "Radio", two line separators, then "Tune". An empty song title leaves
						// just "Radio".
						String lineSep = System.getProperty("line.separator");
						String description = shoutcast.getSongTitle();
						if (description.length() > 0)
						{
							title = item.title + lineSep + lineSep + description;
						}
						else
						{
							title = item.title;
						}
						// Any non-zero status counts as online.
						String onlineStatusText = getString(shoutcast.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
						String listenersText = getString(R.string.metadata_current_listeners, shoutcast.currentListeners, shoutcast
								.uniqueListeners);
						String peakListenersText = getString(R.string.metadata_peak_listeners, shoutcast.peakListeners);
						String maxListenersText = getString(R.string.metadata_max_listeners, shoutcast.maxListeners);
						String bitrateText = getString(R.string.metadata_bitrate, shoutcast.bitrate);
						shoutcastInfo = onlineStatusText + lineSep + listenersText + lineSep + peakListenersText + lineSep + maxListenersText + lineSep +
								bitrateText;
					}

					// Artist, album and year are blanked on this path, so values left over from an
					// earlier track never appear and onPrepareDialog hides those sections.
					trackTitle = title;
					trackShoutcast = shoutcastInfo;
					trackArtist = "";
					trackAlbum = "";
					trackYear = "";
					trackDescription = item.description;
					// A new dialog opens at the top, and onPrepareDialog scrolls to
					// trackInfoScrollY.
					resetTrackInfoScroll();
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					hasNewHtml(item.uri);
				}
			});
		}
	}

	// the lookup is over: no task is pending and no item is being looked up
	void clearTrackInfo()
	{
		trackInfoTaskRef = null;
		trackInfoItem = null;
	}

	void resetTrackInfoScroll()
	{
		trackInfoScrollY = 0;
	}

	/**
	 * SHUFFLE keeps the current drawable and tints it with primaryColor. SEQUENTIAL and any other
	 * mode reset the shuffle icon and tint it with accentColor.
	 */
	private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode)
	{
		ImageButton v = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (v != null)
		{
			switch (shuffleMode)
			{
				case SEQUENTIAL:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;

				case SHUFFLE:
					v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;

			}
		}
	}

	/**
	 * Applies the mode to the screen's playlist and to the service's playlist, then updates the
	 * indicator and stores the enum name. The stored name then takes priority in
	 * getCurrentShuffleMode. The toast is shown only for a non-empty message, and the menu paths
	 * pass null.
	 */
	private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message)
	{
		String toastMessage = null;
		if (playlist != null)
		{
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			servicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
			{
				// The service playlist is shuffled only when it is not already in the same order
				// as the local one. This keeps a shared or matching order from being shuffled a
				// second time.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist))
				{
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(shuffleMode);

		SharedPreferences settings = getAppPreferences();
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(PLAYLIST_MODE, shuffleMode.name());
				// commit writes synchronously, so a getSavedShuffleMode call right after sees the
				// new value.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			toastMessage = new String(message);
		}

		if (toastMessage != null)
		{
			showToast(toastMessage);
		}
	}

	/**
	 * Only ONE_TRACK uses the repeat-one icon. ONE_TRACK and ALL_TRACKS tint with primaryColor,
	 * and OFF tints with accentColor.
	 */
	private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode)
	{
		ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
		if (v != null)
		{
			switch (repeatMode)
			{
				case OFF:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;

				case ONE_TRACK:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				case ALL_TRACKS:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					v.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;

			}
		}
	}

	/**
	 * Pushes the mode to the service and the playlist, then persists it under REPEAT_MODE.
	 * getCurrentRepeatMode later returns the persisted value ahead of either object.
	 */
	private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message)
	{
		String toastMessage = null;
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;
		updateRepeatIndicator(repeatMode);
		SharedPreferences settings = getAppPreferences();
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
		{
			toastMessage = new String(message);
		}
		if (toastMessage != null)
		{
			showToast(toastMessage);
		}
	}

	/**
	 * The same listener serves both buttons and tells them apart by the which argument. A back
	 * press or outside tap goes to cancelListener instead.
	 */
	private void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener
			cancelListener)
	{
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * The pause button shows only when playing is true and the service holds this screen's
	 * playlist. Otherwise the play button shows, so exactly one of the two is visible.
	 */
	private void updatePlayPauseButtons(final boolean playing)
	{
		boolean type = playing && isPlayingCurrentPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setVisibility(type ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			int visible = type ? View.VISIBLE : View.GONE;
			pauseButton.setVisibility(visible);
		}
	}

	/*
	 * Set up the seek bar, time labels and play/pause buttons for the current service state
	 */

	private void refreshPlaybackUi()
	{
		// Looked up again on every call, because onStop nulls seekBar.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingCurrentPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
					// The service's text replaces the title only when none is shown or the
					// no_track placeholder is up, so an error title set by AudioServiceReceiver
					// stays.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getCurrentPosition();
					String value;
					if (position != -1)
					{
						seekBar.setProgress(position);
						value = TimeFormatter.format(position);
					}
					else
					{
						seekBar.setProgress(0);
						value = "0:00";
					}
					setCurrentTime(value);
					int duration = audioService.getDuration();
					value = duration != -1 ? TimeFormatter.format(duration) : "0:00";
					setTotalTime(value);
					// Restarts the one-second progress loop, which stops by itself once playback
					// stops.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				}
				else
				{
					seekBar.setProgress(0);
				}
				// The listener is replaced on each call. It seeks only for user drags while the
				// service holds this playlist, and the time label follows the drag in either case.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						if (fromUser && audioService != null)
						{
							if (isPlayingCurrentPlaylist())
								audioService.seekTo(progress);
							setCurrentTime(TimeFormatter.format(progress));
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
				// No service, or the service is playing another playlist
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				resetTimeLabelBlink();

				// The rows are redrawn so none of them keeps a playing mark after the service has
				// moved to another playlist or is absent.
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The view is looked up lazily and cached. It stays unset, with the call ignored, until the
	 * controls are inflated.
	 */
	private void setCurrentTime(final String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	private void setTotalTime(final String text)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
		{
			totalTimeView.setText(text);
		}
	}

	/**
	 * statusText is recorded even when the view is missing, so onSaveInstanceState still stores
	 * the latest title.
	 */
	private void setTrackTitle(final String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Moves the playlist's current index, hands the playlist to the service, and sends the play
	 * action with the track index through startService, so playback outlives unbinding. It binds
	 * when not bound and otherwise refreshes the UI. Without an adapter item or a service, only
	 * the local index changes.
	 */
	private void playTrack(final int trackIndex)
	{
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);

		AudioItem currentItem = null;
		PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
		if (adapter != null)
			currentItem = adapter.getItem(trackIndex);
		if (currentItem != null && audioService != null)
		{
			// Start/replace service
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoStart(false);

			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
			startService(startIntent);

			// Cleared so the next setTrackTitle looks the view up again.
			trackTitleView = null;

			// Establish two-way communication
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index gives an
	 * item, the item is not a live stream, and a phone is present when the type is a ringtone.
	 * SetRingtoneService does the work, and every failure shows a long toast.
	 */
	private void setRingtoneFromTrack(final int trackIndex, final int ringtoneType)
	{
		if (!isExternalStorageMounted())
		{
			final Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		if (playlist != null)
		{
			AudioItem audioItem = null;
			if (playlist.isValidIndex(trackIndex))
				audioItem = playlist.getItem(trackIndex);
			if (audioItem != null)
			{
				if (audioItem.type.isLiveStream())
				{
					final Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG);
					toast.show();
					return;
				}
				if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
				{
					final Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
					toast.show();
					return;
				}
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra(EXTRA_AUDIO_ITEM, audioItem);
				intent.putExtra(EXTRA_AUDIO_FOLDER, playlist.folder);
				intent.putExtra(EXTRA_RINGTONE_TYPE, ringtoneType);
				startService(intent);
			}
			else
			{
				final Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else
		{
			final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * The three types that callers pass map to display names used in the error toasts. Any other
	 * value throws.
	 */
	private String getRingtoneTypeName(final int ringtoneType)
	{
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);

			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);

			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Registered in onStart for the two result broadcasts of SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if (!SET_RINGTONE_MESSAGE.equals(action))
			{
				SET_RINGTONE_ERROR.equals(action);
			}
		}
	}

	/**
	 * Registered in onStart for the cache status, downloaded and deleted broadcasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A track's cache state changed, so the rows are redrawn.
			RecyclerView.Adapter adapter = trackList.getAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every broadcast is ignored unless the service holds this screen's playlist, so playback
	 * started from another screen never changes these labels.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			final boolean isPlayingCurrent = isPlayingCurrentPlaylist();

			if (!isPlayingCurrent)
				return;

			if (STATE_CHANGED.equals(action))
			{
				String stateName = intent.getStringExtra(EXTRA_STATE);
				intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
				// valueOf throws when the state extra is missing or names no PlaybackState
				// constant.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
				switch (state)
				{
					// The pause button shows while the track prepares, and the position resets to
					// zero for the new track.
					case Preparing:
						if (audioService != null)
						{
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						resetTimeLabelBlink();
						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;

					// The title is blanked unless it already shows the no_track placeholder.
					case Stopped:
						if (seekBar == null)
						{
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						resetTimeLabelBlink();
						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
						break;

					// refreshPlaybackUi sets the duration and restarts the progress loop for the
					// new track.
					case Playing:
						refreshPlaybackUi();
						updatePlayPauseButtons(true);
						resetTimeLabelBlink();
						break;

					// progressUpdater stops on its own because the service no longer reports
					// playing, and the blink marks the pause.
					case Paused:
						updatePlayPauseButtons(false);
						if (blinkRunnable != null)
						{
							blinkRunnable.start();
						}
						break;
				}

				// Redrawn after every state change so each row's play-state mark follows the
				// service.
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if (POSITION_CHANGED.equals(action))
			{
				if (seekBar != null)
				{
					int position = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if (NOW_PLAYING_TEXT_CHANGED.equals(action))
			{
				// An empty text becomes the placeholder. While the service is stopped, a real
				// title is blanked instead, matching the Stopped branch above.
				String text = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
				if (text == null || text.length() == 0)
				{
					text = getString(R.string.no_track);
				}
				else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText
						.equals(getString(R.string.no_track)))
				{
					text = "";
				}
				setTrackTitle(text);
			}
			else if (TRACK_CHANGED.equals(action))
			{
			}
			else if (AUDIO_ERROR.equals(action))
			{
				String error = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
				if (error != null)
				{
					setTrackTitle(error);
				}
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if (PLAYLIST_LOADED.equals(action))
			{
				// Decided before this.playlist is replaced. The service gets the new playlist only
				// when it has none or its playlist matches the old local one, so a service playing
				// another playlist is not taken over.
				boolean update = false;
				if (audioService != null)
				{
					if (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist))
					{
						// OK to update
						update = true;
					}
				}
				// Read before the replacement. Both getters can fall back to the old playlist's
				// modes, and the persisted modes are then copied onto the new playlist.
				Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
				Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
				Playlist groupPlaylist = Audioplayer_1589044649_9aef0a3d34_PlaylistManager.getCurrentPlaylist();
				if (groupPlaylist != null)
				{
					playlist = groupPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					// syncPlayback runs before the view refresh, so the adapter shows the
					// service's current track and state.
					syncPlayback(playlist);
					refreshPlaylistView();

					// Update indicators
					updateShuffleIndicator(getCurrentShuffleMode());
					updateRepeatIndicator(getCurrentRepeatMode());
					// The loaded playlist is saved back right away. The expanded branch below
					// relies on the manager saving, because expandPlaylist sets
					// EXTRA_SAVE_AFTER_EXPANDING.
					savePlaylist();

					// Update changes to service
					if (update)
					{
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					refreshPlaybackUi();

					if (audioService != null && isPlayingCurrentPlaylist())
					{
						AudioService.PlaybackState state = audioService.getState();
						if (state == AudioService.PlaybackState.Paused)
						{
							if (blinkRunnable != null)
								blinkRunnable.start();
						}
					}
				}
			}
			else if (PLAYLIST_NOT_LOADED.equals(action))
			{
				// With no usable saved playlist reported, it is rebuilt from the resource arrays,
				// and PLAYLIST_EXPANDED follows.
				expandPlaylist();
			}
			else if (PLAYLIST_EXPANDED.equals(action))
			{
				boolean update = false;
				if (audioService != null)
				{
					if (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist))
					{
						// OK to update
						update = true;
					}
				}
				Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
				Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
				Playlist groupPlaylist = Audioplayer_1589044649_9aef0a3d34_PlaylistManager.getCurrentPlaylist();
				if (groupPlaylist != null)
				{
					playlist = groupPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncPlayback(playlist);
					refreshPlaylistView();

					// Update indicators
					updateShuffleIndicator(getCurrentShuffleMode());
					updateRepeatIndicator(getCurrentRepeatMode());

					// Update changes to service
					if (update)
					{
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}

				// Stops the animation that expandPlaylist started, whether or not the manager
				// supplied a playlist.
				stopRefreshAnimation();
			}
			else if (PLAYLIST_SAVED.equals(action))
			{
			}
			else if (PLAYLIST_ERROR.equals(action))
			{
				String status = intent.getStringExtra(EXTRA_STATUS);
				if (status != null)
				{
					// valueOf throws for a status string that names no PlaylistStatus constant.
					// Only ERROR_EXPANDING triggers an action here.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus)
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

	/**
	 * The playlist reaches the manager through its static setCurrentPlaylist, not the intent. It
	 * is set before startService so the service finds it when the save runs.
	 */
	private void savePlaylist()
	{
		Intent saveIntent = new Intent(PLAYLIST_SAVE_ACTION, null, Audioplayer_1589044649_9aef0a3d34.this, Audioplayer_1589044649_9aef0a3d34_PlaylistManager
				.class);
		saveIntent.putExtra(EXTRA_FILENAME, PLAYLIST_JSON_FILENAME);
		Audioplayer_1589044649_9aef0a3d34_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/*
	 * Brings the cache state of the playlist's items in line with the files on disk and with the player's state
	 */

	final class CacheSyncTask extends AsyncTask<Object, Integer, Object>
	{
		/**
		 * Set by startCacheSync before execute. doInBackground reads the activity's playlist and
		 * service fields from the worker thread.
		 */
		Audioplayer_1589044649_9aef0a3d34 activity;

		@Override
		protected Object doInBackground(Object[] objects)
		{
			// Returns a Boolean that tells whether any cache entry changed. onPostExecute redraws
			// the list only in that case.
			boolean hasChanges = false;
			final AudioCacheService cacheService = activity.audioCacheService;
			final Playlist currentPlaylist = activity.playlist;
			final AudioService playerService = activity.audioService;
			if (currentPlaylist != null && cacheService != null)
			{
				// With caching turned off, exists is always false below. Every cached flag is then
				// cleared and every DOWNLOADED entry drops to NONE.
				boolean keepCached = CachePrefs.isCacheEnabled();
				boolean useAutoDownload = CachePrefs.isAutoDownload();

				if (playerService != null)
				{
					final boolean trackMatchesNowPlaying = currentPlaylist.matches(playerService.getPlaylist());
					// AudioItem.empty() makes isSameTrack false for every row when the service
					// plays another playlist.
					AudioItem audioItemNowPlaying = trackMatchesNowPlaying ? playerService.getCurrentItem() : AudioItem.empty();

					final int numberOfTracks = currentPlaylist.size();
					for (int i = 0; i < numberOfTracks && !isCancelled(); ++i)
					{
						final AudioItem audioItem = currentPlaylist.getItem(i);
						if (audioItem != null)
						{
							String itemId = audioItem.uri;
							boolean isSameTrack = audioItem.isSameAs(audioItemNowPlaying);
							if (cacheService.hasItem(itemId))
							{
								CacheItem cacheItem = cacheService.getItem(itemId);
								// A cached flag whose file is gone is cleared. A DOWNLOADED entry
								// without the flag gets the flag when its file exists and falls
								// back to NONE when it does not.
								if (cacheItem.cached)
								{
									boolean exists = keepCached && activity.cachedFileExists(cacheItem.fileName);
									if (!exists)
									{
										cacheService.setItemFlag(itemId, false);
										hasChanges = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									boolean exists = keepCached && activity.cachedFileExists(cacheItem.fileName);
									if (exists)
									{
										cacheService.setItemFlag(itemId, true);
									}
									else
									{
										cacheService.setItemStatus(itemId, CacheItem.CacheState.NONE);
									}
									hasChanges = true;
								}

								CacheItem.CacheState state = cacheItem.state;
								// Auto-download starts queued entries, but only for cacheable
								// items that are not live streams.
								if (useAutoDownload && state == CacheItem.CacheState.QUEUED)
								{
									if (audioItem.isCacheable() && !audioItem.type.isLiveStream())
										cacheService.downloadFile(audioItem.uri);
								}
								else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
								{
									// A row still marked as playing or streaming becomes STOPPED
									// once the service is on another playlist or another track.
									if (!trackMatchesNowPlaying || !isSameTrack)
									{
										cacheService.setItemStatus(itemId, CacheItem.CacheState.STOPPED);
										hasChanges = true;
									}
								}
							}

							// The row the service is on gets STREAMING, PLAYING or PAUSED from the
							// live service state. A stopped service leaves the row's state as it
							// was.
							if (trackMatchesNowPlaying && isSameTrack)
							{
								CacheItem.CacheState status;
								if (playerService.isPlaying())
								{
									status = playerService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
								}
								else if (playerService.isPaused())
								{
									status = CacheItem.CacheState.PAUSED;
								}
								else
								{
									continue;
								}

								cacheService.setItemStatus(itemId, status);
								hasChanges = true;
							}
						}
					}
				}
				else
				{
					// Without a player service, only the cached flag and the DOWNLOADED state are
					// reconciled. No play-state marks change.
					final int numberOfTracks = currentPlaylist.size();
					for (int i = 0; i < numberOfTracks && !isCancelled(); ++i)
					{
						final AudioItem audioItem = currentPlaylist.getItem(i);
						if (audioItem != null)
						{
							String itemId = audioItem.uri;
							if (cacheService.hasItem(itemId))
							{
								CacheItem cacheItem = cacheService.getItem(itemId);
								if (cacheItem.cached)
								{
									if (keepCached && activity.cachedFileExists(cacheItem.fileName))
										continue;
									cacheService.setItemFlag(itemId, false);
								}
								else
								{
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
										continue;
									if (keepCached && activity.cachedFileExists(cacheItem.fileName))
									{
										cacheService.setItemFlag(itemId, true);
									}
									else
									{
										cacheService.setItemStatus(itemId, CacheItem.CacheState.NONE);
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
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// doInBackground always returns a Boolean, so the cast holds. A task cancelled by
			// onStop skips the redraw.
			boolean hasChanges = (Boolean) result;
			if (!isCancelled() && hasChanges)
			{
				RecyclerView recyclerView = activity.trackList;
				if (recyclerView != null)
				{
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onItemClick(int position)
	{
		// Negative positions are ignored.
		if (position < 0)
			return;
		playTrack(position);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Each entry is added with the row position as its item id and the action as its group. Track
	 * info is offered only for a non-null item, and the ringtone entry only when the device has a
	 * phone.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem currentItem = playlist.getItem(position);
			if (currentItem != null)
			{
				menu.setHeaderTitle(currentItem.title);
				menu.add(MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled)
			{
				boolean hasTelephony = hasPhoneService();
				if (hasTelephony)
				{
					menu.add(MENU_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationMenuEnabled)
			{
				menu.add(MENU_SET_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled)
			{
				menu.add(MENU_SET_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareMenuEnabled)
			{
				menu.add(MENU_SHARE_SELECTED, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audioplayer_1589044649_9aef0a3d34_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		return classNames;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		if (themeHelper.isReachable(this, "material"))
			return true;
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Returning from the write-settings screen continues the stored request only when the
	 * permission is now granted and both pending values are set. The storage permission step can
	 * still show its own dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
			case REQUEST_ALLOW_SETTINGS:
				boolean canWrite = canWriteSettings();
				if (canWrite)
				{
					if (pendingRequestCode != -1 && pendingTrackIndex != -1)
					{
						requestStoragePermissionFor(pendingRequestCode, pendingTrackIndex);
					}
				}
				else
				{
					// Clear pending request
					pendingRequestCode = -1;
					pendingTrackIndex = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		if (v != null)
		{
			final int id = v.getId();
			if (id == R.id.play)
			{
				// Hands the whole playlist to the service and plays its current index, or index 0
				// without a playlist.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;

					intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1589044649_9aef0a3d34.this, audioService.getClass());
					int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra(EXTRA_TRACK_INDEX, currentTrack);
					intent.putExtra(EXTRA_PLAYER_TYPE, 0);
					startService(intent);

					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					intent = new Intent(audioService.getPauseAction(), null, Audioplayer_1589044649_9aef0a3d34.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					intent = new Intent(audioService.getStopAction(), null, Audioplayer_1589044649_9aef0a3d34.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service holds this playlist, previous and next go to the service.
				// Otherwise only the local selection moves and nothing plays.
				if (isPlayingCurrentPlaylist())
				{
					intent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1589044649_9aef0a3d34.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();

					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingCurrentPlaylist())
				{
					intent = new Intent(audioService.getNextAction(), null, Audioplayer_1589044649_9aef0a3d34.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.advance(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				// Shuffle switches between two states. Any mode other than SEQUENTIAL counts as on
				// and switches off.
				Playlist.ShuffleMode currentMode = getCurrentShuffleMode();
				if (currentMode == Playlist.ShuffleMode.SEQUENTIAL)
				{
					// Next mode is shuffle
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					// Next mode is sequential
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat)
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
				// step.
				Playlist.RepeatMode currentMode = getCurrentRepeatMode();
				switch (currentMode)
				{
					case OFF:
						// Next mode is repeat track
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						// Next mode is repeat all tracks
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						// Next mode is repeat off
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int pos = item.getItemId();
		Intent commandIntent;
		// Item ids carry the track position and group ids carry the action, as set in
		// onCreateItemContextMenu. An id of -1 is left to the superclass.
		if (pos != -1)
		{
			switch (item.getGroupId())
			{
				// showDialog runs onPrepareDialog, which starts the lookup for trackInfoItem.
				case MENU_TRACK_INFO:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							trackInfoItem = audioItem;
							showDialog(DIALOG_PROGRESS);
						}

					}
				}
				break;

				// When writing settings is already allowed, the flow goes straight to the storage
				// permission step. Otherwise the write-settings screen comes first and
				// onActivityResult continues from there.
				case MENU_SET_RINGTONE:
				{
					if (ringtoneMenuEnabled)
					{
						boolean canWrite = canWriteSettings();
						if (canWrite)
						{
							requestStoragePermissionFor(RINGTONE, pos);
						}
						else
						{
							requestWriteSettingsFor(RINGTONE, pos);
						}
					}
				}
				break;

				case MENU_SET_NOTIFICATION_SOUND:
				{
					if (notificationMenuEnabled)
					{
						boolean canWrite = canWriteSettings();
						if (canWrite)
						{
							requestStoragePermissionFor(NOTIFICATION, pos);
						}
						else
						{
							requestWriteSettingsFor(NOTIFICATION, pos);
						}
					}
				}
				break;

				case MENU_SET_ALARM_SOUND:
				{
					if (alarmMenuEnabled)
					{
						boolean canWrite = canWriteSettings();
						if (canWrite)
						{
							requestStoragePermissionFor(ALARM, pos);
						}
						else
						{
							requestWriteSettingsFor(ALARM, pos);
						}
					}
				}
				break;

				case MENU_SHARE_SELECTED:
				{
					if (shareMenuEnabled)
					{
						Intent intent = null;
						if (playlist != null)
						{
							final AudioItem audioItem = playlist.getItem(pos);
							if (audioItem != null)
							{
								String nameText = buildNowPlayingText(audioItem);
								if (nameText.length() == 0)
									nameText = getString(R.string.listening_to, AppColors.getLabel(Audioplayer_1589044649_9aef0a3d34.this, appLabelResId));

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nameText);
							}
							else
							{
								Toast.makeText(Audioplayer_1589044649_9aef0a3d34.this, R.string.error_could_not_get_selected_item, Toast
										.LENGTH_LONG).show();
							}
						}
						else
						{
							final Toast toast = Toast.makeText(Audioplayer_1589044649_9aef0a3d34.this, R.string.error_no_playlist, Toast.LENGTH_LONG);
							toast.show();
						}
						if (intent != null)
							startActivity(intent);
					}
				}
				break;

				case MENU_PLAY:
				case MENU_PLAY_NOW:
				{
					playTrack(pos);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
				}
				break;

				case MENU_PAUSE:
				{
					// The service acts on its own current track, so pos only has to be a valid
					// index of this playlist. A service on another playlist is not affected.
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(pos))
					{
						audioService.startIndex = 0;
						audioService.setAutoStart(false);

						commandIntent = new Intent(audioService.getPauseAction(), null, Audioplayer_1589044649_9aef0a3d34.this, audioService.getClass());
						startService(commandIntent);
					}
				}
				break;

				case MENU_STOP:
				{
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(pos))
					{
						audioService.startIndex = 0;
						audioService.setAutoStart(false);

						commandIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1589044649_9aef0a3d34.this, audioService.getClass());
						startService(commandIntent);
					}
				}
				break;

				// The saved position for the row's uri is reset to 0. When the service holds this
				// playlist it also seeks to 0, and the list redraws when either reset happened.
				case MENU_RERUN:
				{
					if (audioService != null && playlist != null)
					{
						boolean entryReset = false;

						if (playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(pos))
						{
							audioService.startIndex = 0;
							audioService.setAutoStart(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.setItemInt(playlist.getUri(pos), 0);
							entryReset = true;
						}
						else if (audioCacheService != null)
						{
							// Reset the saved position
							audioCacheService.setItemInt(playlist.getUri(pos), 0);
							entryReset = true;
						}
						if (entryReset)
						{
							RecyclerView.Adapter adapter = trackList.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				}
				break;

				// Starts a download that plays the track when finished. The play intent carries
				// the track index, playlist id, manager prefix, title and a PendingIntent that
				// reloads the playlist, so the service can rebuild it. The cache service fires the
				// autoplay PendingIntent.
				case MENU_LEFT_CACHE_DOWNLOAD:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
						{
							// Play the track once it has been downloaded
							int cacheAutoplayRequestCode = RequestCodes.next();

							String displayTitle = audioItem.title;

							Intent playIntent = new Intent(PLAY_ACTION, null, Audioplayer_1589044649_9aef0a3d34.this, AudioService.class);
							playIntent.putExtra(EXTRA_TRACK_INDEX, pos);
							playIntent.putExtra(EXTRA_PLAYER_TYPE, 0);

							if (playlist != null)
								playIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							playIntent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX, Audioplayer_1589044649_9aef0a3d34_PlaylistManager
									.getActionPrefix());

							if (displayTitle != null && !displayTitle.isEmpty())
								playIntent.putExtra(EXTRA_TITLE, displayTitle);

							Intent rerunIntent = Audioplayer_1589044649_9aef0a3d34_PlaylistManager.createLoadIntent(Audioplayer_1589044649_9aef0a3d34.this,
									PLAYLIST_JSON_FILENAME);
							// Each PendingIntent gets its own code from RequestCodes.next().
							// PendingIntents that differ only in extras and share a code are
							// treated as one, so a shared code without FLAG_UPDATE_CURRENT would
							// hand back an earlier request with its old extras.
							PendingIntent pendingRerun = PendingIntent.getService(Audioplayer_1589044649_9aef0a3d34.this, RequestCodes.next(), rerunIntent,
									PendingIntent.FLAG_IMMUTABLE);
							playIntent.putExtra(EXTRA_PLAYLIST_LOAD_INTENT, pendingRerun);
							PendingIntent autoPlayPendingIntent = PendingIntent.getService(Audioplayer_1589044649_9aef0a3d34.this, cacheAutoplayRequestCode,
									playIntent, PendingIntent.FLAG_IMMUTABLE);
							if (autoPlayPendingIntent != null)
							{
								if (audioCacheService != null)
								{
									audioCacheService.downloadWithOptions(audioItem.uri, false, true, autoPlayPendingIntent);
								}
								else
								{
									// Let the cache service download the track and then play it
									Intent downloadIntent = new Intent(DOWNLOAD_ACTION, null, getApplicationContext(), AudioCacheService
											.class);
									downloadIntent.putExtra(EXTRA_FROM_URI, audioItem.uri);
									downloadIntent.putExtra(EXTRA_AUTOPLAY, true);
									downloadIntent.putExtra(EXTRA_AUTOPLAY_INTENT, autoPlayPendingIntent);
									startService(downloadIntent);
								}
								getAnalyticsEventName();
								getActivityTitleForAnalytics();
							}
							else
							{
								final Toast toast = Toast.makeText(Audioplayer_1589044649_9aef0a3d34.this, R
										.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG);
								toast.show();
							}
						}
					}
				}
				break;

				// Downloads the track for offline use without autoplay, under the same cacheable
				// and non-live checks as above.
				case MENU_LEFT_CACHE_DOWNLOAD_CURRENT:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.downloadFile(audioItem.uri);
							}
							else
							{
								Intent downloadIntent = new Intent(DOWNLOAD_ACTION, null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra(EXTRA_FROM_URI, audioItem.uri);
								downloadIntent.putExtra(EXTRA_AUTOPLAY, false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;

				// Cancelling a download needs the bound cache service. There is no startService
				// fallback here.
				case MENU_LEFT_CACHE_FREE:
				{
					if (playlist != null)
					{
						if (audioCacheService != null)
						{
							AudioItem audioItem = playlist.getItem(pos);
							if (audioItem != null)
							{
								audioCacheService.cancelDownload(audioItem.uri);
							}
						}
					}
				}
				break;

				case MENU_RIGHT_DELETE_CACHED_ITEM:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCachedFile(audioItem.uri);
							}
							else
							{
								Intent deleteIntent = new Intent(DELETE_ACTION, null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra(EXTRA_FROM_URI, audioItem.uri);
								startService(deleteIntent);
							}
						}
					}
				}
				break;

				// Unknown groups go to the superclass. Known groups return true even when their
				// checks stop them from acting.
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * The control stub is inflated before the buttons are looked up. Saved state is restored next,
	 * and then the playlist comes either from resources or from the manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Local broadcasts from the audio, ringtone and playlist services
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1589044649_9aef0a3d34_activity_title);

		// With the inflated id set to NO_ID, the inflated view keeps the id from its own layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null)
			{
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null)
			prev.setOnClickListener(this);
		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null)
			next.setOnClickListener(this);

		ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffle != null)
			shuffle.setOnClickListener(this);
		ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeat != null)
			repeat.setOnClickListener(this);

		trackList = (RecyclerView) findViewById(R.id.recycler);
		trackList.setHasFixedSize(true);

		trackLayoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(trackLayoutManager);

		if (appLabelResId == -1)
			appLabelResId = AppColors.getDefault(this);

		boolean trackInfoPending = false;
		// A saved trackInfoItem means a lookup was running, so it counts as pending like an open
		// dialog.
		if (savedInstanceState != null)
		{
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastFailedHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				trackInfoPending = true;

			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent startIntent = getIntent();
		if (startIntent != null && savedInstanceState == null)
		{
			// Only a fresh start reads the autoplay track, so a recreation does not play it again.
			autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
			startIntent.getBooleanExtra("fromNotification", false);
		}

		pendingAutoPlay = false;

		// When the manager is idle, an expandable playlist is requested from it, and any other
		// playlist is built here at once from the resource arrays. When the manager is busy, its
		// coming broadcast delivers the playlist, and only the refresh state is set up.
		if (!Audioplayer_1589044649_9aef0a3d34_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Set up the playlist if necessary
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589044649_9aef0a3d34_track_types, R
					.array.Audioplayer_1589044649_9aef0a3d34_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Sends 0 instead of the 24 hour age when the track info dialog was showing or
				// pending.
				long maxAge = !showingTrackInfo && !trackInfoPending ? PLAYLIST_MAX_AGE_MILLISECS : 0L;
				loadPlaylist(maxAge);
			}
			else
			{
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = PLAYLIST_ID;
				expander = expander.fromResources(this, R.array.Audioplayer_1589044649_9aef0a3d34_track_files, R
						.array.Audioplayer_1589044649_9aef0a3d34_track_titles, R.array.Audioplayer_1589044649_9aef0a3d34_track_descriptions, R
						.array.Audioplayer_1589044649_9aef0a3d34_track_types);
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = getCurrentShuffleMode();
				expander.repeatMode = getCurrentRepeatMode();
				expander.id = getClass().getName();
				playlist = expander.build();
				refreshPlaylistView();
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589044649_9aef0a3d34_track_types, R
						.array.Audioplayer_1589044649_9aef0a3d34_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1589044649_9aef0a3d34_PlaylistManager.isExpanding(this))
				startRefreshAnimation();
		}

		// The hardware volume keys control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(Audioplayer_1589044649_9aef0a3d34.this, adLayout);

		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display defaultDisplay = windowManager.getDefaultDisplay();
		if (defaultDisplay != null)
		{
			lastRotation = defaultDisplay.getRotation();
		}

		applyThemeColors(-1);
	}

	/**
	 * A value of -1 means the primary colour is taken from the toolbar theme's text colour. If the
	 * theme has no such resource, primaryColor keeps its previous value. The accent is the theme's
	 * secondary text colour, or primaryColor when no theme is found.
	 */
	private void applyThemeColors(int rgbPrimary)
	{
		if (rgbPrimary == -1)
		{
			int res = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (res != 0)
			{
				rgbPrimary = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, res));
				primaryColor = rgbPrimary;
			}
		}
		else
		{
			primaryColor = rgbPrimary;
		}
		int rgbAccent = primaryColor;
		int res = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (res != 0)
		{
			rgbAccent = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, res), primaryColor);
		}
		accentColor = rgbAccent;

		// Music controls - buttons
		ImageView v = (ImageView) findViewById(R.id.play);
		if (v != null)
			v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		v = (ImageView) findViewById(R.id.pause);
		if (v != null)
			v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		TextView t = (TextView) findViewById(R.id.track_title);
		if (t != null)
			t.setTextColor(primaryColor);
		t = (TextView) findViewById(R.id.time_current);
		if (t != null)
			t.setTextColor(primaryColor);
		v = (ImageView) findViewById(R.id.prev);
		if (v != null)
			v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		v = (ImageView) findViewById(R.id.next);
		if (v != null)
			v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		v = (ImageView) findViewById(R.id.indicator_shuffle);
		if (v != null)
			v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		v = (ImageView) findViewById(R.id.indicator_repeat);
		if (v != null)
			v.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		t = (TextView) findViewById(R.id.time_total);
		if (t != null)
			t.setTextColor(primaryColor);
	}

	/**
	 * DIALOG_TRACK_INFO holds the inflated info view. DIALOG_PROGRESS is an indeterminate spinner
	 * whose cancel stops the lookup, and other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		DialogInterface.OnClickListener okListener;

		switch (id)
		{
			case DIALOG_TRACK_INFO:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(Audioplayer_1589044649_9aef0a3d34.this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView);

				// Configure the button
				okListener = new DialogInterface.OnClickListener()
				{
					// Both the OK button and a cancel clear showingTrackInfo, so the dialog is not
					// restored after recreation.
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showingTrackInfo = false;
					}
				};
				builder.setPositiveButton(android.R.string.ok, okListener);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						showingTrackInfo = false;
					}
				});
				dialog = builder.create();
			}
			break;

			case DIALOG_PROGRESS:
			{
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				String apiString = getString(R.string.getting_track_info);
				progress.setMessage(apiString);
				progress.setIndeterminate(true);
				// Cancelling the spinner cancels the running task and forgets the item. The dialog
				// is removed so the next request rebuilds it.
				progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (trackInfoTaskRef != null)
						{
							trackInfoTaskRef.cancel(true);
							trackInfoTaskRef = null;
							trackInfoItem = null;
							removeDialog(DIALOG_PROGRESS);
						}
					}
				});
			}
			break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareOptionEnabled)
		{
			// The share item is pinned to the toolbar with its icon. When sharing is off, the item
			// is removed.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The refresh item stays only when needed. A start request that arrived before the menu
		// existed is replayed here.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
			{
				startRefreshAnimation();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(Audioplayer_1589044649_9aef0a3d34.this, adLayout);
	}

	@Override
	public void onDestroy()
	{
		if (trackInfoTaskRef != null)
		{
			trackInfoTaskRef.cancel(true);
			trackInfoTaskRef = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final Toast toast;

		int id = item.getItemId();
		boolean handled;
		switch (id)
		{
			// Always reports that there is no current track.
			case R.id.goto_current_track:
				handled = true;
				toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
				toast.show();
				break;

			case R.id.refresh:
			{
				// The list position is saved first, so restoreListPosition returns to the same row
				// once the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
			}
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			break;

			// The shuffle entries return false after applying the mode, so the superclass also
			// sees the selection.
			case R.id.shuffle_mode_on:
				handled = false;
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				handled = false;
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			// The repeat entries count as handled only when a playlist exists. Without one,
			// nothing changes and the superclass gets the item.
			case R.id.repeat_mode_off:
				handled = false;
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				handled = false;
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				handled = false;
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			// With a track in the service, the text is its now-playing text wrapped in
			// listening_to, plus the uri of a remote item. Otherwise the local current item is
			// used. An empty result falls back to listening_to with the app label.
			case R.id.share:
				handled = true;
				String nameText = "";
				boolean hasTrack = audioService != null && audioService.hasTrack();
				if (hasTrack)
				{
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
						nameText = getString(R.string.listening_to, title);
					AudioItem audioItem = audioService.getCurrentItem();
					if (audioItem != null && audioItem.isRemote())
					{
						if (nameText.length() > 0)
							nameText += " ";
						nameText += audioItem.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					AudioItem audioItem = playlist.getCurrentItem();
					nameText = buildNowPlayingText(audioItem);
				}

				if (nameText.length() == 0)
					nameText = getString(R.string.listening_to, AppColors.getLabel(Audioplayer_1589044649_9aef0a3d34.this, appLabelResId));

				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, nameText);
				startActivity(sendIntent);
				break;

			case R.id.stop:
				handled = true;
				if (audioService != null)
				{
					final Intent stopIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1589044649_9aef0a3d34.this, audioService
							.getClass());
					startService(stopIntent);
				}
				break;

			default:
				handled = false;
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		// The first fully visible row is stored here, so a later refreshPlaylistView scrolls back
		// to it.
		super.onPause();

		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Runs on every showDialog. For the info dialog, each section shows only when its field has
	 * text, and its heading and divider line hide with it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Set dialog data
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					titleText.setText((trackTitle != null && trackTitle.length() > 0) ? trackTitle : getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistHeadingLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistHeadingLine != null)
						artistHeadingLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(trackArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistHeadingLine != null)
						artistHeadingLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumHeadingLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumHeadingLine != null)
						albumHeadingLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(trackAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumHeadingLine != null)
						albumHeadingLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearHeadingLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearHeadingLine != null)
						yearHeadingLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(trackYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearHeadingLine != null)
						yearHeadingLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionHeadingLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionHeadingLine != null)
						descriptionHeadingLine.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(trackDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Posted so the scroll runs after the view is laid out. It restores the
						// offset saved across recreation.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							scrollView.post(new Runnable()
							{
								@Override
								public void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionHeadingLine != null)
						descriptionHeadingLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_PROGRESS)
		{
			final AudioItem item = trackInfoItem;
			if (item != null)
			{
				if (item.type.isLiveStream())
				{
					final boolean needFetch = hasNewHtml(item.uri);
					if (needFetch)
					{
						trackInfoItem = item;
						StreamInfoTask.LoadCallback callback = new Audioplayer_1589044649_9aef0a3d34_ResultListener(Audioplayer_1589044649_9aef0a3d34.this, item);
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTaskRef = task;
						task.execute(new String[] { item.uri });
					}
					else
					{
						showTrackInfo(item, TrackResult.empty());
					}
				}
				else
				{
					trackInfoItem = item;
					InfoCallback callback = new Audioplayer_1589044649_9aef0a3d34_InfoCallback(Audioplayer_1589044649_9aef0a3d34.this, item);

					if (item.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTaskRef = task;

						try
						{
							// An exception is thrown if the asset cannot be found
							String uri = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							// Asset paths are relative to the playlist folder. For example, folder
							// "audio" and uri "a.mp3" open "audio/a.mp3", while a null or empty
							// folder opens "a.mp3".
							if (folder != null && !"".equals(folder))
							{
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(uri);
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							trackInfoTaskRef = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new Audioplayer_1589044649_9aef0a3d34_ShowInfoRunnable(Audioplayer_1589044649_9aef0a3d34.this, item));
							}
						}
					}
					else
					{
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTaskRef = task;
						task.execute(new String[] { item.uri });
					}
				}
			}
			else
			{
				if (handler != null)
				{
					handler.post(new Audioplayer_1589044649_9aef0a3d34_ToastRunnable(Audioplayer_1589044649_9aef0a3d34.this));
				}
			}
		}
	}

	/**
	 * Marks the submenu entries that match the current shuffle and repeat modes, so the
	 * radio-style items reflect the persisted values.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null)
		{
			SubMenu subShuffle = shuffle.getSubMenu();
			if (subShuffle != null)
			{
				MenuItem selectedShuffle;
				Playlist.ShuffleMode mode = getCurrentShuffleMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL)
				{
					selectedShuffle = subShuffle.findItem(R.id.shuffle_mode_off);
				}
				else
				{
					selectedShuffle = subShuffle.findItem(R.id.shuffle_mode_on);
				}
				if (selectedShuffle != null)
				{
					selectedShuffle.setChecked(true);
				}
			}
		}
		MenuItem repeat;
		repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null)
		{
			SubMenu subRepeat = repeat.getSubMenu();
			if (subRepeat != null)
			{
				Playlist.RepeatMode currentMode = getCurrentRepeatMode();
				int selectedRepeatId = R.id.repeat_mode_off;
				switch (currentMode)
				{
					case ONE_TRACK:
						selectedRepeatId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						selectedRepeatId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem selectedRepeat = subRepeat.findItem(selectedRepeatId);
				if (selectedRepeat != null)
				{
					selectedRepeat.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * A cancelled request arrives with an empty grantResults and does nothing. The pending request
	 * is cleared after every code, including codes passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case RINGTONE:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}

			case NOTIFICATION:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}

			case ALARM:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Runs only for expandable playlists. When the manager's stored status is EXPANDED the
	 * playlist is expanded again, when it is SAVED it is loaded with the 24 hour age, and other
	 * statuses change nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			AdManager.refresh();
			PlaylistStatus status = Audioplayer_1589044649_9aef0a3d34_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				final long maxAge = PLAYLIST_MAX_AGE_MILLISECS;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that the activity is being recreated with a retained instance. onPause clears the
		// mark.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The scroll offset is read from the live view only while the dialog shows. Otherwise the key
	 * is not written and onCreate restores 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		AudioItem trackInfo = trackInfoItem;
		if (trackInfo != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastFailedHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds both services and registers the four receivers, each only when not already registered
	 * in this start. The UI refresh runs with the current state, and the connection callbacks
	 * refresh it again on arrival.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// Establish two-way communication
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			final Intent startIntent = new Intent(START_ACTION, null, this, AudioService.class);
			startIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound beside AudioService, and unbound with it in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null)
		{
			final IntentFilter viewerFilter = new IntentFilter(STATE_CHANGED);
			viewerFilter.addAction(NOW_PLAYING_TEXT_CHANGED);
			viewerFilter.addAction(POSITION_CHANGED);
			viewerFilter.addAction(TRACK_CHANGED);
			viewerFilter.addAction(AUDIO_ERROR);
			viewerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioServiceReceiver, viewerFilter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			final IntentFilter viewerFilter = new IntentFilter(SET_RINGTONE_MESSAGE);
			viewerFilter.addAction(SET_RINGTONE_ERROR);
			viewerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(setRingtoneReceiver, viewerFilter);
			}
		}
		if (audioCacheServiceReceiver == null)
		{
			// Any of these three cache broadcasts redraws the track rows.
			final IntentFilter cacheFilter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			localBroadcastManager.registerReceiver(audioCacheServiceReceiver, cacheFilter);
		}
		if (playlistManagerReceiver == null)
		{
			final IntentFilter managerFilter = new IntentFilter(PLAYLIST_LOADED);
			managerFilter.addAction(PLAYLIST_NOT_LOADED);
			managerFilter.addAction(PLAYLIST_SAVED);
			managerFilter.addAction(PLAYLIST_EXPANDED);
			managerFilter.addAction(PLAYLIST_ERROR);
			managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null)
			{
				localBroadcastManager.registerReceiver(playlistManagerReceiver, managerFilter);
			}
		}
		refreshPlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is busy with it, cancels the cache sync,
	 * unbinds both services, unregisters all receivers and drops cached view references.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Audioplayer_1589044649_9aef0a3d34_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Do not end service
		if (serviceBound || bindRequested)
		{
			// Unbinding does not stop a service that was started with startService, so playback
			// continues after the screen stops.
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		unbindService(cacheConnection);
		cacheBound = false;
		audioCacheService = null;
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
		if (audioCacheServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		resetTimeLabelBlink();
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	/**
	 * A value of -1 means no swatch colour, and the controls keep their background. The accent is
	 * passed on as the primary colour, and -1 there makes applyThemeColors fall back to the theme.
	 */
	@Override
	protected void onToolbarSwatchReady(int rgbDefault, int rgbAccent)
	{
		if (rgbDefault != -1)
		{
			swatchColor = rgbDefault;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null)
			{
				musicControls.setBackgroundColor(swatchColor);
			}
		}
		applyThemeColors(rgbAccent);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * The manager's current playlist is seeded with one built without the resource arrays, and the
	 * array ids travel in the intent. The manager then expands and saves and replies with
	 * PLAYLIST_EXPANDED or PLAYLIST_ERROR, and both replies stop the animation started here.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent(PLAYLIST_EXPAND_ACTION, null, getApplicationContext(), Audioplayer_1589044649_9aef0a3d34_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = PLAYLIST_ID;
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getCurrentShuffleMode();
		expander.repeatMode = getCurrentRepeatMode();
		expander.id = getClass().getName();
		Audioplayer_1589044649_9aef0a3d34_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra(EXTRA_FILES_RES_ID, R.array.Audioplayer_1589044649_9aef0a3d34_track_files);
		intent.putExtra(EXTRA_TITLES_RES_ID, R.array.Audioplayer_1589044649_9aef0a3d34_track_titles);
		intent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Audioplayer_1589044649_9aef0a3d34_track_descriptions);
		intent.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Audioplayer_1589044649_9aef0a3d34_track_types);
		intent.putExtra(EXTRA_FILENAME, PLAYLIST_JSON_FILENAME);
		intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
		startService(intent);
		startRefreshAnimation();
	}

	/**
	 * True only when both the service and a playlist exist and matches() pairs this playlist with
	 * the service's one.
	 */
	private boolean isPlayingCurrentPlaylist()
	{
		boolean isPlayingCurrent = false;
		if (audioService != null && playlist != null)
		{
			if (playlist.matches(audioService.getPlaylist()))
			{
				isPlayingCurrent = true;
			}
		}
		return isPlayingCurrent;
	}

	/**
	 * Before API 23 (M), writing settings needed no runtime check, so the answer is true.
	 */
	private boolean canWriteSettings()
	{
		boolean canWrite;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			canWrite = Settings.System.canWrite(this);
		}
		else
		{
			// Pre-M, canWrite will always be true (install time permission)
			canWrite = true;
		}
		return canWrite;
	}

	/**
	 * No TelephonyManager counts as a phone being present. Only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		final boolean hasTelephony = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasTelephony;
	}

	private static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
		return mounted;
	}

	/**
	 * Lower-cases "Audio" and appends the suffix, giving "audio_event".
	 */
	private static String getAnalyticsEventName()
	{
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * A named preferences file for the shuffle and repeat modes. The list position uses
	 * getPreferences, which belongs to this activity.
	 */
	private SharedPreferences getAppPreferences()
	{
		final SharedPreferences settings = getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", MODE_PRIVATE);
		return settings;
	}

	/**
	 * The saved value, defaulting to SEQUENTIAL, is used whenever the preferences object exists.
	 * The playlist and the service are consulted only when it is null.
	 */
	private Playlist.ShuffleMode getCurrentShuffleMode()
	{
		Playlist.ShuffleMode mode = getSavedShuffleMode();
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.shuffleMode;
			else
			{
				if (audioService != null)
				{
					mode = audioService.getShuffleMode();
				}
				else
					mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private Playlist.ShuffleMode getSavedShuffleMode()
	{
		final SharedPreferences settings = getAppPreferences();
		// valueOf throws for a stored name that is not a ShuffleMode constant.
		final Playlist.ShuffleMode mode = settings != null ? Playlist.ShuffleMode.valueOf(settings.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL
				.name())) : null;
		return mode;
	}

	private Playlist.RepeatMode getCurrentRepeatMode()
	{
		Playlist.RepeatMode mode = getSavedRepeatMode();
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.repeatMode;
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	private Playlist.RepeatMode getSavedRepeatMode()
	{
		final SharedPreferences settings = getAppPreferences();
		// Same precedence as the shuffle mode, with OFF as the default stored name.
		Playlist.RepeatMode mode = settings != null ? Playlist.RepeatMode.valueOf(settings.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name())) :
				null;
		return mode;
	}

	private void refreshPlaylistView()
	{
		// Creates the adapter once and later only swaps its playlist. Autoplay starts only when
		// the service is stopped, or paused on another playlist; a service paused on this playlist
		// keeps its place. The intent track is cleared either way.
		if (trackList == null)
			return;

		if (trackList.getAdapter() == null)
		{
			PlaylistAdapter adapter = new PlaylistAdapter(this, this, Audioplayer_1589044649_9aef0a3d34.this, playlist, R.layout
					.audio_list_row_audioplayer_1589044649_9aef0a3d34);
			trackList.setAdapter(adapter);
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		// The scroll position is restored every time the playlist is set. The cache sync is only
		// attempted here and does nothing if one already ran in this start.
		restoreListPosition();
		startCacheSync();
		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				boolean sameAs = playlist.matches(audioService.getPlaylist());
				boolean active = audioService.isStopped();
				boolean paused = audioService.isPaused();
				// For example, a stopped service plays the track and so does one paused on another
				// playlist. A service paused on this playlist, or one that is playing, does not.
				if (active || (paused && !sameAs))
					playTrack(autoPlayTrack);
				autoPlayTrack = -1;
			}
			else
			{
				if (!pendingAutoPlay)
					return;
				boolean sameAs = playlist.matches(audioService.getPlaylist());
				boolean active = audioService.isStopped();
				boolean paused = audioService.isPaused();
				if (active || (paused && !sameAs))
					playTrack(0);
			}
			pendingAutoPlay = false;
		}
	}

	/**
	 * Once both services are connected and a playlist is there, the cache entries are reconciled
	 * with it, once per start of the screen.
	 */
	private void startCacheSync()
	{
		// Does nothing while either service is unbound or the playlist is missing, so the
		// connection callbacks and refreshPlaylistView all call it.
		if (cacheTask == null && audioService != null && audioCacheService != null && playlist != null)
		{
			cacheTask = new CacheSyncTask();
			cacheTask.activity = this;
			cacheTask.execute();
		}
	}

	/**
	 * Without the refresh menu item, the request is kept in progressPending and
	 * onCreateOptionsMenu replays it.
	 */
	private void startRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	private void stopRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		progressPending = false;
	}

	private void restoreListPosition()
	{
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			// Defaults to row 0 when no position was saved.
			int listIndex = settings.getInt("listIndex", 0);
			if (trackLayoutManager != null)
				trackLayoutManager.scrollToPosition(listIndex);
		}
	}

	private void saveListPosition()
	{
		int listIndex;
		if (trackLayoutManager != null)
		{
			// NO_POSITION, for example with an empty list, is stored as 0. The playlist's playback
			// state name and current index are written in the same commit.
			listIndex = trackLayoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == RecyclerView.NO_POSITION)
				listIndex = 0;
			final SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null)
			{
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", listIndex);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * The blink is stopped and the label forced visible, so a stop during the hidden phase does
	 * not leave the time invisible.
	 */
	private void resetTimeLabelBlink()
	{
		if (blinkRunnable != null && currentTimeView != null)
		{
			blinkRunnable.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One Toast is reused and its text replaced, so repeated toggles update a single toast instead
	 * of queueing several. Null or empty text shows nothing.
	 */
	private void showToast(final String text)
	{
		String toastText = null;
		if (text != null && text.length() > 0)
			toastText = new String(text);
		if (toastText != null)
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
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	/**
	 * When the service holds a playlist with the same tracks as the new group playlist but a
	 * different instance from the local one, the group takes over the service's current position.
	 * The service's playback state is then copied, and the service receives the group playlist. A
	 * service on an unrelated playlist is left untouched.
	 */
	private void syncPlayback(Playlist groupPlaylist)
	{
		if (audioService != null && groupPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				if (!servicePlaylist.isEqualTo(playlist))
				{
					if (!servicePlaylist.matches(groupPlaylist))
						return;

					// Same tracks
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is used only when it points at the item being
					// played. For example, index 3 holding a different item than the current one
					// triggers a search of the group playlist, first by item and then by uri.
					if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem servicePlayingItem = audioService.getCurrentItem();
						if (servicePlayingItem != null)
						{
							index = groupPlaylist.indexOf(servicePlayingItem);
							if (index == -1)
							{
								// Find by URI instead
								index = groupPlaylist.indexOfUri(servicePlayingItem.uri);
							}
						}
						else
							index = -1;
					}
					if (groupPlaylist.isValidIndex(index))
						groupPlaylist.setCurrentIndex(index);
				}

				// Update playback state
				groupPlaylist.playbackState = audioService.getState();
			}

			audioService.setPlaylist(groupPlaylist);
			audioService.startIndex = 0;
		}
	}
}
