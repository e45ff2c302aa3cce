package com.mivorio.dev677982.app698301;

/**
 * Settings of the audio cache.
 */
final class CacheSettings {
    /**
     * Whether tracks queued for download are fetched without being asked for; off in this app.
     */
    static boolean autoDownload;

    private CacheSettings() {
    }

    static boolean isCacheAvailable() {
        return StorageUtils.isStorageAvailable();
    }

    static boolean isAutoDownloadEnabled() {
        return autoDownload;
    }
}
