package com.mivorio.dev677982.app698301;

/**
 * A screen's hold on the audio cache: the bound cache service and the cache file it uses.
 */
final class CacheHandle {
    final AudioCacheService service;
    final String fileName;

    CacheHandle(AudioCacheService service, String fileName) {
        this.service = service;
        this.fileName = fileName;
    }
}
