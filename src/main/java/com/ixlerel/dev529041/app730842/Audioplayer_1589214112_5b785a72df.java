/*
 * Shows a playlist of audio tracks in a list with transport controls, and hands playback to a
 * bound AudioService and caching to a bound AudioCacheService. The playlist is either built at
 * once from resource arrays or, when expandable, loaded or expanded by the playlist manager
 * service, whose results come back as local broadcasts to PlaylistManagerReceiver. Playback state
 * flows back the same way through AudioServiceReceiver, which drives the seek bar, title and
 * play/pause buttons. onStart binds both services and registers every receiver, and onStop saves
 * the playlist and undoes all of it, so service references and receivers are only live in between.
 * The context menu adds track info (fetched by background tasks behind two managed dialogs),
 * sharing, cache actions and setting a track as ringtone, notification or alarm sound through a
 * write-settings step and a storage-permission step.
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

/**
 * Acts as the click listener for the control buttons and as the adapter's item-click and
 * context-menu listener; refreshList passes this activity to PlaylistAdapter in all three roles.
 */
public class Audioplayer_1589214112_5b785a72df extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Preferences file holding the shuffle and repeat modes; the list scroll position goes to the
	 * separate per-activity file from getPreferences instead.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev529041.app730842.AudioActivity";
	private static final String PREF_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * These request codes equal CONTEXT_MENU_RINGTONE, CONTEXT_MENU_NOTIFICATION_SOUND and
	 * CONTEXT_MENU_ALARM_SOUND, because setRingtoneWithPermission passes the menu id as the
	 * request code; menu id 2, for example, comes back to onRequestPermissionsResult as
	 * REQUEST_PERMISSION_WRITE_STORAGE_NOTIFICATION. Changing either set breaks that mapping.
	 */
	private static final int REQUEST_PERMISSION_WRITE_STORAGE_RINGTONE = 1;
	private static final int REQUEST_PERMISSION_WRITE_STORAGE_NOTIFICATION = 2;
	private static final int REQUEST_PERMISSION_WRITE_STORAGE_ALARM = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult resumes the pending
	 * ringtone action under it.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * Context menu entries use these as group ids and the track position as item id, which is how
	 * onContextItemSelected tells action and track apart.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	/**
	 * Handled in onContextItemSelected; group 15 shares the branch of CONTEXT_MENU_PLAY.
	 */
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;
	/**
	 * Ids of the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * The static checker is shared by all instances and queried by isParentReachable.
	 */
	private static boolean parentEnabled = true;
	private static ParentChecker parentChecker = new ParentChecker();
	/**
	 * -1 means not yet chosen; onCreate fills it from AppColors.getDefault, and the share fallback
	 * text names the label for it.
	 */
	int appLabelResId = -1;
	/**
	 * Ringtone kind (a CONTEXT_MENU_* id) and track position waiting for a permission step; -1 in
	 * both means nothing is pending, and every outcome path resets them to -1.
	 */
	private int pendingType = -1;
	private int pendingIndex = -1;
	/**
	 * Reread from preferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast is reused by showToast, so quick toggles replace its text instead of queueing new
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * Overwritten by applyColors, which onCreate calls; activeColor tints the controls and
	 * inactiveColor the shuffle and repeat indicators when their mode is off.
	 */
	private int activeColor = -1 & 0xDFFFFFFF;
	private int inactiveColor = -1 & 0xDFFFFFFF;
	/**
	 * serviceBinding is true from bindService until the connection arrives; together the two flags
	 * keep onStart from binding twice and tell onStop whether to unbind.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = false;
	private boolean shareInMenu = false;
	private int toolbarColor;
	/**
	 * Flipped by each blinker tick to alternate the time label's visibility.
	 */
	private boolean blinkVisible = false;
	/**
	 * Built with the no-argument constructor while the activity is created, so it posts to the
	 * main thread; used to move dialog work there from task callbacks.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track to start once both the playlist and the service are ready; -1 means none, and it is
	 * cleared after use so it plays only once.
	 */
	private int autoPlayTrack = -1;
	/**
	 * The playlist shown in the list; onServiceConnected swaps in the service's own instance when
	 * the two match, so both share one current index.
	 */
	private Playlist playlist;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh action item, kept only when the menu keeps the refresh entry; null otherwise, in
	 * which case a spin request waits in startProgressWhenReady.
	 */
	private MenuItem refreshItem;
	private CacheLoader cacheLoader;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private boolean retainingInstance;
	private AudioService audioService;
	private AudioCacheService cacheService;
	private boolean cacheBound;
	/**
	 * Each receiver is non-null only between onStart and onStop.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private LocalBroadcastManager localBroadcast;
	/**
	 * playlistExpandable marks a playlist that goes through the playlist manager;
	 * needRefreshAction decides whether the refresh menu entry stays.
	 */
	private boolean playlistExpandable;
	private boolean pendingRefresh;
	private boolean needRefreshAction;
	/**
	 * Set when a refresh spin is asked for before the menu item exists; onCreateOptionsMenu starts
	 * the spin then.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Track info dialog state, saved in onSaveInstanceState so the dialog can be rebuilt with the
	 * same content after recreation.
	 */
	boolean showingTrackInfo;
	private String statusText;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	int trackInfoScrollY;
	AudioItem pendingInfoItem;
	TrackInfoTask infoTask;
	/**
	 * isNewBadHtml compares a live stream's URI with this; a stream whose URI equals it is shown
	 * with an empty result instead of being fetched again.
	 */
	volatile String lastBadHtml;
	private View trackInfoView;
	/**
	 * At most one sync runs at a time; onStop cancels it and sets it to null so the next start can
	 * run a fresh one.
	 */
	private CacheSyncTask cacheSyncTask;

	/**
	 * Sets up views and restores saved state, then gets the playlist one of three ways: load it
	 * through the manager, build it from resources, or wait for a manager already busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched first because onStart registers every receiver through it.
		localBroadcast = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1589214112_5b785a72df_activity_title);
		// The controls come from a stub; if inflation yields no view, the stub is hidden so no
		// empty space remains.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID lets the inflated root keep the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			if(stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		// The buttons are cached in fields because updatePlayButtons also looks them up when null.
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if(prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if(nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if(shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if(repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		// The layout must contain the recycler; the calls below would throw otherwise.
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Only an unset label (-1) is replaced with the default.
		if(appLabelResId == -1) {
			appLabelResId = AppColors.getDefault(this);
		}
		boolean restoringTrackInfo;
		// Restored before the playlist is requested, since restoringTrackInfo changes the max age
		// passed to loadPlaylist.
		if(savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			// A fetch that was in progress counts as restoring track info; onPrepareDialog
			// restarts it when the progress dialog is rebuilt.
			pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingInfoItem != null) {
				restoringTrackInfo = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			// The last status text goes straight back on screen.
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		Intent intent = getIntent();
		// Only a fresh launch reads AutoPlayTrack, so a rotation does not start the track again.
		if(intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		pendingRefresh = false;
		// When the manager is idle, an expandable playlist is requested from it and the rest is
		// built on the spot; when it is busy, its broadcast later delivers the playlist.
		if(Audioplayer_1589214112_5b785a72df_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589214112_5b785a72df_track_types, R.array.Audioplayer_1589214112_5b785a72df_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				// A saved playlist older than a day is reloaded, unless track info is being restored.
				long maxAge = DateUtils.DAY_IN_MILLIS;
				if(showingTrackInfo || restoringTrackInfo) {
					maxAge = 0L;
				}
				loadPlaylist(maxAge);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// Keep this key identical to the one in expandPlaylist; both paths build the same
				// playlist.
				expander.key = "Audioplayer_1589214112_5b785a72df/playlist_15";
				expander = expander.fromResources(this, R.array.Audioplayer_1589214112_5b785a72df_track_files, R.array.Audioplayer_1589214112_5b785a72df_track_titles, R.array.Audioplayer_1589214112_5b785a72df_track_descriptions, R.array.Audioplayer_1589214112_5b785a72df_track_types);
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = currentShuffleMode();
				expander.repeatMode = currentRepeatMode();
				expander.id = getClass().getName();
				playlist = expander.build();
				refreshList();
			}
		} else {
			// With saved state the restored flags stand; only a fresh start computes them.
			if(savedInstanceState == null) {
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Audioplayer_1589214112_5b785a72df_track_types, R.array.Audioplayer_1589214112_5b785a72df_track_files);
			}
			// An expansion already running gets its spinner back, or a deferred spin if the menu
			// is not built yet.
			if(Audioplayer_1589214112_5b785a72df_PlaylistManager.isExpanding(this)) {
				startRefreshSpin();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, adLayout);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(display != null) {
			lastRotation = display.getRotation();
		}
		// -1 tells applyColors to take the colour from the toolbar theme; onToolbarSwatchReady
		// later calls it again with a real accent.
		applyColors(-1);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * The array names the parent classes the base activity may navigate back to.
	 */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Asks the shared checker, with the "material" argument, whether a parent screen can be
	 * reached.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		String title = getString(R.string.Audioplayer_1589214112_5b785a72df_activity_title);
		return title;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		boolean handleColor = false;
		return handleColor;
	}

	/**
	 * Builds the managed dialogs; the framework keeps them and calls onPrepareDialog before every
	 * showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case DIALOG_TRACK_INFO: {
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can find the text
				// views and scroll view inside.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Closing by OK or by cancel both clear the flag, so a later
							// recreation does not reopen the dialog.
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
			}
			case DIALOG_GETTING_TRACK_INFO: {
				final ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling aborts the fetch and removes the dialog, so the next
						// showDialog builds it anew and onPrepareDialog starts a fresh fetch.
						if(infoTask != null) {
							infoTask.cancel(true);
							infoTask = null;
							pendingInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * For track info, copies the stored fields into the views; for the progress dialog, starts the
	 * fetch for pendingInfoItem, which makes showing that dialog the trigger for every fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
			case DIALOG_TRACK_INFO: {
				// Each section (artist, album, year, stream status, description) shows its
				// heading, divider and text only when its text is non-empty, so no empty heading
				// appears; fillTrackInfo blanks artist, album and year, which hides those three.
				if(showingTrackInfo == true && trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if(titleText != null) {
						// A null or empty title falls back to the placeholder string.
						titleText.setText(trackTitle != null && trackTitle.length() > 0 ? trackTitle : getString(R.string.track_has_no_title));
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if(trackArtist != null && trackArtist.length() > 0) {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if(artistText != null) {
							artistText.setText(trackArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if(artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if(trackAlbum != null && trackAlbum.length() > 0) {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if(albumText != null) {
							albumText.setText(trackAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if(albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if(trackYear != null && trackYear.length() > 0) {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if(yearText != null) {
							yearText.setText(trackYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if(yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if(trackShoutcast != null && trackShoutcast.length() > 0) {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if(shoutcastText != null) {
							shoutcastText.setText(trackShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if(shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if(trackDescription != null && trackDescription.length() > 0) {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if(descriptionText != null) {
							descriptionText.setText(trackDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if(scrollView != null) {
								// Posted so the scroll happens after layout, when the scroll range
								// is known; trackInfoScrollY carries the position across
								// recreation.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if(descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			case DIALOG_GETTING_TRACK_INFO: {
				if(pendingInfoItem == null) {
					// Removal and the failure message are posted so they run after the show now in
					// progress. A restored dialog with nothing left to fetch then closes at once.
					if(handler != null) {
						handler.post(new Audioplayer_1589214112_5b785a72df_ToastRunnable(this));
					}
					return;
				}
				// Live streams get stream metadata from StreamInfoTask, unless the URI is the one
				// stored as lastBadHtml, in which case the dialog opens with an empty result.
				if(pendingInfoItem.type.isLiveStream()) {
					if(isNewBadHtml(pendingInfoItem.uri)) {
						final AudioItem item = pendingInfoItem;
						Audioplayer_1589214112_5b785a72df_ResultListener listener = new Audioplayer_1589214112_5b785a72df_ResultListener(this, item);
						pendingInfoItem = item;
						StreamInfoTask task = new StreamInfoTask(listener);
						infoTask = task;
						task.execute(new String[] { item.uri });
					} else {
						showTrackInfo(pendingInfoItem, TrackResult.empty());
					}
				} else {
					final AudioItem item = pendingInfoItem;
					InfoCallback listener = new Audioplayer_1589214112_5b785a72df_InfoCallback(this, item);
					pendingInfoItem = item;
					// Assets are opened through a file descriptor handed to AssetInfoTask; every
					// other non-stream item is read from its URI by RemoteInfoTask. Each task goes
					// into infoTask so cancellation can reach it.
					if(item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						infoTask = task;
						try {
							String path = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							// The playlist folder is prefixed when set: folder "sounds" and URI
							// "a.mp3" give "sounds/a.mp3"; a null or empty folder leaves the URI
							// as it is.
							if(folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor fd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { fd });
						} catch(IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingInfoItem = null;
							if(handler != null) {
								handler.post(new Audioplayer_1589214112_5b785a72df_ShowInfoRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						infoTask = task;
						task.execute(new String[] { item.uri });
					}
				}
				break;
			}
		}
	}

	/**
	 * Saves the track info fields and menu flags so onCreate can rebuild the same dialogs and
	 * menu.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A fetch in progress is saved so onCreate restores it and the rebuilt progress dialog
		// fetches again.
		if(pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is up; otherwise the key is absent and
		// onCreate reads the default 0.
		if(showingTrackInfo == true && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Builds the options menu, deciding here whether the share and refresh entries stay.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// With shareInMenu the entry is pinned to the action bar with an icon; otherwise it is
		// removed.
		if(shareInMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The refresh item is kept only for manager-driven playlists; a spin asked for before the
		// menu existed starts now.
		if(needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if(startProgressWhenReady) {
				startRefreshSpin();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Checks the radio entry that matches the current modes each time the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
		if(shuffleModeMenu != null) {
			SubMenu shuffleModeSubMenu = shuffleModeMenu.getSubMenu();
			if(shuffleModeSubMenu != null) {
				// Any shuffle mode other than SEQUENTIAL checks the "on" entry.
				int resourceId = currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleModeItem = shuffleModeSubMenu.findItem(resourceId);
				if(shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if(repeatModeMenu != null) {
			SubMenu repeatModeSubMenu = repeatModeMenu.getSubMenu();
			if(repeatModeSubMenu != null) {
				// Any repeat mode other than ONE_TRACK or ALL_TRACKS checks the "off" entry.
				int resourceId = R.id.repeat_mode_off;
				switch(currentRepeatMode()) {
					case ONE_TRACK:
						resourceId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						resourceId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem repeatModeItem = repeatModeSubMenu.findItem(resourceId);
				if(repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles the options menu; entries that leave handled false also go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		switch(id) {
			// This entry only shows a toast.
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			// Sends the stop action to the bound service; without a service it does nothing.
			case R.id.stop: {
				if(audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
				handled = true;
				break;
			}
			// The scroll position is saved before the list is replaced by the expansion result.
			case R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				eventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			}
			// handled stays false for the shuffle entries, so the item reaches the base class too;
			// the null message means no toast is shown.
			case R.id.shuffle_mode_on: {
				applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			}
			// Repeat entries are only acted on when a playlist exists.
			case R.id.repeat_mode_off: {
				if(playlist != null) {
					applyRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if(playlist != null) {
					applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if(playlist != null) {
					applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			// Share text starts empty and is filled from the most specific source available, with
			// the app label as the last fallback.
			case R.id.share: {
				String value = "";
				// From the service: the now-playing text wrapped in listening_to, skipped when it
				// equals the no_track placeholder, then the item's URI after a space if the item
				// is remote.
				if(audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					if(title != null && title.length() > 0 && title.equals(getString(R.string.no_track)) == false) {
						value = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if(currentItem != null) {
						if(currentItem.isRemote()) {
							if(value.length() > 0) {
								value += " ";
							}
							value += currentItem.uri;
						}
					}
				} else {
					// Without a service track, the playlist's current item is described by
					// nowPlayingText; index -1 leaves the text empty.
					if(playlist != null) {
						if(playlist.getCurrentIndex() != -1) {
							value = nowPlayingText(playlist.getCurrentItem());
						}
					}
				}
				// When nothing else is known, the shared text names the app display name for
				// appLabelResId.
				if(value.length() == 0) {
					value = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, value);
				startActivity(intent);
				handled = true;
				break;
			}
		}
		if(handled == false) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the per-track context menu; the position goes in as every entry's item id.
	 */
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int position) {
		// Out-of-range positions get no menu entries at all.
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if(item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is offered only on devices with a phone service; notification and
			// alarm entries depend only on their flags.
			if(ringtoneEnabled && hasPhoneService()) {
				menu.add(CONTEXT_MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Runs the chosen context action for the track whose position is stored as the item id.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = true;
		// Entries added elsewhere use -1 as item id and go to the base class.
		int position = item.getItemId();
		if(position == -1) {
			return super.onContextItemSelected(item);
		}
		// The group id names the action; each case rechecks its enable flag or its preconditions,
		// since the menu may be stale.
		int groupId = item.getGroupId();
		Intent intent = null;
		switch(groupId) {
			case CONTEXT_MENU_RINGTONE: {
				if(ringtoneEnabled) {
					// Writing settings is checked first; if allowed the storage-permission step
					// follows, otherwise the user is sent to the settings screen and
					// onActivityResult continues.
					if(canWriteSettings() == true) {
						setRingtoneWithPermission(CONTEXT_MENU_RINGTONE, position);
					} else {
						requestWriteSettingsThenSet(CONTEXT_MENU_RINGTONE, position);
					}
				}
				break;
			}
			case CONTEXT_MENU_NOTIFICATION_SOUND: {
				if(notificationEnabled) {
					if(canWriteSettings() == true) {
						setRingtoneWithPermission(CONTEXT_MENU_NOTIFICATION_SOUND, position);
					} else {
						requestWriteSettingsThenSet(CONTEXT_MENU_NOTIFICATION_SOUND, position);
					}
				}
				break;
			}
			case CONTEXT_MENU_ALARM_SOUND: {
				if(alarmEnabled) {
					if(canWriteSettings() == true) {
						setRingtoneWithPermission(CONTEXT_MENU_ALARM_SOUND, position);
					} else {
						requestWriteSettingsThenSet(CONTEXT_MENU_ALARM_SOUND, position);
					}
				}
				break;
			}
			// The share text comes from nowPlayingText; without a playlist or item, a toast names
			// the error instead.
			case CONTEXT_MENU_SHARE: {
				if(shareEnabled) {
					int toastStringResId = -1;
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null) {
							String text = nowPlayingText(audioItem);
							if(text.length() == 0) {
								text = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							toastStringResId = R.string.error_could_not_get_selected_item;
						}
					} else {
						toastStringResId = R.string.error_no_playlist;
					}
					if(intent != null) {
						startActivity(intent);
					} else {
						Toast.makeText(this, toastStringResId, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			// Setting pendingInfoItem before showDialog is required, because onPrepareDialog reads
			// it to start the fetch.
			case CONTEXT_MENU_TRACK_INFO: {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						pendingInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}
			// Download-and-play is limited to cacheable items that are not live streams.
			case CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
						// Intent equality ignores extras, so without FLAG_UPDATE_CURRENT a
						// PendingIntent matching an earlier one by action, component and request
						// code would come back carrying the earlier extras, such as an old
						// TRACK_INDEX. The request code is what keeps each one separate.
						int autoPlayRequestCode = RequestCodes.next();
						Playlist intentPlaylist = playlist;
						String intentTitle = audioItem.title;
						Intent autoPlayIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
						autoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
						autoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
						if(intentPlaylist != null) {
							autoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", intentPlaylist.id);
						}
						autoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589214112_5b785a72df_PlaylistManager.actionPrefix());
						if(intentTitle != null && !intentTitle.isEmpty()) {
							autoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", intentTitle);
						}
						// The play request also carries a PendingIntent for the playlist manager's
						// load intent on the same JSON file, with its own request code.
						Intent managerLoadIntent = Audioplayer_1589214112_5b785a72df_PlaylistManager.createLoadIntent(this, "Audioplayer_1589214112_5b785a72df_playlist.json");
						autoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), managerLoadIntent, PendingIntent.FLAG_IMMUTABLE));
						PendingIntent autoPlayPendingIntent = PendingIntent.getService(this, autoPlayRequestCode, autoPlayIntent, PendingIntent.FLAG_IMMUTABLE);
						if(autoPlayPendingIntent != null) {
							// A bound cache service takes the request directly; otherwise the same
							// download with autoplay is started through an intent.
							if(cacheService != null) {
								cacheService.downloadWithOptions(audioItem.uri, false, true, autoPlayPendingIntent);
							} else {
								Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", autoPlayPendingIntent);
								startService(downloadIntent);
							}
							eventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			// Plain download with autoplay off, directly or through an intent depending on whether
			// the cache service is bound.
			case CONTEXT_MENU_DOWNLOAD: {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
						if(cacheService == null) {
							Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
							downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
							startService(downloadIntent);
						} else {
							cacheService.downloadFile(audioItem.uri);
						}
					}
				}
				break;
			}
			// Cancelling needs a bound cache service; without one nothing happens.
			case CONTEXT_MENU_CANCEL_DOWNLOAD: {
				if(playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						cacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			}
			// Play and group 15 both start the track at this position.
			case CONTEXT_MENU_PLAY:
			case 15: {
				playTrack(position);
				eventName();
				getActivityTitleForAnalytics();
				break;
			}
			// Pause and stop act only when the service holds this playlist and the position is its
			// current track, so a row for another track cannot pause what is playing.
			case CONTEXT_MENU_PAUSE: {
				if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			}
			case CONTEXT_MENU_STOP: {
				if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			}
			// Rewind resets the cache service's stored value for the track's URI to 0; for the
			// current track the player also seeks to 0.
			case CONTEXT_MENU_REWIND: {
				if(audioService != null && playlist != null) {
					boolean changed = false;
					// Without a bound cache service, only the current track is rewound, and no
					// other row changes.
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						audioService.seekTo(0);
						if(cacheService != null) {
							cacheService.setItemInt(playlist.getUri(position), 0);
						}
						changed = true;
					} else if(cacheService != null) {
						cacheService.setItemInt(playlist.getUri(position), 0);
						changed = true;
					}
					if(changed) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// Deletes the cached copy, through the bound service or by an intent when unbound.
			case CONTEXT_MENU_DELETE: {
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						if(cacheService == null) {
							Intent removeIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							removeIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
							startService(removeIntent);
						} else {
							cacheService.deleteCachedFile(audioItem.uri);
						}
					}
				}
				break;
			}
			default: {
				retVal = super.onContextItemSelected(item);
				break;
			}
		}
		return retVal;
	}

	/**
	 * Tapping a row plays it; negative positions are ignored.
	 */
	@Override
	public void onItemClick(int position) {
		if(position < 0) {
			return;
		}
		playTrack(position);
		eventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Dispatches the control buttons; every action except next and prev is ignored while no
	 * service is bound.
	 */
	@Override
	public void onClick(View v) {
		if(v == null) {
			return;
		}
		int id = v.getId();
		switch(id) {
			// The service gets this playlist and starts at its current index, or at 0 without a
			// playlist.
			case R.id.play: {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int startAt = playlist != null ? playlist.getCurrentIndex() : 0;
					i.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", startAt);
					i.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
					startService(i);
					eventName();
					getActivityTitleForAnalytics();
				}
				break;
			}
			case R.id.pause: {
				if(audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
				break;
			}
			case R.id.stop: {
				if(audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
				break;
			}
			// If the service holds this playlist, next and prev go to the service; otherwise only
			// the playlist's current index moves and the list is redrawn, with nothing played.
			case R.id.next: {
				if(isCurrentPlaylistPlaying()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
				} else {
					if(playlist != null) {
						playlist.advance(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case R.id.prev: {
				if(isCurrentPlaylistPlaying()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				} else {
					if(playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			// The shuffle button toggles between SEQUENTIAL and SHUFFLE, with a toast naming the
			// new state.
			case R.id.indicator_shuffle: {
				if(currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}
			// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
			case R.id.indicator_repeat: {
				Playlist.RepeatMode currentMode = currentRepeatMode();
				switch(currentMode) {
					case OFF: {
						applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Binds both services and registers the four local receivers; onStop undoes each of these.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Reread on every start so a preference change made elsewhere takes effect.
		playerType = PodcastPreferences.getPlayerType(this);
		// serviceBinding is set before bindService so a second call before the connection arrives
		// does not bind twice.
		if(serviceBound == false && serviceBinding == false) {
			serviceBinding = true;
			Intent i = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound beside AudioService, and unbound with it in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is registered only when null; onStop sets them back to null, so each start
		// registers it once.
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if(audioServiceReceiver != null) {
				localBroadcast.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(ringtoneReceiver != null) {
				localBroadcast.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if(playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if(playlistReceiver != null) {
				localBroadcast.registerReceiver(playlistReceiver, filter);
			}
		}
		if(cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			localBroadcast.registerReceiver(cacheReceiver, filter);
		}
		// Redraws the controls from whatever service reference is present.
		refreshPlaybackUi();
	}

	/**
	 * Saves the playlist if needed, cancels the cache sync, unbinds both services and unregisters
	 * the receivers.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Saving is skipped while the manager is already saving or expanding, since that work
		// finishes on its own.
		if(playlistExpandable && Audioplayer_1589214112_5b785a72df_PlaylistManager.isSavingOrExpanding(this) == false) {
			savePlaylist();
		}
		// The sync task is cancelled so it stops walking the playlist, and nulled so the next
		// start can run one again.
		if(cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding also covers a bind still pending, matching what onStart started.
		if(serviceBound == true || serviceBinding == true) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		// The cache service is bound on every onStart, so it is unbound on every onStop.
		unbindService(cacheConnection);
		cacheBound = false;
		cacheService = null;
		if(audioServiceReceiver != null) {
			localBroadcast.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null) {
			localBroadcast.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			localBroadcast.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if(cacheReceiver != null) {
			localBroadcast.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		stopBlinking();
		// Dropped so the next setTrackTitle and refreshPlaybackUi look the views up again.
		trackTitleView = null;
		seekBar = null;
		stopRefreshSpin();
	}

	/**
	 * Stores the list scroll position, read back by refreshList through restoreListPosition.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * On return to an expandable playlist, the manager's status picks the next step: EXPANDED runs
	 * a fresh expansion, SAVED reloads the saved file with a one-day max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audioplayer_1589214112_5b785a72df_PlaylistManager.loadStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Stops any track info fetch so its callback does not open a dialog on a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if(infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadBanner(this, adLayout);
	}

	/**
	 * Connection to AudioService; connection time is when playlists are reconciled and a deferred
	 * auto-play runs.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder holds a reference to the service, which is read here.
			audioService = (AudioService)((ServiceBinder)binder).serviceRef.get();
			serviceBound = true;
			refreshPlaybackUi();
			// Coming back to this playlist while paused resumes the blinking time label.
			if(audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}
			// When the service holds a non-empty playlist that matches ours, its instance is
			// adopted so both share state; when it holds none or an empty one, it gets ours. A
			// different non-empty playlist is left alone.
			if(playlist != null && audioService != null) {
				Playlist serviceList = audioService.getPlaylist();
				if(serviceList != null && serviceList.size() != 0) {
					if(playlist.matches(serviceList)) {
						playlist = serviceList;
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if(adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
				}
				// A requested auto-play starts now and is cleared, so it happens once.
				if(autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					pendingRefresh = false;
				} else if(pendingRefresh) {
					playTrack(0);
					pendingRefresh = false;
				}
			}
			// The modes may now come from the service, so the indicators are redrawn, and the
			// cache sync can run once both services are bound.
			updateModeIndicators();
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * Connection to AudioCacheService; cacheService is nulled in onStop rather than on disconnect.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = (AudioCacheService)((ServiceBinder)binder).serviceRef.get();
			cacheBound = true;

			// Called before startCacheSync, so the sync works on the entries after this file
			// selection and merge request.
			cacheService.selectFile("audio_cache.dat");
			cacheService.requestMergeAndDelete("Audioplayer_1589214112_5b785a72df_cache.dat");
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheLoader = null;
		}
	};

	// Toggles the current time label to make it blink while playback is paused.
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Blinking only runs once the time label has been looked up; until then each tick does
			// nothing.
			if(currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	// Updates the seek bar once per second while the track is playing.
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if(audioService != null) {
				if(seekBar != null) {
					int position = audioService.getCurrentPosition();
					// A position of -1 is written to the seek bar as it is, and the label reads
					// "0:00".
					if(position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
					// The runnable posts itself again only while playing, so pausing ends the
					// updates; refreshPlaybackUi posts it again when playback is seen.
					if(audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Receives cache status, download and delete broadcasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A track's cache state changed, so the rows are redrawn.
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Receives the player's state, position, text, track and error broadcasts.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the service holds this playlist, so another screen's
			// playback does not touch these controls.
			boolean samePlaylist = isCurrentPlaylistPlaying();
			if(samePlaylist == false) {
				return;
			}
			if("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
				String stateExtra = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
				// The state extra must name a PlaybackState constant; valueOf throws otherwise.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateExtra);
				switch(state) {
					case Preparing: {
						if(audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayButtons(true);
						stopBlinking();
						if(seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					}
					case Stopped: {
						resetSeekBar();
						updatePlayButtons(false);
						stopBlinking();
						// On stop the title is blanked, unless it already shows the no_track
						// placeholder.
						if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					}
					case Playing: {
						refreshPlaybackUi();
						updatePlayButtons(true);
						stopBlinking();
						break;
					}
					case Paused: {
						updatePlayButtons(false);
						startBlinking();
						break;
					}
					default:
						break;
				}
				// Every state change redraws the rows, since they show per-track playback state.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
				if(seekBar != null) {
					int seekPosition = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the placeholder; a non-empty one while stopped becomes
				// blank, unless the title already shows the placeholder.
				if(nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				} else {
					if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}
				}
				setTrackTitle(nowPlaying);
			} else if("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)) {
			} else if("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
				// Error text replaces the title; a null message leaves the title as it is.
				String message = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
				if(message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Registered for the ringtone service's success and error broadcasts; both branches take no
	 * action.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Handles the playlist manager's results for load, expand, save and errors.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the field is replaced: the service receives the new playlist
				// only if it has none or holds one matching the playlist shown until now.
				boolean applyToService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				// Modes are read before the swap, so the loaded playlist keeps the user's current
				// modes instead of the ones stored in the file.
				Playlist.RepeatMode savedRepeatMode = currentRepeatMode();
				Playlist.ShuffleMode savedShuffleMode = currentShuffleMode();
				Playlist playlist = Audioplayer_1589214112_5b785a72df_PlaylistManager.getCurrentPlaylist();
				if(playlist != null) {
					Audioplayer_1589214112_5b785a72df.this.playlist = playlist;
					Audioplayer_1589214112_5b785a72df.this.playlist.repeatMode = savedRepeatMode;
					Audioplayer_1589214112_5b785a72df.this.playlist.shuffleMode = savedShuffleMode;
					// mergePlaylist also hands the playlist to the service whenever a service is
					// bound, not only when applyToService is true.
					mergePlaylist(Audioplayer_1589214112_5b785a72df.this.playlist);
					refreshList();
					updateModeIndicators();
					// The loaded playlist is saved again with the applied modes.
					savePlaylist();
					if(applyToService) {
						audioService.setPlaylist(Audioplayer_1589214112_5b785a72df.this.playlist);
						audioService.startIndex = 0;
					}
					refreshPlaybackUi();
					if(audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
			} else if("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no saved playlist usable, the resources are expanded instead, which ends in
				// PLAYLIST_EXPANDED.
				expandPlaylist();
			} else if("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as PLAYLIST_LOADED without the save, since expandPlaylist asks the
				// manager to save after expanding; the spinner stops even when no playlist
				// arrived.
				boolean applyToService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				Playlist.RepeatMode savedRepeatMode = currentRepeatMode();
				Playlist.ShuffleMode savedShuffleMode = currentShuffleMode();
				Playlist playlist = Audioplayer_1589214112_5b785a72df_PlaylistManager.getCurrentPlaylist();
				if(playlist != null) {
					Audioplayer_1589214112_5b785a72df.this.playlist = playlist;
					Audioplayer_1589214112_5b785a72df.this.playlist.repeatMode = savedRepeatMode;
					Audioplayer_1589214112_5b785a72df.this.playlist.shuffleMode = savedShuffleMode;
					mergePlaylist(Audioplayer_1589214112_5b785a72df.this.playlist);
					refreshList();
					updateModeIndicators();
					if(applyToService) {
						audioService.setPlaylist(Audioplayer_1589214112_5b785a72df.this.playlist);
						audioService.startIndex = 0;
					}
				}
				stopRefreshSpin();
			} else if("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.broadcast.ERROR".equals(action)) {
				String playlistStatus = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
				if(playlistStatus != null) {
					// The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
					// is acted on, by stopping the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
					switch(status) {
						case ERROR_EXPANDING: {
							stopRefreshSpin();
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Null or empty messages show nothing, which is how the menu's mode changes, passing null,
	 * stay silent.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Both buttons share clickListener, which tells them apart by the button code.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Asks the manager to load the JSON playlist file; the max age goes with it, and the result
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent managerIntent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.action.LOAD", null, this, Audioplayer_1589214112_5b785a72df_PlaylistManager.class);
		managerIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214112_5b785a72df_playlist.json");
		managerIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(managerIntent);
	}

	/**
	 * Starts expansion of the resource arrays in the manager and starts the refresh spinner.
	 */
	private void expandPlaylist() {
		Intent managerIntent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589214112_5b785a72df_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Audioplayer_1589214112_5b785a72df/playlist_15";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = currentShuffleMode();
		expander.repeatMode = currentRepeatMode();
		expander.id = getClass().getName();
		// A playlist built with the same key, source and modes as in onCreate is made the
		// manager's current one before the service starts.
		Audioplayer_1589214112_5b785a72df_PlaylistManager.setCurrentPlaylist(expander.build());

		managerIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589214112_5b785a72df_track_files);
		managerIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589214112_5b785a72df_track_titles);
		managerIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589214112_5b785a72df_track_descriptions);
		managerIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589214112_5b785a72df_track_types);
		managerIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214112_5b785a72df_playlist.json");
		// The manager saves after expanding, so the next start can load instead of expanding.
		managerIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(managerIntent);
		startRefreshSpin();
	}

	/**
	 * Asks the manager to write the current playlist to the JSON file.
	 */
	private void savePlaylist() {
		Intent managerIntent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214112_5b785a72df.PlaylistManager.action.SAVE", null, this, Audioplayer_1589214112_5b785a72df_PlaylistManager.class);
		managerIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214112_5b785a72df_playlist.json");
		// The manager saves whatever it holds as current, so the playlist is handed over before
		// the service starts.
		Audioplayer_1589214112_5b785a72df_PlaylistManager.setCurrentPlaylist(playlist);
		startService(managerIntent);
	}

	// Carries the service's current track and state over to a newly loaded playlist and hands it to the service.
	private void mergePlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing happens; otherwise the service always ends
		// up holding the new playlist, except in the early return below.
		if(audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null) {
				// Index matching runs only when the service's playlist differs from the current
				// one but matches the new one; a non-matching one returns without giving the
				// service anything.
				if(!servicePlaylist.isEqualTo(playlist)) {
					if(!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if it still points at the service's
					// current item; otherwise that item is looked up in the new playlist, first as
					// an item and then by URI.
					int index = servicePlaylist.getCurrentIndex();
					// Example: the service is on an item but its list index is -1; the item is
					// found at 4 in the new playlist, so 4 becomes the current index. If neither
					// lookup finds it, index stays -1 and the new playlist's index is left
					// unchanged.
					if(index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if(index == -1) {
								index = newPlaylist.indexOfUri(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied into the new playlist, so its rows show
				// the same state.
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}

	/**
	 * Shows the playlist, then runs a waiting auto-play once both the playlist and the service
	 * exist.
	 */
	private void refreshList() {
		if(recyclerView == null) {
			return;
		}
		// The adapter is created once; later calls only swap its playlist so the view keeps its
		// adapter.
		if(recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589214112_5b785a72df));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if(adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Scroll restore and cache sync happen even when no service is bound yet.
		restoreListPosition();
		startCacheSync();
		if(playlist == null || audioService == null) {
			return;
		}
		// Auto-play starts only if the service is stopped, or paused on a different playlist, so
		// it never interrupts this playlist's track; the request is cleared either way.
		if(autoPlayTrack >= 0) {
			boolean samePlaylist = playlist.matches(audioService.getPlaylist());
			if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
				playTrack(autoPlayTrack);
			}
			autoPlayTrack = -1;
		} else {
			if(!pendingRefresh) {
				return;
			}
			boolean samePlaylist = playlist.matches(audioService.getPlaylist());
			if(audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
				playTrack(0);
			}
		}
		pendingRefresh = false;
	}

	/**
	 * Makes the track current and has the service play it, binding again if the connection was
	 * lost.
	 */
	private void playTrack(int index) {
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item comes from the adapter; an index it has no item for ends here without playing.
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem selectedItem = adapter != null ? adapter.getItem(index) : null;
		if(selectedItem == null) {
			return;
		}
		if(audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index);
			startService(intent);
			// Cleared so the next setTrackTitle finds the view again.
			trackTitleView = null;
			// Unbound but with a stale service reference, the same play intent is used to bind
			// again; otherwise the controls are redrawn at once.
			if(!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * True when the service holds a playlist matching this one, whatever its playback state;
	 * stopped and paused count too.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Needs a bound cache service and a non-empty path whose file exists on disk.
	 */
	private boolean isCachedFile(String path) {
		return cacheService != null && path != null && path.length() > 0 && new File(path).exists();
	}

	/**
	 * Once both services are connected and a playlist is there, the cache entries are reconciled
	 * with it, once per start of the screen.
	 */
	private void startCacheSync() {
		if(cacheSyncTask == null && audioService != null && cacheService != null && playlist != null) {
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = this;
			cacheSyncTask.execute();
		}
	}

	/**
	 * Private preferences file shared by the mode getters and setters.
	 */
	private SharedPreferences prefs() {
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null from savedRepeatMode comes only from a null preferences object; then the playlist's
	 * mode is used, then the service's, then OFF.
	 */
	private Playlist.RepeatMode currentRepeatMode() {
		// Without a stored value savedRepeatMode returns OFF, not null, so a stored or default
		// value takes precedence over the playlist's mode.
		Playlist.RepeatMode mode = savedRepeatMode();
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.repeatMode;
			} else if(audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	private Playlist.ShuffleMode currentShuffleMode() {
		Playlist.ShuffleMode mode = savedShuffleMode();
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.shuffleMode;
			} else if(audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Values are written by applyRepeatMode with name(); a stored string that is not a constant
	 * name makes valueOf throw.
	 */
	private Playlist.RepeatMode savedRepeatMode() {
		final String DEFAULT_VALUE = Playlist.RepeatMode.OFF.name();
		final SharedPreferences prefs = prefs();
		final String value = prefs != null ? prefs.getString(PREF_KEY_REPEAT_MODE, DEFAULT_VALUE) : DEFAULT_VALUE;
		final Playlist.RepeatMode mode = prefs != null ? Playlist.RepeatMode.valueOf(value) : null;
		return mode;
	}

	private Playlist.ShuffleMode savedShuffleMode() {
		final String DEFAULT_VALUE = Playlist.ShuffleMode.SEQUENTIAL.name();
		final SharedPreferences prefs = prefs();
		final String value = prefs != null ? prefs.getString(PREF_KEY_PLAYLIST_MODE, DEFAULT_VALUE) : DEFAULT_VALUE;
		final Playlist.ShuffleMode mode = prefs != null ? Playlist.ShuffleMode.valueOf(value) : null;
		return mode;
	}

	/**
	 * Scrolls to the first row stored by saveListPosition, 0 when none was stored.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if(prefs != null) {
			int position = prefs.getInt("listIndex", 0);
			if(layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	/**
	 * Stores the first fully visible row in the per-activity preferences, with the playlist's
	 * playback state and current index beside it.
	 */
	private void saveListPosition() {
		if(layoutManager != null) {
			// With no fully visible row, NO_POSITION is stored as 0.
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if(position == RecyclerView.NO_POSITION) {
				position = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if(prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if(editor != null) {
					editor.putInt("listIndex", position);
					if(playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					// commit writes synchronously, so the value is on disk before onPause returns.
					editor.commit();
				}
			}
		}
	}

	/**
	 * Rebuilds the controls from the service: disabled and reset when it does not hold this
	 * playlist, otherwise filled from its track, position and duration.
	 */
	private void refreshPlaybackUi() {
		// Looked up on every call, since onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null) {
			// Without a service holding this playlist, every control is reset to the placeholder
			// state and the rows are redrawn.
			if(audioService == null || !isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			seekBar.setEnabled(true);
			if(audioService.hasTrack()) {
				// The duration is the seek bar's maximum, so progress values are positions in the
				// same unit.
				int max = audioService.getDuration();
				seekBar.setMax(max);
				// The title is replaced only when no view is cached yet, no text is set, or it
				// shows the placeholder, so an error or a stopped-track blank is kept.
				if(trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				String time = null;
				int currentTime = audioService.getCurrentPosition();
				if(currentTime != -1) {
					seekBar.setProgress(currentTime);
					time = TimeFormatter.format(currentTime);
				} else {
					seekBar.setProgress(0);
					time = "0:00";
				}
				setCurrentTime(time);
				int totalTime = audioService.getDuration();
				time = totalTime != -1 ? TimeFormatter.format(totalTime) : "0:00";
				setTotalTime(time);
				// Progress updates are scheduled only while playing; progressRunnable keeps them
				// going.
				if(audioService.isPlaying() == true) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			} else {
				seekBar.setProgress(0);
			}
			// A new listener is set on each refresh; user drags seek only when the service holds
			// this playlist, but the time label follows the drag either way.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(fromUser == true && audioService != null) {
						if(isCurrentPlaylistPlaying()) {
							audioService.seekTo(progress);
						}
						String time = TimeFormatter.format(progress);
						setCurrentTime(time);
					}
				}
			});
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * statusText keeps the text even when the view is missing, so it is saved and compared by
	 * other checks.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The view is looked up once and kept in the field.
	 */
	private void setCurrentTime(String time) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if(totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if(totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Puts the seek bar and time label back to zero.
	 */
	private void resetSeekBar() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Starts the blink timer that alternates the time label.
	 */
	private void startBlinking() {
		if(blinker != null) {
			blinker.start();
		}
	}

	/**
	 * Stops only if the label was found, and forces it visible so a stop mid-blink cannot leave it
	 * hidden.
	 */
	private void stopBlinking() {
		if(blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Exactly one of play and pause is visible.
	 */
	private void updatePlayButtons(boolean playing) {
		// Play shows when not playing or when the service's playlist is not this one; pause only
		// when both hold.
		boolean showPlay = !playing || !isCurrentPlaylistPlaying();
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(showPlay) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(showPlay) {
				pauseButton.setVisibility(View.GONE);
			} else {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Colours the controls: titles, times and transport icons take activeColor, the shuffle and
	 * repeat indicators inactiveColor.
	 */
	private void applyColors(int accentColor) {
		// -1 means take the text colour of the toolbar theme; a theme id of 0 leaves activeColor
		// as it was.
		if(accentColor == -1) {
			int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if(themeResId != 0) {
				activeColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, themeResId));
			}
		} else {
			activeColor = accentColor;
		}
		// inactiveColor defaults to activeColor and becomes the theme's secondary text colour when
		// a toolbar theme exists.
		inactiveColor = activeColor;
		int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if(themeResId != 0) {
			inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, themeResId), activeColor);
		}
		ImageView playIcon = (ImageView)findViewById(R.id.play);
		if(playIcon != null) {
			playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
		if(pauseIcon != null) {
			pauseIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView trackTitle = (TextView)findViewById(R.id.track_title);
		if(trackTitle != null) {
			trackTitle.setTextColor(activeColor);
		}
		TextView currentTime = (TextView)findViewById(R.id.time_current);
		if(currentTime != null) {
			currentTime.setTextColor(activeColor);
		}
		ImageView prevIcon = (ImageView)findViewById(R.id.prev);
		if(prevIcon != null) {
			prevIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextIcon = (ImageView)findViewById(R.id.next);
		if(nextIcon != null) {
			nextIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
		if(shuffleIcon != null) {
			shuffleIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
		if(repeatIcon != null) {
			repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		TextView totalTime = (TextView)findViewById(R.id.time_total);
		if(totalTime != null) {
			totalTime.setTextColor(activeColor);
		}
	}

	/**
	 * Called with colours taken from the toolbar; a background of -1 leaves the controls'
	 * background untouched.
	 */
	@Override
	protected void onToolbarSwatchReady(int bg, int accentColor) {
		if(bg != -1) {
			toolbarColor = bg;
			LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if(controlsLayout != null) {
				controlsLayout.setBackgroundColor(toolbarColor);
			}
		}
		applyColors(accentColor);
	}

	/**
	 * Redraws both indicators from the current modes.
	 */
	private void updateModeIndicators() {
		updateShuffleIndicator(currentShuffleMode());
		updateRepeatIndicator(currentRepeatMode());
	}

	/**
	 * Builds share text: the title with album, artist and year in parentheses, a remote item's URI
	 * appended, and the result wrapped in listening_to.
	 */
	private String nowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if(item != null) {
			if(item.title != null && item.title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean haveAlbum = true;
				if(album == null || album.length() == 0) {
					album = null;
					haveAlbum = false;
				}
				boolean haveArtist = true;
				if(artist == null || artist.length() == 0) {
					artist = null;
					haveArtist = false;
				}
				boolean haveYear = true;
				if(year == null || year.length() == 0) {
					year = null;
					haveYear = false;
				}
				// Example: title "Song", album "A", year "Y" gives "Song (A, Y)"; artist "B" alone
				// gives "Song (B)"; no extras gives "Song".
				if(haveAlbum || haveArtist || haveYear) {
					nowPlaying = item.title + " (";
					if(haveAlbum) {
						nowPlaying += album;
						if(haveArtist) {
							nowPlaying += ", " + artist;
						}
						if(haveYear) {
							nowPlaying += ", " + year;
						}
					} else {
						if(haveArtist) {
							nowPlaying += artist;
							if(haveYear) {
								nowPlaying += ", " + year;
							}
						} else {
							if(haveYear) {
								nowPlaying += year;
							}
						}
					}
					nowPlaying += ")";
				} else {
					nowPlaying = item.title;
				}
				// Remote items get their URI after a space.
				if(item.isRemote()) {
					if(nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.uri;
				}
			} else if(item.uri != null && item.uri.length() > 0) {
				nowPlaying = item.uri;
			}
		}
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		return nowPlaying;
	}

	/**
	 * Maps a RingtoneManager type to its display name for toasts.
	 */
	private String ringtoneTypeName(int type) {
		String name = null;
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE: {
				name = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				name = getString(R.string.alarm_sound);
				break;
			}
			default:
				// Only the three RingtoneManager types reach here from this class's callers.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Keeps the pending action, then offers the system write-settings screen for this package;
	 * onActivityResult picks up from there.
	 */
	private void requestWriteSettingsThenSet(final int menuId, final int selectedItem) {
		pendingType = menuId;
		pendingIndex = selectedItem;
		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					// OK opens the settings screen; the cancel button and dismissal both clear the
					// pending action.
					case DialogInterface.BUTTON_POSITIVE: {
						Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						settingsIntent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
						startActivityForResult(settingsIntent, REQUEST_WRITE_SETTINGS);
						break;
					}
					// Any other button clears the pending action.
					default: {
						pendingType = -1;
						pendingIndex = -1;
						break;
					}
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingType = -1;
				pendingIndex = -1;
			}
		});
	}

	/**
	 * Second step before setting a sound: external storage write permission. Granted: the sound is
	 * set at once; otherwise a rationale dialog or a direct request follows, and
	 * onRequestPermissionsResult finishes.
	 */
	private void setRingtoneWithPermission(final int menuId, final int selectedItem) {
		pendingType = menuId;
		pendingIndex = selectedItem;
		// The pending fields are set first, since the rationale dialog's request uses pendingType
		// as the request code.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The rationale dialog shows only when the system says one is due; otherwise the
			// request goes straight out.
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE: {
								ActivityCompat.requestPermissions(Audioplayer_1589214112_5b785a72df.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingType);
								break;
							}
							default: {
								pendingType = -1;
								pendingIndex = -1;
								break;
							}
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingIndex = -1;
					}
				});
			} else {
				// menuId is the request code; it equals the matching
				// REQUEST_PERMISSION_WRITE_STORAGE_* constant.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, menuId);
			}
		} else {
			// With permission already there, the menu id picks the RingtoneManager type.
			switch(menuId) {
				case CONTEXT_MENU_RINGTONE: {
					setRingtone(selectedItem, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case CONTEXT_MENU_NOTIFICATION_SOUND: {
					setRingtone(selectedItem, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case CONTEXT_MENU_ALARM_SOUND: {
					setRingtone(selectedItem, RingtoneManager.TYPE_ALARM);
					break;
				}
			}
			// Nothing is pending once the sound has been handed off.
			pendingType = -1;
			pendingIndex = -1;
		}
	}

	/**
	 * Finishes a storage-permission request by setting the pending track's sound when the first
	 * result is a grant.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
			case REQUEST_PERMISSION_WRITE_STORAGE_RINGTONE: {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case REQUEST_PERMISSION_WRITE_STORAGE_NOTIFICATION: {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case REQUEST_PERMISSION_WRITE_STORAGE_ALARM: {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Pending state is cleared after every result, including denials and unknown codes.
		pendingType = -1;
		pendingIndex = -1;
	}

	/**
	 * Only the write-settings result is handled here; all results also go to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case REQUEST_WRITE_SETTINGS: {
				if(canWriteSettings() == true) {
					// Continues only if settings are now writable and an action is still pending;
					// returning without the permission drops it.
					if(pendingType != -1 && pendingIndex != -1) {
						setRingtoneWithPermission(pendingType, pendingIndex);
					}
				} else {
					pendingType = -1;
					pendingIndex = -1;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Before API 23 writing settings needs no runtime grant, so it counts as allowed.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	/**
	 * A device reports a phone service unless it has a phone type of NONE.
	 */
	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone service.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * True only when external storage is mounted read-write.
	 */
	private static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Checks storage, playlist, index and track type, then asks SetRingtoneService to install the
	 * track; failures are reported by toast.
	 */
	private void setRingtone(int index, int type) {
		if(isStorageMounted() == true) {
			AudioItem audioItem = null;
			if(playlist != null) {
				if(playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if(audioItem != null) {
					// Live streams cannot be set; the toast names the sound kind.
					if(audioItem.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if(hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
						// The service receives the item, the playlist folder to resolve asset
						// paths, and the RingtoneManager type.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Spins the refresh item if the menu exists; otherwise onCreateOptionsMenu starts it later
	 * from startProgressWhenReady.
	 */
	private void startRefreshSpin() {
		if(refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also cancels a deferred spin, so a later menu creation does not start it.
	 */
	private void stopRefreshSpin() {
		if(refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Applies the shuffle mode to this playlist and the service's, redraws the indicator, stores
	 * it and shows the toast.
	 */
	private void applyShuffleMode(Playlist.ShuffleMode mode, String message) {
		if(playlist != null) {
			playlist.shuffleMode = mode;
			// Switching to SHUFFLE shuffles again each time; SEQUENTIAL only sets the mode here.
			if(mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if(audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if(servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			// The service's playlist is shuffled only when its order differs from this one's; when
			// both are the same instance, this avoids a second shuffle.
			if(mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// Stored so the mode outranks the playlist's own in currentShuffleMode.
		final SharedPreferences prefs = prefs();
		if(prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(PREF_KEY_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		showToast(message);
	}

	/**
	 * Applies the repeat mode to the service and the playlist, redraws the indicator, stores it
	 * and shows the toast.
	 */
	private void applyRepeatMode(Playlist.RepeatMode mode, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);
		final SharedPreferences prefs = prefs();
		if(prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(PREF_KEY_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		showToast(message);
	}

	/**
	 * Picks the repeat icon and tint for the mode.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode) {
		ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
		if(repeatButton != null) {
			int colorId;
			// OFF draws the plain icon in the inactive colour, ONE_TRACK the repeat-one icon and
			// ALL_TRACKS the plain icon, both ending in the active colour.
			switch(mode) {
				case OFF: {
					repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					colorId = inactiveColor;
					break;
				}
				case ONE_TRACK: {
					repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					colorId = activeColor;
					break;
				}
				case ALL_TRACKS: {
					repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatButton.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					colorId = activeColor;
					break;
				}
				default:
					repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			repeatButton.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Tints the shuffle button for the mode.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if(shuffleButton != null) {
			int colorId;
			switch(mode) {
				case SEQUENTIAL: {
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					colorId = inactiveColor;
					break;
				}
				// SHUFFLE keeps the current drawable and only changes its tint.
				case SHUFFLE: {
					colorId = activeColor;
					break;
				}
				default:
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			shuffleButton.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Lowercases the type and adds a suffix: "Audio" gives "audio_event".
	 */
	private static String eventName() {
		return ("Audio").toLowerCase() + "_event";
	}

	/**
	 * True for a non-null URI different from lastBadHtml; with lastBadHtml null, any non-null URI
	 * counts as new.
	 */
	private boolean isNewBadHtml(String fromUri) {
		boolean isNewBad = fromUri != null && fromUri.equals(lastBadHtml) == false;
		return isNewBad;
	}

	/**
	 * Called when a fetch ends; clears the pending state, then posts the dialog swap to the main
	 * thread.
	 */
	void showTrackInfo(AudioItem item, TrackResult trackResult) {
		// Cleared before posting, so a recreation in between does not start the fetch again.
		clearTrackInfo();
		if(handler != null) {
			final AudioItem audioItem = item;
			final TrackResult trackInfo = trackResult;
			// The progress dialog is removed, not just dismissed, so the next fetch builds it
			// again; then the fields are filled, the scroll reset and the info dialog shown.
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					fillTrackInfo(audioItem, trackInfo);
					resetTrackInfoScroll();
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewBadHtml(audioItem.uri);
				}
			});
		}
	}

	/**
	 * Turns an item and fetch result into the fields onPrepareDialog shows.
	 */
	private void fillTrackInfo(AudioItem item, TrackResult trackResult) {
		String title = item.title;
		String shoutcastInfo = "";
		// Only a result other than TrackResult.empty() adds the song title and status lines;
		// otherwise only the item's title and description remain.
		if(trackResult != null && trackResult != TrackResult.empty()) {
			final String newLine = System.getProperty("line.separator");
			String trackTitle = trackResult.getSongTitle();
			if(trackTitle != null && trackTitle.length() > 0) {
				title += newLine + newLine + trackTitle;
			}
			// A status of 0 reads offline, anything else online; each status line is separated by
			// the platform line separator.
			shoutcastInfo = getString(trackResult.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
			shoutcastInfo += newLine + getString(R.string.metadata_current_listeners, trackResult.currentListeners, trackResult.uniqueListeners);
			shoutcastInfo += newLine + getString(R.string.metadata_peak_listeners, trackResult.peakListeners);
			shoutcastInfo += newLine + getString(R.string.metadata_max_listeners, trackResult.maxListeners);
			shoutcastInfo += newLine + getString(R.string.metadata_bitrate, trackResult.bitrate);
		}
		// Artist, album and year are blanked, which hides those sections in the dialog.
		trackTitle = title;
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackShoutcast = shoutcastInfo;
		trackDescription = item.description;
	}

	// No fetch is pending any more and no item is being looked up.
	void clearTrackInfo() {
		infoTask = null;
		pendingInfoItem = null;
	}

	/**
	 * The next info dialog opens at the top.
	 */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	// Brings the cache states of the playlist's items in line with the files on disk and the player state.
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Set before execute; the background pass reads the playlist and both services through it.
		 */
		Audioplayer_1589214112_5b785a72df activity;

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Walks the playlist off the main thread and returns whether any cache entry changed.
		 */
		@Override
		protected final Object doInBackground(Object[] params) {
			// Fields are read once at the start; changes made later on the activity are not seen
			// by this pass.
			Playlist playlist = activity.playlist;
			final AudioCacheService cache = activity.cacheService;
			final AudioService service = activity.audioService;
			boolean updated = false;
			if(playlist != null && cache != null) {
				// With caching off, every cached flag is cleared, since shouldBeCached then is
				// false.
				boolean doCache = CachePrefs.isCacheEnabled();
				boolean resumeCache = CachePrefs.isAutoDownload();
				if(service != null) {
					// With another playlist in the service, an empty item is compared instead of
					// the service's current one, and the status stamping at the end is skipped.
					final boolean samePlaylist = playlist.matches(service.getPlaylist());
					AudioItem currentItem = samePlaylist ? service.getCurrentItem() : AudioItem.empty();
					final int cachedListCount = playlist.size();
					updated = false;
					// The loop checks for cancellation on each item, so onStop ends the pass
					// early.
					for(int i = 0;i < cachedListCount && !isCancelled();i++) {
						AudioItem item = playlist.getItem(i);
						if(item == null) {
							continue;
						}
						final String fromUri = item.uri;
						boolean isCurrentItem = item.isSameAs(currentItem);
						// Only items the cache already knows are reconciled; others can still be
						// stamped as current below.
						if(cache.hasItem(fromUri)) {
							CacheItem cacheItem = cache.getItem(fromUri);
							// A cached flag is cleared when caching is off or the file is gone
							// from disk.
							if(cacheItem.cached) {
								boolean shouldBeCached = doCache && activity.isCachedFile(cacheItem.fileName
);
								if(!shouldBeCached) {
									cache.setItemFlag(fromUri, false);
									updated = true;
								}
							} else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								boolean shouldBeCached = doCache && activity.isCachedFile(cacheItem.fileName
);
								if(shouldBeCached) {
									cache.setItemFlag(fromUri, true);
								} else {
									cache.setItemStatus(fromUri, CacheItem.CacheState.NONE);
								}
								updated = true;
							}
							// The state comes from the item read before the updates above.
							CacheItem.CacheState status = cacheItem.state;
							// With auto-download on, queued items start downloading again, again
							// only for cacheable non-stream items.
							if(resumeCache && status == CacheItem.CacheState.QUEUED) {
								if(item.isCacheable() && !item.type.isLiveStream()) {
									cache.downloadFile(item.uri);
								}
							} else if((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isCurrentItem)) {
								cache.setItemStatus(fromUri, CacheItem.CacheState.STOPPED);
								updated = true;
							}
						}
						// The current item is stamped from the player: STREAMING or PLAYING while
						// playing, PAUSED while paused; a stopped player leaves it unchanged.
						if(samePlaylist == true && isCurrentItem == true) {
							if(service.isPlaying() == true) {
								if(service.isStreaming()) {
									cache.setItemStatus(fromUri, CacheItem.CacheState.STREAMING);
								} else {
									cache.setItemStatus(fromUri, CacheItem.CacheState.PLAYING);
								}
								updated = true;
							} else if(service.isPaused() == true) {
								cache.setItemStatus(fromUri, CacheItem.CacheState.PAUSED);
								updated = true;
							}
						}
					}
				} else {
					// Without a service, only the cached-flag and downloaded-file checks run;
					// playback states are left alone.
					final int cachedListCount = playlist.size();
					updated = false;
					for(int i = 0;i < cachedListCount && !isCancelled();i++) {
						AudioItem item = playlist.getItem(i);
						if(item == null) {
							continue;
						}
						final String fromUri = item.uri;
						if(cache.hasItem(fromUri)) {
							CacheItem cacheItem = cache.getItem(fromUri);
							if(cacheItem.cached) {
								boolean shouldBeCached = doCache && activity.isCachedFile(cacheItem.fileName
);
								if(shouldBeCached) {
									// Files still present and allowed stay cached without counting
									// as a change.
									continue;
								}
								cache.setItemFlag(fromUri, false);
							} else {
								if(cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
									continue;
								}
								boolean shouldBeCached = doCache && activity.isCachedFile(cacheItem.fileName
);
								if(shouldBeCached) {
									cache.setItemFlag(fromUri, true);
								} else {
									cache.setItemStatus(fromUri, CacheItem.CacheState.NONE);
								}
							}
							updated = true;
						}
					}
				}
			} else if(activity.playlist != null) {
				final AudioCacheService cacheService = activity.cacheService;
			}
			// The flag is boxed to fit the untyped AsyncTask result.
			Boolean wasUpdated = updated;
			return wasUpdated;
		}

		/**
		 * Runs on the main thread and redraws the rows only if something changed and the task was
		 * not cancelled.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean wasUpdated = (Boolean)result;
			// The activity's recycler is checked for null before use.
			if(isCancelled() == false && wasUpdated && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
