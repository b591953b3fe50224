package com.ixlerel.dev529041.app730842;

/**
 * Fills the activity's track-info fields for one item, then swaps dialog 3 for dialog 2.
 */
final class TrackInfoDialogCallback
        implements TrackInfoCallback {
    final AudioPlayerActivity activity;
    final AudioItem item;

    TrackInfoDialogCallback(AudioPlayerActivity activity,
                            AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        activity.removeDialog(3);
        AudioPlayerActivity.access$5300(activity);
        activity.trackInfoTitle = item.title;

        // With no info, artist, album and genre are blanked so values from an earlier track are
        // not shown.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoGenre = info.genre;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoGenre = "";
        }

        activity.trackInfoExtra = "";
        activity.trackInfoDescription = item.description;
        AudioPlayerActivity.access$5100(activity);
        activity.showTrackInfo = true;
        AudioPlayerActivity.access$5500(activity);
        activity.showDialog(2);
    }
}
