package com.mivorio.dev677982.app698301;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as AppLauncher does: the stand-in media host as its web, AndroidHost running its
 * services. The app's static state is cleared between tests, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String SCREEN_1_PLAYLIST = "Audioplayer_1597074066_e7c578e41b_playlist.json";

    protected Application app;
    protected StubMediaServer server;
    protected AndroidHost host;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Audioplayer_1597074066_e7c578e41b_PlaylistManager.setCurrentPlaylist(null);
        Audioplayer_1597455750_9cafd2563a_PlaylistManager.setCurrentPlaylist(null);
        for (String cache : new String[]{"audio_cache.dat", "Audioplayer_1597074066_e7c578e41b_cache.dat"}) {
            AudioCacheService.putCache(cache, null);
        }
        server = new StubMediaServer(new File("src/main/assets/audio"), 2);
        server.useAsProxy();
        host = new AndroidHost();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    void waitFor(BooleanSupplier condition) {
        host.runUntil(condition, 10000);
    }

    <T extends Activity> ActivityController<T> launch(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        host.pump();
        return controller;
    }

    /**
     * Launches screen 1 and waits until it lists all five tracks: expanded from the feed, or
     * loaded from its saved file.
     */
    Audioplayer_1597074066_e7c578e41b launchScreen1() {
        final Audioplayer_1597074066_e7c578e41b screen = launch(Audioplayer_1597074066_e7c578e41b.class).get();
        waitFor(() -> screen.recyclerView.getAdapter() != null && screen.recyclerView.getAdapter().getItemCount() == 5);
        return screen;
    }

    /**
     * Launches screen 1 on a playlist saved as its own, and waits until it lists it.
     */
    Audioplayer_1597074066_e7c578e41b launchScreen1With(Playlist playlist) throws IOException {
        new Playlist.PlaylistStore(playlist).save(app, SCREEN_1_PLAYLIST);
        final Audioplayer_1597074066_e7c578e41b screen = launch(Audioplayer_1597074066_e7c578e41b.class).get();
        waitFor(() -> screen.recyclerView.getAdapter() != null && screen.recyclerView.getAdapter().getItemCount() == playlist.size());
        return screen;
    }

    /**
     * The context menu item of a group for the track at a position.
     */
    static MenuItem contextItem(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    /**
     * The row of a list, laid out tall enough to hold every row.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The text a dialog shows in a view, or null when the view is hidden.
     */
    static String shown(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * Has the player wait for a playlist with a PLAY of a track by its title, while the manager
     * runs the expansion that delivers that playlist; returns what the player then plays.
     */
    String playWhenExpanded(Intent expand, String playlistId, String title) {
        app.startService(new Intent(AudioService.ACTION_PLAY, null, app, AudioService.class)
                .putExtra(AudioService.EXTRA_PLAYLIST_ID, playlistId)
                .putExtra(AudioService.EXTRA_TITLE, title)
                .putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT, PendingIntent.getService(app, 0, expand, PendingIntent.FLAG_IMMUTABLE)));
        AudioService player = host.service(AudioService.class);
        waitFor(player::isPlaying);
        return player.getNowPlayingText();
    }

    static Playlist playlist(String id, AudioItem... items) {
        return new Playlist(id, Arrays.asList(items));
    }
}
