/*
 * Runs file downloads one request at a time on the IntentService worker thread and reports each
 * stage as a local broadcast: DOWNLOADING, PROGRESS, then DOWNLOADED, ERROR or CANCELLED. Each
 * broadcast carries the request's extras plus the source URI. onHandleIntent reads the request
 * extras into shared volatile fields, and downloadFile resolves the target and holds a WiFi lock
 * around DownloadHelper.download while DownloadProgressListener sends progress. CANCEL requests
 * are handled on the main thread in onStartCommand, which sets the shared cancelled flag and
 * pushes it into the current listener; onDestroy does the same.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} that downloads a file to a local path and reports
 * its state and progress through local broadcasts.
 */
public class FileDownloader extends IntentService {

    /**
     * Source and timestamp of the request being processed, written on the worker thread and read
     * on the main thread by onStartCommand to match CANCEL requests.
     */
    private volatile String sourceUri;
    private volatile long   timestamp;

    LocalBroadcastManager localBroadcastManager;
    /**
     * Listener of the current download, replaced for each one so that a cancel can reach it.
     */
    DownloadProgressListener progressListener;

    /**
     * Set by a matching CANCEL or by onDestroy, and reset at the start of each request.
     */
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the written file, the existing file when overwriting is off, or null on null
     * arguments or an IOException. It throws IllegalArgumentException when the target is a
     * directory and no file name can be guessed.
     */
    private File downloadFile(String sourceUri, String destinationFile, String acceptsHeader,
                              Collection<String> unacceptedMimeTypes, boolean overwriteExisting, Intent srcIntent) {
        if (sourceUri == null || destinationFile == null) {
            return null;
        }
        File toFile = new File(destinationFile);
        // A directory target gets the file name guessed from the source URI appended to it.
        if (toFile.isDirectory()) {
            String filename = URLUtil.guessFileName(sourceUri, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            toFile = new File(toFile, filename);
        }
        // An existing file skips everything here, with no WiFi lock and no DOWNLOADING broadcast,
        // yet onHandleIntent still broadcasts DOWNLOADED for it.
        if (!overwriteExisting && toFile.exists()) {
            return toFile;
        }
        // keep the WiFi awake while downloading
        final WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
        try {
            if (wifiLock != null) {
                // Not reference counted, so the single release in finally frees the lock.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire(); // lock the wifi (release it in 'finally' block)
                } catch (UnsupportedOperationException ex) {
                    ex.printStackTrace();
                }
            }

            final String toPath = toFile.getAbsolutePath();

            // download started
            Intent downloadingIntent = new Intent();
            downloadingIntent.setAction("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.DOWNLOADING");
            downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (srcIntent != null)
                downloadingIntent.putExtras(srcIntent.getExtras());
            downloadingIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", sourceUri);
            downloadingIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH", toPath);
            localBroadcastManager.sendBroadcast(downloadingIntent);

            // A new listener for each download, holding a copy of the request intent so that
            // progress broadcasts carry the same extras.
            progressListener = new DownloadProgressListener(sourceUri, new Intent(srcIntent));
            DownloadHelper.download(sourceUri, toFile, acceptsHeader, unacceptedMimeTypes, progressListener);

            return toFile;
        } catch (IOException e) {
            e.printStackTrace();
            // broadcast notification of the error
            broadcastError(sourceUri, e.getMessage(), srcIntent);
        } finally {
            if (wifiLock != null) {
                // acquire may have failed above, so only a held lock is released.
                if (wifiLock.isHeld()) {  // do a final safety check before releasing the lock
                    wifiLock.release();
                }
            }
        }
        return null;
    }

    private void broadcastCancelled(String sourceUri, Intent srcIntent) {
        Intent cancelledIntent = new Intent();
        cancelledIntent.setAction("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.CANCELLED");
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (srcIntent != null)
            cancelledIntent.putExtras(srcIntent.getExtras());
        cancelledIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", sourceUri);
        localBroadcastManager.sendBroadcast(cancelledIntent);
    }

