/*
 * Handles each request on the IntentService worker, one at a time. It first goes to the foreground
 * on Android O and later, then writes whatever map AudioCacheService holds for the given file name
 * to that file in the app's private files. It reports back by local broadcast carrying the same
 * name. The map is looked up rather than sent in the intent, so it must be published with putCache
 * before the save is requested.
 */
package com.mivorio.dev677982.app698301;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the audio cache map published under a file name (AudioCacheService.putCache) to that
 * file, and broadcasts SAVED or ERROR with the name.
 */
public class AudioCacheSaver extends IntentService {
    static final String SAVED = "com.mivorio.dev677982.app698301.AudioCacheSaver.broadcast.SAVED";
    static final String ERROR = "com.mivorio.dev677982.app698301.AudioCacheSaver.broadcast.ERROR";
    static final String EXTRA_FILENAME = "com.mivorio.dev677982.app698301.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * A service started with startForegroundService shows itself while it works.
     */
    static void showWorking(Service service) {
        // Below O nothing is shown. From O on, a service started that way has to call
        // startForeground soon, and the notification uses the audio_cache channel, which has to
        // exist before this runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(service, "audio_cache")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(service.getString(R.string.audio_manager_notification_channel))
                    .build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        showWorking(this);
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        // ERROR is the default, so a name with no published map and a failed write both report it.
        String result = ERROR;
        if (cache != null) {
            try {
                cache.write(this, fileName);
                result = SAVED;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The name is echoed so a receiver can tell which of several saves finished.
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
