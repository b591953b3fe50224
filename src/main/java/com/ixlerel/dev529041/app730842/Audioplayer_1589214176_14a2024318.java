/*
 * Shows a list of audio tracks, drives playback through a bound AudioService, and tracks per-track
 * download and cache state through a bound AudioCacheService. onStart binds both services and
 * registers local broadcast receivers, and onStop saves the playlist, cancels the cache sync and
 * undoes every binding and registration. The playlist is built from resource arrays in onCreate,
 * or loaded or expanded by the playlist manager service, which reports back by broadcast. Either
 * way, syncServicePlaylist and refreshList reconcile it with the service's queue. Playback
 * commands go out as startService intents using action strings read from the service, while the
 * controls are refreshed from service broadcasts and a one-second progress runnable. Context-menu
 * actions cover setting a track as ringtone, notification or alarm sound (after a
 * settings-then-storage permission chain), sharing, caching, downloading and a track-info dialog
 * fed by background lookups.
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

import com.ixlerel.dev529041.app730842.Playlist.RepeatMode;
import com.ixlerel.dev529041.app730842.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own button click listener and the adapter's item-click and context-menu
 * listener, so row taps arrive in onItemClick, long presses in onCreateItemContextMenu, and
 * control buttons in onClick.
 */
public class Audioplayer_1589214176_14a2024318 extends AndromoActivity
		implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	/**
	 * Dialog ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills
	 * the info dialog or starts the lookup behind the progress dialog each time it is shown.
	 */
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult matches it and resumes
	 * the pending sound request.
	 */
	private final static int WRITE_SETTINGS_REQUEST_CODE = 50;

	/**
	 * Context-menu group ids choose the action in onContextItemSelected, while the menu item id
	 * carries the track index. The ringtone, notification and alarm ids are also the
	 * runtime-permission request codes and the stored permissionRequestCode, so they must stay
	 * distinct from one another and from WRITE_SETTINGS_REQUEST_CODE.
	 */
	private final static int CONTEXT_RINGTONE_GROUP_ID = 1;
	private final static int CONTEXT_NOTIFICATION_SOUND_GROUP_ID = 2;
	private final static int CONTEXT_ALARM_SOUND_GROUP_ID = 3;
	private final static int CONTEXT_SHARE_GROUP_ID = 4;
	private final static int CONTEXT_GET_INFO_GROUP_ID = 6;
	private final static int CONTEXT_DOWNLOAD_GROUP_ID = 11;
	private final static int CONTEXT_CACHE_GROUP_ID = 12;
	private final static int CONTEXT_CANCEL_CACHE_GROUP_ID = 13;
	private final static int CONTEXT_PLAY_THIS_TRACK_GROUP_ID = 14;
	private final static int CONTEXT_PLAY_THIS_SONG_GROUP_ID = 15;
	private final static int CONTEXT_PAUSE_TRACK_GROUP_ID = 16;
	private final static int CONTEXT_STOP_TRACK_GROUP_ID = 17;
	private final static int CONTEXT_RESET_TRACK_GROUP_ID = 18;
	private final static int CONTEXT_UNCACHE_GROUP_ID = 19;

	private static boolean sEnabled = true;

	/**
	 * Shared by every instance; isParentReachable asks it whether the parent screen can be reached
	 * for the "material" style.
	 */
	private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();
	/**
	 * Set from onToolbarSwatchReady when a swatch colour arrives, and used as the music-controls
	 * background.
	 */
	private int toolbarColor;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing, saved across
	 * recreation, and compared with the no_track string to tell a real title from the placeholder.
	 */
	private String statusText;
	/**
	 * Null until playerConnection connects, and cleared again in onDestroy; almost every playback
	 * path checks it first.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * True between the cache connection arriving and onStop or a disconnect.
	 */
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * At most one sync runs per start: startCacheSync only creates a task while this is null, and
	 * onStop cancels and clears it so the next start syncs again.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Inflated once when the track-info dialog is first created, then refilled by onPrepareDialog
	 * for every lookup.
	 */
	private View infoView;
	/**
	 * Vertical scroll of the info dialog's description, captured in onSaveInstanceState and
	 * reapplied after layout in onPrepareDialog.
	 */
	int infoScrollY;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Item whose info lookup is under way. It is saved as a parcelable, so after recreation
	 * onCreate knows a lookup was running and the progress dialog can start it again.
	 */
	AudioItem pendingInfoItem;
	TrackInfoTask infoTask;
	/**
	 * Compared by isNewHtml to skip a stream lookup for this uri. Being volatile, a value written
	 * on another thread is visible when the main thread reads it.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track arrays need the playlist manager service rather than a direct build; it
	 * decides load versus build in onCreate, the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Request to play track 0 once both the service and a playlist are present; onCreate always
	 * sets it to false, and each use clears it.
	 */
	private boolean autoPlayFirst;
	private boolean retaining;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh menu item kept only when needRefreshAction is true; null before the options menu
	 * exists.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a showRefreshAction call made before the menu item existed, so onCreateOptionsMenu
	 * can expand the progress view once it does.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; set only for manager-driven playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track-info dialog is up; cleared by its OK button or cancel, and saved so the
	 * dialog contents survive recreation.
	 */
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheLoader pendingTask;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 means no label resource chosen yet; onCreate fills in AppColors.getDefault, and the share
	 * fallback uses it as the app label.
	 */
	int appLabelResId = -1;
	/**
	 * Group id and track index of the set-sound request waiting on a permission step; -1 in both
	 * means none. Every accept, decline or result path resets the pair.
	 */
	private int permissionRequestCode = -1;
	private int pendingTrackIndex = -1;
	private PlayerType playerType;
	/**
	 * One toast is reused, so a new message replaces the text of the one already on screen instead
	 * of queueing another.
	 */
	private Toast toast = null;
	/**
	 * Tint for enabled controls and active mode icons, and the lighter tint for inactive mode
	 * icons; applyToolbarColor recomputes both from the theme or the swatch.
	 */
	private int activeColor;
	private int inactiveColor;
	/**
	 * serviceBound is set by the connection callback, while bindRequested marks a bind already
	 * issued. Together they stop onStart from binding twice before the connection arrives, and
	 * onStop unbinds when either is set.
	 */
	private boolean serviceBound;
	private boolean bindRequested;
	private boolean ringtoneMenuEnabled;
	private boolean notificationMenuEnabled;
	private boolean alarmMenuEnabled;
	private boolean shareMenuEnabled;
	private boolean shareInActionBar;
	/**
	 * Visibility the next blink tick will apply to the current-time view; the tick flips it after
	 * each use.
	 */
	private boolean blinkVisible;
	/**
	 * Created with the activity, so posted runnables run on the main thread; lookup results use it
	 * to reach the dialogs.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, or -1. It is played once, after
	 * both the service and the playlist are ready.
	 */
	private int autoPlayTrack = -1;
	private ServiceConnection playerConnection;
	private ServiceConnection cacheConnection;
	private BlinkTimer blinker;
	private Runnable progressUpdater;

	/**
	 * Sets the defaults and builds the two service connections, the blink tick and the progress
	 * runnable, all of which work on this activity's fields.
	 */
	public Audioplayer_1589214176_14a2024318()
	{
		// Overwritten from PodcastPreferences in onStart.
		this.playerType = PlayerType.STREAM;
		this.activeColor = 0xdfffffff;
		this.inactiveColor = 0xdfffffff;
		this.serviceBound = false;
		this.bindRequested = false;
		this.ringtoneMenuEnabled = true;
		this.notificationMenuEnabled = true;
		this.alarmMenuEnabled = true;
		this.shareMenuEnabled = false;
		this.shareInActionBar = false;
		this.blinkVisible = false;

		// On connection the UI is refreshed, the local playlist is reconciled with the service's
		// queue, any pending auto-play runs, and the cache sync is tried.
		this.playerConnection = new ServiceConnection()
		{
			@Override
			public final void onServiceConnected(ComponentName className, IBinder service)
			{
				// The binder is a ServiceBinder whose serviceRef yields the service instance; the
				// steps below still guard against it being null.
				Audioplayer_1589214176_14a2024318.this.audioService = (AudioService) ((ServiceBinder) service)
						.serviceRef.get();
				Audioplayer_1589214176_14a2024318.this.serviceBound = true;
				// Runs before the playlist is reconciled, so the controls show the service's state
				// straight away.
				Audioplayer_1589214176_14a2024318.this.refreshPlaybackUi();

				// A service already paused on this playlist makes the time blink, the same cue the
				// Paused broadcast gives.
				if (Audioplayer_1589214176_14a2024318.this.audioService != null
						&& Audioplayer_1589214176_14a2024318.this.isPlayingThisPlaylist()
						&& Audioplayer_1589214176_14a2024318.this.audioService.getState() == AudioService.PlaybackState.Paused)
				{
					if (Audioplayer_1589214176_14a2024318.this.blinker != null)
						Audioplayer_1589214176_14a2024318.this.blinker.start();
				}

				// Playlist handover needs both sides; without a local playlist yet, the manager
				// broadcast does it later through syncServicePlaylist.
				if (Audioplayer_1589214176_14a2024318.this.playlist != null && Audioplayer_1589214176_14a2024318.this.audioService != null)
				{
					final Playlist queue = Audioplayer_1589214176_14a2024318.this.audioService.getPlaylist();
					// An empty or missing queue takes the local playlist. When the queue matches
					// the local playlist, the local field adopts the service's instance instead,
					// so both share one object and the adapter shows the service's order and
					// current index. A queue from another playlist is left alone.
					if (queue == null || queue.size() == 0)
					{
						// The service knows nothing about
						// our playlist, safe to set it
						Audioplayer_1589214176_14a2024318.this.audioService.setPlaylist(Audioplayer_1589214176_14a2024318.this.playlist);
						Audioplayer_1589214176_14a2024318.this.audioService.startIndex = 0;
						Audioplayer_1589214176_14a2024318.this.audioService.setAutoStart(false);
					}
					else if (Audioplayer_1589214176_14a2024318.this.playlist.matches(queue))
					{
						// Same or similar playlist, adopt
						// the one from service
						Audioplayer_1589214176_14a2024318.this.playlist = queue;
						Audioplayer_1589214176_14a2024318.this.audioService.startIndex = 0;
						Audioplayer_1589214176_14a2024318.this.audioService.setAutoStart(false);

						// The adapter must be pointed at the adopted instance, or rows would keep
						// drawing the replaced object.
						final PlaylistAdapter adapter = (PlaylistAdapter) Audioplayer_1589214176_14a2024318.this.recyclerView.getAdapter();
						if (adapter != null)
							adapter.setPlaylist(queue);
					}

					// An explicit track from the launching intent wins over autoPlayFirst, and
					// both are cleared so the play happens once. For example, AutoPlayTrack=3
					// calls playTrack(3) here and leaves autoPlayTrack at -1.
					if (Audioplayer_1589214176_14a2024318.this.autoPlayTrack >= 0)
					{
						Audioplayer_1589214176_14a2024318.this.playTrack(Audioplayer_1589214176_14a2024318.this.autoPlayTrack);
						Audioplayer_1589214176_14a2024318.this.autoPlayTrack = -1;
						Audioplayer_1589214176_14a2024318.this.autoPlayFirst = false;
					}
					else if (Audioplayer_1589214176_14a2024318.this.autoPlayFirst)
					{
						Audioplayer_1589214176_14a2024318.this.playTrack(0);
						Audioplayer_1589214176_14a2024318.this.autoPlayFirst = false;
					}
				}
				// Icons are refreshed here because getShuffleMode and getRepeatMode can fall back
				// to the now-connected service.
				Audioplayer_1589214176_14a2024318.this.updateShuffleIcon(Audioplayer_1589214176_14a2024318.this.getShuffleMode());
				Audioplayer_1589214176_14a2024318.this.updateRepeatIcon(Audioplayer_1589214176_14a2024318.this.getRepeatMode());
				// The cache sync needs both services; whichever connection arrives second is the
				// one that actually starts it.
				Audioplayer_1589214176_14a2024318.this.startCacheSync();
			}

			@Override
			public final void onServiceDisconnected(ComponentName name)
			{
				// Only the flag is cleared; audioService keeps its reference until onDestroy.
				Audioplayer_1589214176_14a2024318.this.serviceBound = false;
			}

		};

		// Once the cache service connects, it is given its data file and the name of this screen's
		// own cache file for requestMergeAndDelete, and then the sync is tried.
		this.cacheConnection = new ServiceConnection()
		{
			@Override
			public final void onServiceConnected(ComponentName className, IBinder service)
			{
				Audioplayer_1589214176_14a2024318.this.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
						.serviceRef.get();
				Audioplayer_1589214176_14a2024318.this.cacheBound = true;
				Audioplayer_1589214176_14a2024318.this.audioCacheService.selectFile("audio_cache.dat");
				Audioplayer_1589214176_14a2024318.this.audioCacheService
						.requestMergeAndDelete("Audioplayer_1589214176_14a2024318_cache.dat");
				Audioplayer_1589214176_14a2024318.this.startCacheSync();
			}

			@Override
			public final void onServiceDisconnected(ComponentName name)
			{
				Audioplayer_1589214176_14a2024318.this.cacheBound = false;
				// pendingTask is dropped along with the binding.
				Audioplayer_1589214176_14a2024318.this.pendingTask = null;
			}

		};

		// Each tick flips the current-time view between visible and invisible. It runs while the
		// service is paused on this playlist, and stopBlinking makes the view visible again.
		this.blinker = new BlinkTimer(new Runnable()
		{
			@Override
			public final void run()
			{
				// The view is looked up lazily by setCurrentTime, so ticks before that do nothing.
				if (Audioplayer_1589214176_14a2024318.this.currentTimeView != null)
				{
					// The flag is applied and then flipped. Starting from false, the ticks go
					// INVISIBLE, VISIBLE, INVISIBLE and so on.
					Audioplayer_1589214176_14a2024318.this.currentTimeView
							.setVisibility((Audioplayer_1589214176_14a2024318.this.blinkVisible) ? View.VISIBLE
									: View.INVISIBLE);
					Audioplayer_1589214176_14a2024318 activity = Audioplayer_1589214176_14a2024318.this;
					activity.blinkVisible = !activity.blinkVisible;
				}
			}
		});

		// Moves the seek bar and time label from the service's position and reposts itself every
		// 1000 ms while the service is playing. Because onStop nulls seekBar, the chain ends once
		// the screen stops.
		this.progressUpdater = new Runnable()
		{
			@Override
			public final void run()
			{
				if (Audioplayer_1589214176_14a2024318.this.audioService != null)
				{
					if (Audioplayer_1589214176_14a2024318.this.seekBar != null)
					{
						final int pos = Audioplayer_1589214176_14a2024318.this.audioService.getCurrentPosition();
						// A position of -1 means the service has none, and the label then reads
						// 0:00.
						if (pos != -1)
						{
							Audioplayer_1589214176_14a2024318.this.seekBar.setProgress(pos);
							Audioplayer_1589214176_14a2024318.this.setCurrentTime(TimeFormatter.format(pos));
						}
						else
						{
							Audioplayer_1589214176_14a2024318.this.seekBar.setProgress(pos);
							Audioplayer_1589214176_14a2024318.this.setCurrentTime("0:00");
						}
						// Rescheduling depends on isPlaying, so pausing or stopping ends the
						// updates until refreshPlaybackUi posts the runnable again.
						if (Audioplayer_1589214176_14a2024318.this.audioService.isPlaying())
							Audioplayer_1589214176_14a2024318.this.seekBar.postDelayed(Audioplayer_1589214176_14a2024318.this.progressUpdater, 1000L);
					}
				}
			}
		};
	}

	/**
	 * Builds the share text: the title, then album, artist and year in brackets as far as each is
	 * non-empty, then the uri for remote items. For example, title "Song" with only artist "Band"
	 * gives "Song (Band)". With no title, only the uri is used. The result is wrapped in the
	 * listening_to string.
	 */
	private String buildNowPlayingText(final AudioItem item)
	{
		String nowPlaying = "";
		if (item != null)
		{
			final String title = item.title;
			if (title != null && title.length() > 0)
			{
				nowPlaying = title;
				final String album = item.album;
				final String artist = item.artist;
				final String year = item.year;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				// The brackets appear only when at least one of the three fields has text, and
				// commas go only between fields that are present.
				if (hasAlbum || hasArtist || hasYear)
				{
					nowPlaying += " (";
					if (hasAlbum)
					{
						nowPlaying += album;
						if (hasArtist)
							nowPlaying += (", " + artist);
						if (hasYear)
							nowPlaying += (", " + year);
					}
					else if (hasArtist)
					{
						nowPlaying += artist;
						if (hasYear)
							nowPlaying += (", " + year);
					}
					else if (hasYear)
						nowPlaying += year;
					nowPlaying += ")";
				}
				// Only remote items append their uri, separated by one space.
				if (item.isRemote())
				{
					if (nowPlaying.length() > 0)
						nowPlaying += " ";
					nowPlaying += item.uri;
				}
			}
			else
			{
				final String uri = item.uri;
				if (uri != null && uri.length() > 0)
					nowPlaying = item.uri;
			}
		}
		// Formatting goes through R.string.listening_to even when nowPlaying is empty.
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Second step of the set-sound chain, after write-settings access. It stores the group id and
	 * index so the dialog or the permission callback can finish the job. With storage permission
	 * already granted, it sets the sound at once and clears the pair.
	 */
	private void requestSetSoundPermission(final int type, final int trackIndex)
	{
		this.permissionRequestCode = type;
		this.pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// When Android says a rationale is due, the dialog explains first and only its
			// positive button requests the permission, using the stored group id as the request
			// code. Otherwise the request goes out directly, and onRequestPermissionsResult
			// receives that code.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				this.showPermissionDialog(
						this.getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener()
						{
							@Override
							public final void onClick(final DialogInterface dialog, final int which)
							{
								// One listener serves both buttons; anything but the positive
								// button abandons the request.
								switch (which)
								{
									case DialogInterface.BUTTON_NEGATIVE:
										Audioplayer_1589214176_14a2024318.this.permissionRequestCode = -1;
										Audioplayer_1589214176_14a2024318.this.pendingTrackIndex = -1;
										break;
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Audioplayer_1589214176_14a2024318.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												Audioplayer_1589214176_14a2024318.this.permissionRequestCode);
										break;
									default:
										Audioplayer_1589214176_14a2024318.this.permissionRequestCode = -1;
										Audioplayer_1589214176_14a2024318.this.pendingTrackIndex = -1;
										break;
								}
							}

						},
						new DialogInterface.OnCancelListener()
						{
							@Override
							public final void onCancel(final DialogInterface dialog)
							{
								Audioplayer_1589214176_14a2024318.this.permissionRequestCode = -1;
								Audioplayer_1589214176_14a2024318.this.pendingTrackIndex = -1;
							}
						});
			else
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								type);
		}
		else
		{
			// Permission already granted, set the sound now
			switch (type)
			{
				// Maps the context-menu group id to the RingtoneManager sound type that
				// SetRingtoneService receives.
				case CONTEXT_RINGTONE_GROUP_ID:
					this.startSetSoundService(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case CONTEXT_NOTIFICATION_SOUND_GROUP_ID:
					this.startSetSoundService(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case CONTEXT_ALARM_SOUND_GROUP_ID:
					this.startSetSoundService(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
			// The pair is cleared because no asynchronous callback is left to use it.
			this.permissionRequestCode = -1;
			this.pendingTrackIndex = -1;
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist. The outcome returns as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver, and the latter
	 * triggers expandPlaylist.
	 */
	private void loadPlaylist(final long maxAgeMillis)
	{
		final Intent intent = new Intent(
				"com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.action.LOAD", null, this,
				Audioplayer_1589214176_14a2024318_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
				"Audioplayer_1589214176_14a2024318_playlist.json");
		// Maximum age of the saved copy in milliseconds; callers pass 86,400,000 (one day) or 0.
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}

	/**
	 * Fills the info fields from a finished lookup and opens the info dialog. The work is posted
	 * to the handler, so a caller on any thread reaches the dialogs on the main thread.
	 */
	void showTrackInfo(final AudioItem item, final TrackResult result)
	{
		// The lookup is marked finished before posting, so a cancel of the progress dialog after
		// this point finds no task to cancel.
		this.clearTrackInfo();
		if (this.handler != null)
			this.handler.post(new Runnable()
			{
				@Override
				public final void run()
				{
					Audioplayer_1589214176_14a2024318.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
					// A missing result, or the shared empty result (compared by reference), shows
					// only the item's title and leaves the Shoutcast section empty, which hides
					// it.
					if (result == null || result == TrackResult.empty())
					{
						Audioplayer_1589214176_14a2024318.this.infoTitle = item.title;
						Audioplayer_1589214176_14a2024318.this.infoShoutcast = "";
					}
					else
					{
						final String ln = System.getProperty("line.separator");
						// A non-empty song title goes under the item title after two line
						// separators. For example, "Radio X" with song "Tune" gives "Radio X", a
						// blank line, then "Tune".
						Audioplayer_1589214176_14a2024318.this.infoTitle = result.getSongTitle().length() > 0 ? item.title + ln + ln
								+ result.getSongTitle() : item.title;
						// A non-zero status selects the online text; the listener counts and
						// bitrate follow, one per line.
						final String status = Audioplayer_1589214176_14a2024318.this
								.getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
						Audioplayer_1589214176_14a2024318.this.infoShoutcast = status + ln
								+ Audioplayer_1589214176_14a2024318.this.getString(R.string.metadata_current_listeners, result.currentListeners,
										result.uniqueListeners)
								+ ln
								+ Audioplayer_1589214176_14a2024318.this.getString(R.string.metadata_peak_listeners, result.peakListeners) + ln
								+ Audioplayer_1589214176_14a2024318.this.getString(R.string.metadata_max_listeners, result.maxListeners) + ln
								+ Audioplayer_1589214176_14a2024318.this.getString(R.string.metadata_bitrate, result.bitrate);
					}
					// Lookups fill no artist, album or year here, so those sections stay hidden;
					// the description comes from the item.
					Audioplayer_1589214176_14a2024318.this.infoArtist = "";
					Audioplayer_1589214176_14a2024318.this.infoAlbum = "";
					Audioplayer_1589214176_14a2024318.this.infoYear = "";
					Audioplayer_1589214176_14a2024318.this.infoDescription = item.description;
					// Each new result starts the description at the top instead of at the previous
					// dialog's scroll.
					Audioplayer_1589214176_14a2024318.this.resetTrackInfoScroll();
					Audioplayer_1589214176_14a2024318.this.showingTrackInfo = true;
					Audioplayer_1589214176_14a2024318.this.showDialog(DIALOG_TRACK_INFO);
					Audioplayer_1589214176_14a2024318.this.isNewHtml(item.uri);
				}
			});
	}

	/**
	 * The lookup is over: no task is pending and no item is being looked up.
	 */
	void clearTrackInfo()
	{
		this.infoTask = null;
		this.pendingInfoItem = null;
	}

	void resetTrackInfoScroll()
	{
		this.infoScrollY = 0;
	}

	/**
	 * SHUFFLE gets the active tint; every other mode resets the drawable and gets the inactive
	 * tint.
	 */
	private void updateShuffleIcon(final ShuffleMode shuffleMode)
	{
		final ImageButton indicator = (ImageButton) this.findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			int tint = this.inactiveColor;
			switch (shuffleMode)
			{
				case SHUFFLE:
					tint = this.activeColor;
					break;
				default:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					break;
			}
			indicator.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's queue, redraws the icon, stores
	 * the mode and optionally shows a toast.
	 */
	private void setShuffleMode(final ShuffleMode shuffleMode, final String message)
	{
		// Switching to SHUFFLE reshuffles the local playlist; SEQUENTIAL only sets the mode.
		if (this.playlist != null)
		{
			this.playlist.shuffleMode = shuffleMode;
			if (shuffleMode == ShuffleMode.SHUFFLE)
				this.playlist.shuffle();
		}
		final Playlist queue;
		if (this.audioService != null)
			queue = this.audioService.getPlaylist();
		else
			queue = null;
		if (queue != null)
		{
			queue.shuffleMode = shuffleMode;
			// The service's queue is shuffled only when there is no local playlist or hasSameOrder
			// reports its order differs from the local one.
			if (shuffleMode == ShuffleMode.SHUFFLE
					&& (this.playlist == null || !queue.hasSameOrder(this.playlist)))
				queue.shuffle();
		}
		this.updateShuffleIcon(shuffleMode);
		// The stored PLAYLIST_MODE is read first by getShuffleMode, so the choice persists across
		// restarts and overrides the playlist's own mode.
		final SharedPreferences prefs = this.getPrefs();
		if (prefs != null)
		{
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", shuffleMode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0)
			this.showToast(message);
	}

	/**
	 * ONE_TRACK swaps to the repeat-one drawable, and ALL_TRACKS and OFF use the plain repeat
	 * drawable. The final SRC_IN filter applies the active or inactive tint.
	 */
	private void updateRepeatIcon(final RepeatMode repeatMode)
	{
		final ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			int tint = this.inactiveColor;
			switch (repeatMode)
			{
				case ALL_TRACKS:
					tint = this.activeColor;
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					break;
				case ONE_TRACK:
					tint = this.activeColor;
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					break;
				case OFF:
				default:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					break;
			}
			indicator.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to the service, then to the local playlist, redraws the icon, stores
	 * REPEAT_MODE for getRepeatMode and optionally shows a toast.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message)
	{
		if (this.audioService != null)
			this.audioService.setRepeatMode(repeatMode);
		if (this.playlist != null)
			this.playlist.repeatMode = repeatMode;
		this.updateRepeatIcon(repeatMode);
		final SharedPreferences prefs = this.getPrefs();
		if (prefs != null)
		{
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0)
			this.showToast(message);
	}

	/**
	 * The same click listener is attached to OK and Cancel, so it has to switch on the button;
	 * back or outside-touch goes to cancelListener.
	 */
	private void showPermissionDialog(final String message,
			final DialogInterface.OnClickListener listener,
			final DialogInterface.OnCancelListener cancelListener)
	{
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create().show();
	}

	/**
	 * Shows pause and hides play only when the caller asks and the service is on this playlist; in
	 * every other case play is shown.
	 */
	private void updatePlayPauseButtons(boolean show)
	{
		// A request to show pause is dropped when the service is on another playlist, so those
		// controls never offer to pause foreign playback.
		if (show && this.isPlayingThisPlaylist())
			show = true;
		else
			show = false;
		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		if (this.playButton != null)
		{
			if (show)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (this.pauseButton != null)
		{
			if (show)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * False when the cache service is unbound or the file name is null or empty; the file system
	 * is checked only after that.
	 */
	private boolean cachedFileExists(final String fileName)
	{
		return this.audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(fileName).exists();
	}

	/**
	 * True for a non-null uri that differs from lastBadHtml. A false result makes the progress
	 * dialog skip the stream lookup and show an empty result.
	 */
	private boolean isNewHtml(final String uri)
	{
		return uri != null && !uri.equals(this.lastBadHtml);
	}

	/**
	 * First step of the set-sound chain when the app may not modify system settings. OK opens the
	 * system write-settings screen for this package, and onActivityResult continues to
	 * requestSetSoundPermission with the stored pair.
	 */
	private void requestWriteSettingsPermission(final int type, final int trackIndex)
	{
		this.permissionRequestCode = type;
		this.pendingTrackIndex = trackIndex;
		this.showPermissionDialog(this.getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(final DialogInterface dialog, final int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_NEGATIVE:
								Audioplayer_1589214176_14a2024318.this.permissionRequestCode = -1;
								Audioplayer_1589214176_14a2024318.this.pendingTrackIndex = -1;
								break;
							case DialogInterface.BUTTON_POSITIVE:
								// The package: uri makes the settings screen open on this app's
								// own entry.
								final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
								Audioplayer_1589214176_14a2024318.this.startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
								break;
							default:
								Audioplayer_1589214176_14a2024318.this.permissionRequestCode = -1;
								Audioplayer_1589214176_14a2024318.this.pendingTrackIndex = -1;
								break;
						}
					}

				},
				new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(final DialogInterface dialog)
					{
						Audioplayer_1589214176_14a2024318.this.permissionRequestCode = -1;
						Audioplayer_1589214176_14a2024318.this.pendingTrackIndex = -1;
					}
				});
	}

	/**
	 * Before the service gets a freshly loaded playlist, its position is carried over. If the
	 * service's queue is neither the current local playlist nor a match for the loaded one, the
	 * method returns and the service keeps its queue.
	 */
	private void syncServicePlaylist(final Playlist loaded)
	{
		if (this.audioService != null && loaded != null)
		{
			final Playlist existingQueue = this.audioService.getPlaylist();
			if (existingQueue != null)
			{
				// When the queue is still the local playlist, only the state is copied below.
				if (!existingQueue.isEqualTo(this.playlist))
				{
					if (!existingQueue.matches(loaded))
						return;
					// The queue's current index is trusted only if the item there is the one the
					// service is playing. Otherwise the service's current item is looked up in the
					// loaded playlist by item, then by uri. For example, if the service plays an
					// item found at index 2 of the loaded list, its current index becomes 2.
					int updateIndex = existingQueue.getCurrentIndex();
					if (updateIndex == -1 || !AudioItem.areSame(
							existingQueue.getItem(updateIndex),
							this.audioService.getCurrentItem()))
					{
						final AudioItem item = this.audioService.getCurrentItem();
						if (item != null)
						{
							updateIndex = loaded.indexOf(item);
							if (updateIndex == -1)
								updateIndex = loaded.indexOfUri(item.uri);
						}
						else
							updateIndex = -1;
					}
					// An index that could not be found (-1) leaves the loaded playlist's own
					// current index alone.
					if (loaded.isValidIndex(updateIndex))
						loaded.setCurrentIndex(updateIndex);
				}
				// The loaded playlist takes on the service's playback state, so rows draw the
				// right state after the swap.
				loaded.playbackState = this.audioService.getState();
			}
			// Also reached when the service had no queue at all, so it simply takes the loaded
			// playlist.
			this.audioService.setPlaylist(loaded);
			this.audioService.startIndex = 0;
		}
	}

	private void showToast(final String message)
	{
		if (message != null && message.length() > 0)
		{
			// The toast is created lazily with empty text and then reused for every later message.
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.toast != null)
			{
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * A custom colour of -1 means the theme decides: the toolbar theme's text colour becomes the
	 * active tint, or the previous value stays if no toolbar theme is set. The inactive tint is
	 * the theme's secondary text colour, falling back to the active one.
	 */
	private void applyToolbarColor(final int customColor)
	{
		if (customColor == -1)
		{
			final int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (themeResId != 0)
				this.activeColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, themeResId));
		}
		else
			this.activeColor = customColor;
		this.inactiveColor = this.activeColor;
		// The theme is read again here, so a custom swatch colour still gets a theme-derived
		// inactive tint.
		final int themeResId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (themeResId != 0)
			this.inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, themeResId), this.activeColor);

		// Playback buttons, texts and times use the active tint, while the shuffle and repeat
		// icons start inactive until updateShuffleIcon or updateRepeatIcon run.
		final ImageView playIcon = (ImageView) this.findViewById(R.id.play);
		if (playIcon != null)
			playIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		final ImageView pauseIcon = (ImageView) this.findViewById(R.id.pause);
		if (pauseIcon != null)
			pauseIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		final TextView trackTitle = (TextView) this.findViewById(R.id.track_title);
		if (trackTitle != null)
			trackTitle.setTextColor(this.activeColor);
		final TextView currentTime = (TextView) this.findViewById(R.id.time_current);
		if (currentTime != null)
			currentTime.setTextColor(this.activeColor);
		final ImageView prevIcon = (ImageView) this.findViewById(R.id.prev);
		if (prevIcon != null)
			prevIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		final ImageView nextIcon = (ImageView) this.findViewById(R.id.next);
		if (nextIcon != null)
			nextIcon.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		final ImageView shuffleIcon = (ImageView) this.findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null)
			shuffleIcon.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
		final ImageView repeatIcon = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (repeatIcon != null)
			repeatIcon.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
		final TextView totalTime = (TextView) this.findViewById(R.id.time_total);
		if (totalTime != null)
			totalTime.setTextColor(this.activeColor);
	}

	/**
	 * Final step of the set-sound chain. It requires mounted external storage, a playlist and a
	 * valid item; live streams are refused, and ringtones are refused on devices without phone
	 * service. Then SetRingtoneService receives the item, the playlist folder and the
	 * RingtoneManager type.
	 */
	private void startSetSoundService(final int trackIndex, final int type)
	{
		// Each refusal below shows a long toast and starts no service.
		if (isExternalStorageMounted())
		{
			if (this.playlist != null)
			{
				AudioItem item = null;
				if (this.playlist.isValidIndex(trackIndex))
					item = this.playlist.getItem(trackIndex);
				// A track index outside the playlist leaves item null and gives the "could not get
				// selected item" toast.
				if (item != null)
				{
					// Do not proceed if item is live stream
					if (item.type.isLiveStream())
					{
						Toast.makeText(this,
								this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
						return;
					}
					else if (!this.hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
					{
						// Ringtones need telephony; notification and alarm sounds do not.
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}

					// SetRingtoneService reports back with RINGTONE_SET or ERROR broadcasts, for
					// which SetRingtoneReceiver is registered.
					final Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
					intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", type);
					this.startService(intent);
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this,
					this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Gives "audio_event".
	 */
	private static String getEventName()
	{
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return this.getString(R.string.Audioplayer_1589214176_14a2024318_activity_title);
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
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	/**
	 * Delegates to the static resolver with the "material" style name.
	 */
	@Override
	protected boolean isParentReachable()
	{
		return parentResolver.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Resumes after the system write-settings screen. If access is now granted and a request is
	 * pending, it moves on to the storage step; otherwise the pending pair is dropped.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		switch (requestCode)
		{
			case WRITE_SETTINGS_REQUEST_CODE:
				// The result code from the settings screen is not used; canWriteSettings asks the
				// system directly.
				if (this.canWriteSettings())
				{
					if (this.permissionRequestCode != -1 && this.pendingTrackIndex != -1)
						this.requestSetSoundPermission(this.permissionRequestCode, this.pendingTrackIndex);
				}
				else
				{
					this.permissionRequestCode = -1;
					this.pendingTrackIndex = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Handles the control bar. Prev and next are sent to the service only while it plays this
	 * playlist; otherwise they just move the local playlist's cursor and redraw. Play hands the
	 * playlist to the service, while shuffle toggles and repeat cycles its mode.
	 */
	@Override
	public void onClick(final View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
				case R.id.prev:
					// The service's own previous and next actions are used, so its shuffle and
					// repeat rules decide the track.
					if (this.isPlayingThisPlaylist())
						this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService
								.getClass()));
					else if (this.playlist != null)
					{
						this.playlist.previous();
						final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					break;
				case R.id.next:
					if (this.isPlayingThisPlaylist())
						this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService
								.getClass()));
					else if (this.playlist != null)
					{
						this.playlist.advance(Playlist.AdvanceReason.MANUAL);
						final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					break;
				case R.id.play:
					// Play hands the whole playlist over and starts at the local current index, or
					// at 0 with no playlist; PLAYER_TYPE 0 is passed on the intent.
					if (this.audioService != null)
					{
						this.audioService.setPlaylist(this.playlist);
						this.audioService.startIndex = 0;
						final Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this,
								this.audioService.getClass());
						serviceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX",
								this.playlist != null ? this.playlist.getCurrentIndex() : 0);
						serviceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
						this.startService(serviceIntent);

						getEventName();
						this.getActivityTitleForAnalytics();
					}
					break;
				case R.id.pause:
					if (this.audioService != null)
						this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService
								.getClass()));
					break;
				case R.id.stop:
					if (this.audioService != null)
						this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService
								.getClass()));
					break;
				// Shuffle toggles between the two modes and announces the new one in a toast.
				case R.id.indicator_shuffle:
					if (this.getShuffleMode() == ShuffleMode.SEQUENTIAL)
						this.setShuffleMode(ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
					else
						this.setShuffleMode(ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
					break;
				case R.id.indicator_repeat:
					// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
					final RepeatMode repeatMode = this.getRepeatMode();
					switch (repeatMode)
					{
						case ALL_TRACKS:
							this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
							break;
						case OFF:
							this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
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

	/**
	 * The group id picks the action and the item id is the track index that
	 * onCreateItemContextMenu assigned. An id of -1 and unknown groups go to super; handled groups
	 * return true even when a guard stopped the action.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		final int pos = item.getItemId();
		if (pos != -1)
		{
			Intent serviceIntent;
			switch (item.getGroupId())
			{
				case CONTEXT_RINGTONE_GROUP_ID:
					// Ringtone, notification and alarm all follow the same chain: write-settings
					// access first, then storage permission, then startSetSoundService.
					if (this.ringtoneMenuEnabled)
					{
						if (this.canWriteSettings())
							// Write settings allowed, check storage permission next
							this.requestSetSoundPermission(CONTEXT_RINGTONE_GROUP_ID, pos);
						else
							// Request write settings access permission
							this.requestWriteSettingsPermission(CONTEXT_RINGTONE_GROUP_ID, pos);
					}
					break;
				case CONTEXT_NOTIFICATION_SOUND_GROUP_ID:
					if (this.notificationMenuEnabled)
					{
						if (this.canWriteSettings())
							// Write settings allowed, check storage permission next
							this.requestSetSoundPermission(CONTEXT_NOTIFICATION_SOUND_GROUP_ID, pos);
						else
							// Request write settings access permission
							this.requestWriteSettingsPermission(CONTEXT_NOTIFICATION_SOUND_GROUP_ID, pos);
					}
					break;
				case CONTEXT_ALARM_SOUND_GROUP_ID:
					if (this.alarmMenuEnabled)
					{
						if (this.canWriteSettings())
							// Write settings allowed, check storage permission next
							this.requestSetSoundPermission(CONTEXT_ALARM_SOUND_GROUP_ID, pos);
						else
							// Request write settings access permission
							this.requestWriteSettingsPermission(CONTEXT_ALARM_SOUND_GROUP_ID, pos);
					}
					break;
				// Share sends the row's now-playing text through a chooser-less ACTION_SEND, or
				// the app label if the text comes out empty.
				case CONTEXT_SHARE_GROUP_ID:
					if (this.shareMenuEnabled)
					{
						if (this.playlist != null)
						{
							final AudioItem shareItem = this.playlist.getItem(pos);
							if (shareItem != null)
							{
								String nowPlaying = this.buildNowPlayingText(shareItem);
								if (nowPlaying.length() == 0)
									nowPlaying = this.getString(R.string.listening_to,
											AppColors.getLabel(this, this.appLabelResId));
								serviceIntent = new Intent(Intent.ACTION_SEND);
								serviceIntent.setType("text/plain");
								serviceIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else
							{
								serviceIntent = null;
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							serviceIntent = null;
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (serviceIntent != null)
							this.startActivity(serviceIntent);
					}
					break;
				// Caching only accepts cacheable, non-live items. Without a bound cache service
				// the download is started by intent with AUTOPLAY false; otherwise it is asked
				// directly.
				case CONTEXT_CACHE_GROUP_ID:
					if (this.playlist != null)
					{
						final AudioItem cacheItem = this.playlist.getItem(pos);
						if (cacheItem != null && cacheItem.isCacheable()
								&& !cacheItem.type.isLiveStream())
							if (this.audioCacheService == null)
							{
								// The application context is used, so the started service does not
								// depend on this activity.
								final Intent cacheServiceIntent = new Intent(
										"com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(), AudioCacheService.class);
								cacheServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", cacheItem.uri);
								cacheServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
								this.startService(cacheServiceIntent);
							}
							else
								this.audioCacheService.downloadFile(cacheItem.uri);
					}
					break;
				// Download-and-play builds a PendingIntent that will send PLAY for this track to
				// AudioService when the download ends. It carries the playlist id, the manager's
				// action prefix, the title and a wrapped load intent for the saved playlist file.
				case CONTEXT_DOWNLOAD_GROUP_ID:
					if (this.playlist != null)
					{
						final AudioItem downloadItem = this.playlist.getItem(pos);
						if (downloadItem != null && downloadItem.isCacheable()
								&& !downloadItem.type.isLiveStream())
						{
							Intent downloadServiceIntent;
							// Each PendingIntent gets its own request code from RequestCodes.
							// PendingIntents are matched on request code and intent, not on
							// extras, and without FLAG_UPDATE_CURRENT an existing match comes back
							// with its old extras, so a reused code could deliver an earlier track
							// index.
							final int downloadRequestCode = RequestCodes.next();
							final Playlist downloadPlaylist = this.playlist;
							final String downloadTitle = downloadItem.title;
							// TRACK_INDEX is the row index at menu time, so it refers to this
							// playlist's order as it was then.
							final Intent downloadAutoPlayIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY",
									null, this, AudioService.class);
							downloadAutoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", pos);
							downloadAutoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
							if (downloadPlaylist != null)
								downloadAutoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID",
										downloadPlaylist.id);
							downloadAutoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
									Audioplayer_1589214176_14a2024318_PlaylistManager.getActionPrefix());
							if (downloadTitle != null && !downloadTitle.isEmpty())
								downloadAutoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", downloadTitle);

							final Intent downloadLoadIntent = Audioplayer_1589214176_14a2024318_PlaylistManager.createLoadIntent(this,
									"Audioplayer_1589214176_14a2024318_playlist.json");
							// The load intent gets its own request code as well, so it cannot
							// match the play PendingIntent or an earlier one.
							final PendingIntent downloadLoadWrapper = PendingIntent.getService(this,
									RequestCodes.next(), downloadLoadIntent, PendingIntent.FLAG_IMMUTABLE);
							downloadAutoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
									downloadLoadWrapper);
							// FLAG_IMMUTABLE stops the receiving service from filling in or
							// changing the extras.
							final PendingIntent downloadResult = PendingIntent.getService(this, downloadRequestCode, downloadAutoPlayIntent,
									PendingIntent.FLAG_IMMUTABLE);
							if (downloadResult != null)
							{
								// A bound cache service takes the PendingIntent directly, with the
								// false and true arguments. Otherwise it is passed by intent with
								// AUTOPLAY set to true.
								if (this.audioCacheService != null)
									this.audioCacheService.downloadWithOptions(downloadItem.uri, false, true,
											downloadResult);
								else
								{
									downloadServiceIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
											null, this.getApplicationContext(), AudioCacheService.class);
									downloadServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", downloadItem.uri);
									downloadServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
									downloadServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT",
											downloadResult);
									this.startService(downloadServiceIntent);
								}
								getEventName();
								this.getActivityTitleForAnalytics();
							}
							else
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
					break;
				// Uncaching deletes the cached file by uri, through the bound service or, if it is
				// not bound, through a DELETE intent.
				case CONTEXT_UNCACHE_GROUP_ID:
					if (this.playlist != null)
					{
						final AudioItem uncacheItem = this.playlist.getItem(pos);
						if (uncacheItem != null)
							if (this.audioCacheService == null)
							{
								final Intent uncacheServiceIntent = new Intent(
										"com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null,
										this.getApplicationContext(), AudioCacheService.class);
								uncacheServiceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", uncacheItem.uri);
								this.startService(uncacheServiceIntent);
							}
							else
								this.audioCacheService.deleteCachedFile(uncacheItem.uri);
					}
					break;
				// Cancelling needs the bound service; there is no intent path for it.
				case CONTEXT_CANCEL_CACHE_GROUP_ID:
					if (this.playlist != null && this.audioCacheService != null)
					{
						final AudioItem cancelCacheItem = this.playlist.getItem(pos);
						if (cancelCacheItem != null)
							this.audioCacheService.cancelDownload(cancelCacheItem.uri);
					}
					break;
				// Both play groups behave the same and go through playTrack with the row index.
				case CONTEXT_PLAY_THIS_TRACK_GROUP_ID:
				case CONTEXT_PLAY_THIS_SONG_GROUP_ID:
					this.playTrack(pos);
					getEventName();
					this.getActivityTitleForAnalytics();
					break;
				// Pause and stop act only when the service's queue matches this playlist and the
				// index is valid. The intent carries no index, so the service pauses or stops
				// whatever it is playing.
				case CONTEXT_PAUSE_TRACK_GROUP_ID:
					if (this.audioService != null && this.playlist != null)
					{
						// matches is asked of the local playlist with the service's queue, which
						// may be null.
						boolean canPause = this.playlist.matches(this.audioService.getPlaylist())
								&& this.playlist.isValidIndex(pos);
						if (canPause)
						{
							this.audioService.startIndex = 0;
							this.audioService.setAutoStart(false);
							serviceIntent = new Intent(this.audioService.getPauseAction(), null, this,
									this.audioService.getClass());
							this.startService(serviceIntent);
						}
					}
					break;
				case CONTEXT_STOP_TRACK_GROUP_ID:
					if (this.audioService != null && this.playlist != null)
					{
						boolean canStop = this.playlist.matches(this.audioService.getPlaylist())
								&& this.playlist.isValidIndex(pos);
						if (canStop)
						{
							this.audioService.startIndex = 0;
							this.audioService.setAutoStart(false);
							serviceIntent = new Intent(this.audioService.getStopAction(), null, this,
									this.audioService.getClass());
							this.startService(serviceIntent);
						}
					}
					break;
				// Reset puts a saved position back to zero. When this playlist is in the service
				// it also seeks the current track to 0. In both branches, a bound cache service
				// gets setItemInt(uri, 0), and the rows are redrawn only if something was done.
				case CONTEXT_RESET_TRACK_GROUP_ID:
					if (this.audioService != null && this.playlist != null)
					{
						boolean changed = false;
						boolean canReset = this.playlist.matches(this.audioService.getPlaylist())
								&& this.playlist.isValidIndex(pos);
						if (canReset)
						{
							this.audioService.startIndex = 0;
							this.audioService.setAutoStart(false);
							this.audioService.seekTo(0);
							if (this.audioCacheService != null)
								this.audioCacheService.setItemInt(this.playlist.getUri(pos), 0);
							changed = true;
						}
						else if (this.audioCacheService != null)
						{
							this.audioCacheService.setItemInt(this.playlist.getUri(pos), 0);
							changed = true;
						}
						if (changed)
						{
							final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				// Info only records the item and shows the progress dialog; onPrepareDialog starts
				// the matching lookup.
				case CONTEXT_GET_INFO_GROUP_ID:
					if (this.playlist != null)
					{
						final AudioItem infoItem = this.playlist.getItem(pos);
						if (infoItem != null)
						{
							this.pendingInfoItem = infoItem;
							this.showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		// Reached for a menu item id of -1, which no row entry uses.
		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the controls, wires the buttons and list, restores dialog and refresh state, and
	 * then either asks the playlist manager for the playlist or builds it from resources.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
		this.setToolbarTitle(R.string.Audioplayer_1589214176_14a2024318_activity_title);

		// The stub is swapped for the music_controls layout. With NO_ID as the inflated id, the
		// inflated view keeps the id of the layout's own root.
		final ViewStub musicControlsStub = (ViewStub) this.findViewById(R.id.music_controls);
		if (musicControlsStub != null)
		{
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			if (musicControlsStub.inflate() == null)
				musicControlsStub.setVisibility(View.GONE);
		}

		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);

		final ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		final ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		final ImageButton shuffleButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);

		final ImageButton repeatButton = (ImageButton) this.findViewById(R.id.indicator_repeat);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);

		// The recycler must exist in audio_main, since it is used without a null check here and in
		// many later places.
		this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);
		// The default label is picked only if nothing set one earlier.
		if (this.appLabelResId == -1)
			this.appLabelResId = AppColors.getDefault(this);

		// A lookup or info dialog that survived recreation makes the playlist load with a maximum
		// age of 0 instead of a day.
		boolean wasGettingTrackInfo = false;
		if (savedInstanceState != null)
		{
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// These keys must stay identical to the ones written in onSaveInstanceState, or state
			// is silently lost.
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			wasGettingTrackInfo = this.pendingInfoItem != null;
			this.infoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.infoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.infoYear = savedInstanceState.getString("TrackInfoYear");
			this.infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.infoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			// The saved title is shown at once, before the service reconnects.
			if (this.statusText != null)
				this.setTrackTitle(this.statusText);
			this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		final Intent startIntent = this.getIntent();
		// AutoPlayTrack is only read on a fresh start, so a rotation does not replay the track.
		if (startIntent != null && savedInstanceState == null)
		{
			this.autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
			startIntent.getBooleanExtra("fromNotification", false);
		}
		this.autoPlayFirst = false;

		// While the manager is already loading or expanding, its broadcast will deliver the
		// playlist; only the flags are set here, and an expansion under way shows the refresh
		// progress.
		if (!Audioplayer_1589214176_14a2024318_PlaylistManager.isLoadingOrExpanding(this))
		{
			// When isExpandable reports true, the playlist is loaded through the playlist manager
			// service and arrives by broadcast. Otherwise it is built here from the resource
			// arrays.
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589214176_14a2024318_track_types,
					R.array.Audioplayer_1589214176_14a2024318_track_files);
			if (this.playlistExpandable)
			{
				this.needRefreshAction = true;
				// Manager-driven playlists keep the refresh action and load the saved copy, with
				// one-day freshness (86,400,000 ms) unless track info was in progress.
				this.loadPlaylist(!this.showingTrackInfo && !wasGettingTrackInfo ? 86400000L
						: 0L);
			}
			else
			{
				// Static playlists are built here with the same key and id that expandPlaylist
				// uses, and with the stored shuffle and repeat modes, then shown at once.
				final Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
				playlistBuilder.key = "Audioplayer_1589214176_14a2024318/playlist_16";
				final Playlist.PlaylistExpander tracksBuilder = playlistBuilder
						.fromResources(this, R.array.Audioplayer_1589214176_14a2024318_track_files,
								R.array.Audioplayer_1589214176_14a2024318_track_titles,
								R.array.Audioplayer_1589214176_14a2024318_track_descriptions,
								R.array.Audioplayer_1589214176_14a2024318_track_types);
				tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				tracksBuilder.shuffleMode = this.getShuffleMode();
				tracksBuilder.repeatMode = this.getRepeatMode();
				tracksBuilder.id = this.getClass().getName();
				this.playlist = tracksBuilder.build();
				this.refreshList();
			}
		}
		else
		{
			// After recreation the saved flags already hold; only a fresh start computes them.
			if (savedInstanceState == null)
			{
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589214176_14a2024318_track_types,
						R.array.Audioplayer_1589214176_14a2024318_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audioplayer_1589214176_14a2024318_PlaylistManager.isExpanding(this))
				this.showRefreshAction();
		}

		// Volume keys on this screen adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));

		final Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			this.lastRotation = display.getRotation();

		// -1 takes the active and inactive tints from the toolbar theme until a swatch colour
		// arrives.
		this.applyToolbarColor(-1);
	}

	/**
	 * Each dialog is built once per id and reused until removeDialog. The progress dialog is
	 * removed after every lookup, so each new request rebuilds it and runs onPrepareDialog again.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog ret;
		switch (id)
		{
			case DIALOG_TRACK_INFO:
				// The inflated view is kept, because onPrepareDialog fills it and
				// onSaveInstanceState reads its scroll.
				this.infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				ret = new AlertDialog.Builder(this)
						.setTitle(R.string.audio_context_menu_track_info)
						.setView(this.infoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public final void onClick(final DialogInterface dialog, final int which)
							{
								Audioplayer_1589214176_14a2024318.this.showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public final void onCancel(final DialogInterface dialog)
							{
								Audioplayer_1589214176_14a2024318.this.showingTrackInfo = false;
							}
						})
						.create();
				break;
			// An indeterminate spinner stays up until showTrackInfo or a cancel removes it.
			case DIALOG_GETTING_TRACK_INFO:
				final ProgressDialog pd = new ProgressDialog(this);
				ret = pd;
				pd.setMessage(this.getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(final DialogInterface dialog)
					{
						// Cancelling interrupts the background task and clears the pending item so
						// no result reopens the dialog.
						if (Audioplayer_1589214176_14a2024318.this.infoTask != null)
						{
							Audioplayer_1589214176_14a2024318.this.infoTask.cancel(true);
							Audioplayer_1589214176_14a2024318.this.infoTask = null;
							Audioplayer_1589214176_14a2024318.this.pendingInfoItem = null;
							Audioplayer_1589214176_14a2024318.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				break;
			default:
				ret = super.onCreateDialog(id);
				break;
		}
		return ret;
	}

	/**
	 * Share shows as an action only when shareInActionBar is set; otherwise it is removed. The
	 * refresh item stays only for manager-driven playlists, and progress requested before this
	 * point starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareInActionBar)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		if (this.needRefreshAction)
		{
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenReady)
				this.showRefreshAction();
		}
		else
		{
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
	}

	/**
	 * The running lookup is cancelled and the service reference dropped; unbinding already
	 * happened in onStop.
	 */
	@Override
	public void onDestroy()
	{
		if (this.infoTask != null)
		{
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingInfoItem = null;
		this.audioService = null;

		super.onDestroy();
	}

	/**
	 * Items that set found are consumed here. The shuffle items leave found false, so super also
	 * sees them, and repeat items are consumed only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean found = false;
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				found = true;
				break;
			case R.id.shuffle_mode_off:
				this.setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				this.setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.repeat_mode_off:
				if (this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.OFF, null);
					found = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					found = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null)
				{
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					found = true;
				}
				break;
			// Refresh saves the scroll position first, so the rebuilt list can return to it, then
			// asks the manager to expand again.
			case R.id.refresh:
				this.saveListPosition();
				this.expandPlaylist();
				getEventName();
				this.getActivityTitleForAnalytics();
				found = true;
				break;
			// Share prefers the service's now-playing text (unless it is the no_track placeholder)
			// plus the uri for remote items. Without a service track it uses the local current
			// item, and finally the app label.
			case R.id.share:
				Intent serviceIntent;
				String nowPlaying = "";
				if (this.audioService != null && this.audioService.hasTrack())
				{
					final String title = this.audioService.getNowPlayingText();
					if (title != null && title.length() > 0
							&& !title.equals(this.getString(R.string.no_track)))
						nowPlaying = this.getString(R.string.listening_to, title);
					final AudioItem current = this.audioService.getCurrentItem();
					if (current != null && current.isRemote())
					{
						if (nowPlaying.length() > 0)
							nowPlaying += " ";
						nowPlaying += current.uri;
					}
				}
				else if (this.playlist != null
						&& this.playlist.getCurrentIndex() != -1)
					nowPlaying = this.buildNowPlayingText(this.playlist.getCurrentItem());
				// Both earlier sources can leave the text empty, for example when the service
				// reports only the placeholder.
				if (nowPlaying.length() == 0)
					nowPlaying = this.getString(R.string.listening_to,
							AppColors.getLabel(this, this.appLabelResId));
				serviceIntent = new Intent(Intent.ACTION_SEND);
				serviceIntent.setType("text/plain");
				serviceIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
				this.startActivity(serviceIntent);
				found = true;
				break;
			case R.id.stop:
				if (this.audioService != null)
				{
					serviceIntent = new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass());
					this.startService(serviceIntent);
				}
				found = true;
				break;
		}
		if (found)
			return true;
		else
			return super.onOptionsItemSelected(item);
	}

	/**
	 * The scroll position and playback state are stored on every pause, so refreshList can restore
	 * the list.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		this.saveListPosition();
		this.retaining = false;
	}

	/**
	 * For the info dialog, every section appears only when its text is non-empty, and the title
	 * falls back to track_has_no_title. For the progress dialog, this is where the lookup starts.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case DIALOG_TRACK_INFO:
				// Nothing is filled when the dialog is not marked as showing, so a stale dialog
				// keeps its old text.
				if (this.showingTrackInfo && this.infoView != null)
				{
					final TextView titleText = (TextView) this.infoView.findViewById(R.id.title_text);
					if (titleText != null)
						titleText.setText(this.infoTitle != null && this.infoTitle.length() > 0 ? this.infoTitle
								: this.getString(R.string.track_has_no_title));
					final View artistHead = this.infoView.findViewById(R.id.artist_heading);
					final View artistLn = this.infoView.findViewById(R.id.artist_line);
					final TextView artistText = (TextView) this.infoView.findViewById(R.id.artist_text);
					if (this.infoArtist != null && this.infoArtist.length() > 0)
					{
						if (artistHead != null)
							artistHead.setVisibility(View.VISIBLE);
						if (artistLn != null)
							artistLn.setVisibility(View.VISIBLE);
						if (artistText != null)
						{
							artistText.setText(this.infoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHead != null)
							artistHead.setVisibility(View.GONE);
						if (artistLn != null)
							artistLn.setVisibility(View.GONE);
						if (artistText != null)
							artistText.setVisibility(View.GONE);
					}
					final View albumHead = this.infoView.findViewById(R.id.album_heading);
					final View albumLn = this.infoView.findViewById(R.id.album_line);
					final TextView albumText = (TextView) this.infoView.findViewById(R.id.album_text);
					if (this.infoAlbum != null && this.infoAlbum.length() > 0)
					{
						if (albumHead != null)
							albumHead.setVisibility(View.VISIBLE);
						if (albumLn != null)
							albumLn.setVisibility(View.VISIBLE);
						if (albumText != null)
						{
							albumText.setText(this.infoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHead != null)
							albumHead.setVisibility(View.GONE);
						if (albumLn != null)
							albumLn.setVisibility(View.GONE);
						if (albumText != null)
							albumText.setVisibility(View.GONE);
					}
					final View yearHead = this.infoView.findViewById(R.id.year_heading);
					final View yearLn = this.infoView.findViewById(R.id.year_line);
					final TextView yearText = (TextView) this.infoView.findViewById(R.id.year_text);
					if (this.infoYear != null && this.infoYear.length() > 0)
					{
						if (yearHead != null)
							yearHead.setVisibility(View.VISIBLE);
						if (yearLn != null)
							yearLn.setVisibility(View.VISIBLE);
						if (yearText != null)
						{
							yearText.setText(this.infoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHead != null)
							yearHead.setVisibility(View.GONE);
						if (yearLn != null)
							yearLn.setVisibility(View.GONE);
						if (yearText != null)
							yearText.setVisibility(View.GONE);
					}
					final View shoutcastHead = this.infoView.findViewById(R.id.shoutcast_heading);
					final View shoutcastLn = this.infoView.findViewById(R.id.shoutcast_line);
					final TextView shoutcastText = (TextView) this.infoView.findViewById(R.id.shoutcast_text);
					if (this.infoShoutcast != null && this.infoShoutcast.length() > 0)
					{
						if (shoutcastHead != null)
							shoutcastHead.setVisibility(View.VISIBLE);
						if (shoutcastLn != null)
							shoutcastLn.setVisibility(View.VISIBLE);
						if (shoutcastText != null)
						{
							shoutcastText.setText(this.infoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHead != null)
							shoutcastHead.setVisibility(View.GONE);
						if (shoutcastLn != null)
							shoutcastLn.setVisibility(View.GONE);
						if (shoutcastText != null)
							shoutcastText.setVisibility(View.GONE);
					}
					final View descHead = this.infoView.findViewById(R.id.description_heading);
					final View descLn = this.infoView.findViewById(R.id.description_line);
					final TextView descText = (TextView) this.infoView.findViewById(R.id.description_text);
					if (this.infoDescription != null && this.infoDescription.length() > 0)
					{
						if (descHead != null)
							descHead.setVisibility(View.VISIBLE);
						if (descLn != null)
							descLn.setVisibility(View.VISIBLE);
						if (descText != null)
						{
							descText.setText(this.infoDescription);
							descText.setVisibility(View.VISIBLE);
							// The scroll is posted so it runs after the new text has been laid
							// out; an immediate scrollTo would be clamped to the old height.
							final ScrollView scrollView = (ScrollView) this.infoView.findViewById(R.id.scrollview);
							if (scrollView != null)
								scrollView.post(new Runnable()
								{
									@Override
									public final void run()
									{
										scrollView.scrollTo(0, Audioplayer_1589214176_14a2024318.this.infoScrollY);
									}
								});
						}
					}
					else
					{
						if (descHead != null)
							descHead.setVisibility(View.GONE);
						if (descLn != null)
							descLn.setVisibility(View.GONE);
						if (descText != null)
							descText.setVisibility(View.GONE);
					}
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Live streams use StreamInfoTask, assets use AssetInfoTask and other items use
				// RemoteInfoTask, each reporting to a listener bound to the item. Without a
				// pending item, a toast runnable is posted instead.
				if (this.pendingInfoItem != null)
				{
					final AudioItem item = this.pendingInfoItem;
					if (item.type.isLiveStream())
					{
						// A uri equal to lastBadHtml skips the network and shows an empty result
						// straight away.
						if (this.isNewHtml(item.uri))
						{
							this.pendingInfoItem = item;
							final StreamInfoTask streamTask = new StreamInfoTask(new ShowTrackInfoListener(this, item));
							this.infoTask = streamTask;
							streamTask.execute(new String[] { item.uri });
						}
						else
							this.showTrackInfo(item, TrackResult.empty());
					}
					else
					{
						this.pendingInfoItem = item;
						final InfoCallback callback = new TrackInfoCallbackListener(this, item);
						if (item.isAsset())
						{
							final AssetInfoTask assetTask = new AssetInfoTask(callback);
							this.infoTask = assetTask;
							try
							{
								// The asset path is prefixed with the playlist folder when there
								// is one; for example, folder "music" and uri "a.mp3" open
								// "music/a.mp3".
								String fileName = item.uri;
								final String folder = this.playlist != null ? this.playlist.folder : null;
								if (folder != null && !"".equals(folder))
									fileName = folder + "/" + fileName;
								// openFd runs on the main thread, and its IOException is handled
								// below.
								assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(fileName) });
							}
							catch (final IOException e)
							{
								// If the asset cannot be opened, the lookup is cleared, and on the
								// handler's thread the info dialog shows what the item itself holds.
								e.printStackTrace();
								this.infoTask = null;
								this.pendingInfoItem = null;
								if (this.handler != null)
									this.handler.post(new TrackInfoFallbackRunnable(this, item));
							}
						}
						else
						{
							// Remote items are looked up by uri in the background.
							final RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
							this.infoTask = remoteTask;
							remoteTask.execute(new String[] { item.uri });
						}
					}
				}
				else if (this.handler != null)
					this.handler.post(new Audioplayer_1589214176_14a2024318_ToastRunnable(this));
				break;
		}
	}

	/**
	 * Ticks the shuffle and repeat submenu entries that match the current modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		final MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null)
		{
			final SubMenu shuffleModeSubmenu = shuffleModeItem.getSubMenu();
			if (shuffleModeSubmenu != null)
			{
				final MenuItem subitem = shuffleModeSubmenu.findItem(this.getShuffleMode() == ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (subitem != null)
					subitem.setChecked(true);
			}
		}

		final MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null)
		{
			final SubMenu repeatModeSubmenu = repeatModeItem.getSubMenu();
			if (repeatModeSubmenu != null)
			{
				// OFF is preselected, so any mode other than ONE_TRACK or ALL_TRACKS ticks the off
				// entry.
				int subitemId = R.id.repeat_mode_off;
				switch (this.getRepeatMode())
				{
					case ONE_TRACK:
						subitemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						subitemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				final MenuItem subitem = repeatModeSubmenu.findItem(subitemId);
				if (subitem != null)
					subitem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request codes are the context-menu group ids stored in requestSetSoundPermission. Only a
	 * first result of granted continues with the stored track index.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults)
	{
		switch (requestCode)
		{
			case CONTEXT_RINGTONE_GROUP_ID:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					this.startSetSoundService(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case CONTEXT_NOTIFICATION_SOUND_GROUP_ID:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					this.startSetSoundService(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case CONTEXT_ALARM_SOUND_GROUP_ID:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					this.startSetSoundService(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending pair is cleared whatever the outcome, including for codes handled by super.
		this.permissionRequestCode = -1;
		this.pendingTrackIndex = -1;
	}

	/**
	 * Returning to a manager-driven screen refreshes the ad. It re-expands if the manager reports
	 * EXPANDED, or reloads a copy no older than one day if it reports SAVED.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (this.playlistExpandable)
		{
			AdManager.refresh();
			final PlaylistStatus status = Audioplayer_1589214176_14a2024318_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				this.expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				this.loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Marks that the instance is being kept across a configuration change; onPause clears the
	 * mark.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		this.retaining = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back. The info dialog's scroll is captured from the live
	 * view only while that dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (this.pendingInfoItem != null)
			outState.putParcelable("GettingTrackInfo", this.pendingInfoItem);

		outState.putString("LastBad7Html", this.lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.infoView != null)
		{
			final View scrollView = this.infoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				this.infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.infoTitle);
		outState.putString("TrackInfoAlbum", this.infoAlbum);
		outState.putString("TrackInfoArtist", this.infoArtist);
		outState.putString("TrackInfoYear", this.infoYear);
		outState.putString("TrackInfoShoutcast", this.infoShoutcast);
		outState.putString("TrackInfoDescription", this.infoDescription);

		outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		outState.putString("StatusText", this.statusText);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The preference is read on every start; the intents below still pass PLAYER_TYPE 0.
		this.playerType = PodcastPreferences.getPlayerType(this);

		// The START action intent with BIND_AUTO_CREATE creates the service if needed, and
		// bindRequested blocks a second bind until onStop.
		if (!this.serviceBound && !this.bindRequested)
		{
			this.bindRequested = true;
			final Intent serviceIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this,
					AudioService.class);
			serviceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
			this.bindService(serviceIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound beside AudioService, and unbound with it in onStop.
		this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// nulls the field, so each start registers it exactly once.
		if (this.audioServiceReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new AudioServiceReceiver();
			if (this.audioServiceReceiver != null)
				this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
		}

		if (this.setRingtoneReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new SetRingtoneReceiver();
			if (this.setRingtoneReceiver != null)
				this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
		}

		if (this.audioCacheServiceReceiver == null)
		{
			final IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			this.localBroadcastManager.registerReceiver(this.audioCacheServiceReceiver, filter);
		}

		if (this.playlistManagerReceiver == null)
		{
			final IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new PlaylistManagerReceiver();
			if (this.playlistManagerReceiver != null)
				this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
		}

		// Updates the controls from whatever state is known now; the service connection refreshes
		// them again when it arrives.
		this.refreshPlaybackUi();
	}

	/**
	 * Saves a manager-driven playlist unless the manager is busy, cancels the sync, unbinds both
	 * services, unregisters the receivers and drops cached views.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		// A save is skipped while the manager is saving or expanding, since it will write the file
		// itself.
		if (this.playlistExpandable && !Audioplayer_1589214176_14a2024318_PlaylistManager.isSavingOrExpanding(this))
			this.savePlaylist();

		if (this.cacheSyncTask != null)
		{
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}
		if (this.serviceBound || this.bindRequested)
		{
			this.unbindService(this.playerConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		// The cache service is unbound without a check, matching the unconditional bind in
		// onStart.
		this.unbindService(this.cacheConnection);
		this.cacheBound = false;
		this.audioCacheService = null;
		if (this.audioServiceReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		if (this.audioCacheServiceReceiver != null)
		{
			this.localBroadcastManager.unregisterReceiver(this.audioCacheServiceReceiver);
			this.audioCacheServiceReceiver = null;
		}
		this.stopBlinking();
		// Nulling trackTitleView makes the next refreshPlaybackUi rewrite the title, and nulling
		// seekBar ends the progress runnable's reposting.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshAction();
	}

	@Override
	protected void onToolbarSwatchReady(final int primaryColor, final int textColor)
	{
		// -1 means the swatch has no primary colour, so the controls keep their background.
		if (primaryColor != -1)
		{
			this.toolbarColor = primaryColor;
			final LinearLayout musicControls = (LinearLayout) this.findViewById(R.id.music_controls);
			if (musicControls != null)
				musicControls.setBackgroundColor(this.toolbarColor);
		}
		// The swatch's text colour becomes the active tint; -1 falls back to the theme.
		this.applyToolbarColor(textColor);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Installs or updates the adapter, restores the scroll, runs a pending auto-play, and tries
	 * the cache sync.
	 */
	private void refreshList()
	{
		if (this.recyclerView == null)
			return;
		// The adapter is created once; later playlists are swapped in with setPlaylist.
		if (this.recyclerView.getAdapter() == null)
		{
			final PlaylistAdapter adapter = new PlaylistAdapter(this,
					this, this, this.playlist, R.layout.audio_list_row_audioplayer_1589214176_14a2024318);
			this.recyclerView.setAdapter(adapter);
		}
		else
		{
			final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(this.playlist);
		}
		this.restoreListPosition();

		// Auto-play happens only when the service is stopped, or paused on another playlist, so
		// returning to this screen does not restart playback already under way. The request is
		// cleared either way.
		if (this.playlist != null && this.audioService != null)
			if (this.autoPlayTrack >= 0)
			{
				boolean same = this.playlist.matches(this.audioService.getPlaylist());
				if (this.audioService.isStopped()
						|| (this.audioService.isPaused() && !same))
					this.playTrack(this.autoPlayTrack);
				this.autoPlayTrack = -1;
				this.autoPlayFirst = false;
			}
			else if (this.autoPlayFirst)
			{
				boolean same = this.playlist.matches(this.audioService.getPlaylist());
				if (this.audioService.isStopped()
						|| (this.audioService.isPaused() && !same))
					this.playTrack(0);
				this.autoPlayFirst = false;
			}

		// The sync may start here if both services connected before the playlist arrived.
		this.startCacheSync();
	}

	/**
	 * Once both services are connected and a playlist is there, the cache entries are reconciled
	 * with it, once per start of the screen.
	 */
	private void startCacheSync()
	{
		if (this.cacheSyncTask == null && this.audioService != null && this.audioCacheService != null
				&& this.playlist != null)
		{
			this.cacheSyncTask = new CacheSyncTask();
			this.cacheSyncTask.activity = this;
			this.cacheSyncTask.execute();
		}
	}

	@Override
	protected void setContentView()
	{
		this.setContentView(R.layout.audio_main);
	}

	/**
	 * Holds the shared shuffle and repeat preferences, under a fixed name that is not tied to this
	 * class.
	 */
	private SharedPreferences getPrefs()
	{
		return this.getSharedPreferences(
				"com.ixlerel.dev529041.app730842.AudioActivity",
				MODE_PRIVATE);
	}

	/**
	 * The stored mode is used first; the playlist, then the service, then OFF are consulted only
	 * when no preferences object comes back.
	 */
	private RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = this.loadSavedRepeatMode();
		if (repeatMode == null)
			if (this.playlist != null)
				repeatMode = this.playlist.repeatMode;
			else if (this.audioService != null)
				repeatMode = this.audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		return repeatMode;
	}

	private ShuffleMode getShuffleMode()
	{
		ShuffleMode shuffleMode = this.loadSavedShuffleMode();
		if (shuffleMode == null)
			if (this.playlist != null)
				shuffleMode = this.playlist.shuffleMode;
			else if (this.audioService != null)
				shuffleMode = this.audioService.getShuffleMode();
			else
				shuffleMode = ShuffleMode.SEQUENTIAL;
		return shuffleMode;
	}

	/**
	 * Reads REPEAT_MODE with OFF as default. RepeatMode.valueOf throws IllegalArgumentException
	 * for a stored string that names no constant.
	 */
	private RepeatMode loadSavedRepeatMode()
	{
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = this.getPrefs();
		if (prefs != null)
		{
			final String saved = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(saved);
		}
		return repeatMode;
	}

	private ShuffleMode loadSavedShuffleMode()
	{
		ShuffleMode shuffleMode = null;
		final SharedPreferences prefs = this.getPrefs();
		if (prefs != null)
		{
			final String saved = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
			shuffleMode = ShuffleMode.valueOf(saved);
		}
		return shuffleMode;
	}

	/**
	 * Uses the activity's own preferences, separate from getPrefs, so each screen keeps its own
	 * scroll position.
	 */
	private void restoreListPosition()
	{
		final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			final int listIndex = prefs.getInt("listIndex", 0);
			if (this.layoutManager != null)
				this.layoutManager.scrollToPosition(listIndex);
		}
	}

	private void saveListPosition()
	{
		if (this.layoutManager != null)
		{
			// -1 means no row is fully visible, and 0 is saved instead.
			int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1)
				listIndex = 0;
			final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				final SharedPreferences.Editor prefsEdit = prefs.edit();
				if (prefsEdit != null)
				{
					prefsEdit.putInt("listIndex", listIndex);
					if (this.playlist != null)
					{
						// The playlist's playback state and current index are stored along with
						// the scroll.
						prefsEdit.putString("playerState", this.playlist.playbackState.name());
						prefsEdit.putInt("currentTrack", this.playlist.getCurrentIndex());
					}
					prefsEdit.commit();
				}
			}
		}
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays and save the
	 * result afterwards. The refresh progress stays up until the EXPANDED broadcast or an
	 * ERROR_EXPANDING status hides it.
	 */
	private void expandPlaylist()
	{
		final Intent serviceIntent = new Intent(
				"com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audioplayer_1589214176_14a2024318_PlaylistManager.class);

		// An empty playlist with the same key, id and stored modes as onCreate's build is handed
		// over first, so the expansion keeps those settings.
		final Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.key = "Audioplayer_1589214176_14a2024318/playlist_16";
		playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistExpander.shuffleMode = this.getShuffleMode();
		playlistExpander.repeatMode = this.getRepeatMode();
		playlistExpander.id = this.getClass().getName();
		Audioplayer_1589214176_14a2024318_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

		serviceIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1589214176_14a2024318_track_files);
		serviceIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1589214176_14a2024318_track_titles);
		serviceIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1589214176_14a2024318_track_descriptions);
		serviceIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1589214176_14a2024318_track_types);
		serviceIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
				"Audioplayer_1589214176_14a2024318_playlist.json");
		serviceIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		this.startService(serviceIntent);

		this.showRefreshAction();
	}

	/**
	 * Hands the current playlist to the manager and asks it to write the JSON file that
	 * loadPlaylist reads; PLAYLIST_SAVED returns with no action taken.
	 */
	private void savePlaylist()
	{
		final Intent serviceIntent = new Intent(
				"com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.action.SAVE", null, this,
				Audioplayer_1589214176_14a2024318_PlaylistManager.class);
		serviceIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
				"Audioplayer_1589214176_14a2024318_playlist.json");
		Audioplayer_1589214176_14a2024318_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(serviceIntent);
	}

	/**
	 * True only when the service is bound and its queue matches the local playlist; it gates
	 * controls, broadcasts and the play/pause buttons.
	 */
	private boolean isPlayingThisPlaylist()
	{
		return this.audioService != null && this.playlist != null
				&& this.playlist.matches(this.audioService.getPlaylist());
	}

	/**
	 * Before Android 6.0 (API 23), modifying system settings needs no runtime grant, so the chain
	 * skips that step.
	 */
	private boolean canWriteSettings()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			return Settings.System.canWrite(this);
		else
			return true;
	}

	private boolean hasPhoneService()
	{
		// Just assume has phone service if
		// telephony manager can't be found
		final TelephonyManager telMan = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// A device with no telephony manager is treated as having phone service.
		return telMan == null || telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted()
	{
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			return true;
		else
			return false;
	}

	/**
	 * Without a menu item yet, the request is remembered in startProgressWhenReady for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshAction()
	{
		if (this.refreshItem != null)
		{
			MenuItemCompat.expandActionView(this.refreshItem);
			this.startProgressWhenReady = false;
		}
		else
			this.startProgressWhenReady = true;
	}

	/**
	 * The remembered request is cleared too, so a later menu creation does not show stale
	 * progress.
	 */
	private void hideRefreshAction()
	{
		if (this.refreshItem != null)
			MenuItemCompat.collapseActionView(this.refreshItem);
		this.startProgressWhenReady = false;
	}

	/**
	 * With the service on this playlist, the seek bar is enabled and filled from its position and
	 * duration, a drag listener is attached, and progress updates are scheduled while playing.
	 * Otherwise every control is reset to the no-track state and blinking stops.
	 */
	private void refreshPlaybackUi()
	{
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
			if (this.audioService != null && this.isPlayingThisPlaylist())
			{
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack())
				{
					this.seekBar.setMax(this.audioService.getDuration());
					// The service's title is written only when no title view is cached, no status
					// exists, or the status is the no_track placeholder, so an error message set
					// by a broadcast survives a refresh.
					if (this.trackTitleView == null || this.statusText == null
							|| this.statusText.equals(this.getString(R.string.no_track)))
					{
						final String trackTitle = this.audioService.getNowPlayingText();
						this.setTrackTitle(trackTitle);
					}
					String time;
					// -1 from the service means no position or duration, shown as 0:00.
					final int pos = this.audioService.getCurrentPosition();
					if (pos != -1)
					{
						this.seekBar.setProgress(pos);
						time = TimeFormatter.format(pos);
					}
					else
					{
						this.seekBar.setProgress(0);
						time = "0:00";
					}
					this.setCurrentTime(time);
					final int duration = this.audioService.getDuration();
					if (duration != -1)
						time = TimeFormatter.format(duration);
					else
						time = "0:00";
					this.setTotalTime(time);
					// While playing, the progress runnable is scheduled one second out and keeps
					// itself going from there.
					if (this.audioService.isPlaying())
						this.seekBar.postDelayed(this.progressUpdater, 1000L);
				}
				else
					this.seekBar.setProgress(0);
				// Only user drags seek, and only while this playlist is in the service; the label
				// follows the thumb either way.
				this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
					{
						if (fromUser && Audioplayer_1589214176_14a2024318.this.audioService != null)
						{
							if (Audioplayer_1589214176_14a2024318.this.isPlayingThisPlaylist())
								Audioplayer_1589214176_14a2024318.this.audioService.seekTo(progress);
							Audioplayer_1589214176_14a2024318.this.setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(final SeekBar seekBar)
					{
					}

					@Override
					public final void onStopTrackingTouch(final SeekBar seekBar)
					{
					}
				});
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else
			{
				// The list is redrawn so no row keeps showing a playing state from another
				// playlist.
				this.seekBar.setEnabled(false);
				this.seekBar.setProgress(0);
				this.updatePlayPauseButtons(false);
				this.setCurrentTime("0:00");
				this.setTotalTime("0:00");
				this.setTrackTitle(this.getString(R.string.no_track));
				this.stopBlinking();

				final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
	}

	private void setTrackTitle(final String title)
	{
		// The text is stored first, so it survives a missing view and is saved in
		// onSaveInstanceState.
		this.statusText = title;
		if (this.trackTitleView == null)
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText(title);
	}

	private void setTotalTime(final String totalTime)
	{
		if (this.totalTimeView == null)
			this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
		if (this.totalTimeView != null)
			this.totalTimeView.setText(totalTime);
	}

	private void setCurrentTime(final String currentTime)
	{
		if (this.currentTimeView == null)
			this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
		if (this.currentTimeView != null)
			this.currentTimeView.setText(currentTime);
	}

	/**
	 * Moves the local cursor, hands the playlist to the service and sends PLAY with the index.
	 * Nothing is sent unless the adapter has an item at that index and the service is bound.
	 */
	private void playTrack(final int itemIndex)
	{
		if (this.playlist != null)
			this.playlist.setCurrentIndex(itemIndex);
		final PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
		// The adapter, not the playlist, confirms the index exists.
		final AudioItem clickedItem = adapter != null ? adapter.getItem(itemIndex) : null;
		if (clickedItem != null && this.audioService != null)
		{
			this.audioService.setPlaylist(this.playlist);
			this.audioService.startIndex = 0;
			this.audioService.setAutoStart(false);

			final Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this,
					this.audioService.getClass());
			serviceIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", itemIndex);
			this.startService(serviceIntent);

			// Clearing the cached title view lets refreshPlaybackUi write the new track's title.
			this.trackTitleView = null;
			// When not yet bound, the same PLAY intent is used to bind, and the connection
			// callback refreshes the UI.
			if (!this.serviceBound)
			{
				this.bindRequested = true;
				this.bindService(serviceIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
				this.refreshPlaybackUi();
		}
	}

	/**
	 * Row taps play the tapped row through playTrack; negative indexes are ignored.
	 */
	@Override
	public final void onItemClick(final int itemIndex)
	{
		// bad index
		if (itemIndex < 0)
			return;
		// play selected track
		this.playTrack(itemIndex);
		getEventName();
		this.getActivityTitleForAnalytics();
	}

	/**
	 * Maps a RingtoneManager type to its display name; callers here pass only the three types in
	 * the switch.
	 */
	private String getSoundTypeName(final int type)
	{
		int resId = 0;
		switch (type)
		{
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
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return this.getString(resId);
	}

	/**
	 * Builds the long-press menu for one row, using the row index as each entry's item id. The
	 * info entry needs a non-null item, and the ringtone entry also needs phone service.
	 */
	@Override
	public final void onCreateItemContextMenu(final ContextMenu menu, final int itemIndex)
	{
		if (this.playlist != null && this.playlist.isValidIndex(itemIndex))
		{
			final AudioItem item = this.playlist.getItem(itemIndex);
			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(CONTEXT_GET_INFO_GROUP_ID, itemIndex, Menu.NONE,
						R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (this.ringtoneMenuEnabled && this.hasPhoneService())
				menu.add(CONTEXT_RINGTONE_GROUP_ID, itemIndex, Menu.NONE,
						R.string.audio_context_menu_ringtone);
			if (this.notificationMenuEnabled)
				menu.add(CONTEXT_NOTIFICATION_SOUND_GROUP_ID, itemIndex, Menu.NONE,
						R.string.audio_context_menu_notification_sound);
			if (this.alarmMenuEnabled)
				menu.add(CONTEXT_ALARM_SOUND_GROUP_ID, itemIndex, Menu.NONE,
						R.string.audio_context_menu_alarm_sound);
			if (this.shareMenuEnabled)
				menu.add(CONTEXT_SHARE_GROUP_ID, itemIndex, Menu.NONE,
						R.string.audio_context_menu_share);
		}
	}

	/**
	 * Blinking stops only once the time view has been looked up, and the view is left visible so
	 * it never stays hidden.
	 */
	private void stopBlinking()
	{
		if (this.blinker != null && this.currentTimeView != null)
		{
			this.blinker.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if ("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

	/**
	 * Handles playlist manager results. LOADED and EXPANDED install the new playlist with the
	 * stored modes and sync it with the service. NOT_LOADED starts an expansion, and an ERROR with
	 * ERROR_EXPANDING hides the refresh progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			boolean isInService = false;
			Playlist queue;
			RepeatMode repeatMode;
			ShuffleMode shuffleMode;
			if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action))
			{
				// Worked out before the playlist is replaced: true when the service has no queue
				// or its queue matches the old local playlist, and false without a service.
				isInService = Audioplayer_1589214176_14a2024318.this.audioService != null ? Audioplayer_1589214176_14a2024318.this.audioService
						.getPlaylist() == null
						|| Audioplayer_1589214176_14a2024318.this.audioService.getPlaylist().matches(
								Audioplayer_1589214176_14a2024318.this.playlist)
						: false;
				repeatMode = Audioplayer_1589214176_14a2024318.this.getRepeatMode();
				shuffleMode = Audioplayer_1589214176_14a2024318.this.getShuffleMode();
				// The manager passes the playlist through a static field rather than the intent.
				queue = Audioplayer_1589214176_14a2024318_PlaylistManager.getCurrentPlaylist();
				if (queue != null)
				{
					Audioplayer_1589214176_14a2024318.this.playlist = queue;
					Audioplayer_1589214176_14a2024318.this.playlist.repeatMode = repeatMode;
					Audioplayer_1589214176_14a2024318.this.playlist.shuffleMode = shuffleMode;
					// syncServicePlaylist carries the service's current track into the new list
					// before the rows are drawn.
					Audioplayer_1589214176_14a2024318.this.syncServicePlaylist(Audioplayer_1589214176_14a2024318.this.playlist);
					Audioplayer_1589214176_14a2024318.this.refreshList();
					Audioplayer_1589214176_14a2024318.this.updateShuffleIcon(Audioplayer_1589214176_14a2024318.this.getShuffleMode());
					Audioplayer_1589214176_14a2024318.this.updateRepeatIcon(Audioplayer_1589214176_14a2024318.this.getRepeatMode());
					// The freshly loaded playlist is saved back, which also writes the stored
					// modes applied above.
					Audioplayer_1589214176_14a2024318.this.savePlaylist();
					// A service that had this playlist, or none, takes the new one even if
					// syncServicePlaylist returned early.
					if (isInService)
					{
						Audioplayer_1589214176_14a2024318.this.audioService.setPlaylist(Audioplayer_1589214176_14a2024318.this.playlist);
						Audioplayer_1589214176_14a2024318.this.audioService.startIndex = 0;
					}
					// The controls are refreshed, and a service paused on this playlist starts the
					// blink.
					Audioplayer_1589214176_14a2024318.this.refreshPlaybackUi();

					if (Audioplayer_1589214176_14a2024318.this.audioService != null
							&& Audioplayer_1589214176_14a2024318.this.isPlayingThisPlaylist()
							&& Audioplayer_1589214176_14a2024318.this.audioService.getState() == AudioService.PlaybackState.Paused)
					{
						if (Audioplayer_1589214176_14a2024318.this.blinker != null)
							Audioplayer_1589214176_14a2024318.this.blinker.start();
					}
				}
			}
			else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action))
				Audioplayer_1589214176_14a2024318.this.expandPlaylist();
			else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action))
			{
				// Same install as for LOADED, but without saving (the expansion request already
				// asked for that) and without the UI refresh.
				isInService = Audioplayer_1589214176_14a2024318.this.audioService != null ? Audioplayer_1589214176_14a2024318.this.audioService
						.getPlaylist() == null
						|| Audioplayer_1589214176_14a2024318.this.audioService.getPlaylist().matches(
								Audioplayer_1589214176_14a2024318.this.playlist)
						: false;
				repeatMode = Audioplayer_1589214176_14a2024318.this.getRepeatMode();
				shuffleMode = Audioplayer_1589214176_14a2024318.this.getShuffleMode();
				queue = Audioplayer_1589214176_14a2024318_PlaylistManager.getCurrentPlaylist();
				if (queue != null)
				{
					Audioplayer_1589214176_14a2024318.this.playlist = queue;
					Audioplayer_1589214176_14a2024318.this.playlist.repeatMode = repeatMode;
					Audioplayer_1589214176_14a2024318.this.playlist.shuffleMode = shuffleMode;
					Audioplayer_1589214176_14a2024318.this.syncServicePlaylist(Audioplayer_1589214176_14a2024318.this.playlist);
					Audioplayer_1589214176_14a2024318.this.refreshList();
					Audioplayer_1589214176_14a2024318.this.updateShuffleIcon(Audioplayer_1589214176_14a2024318.this.getShuffleMode());
					Audioplayer_1589214176_14a2024318.this.updateRepeatIcon(Audioplayer_1589214176_14a2024318.this.getRepeatMode());
					if (isInService)
					{
						Audioplayer_1589214176_14a2024318.this.audioService.setPlaylist(Audioplayer_1589214176_14a2024318.this.playlist);
						Audioplayer_1589214176_14a2024318.this.audioService.startIndex = 0;
					}
				}
				// The refresh progress ends whether or not a playlist arrived.
				Audioplayer_1589214176_14a2024318.this.hideRefreshAction();
			}
			else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action))
			{
			}
			else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214176_14a2024318.PlaylistManager.broadcast.ERROR"
					.equals(action))
			{
				final String responseStatus = intent
						.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
				if (responseStatus != null)
				{
					// PlaylistStatus.valueOf throws IllegalArgumentException for a status string
					// that names no constant.
					final PlaylistStatus status = PlaylistStatus.valueOf(responseStatus);
					switch (status)
					{
						case ERROR_EXPANDING:
							Audioplayer_1589214176_14a2024318.this.hideRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Registered for the cache service's STATUS_CHANGE, DOWNLOADED and DELETED broadcasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// A track's cache state changed, so the rows are redrawn.
			final RecyclerView.Adapter adapter = Audioplayer_1589214176_14a2024318.this.recyclerView.getAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Updates the controls from service broadcasts, but only while the service plays this
	 * playlist; anything else is dropped.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();
			if (!Audioplayer_1589214176_14a2024318.this.isPlayingThisPlaylist())
				return;
			if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action))
			{
				final String extraState = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
				// Preparing shows pause and resets the time, Playing does a full refresh, Stopped
				// resets the controls and blanks a real title, and Paused shows play and starts
				// the blink.
				switch (AudioService.PlaybackState.valueOf(extraState))
				{
					case Preparing:
						if (Audioplayer_1589214176_14a2024318.this.audioService != null)
						{
							final String trackTitle = Audioplayer_1589214176_14a2024318.this.audioService
									.getNowPlayingText();
							Audioplayer_1589214176_14a2024318.this.setTrackTitle(trackTitle);
						}
						Audioplayer_1589214176_14a2024318.this.updatePlayPauseButtons(true);
						Audioplayer_1589214176_14a2024318.this.stopBlinking();
						if (Audioplayer_1589214176_14a2024318.this.seekBar != null)
							Audioplayer_1589214176_14a2024318.this.seekBar.setProgress(0);
						Audioplayer_1589214176_14a2024318.this.setCurrentTime("0:00");
						break;
					case Playing:
						Audioplayer_1589214176_14a2024318.this.refreshPlaybackUi();
						Audioplayer_1589214176_14a2024318.this.updatePlayPauseButtons(true);
						Audioplayer_1589214176_14a2024318.this.stopBlinking();
						break;
					case Stopped:
						if (Audioplayer_1589214176_14a2024318.this.seekBar == null)
							Audioplayer_1589214176_14a2024318.this.seekBar = (SeekBar) Audioplayer_1589214176_14a2024318.this
									.findViewById(R.id.seekbar);
						if (Audioplayer_1589214176_14a2024318.this.seekBar != null)
							Audioplayer_1589214176_14a2024318.this.seekBar.setProgress(0);
						Audioplayer_1589214176_14a2024318.this.setCurrentTime("0:00");
						Audioplayer_1589214176_14a2024318.this.updatePlayPauseButtons(false);
						Audioplayer_1589214176_14a2024318.this.stopBlinking();
						// Stopping blanks the title unless it is already the no_track placeholder.
						if (Audioplayer_1589214176_14a2024318.this.statusText != null
								&& !Audioplayer_1589214176_14a2024318.this.statusText.equals(Audioplayer_1589214176_14a2024318.this
										.getString(R.string.no_track)))
							Audioplayer_1589214176_14a2024318.this.setTrackTitle("");
						break;
					case Paused:
						Audioplayer_1589214176_14a2024318.this.updatePlayPauseButtons(false);
						if (Audioplayer_1589214176_14a2024318.this.blinker != null)
							Audioplayer_1589214176_14a2024318.this.blinker.start();
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change, so the playing marker moves.
				final RecyclerView.Adapter adapter = Audioplayer_1589214176_14a2024318.this.recyclerView
						.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action))
			{
				// The position extra defaults to 0 when absent.
				if (Audioplayer_1589214176_14a2024318.this.seekBar != null)
				{
					final int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
					Audioplayer_1589214176_14a2024318.this.seekBar.setProgress(position);
					final String currentTime = TimeFormatter.format(position);
					Audioplayer_1589214176_14a2024318.this.setCurrentTime(currentTime);
				}
			}
			else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// An empty text becomes the no_track placeholder. While the service is stopped and
				// a real title is shown, a new text blanks the title instead.
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = Audioplayer_1589214176_14a2024318.this.getString(R.string.no_track);
				else if (Audioplayer_1589214176_14a2024318.this.audioService != null
						&& Audioplayer_1589214176_14a2024318.this.audioService.getState() == AudioService.PlaybackState.Stopped
						&& Audioplayer_1589214176_14a2024318.this.statusText != null
						&& !Audioplayer_1589214176_14a2024318.this.statusText.equals(Audioplayer_1589214176_14a2024318.this
								.getString(R.string.no_track)))
					nowPlayingText = "";
				Audioplayer_1589214176_14a2024318.this.setTrackTitle(nowPlayingText);
			}
			else if ("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action))
			{
				// Errors replace the title with the message text.
				final String errorMessage = intent
						.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					Audioplayer_1589214176_14a2024318.this.setTrackTitle(errorMessage);
			}
		}
	}

	// Brings the cache state of every playlist item in line with the files on disk and the player state
	final class CacheSyncTask extends AsyncTask
	{
		/**
		 * Set before execute and read from the background thread.
		 */
		Audioplayer_1589214176_14a2024318 activity;

		/**
		 * Runs off the main thread and reads the activity's playlist and both services once at start.
		 * Returns true when any cache entry was changed, and stops early once cancelled.
		 */
		@Override
		protected final Object doInBackground(final Object[] params)
		{
			// The playlist and both services are read once, so later changes to the activity
			// fields do not affect this run.
			final Playlist playlist = this.activity.playlist;
			final AudioCacheService cacheService = this.activity.audioCacheService;
			final AudioService player = this.activity.audioService;
			boolean changed = false;
			if (playlist != null && cacheService != null)
			{
				// Cache availability and auto-download come from CachePrefs and hold for the whole
				// run.
				final boolean storageAvailable = CachePrefs.isCacheEnabled();
				final boolean downloadsAllowed = CachePrefs.isAutoDownload();
				if (player != null)
				{
					// Only when the service plays this playlist can an item be the current one.
					final boolean samePlaylist = playlist.matches(player.getPlaylist());
					final AudioItem currentItem = samePlaylist ? player.getCurrentItem() : AudioItem.empty();
					final int count = playlist.size();
					// The loop checks isCancelled on each item, so onStop stops it between items.
					for (int i = 0; i < count && !this.isCancelled(); i++)
					{
						final AudioItem item = playlist.getItem(i);
						if (item != null)
						{
							final String uri = item.uri;
							final boolean isCurrent = item.isSameAs(currentItem);
							if (cacheService.hasItem(uri))
							{
								final CacheItem cacheItem = cacheService.getItem(uri);
								// A flagged entry is unflagged when caching is off or its file is
								// missing.
								if (cacheItem.cached)
								{
									if (!(storageAvailable && this.activity.cachedFileExists(cacheItem.fileName)))
									{
										cacheService.setItemFlag(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
								{
									// An entry marked DOWNLOADED but not flagged is flagged if its
									// file exists, or reset to NONE otherwise.
									if (storageAvailable && this.activity.cachedFileExists(cacheItem.fileName))
										cacheService.setItemFlag(uri, true);
									else
										cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									changed = true;
								}
								// The state was read before the updates above, so a reset to NONE
								// still sees the old state here.
								final CacheItem.CacheState state = cacheItem.state;
								// With auto-download on, queued cacheable non-live items start
								// downloading.
								if (downloadsAllowed && state == CacheItem.CacheState.QUEUED)
								{
									if (item.isCacheable() && !item.type.isLiveStream())
										cacheService.downloadFile(item.uri);
								}
								else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (!samePlaylist || !isCurrent))
								{
									// A PLAYING or STREAMING mark on anything but the service's
									// current track is stale and becomes STOPPED.
									cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The current item gets STREAMING or PLAYING while the service plays,
							// or PAUSED while paused; a stopped service leaves it unchanged.
							if (samePlaylist && isCurrent)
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
					// Without the service only the file checks run, and play states are left as
					// they are.
					final int count = playlist.size();
					for (int i = 0; i < count && !this.isCancelled(); i++)
					{
						final AudioItem item = playlist.getItem(i);
						if (item != null)
						{
							final String uri = item.uri;
							if (cacheService.hasItem(uri))
							{
								final CacheItem cacheItem = cacheService.getItem(uri);
								if (cacheItem.cached)
								{
									// An entry whose file is still present is skipped and does not
									// count as a change.
									if (storageAvailable && this.activity.cachedFileExists(cacheItem.fileName))
										continue;
									cacheService.setItemFlag(uri, false);
								}
								else
								{
									// Entries neither flagged nor DOWNLOADED need no file check.
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
										continue;
									if (storageAvailable && this.activity.cachedFileExists(cacheItem.fileName))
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
			// The boolean is autoboxed into the Object result that onPostExecute casts back.
			return changed;
		}

		@Override
		protected final void onCancelled()
		{
		}

		/**
		 * Runs on the main thread and redraws the rows only for an uncancelled run that changed
		 * something.
		 */
		@Override
		protected final void onPostExecute(final Object result)
		{
			final Boolean changed = (Boolean) result;
			if (!this.isCancelled() && changed && this.activity.recyclerView != null)
			{
				final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
