package com.mivorio.dev677982.app698301;

/**
 * What an audio file's tags tell of it.
 */
public class TrackInfo {
    String artist = "";
    String album = "";
    String year = "";
}
