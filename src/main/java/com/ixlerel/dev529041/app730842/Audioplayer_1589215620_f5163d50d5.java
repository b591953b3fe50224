/*
 * Activity that shows a playlist of audio tracks with a control bar and drives a bound
 * AudioService through intents. onStart binds the audio and cache services and registers local
 * broadcast receivers; onServiceConnected hands the playlist to the service, and the receivers
 * keep buttons, seek bar and title in step with playback. Playlists come from resource arrays or
 * from a playlist manager service that loads, expands and saves them and reports back by
 * broadcast. Long presses set ringtones after permission checks, share, cache, and show track info
 * through dialogs 3 and 2, while a background task reconciles cache entries with files and
 * playback.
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
 * Registers itself as click, item-click and context-menu listener, so the control bar reaches
 * onClick, row taps reach onItemClick, and long presses reach onCreateItemContextMenu and then
 * onContextItemSelected. PlaylistAdapter delivers the row events through those interfaces.
 */
public class Audioplayer_1589215620_f5163d50d5 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	private static boolean defaultEnabled = true;
	/**
	 * Static, so every instance shares one checker; isParentReachable asks it whether the parent
	 * identified by material can be reached.
	 */
	private static AndromoActivity.ParentChecker parentResolver = new AndromoActivity.ParentChecker();
	/**
	 * Palette colour last applied to the control bar background; it is assigned only when
	 * onToolbarSwatchReady receives a value other than -1.
	 */
	private int toolbarColor;
	/**
	 * Text last passed to setTrackTitle. It is compared with the no_track string to decide whether
	 * the service's title, a stop or late now-playing text may overwrite the shown title, and it
	 * is saved as StatusText.
	 */
	private String statusText;
	/**
	 * Set from the binder in onServiceConnected. A disconnect leaves it in place and only
	 * onDestroy sets it to null, so code tests this reference for null rather than serviceBound
	 * before calling the service.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioReceiver;
	private boolean cacheBound;
	/**
	 * Null until the cache service connects and again after onStop. Cache actions in the context
	 * menu fall back to intents sent to AudioCacheService while it is null, except cancel, which
	 * needs it.
	 */
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * At most one reconciliation per start: startCacheSync creates it only while it is null, and
	 * onStop cancels and clears it, so the next start can run a new one.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog fills its sections and
	 * onSaveInstanceState reads the scroll offset of its ScrollView.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the info dialog. It is saved under TrackInfoScrollY and applied by
	 * a posted scrollTo in onPrepareDialog when a description is shown.
	 */
	int trackInfoScrollY;
	/**
	 * Texts for the sections of dialog 2. A null or empty value hides that section's heading,
	 * divider and text in onPrepareDialog, and all six are saved in the instance state.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Item whose info is being looked up. onContextItemSelected sets it before showDialog(3),
	 * onPrepareDialog starts a task for it, and clearTrackInfo or a cancel resets it. A non-null
	 * value is saved as GettingTrackInfo.
	 */
	AudioItem trackInfoItem;
	/**
	 * Lookup task in flight. Cancelling dialog 3 and onDestroy cancel it; clearTrackInfo only
	 * drops the reference once a result is being shown.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Uri that isNewBadHtml compares against. The stream result listener writes it on error codes
	 * -3 and -1, and it is saved as LastBad7Html; volatile makes a write from another thread
	 * visible to the next read.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource arrays describe a playlist that the playlist manager loads or
	 * expands. It selects loading over a direct build in onCreate, re-syncing in onRestart and
	 * saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot request to play row 0. onCreate always sets it to false, and onServiceConnected and
	 * refreshAdapter clear it after one attempt.
	 */
	private boolean autoPlayFirst;
	/**
	 * True from onRetainCustomNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh action from the options menu. It is null until onCreateOptionsMenu runs and stays
	 * null for playlists that are not expandable, so the animation helpers check it.
	 */
	private MenuItem refreshItem;
	private boolean progressOnReady;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item. It is set together with
	 * playlistExpandable and saved as NeedRefreshAction.
	 */
	private boolean refreshNeeded;
	/**
	 * True while dialog 2 should show track info. onPrepareDialog fills the dialog only when it is
	 * set; the info paths set it, the dialog's OK and cancel clear it, and it is saved as
	 * ShowingTrackInfo.
	 */
	boolean trackInfoShowing;
	/**
	 * This activity's list. It is built from resources, replaced by a loaded or expanded list from
	 * the playlist manager, or swapped for the service's equal instance in onServiceConnected.
	 * isPlaylistActive compares it with the service's list.
	 */
	private Playlist playlist;
	private CacheLoader cacheCallback;
	/**
	 * Views looked up lazily on first use. onStop drops trackTitleView and seekBar so they are
	 * looked up again, while the other cached views are kept.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 until onCreate replaces it with AppColors.getDefault. The share paths pass it to
	 * AppColors.getLabel when they have no track text.
	 */
	int appLabelResId = -1;
	/**
	 * A pending ringtone request: permission type 1, 2 or 3 and the playlist row, or -1 for none.
	 * They carry the request across the settings screen and the runtime permission prompt, and
	 * every end of that flow resets them.
	 */
	private int permissionType = -1;
	private int permissionIndex = -1;
	/**
	 * Re-read from PodcastPreferences in every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null; // use only one toast at a time
	/**
	 * Icon and text tints. applyThemeColors sets both in onCreate and again when a palette swatch
	 * arrives, and the shuffle and repeat updaters tint with them per mode.
	 */
	private int activeColor = -536870913;
	private int inactiveColor = -536870913;
	/**
	 * serviceBound is true between onServiceConnected and a disconnect or onStop. serviceBinding
	 * is set when bindService is called and is cleared only in onStop, so onStop unbinds even if
	 * the connection never completed.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Which long-press actions are offered. onCreateItemContextMenu adds an entry only for an
	 * enabled flag, and onContextItemSelected consumes a click for a disabled one without acting.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * When true, onCreateOptionsMenu shows the share item as an action; otherwise the item is
	 * removed from the menu.
	 */
	private boolean shareMenuVisible = false;
	/**
	 * Visibility the blink timer applies on its next tick.
	 */
	private boolean blinkVisible = false;
	/**
	 * Created on the main thread with the activity, so runnables posted to it run there and can
	 * touch dialogs and views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	private int rotation = -1;
	/**
	 * Row from the AutoPlayTrack intent extra on a fresh start, or -1. onServiceConnected or
	 * refreshAdapter consumes it once.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Connection to AudioService; the binder is a ServiceBinder whose serviceRef yields the
	 * service instance. It drives the first sync of playlist and UI after binding.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			// we've bound to the service, get the AudioService instance from the binder
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;
			// The seek bar, times, title and buttons are refreshed first, so they show the
			// service's current track before any auto-play starts.
			updateSeekUi();

			// A service already paused on this list shows the blinking current time straight away,
			// as a Paused broadcast would.
			if (audioService != null && isPlaylistActive() &&
				audioService.getState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}

			// make sure the playlist has been sent
			// to the service and the current item has not changed
			if (playlist != null && audioService != null) {
				// Three cases. The service already holds an equal playlist, whose instance is
				// adopted so both sides share one object. The service holds nothing, so this list
				// is sent. Or it holds a different playlist, which is left alone.
				Playlist serviceList = audioService.getPlaylist();

				if (serviceList != null && serviceList.size() != 0) {
					if (playlist.matches(serviceList)) {
						playlist = serviceList;
						// startIndex 0 and auto-start off are applied wherever this activity hands
						// a list to the service.
						audioService.startIndex = 0;
						audioService.setAutoStart(false);

						// The adapter is switched to the adopted instance as well, so the rows and
						// the service read one shared list.
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(serviceList);
						}
					}
				} else { // set on initial load
					// The service had no list or an empty one, so this activity's list becomes the
					// service's list.
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
				}

				// A track requested by the starting intent wins over autoPlayFirst. Both are
				// cleared so auto-play happens only once.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					playTrack(0);
					autoPlayFirst = false;
				}
			}

			// Icons reflect the stored modes, and cache sync is tried now that the audio service
			// is there; it starts only if the cache service is bound as well.
			updateModeIcons();
			startCacheSync();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// audioService is kept and only the flag changes, so playTrack rebinds before updating
			// the UI.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			// Selects audio_cache.dat, then passes this activity's own cache file name to
			// requestMergeAndDelete.
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.requestMergeAndDelete("Audioplayer_1589215620_f5163d50d5_cache.dat");
			// Whichever service connects last starts the cache sync; startCacheSync does nothing
			// until both services and a playlist exist.
			startCacheSync();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// The cache service reference itself is kept until onStop sets it to null.
			cacheBound = false;
			cacheCallback = null;
		}
	};

	// toggles the current time on and off while paused
	private BlinkTimer blinker = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			// The view is found lazily by setCurrentTime, so ticks before that do nothing.
			if (currentTimeView != null) {
				// blinkVisible holds the state for the next tick, so visibility flips on each run.
				// stopBlinking forces the view back to visible.
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Refreshes the seek bar once a second. It reposts itself only while the service is playing,
	 * so it stops by itself on pause or stop; updateSeekUi restarts it.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public final void run() {
			// Each run reads the position fresh from the service, so a missed tick only delays the
			// display.
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					// -1 means the service has no position, and the time text falls back to 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying()) {
						// Posting through the seek bar ties the next run to that view. After
						// onStop clears the field, a queued run finds seekBar null and does not
						// repost.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
			}
		}
	};

	/**
	 * Always returns audio_event.
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Builds the share text. Example: title "Song", album "A", artist "B" and no year give "Song
	 * (A, B)". Only artist "B" and year "X" give "Song (B, X)". A named item adds a space and its
	 * uri. Without a title the uri alone is used, and with neither the listening_to string gets an
	 * empty value.
	 */
	private String formatNowPlaying(AudioItem item) {
		String playing = "";

		if (item != null) {
			String title = item.title,
					album = item.album,
					artist = item.artist,
					year = item.year;
			// Null and empty strings are treated alike, so an item with an empty album is
			// formatted as if it had none.
			boolean hasTitle = (title != null && title.length() > 0),
					hasAlbum = (album != null && album.length() > 0),
					hasArtist = (artist != null && artist.length() > 0),
					hasYear = (year != null && year.length() > 0);

			if (hasTitle) {
				playing = title;
				if (hasAlbum || hasArtist || hasYear) {
					playing += " (";
					if (hasAlbum) {
						playing += album;
						if (hasArtist) {
							playing += ", " + artist;
						}
						if (hasYear) {
							playing += ", " + year;
						}

					} else if (hasArtist) {
						playing += artist;
						if (hasYear) {
							playing += ", " + year;
						}

					} else if (hasYear) {
						playing += year;
					}

					playing += ")";
				}

				// Only remote items append their uri; for a local track only the title and details
				// are shared.
				if (item.isRemote()) {
					if (playing.length() > 0) {
						playing += " ";
					}

					playing += item.uri;
				}

			} else {
				// Without a title the uri is used as is, without album, artist or year.
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					playing = item.uri;
				}
			}
		}

		// The built text fills the listening_to format argument, so even an empty text produces
		// that string.
		return getString(R.string.listening_to, playing);
	}

	/**
	 * Taps on a row start that track through playTrack.
	 */
	@Override
	public final void onItemClick(int position) {
		if (position < 0) { // no valid position received from the click
			return;
		}

		playTrack(position);

		getEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Builds the long-press menu for a row. The group id selects the action in
	 * onContextItemSelected and the item id is the row position. Invalid positions get no entries.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				// Track info is offered only when the row has an item.
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry needs both its flag and a phone radio.
			if (ringtoneMenuEnabled && hasCellularRadio()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * True for a non-null uri that differs from lastBadHtml, which is the last live stream whose
	 * info lookup failed. Only that most recent failure is remembered, so a repeated request for
	 * the same failing stream skips the lookup and shows an empty result.
	 */
	private boolean isNewBadHtml(String html) {
		if (html != null && !html.equals(lastBadHtml)) {
			return true;
		}

		return false;
	}

	/**
	 * False when the cache service is not bound or the file name is null or empty; the file system
	 * is checked only after that.
	 */
	private boolean cachedFileExists(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(fileName).exists();
	}

	/**
	 * Selects the row locally, hands the whole playlist to the service and starts the track by
	 * intent with its index. Nothing reaches the service when the adapter has no item at that
	 * position or no service is connected.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			// The local cursor moves first, even without a service, so a later Play click sends
			// this index through getCurrentIndex.
			playlist.setCurrentIndex(position);
		}

		// The item is taken from the adapter, so a position the adapter cannot resolve sends
		// nothing to the service.
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item = adapter != null ? adapter.getItem(position) : null;
		if (item != null && audioService != null) {
			// The whole list is sent each time, so the service switches to this playlist even if
			// it was playing another.
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoStart(false);

			// The action name and target class come from the service instance, so the intent
			// reaches the running service's own class.
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// The row is passed only in the TRACK_INDEX extra; startIndex is reset to 0 just
			// above.
			playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
			startService(playIntent);

			// Forces setTrackTitle to look the view up again.
			trackTitleView = null;
			// After a disconnect it rebinds with the same intent. onServiceConnected then updates
			// the seek bar, which is why this returns early.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				return;
			}

			// While bound, the seek bar is refreshed right away.
			updateSeekUi();
		}
	}

	/**
	 * Called from the info task callbacks. The pending task is cleared first so a later cancel
	 * does nothing. Then, on the handler, the progress dialog (3) is removed and the info dialog
	 * (2) is shown.
	 */
	void showTrackInfo(final AudioItem item, final TrackResult result) {
		clearTrackInfo();

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// Runs through handler on the main thread, where the managed dialogs are
					// removed and shown.
					removeDialog(3);

					String title,
							shout;
					// The check is by reference, so only a result identical to what
					// TrackResult.empty() returns counts as no metadata.
					if (result != null && result != TrackResult.empty()) {
						// The status lines and the song title are joined with the platform line
						// separator.
						String delim = System.getProperty("line.separator");
						// Example: item title Radio and song title Hit give Radio, two separators,
						// then Hit; an empty song title leaves just Radio.
						if (result.getSongTitle().length() > 0) {
							// Example: title "Song" with description "Live" gives "Song", two line
							// separators, then "Live".
							title = item.title + delim + delim + result.getSongTitle();
						} else {
							title = item.title;
						}

						// The status text has five lines: online or offline, current and total
						// listeners, peak, maximum, then bitrate. Each is split by the platform
						// line separator.
						String status = getString(
								result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline
						);

						status += delim;
						status += getString(
								R.string.metadata_current_listeners,
								result.currentListeners,
								result.uniqueListeners)
						+ delim;

						status += getString(
								R.string.metadata_peak_listeners,
								result.peakListeners)
						+ delim;

						status += getString(
								R.string.metadata_max_listeners,
								result.maxListeners)
						+ delim;

						status += getString(
								R.string.metadata_bitrate,
								result.bitrate);

						// The whole status block becomes the stream section of dialog 2.
						shout = status;
					} else {
						// no shoutcast/metadata information
						title = item.title;
						shout = "";
					}

					trackTitle = title;
					trackShoutcast = shout;
					// Artist, album and year are always emptied here, so the dialog hides those
					// sections.
					trackArtist = "";
					trackAlbum = "";
					trackYear = "";
					// The description always comes from the item, with or without metadata.
					trackDescription = item.description;
					resetTrackInfoScroll();
					trackInfoShowing = true;

					// showDialog runs onPrepareDialog, which reads the fields just assigned
					// together with trackInfoShowing.
					showDialog(2);
					isNewBadHtml(item.uri);
				}
			});
		}
	}

	// the lookup is over: no task is pending and no item is being looked up
	void clearTrackInfo() {
		pendingTask = null;
		trackInfoItem = null;
	}

	// A new info dialog always starts scrolled to the top.
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * Accepts only the ringtone types 1, 2 and 4 used by setRingtone; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		int stringId;

		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			stringId = R.string.alarm_sound;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			stringId = R.string.notification_sound;
			break;
		case RingtoneManager.TYPE_RINGTONE:
			stringId = R.string.ringtone;
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(stringId);
	}

	/**
	 * SHUFFLE keeps whatever drawable is set and only tints it active.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode mode) {
		// The button is looked up on each call, so no reference outlives the layout.
		ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			int iconColor;

			// mode must not be null; a switch on a null enum throws NullPointerException.
			switch (mode) {
				case SEQUENTIAL:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					iconColor = inactiveColor;
					break;
				case SHUFFLE:
					iconColor = activeColor;
					break;
				// Reached only for ShuffleMode constants other than SEQUENTIAL and SHUFFLE, which
				// get the plain icon and the inactive tint.
				default:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}

			shuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to the local list and to the service's list, then persists it. The service
	 * list is shuffled only when its order differs from the local one (per hasSameOrder), or when
	 * there is no local list.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String status) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				// The local list is shuffled first, so the order comparison below sees its new
				// order.
				playlist.shuffle();
			}
		}

		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}

		if (serviceList != null) {
			serviceList.shuffleMode = mode;
			// When onServiceConnected adopted the service's instance, both references point to one
			// list whose order already matches, so it is shuffled only once. SEQUENTIAL only
			// changes the mode and does not restore an earlier order.
			if (mode == Playlist.ShuffleMode.SHUFFLE &&
				(playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
				serviceList.shuffle();
			}
		}
		updateShuffleIcon(mode);

		// Saved under PLAYLIST_MODE in the shared file from getPrefs; getShuffleMode then returns
		// the new mode before consulting the lists.
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getShuffleMode sees the new value on its next
				// read.
				editor.commit();
			}
		}

		// The indicator button passes a status to toast; menu selections pass null and change the
		// mode silently.
		if (status != null && status.length() > 0) {
			showToast(status);
		}
	}

	/**
	 * OFF shows the plain repeat icon with the inactive tint, ONE_TRACK the repeat-one icon with
	 * the active tint, and ALL_TRACKS the plain icon with the active tint. As with shuffle, the
	 * default case gives other constants the inactive look.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			int iconColor;

			switch (mode) {
				case OFF:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iconColor = inactiveColor;
					break;
				case ONE_TRACK:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					iconColor = activeColor;
					break;
				case ALL_TRACKS:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeat.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					iconColor = activeColor;
					break;
				default:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

					return;
			}

			repeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The mode goes to the service through its setter, then to the local list, then to the icon
	 * and to REPEAT_MODE in the shared preferences. Menu choices pass a null status and are not
	 * toasted.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String status) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.repeatMode = mode;
		}

		updateRepeatIcon(mode);

		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (status != null && status.length() > 0) {
			showToast(status);
		}
	}

	/**
	 * Both icons follow the stored modes, so they match the preferences even when the service's
	 * list differs.
	 */
	private void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	private void updatePlayButtons(boolean playing) {
		// Pause shows only while playing this activity's playlist. Otherwise play shows, so
		// playback of another list never looks like this one's.
		boolean showPause = playing && isPlaylistActive();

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
				// With pause shown, play is already hidden above, so exactly one of the two
				// buttons is visible when both exist.
				return;
			}
			pauseButton.setVisibility(View.GONE);
		}
	}

	private void setTrackTitle(String title) {
		// statusText keeps the text so it survives recreation through onSaveInstanceState and can
		// be compared with no_track.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Unlike the title and seek bar, the time views stay cached across onStop.
	 */
	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Resets the bar and the current time to zero; the total time and title are left alone, so the
	 * Stopped handling sets the title separately.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * The playlist is registered with setCurrentPlaylist before the service is started. The file
	 * name, resource arrays and storage key must match loadPlaylist, savePlaylist and onCreate.
	 */
	private void expandPlaylist() {
		// The expand request goes to the playlist manager service; PlaylistManagerReceiver handles
		// the PLAYLIST_EXPANDED broadcast and the ERROR broadcast whose ERROR_EXPANDING status
		// stops the animation.
		Intent playlistIntent = new Intent(
				"com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audioplayer_1589215620_f5163d50d5_PlaylistManager.class
		);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Audioplayer_1589215620_f5163d50d5/playlist_35";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		// The stored modes are carried into the built list, so expanding keeps shuffle and repeat.
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		// The id is this activity's class name, the same id onCreate gives a list built from
		// resources.
		expander.id = getClass().getName();
		Audioplayer_1589215620_f5163d50d5_PlaylistManager.setCurrentPlaylist(expander.build());

		playlistIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1589215620_f5163d50d5_track_files);
		playlistIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1589215620_f5163d50d5_track_titles);
		playlistIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1589215620_f5163d50d5_track_descriptions);
		playlistIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1589215620_f5163d50d5_track_types);
		playlistIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
				"Audioplayer_1589215620_f5163d50d5_playlist.json");
		playlistIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(playlistIntent);

		// The animation runs until PLAYLIST_EXPANDED, an ERROR_EXPANDING status or onStop stops
		// it.
		startRefreshAnimation();
	}

	/**
	 * Puts the current list into the adapter, scrolls to the saved row, acts once on a pending
	 * auto-play request and then tries cache sync. It runs after every direct build, load or
	 * expand.
	 */
	private void refreshAdapter() {
		if (recyclerView == null) {
			return;
		}

		// The first call creates the adapter with this activity as context and as both listeners;
		// later calls only hand it the new list.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
					R.layout.audio_list_row_audioplayer_1589215620_f5163d50d5));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreScrollPosition();

		// Auto-play only starts when the service is stopped, or is paused on a different playlist,
		// so a running track is never interrupted. The request is dropped either way, so it is
		// tried at most once.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				// Example: a stopped service means the row starts; a service paused on this same
				// list, or one that is playing, is left alone.
				boolean same = playlist.matches(audioService.getPlaylist());

				if ((audioService.isStopped()) || (audioService.isPaused() && !same)) {
					playTrack(autoPlayTrack);
				}

				autoPlayTrack = -1;

			} else if (autoPlayFirst) {
				boolean same = playlist.matches(audioService.getPlaylist());

				if ((audioService.isStopped()) || (audioService.isPaused() && !same)) {
					playTrack(0);
				}
			}

			autoPlayFirst = false;
		}

		// The list may have just been built or replaced, so cache entries are reconciled against
		// it.
		startCacheSync();
	}

	/**
	 * Once both services are connected and a playlist is there, the cache entries are reconciled
	 * with it, once per start of the screen.
	 */
	private void startCacheSync() {
		if (cacheSyncTask == null && audioService != null && audioCacheService != null && playlist != null) {
			// activity must be set before execute, because doInBackground reads the list and both
			// services through it.
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = this;
			cacheSyncTask.execute();
		}
	}

	/**
	 * The stored preference wins. Because loadRepeatMode defaults to OFF, the fallbacks below only
	 * apply when no SharedPreferences could be obtained.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = loadRepeatMode();

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same order as getRepeatMode: the stored PLAYLIST_MODE, which defaults to SEQUENTIAL, then
	 * the list, the service and finally SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = loadShuffleMode();

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Modes live in a named file, shared with any activity that opens the same name. Scroll
	 * position and track state use getPreferences, which is private to this activity.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Enum.valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
	 * constant.
	 */
	private Playlist.RepeatMode loadRepeatMode() {
		// The getString default is OFF, so a missing key yields OFF rather than null.
		SharedPreferences settings = getPrefs();
		return settings != null ?
				Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) :
				null;
	}

	/**
	 * A stored name that is not a ShuffleMode constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	private Playlist.ShuffleMode loadShuffleMode() {
		SharedPreferences settings = getPrefs();
		return settings != null ?
				Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) :
				null;
	}

	/**
	 * Scrolls to the row saved as listIndex by saveListState, or row 0 when nothing was saved.
	 */
	private void restoreScrollPosition() {
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			int listIndex = settings.getInt("listIndex", 0);

			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Saves the first fully visible row, or 0 when none is, together with the playlist's playback
	 * state and current index. restoreScrollPosition returns to that row.
	 */
	private void saveListState() {
		// Nothing is saved before onCreate has set the layout manager.
		if (layoutManager != null) {
			int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstPosition == RecyclerView.NO_POSITION) {
				firstPosition = 0;
			}

			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putInt("listIndex", firstPosition);

					if (playlist != null) {
						// Playback state is stored by its enum name and the current index as an
						// int.
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					// commit writes synchronously, so restoreScrollPosition reads the new row even
					// if called right after.
					editor.commit();
				}
			}
		}
	}

	/**
	 * True only when the service holds a list equal to this activity's (Playlist.matches). Most
	 * controls and broadcasts are gated on it.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null &&
			   playlist.matches(audioService.getPlaylist());
	}

	/**
	 * The runtime check exists only from API 23 (M); below that this returns true.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}

		return canWrite;
	}

	/**
	 * Only PHONE_TYPE_NONE counts as no radio; a null TelephonyManager is treated as having one.
	 */
	private boolean hasCellularRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				return false;
			}
		}

		return true;
	}

	/**
	 * True only for MEDIA_MOUNTED; read-only or absent storage counts as not mounted.
	 */
	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The timer toggles the current time on each tick until stopBlinking.
	 */
	private void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}

	/**
	 * When the menu item does not exist yet, progressOnReady asks onCreateOptionsMenu to start the
	 * animation once the item is created.
	 */
	private void startRefreshAnimation() {
		boolean autoStart = false;

		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		} else {
			autoStart = true;
		}

		progressOnReady = autoStart;
	}

	/**
	 * progressOnReady is cleared too, so a menu created later does not restart the animation.
	 */
	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}

		progressOnReady = false;
	}

	/**
	 * Looked up on every call because onStop drops the cached seekBar.
	 */
	private void updateSeekUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is live only when the service is playing this activity's playlist.
			// Otherwise everything shows the idle state with no_track.
			if (audioService != null && isPlaylistActive()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The bar's maximum is the track duration, so its progress uses the same unit
					// as getCurrentPosition.
					seekBar.setMax(audioService.getDuration());

					// The service's track name replaces the title only when none is shown yet or
					// it still reads no_track, so now-playing text from a broadcast is kept.
					if (trackTitleView == null || statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getCurrentPosition();
					String time;
					if (position != -1) {
						seekBar.setProgress(position);
						time = TimeFormatter.format(position);
					} else {
						seekBar.setProgress(0);
						time = "0:00";
					}
					setCurrentTime(time);

					int duration = audioService.getDuration();
					// A duration of -1 shows 0:00, as the position does.
					setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

					if (audioService.isPlaying()) {
						// Starts the once-a-second refresh loop while playing; progressRunnable
						// stops reposting once playback stops.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// Replaces any earlier listener, so repeated calls do not stack listeners.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
						// Only user drags seek, and only on the active playlist. The time text
						// follows the thumb even when no seek is sent.
						if (fromUser && audioService != null) {
							if (isPlaylistActive()) {
								audioService.seekTo(progress);
							}

							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar bar) {}

					@Override
					public final void onStopTrackingTouch(SeekBar bar) {}
				});

				updatePlayButtons(audioService.isPlaying());
				return;
			}

			// Idle state: the bar is disabled and zeroed, play is shown, both times read 0:00, the
			// title reads no_track, blinking stops and all rows are redrawn.
			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updatePlayButtons(false);
			setCurrentTime("0:00");
			setTotalTime("0:00");
			setTrackTitle(getString(R.string.no_track));
			stopBlinking();

			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	// hands the new playlist to the service, keeping the service's current track selected
	private void syncServicePlaylist(Playlist newPlaylist) {
		// A null service or list changes nothing.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// Both receiver callers assign the field before calling, so this compares the
				// service's list with the new one. Index matching happens only when their contents
				// differ.
				if (!serviceList.isEqualTo(playlist)) {
					// A different playlist held by the service is left untouched, and newPlaylist
					// is not sent to it.
					if (!serviceList.matches(newPlaylist)) {
						return;
					}

					int index = serviceList.getCurrentIndex();
					// The service's index is trusted only when it points at the item actually
					// playing. Otherwise the item is looked up in the new list, first as an item
					// and then by uri, giving -1 if not found.
					if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
							}
						} else {
							index = -1;
						}
					}

					// An index that was not found leaves newPlaylist's own current index in place.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Copied even when contents match, so the new list reports the service's real
				// playback state.
				newPlaylist.playbackState = audioService.getState();
			}

			// The new list is sent whether or not the service had one, and startIndex is reset,
			// but auto-start is not touched here.
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}

	@Override
	protected void onToolbarSwatchReady(int vibrantColor, int vibrantLightColor) {
		// -1 means no vibrant colour. The controls keep their background, but the icons are still
		// recoloured.
		if (vibrantColor != -1) {
			toolbarColor = vibrantColor;

			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}

		applyThemeColors(vibrantLightColor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receivers registered in onStart use this instance, which delivers only broadcasts
		// sent inside this process.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1589215620_f5163d50d5_activity_title);

		// inflate the player layout
		final ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		// The control bar is a ViewStub in the layout; inflating it replaces the stub, and if
		// inflation yields no view the stub is hidden.
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated view keeps the id from its own layout.
			playerStub.setInflatedId(View.NO_ID);
			// and inflate it
			View playerView = playerStub.inflate();
			if (playerView == null) {
				playerStub.setVisibility(View.GONE);
			}
		}

		// initialize player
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

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shufButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shufButton != null) {
			shufButton.setOnClickListener(this);
		}

		ImageButton repButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repButton != null) {
			repButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
		// can skip requesting a layout for them.
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// Resolved once; the share fallbacks use it for the app label.
		if (appLabelResId == -1) {
			appLabelResId = AppColors.getDefault(this);
		}
		boolean gettingInfo = false;
		// After recreation, the track-info state, status text, refresh flags and expandable flag
		// come back from the keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved GettingTrackInfo item means a lookup was running when the old instance went
			// away.
			gettingInfo = (trackInfoItem != null);
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The restored text is shown at once, before the service connects.
				setTrackTitle(statusText);
			}
			progressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent startIntent = getIntent();
		if (startIntent != null && savedInstanceState == null) {
			// AutoPlayTrack is read only on a fresh start, so recreation does not request the same
			// row again.
			autoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
			startIntent.getBooleanExtra("fromNotification", false);
		}

		autoPlayFirst = false;

		// While the playlist manager is loading or expanding, no new load starts; the running one
		// reports through PlaylistManagerReceiver.
		if (!Audioplayer_1589215620_f5163d50d5_PlaylistManager.isLoadingOrExpanding(this)) {
			// Decided from the track types and files arrays, the same arrays handed to the manager
			// and to fromResources.
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audioplayer_1589215620_f5163d50d5_track_types,
					R.array.Audioplayer_1589215620_f5163d50d5_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// 86400000 ms is 24 hours. When track info was showing or being fetched before
				// recreation, 0 is passed instead.
				long maxAge = trackInfoShowing || gettingInfo ? 0L : 86400000L;
				loadPlaylist(maxAge);
			} else {
				// A fixed playlist is built right here from the resource arrays with the stored
				// modes, so no broadcast is needed. It uses the same storage key as
				// expandPlaylist.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = "Audioplayer_1589215620_f5163d50d5/playlist_35";
				// fromResources reads files, titles, descriptions and types, the same four arrays
				// expandPlaylist passes to the manager.
				Playlist.PlaylistExpander loaded = expander.fromResources(this,
						R.array.Audioplayer_1589215620_f5163d50d5_track_files,
						R.array.Audioplayer_1589215620_f5163d50d5_track_titles,
						R.array.Audioplayer_1589215620_f5163d50d5_track_descriptions,
						R.array.Audioplayer_1589215620_f5163d50d5_track_types);
				loaded.source = Playlist.PlaylistSource.AUTOMATIC;
				loaded.shuffleMode = getShuffleMode();
				loaded.repeatMode = getRepeatMode();
				loaded.id = getClass().getName();
				playlist = loaded.build();
				// refreshAdapter installs the adapter for the built list; the service gets the
				// list later in onServiceConnected.
				refreshAdapter();
			}

		} else {
			// On a fresh start the flags are recomputed; after recreation they came from the
			// bundle.
			if (savedInstanceState == null) {
				refreshNeeded = playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audioplayer_1589215620_f5163d50d5_track_types,
						R.array.Audioplayer_1589215620_f5163d50d5_track_files);
			}

			// A running expand keeps the refresh animation going for this new instance.
			if (Audioplayer_1589215620_f5163d50d5_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		// Volume keys then change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}

		// -1 means no palette colour yet, so the theme's colours apply until onToolbarSwatchReady
		// supplies one.
		applyThemeColors(-1);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// The banner is loaded into contentAdLayout again, as in onCreate.
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play sends the whole playlist and the current index (0 without a playlist), so the
			// service switches to this list even if it played another.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					// Player type 0 is the value the bind intent in onStart carries as well.
					playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
					startService(playIntent);

					getEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				// Pause and stop are sent whatever list the service is playing, unlike previous
				// and next.
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Without active playback only the local cursor moves and the rows are redrawn;
				// the service is not started.
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);

					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// Any mode other than SEQUENTIAL counts as on, so the button toggles between
				// SEQUENTIAL and SHUFFLE.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				switch (getRepeatMode()) {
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
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflated fresh on each call; share and refresh are then removed when not wanted.
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuVisible) {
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

		// The refresh item exists only for expandable playlists. progressOnReady means a refresh
		// started before the item existed, so its animation starts now.
		if (refreshNeeded) {
			// Kept so the refresh animation helpers can expand or collapse its action view.
			refreshItem = menu.findItem(R.id.refresh);
			if (progressOnReady) {
				startRefreshAnimation();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		{
			// Runs each time the menu opens, so the checked entries follow the stored modes even
			// after the indicator buttons changed them.
			MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
			if (shuffleItem != null) {
				SubMenu shuffleMenu = shuffleItem.getSubMenu();
				if (shuffleMenu != null) {
					// Any mode other than SEQUENTIAL checks the on entry.
					int modeId = R.id.shuffle_mode_on;
					Playlist.ShuffleMode mode = getShuffleMode();

					if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
						modeId = R.id.shuffle_mode_off;
					}

					MenuItem active = shuffleMenu.findItem(modeId);
					if (active != null) {
						active.setChecked(true);
					}
				}
			}
		}

		{
			MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
			if (repeatItem != null) {
				SubMenu repeatMenu = repeatItem.getSubMenu();
				if (repeatMenu != null) {
					int modeId = R.id.repeat_mode_off;
					Playlist.RepeatMode mode = getRepeatMode();

					// ALL_TRACKS and ONE_TRACK pick their own entry; OFF and anything else keep
					// the off entry.
					switch (mode) {
						case ALL_TRACKS:
							modeId = R.id.repeat_mode_all;
							break;
						case ONE_TRACK:
							modeId = R.id.repeat_mode_single;
							break;
						case OFF:
						default:
							break;
					}

					MenuItem active = repeatMenu.findItem(modeId);
					if (active != null) {
						active.setChecked(true);
					}
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
			case R.id.refresh:
				// The list position is saved before expanding, and refreshAdapter restores it when
				// the expanded playlist arrives.
				saveListState();
				expandPlaylist();

				getEventName();
				getActivityTitleForAnalytics();
				return true;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				return true;
			// Shuffle choices break out of the switch, so they change the mode and then still
			// reach super.onOptionsItemSelected.
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat modes change only when a playlist exists; otherwise the item goes to the
				// superclass.
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					return true;
				}

				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					return true;
				}

				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					return true;
				}

				break;
			case R.id.share:
				String playing = "";

				// Share text prefers the service's current track and skips a no_track title.
				// Without a track it uses the playlist's current item, and if everything is empty
				// it names the app label for appLabelResId.
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();

					if (title != null && title.length() > 0 &&
						!title.equals(getString(R.string.no_track))) {
						playing = getString(R.string.listening_to, title);
					}

					// The uri of a remote current item is appended after the text, even when the
					// text was skipped as no_track.
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						if (playing.length() > 0) {
							playing += " ";
						}

						playing += currentItem.uri;
					}
				} else {
					// Without a track in the service, the list's current item is formatted like a
					// shared row.
					if (playlist != null && playlist.getCurrentIndex() != -1) {
						AudioItem currentItem = playlist.getCurrentItem();

						playing = formatNowPlaying(currentItem);
					}
				}

				if (playing.length() == 0) {
					playing = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, playing);
				startActivity(shareIntent);

				return true;
			// This entry only shows the no_current_track toast and is always consumed.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Row position and playback state are stored whenever the activity leaves the foreground.
		saveListState();
		retainingInstance = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that a non-configuration instance is being kept; onPause clears the flag.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are re-synced. An expanded one is expanded again, and a saved
		// one is reloaded with a 24 hour maximum age.
		if (playlistExpandable) {
			AdManager.refresh();

			// The manager's stored status decides between a fresh expand and a load of the saved
			// file.
			PlaylistStatus status = Audioplayer_1589215620_f5163d50d5_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// The item is written only while a lookup is pending; onCreate takes its presence to mean
		// a lookup was in progress.
		if (trackInfoItem != null) {
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		bundle.putString("LastBad7Html", lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", trackInfoShowing);
		// The scroll offset is read from the live dialog only while it is showing. Otherwise none
		// is written, and restore uses 0.
		if (trackInfoShowing && trackInfoView != null) {
			View scroll = trackInfoView.findViewById(R.id.scrollview);
			if (scroll != null) {
				trackInfoScrollY = scroll.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// All six texts are written even when no dialog is showing, so a recreated activity can
		// refill dialog 2.
		bundle.putString("TrackInfoTitle", trackTitle);
		bundle.putString("TrackInfoAlbum", trackAlbum);
		bundle.putString("TrackInfoArtist", trackArtist);
		bundle.putString("TrackInfoYear", trackYear);
		bundle.putString("TrackInfoShoutcast", trackShoutcast);
		bundle.putString("TrackInfoDescription", trackDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressOnReady);
		bundle.putBoolean("NeedRefreshAction", refreshNeeded);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	private void stopBlinking() {
		// It needs currentTimeView to make the time visible again after the timer stops.
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Re-read on each start.
		playerType = PodcastPreferences.getPlayerType(this);

		// serviceBinding stops a second bind while one is pending. It is cleared together with
		// serviceBound in onStop.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			// The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
			// the service if it is not running.
			Intent bindIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this,
					AudioService.class);
			bindIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound beside AudioService, and unbound with it in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is registered once per start and unregistered in onStop, so the null
		// checks prevent double registration.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev529041.app730842.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new AudioCacheServiceReceiver();
			broadcastManager.registerReceiver(cacheReceiver, filter);
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		// If the service is not connected yet this shows the idle state; onServiceConnected
		// refreshes it again.
		updateSeekUi();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Skipped while the manager is saving or expanding.
		if (playlistExpandable &&
			!Audioplayer_1589215620_f5163d50d5_PlaylistManager.isSavingOrExpanding(this)) {
			// Saving happens on every stop for expandable lists, using the list handed over
			// through setCurrentPlaylist.
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			// Once cancelled, onPostExecute does not run and the adapter is not touched after
			// stop.
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// serviceBinding covers a bind still pending, so the connection is released in both cases.
		if (serviceBound || serviceBinding) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// Unbound without a check because onStart always binds it.
		unbindService(cacheServiceConnection);
		cacheBound = false;
		audioCacheService = null;

		if (audioReceiver != null) {
			broadcastManager.unregisterReceiver(audioReceiver);
			audioReceiver = null;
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
		// don't keep this around except while activity is active
		trackTitleView = null;
		seekBar = null;

		// Collapses the refresh action so it is not left animating; onRestart may start a new
		// expand.
		stopRefreshAnimation();
	}

	@Override
	public void onDestroy() {
		// A running info task is cancelled so it ends before the activity goes away.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		trackInfoItem = null;
		// Cleared after the task is cancelled, so later code that tests it finds no service.
		audioService = null;

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isParentReachable() {
		return parentResolver.isReachable(this, "material");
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1589215620_f5163d50d5_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancel) {
		// One listener handles both buttons and tells them apart by which; the cancel listener
		// covers back and outside taps.
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancel)
				.create().show();
	}

	private void requestWriteSettingsPermission(final int type, final int index) {
		// Stored so onActivityResult can resume the set after the user returns from the settings
		// screen. Declining or cancelling resets both to -1.
		permissionType = type;
		permissionIndex = index;

		String msg = getString(R.string.write_settings_permission_request);
		showConfirmDialog(msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// The package uri opens the write-settings page for this app; the
								// result comes back to onActivityResult with request code 50.
								settingsIntent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));

								startActivityForResult(settingsIntent, 50);
								break;
							case DialogInterface.BUTTON_NEGATIVE: default:
								// Declining resets the pending request, so onActivityResult
								// ignores a later return.
								permissionType = permissionIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionType = permissionIndex = -1;
					}
				}
		);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			// 50 is the request code used when opening the write-settings screen in
			// requestWriteSettingsPermission.
			case 50:
				if (canWriteSettings()) {
					// Resumes the action chosen before leaving for the settings screen. Both
					// values are -1 when that dialog was declined or cancelled, and then nothing
					// happens.
					if (permissionType != -1 && permissionIndex != -1) {
						requestPermissionAndSet(permissionType, permissionIndex);
					}
				} else {
					permissionType = permissionIndex = -1;
				}

				break;
		}

		// The superclass sees every result, including code 50.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// permission types: 1 ringtone, 2 notification sound, 3 alarm sound
	private void requestPermissionAndSet(int type, int index) {
		// Kept in fields because the grant arrives later in onRequestPermissionsResult, which only
		// gets the type back as its request code. The row index has to come from here.
		permissionType = type;
		permissionIndex = index;

		// Example: storage permission missing and type 2 for row 7: the fields hold 2 and 7, the
		// prompt uses request code 2, and on grant onRequestPermissionsResult sets the
		// notification sound for row 7.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// When the user has refused before, a confirmation explains the need first; otherwise
			// the system prompt appears directly. In both cases the request code is the permission
			// type.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String msg = getString(R.string.file_save_permission_request);
				showConfirmDialog(msg, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Audioplayer_1589215620_f5163d50d5.this, new String[]{
														Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionType);

										break;
									case DialogInterface.BUTTON_NEGATIVE: default:
										permissionType = permissionIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								permissionType = permissionIndex = -1;
							}
						}
				);

			} else {
				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						type);
			}

			// Nothing is set yet. The work continues in onRequestPermissionsResult, and
			// permissionType and permissionIndex stay set for it.
			return;
		}

		// if we got here, the permission has already been granted
		switch (type) {
			// Maps permission type to ringtone type: 1 to 1, 2 to 2, 3 to 4.
			case 1:
				setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}

		// Reached only after the set ran with permission already granted.
		permissionType = permissionIndex = -1;
	}

	// ringtone types: 1 ringtone, 2 notification sound, 4 alarm sound
	private void setRingtone(int index, int ringtoneType) {
		// Checks run in order: external storage mounted, a playlist, a valid item, not a live
		// stream, and, for ringtones, a phone radio. Each failure shows its own toast and sets
		// nothing.
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem item;
				// An invalid index yields no item and the error_could_not_get_selected_item toast.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}

				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
						return;
					}

					// Only the ringtone itself needs a phone radio; notification and alarm sounds
					// are allowed without one.
					if (!hasCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					// The service receives the item, the playlist folder and the ringtone type as
					// extras.
					Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
					ringtoneIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
					ringtoneIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					ringtoneIntent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(ringtoneIntent);
					return;
				}

				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}

			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Request codes here are the permission types passed to requestPermissions in
			// requestPermissionAndSet, so only 1, 2 and 3 arrive. Type 3 (alarm) maps to ringtone
			// type 4 when setRingtone is called.
			case 1: {
				// if request is cancelled, the result arrays are empty
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(permissionIndex, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			}
			case 2: {
				// if request is cancelled, the result arrays are empty
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(permissionIndex, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			}
			case 3: {
				// if request is cancelled, the result arrays are empty
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(permissionIndex, RingtoneManager.TYPE_ALARM);
				}

				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}

		// The pending type and index are cleared after every result, granted or not, so a later
		// result can never reuse a stale row index.
		permissionType = permissionIndex = -1;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the playlist position and the group id carries the action (see
		// onCreateItemContextMenu). -1 means no row was resolved.
		int index = item.getItemId();
		if (index == -1) { // no valid selected item received from context menu
			return super.onContextItemSelected(item);
		}

		// Groups 1, 2 and 3 share a two-step path: write-settings access first when it is not
		// granted, then storage permission and the set itself.
		switch (item.getGroupId()) {
			case 1:
				// Returns true even when the action is disabled, so the click is consumed and not
				// passed to the superclass.
				if (!ringtoneMenuEnabled) {
					return true;
				}

				// Example: ringtone on row 4 without write-settings access stores type 1 and row
				// 4, opens the settings screen with code 50, and on return with access granted
				// calls requestPermissionAndSet(1, 4).
				if (canWriteSettings()) {
					requestPermissionAndSet(1, index);
				} else {
					requestWriteSettingsPermission(1, index);
				}

				return true;

			case 2:
				if (!notificationMenuEnabled) {
					return true;
				}

				if (canWriteSettings()) {
					requestPermissionAndSet(2, index);
				} else {
					requestWriteSettingsPermission(2, index);
				}

				return true;

			case 3:
				if (!alarmMenuEnabled) {
					return true;
				}

				if (canWriteSettings()) {
					requestPermissionAndSet(3, index);
				} else {
					requestWriteSettingsPermission(3, index);
				}

				return true;

			case 4:
				if (!shareMenuEnabled) {
					return true;
				}

				// null marks an error path; any text that is built comes from formatNowPlaying.
				String playing = null;

				if (playlist != null) {
					AudioItem thisItem = playlist.getItem(index);

					if (thisItem != null) {
						playing = formatNowPlaying(thisItem);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				// null means an error toast was already shown. An empty string gets the app label
				// fallback below.
				if (playing == null) {
					return true;
				}

				if (playing.length() == 0) {
					playing = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
				}

				// Shares this row's text, unlike the menu share, which prefers the service's
				// current track.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, playing);
				startActivity(shareIntent);

				return true;

			case 6: // track info
				if (playlist != null) {
					AudioItem thisItem = playlist.getItem(index);
					if (thisItem != null) {
						// Must be set before showDialog(3), because onPrepareDialog reads it to
						// choose and start the info task.
						trackInfoItem = thisItem;
						showDialog(3);
					}
				}

				return true;

			case 11: // cache and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only remote, non-live items can be cached. Other rows are ignored, and the
					// click still counts as handled.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
						// Each PendingIntent gets a fresh request code. Without FLAG_UPDATE_CURRENT,
						// an existing matching PendingIntent would be returned with its old extras,
						// so an earlier click's track index could be reused.
						int reqCode = RequestCodes.next();
						// Taken into a local so the extras below read one list reference.
						Playlist autoPlaylist = this.playlist;
						String title = audioItem.title;
						// The auto-play intent carries the row index, player type 0, the list id,
						// the manager's action prefix, the title when non-empty, and a
						// PendingIntent for loading the saved playlist file.
						Intent autoPlayIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null,
								this, AudioService.class)
								.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index)
								.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

						if (autoPlaylist != null) {
							autoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID",
									autoPlaylist.id);
						}

						autoPlayIntent.putExtra(
								"com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1589215620_f5163d50d5_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							autoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
						}

						// The load intent names the same JSON file as loadPlaylist and
						// savePlaylist.
						Intent loadIntent = Audioplayer_1589215620_f5163d50d5_PlaylistManager.createLoadIntent(this,
								"Audioplayer_1589215620_f5163d50d5_playlist.json");

						autoPlayIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(
										this,
										RequestCodes.next(),
										loadIntent,
										PendingIntent.FLAG_IMMUTABLE));

						PendingIntent autoPlayPendingIntent = PendingIntent.getService(
								this,
								reqCode,
								autoPlayIntent,
								PendingIntent.FLAG_IMMUTABLE);

						if (autoPlayPendingIntent != null) {
							// With the cache service bound, the download is requested directly.
							// Otherwise the same request goes to AudioCacheService by intent,
							// carrying the auto-play PendingIntent.
							if (audioCacheService != null) {
								audioCacheService.downloadWithOptions(audioItem.uri, false, true,
										autoPlayPendingIntent);
							} else {
								Intent download = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								download.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
								download.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
								download.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT",
										autoPlayPendingIntent);

								startService(download);
							}

							getEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}

				return true;

			case 12: // download to cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
						if (audioCacheService != null) {
							// A plain download: no auto-play intent, and AUTOPLAY false in the
							// intent form.
							audioCacheService.downloadFile(audioItem.uri);
						} else {
							Intent download = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							download.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
							download.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
							startService(download);
						}
					}
				}

				return true;

			case 13: // cancel download
				// Cancelling needs the bound cache service; unlike download and delete there is no
				// intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.uri);
					}
				}

				return true;

			// Group 14 falls through to 15, so both play the row.
			case 14:
			case 15: // play
				playTrack(index);

				getEventName();
				getActivityTitleForAnalytics();
				return true;

			case 16: // pause
				// Pause and stop only act when the row is the current track of the playlist the
				// service is playing.
				if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					// startIndex 0 and auto-start off are set before the pause intent, as for stop
					// below.
					audioService.startIndex = 0;
					audioService.setAutoStart(false);

					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}

				return true;

			case 17: // stop
				if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.startIndex = 0;
					audioService.setAutoStart(false);

					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

				return true;

			case 18: // reset
				if (audioService != null && playlist != null) {
					boolean handled = false;

					// The player is rewound only for the current track of the active playlist. For
					// any other row only the stored cache position is reset to 0.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							// The cache service's stored int for this uri is set to 0 as well.
							audioCacheService.setItemInt(playlist.getUri(index), 0);
						}

						handled = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemInt(playlist.getUri(index), 0);

						handled = true;
					}

					// The list is redrawn only when some position was actually reset.
					if (handled) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				return true;

			case 19: // remove from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Without a bound cache service, the delete is sent as an intent so it
						// still happens.
						if (audioCacheService == null) {
							Intent delete = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							delete.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audioItem.uri);
							startService(delete);
						} else {
							audioCacheService.deleteCachedFile(audioItem.uri);
						}
					}
				}

				return true;

			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * -1 means no palette colour, so the active colour comes from the toolbar theme. The inactive
	 * colour is derived from the active one when a toolbar theme exists, and otherwise equals it.
	 * Shuffle and repeat start inactive; updateModeIcons tints them per mode.
	 */
	private void applyThemeColors(int vibrantLightColor) {
		// Example: palette colour c with a toolbar theme makes c the active tint and the theme's
		// secondary colour for c the inactive one; without a theme both are c.
		if (vibrantLightColor == -1) {
			int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (themeRes != 0) {
				activeColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, themeRes));
			}
		} else {
			activeColor = vibrantLightColor;
		}
		inactiveColor = activeColor;

		int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (themeRes != 0) {
			inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, themeRes), activeColor);
		}

		// Play, pause, prev, next, title and both times use the active colour; shuffle and repeat
		// start with the inactive one.
		ImageView play = (ImageView) findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pause = (ImageView) findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView title = (TextView) findViewById(R.id.track_title);
		if (title != null) {
			title.setTextColor(activeColor);
		}

		TextView time = (TextView) findViewById(R.id.time_current);
		if (time != null) {
			time.setTextColor(activeColor);
		}

		ImageView prev = (ImageView) findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView next = (ImageView) findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		TextView total = (TextView) findViewById(R.id.time_total);
		if (total != null) {
			total.setTextColor(activeColor);
		}
	}

	/**
	 * Sends a LOAD request for the saved JSON file with maxAgeInMillisecs as MAX_AGE_MILLISECS;
	 * onCreate passes 0 or 86400000 and onRestart 86400000. PlaylistManagerReceiver handles
	 * PLAYLIST_LOADED, and PLAYLIST_NOT_LOADED starts an expand.
	 */
	private void loadPlaylist(long maxAgeInMillisecs) {
		Intent loadIntent = new Intent(
			"com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.action.LOAD", null,
			this, Audioplayer_1589215620_f5163d50d5_PlaylistManager.class
		);

		loadIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
				"Audioplayer_1589215620_f5163d50d5_playlist.json");
		loadIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
		startService(loadIntent);
	}

	private void savePlaylist() {
		Intent saveIntent = new Intent(
			"com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.action.SAVE", null,
			this, Audioplayer_1589215620_f5163d50d5_PlaylistManager.class
		);

		saveIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME",
				"Audioplayer_1589215620_f5163d50d5_playlist.json");
		// The list to save is passed through setCurrentPlaylist, not the intent, so it is set
		// before startService.
		Audioplayer_1589215620_f5163d50d5_PlaylistManager.setCurrentPlaylist(playlist);

		startService(saveIntent);
	}

	// dialog 2 shows the track info, dialog 3 is the progress shown while it is fetched
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
			case 2:
				// The view is inflated once with the managed dialog; later showDialog calls reuse
				// both and only onPrepareDialog refreshes the contents.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface alert, int which) {
							// Closing the info dialog by button or back clears trackInfoShowing,
							// so it is not restored after recreation.
							trackInfoShowing = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface alert) {
							trackInfoShowing = false;
						}
					})
					.create();

				break;

			case 3:
				// Indeterminate progress shown while a lookup runs; onPrepareDialog starts the
				// lookup each time it is shown.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface progress) {
						// Only a running lookup is cancelled together with its dialog. With no
						// task, the dialog is not removed here.
						if (pendingTask != null) {
							pendingTask.cancel(true);
							pendingTask = null;
							trackInfoItem = null;
							removeDialog(3);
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
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 2 is filled from the fields, while dialog 3 starts the lookup for trackInfoItem.
		super.onPrepareDialog(id, dialog);

		switch (id) {
			case 2:
				// Each section (artist, album, year, stream status, description) is shown with its
				// heading and divider only when its text is non-empty.
				if (trackInfoShowing && trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// A missing title shows track_has_no_title instead of an empty line.
						titleText.setText(trackTitle != null && trackTitle.length() > 0 ?
						trackTitle : getString(R.string.track_has_no_title));
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistDivider = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if (trackArtist != null && trackArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistDivider != null) {
							artistDivider.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistDivider != null) {
							artistDivider.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumDivider = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

					if (trackAlbum != null && trackAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}

						if (albumDivider != null) {
							albumDivider.setVisibility(View.VISIBLE);
						}

						if (albumText != null) {
							albumText.setText(trackAlbum);
							albumText.setVisibility(View.VISIBLE);
						}

					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}

						if (albumDivider != null) {
							albumDivider.setVisibility(View.GONE);
						}

						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearDivider = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

					if (trackYear != null && trackYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}

						if (yearDivider != null) {
							yearDivider.setVisibility(View.VISIBLE);
						}

						if (yearText != null) {
							yearText.setText(trackYear);
							yearText.setVisibility(View.VISIBLE);
						}

					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}

						if (yearDivider != null) {
							yearDivider.setVisibility(View.GONE);
						}

						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackShoutcast != null && trackShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}

						if (shoutcastDivider != null) {
							shoutcastDivider.setVisibility(View.VISIBLE);
						}

						if (shoutcastText != null) {
							shoutcastText.setText(trackShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}

					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}

						if (shoutcastDivider != null) {
							shoutcastDivider.setVisibility(View.GONE);
						}

						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descHeading = trackInfoView.findViewById(R.id.description_heading);
					View descDivider = trackInfoView.findViewById(R.id.description_line);
					TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);

					if (trackDescription != null && trackDescription.length() > 0) {
						if (descHeading != null) {
							descHeading.setVisibility(View.VISIBLE);
						}

						if (descDivider != null) {
							descDivider.setVisibility(View.VISIBLE);
						}

						if (descText != null) {
							descText.setText(trackDescription);
							descText.setVisibility(View.VISIBLE);

							// Posted so the saved scroll offset is applied after the dialog is
							// laid out. It is restored only when a description is present.
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new Runnable()
								{
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (descHeading != null) {
							descHeading.setVisibility(View.GONE);
						}

						if (descDivider != null) {
							descDivider.setVisibility(View.GONE);
						}

						if (descText != null) {
							descText.setVisibility(View.GONE);
						}
					}
				}

				break;

			case 3:
				if (trackInfoItem != null) {
					// Copied to a final local for the task and runnable constructors below.
					final AudioItem item = trackInfoItem;

					// A live stream whose last lookup failed is not queried again; it goes
					// straight to an empty result.
					if (item.type.isLiveStream()) {
						if (isNewBadHtml(item.uri)) {
							// Kept set while the task runs; the result path clears it through
							// clearTrackInfo.
							trackInfoItem = item;

							// The listener is bound to this item, so its result shows this item's
							// info even if another lookup starts later.
							StreamInfoTask streamTask = new StreamInfoTask(new Audioplayer_1589215620_f5163d50d5_ResultListener(this, item));
							pendingTask = streamTask;
							streamTask.execute(item.uri);

						} else {
							// A stream that failed before goes straight to showTrackInfo with
							// TrackResult.empty() instead of a new query.
							showTrackInfo(item, TrackResult.empty());
						}
					} else {
						trackInfoItem = item;

						// Asset and remote lookups share one callback bound to this item.
						InfoCallback infoCallback = new Audioplayer_1589215620_f5163d50d5_InfoCallback(this, item);
						if (item.isAsset()) {
							AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
							pendingTask = assetTask;
							try {
								// Asset paths are relative to playlist.folder when it is set:
								// folder "audio" and uri "a.mp3" open "audio/a.mp3".
								String resolvedUri = item.uri;
								String baseFolder = playlist != null ? playlist.folder : null;
								if (baseFolder != null && !"".equals(baseFolder)) {
									resolvedUri = baseFolder + '/' + resolvedUri;
								}

								// openFd throws IOException, such as FileNotFoundException, for a
								// missing or compressed asset, which sends control to the catch
								// below.
								AssetFileDescriptor afd = getAssets().openFd(resolvedUri);

								assetTask.execute(afd);

							} catch (IOException e) {
								// On failure the progress dialog is closed and the task and item
								// are cleared, as showTrackInfo would do, and the info dialog
								// shows what the item itself holds.
								e.printStackTrace();
								pendingTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new Audioplayer_1589215620_f5163d50d5_ShowInfoRunnable(this, item));
								}
							}
						} else {
							// Items that are neither live streams nor assets are looked up from
							// their uri.
							RemoteInfoTask remoteTask = new RemoteInfoTask(infoCallback);
							pendingTask = remoteTask;
							remoteTask.execute(item.uri);
						}
					}
				} else {
					// With no item to look up, the progress dialog is closed with an error instead
					// of being left open.
					if (handler != null) {
						handler.post(new Audioplayer_1589215620_f5163d50d5_ToastRunnable(this));
					}
				}

				break;
		}
	}

	/**
	 * One Toast is reused, so a new status replaces the shown text instead of queuing behind it.
	 */
	private void showToast(String status) {
		// A null or empty status shows nothing.
		if (status != null && status.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(status);
				toast.show();
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Handles the playlist manager's broadcasts. A loaded or expanded list replaces this
	 * activity's list with the modes kept, is synced to the service and refreshes the UI; a failed
	 * load starts an expand; an ERROR_EXPANDING status stops the refresh animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before playlist is replaced. It is true when the service has no list or
				// holds one equal to the old list.
				final boolean playing = audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().matches(playlist));

				// The current modes are read before the swap and reapplied, so loading does not
				// reset shuffle or repeat.
				Playlist.RepeatMode curRepeat = getRepeatMode();
				Playlist.ShuffleMode curShuffle = getShuffleMode();

				Playlist loadedPlaylist = Audioplayer_1589215620_f5163d50d5_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = curRepeat;
					playlist.shuffleMode = curShuffle;

					syncServicePlaylist(playlist);

					refreshAdapter();
					updateModeIcons();

					// The loaded list is saved back at once; the expanded branch does not save
					// here.
					savePlaylist();

					if (playing) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}

					// Only the loaded branch refreshes the seek bar and blinking here.
					updateSeekUi();
					if (audioService != null && isPlaylistActive() &&
							audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}

			} else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Nothing could be loaded, so the playlist is built by expanding instead.
				expandPlaylist();

			} else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				final boolean playing = audioService != null &&
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().matches(playlist));

				Playlist.RepeatMode curRepeat = getRepeatMode();
				Playlist.ShuffleMode curShuffle = getShuffleMode();

				Playlist loadedPlaylist = Audioplayer_1589215620_f5163d50d5_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = curRepeat;
					playlist.shuffleMode = curShuffle;

					syncServicePlaylist(playlist);

					refreshAdapter();
					updateModeIcons();

					if (playing) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}

				// The refresh animation stops whether or not a playlist came back.
				stopRefreshAnimation();

			} else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589215620_f5163d50d5.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// Enum.valueOf throws IllegalArgumentException for a status name that is not a
					// PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);

					switch (status) {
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
	 * Any cache broadcast, whether status change, downloaded or deleted, redraws all rows.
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
	 * Turns the service's local broadcasts into UI updates for state, position, now-playing text
	 * and errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts about playback of another playlist are ignored.
			if (!isPlaylistActive()) {
				return;
			}

			if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);

				// valueOf throws NullPointerException if the STATE extra is missing and
				// IllegalArgumentException for an unknown name.
				switch (AudioService.PlaybackState.valueOf(state)) {
					// Preparing shows pause and the new title and restarts the time at 0:00 while
					// the bar is zeroed.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}

						updatePlayButtons(true);
						stopBlinking();

						if (seekBar != null) {
							seekBar.setProgress(0);
						}

						setCurrentTime("0:00");

						break;

					case Stopped:
						resetSeekBar();
						updatePlayButtons(false);
						stopBlinking();

						// On stop the title is blanked, unless it already shows no_track.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}

						break;

					// Playing goes through updateSeekUi, which also restarts the progress loop.
					case Playing:
						updateSeekUi();
						updatePlayButtons(true);
						stopBlinking();

						break;

					// Paused shows play and starts the blinking time; the progress loop stops
					// reposting once the service is not playing.
					case Paused:
						updatePlayButtons(false);
						startBlinking();

						break;

					default:
						break;
				}

				// Rows are redrawn after every state change.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				return;
			}

			if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0.
					int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);

					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}

				return;
			}

			if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
				if (nowPlaying != null && nowPlaying.length() != 0) {
					// Now-playing text that arrives after a stop does not replace a shown title;
					// the title is blanked instead.
					if (audioService != null &&
						audioService.getState() == AudioService.PlaybackState.Stopped &&
						statusText != null &&
						!statusText.equals(getString(R.string.no_track))) {
						nowPlaying = "";
					}
				} else {
					// Empty or missing text shows no_track.
					nowPlaying = getString(R.string.no_track);
				}

				setTrackTitle(nowPlaying);

				return;
			}

			// True only for ERROR; TRACK_CHANGED gets no handling here.
			if (!"com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
				// A non-null error message replaces the title; null leaves it unchanged.
				String errorMsg = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
				if (errorMsg != null) {
					setTrackTitle(errorMsg);
				}
			}
		}
	}

	/**
	 * Reconciles cache entries with the files on disk and with the service's playback state, off
	 * the UI thread. activity must be set before execute. Returns Boolean true when any entry
	 * changed, and onPostExecute then redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Integer, Object> {
		Audioplayer_1589215620_f5163d50d5 activity;

		@Override
		protected Object doInBackground(Object... params) {
			// The list and both services are read once; the run keeps these references even if the
			// activity's fields change.
			Playlist list = activity.playlist;
			boolean updated = false;
			final AudioCacheService cache = activity.audioCacheService;
			final AudioService audio = activity.audioService;

			if (list != null && cache != null) {
				// Both cache settings are read once per run.
				boolean cacheEnabled = CachePrefs.isCacheEnabled();
				boolean resume = CachePrefs.isAutoDownload();

				if (audio != null) {
					boolean sameList = list.matches(audio.getPlaylist());
					// When the service plays another list, AudioItem.empty() is passed to
					// isSameAs; the playing-status sync below also requires sameList.
					AudioItem current = sameList ?
							  audio.getCurrentItem() :
							  AudioItem.empty();

					int numItems = list.size();
					// Stops early when cancelled, leaving the remaining items unchanged.
					for (int i = 0; i < numItems && !isCancelled(); i++) {
						AudioItem item = list.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean currentTrack = item.isSameAs(current);

							// check cache status
							if (cache.hasItem(uri)) {
								CacheItem cacheItem
									= cache.getItem(uri);

								if (cacheItem.cached) {
									// a kept entry whose file is gone is no longer kept
									if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
										cache.setItemFlag(uri, false);

										updated = true;
									}

								// only look at downloaded items
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									// A downloaded entry whose file is present becomes kept;
									// without the file it drops back to NONE.
									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										cache.setItemFlag(uri, true);
									} else {
										cache.setItemStatus(uri, CacheItem.CacheState.NONE);
									}

									updated = true;
								}

								// Read from the CacheItem fetched before the updates above, so it
								// is the state at the start of this item.
								CacheItem.CacheState cacheState = cacheItem.state;
								// With resume on, queued downloads restart, but only for remote,
								// non-live items.
								if (resume && cacheState == CacheItem.CacheState.QUEUED) {
									if (item.isCacheable() && !item.type.isLiveStream()) {
										cache.downloadFile(item.uri);
									}

								// if this track is not the one being played but its state
								// says it is playing, auto-correct
								} else if ((cacheState == CacheItem.CacheState.PLAYING ||
										cacheState == CacheItem.CacheState.STREAMING) &&
										(!sameList || !currentTrack)) {
									cache.setItemStatus(uri, CacheItem.CacheState.STOPPED);

									updated = true;
								}
							}

							// make sure the playing status is synced
							if (sameList && currentTrack) {
								// Example: streaming the current track sets STREAMING, playing it
								// otherwise sets PLAYING, paused sets PAUSED; stopped leaves the
								// entry as it was.
								CacheItem.CacheState status;
								if (audio.isPlaying()) {
									if (audio.isStreaming()) {
										status = CacheItem.CacheState.STREAMING;
									} else {
										status = CacheItem.CacheState.PLAYING;
									}
								} else {
									// Neither playing nor paused, so the entry keeps its state.
									if (!audio.isPaused()) {
										continue;
									}

									status = CacheItem.CacheState.PAUSED;
								}

								cache.setItemStatus(uri, status);
								updated = true;
							}
						}
					}

				} else {
					// Without a service no row can be current, so only file presence is
					// reconciled.
					int numItems = list.size();
					for (int i = 0; i < numItems && !isCancelled(); i++) {
						AudioItem item = list.getItem(i);
						if (item != null) {
							String uri = item.uri;

							// check cache status
							if (cache.hasItem(uri)) {
								CacheItem cacheItem
										= cache.getItem(uri);

								// Without a service only file presence is checked. Kept entries
								// lose the flag when the file is gone, and downloaded ones become
								// kept or NONE.
								if (cacheItem.cached) {
									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										continue;
									}

									cache.setItemFlag(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}

									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										cache.setItemFlag(uri, true);
									} else {
										cache.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
								}

								updated = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}

			// Autoboxed to Boolean; onPostExecute casts it back.
			return updated;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
			Boolean updated = (Boolean) result;

			// Rows are redrawn only when an entry changed and the list view still exists.
			if (!isCancelled() && updated && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
