/*
 * Runs on the IntentService worker thread, one request at a time. It reads the track, its asset
 * folder and the sound type from the intent, and builds media-store values that flag the entry as
 * that type alone. open supplies the audio bytes; then, depending on the Android version, either
 * the media store or the app writes them to shared storage. The new entry becomes the system
 * default for the type. The outcome goes out as a local broadcast carrying the type.
 */
package com.mivorio.dev677982.app698301;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Makes a track the default sound of a type (RINGTONE_TYPE: 1 ringtone, 2 notification, 4 alarm,
 * as in RingtoneManager): copies it to the shared folder of that type through the media store and
 * sets it, then broadcasts RINGTONE_SET, or ERROR with the reason.
 */
public class SetRingtoneService extends IntentService {
    static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev677982.app698301.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev677982.app698301.SetRingtoneService.AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev677982.app698301.SetRingtoneService.RINGTONE_TYPE";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev677982.app698301.SetRingtoneService.ERROR_MESSAGE";
    static final String RINGTONE_SET = "com.mivorio.dev677982.app698301.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.mivorio.dev677982.app698301.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // When the intent carries no type, the track becomes the ringtone.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Every type other than alarm or notification, including unknown values, goes to the
        // ringtones folder.
        String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
        // The stored file is named after the url's last path segment, so "sounds/bell.mp3" is
        // stored as "bell.mp3".
        String name = Uri.parse(item.url).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // For types 1, 2 and 4 exactly one of these three flags is true; for any other value none
        // is.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Intent result;
        try {
            // The track is opened before anything is inserted, so a failed read or download adds
            // no media-store entry.
            InputStream track = open(item, folder, name);
            Uri uri;
            // From Android 10 the media store writes shared files itself; before, the app does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // If the insert or openOutputStream gives null, copy throws and closes the track,
                // so this branch never reaches the null check below.
                copy(track, uri != null ? getContentResolver().openOutputStream(uri) : null);
            } else {
                // The file is written before the insert, because the entry then points at it
                // through the DATA column.
                File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                target.getParentFile().mkdirs();
                copy(track, new FileOutputStream(target));
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
            }
            // Only the older path can get here with a null uri, and its file has already been
            // written.
            if (uri == null) {
                throw new IOException("The media store did not take " + name);
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = new Intent(RINGTONE_SET);
            // Receivers get the new entry's uri as the intent data.
            result.setData(uri);
        } catch (IOException e) {
            result = new Intent(ERROR);
            // The message comes from the exception and may be null.
            result.putExtra(EXTRA_ERROR_MESSAGE, e.getMessage());
        }
        // A receiver's IntentFilter must list CATEGORY_DEFAULT, because a filter matches only when
        // it holds every category of the intent.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // Both results carry the type, so a receiver can tell which default sound the result is
        // about.
        result.putExtra(EXTRA_RINGTONE_TYPE, type);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /**
     * An asset is read from the app, a downloaded track from the audio cache, and any other track
     * is downloaded first.
     */
    private InputStream open(AudioItem item, String folder, String name) throws IOException {
        // Tracks are sought in this order: the app's assets, then the audio cache, then the
        // network.
        if (item.isAsset()) {
            return getAssets().open(Playlist.assetPath(folder, item.url));
        }
        String cachedPath = AudioCacheService.findCachedPath(item.url);
        if (cachedPath != null) {
            return new FileInputStream(cachedPath);
        }
        File download = new File(getCacheDir(), name);
        // The track downloads into the cache directory under its own file name; the listener does
        // nothing with the progress or length it is given.
        HttpDownloader.download(item.url, download, "audio/*", Collections.singleton("text/html"),
                new HttpDownloader.ProgressListener() {
                    @Override
                    public boolean onProgress(long downloaded) {
                        return false;
                    }

                    @Override
                    public void onContentLength(long contentLength) {
                    }

                    @Override
                    public int getProgressInterval() {
                        return Integer.MAX_VALUE;
                    }
                });
        // The open file stays readable once its name is gone.
        InputStream in = new FileInputStream(download);
        download.delete();
        return in;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            if (out == null) {
                throw new IOException("Nowhere to write the track");
            }
            // Bytes are copied in 16 KiB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed here even when a write fails, so callers never close them.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }
}
