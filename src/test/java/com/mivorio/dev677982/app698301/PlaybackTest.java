/*
 * Robolectric tests of playback on the first audio screen, driven through the AudioService that
 * host.service returns. Most tests start from playingScreen(), which launches the screen and waits
 * until the service reports playing. They then click rows, transport buttons, menu items or the
 * seek bar, call host.pump() before checking, and read the service's state and the screen's text
 * views. states() collects the service's local STATE_CHANGED broadcasts in arrival order, so a
 * test can check the sequence of states. The shuffle test works on a Playlist directly, without
 * the service.
 */
package com.mivorio.dev677982.app698301;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppTestBase {

    /**
     * Asks host afresh on each call, so every check reads the service instance host currently
     * holds.
     */
    private AudioService service() {
        return host.service(AudioService.class);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private List<String> states() {
        // LocalBroadcastManager delivers only to receivers already registered when a broadcast is
        // sent, so this must run before the action it observes. The returned list keeps filling as
        // broadcasts arrive.
        final List<String> states = new ArrayList<String>();
        IntentFilter filter = new IntentFilter(AudioService.STATE_CHANGED);
        // Adding CATEGORY_DEFAULT lets the filter match broadcasts that carry that category; an
        // intent whose categories are not all in the filter does not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
            }
        }, filter);
        return states;
    }

    private Audioplayer_1597074066_e7c578e41b playingScreen() {
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1();
        // Waiting for isPlaying makes each caller start with the first track already playing, so
        // later clicks act on a live player.
        waitFor(() -> service().isPlaying());
        return screen;
    }

    @Test
    public void tappingARowPlaysItAndShowsItsTitle() {
        Audioplayer_1597074066_e7c578e41b screen = playingScreen();
        // states() is registered only after the first track plays, so the list holds states from
        // the coming click onward.
        List<String> states = states();
        row(screen.recyclerView, 1).performClick();
        waitFor(() -> states.contains("Playing"));
        // The state just before the first Playing must be Preparing. For example, in [Preparing,
        // Playing], Playing is at index 1 and index 0 is Preparing.
        assertEquals("Preparing", states.get(states.indexOf("Playing") - 1));
        assertEquals("Evening", text(screen.getWindow().getDecorView(), R.id.track_title));
        assertEquals("0:03", text(screen.getWindow().getDecorView(), R.id.time_total));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertTrue(service().isStreaming());

        // The notification reopens the screen without playing anew.
        Intent reopen = shadowOf(shadowOf(service()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(Audioplayer_1597074066_e7c578e41b.class.getName(), reopen.getComponent().getClassName());
        // The extra defaults to false when absent, so true here means the notification set it.
        assertTrue(reopen.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void pauseBlinksTheTimeAndPlayResumes() {
        Audioplayer_1597074066_e7c578e41b screen = playingScreen();
        screen.findViewById(R.id.pause).performClick();
        // Pumping after the click lets the pause reach the service before its state is read.
        host.pump();
        assertTrue(service().isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        Set<Integer> visibilities = new HashSet<Integer>();
        // Four 500 ms steps of the main looper span two seconds. The time view's visibility must
        // take exactly two distinct values over those steps, so it toggles while paused instead of
        // staying fixed.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            visibilities.add(screen.findViewById(R.id.time_current).getVisibility());
        }
        assertEquals(2, visibilities.size());

        screen.findViewById(R.id.play).performClick();
        host.pump();
        assertTrue(service().isPlaying());
        // After resuming, the time view must be visible again, whichever phase the blink was in.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void stopEndsPlaybackAndBlanksTheTitle() {
        Audioplayer_1597074066_e7c578e41b screen = playingScreen();
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.pump();
        assertTrue(service().isStopped());
        assertEquals("No track", text(screen.getWindow().getDecorView(), R.id.track_title));
        assertEquals("0:00", text(screen.getWindow().getDecorView(), R.id.time_current));
    }

    @Test
    public void seekingMovesThePlayerAndTheTime() {
        Audioplayer_1597074066_e7c578e41b screen = playingScreen();
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag would report it. 2100 ms
        // is 2.1 s, which the time view shows as 0:02.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2100, true);
        host.pump();
        assertEquals(2100, service().getPosition());
        assertEquals("0:02", text(screen.getWindow().getDecorView(), R.id.time_current));
    }

    @Test
    public void aTrackThatFailsShowsTheErrorInTheTitleLine() {
        Audioplayer_1597074066_e7c578e41b screen = playingScreen();
        // ShadowMediaPlayer throws the given IOException when a player is pointed at this data
        // source, so preparing the second row's track fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://audio.example.com/files/evening.mp3"), new IOException("no decoder"));
        row(screen.recyclerView, 1).performClick();
        host.pump();
        assertTrue(service().isStopped());
        assertEquals("Unable to play Evening", text(screen.getWindow().getDecorView(), R.id.track_title));
    }

    @Test
    public void nextAndPreviousMoveThroughTheList() {
        Audioplayer_1597074066_e7c578e41b screen = playingScreen();
        screen.findViewById(R.id.next).performClick();
        host.pump();
        assertEquals("Evening", service().getNowPlayingText());
        screen.findViewById(R.id.prev).performClick();
        screen.findViewById(R.id.prev).performClick();
        host.pump();
        assertEquals("Episode morning", service().getNowPlayingText());
    }

    @Test
    public void aServiceThatConnectsLateKeepsPlayingItsTrack() {
        // The service gets its own one-track playlist and starts playing before any screen exists,
        // so the screen later meets a track it did not choose.
        service().setPlaylist(playlist("another", new AudioItem("evening.mp3", "Other", "", AudioItem.Source.ASSET)));
        app.startService(new Intent(AudioService.ACTION_PLAY, null, app, AudioService.class));
        waitFor(() -> service().isPlaying());

        // The screen shows its list before the service connects.
        shadowOf(app).declareActionUnbindable(AudioService.ACTION_START);
        Audioplayer_1597074066_e7c578e41b screen = launchScreen1();
        // audioServiceConnection is private, so it is read by reflection and called as the system
        // would call it on connecting.
        ServiceConnection connection = ReflectionHelpers.getField(screen, "audioServiceConnection");
        connection.onServiceConnected(new ComponentName(app, AudioService.class), service().onBind(null));
        host.pump();
        // The late connection must leave the service's own track playing rather than replace it
        // with the screen's list.
        assertEquals("Other", service().getNowPlayingText());
    }

    @Test
    public void aReopenedScreenKeepsItsPlaceInThePlayingList() {
        ActivityController<Audioplayer_1597074066_e7c578e41b> first = launch(Audioplayer_1597074066_e7c578e41b.class);
        waitFor(() -> service().isPlaying());
        row(first.get().recyclerView, 3).performClick();
        host.pump();
        // The first screen goes through pause, stop and destroy before the second launch, so the
        // kept place must outlive that instance.
        first.pause().stop().destroy();

        Audioplayer_1597074066_e7c578e41b screen = launchScreen1();
        // The reopened screen marks row 3 as playing, and next must then reach the adapter's item
        // 4. That shows the service still walks this list from the kept place.
        assertTrue(row(screen.recyclerView, 3).isActivated());
        screen.findViewById(R.id.next).performClick();
        host.pump();
        assertEquals(((TrackListAdapter) screen.recyclerView.getAdapter()).getItem(4).title, service().getNowPlayingText());
    }

    /**
     * Lets the playing track (or, given a position, that track) play to its end.
     */
    private void playToEnd(Audioplayer_1597074066_e7c578e41b screen, int... position) {
        // With a position, that row is tapped and pumped first, so the new track is the one that
        // runs out.
        if (position.length > 0) {
            row(screen.recyclerView, position[0]).performClick();
            host.pump();
        }
        // Advancing the main looper 10 ms past AndroidHost.TRACK_MILLIS lets the current track
        // reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AndroidHost.TRACK_MILLIS + 10));
        host.pump();
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        Audioplayer_1597074066_e7c578e41b screen = playingScreen();
        View repeat = screen.findViewById(R.id.indicator_repeat);
        // Before any repeat click, completion of the first track moves on to Evening.
        playToEnd(screen);
        assertEquals("Evening", service().getNowPlayingText());

        // One click gives ONE_TRACK, so Evening ends and starts again instead of moving on.
        repeat.performClick();
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service().getRepeatMode());
        playToEnd(screen);
        assertEquals("Evening", service().getNowPlayingText());

        // Repeat off: the last track ends the list.
        repeat.performClick();
        repeat.performClick();
        // Index 4 is the fifth row, the last one in this list, so its completion tests the end of
        // the list.
        playToEnd(screen, 4);
        assertTrue(service().isStopped());

        // All tracks: the list starts over.
        repeat.performClick();
        repeat.performClick();
        playToEnd(screen, 4);
        assertEquals("Morning", service().getNowPlayingText());
    }

    @Test
    public void shufflePlaysEveryTrackOnceARound() {
        // Four file items give indices 0 to 3. After shuffle, four COMPLETED advances must visit
        // four distinct indices. A fifth COMPLETED must return false at the end of the round,
        // while a MANUAL advance must still return true.
        Playlist playlist = playlist("shuffled", new AudioItem("a", "A", "", AudioItem.Source.FILE),
                new AudioItem("b", "B", "", AudioItem.Source.FILE), new AudioItem("c", "C", "", AudioItem.Source.FILE),
                new AudioItem("d", "D", "", AudioItem.Source.FILE));
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        for (int i = 0; i < 4; i++) {
            assertTrue(playlist.advance(Playlist.AdvanceReason.COMPLETED));
            played.add(playlist.getCurrentIndex());
        }
        assertEquals(4, played.size());
        assertFalse(playlist.advance(Playlist.AdvanceReason.COMPLETED));
        assertTrue(playlist.advance(Playlist.AdvanceReason.MANUAL));
    }

    @Test
    public void modesAreSavedAndRestored() {
        Audioplayer_1597074066_e7c578e41b screen = playingScreen();
        // One click on each indicator changes both modes. One repeat click gives ONE_TRACK, as in
        // the repeat test, which the menu reports as repeat_mode_single.
        screen.findViewById(R.id.indicator_shuffle).performClick();
        screen.findViewById(R.id.indicator_repeat).performClick();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service().getShuffleMode());

        // A separate instance is built and set up, so its checked items must come from state that
        // outlives the first instance's views.
        Audioplayer_1597074066_e7c578e41b again = Robolectric.buildActivity(Audioplayer_1597074066_e7c578e41b.class).setup().get();
        Menu menu = shadowOf(again).getOptionsMenu();
        // onPrepareOptionsMenu is called by hand so the checked states are applied before they are
        // read.
        again.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
    }
}
