/*
 * Runs an audio playlist screen with transport controls, binding to AudioService and
 * AudioCacheService in onStart and unbinding both in onStop. The playlist is either built directly
 * from resource arrays or loaded and expanded by the PlaylistManager service, whose broadcasts
 * replace the playlist field, reconcile it with the service's copy and rebuild the list adapter.
 * Playback broadcasts from AudioService drive the seek bar, time labels, title text, play/pause
 * buttons and the blinking time shown while paused. Row context menus open a track info dialog,
 * share a track, manage cached downloads, or set a ringtone, notification or alarm sound through a
 * chain of write-settings and storage permission steps that resumes from pendingRequestCode and
 * pendingTrackIndex. Shuffle and repeat modes persist in SharedPreferences and are copied into
 * both the local playlist and the service's playlist.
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
import android.graphics.PorterDuff;
import android.media.AudioManager;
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

public class Audioplayer_1589214957_9060238102 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

	/**
	 * Permission request codes that also serve as context menu group ids, so one value travels
	 * from onCreateItemContextMenu through onContextItemSelected and requestStorageThenSet to
	 * onRequestPermissionsResult, which uses it to pick the sound kind.
	 */
	private static final int PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE = 1;
	private static final int PERMISSION_REQUEST_WRITE_STORAGE_NOTIFY = 2;
	private static final int PERMISSION_REQUEST_WRITE_STORAGE_ALARM = 3;

	/**
	 * Sound kinds sent to SetRingtoneService as the RINGTONE_TYPE extra; getRingtoneTypeName maps
	 * each to a display string and throws IllegalArgumentException for any other value.
	 */
	private static final int RINGTONE = 1;
	private static final int NOTIFICATION = 2;
	private static final int ALARM = 4;

	/**
	 * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog; preparing
	 * DIALOG_GETTING_TRACK_INFO is what starts the background info lookup, and that lookup ends by
	 * showing DIALOG_TRACK_INFO.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static boolean enabled = true;

	/**
	 * Static, so one checker is shared by every instance of this activity; isParentReachable asks
	 * it about the "material" parent.
	 */
	private static AndromoActivity.ParentChecker themeHelper = new AndromoActivity.ParentChecker();
	private int toolbarColor;

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1589214957_9060238102_activity_title);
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
		return themeHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Stays -1 until onCreate replaces it with AppColors.getDefault; it names the app label used
	 * in the fallback "listening to" share text.
	 */
	int appLabelResId = -1;

	/**
	 * The sound request in progress, where -1 in both fields means none. They are set before any
	 * dialog or permission prompt and cleared by every decline, cancel, permission result and
	 * completed request, so each asynchronous return path can resume or drop the same request.
	 */
	private int pendingRequestCode = -1;
	private int pendingTrackIndex = -1;

	private AudioService audioService;
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private String statusText;

	private PlayerType playbackType = PlayerType.STREAM;

	private Toast toast = null;
	/**
	 * Both colours are replaced by applyToolbarTheme in onCreate and again in
	 * onToolbarSwatchReady; the shuffle and repeat indicators switch between them to show on and
	 * off.
	 */
	private int activeIconColor = 0xDFFFFFFF;
	private int inactiveIconColor = 0xDFFFFFFF;
	/**
	 * serviceBound becomes true in onServiceConnected, while serviceBinding is true from the
	 * bindService call until onStop. Together they keep onStart and playTrack from binding twice
	 * and tell onStop whether unbindService must be called.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * These flags decide which context menu entries onCreateItemContextMenu adds, and
	 * onContextItemSelected checks them again before acting on a selection.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = false;

	private boolean shareMenuShown = false;
	/**
	 * Visibility to apply on the next blink tick; the blink runnable flips it after each use.
	 */
	private boolean blinkVisible = false;
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, read only on first creation,
	 * with -1 meaning none. Whichever of onServiceConnected or setupAdapter first has both a
	 * playlist and a bound service plays it and resets it to -1.
	 */
	private int autoPlayTrack = -1;
	boolean showingTrackInfo;
	private boolean playlistIsExpandable;
	private boolean autoPlayPending;
	private boolean retainingInstance;

	/**
	 * Track info dialog state; the text fields and scroll offset are written to the instance state
	 * bundle and read back in onCreate, so an open dialog reappears with the same content after
	 * recreation.
	 */
	TrackInfoTask trackInfoTask;
	AudioItem gettingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Uri compared by isNewHtml: a live stream whose uri equals this value skips the stream lookup
	 * and shows empty info. It is carried through the instance state bundle under "LastBad7Html".
	 */
	volatile String lastBadHtml;

	/**
	 * Remembers a refresh animation requested before the options menu existed; onCreateOptionsMenu
	 * starts it once refreshMenuItem has been found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh menu entry is kept; it is true for expandable playlists and is saved in
	 * instance state.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Set by cacheConnection and cleared in onStop; every cache action falls back to starting
	 * AudioCacheService with an intent while this is null.
	 */
	private AudioCacheService audioCacheService;
	private Playlist playlist;
	private CacheLoader cacheRequest;

	private boolean cacheBound;

	/**
	 * At most one sync task runs; it is only started while this is null and is cancelled and
	 * nulled in onStop, so each start of the screen can run one new sync.
	 */
	private CacheSyncTask cacheTask;

	/**
	 * Views looked up lazily by the setters; seekBar and trackTitleView are nulled in onStop and
	 * trackTitleView also in playTrack, so the next setter call fetches them again.
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View trackInfoView;

	/**
	 * Stores the request before any dialog so the async paths can resume it. Those paths are the
	 * rationale dialog, onRequestPermissionsResult and the write-settings return in
	 * onActivityResult. The position argument is the chosen item's playlist position and is
	 * handed on as setRingtone's position. The request code picks RINGTONE, NOTIFICATION or ALARM.
	 */
	private void requestStorageThenSet(int requestCode, final int position) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = position;
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With the permission already granted the sound is set at once and the pending pair is
		// cleared. Otherwise the request either goes through a rationale dialog or straight to the
		// system prompt, and onRequestPermissionsResult finishes it.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The stored pendingRequestCode is reused as the permission
								// request code, so onRequestPermissionsResult dispatches on the
								// same RINGTONE, NOTIFY or ALARM value the menu chose.
								ActivityCompat.requestPermissions(Audioplayer_1589214957_9060238102.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			}
		} else {
			// Maps the request code to a sound kind; for example requestCode 2
			// (PERMISSION_REQUEST_WRITE_STORAGE_NOTIFY) calls setRingtone(position, NOTIFICATION).
			// Any other code sets nothing but still clears the pending pair.
			switch (requestCode) {
				case PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE:
					setRingtone(position, RINGTONE);
					break;
				case PERMISSION_REQUEST_WRITE_STORAGE_NOTIFY:
					setRingtone(position, NOTIFICATION);
					break;
				case PERMISSION_REQUEST_WRITE_STORAGE_ALARM:
					setRingtone(position, ALARM);
					break;
			}
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Asks the PlaylistManager service to read the saved playlist JSON if it is no older than
	 * limit milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast to PlaylistManagerReceiver, and NOT_LOADED triggers expandPlaylist. A limit of 0
	 * is passed from onCreate when a track info dialog is being restored.
	 */
	private void loadPlaylist(long limit) {
		Intent loadIntent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.action.LOAD", null, this, Audioplayer_1589214957_9060238102_PlaylistManager.class);
		loadIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214957_9060238102_playlist.json");
		loadIntent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", limit);
		this.startService(loadIntent);
	}

	/**
	 * Ends a lookup: the task references are cleared at once, then the dialog work is posted to
	 * the handler created with this activity. The posted step removes the progress dialog, fills
	 * the fields, resets the scroll, flags the dialog as showing and opens it, which calls
	 * onPrepareDialog to copy the fields into the view.
	 */
	void showTrackInfo(final AudioItem item, final TrackResult result) {
		clearTrackInfo();
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					fillTrackInfo(item, result);
					resetTrackInfoScroll();
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Builds the dialog text from the item and the lookup result, where TrackResult.empty() is
	 * compared by identity and treated as no result. For example title "Radio" with song title
	 * "Live Set" becomes "Radio", two line separators, "Live Set". A non-zero status picks the
	 * online string. Artist, album and year are always blanked, so onPrepareDialog hides those
	 * sections.
	 */
	private void fillTrackInfo(AudioItem item, TrackResult result) {
		String shoutcastText;
		if (result != null && result != TrackResult.empty()) {
			String lineBreak = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.title + lineBreak + lineBreak + result.getSongTitle();
			} else {
				trackInfoTitle = item.title;
			}
			shoutcastText = getString(result.status != 0
					? R.string.metadata_status_online
					: R.string.metadata_status_offline)
					+ lineBreak
					+ getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
					+ lineBreak
					+ getString(R.string.metadata_peak_listeners, result.peakListeners)
					+ lineBreak
					+ getString(R.string.metadata_max_listeners, result.maxListeners)
					+ lineBreak
					+ getString(R.string.metadata_bitrate, result.bitrate);
		} else {
			trackInfoTitle = item.title;
			shoutcastText = "";
		}
		trackInfoShoutcast = shoutcastText;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	// The lookup is over: no task is running and no item is being looked up.
	void clearTrackInfo() {
		trackInfoTask = null;
		gettingTrackInfo = null;
	}

	// A new info dialog always opens scrolled to the top.
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder carries a reference to the service instance; the checks below treat a
			// null result from it as possible.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;

			// Runs before the checks so the seek bar, title and buttons reflect the newly bound
			// service even when nothing else below applies.
			updateSeekBar();

			if (audioService != null) {
				if (isPlayingThisPlaylist()) {
					if (audioService.getState() == AudioService.PlaybackState.Paused) {
						if (blinkHandler != null) {
							blinkHandler.start();
						}
					}
				}
			}

			// Reconciles the two playlists. An empty service playlist is replaced by this one; a
			// matching one is adopted so both sides share one instance with its current index and
			// state, and the adapter is rebound to it. A service holding a different playlist is
			// left alone.
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
				} else if (playlist.matches(servicePlaylist)) {
					playlist = servicePlaylist;
					audioService.startIndex = 0;
					audioService.setAutoStart(false);
					PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
				// An autoplay request waiting for the binding is served here, and the flags are
				// reset so setupAdapter does not play it a second time.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					playTrack(0);
					autoPlayPending = false;
				}
			}
			// The indicators are refreshed here because getShuffleMode and getRepeatMode can fall
			// back to the service's modes, which were not reachable before binding.
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
			// A cache sync needs both services and the playlist, so each connection callback and
			// setupAdapter tries to start it; startCacheSync itself only starts one.
			startCacheSync();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			// Selects the shared cache file first, then asks the service to fold in and remove
			// this screen's own cache file, and only then reconciles the cache with the playlist.
			audioCacheService.selectFile("audio_cache.dat");
			audioCacheService.requestMergeAndDelete("Audioplayer_1589214957_9060238102_cache.dat");
			startCacheSync();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// The cache service object is not cleared here; onStop nulls audioCacheService when it
			// unbinds.
			cacheRequest = null;
		}
	};

	/**
	 * Each tick flips the current time label between visible and invisible. It is started while
	 * the service is paused on this playlist and stopped by stopBlinking, which also forces the
	 * label visible again.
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
	 * Reschedules itself every 1000 ms only while the service reports playing, so it dies out on
	 * pause or stop and updateSeekBar posts it again on the next start. A position of -1 shows
	 * "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(this, 1000);
					}
				}
			}
		}
	};

	/**
	 * Sets the local current index, then plays only if the adapter has an item at that index and
	 * the service object exists. The playlist is handed to the service with autostart off, and the
	 * track is requested through a play intent with TRACK_INDEX. The service is bound if needed,
	 * otherwise the seek bar is refreshed right away.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		AudioItem item;
		if (adapter != null) {
			item = adapter.getItem(index);
		} else {
			item = null;
		}
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			audioService.setAutoStart(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Dropping the cached title view makes the next setTrackTitle look the view up again.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		// A negative position, which the adapter may report for a row no longer bound, is ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);

		getAnalyticsEvent();
		getActivityTitleForAnalytics();
	}

	/**
	 * The menu item id carries the row position, so onContextItemSelected reads it back with
	 * getItemId, and the group id selects the action. The ringtone entry appears only on devices
	 * that hasTelephony accepts, and an item that cannot be read gets a generic header and no
	 * track info entry.
	 */
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position) {
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.title);
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		if (ringtoneEnabled && hasTelephony()) {
			menu.add(PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (notificationEnabled) {
			menu.add(PERMISSION_REQUEST_WRITE_STORAGE_NOTIFY, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmEnabled) {
			menu.add(PERMISSION_REQUEST_WRITE_STORAGE_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareEnabled) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * After the write-settings screen returns, a granted request continues to the storage
	 * permission step with the stored pair; a refusal drops the pending request.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 50 is the request code of the write-settings screen
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					requestStorageThenSet(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play resumes the playlist at its current index, or 0 without a playlist. Previous and next
	 * are sent to the service only when it plays this playlist; otherwise they only move the local
	 * current index and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
				startService(playIntent);
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
			}
		} else {
			if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else {
				if (id == R.id.stop) {
					if (audioService != null) {
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				} else {
					if (id == R.id.prev) {
						if (isPlayingThisPlaylist()) {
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
					} else {
						if (id == R.id.next) {
							if (isPlayingThisPlaylist()) {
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
						} else {
							if (id == R.id.indicator_shuffle) {
								Playlist.ShuffleMode mode = getShuffleMode();
								// Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the
								// new state.
								if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
									setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
								} else {
									setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
								}
							} else if (id == R.id.indicator_repeat) {
								// Cycles repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to
								// OFF, with a toast for each step.
								Playlist.RepeatMode mode = getRepeatMode();
								switch (mode) {
									case ONE_TRACK:
										setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
										break;
									case ALL_TRACKS:
										setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
										break;
									case OFF:
										setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
										break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the cache STATUS_CHANGE, DOWNLOADED and DELETED broadcasts and
	 * unregistered in onStop.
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

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the row position set in onCreateItemContextMenu; -1 marks an entry not
		// built there, which goes to the superclass.
		int position = item.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(item);
		}
		int groupId = item.getGroupId();
		// Only records the item and opens the progress dialog; onPrepareDialog for
		// DIALOG_GETTING_TRACK_INFO reads gettingTrackInfo and starts the lookup.
		if (groupId == 6) {
			if (this.playlist != null) {
				AudioItem selectedItem = this.playlist.getItem(position);
				if (selectedItem != null) {
					gettingTrackInfo = selectedItem;
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			return true;
		}
		switch (groupId) {
			case PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE:
				// Each sound kind first needs write-settings access, then storage permission, then
				// setRingtone; requestWriteSettingsPermission stores the pair so onActivityResult
				// can continue the chain.
				if (ringtoneEnabled) {
					if (canWriteSettings()) {
						requestStorageThenSet(PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE, position);
					} else {
						requestWriteSettingsPermission(PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE, position);
					}
				}
				break;
			case PERMISSION_REQUEST_WRITE_STORAGE_NOTIFY:
				if (notificationEnabled) {
					if (canWriteSettings()) {
						requestStorageThenSet(PERMISSION_REQUEST_WRITE_STORAGE_NOTIFY, position);
					} else {
						requestWriteSettingsPermission(PERMISSION_REQUEST_WRITE_STORAGE_NOTIFY, position);
					}
				}
				break;
			case PERMISSION_REQUEST_WRITE_STORAGE_ALARM:
				if (alarmEnabled) {
					if (canWriteSettings()) {
						requestStorageThenSet(PERMISSION_REQUEST_WRITE_STORAGE_ALARM, position);
					} else {
						requestWriteSettingsPermission(PERMISSION_REQUEST_WRITE_STORAGE_ALARM, position);
					}
				}
				break;
			// Shares the row's track text as plain text; a missing playlist or item shows an error
			// toast and starts nothing.
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (this.playlist != null) {
						AudioItem selectedItem = this.playlist.getItem(position);
						if (selectedItem != null) {
							String text = buildTrackText(selectedItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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
			default:
				Intent intent;
				switch (groupId) {
					// Downloads the track and plays it when done. The play intent is wrapped in an
					// immutable PendingIntent that the cache service fires later, with a second
					// PendingIntent able to reload this playlist. Both take fresh codes from
					// RequestCodes.next so they do not replace each other. Uncacheable items and
					// live streams are skipped.
					case 11: {
						if (this.playlist == null) {
							return true;
						}
						AudioItem selectedItem = this.playlist.getItem(position);
						if (selectedItem == null || !selectedItem.isCacheable() || selectedItem.type.isLiveStream()) {
							return true;
						}
						int requestCode = RequestCodes.next();
						Playlist currentPlaylist = this.playlist;
						String title = selectedItem.title;
						Intent playStreamIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.PLAY", null, this, AudioService.class);
						playStreamIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TRACK_INDEX", position);
						playStreamIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null) {
							playStreamIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						playStreamIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589214957_9060238102_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playStreamIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TITLE", title);
						}
						Intent loadIntent = Audioplayer_1589214957_9060238102_PlaylistManager.createLoadIntent(this, "Audioplayer_1589214957_9060238102_playlist.json");
						playStreamIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));
						PendingIntent pending = PendingIntent.getService(this, requestCode, playStreamIntent, PendingIntent.FLAG_IMMUTABLE);
						if (pending == null) {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							return true;
						}
						// A bound cache service is called directly; otherwise the same download
						// with autoplay is requested by starting the service with a DOWNLOAD
						// intent.
						if (audioCacheService != null) {
							audioCacheService.downloadWithOptions(selectedItem.uri, false, true, pending);
						} else {
							Intent downloadIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", selectedItem.uri);
							downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", true);
							downloadIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", pending);
							startService(downloadIntent);
						}
						getAnalyticsEvent();
						getActivityTitleForAnalytics();
						return true;
					}
					// Download without autoplay: a bound service is called directly and returns,
					// otherwise the DOWNLOAD intent falls through to the startService call below.
					case 12: {
						if (this.playlist == null) {
							return true;
						}
						AudioItem selectedItem = this.playlist.getItem(position);
						if (selectedItem == null || !selectedItem.isCacheable() || selectedItem.type.isLiveStream()) {
							return true;
						}
						if (audioCacheService == null) {
							intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", selectedItem.uri);
							intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
						} else {
							audioCacheService.downloadFile(selectedItem.uri);
							return true;
						}
						break;
					}
					// Cancelling needs the bound service; without it the selection is consumed and
					// nothing is sent.
					case 13: {
						if (this.playlist == null) {
							return true;
						}
						if (audioCacheService == null) {
							return true;
						}
						AudioItem selectedItem = this.playlist.getItem(position);
						if (selectedItem == null) {
							return true;
						}
						audioCacheService.cancelDownload(selectedItem.uri);
						return true;
					}
					case 14:
					case 15:
						playTrack(position);
						getAnalyticsEvent();
						getActivityTitleForAnalytics();
						return true;
					case 16:
						// Pause and stop reach the service only when it is playing this playlist
						// and the position is its current track. Otherwise the selection is
						// consumed without effect.
						if (audioService == null || this.playlist == null || !(this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))) {
							return true;
						}
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						break;
					// Same guard as the pause case, but sends the stop action.
					case 17:
						if (audioService == null || this.playlist == null || !(this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position))) {
							return true;
						}
						audioService.startIndex = 0;
						audioService.setAutoStart(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						break;
					case 18: {
						if (audioService == null || this.playlist == null) {
							return true;
						}
						// Resets the stored per-file value to 0. When this playlist owns the
						// service and the position is its current track, playback is also sought
						// back to the start. The list refreshes only if something changed.
						boolean currentTrack = this.playlist.matches(audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
						boolean updateViews = false;
						if (currentTrack) {
							audioService.startIndex = 0;
							audioService.setAutoStart(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setItemInt(this.playlist.getUri(position), 0);
							}
							updateViews = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setItemInt(this.playlist.getUri(position), 0);
								updateViews = true;
							}
						}
						if (updateViews) {
							RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						return true;
					}
					// Deletes the cached file, directly through a bound service or otherwise
					// through a DELETE intent started below.
					case 19: {
						if (this.playlist == null) {
							return true;
						}
						AudioItem selectedItem = this.playlist.getItem(position);
						if (selectedItem == null) {
							return true;
						}
						if (audioCacheService == null) {
							intent = new Intent("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", selectedItem.uri);
						} else {
							audioCacheService.deleteCachedFile(selectedItem.uri);
							return true;
						}
						break;
					}
					default:
						return super.onContextItemSelected(item);
				}
				// Reached only by the cases that leave intent set: the plain download, pause, stop
				// and delete intents.
				startService(intent);
				break;
		}
		return true;
	}

	/**
	 * Returns the lowercase type followed by "_event", which is "audio_event".
	 */
	private static String getAnalyticsEvent() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Order matters: the control stub is inflated before the buttons are looked up, the recycler
	 * view and layout manager exist before setupAdapter can run, and saved state is read before
	 * deciding whether to load, expand or build the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1589214957_9060238102_activity_title);

		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated root with the id from its own layout instead of replacing it.
			controlStub.setInflatedId(View.NO_ID);
			View controls = controlStub.inflate();
			if (controls == null) {
				controlStub.setVisibility(View.GONE);
			}
		}

		// Buttons are only fetched here when not already cached, and each one missing from the
		// layout is skipped.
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

		ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appLabelResId == -1) {
			appLabelResId = AppColors.getDefault(this);
		}

		boolean refreshed = false;
		// refreshed becomes true when a track info dialog or lookup is being restored, which makes
		// the later load ignore the saved playlist's age.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			refreshed = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfo != null) {
				refreshed = true;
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
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// The autoplay extra is read only on first creation, so a recreated screen does not replay
		// the launch request.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		autoPlayPending = false;

		// While the manager is already loading or expanding, no new request is sent; the broadcast
		// for the running job will deliver the playlist, and the refresh animation shows if it is
		// expanding.
		boolean isLoadingOrExpanding = Audioplayer_1589214957_9060238102_PlaylistManager.isLoadingOrExpanding(this);
		if (!isLoadingOrExpanding) {
			// An expandable playlist is loaded from the saved file, with a maximum age of 0 when
			// restoring dialog state and 86400000 ms (one day) otherwise. Any other playlist is
			// built synchronously from the four resource arrays with the stored modes, then shown.
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589214957_9060238102_track_types, R.array.Audioplayer_1589214957_9060238102_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || refreshed ? 0L : 86400000L);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = "Audioplayer_1589214957_9060238102/playlist_26";
				expander = expander.fromResources(this, R.array.Audioplayer_1589214957_9060238102_track_files, R.array.Audioplayer_1589214957_9060238102_track_titles, R.array.Audioplayer_1589214957_9060238102_track_descriptions, R.array.Audioplayer_1589214957_9060238102_track_types);
				expander.source = Playlist.PlaylistSource.AUTOMATIC;
				expander.shuffleMode = getShuffleMode();
				expander.repeatMode = getRepeatMode();
				expander.id = getClass().getName();
				playlist = expander.build();
				setupAdapter();
			}
		} else {
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589214957_9060238102_track_types, R.array.Audioplayer_1589214957_9060238102_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audioplayer_1589214957_9060238102_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowManager.getDefaultDisplay();
		if (disp != null) {
			displayRotation = disp.getRotation();
		}

		// -1 selects the theme's toolbar text colours until onToolbarSwatchReady supplies a
		// vibrant colour.
		applyToolbarTheme(-1);
	}

	/**
	 * The info dialog's view is kept in trackInfoView so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll. Both ways of closing clear showingTrackInfo, and
	 * cancelling the progress dialog cancels the running lookup.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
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
							public final void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create();
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							gettingTrackInfo = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * The share entry is removed unless shareMenuShown is set. The refresh entry is kept only when
	 * needRefreshAction is set, and a refresh animation that was requested before the menu existed
	 * starts here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuShown) {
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
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshAnimation();
			}
		} else {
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
	 * Cancels any info lookup so its callback finds no task, and drops the service reference.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Handled items return true; the shuffle entries and unknown ids also go to the superclass,
	 * and the repeat entries do so when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			case R.id.refresh:
				// The list scroll is saved before expanding so setupAdapter can restore it once
				// the expanded playlist arrives.
				saveListState();
				expandPlaylist();
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				} else {
					processed = false;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				} else {
					processed = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				} else {
					processed = false;
				}
				break;
			case R.id.share:
				String text = "";
				// The share text prefers the service's current title and uri. It falls back to the
				// local playlist's current item, and then to a generic line naming the app
				// label.
				if (audioService != null && audioService.hasTrack()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						if (text.length() > 0) {
							text = text + " ";
						}
						text = text + currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					text = buildTrackText(playlist.getCurrentItem());
				}
				if (text.length() == 0) {
					text = getString(R.string.listening_to, AppColors.getLabel(this, appLabelResId));
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(shareIntent);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				processed = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				processed = false;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			default:
				processed = false;
		}
		if (processed) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the first fully visible row and playback state so restoreListScroll can return to
	 * them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	/**
	 * For the info dialog, each of the artist, album, year, stream and description sections is
	 * shown only when its text is non-empty, and the title falls back to a placeholder. For the
	 * progress dialog, the lookup for gettingTrackInfo is started here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the dialog's layout, when the
							// content height is known.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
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
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = gettingTrackInfo;
			if (item != null) {
				// Live streams use StreamInfoTask unless isNewHtml rejects the uri, in which case
				// empty info is shown at once. Assets use AssetInfoTask and other items
				// RemoteInfoTask, each kept in trackInfoTask so cancellation can reach it.
				if (item.type.isLiveStream()) {
					if (isNewHtml(item.uri)) {
						gettingTrackInfo = item;
						StreamInfoTask streamTask = new StreamInfoTask(new ItemLoadCallback(this, item));
						trackInfoTask = streamTask;
						streamTask.execute(item.uri);
					} else {
						showTrackInfo(item, TrackResult.empty());
					}
				} else {
					gettingTrackInfo = item;
					InfoCallback trackInfoHandler = new ItemInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(trackInfoHandler);
						trackInfoTask = assetTask;
						try {
							// An asset path is prefixed with the playlist folder; for example
							// folder "music" and uri "a.mp3" open "music/a.mp3". If the asset
							// cannot be opened, the lookup state is cleared and ShowInfoRunnable
							// is posted instead.
							String fileName = item.uri;
							String folder = playlist != null ? playlist.folder : null;
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							assetTask.execute(getAssets().openFd(fileName));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfo = null;
							if (handler != null) {
								handler.post(new Audioplayer_1589214957_9060238102_ShowInfoRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(trackInfoHandler);
						trackInfoTask = remoteTask;
						remoteTask.execute(item.uri);
					}
				}
			} else if (handler != null) {
				handler.post(new Audioplayer_1589214957_9060238102_ToastRunnable(this));
			}
		}
	}

	/**
	 * Checks the radio entry matching the current shuffle and repeat modes each time the menu is
	 * shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu subMenu = shuffleMenuItem.getSubMenu();
			if (subMenu != null) {
				MenuItem item = subMenu.findItem(
						getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
								? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				Playlist.RepeatMode mode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (mode) {
					case OFF:
						itemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
				}
				MenuItem item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The sound is set for the stored pendingTrackIndex only when the first grant result is
	 * PERMISSION_GRANTED; an empty result array counts as a refusal. The pending pair is cleared
	 * on every path.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_WRITE_STORAGE_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RINGTONE);
				}
				break;
			case PERMISSION_REQUEST_WRITE_STORAGE_NOTIFY:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, NOTIFICATION);
				}
				break;
			case PERMISSION_REQUEST_WRITE_STORAGE_ALARM:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Back from the background, an expandable playlist is refreshed from the manager's last
	 * recorded status: EXPANDED expands again and SAVED reloads the file with a one-day age limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audioplayer_1589214957_9060238102_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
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

	/**
	 * Marks a configuration-change restart; onPause resets the flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The dialog scroll is read from the live view only while the dialog is showing; otherwise the
	 * last stored offset is not written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Reads the player type, binds to AudioService with a START intent unless bound or binding,
	 * binds the cache service, and registers the four local receivers. Each receiver is created
	 * only while its field is null and onStop nulls it again, so registrations stay paired with
	 * unregistrations.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playbackType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent("com.ixlerel.dev529041.app730842.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound beside the audio service and unbound with it in onStop.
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
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev529041.app730842.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Shows the stopped state at once; once the bound service connects, onServiceConnected
		// refreshes it.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache sync, unbinds both services, unregisters every receiver and drops view references so
	 * onStart can rebuild all of it.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistIsExpandable && !Audioplayer_1589214957_9060238102_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);

			serviceBound = false;
			serviceBinding = false;
		}
		unbindService(cacheConnection);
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
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Reuses one Toast instance, changing its text, so repeated mode changes do not create a new
	 * toast each time; null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Builds "title (artist, album, year)" with only the non-empty parts; for example title
	 * "Song", artist "A" and album "B" give "Song (A, B)". A remote item adds a space and its uri,
	 * an untitled item uses its uri alone, and the result is wrapped in the listening_to string. A
	 * null item wraps an empty text.
	 */
	private String buildTrackText(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				text = title;
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean infoIsGood = false;
				boolean addArtist = false;
				boolean addAlbum = false;
				boolean addYear = false;
				if (artist != null && artist.length() > 0) {
					infoIsGood = true;
					addArtist = true;
				}
				if (album != null && album.length() > 0) {
					infoIsGood = true;
					addAlbum = true;
				}
				if (year != null && year.length() > 0) {
					infoIsGood = true;
					addYear = true;
				}
				if (infoIsGood) {
					String metadata = text + " (";
					if (addArtist) {
						metadata = metadata + artist;
						if (addAlbum) {
							metadata = metadata + ", " + album;
							if (addYear) {
								metadata = metadata + ", " + year;
							}
						} else if (addYear) {
							metadata = metadata + ", " + year;
						}
					} else if (addAlbum) {
						metadata = metadata + album;
						if (addYear) {
							metadata = metadata + ", " + year;
						}
					} else if (addYear) {
						metadata = metadata + year;
					}
					text = metadata + ")";
				}
				if (item.isRemote()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.uri;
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
	 * True when no TelephonyManager is returned or its phone type is anything other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		boolean result = false;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			result = true;
		}
		return result;
	}

	/**
	 * Write-settings access must be granted at runtime only from API 23 (M); earlier versions
	 * always report true.
	 */
	private boolean canWriteSettings() {
		boolean writeSettingsAccess = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.System.canWrite(this)) {
				writeSettingsAccess = true;
			} else {
				writeSettingsAccess = false;
			}
		} else {
			writeSettingsAccess = true;
		}
		return writeSettingsAccess;
	}

	/**
	 * Stores the request, then a confirmation dialog opens the system write-settings screen for
	 * this package with request code 50. onActivityResult resumes the chain from there, and
	 * declining or cancelling drops the request.
	 */
	private void requestWriteSettingsPermission(int requestCode, final int position) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = position;
		showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev529041.app730842"));
						startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
					default:
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void setRingtone(int position, int type) {
		// Setting a sound requires mounted external storage, a valid position and a non-live item.
		// A device for which hasTelephony is false cannot take the RINGTONE kind.
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!hasTelephony()) {
						if (type == RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							return;
						}
					}
					// The service receives the item, the playlist folder and the sound kind; its
					// outcome is broadcast as RINGTONE_SET or ERROR.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.ixlerel.dev529041.app730842.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps RINGTONE, NOTIFICATION or ALARM to its display name for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		int nameId = 0;
		switch (type) {
			case RINGTONE:
				nameId = R.string.ringtone;
				break;
			case NOTIFICATION:
				nameId = R.string.notification_sound;
				break;
			case ALARM:
				nameId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
		}
		return getString(nameId);
	}

	/**
	 * Publishes a freshly built playlist through the manager's static current playlist, then
	 * passes the four resource array ids and the file name so the service expands and then saves
	 * it. The result arrives as PLAYLIST_EXPANDED, which stops the refresh animation started here.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589214957_9060238102_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Audioplayer_1589214957_9060238102/playlist_26";
		expander.source = Playlist.PlaylistSource.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();
		Playlist expanded = expander.build();
		Audioplayer_1589214957_9060238102_PlaylistManager.setCurrentPlaylist(expanded);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589214957_9060238102_track_files);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589214957_9060238102_track_titles);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589214957_9060238102_track_descriptions);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589214957_9060238102_track_types);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214957_9060238102_playlist.json");
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		this.startService(intent);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use and otherwise swaps its playlist, restores the saved
	 * scroll, and tries a cache sync. Pending autoplay is then served only when a service is
	 * bound.
	 */
	private void setupAdapter() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589214957_9060238102));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		restoreListScroll();
		startCacheSync();

		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playlistMatches = playlist.matches(audioService.getPlaylist());
				// Autoplay only interrupts a service that is stopped or is paused on another
				// playlist. A service already playing is left alone, and the request is
				// used up either way.
				if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean playlistMatches = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
					playTrack(0);
				}
			} else {
				return;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Once both services are bound and the playlist is there, the cache entries are reconciled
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
	 * The stored preference wins. loadRepeatModePref returns null only when getPrefs does, and
	 * only then does the mode come from the playlist, then the service, then OFF.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode result = loadRepeatModePref();
		if (result == null) {
			result = Playlist.RepeatMode.OFF;
			if (playlist != null) {
				result = playlist.repeatMode;
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			}
		}
		return result;
	}

	/**
	 * Same order as getRepeatMode: the stored preference, then the playlist's mode, then the
	 * service's, then SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode result = loadShuffleModePref();
		if (result == null) {
			result = Playlist.ShuffleMode.SEQUENTIAL;
			if (playlist != null) {
				result = playlist.shuffleMode;
			} else if (audioService != null) {
				result = audioService.getShuffleMode();
			}
		}
		return result;
	}

	/**
	 * Reads the stored enum name with OFF as the default; Enum.valueOf throws
	 * IllegalArgumentException if the stored text is not a RepeatMode name.
	 */
	private Playlist.RepeatMode loadRepeatModePref() {
		Playlist.RepeatMode result = null;
		String mode = Playlist.RepeatMode.OFF.name();
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			mode = prefs.getString("REPEAT_MODE", mode);
			result = Playlist.RepeatMode.valueOf(mode);
		}
		return result;
	}

	/**
	 * Reads the "PLAYLIST_MODE" key with SEQUENTIAL as the default; an unknown stored name makes
	 * valueOf throw.
	 */
	private Playlist.ShuffleMode loadShuffleModePref() {
		Playlist.ShuffleMode result = null;
		String mode = Playlist.ShuffleMode.SEQUENTIAL.name();
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			mode = prefs.getString("PLAYLIST_MODE", mode);
			result = Playlist.ShuffleMode.valueOf(mode);
		}
		return result;
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev529041.app730842.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * SEQUENTIAL restores the shuffle icon and tints it inactive; SHUFFLE keeps the current
	 * drawable and tints it active.
	 */
	private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			int color;
			switch (shuffleMode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = inactiveIconColor;
					break;
				case SHUFFLE:
					color = activeIconColor;
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIndicator.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies the mode to the local playlist, shuffling it when turning shuffle on. The service's
	 * playlist is shuffled only when hasSameOrder reports a different order from the local one, so
	 * a shared playlist is not shuffled twice. The mode is then shown, stored with a synchronous
	 * commit, and announced when notifyText is non-empty.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String notifyText) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				servicePlaylist.shuffleMode = mode;
				if (mode == Playlist.ShuffleMode.SHUFFLE) {
					boolean shuffleNeeded = false;
					if (playlist != null) {
						shuffleNeeded = !servicePlaylist.hasSameOrder(playlist);
					} else {
						shuffleNeeded = true;
					}
					if (shuffleNeeded) {
						servicePlaylist.shuffle();
					}
				}
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (notifyText != null && notifyText.length() > 0) {
			showToast(notifyText);
		}
	}

	/**
	 * ONE_TRACK uses the repeat-one icon and the other modes the plain repeat icon; OFF is tinted
	 * inactive and the two repeating modes active.
	 */
	private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			int color;
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = inactiveIconColor;
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = activeIconColor;
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					color = activeIconColor;
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Sends the mode to the service and the local playlist, updates the indicator, and stores it
	 * under "REPEAT_MODE" so getRepeatMode returns it next time.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String notifyText) {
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
		if (notifyText != null && notifyText.length() > 0) {
			showToast(notifyText);
		}
	}

	/**
	 * One click listener serves both buttons, and the which argument tells OK from Cancel; the
	 * cancel listener covers back or outside taps.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
	}

	/**
	 * Scrolls to the row saved under "listIndex" in this activity's private preferences, or to row
	 * 0 when nothing was saved.
	 */
	private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int savedIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(savedIndex);
			}
		}
	}

	/**
	 * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which is
	 * stored as 0. The playlist's playback state and current index are stored beside it.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == -1) {
				position = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);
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
	 * The pause button is shown only while playing and the service plays this playlist; otherwise
	 * the play button is shown, so exactly one of the two is visible.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean show = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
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
	 * A cached file counts only while the cache service is bound and the name is a non-empty path
	 * that exists on disk.
	 */
	private boolean cachedFileExists(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(fileName).exists();
	}

	/**
	 * False for a null uri or one equal to lastBadHtml, which makes live streams skip the stream
	 * lookup.
	 */
	private boolean isNewHtml(String uri) {
		return uri != null && !uri.equals(lastBadHtml);
	}

	/**
	 * Before the new playlist is handed to the service, the service's current track is carried
	 * over when its playlist differs from the shown one but matches the new one. The service's
	 * index is used if it still points at the playing item; otherwise the item is found in the new
	 * list by identity and then by uri. The service's state is copied too. A service holding an
	 * unrelated playlist keeps it.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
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
				newPlaylist.playbackState = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}

	/**
	 * True only when both objects exist and the service's playlist matches this screen's playlist;
	 * broadcasts and controls for any other playlist are ignored.
	 */
	private boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Looks the seek bar up again on every call. When the service plays this playlist the bar is
	 * enabled and filled from the service's duration and position, the progress updater is posted
	 * while playing, and user drags seek the service. Otherwise every control resets to the
	 * stopped state and the rows are redrawn.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The service title is only applied when no title view is cached yet or the
					// shown text is empty or the no-track placeholder, so a message already shown
					// is not replaced.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingThisPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public final void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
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
	}

	/**
	 * Publishes the playlist through the manager's static current playlist and asks the service to
	 * write it to the JSON file; completion is broadcast as PLAYLIST_SAVED.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.action.SAVE", null, this, Audioplayer_1589214957_9060238102_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", "Audioplayer_1589214957_9060238102_playlist.json");
		Audioplayer_1589214957_9060238102_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * The text is kept in statusText so onSaveInstanceState can restore it and updateSeekBar can
	 * tell whether a title is already shown.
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
	 * Only acts once the time view has been looked up; the label is forced visible because the
	 * timer may have stopped on an invisible tick.
	 */
	private void stopBlinking() {
		if (blinkHandler != null) {
			if (currentTimeView != null) {
				blinkHandler.stop();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * vibrantLightColor goes to applyToolbarTheme, where -1 again means theme colours.
	 */
	@Override
	protected void onToolbarSwatchReady(int vibrantColor, int vibrantLightColor) {
		// -1 means no vibrant colour was found, and the controls keep their background.
		if (vibrantColor != -1) {
			toolbarColor = vibrantColor;
			LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(toolbarColor);
			}
		}
		applyToolbarTheme(vibrantLightColor);
	}

	/**
	 * Without a refresh menu item the request is remembered in startProgressWhenReady and started
	 * by onCreateOptionsMenu.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * -1 takes the toolbar theme's text colour as the active colour, and any other value is used
	 * directly. The inactive colour comes from the theme's secondary text colour, then play,
	 * pause, previous, next and the time and title labels get the active tint while the shuffle
	 * and repeat indicators get the inactive one.
	 */
	private void applyToolbarTheme(int vibrant) {
		if (vibrant == -1) {
			int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				vibrant = ThemeUtils.getTextColor(ThemeUtils.getStyle(this, toolbarTheme));
				activeIconColor = vibrant;
			}
		} else {
			activeIconColor = vibrant;
		}
		inactiveIconColor = activeIconColor;
		int toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			inactiveIconColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getStyle(this, toolbarTheme), activeIconColor);
		}

		ImageView playImageView = (ImageView) findViewById(R.id.play);
		if (playImageView != null) {
			playImageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
		if (pauseImageView != null) {
			pauseImageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(activeIconColor);
		}

		TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(activeIconColor);
		}

		ImageView prevImageView = (ImageView) findViewById(R.id.prev);
		if (prevImageView != null) {
			prevImageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView nextImageView = (ImageView) findViewById(R.id.next);
		if (nextImageView != null) {
			nextImageView.setColorFilter(activeIconColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffleImageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImageView != null) {
			shuffleImageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeatImageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImageView != null) {
			repeatImageView.setColorFilter(inactiveIconColor, PorterDuff.Mode.SRC_IN);
		}

		TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(activeIconColor);
		}
	}

	/**
	 * Registered in onStart for the AudioService broadcasts. STATE_CHANGED updates buttons,
	 * blinking, seek bar and title and redraws the rows; POSITION_CHANGED moves the bar;
	 * NOW_PLAYING_TEXT_CHANGED updates the title; ERROR shows its message in the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingThisPlaylist()) {
				// Other playlist, ignore broadcast message
				return;
			}
			if ("com.ixlerel.dev529041.app730842.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.PLAYER_TYPE", 0);
				// The state name is parsed with Enum.valueOf, which throws if the extra is missing
				// or is not a PlaybackState name.
				switch (AudioService.PlaybackState.valueOf(stateName)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					case Playing:
						updateSeekBar();
						updatePlayPauseButtons(true);
						stopBlinking();
						break;
					case Paused:
						updatePlayPauseButtons(false);
						if (blinkHandler != null) {
							blinkHandler.start();
						}
						break;
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						stopBlinking();
						// A stopped service blanks the title unless the no-track placeholder is
						// already shown.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
				}
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev529041.app730842.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev529041.app730842.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev529041.app730842.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.NOW_PLAYING_TEXT");
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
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
	 * Registered in onStart for the PlaylistManager broadcasts. LOADED and EXPANDED install the
	 * delivered playlist, NOT_LOADED starts an expansion, and an ERROR with status ERROR_EXPANDING
	 * stops the refresh animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean playlistMatches;
			Playlist.RepeatMode repeatMode;
			Playlist.ShuffleMode shuffleMode;
			if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// playlistMatches is computed against the previous playlist before it is replaced,
				// so a service that was playing the old copy is switched to the new one below.
				playlistMatches = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				repeatMode = getRepeatMode();
				shuffleMode = getShuffleMode();
				Playlist loaded = Audioplayer_1589214957_9060238102_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					// The loaded playlist takes the stored modes rather than the ones saved in its
					// file.
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// The loaded copy is written back so the saved file carries the current modes
					// and index.
					savePlaylist();
					if (playlistMatches) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					updateSeekBar();
					if (audioService != null) {
						if (isPlayingThisPlaylist()) {
							if (audioService.getState() == AudioService.PlaybackState.Paused) {
								if (blinkHandler != null) {
									blinkHandler.start();
								}
							}
						}
					}
				}
			} else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				playlistMatches = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				repeatMode = getRepeatMode();
				shuffleMode = getShuffleMode();
				Playlist loaded = Audioplayer_1589214957_9060238102_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					playlist = loaded;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					setupAdapter();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (playlistMatches) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				stopRefreshAnimation();
			} else if (!"com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.ixlerel.dev529041.app730842.Audioplayer_1589214957_9060238102.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusValue = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS");
				if (statusValue != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
					}
				}
			}
		}
	}

	/**
	 * Runs off the main thread and reads the activity's playlist and services from its activity
	 * field. For each item with a cache entry it clears the cached flag when caching is off or the
	 * file is gone, confirms or resets DOWNLOADED entries, starts queued downloads when
	 * auto-download is on, and marks the current item PLAYING, STREAMING or PAUSED while others
	 * left in a playing state become STOPPED. The loop stops early when the task is cancelled.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audioplayer_1589214957_9060238102 activity;

		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist playlist = activity.playlist;
			boolean cacheChanged = false;
			AudioCacheService cacheService = activity.audioCacheService;
			AudioService player = activity.audioService;
			if (playlist != null && cacheService != null) {
				boolean cacheEnabled = CachePrefs.isCacheEnabled();
				boolean autoDownload = CachePrefs.isAutoDownload();
				if (player != null) {
					boolean samePlaylist = playlist.matches(player.getPlaylist());
					// When the service plays another playlist, AudioItem.empty() stands in for the
					// current item and samePlaylist blocks every current-item status change below.
					AudioItem currentItem = samePlaylist ? player.getCurrentItem() : AudioItem.empty();
					int count = playlist.size();
					for (int p = 0; p < count && !isCancelled(); p++) {
						AudioItem item = playlist.getItem(p);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
							if (cacheService.hasItem(uri)) {
								CacheItem cacheItem = cacheService.getItem(uri);
								if (cacheItem.cached) {
									if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
										cacheService.setItemFlag(uri, false);
										cacheChanged = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										cacheService.setItemFlag(uri, true);
									} else {
										cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									cacheChanged = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								if (autoDownload && state == CacheItem.CacheState.QUEUED) {
									if (item.isCacheable() && !item.type.isLiveStream()) {
										cacheService.downloadFile(item.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (!samePlaylist || !isCurrentItem)) {
									cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
									cacheChanged = true;
								}
							}
							if (samePlaylist && isCurrentItem) {
								if (player.isPlaying()) {
									if (player.isStreaming()) {
										cacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
									} else {
										cacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
									}
									cacheChanged = true;
								} else if (player.isPaused()) {
									cacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
									cacheChanged = true;
								}
							}
						}
					}
				} else {
					// Without a bound player only the file checks run; no playback statuses are
					// changed.
					int count = playlist.size();
					for (int p = 0; p < count && !isCancelled(); p++) {
						AudioItem item = playlist.getItem(p);
						if (item != null) {
							String uri = item.uri;
							if (cacheService.hasItem(uri)) {
								CacheItem cacheItem = cacheService.getItem(uri);
								if (cacheItem.cached) {
									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										continue;
									}
									cacheService.setItemFlag(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
										cacheService.setItemFlag(uri, true);
									} else {
										cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								cacheChanged = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return cacheChanged;
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Redraws the rows only when an entry changed and the task was not cancelled, since onStop
		 * cancels it when leaving the screen.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean itemsChanged = (Boolean) result;
			if (!isCancelled() && itemsChanged && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
