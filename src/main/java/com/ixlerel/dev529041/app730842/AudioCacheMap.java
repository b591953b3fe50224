/*
 * Keeps per-uri download records in an access-ordered LinkedHashMap. Every get or put moves an
 * entry to the end, and removeEldestEntry evicts from the front once the size exceeds capacity,
 * deleting the evicted file. Setters create an entry on first use, and stateListener hears each
 * state change. The public methods lock on the map itself. load and save move the map to and from
 * a JSON array in the app's private files, and they poll a CacheTask so that a cancel can stop
 * them part way.
 */
package com.ixlerel.dev529041.app730842;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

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
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The offline cache: a CacheItem per track uri, at most capacity of them. The least recently used
 * entry goes first, and its file with it. Saved as JSON in app storage.
 */
public class AudioCacheMap {

    /**
     * Called after an evicted entry's file was deleted, with the entry's uri, its path and whether
     * the delete succeeded.
     */
    public interface DeleteCallback {
        void onDelete(String fromUri, String toPath, boolean result);
    }

    /**
     * Stands for no cache.
     */
    public static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap(0, null);

    public CacheLoader.StatusListener stateListener;
    public DeleteCallback deleteCallback;

    private final int capacity;
    /**
     * The third argument true orders iteration by access, which is what makes the eldest entry the
     * least recently used one.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            // Example: with capacity 2 holding a then b, putting c makes the size 3, so a is
            // dropped; had a been read before that, b would be the one dropped.
            if (size() <= capacity) {
                return false;
            }
            String path = eldest.getValue().fileName;
            // An entry with an empty path, or whose file is already gone, is dropped without
            // deleting anything or calling the callback.
            if (path.length() > 0 && new File(path).exists()) {
                boolean deleted = new File(path).delete();
                if (deleteCallback != null) {
                    deleteCallback.onDelete(eldest.getKey(), path, deleted);
                }
            }
            return true;
        }
    };

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(int capacity, DeleteCallback deleteCallback) {
        this.capacity = capacity;
        this.deleteCallback = deleteCallback;
    }

    /**
     * Creates a blank entry on first use; because the map is access ordered, this put can evict
     * the least recently used entry.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    public synchronized CacheItem getItem(String uri) {
        // get counts as an access, so even a lookup moves the entry to the most recent end.
        return items.get(uri);
    }

    public synchronized boolean hasItem(String uri) {
        // containsKey leaves the access order unchanged.
        return items.containsKey(uri);
    }

    /**
     * True when the entry keeps a downloaded file.
     */
    public synchronized boolean isStored(String uri) {
        CacheItem item = items.get(uri);
        // Both the cached flag and a nonempty path are needed; the file itself is not checked
        // here.
        return item != null && item.cached && item.fileName.length() > 0;
    }

    /**
     * The entry's file path, or "" when there is none.
     */
    public synchronized String getItemPath(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.fileName : "";
    }

    public synchronized void setItemPath(String uri, String path) {
        entry(uri).fileName = path;
    }

    /**
     * A path in the cache directory that no file and no entry uses yet, named after the uri.
     */
    public synchronized String getNewItemPath(String uri) {
        // Example: a uri ending in /my song.mp3 gives my_song.mp3; if that file exists or another
        // entry uses it, 1_my_song.mp3 is tried, then 2_my_song.mp3, and so on. No last segment
        // gives "track".
        String name = Uri.parse(uri).getLastPathSegment();
        name = name != null ? name.replaceAll("[^A-Za-z0-9._-]", "_") : "track";
        File file = new File(getCacheDirectory(), name);
        for (int i = 1; file.exists() || isPathInUse(file.getPath()); i++) {
            file = new File(getCacheDirectory(), i + "_" + name);
        }
        return file.getPath();
    }

