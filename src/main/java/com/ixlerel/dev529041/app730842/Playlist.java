/*
 * Holds a screen's tracks, the current index and an optional shuffled play order, and moves
 * between tracks according to the shuffle and repeat modes. PlaylistExpander builds a playlist
 * from parallel resource arrays and fetches M3U playlists over HTTP to stand in for remote
 * entries. PlaylistLoader saves a playlist to a JSON file in app storage and reads it back. Both
 * helpers keep a volatile state, so another thread can cancel them. build and read return null on
 * failure. The play order maps steps to list indexes and is used only while shuffling and while
 * its size equals the track count.
 */
package com.ixlerel.dev529041.app730842;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen's tracks in list order, with the play order used while shuffling, the current track,
 * and the shuffle and repeat modes.
 */
public class Playlist {

    public enum ShuffleMode {
        SEQUENTIAL, SHUFFLE
    }

    public enum RepeatMode {
        OFF, ONE_TRACK, ALL_TRACKS
    }

    /**
     * MANUAL is a user's next; COMPLETED is the end of a track.
     */
    public enum AdvanceReason {
        MANUAL, COMPLETED
    }

    /**
     * AUTOMATIC is the only source; build does not copy it into the playlist.
     */
    public enum PlaylistSource {
        AUTOMATIC
    }

    /**
     * Identifies the playlist across the screen, its manager and the service.
     */
    public String id;
    public String name;
    /**
     * Asset folder of the tracks, when set.
     */
    public String folder;
    public String backgroundAssetFile;
    public String foregroundAssetFile;
    public String coverAssetFile;
    public String artUrl;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Read by PlaylistAdapter to choose the row menu's playback actions. PlaylistLoader neither
     * saves nor restores it, so a read playlist starts as Stopped.
     */
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
    /**
     * When the tracks were gathered; kept when the playlist is saved again.
     */
    long timestamp;

