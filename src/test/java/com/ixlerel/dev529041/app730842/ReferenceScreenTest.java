/*
 * Drives the Audioplayer_1589215703_4bdd973df7 screen end to end under Robolectric. It covers the
 * title and rows, the transport buttons and the AudioService they control, and shuffle and repeat
 * kept across a restart. It also covers saved-playlist freshness and refresh, setting a track as a
 * ringtone through the write-settings and storage permissions, and the info dialog for files,
 * remote files and live streams. Each test gets a fresh AppHost, whose open takes the row count
 * the screen should end up showing. Several tests rewrite the saved playlist between leave and the
 * next open, so the order open, leave, edit, open matters.
 */
package com.ixlerel.dev529041.app730842;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReferenceScreenTest {
    private final AppHost host = new AppHost();

    /**
     * Reads a TextView's text by id under any root, whether the activity's decor view or a
     * dialog's scroll view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds the options menu the way the framework does, create then prepare, so any checked
     * state applied while preparing shows in the returned menu.
     */
    private static Menu optionsMenu(Audioplayer_1589215703_4bdd973df7 screen) {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Waits until the newest dialog is a showing AlertDialog, since the info dialog can appear
     * only after a background lookup. It then returns the scroll view that every info field lives
     * under.
     */
    private View infoDialog() {
        assertTrue(host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
    }

    @Test
    public void opensWithItsTitleAndTheExpandedRows() {
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);
        assertEquals("Audio Player 37", screen.getTitle().toString());
        PlaylistAdapter adapter = (PlaylistAdapter) screen.recyclerView.getAdapter();
        assertEquals("Morning tone", adapter.getItem(0).title);
        assertEquals("Live radio", adapter.getItem(4).title);

        // The home button must lead back to MainActivity.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transportDrivesTheServiceAndFollowsItsBroadcasts() {
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);
        AudioService audio = host.service(AudioService.class);
        View play = screen.findViewById(R.id.play);
        View pause = screen.findViewById(R.id.pause);

        // Clicking row 1 starts "Evening tone", whose total time shows as 0:02, and swaps the
        // pause button in for play.
        AppHost.row(screen, 1).performClick();
        assertTrue(host.await(audio::isPlaying));
        assertEquals("Evening tone", text(screen.getWindow().getDecorView(), R.id.track_title));
        assertEquals("0:02", text(screen.getWindow().getDecorView(), R.id.time_total));
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.GONE, play.getVisibility());

        pause.performClick();
        assertTrue(host.await(audio::isPaused));
        assertEquals(View.VISIBLE, play.getVisibility());

        // Next and previous step from row 1 to row 2 and back, each time waiting until the service
        // plays the new item.
        screen.findViewById(R.id.next).performClick();
        assertTrue(host.await(() -> audio.isPlaying() && audio.getCurrentItem().title.equals("Remote tone")));
        screen.findViewById(R.id.prev).performClick();
        assertTrue(host.await(() -> audio.isPlaying() && audio.getCurrentItem().title.equals("Evening tone")));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Fires the seek listener as a user drag to 1500 ms, and run lets the service apply it.
        // The position then reads 1500, and the current time shows 0:01, so seconds are cut off
        // rather than rounded.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.run();
        assertEquals(1500, audio.getCurrentPosition());
        assertEquals("0:01", text(screen.getWindow().getDecorView(), R.id.time_current));

        // From 1.5 s into a 2 s track, one more second of main-looper time lets the track
        // complete. Playback then moves on to "Remote tone", which the service plays as a stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.await(() -> audio.isPlaying() && audio.getCurrentItem().title.equals("Remote tone")));
        assertTrue(audio.isStreaming());

        // Stopping from the menu clears the track title and brings the play button back.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
        assertTrue(host.await(audio::isStopped));
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.track_title));
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void aPlayRequestForAPlaylistNotLoadedYetPlaysItOnceExpanded() {
        // The play intent names the playlist by the screen's class name before that screen has
        // ever been opened. Opening the screen expands the five rows, and the waiting request then
        // plays from the first item.
        AudioService audio = host.service(AudioService.class);
        audio.onStartCommand(new Intent(audio.getPlayAction())
                .putExtra("com.ixlerel.dev529041.app730842.extra.PLAYLIST_ID", Audioplayer_1589215703_4bdd973df7.class.getName()), 0, 1);
        host.open(5);
        assertTrue(host.await(() -> audio.isPlaying() && audio.getPlaylist().size() == 5));
        assertEquals("Morning tone", audio.getCurrentItem().title);
    }

    @Test
    public void shuffleAndRepeatAreKeptAcrossARestart() {
        // Shuffle is turned on, then repeat is set to one track by the indicator and to all tracks
        // from the menu. After leave and a new open, the menu must show both saved choices
        // checked.
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);
        screen.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.indicator_repeat).performClick();
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_all));
        host.leave();

        Menu menu = optionsMenu(host.open(5));
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
    }

    @Test
    public void savedPlaylistIsLoadedAndAStaleOrRefreshedOneIsExpandedAgain() throws Exception {
        // Opening and leaving once makes sure a saved playlist exists before it is replaced with a
        // single edited track.
        host.open(5);
        host.leave();
        JSONArray edited = new JSONArray().put(AppHost.track("track1.wav", "Saved tone", "FILE"));
        // With a second argument of 1 the edited list is loaded as saved and shows one row, while
        // with 25 it is treated as stale and the screen expands its five rows again.
        host.editSavedPlaylist(edited, 1);
        Audioplayer_1589215703_4bdd973df7 screen = host.open(1);
        assertEquals("Saved tone", ((PlaylistAdapter) screen.recyclerView.getAdapter()).getItem(0).title);
        host.leave();

        host.editSavedPlaylist(edited, 25);
        host.open(5);
        host.leave();

        host.editSavedPlaylist(edited, 1);
        screen = host.open(1);
        // Refresh on a screen showing the saved one-row list re-expands it to five rows, and the
        // manager status then settles on SAVED.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // The screen variable is reassigned above, so the lambdas need this copy that is never
        // reassigned.
        Audioplayer_1589215703_4bdd973df7 refreshed = screen;
        assertTrue(host.await(() -> AppHost.rowCount(refreshed) == 5));
        assertTrue(host.await(() -> Audioplayer_1589215703_4bdd973df7_PlaylistManager.getStatus(refreshed) == PlaylistStatus.SAVED));
    }

    @Test
    public void setsARingtoneThroughBothPermissions() {
        AppOpsManager ops = (AppOpsManager) host.app.getSystemService(AppOpsManager.class);
        // Write-settings starts out denied, so confirming first sends the user to the system's
        // manage-write-settings screen.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // the first sound MediaStore takes
        Uri sound = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        // The stream registered for the MediaStore uri collects the bytes the screen copies, so
        // their count can be checked at the end.
        ByteArrayOutputStream copied = new ByteArrayOutputStream();
        shadowOf(host.app.getContentResolver()).registerOutputStream(sound, copied);
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);

        // Selection 1 on row 0 is the ringtone action, as the ringtone toast in the refusal test
        // shows.
        AppHost.select(screen, 1, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        // Write-settings is allowed before the result with request code 50 arrives. The screen
        // then asks for storage, and granting it under request code 1 lets the copy and the
        // ringtone change go ahead.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        screen.onActivityResult(50, 0, null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The default ringtone must end up as the MediaStore uri, and 8044 bytes must reach the
        // registered stream.
        assertTrue(host.await(() -> sound.equals(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE))));
        assertEquals(8044, copied.size());
    }

    @Test
    public void refusesALiveStreamMissingStorageAndARingtoneWithoutRadio() {
        // Storage is granted up front, so each refusal below comes from its own check. These are a
        // live stream chosen as alarm sound (selection 3, row 4), a device without a phone radio
        // for a ringtone, and removed external storage for a notification sound. After the last
        // one no notification default is set.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);

        AppHost.select(screen, 3, 4);
        assertEquals("A live stream can't be set as alarm sound", ShadowToast.getTextOfLatestToast());

        shadowOf((TelephonyManager) host.app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        AppHost.select(screen, 1, 0);
        assertEquals("This device has no phone radio for a ringtone", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AppHost.select(screen, 2, 0);
        assertEquals("Without external storage no notification sound can be set", ShadowToast.getTextOfLatestToast());
        host.run();
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void liveStreamInfoShowsTheServersListeners() throws Exception {
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);
        // Reading one byte keeps a listener connected to the stream while the info is looked up,
        // which the info reports as 1 of 1. Closing the stream at the end releases it.
        URLConnection listener = new URL("http://localhost:8765/stream").openConnection();
        listener.getInputStream().read();

        // For the live stream row, the title text joins the item title and the stream's current
        // song title.
        AppHost.select(screen, 6, 4);
        View info = infoDialog();
        assertEquals("Live radio\n\nLive tone 330 Hz", text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).contains("Listeners: 1 of 1"));
        listener.getInputStream().close();
    }

    @Test
    public void fileInfoShowsTheTagsOfAnAssetAndOfARemoteFile() {
        // The transform keys every asset descriptor as "asset", so the artist registered for that
        // key is what the retriever returns for bundled files. The remote file is keyed by its
        // URL.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
        ShadowMediaMetadataRetriever.addMetadata("http://localhost:8765/track.wav", MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        Audioplayer_1589215703_4bdd973df7 screen = host.open(5);

        AppHost.select(screen, 6, 0);
        View info = infoDialog();
        assertEquals("Morning tone", text(info, R.id.title_text));
        assertEquals("Tone Maker", text(info, R.id.artist_text));
        // Robolectric prepares a managed dialog only when it creates it
        screen.removeDialog(2);

        // The remote lookup runs in the background, so the test waits for trackYear before it
        // reads the dialog.
        AppHost.select(screen, 6, 2);
        assertTrue(host.await(() -> "2020".equals(screen.trackYear)));
        assertEquals("2020", text(infoDialog(), R.id.year_text));
    }

    @Test
    public void anUnreadableAssetAndAMissingItemTakeTheirOwnPaths() throws Exception {
        host.open(5);
        host.leave();
        // The only saved item points at a file that is not bundled. Its info dialog still opens
        // with the title but hides the artist field.
        host.editSavedPlaylist(new JSONArray().put(AppHost.track("missing.wav", "Lost tone", "FILE")), 1);
        Audioplayer_1589215703_4bdd973df7 screen = host.open(1);

        AppHost.select(screen, 6, 0);
        View info = infoDialog();
        assertEquals("Lost tone", text(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        // Showing dialog 3 directly, without a lookup started by a selection, must end in the
        // failure toast.
        screen.showDialog(3);
        assertTrue(host.await(() -> "Unable to get the track info".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aStreamWhoseLookupFailedIsNotAskedAgain() throws Exception {
        host.open(5);
        host.leave();
        // A live stream whose lookup fails: the first info request starts a task, records the URL
        // in lastBadHtml and still shows the dialog with the title. The second request starts no
        // task, because the URL is already recorded.
        host.editSavedPlaylist(new JSONArray().put(AppHost.track("http://localhost:8766/stream", "Silent radio", "LIVE_STREAM")), 1);
        Audioplayer_1589215703_4bdd973df7 screen = host.open(1);

        AppHost.select(screen, 6, 0);
        assertNotNull(screen.pendingTask);
        assertEquals("Silent radio", text(infoDialog(), R.id.title_text));
        assertEquals("http://localhost:8766/stream", screen.lastBadHtml);
        ShadowDialog.getLatestDialog().dismiss();

        AppHost.select(screen, 6, 0);
        assertNull(screen.pendingTask);
        assertEquals("Silent radio", text(infoDialog(), R.id.title_text));
    }

    @Test
    public void trackInfoAndListPositionSurviveARotation() throws Exception {
        host.open(5);
        // Forty rows make the list scroll, so the position check after the turn means something.
        JSONArray many = new JSONArray();
        for (int i = 0; i < 40; i++) {
            many.put(AppHost.track("track1.wav", "Tone " + i, "FILE"));
        }
        host.leave();
        host.editSavedPlaylist(many, 1);
        Audioplayer_1589215703_4bdd973df7 screen = host.open(40);
        ((LinearLayoutManager) screen.recyclerView.getLayoutManager()).scrollToPositionWithOffset(20, 0);
        // run lets the scroll to row 20 take effect before that row is selected.
        host.run();
        AppHost.select(screen, 6, 20);
        assertEquals("Tone 20", text(infoDialog(), R.id.title_text));

        // After recreate the rows reload, the info dialog comes back showing "Tone 20", and row 20
        // is still the first one visible.
        host.controller.recreate();
        Audioplayer_1589215703_4bdd973df7 rotated = host.controller.get();
        assertTrue(host.await(() -> AppHost.rowCount(rotated) == 40));
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored.isShowing());
        assertEquals("Tone 20", text(restored.findViewById(R.id.scrollview), R.id.title_text));
        assertEquals(20, ((LinearLayoutManager) rotated.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
