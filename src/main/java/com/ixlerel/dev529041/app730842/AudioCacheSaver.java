/*
 * Handles save requests one at a time: it looks up the map AudioCacheService registered under the
 * intent's file name and writes the map to that file. An unregistered name and a failed write both
 * end as ERROR, and a cancel from onDestroy ends as CANCELLED. Unlike the loader's reply, this one
 * carries only the file name extra, not the request's extras.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the cache map that AudioCacheService registered under a file name, in the foreground
 * as AudioCacheUpdater does, and broadcasts SAVED, CANCELLED or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {
    private final CacheTask task = new CacheDownloadTask();

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it has to enter the foreground at once, on the
        // channel AudioCacheService created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Doing this here, before super queues the intent, covers the wait while earlier
            // requests are still being handled.
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false)
                    .build();
            startForeground(R.id.audio_cache_save_notification, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        task.cancel();
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FILENAME");
        AudioCacheMap map = AudioCacheService.getRegisteredCache(fileName);
        // Starts as ERROR, so a missing map and a thrown IOException both report ERROR.
        String result = "ERROR";
        if (map != null) {
            try {
                map.save(this, fileName, task);
                // save returns normally when cancelled, so the task is checked again to tell the
                // two cases apart.
                result = task.isCancelled() ? "CANCELLED" : "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent("com.ixlerel.dev529041.app730842.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev529041.app730842.extra.FILENAME", fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