    /**
     * List order. Tracks are added only by PlaylistExpander.build and PlaylistLoader.read.
     */
    private final List<AudioItem> items = new ArrayList<>();
    /**
     * Play order: entry k is the list index played at step k. shuffle replaces it and read fills
     * it. It is ignored whenever its size differs from the track count.
     */
    private List<Integer> order = new ArrayList<>();
    /**
     * -1 means no current track. setCurrentIndex stores any value without checking it, and getItem
     * then returns null for a bad one.
     */
    private int currentIndex = -1;

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        // Indexes out of range, including -1, give null instead of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int indexOf(AudioItem item) {
        return item != null ? indexOfUri(item.uri) : -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // The first match wins, so later copies of a duplicate uri are never found. Every
            // item's uri must be non-null because equals is called on it, and a null argument
            // matches nothing.
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same playlist, possibly with other tracks: both have the same id.
     */
    public boolean matches(Playlist other) {
        // A null id on this side never matches, even when the other id is null too.
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * The same playlist with the same tracks in the same list order.
     */
    public boolean isEqualTo(Playlist other) {
        // Compares list order only, so the play order and the current track may differ.
        return matches(other) && uris().equals(other.uris());
    }

    /**
     * The same tracks played in the same order.
     */
    public boolean hasSameOrder(Playlist other) {
        // Unlike isEqualTo, this does not compare ids, but it requires the play orders to match as
        // well.
        return other != null && uris().equals(other.uris()) && order.equals(other.order);
    }

    private List<String> uris() {
        List<String> uris = new ArrayList<>();
        for (AudioItem item : items) {
            uris.add(item.uri);
        }
        return uris;
    }

    /**
     * Draws a new play order; the list order stays as it is.
     */
    public void shuffle() {
        // Rebuilt from 0 to size-1 every time, so it always fits the current track count. For
        // example, 3 tracks give [0,1,2], which might shuffle to [2,0,1].
        order = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        Collections.shuffle(order);
    }

    private int step(int index) {
        // Maps a list index to its step in play order. With order [2,0,1], index 0 is step 1. A
        // current index of -1 gives step -1, so the step after it is 0.
        return shuffleMode == ShuffleMode.SHUFFLE && order.size() == items.size() ? order.indexOf(index) : index;
    }

    private int indexAt(int step) {
        // The reverse of step: with order [2,0,1], step 0 plays list index 2.
        return shuffleMode == ShuffleMode.SHUFFLE && order.size() == items.size() ? order.get(step) : step;
    }

    /**
     * Moves to the next track in play order. At the end of a track ONE_TRACK stays on it, and past
     * the last track only ALL_TRACKS or a manual next starts over. Returns false when playback ends.
     */
    public boolean advance(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // When one track repeats and that track ends, currentIndex is left as it is, so the same
        // track plays again. A manual next still moves on.
        if (repeatMode == RepeatMode.ONE_TRACK && reason == AdvanceReason.COMPLETED && isValidIndex(currentIndex)) {
            return true;
        }
        // With no current track, step is -1, so sequential play moves to list index 0.
        int next = step(currentIndex) + 1;
        if (next >= items.size()) {
            // With 3 tracks at step 2, next is 3. A track ending under OFF returns false and keeps
            // currentIndex, while ALL_TRACKS or a manual next wraps to step 0.
            if (repeatMode != RepeatMode.ALL_TRACKS && reason == AdvanceReason.COMPLETED) {
                return false;
            }
            next = 0;
        }
        currentIndex = indexAt(next);
        return true;
    }

    /**
     * Moves to the previous track in play order; before the first comes the last.
     */
    public void previous() {
        if (!items.isEmpty()) {
            // With currentIndex at -1, previous becomes -2, which also wraps to the last step.
            int previous = step(currentIndex) - 1;
            currentIndex = indexAt(previous < 0 ? items.size() - 1 : previous);
        }
    }

    /**
     * True when a track_types entry marks a remote playlist, which is expanded at run time.
     */
    public static boolean isExpandable(Context context, int trackTypesRes, int filesRes) {
        Resources resources = context.getResources();
        // The loop stops at the shorter of the two arrays; the files array is read only to set
        // that bound.
        String[] types = resources.getStringArray(trackTypesRes);
        String[] files = resources.getStringArray(filesRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.Type.of(types[i]) == AudioItem.Type.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a playlist from a screen's four parallel arrays. expand fetches the entries that are
     * remote playlists and adds their tracks in their place.
     */
    public static class PlaylistExpander {
        /**
         * Becomes the built playlist's folder.
         */
        public String key;
        public String id;
        public String name;
        public String backgroundAssetFile;
        public String foregroundAssetFile;
        public String coverAssetFile;
        public String artUrl;
        public PlaylistSource source;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;

        private final List<AudioItem> items = new ArrayList<>();
        /**
         * Volatile, so a cancel from another thread is seen by the loops in expand and
         * fetchTracks.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        /**
         * Sets nothing, so id stays null and the built playlist never matches another one.
         */
        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Reads the four arrays and expands them right away on the calling thread, which may mean
         * network requests.
         */
        public PlaylistExpander fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int trackTypesRes) {
            Resources resources = context.getResources();
            return expand(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                    resources.getStringArray(descriptionsRes), resources.getStringArray(trackTypesRes));
        }

        /**
         * Adds a track for each entry. A remote playlist that can't be read fails the expansion,
         * and build then gives null.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            // titles, descriptions and trackTypes are indexed by the same position as files, so
            // each needs at least files.length entries.
            state = PlaylistLoader.LoaderState.RUNNING;
            // Checks for a cancel between entries. A cancelled expansion stops early, its state
            // stays CANCELLED, and build returns null.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                AudioItem.Type type = AudioItem.Type.of(trackTypes[i]);
                if (type == AudioItem.Type.PLAYLIST) {
                    try {
                        // The fetched tracks take the entry's place in list order, so one entry
                        // can add many tracks or none at all.
                        items.addAll(fetchTracks(files[i]));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Tracks already added stay in items, but build returns null in the FAILED
                        // state, so they are never used.
                        state = PlaylistLoader.LoaderState.FAILED;
                        return this;
                    }
                } else {
                    items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
                }
            }
            // Without this check, DONE would overwrite a cancel made during the loop.
            if (!isCancelled()) {
                state = PlaylistLoader.LoaderState.DONE;
            }
            return this;
        }

        /**
         * Reads an M3U playlist. "#EXTINF:seconds,title" names the next entry; -1 seconds marks a
         * live stream. Relative entries are resolved against the playlist's address.
         */
        private List<AudioItem> fetchTracks(String playlistUri) throws IOException {
            List<AudioItem> tracks = new ArrayList<>();
            HttpURLConnection connection = (HttpURLConnection) new URL(playlistUri).openConnection();
            try {
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + playlistUri);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String title = null;
                AudioItem.Type type = AudioItem.Type.FILE;
                // Checks for a cancel after each line; a cancel returns the tracks read so far.
                for (String line; (line = reader.readLine()) != null && !isCancelled(); ) {
                    line = line.trim();
                    // "#EXTINF:" is 8 characters long, so substring(8) starts right after the
                    // colon.
                    if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        String seconds = comma < 0 ? line.substring(8) : line.substring(8, comma);
                        // "#EXTINF:-1,Radio" gives seconds "-1", LIVE_STREAM and the title
                        // "Radio". "#EXTINF:180" has no comma, so it gives FILE and no title.
                        type = seconds.trim().startsWith("-") ? AudioItem.Type.LIVE_STREAM : AudioItem.Type.FILE;
                        title = comma < 0 ? null : line.substring(comma + 1).trim();
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        // A relative entry "b.mp3" in ".../list/x.m3u" becomes ".../list/b.mp3",
                        // while an absolute entry stays as it is.
                        String uri = new URL(new URL(playlistUri), line).toString();
                        // Without an EXTINF title, the entry line itself is used as the title; the
                        // description is always empty.
                        tracks.add(new AudioItem(uri, title != null ? title : line, "", type));
                        // Title and type apply to one entry only and are then reset.
                        title = null;
                        type = AudioItem.Type.FILE;
                    }
                }
            } finally {
                connection.disconnect();
            }
            return tracks;
        }

        public Playlist build() {
            // A builder that never ran expand still builds, giving a playlist with no tracks and
            // currentIndex -1.
            if (state == PlaylistLoader.LoaderState.FAILED || isCancelled()) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.name = name;
            playlist.folder = key;
            playlist.backgroundAssetFile = backgroundAssetFile;
            playlist.foregroundAssetFile = foregroundAssetFile;
            playlist.coverAssetFile = coverAssetFile;
            playlist.artUrl = artUrl;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            // Stamped at build time, then kept through PlaylistLoader's save and read.
            playlist.timestamp = System.currentTimeMillis();
            playlist.items.addAll(items);
            // Play starts at list index 0 even when shuffling, not at the first entry of the play
            // order. Advancing then follows the order from that index's step.
            playlist.currentIndex = items.isEmpty() ? -1 : 0;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }

        public void cancel() {
            // Only sets the flag; expand and fetchTracks check it between entries and between
            // lines.
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }
    }

