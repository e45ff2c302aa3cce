package com.mivorio.dev677982.app698301;

/**
 * Receives the figures a track-info task found, on the main thread. A file has none, so its
 * info completes with TrackMetadata.empty().
 */
public abstract class OnLoadedReceiver implements TrackInfoCallback {

    public abstract void onComplete(TrackMetadata trackMetadata);

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        onComplete(TrackMetadata.empty());
    }
}
