package com.mivorio.dev677982.app698301;

/**
 * Changes to the items of an audio cache, by key.
 */
public interface CacheListener {

    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheState status);
    }

    void setItemCount(String key, int count);

    void setItemState(String key, int count, CacheItem.CacheState state);

    void setItemStatus(String key, CacheItem.CacheState state);

    void setItemFlag(String key, boolean pinned);

    CacheItem getItem(String key);
}
