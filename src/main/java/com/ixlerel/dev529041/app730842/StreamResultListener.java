package com.ixlerel.dev529041.app730842;

/**
 * Passes stream results from an InfoFetchTask on to the activity for one item.
 */
final class StreamResultListener
        implements InfoFetchTask.ResultListener {
    final AudioPlayerActivity activity;
    final AudioItem item;

    StreamResultListener(AudioPlayerActivity activity,
                         AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStatus(String uri, int status)
    {
        // Only statuses -3 and -1 record the uri on the activity. Every other status is ignored.
        if (status == -3
                || status == -1) {
            activity.lastStreamUri = uri;
        }
    }

    @Override
    public final void onStats(ListenerStats stats)
    {
        AudioPlayerActivity.access$3300(activity, item, stats);
    }
}
