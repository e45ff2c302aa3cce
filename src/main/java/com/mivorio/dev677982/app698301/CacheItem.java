package com.mivorio.dev677982.app698301;

/**
 * What the audio cache knows of one track: the file it is kept in, whether that file is kept
 * (pinned), the track's state and its count of plays.
 */
public class CacheItem {

    enum CacheState {
        NONE,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        READY,
        CANCELLED,
        ERROR,
        PLAYING,
        STREAMING,
        PAUSED,
        STOPPED
    }

    private static final CacheItem EMPTY = new CacheItem();

    String fileName = "";
    boolean pinned;
    CacheState state = CacheState.NONE;
    int count;

    static CacheItem empty() {
        return EMPTY;
    }
}
