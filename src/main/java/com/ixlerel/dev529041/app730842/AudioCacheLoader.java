/*
 * Each intent names a file. A new map with the default capacity loads from it, and only a load
 * that finished without a cancel is registered with AudioCacheService. The outcome becomes the
 * last segment of the broadcast action, and the request's extras are copied so that receivers can
 * match the reply to their request. onDestroy cancels the shared task, which stops a load between
 * lines or entries.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads a saved cache map for AudioCacheService and registers it under its file name before it
 * broadcasts LOADED, FILE_NOT_FOUND, CANCELLED or ERROR with the request's extras.
 */
public class AudioCacheLoader extends IntentService {
    private final CacheTask task = new CacheDownloadTask();

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        task.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FILENAME");
        String result;
        try {
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            map.load(this, fileName, task);
            if (task.isCancelled()) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerCache(fileName, map);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // Example: a missing file sends the action ending in broadcast.FILE_NOT_FOUND.
        Intent broadcast = new Intent("com.ixlerel.dev529041.app730842.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
