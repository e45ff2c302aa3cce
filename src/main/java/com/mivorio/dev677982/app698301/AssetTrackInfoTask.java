/*
 * Opens a MediaMetadataRetriever on the asset's byte range, turns it into a TrackInfo with
 * readTags and hands that to the callback. A source the retriever cannot open gives null instead,
 * and the descriptor is closed in both cases.
 */
package com.mivorio.dev677982.app698301;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an audio file among the app's assets.
 */
final class AssetTrackInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoCallback callback;

    AssetTrackInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... descriptors) {
        AssetFileDescriptor descriptor = descriptors[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first descriptor is read; its offset and length limit the retriever to this
            // asset's bytes inside the packed asset file.
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        } catch (RuntimeException e) {
            release(retriever);
            return null;
        } finally {
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return readTags(retriever);
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        // Null arrives here too after a failed open, so the callback must accept it.
        callback.onTrackInfoLoaded(trackInfo);
    }
}