    /**
     * Its only caller, getNewItemPath, already holds the map lock.
     */
    private boolean isPathInUse(String path) {
        for (CacheItem item : items.values()) {
            if (item.fileName.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * What to play for a uri: its kept file while that exists, else the uri.
     */
    public synchronized String getItemUri(String uri) {
        // A stored entry whose file has since vanished falls back to the uri, so playback streams
        // the track instead.
        return isStored(uri) && new File(getItemPath(uri)).exists() ? getItemPath(uri) : uri;
    }

    public String getCacheDirectory() {
        // The path is rebuilt on each call under external storage, in a folder named after this
        // class's package; nothing here creates the folder.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/cache/audio").getPath();
    }

    public synchronized CacheItem.CacheState getItemStatus(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    public synchronized void setItemStatus(String uri, CacheItem.CacheState state) {
        // The listener runs while the map lock is held.
        entry(uri).state = state;
        if (stateListener != null) {
            stateListener.onStatusChanged(uri, state);
        }
    }

    public synchronized void setItemStatusWithCode(String uri, int code, CacheItem.CacheState state) {
        // The code is stored before the state changes, so the listener can already read it.
        entry(uri).code = code;
        setItemStatus(uri, state);
    }

    public synchronized void setItemFlag(String uri, boolean cached) {
        entry(uri).cached = cached;
    }

    public synchronized void setItemInt(String uri, int position) {
        entry(uri).position = position;
    }

    /**
     * Copies the other map's entries into this one; they replace entries for the same uri.
     */
    public void mergeFrom(AudioCacheMap other) {
        // Both locks are held, so neither map changes during the copy. Copied entries become the
        // most recent here, and past capacity the older ones are evicted along with their files.
        synchronized (other) {
            synchronized (this) {
                items.putAll(other.items);
            }
        }
    }

    /**
     * Adds the entries saved in an app file. Throws FileNotFoundException when there is none.
     */
    public void load(Context context, String fileName, CacheTask task) throws IOException {
        StringBuilder text = new StringBuilder();
        try (InputStream in = context.openFileInput(fileName)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            // Lines are joined without separators; a cancel stops reading after the current line.
            for (String line; (line = reader.readLine()) != null && !task.isCancelled(); ) {
                text.append(line);
            }
        }
        // A load cancelled while reading returns before parsing and leaves the map unchanged.
        if (task.isCancelled()) {
            return;
        }
        try {
            JSONArray saved = new JSONArray(text.toString());
            // A cancel during parsing keeps the entries already added.
            for (int i = 0; i < saved.length() && !task.isCancelled(); i++) {
                JSONObject entry = saved.getJSONObject(i);
                CacheItem item = new CacheItem();
                // An unknown state name makes valueOf throw IllegalArgumentException, which is
                // reported as an IOException like malformed JSON.
                item.state = CacheItem.CacheState.valueOf(entry.getString("state"));
                item.cached = entry.getBoolean("cached");
                item.fileName = entry.getString("fileName");
                item.position = entry.getInt("position");
                item.code = entry.getInt("code");
                synchronized (this) {
                    // Entries are put one by one, so loading into a map near capacity can evict
                    // entries, including earlier loaded ones, and delete their files.
                    items.put(entry.getString("uri"), item);
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Not an audio cache: " + fileName, e);
        }
    }

    /**
     * Writes the entries to an app file. A cancelled save leaves the old file as it was.
     */
    public void save(Context context, String fileName, CacheTask task) throws IOException {
        JSONArray saved = new JSONArray();
        try {
            // The lock is held only while the entries are copied into JSON, not during the file
            // write.
            synchronized (this) {
                for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                    CacheItem item = entry.getValue();
                    saved.put(new JSONObject().put("uri", entry.getKey()).put("state", item.state.name())
                            .put("cached", item.cached).put("fileName", item.fileName)
                            .put("position", item.position).put("code", item.code));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        File file = new File(context.getFilesDir(), fileName);
        File temporary = new File(file.getPath() + ".tmp");
        // Writing to a .tmp file and then renaming it means a failed or cancelled save never
        // leaves a half-written file under the real name.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temporary), "UTF-8")) {
            writer.write(saved.toString());
        }
        if (task.isCancelled()) {
            temporary.delete();
        } else if (!temporary.renameTo(file)) {
            throw new IOException("Unable to write " + file);
        }
    }
}
