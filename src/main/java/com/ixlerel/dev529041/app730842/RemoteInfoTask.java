/*
 * Reads a track's artist, album and year tags off the main thread with MediaMetadataRetriever. It
 * hands the TrackInfo, or null on failure, to the InfoCallback on the main thread. The static
 * readTags works on any retriever whose source is already set.
 */
package com.ixlerel.dev529041.app730842;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a remote or local file.
 */
public class RemoteInfoTask extends TrackInfoTask<String, TrackInfo> {
    private final InfoCallback callback;

    public RemoteInfoTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A leading slash marks a local path; anything else goes through the overload that
            // takes headers, here with none, as a remote address.
            if (uris[0].startsWith("/")) {
                retriever.setDataSource(uris[0]);
            } else {
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            }
            return readTags(retriever);
        } catch (RuntimeException e) {
            // setDataSource reports a bad or unreachable source with a RuntimeException, and the
            // callback then gets null.
            return null;
        } finally {
            // Release runs on every path, and any failure from it is dropped so it cannot replace
            // the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onTrackInfo(info);
    }

    /**
     * Missing tags read as empty strings.
     */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        TrackInfo info = new TrackInfo();
        info.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        info.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        return info;
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value != null ? value : "";
    }
}
