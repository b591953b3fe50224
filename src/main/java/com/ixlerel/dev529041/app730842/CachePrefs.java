/*
 * Static checks for the offline cache, with no instances. The cache is enabled only while external
 * storage reports mounted, and auto-download is always on.
 */
package com.ixlerel.dev529041.app730842;

import android.os.Environment;

/**
 * When the offline cache may be used.
 */
final class CachePrefs {

    private CachePrefs() {
    }

    /**
     * The cache lives in external storage, so it works only while that is mounted.
     */
    static boolean isCacheEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Downloads still queued when a screen opens are started again.
     */
    static boolean isAutoDownload() {
        return true;
    }
}
