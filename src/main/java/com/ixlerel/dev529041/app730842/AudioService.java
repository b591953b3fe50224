/*
 * Owns one MediaPlayer at a time. startTrack releases the old player, picks a data source for the
 * playlist's current item and prepares it asynchronously, and onPrepared starts playback. Every
 * state change is copied into the playlist and sent as a STATE_CHANGED local broadcast. A play
 * request for a playlist the service does not hold is parked with its index while the manager's
 * PendingIntent is fired, and onPlaylistLoaded later resumes it on the main looper. The static
 * instance lets those static callbacks reach the running service.
 */
package com.ixlerel.dev529041.app730842;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays a screen's playlist with MediaPlayer: bundled assets, files, cached downloads and
 * streams. Screens bind to it and send it the actions below; it reports through local
 * broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }

    private static final String PREFIX = "com.ixlerel.dev529041.app730842.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";

    /**
     * The running service, which the playlist managers hand their playlists to.
     */
    private static AudioService instance;

    /**
     * Track to play when a playlist arrives while autoStart is set.
     */
    public int startIndex;
    /**
     * When set, setPlaylist starts playing at startIndex at once.
     */
    private boolean autoStart;
    private Playlist playlist;
    /**
     * Null from release until the next startTrack; uses of it are guarded by prepared or by the
     * Playing state, which only onPrepared sets.
     */
    MediaPlayer player;
    /**
     * True only from onPrepared until the next release, so position and duration read -1 before a
     * track is ready.
     */
    private boolean prepared;
    /**
     * Set for each track in startTrack; always false for assets and for cached files.
     */
    private boolean streaming;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * A play request for a playlist the service does not hold waits here for its manager.
     */
    private String pendingPlaylistId;
    /**
     * -1 stands for the current track of the playlist once it arrives.
     */
    private int pendingIndex = -1;
    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        instance = this;
    }

    @Override
    public void onDestroy() {
        release();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as having no action.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            int index = intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", -1);
            String playlistId = intent.getStringExtra(PREFIX + "extra.PLAYLIST_ID");
            // A null id, or the id of the playlist already held, plays from the held playlist
            // directly.
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                // An auto-play request for another playlist: its manager loads it and hands it on.
                pendingPlaylistId = playlistId;
                pendingIndex = index;
                PendingIntent load = intent.getParcelableExtra(PREFIX + "extra.PLAYLIST_LOAD_INTENT");
                if (load != null) {
                    try {
                        load.send();
                    } catch (PendingIntent.CanceledException ignored) {
                    }
                }
            } else {
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            // Pause acts only while Playing; during Preparing it is ignored, so the track still
            // starts once it is prepared.
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // When advance returns false, nothing changes and the current track goes on.
            if (playlist != null && playlist.advance(Playlist.AdvanceReason.MANUAL)) {
                startTrack();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            // An empty playlist is skipped because startTrack needs a current item.
            if (playlist != null && playlist.size() > 0) {
                playlist.previous();
                startTrack();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Resumes the paused current track, or starts the track at index (-1 for the current one).
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // Example: index -1 with track 3 current, paused and prepared resumes track 3; index 5
        // prepares track 5 afresh, even from a pause.
        if (index < 0) {
            index = playlist.getCurrentIndex();
        }
        // Only a prepared player can resume; otherwise the track is prepared again from the start.
        if (state == PlaybackState.Paused && prepared && playlist.isCurrentIndex(index)) {
            player.start();
            setState(PlaybackState.Playing);
        } else if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
            startTrack();
        }
    }

    /**
     * Prepares the current track: an asset from the playlist's folder, a downloaded copy from the
     * cache, or else the uri itself.
     */
    private void startTrack() {
        // Releasing first keeps a single player, and a released player sends no more callbacks.
        release();
        AudioItem item = playlist.getCurrentItem();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // Example: folder "music" and uri "a.mp3" open music/a.mp3 from the assets; a null
                // or empty folder uses the uri as it is.
                String path = playlist.folder != null && playlist.folder.length() > 0 ? playlist.folder + '/' + item.uri : item.uri;
                AssetFileDescriptor afd = getAssets().openFd(path);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // setDataSource has taken what it needs from the descriptor by the time it
                // returns, so the descriptor is closed here.
                afd.close();
                streaming = false;
            } else {
                // Only the map registered as audio_cache.dat is used; when none is registered, the
                // uri is played directly.
                AudioCacheMap cache = AudioCacheService.getRegisteredCache("audio_cache.dat");
                String source = cache != null ? cache.getItemUri(item.uri) : item.uri;
                // getItemUri returns the uri unchanged when there is no usable file, so streaming
                // is true only for a remote item without one.
                streaming = item.isRemote() && source.equals(item.uri);
                player.setDataSource(source);
            }
            // Preparing and the track broadcasts go out before prepareAsync, so screens can show
            // the new track while it loads.
            setState(PlaybackState.Preparing);
            broadcastNowPlaying();
            broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED"));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A failed setup takes the same path as a player error: an ERROR broadcast, then stop.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void stop() {
        release();
        setState(PlaybackState.Stopped);
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        setState(PlaybackState.Playing);
    }

    /**
     * Goes on by the playlist's repeat and shuffle modes, or stops after the last track.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // When advance offers no next track, playback stops and the player is released.
        if (playlist != null && playlist.advance(Playlist.AdvanceReason.COMPLETED)) {
            startTrack();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The title in the message is blank when there is no current item.
        AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
        Intent error = new Intent(PREFIX + "broadcast.ERROR");
        error.putExtra(PREFIX + "extra.ERROR_MESSAGE", getString(R.string.error_unable_to_play, item != null ? item.title : ""));
        broadcast(error);
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playbackState = newState;
        }
        Intent changed = new Intent(PREFIX + "broadcast.STATE_CHANGED");
        changed.putExtra(PREFIX + "extra.STATE", newState.name());
        // This service always reports player type 0.
        changed.putExtra(PREFIX + "extra.PLAYER_TYPE", 0);
        broadcast(changed);
    }

    private void broadcastNowPlaying() {
        Intent nowPlaying = new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED");
        nowPlaying.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getNowPlayingText());
        broadcast(nowPlaying);
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.sendBroadcast(intent);
    }

    public void seekTo(int position) {
        // Seeks before the track is prepared are dropped, and nothing is broadcast for them.
        if (prepared) {
            player.seekTo(position);
            Intent moved = new Intent(PREFIX + "broadcast.POSITION_CHANGED");
            moved.putExtra(PREFIX + "extra.SEEK_POSITION", position);
            broadcast(moved);
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        // The current player is left running; the new playlist takes effect at the next
        // startTrack.
        this.playlist = playlist;
        if (autoStart && playlist != null) {
            play(startIndex);
        }
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * A playlist manager loaded a playlist; a play request waiting for it goes ahead.
     */
    static void onPlaylistLoaded(final Playlist loaded) {
        // Posting to the main looper lets managers call this from any thread, while the service
        // fields change on the same thread as onStartCommand.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                // A playlist with another id, or one whose isValidIndex rejects the waiting index,
                // is ignored, and the request keeps waiting.
                if (service != null && loaded.id != null && loaded.id.equals(service.pendingPlaylistId)
                        && (service.pendingIndex < 0 || loaded.isValidIndex(service.pendingIndex))) {
                    // Clearing the id first means a later load of the same playlist does not
                    // restart playback.
                    service.pendingPlaylistId = null;
                    service.playlist = loaded;
                    service.play(service.pendingIndex);
                }
            }
        });
    }

    /**
     * A playlist manager expanded a playlist; it is handed on as a loaded one.
     */
    static void onPlaylistExpanded(Playlist playlist) {
        // Treated exactly as a load, so a request waiting on this playlist's id plays it.
        onPlaylistLoaded(playlist);
    }

    public AudioItem getCurrentItem() {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    public String getNowPlayingText() {
        AudioItem item = getCurrentItem();
        return item != null ? item.title : "";
    }

    public int getCurrentPosition() {
        // -1 means there is no prepared track, not a position.
        return prepared ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * True while the track comes from the network rather than from a file.
     */
    public boolean isStreaming() {
        return streaming;
    }

    public boolean hasTrack() {
        // True only once a track is prepared, so it is false while Preparing.
        return prepared;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
