/*
 * Drives the track-info action of the Audioplayer_1597074066_e7c578e41b screen under Robolectric
 * and checks the dialog it fills. Each test selects the TRACK_INFO menu item for a playlist
 * position, waits for the screen's showingTrackInfo flag, then reads the text views of the latest
 * dialog. For a stream, the dialog shows figures from the host's stats page, which
 * TrackMetadata.parse turns into fields. A URL whose page gives no figures is kept in lastBadHtml
 * and is not fetched again. Other tests cover cancelling the progress dialog, recreating the
 * activity, and parse on its own.
 */
package com.mivorio.dev677982.app698301;

import android.app.Dialog;
import android.os.AsyncTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackInfoTest extends AppTestBase {
    /**
     * Menu item id that the screen's onContextItemSelected treats as the track-info action.
     */
    private static final int TRACK_INFO = 6;

    /**
     * The latest dialog is read only once showingTrackInfo is true, so it is the info dialog
     * rather than a progress dialog shown while the lookup ran.
     */
    private Dialog showInfo(final Audioplayer_1597074066_e7c578e41b screen, int position) {
        screen.onContextItemSelected(contextItem(TRACK_INFO, position));
        waitFor(() -> screen.showingTrackInfo);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void liveStreamShowsItsSongStatusAndListeners() throws Exception {
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1();
        // Reading one byte keeps this listener connected while the stats are fetched, which is why
        // the expected figures below show 1 current, 1 unique and a peak of 1.
        try (InputStream listener = new URL("http://audio.example.com/live").openStream()) {
            listener.read();
            Dialog dialog = showInfo(screen, 2);
            assertEquals("Live radio\n\nevening", shown(dialog, R.id.title_text));
            // The lines follow the order of the stats fields: current listeners, status, peak,
            // max, unique, bitrate.
            assertEquals("Stream is online\nListeners: 1 (1 unique)\nPeak listeners: 1\nMax listeners: 32\nBitrate: 128 kbps",
                    shown(dialog, R.id.shoutcast_text));
            assertEquals("The station's live stream", shown(dialog, R.id.description_text));
            assertNull(shown(dialog, R.id.artist_text));
        }
    }

    @Test
    public void aServerWithoutStatsIsRememberedAndNotAskedAgain() throws Exception {
        String url = "http://radio.example.org/live";
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1With(playlist("other",
                new AudioItem(url, "Other radio", "Elsewhere", AudioItem.Source.STREAM)));
        Dialog dialog = showInfo(screen, 0);
        assertEquals("Other radio", shown(dialog, R.id.title_text));
        assertNull(shown(dialog, R.id.shoutcast_text));
        // The page fetched for this URL holds no stats figures, so no shoutcast text is shown and
        // the URL is remembered.
        assertEquals(url, screen.lastBadHtml);

        // Asking again for the same URL leaves trackInfoTask null, so the remembered URL is not
        // fetched a second time.
        screen.onContextItemSelected(contextItem(TRACK_INFO, 0));
        assertNull(screen.trackInfoTask);
    }

    @Test
    public void filesShowTheirTitleAndDescription() {
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1();
        Dialog asset = showInfo(screen, 0);
        assertEquals("Morning", shown(asset, R.id.title_text));
        assertEquals("A short tune that ships with the app", shown(asset, R.id.description_text));
        assertNull(shown(asset, R.id.shoutcast_text));
        asset.cancel();
        // Robolectric prepares a managed dialog only when it creates it; a device prepares it
        // each time it shows.
        screen.removeDialog(2);

        Dialog remote = showInfo(screen, 1);
        assertEquals("Evening", shown(remote, R.id.title_text));
        assertEquals("A tune from the web", shown(remote, R.id.description_text));
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheTask() {
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1();
        screen.onContextItemSelected(contextItem(TRACK_INFO, 2));
        TrackInfoTask task = screen.trackInfoTask;
        assertNotNull(task);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Fires the progress dialog's cancel listener directly; the screen must then cancel the
        // task and drop its reference to it.
        shadowOf(progress).getOnCancelListener().onCancel(progress);
        assertTrue(task.isCancelled());
        assertNull(screen.trackInfoTask);
        // The cancelled task still has to finish on its worker thread, and the pump then runs what
        // it posted to the main thread; after that, showingTrackInfo must stay false, so a
        // cancelled task shows no dialog.
        host.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED, 10000);
        host.pump();
        assertFalse(screen.showingTrackInfo);
    }

    @Test
    public void theDialogSurvivesRotation() {
        ActivityController<Audioplayer_1597074066_e7c578e41b> controller = Robolectric
                .buildActivity(Audioplayer_1597074066_e7c578e41b.class).setup();
        host.pump();
        final Audioplayer_1597074066_e7c578e41b screen = controller.get();
        // Waiting for all five adapter items makes sure the playlist has loaded before position 0
        // is selected.
        waitFor(() -> screen.recyclerView.getAdapter() != null && screen.recyclerView.getAdapter().getItemCount() == 5);
        showInfo(screen, 0);

        // Destroys and rebuilds the activity as a rotation does; the new instance must restore
        // showingTrackInfo and show the dialog again.
        controller.recreate();
        Audioplayer_1597074066_e7c578e41b rotated = controller.get();
        assertTrue(rotated.showingTrackInfo);
        assertEquals("Morning", shown(ShadowDialog.getLatestDialog(), R.id.title_text));
    }

    @Test
    public void onlyAStatsPageGivesFigures() {
        // A page with no comma fields gives null, and so does one whose fifth field, x, is not a
        // number. The third page parses as 3 current listeners, status 0, peak 5, max 32, 4 unique
        // and bitrate 64. The song keeps its own comma, because everything after the sixth comma
        // is taken as the song.
        assertNull(TrackMetadata.parse("<html><body>Audio host</body></html>"));
        assertNull(TrackMetadata.parse("<html><body>1,1,2,32,x,128,Song</body></html>"));
        TrackMetadata metadata = TrackMetadata.parse("<html><body>3,0,5,32,4,64,A, B</body></html>");
        assertEquals(3, metadata.currentListeners);
        assertEquals(0, metadata.online);
        assertEquals(4, metadata.totalListeners);
        assertEquals("A, B", metadata.getCurrentSong());
    }
}
