/*
 * Tests of the first screen's playlist manager service, which loads, saves, expands and cancels
 * playlists on intents whose actions are built from PREFIX. Tests start it with run() or expand(),
 * collect its local broadcasts through listen() and wait for a given broadcast. They then check
 * the status that readStatus reports and the manager's static current playlist. setCurrentPlaylist
 * seeds that playlist before a save or an expansion, and server.stop() makes fetching the feed
 * fail. The last test drives the screen's refresh item and watches its action view.
 */
package com.mivorio.dev677982.app698301;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistTest extends AppTestBase {
    /**
     * Actions and broadcasts share this prefix: actions continue with "action." and a name,
     * broadcasts with "broadcast." and a name.
     */
    private static final String PREFIX = Audioplayer_1597074066_e7c578e41b_PlaylistManager.getActionPrefix();

    /**
     * Read fresh on each call, so waitFor conditions see each status change.
     */
    private PlaylistStatus status() {
        return Audioplayer_1597074066_e7c578e41b_PlaylistManager.readStatus(app);
    }

    private static List<String> titles(Playlist playlist) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < playlist.size(); i++) {
            titles.add(playlist.getItem(i).title);
        }
        return titles;
    }

    private Playlist assetPlaylist() {
        // Seed for the save and expand tests. After a save and a load, these two titles must come
        // back in this order.
        return playlist("Audioplayer_1597074066_e7c578e41b/playlist_2",
                new AudioItem("morning.mp3", "Morning", "A short tune", AudioItem.Source.ASSET),
                new AudioItem("http://audio.example.com/live", "Live radio", "The stream", AudioItem.Source.STREAM));
    }

    private void run(String action, String fileName, long maxAge) {
        // The action name follows PREFIX + "action.", so SAVE gives PREFIX + "action.SAVE". The
        // file name and max age always go along as extras.
        Intent intent = new Intent(PREFIX + "action." + action, null, app, Audioplayer_1597074066_e7c578e41b_PlaylistManager.class);
        intent.putExtra(Audioplayer_1597074066_e7c578e41b_PlaylistManager.EXTRA_FILENAME, fileName);
        intent.putExtra(Audioplayer_1597074066_e7c578e41b_PlaylistManager.EXTRA_MAX_AGE_MILLISECONDS, maxAge);
        app.startService(intent);
    }

    private Intent expand() {
        Intent expand = new Intent(PREFIX + "action.EXPAND", null, app, Audioplayer_1597074066_e7c578e41b_PlaylistManager.class);
        // EXPAND carries four string-array resource ids, one each for files, titles, descriptions
        // and track types.
        expand.putExtra(Audioplayer_1597074066_e7c578e41b_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audioplayer_1597074066_e7c578e41b_track_files);
        expand.putExtra(Audioplayer_1597074066_e7c578e41b_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audioplayer_1597074066_e7c578e41b_track_titles);
        expand.putExtra(Audioplayer_1597074066_e7c578e41b_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audioplayer_1597074066_e7c578e41b_track_descriptions);
        expand.putExtra(Audioplayer_1597074066_e7c578e41b_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audioplayer_1597074066_e7c578e41b_track_types);
        return expand;
    }

    /**
     * The broadcasts the manager sends, in order.
     */
    private List<String> listen() {
        final List<String> received = new ArrayList<String>();
        IntentFilter filter = new IntentFilter();
        // All five broadcast names are registered, so the list also shows an ERROR or a NOT_LOADED
        // that arrives where success was expected.
        for (String broadcast : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + broadcast);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the text after the last dot is kept, so PREFIX + "broadcast.PLAYLIST_SAVED"
                // is recorded as PLAYLIST_SAVED.
                received.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
        return received;
    }

    @Test
    public void screenShowsTheTracksExpandedFromTheFeed() {
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1();
        assertEquals("Morning", ((TextView) row(screen.recyclerView, 0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Episode evening", ((TextView) row(screen.recyclerView, 3).findViewById(android.R.id.text1)).getText().toString());
        // The screen saves the expanded list itself; the file under SCREEN_1_PLAYLIST must exist
        // once the status reaches SAVED.
        waitFor(() -> status() == PlaylistStatus.SAVED);
        assertTrue(new File(app.getFilesDir(), SCREEN_1_PLAYLIST).exists());
    }

    @Test
    public void secondOpenLoadsTheSavedFile() {
        Audioplayer_1597074066_e7c578e41b_PlaylistManager.setCurrentPlaylist(assetPlaylist());
        List<String> received = listen();
        run("SAVE", SCREEN_1_PLAYLIST, 0);
        waitFor(() -> received.contains("PLAYLIST_SAVED"));
        // Stopping the server before the load shows that the tracks come from the saved file and
        // not from the feed.
        server.stop();

        // The file was written moments ago, well inside the 86400000 ms max age, so it loads and
        // is FRESH.
        run("LOAD", SCREEN_1_PLAYLIST, 86400000L);
        waitFor(() -> received.contains("PLAYLIST_LOADED"));
        assertEquals(PlaylistStatus.FRESH, status());
        assertEquals(Arrays.asList("Morning", "Live radio"),
                titles(Audioplayer_1597074066_e7c578e41b_PlaylistManager.getCurrentPlaylist()));
    }

    @Test
    public void aFileOlderThanItsMaxAgeIsStaleAndNotLoaded() throws Exception {
        Audioplayer_1597074066_e7c578e41b_PlaylistManager.setCurrentPlaylist(assetPlaylist());
        List<String> received = listen();
        run("SAVE", SCREEN_1_PLAYLIST, 0);
        waitFor(() -> received.contains("PLAYLIST_SAVED"));
        File file = new File(app.getFilesDir(), SCREEN_1_PLAYLIST);
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The saved timestamp is moved 90000000 ms back, beyond the 86400000 ms max age used
        // below, and the file is rewritten in place.
        saved.put("timestamp", System.currentTimeMillis() - 90000000L);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(saved.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Clearing the static playlist lets the null check below prove that the stale load put
        // nothing there.
        Audioplayer_1597074066_e7c578e41b_PlaylistManager.setCurrentPlaylist(null);

        run("LOAD", SCREEN_1_PLAYLIST, 86400000L);
        waitFor(() -> received.contains("PLAYLIST_NOT_LOADED"));
        assertEquals(PlaylistStatus.STALE, status());
        assertNull(Audioplayer_1597074066_e7c578e41b_PlaylistManager.getCurrentPlaylist());

        // With no max age, the same file is loaded however old it is.
        app.startService(Audioplayer_1597074066_e7c578e41b_PlaylistManager.createLoadIntent(app, SCREEN_1_PLAYLIST));
        waitFor(() -> received.contains("PLAYLIST_LOADED"));
        assertEquals(PlaylistStatus.FRESH, status());
    }

    @Test
    public void aMissingFileIsNotFound() {
        List<String> received = listen();
        run("LOAD", SCREEN_1_PLAYLIST, 86400000L);
        waitFor(() -> received.contains("PLAYLIST_NOT_LOADED"));
        assertEquals(PlaylistStatus.NOT_FOUND, status());
    }

    @Test
    public void aFeedThatCannotBeFetchedFailsTheExpansion() {
        // The server is stopped before the expansion starts, so fetching the feed fails, and the
        // manager must report ERROR with ERROR_EXPANDING.
        server.stop();
        Audioplayer_1597074066_e7c578e41b_PlaylistManager.setCurrentPlaylist(assetPlaylist());
        List<String> received = listen();
        app.startService(expand());
        waitFor(() -> received.contains("ERROR"));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
    }

    @Test
    public void aPlayWaitingForTheListPlaysFromTheExpandedOne() {
        Audioplayer_1597074066_e7c578e41b_PlaylistManager.setCurrentPlaylist(assetPlaylist());
        // playWhenExpanded gets the seeded playlist's id and the title that only the expanded list
        // contains.
        assertEquals("Episode evening", playWhenExpanded(expand(), assetPlaylist().id, "Episode evening"));
    }

    @Test
    public void cancelStopsALoadAndAnExpansion() {
        List<String> received = listen();
        // CANCEL is sent while nothing runs, yet the LOAD sent after it still ends in ERROR with
        // CANCELLED_LOADING.
        app.startService(new Intent(PREFIX + "action.CANCEL", null, app, Audioplayer_1597074066_e7c578e41b_PlaylistManager.class));
        run("LOAD", SCREEN_1_PLAYLIST, 0);
        waitFor(() -> received.contains("ERROR"));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status());

        // An expansion that starts after the cancel reports it once.
        received.clear();
        Audioplayer_1597074066_e7c578e41b_PlaylistManager.setCurrentPlaylist(assetPlaylist());
        app.startService(expand());
        host.pump();
        // mServiceLooper is private to the manager and read by reflection. Idling it runs the work
        // queued there, with pumps before and after.
        shadowOf((Looper) ReflectionHelpers.getField(host.service(Audioplayer_1597074066_e7c578e41b_PlaylistManager.class), "mServiceLooper")).idle();
        host.pump();
        // Exactly one ERROR, and no other broadcast, must arrive for the cancelled expansion.
        assertEquals(Arrays.asList("ERROR"), received);
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    }

    @Test
    public void refreshReExpandsWithTheSpinner() {
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1();
        waitFor(() -> status() == PlaylistStatus.SAVED);
        ShadowActivity activity = shadowOf(screen);
        MenuItem refresh = activity.getOptionsMenu().findItem(R.id.refresh);
        // The refresh item's action view starts collapsed. Clicking expands it at once, and it
        // must collapse again when the re-expansion ends.
        assertFalse(MenuItemCompat.isActionViewExpanded(refresh));

        activity.clickMenuItem(R.id.refresh);
        assertTrue(MenuItemCompat.isActionViewExpanded(refresh));
        waitFor(() -> !MenuItemCompat.isActionViewExpanded(refresh));
        assertEquals(PlaylistStatus.SAVED, status());
        // The refreshed list again holds five rows.
        assertEquals(5, screen.recyclerView.getAdapter().getItemCount());
    }
}
