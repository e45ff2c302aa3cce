/*
 * Keeps the live audio cache map for this process and drives the helper services that download
 * tracks and load, save and update cache files, by starting them with intents and acting on their
 * local broadcasts. Named maps are published in a static registry, so a map outlives a switch to
 * another file and can be found again by name. Each queued download raises a foreground counter; a
 * result from the downloader or the updater lowers it, and at zero the map is saved if it changed
 * and the foreground notification is removed. Changes are tracked with two timestamps: status
 * callbacks stamp the change time, and a finished save sets the save time to when that save began.
 * Outcomes are sent again as AudioCache broadcasts through the local broadcast manager, which
 * onCreate sets up, so onCreate must run before any broadcast method.
 */
package com.mivorio.dev677982.app698301;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound and started service; its CacheListener setters forward to whichever map is live, and do
 * nothing once onDestroy has cleared it.
 */
public class AudioCacheService extends Service implements CacheListener {
    /**
     * Passed as the first constructor argument of every AudioCacheMap this service creates.
     */
    private final static int DEFAULT_CACHE_SIZE = 1024;

    static int getDefaultCacheSize() {
        return DEFAULT_CACHE_SIZE;
    }

    /**
     * Raised once per queued download and lowered by each download result that releases it;
     * handlers clamp it at zero before saving and leaving the foreground state.
     */
    private int activeDownloads;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Name of the save in flight, or empty. startSave skips a second request for the same name,
     * and the saver receiver ignores any outcome whose name does not match.
     */
    private String savingFileName;
    /**
     * Name of the load in flight, or empty; startLoad skips a repeat for it, and loader CANCELLED
     * and error outcomes are acted on only when they carry this name.
     */
    private String loadingFileName;
    /**
     * Name the live map belongs to; empty means none has been chosen yet, which makes
     * setCurrentCache merge into the new map instead of saving the old one.
     */
    private String currentFileName = "";
    /**
     * A file to load once the running save ends; every saver outcome starts it and clears it, and
     * a load of the same name clears it as well.
     */
    private String pendingFileName = "";
    private NotificationManager notificationManager;
    /**
     * Wall-clock millisecond stamps; a save is due only while the last change is newer than the
     * last recorded save.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * Taken just before a save is started and copied to lastSaveTime when that save succeeds.
     */
    private long saveStartTime;
    /**
     * Built once and reused, so progress updates change the same notification instead of posting
     * new ones.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * URLs with a download in flight; set back to null whenever it empties, so reads go through
     * isPendingDownload.
     */
    private Set<String> pendingDownloads;
    /**
     * When set, it gets each status change after the STATUS_CHANGE broadcast has gone out.
     */
    private StatusListener listener;
    /**
     * Assigned in onCreate; every broadcast method and receiver registration goes through it.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Every call raises the counter and posts under the same notification id, so one notification
     * stands for all running downloads.
     */
    private void startForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Process-wide registry from cache file name to map, shared by all instances of the service;
     * null until the first putCache, then a ConcurrentHashMap so lookups from other threads see a
     * consistent map.
     */
    @android.support.annotation.Nullable private static Map<String, AudioCacheMap> caches;

