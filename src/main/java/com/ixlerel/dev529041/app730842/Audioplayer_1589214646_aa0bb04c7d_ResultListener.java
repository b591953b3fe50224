/*
 * Links a stream-statistics lookup for one item back to its activity. A result is passed unchanged
 * to showTrackInfo, together with the item given at construction. Nothing on screen changes from
 * onError.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Receives stream statistics for one item and shows them on success.
 */
final class Audioplayer_1589214646_aa0bb04c7d_ResultListener implements StreamInfoTask.LoadCallback
{
    final Audioplayer_1589214646_aa0bb04c7d activity;
    final AudioItem audioItem;
    
    Audioplayer_1589214646_aa0bb04c7d_ResultListener(final Audioplayer_1589214646_aa0bb04c7d activity, final AudioItem audioItem) {
        super();
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onResult(final TrackResult trackResult) {
        this.activity.showTrackInfo(audioItem, trackResult);
    }
    
    @Override
    public final void onError(final String lastError, final int code) {
        // Only codes -3 and -1 store the message in lastBadHtml; every other code is ignored.
        switch (code) {
            default: {
                break;
            }
            case -3:
            case -1: {
                this.activity.lastBadHtml = lastError;
            }
        }
    }
}
