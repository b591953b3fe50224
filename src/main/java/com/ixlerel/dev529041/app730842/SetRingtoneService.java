/*
 * Handles one request at a time on the IntentService worker thread. It reads the track, folder and
 * sound type from the intent extras, creates a MediaStore audio entry in the matching public
 * folder, streams the track's bytes into it, and sets it as the system default for that type. The
 * bytes come from open(), which picks an asset, a cached file or a network stream. Any IO or
 * runtime failure along the way turns the result into ERROR, and the outcome is always sent as a
 * local broadcast named PREFIX plus the result.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track to shared storage, adds it to MediaStore and makes it the default ringtone (type
 * 1), notification sound (2) or alarm sound (4). Broadcasts RINGTONE_SET, or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefix shared by the intent extra keys and the result broadcast actions.
     */
    private static final String PREFIX = "com.ixlerel.dev529041.app730842.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without the extra, the sound becomes the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "RINGTONE_SET";
        try {
            // Type 2 goes to the notifications folder, 4 to alarms, and any other value, 1
            // included, to ringtones.
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            String name = Uri.parse(item.uri).getLastPathSegment();
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
            // For a type other than 1, 2 or 4, the file is stored under ringtones with all three
            // flags false.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);

            Uri sound;
            OutputStream out;
            // From Android 10 the app writes through the content resolver; on earlier versions it
            // writes the file directly and records its path in the DATA column.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Shared storage is written through MediaStore, into the sound's folder.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = sound != null ? getContentResolver().openOutputStream(sound) : null;
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                file.getParentFile().mkdirs();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                out = new FileOutputStream(file);
                // The insert uses the content uri for the file's volume, which is taken from its
                // absolute path.
                sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            }
            // A refused insert or a stream that cannot be opened becomes an IOException, so it
            // ends in the ERROR broadcast like any other failure.
            if (sound == null || out == null) {
                throw new IOException("MediaStore did not take " + name);
            }
            // Copies in 8 KB chunks until read reports end of stream; the output is closed in
            // finally, even when opening or reading the source fails.
            try (InputStream in = open(item, folder)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            // This is reached only when the whole copy succeeded, so the default never points at a
            // partly written entry.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // Because a category is added, receivers must list CATEGORY_DEFAULT in their filters;
        // LocalBroadcastManager reaches only receivers in this process.
        Intent broadcast = new Intent(PREFIX + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * A bundled asset from the playlist's folder, a downloaded copy from the cache, or the file
     * or web address itself.
     */
    private InputStream open(AudioItem item, String folder) throws IOException {
        // A null or empty folder means the asset name alone is the path.
        if (item.isAsset()) {
            return getAssets().open(folder != null && folder.length() > 0 ? folder + '/' + item.uri : item.uri);
        }
        // The cache registered as audio_cache.dat decides where to read from; without one, the
        // item's own uri is used.
        AudioCacheMap cache = AudioCacheService.getRegisteredCache("audio_cache.dat");
        String source = cache != null ? cache.getItemUri(item.uri) : item.uri;
        // A path that begins with a slash is read as a local file, and anything else is opened as
        // a URL, so it must carry a scheme that URL knows.
        return source.startsWith("/") ? new FileInputStream(source) : new URL(source).openStream();
    }
}
