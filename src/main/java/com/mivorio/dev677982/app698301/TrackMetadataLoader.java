package com.mivorio.dev677982.app698301;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's figures from the stats page (7.html) of its server. Runs on the
 * caller's thread, so it is called from a background one.
 */
final class TrackMetadataLoader {
    /**
     * The server has no stats page.
     */
    static final int ERROR_NO_PAGE = -1;
    /**
     * The server could not be reached; asking again later may work.
     */
    static final int ERROR_NETWORK = -2;
    /**
     * The page is not a stats page.
     */
    static final int ERROR_NOT_STATS = -3;

    interface TrackCallback {
        void onMetadataLoaded(TrackMetadata trackMetadata);

        /**
         * Called with the stream's url and one of the ERROR_ codes.
         */
        void onError(String url, int code);
    }

    private TrackMetadataLoader() {
    }

    /**
     * Returns true when the callback got the figures, false when it got an error.
     */
    static boolean load(String streamUrl, TrackCallback callback) {
        String page;
        try {
            URL stream = new URL(streamUrl);
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
                    stream.getPort(), "/7.html").openConnection();
            // Shoutcast servers answer 7.html only to browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    callback.onError(streamUrl, ERROR_NO_PAGE);
                    return false;
                }
                page = new String(StorageUtils.readAll(connection.getInputStream()), "ISO-8859-1");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            callback.onError(streamUrl, ERROR_NETWORK);
            return false;
        }
        TrackMetadata metadata = TrackMetadata.parse(page);
        if (metadata == null) {
            callback.onError(streamUrl, ERROR_NOT_STATS);
            return false;
        }
        callback.onMetadataLoaded(metadata);
        return true;
    }
}
