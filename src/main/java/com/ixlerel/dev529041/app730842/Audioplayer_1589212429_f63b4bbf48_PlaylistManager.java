package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread. Each step's
 * status is stored in SharedPreferences so other components can read it through the static
 * helpers. Results go out as local broadcasts.
 */
public class Audioplayer_1589212429_f63b4bbf48_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it is shared by every instance of the service. It is replaced on a successful
     * load, on a successful expansion and by setCurrentPlaylist, and it is what SAVE writes.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    public Audioplayer_1589212429_f63b4bbf48_PlaylistManager() {
        super("Audioplayer_1589212429_f63b4bbf48_PlaylistManager");
    }

    /**
     * A maximum age of 0 accepts a saved file of any age. An intent without this extra gets the 24
     * h default instead.
     */
    static Intent createLoadIntent(Context context, String str) {
        Intent intent = new Intent("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.LOAD", null, context, Audioplayer_1589212429_f63b4bbf48_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", str);
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader was cancelled
     * or failed. In the last two cases no status is set here, so the status stays at whatever the
     * caller set.
     */
    private Playlist loadPlaylist(String str, long j) {
        PlaylistStatus errorStatus;
        Playlist playlist = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                // The clock is read before the file is read, so the age is measured from the start
                // of the load.
                long currentTimeMillis = System.currentTimeMillis();
                this.playlistLoader.load(this, str);
                if (!this.playlistLoader.isCancelled() && !this.playlistLoader.isFailed()) {
                    long j2 = this.playlistLoader.timestamp;
                    // With max age 86400000 (24 h), a file saved 25 h earlier gives 90000000 > j
                    // and is STALE. A timestamp in the future gives a negative age, which is also
                    // STALE when j > 0.
                    long j3 = currentTimeMillis - j2;
                    // A maximum age of zero or less accepts a saved playlist of any age.
                    if (j > 0 && (j3 < 0 || j3 > j)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = this.playlistLoader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears about the playlist before the caller sends the
                    // PLAYLIST_LOADED broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING. The caller
                // passes this status on in PLAYLIST_NOT_LOADED.
                errorStatus = PlaylistStatus.NOT_FOUND;
                setStatus(errorStatus);
            } catch (IOException e2) {
                e2.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(errorStatus);
            }
        }
        return playlist;
    }

    /**
     * Reads the stored status and returns UNKNOWN if none was ever written. The stored string must
     * be the name of a PlaylistStatus constant, or valueOf throws.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The file name must match the one in putStatus.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager", 0);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", result.name()));
            }
        }
        return result;
    }

    /**
     * Action and broadcast names are this prefix plus "action." or "broadcast.". Extra keys use a
     * different prefix and are not covered by it.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name gives ERROR_SAVING and an error broadcast. A
     * null name is left out of that broadcast.
     */
    private void savePlaylist(Playlist playlist, String str) {
        if (playlist == null || str == null || "".equals(str)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(str, null);
            return;
        }
        // SAVING is set before writing so that onDestroy leaves the loader alone while the file is
        // written.
        setStatus(PlaylistStatus.SAVING);
        this.playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (this.playlistLoader != null) {
            try {
                this.playlistLoader.save(this, str);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(str);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(str, null);
            }
        }
    }

    /**
     * The field feeds the STATUS extra of later broadcasts, so the status must be set before
     * broadcasting.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        putStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String str) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", str);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String str, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(str, playlistStatus.name());
                // commit writes synchronously, so a getStatus call made afterwards sees the new
                // value.
                edit.commit();
            }
        }
    }

    /**
     * STATUS is always included, carrying the current status. The file name and playlist id are
     * added only when non-null.
     */
    private void broadcastError(String str, String str2) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", this.status.name());
        if (str != null) {
            intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", str);
        }
        if (str2 != null) {
            intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", str2);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the stored status, not the field, so they work without a service
     * instance. A stored status remains until the next setStatus and can outlive the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        if (getStatus(contextWrapper) == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this, and onCreate runs before any intent is handled.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled only if it is pending or running and no save is in progress. A
        // save is left to finish.
        if (!(this.status == PlaylistStatus.SAVING || this.playlistLoader == null || (!this.playlistLoader.isPending() && !this.playlistLoader.isRunning()))) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (!(this.playlistExpander == null || (!this.playlistExpander.isPending() && !this.playlistExpander.isRunning()))) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is set before validation so that isLoadingOrExpanding is true for the
                // whole request.
                setStatus(PlaylistStatus.LOADING);
                String stringExtra = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 h. It applies only when the extra is absent; createLoadIntent
                // always passes 0.
                long longExtra = intent.getLongExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (stringExtra == null || "".equals(stringExtra)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(stringExtra, null);
                    return;
                }
                Playlist loadPlaylist = loadPlaylist(stringExtra, longExtra);
                // Cancellation takes precedence over any result, so a playlist loaded just before
                // CANCEL is dropped and currentPlaylist stays unchanged.
                if (this.cancelled || ((this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(stringExtra, null);
                } else if (loadPlaylist != null) {
                    Playlist playlist = loadPlaylist;
                    if (playlist != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent2.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = playlist;
                        intent2.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", stringExtra);
                        intent2.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(intent2);
                    }
                } else {
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if
                    // the loader reported failure.
                    Intent intent3 = new Intent();
                    intent3.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent3.addCategory("android.intent.category.DEFAULT");
                    intent3.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS", this.status.name());
                    intent3.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME", stringExtra);
                    this.broadcastManager.sendBroadcast(intent3);
                }
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist2 = currentPlaylist;
                if (playlist2 != null) {
                    String str = playlist2.id;
                    // All four array resource ids are required. With the default 0, getStringArray
                    // throws Resources.NotFoundException.
                    int intExtra = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID", 0);
                    int intExtra2 = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int intExtra3 = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int intExtra4 = intent.getIntExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String stringExtra2 = intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a non-empty name. A null name passes this check,
                    // and savePlaylist then reports ERROR_SAVING.
                    int i2 = (!"".equals(stringExtra2) && intent.getBooleanExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) ? 1 : 0;
                    Playlist expanded = null;
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist2.id);
                        return;
                    } else if (playlist2 != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expanded playlist keeps the source's id and name, and the lines
                            // below copy its asset files and art url.
                            this.playlistExpander = new Playlist.PlaylistExpander(playlist2.id, playlist2.name);
                            if (this.playlistExpander != null) {
                                String[] stringArray = resources.getStringArray(intExtra);
                                String[] stringArray2 = resources.getStringArray(intExtra2);
                                String[] stringArray3 = resources.getStringArray(intExtra3);
                                String[] stringArray4 = resources.getStringArray(intExtra4);
                                Playlist.PlaylistExpander expander = this.playlistExpander;
                                expander.backgroundAssetFile = playlist2.backgroundAssetFile;
                                expander.foregroundAssetFile = playlist2.foregroundAssetFile;
                                expander.coverAssetFile = playlist2.coverAssetFile;
                                expander.artUrl = playlist2.artUrl;
                                expanded = expander.expand(stringArray, stringArray2, stringArray3, stringArray4).build();
                            }
                        }
                    }
                    // The expander's own cancellation is checked after the build.
                    if (this.playlistExpander == null || !this.playlistExpander.isCancelled()) {
                        Playlist playlist3 = expanded;
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist3);
                            if (playlist3 != null) {
                                Intent intent4 = new Intent();
                                intent4.setAction("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intent4.addCategory("android.intent.category.DEFAULT");
                                // currentPlaylist is replaced before saving, so the optional save
                                // and any later SAVE write the expanded playlist.
                                currentPlaylist = playlist3;
                                intent4.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID", playlist3.id);
                                this.broadcastManager.sendBroadcast(intent4);
                            }
                            if (i2 != 0) {
                                // The save runs inside this same intent: EXPANDED, then SAVING,
                                // then SAVED or ERROR_SAVING.
                                savePlaylist(playlist3, stringExtra2);
                                return;
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, str);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, str);
                    return;
                }
                // There is no current playlist to expand, so a LOAD or setCurrentPlaylist must
                // come first. The error carries no id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.SAVE".equals(action)) {
                // Writes currentPlaylist; if it is null the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME"));
            } else if ("com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.CANCEL".equals(action)) {
                // CANCEL has already taken effect in onStartCommand.
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if (intent != null && "com.ixlerel.dev529041.app730842.Audioplayer_1589212429_f63b4bbf48.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistLoader != null) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flag, startId);
    }
}
