package com.mivorio.dev677982.app698301;

/**
 * Receives a file's track info on the main thread; null when the file could not be read.
 */
public interface TrackInfoCallback {
    void onTrackInfoLoaded(TrackInfo trackInfo);
}
