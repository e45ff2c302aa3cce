/*
 * Shows this screen's tracks and plays a tapped one through the bound AudioService. When the track
 * arrays are expandable, onCreate asks the playlist manager service to load the saved playlist.
 * The broadcast receiver then requests an expansion on NOT_LOADED, or shows the manager's current
 * playlist on LOADED or EXPANDED, and onStop hands the playlist back to be saved. Track info runs
 * context menu, then dialog 3, then onPrepareDialog starting a fetch, then a callback or Runnable
 * that fills the trackInfo fields and opens dialog 2, which fillTrackInfo renders. Those fields,
 * trackInfoItem and trackInfoTask are the state shared along that path.
 */
package com.mivorio.dev677982.app698301;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * The second player screen: its tracks, loaded, expanded and saved through its own playlist
 * manager, a tapped track played by AudioService, and each track's info in dialog 2 (dialog 3
 * shows while the info loads). It shares screen 1's layouts.
 */
public class Audioplayer_1597455750_9cafd2563a extends MivorioActivity
        implements TrackListAdapter.TrackSelectListener, TrackListAdapter.ActivityClassesProvider {
    /**
     * File name given to the manager for every load, expand and save request, so all three use the
     * same stored playlist.
     */
    private static final String PLAYLIST_FILE = "Audioplayer_1597455750_9cafd2563a_playlist.json";
    /**
     * Put on every builder by newPlaylist.
     */
    private static final String STORAGE_KEY = "Audioplayer_1597455750_9cafd2563a/playlist_2";
    /**
     * Menu group that marks the track-info entry; the entry's item id carries the track position.
     */
    private static final int TRACK_INFO_GROUP = 6;

    /**
     * The trackInfo text fields are written by the fetch callbacks just before showDialog(2) and
     * read by fillTrackInfo; null or empty hides a section.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Set true each time dialog 2 is opened, false when its OK button is pressed.
     */
    boolean showingTrackInfo;
    /**
     * Volatile because StreamFiguresCallback writes it from the loader started on a worker thread,
     * while onPrepareDialog reads it on the main thread.
     */
    volatile String lastBadHtml;
    /**
     * Reset to 0 before each showing; fillTrackInfo scrolls the dialog to it.
     */
    private int trackInfoScrollY;
    /**
     * The item picked from the context menu, read by onPrepareDialog(3); cleared once its info is
     * shown or the progress dialog is cancelled.
     */
    private AudioItem trackInfoItem;
    /**
     * The running tag fetch, kept so the progress dialog's cancel and onDestroy can stop it.
     */
    private TrackInfoTask trackInfoTask;
    /**
     * Inflated in onCreateDialog(2); fillTrackInfo finds its views here, so it only works after
     * that dialog was created.
     */
    private View trackInfoView;
    /**
     * Created with the activity on the main thread, so every Runnable posted to it runs there.
     */
    private final Handler handler = new Handler();

    /**
     * Null until showPlaylist runs; onTrackSelected and the menu code skip their work while it is
     * null.
     */
    private Playlist playlist;
    /**
     * Chooses in onCreate between a manager load and a direct build, and in onStop whether to
     * save.
     */
    private boolean playlistExpandable;
    private RecyclerView recyclerView;
    private AudioService audioService;
    /**
     * Holds bindService's result, then the connection state; onStop unbinds only while it is true.
     */
    private boolean audioServiceBound;
    private LocalBroadcastManager broadcastManager;
    /**
     * Registered only between onStart and onStop, so manager results that arrive while stopped are
     * not seen.
     */
    private final BroadcastReceiver playlistManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Audioplayer_1597455750_9cafd2563a_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                // Nothing saved could be loaded, so ask the manager to build the playlist from the
                // track arrays.
                expandPlaylist();
            } else if (Audioplayer_1597455750_9cafd2563a_PlaylistManager.BROADCAST_PLAYLIST_LOADED.equals(action)
                    || Audioplayer_1597455750_9cafd2563a_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                // The manager returns the playlist through a static getter rather than the intent;
                // null leaves the list as it is.
                Playlist loaded = Audioplayer_1597455750_9cafd2563a_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    showPlaylist(loaded);
                }
            }
        }
    };

    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder's weak reference can give null if the service is gone; onTrackSelected
            // then ignores taps.
            audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            audioServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared, so onStop skips unbindService afterwards.
            audioServiceBound = false;
        }
    };

    /**
     * On the loader's thread: shows a stream's figures.
     */
    private void showStreamFigures(final AudioItem item, final TrackMetadata trackMetadata) {
        // Called from the loader's thread, so the dialog and field work is posted to the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing rather than dismissing the progress dialog makes the next request build
                // a new one.
                removeDialog(3);
                trackInfoTask = null;
                trackInfoItem = null;
                String lineSeparator = System.getProperty("line.separator");
                // With current song "Song A" the title becomes the item title, a blank line, then
                // "Song A"; an empty current song leaves just the item title.
                trackInfoTitle = trackMetadata.getCurrentSong().length() > 0
                        ? item.title + lineSeparator + lineSeparator + trackMetadata.getCurrentSong() : item.title;
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                // Five lines: online or offline (any non-zero online counts as online), current of
                // total listeners, peak, max and bitrate.
                trackInfoShoutcast = getString(trackMetadata.online != 0
                        ? R.string.metadata_status_online : R.string.metadata_status_offline) + lineSeparator
                        + getString(R.string.metadata_current_listeners, trackMetadata.currentListeners, trackMetadata.totalListeners) + lineSeparator
                        + getString(R.string.metadata_peak_listeners, trackMetadata.peakListeners) + lineSeparator
                        + getString(R.string.metadata_max_listeners, trackMetadata.maxListeners) + lineSeparator
                        + getString(R.string.metadata_bitrate, trackMetadata.bitrate);
                trackInfoDescription = item.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                // Opening dialog 2 runs onPrepareDialog(2), which renders these fields.
                showDialog(2);
            }
        });
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Audioplayer_1597455750_9cafd2563a_activity_title);
    }

    @Override
    protected String getScreenName() {
        return "Audio";
    }

    @Override
    protected boolean shouldShowAds() {
        // The ad decision is left to AdDisplayPolicy, called with "none".
        return new AdDisplayPolicy().shouldShow(this, "none");
    }

    /**
     * Theme colour changes need no work on this screen.
     */
    @Override
    protected void onThemeColorsChanged(int backgroundColor, int controlColor) {
    }

    @Override
    public String[] getActivityClasses() {
        // Class names the TrackListAdapter asks for through ActivityClassesProvider.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Needed before onStart registers the receiver.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Decided from the track types and files arrays; the result steers the rest of onCreate
        // and onStop.
        playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1597455750_9cafd2563a_track_types,
                R.array.Audioplayer_1597455750_9cafd2563a_track_files);
        // An expansion already running will report through the receiver once onStart registers it,
        // so no second request is made and nothing is shown yet.
        if (Audioplayer_1597455750_9cafd2563a_PlaylistManager.isExpanding(this)) {
            return;
        }
        if (playlistExpandable) {
            // The manager answers with LOADED or NOT_LOADED; a saved file older than the default
            // max age may be ignored.
            Intent intent = Audioplayer_1597455750_9cafd2563a_PlaylistManager.createLoadIntent(this, PLAYLIST_FILE);
            intent.putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                    (long) Audioplayer_1597455750_9cafd2563a_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
            startService(intent);
        } else {
            // Not expandable: build straight from the four arrays and show it; nothing is saved in
            // onStop for this case.
            showPlaylist(newPlaylist().withTracks(this, R.array.Audioplayer_1597455750_9cafd2563a_track_files,
                    R.array.Audioplayer_1597455750_9cafd2563a_track_titles,
                    R.array.Audioplayer_1597455750_9cafd2563a_track_descriptions,
                    R.array.Audioplayer_1597455750_9cafd2563a_track_types).build());
        }
    }

    private Playlist.PlaylistBuilder newPlaylist() {
        // Every playlist this screen builds carries the same storage key and this class's name as
        // owner.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.storageKey = STORAGE_KEY;
        builder.ownerName = getClass().getName();
        return builder;
    }

    /**
     * The manager fills an empty playlist from the track arrays and saves it.
     */
    private void expandPlaylist() {
        // The empty playlist is made current first because the intent carries only resource ids
        // and the file name.
        Audioplayer_1597455750_9cafd2563a_PlaylistManager.setCurrentPlaylist(newPlaylist().build());
        Intent intent = new Intent(Audioplayer_1597455750_9cafd2563a_PlaylistManager.ACTION_EXPAND, null, this,
                Audioplayer_1597455750_9cafd2563a_PlaylistManager.class);
        intent.putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audioplayer_1597455750_9cafd2563a_track_files);
        intent.putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audioplayer_1597455750_9cafd2563a_track_titles);
        intent.putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audioplayer_1597455750_9cafd2563a_track_descriptions);
        intent.putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audioplayer_1597455750_9cafd2563a_track_types);
        intent.putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE);
        // Asks the manager to write the expanded playlist to PLAYLIST_FILE, so later starts can
        // load it.
        intent.putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        startService(intent);
    }

    private void showPlaylist(Playlist shown) {
        playlist = shown;
        // The first call creates the adapter; later calls swap the playlist into it, keeping the
        // listeners and row layout.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1597074066_e7c578e41b));
        } else {
            ((TrackListAdapter) recyclerView.getAdapter()).setPlaylist(playlist);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A false result means no binding was made, so onStop will not unbind.
        audioServiceBound = bindService(new Intent(this, AudioService.class), audioServiceConnection, BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(Audioplayer_1597455750_9cafd2563a_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        filter.addAction(Audioplayer_1597455750_9cafd2563a_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        filter.addAction(Audioplayer_1597455750_9cafd2563a_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
        // The default category is added to the filter so the manager's broadcasts that carry it
        // still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(playlistManagerReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves only an expandable playlist that is shown, and not while a save is already
        // running; it is made current first because the intent carries only the file name.
        if (playlistExpandable && playlist != null && !Audioplayer_1597455750_9cafd2563a_PlaylistManager.isSaving(this)) {
            Audioplayer_1597455750_9cafd2563a_PlaylistManager.setCurrentPlaylist(playlist);
            Intent intent = new Intent(Audioplayer_1597455750_9cafd2563a_PlaylistManager.ACTION_SAVE, null, this,
                    Audioplayer_1597455750_9cafd2563a_PlaylistManager.class);
            intent.putExtra(Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE);
            startService(intent);
        }
        // Pairs with the registration in onStart.
        broadcastManager.unregisterReceiver(playlistManagerReceiver);
        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
        }
    }

    @Override
    public void onDestroy() {
        // Stops a tag fetch that is still running when the activity goes.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTrackSelected(int position) {
        // Ignores a negative position, a missing playlist and a service not yet bound.
        if (position < 0 || playlist == null || audioService == null) {
            return;
        }
        // The service gets the playlist with its new index, a resume position of 0 so the track
        // starts at its beginning, and non-continuous play before the play intent starts it.
        playlist.setCurrentIndex(position);
        audioService.setPlaylist(playlist);
        audioService.resumePosition = 0;
        audioService.setContinuous(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class);
        intent.putExtra(AudioService.EXTRA_TRACK_INDEX, position);
        startService(intent);
        // Redraws every row so the list reflects the new current index.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onCreateTrackMenu(ContextMenu menu, int position) {
        // No playlist, or no item at that position, means no menu entries.
        AudioItem item = playlist != null ? playlist.getItem(position) : null;
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // The position goes in as the item id; pressing the entry for row 4 gives item id 4
            // back in onContextItemSelected.
            menu.add(TRACK_INFO_GROUP, position, 0, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Group, playlist and item are checked again because the playlist may have changed since
        // the menu was built.
        if (menuItem.getGroupId() == TRACK_INFO_GROUP && playlist != null && playlist.getItem(menuItem.getItemId()) != null) {
            trackInfoItem = playlist.getItem(menuItem.getItemId());
            // Showing the progress dialog runs onPrepareDialog(3), which starts the fetch.
            showDialog(3);
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 2) {
            // Kept in trackInfoView so fillTrackInfo can reach the dialog's views.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            showingTrackInfo = false;
                        }
                    }).create();
        }
        if (id == 3) {
            // Cancelling (for example with back) stops the tag task, forgets the item and removes
            // the dialog so a later request builds a new one.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                    }
                    trackInfoItem = null;
                    removeDialog(3);
                }
            });
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Dialog 3 starts the fetch: a stream's figures through StreamFiguresCallback (or BasicTrackInfo
     * for a stream known to have none), a file's tags through TrackTagsCallback, and
     * TrackInfoFailure when the info cannot be had.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The base class is prepared first, then this screen's own dialogs.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Dialog 2 is refilled each time it opens, so it shows the latest fields.
            fillTrackInfo();
            return;
        }
        // Copied to a final local for the worker thread; null means no request is pending, so
        // nothing is fetched.
        final AudioItem item = trackInfoItem;
        if (id != 3 || item == null) {
            return;
        }
        if (item.source.isLiveStream()) {
            // This url earlier gave ERROR_NOT_STATS or ERROR_NO_PAGE, so the network is skipped
            // and only title and description are shown.
            if (item.url.equals(lastBadHtml)) {
                handler.post(new BasicTrackInfo(item));
                return;
            }
            // Stream figures come through StreamFiguresCallback; a false return from load posts
            // TrackInfoFailure to the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!TrackMetadataLoader.load(item.url, new StreamFiguresCallback(item))) {
                        handler.post(new TrackInfoFailure());
                    }
                }
            }).start();
        } else if (item.isAsset()) {
            // Assets are read through a file descriptor under the playlist folder; an IOException
            // (such as a missing asset) posts TrackInfoFailure.
            try {
                AssetTrackInfoTask task = new AssetTrackInfoTask(new TrackTagsCallback(item));
                // Stored before execute so a cancel can reach the running task.
                trackInfoTask = task;
                task.execute(getAssets().openFd(Playlist.assetPath(playlist.folder, item.url)));
            } catch (IOException e) {
                trackInfoTask = null;
                handler.post(new TrackInfoFailure());
            }
        } else {
            // Any other item is fetched by its url; the task is kept for cancelling as above.
            UrlTrackInfoTask task = new UrlTrackInfoTask(new TrackTagsCallback(item));
            trackInfoTask = task;
            task.execute(item.url);
        }
    }

    /**
     * Each section (heading, rule and text) shows only when it has text.
     */
    private void fillTrackInfo() {
        ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(trackInfoTitle == null || trackInfoTitle.length() == 0
                ? getString(R.string.track_has_no_title) : trackInfoTitle);
        // texts and sections are in the same order, so texts[i] fills section i; an empty artist
        // hides the artist heading, rule and text.
        String[] texts = {trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription};
        int[][] sections = {
                {R.id.artist_heading, R.id.artist_line, R.id.artist_text},
                {R.id.album_heading, R.id.album_line, R.id.album_text},
                {R.id.year_heading, R.id.year_line, R.id.year_text},
                {R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text},
                {R.id.description_heading, R.id.description_line, R.id.description_text}};
        for (int i = 0; i < sections.length; i++) {
            int visibility = texts[i] == null || texts[i].length() == 0 ? View.GONE : View.VISIBLE;
            for (int viewId : sections[i]) {
                trackInfoView.findViewById(viewId).setVisibility(visibility);
            }
            ((TextView) trackInfoView.findViewById(sections[i][2])).setText(texts[i]);
        }
        final View scrollView = trackInfoView.findViewById(R.id.scrollview);
        // Posted so the scroll runs after the view has been laid out, when the scroll has content
        // to move over.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, trackInfoScrollY);
            }
        });
    }

    /**
     * Callback for one track's metadata request, bound to the item that was requested.
     */
    final class StreamFiguresCallback implements TrackMetadataLoader.TrackCallback {
        final AudioItem item;

        StreamFiguresCallback(AudioItem item) {
            this.item = item;
        }

        @Override
        public final void onMetadataLoaded(TrackMetadata trackMetadata) {
            // showStreamFigures moves the work to the main thread.
            showStreamFigures(item, trackMetadata);
        }

        @Override
        public final void onError(String url, int code) {
            // Only ERROR_NOT_STATS and ERROR_NO_PAGE keep the returned url. Other codes are ignored.
            if (code == TrackMetadataLoader.ERROR_NOT_STATS || code == TrackMetadataLoader.ERROR_NO_PAGE) {
                // Remembering the url makes the next request for this stream go to BasicTrackInfo
                // without the network.
                lastBadHtml = url;
            }
        }
    }

    /**
     * Fills the track-info fields for the item, then shows dialog 2 after dialog 3 is removed.
     */
    final class TrackTagsCallback implements TrackInfoCallback {
        final AudioItem item;

        TrackTagsCallback(AudioItem item) {
            this.item = item;
        }

        @Override
        public final void onTrackInfoLoaded(TrackInfo trackInfo) {
            // The progress dialog is removed and the finished task forgotten before the fields are
            // replaced.
            removeDialog(3);
            trackInfoTask = null;
            trackInfoTitle = item.title;
            // With no track info, the fields are set to empty strings so the dialog never shows values
            // left from an earlier track.
            if (trackInfo != null) {
                trackInfoArtist = trackInfo.artist;
                trackInfoAlbum = trackInfo.album;
                trackInfoYear = trackInfo.year;
            } else {
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
            }
            trackInfoShoutcast = "";
            trackInfoDescription = item.description;
            trackInfoScrollY = 0;
            showingTrackInfo = true;
            // Cleared so that dialog 3 is not fetched again for this item.
            trackInfoItem = null;
            // All fields are set before showDialog so the dialog reads this item's values.
            showDialog(2);
        }
    }

    /**
     * Fallback that shows only the item's title and description, with every other track-info field
     * blank.
     */
    final class BasicTrackInfo implements Runnable {
        final AudioItem item;

        BasicTrackInfo(AudioItem item) {
            this.item = item;
        }

        @Override
        public final void run() {
            // Runs through the handler, so it is on the main thread like the other outcomes.
            removeDialog(3);
            trackInfoTask = null;
            trackInfoItem = null;
            trackInfoTitle = item.title;
            trackInfoArtist = "";
            trackInfoAlbum = "";
            trackInfoYear = "";
            trackInfoShoutcast = "";
            trackInfoDescription = item.description;
            trackInfoScrollY = 0;
            showingTrackInfo = true;
            showDialog(2);
        }
    }

    /**
     * Removes dialog 3 and reports the failure.
     */
    final class TrackInfoFailure implements Runnable {
        @Override
        public final void run() {
            // Runs on the main thread; used both for a loader that returns false and for an asset
            // that cannot be opened.
            removeDialog(3);
            Toast.makeText(Audioplayer_1597455750_9cafd2563a.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
