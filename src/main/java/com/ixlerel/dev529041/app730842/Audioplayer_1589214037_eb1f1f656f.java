/*
 * Shows one playlist in a RecyclerView with a bottom bar of playback controls, and drives playback
 * by binding to AudioService and reading download state from AudioCacheService. Both services are
 * bound in onStart and unbound in onStop. The list is either built straight from resource arrays
 * or obtained from the PlaylistManager service, which loads, expands or saves a JSON file and
 * reports back through local broadcasts handled by PlaylistManagerReceiver. Controls act on the
 * service only while isPlayingCurrentPlaylist holds; otherwise they only move this screen's
 * cursor. Context-menu actions show track info through background tasks and dialogs, set tracks as
 * system sounds after permission steps, share text and manage cache downloads. CacheSyncTask
 * reconciles the cache entries with the playback state once both services and a playlist are
 * present.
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
 * Screen that lists this player's playlist and drives AudioService through the bottom controls.
 * The screen and the service may each hold a Playlist; matches decides whether the controls show
 * the service's playback or only this screen's list cursor.
 */
public class Audioplayer_1589214037_eb1f1f656f extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	private static boolean initialized = true;
	/**
	 * Static, so every instance shares one checker; isParentReachable asks it about the "material"
	 * key.
	 */
	private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();
	/**
	 * Built while the activity is constructed, so it belongs to the main thread's looper and the
	 * runnables posted from showTrackInfo and from the asset error path in onPrepareDialog run on
	 * the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * -1 means the app label is not resolved yet; onCreate fills it once.
	 */
	private int appLabelResId = -1;
	private int displayRotation = -1;
	/**
	 * Set true in onRetainCustomNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate derives it from
	 * playlistExpandable and it survives recreation through the saved state.
	 */
	private boolean needRefreshAction;
	private boolean blinkVisible = false;
	/**
	 * Remembers a request to show refresh progress made before the refresh menu item existed.
	 * onCreateOptionsMenu replays it once the item is found, and startRefreshProgress clears it as
	 * soon as it can expand the item.
	 */
	private boolean startProgressWhenReady;
	private CacheLoader pendingCacheRequest;
	/**
	 * -1 means nothing is pending. Holds the context-menu request code (1 ringtone, 2
	 * notification, 3 alarm) across the confirm dialog, the system permission prompt and the
	 * write-settings screen.
	 */
	private int pendingRequestCode = -1;
	/**
	 * Despite the name it carries the playlist index passed as trackType, which setAsSound later
	 * uses as the track position; -1 means none.
	 */
	private int pendingTrackType = -1;

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	/**
	 * Yields "audio_event" from the lower-cased type string.
	 */
	private static String getAnalyticsEventName() { return "Audio".toLowerCase() + "_event"; }
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1589214037_eb1f1f656f_activity_title);
	}

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Track index taken from the launching intent's "AutoPlayTrack" extra, read only on a fresh
	 * start. It is consumed once, by whichever of onServiceConnected or refreshAdapter first sees
	 * both a playlist and a bound service, and is then reset to -1.
	 */
	private int autoPlayTrack = -1;
	/**
	 * Mirrors the text last given to setTrackTitle. It is saved in the instance state, and
	 * updatePlayerUi compares it with the no_track string to decide whether the service's
	 * now-playing text should replace it.
	 */
	private String statusText;
	/**
	 * When true, the first point that has both a playlist and a service starts track 0. It is
	 * checked only after autoPlayTrack, which takes priority.
	 */
	private boolean refreshPending;
	/**
	 * The screen's own list. It can be replaced by the service's instance in onServiceConnected
	 * when they match, or by the list PlaylistManager hands back after a load or an expand.
	 */
	private Playlist playlist;
	/**
	 * True when the track arrays need expanding through PlaylistManager. It selects between the
	 * load path and the direct resource build in onCreate, and it gates the reload in onRestart
	 * and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * One Toast is created lazily and then reused, so a new message replaces the text of one still
	 * showing instead of queueing a second toast.
	 */
	private Toast toast = null;
	/**
	 * With bindingRequested it prevents binding AudioService twice. onStop unbinds when either
	 * flag is set, then clears both.
	 */
	private boolean serviceBound = false;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	private boolean bindingRequested = false;
	/**
	 * These flags gate both the entries added in onCreateItemContextMenu and their handling in
	 * onContextItemSelected. Sharing is off by default, and the share action in the toolbar
	 * appears only when shareActionVisible is set.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = false;
	private boolean shareActionVisible = false;
	/**
	 * The item whose info dialog is being prepared or fetched. It is saved as a Parcelable so that
	 * onCreate can tell that a fetch was in progress before a restart.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Stream URI compared by isNewBadHtml. When a live stream's URI equals it, onPrepareDialog
	 * shows an empty result instead of starting a new StreamInfoTask. Marked volatile so reads see
	 * the latest write from any thread.
	 */
	volatile String lastBadHtml;
	boolean showingTrackInfo;
	/**
	 * Tints for the controls. applyThemeColors replaces them from the toolbar theme or from the
	 * swatch colour, and the shuffle and repeat icon updaters pick between them.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	private int swatchColor;
	/**
	 * Texts that onPrepareDialog places into the track-info dialog. populateTrackInfo fills them,
	 * onSaveInstanceState saves them, and onCreate restores them so the dialog can be rebuilt
	 * after rotation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the description view, saved only while the dialog is showing and
	 * reapplied after layout in onPrepareDialog.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Non-null once a sync has started during this start. Only onStop cancels and clears it, so
	 * startCacheSync runs at most once between onStart and onStop.
	 */
	private CacheSyncTask cacheTask;
	private LocalBroadcastManager localBroadcastManager;
	private AudioService audioService;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private boolean cacheBound;
	private AudioCacheService audioCacheService;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Receives the AudioService binding requested in onStart or playTrack, and reconciles the
	 * service's playlist with this screen's list.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to AudioService, cast the IBinder and get the AudioService instance
			ServiceBinder binder = (ServiceBinder) service;
			// The service comes out of the binder's serviceRef; the code below checks for null
			// before using it.
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;
			// Refreshes the controls first so they show the service state before the playlists are
			// reconciled.
			updatePlayerUi();
			// If the service is paused on this screen's list, the current time starts blinking at
			// once instead of waiting for the next state broadcast.
			if (audioService != null && isPlayingCurrentPlaylist()) {
				if (audioService.getState() == AudioService.PlaybackState.Paused) {
					if (blinker != null) {
						blinker.start();
					}
				}
			}

			if (playlist != null && audioService != null) {
				Playlist playlistInService = audioService.getPlaylist();
				// When the service holds no list, or an empty one, it gets this screen's list at
				// start index 0 with autostart off, so binding alone never starts playback.
				if (playlistInService == null || playlistInService.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
				}
				else {
					// When the lists match, the screen adopts the service's instance so both sides
					// share one object, and the adapter is pointed at it. When they don't match,
					// the service keeps playing its own list and the screen only shows its own.
					if (playlist.matches(playlistInService)) {
						playlist = playlistInService;
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playlistInService);
						}
					}
				}

				// An explicit autoplay index wins over a pending refresh; both flags are cleared,
				// so neither fires again on a later reconnect.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					refreshPending = false;
				}
				else if (refreshPending) {
					playTrack(0);
					refreshPending = false;
				}

			}

			// The icons go through getShuffleMode and getRepeatMode, which prefer the saved
			// preferences over the list or the service.
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
			// Needs both services and a playlist, so whichever connection completes last actually
			// starts the sync.
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * Receives the AudioCacheService binding made in every onStart.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to AudioCacheService, cast the IBinder and get AudioCacheService instance
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder.serviceRef.get();
			cacheBound = true;
			// Chooses the shared cache file, then passes this screen's own cache file name to
			// requestMergeAndDelete before syncing.
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.requestMergeAndDelete("Audioplayer_1589214037_eb1f1f656f_cache.dat");
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// A lost connection also drops any queued cache request.
			pendingCacheRequest = null;
		}
	};

	/**
	 * Each tick flips the current-time view. Starting from blinkVisible false, the ticks give
	 * INVISIBLE, VISIBLE, INVISIBLE and so on. stopBlinking forces it back to VISIBLE.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Mirrors the service position onto the seek bar and the time text. It reposts itself every
	 * 1000 ms only while the service reports playing, so pausing or stopping ends the loop after
	 * the next tick. A position of -1 shows "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						String currentTimeString = TimeFormatter.format(currentPosition);
						setCurrentTimeText(currentTimeString);
					}
					else {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Builds share text for an item. For title "Song", artist "A", no album and year "1999", it
	 * gives "Song (A, 1999)", and a remote item then gains " " plus its URI. An item without a
	 * title uses only its URI. The result is always wrapped in the listening_to string, even when
	 * it is empty.
	 */
	private String formatTrackText(AudioItem item) {
		String trackText = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The bracket is added only if at least one of artist, album or year is non-empty.
				// Commas separate just the parts that are present, so album "B" alone gives "Song
				// (B)".
				if (hasArtist || hasAlbum || hasYear) {
					title = title + " (";
					if (hasArtist) {
						title += artist;
						if (hasAlbum) {
							title += ", " + album;
						}
						if (hasYear) {
							title += ", " + year;
						}
					}
					else if (hasAlbum) {
						title += album;
						if (hasYear) {
							title += ", " + year;
						}
					}
					else {
						if (hasYear) {
							title += year;
						}
					}
					title += ")";
				}
				// Remote items carry their URI after the text so the shared message points to the
				// stream or file.
				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.uri;
				}
				trackText = title;
			}
			else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					trackText = item.uri;
				}
			}
		}
		trackText = getString(R.string.listening_to, trackText);
		return trackText; 
	}

	@SuppressWarnings("deprecation")
	private void handleStoragePermission(int requestCode, final int trackType) {
		pendingRequestCode = requestCode;
		pendingTrackType = trackType;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Uses the stored pendingRequestCode rather than the parameter, so
								// the code that was recorded is the one that returns in
								// onRequestPermissionsResult.
								ActivityCompat.requestPermissions(Audioplayer_1589214037_eb1f1f656f.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingTrackType = -1;
								break;
						}
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackType = -1;
					}
				};
				String message = getString(R.string.file_save_permission_request);
				showConfirmDialog(message, confirmListener, cancelListener);
			}
			else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			}
		}
		else {
			// Maps the request codes to RingtoneManager types: 1 is ringtone, 2 notification, 3
			// alarm. Any other code sets nothing but still clears the pending values.
			switch (requestCode) {
				case 1: {
					setAsSound(trackType, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2: {
					setAsSound(trackType, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3: {
					setAsSound(trackType, RingtoneManager.TYPE_ALARM);
					break;
				}
			}
			pendingRequestCode = -1;
			pendingTrackType = -1;
		}
	}

	/**
	 * Asks the PlaylistManager service to load the saved JSON list no older than maxAgeMillis. The
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Context context = this;
		Intent loadIntent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.action.LOAD", null, context, Audioplayer_1589214037_eb1f1f656f_PlaylistManager.class);
		loadIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214037_eb1f1f656f_playlist.json");
		loadIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Called by the result listeners once a lookup finishes. It clears the pending fetch first, so
	 * a restart won't resume it, then on the main thread closes the progress dialog (id 3), fills
	 * the fields, resets the scroll and opens the info dialog (id 2).
	 */
	void showTrackInfo(final AudioItem item, final TrackResult result) {
		clearTrackInfo();
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(3);
					populateTrackInfo(item, result);
					resetTrackInfoScroll();
					showingTrackInfo = true;
					showDialog(2);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Artist, album and year always end up empty here, so onPrepareDialog hides those rows. A
	 * non-empty result appends the song title after a blank line and adds five lines of listener
	 * statistics. The result is compared by reference with TrackResult.empty().
	 */
	private void populateTrackInfo(AudioItem item, TrackResult result) {
		String title = "";
		String artist = "";
		String album = "";
		String year = "";
		String shoutcast = "";
		String description = "";
		if (result != null && result != TrackResult.empty()) {
			title = item.title; 
			description = item.description;
			String nl = System.getProperty ("line.separator");
			if (result.getSongTitle().length() > 0) {
				title += nl + nl + result.getSongTitle();
			}
			// A non-zero status selects the online text. The lines show current and unique
			// listeners, peak, maximum and bitrate, each on its own line.
			shoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
					getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + nl +
					getString(R.string.metadata_peak_listeners, result.peakListeners) + nl +
					getString(R.string.metadata_max_listeners, result.maxListeners) + nl +
					getString(R.string.metadata_bitrate, result.bitrate);
		}
		else {
			title = item.title; 
			description = item.description;
		}
		trackInfoTitle = title;
		trackInfoArtist = artist;
		trackInfoAlbum = album;
		trackInfoYear = year;
		trackInfoShoutcast = shoutcast;
		trackInfoDescription = description;
	}

	/**
	 * No fetch is pending any more and no item is being looked up.
	 */
	void clearTrackInfo() {
		trackInfoItem = null;
		trackInfoTask = null;
	}

	/**
	 * A new item opens at the top of the info dialog.
	 */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * SHUFFLE keeps the current drawable and tints it with primaryColor. SEQUENTIAL sets the plain
	 * shuffle drawable with secondaryColor. Any other value resets the drawable and tint and
	 * returns early.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			int color = secondaryColor;
			switch (shuffleMode) {
				case SHUFFLE: {
					color = primaryColor;
					break;
				}
				case SEQUENTIAL: {
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = secondaryColor;
					break;
				}
				default: {
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to both the screen's list and the service's list, then updates the icon and
	 * stores the mode under PLAYLIST_MODE. In SHUFFLE the service's list is shuffled only when its
	 * order differs from the screen's list, so a list already in the same order is not reshuffled.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String messageToast){
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playlistInService = null;
		if (audioService != null) {
			playlistInService = audioService.getPlaylist();
		}
		if (playlistInService != null) {
			playlistInService.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				// With no screen list there is nothing to compare against, so the service list is
				// always shuffled.
				boolean needsShuffle = (playlist != null ? (!playlistInService.hasSameOrder(playlist)) : true);
				if (needsShuffle) {
					playlistInService.shuffle();
				}
			}
		}
		updateShuffleIcon(shuffleMode);
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by enum name, which loadShuffleModePref turns back with valueOf. commit
				// writes synchronously, so the next read sees the new mode.
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (messageToast != null && messageToast.length() > 0) {
			showToast(messageToast);
		}
	}

	/**
	 * OFF and ALL_TRACKS use the plain repeat drawable and ONE_TRACK the repeat-one drawable.
	 * ALL_TRACKS and ONE_TRACK end up tinted with primaryColor and OFF with secondaryColor; an
	 * unknown value resets to the plain drawable and returns early.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			int color = secondaryColor;
			switch (repeatMode) {
				case OFF: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = secondaryColor;
					break;
				}
				case ALL_TRACKS: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					color = primaryColor;
					break;
				}
				case ONE_TRACK: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = primaryColor;
					break;
				}
				default: {
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					return;
				}
			}
			repeatIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Updates the service first, then the screen's list, the icon and the REPEAT_MODE preference.
	 * A null or empty message skips the toast, which the menu paths rely on.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String messageToast){
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (messageToast != null && messageToast.length() > 0) {
			showToast(messageToast);
		}
	}

	/**
	 * Both buttons share confirmListener, which tells them apart by the which argument. Dismissing
	 * with back goes to cancelListener instead.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, confirmListener)
		.setNegativeButton(android.R.string.cancel, confirmListener)
		.setOnCancelListener(cancelListener)
		.create()
		.show();
	}

	/**
	 * Looks the view up once and keeps it. Unlike the title view and the seek bar, it is not
	 * cleared in onStop.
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
	 * The pause button shows only while the service plays and its list matches this screen's; in
	 * every other case the play button shows. The two buttons are never both visible.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPauseButton = isPlaying && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * statusText is updated even when the view isn't found, so the text survives until the view
	 * exists or the state is saved.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * False when the cache service isn't bound or the URI is null or empty. Otherwise it checks
	 * whether a file exists at the path the cache service maps the URI to.
	 */
	private boolean hasCachedFile(String uri) {
		boolean hasCachedFile = false;
		if (audioCacheService != null) {
			if (uri != null && uri.length() > 0) {
				String path = audioCacheService.getItemPath(uri);
				File file = new File(path);
				hasCachedFile = file.exists();
			}
		}
		return hasCachedFile;
	}

	/**
	 * True for any non-null URI other than lastBadHtml; a null URI gives false.
	 */
	private boolean isNewBadHtml(String uri) {
		return (uri != null && !uri.equals(lastBadHtml));
	}

	/**
	 * Seeds PlaylistManager with an empty list that carries the key, the current modes and this
	 * class name as id. It then sends EXPAND with the resource array ids and asks for a save
	 * afterwards. The refresh progress runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
	 * arrives.
	 */
	private void expandPlaylist() {
		Intent expandIntent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589214037_eb1f1f656f_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.key = "Audioplayer_1589214037_eb1f1f656f/playlist_14";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.id = getClass().getName();
		// The seed list is handed over through a static setter before the service is started,
		// because the intent carries only resource ids and options.
		Audioplayer_1589214037_eb1f1f656f_PlaylistManager.setPlaylist(builder.build());
		expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589214037_eb1f1f656f_track_files);
		expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589214037_eb1f1f656f_track_titles);
		expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589214037_eb1f1f656f_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589214037_eb1f1f656f_track_types);
		expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214037_eb1f1f656f_playlist.json");
		expandIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		startRefreshProgress();
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current list, then restores the
	 * saved scroll. A pending autoplay or refresh starts only when the service is stopped, or
	 * paused on another list, so reopening the screen never interrupts this list's own playback.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589214037_eb1f1f656f));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListScroll();
		if ((playlist != null && audioService != null)) {
			if (autoPlayTrack >= 0) {
				boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
				// Example: launched with AutoPlayTrack 3 while the service is paused on this list,
				// nothing plays but autoPlayTrack is still reset to -1. If the service were paused
				// on another list, track 3 would start.
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				refreshPending = false;
			}
			else if (refreshPending) {
				boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist)) {
					playTrack(0);
				}
				refreshPending = false;
			}
		}
		startCacheSync();
	}

	/**
	 * Once both services are connected and a playlist is there, the cache entries are reconciled
	 * with it, once per start of the screen.
	 */
	private void startCacheSync() {
		if (cacheTask == null && audioService != null && audioCacheService != null && playlist != null) {
			cacheTask = new CacheSyncTask();
			cacheTask.activity = this;
			cacheTask.execute();
		}
	}

	/**
	 * Private preference file holding PLAYLIST_MODE and REPEAT_MODE. It is separate from the
	 * activity preferences used for the list scroll.
	 */
	private SharedPreferences getPlayerPreferences() {
		return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * loadShuffleModePref falls back to SEQUENTIAL when nothing is stored, so the stored or
	 * default preference wins whenever a preferences object exists. The list, service and
	 * SEQUENTIAL fallbacks serve only a null preferences object.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = loadShuffleModePref();
		if (shuffleMode != null) {
			// nothing to do
		}
		else if (playlist != null) {
			shuffleMode = playlist.shuffleMode;
		}
		else if (audioService != null) {
			shuffleMode = audioService.getShuffleMode();
		}
		else {
			shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	/**
	 * Same order as getShuffleMode: the preference, defaulting to OFF, then the screen's list,
	 * then the service, then OFF.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = loadRepeatModePref();
		if (repeatMode != null) {
			// nothing to do
		}
		else if (playlist != null) {
			repeatMode = playlist.repeatMode;
		}
		else if (audioService != null) {
			repeatMode = audioService.getRepeatMode();
		}
		else {
			repeatMode = Playlist.RepeatMode.OFF;
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode loadShuffleModePref() {
		Playlist.ShuffleMode mode = null;
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			// valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode
			// constant.
			String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			mode = Playlist.ShuffleMode.valueOf(modeName);
		}
		return mode;
	}

	private Playlist.RepeatMode loadRepeatModePref() {
		Playlist.RepeatMode mode = null;
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			// valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
			// constant.
			String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			mode = Playlist.RepeatMode.valueOf(modeName);
		}
		return mode;
	}

	/**
	 * Reads listIndex from this activity's own preferences, default 0, and scrolls there; without
	 * a layout manager it does nothing.
	 */
	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible, together with the
	 * list's playback state and current index. It runs from onPause and before a refresh, so
	 * restoreListScroll can return to the same row.
	 */
	private void saveListState() {
		if (layoutManager == null) {
			return;
		}
		int index = layoutManager.findFirstCompletelyVisibleItemPosition();
		if (index == RecyclerView.NO_POSITION) {
			index = 0;
		}
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				if (playlist != null) {
					editor.putString("playerState", playlist.playbackState.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Moves the list cursor, then fetches the item through the adapter; if the adapter has no item
	 * there, nothing else happens. It hands the list to the service and starts the PLAY action
	 * with the index. Clearing trackTitleView makes updatePlayerUi take the service's now-playing
	 * text. If not yet bound, it binds, and onServiceConnected refreshes the controls.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = (adapter != null ? adapter.getItem(index) : null);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				audioService.setAutoStart(false);
				Context context = this;
				Intent playIntent = new Intent(audioService.getPlayAction(), null, context, audioService.getClass());
				playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index);
				startService(playIntent);
				trackTitleView = null;
				if (!serviceBound) {
					bindingRequested = true;
					bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updatePlayerUi();
				}
			}

		}
	}

	/**
	 * Looks the seek bar up if onStop cleared it, then zeroes it along with the time text.
	 */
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
	 * False when either the service or the list is missing; otherwise it asks the screen's list
	 * whether it matches the service's.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return (audioService != null && playlist != null ?
				(playlist.matches(audioService.getPlaylist())) : false);
	}

	/**
	 * Counts a device as call-capable unless TelephonyManager reports PHONE_TYPE_NONE; when no
	 * TelephonyManager is returned it stays true.
	 */
	private boolean isPhoneCallCapable() {
		boolean isPhoneCallCapable = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			isPhoneCallCapable = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return isPhoneCallCapable;
	}

	/**
	 * Settings.System.canWrite exists from API 23 (M); earlier versions are treated as allowed.
	 */
	private boolean canWriteSettings() {
		boolean canWriteSettings = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWriteSettings = Settings.System.canWrite(this);
		}
		return canWriteSettings;
	}

	/**
	 * Stores the pending request, then asks for confirmation. OK opens the system write-settings
	 * screen for this package with request code 50, and onActivityResult continues from there;
	 * cancel or dismissal clears the pending values.
	 */
	private void requestWriteSettingsPermission(int requestCode, final int trackType) {
		pendingRequestCode = requestCode;
		pendingTrackType = trackType;
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
					startActivityForResult(intent, 50);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					pendingRequestCode = -1;
					pendingTrackType = -1;
					break;
				}
			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingTrackType = -1;
			}
		};
		String message = getString(R.string.write_settings_permission_request);
		showConfirmDialog(message, confirmListener, cancelListener);
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Hands a newly loaded list to the service while keeping its position. Callers have already
	 * set this.playlist to the same list. If the service holds a different list that also doesn't
	 * match the new one, the method returns and the service keeps it. Otherwise the cursor is
	 * realigned to the service's current item and the service's state is copied in. With no list
	 * in the service, the new one is simply set.
	 */
	private void applyPlaylist(Playlist playlist){
		if (audioService != null && playlist != null) {
			Playlist playlistInService = audioService.getPlaylist();
			if (playlistInService != null) {
				if (!playlistInService.isEqualTo(this.playlist)) {
					if (!playlistInService.matches(playlist)) {
						return;
					}
					int playlistPosition = playlistInService.getCurrentIndex();
					// The service's own index is trusted only if it points at the item actually
					// playing. Otherwise the item is looked up in the new list, first as an item
					// and then by URI. Example: the item at index 4 of the old order now sits at
					// 2, so the cursor becomes 2.
					if (playlistPosition == -1 ||
							!AudioItem.areSame(playlistInService.getItem(playlistPosition), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							playlistPosition = playlist.indexOf(item);
							if (playlistPosition == -1) {
								playlistPosition = playlist.indexOfUri(item.uri);
							}
						}
						else {
							playlistPosition = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves the cursor as the list
					// arrived.
					if (playlist.isValidIndex(playlistPosition)) {
						playlist.setCurrentIndex(playlistPosition);
					}
				}
				playlist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
		}
	}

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

	/**
	 * Expands the refresh action view at once when the menu item exists. Otherwise the flag stays
	 * set, so onCreateOptionsMenu can start the progress later.
	 */
	private void startRefreshProgress() {
		startProgressWhenReady = true;
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
	}

	private void stopRefreshProgress() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Rebuilds the controls from the service state. When it plays this screen's list: enables the
	 * seek bar, sets max to the duration, fills both times, starts the one-second updater while
	 * playing and installs the seek listener. Otherwise it disables and zeroes everything, shows
	 * no_track, stops blinking and redraws the rows so no row looks active.
	 */
	private void updatePlayerUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The service's text replaces the title only when the title view hasn't been
					// looked up yet or no_track is showing, so an error or blank text set by the
					// receiver is not overwritten.
					if (trackTitleView == null ||
							statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentTimeMillisecs = audioService.getCurrentPosition();
					String currentTimeString = "0:00";
					if (currentTimeMillisecs != -1) {
						seekBar.setProgress(currentTimeMillisecs);
						currentTimeString = TimeFormatter.format(currentTimeMillisecs);
					}
					else {
						seekBar.setProgress(0);
					}
					setCurrentTimeText(currentTimeString);
					int durationInMilliseconds = audioService.getDuration();
					String totalTimeString = "0:00";
					if (durationInMilliseconds != -1) {
						totalTimeString = TimeFormatter.format(durationInMilliseconds);
					}
					setTotalTimeText(totalTimeString);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else {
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
						// Only user drags act. The service seeks only if it still plays this list
						// at the moment of the drag, but the time text follows the thumb either
						// way.
						if (fromUser && audioService != null) {
							if (isPlayingCurrentPlaylist()) {
								audioService.seekTo(progress);
							}
							String currentTimeString = TimeFormatter.format(progress);
							setCurrentTimeText(currentTimeString);
						}
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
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
			}
		}
	}

	/**
	 * Passes the current list to PlaylistManager through the static setter, then asks it to write
	 * the JSON file.
	 */
	private void savePlaylist() {
		Intent saveIntent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.action.SAVE", null, this, Audioplayer_1589214037_eb1f1f656f_PlaylistManager.class);
		saveIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214037_eb1f1f656f_playlist.json");
		Audioplayer_1589214037_eb1f1f656f_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Does nothing until the time view has been found, and leaves it visible so a stopped blink
	 * never hides the time.
	 */
	private void stopBlinking() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Negative positions, such as a row no longer bound, are ignored.
	 */
	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		playTrack(position);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateItemContextMenu(ContextMenu menu, int index) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		AudioItem item = playlist.getItem(index);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, index, 0, R.string.audio_context_menu_track_info);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (ringtoneMenuEnabled && isPhoneCallCapable()) {
			menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationMenuEnabled) {
			menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmMenuEnabled) {
			menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareMenuEnabled) {
			menu.add(4, index, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Maps RingtoneManager types to display names for messages; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		String name = "";
		switch (type) {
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
		default: {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		}
		return name;
	}

	/**
	 * Checks in order that external storage is mounted, that a list exists, that the index is
	 * valid, that the track isn't a live stream, and, for ringtones, that the device can take
	 * calls. Each failure shows a long toast and stops. On success SetRingtoneService gets the
	 * item, the list folder and the sound type.
	 */
	private void setAsSound(int trackPosition, int type) {
		boolean hasExternalStorage = isExternalStorageMounted();
		if (!hasExternalStorage) {
			String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist != null) {
			AudioItem item = (playlist.isValidIndex(trackPosition) ? playlist.getItem(trackPosition) : null);
			if (item != null) {
				if (item.type.isLiveStream()) {
					String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					return;
				}
				boolean disallow = (!isPhoneCallCapable() && (type == RingtoneManager.TYPE_RINGTONE));
				if (disallow) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				Context context = this;
				Intent ringtoneIntent = new Intent(context, SetRingtoneService.class);
				ringtoneIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
				ringtoneIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
				ringtoneIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", type);
				startService(ringtoneIntent);
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isReachable(this, "material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Request code 50 returns from the write-settings screen. The result code is ignored and the
	 * permission is re-checked directly; if it is now granted, the stored request continues into
	 * handleStoragePermission.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 50: {
				if (canWriteSettings()) {
					if (pendingRequestCode != -1 && pendingTrackType != -1) {
						handleStoragePermission(pendingRequestCode, pendingTrackType);
					}
				}
				else {
					pendingRequestCode = -1;
					pendingTrackType = -1;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play hands the list to the service and starts from the list's cursor, or 0 without a list.
	 * Prev and next go to the service only while it plays this list; otherwise they move the
	 * screen's cursor and redraw the rows. Shuffle toggles, and repeat cycles OFF, ONE_TRACK,
	 * ALL_TRACKS, then OFF again.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.play: {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				Context context = this;
				Intent playIntent = new Intent(audioService.getPlayAction(), null, context, audioService.getClass());
				playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
				playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
				startService(playIntent);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
			break;
		}
		case R.id.pause: {
			if (audioService != null) {
				Context context = this;
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, context, audioService.getClass());
				startService(pauseIntent);
			}
			break;
		}
		case R.id.stop: {
			if (audioService != null) {
				Context context = this;
				Intent stopIntent = new Intent(audioService.getStopAction(), null, context, audioService.getClass());
				startService(stopIntent);
			}
			break;
		}
		case R.id.prev: {
			// The else branch moves only the local cursor, so the next press of play starts from
			// the newly selected row.
			if (isPlayingCurrentPlaylist()) {
				Context context = this;
				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, context, audioService.getClass());
				startService(prevIntent);
			}
			else {
				if (playlist != null) {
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
			break;
		}
		case R.id.next: {
			if (isPlayingCurrentPlaylist()) {
				Context context = this;
				Intent nextIntent = new Intent(audioService.getNextAction(), null, context, audioService.getClass());
				startService(nextIntent);
			}
			else {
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
			break;
		}
		case R.id.indicator_shuffle: {
			// Any mode other than SEQUENTIAL counts as on, so a press turns it off.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			break;
		}
		case R.id.indicator_repeat: {
			Playlist.RepeatMode mode = getRepeatMode();
			switch (mode) {
			case OFF: {
				setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			}
			case ALL_TRACKS: {
				setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
			case ONE_TRACK: {
				setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			}
			}
			break;
		}
		}
	}

	/**
	 * The item id is the playlist index set in onCreateItemContextMenu, and the group id picks the
	 * action. NO_POSITION and unknown groups go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int index = item.getItemId();
		if (index != RecyclerView.NO_POSITION) {
			boolean canWriteSettings;
			switch (item.getGroupId()) {
			// Only records the item and opens the progress dialog; onPrepareDialog for id 3 starts
			// the lookup.
			case 6: {
				if (playlist != null) {
					AudioItem trackInfoItem = playlist.getItem(index);
					if (trackInfoItem != null) {
						this.trackInfoItem=  trackInfoItem;
						showDialog(3);
					}
				}
				break;
			}
			// Groups 1 to 3 go through write-settings first when it is missing, then through
			// storage permission, and end in setAsSound with the matching sound type.
			case 1: {
				if (ringtoneMenuEnabled) {
					canWriteSettings = canWriteSettings();
					if (canWriteSettings) {
						handleStoragePermission(1, index);
					}
					else {
						requestWriteSettingsPermission(1, index);
					}
				}
				break;
			}
			case 2: {
				if (notificationMenuEnabled) {
					canWriteSettings = canWriteSettings();
					if (canWriteSettings) {
						handleStoragePermission(2, index);
					}
					else {
						requestWriteSettingsPermission(2, index);
					}
				}
				break;
			}
			case 3: {
				if (alarmMenuEnabled) {
					canWriteSettings = canWriteSettings();
					if (canWriteSettings) {
						handleStoragePermission(3, index);
					}
					else {
						requestWriteSettingsPermission(3, index);
					}
				}
				break;
			}
			case 4: {
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareText = formatTrackText(audioItem);
							// Empty share text falls back to the app label from appLabelResId.
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
							}
							intent = new Intent(Intent.ACTION_SEND);  
							intent.setType("text/plain");  
							intent.putExtra(Intent.EXTRA_TEXT, shareText); 
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			}
			// Deletes the cached file for the row. It goes through a DELETE intent when the cache
			// service isn't bound, and calls it directly otherwise.
			case 19: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService == null) {
							Intent deleteIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
							startService(deleteIntent);
						}
						else {
							audioCacheService.deleteCachedFile(audioItem.uri);
						}
					}
				}
				break;
			}
			// Downloads a cacheable non-stream track and plays it when done. The PLAY intent
			// carries the index, the player type, the list id, the manager prefix and the title,
			// plus a PendingIntent that reloads the saved list. Two separate RequestCodes.next
			// values keep the two immutable PendingIntents apart.
			case 11: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
							int requestCode = RequestCodes.next();
							PendingIntent pendingIntent = null;
							Playlist localPlaylist = playlist;
							String title = audioItem.title;
							Context context = this;
							Intent playIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, context, AudioService.class);
							playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index);
							playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
							if (localPlaylist != null) {
								playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", localPlaylist.id);
							}
							playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589214037_eb1f1f656f_PlaylistManager.getPrefix());
							if (title != null && !title.isEmpty()) {
								playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
							}
							context = this;
							Intent loadIntent = Audioplayer_1589214037_eb1f1f656f_PlaylistManager.createLoadIntent(context, "Audioplayer_1589214037_eb1f1f656f_playlist.json");
							playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));
							pendingIntent = PendingIntent.getService(this, requestCode, playIntent, PendingIntent.FLAG_IMMUTABLE);
							if (pendingIntent != null) {
								if (audioCacheService == null) {
									Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
									downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
									downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", pendingIntent);
									startService(downloadIntent);
								}
								else {
									// The bound path passes the same PendingIntent; the two
									// boolean arguments take the place of the AUTOPLAY extra used
									// on the intent path.
									audioCacheService.downloadWithOptions(audioItem.uri, false, true, pendingIntent);
								}
								getAnalyticsEventName();
								getActivityTitleForAnalytics();
							}
							else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
			}

			// Plain download without playback, through an intent when unbound or the bound service
			// otherwise; live streams and non-cacheable items are skipped.
			case 12: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
							if (audioCacheService == null) {
								Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
								downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
							else {
								audioCacheService.downloadFile(audioItem.uri);
							}
						}
					}
				}
				break;
			}

			// Cancelling needs the bound cache service; when it isn't bound the selection is
			// silently ignored.
			case 13: {
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}
				break;
			}

			case 14:
			case 15: {
				playTrack(index);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			}

			// Pause and stop (groups 16 and 17) act only when the row is the current track of the
			// list the service is playing. Otherwise they do nothing.
			case 16: {
				Intent controlIntent = null;
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						Context context = this;
						controlIntent = new Intent(audioService.getPauseAction(), null, context, audioService.getClass());
						startService(controlIntent);
					}
				}
				break;
			}
			case 17: {
				Intent controlIntent = null;
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						Context context = this;
						controlIntent = new Intent(audioService.getStopAction(), null, context, audioService.getClass());
						startService(controlIntent);
					}
				}
				break;
			}
			// Writes 0 as the stored integer for the row's URI in the cache service. If the row is
			// the current track of the list the service plays, it also seeks to 0. The rows are
			// redrawn only if something changed.
			case 18: {
				if (audioService != null && playlist != null) {
					boolean needsRefresh = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemInt(playlist.getUri(index), 0);
						}
						needsRefresh = true;
					}
					else {
						if (audioCacheService != null) {
							audioCacheService.setItemInt(playlist.getUri(index), 0);
							needsRefresh = true;
						}
					}
					if (needsRefresh) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
			}
		}
		else {
			return super.onContextItemSelected(item);
		}
		// Every known group reports the selection as handled, even when its checks skipped the
		// action.
		return true;
	}

	/**
	 * Sets up the views, restores the saved dialog and refresh state, then picks where the list
	 * comes from. If PlaylistManager is already loading or expanding, the screen waits for its
	 * broadcast. If the list is expandable, the saved file is loaded. Otherwise the list is built
	 * straight from the resource arrays and shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1589214037_eb1f1f656f_activity_title);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID leaves the inflated root with the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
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
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Resolved only when still -1, so the label id is fetched once per instance.
		if (appLabelResId == -1) {
			appLabelResId = AppColors.getDefault(this);
		}
		// True when track info was being shown or fetched before the restart
		boolean restoringTrackInfo = false;
		// A saved trackInfoItem means a lookup was in progress, which counts as restoring track
		// info even if the dialog wasn't open.
		if (savedInstanceState != null) {
			restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				restoringTrackInfo = true;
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		Intent intent = getIntent();
		if (intent != null && savedInstanceState == null) {
			// Read only on a fresh start, so a rotation doesn't replay the autoplay request.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		refreshPending = false;
		// While the manager is busy, its broadcast will deliver the list. The expandable flag is
		// derived only on a fresh start because otherwise it came from the saved state.
		if (Audioplayer_1589214037_eb1f1f656f_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589214037_eb1f1f656f_track_types, R.array.Audioplayer_1589214037_eb1f1f656f_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1589214037_eb1f1f656f_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}
		else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589214037_eb1f1f656f_track_types, R.array.Audioplayer_1589214037_eb1f1f656f_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passes a maximum age of one day normally, and 0 when track info was showing or
				// being fetched before the restart.
				long maxAge = ((!showingTrackInfo && !restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L);
				loadPlaylist(maxAge);
			}
			else {
				Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
				builder.key = "Audioplayer_1589214037_eb1f1f656f/playlist_14";
				Playlist.PlaylistExpander resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1589214037_eb1f1f656f_track_files, R.array.Audioplayer_1589214037_eb1f1f656f_track_titles, R.array.Audioplayer_1589214037_eb1f1f656f_track_descriptions, R.array.Audioplayer_1589214037_eb1f1f656f_track_types);
				resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				resourceBuilder.id = getClass().getName();
				playlist = resourceBuilder.build();
				refreshAdapter();
			}
		}
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		// -1 makes applyThemeColors take its colours from the toolbar theme until
		// onToolbarSwatchReady supplies a swatch.
		applyThemeColors(-1);
	}

	/**
	 * Id 2 is the track-info dialog, whose inflated view is kept in trackInfoView for
	 * onPrepareDialog; both OK and cancel clear showingTrackInfo. Id 3 is the indeterminate
	 * progress shown during a lookup.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2: {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							showingTrackInfo = false;  
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							showingTrackInfo = false;  
						}
					});
			dialog = builder.create();
			break;
		}
		case 3: {
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress cancels the running task and clears the item.
					// removeDialog discards the dialog, so the next lookup builds a fresh one.
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null; 
						trackInfoItem = null;
						removeDialog(3);
					}
				}
			});
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
		}
		}
		return dialog;
	}

	/**
	 * The share item stays, as an always-visible icon, only when shareActionVisible is set. The
	 * refresh item stays only when needRefreshAction is set, and a progress request made earlier
	 * is replayed now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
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
	 * Cancels a running lookup and drops the service reference; unbinding has already happened in
	 * onStop.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * The shuffle items report themselves unhandled, so the base class also sees them after the
	 * mode changes. The repeat items apply only with a list. Goto-current-track just reports that
	 * there is none.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		}
		case R.id.shuffle_mode_on: {
			handled = false;
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
			setShuffleMode(shuffleMode, null);
			break;
		}
		case R.id.shuffle_mode_off: {
			handled = false;
			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			setShuffleMode(shuffleMode, null);
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
				setRepeatMode(repeatMode, null);
			}
			else {
				handled = false;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
				setRepeatMode(repeatMode, null);
			}
			else {
				handled = false;
			}
			break;
		}
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
				setRepeatMode(repeatMode, null);
			}
			else {
				handled = false;
			}
			break;
		}
		case R.id.share: {
			// The share text prefers the service's now-playing text plus a remote URI. Without a
			// service track it uses the list's current item, and as a last resort the app label.
			String trackText = "";
			if (audioService != null && audioService.hasTrack()) {
				String title = audioService.getNowPlayingText();
				if (title != null && title.length() > 0 &&
						!title.equals(getString(R.string.no_track))) {
					trackText = getString(R.string.listening_to, title);
				}
				AudioItem currentItem = audioService.getCurrentItem();
				if (currentItem != null && currentItem.isRemote()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += currentItem.uri;
				}
			}
			else if (playlist != null && playlist.getCurrentIndex() != -1) {
				trackText = formatTrackText(playlist.getCurrentItem());
			}
			String shareText = trackText;
			if (shareText.length() == 0) {
				shareText = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
			}
			Intent intent = new Intent(Intent.ACTION_SEND);  
			intent.setType("text/plain");  
			intent.putExtra(Intent.EXTRA_TEXT, shareText);  
			startActivity(intent);
			break;
		}
		case R.id.refresh: {
			// The scroll is saved before expanding, so refreshAdapter can return to the same row
			// once the expanded list arrives.
			saveListState();
			expandPlaylist();
			getAnalyticsEventName();
			getActivityTitleForAnalytics();
			break;
		}
		case R.id.stop: {
			if (audioService != null) {
				Context context = this;
				Intent stopIntent = new Intent(audioService.getStopAction(), null, context, audioService.getClass());
				startService(stopIntent);
			}
			break;
		}
		default: {
			handled = false;
			break;
		}
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	/**
	 * For id 2, each row of heading, line and text shows only when its value is non-empty, and the
	 * title falls back to track_has_no_title. For id 3, the fields are left alone and a lookup
	 * task is chosen and started for the stored item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						String title = (trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
						textView.setText(title);
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted so it runs after the new text has been laid
								// out; scrolling at once would be clamped to the old content
								// height.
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
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == 3) {
			final AudioItem trackInfoItem = this.trackInfoItem;
			if (trackInfoItem != null) {
				// Live streams use StreamInfoTask unless the URI matches lastBadHtml, in which
				// case an empty result is shown straight away. Assets are read from a file
				// descriptor, and any other item is fetched with RemoteInfoTask.
				if (trackInfoItem.type.isLiveStream()) {
					if (isNewBadHtml(trackInfoItem.uri)) {
						this.trackInfoItem = trackInfoItem;
						Audioplayer_1589214037_eb1f1f656f_ResultListener listener = new Audioplayer_1589214037_eb1f1f656f_ResultListener(this, trackInfoItem);
						StreamInfoTask streamTask = new StreamInfoTask(listener);
						trackInfoTask = streamTask;
						streamTask.execute(new String[]{trackInfoItem.uri});
					}
					else {
						showTrackInfo(trackInfoItem, TrackResult.empty());
					}
				}
				else {
					this.trackInfoItem = trackInfoItem;
					InfoCallback listener = new Audioplayer_1589214037_eb1f1f656f_InfoCallback(this, trackInfoItem);
					if (trackInfoItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						trackInfoTask = assetTask;
						try {
							String filename = trackInfoItem.uri;
							String folder = playlist != null ? playlist.folder : null;
							// Asset paths are relative to the list's folder when it has one, for
							// example "sounds/track.mp3".
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
						}
						catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoItem = null;
							if (handler != null) {
								handler.post(new Audioplayer_1589214037_eb1f1f656f_ShowInfoRunnable(this, trackInfoItem));
							}
						}
					}
					else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
						trackInfoTask = remoteTask;
						remoteTask.execute(new String[]{trackInfoItem.uri});
					}
				}
			}
			else if (handler != null) {
				handler.post(new Audioplayer_1589214037_eb1f1f656f_ToastRunnable(this));
			}
		}
	}

	/**
	 * Checks the radio entries that match the current modes; for repeat, any mode other than
	 * ALL_TRACKS or ONE_TRACK checks repeat_mode_off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			SubMenu subMenu = shuffle.getSubMenu();
			if (subMenu != null) {
				Playlist.ShuffleMode mode = getShuffleMode();
				int id = (mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				MenuItem checkedItem = subMenu.findItem(id);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu subMenu = repeat.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode mode =  getRepeatMode();
				int id = R.id.repeat_mode_off;
	            switch (mode) {
	            case ALL_TRACKS: {
					id = R.id.repeat_mode_all;
					break;
	            }
	            case ONE_TRACK: {
					id = R.id.repeat_mode_single;
					break;
	            }
	            default: {
	            	break;
	            }
	            }
				MenuItem checkedItem = subMenu.findItem(id);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Codes 1 to 3 continue into setAsSound with the stored track index only when the first result
	 * is a grant. The pending values are cleared after every result, including codes passed to the
	 * base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackType, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackType, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackType, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default: {
				// Pass other results to the base class.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
		pendingRequestCode = -1;
		pendingTrackType = -1;
	}

	/**
	 * Coming back to an expandable list re-expands it when the last status was EXPANDED, and
	 * reloads the saved file, at most a day old, when it was SAVED. Any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus expandStatus = Audioplayer_1589214037_eb1f1f656f_PlaylistManager.getStatus(this);
			if (expandStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (expandStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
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

	/**
	 * Binds AudioService with a START intent unless a bind is already pending, and binds
	 * AudioCacheService on every start. It registers the four local receivers if they aren't
	 * registered yet, then shows the disconnected state until the connection arrives.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to AudioService
		if (!serviceBound) {
			if (!bindingRequested) {
				bindingRequested = true;
				Context context = this;
				Intent playIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, context, AudioService.class);
				playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}
		// Bind to AudioCacheService, beside AudioService; both are unbound in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		// Register AudioServiceReceiver
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Register SetRingtoneReceiver
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Register PlaylistManagerReceiver
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Register AudioCacheServiceReceiver
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			localBroadcastManager.registerReceiver(cacheReceiver, filter);
		}

		updatePlayerUi();
	}

	/**
	 * Saves an expandable list unless PlaylistManager is still saving or expanding it. It cancels
	 * the cache sync so the next start runs a new one, unbinds both services and unregisters every
	 * receiver. It then clears the cached title and seek bar views so the next start looks them up
	 * again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Save playlist
		if (playlistExpandable && !Audioplayer_1589214037_eb1f1f656f_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// Cancel the cache sync task
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// unbind AudioService
		if (serviceBound || bindingRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingRequested = false;
		}

		// unbind AudioCacheService
		unbindService(cacheConnection);
		cacheBound = false;
		audioCacheService = null;
		
		// unregister AudioServiceReceiver
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		// unregister SetRingtoneReceiver
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		// unregister PlaylistManagerReceiver
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// unregister AudioCacheServiceReceiver
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		stopBlinking();
		trackTitleView = null;
		seekBar = null;
		stopRefreshProgress();
	}

	@Override
	protected void onToolbarSwatchReady(int primary, int secondary) {
		// -1 means no primary swatch colour, so the controls background stays unchanged.
		if (primary != -1) {
			swatchColor = primary;
			LinearLayout bar = (LinearLayout) findViewById(R.id.music_controls);
			if (bar != null) {
				bar.setBackgroundColor(swatchColor);
			}
		}
		applyThemeColors(secondary);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * -1 takes the text colour of the toolbar theme as primaryColor, and any other value is used
	 * directly. The secondary colour starts equal to the primary colour and, when a toolbar theme
	 * exists, becomes its secondary text colour derived from the primary. Shuffle and repeat get
	 * the secondary colour, all other controls the primary.
	 */
	private void applyThemeColors(int secondaryColor) {
		int actionColor = -1;
		if (secondaryColor == -1) {
			int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				actionColor = ThemeUtils.getTextColor(
						ThemeUtils.getStyle(this, toolbarTheme));
				primaryColor = actionColor;
			}
		}
		else {
			actionColor = secondaryColor;
			primaryColor = actionColor;
		}
		this.secondaryColor = primaryColor;
		int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			this.secondaryColor = ThemeUtils.getSecondaryTextColor(
					ThemeUtils.getStyle(this, toolbarTheme), primaryColor);
		}
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
		imageView = (ImageView) findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(primaryColor);
		}
	}

	/**
	 * Broadcast Receivers
	 */

	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Ignores every broadcast while the service isn't playing this screen's list. A state
		 * change updates the buttons, time and blink, and redraws the rows. A new now-playing text
		 * sets the title, blanking it when the service is stopped. An error shows its message in
		 * the title.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingCurrentPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
				String name = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(name);
				switch (state) {
				// Preparing already shows the pause button and resets the time, so the controls
				// respond before playback begins.
				case Preparing: {
					if (audioService != null) {
						String titleText = audioService.getNowPlayingText();
						setTrackTitle(titleText);
					}
					updatePlayPauseButtons(true);
					stopBlinking();
					if (seekBar != null) {
						seekBar.setProgress(0);
					}
					setCurrentTimeText("0:00");
					break;
				}
				case Stopped: {
					resetProgress();
					updatePlayPauseButtons(false);
					stopBlinking();
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				}
				// updatePlayerUi restarts the one-second progress updater, which stopped
				// rescheduling itself while not playing.
				case Playing: {
					updatePlayerUi();
					updatePlayPauseButtons(true);
					stopBlinking();
					break;
				}
				// A pause starts blinking the current time; every other state stops it.
				case Paused: {
					updatePlayPauseButtons(false);
					if (blinker != null) {
						blinker.start();
					}
					break;
				}
				default:
					break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
				// An empty text becomes no_track. A non-empty text while stopped is blanked,
				// unless no_track is the title being shown.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = (getString(R.string.no_track));
				}
				else if (audioService != null) {
					if (audioService.getState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				setTrackTitle(nowPlayingText);
			}
			else if ("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do here
			}
			else if ("com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// nothing to do here
			}
			else if ("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action)) {
				// nothing to do here
			}
		}
	}

	/**
	 * Takes the list PlaylistManager just loaded or expanded, gives it the preferred modes,
	 * reconciles it with the service and shows it. A failed load falls back to an expand, and an
	 * expand error stops the refresh progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the field is replaced, so it asks whether the service holds
				// nothing or the old list. Only then does the service receive the new list below.
				boolean isInService = (audioService != null ? (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)) : false);
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist playlist = Audioplayer_1589214037_eb1f1f656f_PlaylistManager.getPlaylist();
				if (playlist != null) {
					Audioplayer_1589214037_eb1f1f656f.this.playlist = playlist;
					Audioplayer_1589214037_eb1f1f656f.this.playlist.repeatMode = repeatMode;
					Audioplayer_1589214037_eb1f1f656f.this.playlist.shuffleMode = shuffleMode;
					applyPlaylist(Audioplayer_1589214037_eb1f1f656f.this.playlist);
					refreshAdapter();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// The loaded list is written back through PlaylistManager; the expanded path
					// skips this because its EXPAND request already asked for a save.
					savePlaylist();
					if (isInService) {
						audioService.setPlaylist(Audioplayer_1589214037_eb1f1f656f.this.playlist);
						audioService.startIndex = 0;
					}
					updatePlayerUi();
					if (audioService != null && isPlayingCurrentPlaylist()) {
						if (audioService.getState() == AudioService.PlaybackState.Paused) {
							if (blinker != null) {
								blinker.start();
							}
						}
					}
				}
			}
			else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			}
			else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isInService = (audioService != null ? (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)) : false);
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist playlist = Audioplayer_1589214037_eb1f1f656f_PlaylistManager.getPlaylist();
				if (playlist != null) {
					Audioplayer_1589214037_eb1f1f656f.this.playlist = playlist;
					Audioplayer_1589214037_eb1f1f656f.this.playlist.repeatMode = repeatMode;
					Audioplayer_1589214037_eb1f1f656f.this.playlist.shuffleMode = shuffleMode;
					applyPlaylist(Audioplayer_1589214037_eb1f1f656f.this.playlist);
					refreshAdapter();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					if (isInService) {
						audioService.setPlaylist(Audioplayer_1589214037_eb1f1f656f.this.playlist);
						audioService.startIndex = 0;
					}
				}
				stopRefreshProgress();
			}
			else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214037_eb1f1f656f.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
					// Only ERROR_EXPANDING stops the refresh progress; other error statuses leave
					// it running.
					case ERROR_EXPANDING: {
						stopRefreshProgress();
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
	 * Any status change, download or delete from the cache redraws every row.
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
	 * Reads the activity's list and services off the main thread and brings each cached entry in
	 * line with the files on disk and the player state. The cached flag is kept only when caching
	 * is on and the file exists, and leftover PLAYING or STREAMING marks on non-current tracks
	 * become STOPPED. Without a player only the file checks run. It returns whether anything
	 * changed.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audioplayer_1589214037_eb1f1f656f activity;

		@Override
		protected Object doInBackground(Object[] args) {
			Playlist playlist = activity.playlist;
			boolean changed = false;
			AudioCacheService cache = activity.audioCacheService;
			AudioService playerService = activity.audioService;
			if (playlist != null && cache != null) {
				boolean cacheResources = CachePrefs.isCacheEnabled();
				boolean queueResources = CachePrefs.isAutoDownload();
				if (playerService != null) {
					boolean isInService = playlist.matches(
							playerService.getPlaylist());
					// When the service plays another list, AudioItem.empty() takes the place of
					// the current item when each row is checked with isSameAs.
					AudioItem current = (isInService ?
							playerService.getCurrentItem() : AudioItem.empty());
					int size = playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean currentTrack = item.isSameAs(current);
							if (cache.hasItem(uri)) {
								CacheItem cacheItem = cache.getItem(uri);
								if (cacheItem.cached) {
									boolean keepDownloadedFile = cacheResources && activity.hasCachedFile(uri);
									if (!keepDownloadedFile) {
										cache.setItemFlag(uri, false);
										changed = true;
									}
								}
								else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									boolean keepDownloadedFile = cacheResources && activity.hasCachedFile(uri);
									if (keepDownloadedFile) {
										cache.setItemFlag(uri, true);
									}
									else {
										cache.setItemStatus(uri,
												CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// Queued entries are downloaded only when auto-download is on, and
								// never for live streams or items that can't be cached.
								if (queueResources && state == CacheItem.CacheState.QUEUED) {
									if (item.isCacheable() &&
											!item.type.isLiveStream()) {
										cache.downloadFile(item.uri);

									}
								}
								else if (((state == CacheItem.CacheState.PLAYING) ||
										(state == CacheItem.CacheState.STREAMING)) && (!isInService || !currentTrack)) {
									cache.setItemStatus(uri,
											CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The current track's state comes from the player: STREAMING or
							// PLAYING while playing, PAUSED when paused. Any other player state
							// leaves the entry as it is.
							if (isInService && currentTrack) {
								CacheItem.CacheState playerState;
								if (playerService.isPlaying()) {
									if (playerService.isStreaming()) {
										playerState = CacheItem.CacheState.STREAMING;
									}
									else {
										playerState = CacheItem.CacheState.PLAYING;
									}
								}
								else {
									if (!playerService.isPaused()) {
										continue;
									}
									playerState = CacheItem.CacheState.PAUSED;
								}
								cache.setItemStatus(uri, playerState);
								changed = true;
							}
						}
					}
				}
				else {
					int size = playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem item = playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (cache.hasItem(uri)) {
								CacheItem cacheItem = cache.getItem(uri);
								if (cacheItem.cached) {
									boolean keepDownloadedFile = cacheResources && activity.hasCachedFile(uri);
									if (keepDownloadedFile) {
										continue;
									}
									cache.setItemFlag(uri, false);
								}
								else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									boolean keepDownloadedFile = cacheResources && activity.hasCachedFile(uri);
									if (keepDownloadedFile) {
										cache.setItemFlag(uri, true);
									}
									else {
										cache.setItemStatus(uri,
												CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null) {
				AudioCacheService cacheService = activity.audioCacheService;
			}
			return changed;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean changed = (Boolean) result;
			// The adapter is redrawn only when the sync changed something, finished without
			// cancellation and the list view exists.
			if (!isCancelled() && changed && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}		
	}

}
