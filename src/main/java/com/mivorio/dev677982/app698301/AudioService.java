/*
 * onStartCommand turns each action into a step on the held Playlist. play(index) builds a new
 * MediaPlayer for every track, prepares it asynchronously and starts it in onPrepared;
 * onCompletion asks the playlist whether to advance, while onError and setup failures go through
 * fail to stop. A PLAY for a playlist that is not held waits in the pending fields until a static
 * onPlaylistLoaded or onPlaylistExpanded call reaches the running instance through a weak
 * reference and posts the play onto the main looper. Each state change is written into the
 * playlist's playerStatus and broadcast.
 */
package com.mivorio.dev677982.app698301;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Plays the tracks of a playlist with MediaPlayer: assets through their file descriptors, tracks
 * kept by the audio cache from their files, and other remote tracks and live streams by url. The
 * playlist's repeat and shuffle modes choose what plays after a track ends. Every change is sent
 * as a local broadcast; while a track plays, a foreground notification reopens its screen.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Receivers get these as strings through name() in EXTRA_STATE, so renaming a constant changes
     * what they read.
     */
    public enum PlaybackState {
        Preparing,
        Playing,
        Paused,
        Stopped
    }

    static final String ACTION_START = "com.mivorio.dev677982.app698301.audio.action.START";
    static final String ACTION_PLAY = "com.mivorio.dev677982.app698301.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.mivorio.dev677982.app698301.audio.action.PAUSE";
    static final String ACTION_STOP = "com.mivorio.dev677982.app698301.audio.action.STOP";
    static final String ACTION_NEXT = "com.mivorio.dev677982.app698301.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.mivorio.dev677982.app698301.audio.action.PREVIOUS";

    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev677982.app698301.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev677982.app698301.extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev677982.app698301.extra.PLAYLIST_ID";
    static final String EXTRA_TITLE = "com.mivorio.dev677982.app698301.extra.TITLE";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.mivorio.dev677982.app698301.extra.PLAYLIST_LOAD_INTENT";
    static final String EXTRA_STATE = "com.mivorio.dev677982.app698301.extra.STATE";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev677982.app698301.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev677982.app698301.extra.SEEK_POSITION";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev677982.app698301.extra.ERROR_MESSAGE";

    static final String STATE_CHANGED = "com.mivorio.dev677982.app698301.broadcast.STATE_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev677982.app698301.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String POSITION_CHANGED = "com.mivorio.dev677982.app698301.broadcast.POSITION_CHANGED";
    static final String TRACK_CHANGED = "com.mivorio.dev677982.app698301.broadcast.TRACK_CHANGED";
    static final String ERROR = "com.mivorio.dev677982.app698301.broadcast.ERROR";

    private static final String CHANNEL_ID = "audio_player";

    /**
     * Set in onCreate and cleared in onDestroy, it lets the static playlist callbacks find the
     * live service; being weak, it does not by itself keep the service reachable.
     */
    private static WeakReference<AudioService> running = new WeakReference<AudioService>(null);

    /**
     * Where, in milliseconds, the next track that is prepared starts.
     */
    int resumePosition;
    /**
     * When set, a PLAY of the track that is playing lets it go on; otherwise it starts again.
     */
    private boolean continuous = true;
    private Playlist playlist;
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem;
    private boolean streaming;
    /**
     * Non-null while a PLAY waits for this playlist id; the index and title below belong to that
     * waiting request.
     */
    private String pendingPlaylistId;
    private int pendingTrackIndex = -1;
    private String pendingTitle;
    /**
     * Bound to the main looper, so the pending request is checked and played on the main thread,
     * where onStartCommand also runs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        running = new WeakReference<AudioService>(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // From O on, notifications need a channel, so this one is created before play can call
        // startForeground with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_player_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        running = new WeakReference<AudioService>(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action falls through and changes nothing.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            onPlay(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            // The track changes only when advance reports true; otherwise nothing changes.
            if (playlist != null && playlist.advance(Playlist.AdvanceReason.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.size() > 0) {
                // The track at the new current index is prepared anew, even if it was the one
                // already playing.
                playlist.previous();
                play(playlist.getCurrentIndex());
            }
        }
        // After the system kills the service, it is not restarted unless new starts are pending.
        return START_NOT_STICKY;
    }

    /**
     * A PLAY that names a playlist other than the one held waits for that playlist: its load
     * intent is sent, and the track plays once the playlist manager hands the playlist over.
     */
    private void onPlay(Intent intent) {
        // The index is -1 when the extra is missing; playTrack falls back to 0 for any index the
        // playlist rejects.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        String title = intent.getStringExtra(EXTRA_TITLE);
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        // Example: a PLAY for id B that carries a load intent, while playlist A is held, is
        // parked. Without a load intent, or when B is already held, it plays at once against the
        // held playlist.
        if (playlistId != null && loadIntent != null && (playlist == null || !playlistId.equals(playlist.id))) {
            pendingPlaylistId = playlistId;
            pendingTrackIndex = index;
            pendingTitle = title;
            try {
                loadIntent.send();
            } catch (PendingIntent.CanceledException e) {
                // A cancelled load intent clears the pending id, so no later playlist can match
                // and this PLAY is dropped.
                pendingPlaylistId = null;
            }
            return;
        }
        playTrack(index, title);
    }

    /**
     * Plays the track at the index, or the one of the title when the playlist has it elsewhere.
     */
    private void playTrack(int index, String title) {
        if (playlist == null) {
            return;
        }
        // The title wins over the index. With index 3 and the title found at 5, track 5 plays; a
        // title that is not found leaves the index as it was.
        if (title != null && (playlist.getItem(index) == null || !title.equals(playlist.getItem(index).title))) {
            int titleIndex = playlist.indexOfTitle(title);
            index = titleIndex != -1 ? titleIndex : index;
        }
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        // The same track is already current. A paused one resumes where it stopped rather than
        // being prepared again, and the notification returns to the foreground that pause left.
        if (playlist.isCurrentAt(index) && AudioItem.isSameTrack(currentItem, playlist.getItem(index))) {
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
                startForeground(R.id.audio_play_notification, buildNotification());
                return;
            }
            // While preparing or playing, continuous mode ignores a repeated PLAY; with continuous
            // off, or once stopped, the track is prepared again below.
            if (continuous && state != PlaybackState.Stopped) {
                return;
            }
        }
        play(index);
    }

    /**
     * The playlist managers hand every playlist they load here, so that a PLAY waiting for it
     * can go on.
     */
    static void onPlaylistLoaded(Playlist playlist) {
        offer(playlist);
    }

    static void onPlaylistExpanded(Playlist playlist) {
        offer(playlist);
    }

    /**
     * Posting moves the check and the playback onto the main looper, whichever thread calls this.
     */
    private static void offer(final Playlist loaded) {
        final AudioService service = running.get();
        if (service != null && loaded != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a playlist with the awaited id and at least one track ends the wait.
                    // The pending id is cleared first, so a second delivery of the same playlist
                    // plays nothing.
                    if (loaded.id != null && loaded.id.equals(service.pendingPlaylistId) && loaded.size() > 0) {
                        service.pendingPlaylistId = null;
                        service.setPlaylist(loaded);
                        service.playTrack(service.pendingTrackIndex, service.pendingTitle);
                    }
                }
            });
        }
    }

    private void play(int index) {
        // Every track gets a fresh MediaPlayer, and the previous one is released first.
        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        // Preparing and TRACK_CHANGED go out before the source is set, so a setup failure is
        // always followed by Stopped and ERROR.
        setState(PlaybackState.Preparing);
        broadcast(new Intent(TRACK_CHANGED));
        broadcastNowPlayingText();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            // Assets skip the cache lookup; for a remote track, a null path means no kept file,
            // and the url is streamed.
            String cachedPath = currentItem.isAsset() ? null : AudioCacheService.findCachedPath(currentItem.url);
            streaming = false;
            if (currentItem.isAsset()) {
                // The offset and length select the asset's bytes inside the packed asset file;
                // MediaPlayer allows the descriptor to be closed once setDataSource returns.
                AssetFileDescriptor descriptor = getAssets().openFd(Playlist.assetPath(playlist.folder, currentItem.url));
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
            } else if (cachedPath != null) {
                player.setDataSource(cachedPath);
            } else {
                streaming = true;
                player.setDataSource(currentItem.url);
            }
            // prepareAsync returns at once and onPrepared starts the track later; the foreground
            // notification is raised while the track is still preparing.
            player.prepareAsync();
            startForeground(R.id.audio_play_notification, buildNotification());
        } catch (IOException | RuntimeException e) {
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A resume position is used once and then reset. With 30000 the track starts 30 seconds
        // in, and later tracks start at 0.
        if (resumePosition > 0) {
            mediaPlayer.seekTo(resumePosition);
            resumePosition = 0;
        }
        mediaPlayer.start();
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // When advance reports no next track, playback stops.
        if (playlist != null && playlist.advance(Playlist.AdvanceReason.COMPLETED)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion, which would try to advance.
        fail();
        return true;
    }

    /**
     * The track cannot be played: playback stops and the reason is broadcast.
     */
    private void fail() {
        // The title is read before stop clears currentItem.
        String title = currentItem != null ? currentItem.title : "";
        stop();
        Intent intent = new Intent(ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.error_playing_track, title));
        broadcast(intent);
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
            // false keeps the notification on screen while the service leaves the foreground.
            stopForeground(false);
        }
    }

    private void stop() {
        releasePlayer();
        currentItem = null;
        setState(PlaybackState.Stopped);
        broadcastNowPlayingText();
        // true also removes the notification.
        stopForeground(true);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Needs a held playlist. The notification reopens the activity class named by playlist.name,
     * with fromNotification set; when the name is null, the intent names no component.
     */
    private Notification buildNotification() {
        Intent screen = new Intent();
        if (playlist.name != null) {
            screen.setClassName(this, playlist.name);
        }
        screen.putExtra("fromNotification", true);
        screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, PendingIntentIds.next(), screen, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getNowPlayingText())
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    /**
     * The state is copied into playlist.playerStatus for whoever holds the playlist, and the
     * player type sent is always 0.
     */
    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playerStatus = newState;
        }
        Intent intent = new Intent(STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, newState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, 0);
        broadcast(intent);
    }

    private void broadcastNowPlayingText() {
        Intent intent = new Intent(NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    PlaybackState getState() {
        return state;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * True while the track comes over the network, not from an asset or a cached file.
     */
    boolean isStreaming() {
        // stop releases the player, so this turns false after a stop even though the flag itself
        // is reset only by the next play.
        return streaming && player != null;
    }

    boolean isTrackLoaded() {
        // Preparing and Stopped have no usable position, so getPosition and getDuration return -1
        // then.
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    int getPosition() {
        return isTrackLoaded() ? player.getCurrentPosition() : -1;
    }

    int getDuration() {
        return isTrackLoaded() ? player.getDuration() : -1;
    }

    /**
     * A seek is ignored unless a track is loaded, and the broadcast carries the requested
     * position.
     */
    void seekTo(int position) {
        if (isTrackLoaded()) {
            player.seekTo(position);
            Intent intent = new Intent(POSITION_CHANGED);
            intent.putExtra(EXTRA_SEEK_POSITION, position);
            broadcast(intent);
        }
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    String getNowPlayingText() {
        return currentItem != null ? currentItem.title : "";
    }

    /**
     * Without a playlist, OFF and SEQUENTIAL are reported and setRepeatMode is ignored.
     */
    Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }
}
