/*
 * Holds an audio file's artist, album and year tags as plain strings, filled in by
 * RemoteInfoTask.readTags.
 */
package com.ixlerel.dev529041.app730842;

/**
 * Tags read from an audio file.
 */
public class TrackInfo {
    public String artist;
    public String album;
    public String year;
}
