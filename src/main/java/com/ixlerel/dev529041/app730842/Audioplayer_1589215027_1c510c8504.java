/*
 * Shows a playlist of audio tracks with play, pause, seek, shuffle and repeat controls, and leaves
 * the actual playback to AudioService, which is bound in onStart and unbound in onStop together
 * with AudioCacheService. The playlist is either built at once from resource arrays or, when it is
 * expandable, loaded, expanded and saved by the playlist manager service, whose results come back
 * as local broadcasts and are merged into the service's playlist. Receivers registered in onStart
 * keep the title, seek bar, play/pause buttons and list rows in step with the service, and
 * CacheSyncTask reconciles each track's cache state once both services and the playlist are
 * present. Row context menus open a track info dialog, share a track, download or delete cached
 * files, or set a system sound after the write-settings and storage permission flows. Shuffle and
 * repeat modes are kept in shared preferences and pushed to both the local playlist and the
 * service's playlist.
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

import java.io.File;
import java.io.IOException;

public class Audioplayer_1589215027_1c510c8504 extends AndromoActivity
        implements PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener,
        View.OnClickListener {

	private static boolean firstRun = true;
	
	/**
	 * Shared by every instance; isParentReachable asks it with the "material" key.
	 */
	private static ParentChecker parentReachability = new ParentChecker();
	
	/**
	 * Ids for the legacy showDialog/onCreateDialog mechanism: SHOW_TRACK_INFO holds the filled
	 * info view, and GETTING_TRACK_INFO is the progress dialog whose preparation starts the lookup
	 * task.
	 */
	private static final int DIALOG_SHOW_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Toolbar edge color from onToolbarSwatchReady, used as the music controls background; it is
	 * stored only when the swatch is not -1.
	 */
	private int swatchColor;
	/**
	 * Last text passed to setTrackTitle. It is saved across recreation, and several places compare
	 * it with the no_track string to decide whether the title may be overwritten or cleared.
	 */
	private String statusText;

	private AudioService audioService;
	private Playlist playlist;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Resource id for the app label used in the fallback share text; -1 until onCreate fills it
	 * from AppColors.getDefault.
	 */
	int appLabelResId = -1;
	/**
	 * Sound request carried across a permission flow: type 1 is ringtone, 2 notification and 3
	 * alarm, and the item id is the playlist position. Both are -1 when nothing is pending, and
	 * every denial, cancel or completion resets them.
	 */
	private int pendingPermissionType = -1;
	private int pendingItemId = -1;
	/**
	 * Reread from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * At most one sync per start of the screen: startCacheSync creates it only while this is null,
	 * and onStop cancels and clears it so the next start syncs again.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * One Toast is reused so quick mode changes replace the shown text rather than queueing a new
	 * toast each time.
	 */
	private Toast toast = null;

	/**
	 * Tints for the control icons; both start at the same value until applyThemeColors derives
	 * them from the toolbar theme or from the swatch text color.
	 */
	private int activeColor = -536870913;
	private int inactiveColor = -536870913;

	/**
	 * serviceBound is true from onServiceConnected until disconnect or onStop; serviceBinding
	 * marks a bindService call still in flight, so onStart does not bind twice and onStop still
	 * unbinds a pending binding.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	// Menu options
	private boolean ringtoneMenuEnabled = true;
	/**
	 * Each flag decides whether its entry is added to a row's context menu and whether the
	 * selected entry is acted on; the ringtone entry additionally needs a device with phone
	 * support.
	 */
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = false;
	/**
	 * When true the share item is shown as an always-visible action; otherwise it is removed from
	 * the options menu.
	 */
	private boolean shareMenuVisible = false;
	/**
	 * Kept only while the options menu contains the refresh item; it stays null before the menu is
	 * created or when needRefreshAction is false.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records that the refresh animation was asked for before the menu existed;
	 * onCreateOptionsMenu replays it once refreshMenuItem is available.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; it is set for expandable playlists and survives
	 * recreation through the saved state.
	 */
	private boolean needRefreshAction;

	// Track info
   	private View trackInfoView;
	/**
	 * True while the track info dialog is meant to be on screen; the dialog buttons and cancel
	 * clear it, and it is saved so the dialog can be reopened after recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the description in the info dialog, captured in onSaveInstanceState and
	 * reapplied after layout in onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * The info dialog's text fields, filled by fillTrackInfo and saved and restored with the
	 * instance state; an empty or null value hides that section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info lookup is in progress; a non-null value at restore time means a lookup was
	 * interrupted.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running lookup task, kept so the progress dialog's cancel and onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * A live stream whose uri equals this value gets no StreamInfoTask and shows only the basic
	 * track info.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the track resources describe an expandable playlist; it picks loading through the
	 * playlist manager over building inline, and makes onStop save and onRestart reload the
	 * playlist.
	 */
	private boolean playlistExpandable;
	/**
	 * Request to start the first track once both the playlist and the service are available;
	 * onServiceConnected and refreshPlaylistAdapter consume it.
	 */
	private boolean pendingAutoPlay;
	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	
	// Handles blinking of the current time while paused
	private boolean blinkVisible = false;
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Each tick flips the current time view between visible and invisible, so a paused track's
	 * time blinks; stopBlinking leaves the view visible again.
	 */
	private BlinkTimer blinker = new BlinkTimer(
			new Runnable() {
				@Override
				public void run() {
					if (currentTimeView != null) {
						currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
						blinkVisible = !blinkVisible;
					}
				}
			});

	/**
	 * Polls the service for its position and moves the seek bar and time text; it reposts itself
	 * every 1000 ms only while the service is playing, so pausing or stopping ends the chain, and
	 * onStop clearing seekBar ends it too. A position of -1 shows "0:00".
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
						// A position of -1 reaches the seek bar unchanged while the time text
						// shows "0:00".
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Check again in a second while playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};
	/**
	 * Display rotation read in onCreate; -1 when no display was available.
	 */
	private int displayRotationValue = -1;
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	/**
	 * Runs when AudioService is bound: it refreshes the controls, resumes blinking for a paused
	 * track, reconciles the activity's playlist with the service's, consumes any pending autoplay
	 * request, and starts the cache sync.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder carries a reference to the service object; the later null checks cover
			// the case where it yields no service.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			
			refreshPlaybackUi();

			// Blinking resumes only when the service is paused on this same playlist, so a pause
			// elsewhere does not blink here.
			if (audioService != null && isServicePlayingPlaylist()) {
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					startBlinking();
				}
			}

			// When the service holds a non-empty playlist with the same content, its instance is
			// adopted so both sides share the current index and playback state; when the service
			// has none or an empty one, the activity's playlist is handed over; a different
			// non-empty playlist in the service is left alone.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.matches(servicePlaylist)) {
						// Playlist content matches; use the service's playlist.
						playlist = servicePlaylist;
						// Each handover to the service in this class zeroes startIndex and turns
						// autostart off; the track to play is chosen through the TRACK_INDEX extra
						// of a play intent instead.
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					// Service has no playlist but this activity has one; give it to the service.
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
				}
				// autoPlayTrackIndex comes from the launching intent; it is reset to -1 once used
				// so a later reconnection does not replay it.
				if (autoPlayTrackIndex >= 0) {
					// A track was selected for autoplay; start playing it.
					playTrackAt(autoPlayTrackIndex);
					autoPlayTrackIndex = -1;
					pendingAutoPlay = false;
				} else if (pendingAutoPlay) {
					// No track selected; start playing the first track.
					playTrackAt(0);
					pendingAutoPlay = false;
				}
			}

			// Modes are read again here because resolveShuffleMode and resolveRepeatMode can fall
			// back to the service's values once it is bound.
			updateModeIndicators();
			// The two service connections may complete in either order; startCacheSync only runs
			// once both services and the playlist are present, so whichever finishes last starts
			// the sync.
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, or -1 for none; it is read
	 * only on a fresh launch and consumed by whichever of onServiceConnected or
	 * refreshPlaylistAdapter first finds both playlist and service.
	 */
	private int autoPlayTrackIndex = -1;

	/**
	 * Once the cache service is bound it switches to the shared cache file, asks it to merge the
	 * per-screen legacy file into it and delete that file, and then tries to start the cache sync.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			
			String cacheFilename = "audio_cache.dat";
			
			audioCacheService.selectFile(cacheFilename);

			String legacyCacheFilename = "Audioplayer_1589215027_1c510c8504_cache.dat";
			
			audioCacheService.requestMergeAndDelete(legacyCacheFilename);
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// The disconnect clears the bound flag and the pending cache task.
			pendingCacheTask = null;
		}
	};
	private CacheLoader pendingCacheTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters below: the controls are inflated before their buttons are looked up, the
		// recycler view is configured before a playlist is attached to it, and the saved state is
		// restored before it decides how the playlist is loaded.
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1589215027_1c510c8504_activity_title);
		
		/*
		 * Set up music controls.
		 */
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		// The stub may be absent from the layout; when it exists it is inflated once, and with
		// NO_ID the inflated root keeps the id from its own layout.
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(ViewStub.NO_ID);
			View controls = musicControlsStub.inflate();
			if (controls == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
		}
		// Buttons are wired only when present; updatePlayPauseButtons looks play and pause up
		// again if they were missing here.
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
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
		
		/*
		 * Set up the recycler view.
		 */
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// No adapter is set yet; refreshPlaylistAdapter attaches one once a playlist exists, so
		// getAdapter() can return null until then.
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (appLabelResId == -1) {
			appLabelResId = AppColors.getDefault(this);
		}

		/*
		 * Restore state.
		 */
		boolean trackInfoPending;
		// Keys match those written in onSaveInstanceState. trackInfoPending becomes true when the
		// info dialog was showing or a lookup was in progress.
		if (savedInstanceState != null) {
			trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoPending;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) trackInfoPending = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Reapplying the saved status text restores the title line before the service
			// reconnects.
			if (statusText != null) setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		
		/*
		 * Check for pending autoplay track index.
		 */
		Intent intent = getIntent();
		// Only a fresh launch reads the autoplay extra, so recreating the screen on rotation does
		// not start the track again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		// Autoplay of the first track is not requested from this screen's launch; only an explicit
		// track index triggers autoplay.
		pendingAutoPlay = false;
		
		// While the playlist manager is already loading or expanding, no new load is started. The
		// result arrives through PlaylistManagerReceiver.
		if (!Audioplayer_1589215027_1c510c8504_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1589215027_1c510c8504_track_types, R.array.Audioplayer_1589215027_1c510c8504_track_files);
			// The playlist load is asynchronous; its result arrives through
			// PlaylistManagerReceiver, and the refresh action stays in the menu for it.
			if (playlistExpandable) {
				/*
				 * Look for locally-saved playlist.
				 */
				needRefreshAction = true;
				// The max age is DateUtils.DAY_IN_MILLIS, 86,400,000 ms, in the normal case and 0
				// when the info dialog was showing or a lookup was pending at recreation.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0);
			} else {
				/*
				 * If creating a playlist that is not expandable, do it here and now.
				 */
				Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				playlistExpander.key = "Audioplayer_1589215027_1c510c8504/playlist_27";
				Playlist.PlaylistExpander trackExpander = playlistExpander.fromResources(this,
						R.array.Audioplayer_1589215027_1c510c8504_track_files,
						R.array.Audioplayer_1589215027_1c510c8504_track_titles,
						R.array.Audioplayer_1589215027_1c510c8504_track_descriptions,
						R.array.Audioplayer_1589215027_1c510c8504_track_types);
				trackExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				trackExpander.shuffleMode = resolveShuffleMode();
				trackExpander.repeatMode = resolveRepeatMode();
				trackExpander.id = getClass().getName();
				playlist = trackExpander.build();
				refreshPlaylistAdapter();
			}
		} else {
			// On a fresh launch while the manager is busy, the expandable flag is computed here;
			// after recreation the restored values are kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1589215027_1c510c8504_track_types, R.array.Audioplayer_1589215027_1c510c8504_track_files);
			}
			// When the manager is expanding, the refresh animation is started so it stays visible
			// until the EXPANDED or ERROR broadcast hides it.
			if (Audioplayer_1589215027_1c510c8504_PlaylistManager.isExpanding(this)) {
				/*
				 * If playlist is expanding, show refresh animation so the user knows the
				 * playlist is being updated.
				 */
				showRefreshAction();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		/*
		 * Banner ad.
		 */
		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, adLayout);

		/*
		 * Detect screen rotation.
		 */
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotationValue = display.getRotation();
		}

		// -1 makes applyThemeColors take the text color from the toolbar theme until
		// onToolbarSwatchReady supplies a real one.
		applyThemeColors(-1);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1589215027_1c510c8504_activity_title);
	}
	
	@Override
	protected void onToolbarSwatchReady(int edgeColor, int textColor) {
		/*
		 * Colors are available, apply them now.
		 */
		if (edgeColor != -1) {
			swatchColor = edgeColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setBackgroundColor(swatchColor);
			}
		}
		applyThemeColors(textColor);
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
	protected boolean isParentReachable() {
		// Delegates to the shared static ParentChecker with the "material" key.
		return parentReachability.isReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from the activity_000_classes string array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
   	    Dialog dialog;
   	    switch (id) {
   	    case DIALOG_SHOW_TRACK_INFO:
   	    	LayoutInflater inflater = LayoutInflater.from(this);
   	    	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
   	        dialog = new AlertDialog.Builder(this)
   				.setTitle(R.string.audio_context_menu_track_info)
   				.setView(trackInfoView)
   				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
   					@Override
   					public void onClick(DialogInterface dialog, int which) {
   						showingTrackInfo = false;
   					}
   				})
   				.setOnCancelListener(new DialogInterface.OnCancelListener() {
   					@Override
   					public void onCancel(DialogInterface dialog) {
   						showingTrackInfo = false;
   					}
   				})
   				.create();
   	        break;
   	    case DIALOG_GETTING_TRACK_INFO:
   	    	ProgressDialog dlgProgress = new ProgressDialog(this);
   	    	dlgProgress.setMessage(getString(R.string.getting_track_info));
   	    	dlgProgress.setIndeterminate(true);
	   	    // Cancelling the progress dialog cancels the lookup task and removes the dialog, so
	   	    // the next showDialog builds a fresh one and onPrepareDialog starts a new lookup.
	   	    dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// User has canceled action; cancel async task.
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						trackInfoItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});
	   	 	dialog = dlgProgress;
	   	 	break;
   	    default:
   	    	dialog = super.onCreateDialog(id);
   	    	break;
   	    }
   	    return dialog;
   	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_SHOW_TRACK_INFO) {
			/*
			 * Display and fill in the track info view.
			 */
			if (showingTrackInfo && trackInfoView != null) {
				TextView txv;
				txv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (txv != null) {
					// An empty or null title falls back to the track_has_no_title string.
					txv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ?
							trackInfoTitle : getString(R.string.track_has_no_title));
				}
				/*
				 * Artist
				 */
				View vArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View vArtistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView txvArtist = (TextView)
						trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (vArtistHeading != null) {
						vArtistHeading.setVisibility(View.VISIBLE);
					}
					if (vArtistLine != null) {
						vArtistLine.setVisibility(View.VISIBLE);
					}
					if (txvArtist != null) {
						txvArtist.setText(trackInfoArtist);
						txvArtist.setVisibility(View.VISIBLE);
					}
				} else {
					if (vArtistHeading != null) {
						vArtistHeading.setVisibility(View.GONE);
					}
					if (vArtistLine != null) {
						vArtistLine.setVisibility(View.GONE);
					}
					if (txvArtist != null) {
						txvArtist.setVisibility(View.GONE);
					}
				}
				/*
				 * Album
				 */
				View vAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
				View vAlbumLine = trackInfoView.findViewById(R.id.album_line);
				TextView txvAlbum = (TextView)
						trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (vAlbumHeading != null) {
						vAlbumHeading.setVisibility(View.VISIBLE);
					}
					if (vAlbumLine != null) {
						vAlbumLine.setVisibility(View.VISIBLE);
					}
					if (txvAlbum != null) {
						txvAlbum.setText(trackInfoAlbum);
						txvAlbum.setVisibility(View.VISIBLE);
					}
				} else {
					if (vAlbumHeading != null) {
						vAlbumHeading.setVisibility(View.GONE);
					}
					if (vAlbumLine != null) {
						vAlbumLine.setVisibility(View.GONE);
					}
					if (txvAlbum != null) {
						txvAlbum.setVisibility(View.GONE);
					}
				}
				/*
				 * Year
				 */
				View vYearHeading = trackInfoView.findViewById(R.id.year_heading);
				View vYearLine = trackInfoView.findViewById(R.id.year_line);
				TextView txvYear = (TextView)
						trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (vYearHeading != null) {
						vYearHeading.setVisibility(View.VISIBLE);
					}
					if (vYearLine != null) {
						vYearLine.setVisibility(View.VISIBLE);
					}
					if (txvYear != null) {
						txvYear.setText(trackInfoYear);
						txvYear.setVisibility(View.VISIBLE);
					}
				} else {
					if (vYearHeading != null) {
						vYearHeading.setVisibility(View.GONE);
					}
					if (vYearLine != null) {
						vYearLine.setVisibility(View.GONE);
					}
					if (txvYear != null) {
						txvYear.setVisibility(View.GONE);
					}
				}
				/*
				 * Shoutcast data
				 */
				View vScHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View vScLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView txvSc = (TextView)
						trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (vScHeading != null) {
						vScHeading.setVisibility(View.VISIBLE);
					}
					if (vScLine != null) {
						vScLine.setVisibility(View.VISIBLE);
					}
					if (txvSc != null) {
						txvSc.setText(trackInfoShoutcast);
						txvSc.setVisibility(View.VISIBLE);
					}
				} else {
					if (vScHeading != null) {
						vScHeading.setVisibility(View.GONE);
					}
					if (vScLine != null) {
						vScLine.setVisibility(View.GONE);
					}
					if (txvSc != null) {
						txvSc.setVisibility(View.GONE);
					}
				}
				/*
				 * Description
				 */
				View vDescHeading = trackInfoView.findViewById(R.id.description_heading);
				View vDescLine = trackInfoView.findViewById(R.id.description_line);
				TextView txvDesc = (TextView)
						trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (vDescHeading != null) {
						vDescHeading.setVisibility(View.VISIBLE);
					}
					if (vDescLine != null) {
						vDescLine.setVisibility(View.VISIBLE);
					}
					if (txvDesc != null) {
						txvDesc.setText(trackInfoDescription);
						txvDesc.setVisibility(View.VISIBLE);
						/*
						 * Restore the scroll position once the scrollview has been laid out.
						 */
						final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							scrollview.post(new Runnable() { 
								@Override
								public void run() { 
									scrollview.scrollTo(0, trackInfoScrollY); 
								} 
							});
						}
					}
				} else {
					if (vDescHeading != null) {
						vDescHeading.setVisibility(View.GONE);
					}
					if (vDescLine != null) {
						vDescLine.setVisibility(View.GONE);
					}
					if (txvDesc != null) {
						txvDesc.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The item comes from trackInfoItem, set by the context menu or restored after
			// recreation; without one a toast runnable is posted instead.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams query their stream info unless the uri matches lastBadHtml, in
				// which case the dialog opens at once with TrackResult.empty(), which shows only
				// the item's title and description.
				if (item.type.isLiveStream()) {
					/*
					 * Get shoutcast/icecast data unless the stream's page is already known to be bad.
					 */
					if (isNewBadHtml(item.uri)) {
						trackInfoItem = item;
						StreamInfoTask streamInfoTask = new StreamInfoTask(new Audioplayer_1589215027_1c510c8504_ResultListener(this, item));
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[] {item.uri});
					} else {
						showTrackInfo(item, TrackResult.empty());
					}
				} else {
					trackInfoItem = item;
					InfoCallback listener = new Audioplayer_1589215027_1c510c8504_InfoCallback(this, item);
					// For an asset the playlist folder, when non-empty, is prefixed to the uri:
					// folder "audio" and uri "a.mp3" open "audio/a.mp3" from the app's assets.
					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
						trackInfoTask = assetInfoTask;
						try {
							String file = item.uri;
							String assetFolder = playlist != null ? playlist.folder : null;
							if (assetFolder != null && ! "".equals(assetFolder)) {
								file = assetFolder
										+ "/"
										+ file;
							}
							AssetFileDescriptor afd = getAssets().openFd(file);
							assetInfoTask.execute(new AssetFileDescriptor[] {afd});
						} catch (IOException e) {
							e.printStackTrace();
							// Task can not be run; show the basic track info.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Audioplayer_1589215027_1c510c8504_ShowInfoRunnable(this, item));
							}
						}
					} else {
						// Other tracks are looked up remotely by their uri; the result listener
						// reports back to this activity.
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(new String[] {item.uri});
					}
				}
			} else {
				if (handler != null) {
					handler.post(new Audioplayer_1589215027_1c510c8504_ToastRunnable(this));
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

			/*
			 * Show the share item as an action if it's enabled; otherwise, remove it.
			 */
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
		
			/*
			 * If we need the refresh item, get it; otherwise, remove it.
			 */
			if (needRefreshAction) {
				refreshMenuItem = menu.findItem(R.id.refresh);
				if (startProgressWhenReady) {
					/*
					 * The refresh progress was requested before the menu was ready; show it now.
					 */
					showRefreshAction();
				}
			} else {
				refreshMenuItem = null;
				menu.removeItem(R.id.refresh);
			}
	
			// The superclass overload is given the inflater and the already filled menu.
			return super.onCreateOptionsMenu(inflater, menu, true);
	
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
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
				Playlist.RepeatMode repeatMode = resolveRepeatMode();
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

	@Override
    public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.play:
			// Play hands the current playlist to the service and asks it to play the playlist's
			// current index, or 0 when there is no playlist; nothing happens until the service is
			// bound.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				Intent si = new Intent(audioService.getPlayAction(), null, Audioplayer_1589215027_1c510c8504.this, audioService.getClass());
				si.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				si.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
				startService(si);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
			break;
		case R.id.pause:
			if (audioService != null) {
				Intent si = new Intent(audioService.getPauseAction(), null, Audioplayer_1589215027_1c510c8504.this, audioService.getClass());
				startService(si);
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent si = new Intent(audioService.getStopAction(), null, Audioplayer_1589215027_1c510c8504.this, audioService.getClass());
				startService(si);
			}
			break;
		case R.id.prev:
			// When the service is on this playlist, previous and next are sent to it; otherwise
			// only the local selection moves and the rows are redrawn, with no playback started.
			if (isServicePlayingPlaylist()) {
				Intent si = new Intent(audioService.getPreviousAction(), null, Audioplayer_1589215027_1c510c8504.this, audioService.getClass());
				startService(si);
			} else {
				if (playlist != null) {
					playlist.previous();
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audioplayer_1589215027_1c510c8504.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.next:
			if (isServicePlayingPlaylist()) {
				Intent si = new Intent(audioService.getNextAction(), null, Audioplayer_1589215027_1c510c8504.this, audioService.getClass());
				startService(si);
			} else {
				if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audioplayer_1589215027_1c510c8504.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.indicator_shuffle:
			// The shuffle button toggles between SEQUENTIAL and SHUFFLE and flashes the new state.
			if (resolveShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			break;
		case R.id.indicator_repeat:
			// The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, flashing a
			// message for each step.
			Playlist.RepeatMode repeatMode = resolveRepeatMode();
			switch (repeatMode) {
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
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(Playlist.RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(Audioplayer_1589215027_1c510c8504.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			// Save the state of the list before replacing the playlist.
			saveListState();
			expandPlaylist();
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			handled = true;
			break;
		case R.id.share:
			// The share text is chosen in order: the service's now-playing text, unless it is the
			// no_track string, plus a remote item's uri; else the selected track's text; else the
			// app label.
			String sharedText = "";
			if (audioService != null && audioService.hasTrack()) {
				// Use the now-playing text of the service and the source of its item, if available.
				String nowPlaying = audioService.getNowPlayingText();
				if (nowPlaying != null && nowPlaying.length() > 0
						&& ! nowPlaying.equals(getString(R.string.no_track))) {
					sharedText = getString(R.string.listening_to, nowPlaying);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isRemote()) {
					if (sharedText.length() > 0) {
						sharedText += " ";
					}
					sharedText = sharedText + currentItem.uri;
				}
			} else if (playlist != null && playlist.getCurrentIndex() != -1) {
				// Use the currently-selected track.
				sharedText = buildNowPlayingText(playlist.getCurrentItem());
			}
			if (sharedText.length() == 0) {
				sharedText = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
	        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.stop:
			// Stop is counted as handled even without a bound service.
			if (audioService != null) {
				Intent si = new Intent(audioService.getStopAction(), null, Audioplayer_1589215027_1c510c8504.this, audioService.getClass());
				startService(si);
			}
			handled = true;
			break;
		}
		return handled || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds "title (artist, album, year)", leaving out empty parts and the parentheses when all
	 * three are empty, appends the uri for remote items, uses only the uri when there is no title,
	 * and wraps the result in the listening_to string. Example: title "Song", no artist, album
	 * "Live", year "1999" gives "Song (Live, 1999)".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String postText = "";
		if (item != null) {
			String nowPlayingText = "";
			if (item.title != null && item.title.length() > 0) {
				nowPlayingText = item.title;
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean noArtist = (artist == null || artist.length() == 0);
				boolean noAlbum = (album == null || album.length() == 0);
				boolean noYear = (year == null || year.length() == 0);
				boolean nothing = noArtist && noAlbum && noYear;
				if (! nothing) {
					nowPlayingText += " (";
					if (! noArtist) {
						nowPlayingText += artist;
						if (! noAlbum) {
							nowPlayingText += ", " + album;
							if (! noYear) {
								nowPlayingText += ", " + year;
							}
						} else {
							if (! noYear) {
								nowPlayingText += ", " + year;
							}
						}
					} else if (! noAlbum) {
						nowPlayingText += album;
						if (! noYear) {
							nowPlayingText += ", " + year;
						}
					} else if (! noYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				if (item.isRemote()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.uri;
				}
			} else if (item.uri != null
					&& item.uri.length() > 0) {
				nowPlayingText = item.uri;
			}
			postText = nowPlayingText;
		}
		return getString(R.string.listening_to, postText);
	}
	
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist == null || ! playlist.isValidIndex(position)) {
			return;
		}
		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			// The track info entry is offered only when the position has an item.
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (ringtoneMenuEnabled && hasPhoneSupport()) {
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationSoundEnabled) {
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmSoundEnabled) {
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareEnabled) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == -1) {
			return super.onContextItemSelected(item);
		}
		Intent si;
		// Group ids select the action and the item id is the playlist position. 1 to 3 set a
		// system sound, 4 shares, 6 shows track info, 11 and 12 download, 13 cancels the
		// download, 14 and 15 play, 16 to 18 pause, stop or rewind, and 19 deletes cached files.
		switch (item.getGroupId()) {
		case 1:
			// Set audio item as ringtone.
			if (ringtoneMenuEnabled) {
				// Setting a system sound needs the write-settings permission first; without it the
				// request is parked in pendingPermissionType and pendingItemId, and
				// onActivityResult resumes it.
				if (canWriteSettings()) {
					applySoundWithPermission(1, id);
				} else {
					requestWriteSettingsPermission(1, id);
				}
			}
			break;
		case 2:
			// Set audio item as notification sound.
			if (notificationSoundEnabled) {
				if (canWriteSettings()) {
					applySoundWithPermission(2, id);
				} else {
					requestWriteSettingsPermission(2, id);
				}
			}
			break;
		case 3:
			// Set audio item as alarm sound.
			if (alarmSoundEnabled) {
				if (canWriteSettings()) {
					applySoundWithPermission(3, id);
				} else {
					requestWriteSettingsPermission(3, id);
				}
			}
			break;
		case 4:
			// Send audio item.
			if (shareEnabled) {
				// The share intent is built only for an existing item; otherwise a toast explains
				// why nothing was shared.
				Intent shareIntent = null;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null) {
						String postText = buildNowPlayingText(audioItem);
						if (postText.length() == 0) {
							postText = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
						}
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
				        shareIntent.putExtra(Intent.EXTRA_TEXT, postText);
					} else {
						Toast.makeText(Audioplayer_1589215027_1c510c8504.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Audioplayer_1589215027_1c510c8504.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		case 6:
			// Display item info.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(id);
				if (audioItem != null) {
					// Showing the progress dialog triggers onPrepareDialog, which starts the
					// lookup for this item.
					trackInfoItem = audioItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;
		case 11:
			// Download full-length item and play it when done.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(id);
				// Full downloads apply only to cacheable, non-live items.
				if (audioItem != null && audioItem.isCacheable()
						&& ! audioItem.type.isLiveStream()) {
					int autoPlayRequestCode = RequestCodes.next();

					Playlist pendingPlaylist = playlist;

					String pendingTitle = audioItem.title;

					// The play intent names the track index, playlist id, manager action prefix,
					// title when present, and a PendingIntent that reloads the saved playlist
					// file; the cache service fires it when the download completes.
					Intent intent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY",
							null, this, AudioService.class);
					intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", id);
					intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
					if (pendingPlaylist != null) {
						intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", pendingPlaylist.id);
					}
					intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
							Audioplayer_1589215027_1c510c8504_PlaylistManager.getActionPrefix());
					if (pendingTitle != null && ! pendingTitle.isEmpty()) {
						intent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", pendingTitle);
					}
					Intent loadIntent = Audioplayer_1589215027_1c510c8504_PlaylistManager.createLoadIntent(this,
							"Audioplayer_1589215027_1c510c8504_playlist.json");
					intent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));

					// Request codes come from RequestCodes.next(); FLAG_IMMUTABLE keeps the
					// receiver from changing the wrapped intents.
					PendingIntent autoPlayIntent = PendingIntent.getService(this, autoPlayRequestCode, intent, PendingIntent.FLAG_IMMUTABLE);
					
					if (autoPlayIntent != null) {
						// The bound cache service is called directly; otherwise the download is
						// started through an intent to the cache service with the same uri and
						// autoplay intent.
						if (audioCacheService != null) {
							audioCacheService.downloadWithOptions(audioItem.uri, false, true, autoPlayIntent);
						} else {
							si = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							si.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
							si.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
							si.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", autoPlayIntent);
							startService(si);
						}
						getAnalyticsEventName();
						getActivityTitleForAnalytics();
					} else {
						Toast.makeText(Audioplayer_1589215027_1c510c8504.this,
								R.string.error_unable_to_start_audio_service,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case 12:
			// Download item without playing it.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(id);
				if (audioItem != null && audioItem.isCacheable()
						&& ! audioItem.type.isLiveStream()) {
					// Without a bound cache service the download is requested through an intent,
					// with autoplay off.
					if (audioCacheService == null) {
						si = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(), AudioCacheService.class);
						si.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
						si.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
						startService(si);
					} else {
						audioCacheService.downloadFile(audioItem.uri);
					}
				}
			}
			break;
		case 13:
			// Cancelling needs the bound cache service; without it nothing happens.
			if (playlist != null && audioCacheService != null) {
				AudioItem audioItem = playlist.getItem(id);
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.uri);
				}
			}
			break;							
		case 14:
		case 15:
			// Start playback.
			playTrackAt(id);
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			break;
		case 16:
			// Pause playback.
			if (audioService != null) {
				if (playlist != null) {
					// Pause, stop and rewind act only when the service is on this playlist and the
					// chosen row is its current track.
					boolean isForThisPlaylist = playlist.matches(audioService.getPlaylist()); // Make sure service is using this playlist
					if (isForThisPlaylist && playlist.isCurrentIndex(id)) {
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						si = new Intent(audioService.getPauseAction(), null, Audioplayer_1589215027_1c510c8504.this, audioService.getClass());
						startService(si);
					}
				}
			}
			break;
		case 17:
			// Stop playback.
			if (audioService != null) {
				if (playlist != null) {
					boolean isForThisPlaylist = playlist.matches(audioService.getPlaylist()); // Make sure service is using this playlist
					if (isForThisPlaylist && playlist.isCurrentIndex(id)) {
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						si = new Intent(audioService.getStopAction(), null, Audioplayer_1589215027_1c510c8504.this, audioService.getClass());
						startService(si);
					}
				}
			}
			break;
		case 18:
			// Reset playback to the beginning.
			if (audioService != null) {
				if (playlist != null) {
					boolean isForThisPlaylist = playlist.matches(audioService.getPlaylist()); // Make sure service is using this playlist
					boolean itemReset = false;
					// The current track is also seeked to 0 in the service; any other track only
					// has its stored cache value reset, which needs the bound cache service.
					if (isForThisPlaylist && playlist.isCurrentIndex(id)) {
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemInt(playlist.getUri(id), 0);
						}
						itemReset = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemInt(playlist.getUri(id), 0);
						itemReset = true;
					}
					if (itemReset) {
						// Update played item icon state.
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
		case 19:
			// Delete the item's cached files.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(id);
				if (audioItem != null) {
					// Without a bound cache service the delete is requested through an intent
					// carrying the item's uri.
					if (audioCacheService == null) {
						si = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
						si.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
						startService(si);
					} else {
						audioCacheService.deleteCachedFile(audioItem.uri);
					}
				}
			}
			break;					
		default:
			return super.onContextItemSelected(item);
		}
		
		// Every recognized group reports the item as handled, even when its checks stopped it from
		// acting.
		return true;
	}

	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}
	
	private static String getAnalyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}
	
	/**
	 * Moves the playlist selection, then asks the bound service to play that index; without a
	 * service or an adapter item only the selection changes.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		// The item is looked up through the adapter, so nothing plays before
		// refreshPlaylistAdapter has attached one.
		AudioItem item = adapter != null ? adapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoStart(false);
			Intent si = new Intent(audioService.getPlayAction(), null, Audioplayer_1589215027_1c510c8504.this, audioService.getClass());
			si.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index);
			startService(si);
			// Clearing the cached title view lets refreshPlaybackUi rewrite the title from the
			// service's now-playing text.
			trackTitleView = null;
			// When not yet bound, the same play intent is used to bind, and onServiceConnected
			// refreshes the controls.
			if (! serviceBound) {
				serviceBinding = true;
				bindService(si, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}
	
	/**
	 * Applies the mode to the local and the service playlists, updates the indicator, stores the
	 * mode and flashes the given text when it is non-empty.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String flash) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// The service playlist is reshuffled only when its order differs from the local
				// one; when both are the same shuffled instance, it is not shuffled a second time.
				if (playlist == null ? true : ! servicePlaylist.hasSameOrder(playlist)) {
					// Only re-shuffle the service playlist if its order doesn't match.
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
		
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the stored mode is in place before the next
				// resolveShuffleMode call.
				editor.commit();
			}
		}
		
		if (flash != null && flash.length() > 0) {
			showToast(flash);
		}
	}
	
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		// SHUFFLE keeps the current drawable and only switches to the active tint; SEQUENTIAL and
		// any other mode reset the drawable and use the inactive tint.
		ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				break;
			case SHUFFLE:
				indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and the local playlist, updates the indicator, stores the
	 * mode and flashes the text when it is non-empty.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String flash) {
		/*
		 * Change saved and current playlist modes.
		 */
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);

		/*
		 * Save the repeat state.
		 */
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (flash != null && flash.length() > 0) {
			showToast(flash);
		}
	}
	
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		// ONE_TRACK swaps in the repeat-one icon; OFF and ALL_TRACKS use the plain repeat icon
		// with the inactive and the active tint respectively.
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
				indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}
	
	private void updateModeIndicators() {
		// Both indicators are redrawn from the resolved modes, used after the service or a new
		// playlist may have changed them.
		updateShuffleIndicator(resolveShuffleMode());
		updateRepeatIndicator(resolveRepeatMode());
	}
	
	/*
	 * Applies the toolbar text color to the music controls; -1 takes it from the toolbar theme.
	 */
	private void applyThemeColors(int color) {
		// With -1 and no toolbar theme, activeColor keeps its previous value. inactiveColor is the
		// theme's secondary text color derived from activeColor, or equals activeColor when there
		// is no toolbar theme.
		if (color == -1) {
			int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				color = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, toolbarTheme));
				activeColor = color;
			}
		} else {
			activeColor = color;
		}
		inactiveColor = activeColor;
		int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, toolbarTheme), activeColor);
		}
		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(activeColor);
		}
		TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(activeColor);
		}
		ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView next = (ImageView) findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		// Shuffle and repeat start with the inactive tint; updateShuffleIndicator and
		// updateRepeatIndicator later switch the tint for active modes.
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(activeColor);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The scroll position and selected track are saved on every pause, so restoreListScroll
		// can return to them.
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists refresh from the manager: an EXPANDED status re-expands, a
		// SAVED status reloads with a one-day max age, and other statuses do nothing.
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audioplayer_1589215027_1c510c8504_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, adLayout);
	}
	
	@Override
	public void onDestroy() {
		// The lookup task is cancelled and the service reference dropped so neither outlives the
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 50 is the request code used when opening the write-settings screen; when the permission
		// was granted, the parked sound request continues with the storage permission check, and
		// when it was refused it is dropped.
		if (requestCode == 50) {
			/*
			 * Handle "write settings" permission.
			 */
			if (canWriteSettings()) {
				if (pendingPermissionType != -1 && pendingItemId != -1) {
					applySoundWithPermission(pendingPermissionType, pendingItemId);
				}
			} else {
				pendingPermissionType = -1;
				pendingItemId = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the screen is being recreated for a configuration change; the next onPause
		// clears the mark.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved so onCreate can tell that a lookup was interrupted and redo it.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is read from the live view only while the dialog is showing;
		// otherwise no position is saved and the restore falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			/*
			 * Save the scroll position in the track info view.
			 */
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		// Binding happens on every start because onStop unbinds both services.
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		/*
		 * Bind to AudioService, starting it if needed.
		 */
		if (! serviceBound && ! serviceBinding) {
			serviceBinding = true;
			Intent si = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
			si.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
			bindService(si, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound beside AudioService, and unbound with it in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is registered only while its field is null; onStop unregisters it and
		// clears the field, so every start registers exactly one instance.
		if (audioServiceReceiver == null) {

			/*
			 * Listen for messages from AudioService.
			 */
			IntentFilter intentFlt = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
			intentFlt.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFlt.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
			intentFlt.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
			intentFlt.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
			
			intentFlt.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) localBroadcastManager.registerReceiver(audioServiceReceiver, intentFlt);

		}

		if (setRingtoneReceiver == null) {

			/*
			 * Listen for messages from SetRingtoneService.
			 */
			IntentFilter intentFlt = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
			intentFlt.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
			
			intentFlt.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFlt);

		}

		if (audioCacheServiceReceiver == null) {

			/*
			 * Listen for cache state changes from AudioCacheService.
			 */
			IntentFilter intentFlt = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
			intentFlt.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
			intentFlt.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");

			intentFlt.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			localBroadcastManager.registerReceiver(audioCacheServiceReceiver, intentFlt);

		}

		if (playlistManagerReceiver == null) {

			/*
			 * Listen for messages from PlaylistManager.
			 */
			IntentFilter intentFlt = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFlt.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFlt.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFlt.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFlt.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.ERROR");
			
			intentFlt.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFlt);
			
		}
		
		// The controls are refreshed from whatever service reference is held; onServiceConnected
		// refreshes them again once the binding completes.
		refreshPlaybackUi();
	}

	@Override
	public void onStop() {
		super.onStop();

		// The playlist is written on stop unless the manager is already saving or expanding.
		if (playlistExpandable && ! Audioplayer_1589215027_1c510c8504_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		// Cancelling and clearing the sync lets the next onStart run a fresh one.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		/*
		 * Unbind services and unregister receivers.
		 */
		if (serviceBound || serviceBinding) {
			// A pending binding is unbound too. The flags are reset so onStart binds again.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// The cache service is bound on every onStart, so it is unbound unconditionally here.
		unbindService(cacheServiceConnection);
		cacheBound = false;
		audioCacheService = null;

		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (audioCacheServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		stopBlinking();
		trackTitleView = null;
		// Clearing seekBar ends the progressUpdater chain, which reposts only while seekBar is
		// non-null; refreshPlaybackUi looks the view up again.
		seekBar = null;
		hideRefreshAction();
	}

	/**
	 * True when the service's playlist matches this activity's playlist, whatever its playback
	 * state; many controls use it to decide whether to drive the service or only the local
	 * selection.
	 */
	private boolean isServicePlayingPlaylist() {
		boolean isPlaying = false;
		if (audioService != null) {
			if (playlist != null) {
				isPlaying = playlist.matches(audioService.getPlaylist());
			}
		}
		return isPlaying;
	}

	/*
	 * Clears the track info task and shows the track info dialog for the item.
	 */
	void showTrackInfo(final AudioItem item, final TrackResult trackResult) {
		clearTrackInfo();
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Order: the progress dialog is removed, the fields are filled and the scroll
					// reset, and showingTrackInfo is set before showDialog so onPrepareDialog
					// fills the view.
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					fillTrackInfo(item, trackResult);
					resetTrackInfoScroll();
					showingTrackInfo = true;
					showDialog(DIALOG_SHOW_TRACK_INFO);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	private void fillTrackInfo(AudioItem item, TrackResult trackResult) {
		// Only a result other than the shared empty one, compared by reference, adds the song
		// title and the five stream lines.
		String shoutcastText;
		if (trackResult != null && trackResult != TrackResult.empty()) {
			String separator = System.getProperty("line.separator");
			// A non-empty song title is added below the item title after a blank line: "Radio" and
			// "Song" become "Radio", an empty line, then "Song".
			trackInfoTitle = trackResult.getSongTitle().length() > 0
					? item.title + separator + separator + trackResult.getSongTitle()
					: item.title;
			// The stream text has one line each for online or offline status (online when status
			// is non-zero), current and unique listeners, peak listeners, max listeners and
			// bitrate.
			shoutcastText = new StringBuilder()
					.append(getString(trackResult.status != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							trackResult.currentListeners, trackResult.uniqueListeners)).append(separator)
					.append(getString(R.string.metadata_peak_listeners, trackResult.peakListeners)).append(separator)
					.append(getString(R.string.metadata_max_listeners, trackResult.maxListeners)).append(separator)
					.append(getString(R.string.metadata_bitrate, trackResult.bitrate)).toString();
		} else {
			trackInfoTitle = item.title;
			shoutcastText = "";
		}
		trackInfoShoutcast = shoutcastText;
		// Artist, album and year are cleared, so those dialog sections are hidden; the description
		// comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/*
	 * The lookup is over: no task is running and no item is being looked up.
	 */
	void clearTrackInfo() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/*
	 * A new info dialog always opens scrolled to the top.
	 */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	private boolean isNewBadHtml(String uri) {
		// A null uri counts as not new, so a live stream without a uri shows only the basic info.
		return uri != null && !uri.equals(lastBadHtml);
	}

	private boolean cachedFileExists(String fileName) {
		// Without a bound cache service the file counts as missing.
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(fileName).exists();
	}
	
	/*
	 * Sets an item as ringtone, notification sound or alarm sound.
	 */
	private void setSystemSound(int itemId, int type) {
		/*
		 * External storage is required to set system sounds.
		 */
		if (! isExternalStorageMounted()) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}

		/*
		 * Get the playlist and its item.
		 */
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = playlist.isValidIndex(itemId) ? playlist.getItem(itemId) : null;
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		/*
		 * Live streams can't be used as system sounds.
		 */
		if (item.type.isLiveStream()) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}

		/*
		 * This device has no phone; ringtones can't be set, but notifications and alarms can.
		 */
		if (! hasPhoneSupport() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this,
					R.string.unable_to_set_ringtone_on_wifi,
					Toast.LENGTH_LONG).show();
			return;
		}

		Intent si = new Intent(Audioplayer_1589215027_1c510c8504.this, SetRingtoneService.class);
		si.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
		si.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		si.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", type);
		startService(si);
	}
	
	private boolean hasPhoneSupport() {
		// A missing telephony manager counts as phone support; only a reported phone type of NONE
		// disables ringtones.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private String getSoundTypeName(int type) {
		// Only ringtone, notification and alarm types have a name; any other type throws
		// IllegalArgumentException.
		int res = 0;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			res = R.string.ringtone;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			res = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_ALARM:
			res = R.string.alarm_sound;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return getString(res);
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Parks the request and asks the user to open the system write-settings screen for this
	 * package; returning from it lands in onActivityResult with code 50, and the negative button,
	 * any other button or cancel drops the parked request.
	 */
	private void requestWriteSettingsPermission(int type, int itemId) {
		pendingPermissionType = type;
		pendingItemId = itemId;
		showPermissionDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Go to the "write settings" screen.
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
					startActivityForResult(intent, 50);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					pendingPermissionType = -1;
					pendingItemId = -1;
					break;
				default:
					pendingPermissionType = -1;
					pendingItemId = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermissionType = -1;
				pendingItemId = -1;
			}
		});
	}
	
	/**
	 * Second permission stage: without the storage permission it asks for it using the sound type
	 * (1 to 3) as the request code, so onRequestPermissionsResult knows which sound to set; with
	 * the permission it sets the sound at once and clears the parked request.
	 */
	private void applySoundWithPermission(int type, int itemId) {
		pendingPermissionType = type;
		pendingItemId = itemId;
		if (ContextCompat.checkSelfPermission(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When Android says a rationale should be shown, a dialog explains it first, and only
			// its positive button triggers the request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Audioplayer_1589215027_1c510c8504.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									pendingPermissionType);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							pendingPermissionType = -1;
							pendingItemId = -1;
							break;
						default:
							pendingPermissionType = -1;
							pendingItemId = -1;
							break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingPermissionType = -1;
						pendingItemId = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(Audioplayer_1589215027_1c510c8504.this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						type);
			}
		} else {
			switch (type) {
			case 1:
				setSystemSound(itemId, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setSystemSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setSystemSound(itemId, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
			}
			pendingPermissionType = -1;
			pendingItemId = -1;
		}
	}
	
	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {
		// One click listener serves both buttons and tells them apart by the which argument;
		// dismissing the dialog goes to the cancel listener.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener);
		dialogBuilder
				.create()
				.show();
	}

	private boolean canWriteSettings() {
		// Before Android 6.0 (M) the check always passes; from M on it asks
		// Settings.System.canWrite.
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		}
		return result;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setSystemSound(pendingItemId, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		}
		case 2: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setSystemSound(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		}
		case 3: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setSystemSound(pendingItemId, RingtoneManager.TYPE_ALARM);
			}
			break;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
		}
		pendingPermissionType = -1;
		pendingItemId = -1;
	}

	private void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when the service is playing this screen's playlist;
		// otherwise play shows, including while another playlist plays.
		boolean showPause = playing && isServicePlayingPlaylist();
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

	private void refreshPlaybackUi() {
		// The seek bar is looked up again on every call because onStop clears it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					// The seek bar's maximum is the track duration, so progress and position share
					// the service's units.
					seekBar.setMax(duration);
					// The title is overwritten from the service only when no title view is cached,
					// no status was set, or it still shows no_track, so a recent error or status
					// message is kept.
					if (trackTitleView == null
							|| statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getCurrentPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					// Polling starts only while playing; progressUpdater then keeps itself going.
					if (audioService.isPlaying()) {
						// Check every second for progress updates.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags seek, and only when the service is on this playlist; the
						// time text follows the drag either way.
						if (fromUser && audioService != null) {
							if (isServicePlayingPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}
				});
				/*
				 * Update other controls.
				 */
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// When the service is absent or on another playlist the controls are reset:
				// disabled seek bar, play button shown, zero times, no_track title, no blinking,
				// and the rows redrawn.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * With no menu item yet the request is remembered in startProgressWhenReady, and
	 * onCreateOptionsMenu replays it.
	 */
	private void showRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void hideRefreshAction() {
		if (refreshMenuItem != null) MenuItemCompat.collapseActionView(refreshMenuItem);
		startProgressWhenReady = false;
	}

	private void setTrackTitle(String text) {
		// statusText is stored even when the view is missing, so a later lookup or the saved state
		// still has it.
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

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}

	private void stopBlinking() {
		// Stopping also forces the time view visible, since the blinker may have left it hidden;
		// nothing is done before the view has been looked up.
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	private void savePlaylist() {
		// The playlist travels to the manager through its static shared slot, set before the
		// service starts so it is there when the save runs.
		Intent si = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.action.SAVE", null, this, Audioplayer_1589215027_1c510c8504_PlaylistManager.class);
		si.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589215027_1c510c8504_playlist.json");
		Audioplayer_1589215027_1c510c8504_PlaylistManager.setSharedPlaylist(playlist);
		startService(si);
	}
	
	private void loadPlaylist(long maxAgeMillis) {
		// The max age in milliseconds is passed with the file name; the outcome arrives as
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent si = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.action.LOAD", null, this, Audioplayer_1589215027_1c510c8504_PlaylistManager.class);
		si.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589215027_1c510c8504_playlist.json");
		si.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(si);
	}
	
	private void expandPlaylist() {
		// The shared slot gets a template playlist carrying the key, the current modes and this
		// class's name as id, and the extras give the four resource arrays; the manager is asked
		// to save after expanding, and the refresh animation runs until EXPANDED or
		// ERROR_EXPANDING.
		Intent si = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589215027_1c510c8504_PlaylistManager.class);
		Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.key = "Audioplayer_1589215027_1c510c8504/playlist_27";
		playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistExpander.shuffleMode = resolveShuffleMode();
		playlistExpander.repeatMode = resolveRepeatMode();
		playlistExpander.id = getClass().getName();
		Audioplayer_1589215027_1c510c8504_PlaylistManager.setSharedPlaylist(playlistExpander.build());
		si.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589215027_1c510c8504_track_files);
		si.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589215027_1c510c8504_track_titles);
		si.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589215027_1c510c8504_track_descriptions);
		si.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589215027_1c510c8504_track_types);
		si.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589215027_1c510c8504_playlist.json");
		si.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(si);
		showRefreshAction();
	}
	
	/*
	 * Hands a newly loaded playlist to the service, keeping the service's current track selected.
	 */
	private void mergePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the activity's current playlist, the index is not
				// reconciled; when it holds a different one that does not match the new one, the
				// service is left alone.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept when its item is the service's current item;
					// otherwise the current item is searched in the new list, first as an item and
					// then by uri. Example: the service plays a track at index 3 that sits at
					// index 5 in the new list, so the new list selects 5.
					int index = servicePlaylist.getCurrentIndex();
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
				// The new playlist takes the service's playback state before being handed over.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}
	
	private void refreshPlaylistAdapter() {
		if (recyclerView == null) {
			return;
		}
		// The first call creates the adapter with this activity as click and context menu
		// listener; later calls only swap in the new playlist.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
					playlist, R.layout.audio_list_row_audioplayer_1589215027_1c510c8504));
		} else {
			final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		
		restoreListScroll();
		startCacheSync();
		
		if (playlist != null && audioService != null) {
			// A pending autoplay runs only when the service is stopped, or paused on another
			// playlist, so an active session on this playlist is not restarted; the requested
			// index is consumed even when it is not played.
			if (autoPlayTrackIndex >= 0) {
				// Only play the selected track if the service isn't already busy with this playlist.
				boolean currentIsPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && ! currentIsPlaylist)) {
					playTrackAt(autoPlayTrackIndex);
				}
				autoPlayTrackIndex = -1;
			} else if (pendingAutoPlay) {
				boolean currentIsPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && ! currentIsPlaylist)) {
					playTrackAt(0);
				}
			} else {
				// With no pending autoplay, pendingAutoPlay is left untouched.
				return;
			}
		
			pendingAutoPlay = false;
		}
	}

	/*
	 * Once both services are bound and the playlist is there, the cache entries are synced with
	 * it, once per start of the screen.
	 */
	private void startCacheSync() {
		if (cacheSyncTask == null && audioService != null && audioCacheService != null && playlist != null) {
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = this;
			cacheSyncTask.execute();
		}
	}
	
	private void saveListState() {
		if (layoutManager != null) {
			// -1 means no row is fully visible, stored as 0 so the list returns to the top.
			int topItem = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (topItem == -1) {
				topItem = 0;
			}
			// getPreferences is private to this activity, unlike getPrefs, whose named file holds
			// the shuffle and repeat modes.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", topItem);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						int trackIndex = playlist.getCurrentIndex();
						editor.putInt("currentTrack", trackIndex);
					}
					editor.commit();
				}
			}
		}
	}
	
	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}
	
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", MODE_PRIVATE);
	}
	
	private Playlist.ShuffleMode getStoredShuffleMode() {
		Playlist.ShuffleMode storedMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			// Without a stored value the defaults are SEQUENTIAL and OFF; a stored string must
			// name an enum constant, since valueOf throws IllegalArgumentException for any other
			// name.
			storedMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
					Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return storedMode;
	}
	
	private Playlist.RepeatMode getStoredRepeatMode() {
		Playlist.RepeatMode storedMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			storedMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					Playlist.RepeatMode.OFF.name()));
		}
		return storedMode;
	}
	
	private Playlist.ShuffleMode resolveShuffleMode() {
		// The stored mode is used whenever preferences are available; the playlist's or service's
		// mode is consulted only when none is stored.
		Playlist.ShuffleMode mode = getStoredShuffleMode();
		if (mode == null) {
			mode = playlist != null ? playlist.shuffleMode
					: (audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL);
		}
		return mode;
	}
	
	private Playlist.RepeatMode resolveRepeatMode() {
		Playlist.RepeatMode mode = getStoredRepeatMode();
		if (mode == null) {
			mode = playlist != null ? playlist.repeatMode
					: (audioService != null ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF);
		}
		return mode;
	}
	
	/**
	 * Empty or null text shows nothing.
	 */
	private void showToast(String flash) {
		if (flash != null && flash.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(flash);
				toast.show();
			}
		}
	}
	
    /*
     * Syncs the cache states of the playlist's items with the cached files and the playback state.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Object> {

    	/**
    	 * References are copied into the task in onPreExecute, on the main thread, so the
    	 * background scan works on one fixed playlist and service pair.
    	 */
    	Audioplayer_1589215027_1c510c8504 activity;
    	Playlist playlist;
    	AudioService audioService;
    	AudioCacheService audioCacheService;

		@Override
		protected final void onPreExecute() {
			// The activity's references are taken on the main thread, so the scan works on one playlist.
			playlist = activity.playlist;
			audioService = activity.audioService;
			audioCacheService = activity.audioCacheService;
		}
    	
		@Override
		protected final Object doInBackground(Object... params) {
			boolean updateAdapter = false;
			if (playlist != null && audioCacheService != null) {
				boolean cachingEnabled = CachePrefs.isCacheEnabled();
				boolean autoDownload = CachePrefs.isAutoDownload();
				if (audioService != null) {
					boolean sameList = playlist.matches(audioService.getPlaylist());
					// When the service is on another playlist, a placeholder item is compared
					// instead, so no row is treated as current.
					AudioItem current = sameList ? audioService.getCurrentItem() : AudioItem.empty();
					int listLength = playlist.size();
					for (int i = 0; i < listLength && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrent = item.isSameAs(current);
							if (audioCacheService.hasItem(uri)) {
								CacheItem cacheItem = audioCacheService.getItem(uri);
								if (cacheItem.cached) {
									// A cached flag with caching disabled or the file gone is
									// cleared; a DOWNLOADED state without the flag gets the flag
									// when the file exists and is reset to NONE otherwise.
									if (!(cachingEnabled && activity.cachedFileExists(cacheItem.fileName))) {
										/*
										 * Cached file went missing; clear cache state.
										 */
										audioCacheService.setItemFlag(uri, false);
										updateAdapter = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										audioCacheService.setItemFlag(uri, true);
									} else {
										audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									updateAdapter = true;
								}
								CacheItem.CacheState cacheState = cacheItem.state;
								// With auto-download on, QUEUED cacheable non-live items start
								// downloading; rows still marked PLAYING or STREAMING that are not
								// the service's current track are set to STOPPED.
								if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
									if (item.isCacheable() && ! item.type.isLiveStream()) {
										audioCacheService.downloadFile(item.uri);
									}
								} else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
										&& (! sameList || ! isCurrent)) {
									audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
									updateAdapter = true;
								}
							}
							/*
							 * Update current track state.
							 */
							if (sameList && isCurrent) {
								if (audioService.isPlaying()) {
									audioCacheService.setItemStatus(uri, audioService.isStreaming()
											? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
									updateAdapter = true;
								} else if (audioService.isPaused()) {
									audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
									updateAdapter = true;
								}
							}
						}
					}
				} else {
					int listLength = playlist.size();
					for (int i = 0; i < listLength && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (audioCacheService.hasItem(uri)) {
								CacheItem cacheItem = audioCacheService.getItem(uri);
								// Without a service only the flags are reconciled, by the same
								// rules as above; rows with nothing to fix are skipped.
								if (cacheItem.cached) {
									if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										continue;
									}
									audioCacheService.setItemFlag(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										audioCacheService.setItemFlag(uri, true);
									} else {
										audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								updateAdapter = true;
							}
						}
					}
				}
			}
			return updateAdapter;
		}
    	
		@Override
    	protected final void onPostExecute(Object result) {
			Boolean updateList = (Boolean) result;
			// The rows are redrawn only when something changed and the task was not cancelled.
			if (! isCancelled() && updateList && activity.recyclerView != null) {
				final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected final void onCancelled() {
    	}
    }
    
    public class AudioServiceReceiver extends BroadcastReceiver {
		
    	@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			boolean isPlayingPlaylist = isServicePlayingPlaylist();
			if (! isPlayingPlaylist) {
				return;
			}
			if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(intentAction)) {
				/*
				 * Update play/pause state from service.
				 */
				String playerState = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
				// The STATE extra must name an AudioService.PlaybackState constant. Preparing
				// shows the title and pause button with zero progress; Stopped resets progress and
				// clears the title unless it is no_track; Playing refreshes all controls; Paused
				// shows play and starts blinking.
				switch (AudioService.PlaybackState.valueOf(playerState)) {
				case Preparing:
					/*
					 * Show track title.
					 */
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
				case Stopped:
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
					if (statusText != null && ! statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				case Playing:
					refreshPlaybackUi();
					updatePlayPauseButtons(true);
					stopBlinking();
					break;
				case Paused:
					/*
					 * Show pause state.
					 */
					updatePlayPauseButtons(false);
					startBlinking();
					break;
				default:
					break;
				}
				// Rows are redrawn after any state change so the per-track state icons follow.
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(intentAction)) {
				/*
				 * Update scrubber.
				 */
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
				/*
				 * Update now playing text.
				 */
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track; non-empty text is blanked while the service is
				// stopped, unless the title already shows no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else {
					if (audioService != null
							&& audioService.getState() == AudioService.PlaybackState.Stopped
							&& statusText != null
							&& ! statusText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				setTrackTitle(nowPlayingText);
			} else if ("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(intentAction)) {
				/*
				 * Nothing to do.
				 */
			} else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(intentAction)) {
				/*
				 * Display error message.
				 */
				String message = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
				// An error message replaces the title only when the broadcast carries one.
				if (message != null) {
					setTrackTitle(message);
				}
			} 
		}
		
    }
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
		
    	@Override
		public void onReceive(Context context, Intent intent) {
			// A track's cache state changed, so the rows are redrawn.
			final RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
		
    	@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if ("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
			} else if ("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(intentAction)) {
			}
		}
		
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
		
    	@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// Whether the service used the old playlist is decided before the field is replaced; a
			// service without a playlist counts as using it.
			if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
				boolean serviceWasUsingPlaylist = audioService != null && (audioService.getPlaylist() == null ? true
						: audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode repeatMode = resolveRepeatMode();
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				Playlist savedPlaylist = Audioplayer_1589215027_1c510c8504_PlaylistManager.getSharedPlaylist();
				if (savedPlaylist != null) {
					// The loaded playlist gets the stored modes, is merged into the service, shown
					// in the list, and saved again before the controls are refreshed.
					playlist = savedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					mergePlaylist(playlist);
					refreshPlaylistAdapter();
					updateModeIndicators();
					savePlaylist();
					/*
					 * Update service's playlist if it was using the original.
					 */
					if (serviceWasUsingPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					refreshPlaybackUi();
					/*
					 * Restart the blink timer if the service is paused.
					 */
					if (audioService != null && isServicePlayingPlaylist()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							startBlinking();
						}
					}
				}
			} else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
				// With no saved playlist available, the playlist is rebuilt from resources
				// instead.
				expandPlaylist();
			} else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
				// Same handover as a load, but without saving here, since the expand request asked
				// the manager to save; the refresh animation is hidden afterwards.
				boolean wasUsingPlaylist = audioService != null && (audioService.getPlaylist() == null ? true
						: audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode repeatMode = resolveRepeatMode();
				Playlist.ShuffleMode shuffleMode = resolveShuffleMode();
				Playlist savedPlaylist = Audioplayer_1589215027_1c510c8504_PlaylistManager.getSharedPlaylist();
				if (savedPlaylist != null) {
					playlist = savedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					mergePlaylist(playlist);
					refreshPlaylistAdapter();
					updateModeIndicators();
					/*
					 * Update service's playlist if it was using the original.
					 */
					if (wasUsingPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				hideRefreshAction();
			} else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
			} else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215027_1c510c8504.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
				// The status must name a PlaylistStatus constant; only ERROR_EXPANDING hides the
				// refresh animation.
				String status = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
				if (status != null) {
					switch (PlaylistStatus.valueOf(status)) {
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
