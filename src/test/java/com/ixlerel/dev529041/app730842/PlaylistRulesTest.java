/*
 * Checks the playlist rules directly, with no screen involved. A three-track list built by the
 * expander is saved and read back, and it is aged against a max age through the playlist manager
 * service. It is also stepped through under each repeat and shuffle mode, and a Shoutcast
 * statistics body is parsed. Each test builds its own list through the helper so modes never carry
 * over, and the two saving paths write under separate file names in the shared application
 * storage.
 */
package com.ixlerel.dev529041.app730842;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    /**
     * Builds the fixture every test uses: a local file, a remote file and a live stream, in that
     * order. The third item's type string is what makes it a live stream, as the read-back test
     * confirms through isLiveStream. The modes are set on the expander before expand so the built
     * list carries them.
     */
    private static Playlist playlist(Playlist.ShuffleMode shuffle, Playlist.RepeatMode repeat) {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("list", "Tones");
        expander.shuffleMode = shuffle;
        expander.repeatMode = repeat;
        return expander.expand(new String[]{"a.wav", "http://host/b.wav", "http://host/live"},
                new String[]{"A", "B", "Live"}, new String[]{"", "", ""}, new String[]{"", "", "live_stream"}).build();
    }

    @Test
    public void savedPlaylistReadsBackWithItsOrderModesAndTimestamp() throws Exception {
        // Index 2 is the live stream, so restoring it also proves the item type survives the round
        // trip.
        Playlist saved = playlist(Playlist.ShuffleMode.SHUFFLE, Playlist.RepeatMode.ALL_TRACKS);
        saved.setCurrentIndex(2);
        // One loader wraps the playlist to save it, and a fresh loader reads it, so nothing passes
        // between them but the file.
        new Playlist.PlaylistLoader(saved).save(RuntimeEnvironment.getApplication(), "list.json");

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(RuntimeEnvironment.getApplication(), "list.json");
        Playlist read = loader.read(RuntimeEnvironment.getApplication());
        // The reading loader carries the saved timestamp itself, and it must match to the
        // millisecond.
        assertEquals(saved.timestamp, loader.timestamp);
        // Contents and order are compared by separate methods, so both have to survive the save.
        assertTrue(read.isEqualTo(saved));
        assertTrue(read.hasSameOrder(saved));
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, read.repeatMode);
        assertEquals(2, read.getCurrentIndex());
        assertTrue(read.getItem(2).type.isLiveStream());
    }

    /**
     * Saves a sequential list whose timestamp lies ageMillis in the past, then runs the manager's
     * load intent with the given max age and returns the status the manager reports. A negative
     * age puts the timestamp in the future. The extra key is spelled out in full, so it must stay
     * equal to the key the manager reads.
     */
    private PlaylistStatus load(long ageMillis, long maxAgeMillis) throws Exception {
        Playlist saved = playlist(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
        saved.timestamp = System.currentTimeMillis() - ageMillis;
        new Playlist.PlaylistLoader(saved).save(RuntimeEnvironment.getApplication(), "age.json");
        Audioplayer_1589215703_4bdd973df7_PlaylistManager manager =
                Robolectric.buildService(Audioplayer_1589215703_4bdd973df7_PlaylistManager.class).create().get();
        Intent intent = Audioplayer_1589215703_4bdd973df7_PlaylistManager.createLoadIntent(manager, "age.json");
        intent.putExtra("com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        // Calling onHandleIntent directly runs the load on the test thread, so the status is ready
        // as soon as it returns.
        manager.onHandleIntent(intent);
        return Audioplayer_1589215703_4bdd973df7_PlaylistManager.getStatus(manager);
    }

    @Test
    public void maxAgeMakesOldAndFuturePlaylistsStaleUnlessItIsZero() throws Exception {
        // With a one-day max age of 86400000 ms, a list 1 s old is FRESH and one a day plus 1 s
        // old is STALE. A list 60 s in the future is also STALE. A max age of 0 keeps even a
        // ten-day-old list FRESH, so zero means no limit.
        assertEquals(PlaylistStatus.FRESH, load(1000, 86400000L));
        assertEquals(PlaylistStatus.STALE, load(86400000L + 1000, 86400000L));
        assertEquals(PlaylistStatus.STALE, load(-60000, 86400000L));
        assertEquals(PlaylistStatus.FRESH, load(10 * 86400000L, 0));
    }

    @Test
    public void repeatDecidesWhatFollowsTheLastTrack() {
        // With repeat off, completing the last track at index 2 makes advance report false, while
        // a manual next still wraps to 0 and previous from 0 wraps back to 2.
        Playlist off = playlist(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
        off.setCurrentIndex(2);
        assertFalse(off.advance(Playlist.AdvanceReason.COMPLETED));
        assertTrue(off.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, off.getCurrentIndex());
        off.previous();
        assertEquals(2, off.getCurrentIndex());

        // ONE_TRACK repeats index 0 when a track completes, but a manual next still moves on to
        // index 1.
        Playlist one = playlist(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.ONE_TRACK);
        assertTrue(one.advance(Playlist.AdvanceReason.COMPLETED));
        assertEquals(0, one.getCurrentIndex());
        one.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(1, one.getCurrentIndex());

        // ALL_TRACKS wraps from the last index, 2, back to 0 when that track completes.
        Playlist all = playlist(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(2);
        assertTrue(all.advance(Playlist.AdvanceReason.COMPLETED));
        assertEquals(0, all.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceInItsOwnOrder() {
        // Three completed advances over three tracks under repeat-all must land on three distinct
        // indices, so shuffling plays a permutation rather than random picks. The indices stay
        // positions in the unshuffled list.
        Playlist shuffled = playlist(Playlist.ShuffleMode.SHUFFLE, Playlist.RepeatMode.ALL_TRACKS);
        Set<Integer> played = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            shuffled.advance(Playlist.AdvanceReason.COMPLETED);
            played.add(shuffled.getCurrentIndex());
        }
        assertEquals(3, played.size());
        // the list keeps its order
        assertEquals("A", shuffled.getItem(0).title);
    }

    @Test
    public void shoutcastStatisticsParseOrAreRefused() {
        // The body holds comma-separated fields in the order current listeners, status, peak, max,
        // unique, bitrate and song title. The title takes the rest of the line, so commas inside
        // it survive.
        TrackResult result = TrackResult.parse("<html><body>3,1,7,32,5,64,Song, with a comma</body></html>");
        assertEquals(3, result.currentListeners);
        assertEquals(1, result.status);
        assertEquals(7, result.peakListeners);
        assertEquals(32, result.maxListeners);
        assertEquals(5, result.uniqueListeners);
        assertEquals(64, result.bitrate);
        assertEquals("Song, with a comma", result.getSongTitle());

        // A body without numeric fields, or a bare line with a non-numeric field and only six
        // fields, parses to null rather than to a partial result.
        assertNull(TrackResult.parse("<html><body>Not audio</body></html>"));
        assertNull(TrackResult.parse("1,2,three,4,5,6"));
        // empty() hands back one shared instance, so callers can compare against it by identity.
        assertSame(TrackResult.empty(), TrackResult.empty());
    }
}
