package com.ixlerel.dev529041.app730842;

import android.widget.Toast;

/**
 * Shows a Toast message when the track info could not be fetched.
 */
 final class TrackInfoErrorTask implements Runnable
{
    final Audioplayer_1589215279_3163f51486 outer;

    TrackInfoErrorTask(Audioplayer_1589215279_3163f51486 _outer)
    {
        outer = _outer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);

        // The message comes from a string resource, so it follows the device locale.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
