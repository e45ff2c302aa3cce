/*
 * Checks the audio cache service through screen 1's context menu and directly. Downloads land as
 * files under the cache directory and are saved to screen 1's cache file; they can be cancelled,
 * refused or deleted. The cache map keeps its newest items and merges in others. Tests drive the
 * screen with contextItem, then wait through the host on the service's item states, its files and
 * its foreground state.
 */
package com.mivorio.dev677982.app698301;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CacheTest extends AppTestBase {
    private static final String EVENING = "http://audio.example.com/files/evening.mp3";
    private static final String CACHE_FILE = "Audioplayer_1597074066_e7c578e41b_cache.dat";
    /**
     * Group ids of screen 1's context menu; contextItem pairs one with a track position, which
     * becomes the item id.
     */
    private static final int DOWNLOAD_AND_PLAY = 11;
    private static final int DOWNLOAD = 12;
    private static final int CANCEL = 13;
    private static final int DELETE = 19;

    private AudioCacheService cache() {
        return host.service(AudioCacheService.class);
    }

    private CacheItem.CacheState state(String url) {
        return cache().getItem(url).state;
    }

    /**
     * Downloads track 1 of screen 1, which these tests take to be EVENING, and returns once it is
     * cached.
     */
    private Audioplayer_1597074066_e7c578e41b downloaded() {
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1();
        screen.onContextItemSelected(contextItem(DOWNLOAD, 1));
        waitFor(() -> cache().isCached(EVENING));
        return screen;
    }

    @Test
    public void aDownloadIsKeptInTheCacheAndItsFile() throws IOException {
        List<String> saved = new ArrayList<String>();
        // Collects the file names the cache service announces as saved; the default category is
        // added so that broadcasts carrying it still match the filter.
        IntentFilter filter = new IntentFilter("com.mivorio.dev677982.app698301.AudioCache.broadcast.SAVED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saved.add(intent.getStringExtra("com.mivorio.dev677982.app698301.extra.FILENAME"));
            }
        }, filter);
        downloaded();
        assertEquals(CacheItem.CacheState.DOWNLOADED, state(EVENING));
        File file = new File(cache().getItemPath(EVENING));
        assertTrue(file.getPath().startsWith(cache().getCacheDirectory()));
        // The stub server serves the assets folder, so a complete download has the asset's length.
        assertEquals(new File("src/main/assets/audio/evening.mp3").length(), file.length());

        // Once no download runs, the cache is saved, and it reads back with the item.
        waitFor(() -> saved.contains(CACHE_FILE));
        // Read straight from the file rather than from the service, to show what was written.
        AudioCacheMap map = AudioCacheMap.read(app, CACHE_FILE, AudioCacheService.getDefaultCacheSize());
        assertTrue(map.isCached(EVENING));
        assertEquals(file.getPath(), map.getItemPath(EVENING));

        // A second download finds the file, and leaves no download notification behind.
        waitFor(() -> shadowOf(cache()).isForegroundStopped());
        assertTrue(cache().download(EVENING));
        assertTrue(shadowOf(cache()).isForegroundStopped());
    }

    @Test
    public void switchingCacheFilesKeepsItemsAndLetsDownloadsGo() {
        AudioCacheService service = cache();
        service.setItemStatus(EVENING, CacheItem.CacheState.READY);
        service.setCurrentCache("first.dat");
        // The first file named takes what was gathered before it.
        assertTrue(service.hasItem(EVENING));

        // A download that fails after a switch to a file without it is let go all the same.
        assertTrue(service.download("http://audio.example.com/"));
        service.setCurrentCache("second.dat");
        waitFor(() -> shadowOf(service).isForegroundStopped());
    }

    @Test
    public void downloadAndPlayPlaysTheFileEvenForAnotherPlaylist() {
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1();
        waitFor(() -> Audioplayer_1597074066_e7c578e41b_PlaylistManager.readStatus(app) == PlaylistStatus.SAVED);
        AudioService player = host.service(AudioService.class);
        // The player is moved to another playlist, so the download-and-play below must bring
        // screen 1's playlist back.
        player.setPlaylist(playlist("another", new AudioItem("x.mp3", "X", "", AudioItem.Source.ASSET)));

        screen.onContextItemSelected(contextItem(DOWNLOAD_AND_PLAY, 1));
        waitFor(() -> "Evening".equals(player.getNowPlayingText()));
        assertTrue(cache().isCached(EVENING));
        // Not streaming: the cached file is played, not the url.
        assertFalse(player.isStreaming());
        assertTrue(player.getPlaylist().isSamePlaylist(Audioplayer_1597074066_e7c578e41b_PlaylistManager.getCurrentPlaylist()));
    }

    @Test
    public void aDownloadCanBeCancelled() throws IOException {
        String stream = "http://audio.example.com/live";
        // A two-track list saved as screen 1's own, so that position 1 is the url under test.
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1With(playlist("slow",
                new AudioItem("morning.mp3", "Morning", "", AudioItem.Source.ASSET),
                new AudioItem(stream, "Slow file", "", AudioItem.Source.FILE)));
        screen.onContextItemSelected(contextItem(DOWNLOAD, 1));
        // The cancel is sent only once the download is under way, so it stops a running download
        // rather than a queued one.
        waitFor(() -> state(stream) == CacheItem.CacheState.DOWNLOADING);
        screen.onContextItemSelected(contextItem(CANCEL, 1));
        waitFor(() -> state(stream) == CacheItem.CacheState.CANCELLED);
        // The part that had arrived is not kept.
        waitFor(() -> new File(cache().getCacheDirectory()).listFiles().length == 0);
        assertFalse(cache().isCached(stream));
    }

    @Test
    public void anHtmlAnswerIsRefused() throws IOException {
        // The root url gives an HTML page, which the cache must not keep as a download.
        String page = "http://audio.example.com/";
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1With(playlist("page",
                new AudioItem("morning.mp3", "Morning", "", AudioItem.Source.ASSET),
                new AudioItem(page, "Not audio", "", AudioItem.Source.FILE)));
        screen.onContextItemSelected(contextItem(DOWNLOAD, 1));
        waitFor(() -> state(page) == CacheItem.CacheState.ERROR);
        assertFalse(cache().isCached(page));
    }

    @Test
    public void deleteRemovesTheFile() {
        Audioplayer_1597074066_e7c578e41b screen = downloaded();
        File file = new File(cache().getItemPath(EVENING));
        screen.onContextItemSelected(contextItem(DELETE, 1));
        // Deleting returns the item to READY rather than removing it from the map.
        waitFor(() -> !file.exists() && state(EVENING) == CacheItem.CacheState.READY);
        assertFalse(cache().isCached(EVENING));
    }

    @Test
    public void aDeleteThatEndsAfterTheServiceKeepsItsResult() {
        downloaded();
        File file = new File(cache().getItemPath(EVENING));
        // The map is taken before onDestroy so that it can still be checked after the service is
        // gone.
        AudioCacheMap map = AudioCacheService.getCache(CACHE_FILE);
        cache().deleteItem(EVENING);
        cache().onDestroy();
        waitFor(() -> !file.exists() && map.getItemStatus(EVENING) == CacheItem.CacheState.READY);
    }

    @Test
    public void theSharedCacheIsMergedOnceAndDeleted() throws IOException {
        // Written under the shared file name that launching screen 1 is expected to merge from.
        AudioCacheMap shared = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        shared.setItemState("http://audio.example.com/files/old.mp3", 3, CacheItem.CacheState.READY);
        shared.write(app, "audio_cache.dat");

        launchScreen1();
        waitFor(() -> cache().hasItem("http://audio.example.com/files/old.mp3"));
        assertEquals(3, cache().getItem("http://audio.example.com/files/old.mp3").count);
        assertFalse(app.getFileStreamPath("audio_cache.dat").exists());
        // The flag records that the shared file is gone, so the merge is not repeated.
        assertTrue(app.getSharedPreferences("AudioCacheService", 0).getBoolean("notfound_audio_cache.dat", false));
    }

    @Test
    public void theMapKeepsItsNewestItemsUpToItsSize() throws IOException {
        AudioCacheMap map = new AudioCacheMap(2, null);
        map.setItemStatus("a", CacheItem.CacheState.READY);
        map.setItemStatus("b", CacheItem.CacheState.READY);
        // Reading a makes it newer than b, so adding c to the two-item map drops b, the least
        // recently used.
        map.getItem("a");
        map.setItemStatus("c", CacheItem.CacheState.READY);
        assertTrue(map.hasItem("a"));
        assertFalse(map.hasItem("b"));

        // A merge adds what the map lacks and keeps what it has.
        AudioCacheMap merged = new AudioCacheMap(10, null);
        merged.setItemStatus("a", CacheItem.CacheState.READY);
        AudioCacheMap other = new AudioCacheMap(10, null);
        other.setItemState("a", 5, CacheItem.CacheState.ERROR);
        other.setItemStatus("d", CacheItem.CacheState.QUEUED);
        // So a stays READY despite the other map's ERROR and count of 5, and d arrives as QUEUED.
        merged.merge(other);
        assertEquals(CacheItem.CacheState.READY, merged.getItemStatus("a"));
        assertEquals(CacheItem.CacheState.QUEUED, merged.getItemStatus("d"));
    }
}
