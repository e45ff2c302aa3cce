/*
 * Tests of the second audio screen. screen() launches it and waits until its RecyclerView holds
 * five items. Tests then tap a row and watch AudioService, or pick the track-info context item and
 * read the dialog it shows. showInfo waits on the screen's showingTrackInfo flag before taking the
 * latest dialog. lastBadHtml is set or read to steer and observe the stream-statistics path, and
 * tag values are supplied through ShadowMediaMetadataRetriever, keyed by the track's data source.
 */
package com.mivorio.dev677982.app698301;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class Screen2Test extends AppTestBase {
    /**
     * Context-menu group id of the track-info item, passed to contextItem together with a row
     * position.
     */
    private static final int TRACK_INFO = 6;

    private Audioplayer_1597455750_9cafd2563a screen() {
        final Audioplayer_1597455750_9cafd2563a screen = launch(Audioplayer_1597455750_9cafd2563a.class).get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        // The adapter can be null before the list loads, so it is checked before its count is
        // read; five is this screen's full list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        return screen;
    }

    private Dialog showInfo(final Audioplayer_1597455750_9cafd2563a screen, int position) {
        screen.onContextItemSelected(contextItem(TRACK_INFO, position));
        // Taking the latest dialog before showingTrackInfo turns true could return an older dialog
        // or none.
        waitFor(() -> screen.showingTrackInfo);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsItsTracksAndPlaysATappedOne() {
        Audioplayer_1597455750_9cafd2563a screen = screen();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals("Evening at home", ((TextView) row(list, 0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Episode morning", ((TextView) row(list, 4).findViewById(android.R.id.text1)).getText().toString());

        row(list, 0).performClick();
        AudioService player = host.service(AudioService.class);
        // The player is looked up after the tap, so the check reads the service that the tap set
        // playing.
        waitFor(player::isPlaying);
        assertEquals("Evening at home", player.getNowPlayingText());
        assertTrue(row(list, 0).isActivated());
    }

    @Test
    public void aPlayWaitingForTheListPlaysFromTheExpandedOne() {
        // The static playlist is seeded with one asset item under the id screen2, which
        // playWhenExpanded then receives before expansion adds the remaining tracks.
        Audioplayer_1597455750_9cafd2563a_PlaylistManager.setCurrentPlaylist(playlist("screen2",
                new AudioItem("evening.mp3", "Evening at home", "", AudioItem.Source.ASSET)));
        Intent expand = new Intent(Audioplayer_1597455750_9cafd2563a_PlaylistManager.ACTION_EXPAND, null, app,
                Audioplayer_1597455750_9cafd2563a_PlaylistManager.class)
                .putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audioplayer_1597455750_9cafd2563a_track_files)
                .putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audioplayer_1597455750_9cafd2563a_track_titles)
                .putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audioplayer_1597455750_9cafd2563a_track_descriptions)
                .putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audioplayer_1597455750_9cafd2563a_track_types);
        assertEquals("Episode evening", playWhenExpanded(expand, "screen2", "Episode evening"));
    }

    @Test
    public void aLiveStreamShowsItsFigures() {
        Dialog dialog = showInfo(screen(), 2);
        assertEquals("Live radio", shown(dialog, R.id.title_text));
        // The stream's figures come as a single text, one line each for status, listeners with the
        // unique count, peak, maximum and bitrate.
        assertEquals("Stream is online\nListeners: 0 (0 unique)\nPeak listeners: 0\nMax listeners: 32\nBitrate: 128 kbps",
                shown(dialog, R.id.shoutcast_text));
    }

    @Test
    public void aFileShowsItsTags() {
        // The shadow retriever keys metadata by data source, so this address must match exactly
        // the one that row 1 plays from.
        DataSource file = DataSource.toDataSource("http://audio.example.com/files/morning.mp3");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Mivorio Band");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Daybreak");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        Dialog dialog = showInfo(screen(), 1);
        assertEquals("Morning from the web", shown(dialog, R.id.title_text));
        assertEquals("Mivorio Band", shown(dialog, R.id.artist_text));
        assertEquals("Daybreak", shown(dialog, R.id.album_text));
        assertEquals("2020", shown(dialog, R.id.year_text));
        // A file has no stream statistics, so the statistics view must stay empty.
        assertNull(shown(dialog, R.id.shoutcast_text));
    }

    @Test
    public void aStreamWithoutStatsShowsItsTitleAndDescription() {
        Audioplayer_1597455750_9cafd2563a screen = screen();
        // Setting lastBadHtml to the live row's address makes the dialog fall back to title and
        // description, with no statistics.
        screen.lastBadHtml = "http://audio.example.com/live";
        Dialog dialog = showInfo(screen, 2);
        assertEquals("Live radio", shown(dialog, R.id.title_text));
        assertEquals("The station's live stream", shown(dialog, R.id.description_text));
        assertNull(shown(dialog, R.id.shoutcast_text));
    }

    @Test
    public void anUnreachableStreamReportsTheFailure() {
        Audioplayer_1597455750_9cafd2563a screen = screen();
        // Stopping the server after the list has loaded makes the info fetch fail. The screen must
        // show the failure toast and leave lastBadHtml null.
        server.stop();
        screen.onContextItemSelected(contextItem(TRACK_INFO, 2));
        waitFor(() -> "Unable to get track info".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(screen.lastBadHtml);
    }
}
