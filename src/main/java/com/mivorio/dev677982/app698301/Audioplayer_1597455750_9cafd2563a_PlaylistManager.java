/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * persists each step's status to SharedPreferences and reports outcomes as local broadcasts. The
 * static currentPlaylist is shared state: a successful load or expand stores into it, and expand
 * and save act on whatever it holds, so one of those (or setCurrentPlaylist) must come before
 * them. Cancel requests are caught in onStartCommand on the main thread, which flags the running
 * loader or expander; onHandleIntent inspects those flags once the work returns. The static
 * readStatus and is* helpers let other components query the persisted status.
 */
package com.mivorio.dev677982.app698301;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1597455750_9cafd2563a_PlaylistManager extends IntentService {

    /**
     * Action names matched in onHandleIntent and onStartCommand; each starts with the string
     * returned by getActionPrefix.
     */
    public static final String ACTION_LOAD =
            "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager.action.CANCEL";

    /**
     * Results are sent through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers
     * registered in this process get them.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager.broadcast.ERROR";

    /**
     * Keys for request extras and for the extras written into result broadcasts.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev677982.app698301.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME =
            "com.mivorio.dev677982.app698301.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev677982.app698301.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev677982.app698301.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev677982.app698301.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev677982.app698301.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev677982.app698301.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
            "com.mivorio.dev677982.app698301.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev677982.app698301.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; used when a load request carries no max-age
     * extra.
     */
    public static final int DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

    /**
     * Static, so it outlives any one service instance and is visible to the static accessors;
     * replaced on each successful load or expand.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * setStatus also mirrors it to SharedPreferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Hold the task in flight so onStartCommand and onDestroy, on the main thread, can cancel it
     * while the worker thread is blocked in it.
     */
    private volatile Playlist.PlaylistStore loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, in onStartCommand, so every later request this instance handles is
     * treated as cancelled once a cancel arrives.
     */
    private volatile boolean cancelled;

    public Audioplayer_1597455750_9cafd2563a_PlaylistManager() {
        super("Audioplayer_1597455750_9cafd2563a_PlaylistManager");
    }

    static Intent createLoadIntent(Context packageContext, String filename) {
        Intent intent = new Intent(
                ACTION_LOAD, null, packageContext, Audioplayer_1597455750_9cafd2563a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check, because loadPlaylist checks age only when
        // it is above zero.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on staleness, cancellation, loader failure, a missing file or an IOException,
     * and sets the matching status for the first, fourth and fifth of these. When the loader fails
     * without throwing, status stays as the caller set it. Example: max age 86,400,000 and a
     * stored timestamp two days old gives an age of 172,800,000, which is over the limit, so the
     * status becomes STALE and null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistStore();
        if (loader == null)
            return playlist;
        try {
            // Taken before loading so the age is measured from the moment of the request, not from
            // when the read finished.
            long requestTime = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long ageMillis = requestTime - loader.timestamp;
                // A negative age, meaning the stored timestamp is later than the request, also
                // counts as stale.
                if (maxAgeMillis > 0
                        && (ageMillis < 0
                        || ageMillis > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.buildPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before the LOADED broadcast goes out, which
                    // onHandleIntent sends afterwards.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever written; Enum.valueOf throws
     * IllegalArgumentException if the stored text is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                contextWrapper.getSharedPreferences(
                        "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", status.name()));
            }
        }
        return status;
    }

    public static String getActionPrefix() {
        return
                "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename is rejected up front with ERROR_SAVING and an
     * error broadcast that carries that status.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null
                || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistStore(playlist);
        if (loader == null)
            return;
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field update and the persisted copy happen together, so readStatus in other components
     * sees the same value as this service.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs =
                getSharedPreferences(
                        "com.mivorio.dev677982.app698301.Audioplayer_1597455750_9cafd2563a.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the caller goes on
                // to broadcast.
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status as EXTRA_STATUS, so callers must run setStatus first for
     * receivers to learn why the request failed.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading here and as saving below, since an expand request may end in
        // a save.
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // A loader that is saving is left to finish; any other pending or running loader, and any
        // pending or running expander, is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending()
                        || loader.isRunning()) {
                    loader.cancelMode = Playlist.PlaylistStore.CancelMode.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending()
                    || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means a one-day limit; createLoadIntent passes 0 instead, which
                // accepts a playlist of any age.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Checked after loading, so a cancel that arrives mid-load turns even a
                    // successfully built playlist into CANCELLED_LOADING.
                    if (cancelled
                            || ((loader != null) && loader.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoad(filename, playlist);
                    } else {
                        // A null result without cancellation carries whatever status loadPlaylist
                        // left: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the loader
                        // failed without throwing.
                        Intent errorIntent = new Intent();
                        errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra(EXTRA_STATUS, status.name());
                        errorIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(errorIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion reads the shared playlist, so with nothing loaded the request ends as
                // ERROR_EXPANDING with no id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String id = playlist.id;

                    // A missing extra yields resource id 0, for which Resources.getStringArray
                    // throws NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving; a null filename still reads the flag, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = ("".equals(filename))
                            ?
                            false
                            :
                            intent.getBooleanExtra(
                                    Audioplayer_1597455750_9cafd2563a_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expanded;
                    // Checked before any resources are read, so a request made after a cancel does
                    // no work.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expanded = null;
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] audioFileNames = resources.getStringArray(filesResId);
                                String[] audioTitles = resources.getStringArray(titlesResId);
                                String[] audioDescriptions = resources.getStringArray(descriptionsResId);
                                String[] audioTrackTypes = resources.getStringArray(trackTypesResId);
                                // The expander constructor takes only id and name, so the
                                // remaining metadata is copied across by hand.
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.category = playlist.category;
                                expander.artwork = playlist.artwork;
                                expanded = expander.expand(audioFileNames, audioTitles, audioDescriptions, audioTrackTypes).build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                    // Cancellation is checked before the null test so a cancelled expansion is
                    // reported as CANCELLED_EXPANDING, not as an error.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                        return;
                    }
                    if (expanded == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    } else {
                        // Order matters: status first, then AudioService, then the broadcast
                        // (which replaces currentPlaylist), then the optional save of the expanded
                        // playlist.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        broadcastExpand(expanded);
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {

                // Saves the shared current playlist; savePlaylist reports an error if none is set.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * IntentService handles intents one at a time on its worker thread, so a cancel queued there
     * would wait behind the running job; this runs on the main thread first. The cancel intent is
     * still passed on and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null
                && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (loader != null) {
                loader.cancelMode = Playlist.PlaylistStore.CancelMode.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void broadcastLoad(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Stored before sending so receivers that call getCurrentPlaylist on the broadcast see
            // the new playlist.
            currentPlaylist = playlist;

            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastExpand(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Same ordering as broadcastLoad: the expanded playlist becomes current before
            // receivers are told.
            currentPlaylist = playlist;

            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(intent);
        }
    }
}
