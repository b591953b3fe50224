/*
 * Relays a StreamInfoTask result to the activity for the audio item this callback was created
 * with, and records the failing uri on some errors.
 */
package com.ixlerel.dev529041.app730842;

final class AudioItemLoadCallback implements StreamInfoTask.LoadCallback {
    final AudioItem item;
    final Audioplayer_1589215210_94f5887085 outer;

    AudioItemLoadCallback(Audioplayer_1589215210_94f5887085 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        outer.showTrackInfo(item, trackResult);
    }

    @Override
    public final void onError(String uri, int code) {
        // Only codes -3 and -1 store the uri; any other error code is dropped.
        if (code == -3 || code == -1) {
            outer.lastBadHtml = uri;
        }
    }
}
