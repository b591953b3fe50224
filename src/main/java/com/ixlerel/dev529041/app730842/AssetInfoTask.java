/*
 * Runs MediaMetadataRetriever over the byte range of an asset descriptor and builds the TrackInfo
 * with RemoteInfoTask.readTags. onPostExecute then hands the result, possibly null, to the
 * callback.
 */
package com.ixlerel.dev529041.app730842;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a bundled asset.
 */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final InfoCallback callback;

    public AssetInfoTask(InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... assets) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Offset and length are needed because the descriptor can cover more than the track
            // itself.
            retriever.setDataSource(assets[0].getFileDescriptor(), assets[0].getStartOffset(), assets[0].getLength());
            return RemoteInfoTask.readTags(retriever);
        } catch (RuntimeException e) {
            // A read failure yields null, which the callback gets just like a track without tags.
            return null;
        } finally {
            try {
                retriever.release();
                assets[0].close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onTrackInfo(info);
    }
}
