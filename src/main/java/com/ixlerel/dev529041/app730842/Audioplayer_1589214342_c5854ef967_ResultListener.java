/*
 * Load callback for the outer Audioplayer_1589214342_c5854ef967 activity, bound to one item.
 * Results go to the owner's loadTrackInfo together with the captured item, and errors are filtered
 * by code before anything is stored on the owner.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Routes a track load result to the owner and records the error text for some failure codes.
 */
final class Audioplayer_1589214342_c5854ef967_ResultListener implements StreamInfoTask.LoadCallback {

    final Audioplayer_1589214342_c5854ef967 owner;
    final AudioItem item;

    Audioplayer_1589214342_c5854ef967_ResultListener(Audioplayer_1589214342_c5854ef967 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        owner.loadTrackInfo(item, result);
    }

    @Override
    public final void onError(String err, int what) {
        // Only codes -1 and -3 keep err as lastBadHtml; every other code is ignored.
        switch (what) {
            // Codes 0 and -4 have their own labels but do nothing, the same as any unlisted code.
            case 0:
                break;
            case -1:
            case -3:
                owner.lastBadHtml = err;
                break;
            case -4:
            default:
                break;
        }
    }

}
