package com.ixlerel.dev529041.app730842;

/**
 * Like TrackInfoDialogCallback, but with no fetched info: artist, album and genre are always
 * blank.
 */
final class TrackInfoRunnable
        implements Runnable {
    final AudioPlayerActivity activity;
    final AudioItem item;

    TrackInfoRunnable(AudioPlayerActivity activity,
                      AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioPlayerActivity.access$5300(activity);
        AudioPlayerActivity.access$5500(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoGenre = "";
        activity.trackInfoExtra = "";
        activity.trackInfoDescription = item.description;
        AudioPlayerActivity.access$5100(activity);
        activity.showTrackInfo = true;
        activity.showDialog(2);
    }
}
