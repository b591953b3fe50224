/*
 * Marks one audio cache entry as downloaded in the background. It loads the cache map from a named
 * file, sets the entry's path, flag and DOWNLOADED status, then writes the map back, and reports
 * the outcome as a local broadcast (SAVED, CANCELLED or ERROR) that copies the request's extras.
 * Every request first passes through onStartCommand on the main thread, which handles a CANCEL
 * action by cancelling the current cacheTask. The cacheTask field is shared between that path and
 * the worker thread running onHandleIntent, which sets it during load and save so that a cancel
 * can reach the active step.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
    private LocalBroadcastManager broadcastManager;
    private static String channelId = "audio_cache";
    private static int notificationId = R.id.audio_cache_save_notification;
    /**
     * Records whether startForeground was called, so onHandleIntent and onDestroy leave the
     * foreground state only when it was entered.
     */
    private boolean foreground;
    /**
     * Holds the task passed to the map's current load or save, or null between steps, when a
     * cancel has nothing to stop.
     */
    private CacheTask cacheTask;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * Copies the request's extras into the broadcast so receivers can tell which request was
     * cancelled.
     */
    private void sendCancelledBroadcast(Intent intent) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev529041.app730842.AudioCacheUpdater.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcast.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Sent for a request with a missing or empty filename, key or path, and for I/O failures
     * during load or save.
     */
    private void sendErrorBroadcast(Intent intent) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev529041.app730842.AudioCacheUpdater.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcast.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on, and this one must exist before
        // onStartCommand posts a notification on channelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Stops any load or save still running, for example after a CANCEL has called stopSelf.
        if (cacheTask != null) {
            cacheTask.cancel();
            cacheTask = null;
        }
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev529041.app730842.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                // set cache as downloaded

                String audioCacheFilename = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.AUDIO_CACHE_FILENAME");
                // Filename, key and path are checked in turn, and the first one that is null or
                // empty skips the rest and leads to an ERROR broadcast.
                boolean validCache = (audioCacheFilename != null && audioCacheFilename.length() > 0);
                String key = null;
                if (validCache) {
                    key = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.KEY");
                    validCache = (key != null && key.length() > 0);
                }
                String path = null;
                if (validCache) {
                    path = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.PATH");
                    validCache = (path != null && path.length() > 0);
                }
                if (validCache) {
                    AudioCacheMap audioCacheMap = new AudioCacheMap();

                    // Published before load so that a CANCEL handled on the main thread can cancel
                    // this load.
                    cacheTask = new CacheDownloadTask();
                    boolean saved = true;
                    try {
                        audioCacheMap.load(this, audioCacheFilename, cacheTask);
                        // The null check guards against onDestroy clearing the field while load
                        // runs on the worker thread.
                        if (cacheTask != null && cacheTask.isCancelled()) {
                            saved = false;
                            sendCancelledBroadcast(intent);
                        }
                        cacheTask = null;
                    } catch (FileNotFoundException notFound) {
                        // no cache map saved yet
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendErrorBroadcast(intent);
                        cacheTask = null;
                        saved = false;
                    }
                    // A missing map file leaves saved true, so the entry is written into the map
                    // as constructed and saved as a new file.
                    if (saved) {
                        audioCacheMap.setItemPath(key, path);
                        audioCacheMap.setItemFlag(key, true);
                        audioCacheMap.setItemStatus(key, CacheItem.CacheState.DOWNLOADED);

                        if (audioCacheFilename != null && audioCacheFilename.length() > 0) {
                            // Uses a fresh task for the save step and publishes it so a cancel can
                            // stop the write.
                            CacheTask saveTask = new CacheDownloadTask();
                            cacheTask = saveTask;
                            try {
                                // save the cache map
                                audioCacheMap.save(this, audioCacheFilename, saveTask);

                                // A cancel during the write reports CANCELLED instead of SAVED.
                                if (saveTask.isCancelled()) {
                                    sendCancelledBroadcast(intent);
                                } else {
                                    cacheTask = null;
                                    Intent broadcast = new Intent();
                                    broadcast.setAction("com.ixlerel.dev529041.app730842.AudioCacheUpdater.broadcast.SAVED");
                                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                    if (intent != null) {
                                        broadcast.putExtras(intent.getExtras());
                                    }
                                    broadcastManager.sendBroadcast(broadcast);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                sendErrorBroadcast(intent);
                            }
                        }
                    }
                } else {
                    sendErrorBroadcast(intent);
                }
            } else if ("com.ixlerel.dev529041.app730842.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }

        // Leaves the foreground state after each request so its notification is removed.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // On Android O and later, every non-null intent, CANCEL included, promotes the service
            // to the foreground before its action is examined.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // start in foreground
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                foreground = true;
                startForeground(notificationId, notification);
            }
            final String action = intent.getAction();
            // CANCEL is acted on here because onHandleIntent would see it only after the queued
            // request finishes.
            if (action != null && action.equals("com.ixlerel.dev529041.app730842.AudioCacheUpdater.action.CANCEL")) {
                if (cacheTask != null) {
                    cacheTask.cancel();
                }
                stopForeground(true);
                foreground = false;
                // Stopping the service triggers onDestroy, which also cancels the task and clears
                // cacheTask.
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent, so a CANCEL also arrives there,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