    /**
     * Saves a playlist as JSON in app storage and reads it back. The saved timestamp is the
     * playlist's, for the manager's max-age check.
     */
    public static class PlaylistLoader {

        public enum LoaderState {
            PENDING, RUNNING, DONE, FAILED, CANCELLED
        }

        /**
         * Public and volatile, so another thread can set it to CANCELLED, and load checks for that
         * between lines.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /**
         * Set by load from the file, or by save from the playlist it wrote.
         */
        public long timestamp;

        private Playlist playlist;
        /**
         * The parsed file that load keeps for read, so read must come after a successful load.
         */
        private JSONObject json;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Throws FileNotFoundException when there is no such file.
         */
        public void load(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            StringBuilder text = new StringBuilder();
            // openFileInput reads the app's private files directory, the same one save writes
            // into.
            try (InputStream in = context.openFileInput(fileName)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                for (String line; (line = reader.readLine()) != null && !isCancelled(); ) {
                    // Line breaks are dropped when the lines are joined, which the JSON parser
                    // does not need.
                    text.append(line);
                }
                if (isCancelled()) {
                    // A cancelled load returns with its state CANCELLED and json left unchanged.
                    return;
                }
                json = new JSONObject(text.toString());
                // A file with no timestamp fails like malformed JSON, marked FAILED and reported
                // as not a playlist.
                timestamp = json.getLong("timestamp");
                state = LoaderState.DONE;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Not a playlist: " + fileName, e);
            }
        }