    /**
     * Registers or replaces the map for a name, or drops the name when cache is null; a null or
     * empty name is ignored and never creates the registry.
     */
    public static void putCache(@android.support.annotation.Nullable String fileName, @android.support.annotation.Nullable AudioCacheMap cache) {
        if (fileName != null && fileName.length() > 0) {
            if (AudioCacheService.caches == null) {
                AudioCacheService.caches = new ConcurrentHashMap<>();
            }
            if (AudioCacheService.caches != null) {
                if (cache != null) {
                    AudioCacheService.caches.put(fileName, cache);
                }
                else {
                    AudioCacheService.caches.remove(fileName);
                }
            }
        }
    }
    /**
     * Null for a null or empty name, before any map is registered, or when the name has no entry.
     */
    public @android.support.annotation.Nullable static AudioCacheMap getCache(@android.support.annotation.Nullable String fileName) {
        if (fileName != null && fileName.length() > 0 && AudioCacheService.caches != null) {
            return AudioCacheService.caches.get(fileName);
        }
        else {
            return null;
        }
    }
    /**
     * Stores a "notfound_" flag for the name in the private AudioCacheService preferences;
     * mergeAndDeleteCache reads it and skips the search for that name from then on. apply updates
     * memory at once and writes to disk in the background.
     */
    private static void markNotFound(@NonNull Context context, String fileName) {
        if (fileName != null && fileName.length() > 0) {
            SharedPreferences sp = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + fileName, true);
                    editor.apply();
                }
            }
        }
    }
    /**
     * Starts the saver for one named map. Calling again with the name already being saved does
     * nothing; a different name takes over savingFileName, so the outcome of the earlier save no
     * longer matches and is ignored.
     */
    private void startSave(@android.support.annotation.Nullable String fileName, @android.support.annotation.Nullable AudioCacheMap cache) {
        if (fileName != null && fileName.length() > 0 && cache != null) {
            if (!fileName.equals(savingFileName)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                // The intent carries only the file name, so the map is put in the registry first,
                // where it can be looked up by that name.
                AudioCacheService.putCache(fileName, cache);
                intent.putExtra("com.mivorio.dev677982.app698301.extra.FILENAME", fileName);
                savingFileName = fileName;
                // Stamped before the saver starts, so a change made while the save runs is newer
                // than the time recorded on success and triggers another save.
                saveStartTime = System.currentTimeMillis();
                ContextCompat.startForegroundService(this, intent);
            }
        }
    }
    /**
     * Callback given to each map the service creates: a successful delete is broadcast as DELETED,
     * a failed one as ERROR with a message that names the path.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDelete(final String key, final String path, final boolean success) {
            if (success) {
                broadcastDeleted(key, path);
            }
            else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Live map; it exists from construction, onCreate replaces it only when it is null or the
     * shared EMPTY map, and onDestroy sets it to null.
     */
    private AudioCacheMap cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
    /**
     * If no map is registered for fileName, a new one is installed and published under that
     * name, and a load is started; with autoSave set, it starts with the outgoing map's items.
     * The loader's LOADED broadcast calls back here, and this time it finds a map. With autoSave
     * set, the items held by the outgoing map are merged into the registered one, so entries
     * gathered before the switch are kept. Without it, the outgoing map is simply dropped from
     * this service.
     */
    private void switchCache(@android.support.annotation.Nullable String fileName, boolean autoSave) {
        AudioCacheMap existingCache = getCache(fileName);
        if (existingCache == null) {
            // The outgoing map is kept only as a source for the merge; the field moves to a fresh
            // map at once.
            AudioCacheMap outgoingCache = cache;
            cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
            if (autoSave && outgoingCache != null) {
                cache.merge(outgoingCache);
            }
            // The listener is attached before the map is published and loaded, so any status
            // change on it stamps lastChangeTime and is broadcast.
            cache.statusListener = statusListener;
            AudioCacheService.putCache(fileName, cache);
            // Does nothing when this name is already loading; its LOADED broadcast comes back into
            // switchCache with the map now found in the registry.
            startLoad(fileName);
        }
        else {
            // A map taken from the registry may have had both listeners cleared by onDestroy of an
            // earlier instance, so they are attached again before it becomes live.
            existingCache.deleteListener = deleteListener;
            existingCache.statusListener = statusListener;
            // For a map this service just created and published, the LOADED callback finds that
            // same map, so it is not merged with itself. Example: setCurrentCache("b") creates map
            // M under "b"; LOADED "b" finds M, and M equals cache, so no merge runs.
            if (autoSave && cache != null && existingCache != cache) {
                existingCache.merge(cache);
            }
            cache = existingCache;
        }
        // Set in both branches, even while the load of a new map is still running.
        currentFileName = fileName;
    }
    /**
     * Saves under the current name only when something changed since the last successful save;
     * with an empty name startSave does nothing.
     */
    private void saveCacheIfChanged() {
        if (hasChangedSinceSave()) {
            startSave(currentFileName, cache);
        }
    }
    /**
     * Every item status change on the live map stamps lastChangeTime, which makes the next check
     * of hasChangedSinceSave true, and is then broadcast and forwarded.
     */
    private CacheListener.StatusListener statusListener = new CacheListener.StatusListener() {
        @Override
        public void onStatusChanged(String uri, CacheItem.CacheState status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastChange(uri, status);
            if (listener != null) {
                listener.onStatusChanged(uri, status);
            }
        }
    };
    /**
     * Sent when startDownload finds the file already on disk, in place of a download.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev677982.app698301.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * Both stamps start at zero, so nothing is saved before the first change. Example: a save
     * began at 1000 and an item changed at 1005; on SAVED lastSaveTime becomes 1000, 1005 > 1000,
     * and the next check starts another save.
     */
    private boolean hasChangedSinceSave() {
        return lastChangeTime > lastSaveTime;
    }
    /**
     * Uses the "audio_cache" channel that onCreate creates on Android O and later.
     * setOnlyAlertOnce keeps repeated progress updates from alerting again, and setOngoing keeps
     * the notification from being swiped away.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            Context context = getApplicationContext();
            notificationBuilder = new NotificationCompat.Builder(context, "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * ArraySet ignores duplicates, so a URL is held once however many times it is added.
     */
    private void addPendingDownload(@NonNull String item) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(item);
    }

    /**
     * Starts the loader with a plain startService for a non-empty name that is not already
     * loading. A load of the pending name clears pendingFileName, so a later saver outcome does
     * not start it a second time.
     */
    void startLoad(@android.support.annotation.Nullable String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (!fileName.equals(loadingFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev677982.app698301.extra.FILENAME", fileName);
                loadingFileName = fileName;
                startService(intent);
                if (fileName.equals(pendingFileName)) {
                    pendingFileName = "";
                }
            }
        }
    }

    /**
     * Each of the CacheListener setters below forwards to the live map and does nothing once
     * onDestroy has set it to null.
     */
    @Override
    public void setItemCount(String k, int c) {
        if (cache != null) {
            cache.setItemCount(k, c);
        }
    }

    @Override
    public void setItemState(String k, int c, CacheItem.CacheState s) {
        if (cache != null) {
            cache.setItemState(k, c, s);
        }
    }

    @Override
    public void setItemStatus(String k, CacheItem.CacheState s) {
        if (cache != null) {
            cache.setItemStatus(k, s);
        }
    }
    /**
     * Sent when a track's file is written; the same action is used for downloads finished in the
     * live map and for those recorded through the updater.
     */
    void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev677982.app698301.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void setItemFlag(String k, boolean f) {
        if (cache != null) {
            cache.setItemFlag(k, f);
        }
    }
    /**
     * Queues a download of url into the live map and returns true if a download is pending, queued
     * or not needed. A URL already pending returns true at once without a second request. Returns
     * false for a missing map, a null or empty URL, or unavailable storage.
     */
    public boolean startDownload(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (isPendingDownload(url)) {
            return true;
        }
        if (cache != null && url != null && url.length() > 0) {
            // With overwrite false, a cached entry whose file still exists is marked READY and
            // reported instead of downloaded; an entry whose file is gone falls through and is
            // fetched again.
            if (!overwrite && cache.isCached(url)) {
                String toPath = cache.getItemPath(url);
                if (new File(toPath).exists()) {
                    //  File has already been downloaded - set the states and return.
                    cache.setItemStatus(url, CacheItem.CacheState.READY);
                    broadcastAlreadyInCache(url, toPath);
                    return true;
                }
            }
            if (StorageUtils.isStorageAvailable()) {
                // Only a queued download raises the foreground counter; its result releases it.
                startForegroundNotification(getNotificationBuilder().setContentText("").build());
                cache.setItemStatus(url, CacheItem.CacheState.QUEUED);
                // The return value of mkdirs is ignored; it is false for a directory that already
                // exists, which is the usual case.
                File cacheDirectory = new File(cache.getDirectory());
                cacheDirectory.mkdirs();
                // The path is stored in the map before the intent is built, and TO_PATH reads it
                // back from the map.
                String tempPath = cache.createItemPath(url);
                cache.setItemPath(url, tempPath);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev677982.app698301.extra.FROM_URI", url);
                intent.putExtra("com.mivorio.dev677982.app698301.extra.TO_PATH", cache.getItemPath(url));
                intent.putExtra("com.mivorio.dev677982.app698301.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev677982.app698301.extra.AUTOPLAY", autoplay);
                // Tags the download with the cache file it was started for, so the receiver can
                // tell whether a result belongs to the live map or to a file switched away from
                // since then.
                intent.putExtra("com.mivorio.dev677982.app698301.extra.AUDIO_CACHE_FILENAME", currentFileName);
                intent.putExtra("com.mivorio.dev677982.app698301.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    intent.putExtra("com.mivorio.dev677982.app698301.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                // The downloader is always asked not to overwrite; the overwrite argument only
                // decides whether the in-cache check above is skipped.
                intent.putExtra("com.mivorio.dev677982.app698301.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                // Sent as the list of MIME types the downloader is to reject, while the accept
                // header above asks for audio.
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev677982.app698301.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                startService(intent);
                // Added after the downloader is started; both the counter and this set are
                // released by the matching result broadcast.
                addPendingDownload(url);
                return true;
            }
        }
        return false;
    }
    /**
     * A file of that name in the cache directory.
     */
    public String getCachePath(String fileName) {
        return new File(getCacheDirectory(), fileName).getPath();
    }

    /**
     * The file of a downloaded track in any of the published caches, or null when none holds it.
     */
    static String findCachedPath(String url) {
        // Reads the static field once, then walks its values; iteration over a ConcurrentHashMap
        // reflects some state of the map and does not throw if other threads change it.
        Map<String, AudioCacheMap> published = caches;
        if (published != null) {
            for (AudioCacheMap map : published.values()) {
                // A map that does not hold the URL yields "", which skips it. The order of the
                // maps is not defined, so when several hold the URL, whichever comes first decides
                // the path.
                String path = map.isCached(url) ? map.getItemPath(url) : "";
                if (path.length() > 0 && new File(path).exists()) {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * Empty after onDestroy has cleared the map.
     */
    public String getCacheDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        else {
            return "";
        }
    }
    void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev677982.app698301.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * Carries an empty FILE extra and no error message.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev677982.app698301.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * Asks the loader to read another cache file in merge mode; its LOADED outcome merges the live
     * map into that file's map, makes the result live under the current name, deletes the old file
     * and flags it not found. Nothing is requested for an empty name, the current name, or a name
     * flagged not found by an earlier attempt.
     */
    public void mergeAndDeleteCache(@NonNull String fileName) {
        if (fileName.length() > 0) {
            boolean notFound = false;
            if (fileName.length() > 0) {
                //  Check if the file has been checked for and not found. If so don't do the search again.
                SharedPreferences sp = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (sp != null) {
                    notFound = sp.getBoolean("notfound_" + fileName, false);
                }
            }
            if (!notFound && !fileName.equals(currentFileName)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev677982.app698301.extra.FILENAME", fileName);
                intent.putExtra("com.mivorio.dev677982.app698301.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }
    /**
     * Error broadcast naming the item in FILE and the text in ERROR_MESSAGE.
     */
    void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev677982.app698301.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.FILE", file);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Same name: nothing happens. Empty current name: the new map takes over the items gathered so
     * far by merging. Example: current "a", set "b": the "a" map is published and saved, then "b"
     * is switched in without merging. After onDestroy the map is null, so the save is skipped and
     * the switch runs directly.
     */
    public void setCurrentCache(@NonNull String fileName) {
        if (fileName.length() > 0) {
            if (cache != null) {
                if (fileName.equals(currentFileName)) {
                    return;
                }
                if (currentFileName == null || currentFileName.length() <= 0) {
                    switchCache(fileName, true);
                    return;
                }
                AudioCacheService.putCache(currentFileName, cache);
                startSave(currentFileName, cache);
            }
            switchCache(fileName, false);
        }
    }

    /**
     * False for null, and while the set is null because nothing is pending.
     */
    boolean isPendingDownload(@android.support.annotation.Nullable String item) {
        return pendingDownloads != null && item != null && pendingDownloads.contains(item);
    }
    /**
     * Download without overwrite or autoplay; returns what startDownload returns.
     */
    public boolean download(String url) {
        return startDownload(url, false, false, null);
    }
    /**
     * Sends a cancel request only for an item that is QUEUED or DOWNLOADING; the counter and
     * pending set are released when the CANCELLED branch of FileDownloaderReceiver handles the
     * result, not here.
     */
    public void cancelDownload(String url) {
        if (cache != null && url != null && url.length() > 0) {
            CacheItem.CacheState status = cache.getItemStatus(url);
            if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev677982.app698301.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev677982.app698301.extra.FROM_URI", url);
                intent.putExtra("com.mivorio.dev677982.app698301.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.mivorio.dev677982.app698301.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }
    /**
     * Returns true for any cached key, whether the file is deleted in the background, already
     * missing, or the stored path is empty; false when there is no map, the key is empty, storage
     * is unavailable or the key is not cached.
     */
    public boolean deleteItem(@android.support.annotation.Nullable final String k) {
        if (cache != null && k != null && k.length() > 0 && StorageUtils.isStorageAvailable()) {
            if (cache.isCached(k)) {
                final String v = cache.getItemPath(k);
                if (v != null && v.length() > 0) {
                    File file = new File(v);
                    if (file.exists()) {
                        // The callback may run after onDestroy has dropped the field, so it keeps
                        // the map the item is in.
                        final AudioCacheMap itemCache = cache;
                        DeleteFileTask dft = new DeleteFileTask(new DeleteFileTask.DeleteCallback() {
                            @Override
                            public void onComplete(boolean success) {
                                if (success) {
                                    // On success the item is reset the same way as when the file
                                    // is already gone: flag cleared and status READY.
                                    itemCache.setItemFlag(k, false);
                                    itemCache.setItemStatus(k, CacheItem.CacheState.READY);
                                    broadcastDeleted(k, v);
                                }
                                else {
                                    broadcastErrorMessage(k, getString(R.string.unable_to_delete_file, v));
                                }
                            }
                        });
                        dft.execute(v);
                    }
                    else {
                        //  File is already gone - just reset the item
                        cache.setItemFlag(k, false);
                        cache.setItemStatus(k, CacheItem.CacheState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A missing map yields the result of CacheItem.empty() rather than null.
     */
    @Override
    public CacheItem getItem(String k) {
        if (cache != null) {
            return cache.getItem(k);
        }
        else {
            return CacheItem.empty();
        }
    }

    /**
     * False when there is no live map.
     */
    public boolean hasItem(String k) {
        if (cache != null) {
            return cache.hasItem(k);
        }
        else {
            return false;
        }
    }

    /**
     * False when there is no live map.
     */
    public boolean isCached(String k) {
        if (cache != null) {
            return cache.isCached(k);
        }
        else {
            return false;
        }
    }

    /**
     * Empty when there is no live map.
     */
    public String getItemPath(String k) {
        if (cache != null) {
            return cache.getItemPath(k);
        }
        else {
            return "";
        }
    }


    /**
     * Empty when there is no live map.
     */
    public String getItemTempPath(String k) {
        if (cache != null) {
            return cache.getItemTempPath(k);
        }
        else {
            return "";
        }
    }
    /**
     * Sent both after a normal load of the current file and after a merge-mode load has been
     * merged in.
     */
    void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev677982.app698301.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }
    void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev677982.app698301.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Each bind returns a new LocalBinder built around this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<>(this);
    }


    /**
     * Sets up the broadcast manager, the notification channel and the live map, then registers one
     * receiver for each helper service. The receivers are registered with LocalBroadcastManager,
     * so only broadcasts from inside this process reach them.
     */
    @Override //android.app.Service
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; the channel is low importance,
        // hidden on the lock screen, with no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // A map that is null or the shared EMPTY map is replaced with a fresh one, so the listener
        // below is never attached to EMPTY.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
        }
        cache.statusListener = statusListener;
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev677982.app698301.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev677982.app698301.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev677982.app698301.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev677982.app698301.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev677982.app698301.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev677982.app698301.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev677982.app698301.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev677982.app698301.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Cleared when the receiver is registered, so no stale name blocks the first save.
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev677982.app698301.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev677982.app698301.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.mivorio.dev677982.app698301.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev677982.app698301.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                // Cleared the same way, so the first load is not skipped.
                loadingFileName = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev677982.app698301.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.mivorio.dev677982.app698301.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev677982.app698301.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }
    /**
     * Receivers are unregistered first, so no helper broadcast reaches a half-torn-down service.
     * The save runs before the field is cleared, because it passes the live map; its outcome is no
     * longer received.
     */
    @Override		//	android.app.Service
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveCacheIfChanged();
        if (cache != null) {
            // The map can stay in the static registry after this instance is gone, so its
            // callbacks into this service are cleared; switchCache attaches new ones when a later
            // instance takes it.
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        // From here on the forwarding methods and getters do nothing or return their empty
        // defaults.
        cache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    /**
     * Returning true makes the system call onRebind when a client binds again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Dispatches a start request by its action. START and SET_ITEM do nothing. SAVE_CACHE and
     * LOAD_CACHE fall back to the current name when none is given, and SAVE_CACHE with
     * ONLY_IF_CHANGED saves only if hasChangedSinceSave is true.
     */
    @Override		//	android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev677982.app698301.AudioCache.action.START")) {
        }
        else if (action.equals("com.mivorio.dev677982.app698301.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                fileName = currentFileName;
            }
            // Example: ONLY_IF_CHANGED absent means false, so the left test is true and the save
            // starts whatever the timestamps say.
            if (!intent.getBooleanExtra("com.mivorio.dev677982.app698301.extra.ONLY_IF_CHANGED", false) || hasChangedSinceSave()) {
                startSave(fileName, cache);
            }
        }
        else if (action.equals("com.mivorio.dev677982.app698301.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
                fileName = currentFileName;
            }
            startLoad(fileName);
        }
        else if (action.equals("com.mivorio.dev677982.app698301.AudioCache.action.SET_ITEM")) {
        }
        else if (action.equals("com.mivorio.dev677982.app698301.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev677982.app698301.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev677982.app698301.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev677982.app698301.extra.AUTOPLAY_INTENT");
            startDownload(fromUri, overwrite, autoplay, autoplayIntent);
        }
        else if (action.equals("com.mivorio.dev677982.app698301.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FROM_URI");
            deleteItem(fromUri);
        }
        // Not restarted with its last intent after the process is killed.
        return START_NOT_STICKY;
    }
    /**
     * Handles results of the updater, which records downloads for cache files other than the live
     * one. A SAVED result fires any autoplay intent and broadcasts DOWNLOADED; SAVED, CANCELLED
     * and ERROR each release the counter and pending entry for a URL that is still pending.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev677982.app698301.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev677982.app698301.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev677982.app698301.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                // A PendingIntent whose sender has cancelled it throws here; that
                                // is ignored and handling goes on.
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException ex) { /* do nothing */ }
                        }
                    }
                    // A key that is not pending still gets its DOWNLOADED broadcast, but leaves
                    // the counter untouched.
                    if (isPendingDownload(key)) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                        broadcastDownloaded(key, path);
                        activeDownloads--;
                        // At zero the map is saved if changed and the foreground notification
                        // removed; a count that went below zero is clamped back to zero.
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                    else {
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else if ("com.mivorio.dev677982.app698301.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPendingDownload(key)) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if ("com.mivorio.dev677982.app698301.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPendingDownload(key)) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
    /**
     * Applies downloader results to the live map. isCurrent holds when the result carries the
     * current cache file name; a result tagged for another file is still applied to the live map
     * when that map holds the URL.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fileName = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrent = fileName != null && fileName.equals(AudioCacheService.this.currentFileName);
            if ("com.mivorio.dev677982.app698301.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrent || cache.hasItem(fromUri)) {
                        String toPath = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.TO_PATH");
                        cache.setItemStatus(fromUri, CacheItem.CacheState.DOWNLOADING);
                        // Marks the URL pending without raising the counter, so a download
                        // announced here can also be released by its result.
                        addPendingDownload(fromUri);
                        broadcastDownloading(fromUri, toPath);
                    }
                }
            }
            // DOWNLOADING matches none of this chain, so starting a new if here does not run two
            // branches for one broadcast.
            if ("com.mivorio.dev677982.app698301.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // Status goes to DOWNLOADED and the flag is set in the live map whenever it
                    // holds the URL, even when the file is tagged for another cache.
                    if (isCurrent || cache.hasItem(fromUri)) {
                        cache.setItemFlag(fromUri, true);
                        cache.setItemStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                    }
                    // A download of another named cache file is finished in
                    // AudioCacheUpdaterReceiver, once the updater below has recorded it there.
                    if (isCurrent || (fileName == null || fileName.isEmpty()) && cache.hasItem(fromUri)) {
                        String toPath = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.TO_PATH");
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev677982.app698301.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev677982.app698301.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException ex) { /* do nothing */ }
                            }
                        }
                        // Taken before the URL leaves the pending set, since isPendingDownload
                        // would be false afterwards.
                        boolean remove = isCurrent || isPendingDownload(fromUri);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(fromUri, toPath);
                        if (remove) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveCacheIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A null or empty tag also reaches this branch, but the checks below then
                    // start no updater.
                    if (!isCurrent) {
                        //  The download belongs to another cache file, so let the updater record it there
                        String toPath = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.TO_PATH");
                        if (fileName != null && !fileName.isEmpty() && fromUri != null && !fromUri.isEmpty() &&
                                toPath != null && !toPath.isEmpty()) {
                            Intent updaterIntent = new Intent("com.mivorio.dev677982.app698301.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                    AudioCacheService.this.getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // Every downloader extra, autoplay flags included, is copied onto
                                // the updater request before the name, key and path are set.
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            updaterIntent.putExtra("com.mivorio.dev677982.app698301.extra.AUDIO_CACHE_FILENAME", fileName);
                            updaterIntent.putExtra("com.mivorio.dev677982.app698301.extra.KEY", fromUri);
                            updaterIntent.putExtra("com.mivorio.dev677982.app698301.extra.PATH", toPath);
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            }
            else if ("com.mivorio.dev677982.app698301.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrent || cache.hasItem(fromUri)) {
                        long progressBytes = intent.getLongExtra("com.mivorio.dev677982.app698301.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.mivorio.dev677982.app698301.extra.TOTAL_BYTES", 0);
                        String toPath = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.TO_PATH");
                        if (toPath == null) {
                            toPath = "";
                        } else {
                            if (toPath.length() > 0) {
                                // Keeps the part after the last '/', or after the last '\' when
                                // there is no '/'. Example: "/files/audio/track.mp3" becomes
                                // "track.mp3".
                                int index = toPath.lastIndexOf('/');
                                if (index < 0) {
                                    index = toPath.lastIndexOf('\\');
                                }
                                if (index >= 0) {
                                    toPath = toPath.substring(index + 1);
                                }
                            }
                        }
                        // The byte counts are cast to int, so progress is shown as sent only for
                        // sizes up to Integer.MAX_VALUE bytes.
                        Notification notification = getNotificationBuilder()
                                .setContentText(toPath)
                                .setProgress((int) totalBytes, (int) progressBytes, false)
                                .build();
                        // Posting under the foreground notification's id replaces its content.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            }
            else if ("com.mivorio.dev677982.app698301.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrent || cache.hasItem(fromUri)) {
                        cache.setItemStatus(fromUri, CacheItem.CacheState.CANCELLED);
                    }
                    // A download started under another cache file is released even when the live
                    // map does not hold its URL.
                    if (isCurrent || isPendingDownload(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if ("com.mivorio.dev677982.app698301.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrent || cache.hasItem(fromUri)) {
                        cache.setItemStatus(fromUri, CacheItem.CacheState.ERROR);
                        String errorMessage = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            // The one-argument overload puts the message in the FILE extra.
                            broadcastErrorMessage(errorMessage);
                        } else {
                            broadcastError();
                        }
                    }
                    if (isCurrent || isPendingDownload(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }
    /**
     * Handles loader outcomes. A LOADED in merge mode folds another file's map into the live one;
     * a plain LOADED is accepted only for the current name. CANCELLED, FILE_NOT_FOUND and ERROR
     * outside merge mode are reported only for the name being loaded; in merge mode a missing file
     * is flagged and an error is silent.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev677982.app698301.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev677982.app698301.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        boolean merged = false;
                        if (fileName.length() > 0 && !fileName.equals(AudioCacheService.this.currentFileName)) {
                            // The map loaded for that name is looked up in the registry; when none
                            // is registered, nothing is merged and nothing is broadcast.
                            AudioCacheMap previousCache = getCache(fileName);
                            if (previousCache != null) {
                                previousCache.deleteListener = deleteListener;
                                previousCache.statusListener = statusListener;
                                // The live map's items go into the loaded map, which then becomes
                                // the live map.
                                if (previousCache != AudioCacheService.this.cache && AudioCacheService.this.cache != null) {
                                    previousCache.merge(AudioCacheService.this.cache);
                                }
                                AudioCacheService.this.cache = previousCache;
                                // The merged map is registered under the current name, so the
                                // current name now points at it.
                                putCache(currentFileName, cache);
                                // The file of that name in the app's private files directory,
                                // deleted in the background; the result of the delete is not used.
                                File file = getFileStreamPath(fileName);
                                final String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    DeleteFileTask dft = new DeleteFileTask(new DeleteFileTask.DeleteCallback() {
                                        @Override
                                        public void onComplete(boolean success) {
                                        }
                                    });
                                    dft.execute(path);
                                }
                                // Flagged so mergeAndDeleteCache does not ask for this name again,
                                // then its registry entry is dropped.
                                markNotFound(AudioCacheService.this, fileName);
                                if (caches != null) {
                                    caches.remove(fileName);
                                }
                                merged = true;
                            }
                        }
                        if (merged) {
                            // Stamped so the next save writes the merged map under the current
                            // name.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    }
                    else if (fileName.equals(currentFileName)) {
                        // Finds the map published by switchCache and makes it live with both
                        // listeners attached; the stamp below marks it for saving.
                        switchCache(fileName, true);
                        if (fileName.equals(pendingFileName)) {
                            pendingFileName = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                        loadingFileName = "";
                    }
                }
            }
            else if ("com.mivorio.dev677982.app698301.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FILENAME");
                if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            }
            else if ("com.mivorio.dev677982.app698301.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev677982.app698301.extra.MERGE_AND_DELETE", false);
                // In merge mode the missing file is only flagged, so later merge requests for that
                // name are skipped.
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, fileName);
                }
                else if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
            else if ("com.mivorio.dev677982.app698301.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.mivorio.dev677982.app698301.extra.MERGE_AND_DELETE", false);
                // Merge-mode load errors are dropped without a broadcast.
                if (!mergeAndDelete) {
                    if (fileName != null && fileName.equals(AudioCacheService.this.loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }
    }
    /**
     * Error broadcast that carries the message under FILE and has no ERROR_MESSAGE extra.
     */
    private void broadcastErrorMessage(String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev677982.app698301.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.FILE", message);
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * Handles saver outcomes for the name in savingFileName only. SAVED records the save time;
     * CANCELLED and ERROR leave it unchanged, so hasChangedSinceSave stays true and the next
     * trigger saves again. Each of these outcomes clears savingFileName and starts any pending
     * load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev677982.app698301.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    // The save time is when the save began, so a change made while it ran is saved
                    // later.
                    lastSaveTime = saveStartTime;
                    broadcastSaved(fileName);
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoad(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
            else if ("com.mivorio.dev677982.app698301.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastCancelled(fileName);
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoad(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
            else if ("com.mivorio.dev677982.app698301.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastError();
                    savingFileName = "";
                    if (pendingFileName != null && pendingFileName.length() > 0) {
                        startLoad(pendingFileName);
                        pendingFileName = "";
                    }
                }
            }
        }
    }
    /**
     * Sent once a save of the named file has finished.
     */
    void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev677982.app698301.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * Sent when the downloader reports that a transfer has begun.
     */
    void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev677982.app698301.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }
    /**
     * The status travels as its enum name, which CacheState.valueOf turns back into the constant.
     */
    void broadcastChange(String uri, CacheItem.CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev677982.app698301.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev677982.app698301.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev677982.app698301.extra.FILE", uri);
        broadcastManager.sendBroadcast(intent);
    }
}
