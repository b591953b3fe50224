/*
 * Drives one player screen under Robolectric: it waits for five rows, plays row 2 and shares it
 * from the options menu, then shares row 0 through AppHost.select. Each share is read back as the
 * next activity the screen started.
 */
package com.ixlerel.dev529041.app730842;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Share, on the screen that offers it: the playing track from the options menu and a row's track
 * from its context menu, each as text to send; a web address goes with its track.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final AppHost host = new AppHost();

    /**
     * Robolectric removes the intent it returns from its queue, so each call reads a different
     * share and must follow exactly one share action. It fails unless that intent is a text/plain
     * ACTION_SEND, and returns its text extra.
     */
    private static String shared(Audioplayer_1589044649_9aef0a3d34 screen) {
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharesThePlayingTrackAndARowsTrack() {
        Audioplayer_1589044649_9aef0a3d34 screen = Robolectric.buildActivity(Audioplayer_1589044649_9aef0a3d34.class).setup().get();
        assertTrue(host.await(() -> AppHost.rowCount(screen) == 5));
        PlaylistAdapter rows = (PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
        // Row 2 is kept because its share text must end with its uri.
        AudioItem remote = rows.getItem(2);

        AudioService audio = host.service(AudioService.class);
        AppHost.row(screen, 2).performClick();
        // Waits for the service to report playback before the menu share, so that share has a
        // playing track to report.
        assertTrue(host.await(() -> audio.isPlaying()));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // Expected text is listening_to formatted with the title, then a space and the uri.
        assertEquals(screen.getString(R.string.listening_to, remote.title) + " " + remote.uri, shared(screen));

        AppHost.select(screen, 4, 0);
        // This share carries only row 0's formatted title, with no uri appended.
        assertEquals(screen.getString(R.string.listening_to, rows.getItem(0).title), shared(screen));
    }
}