        /**
         * The playlist that load read.
         */
        public Playlist read(Context context) {
            Playlist result = new Playlist();
            try {
                // On Android, put with a null value leaves the key out, so a field saved as null
                // comes back as null here.
                result.id = json.optString("id", null);
                result.name = json.optString("name", null);
                result.folder = json.optString("folder", null);
                result.backgroundAssetFile = json.optString("backgroundAssetFile", null);
                result.foregroundAssetFile = json.optString("foregroundAssetFile", null);
                result.coverAssetFile = json.optString("coverAssetFile", null);
                result.artUrl = json.optString("artUrl", null);
                // getString throws JSONException when a key is missing, which makes the whole read
                // fail.
                result.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                result.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                result.timestamp = timestamp;
                JSONArray tracks = json.getJSONArray("items");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    AudioItem item = new AudioItem(track.getString("uri"), track.getString("title"),
                            track.getString("description"), AudioItem.Type.valueOf(track.getString("type")));
                    item.artist = track.getString("artist");
                    item.album = track.getString("album");
                    item.year = track.getString("year");
                    result.items.add(item);
                }
                JSONArray order = json.getJSONArray("order");
                for (int i = 0; i < order.length(); i++) {
                    // The saved play order is restored as it was; if its size does not match the
                    // tracks, step and indexAt ignore it.
                    result.order.add(order.getInt(i));
                }
                result.currentIndex = json.getInt("currentIndex");
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                // A failed read marks the loader FAILED and returns null, never a partly filled
                // playlist.
                return null;
            }
            return result;
        }

        /**
         * Writes to a temporary file first, so a failed save leaves the old file in place.
         */
        public void save(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            try {
                JSONObject out = new JSONObject();
                // These keys must match the ones read uses.
                out.put("id", playlist.id);
                out.put("name", playlist.name);
                out.put("folder", playlist.folder);
                out.put("backgroundAssetFile", playlist.backgroundAssetFile);
                out.put("foregroundAssetFile", playlist.foregroundAssetFile);
                out.put("coverAssetFile", playlist.coverAssetFile);
                out.put("artUrl", playlist.artUrl);
                out.put("shuffleMode", playlist.shuffleMode.name());
                out.put("repeatMode", playlist.repeatMode.name());
                out.put("timestamp", playlist.timestamp);
                out.put("currentIndex", playlist.currentIndex);
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("type", item.type.name())
                            .put("artist", item.artist).put("album", item.album).put("year", item.year));
                }
                out.put("items", tracks);
                // Stored as an array of list indexes, which read turns back into integers.
                out.put("order", new JSONArray(playlist.order));
                // The same directory that openFileInput reads, so load finds the file under the
                // same name.
                File file = new File(context.getFilesDir(), fileName);
                File temporary = new File(file.getPath() + ".tmp");
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(temporary), "UTF-8")) {
                    writer.write(out.toString());
                }
                // fileName is replaced only after the whole text has been written and the
                // temporary file closed.
                if (!temporary.renameTo(file)) {
                    throw new IOException("Unable to write " + file);
                }
                // Mirrors the saved value, so after a save the loader reports the same timestamp
                // that load would.
                timestamp = playlist.timestamp;
                state = LoaderState.DONE;
            } catch (JSONException | IOException e) {
                state = LoaderState.FAILED;
                // JSON errors are wrapped, so callers only need to handle IOException.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean isFailed() {
            return state == LoaderState.FAILED;
        }
    }
}
