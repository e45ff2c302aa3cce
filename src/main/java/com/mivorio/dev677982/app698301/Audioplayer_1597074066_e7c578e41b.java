package com.mivorio.dev677982.app698301;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the control bar's click listener and as the callback target that TrackListAdapter
 * receives in showPlaylist, where this activity is passed three times, once for each role.
 */
public class Audioplayer_1597074066_e7c578e41b extends MivorioActivity implements View.OnClickListener, TrackListAdapter.TrackSelectListener, TrackListAdapter.ActivityClassesProvider {
    private static boolean firstRun = true;
    /**
     * Static, so one policy object is shared by every instance of this screen and survives
     * recreation; shouldShowAds asks it with the key "none".
     */
    private static MivorioActivity.AdDisplayPolicy adDisplayPolicy = new MivorioActivity.AdDisplayPolicy();

    /**
     * Background colour of the control bar, stored by onThemeColorsChanged only when it is given a
     * value other than -1.
     */
    private int controlsBackgroundColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. Several checks
     * compare it with the no_track string to decide whether a title may be overwritten or blanked,
     * and it is saved and restored with the instance state.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected. onStop unbinds but leaves this reference in
     * place, and only onDestroy sets it back to null, so a non-null value does not by itself mean
     * the service is bound.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set from the return value of bindService in onStart, so it can be true before the connection
     * arrives; onServiceConnected sets it again, and onServiceDisconnected and onStop clear it.
     */
    private boolean cacheServiceBound;
    /**
     * Null until the cache service connects and again after onStop. Code that uses it checks for
     * null first, and downloads and deletes fall back to sending intents to AudioCacheService when
     * it is null.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * A fresh task is started on every cache-service connection and cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Root of the track info dialog, inflated in onCreateDialog(2); onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog: captured in onSaveInstanceState while the dialog shows,
     * restored in onCreate, applied by a posted scrollTo in onPrepareDialog, and reset to 0
     * whenever new info arrives.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo text fields feed the sections of the info dialog. setTrackInfo writes them,
     * and they are saved and restored with the instance state, so the dialog can be refilled after
     * recreation without a new fetch.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched while the progress dialog (id 3) is up;
     * onPrepareDialog(3) reads it to start the fetch. A non-null value is saved as
     * "GettingTrackInfo", and onCreate treats it as a pending info request.
     */
    AudioItem trackInfoItem;
    /**
     * The running fetch, kept so that cancelling the progress dialog or destroying the activity
     * can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL of the last live stream whose metadata came back empty. isNewHtml compares against it so
     * that stream is not queried again, and it is carried across recreation under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist is produced by the PlaylistManager service (load, expand, save)
     * instead of being built in onCreate. Playlist.isExpandable decides it from the track type and
     * file arrays, and it gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Requests that track 0 be played once the playlist and service are both ready. It is set only
     * for a fresh create not opened from a notification, and it is cleared the first time both are
     * ready, whether or not anything played.
     */
    private boolean autoPlayPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The menu's refresh item, present only when needRefreshAction held when the menu was built;
     * null otherwise.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show refresh progress that was made before the menu item existed;
     * onCreateOptionsMenu replays it, and it is saved with the instance state.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the options menu; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog (id 2) is meant to be shown; its OK and cancel handlers clear it,
     * and onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * The list this screen shows. It is replaced by the manager's loaded or expanded list, and by
     * the service's own list object when onServiceConnected finds both are the same playlist, so
     * the two can end up sharing one instance.
     */
    private Playlist playlist;
    private CacheHandle cacheHandle;
    /**
     * View references found lazily by findViewById; onStop and playTrack drop some of them, so the
     * next use looks them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView trackTitleText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Resource id of the app name used in share texts; -1 until onCreate looks it up.
     */
    int appNameId = -1;
    /**
     * Together with pendingTrackIndex, holds a sound-setting request (code 1 ringtone, 2
     * notification, 3 alarm, plus the track row) while permission dialogs or the system settings
     * screen are up. -1 in both means nothing is pending, and neither is saved in the instance
     * state.
     */
    private int permissionRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Player type read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and reused for every later message.
     */
    private Toast toast = null;
    /**
     * Tint for the playback controls; this starting value stays until applyThemeColors replaces
     * it.
     */
    private int controlColor = -536870913;
    /**
     * Tint for the shuffle and repeat indicators; it starts at the same value and is set by
     * applyThemeColors.
     */
    private int indicatorColor = -536870913;
    /**
     * audioServiceBound is set by onServiceConnected, while audioServiceBinding is set as soon as
     * bindService is called and stays set until onStop. Either one stops onStart from binding a
     * second time, and onStop unbinds when either is set.
     */
    private boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    /**
     * Feature switches: each one gates both its context-menu item and its handler in
     * onContextItemSelected, and shareActionEnabled decides whether the share item stays in the
     * options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareTrackEnabled = false;
    private boolean shareActionEnabled = false;
    /**
     * Phase of the blinker: the next tick shows the time text when this is true and hides it when
     * false.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted from fetch callbacks touch
     * the dialogs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, recorded in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Row to play once, taken from the launching intent's "AutoPlayTrack" extra; -1 means none.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection to AudioService. On connect it refreshes the controls, reconciles this screen's
     * playlist with the service's, runs any pending auto-play and redraws the mode indicators.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is a LocalBinder whose serviceRef yields the service; get() may return
            // null, which the checks below allow for.
            Audioplayer_1597074066_e7c578e41b.this.audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            Audioplayer_1597074066_e7c578e41b.this.audioServiceBound = true;
            // Runs before the playlist merge, so the controls first reflect whatever the service
            // already holds.
            Audioplayer_1597074066_e7c578e41b.this.updatePlayerControls();
            // Restarts the blinking time text when the service is paused on this screen's
            // playlist, because a new instance has no blinker running.
            if (Audioplayer_1597074066_e7c578e41b.this.audioService != null && Audioplayer_1597074066_e7c578e41b.this.isServicePlaylistCurrent()
                    && Audioplayer_1597074066_e7c578e41b.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1597074066_e7c578e41b.this.startBlinking();
            }
            if (Audioplayer_1597074066_e7c578e41b.this.playlist != null && Audioplayer_1597074066_e7c578e41b.this.audioService != null) {
                // Three cases. If the service has a non-empty list that is the same playlist, this
                // screen adopts the service's object and its position. If the service has no list
                // or an empty one, it takes this screen's list. If it has a different non-empty
                // list, that list is left alone, so playback elsewhere goes on.
                Playlist servicePlaylist = Audioplayer_1597074066_e7c578e41b.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Audioplayer_1597074066_e7c578e41b.this.playlist.isSamePlaylist(servicePlaylist)) {
                        Audioplayer_1597074066_e7c578e41b.this.playlist = servicePlaylist;
                        // As at each hand-over in this class, resumePosition is set back to 0 at
                        // the same time.
                        Audioplayer_1597074066_e7c578e41b.this.audioService.resumePosition = 0;
                        Audioplayer_1597074066_e7c578e41b.this.audioService.setContinuous(false);
                        // The adapter still holds the old object, so it is pointed at the
                        // service's list too.
                        TrackListAdapter adapter = (TrackListAdapter) Audioplayer_1597074066_e7c578e41b.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Audioplayer_1597074066_e7c578e41b.this.audioService.setPlaylist(Audioplayer_1597074066_e7c578e41b.this.playlist);
                    Audioplayer_1597074066_e7c578e41b.this.audioService.resumePosition = 0;
                    Audioplayer_1597074066_e7c578e41b.this.audioService.setContinuous(false);
                }
                // Auto-play runs at most once. An explicit AutoPlayTrack index wins over the
                // generic pending flag, which plays track 0. Both are cleared afterwards. If the
                // playlist was not ready yet, showPlaylist handles these flags later. As there, a
                // service that is playing, or paused on this list, is not interrupted.
                boolean idle = Audioplayer_1597074066_e7c578e41b.this.audioService.isStopped() || Audioplayer_1597074066_e7c578e41b.this.audioService.isPaused()
                        && !Audioplayer_1597074066_e7c578e41b.this.isServicePlaylistCurrent();
                if (Audioplayer_1597074066_e7c578e41b.this.autoPlayTrack >= 0) {
                    if (idle) {
                        Audioplayer_1597074066_e7c578e41b.this.playTrack(Audioplayer_1597074066_e7c578e41b.this.autoPlayTrack);
                    }
                    Audioplayer_1597074066_e7c578e41b.this.autoPlayTrack = -1;
                    Audioplayer_1597074066_e7c578e41b.this.autoPlayPending = false;
                } else if (Audioplayer_1597074066_e7c578e41b.this.autoPlayPending) {
                    if (idle) {
                        Audioplayer_1597074066_e7c578e41b.this.playTrack(0);
                    }
                    Audioplayer_1597074066_e7c578e41b.this.autoPlayPending = false;
                }
            }
            // Runs last, so the indicators reflect the playlist that survived the merge.
            Audioplayer_1597074066_e7c578e41b.this.updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the audioService reference stays until onDestroy.
            Audioplayer_1597074066_e7c578e41b.this.audioServiceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService; each connection selects this screen's cache file and starts
     * a CacheSyncTask.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Audioplayer_1597074066_e7c578e41b.this.audioCacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
            Audioplayer_1597074066_e7c578e41b.this.cacheServiceBound = true;
            // Runs on every connection, so each onStart that binds again repeats this call on
            // audio_cache.dat before this screen's own cache file is made current.
            Audioplayer_1597074066_e7c578e41b.this.audioCacheService.mergeAndDeleteCache("audio_cache.dat");
            Audioplayer_1597074066_e7c578e41b.this.audioCacheService.setCurrentCache("Audioplayer_1597074066_e7c578e41b_cache.dat");
            Audioplayer_1597074066_e7c578e41b.this.cacheSyncTask = new CacheSyncTask();
            // The activity must be set before execute, since doInBackground dereferences it at
            // once.
            Audioplayer_1597074066_e7c578e41b.this.cacheSyncTask.activity = Audioplayer_1597074066_e7c578e41b.this;
            Audioplayer_1597074066_e7c578e41b.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Audioplayer_1597074066_e7c578e41b.this.cacheServiceBound = false;
            // audioCacheService itself is kept here; onStop is what sets it to null.
            Audioplayer_1597074066_e7c578e41b.this.cacheHandle = null;
        }
    };

    // Toggles the current time text on and off while playback is paused.
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips the text. Starting from blinkVisible false, the first tick hides it,
            // the second shows it, and so on; stopBlinking leaves it visible whatever the phase.
            if (Audioplayer_1597074066_e7c578e41b.this.currentTimeText != null) {
                int visibility;
                // INVISIBLE keeps the text's space, so the controls do not shift while it blinks.
                if (Audioplayer_1597074066_e7c578e41b.this.blinkVisible) {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.INVISIBLE;
                }
                Audioplayer_1597074066_e7c578e41b.this.currentTimeText.setVisibility(visibility);
                Audioplayer_1597074066_e7c578e41b.this.blinkVisible = !Audioplayer_1597074066_e7c578e41b.this.blinkVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and time text from the service, then posts itself again on the seek
     * bar after 1000 ms while the service is playing. Once playback stops or pauses, the chain
     * ends by itself, and updatePlayerControls starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1597074066_e7c578e41b.this.audioService != null) {
                if (Audioplayer_1597074066_e7c578e41b.this.seekBar != null) {
                    int position = Audioplayer_1597074066_e7c578e41b.this.audioService.getPosition();
                    // -1 means the service has no position; the bar then gets -1, which
                    // ProgressBar clamps to its minimum, and the text shows 0:00.
                    if (position != -1) {
                        Audioplayer_1597074066_e7c578e41b.this.seekBar.setProgress(position);
                        Audioplayer_1597074066_e7c578e41b.this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        Audioplayer_1597074066_e7c578e41b.this.seekBar.setProgress(position);
                        Audioplayer_1597074066_e7c578e41b.this.setCurrentTimeText("0:00");
                    }
                    if (Audioplayer_1597074066_e7c578e41b.this.audioService.isPlaying()) {
                        Audioplayer_1597074066_e7c578e41b.this.seekBar.postDelayed(Audioplayer_1597074066_e7c578e41b.this.progressUpdater,
                                1000L);
                    }
                }
            }
        }
    };

    /**
     * Expands the refresh item's action view to show progress. If the menu has not been built yet,
     * the request is parked in progressWhenReady and onCreateOptionsMenu replays it.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears the parked request in both cases, so a menu built later shows no progress.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Looks up the seek bar afresh and fills the control bar from the service. When the service
     * holds this screen's playlist, the bar is enabled with the track's duration as maximum, and
     * gets the position, total time, a seek listener and the play or pause button. Otherwise the
     * whole bar is reset to a no-track state. With no seek bar in the layout, it does nothing.
     */
    private void updatePlayerControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isServicePlaylistCurrent()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when nothing has been shown yet, when the view
                    // was dropped (playTrack and onStop null it), or when it reads no_track, so a
                    // title set by a broadcast is not overwritten here.
                    if (trackTitleText == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    String positionText;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        positionText = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        positionText = "0:00";
                    }
                    setCurrentTimeText(positionText);
                    int duration = audioService.getDuration();
                    // A duration of -1 shows 0:00 rather than a formatted value.
                    setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (audioService.isPlaying()) {
                        // Starts the one-second position chain only while playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    // The service holds this list but has no track loaded, so the bar starts at
                    // zero and keeps its old maximum.
                    seekBar.setProgress(0);
                }
                // A new listener replaces the old one on every call. Only changes made by the user
                // seek, and only while the service still holds this screen's playlist; the time
                // text follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && Audioplayer_1597074066_e7c578e41b.this.audioService != null) {
                            if (Audioplayer_1597074066_e7c578e41b.this.isServicePlaylistCurrent()) {
                                Audioplayer_1597074066_e7c578e41b.this.audioService.seekTo(progress);
                            }
                            Audioplayer_1597074066_e7c578e41b.this.setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // Also reached when audioService is null, as happens right after onStart before the
            // connection arrives.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            // Redraws the rows so that none keeps a state taken from the service.
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks the PlaylistManager to write the playlist to this screen's JSON file. The playlist
     * itself goes through the manager's static setCurrentPlaylist, not through the intent, which
     * carries only the action and file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.action.SAVE", null, this, Audioplayer_1597074066_e7c578e41b_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev677982.app698301.PlaylistManager.extra.FILENAME", "Audioplayer_1597074066_e7c578e41b_playlist.json");
        Audioplayer_1597074066_e7c578e41b_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Stops the blinker and leaves the time text visible, whatever phase the blinker was in.
     */
    private void stopBlinking() {
        if (this.blinker != null && this.currentTimeText != null) {
            this.blinker.stop();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the share text for one item. With a title it gives "title (artist, album, year)",
     * leaving out empty parts, and leaving out the brackets when all three are empty; without a
     * title, the url alone is used. For example, title "Song", no artist, album "Best" and year
     * "1999" give "Song (Best, 1999)". The result always passes through the listening_to format,
     * also for a null item.
     */
    private String describeTrack(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            if (audioItem.title != null && audioItem.title.length() > 0) {
                text = audioItem.title;
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    text = text + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasAlbum) {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }
                // Remote tracks get their url appended after a space, so the shared text names the
                // stream address too.
                text = audioItem.isRemote() ? (text.length() > 0 ? text + " " : text) + audioItem.url : text;
            } else if (audioItem.url != null && audioItem.url.length() > 0) {
                text = audioItem.url;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the PlaylistManager to load this screen's saved playlist file, passing maxAgeMillis as
     * the extra for its maximum age. onCreate passes 0 when track info was showing or being
     * fetched and 86400000 otherwise; onRestart passes 86400000.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1597074066_e7c578e41b_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev677982.app698301.PlaylistManager.extra.FILENAME",
                "Audioplayer_1597074066_e7c578e41b_playlist.json");
        intent.putExtra("com.mivorio.dev677982.app698301.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Callback from the fetch tasks. The task and item are cleared first, so a save after this
     * point no longer records a fetch in progress. The dialog work is posted to the handler: the
     * progress dialog is removed, the info fields are filled, the scroll is reset and the info
     * dialog is shown.
     */
    private void showTrackInfoDialog(final AudioItem audioItem, final TrackMetadata trackMetadata) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1597074066_e7c578e41b.this.removeDialog(3);
                    Audioplayer_1597074066_e7c578e41b.this.setTrackInfo(audioItem, trackMetadata);
                    Audioplayer_1597074066_e7c578e41b.this.trackInfoScrollY = 0;
                    Audioplayer_1597074066_e7c578e41b.this.showingTrackInfo = true;
                    Audioplayer_1597074066_e7c578e41b.this.showDialog(2);
                    // A stream whose server gives no stats page is not asked again.
                    if (trackMetadata == TrackMetadata.empty() && Audioplayer_1597074066_e7c578e41b.this.isNewHtml(audioItem.url)) {
                        Audioplayer_1597074066_e7c578e41b.this.lastBadHtml = audioItem.url;
                    }
                }
            });
        }
    }

    /**
     * Fills the info dialog's fields. With real metadata, the title gets the current song appended
     * after a blank line, and a five-line statistics block is built: status, current over total
     * listeners, peak, maximum and bitrate. Without metadata, only the title is set and the
     * statistics text is empty, which hides that section. Artist, album and year are always set to
     * "", so those sections stay hidden.
     */
    private void setTrackInfo(AudioItem audioItem, TrackMetadata trackMetadata) {
        String shoutcastInfo;
        // Emptiness is an identity test against TrackMetadata.empty(), so another instance that
        // holds no data still takes the statistics branch.
        if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = trackMetadata.getCurrentSong().length() > 0
                    ? audioItem.title + lineSeparator + lineSeparator + trackMetadata.getCurrentSong() : audioItem.title;
            shoutcastInfo = new StringBuilder()
                    .append(getString(trackMetadata.online != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    trackMetadata.currentListeners, trackMetadata.totalListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    trackMetadata.peakListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    trackMetadata.maxListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    trackMetadata.bitrate)).toString();
        } else {
            trackInfoTitle = audioItem.title;
            shoutcastInfo = "";
        }
        trackInfoShoutcast = shoutcastInfo;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * Tints the shuffle button. SEQUENTIAL restores the plain shuffle icon in the indicator
     * colour, SHUFFLE tints the current icon with the control colour, and any other value resets
     * to the plain icon in the indicator colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = this.indicatorColor;
                    break;
                case SHUFFLE:
                    color = this.controlColor;
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the shuffle mode on this screen's playlist and on the service's, saves it under
     * PLAYLIST_MODE, updates the button and shows the message if there is one. This screen's list
     * is shuffled first. The service's list is then shuffled only if its order differs from this
     * list's or this list is missing, so when both share one object it is shuffled once, not
     * twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        Playlist servicePlaylist;
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.isSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so the mode is stored before loadSavedShuffleMode
                // next reads it.
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the repeat button's icon and tint. OFF shows the plain repeat icon in the indicator
     * colour; ONE_TRACK shows the repeat-one icon and ALL_TRACKS the plain icon, both ending with
     * the control colour. An unexpected value falls back to the OFF look.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = this.indicatorColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = this.controlColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = this.controlColor;
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the repeat mode to the service and to this screen's playlist, each if present,
     * stores it under REPEAT_MODE for loadSavedRepeatMode, updates the button and shows the
     * message. The menu handlers pass null, so they show no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // The same listener handles both the OK and Cancel buttons.
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        // The dialog is shown directly, not as a managed dialog, so it is not rebuilt after
        // recreation; the pending request fields are not saved either.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while playing on this screen's
     * playlist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Example: the service is playing another screen's playlist, so playing is true but
        // showPause is false, and the play button stays visible.
        boolean showPause = playing && isServicePlaylistCurrent();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when the cache service is not connected or the name is null or empty; otherwise the
     * service resolves the name to a path, which is checked on disk.
     */
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCachePath(fileName)).exists();
    }

    /**
     * A null url is never new, so it never starts a metadata fetch; while lastBadHtml is null, any
     * non-null url is new.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(this.lastBadHtml);
    }

    /**
     * Second permission step for setting a sound, after write-settings access. It records the
     * request, then either explains and asks, asks at once, or, when storage access is already
     * granted, sets the sound directly and clears the record. The asking paths end in
     * onRequestPermissionsResult with the same request code.
     */
    private void handlePermissionThenSet(int requestCode, int trackIndex) {
        this.permissionRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // True after an earlier denial; the explanation dialog then comes first, and the
            // permission is asked for only on OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Declining or cancelling drops the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1597074066_e7c578e41b.this.permissionRequestCode = -1;
                                Audioplayer_1597074066_e7c578e41b.this.pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored request code, so the result maps back to the
                                // same sound type.
                                ActivityCompat.requestPermissions(Audioplayer_1597074066_e7c578e41b.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1597074066_e7c578e41b.this.permissionRequestCode);
                                return;
                            default:
                                Audioplayer_1597074066_e7c578e41b.this.permissionRequestCode = -1;
                                Audioplayer_1597074066_e7c578e41b.this.pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1597074066_e7c578e41b.this.permissionRequestCode = -1;
                        Audioplayer_1597074066_e7c578e41b.this.pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // No explanation is needed, so the system dialog opens directly with requestCode,
            // which the callers give as 1, 2 or 3.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        // Group to sound type: 1 ringtone, 2 notification, 3 alarm. These are the types
        // getSoundTypeName accepts.
        switch (requestCode) {
            case 1:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.permissionRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Hands newPlaylist to the service while keeping the service's place in it. With no service
     * list, the new one is handed over directly. If the service's list is a different playlist,
     * nothing changes at all. If it is the same playlist but not equal, the current row is carried
     * over, the player status copied and the new list handed over.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Runs before the comparisons below.
                Playlist.prepare();
                // The only caller has already stored newPlaylist in this.playlist, so this
                // compares the service's list with the new one.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when it still points at the item the service
                    // plays. Otherwise the item is looked up in the new list, first as an item and
                    // then by title with its url. Example: the service index is -1 and its current
                    // item sits at row 5 of the new list, so row 5 becomes current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfTitle(currentItem.url);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is -1 or out of range leaves the new list's current row
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playerStatus = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    /**
     * One Toast is reused, so new text replaces the message on screen instead of queueing behind
     * it.
     */
    private void showToast(String text) {
        // Null or empty text shows nothing and leaves any message on screen as it is.
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Computes the control and indicator colours and tints the controls with them. A colour of -1
     * means taking it from the toolbar theme; if that attribute is missing, controlColor keeps its
     * last value. The indicator colour starts as the control colour and is replaced by the toolbar
     * theme's colour, with the control colour as fallback, when that theme resolves.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int controlTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (controlTheme != 0) {
                color = ThemeUtils.themeColor(ThemeUtils.resolveTheme(this, controlTheme));
                this.controlColor = color;
            }
        } else {
            this.controlColor = color;
        }
        this.indicatorColor = this.controlColor;
        int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.indicatorColor = ThemeUtils.themeColor(ThemeUtils.resolveTheme(this, toolbarTheme), this.controlColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.controlColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.controlColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.controlColor);
        }
    }

    /**
     * First permission step for setting a sound on systems that need write-settings access. It
     * records the request and, on OK, opens the system screen for this app with request code 50,
     * where onActivityResult picks the request up again. Cancel, back or any other button drops
     * it.
     */
    private void requestWriteSettingsPermission(int requestCode, int trackIndex) {
        this.permissionRequestCode = requestCode;
        this.pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                Intent intent;
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audioplayer_1597074066_e7c578e41b.this.permissionRequestCode = -1;
                        Audioplayer_1597074066_e7c578e41b.this.pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev677982.app698301"));
                        Audioplayer_1597074066_e7c578e41b.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audioplayer_1597074066_e7c578e41b.this.permissionRequestCode = -1;
                        Audioplayer_1597074066_e7c578e41b.this.pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audioplayer_1597074066_e7c578e41b.this.permissionRequestCode = -1;
                Audioplayer_1597074066_e7c578e41b.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Looks the view up once and caches it; nothing happens if the layout has no such view.
     */
    private void setTotalTimeText(String text) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeText != null) {
            this.totalTimeText.setText(text);
        }
    }

    /**
     * Plays one row. The index is set on this screen's playlist even if the rest is skipped;
     * playback starts only when the adapter has an item at that row and the service is connected.
     * The list is handed to the service and a play intent with the row is sent. If the service is
     * not bound, it binds with the same intent.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        TrackListAdapter trackListAdapter = (TrackListAdapter) this.recyclerView.getAdapter();
        if ((trackListAdapter != null ? trackListAdapter.getItem(index) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.resumePosition = 0;
            this.audioService.setContinuous(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev677982.app698301.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view forces updatePlayerControls to write the new track's
            // title.
            this.trackTitleText = null;
            if (!this.audioServiceBound) {
                this.audioServiceBinding = true;
                // When not bound yet, onServiceConnected refreshes the controls.
                bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
                return;
            }
            updatePlayerControls();
        }
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, valid index, not a
     * live stream, and telephony for ringtones. Each failure shows its own toast. The
     * work itself is done by SetRingtoneService.
     */
    private void setTrackAsSound(int trackIndex, int soundType) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem audioItem;
                if (this.playlist.isValidIndex(trackIndex)) {
                    audioItem = this.playlist.getItem(trackIndex);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    // A live stream has no file to set, so it is refused with its own message.
                    if (audioItem.source.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE) {
                        // The service gets the item, the playlist's folder and the sound type.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev677982.app698301.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev677982.app698301.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev677982.app698301.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                        return;
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Same lazy lookup as setTotalTimeText.
     */
    private void setCurrentTimeText(String text) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(text);
        }
    }

    /**
     * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
     * Every caller here passes only those.
     */
    private String getSoundTypeName(int soundType) {
        int nameId;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                nameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                nameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(nameId);
    }

    /**
     * statusText is updated even when there is no title view, so the checks against no_track
     * follow what was last asked for.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleText == null) {
            this.trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleText != null) {
            this.trackTitleText.setText(text);
        }
    }

    /**
     * Yields "audio_event".
     */
    private static String eventCategory() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Asks the PlaylistManager to build the playlist from this screen's four resource arrays and
     * to save it afterwards. First, an empty playlist carrying the storage key, source, current
     * modes and owner class name is passed through the static setCurrentPlaylist. Refresh progress
     * then shows until the EXPANDED or ERROR_EXPANDING broadcast stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1597074066_e7c578e41b_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.storageKey = "Audioplayer_1597074066_e7c578e41b/playlist_2";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.ownerName = getClass().getName();
        Audioplayer_1597074066_e7c578e41b_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        intent.putExtra("com.mivorio.dev677982.app698301.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1597074066_e7c578e41b_track_files);
        intent.putExtra("com.mivorio.dev677982.app698301.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1597074066_e7c578e41b_track_titles);
        intent.putExtra("com.mivorio.dev677982.app698301.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1597074066_e7c578e41b_track_descriptions);
        intent.putExtra("com.mivorio.dev677982.app698301.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1597074066_e7c578e41b_track_types);
        intent.putExtra("com.mivorio.dev677982.app698301.PlaylistManager.extra.FILENAME", "Audioplayer_1597074066_e7c578e41b_playlist.json");
        intent.putExtra("com.mivorio.dev677982.app698301.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Puts the playlist into the list view, creating the adapter the first time and swapping its
     * list afterwards, then scrolls back to the saved row. When both the playlist and the service
     * are ready, it also runs a pending auto-play; if either is missing, the flags stay for
     * onServiceConnected.
     */
    private void showPlaylist() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1597074066_e7c578e41b));
        } else {
            TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Reads as stopped, or paused on another playlist. Example: when the service is
                // paused on this very playlist, there is no auto-play, so a paused track is not
                // restarted.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!autoPlayPending) {
                    // Nothing is pending, so autoPlayPending is left as it is.
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            // Reached from both branches, so an explicit row clears the generic request too.
            autoPlayPending = false;
        }
    }

    /**
     * Puts the bar at zero and the text at 0:00 without touching the maximum.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * One preferences file holds the shuffle and repeat modes; any screen opening the same name
     * shares them.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev677982.app698301.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The stored preference wins. loadSavedRepeatMode falls back to OFF when nothing is stored, so
     * the playlist and service are asked only when it returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode savedMode = loadSavedRepeatMode();
        if (savedMode != null) {
            return savedMode;
        }
        if (this.playlist != null) {
            return this.playlist.repeatMode;
        }
        if (this.audioService != null) {
            return this.audioService.getRepeatMode();
        }
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Same order as getRepeatMode, with SEQUENTIAL as the stored fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode savedMode = loadSavedShuffleMode();
        if (savedMode != null) {
            return savedMode;
        }
        if (this.playlist != null) {
            return this.playlist.shuffleMode;
        }
        if (this.audioService != null) {
            return this.audioService.getShuffleMode();
        }
        return Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * Starts the blinker; stopBlinking undoes it.
     */
    private void startBlinking() {
        if (this.blinker != null) {
            this.blinker.start();
        }
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text names no RepeatMode constant.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences audioPreferences = getAudioPreferences();
        return audioPreferences != null ? Playlist.RepeatMode.valueOf(audioPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text names no ShuffleMode constant.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences audioPreferences = getAudioPreferences();
        return audioPreferences != null ? Playlist.ShuffleMode.valueOf(audioPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * getPreferences reads a file private to this activity class; with nothing stored, the list
     * scrolls to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int position = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, together with the
     * player status and current row; nothing is written while the layout manager is missing.
     */
    private void saveListPosition() {
        int position = 0;
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisible != -1) {
                position = firstVisible;
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", position);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playerStatus.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Both modes come through the getters, so the stored preferences decide.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Central test of whether the service is on this screen's playlist. Seeks, prev and next
     * routing, the play and pause buttons, service broadcasts and the context menu all depend on
     * it.
     */
    private boolean isServicePlaylistCurrent() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Write-settings access needs a grant only from API 23 (M) on; below that it is assumed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as having telephony.
     */
    private boolean hasTelephony() {
        // "phone" is the telephony service name.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Row taps from the adapter; negative positions, such as RecyclerView.NO_POSITION, are
     * ignored.
     */
    @Override
    public final void onTrackSelected(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        eventCategory();
        getString(R.string.Audioplayer_1597074066_e7c578e41b_activity_title);
    }

    /**
     * A background of -1 leaves the bar's colour alone; the control colour goes to
     * applyThemeColors as it is, where -1 means taking it from the theme.
     */
    @Override
    protected final void onThemeColorsChanged(int backgroundColor, int controlColor) {
        if (backgroundColor != -1) {
            controlsBackgroundColor = backgroundColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(controlsBackgroundColor);
            }
        }
        applyThemeColors(controlColor);
    }

    /**
     * Builds a track's context menu: the group id names the action and the item id carries the
     * row, which onContextItemSelected reads back. Group 6 is info, 1 to 3 are the sound types, 4
     * is share, and 11 to 19 are the playback and cache actions. Nothing is added for an invalid
     * row.
     */
    @Override
    public final void onCreateTrackMenu(ContextMenu contextMenu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item also needs telephony, matching the check in setTrackAsSound.
            if (ringtoneEnabled && hasTelephony()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareTrackEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
            if (audioItem != null) {
                addPlaybackAndCacheItems(contextMenu, position, audioItem);
            }
        }
    }

    /**
     * Groups 11 to 19, each where it applies: downloads for a remote file that is not kept yet,
     * cancel while it downloads, play, resume, pause and stop by the service's state on this
     * track, reset for a track that is loaded or known to the cache, delete for a kept file.
     */
    private void addPlaybackAndCacheItems(ContextMenu contextMenu, int position, AudioItem audioItem) {
        // The row counts as current only when the service holds this playlist and the playlist
        // reports this row as current; with no cache service, the state reads as NONE.
        boolean current = isServicePlaylistCurrent() && this.playlist.isCurrentAt(position);
        CacheItem.CacheState cacheState = this.audioCacheService != null
                ? this.audioCacheService.getItem(audioItem.url).state : CacheItem.CacheState.NONE;
        boolean downloading = cacheState == CacheItem.CacheState.QUEUED || cacheState == CacheItem.CacheState.DOWNLOADING;
        boolean cached = this.audioCacheService != null && this.audioCacheService.isCached(audioItem.url);
        // Download offers appear only for cacheable, non-live tracks that are neither kept already
        // nor queued or downloading.
        if (audioItem.isCacheable() && !audioItem.source.isLiveStream() && !cached && !downloading) {
            contextMenu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
            contextMenu.add(12, position, 0, R.string.audio_context_menu_download);
        }
        if (downloading) {
            contextMenu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
        }
        // Example: the current track is paused, so Resume shows instead of Play; while it plays,
        // neither shows, only Pause and Stop.
        if (current && this.audioService.isPaused()) {
            contextMenu.add(15, position, 0, R.string.audio_context_menu_resume);
        } else if (!current || this.audioService.isStopped()) {
            contextMenu.add(14, position, 0, R.string.audio_context_menu_play);
        }
        if (current && this.audioService.isPlaying()) {
            contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
        }
        if (current && !this.audioService.isStopped()) {
            contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
        }
        // Reset also applies to a track that is not current, as long as the cache knows it.
        if ((current && this.audioService.isTrackLoaded()) || (this.audioCacheService != null && this.audioCacheService.hasItem(audioItem.url))) {
            contextMenu.add(18, position, 0, R.string.audio_context_menu_reset);
        }
        if (cached) {
            contextMenu.add(19, position, 0, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Gives the adapter the class names from the activity_000_classes array.
     */
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenName() {
        return "Audio";
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.Audioplayer_1597074066_e7c578e41b_activity_title);
    }

    /**
     * Asks the shared policy, with the key "none", whether ads show on this screen.
     */
    @Override
    protected final boolean shouldShowAds() {
        return adDisplayPolicy.shouldShow(this, "none");
    }

    @Override
    protected final void setMainLayout() {
        setContentView(R.layout.audio_main);
    }

    /**
     * After the base class loads its ads, the content ad goes into this screen's contentAdLayout.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdsHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Request code 50 comes from the write-settings screen opened by
     * requestWriteSettingsPermission. The result code is ignored and access is checked again: if
     * it is granted and a request is still recorded, the flow goes on to the storage step;
     * otherwise the record is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.permissionRequestCode != -1 && this.pendingTrackIndex != -1) {
                    handlePermissionThenSet(this.permissionRequestCode, this.pendingTrackIndex);
                }
            } else {
                this.permissionRequestCode = -1;
                this.pendingTrackIndex = -1;
            }
        }
        // The base class still receives every result, code 50 included.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the control bar. Play hands this playlist to the service and plays its current row,
     * or row 0 when there is no playlist; pause and stop send the matching actions. Each of these
     * does nothing while the service is not connected.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.resumePosition = 0;
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev677982.app698301.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev677982.app698301.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    eventCategory();
                    getString(R.string.Audioplayer_1597074066_e7c578e41b_activity_title);
                    return;
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    return;
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    return;
                }
            } else {
                if (id == R.id.prev) {
                    // With the service on this playlist, prev and next go to the service;
                    // otherwise only this list's cursor moves and the rows redraw, with no
                    // playback.
                    if (isServicePlaylistCurrent()) {
                        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                if (id == R.id.next) {
                    if (isServicePlaylistCurrent()) {
                        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                        return;
                    }
                    if (this.playlist != null) {
                        this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
                if (id == R.id.indicator_shuffle) {
                    // Toggles between SEQUENTIAL and SHUFFLE, taking the current mode from the
                    // stored preference first.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    }
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    return;
                }
                if (id == R.id.indicator_repeat) {
                    // Cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles the items built by onCreateTrackMenu: the group picks the action and the item id is
     * the row. An item id of -1 and unknown groups go to the base class. Every handled group
     * returns true, even when its feature switch is off.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
            int groupId = menuItem.getGroupId();
            if (groupId != 6) {
                Intent intent = null;
                boolean changed = false;
                switch (groupId) {
                    case 1:
                        // The sound groups check write-settings access first and the storage
                        // permission after it.
                        if (ringtoneEnabled) {
                            if (canWriteSettings()) {
                                handlePermissionThenSet(1, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(1, itemId);
                        }
                        break;
                    case 2:
                        if (notificationSoundEnabled) {
                            if (canWriteSettings()) {
                                handlePermissionThenSet(2, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(2, itemId);
                        }
                        break;
                    case 3:
                        if (alarmSoundEnabled) {
                            if (canWriteSettings()) {
                                handlePermissionThenSet(3, itemId);
                                break;
                            }
                            requestWriteSettingsPermission(3, itemId);
                        }
                        break;
                    case 4:
                        if (shareTrackEnabled) {
                            if (this.playlist != null) {
                                AudioItem audioItem = this.playlist.getItem(itemId);
                                if (audioItem != null) {
                                    String shareText = describeTrack(audioItem);
                                    // Falls back to the app name when the description comes out
                                    // empty.
                                    if (shareText.length() == 0) {
                                        shareText = getString(R.string.listening_to, ThemeHelper.getAppName(this, this.appNameId));
                                    }
                                    intent = new Intent("android.intent.action.SEND");
                                    intent.setType("text/plain");
                                    intent.putExtra("android.intent.extra.TEXT", shareText);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                        break;
                    // Download and play: the cache service gets a PendingIntent to fire once the
                    // download is done. That intent plays this row through AudioService and
                    // carries the playlist id, the manager's action prefix, the title and a second
                    // PendingIntent that reloads the playlist file. Each PendingIntent gets its
                    // own request code from PendingIntentIds, since intents that differ only in
                    // their extras would otherwise match an existing PendingIntent.
                    case 11:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                                int requestCode = PendingIntentIds.next();
                                Playlist currentPlaylist = this.playlist;
                                String title = audioItem.title;
                                Intent playIntent = new Intent("com.mivorio.dev677982.app698301.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.mivorio.dev677982.app698301.extra.TRACK_INDEX", itemId);
                                playIntent.putExtra("com.mivorio.dev677982.app698301.extra.PLAYER_TYPE", 0);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.mivorio.dev677982.app698301.extra.PLAYLIST_ID", currentPlaylist.id);
                                }
                                playIntent.putExtra("com.mivorio.dev677982.app698301.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1597074066_e7c578e41b_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.mivorio.dev677982.app698301.extra.TITLE", title);
                                }
                                Intent loadIntent = Audioplayer_1597074066_e7c578e41b_PlaylistManager.createLoadIntent(this, "Audioplayer_1597074066_e7c578e41b_playlist.json");
                                playIntent.putExtra("com.mivorio.dev677982.app698301.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, PendingIntentIds.next(), loadIntent, 0));
                                PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (autoplayIntent != null) {
                                    // When bound, the service is called directly; when not, the
                                    // same request goes out as a DOWNLOAD intent with the url, the
                                    // autoplay flag and the PendingIntent.
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.startDownload(audioItem.url, false, true, autoplayIntent);
                                    } else {
                                        Intent downloadIntent = new Intent("com.mivorio.dev677982.app698301.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev677982.app698301.extra.FROM_URI", audioItem.url);
                                        downloadIntent.putExtra("com.mivorio.dev677982.app698301.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.mivorio.dev677982.app698301.extra.AUTOPLAY_INTENT", autoplayIntent);
                                        startService(downloadIntent);
                                    }
                                    eventCategory();
                                    getString(R.string.Audioplayer_1597074066_e7c578e41b_activity_title);
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // Plain download with no autoplay, through the bound service or a DOWNLOAD
                    // intent.
                    case 12:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLiveStream()) {
                                if (this.audioCacheService == null) {
                                    Intent downloadIntent = new Intent("com.mivorio.dev677982.app698301.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev677982.app698301.extra.FROM_URI", audioItem.url);
                                    downloadIntent.putExtra("com.mivorio.dev677982.app698301.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                } else {
                                    this.audioCacheService.download(audioItem.url);
                                }
                            }
                        }
                        break;
                    // Cancelling needs the bound cache service; without it nothing happens.
                    case 13:
                        if (this.playlist != null && this.audioCacheService != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if (audioItem != null) {
                                this.audioCacheService.cancelDownload(audioItem.url);
                            }
                        }
                        break;
                    case 14:
                    // Play and Resume both go through playTrack.
                    case 15:
                        playTrack(itemId);
                        eventCategory();
                        getString(R.string.Audioplayer_1597074066_e7c578e41b_activity_title);
                        break;
                    case 16:
                        // The menu's conditions are checked again at selection time, so pause acts
                        // only while the row is still the service's current track.
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentAt(itemId)) {
                            this.audioService.resumePosition = 0;
                            this.audioService.setContinuous(false);
                            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    case 17:
                        if (this.audioService != null && this.playlist != null
                                && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentAt(itemId)) {
                            this.audioService.resumePosition = 0;
                            this.audioService.setContinuous(false);
                            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                        break;
                    // Reset: for the current track, the service seeks to 0 and the cache count is
                    // zeroed; for any other track, only the count is zeroed, and only with the
                    // cache service bound. The rows redraw when something changed.
                    case 18:
                        if (this.audioService != null && this.playlist != null) {
                            if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentAt(itemId)) {
                                this.audioService.resumePosition = 0;
                                this.audioService.setContinuous(false);
                                this.audioService.seekTo(0);
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.setItemCount(this.playlist.getKey(itemId), 0);
                                }
                                changed = true;
                            } else if (this.audioCacheService != null) {
                                this.audioCacheService.setItemCount(this.playlist.getKey(itemId), 0);
                                changed = true;
                            }
                            if (changed) {
                                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Delete, through the bound service or a DELETE intent.
                    case 19:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if (audioItem != null) {
                                if (this.audioCacheService == null) {
                                    Intent deleteIntent = new Intent("com.mivorio.dev677982.app698301.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.mivorio.dev677982.app698301.extra.FROM_URI", audioItem.url);
                                    startService(deleteIntent);
                                } else {
                                    this.audioCacheService.deleteItem(audioItem.url);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(menuItem);
                }
            } else if (this.playlist != null) {
                // Info: the item is recorded and the progress dialog shown, and onPrepareDialog(3)
                // then starts the fetch.
                AudioItem audioItem = this.playlist.getItem(itemId);
                if (audioItem != null) {
                    this.trackInfoItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Sets up the screen. It inflates the control bar, wires the buttons and list, restores saved
     * state, reads the launch extras and obtains the playlist in one of three ways, then routes
     * the volume keys and sets up ads, rotation and colours.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1597074066_e7c578e41b_activity_title);
        // The controls must be inflated before the button lookups below. View.NO_ID leaves the
        // inflated root with the id from its own layout.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            // A control bar that fails to inflate is hidden.
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize declares that adapter changes do not affect the RecyclerView's own size.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appNameId == -1) {
            this.appNameId = ThemeHelper.getAppNameId(this);
        }
        boolean trackInfoPending;
        // trackInfoPending ends up true when the info dialog was showing or a fetch was in
        // progress; below, it only changes the maximum age of the load.
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Only a fresh start that did not come from a notification asks for auto-play; recreation
        // after a rotation, for example, has a bundle and does not.
        this.autoPlayPending = bundle == null && !fromNotification;
        // Three paths. With the manager idle and the list expandable, the saved file is requested.
        // With the manager idle and the list not expandable, the list is built here from the
        // arrays and shown. With the manager busy, the screen waits for its broadcast and shows
        // progress if the manager reports loading or expanding; on a fresh create, the expandable
        // flags are recomputed on this path as well.
        if (!Audioplayer_1597074066_e7c578e41b_PlaylistManager.isExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1597074066_e7c578e41b_track_types, R.array.Audioplayer_1597074066_e7c578e41b_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                requestPlaylistLoad(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                // Same storage key as expandPlaylist uses.
                playlistBuilder.storageKey = "Audioplayer_1597074066_e7c578e41b/playlist_2";
                Playlist.PlaylistBuilder trackBuilder = playlistBuilder.withTracks(this,
                        R.array.Audioplayer_1597074066_e7c578e41b_track_files,
                        R.array.Audioplayer_1597074066_e7c578e41b_track_titles,
                        R.array.Audioplayer_1597074066_e7c578e41b_track_descriptions,
                        R.array.Audioplayer_1597074066_e7c578e41b_track_types);
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = getRepeatMode();
                trackBuilder.ownerName = getClass().getName();
                this.playlist = trackBuilder.build();
                showPlaylist();
            }
        } else {
            if (bundle == null) {
                // Both flags get the same value in one chained assignment.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1597074066_e7c578e41b_track_types,
                        R.array.Audioplayer_1597074066_e7c578e41b_track_files);
            }
            if (Audioplayer_1597074066_e7c578e41b_PlaylistManager.isLoadingOrExpanding(this)) {
                startRefreshProgress();
            }
        }
        // The volume keys control media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdsHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // "window" is the window-manager service name.
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // -1 takes the control colour from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Dialog 2 is the info dialog, built around a fresh view each time it is created, and both OK
     * and cancel clear showingTrackInfo. Dialog 3 is the indeterminate progress dialog; cancelling
     * it cancels the running fetch, clears the item and removes the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Audioplayer_1597074066_e7c578e41b.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1597074066_e7c578e41b.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // Acts only when a fetch is running; otherwise cancelling just closes the
                        // dialog.
                        if (Audioplayer_1597074066_e7c578e41b.this.trackInfoTask != null) {
                            Audioplayer_1597074066_e7c578e41b.this.trackInfoTask.cancel(true);
                            Audioplayer_1597074066_e7c578e41b.this.trackInfoTask = null;
                            Audioplayer_1597074066_e7c578e41b.this.trackInfoItem = null;
                            Audioplayer_1597074066_e7c578e41b.this.removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item is forced into the action bar when enabled and removed otherwise. The refresh
     * item is kept only when needRefreshAction is set, and a parked progress request is replayed
     * once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                startRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.createOptionsMenu(menuInflater, menu);
    }

    /**
     * Cancels any running fetch and drops the service reference before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * The repeat items act only when there is a playlist; refresh saves the list position before
     * expanding, and stop works whenever the service is connected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track:
                // This item always answers with the no_current_track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                eventCategory();
                getString(R.string.Audioplayer_1597074066_e7c578e41b_activity_title);
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
                // Share text: with a track loaded, the service's now-playing text unless it is
                // empty or no_track, plus the url for a remote item. Otherwise, the playlist's
                // current row as given by describeTrack, and if the text is still empty, the app
                // name.
                String text = "";
                if (this.audioService != null && this.audioService.isTrackLoaded()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.url;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = describeTrack(this.playlist.getCurrent());
                }
                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, ThemeHelper.getAppName(this, this.appNameId)) : text;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the list position on every pause, so restoreListPosition finds it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Fills the info dialog (2) from the trackInfo fields, or starts the fetch for the progress
     * dialog (3).
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each optional section of the dialog (heading, rule and text) is GONE when its text is
        // null or empty and VISIBLE otherwise.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // A missing title shows track_has_no_title.
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        textView.setText(getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(this.trackInfoTitle);
                    }
                }
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so that the scroll runs after the dialog's layout, when the
                            // saved offset can be reached.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1597074066_e7c578e41b.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                }
            }
            return;
        } else if (id == 3) {
            // Chooses the fetch. A live stream uses MetadataTask, unless its url gave nothing
            // before, in which case the empty dialog shows at once. An asset uses
            // AssetTrackInfoTask on its file descriptor, and anything else uses UrlTrackInfoTask.
            // Each result comes back through showTrackInfoDialog.
            final AudioItem audioItem = this.trackInfoItem;
            if (audioItem != null) {
                if (audioItem.source.isLiveStream()) {
                    if (isNewHtml(audioItem.url)) {
                        this.trackInfoItem = audioItem;
                        OnLoadedReceiver metadataReceiver = new OnLoadedReceiver() {
                            @Override
                            public final void onComplete(TrackMetadata trackMetadata) {
                                Audioplayer_1597074066_e7c578e41b.this.showTrackInfoDialog(audioItem, trackMetadata);
                            }
                        };
                        MetadataTask metadataTask = new MetadataTask(metadataReceiver);
                        this.trackInfoTask = metadataTask;
                        metadataTask.execute(audioItem.url);
                        return;
                    }
                    showTrackInfoDialog(audioItem, TrackMetadata.empty());
                    return;
                }
                this.trackInfoItem = audioItem;
                OnLoadedReceiver trackInfoReceiver = new OnLoadedReceiver() {
                    @Override
                    public final void onComplete(TrackMetadata trackMetadata) {
                        Audioplayer_1597074066_e7c578e41b.this.showTrackInfoDialog(audioItem, trackMetadata);
                    }
                };
                if (audioItem.isAsset()) {
                    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackInfoReceiver);
                    this.trackInfoTask = assetTask;
                    try {
                        String url = audioItem.url;
                        String folder = this.playlist.folder;
                        // Example: folder "music" and url "a.mp3" open "music/a.mp3"; a null or
                        // empty folder opens "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        assetTask.execute(getAssets().openFd(path));
                        return;
                    } catch (IOException e) {
                        // The asset cannot be opened, so the fetch is dropped and the progress
                        // dialog removed through the handler.
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1597074066_e7c578e41b.this.removeDialog(3);
                                }
                            });
                        }
                        return;
                    }
                }
                UrlTrackInfoTask urlTask = new UrlTrackInfoTask(trackInfoReceiver);
                this.trackInfoTask = urlTask;
                urlTask.execute(audioItem.url);
                return;
            }
            // There is no item to fetch, so the progress dialog is removed.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1597074066_e7c578e41b.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu item that matches each current mode every time the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1 to 3 map to the ringtone, notification and alarm types, as in
     * handlePermissionThenSet. Pending state is cleared on every outcome, including denial and
     * unrelated codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults, as for a cancelled request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.permissionRequestCode = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Acts only for expandable lists: it refreshes the ads and reads the manager's status.
     * EXPANDED starts a new expansion and SAVED a load; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdsHelper.refresh();
            PlaylistStatus status = Audioplayer_1597074066_e7c578e41b_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Marks that the instance is being retained across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys match those read in onCreate, including "LastBad7Html". The scroll offset is taken
     * from the live view and written only while the info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds both services and registers the three receivers where that has not been done yet, then
     * refreshes the controls. If the service is not connected yet, onServiceConnected refreshes
     * them again.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.audioServiceBound && !this.audioServiceBinding) {
            this.audioServiceBinding = true;
            // The START action with PLAYER_TYPE 0 is also the intent used for binding.
            Intent intent = new Intent("com.mivorio.dev677982.app698301.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev677982.app698301.extra.PLAYER_TYPE", 0);
            bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!this.cacheServiceBound) {
            // The bind result is stored at once, before the connection arrives.
            this.cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created only when null, and onStop unregisters and nulls all three, so
        // each start registers them once.
        if (this.audioServiceReceiver == null) {
            IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev677982.app698301.broadcast.STATE_CHANGED");
            serviceFilter.addAction("com.mivorio.dev677982.app698301.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceFilter.addAction("com.mivorio.dev677982.app698301.broadcast.POSITION_CHANGED");
            serviceFilter.addAction("com.mivorio.dev677982.app698301.broadcast.TRACK_CHANGED");
            serviceFilter.addAction("com.mivorio.dev677982.app698301.broadcast.ERROR");
            serviceFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, serviceFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev677982.app698301.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev677982.app698301.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, playlistFilter);
            }
        }
        updatePlayerControls();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache sync, unbinds both services, unregisters the receivers, drops the cached
     * views and stops refresh progress.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audioplayer_1597074066_e7c578e41b_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // A binding that has not connected yet is let go too.
        if (this.audioServiceBound || this.audioServiceBinding) {
            // A binding that is still pending is released too.
            unbindService(this.audioServiceConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
        }
        if (this.cacheServiceBound) {
            unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
            this.audioCacheService = null;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // The next onStart's updatePlayerControls looks these views up again.
        this.trackTitleText = null;
        this.seekBar = null;
        stopRefreshProgress();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev677982.app698301.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev677982.app698301.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to the PlaylistManager's broadcasts. LOADED and EXPANDED both take the manager's
     * current playlist, apply the stored modes, sync it with the service and show it; LOADED also
     * saves it and refreshes the controls, while EXPANDED ends refresh progress. NOT_LOADED falls
     * back to expanding from the resource arrays, and an ERROR carrying ERROR_EXPANDING ends the
     * progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean attachToService = true;
            if ("com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // attachToService is decided against the old playlist: it is false when there is
                // no service, or when the service has a list that is a different playlist.
                // Example: if the service has no list at all, it stays true.
                if (Audioplayer_1597074066_e7c578e41b.this.audioService == null || Audioplayer_1597074066_e7c578e41b.this.audioService.getPlaylist() != null
                        && !Audioplayer_1597074066_e7c578e41b.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1597074066_e7c578e41b.this.playlist)) {
                    attachToService = false;
                }
                // The modes are read before the field is replaced, so without stored preferences
                // they come from the old playlist.
                Playlist.RepeatMode repeatMode = Audioplayer_1597074066_e7c578e41b.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1597074066_e7c578e41b.this.getShuffleMode();
                Playlist loaded = Audioplayer_1597074066_e7c578e41b_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Audioplayer_1597074066_e7c578e41b.this.playlist = loaded;
                    Audioplayer_1597074066_e7c578e41b.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1597074066_e7c578e41b.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1597074066_e7c578e41b.this.syncServicePlaylist(Audioplayer_1597074066_e7c578e41b.this.playlist);
                    Audioplayer_1597074066_e7c578e41b.this.showPlaylist();
                    Audioplayer_1597074066_e7c578e41b.this.updateModeIndicators();
                    // Saved right after loading; onStop saves again unless the manager is busy.
                    Audioplayer_1597074066_e7c578e41b.this.savePlaylist();
                    if (attachToService) {
                        Audioplayer_1597074066_e7c578e41b.this.audioService.setPlaylist(Audioplayer_1597074066_e7c578e41b.this.playlist);
                        Audioplayer_1597074066_e7c578e41b.this.audioService.resumePosition = 0;
                    }
                    Audioplayer_1597074066_e7c578e41b.this.updatePlayerControls();
                    // Restarts the blinking time text if the service is paused on the new list.
                    if (Audioplayer_1597074066_e7c578e41b.this.audioService != null && Audioplayer_1597074066_e7c578e41b.this.isServicePlaylistCurrent()
                            && Audioplayer_1597074066_e7c578e41b.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1597074066_e7c578e41b.this.startBlinking();
                    }
                }
                return;
            }
            if ("com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1597074066_e7c578e41b.this.expandPlaylist();
                return;
            }
            if ("com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (Audioplayer_1597074066_e7c578e41b.this.audioService == null || Audioplayer_1597074066_e7c578e41b.this.audioService.getPlaylist() != null
                        && !Audioplayer_1597074066_e7c578e41b.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1597074066_e7c578e41b.this.playlist)) {
                    attachToService = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1597074066_e7c578e41b.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1597074066_e7c578e41b.this.getShuffleMode();
                Playlist loaded = Audioplayer_1597074066_e7c578e41b_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Audioplayer_1597074066_e7c578e41b.this.playlist = loaded;
                    Audioplayer_1597074066_e7c578e41b.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1597074066_e7c578e41b.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1597074066_e7c578e41b.this.syncServicePlaylist(Audioplayer_1597074066_e7c578e41b.this.playlist);
                    Audioplayer_1597074066_e7c578e41b.this.showPlaylist();
                    Audioplayer_1597074066_e7c578e41b.this.updateModeIndicators();
                    if (attachToService) {
                        Audioplayer_1597074066_e7c578e41b.this.audioService.setPlaylist(Audioplayer_1597074066_e7c578e41b.this.playlist);
                        Audioplayer_1597074066_e7c578e41b.this.audioService.resumePosition = 0;
                    }
                }
                // Progress ends even when no playlist came back.
                Audioplayer_1597074066_e7c578e41b.this.stopRefreshProgress();
                return;
            }
            if (!"com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev677982.app698301.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_EXPANDING:
                            Audioplayer_1597074066_e7c578e41b.this.stopRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no handling on this screen.
        }
    }

    /**
     * Mirrors the service's broadcasts into the control bar, but only while the service holds this
     * screen's playlist; any other broadcast is dropped.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Audioplayer_1597074066_e7c578e41b.this.isServicePlaylistCurrent()) {
                return;
            }
            if ("com.mivorio.dev677982.app698301.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.STATE");
                intent.getIntExtra("com.mivorio.dev677982.app698301.extra.PLAYER_TYPE", 0);
                // A missing or unknown STATE extra makes valueOf throw.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (Audioplayer_1597074066_e7c578e41b.this.audioService != null) {
                            Audioplayer_1597074066_e7c578e41b.this.setTrackTitle(Audioplayer_1597074066_e7c578e41b.this.audioService.getNowPlayingText());
                        }
                        // Preparing already shows the pause button before playback starts, and it
                        // zeroes the bar.
                        Audioplayer_1597074066_e7c578e41b.this.updatePlayPauseButtons(true);
                        Audioplayer_1597074066_e7c578e41b.this.stopBlinking();
                        if (Audioplayer_1597074066_e7c578e41b.this.seekBar != null) {
                            Audioplayer_1597074066_e7c578e41b.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1597074066_e7c578e41b.this.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        Audioplayer_1597074066_e7c578e41b.this.resetSeekBar();
                        Audioplayer_1597074066_e7c578e41b.this.updatePlayPauseButtons(false);
                        Audioplayer_1597074066_e7c578e41b.this.stopBlinking();
                        // Stopped blanks the title unless the title already reads no_track.
                        if (Audioplayer_1597074066_e7c578e41b.this.statusText != null
                                && !Audioplayer_1597074066_e7c578e41b.this.statusText.equals(Audioplayer_1597074066_e7c578e41b.this.getString(R.string.no_track))) {
                            Audioplayer_1597074066_e7c578e41b.this.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audioplayer_1597074066_e7c578e41b.this.updatePlayerControls();
                        Audioplayer_1597074066_e7c578e41b.this.updatePlayPauseButtons(true);
                        Audioplayer_1597074066_e7c578e41b.this.stopBlinking();
                        break;
                    case Paused:
                        Audioplayer_1597074066_e7c578e41b.this.updatePlayPauseButtons(false);
                        Audioplayer_1597074066_e7c578e41b.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows.
                RecyclerView.Adapter adapter = Audioplayer_1597074066_e7c578e41b.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev677982.app698301.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1597074066_e7c578e41b.this.seekBar != null) {
                    // A missing SEEK_POSITION counts as 0.
                    int position = intent.getIntExtra("com.mivorio.dev677982.app698301.extra.SEEK_POSITION", 0);
                    Audioplayer_1597074066_e7c578e41b.this.seekBar.setProgress(position);
                    Audioplayer_1597074066_e7c578e41b.this.setCurrentTimeText(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.mivorio.dev677982.app698301.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.NOW_PLAYING_TEXT");
                // Empty text turns into no_track. While the service is stopped, a title other than
                // no_track is blanked instead; for example, with the service stopped and a track
                // title shown, a new text arrives and the title becomes "".
                if (text != null && text.length() != 0) {
                    if (Audioplayer_1597074066_e7c578e41b.this.audioService != null
                            && Audioplayer_1597074066_e7c578e41b.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Audioplayer_1597074066_e7c578e41b.this.statusText != null
                            && !Audioplayer_1597074066_e7c578e41b.this.statusText.equals(Audioplayer_1597074066_e7c578e41b.this.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = Audioplayer_1597074066_e7c578e41b.this.getString(R.string.no_track);
                }
                Audioplayer_1597074066_e7c578e41b.this.setTrackTitle(text);
                return;
            }
            // ERROR puts its message, when present, into the title; TRACK_CHANGED changes nothing
            // here.
            if (!"com.mivorio.dev677982.app698301.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev677982.app698301.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev677982.app698301.extra.ERROR_MESSAGE");
                if (message != null) {
                    Audioplayer_1597074066_e7c578e41b.this.setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Reconciles the cache service's records with the files on disk and with the service's
     * playback, row by row over this screen's playlist, in the background. It returns whether
     * anything changed, and onPostExecute redraws the rows in that case. It reads the activity's
     * fields from the worker thread, and the isCancelled check in each loop lets onStop end it
     * early.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1597074066_e7c578e41b activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Read once per run and used for every row.
                boolean cacheAvailable = CacheSettings.isCacheAvailable();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean sameList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // For another playlist AudioItem.empty() is used, so no row matches as
                    // current.
                    AudioItem currentItem = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem track = activity.playlist.getItem(index);
                        if (track != null) {
                            String url = track.url;
                            boolean isCurrent = track.matches(currentItem);
                            if (activity.audioCacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                // File checks: a pinned record whose file is gone, or whose cache
                                // is unavailable, gets setItemFlag false. An unpinned DOWNLOADED
                                // record gets setItemFlag true when its file exists, and goes back
                                // to NONE when it does not.
                                if (cacheItem.pinned) {
                                    if (!(cacheAvailable && activity.cacheFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheAvailable && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState itemState = cacheItem.state;
                                // QUEUED rows are downloaded when auto download is on; a PLAYING
                                // or STREAMING record that is not the service's current track is
                                // set to STOPPED.
                                if (autoDownload && itemState == CacheItem.CacheState.QUEUED) {
                                    if (track.isCacheable() && !track.source.isLiveStream()) {
                                        activity.audioCacheService.download(track.url);
                                    }
                                } else if ((itemState == CacheItem.CacheState.PLAYING || itemState == CacheItem.CacheState.STREAMING) && (!sameList || !isCurrent)) {
                                    activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's record mirrors the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused, and no change when stopped.
                            if (sameList && isCurrent) {
                                CacheItem.CacheState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                activity.audioCacheService.setItemStatus(url, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run; the continue statements skip
                    // rows that need no change, so changed is set only for rows that were updated.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem track = activity.playlist.getItem(index);
                        if (track != null) {
                            String url = track.url;
                            if (activity.audioCacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                if (cacheItem.pinned) {
                                    if (cacheAvailable && activity.cacheFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheAvailable && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(url, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            // False when there is no playlist or no cache service.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Nothing is redrawn after cancellation or when no record changed.
         */
        @Override
        protected final void onPostExecute(Boolean changed) {
            if (!isCancelled() && changed && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
