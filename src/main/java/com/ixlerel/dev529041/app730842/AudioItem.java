/*
 * Holds one track's uri, display text and Type, and travels between components as a Parcelable.
 * The form of the uri decides how the track is played. An http or https address is remote and
 * cacheable, a path starting with / is a file, and anything else is an asset. Two items are the
 * same track when their uris match.
 */
package com.ixlerel.dev529041.app730842;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its uri is an asset path, a file path or a web address.
 */
public class AudioItem implements Parcelable {

    /**
     * What a track_types entry makes of a track: an empty entry is a file, "live_stream" a live
     * stream and "playlist" a remote playlist that expands into its tracks.
     */
    public enum Type {
        FILE, LIVE_STREAM, PLAYLIST;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }

        static Type of(String token) {
            // Example: "live_stream" becomes LIVE_STREAM; an unknown token makes valueOf throw
            // IllegalArgumentException.
            return token == null || token.length() == 0 ? FILE : valueOf(token.toUpperCase());
        }
    }

    /**
     * One shared instance: a change to its fields is seen by every caller of empty().
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", Type.FILE);

    public String title;
    public String artist = "";
    public String album = "";
    public String year = "";
    public String description;
    public String uri;
    public Type type;

    public AudioItem(String uri, String title, String description, Type type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        // Example: "tracks/a.mp3" is an asset, while "/sdcard/a.mp3" is a file.
        return !isRemote() && !uri.startsWith("/");
    }

    /**
     * True for a web address, which is shown and shared with the track.
     */
    public boolean isRemote() {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    /**
     * True when the track can be downloaded to the offline cache.
     */
    public boolean isCacheable() {
        return isRemote();
    }

    public boolean isSameAs(AudioItem other) {
        // Only the uris are compared, so two items with different titles can still be the same
        // track.
        return other != null && uri.equals(other.uri);
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        // A null first argument gives false, even when b is null too.
        return a != null && a.isSameAs(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // createFromParcel reads the strings back in this exact order, so the two must change
        // together.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, which matches the write order of uri, title,
            // description and type.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), Type.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