    private void broadcastError(String sourceUri, String errorMessage, Intent srcIntent) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (srcIntent != null)
            errorIntent.putExtras(srcIntent.getExtras());
        errorIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", sourceUri);
        errorIntent.putExtra("com.ixlerel.dev529041.app730842.extra.ERROR_MESSAGE", errorMessage);
        localBroadcastManager.sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(FileDownloader.this);
    }

    @Override
    public void onDestroy() {
        // Forwarding the flag makes the running listener stop broadcasting progress and return
        // true from onProgress.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = cancelled;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) { // note that this method runs on a worker thread!
        // A CANCEL was acted on in onStartCommand; it carries no download.
        if ("com.ixlerel.dev529041.app730842.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // Stored in fields so a later CANCEL request can be compared against the task being
        // processed, which starts uncancelled.
        cancelled = false;
        sourceUri = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI");
        // TIMESTAMP defaults to 0, which the CANCEL check treats as no timestamp, and OVERWRITE
        // defaults to true.
        timestamp = intent.getLongExtra("com.ixlerel.dev529041.app730842.extra.TIMESTAMP", 0);
        String destinationFile = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH");
        String acceptsHeader = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptedMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev529041.app730842.extra.UNACCEPTABLE_MIME_TYPES");
        boolean overwriteExisting = intent.getBooleanExtra("com.ixlerel.dev529041.app730842.extra.OVERWRITE", true);

        if (sourceUri != null && destinationFile != null) {
            File toFile = downloadFile(sourceUri, destinationFile, acceptsHeader, unacceptedMimeTypes, overwriteExisting, intent);

            // Checked before the result, so a cancelled request reports CANCELLED instead of
            // DOWNLOADED even if a file was returned.
            if (cancelled) {
                broadcastCancelled(sourceUri, intent);
                return;
            }

            // With both arguments set, null means an IOException occurred and ERROR was already
            // broadcast.
            if (toFile != null) {
                String toPath = toFile.getAbsolutePath();

                // send back the downloaded file path as result
                String fromUri = sourceUri;
                Intent downloadedIntent = new Intent();
                downloadedIntent.setAction("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.DOWNLOADED");
                downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null)
                    downloadedIntent.putExtras(intent.getExtras());
                downloadedIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", fromUri);
                downloadedIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TO_PATH", toPath);
                localBroadcastManager.sendBroadcast(downloadedIntent);
            }

        } else {
            // broadcast notification of the error
            broadcastError(sourceUri, getString(R.string.error_invalid_parameters), intent);
        }

    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
     * worker is still busy with an earlier download.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev529041.app730842.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI");
                // if both timestamps are defined, the CANCEL request is only valid when it is
                // not older than the task currently being processed
                long ts = intent.getLongExtra("com.ixlerel.dev529041.app730842.extra.TIMESTAMP", 0);
                // A zero on either side disables the check. For example, a CANCEL stamped 1000 is
                // ignored while a task stamped 2000 runs, because the CANCEL predates that task.
                boolean validTs = (ts == 0 || timestamp == 0 || ts >= timestamp);
                // A CANCEL without FROM_URI cancels whatever is running. Otherwise its URI must be
                // non-empty and equal to the current source.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(sourceUri) && validTs)) {
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = cancelled;
                    }

                    broadcastCancelled(sourceUri, intent);
                }
            }
        }
        // CANCEL intents are still handed to the IntentService as well, which skips them.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Turns DownloadHelper callbacks into PROGRESS broadcasts. Its cancelled field is written from
     * the main thread by onStartCommand and onDestroy.
     */
    final class DownloadProgressListener implements DownloadHelper.ProgressListener {

        private String fromUri;
        private Intent srcIntent;
        private long   totalBytes;
        boolean        cancelled;

        DownloadProgressListener(String fromUri, Intent srcIntent) {
            this.fromUri = fromUri;
            this.srcIntent = srcIntent;
        }

        // progress is reported in steps of 5 percent of the total size, but at least 2 MB
        @Override
        public int getProgressStep() {
            // With 100 MB total, 5% is 5242880 bytes, which beats 2097152. With 10 MB, 5% is
            // 524288, so the 2 MB floor applies, as it does when the total is 0.
            return Math.max((int) (totalBytes * 0.05), 2097152);
        }

        @Override
        public void setTotalBytes(final long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public boolean onProgress(long downloadedBytes) {
            if (!cancelled) {
                Intent progressIntent = new Intent();
                progressIntent.setAction("com.ixlerel.dev529041.app730842.FileDownloader.broadcast.PROGRESS");
                progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (srcIntent != null)
                    progressIntent.putExtras(srcIntent.getExtras());
                progressIntent.putExtra("com.ixlerel.dev529041.app730842.extra.FROM_URI", fromUri);
                progressIntent.putExtra("com.ixlerel.dev529041.app730842.extra.PROGRESS_BYTES", downloadedBytes);
                progressIntent.putExtra("com.ixlerel.dev529041.app730842.extra.TOTAL_BYTES", totalBytes);
                localBroadcastManager.sendBroadcast(progressIntent);
            }
            // Returns the cancel flag to DownloadHelper on every call.
            return cancelled;
        }
    }

}
