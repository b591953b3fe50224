/*
 * Shows a playlist of audio tracks, drives playback through a bound AudioService and keeps each
 * track's download state in step through a bound AudioCacheService. The playlist is either built
 * at once from resource arrays or, when expandable, loaded or expanded by a separate playlist
 * manager service whose results come back as local broadcasts. onStart binds both services and
 * registers the receivers, and onStop undoes each of these, so they are paired per visible
 * session. The service connection callbacks give the player this screen's playlist, start any
 * pending autoplay and trigger a single CacheSyncTask. Context menu items set ringtones, share,
 * fetch track metadata into dialogs and control downloads, passing through runtime permission and
 * write-settings checks before a sound is set.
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
 * Acts as the click listener for the control buttons and as the adapter's item-click and
 * context-menu listener, so rows and buttons all route into methods of this activity.
 */
public class Audioplayer_1589212572_5b6ed9eac4 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	//region Constants
	private static final int REQUEST_WRITE_SETTINGS = 50;
	/**
	 * These request codes also serve as the sound type kept in permissionRequestCode;
	 * handleSetSound maps each one to a RingtoneManager type, and onRequestPermissionsResult
	 * switches on them.
	 */
	private final static int PERMISSION_REQUEST_SET_RINGTONE = 1;
	private final static int PERMISSION_REQUEST_SET_NOTIFICATION = 2;
	private final static int PERMISSION_REQUEST_SET_ALARM = 3;
	/**
	 * Managed dialog ids: showing DIALOG_GETTING_TRACK_INFO starts the metadata fetch in
	 * onPrepareDialog, and DIALOG_TRACK_INFO displays the result that showTrackInfo stores.
	 */
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Name of the SharedPreferences file that getPrefs opens for the saved shuffle and repeat
	 * modes; the list scroll position goes to the activity's own preferences instead.
	 */
	private final static String SETTINGS_NAME = "com.ixlerel.dev529041.app730842.AudioActivity";
	//endregion

	//region Fields
	private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();
	private int toolbarColor;
	private String statusText;
	/**
	 * Null until playerConnection connects and again after onDestroy, so nearly every control path
	 * checks it before use.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheBound;
	/**
	 * Cleared in onStop; the download, delete and download-and-play menu actions fall back to
	 * starting the cache service with an intent when this is null.
	 */
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver cacheServiceReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * At most one sync exists at a time: startCacheSync creates a task only while this is null,
	 * and onStop cancels and clears it so the next start syncs again.
	 */
	private CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Saved in onSaveInstanceState and read back in onCreate, so an open track info dialog reopens
	 * at the same scroll offset after recreation.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown in the track info dialog, filled by setTrackInfo and read by onPrepareDialog;
	 * each is saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose metadata is being fetched; a non-null value after recreation makes onCreate
	 * treat the screen as busy and load the playlist with a zero age.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running metadata task, cancelled when the progress dialog is cancelled or the activity
	 * is destroyed.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Stream URL compared by isNewTrackUrl: a live stream whose URL equals it is shown with empty
	 * stats instead of being fetched. Declared volatile so a write on any thread is visible to the
	 * UI thread.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the resource arrays say the playlist must be expanded by the playlist manager; it
	 * decides between loading and building in onCreate, saving in onStop and reloading in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next connection or refreshPlaylistView starts track 0 if the player is idle;
	 * it is cleared after any autoplay attempt.
	 */
	private boolean refreshPending;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Refresh entry of the options menu, null before the menu exists or when refreshNeeded removed
	 * it.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a showRefreshAction call made before refreshItem existed, so onCreateOptionsMenu
	 * can replay it; saved across recreation.
	 */
	private boolean refreshAnimating;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh entry; set when the playlist is expandable.
	 */
	private boolean refreshNeeded;
	/**
	 * True while the track info dialog is open; OK and cancel clear it, and onCreate uses a saved
	 * true value to force a fresh playlist load.
	 */
	boolean trackInfoShowing;
	private Playlist playlist;
	private CacheLoader backgroundTask;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Stays -1 until onCreate fills it from AppColors.getDefault; passed to AppColors.getLabel
	 * when share text falls back to the app label.
	 */
	int appLabelResId = -1;
	/**
	 * A sound request waiting on a permission prompt or the write-settings screen, remembered as
	 * type and row; both go back to -1 when the request finishes or is refused.
	 */
	private int permissionRequestCode = -1;
	private int pendingTrackIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType;
	private Toast toast = null;
	/**
	 * Tints for active controls and for inactive mode indicators; both start as the same
	 * translucent white until applyToolbarColor replaces them.
	 */
	private int contentColor;
	private int inactiveColor;
	/**
	 * playerBound follows the connection callbacks; bindRequested marks a bindService call that
	 * still needs an unbind, so onStop unbinds whenever either is set.
	 */
	private boolean playerBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareTrackEnabled;
	private boolean shareActionEnabled;
	private boolean blinkVisible = false;
	/**
	 * Created with the activity on the UI thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Row index from the launching intent's AutoPlayTrack extra, -1 for none; consumed once by the
	 * connection callback or by refreshPlaylistView.
	 */
	private int autoPlayTrack;
	private ServiceConnection playerConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Blinker for currentTimeView when playback is paused.
	 */
	private BlinkTimer blinker;
	/**
	 * Handler for current time on the progress bar.
	 */
	private Runnable progressRunnable;
	//endregion

	public Audioplayer_1589212572_5b6ed9eac4() {
		// Defaults: no autoplay, stream player type, the three sound-setting menu items on, and
		// both share options off.
		autoPlayTrack = -1;
		contentColor = 0xDFFFFFFF;
		inactiveColor = 0xDFFFFFFF;
		playerType = PlayerType.STREAM;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareTrackEnabled = false;
		shareActionEnabled = false;
		// Player connection: adopts or seeds the service's playlist, replays a pending autoplay or
		// refresh, then updates indicators and tries to start the cache sync.
		playerConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName className, IBinder service) {
				// The service comes from the binder's reference and may be null, which the checks
				// below allow for.
				audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
				playerBound = true;
				updatePlaybackUi();
				// Brings back the blinking time display when the bound player is paused on this
				// screen's list.
				if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
					startBlinking();
				}
				if (playlist != null && audioService != null) {
					final Playlist servicePlaylist = audioService.getPlaylist();
					// A non-empty service list that matches this screen's list replaces it, so
					// both share one object and its current index; an empty service list is given
					// this screen's list instead.
					if (servicePlaylist != null && servicePlaylist.size() != 0) {
						if (playlist.matches(servicePlaylist)) {
							playlist = servicePlaylist;
							// Setting the list, zeroing startIndex and turning auto-start off is
							// the same handoff that precedes every play request in this class.
							audioService.startIndex = 0;
							audioService.setAutoStart(false);
							final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
							if (adapter != null) {
								adapter.setPlaylist(servicePlaylist);
							}
						}
					} else {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
					}
					// A track asked for by the launching intent wins over a pending refresh; both
					// flags are cleared so refreshPlaylistView does not fire them again.
					if (autoPlayTrack >= 0) {
						playTrack(autoPlayTrack);
						autoPlayTrack = -1;
						refreshPending = false;
					} else if (refreshPending) {
						playTrack(0);
						refreshPending = false;
					}
				}
				updateModeIndicators();
				// The sync needs both services, so whichever connection completes second actually
				// starts it.
				startCacheSync();
			}
			@Override
			public final void onServiceDisconnected(ComponentName className) {
				playerBound = false;
			}
		};

		cacheConnection = new ServiceConnection() {
			@Override
			public final void onServiceConnected(ComponentName className, IBinder service) {
				// Points the cache service at its data file, then passes this screen's own cache
				// file name to requestMergeAndDelete before syncing.
				audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
				cacheBound = true;
				audioCacheService.selectFile("audio_cache.dat");
				audioCacheService.requestMergeAndDelete("Audioplayer_1589212572_5b6ed9eac4_cache.dat");
				startCacheSync();
			}
			@Override
			public final void onServiceDisconnected(ComponentName className) {
				cacheBound = false;
				backgroundTask = null;
			}
		};

		// Each tick flips the current-time label between visible and invisible; stopBlinking
		// leaves it visible.
		blinker = new BlinkTimer(new Runnable() {
			@Override
			public final void run() {
				if (currentTimeView != null) {
					if (blinkVisible) {
						currentTimeView.setVisibility(View.VISIBLE);
					} else {
						currentTimeView.setVisibility(View.INVISIBLE);
					}
					blinkVisible = !blinkVisible;
				}
			}
		});

		// Reads the position from the service and reschedules itself one second later while the
		// player is playing; once isPlaying is false it stops, and updatePlaybackUi restarts it.
		progressRunnable = new Runnable() {
			@Override
			public final void run() {
				// After onStop clears seekBar, a still-scheduled run returns here without
				// rescheduling, which ends the updates.
				if (audioService == null || seekBar == null) {
					return;
				}
				final int position = audioService.getCurrentPosition();
				// A position of -1 means none is known, so the label shows 0:00 instead of a
				// formatted time.
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				} else {
					seekBar.setProgress(position);
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000);
				}
			}
		};
	}

	/**
	 * Reconciles cache entries with the playlist on a worker thread: clears the cached flag where
	 * the file is gone or keeping is off, promotes finished downloads, queues auto-downloads and
	 * records the playing state; it returns whether anything changed so onPostExecute redraws the
	 * list.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
		/**
		 * Set by startCacheSync before execute; the task reads this activity's fields directly
		 * from its worker thread.
		 */
		Audioplayer_1589212572_5b6ed9eac4 activity;
		@Override
		protected final Boolean doInBackground(Object ... args) {
			final Playlist currentPlaylist = activity.playlist;
			final AudioCacheService cacheService = activity.audioCacheService;
			final AudioService player = activity.audioService;
			boolean changed = false;
			if (currentPlaylist != null && cacheService != null) {
				// Cache settings are read once per run, so a change during the loop applies from
				// the next sync.
				final boolean keepFiles = CachePrefs.isCacheEnabled();
				final boolean autoQueue = CachePrefs.isAutoDownload();
				if (player != null) {
					// A current track is known only when the player holds this list; otherwise
					// comparisons use AudioItem.empty().
					final boolean isCurrentPlaylist = currentPlaylist.matches(player.getPlaylist());
					final AudioItem currentAudio = isCurrentPlaylist ? player.getCurrentItem() : AudioItem.empty();
					final int audioCount = currentPlaylist.size();
					// isCancelled is checked per item, so the cancel in onStop ends the loop
					// early.
					for (int i = 0; i < audioCount && !isCancelled(); i++) {
						final AudioItem audio = currentPlaylist.getItem(i);
						if (audio == null) continue;
						final String uri = audio.uri;
						final boolean isCurrent = audio.isSameAs(currentAudio);
						if (cacheService.hasItem(uri)) {
							final CacheItem cached = cacheService.getItem(uri);
							// Example: an entry flagged cached whose file was deleted loses its
							// flag; an entry in DOWNLOADED state whose file exists, with keeping
							// on, becomes flagged cached, and otherwise drops back to NONE.
							if (cached.cached) {
								if (!(keepFiles && activity.isFileCached(cached.fileName))) {
									cacheService.setItemFlag(uri, false);
									changed = true;
								}
							} else if (cached.state == CacheItem.CacheState.DOWNLOADED) {
								if (keepFiles && activity.isFileCached(cached.fileName)) {
									cacheService.setItemFlag(uri, true);
								} else {
									cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
								}
								changed = true;
							}
							final CacheItem.CacheState cacheState = cached.state;
							// A QUEUED entry downloads only with auto-download on and only for a
							// cacheable, non-live track; a PLAYING or STREAMING entry that is not
							// the player's current track is marked STOPPED.
							if (autoQueue && cacheState == CacheItem.CacheState.QUEUED) {
								if (audio.isCacheable() && !audio.type.isLiveStream()) {
									cacheService.downloadFile(audio.uri);
								}
							} else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
									&& (!isCurrentPlaylist || !isCurrent)) {
								cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
								changed = true;
							}
						}
						// The player's current track gets STREAMING, PLAYING or PAUSED; if it is
						// neither playing nor paused its state is left as it is and the loop moves
						// on.
						if (isCurrentPlaylist && isCurrent) {
							final CacheItem.CacheState playingState;
							if (player.isPlaying()) {
								if (player.isStreaming()) {
									playingState = CacheItem.CacheState.STREAMING;
								} else {
									playingState = CacheItem.CacheState.PLAYING;
								}
							} else {
								if (!player.isPaused()) {
									continue;
								}
								playingState = CacheItem.CacheState.PAUSED;
							}
							cacheService.setItemStatus(uri, playingState);
							changed = true;
						}
					}
				} else {
					// Without a bound player only the cached-file checks run; playing states are
					// left alone.
					final int audioCount = currentPlaylist.size();
					for (int i = 0; i < audioCount && !isCancelled(); i++) {
						final AudioItem audio = currentPlaylist.getItem(i);
						if (audio == null) { continue; }
						final String uri = audio.uri;
						if (!cacheService.hasItem(uri)) { continue; }
						final CacheItem cached = cacheService.getItem(uri);
						if (cached.cached) {
							if (keepFiles && activity.isFileCached(cached.fileName)) {
								continue;
							}
							cacheService.setItemFlag(uri, false);
						} else {
							if (cached.state != CacheItem.CacheState.DOWNLOADED) {
								continue;
							}
							if (keepFiles && activity.isFileCached(cached.fileName)) {
								cacheService.setItemFlag(uri, true);
							} else {
								cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
							}
						}
						changed = true;
					}
				}
			}
			return changed;
		}
		@Override
		protected final void onCancelled() {
		}
		@Override
		protected final void onPostExecute(Boolean changed) {
			// Redraws only when something changed and the task was not cancelled by onStop.
			if (!isCancelled() && changed && activity.recyclerView != null) {
				final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private boolean canWriteSettings() {
		// Before API 23 no runtime grant exists for system settings, so writing counts as allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		}
		return true;
	}

	/**
	 * Gives a freshly loaded list to the service while keeping the track it is on. If the service
	 * list differs from this screen's old list but still matches the new one, the current index is
	 * carried over; a service list that does not match at all makes the method return without any
	 * handoff.
	 */
	private void applyPlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isEqualTo(this.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					// The service list's own index is kept only when its item is the one the
					// player is actually on; otherwise the player's item is searched in the new
					// list.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						final AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							trackIndex = playlist.indexOf(current);
							if (trackIndex == -1) {
								// When no equal item is found, the player's item is looked up by
								// URI.
								trackIndex = playlist.indexOfUri(current.uri);
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 leaves the new list's own current index unchanged.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// The new list takes the player's playback state so rows show the same state as
				// before the load.
				playlist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
		}
	}

	/**
	 * Builds share text. Title "Song", artist "Band", no album and year "1999" give "Song (Band,
	 * 1999)"; a remote item adds a space and its URI; with no title the URI alone is used; the
	 * result is put into the listening_to string.
	 */
	private String nowPlayingText(final AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				final String artist = item.artist;
				final String album = item.album;
				final String year = item.year;
				final boolean useArtist = artist != null && artist.length() > 0;
				final boolean useAlbum = album != null && album.length() > 0;
				final boolean useYear = year != null && year.length() > 0;
				if (useArtist || useAlbum || useYear) {
					String details = title + " (";
					if (useArtist) {
						details = details + artist;
						if (useAlbum) {
							details = details + ", " + album;
						}
						if (useYear) {
							details = details + ", " + year;
						}
					} else if (useAlbum) {
						details = details + album;
						if (useYear) {
							details = details + ", " + year;
						}
					} else if (useYear) {
						details = details + year;
					}
					title = details + ")";
				}
				if (item.isRemote()) {
					nowPlaying = (title.length() > 0 ? title + " " : title) + item.uri;
				} else {
					nowPlaying = title;
				}
			} else {
				final String source = item.uri;
				if (source != null && source.length() > 0) {
					nowPlaying = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Gate for setting a ringtone, notification or alarm sound. Without storage write permission
	 * it remembers the request, asks (after a rationale dialog when Android wants one) and
	 * returns, and the answer arrives in onRequestPermissionsResult with type as request code;
	 * with permission it calls startSetSound at once and clears the pending request.
	 */
	private void handleSetSound(final int type, final int position) {
		permissionRequestCode = type;
		pendingTrackIndex = position;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
					getString(R.string.file_save_permission_request),
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dlg, int btn) {
							switch (btn) {
								case DialogInterface.BUTTON_NEGATIVE:
									permissionRequestCode = -1;
									pendingTrackIndex = -1;
									break;
								case DialogInterface.BUTTON_POSITIVE:
									// Uses the remembered code, so the permission result is routed
									// to the same sound type that was picked.
									ActivityCompat.requestPermissions(Audioplayer_1589212572_5b6ed9eac4.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
									break;
								default:
									permissionRequestCode = -1;
									pendingTrackIndex = -1;
									break;
							}
						}
					},
					new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							permissionRequestCode = -1;
							pendingTrackIndex = -1;
						}
					}
				);
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			}
			return;
		}
		// Only the three PERMISSION_REQUEST_* values map to a sound; any other type falls through
		// and just clears the pending request.
		switch (type) {
			case PERMISSION_REQUEST_SET_RINGTONE:
				startSetSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case PERMISSION_REQUEST_SET_NOTIFICATION:
				startSetSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case PERMISSION_REQUEST_SET_ALARM:
				startSetSound(position, RingtoneManager.TYPE_ALARM);
				break;
		}

		permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * An entry counts as cached only while the cache service is bound and a file exists at the
	 * saved path; a null or empty path is never cached.
	 */
	private boolean isFileCached(final String savePath) {
		return audioCacheService != null && savePath != null && savePath.length() > 0
				&& new File(savePath).exists();
	}

	/**
	 * Finds the view on first use and keeps it; a layout without it is ignored.
	 */
	private void setTotalTimeText(final String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist JSON, passing maxAgeMillis along;
	 * callers pass 86400000 ms (one day) or 0. The outcome arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void startLoadPlaylist(final long maxAgeMillis) {
		final Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.action.LOAD", null, this, Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589212572_5b6ed9eac4_playlist.json");
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	@Override
	public final void onItemClick(final int position) {
		// Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
		if (position < 0) return;
		playTrack(position);
		analyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the row is valid, the
	 * track is not a live stream and, for ringtones, the device has telephony; each failure shows
	 * its own toast. On success SetRingtoneService gets the item, folder and type.
	 */
	private void startSetSound(final int position, final int type) {
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem audio = null;
				if (playlist.isValidIndex(position)) {
					audio = playlist.getItem(position);
				}
				if (audio != null) {
					if (audio.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", audio);
						intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onCreateItemContextMenu(final ContextMenu menu, final int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone setting is offered only on devices with telephony.
			if (ringtoneEnabled && isPhoneDevice()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareTrackEnabled) {
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Clears the fetch state right away, then posts the dialog work to the handler so it runs on
	 * the UI thread: it removes the progress dialog, stores the result, resets the scroll and
	 * opens the info dialog.
	 */
	void showTrackInfo(final AudioItem audio, final TrackResult stats) {
		clearTrackInfo();
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					setTrackInfo(audio, stats);
					resetTrackInfoScroll();
					trackInfoShowing = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewTrackUrl(audio.uri);
				}
			});
		}
	}

	/**
	 * The fetch is over: no task is running and no item is being fetched.
	 */
	void clearTrackInfo() {
		// Clearing both is what onCreateDialog's cancel handler and onSaveInstanceState rely on to
		// know no fetch is running.
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/**
	 * Each new result starts scrolled to the top.
	 */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/**
	 * Used when canWriteSettings is false: after the user confirms, it opens the system screen for
	 * this package's write-settings grant, and onActivityResult with REQUEST_WRITE_SETTINGS checks
	 * again and resumes through handleSetSound.
	 */
	private void requestWriteSettings(final int type, final int position) {
		permissionRequestCode = type;
		pendingTrackIndex = position;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dlg, int btn) {
					switch (btn) {
						case DialogInterface.BUTTON_NEGATIVE:
							permissionRequestCode = -1;
							pendingTrackIndex = -1;
							break;
						case DialogInterface.BUTTON_POSITIVE:
							final Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							permissionIntent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
							startActivityForResult(permissionIntent, REQUEST_WRITE_SETTINGS);
							break;
						default:
							permissionRequestCode = -1;
							pendingTrackIndex = -1;
							break;
					}
				}
			},
			new DialogInterface.OnCancelListener() {
				@Override
				public final void onCancel(DialogInterface dialog) {
					permissionRequestCode = -1;
					pendingTrackIndex = -1;
				}
			}
		);
	}

	/**
	 * A color of -1 means none was supplied, so the text color of the toolbar theme is used when
	 * that attribute resolves. inactiveColor is derived from contentColor by the theme's secondary
	 * text color, or equals contentColor without a theme. Buttons and time labels take
	 * contentColor; the shuffle and repeat indicators start inactive until their update methods
	 * recolor them.
	 */
	private void applyToolbarColor(final int color) {
		if (color == -1) {
			final int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (themeRes != 0) {
				contentColor = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, themeRes));
			}
		} else {
			contentColor = color;
		}
		inactiveColor = contentColor;
		final int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (themeRes != 0) {
			inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, themeRes), contentColor);
		}
		final ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
		}
		final TextView track_title = (TextView) findViewById(R.id.track_title);
		if (track_title != null) {
			track_title.setTextColor(contentColor);
		}
		final TextView time_current = (TextView) findViewById(R.id.time_current);
		if (time_current != null) {
			time_current.setTextColor(contentColor);
		}
		final ImageView prev = (ImageView)findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView next = (ImageView)findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		final TextView time_total = (TextView) findViewById(R.id.time_total);
		if (time_total != null) {
			time_total.setTextColor(contentColor);
		}
	}

	/**
	 * Finds the view on first use and keeps it; a layout without it is ignored.
	 */
	private void setCurrentTimeText(final String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Lower-casing "Audio" gives "audio_event".
	 */
	private static String analyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1589212572_5b6ed9eac4_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	/**
	 * Only the three RingtoneManager types are valid; any other type throws
	 * IllegalArgumentException, so callers pass one of those.
	 */
	private String soundTypeName(final int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * statusText records the text even when no view exists, and it is saved across recreation and
	 * compared with no_track elsewhere.
	 */
	private void setTrackTitle(final String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (permissionRequestCode != -1 && pendingTrackIndex != -1) {
					handleSetSound(permissionRequestCode, pendingTrackIndex);
				}
			} else {
				permissionRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The playlist goes to the manager through its static current-playlist slot rather than the
	 * intent, so setCurrentPlaylist must run before startService.
	 */
	private void savePlaylistFile() {
		final Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.action.SAVE", null, this, Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589212572_5b6ed9eac4_playlist.json");
		Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					final Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					play.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					play.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
					startService(play);
					analyticsEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(Playlist.AdvanceReason.MANUAL);
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new
				// state.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				final Playlist.RepeatMode mode = getRepeatMode();
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
				// each.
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
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		final int position = menuItem.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(menuItem);
		}
		final int group = menuItem.getGroupId();
		AudioItem audio;
		switch (group) {
			case 1: // set as ringtone
				if (ringtoneEnabled) {
					// Setting any sound needs the write-settings grant first; without it
					// requestWriteSettings takes over and later resumes through onActivityResult.
					if (canWriteSettings()) {
						handleSetSound(PERMISSION_REQUEST_SET_RINGTONE, position);
					} else {
						requestWriteSettings(PERMISSION_REQUEST_SET_RINGTONE, position);
					}
				}
				break;
			case 2: // set as notification sound
				if (notificationEnabled) {
					if (canWriteSettings()) {
						handleSetSound(PERMISSION_REQUEST_SET_NOTIFICATION, position);
					} else {
						requestWriteSettings(PERMISSION_REQUEST_SET_NOTIFICATION, position);
					}
				}
				break;
			case 3: // set as alarm sound
				if (alarmEnabled) {
					if (canWriteSettings()) {
						handleSetSound(PERMISSION_REQUEST_SET_ALARM, position);
					} else {
						requestWriteSettings(PERMISSION_REQUEST_SET_ALARM, position);
					}
				}
				break;
			case 4: // share track
				if (shareTrackEnabled) {
					Intent intent = null;
					if (playlist != null) {
						audio = playlist.getItem(position);
						if (audio != null) {
							String nowPlaying = nowPlayingText(audio);
							if (nowPlaying.length() == 0) {
								// A track with no share text falls back to the app label.
								nowPlaying = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
			case 6: // track info
				if (playlist != null) {
					audio = playlist.getItem(position);
					if (audio != null) {
						// The item is stored and the progress dialog shown; onPrepareDialog then
						// starts the fetch for trackInfoItem.
						trackInfoItem = audio;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Download and play: builds a PLAY intent for this row and this playlist, with a
			// pending LOAD intent for the saved playlist file, wraps them as immutable
			// PendingIntents and hands the play intent to the cache service with the download.
			case 11: // download and play
				if (playlist != null) {
					audio = playlist.getItem(position);
					if (audio != null && audio.isCacheable() && !audio.type.isLiveStream()) {
						// Extras do not make PendingIntents distinct, so a fresh request code
						// keeps this row's play intent from being merged with one built for
						// another row.
						final int playRequestCode = RequestCodes.next();
						final String title = audio.title;
						final Intent play = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
						play.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
						play.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
						if (playlist != null) {
							play.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", playlist.id);
						}
						play.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							play.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
						}
						final Intent load = Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.createLoadIntent(this, "Audioplayer_1589212572_5b6ed9eac4_playlist.json");
						play.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), load, PendingIntent.FLAG_IMMUTABLE));
						final PendingIntent playIntent = PendingIntent.getService(this, playRequestCode, play, PendingIntent.FLAG_IMMUTABLE);
						if (playIntent != null) {
							// With the cache service unbound, the same request goes out as a
							// DOWNLOAD intent with AUTOPLAY true, which starts the service.
							if (audioCacheService != null) {
								audioCacheService.downloadWithOptions(audio.uri, false, true, playIntent);
							} else {
								final Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audio.uri);
								intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
								intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", playIntent);
								startService(intent);
							}
							analyticsEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case 12: // download
				if (playlist != null) {
					audio = playlist.getItem(position);
					if (audio != null && audio.isCacheable() && !audio.type.isLiveStream()) {
						// Plain download: the bound service is used directly, otherwise a DOWNLOAD
						// intent with AUTOPLAY false starts it.
						if (audioCacheService == null) {
							final Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audio.uri);
							intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
							startService(intent);
						} else {
							audioCacheService.downloadFile(audio.uri);
						}
					}
				}
				break;
			case 13:
				// Cancelling a download needs the bound service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					audio = playlist.getItem(position);
					if (audio != null) {
						audioCacheService.cancelDownload(audio.uri);
					}
				}
				break;
			case 14:
			case 15: // play
				// Groups 14 and 15 both play the row.
				playTrack(position);
				analyticsEventName();
				getActivityTitleForAnalytics();
				break;
			case 16: // pause
				// Pause and stop act only when the row is the current track of the list the player
				// holds.
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18: // rewind to start
				// Rewind resets the stored position to 0 through setItemInt; if the row is the
				// playing track the player also seeks to 0. Rows redraw only when something was
				// reset.
				if (audioService != null && playlist != null) {
					boolean changed = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemInt(playlist.getUri(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemInt(playlist.getUri(position), 0);
						changed = true;
					}
					if (changed) {
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // delete download
				// Deleting a download uses the bound service, or a DELETE intent when it is not
				// bound.
				if (playlist != null) {
					audio = playlist.getItem(position);
					if (audio != null) {
						if (audioCacheService == null) {
							final Intent intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", audio.uri);
							startService(intent);
						} else {
							audioCacheService.deleteCachedFile(audio.uri);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the controls, restores saved dialog and menu state, then loads, expands or
		// builds the playlist.
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1589212572_5b6ed9eac4_activity_title);

		// The stub is inflated with NO_ID so the inflated layout keeps its own id, which
		// onToolbarSwatchReady looks up as R.id.music_controls.
		final ViewStub music_controls = (ViewStub) findViewById(R.id.music_controls);
		if (music_controls != null) {
			music_controls.setLayoutResource(R.layout.music_controls);
			music_controls.setInflatedId(View.NO_ID);
			if (music_controls.inflate() == null) {
				music_controls.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		final ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// Use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);
		// Use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		if (appLabelResId == -1) {
			appLabelResId = AppColors.getDefault(this);
		}

		// Becomes true when the info dialog was showing or a metadata fetch was pending; either
		// makes the playlist load below use a zero age.
		boolean readyForProgress;
		if (savedInstanceState != null) {
			readyForProgress = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoShowing = readyForProgress;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				readyForProgress = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			// Without a saved value the dialog scroll starts at the top.
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			readyForProgress = false;
		}
		final Intent intent = getIntent();
		// The autoplay extra is read only on a fresh start, so recreation does not replay the
		// track.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		refreshPending = false;
		// With no load running: an expandable list is loaded from its saved file
		// (PLAYLIST_NOT_LOADED later triggers an expansion), and any other list is built right
		// away from the resource arrays. With a load running, its broadcast will deliver the list.
		if (!Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1589212572_5b6ed9eac4_track_types, R.array.Audioplayer_1589212572_5b6ed9eac4_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// 86400000 ms is one day; 0 is passed when a dialog was showing or a fetch
				// pending.
				startLoadPlaylist(!trackInfoShowing && !readyForProgress ? 86400000L : 0L);
			} else {
				final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = "Audioplayer_1589212572_5b6ed9eac4/playlist_8";
				final Playlist.PlaylistExpander builder = expander.fromResources(this, R.array.Audioplayer_1589212572_5b6ed9eac4_track_files, R.array.Audioplayer_1589212572_5b6ed9eac4_track_titles,
					R.array.Audioplayer_1589212572_5b6ed9eac4_track_descriptions, R.array.Audioplayer_1589212572_5b6ed9eac4_track_types);
				builder.source = Playlist.PlaylistSource.AUTOMATIC;
				builder.shuffleMode = getShuffleMode();
				builder.repeatMode = getRepeatMode();
				// The class name is the playlist id here and in expandPlaylist, so both paths
				// produce lists with the same id.
				builder.id = getClass().getName();
				playlist = builder.build();
				refreshPlaylistView();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1589212572_5b6ed9eac4_track_types, R.array.Audioplayer_1589212572_5b6ed9eac4_track_files);
				// Recomputed only on a fresh start; after recreation the saved value from
				// onCreate's restore is kept.
				refreshNeeded = playlistExpandable;
			}
			if (Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// add content ad footer
		AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
		applyToolbarColor(-1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.audio_context_menu_track_info)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int whichButton) {
										trackInfoShowing = false;
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public final void onCancel(DialogInterface dialog) {
										trackInfoShowing = false;
									}
								})
						.create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO: {
				final ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								if (trackInfoTask != null) {
									trackInfoTask.cancel(true);
									trackInfoTask = null;
									trackInfoItem = null;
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			final MenuItem shareActionItem = menu.findItem(R.id.share);
			if (shareActionItem != null) {
				shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareActionItem != null) {
					shareActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareActionItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshAnimating) {
				showRefreshAction();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// add content ad footer
		AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		// A running metadata task is cancelled so it does not deliver into a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh: {
				saveScrollPosition();
				expandPlaylist();
				analyticsEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			}
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.share: {
				// Share text prefers the player's now-playing text, leaving out the no_track text
				// and adding the URI of a remote item; otherwise this list's current item;
				// otherwise the app label.
				String nowPlayingText = "";
				if (audioService != null && audioService.hasTrack()) {
					final String trackTitle = audioService.getNowPlayingText();
					if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
						nowPlayingText = getString(R.string.listening_to, trackTitle);
					}
					final AudioItem audio = audioService.getCurrentItem();
					if (audio != null && audio.isRemote()) {
						if (nowPlayingText.length() > 0) {
							nowPlayingText += " ";
						}
						nowPlayingText += audio.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					nowPlayingText = nowPlayingText(playlist.getCurrentItem());
				}
				if (nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
				}
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps the scroll row, playback state and current track fresh for
		// restoreScrollPosition.
		saveScrollPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each section (artist, album, year, station, description) shows its heading, line and
			// text only when its text is non-empty; otherwise all three are GONE.
			if (trackInfoShowing && trackInfoView != null) {
				TextView nameView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (nameView != null) {
					nameView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View stationHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View stationLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (stationHeading != null) {
						stationHeading.setVisibility(View.VISIBLE);
					}
					if (stationLine != null) {
						stationLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (stationHeading != null) {
						stationHeading.setVisibility(View.GONE);
					}
					if (stationLine != null) {
						stationLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The scroll is posted so it runs after layout, when the ScrollView
							// can reach trackInfoScrollY.
							sv.post(new Runnable() {
								@Override
								public final void run() {
									sv.scrollTo(0, trackInfoScrollY);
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
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Picks the metadata source. A live stream is fetched from the network unless its URL
			// equals lastBadHtml, in which case it is shown with empty stats. A bundled asset is
			// read from its file descriptor. Anything else is read from its address.
			final AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.type.isLiveStream()) {
					if (isNewTrackUrl(audioItem.uri)) {
						trackInfoItem = audioItem;
						final StreamInfoTask task = new StreamInfoTask(new Audioplayer_1589212572_5b6ed9eac4_ResultListener(this, audioItem));
						trackInfoTask = task;
						task.execute(new String[]{audioItem.uri});
					} else {
						showTrackInfo(audioItem, TrackResult.empty());
					}
					return;
				}
				trackInfoItem = audioItem;
				final InfoCallback callback = new Audioplayer_1589212572_5b6ed9eac4_InfoCallback(this, audioItem);
				if (audioItem.isAsset()) {
					final AssetInfoTask task = new AssetInfoTask(callback);
					trackInfoTask = task;
					try {
						final String source = audioItem.uri;
						final String folder = playlist != null ? playlist.folder : null;
						// Folder "music" and source "a.mp3" give "music/a.mp3"; a null or empty
						// folder uses the source alone.
						final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + source : source;
						// openFd throws an IOException for a missing asset or one stored
						// compressed; the catch clears the fetch state and posts a
						// ShowInfoRunnable for the item.
						task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						trackInfoItem = null;
						if (handler != null) {
							handler.post(new Audioplayer_1589212572_5b6ed9eac4_ShowInfoRunnable(this, audioItem));
						}
					}
					return;
				}
				final RemoteInfoTask task = new RemoteInfoTask(callback);
				trackInfoTask = task;
				task.execute(new String[]{audioItem.uri});
				return;
			}
			// With no item to fetch, a toast runnable is posted instead.
			if (handler != null) {
				handler.post(new Audioplayer_1589212572_5b6ed9eac4_ToastRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			final SubMenu submenu = shuffleModeItem.getSubMenu();
			if (submenu != null) {
				final int modeItemId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				final MenuItem modeItem = submenu.findItem(modeItemId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			final SubMenu submenu = repeatModeItem.getSubMenu();
			if (submenu != null) {
				final Playlist.RepeatMode mode = getRepeatMode();
				int modeItemId = R.id.repeat_mode_off;
				switch (mode) {
					case ONE_TRACK:
						modeItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						modeItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				final MenuItem modeItem = submenu.findItem(modeItemId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_SET_RINGTONE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case PERMISSION_REQUEST_SET_NOTIFICATION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case PERMISSION_REQUEST_SET_ALARM: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startSetSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.refresh();
			final PlaylistStatus status = Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				startLoadPlaylist(86400000L);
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
		// Marks a configuration change in progress; onPause clears the flag.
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
		outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
		if (trackInfoShowing && trackInfoView != null) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!playerBound && !bindRequested) {
			bindRequested = true;
			final Intent start = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
			start.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
			bindService(start, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound beside AudioService, and unbound with it in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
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
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new AudioCacheServiceReceiver();
			broadcastManager.registerReceiver(cacheServiceReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updatePlaybackUi();
	}

	/**
	 * An expandable playlist is saved unless a save is already running. bindRequested is reset
	 * when a bind was requested or a connection had completed.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.isSaving(this)) {
			savePlaylistFile();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (playerBound || bindRequested) {
			unbindService(playerConnection);
			playerBound = false;
			bindRequested = false;
		}
		// Unbound without a check, matching the unconditional bind in onStart.
		unbindService(cacheConnection);
		cacheBound = false;
		audioCacheService = null;
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (cacheServiceReceiver != null) {
			broadcastManager.unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		stopBlinking();
		// Forgetting the views makes the lazy lookups find them again, and a null seekBar stops
		// progressRunnable from rescheduling.
		trackTitleView = null;
		seekBar = null;
		hideRefreshAction();
	}

	@Override
	protected void onToolbarSwatchReady(final int swatchColor, final int bodyTextColor) {
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
			final LinearLayout music_controls = (LinearLayout)findViewById(R.id.music_controls);
			if (music_controls != null) {
				music_controls.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarColor(bodyTextColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static helper with the theme name "material".
		return themeHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!"com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * LOADED and EXPANDED replace this screen's list with the manager's current playlist, keep
		 * the user's repeat and shuffle modes and pass it to the service when allowed; NOT_LOADED
		 * starts an expansion; an ERROR whose status is ERROR_EXPANDING stops the refresh
		 * indicator.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// hand the new playlist to the service only if it is not playing a different one
				boolean applyPlaylist = true;
				// && binds tighter than ||, so the playlist is withheld only when no service is
				// bound or when the service holds a playlist that is a different list. A service
				// with no playlist at all still gets the new one. The test must run before the
				// playlist field below is replaced, because matches compares against the list
				// that was showing before the load.
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
					applyPlaylist = false;
				}
				// Modes are read before the list is replaced, because their getters fall back to
				// the current list when no preferences are available.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist updatedPlaylist = Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.getCurrentPlaylist();
				if (updatedPlaylist != null) {
					playlist = updatedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyPlaylist(playlist);
					refreshPlaylistView();
					updateModeIndicators();
					savePlaylistFile();
					if (applyPlaylist) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					updatePlaybackUi();
					// Brings back blinking if the player is paused on the newly loaded list.
					if (audioService != null && isPlayingPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
				}
				return;
			}
			if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
				return;
			}
			if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean doApply = true;
				// Same rule as for a loaded list: withheld when no service is bound or the service
				// holds a list that does not match.
				if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist)) {
					doApply = false;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist updatedPlaylist = Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.getCurrentPlaylist();
				if (updatedPlaylist != null) {
					playlist = updatedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					applyPlaylist(playlist);
					refreshPlaylistView();
					updateModeIndicators();
					if (doApply) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				// The refresh indicator stops once expansion reports, whether or not a list came
				// back.
				hideRefreshAction();
				return;
			}
			// Only the ERROR action passes this test; PLAYLIST_SAVED needs no handling.
			if (!"com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistStatus.
					final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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

	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Preparing shows the pause button and resets the time to 0:00; Stopped clears progress
		 * and the title; Playing refreshes the whole control bar; Paused starts the time blinking.
		 * Rows redraw after every state change.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the player holds this screen's list, so playback of
			// another list does not change these controls.
			if (!isPlayingPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
				switch (AudioService.PlaybackState.valueOf(stateString)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Stopped:
						resetProgress();
						updatePlayButtons(false);
						stopBlinking();
						// The title is blanked only when it is not already the no_track text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updatePlaybackUi();
						updatePlayButtons(true);
						stopBlinking();
						break;
					case Paused:
						updatePlayButtons(false);
						startBlinking();
						break;
					default:
						break;
				}
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track; while the player is stopped and a real title is
				// showing, the new text is replaced by an empty title.
				if (null == text || text.length() == 0) {
					text = getString(R.string.no_track);
				} else if (audioService != null
					&& audioService.getState() == AudioService.PlaybackState.Stopped
					&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
					text = "";
				}
				setTrackTitle(text);
			} else if (!"com.ixlerel.dev529041.app730842.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev529041.app730842.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * Applies the mode to this list and to the service's list. Shuffling reorders this list, and
	 * the service list is reshuffled only when its order differs from this list or no screen list
	 * exists, so a shared instance is not shuffled twice. The mode is saved with commit, which
	 * writes synchronously, and a non-empty message is toasted.
	 */
	private void setShuffleMode(final Playlist.ShuffleMode mode, final String message) {
		Playlist serviceList;
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		} else {
			serviceList = null;
		}
		if (serviceList != null) {
			serviceList.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				if (playlist != null) {
					if (!serviceList.hasSameOrder(playlist)) {
						serviceList.shuffle();
					}
				} else {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The saved preference wins and defaults to SEQUENTIAL when never saved; the list, then the
	 * service, are asked only when no preferences are available.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = getSavedShuffleMode();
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
	 * SEQUENTIAL resets the icon and uses inactiveColor; SHUFFLE keeps the icon and uses
	 * contentColor.
	 */
	private void updateShuffleIndicator(final Playlist.ShuffleMode mode) {
		final ImageButton indicator = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			int color;
			switch (mode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = inactiveColor;
					break;
				case SHUFFLE:
					color = contentColor;
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private Playlist.ShuffleMode getSavedShuffleMode() {
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			final String modeName = settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			// valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode.
			return Playlist.ShuffleMode.valueOf(modeName);
		}
		return null;
	}

	/**
	 * Applies the mode to the service and this list, updates the indicator and saves REPEAT_MODE
	 * with a synchronous commit; a non-empty message is toasted.
	 */
	private void setRepeatMode(final Playlist.RepeatMode mode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIndicator(mode);
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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
	 * The saved preference wins and defaults to OFF when never saved; the list, then the service,
	 * are asked only when no preferences are available.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = getSavedRepeatMode();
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
	 * ONE_TRACK switches to the repeat-one icon; OFF uses inactiveColor, while ONE_TRACK and
	 * ALL_TRACKS end with contentColor.
	 */
	private void updateRepeatIndicator(final Playlist.RepeatMode mode) {
		final ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			int color;
			switch (mode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = inactiveColor;
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = contentColor;
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					color = contentColor;
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private Playlist.RepeatMode getSavedRepeatMode() {
		SharedPreferences settings = getPrefs();
		if (settings != null) {
			final String modeName = settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			// valueOf throws IllegalArgumentException if the stored name is not a RepeatMode.
			return Playlist.RepeatMode.valueOf(modeName);
		}
		return null;
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
	}

	private void restoreScrollPosition() {
		// Uses the activity's own preferences, separate from the modes file, and scrolls to row 0
		// when nothing was saved.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (null != settings) {
			final int idx = settings.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(idx);
			}
		}
	}

	/**
	 * A value of -1, meaning no row is fully visible, is stored as 0; with a playlist, its
	 * playback state and current index are stored too.
	 */
	private void saveScrollPosition() {
		if (null != layoutManager) {
			int idx = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (idx == -1) idx = 0;
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (null != settings) {
				SharedPreferences.Editor editor = settings.edit();
				if (null != editor) {
					editor.putInt("listIndex", idx);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	private boolean isPhoneDevice() {
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE, as on Wi-Fi-only
		// tablets, rules ringtones out.
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * True when the bound player holds a list matching this screen's, whether or not it is
	 * actually playing.
	 */
	private boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * One Toast is reused, so quick mode toggles replace its text instead of queueing new toasts.
	 */
	private void showToast(String message) {
		if (null != message && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void updatePlayButtons(final boolean playing) {
		// Pause shows instead of play only when playing and only on this screen's list; otherwise
		// play shows.
		boolean show = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Seeds the manager's current playlist with one carrying key, source, modes and id, then asks
	 * it to expand from the four resource arrays and save the result; PLAYLIST_EXPANDED later
	 * delivers the list, and the refresh indicator runs until then.
	 */
	private void expandPlaylist() {
		final Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212572_5b6ed9eac4.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.class);
		Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
		builder.key = "Audioplayer_1589212572_5b6ed9eac4/playlist_8";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.id = getClass().getName();
		Audioplayer_1589212572_5b6ed9eac4_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589212572_5b6ed9eac4_track_files);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589212572_5b6ed9eac4_track_titles);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589212572_5b6ed9eac4_track_descriptions);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589212572_5b6ed9eac4_track_types);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589212572_5b6ed9eac4_playlist.json");
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshAction();
	}

	/**
	 * Syncs the controls with the player. On this list the seekbar is enabled with the duration as
	 * maximum, the times are set, one-second updates start while playing and drags seek; otherwise
	 * everything resets to 0:00 with the no_track title and the rows redraw.
	 */
	private void updatePlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is replaced only when no title view is cached, no text was
					// recorded or no_track is showing, so a text from NOW_PLAYING_TEXT_CHANGED is
					// kept.
					if (trackTitleView == null
						|| statusText == null
						|| statusText.equals(getString(R.string.no_track))
						) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is replaced on each call; only user drags act, and they seek only
				// while the player still holds this list.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}
					@Override
					public final void onStartTrackingTouch(final SeekBar seekBar) {
					}
					@Override
					public final void onStopTrackingTouch(final SeekBar seekBar) {
					}
				});
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayButtons(false);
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

	/**
	 * Creates the adapter on first use, otherwise swaps its list, then restores the scroll and
	 * tries the cache sync. Example: autoPlayTrack 3 with the player paused on this same list
	 * plays nothing and resets autoPlayTrack to -1; the same request with the player stopped plays
	 * row 3.
	 */
	private void refreshPlaylistView() {
		if (null == recyclerView) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589212572_5b6ed9eac4));
		} else {
			final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreScrollPosition();
		startCacheSync();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				final boolean sameList = playlist.matches(audioService.getPlaylist());
				// Playback starts only when the player is stopped, or paused on a different list,
				// so a track already paused on this list is not restarted.
				if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				if (!refreshPending) {
					return;
				}
				final boolean sameList = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
					playTrack(0);
				}
			}
			refreshPending = false;
		}
	}

	/**
	 * Once both services are connected and a playlist is there, the cache entries are reconciled
	 * with it, once per start of the screen.
	 */
	private void startCacheSync() {
		if (cacheSyncTask == null && audioService != null && audioCacheService != null && playlist != null) {
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = this;
			cacheSyncTask.execute();
		}
	}

	private void startBlinking() {
		// Starting the blinker is left to BlinkTimer; stopping also forces the time label visible,
		// but only once the view has been found.
		if (blinker != null) {
			blinker.start();
		}
	}

	private void stopBlinking() {
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the current index, then only if the adapter has an item at that row and the player is
	 * bound, hands over the list and sends PLAY with the index. If the connection has not
	 * completed, the same intent is bound so onServiceConnected updates the controls later.
	 */
	private void playTrack(final int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		if ((adapter != null ? adapter.getItem(trackIndex) : null) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoStart(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the cached title view makes updatePlaybackUi write the new track's title.
			trackTitleView = null;
			if (!playerBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updatePlaybackUi();
		}
	}

	/**
	 * Without a menu item yet, the request is remembered in refreshAnimating for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshAction() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			refreshAnimating = false;
		} else {
			refreshAnimating = true;
		}
	}

	private void hideRefreshAction() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		refreshAnimating = false;
	}

	/**
	 * One listener serves both buttons, so callers switch on BUTTON_POSITIVE and BUTTON_NEGATIVE,
	 * and the cancel listener covers back or an outside tap.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.setOnCancelListener(cancelListener)
			.create()
			.show();
	}

	/**
	 * With no stats (null or the TrackResult.empty() instance, compared by identity) only the
	 * title is set and station text is empty. Otherwise the song title follows a blank line and
	 * the station text lists online status, current and unique listeners, peak, maximum and
	 * bitrate, one per line. Artist, album and year are emptied on both paths, so those sections
	 * stay hidden.
	 */
	private void setTrackInfo(final AudioItem item, final TrackResult stats) {
		if (stats == null || stats == TrackResult.empty()) {
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		} else {
			final String newLine = System.getProperty("line.separator");
			if (stats.getSongTitle().length() > 0) {
				trackInfoTitle = item.title + newLine + newLine + stats.getSongTitle();
			} else {
				trackInfoTitle = item.title;
			}
			// A status of 0 reads as offline; any other value as online.
			String onlineStatusText = getString(stats.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
			trackInfoShoutcast  = onlineStatusText + newLine;
			trackInfoShoutcast += getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + newLine;
			trackInfoShoutcast += getString(R.string.metadata_peak_listeners, stats.peakListeners) + newLine;
			trackInfoShoutcast += getString(R.string.metadata_max_listeners, stats.maxListeners) + newLine;
			trackInfoShoutcast += getString(R.string.metadata_bitrate, stats.bitrate);
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * A null URL never counts as new, so it is never fetched.
	 */
	private boolean isNewTrackUrl(final String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}
}
