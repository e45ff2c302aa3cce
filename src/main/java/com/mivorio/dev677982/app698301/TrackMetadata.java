package com.mivorio.dev677982.app698301;

/**
 * A live stream's figures, as its server's stats page (shoutcast's 7.html) gives them.
 */
public class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadata();

    int currentListeners;
    int online;
    int peakListeners;
    int maxListeners;
    int totalListeners;
    int bitrate;
    private String currentSong = "";

    /**
     * The instance that stands for "no figures".
     */
    static TrackMetadata empty() {
        return EMPTY;
    }

    String getCurrentSong() {
        return currentSong;
    }

    /**
     * Reads a 7.html page: "current listeners,status,peak,max,unique listeners,bitrate,song" in
     * its body. Returns null for a page that is not of that form.
     */
    static TrackMetadata parse(String page) {
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        TrackMetadata metadata = new TrackMetadata();
        try {
            metadata.currentListeners = Integer.parseInt(fields[0].trim());
            metadata.online = Integer.parseInt(fields[1].trim());
            metadata.peakListeners = Integer.parseInt(fields[2].trim());
            metadata.maxListeners = Integer.parseInt(fields[3].trim());
            metadata.totalListeners = Integer.parseInt(fields[4].trim());
            metadata.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        metadata.currentSong = fields[6].trim();
        return metadata;
    }
}
