/*
 * Keeps an AudioCacheMap of downloaded audio keyed by source uri and runs the background work
 * around it. Downloads go to a FileDownloader service, the map is written and read by
 * AudioCacheSaver and AudioCacheLoader, entries for other cache files go through
 * AudioCacheUpdater, and files are removed with FileDeleter. Broadcasts with those services'
 * actions reach four inner receivers, which update the map and re-broadcast AudioCache events. A
 * counter of running downloads holds the service in the foreground, and when it drops to zero any
 * change newer than the last save is written out. A static registry keeps maps reachable across
 * switches between named cache files.
 */
package com.ixlerel.dev529041.app730842;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements CacheLoader. The public setters and lookups delegate to the current map and fall back
 * to a default result once onDestroy has set cache to null.
 */
public class AudioCacheService extends Service implements CacheLoader {

    /**
     * Name of the cache file the current map belongs to, empty until selectFile picks one. It is
     * stamped on each download request and compared with the name echoed in downloader broadcasts,
     * which tells whether a result belongs to this map.
     */
    private String currentFileName = "";
    /**
     * File name to load once the running save finishes. The saver receiver starts that load on
     * SAVED, CANCELLED or ERROR and clears the name. startLoad also clears it when it loads the
     * same name directly.
     */
    private String pendingFileName = "";
    /**
     * Deletion callback given to each map this service creates or adopts. It turns the result the
     * map reports into a DELETED broadcast, or into an ERROR broadcast whose localized message
     * includes the path.
     */
    private AudioCacheMap.DeleteCallback cacheListener = new AudioCacheMap.DeleteCallback() {
        @Override
        public final void onDelete(final String fromUri, final String toPath, final boolean result) {
            if (result) {
                broadcastDeleted(fromUri, toPath);
            } else {
                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, toPath));
            }
        }
    };
    /**
     * Initial map. onCreate replaces it only when it is null or the shared EMPTY_CACHE.
     */
    private AudioCacheMap cache = new AudioCacheMap(1024, cacheListener);
    private CacheLoader.StatusListener listener;
    /**
     * Installed as the stateListener of the current map. Every status change is counted as unsaved
     * work by stamping lastChangeTime, which hasPendingChanges compares with lastSaveTime. The
     * change is then broadcast as STATUS_CHANGE with the enum name and file, and passed to the
     * optional external listener.
     */
    private CacheLoader.StatusListener cacheStateListener = new CacheLoader.StatusListener() {
        @Override
        public final void onStatusChanged(final String fileName, final CacheItem.CacheState state) {
            lastChangeTime = System.currentTimeMillis();

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.STATUS_CHANGE");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.extra.STATUS", state.name());
            broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FILE", fileName);

            broadcaster.sendBroadcast(broadcastIntent);

            // The external listener may be null; the STATUS_CHANGE broadcast above is sent either
            // way.
            if (listener != null) {
                listener.onStatusChanged(fileName, state);
            }
        }
    };
    /**
     * Map from cache file name to AudioCacheMap, held in a static field and so shared by every
     * instance of the service in the process. It is created lazily by registerCache, and as a
     * ConcurrentHashMap it tolerates access from more than one thread.
     */
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * Wall-clock milliseconds of the last status change, load or merge, and of the last SAVED
     * result for the file being saved. Both start at 0, so a fresh service has nothing pending.
     * For example, a change at 5000 and a save at 4000 mean a save is due.
     */
    private long lastChangeTime;
    private long lastSaveTime;

    /**
     * Number of calls currently holding the foreground notification. showForegroundNotification
     * adds one. The release method and the DOWNLOADED, CANCELLED and ERROR handlers each take one
     * off, clamping at 0. Example: two downloads raise it to 2. The first DOWNLOADED leaves 1 and
     * the notification stays. The second reaches 0, which triggers saveIfChanged and removes the
     * notification.
     */
    private int activeDownloads;
    /**
     * Uris with a download in flight. Being an ArraySet, it holds a uri once even when it is added
     * both at request time and on DOWNLOADING. It is set back to null whenever it empties, and
     * isDownloading treats null as empty.
     */
    private Set<String> pendingDownloads;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Every call reposts the foreground notification under the same id. One notification therefore
     * stands for all running downloads, while the counter tracks how many calls must still be
     * released.
     */
    private void showForegroundNotification(final Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Undoes one showForegroundNotification. At zero it first saves pending changes, then leaves
     * the foreground and removes the notification, which is what the true argument asks for.
     */
    private void releaseForegroundNotification() {
        activeDownloads--;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Used both to register the four receivers and to send every AudioCache broadcast, so these
     * events stay inside the app process.
     */
    LocalBroadcastManager broadcaster;

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Matches the 1024 passed to each AudioCacheMap constructor in this class.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Creates the notification channel and makes sure a usable map exists with the status listener
     * attached. It then registers each receiver; each null check pairs one registration with the
     * unregister in onDestroy.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);

        // Notification channels exist from Android O. The id audio_cache is the one
        // getNotificationBuilder uses. The channel is quiet: low importance, with no badge, lights
        // or vibration, and hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel serviceChannel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);

            serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            serviceChannel.setShowBadge(false);
            serviceChannel.enableLights(false);
            serviceChannel.enableVibration(false);

            notificationManager.createNotificationChannel(serviceChannel);
        }

        // An empty sentinel is swapped for a private map before the status listener is attached
        // below.
        if (cache == null || cache == AudioCacheMap.EMPTY_CACHE) {
            cache = new AudioCacheMap(1024, cacheListener);
        }

        // With the listener attached, status changes count as unsaved work and reach STATUS_CHANGE
        // listeners.
        cache.stateListener = cacheStateListener;

        // The filter covers the five FileDownloader actions handled by FileDownloaderReceiver.
        // With DEFAULT as the filter's only category, broadcasts that carry no category or only
        // DEFAULT match; any other category would not.
        if (downloaderReceiver == null) {
            final IntentFilter downloaderFilter = new IntentFilter("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcaster.registerReceiver(downloaderReceiver, downloaderFilter);
            }
        }
        if (saverReceiver == null) {
            final IntentFilter saverFilter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.ixlerel.dev529041.app730842.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.ixlerel.dev529041.app730842.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcaster.registerReceiver(saverReceiver, saverFilter);
                // savingFileName and loadingFileName start as empty strings, so the duplicate
                // checks in startSave and startLoad compare against an empty name rather than
                // null.
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            final IntentFilter loaderFilter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.ixlerel.dev529041.app730842.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.ixlerel.dev529041.app730842.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.ixlerel.dev529041.app730842.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcaster.registerReceiver(loaderReceiver, loaderFilter);
                loadingFileName = "";
            }
        }
        if (updaterReceiver == null) {
            final IntentFilter updaterFilter = new IntentFilter("com.ixlerel.dev529041.app730842.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.ixlerel.dev529041.app730842.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.ixlerel.dev529041.app730842.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcaster.registerReceiver(updaterReceiver, updaterFilter);
            }
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Receivers are unregistered first, so no result is handled while the service tears down.
     */
    @Override
    public void onDestroy()
    {
        if (downloaderReceiver != null) {
            broadcaster.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcaster.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // savingFileName is cleared before saveIfChanged below, so an unfinished earlier save
            // of the same file does not block this last one.
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            broadcaster.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            broadcaster.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // This must run while cache is still set, because startSave reads it.
        saveIfChanged();

        // The map's listeners are cleared because a map kept in the static registry would
        // otherwise keep calling into this destroyed service.
        if (cache != null) {
            cache.stateListener = null;
            cache.deleteCallback = null;
        }
        cache = null;

        super.onDestroy();
    }

    /**
     * Dispatches on the action string; for START, creating the service is the whole effect.
     * START_NOT_STICKY means the system does not restart the service after a kill unless intents
     * are still pending.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent.getAction();
        if (action.equals("com.ixlerel.dev529041.app730842.AudioCache.action.START")) {
        } else if (action.equals("com.ixlerel.dev529041.app730842.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FILENAME");
            // A missing or empty FILENAME falls back to the current cache file. If both are empty,
            // startSave receives an empty name and does nothing.
            if ((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                fileName = currentFileName;
            }
            // With ONLY_IF_CHANGED, the save is skipped unless a status change is newer than the
            // last completed save.
            final boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev529041.app730842.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasPendingChanges()) {
                saveFile(fileName);
            }
        } else if (action.equals("com.ixlerel.dev529041.app730842.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FILENAME");
            // Same fallback as for saving; startLoad ignores a null or empty name.
            if ((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                fileName = currentFileName;
            }
            startLoad(fileName);
        } else if (action.equals("com.ixlerel.dev529041.app730842.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.ixlerel.dev529041.app730842.AudioCache.action.DOWNLOAD")) {
            // Missing extras give false for both flags and null for the uri and the autoplay
            // intent. With a null uri, downloadWithOptions raises the notification, releases it
            // again and returns false.
            downloadWithOptions(
                    intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI"),
                    intent.getBooleanExtra("com.ixlerel.dev529041.app730842.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false),
                    (PendingIntent) intent.getParcelableExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT")
            );
        } else if (action.equals("com.ixlerel.dev529041.app730842.AudioCache.action.DELETE")) {
            // A null or empty uri makes deleteCachedFile return false without touching anything.
            deleteCachedFile(intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI"));
        }

        return START_NOT_STICKY;
    }

    /**
     * True only for a non-null uri currently in pendingDownloads; a null set means nothing is
     * running.
     */
    final boolean isDownloading(final String uri) {
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    /**
     * Created lazily, because the handlers set the set to null whenever it empties.
     */
    private void addPendingDownload(final String uri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(uri);
    }

    /**
     * Name a save was started for that has not yet reported back. startSave refuses a second save
     * of the same name until the saver receiver clears it.
     */
    private String savingFileName;
    /**
     * Saves the current map under the given name; the checks are in startSave.
     */
    private void saveFile(final String fileName) {
        startSave(fileName, cache);
    }

    private boolean hasPendingChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Writes the current map under currentFileName only when a change is newer than the last save.
     * With no current file name, startSave does nothing and the changes stay pending.
     */
    private void saveIfChanged() {
        if (hasPendingChanges()) {
            final long currentTime = System.currentTimeMillis();
            startSave(currentFileName, cache);
        }
    }

    /**
     * Skips a null or empty name, a null map, and a name that is already being saved. The intent
     * carries only the name, and the map is registered under that name first. ContextCompat uses
     * startForegroundService where the platform requires it and startService otherwise.
     */
    private void startSave(final String fileName, final AudioCacheMap map)
    {
        if (fileName != null && fileName.length() > 0 && map != null && !fileName.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);

            registerCache(fileName, map);

            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FILENAME", fileName);

            // Set before the start, so a repeat call with the same name in the meantime is
            // dropped.
            savingFileName = fileName;
            ContextCompat.startForegroundService(this, intent);
        }
    }

    private String loadingFileName;
    /**
     * Starts AudioCacheLoader for a non-empty name unless that name is already loading. The result
     * arrives at AudioCacheLoaderReceiver, which clears loadingFileName. If the name was queued in
     * pendingFileName it is cleared here, so the saver receiver does not load it a second time.
     */
    final void startLoad(final String fileName)
    {
        if (fileName != null && fileName.length() > 0 && !fileName.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);

            intent.putExtra("com.ixlerel.dev529041.app730842.extra.FILENAME", fileName);

            loadingFileName = fileName;
            startService(intent);

            if (fileName.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Each bind wraps this instance in a new ServiceBinder.
        return new ServiceBinder<AudioCacheService>(this);
    }

    /**
     * Returning true asks the system to call onRebind when a client binds again after all clients
     * had unbound.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        Object mIsUnbind = true;
        return (boolean) mIsUnbind;
    }

    /**
     * A null or empty key is ignored. A null map removes the entry for the key, and putting a key
     * again replaces its earlier map.
     */
    public static void registerCache(final String key, final AudioCacheMap cache) {
        if (key != null && key.length() > 0) {
            if (cacheRegistry == null) {
                cacheRegistry = new ConcurrentHashMap<>();
            }
            if (cacheRegistry != null) {
                if (cache != null) {
                    cacheRegistry.put(key, cache);
                } else {
                    cacheRegistry.remove(key);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty key, before anything has been registered, or for a name
     * never registered or since removed.
     */
    public static AudioCacheMap getRegisteredCache(final String key) {
        AudioCacheMap result = null;
        if (key != null && key.length() > 0 && cacheRegistry != null) {
            result = cacheRegistry.get(key);
        }
        return result;
    }

    private static final String PREF_NOTFOUND = "notfound_";
    /**
     * Records in the service's private preferences that a cache file must not be merged again. The
     * key is PREF_NOTFOUND plus the file name, so file b gives notfound_b, which
     * requestMergeAndDelete reads back. apply updates the in-memory preferences at once and writes
     * to disk in the background.
     */
    private static void markNotFound(final Context context, final String fileName) {
        if (fileName != null && fileName.length() > 0) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (sharedPreferences != null) {
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean(PREF_NOTFOUND + fileName, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Each of these setters forwards to the current map and drops the call once onDestroy has
     * cleared it.
     */
    public final void setItemInt(String uri, int value) {
        if (cache != null) {
            cache.setItemInt(uri, value);
        }
    }

    public final void setItemFlag(String uri, boolean value) {
        if (cache != null) {
            cache.setItemFlag(uri, value);
        }
    }

    public final void setItemStatus(String uri, CacheItem.CacheState value) {
        if (cache != null) {
            cache.setItemStatus(uri, value);
        }
    }

    public final void setItemStatusWithCode(String uri, int code, CacheItem.CacheState value) {
        if (cache != null) {
            cache.setItemStatusWithCode(uri, code, value);
        }
    }

    /**
     * Built once on the audio_cache channel and reused for the foreground notification and for
     * every progress update. Only-alert-once keeps repeated progress posts from alerting again,
     * and ongoing keeps the notification from being swiped away.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Plain download: no overwrite and no autoplay.
     */
    public final boolean downloadFile(String uri) {
        return downloadWithOptions(uri, false, false, null);
    }

    /**
     * Returns true when the uri is already downloading, already cached with its file on disk, or a
     * download was started. Returns false when there is no cache, the uri is empty, or CachePrefs
     * disables the cache.
     */
    public final boolean downloadWithOptions(String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {

        // A uri already in flight returns true before the notification is raised, so one download
        // never raises the counter twice.
        final boolean alreadyDownloading = isDownloading(uri);
        if (alreadyDownloading) {
            return true;
        }

        // The notification is posted before any other check, so every call that passes the
        // duplicate check puts the service in the foreground and raises activeDownloads. Calls
        // that start no download lower it again before returning.
        showForegroundNotification(getNotificationBuilder()
                .setContentText("")
                .build());

        // A null cache after onDestroy, or a null or empty uri, falls through to the release and
        // false at the end.
        if (cache != null && uri != null && uri.length() > 0) {
            // overwrite bypasses this shortcut, so a stored entry is downloaded again even when
            // its file is present. A stored entry whose file has vanished from disk also falls
            // through to a new download.
            if (!overwrite && cache.isStored(uri)) {
                String fileName = cache.getItemPath(uri);
                File file = new File(fileName);
                if (file.exists()) {
                    // On a cache hit the status becomes READY and ALREADY_IN_CACHE is sent. The
                    // counter goes 0 to 1 above and back to 0 here, which also removes the
                    // notification.
                    cache.setItemStatus(uri, CacheItem.CacheState.READY);
                    broadcastAlreadyInCache(uri, fileName);
                    releaseForegroundNotification();
                    return true;
                }
            }
            // When CachePrefs disables the cache, nothing is queued and the call ends with the
            // release and false.
            if (CachePrefs.isCacheEnabled()) {
                // The entry is marked QUEUED and given a fresh path from getNewItemPath. The path
                // is stored before the intent reads it back through getItemPath.
                cache.setItemStatus(uri, CacheItem.CacheState.QUEUED);
                // The directory is created before the downloader gets a path inside it; mkdirs
                // just returns false when it already exists.
                new File(cache.getCacheDirectory()).mkdirs();
                String fileName = cache.getNewItemPath(uri);
                cache.setItemPath(uri, fileName);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", uri);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH", cache.getItemPath(uri));
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", autoplay);
                // Ties the result to the cache file that is active at request time.
                // FileDownloaderReceiver compares it with the file active when the result arrives.
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUDIO_CACHE_FILENAME", currentFileName);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.OVERWRITE", false);

                ArrayList<String> unacceptableMimes = new ArrayList<>();
                unacceptableMimes.add("text/html");
                intent.putStringArrayListExtra("com.ixlerel.dev529041.app730842.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimes);

                // The uri joins pendingDownloads only after the downloader is started. The raised
                // notification stays until a DOWNLOADED, CANCELLED or ERROR result takes it down.
                startService(intent);
                addPendingDownload(uri);
                return true;
            }
        }
        releaseForegroundNotification();
        return false;
    }

    /**
     * Only QUEUED or DOWNLOADING entries get a CANCEL request; other states are left alone without
     * any broadcast. The downloader's answer arrives as a CANCELLED broadcast, which sets the
     * status and releases the notification.
     */
    public final void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            final CacheItem.CacheState oldState = cache.getItemStatus(uri);
            if (oldState == CacheItem.CacheState.QUEUED || oldState == CacheItem.CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.ixlerel.dev529041.app730842.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", uri);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }

    /**
     * Requires CachePrefs to enable the cache. Returns true for any stored uri, even when no file
     * is deleted. A missing file just resets the flag and status, without a DELETED broadcast.
     */
    public final boolean deleteCachedFile(final String uri) {
        // The map is changed in the FileDeleter result callback, after the deletion reports
        // success, not when the deletion starts.
        if (cache != null && uri != null && uri.length() > 0 && CachePrefs.isCacheEnabled()) {
            if (cache.isStored(uri)) {
                final String toPath = cache.getItemPath(uri);
                if (toPath != null && toPath.length() > 0) {
                    final File file = new File(toPath);
                    if (file.exists()) {
                        // The listener updates the map that was current when the deletion started.
                        final AudioCacheMap deleteMap = cache;
                        FileDeleter deleter = new FileDeleter(new FileDeleter.DeleteResultListener() {
                            @Override
                            public final void onResult(final boolean capturedValue) {
                                if (capturedValue) {
                                    deleteMap.setItemFlag(uri, false);
                                    deleteMap.setItemStatus(uri, CacheItem.CacheState.READY);
                                    broadcastDeleted(uri, toPath);
                                } else {
                                    broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, toPath));
                                }
                            }
                        });
                        deleter.execute(toPath);
                    } else {
                        cache.setItemFlag(uri, false);
                        cache.setItemStatus(uri, CacheItem.CacheState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    public final CacheItem getItem(String uri) {
        if (cache != null) {
            return cache.getItem(uri);
        }
        return CacheItem.empty();
    }

    /**
     * This lookup and the ones below answer false or an empty string once onDestroy has cleared
     * the map.
     */
    public final boolean hasItem(String uri) {
        boolean result = false;
        if (cache != null) {
            result = cache.hasItem(uri);
        }
        return result;
    }

    public final boolean isStored(String uri) {
        boolean result = false;
        if (cache != null) {
            result = cache.isStored(uri);
        }
        return result;
    }

    public final String getItemPath(String uri) {
        String result = "";
        if (cache != null) {
            result = cache.getItemPath(uri);
        }
        return result;
    }

    public final String getItemUri(String uri) {
        String result = "";
        if (cache != null) {
            result = cache.getItemUri(uri);
        }
        return result;
    }

    public final String getCacheDirectory() {
        String result = "";
        if (cache != null) {
            result = cache.getCacheDirectory();
        }
        return result;
    }

    /**
     * A registry hit reuses that map and rebinds this service's listeners to it. A miss starts
     * from a new map (holding the current entries with mergeExisting), registers it at once and
     * loads the file into it asynchronously.
     * currentFileName is set last, once the map is in place.
     */
    private void switchCache(final String newCacheName, final boolean mergeExisting) {
        AudioCacheMap newCache = getRegisteredCache(newCacheName);
        if (newCache == null) {
            // Not loaded yet: start with a new cache and load it from storage.
            final AudioCacheMap freshCache = new AudioCacheMap(1024, cacheListener);
            // mergeExisting carries the entries collected before the first file was chosen into
            // the new map. selectFile passes false when leaving an earlier named file, so those
            // entries stay with that file.
            if (mergeExisting && cache != null) {
                freshCache.mergeFrom(cache);
            }
            cache = freshCache;
            cache.stateListener = cacheStateListener;
            // Registered before the load starts, so when LOADED arrives the hit branch below finds
            // this map under the name.
            registerCache(newCacheName, cache);
            startLoad(newCacheName);
        } else {

            // A map taken from the registry may hold null listeners after onDestroy, or another
            // instance's listeners, so this service's listeners are set again.
            newCache.deleteCallback = cacheListener;
            newCache.stateListener = cacheStateListener;
            // The identity check avoids merging a map into itself, as when LOADED arrives for the
            // map that the miss branch registered.
            if (mergeExisting && cache != null && newCache != cache) {
                newCache.mergeFrom(cache);
            }
            cache = newCache;
        }
        currentFileName = newCacheName;
    }

    /**
     * Requesting the current name does nothing. With a current file a and a request for b, the map
     * is registered as a and saved, then switchCache(b, false) runs, so the entries stay with a.
     * With no current name, switchCache(name, true) puts the entries gathered so far into the
     * first named file.
     */
    public final void selectFile(String requestedFileName) {
        if (requestedFileName.length() > 0) {
            if (cache != null) {
                final boolean same = requestedFileName.equals(currentFileName);
                if (same) {
                    return;
                }
                if (currentFileName != null && currentFileName.length() > 0) {
                    // Registering here keeps the old name pointing at this map even when startSave
                    // skips because a save of that name is already running. Switching back then
                    // finds the map without a reload.
                    registerCache(currentFileName, cache);
                    saveFile(currentFileName);
                    switchCache(requestedFileName, false);
                    return;
                }
            }
            switchCache(requestedFileName, true);
        }
    }

    /**
     * Asks AudioCacheLoader to load another cache file with MERGE_AND_DELETE; the LOADED handler
     * then combines it with the current map and deletes the source. A file already marked not
     * found, or the current file itself, is skipped, so a source merged once is not read again.
     */
    public final void requestMergeAndDelete(final String sourceCacheFileName) {
        if (sourceCacheFileName.length() > 0) {

            boolean skipMerge = false;
            if (sourceCacheFileName != null && sourceCacheFileName.length() > 0) {
                SharedPreferences sharedPreferences = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (sharedPreferences != null) {
                    skipMerge = sharedPreferences.getBoolean(PREF_NOTFOUND + sourceCacheFileName, false);
                }
            }

            if (!skipMerge && !sourceCacheFileName.equals(currentFileName)) {
                // Unlike startLoad, this leaves loadingFileName untouched, so this request does
                // not block or replace a plain load in progress.
                Intent intent = new Intent(this, AudioCacheLoader.class);

                intent.putExtra("com.ixlerel.dev529041.app730842.extra.FILENAME", sourceCacheFileName);
                intent.putExtra("com.ixlerel.dev529041.app730842.extra.MERGE_AND_DELETE", true);

                startService(intent);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Broadcast receivers
    //////////////////////////////////////////////////////////////////////////

    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * A result is applied only when it belongs to the current cache file or its uri is already
         * in the current map. DOWNLOADED is also forwarded to AudioCacheUpdater when the cache
         * file differs. DOWNLOADED, CANCELLED and ERROR for a current-file or pending download
         * each remove the uri from pendingDownloads and give back one foreground count.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            final String cacheFileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.AUDIO_CACHE_FILENAME");
            // cacheFileName is the currentFileName stamped on the request. A switch of file since
            // the request makes this false.
            final boolean isCurrentCache = cacheFileName != null && cacheFileName.equals(currentFileName);
            if ("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI");
                // The uri is added to pendingDownloads again; the ArraySet keeps a single copy.
                if (uri != null && uri.length() > 0 && (isCurrentCache || cache.hasItem(uri))) {
                    final String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH");
                    cache.setItemStatus(uri, CacheItem.CacheState.DOWNLOADING);
                    addPendingDownload(uri);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADING");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", uri);
                    broadcastIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH", fileName);

                    broadcaster.sendBroadcast(broadcastIntent);
                }
            }
            // This test is a separate if rather than an else of the DOWNLOADING test. The two
            // actions never coincide, so only one of those branches runs.
            if ("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (isCurrentCache || cache.hasItem(uri)) {
                        final String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH");
                        // The status change stamps lastChangeTime through the state listener, so
                        // the save made when the counter reaches zero includes this download.
                        cache.setItemFlag(uri, true);
                        cache.setItemStatus(uri, CacheItem.CacheState.DOWNLOADED);
                        final boolean mustAutoplay = intent.getBooleanExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                        // A cancelled PendingIntent is ignored, so the bookkeeping below still
                        // runs.
                        if (mustAutoplay) {
                            final PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException ignored) {
                                }
                            }
                        }
                        // Read before the uri is removed below; after the removal, isDownloading
                        // would always be false.
                        final boolean wasDownloading = isCurrentCache || isDownloading(uri);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(uri, fileName);
                        if (wasDownloading) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    if (!isCurrentCache) {
                        // The download belongs to another cache file: let AudioCacheUpdater record it there.
                        final String toFileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH");
                        // Nothing is forwarded unless the cache file name, uri and path are all
                        // non-empty.
                        if (cacheFileName != null && cacheFileName.length() > 0 &&
                            uri != null && uri.length() > 0 &&
                            toFileName != null && toFileName.length() > 0) {
                            Intent updaterIntent = new Intent("com.ixlerel.dev529041.app730842.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(), AudioCacheUpdater.class);

                            if (intent != null) {
                                // Every extra of the received broadcast is copied, so the autoplay
                                // flag and intent travel with the request. KEY and PATH are then
                                // added for the updater.
                                updaterIntent.putExtras(intent.getExtras());
                            }

                            updaterIntent.putExtra("com.ixlerel.dev529041.app730842.extra.AUDIO_CACHE_FILENAME", cacheFileName);

                            updaterIntent.putExtra("com.ixlerel.dev529041.app730842.extra.KEY", uri);
                            updaterIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PATH", toFileName);

                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // Progress only redraws the shared notification; the counters and the map are
                // untouched.
                final String uri = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrentCache || cache.hasItem(uri))) {
                    final long progressBytes = intent.getLongExtra("com.ixlerel.dev529041.app730842.extra.PROGRESS_BYTES", 0);
                    final long totalBytes = intent.getLongExtra("com.ixlerel.dev529041.app730842.extra.TOTAL_BYTES", 0);

                    final String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH");

                    // The title is the last path segment. For example, /x/y/track.mp3 gives
                    // track.mp3, and c:\a\b.ogg, which has no slash, splits on the backslash to
                    // give b.ogg. A bare b.ogg stays whole, and a null path leaves the text empty.
                    String fileTitle = "";
                    if (fileName != null) {
                        fileTitle = fileName;
                        int pos = fileTitle.lastIndexOf('/');
                        if (pos < 0) {
                            pos = fileTitle.lastIndexOf('\\');
                        }
                        if (pos >= 0) {
                            fileTitle = fileTitle.substring(pos + 1);
                        }
                    }

                    Notification progessNotification = getNotificationBuilder()
                            .setContentText(fileTitle)
                            .setProgress((int)totalBytes, (int)progressBytes, false)
                            .build();
                    // Posting under the startForeground id updates the foreground notification in
                    // place.
                    notificationManager.notify(R.id.audio_download_notification, progessNotification);
                }
            } else if ("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrentCache || cache.hasItem(uri))) {
                    // Counts are released only for a current-file or pending download, so a
                    // broadcast for an untracked uri does not lower the counter.
                    cache.setItemStatus(uri, CacheItem.CacheState.CANCELLED);

                    if (isCurrentCache || isDownloading(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (isCurrentCache || cache.hasItem(uri))) {
                    cache.setItemStatus(uri, CacheItem.CacheState.ERROR);
                    // A non-empty ERROR_MESSAGE is re-broadcast in the FILE extra. Otherwise
                    // broadcastError sends an empty FILE.
                    final String message = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        errorIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FILE", message);

                        broadcaster.sendBroadcast(errorIntent);
                    } else {
                        broadcastError();
                    }

                    if (isCurrentCache || isDownloading(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only results for savingFileName are handled; results of saves for other names are ignored.
     * Each outcome clears savingFileName and starts the load queued in pendingFileName. Only SAVED
     * stamps lastSaveTime, so after CANCELLED or ERROR the changes stay pending and the next
     * saveIfChanged tries again.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    lastSaveTime = System.currentTimeMillis();

                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    savedIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FILENAME", fileName);

                    broadcaster.sendBroadcast(savedIntent);

                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoad(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastCancelled(fileName);
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoad(pendingFileName);
                        pendingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastError();
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoad(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles two kinds of load: a plain load started by startLoad, and a source load started by
     * requestMergeAndDelete, which is told apart by MERGE_AND_DELETE.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    // Applies only when the source is not the current file and a map is registered
                    // under its name. The source map takes this service's listeners, calls
                    // mergeFrom with the current map, becomes the current map and is registered
                    // under currentFileName. The source's file in app storage is then deleted,
                    // marked not found and dropped from the registry.
                    if (intent.getBooleanExtra("com.ixlerel.dev529041.app730842.extra.MERGE_AND_DELETE", false)) {

                        boolean result = false;

                        if (fileName != null && fileName.length() > 0) {
                            if (!fileName.equals(currentFileName)) {
                                AudioCacheMap sourceCache = getRegisteredCache(fileName);
                                if (sourceCache != null) {
                                    if (sourceCache != null) {
                                        sourceCache.deleteCallback = cacheListener;
                                        sourceCache.stateListener = cacheStateListener;
                                        if (sourceCache != cache && cache != null) {
                                            sourceCache.mergeFrom(cache);
                                        }
                                        cache = sourceCache;
                                        // Registering under currentFileName points the next save,
                                        // and any later switch back, at the merged map.
                                        registerCache(currentFileName, cache);
                                    }

                                    // The merged source file is no longer needed.
                                    File file = getFileStreamPath(fileName);
                                    final String sourcePath = file.getAbsolutePath();
                                    if (file.exists()) {
                                        // The deletion result is ignored; the preference and
                                        // registry updates below happen whether or not the delete
                                        // succeeds.
                                        FileDeleter deleter = new FileDeleter(new FileDeleter.DeleteResultListener() {
                                            @Override
                                            public final void onResult(final boolean capturedValue) {
                                            }
                                        });
                                        deleter.execute(sourcePath);
                                    }

                                    markNotFound(AudioCacheService.this, fileName);

                                    if (fileName != null && fileName.length() > 0 && cacheRegistry != null) {
                                        cacheRegistry.remove(fileName);
                                    }

                                    result = true;
                                }
                            }
                        }

                        // The change stamp makes the merged entries count as unsaved, so
                        // saveIfChanged writes them under the current file.
                        if (result) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    } else {
                        // A plain LOADED is applied only for the current file. switchCache with
                        // merging finds the registered map and rebinds it as the current map.
                        // Clearing loadingFileName then allows the same file to be loaded again.
                        if (fileName.equals(currentFileName)) {
                            switchCache(fileName, true);
                            if (fileName.equals(pendingFileName)) {
                                pendingFileName = "";
                            }
                            // Stamping the change time makes the loaded and merged entries count
                            // as unsaved for the next saveIfChanged.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                            loadingFileName = "";
                        }
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            } else if ("com.ixlerel.dev529041.app730842.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FILENAME");
                // For a merge source, the file is marked so requestMergeAndDelete skips it from
                // now on. For a plain load of the name in flight, it is reported as a generic
                // error.
                if (intent.getBooleanExtra("com.ixlerel.dev529041.app730842.extra.MERGE_AND_DELETE", false)) {
                    markNotFound(AudioCacheService.this, fileName);
                } else {
                    if (fileName != null && fileName.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FILENAME");
                // Errors while loading a merge source are dropped. The source stays unmarked, so a
                // later requestMergeAndDelete tries it again.
                if (!intent.getBooleanExtra("com.ixlerel.dev529041.app730842.extra.MERGE_AND_DELETE", false)) {
                    if (fileName != null && fileName.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }
    }

    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    final String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.PATH");
                    final boolean mustAutoplay = intent.getBooleanExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY", false);
                    if (mustAutoplay) {
                        final PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev529041.app730842.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }
                    // DOWNLOADED is broadcast either way; the counter changes only for a uri that
                    // is still pending.
                    if (isDownloading(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(uri, fileName);
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(uri, fileName);
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.KEY");
                if (uri != null && uri.length() > 0 && isDownloading(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.ixlerel.dev529041.app730842.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                final String uri = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.KEY");
                if (uri != null && uri.length() > 0 && isDownloading(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    final void broadcastLoaded(final String fileName) {
        // Carries the cache file name; sent after a plain load of the current file and after a
        // successful merge.
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev529041.app730842.extra.FILENAME", fileName);

        broadcaster.sendBroadcast(intent);
    }

    final void broadcastCancelled(final String cacheName) {
        // Carries the cache file name of a save or load that reported CANCELLED.
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev529041.app730842.extra.FILENAME", cacheName);

        broadcaster.sendBroadcast(intent);
    }

    final void broadcastError() {
        // Error with an empty FILE extra and no message, used for save, load and download failures
        // that have no text.
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev529041.app730842.extra.FILE", "");

        broadcaster.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(final String fileName, final String message) {
        // Carries the uri in FILE and the localized text in ERROR_MESSAGE; used for failed
        // deletions.
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.ixlerel.dev529041.app730842.extra.FILE", fileName);

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(final String uri, final String fileName) {
        // Sent when a download request finds the stored file already on disk.
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH", fileName);

        broadcaster.sendBroadcast(intent);
    }

    final void broadcastDownloaded(final String uri, final String fileName) {
        // Sent for finished downloads, both from the downloader receiver and from the updater
        // receiver.
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH", fileName);

        broadcaster.sendBroadcast(intent);
    }

    final void broadcastDeleted(final String uri, final String fileName) {
        // Sent when a deletion succeeds, from the map's callback or from deleteCachedFile.
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529041.app730842.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", uri);
        intent.putExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH", fileName);

        broadcaster.sendBroadcast(intent);
    }
}
