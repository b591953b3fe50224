/*
 * Parses a stream server's comma-separated statistics into listener counts, status, bitrate and an
 * optional song title. It also supplies one shared empty instance for when there are no
 * statistics.
 */
package com.ixlerel.dev529041.app730842;

/**
 * A live stream's statistics as a Shoutcast server gives them on its /7.html page:
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title".
 */
public class TrackResult {
    /**
     * Its fields keep their defaults, 0 and an empty title.
     */
    private static final TrackResult EMPTY = new TrackResult();

    public int currentListeners;
    public int status;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    private String songTitle = "";

    /**
     * The one result that stands for no statistics; compare by reference.
     */
    public static TrackResult empty() {
        return EMPTY;
    }

    public String getSongTitle() {
        return songTitle;
    }

    /**
     * Reads the page's text between its tags, or gives null when it is not such statistics.
     */
    static TrackResult parse(String page) {
        // Tags are stripped first, and the split stops at seven fields so that commas inside the
        // title stay: "3,1,10,32,5,128,A, B" gives the title "A, B".
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // Six numbers are required: with exactly six fields the title stays empty, and any
        // non-number among them gives null.
        if (fields.length < 6) {
            return null;
        }
        TrackResult result = new TrackResult();
        try {
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.status = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.uniqueListeners = Integer.parseInt(fields[4].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        if (fields.length == 7) {
            result.songTitle = fields[6].trim();
        }
        return result;
    }
}
