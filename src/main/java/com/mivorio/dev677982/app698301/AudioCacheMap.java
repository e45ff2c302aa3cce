package com.mivorio.dev677982.app698301;

import android.content.Context;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's items by key (a track's url), at most maxSize of them: past that, the least
 * recently used item goes, with its file. Status changes are reported to statusListener and
 * deleted files to deleteListener.
 */
public class AudioCacheMap {

    interface DeleteListener {
        void onDelete(String key, String path, boolean success);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    private final int maxSize;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true);
    volatile CacheListener.StatusListener statusListener;
    volatile DeleteListener deleteListener;

    AudioCacheMap(int maxSize, DeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
    }

    /**
     * The folder the cached files are kept in, on shared storage.
     */
    String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev677982.app698301/cache/audio").getPath();
    }

    synchronized boolean hasItem(String key) {
        return key != null && items.containsKey(key);
    }

    /**
     * A copy of the item, or CacheItem.empty() for a key the map does not hold.
     */
    synchronized CacheItem getItem(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        if (item == null) {
            return CacheItem.empty();
        }
        CacheItem copy = new CacheItem();
        copy.fileName = item.fileName;
        copy.pinned = item.pinned;
        copy.state = item.state;
        copy.count = item.count;
        return copy;
    }

    /**
     * True when the item's file has been downloaded and is kept.
     */
    synchronized boolean isCached(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null && item.pinned && item.fileName.length() > 0;
    }

    synchronized String getItemPath(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null && item.fileName.length() > 0 ? new File(getDirectory(), item.fileName).getPath() : "";
    }

    /**
     * Where the item's file is written while it downloads.
     */
    synchronized String getItemTempPath(String key) {
        String path = getItemPath(key);
        return path.length() > 0 ? path + ".part" : "";
    }

    /**
     * A new path in the cache folder for the key, keeping the extension of its url.
     */
    String createItemPath(String key) {
        String extension = "";
        int dot = key.lastIndexOf('.');
        if (dot > key.lastIndexOf('/')) {
            extension = key.substring(dot);
        }
        return new File(getDirectory(), Integer.toHexString(key.hashCode()) + "_" + System.currentTimeMillis() + extension).getPath();
    }

    synchronized void setItemPath(String key, String path) {
        item(key).fileName = new File(path).getName();
    }

    synchronized CacheItem.CacheState getItemStatus(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    void setItemStatus(String key, CacheItem.CacheState state) {
        synchronized (this) {
            item(key).state = state;
        }
        CacheListener.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, state);
        }
        trim();
    }

    synchronized void setItemCount(String key, int count) {
        item(key).count = count;
    }

    void setItemState(String key, int count, CacheItem.CacheState state) {
        setItemCount(key, count);
        setItemStatus(key, state);
    }

    synchronized void setItemFlag(String key, boolean pinned) {
        item(key).pinned = pinned;
    }

    /**
     * Adds the other map's items that this one does not hold.
     */
    void merge(AudioCacheMap other) {
        JSONObject others = other.toJson();
        synchronized (this) {
            readItems(others, true);
        }
        trim();
    }

    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /**
     * Drops the least recently used items past maxSize and deletes their files.
     */
    void trim() {
        while (true) {
            String key;
            String path;
            synchronized (this) {
                if (items.size() <= maxSize) {
                    return;
                }
                Iterator<Map.Entry<String, CacheItem>> eldest = items.entrySet().iterator();
                key = eldest.next().getKey();
                path = getItemPath(key);
                items.remove(key);
            }
            if (path.length() > 0 && new File(path).exists()) {
                boolean success = new File(path).delete();
                DeleteListener listener = deleteListener;
                if (listener != null) {
                    listener.onDelete(key, path, success);
                }
            }
        }
    }

    private synchronized JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                list.put(new JSONObject().put("key", entry.getKey()).put("fileName", item.fileName)
                        .put("pinned", item.pinned).put("state", item.state.name()).put("count", item.count));
            }
            json.put("items", list);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Writes the map to a file of that name in the app's files.
     */
    void write(Context context, String fileName) throws IOException {
        OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(toJson().toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Reads a map that write saved; FileNotFoundException when there is none.
     */
    static AudioCacheMap read(Context context, String fileName, int maxSize) throws IOException {
        byte[] bytes = StorageUtils.readAll(context.openFileInput(fileName));
        AudioCacheMap map = new AudioCacheMap(maxSize, null);
        try {
            map.readItems(new JSONObject(new String(bytes, "UTF-8")), false);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        map.trim();
        return map;
    }

    private void readItems(JSONObject json, boolean keepOwn) {
        JSONArray list = json.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            String key = entry.optString("key");
            if (key.length() > 0 && !(keepOwn && items.containsKey(key))) {
                CacheItem item = item(key);
                item.fileName = entry.optString("fileName");
                item.pinned = entry.optBoolean("pinned");
                item.state = CacheItem.CacheState.valueOf(entry.optString("state", CacheItem.CacheState.NONE.name()));
                item.count = entry.optInt("count");
            }
        }
    }
}
