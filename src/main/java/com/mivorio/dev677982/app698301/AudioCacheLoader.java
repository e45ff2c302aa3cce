/*
 * Handles each request on the IntentService worker, one at a time. It reads the named file into a
 * map sized by AudioCacheService.getDefaultCacheSize, publishes that map under the same name, and
 * reports the outcome only by local broadcast, with the name and merge flag echoed.
 */
package com.mivorio.dev677982.app698301;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an audio cache file, publishes its map under the file's name
 * (AudioCacheService.putCache), and broadcasts LOADED, FILE_NOT_FOUND or ERROR with the name and
 * the MERGE_AND_DELETE flag it was asked with.
 */
public class AudioCacheLoader extends IntentService {
    static final String LOADED = "com.mivorio.dev677982.app698301.AudioCacheLoader.broadcast.LOADED";
    static final String FILE_NOT_FOUND = "com.mivorio.dev677982.app698301.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    static final String ERROR = "com.mivorio.dev677982.app698301.AudioCacheLoader.broadcast.ERROR";
    static final String EXTRA_MERGE_AND_DELETE = "com.mivorio.dev677982.app698301.extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The name travels under AudioCacheSaver's extra key, so both services address the same
        // file through one extra.
        String fileName = intent.getStringExtra(AudioCacheSaver.EXTRA_FILENAME);
        String result;
        try {
            // The map is published only after read succeeds; on any exception nothing is put.
            AudioCacheService.putCache(fileName, AudioCacheMap.read(this, fileName, AudioCacheService.getDefaultCacheSize()));
            result = LOADED;
        } catch (FileNotFoundException e) {
            result = FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            result = ERROR;
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(AudioCacheSaver.EXTRA_FILENAME, fileName);
        // The flag is echoed as received, false when absent, so the receiver gets back the choice
        // it asked with.
        broadcast.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
