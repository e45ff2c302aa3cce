package com.mivorio.dev677982.app698301;

/**
 * Finds a live stream's figures. Completes with TrackMetadata.empty() when the server gives no
 * stats page, and with null when it cannot be reached.
 */
final class MetadataTask extends TrackInfoTask<String, TrackMetadata> {
    private final OnLoadedReceiver receiver;

    MetadataTask(OnLoadedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected TrackMetadata doInBackground(String... urls) {
        final TrackMetadata[] result = new TrackMetadata[1];
        TrackMetadataLoader.load(urls[0], new TrackMetadataLoader.TrackCallback() {
            @Override
            public void onMetadataLoaded(TrackMetadata trackMetadata) {
                result[0] = trackMetadata;
            }

            @Override
            public void onError(String url, int code) {
                result[0] = code == TrackMetadataLoader.ERROR_NETWORK ? null : TrackMetadata.empty();
            }
        });
        return result[0];
    }

    @Override
    protected void onPostExecute(TrackMetadata trackMetadata) {
        receiver.onComplete(trackMetadata);
    }
}
