/*
 * Handles each request on the IntentService worker, one at a time. For SET_DOWNLOADED it takes the
 * map published under the file name, or else reads the file, or else starts an empty map. It then
 * records the key as pinned, stored at the given path and DOWNLOADED, and writes the map back. Any
 * other action, or a failed read or write, ends in ERROR.
 */
package com.mivorio.dev677982.app698301;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in a cache file that is not the live one (SET_DOWNLOADED with
 * AUDIO_CACHE_FILENAME, KEY and PATH), then broadcasts SAVED, or ERROR, with the request's extras.
 */
public class AudioCacheUpdater extends IntentService {
    static final String ACTION_SET_DOWNLOADED = "com.mivorio.dev677982.app698301.AudioCacheUpdater.action.SET_DOWNLOADED";
    static final String SAVED = "com.mivorio.dev677982.app698301.AudioCacheUpdater.broadcast.SAVED";
    static final String ERROR = "com.mivorio.dev677982.app698301.AudioCacheUpdater.broadcast.ERROR";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioCacheSaver.showWorking(this);
        String fileName = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.KEY");
        String path = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.PATH");
        String result = ERROR;
        if (ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            try {
                // A map already published under this name is changed in place, so its holders see
                // the update as well as the file.
                AudioCacheMap cache = AudioCacheService.getCache(fileName);
                if (cache == null) {
                    try {
                        cache = AudioCacheMap.read(this, fileName, AudioCacheService.getDefaultCacheSize());
                    } catch (FileNotFoundException e) {
                        // A missing file is not an error: the download goes into a new empty map,
                        // and the write below creates the file. A file that exists but cannot be
                        // parsed still ends in ERROR.
                        cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                    }
                }
                // Only the file's name part is kept, and getItemPath rebuilds it under the cache
                // folder, so a path outside that folder would not be found again.
                cache.setItemPath(key, path);
                cache.setItemFlag(key, true);
                // setItemStatus also trims. The access-ordered map now holds this key as most
                // recently used, so if the key was new and the map was already full, the least
                // recently used other item is dropped and its file deleted.
                cache.setItemStatus(key, CacheItem.CacheState.DOWNLOADED);
                cache.write(this, fileName);
                result = SAVED;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Echoing every extra hands the key and path back to the receiver.
        broadcast.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
