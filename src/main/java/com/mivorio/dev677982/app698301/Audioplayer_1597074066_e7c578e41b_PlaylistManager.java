/*
 * Runs playlist loading, expanding and saving as queued background work, and reports each outcome
 * to the app through local broadcasts. Each request arrives as an intent, and `onHandleIntent`
 * handles them one at a time on the worker thread. Cancel requests are caught earlier, in
 * `onStartCommand` on the main thread, which flags the store or expander that is running. Every
 * status change is written to a `SharedPreferences` file, so static readers can check progress
 * without a service instance. The static `currentPlaylist` is set by a successful load or expand
 * and is the input for expand and save, so one of those (or `setCurrentPlaylist`) must happen
 * first.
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

public class Audioplayer_1597074066_e7c578e41b_PlaylistManager extends IntentService
{
    /**
     * Action names for incoming intents; `ACTION_CANCEL` is acted on in `onStartCommand`, the
     * other three in `onHandleIntent`.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.action.CANCEL";

    /**
     * Outcome actions sent through `LocalBroadcastManager`, so only receivers registered in this
     * app's process get them.
     */
    public static final String PLAYLIST_LOADED = "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_EXPANDED = "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED = "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ERROR = "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.broadcast.ERROR";

    /**
     * Integer extras read with a default of 0, so the expand request must set all four or the
     * resource lookup has no valid ID.
     */
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev677982.app698301.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev677982.app698301.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev677982.app698301.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev677982.app698301.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev677982.app698301.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev677982.app698301.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev677982.app698301.PlaylistManager.extra.STATUS";
    /**
     * A value of 0 or below turns off the age check in `loadPlaylist`; if the extra is absent, the
     * load action uses one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECONDS = "com.mivorio.dev677982.app698301.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev677982.app698301.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the preferences file where the status is stored under the key `STATUS`.
     */
    private static final String PREFS_NAME = "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager";
    private static final String STATUS = "STATUS";

    /**
     * Volatile because the worker thread assigns it while `onStartCommand` and `onDestroy` on the
     * main thread read it to cancel.
     */
    private volatile Playlist.PlaylistStore store;
    /**
     * In-memory copy of the last status written; `broadcastError` and the not-loaded broadcast
     * send its name, and `onDestroy` checks it for `SAVING`.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request, and nothing in this class clears it, so it stays true for the
     * rest of this instance's life.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so it is shared across service instances and with callers of the static accessors.
     */
    private static Playlist currentPlaylist;

    /**
     * Assigned in `onCreate`, which runs before any intent is handled, so every broadcast method
     * can use it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Returns the prefix that the `ACTION_` and broadcast names start with; the `EXTRA_` names use
     * a shorter prefix.
     */
    public static String getActionPrefix()
    {
        return "com.mivorio.dev677982.app698301.Audioplayer_1597074066_e7c578e41b.PlaylistManager.";
    }

    public Audioplayer_1597074066_e7c578e41b_PlaylistManager()
    {
        super(Audioplayer_1597074066_e7c578e41b_PlaylistManager.class.getSimpleName());
    }

    // will also get loaded no matter its age
    static Intent createLoadIntent(Context context, String fileName) // does not include playlistId in this case...
    {
        // The explicit component targets this service, and the max age of 0 makes `loadPlaylist`
        // skip its staleness check.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1597074066_e7c578e41b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, 0L);

        return intent;
    }

    /**
     * Returns a playlist only when the store loads without being cancelled or failing and is not
     * too old. Otherwise it returns null and the status becomes `STALE`, `NOT_FOUND` or
     * `ERROR_LOADING`, or stays `LOADING` after a cancel or failure.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMilliseconds)
    {
        Playlist playlist = null;

        // Kept in the field rather than a local so that a cancel arriving during `store.load` can
        // reach it.
        store = new Playlist.PlaylistStore();
        if (store != null)
        {
            try
            {
                // Taken before `load`, so age counts from the start of the request; a timestamp
                // later than this gives a negative age, which counts as stale.
                long currentTime = System.currentTimeMillis();
                store.load(this, fileName);
                if (store.isCancelled() || store.hasFailed())
                {
                    // the loaded store is not turned into a playlist
                }
                else
                {
                    long age = currentTime - store.timestamp;
                    // Example: max age 86400000 and a store timestamp 90000000 ms before
                    // `currentTime` gives an age above the limit, so the status becomes `STALE`
                    // and null is returned.
                    if (maxAgeInMilliseconds > 0L && (age < 0L || age > maxAgeInMilliseconds))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = store.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // `AudioService` hears about the playlist before `onHandleIntent` stores
                        // it in `currentPlaylist` and broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // Caught before `IOException` because it is a subclass of it; a missing file is
                // reported as `NOT_FOUND`, not as a load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist)
    {
        Audioplayer_1597074066_e7c578e41b_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist()
    {
        return Audioplayer_1597074066_e7c578e41b_PlaylistManager.currentPlaylist;
    }

    /**
     * The three static checks read the persisted status, not the field, so they work from any
     * context even when no service instance exists.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Null or empty input ends in `ERROR_SAVING` plus an error broadcast; otherwise the status
     * moves from `SAVING` to `SAVED` or `ERROR_SAVING`, and a matching broadcast follows.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        if (playlist == null || fileName == null || "".equals(fileName))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
        else
        {
            // `SAVING` must be set before the store is created, because `onDestroy` checks it to
            // leave an in-progress save running.
            setStatus(PlaylistStatus.SAVING);

            boolean success;
            store = new Playlist.PlaylistStore(playlist);
            if (store == null)
            {
                return;
            }

            try
            {
                store.save(this, fileName);
                success = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                success = false;
            }

            if (!success)
            {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
            else
            {
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
            }
        }
    }

    /**
     * Updates the field and the preferences together, so `broadcastError` and the static readers
     * agree on the value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(STATUS, status);
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedValues = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedValues != null && sharedValues.contains(STATUS))
        {
            // `valueOf` throws if the stored string is not the name of a `PlaylistStatus`
            // constant.
            result = PlaylistStatus.valueOf(sharedValues.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences sharedValues = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedValues != null)
        {
            SharedPreferences.Editor prefsEditor = sharedValues.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString(key, status.name());
                // `commit` writes synchronously on the worker thread, so the new status is stored
                // before the broadcast that follows it is sent; its return value is ignored.
                prefsEditor.commit();
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A store is not cancelled while status is `SAVING`, so a save in progress runs to the end
        // even when the service is destroyed.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
        {
            store.cancelMode = Playlist.PlaylistStore.CancelMode.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    private void broadcastSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, fileName);

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fileName, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        // Sends the current status, so each caller sets the error status first, then broadcasts.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
        {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }

        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            // Each branch sets a working status first (`LOADING`, `EXPANDING`, `SAVING`) so static
            // readers see the work while it runs.
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // one day by default
                final long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, 86400000L);
                Playlist playlist;
                if (fileName == null || "".equals(fileName))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else
                {
                    playlist = loadPlaylist(fileName, maxAgeInMilliseconds);

                    // Three sources of cancellation are checked: the sticky flag, the store, and
                    // an expander that an earlier expand may have left in the field. Any of them
                    // makes the load report `CANCELLED_LOADING`, even when a playlist was built.
                    if (cancelled || (store != null && store.isCancelled()) || (this.expander != null && this.expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_LOADED);
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            // Stored before sending so that receivers calling `getCurrentPlaylist`
                            // get the new playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        // The status tells receivers why nothing was loaded, for example `STALE`,
                        // `NOT_FOUND` or `ERROR_LOADING`.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;

                // Expansion works on the playlist from the last load or expand; with none, it ends
                // in `ERROR_EXPANDING` and a broadcast with no file name or ID.
                Playlist source = currentPlaylist;
                String playlistId = null;
                if (source != null)
                {
                    playlistId = source.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns saving off. A null name with the flag set still
                    // gives true, and `savePlaylist` then reports `ERROR_SAVING`.
                    boolean saveAfterExpanding = !"".equals(fileName) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // The cancel check comes before the resource lookups, so a service already
                    // cancelled does no expansion work.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    }
                    else if (source != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // Kept in the field so `onStartCommand` and `onDestroy` can cancel it
                            // while `expand` runs.
                            this.expander = new Playlist.PlaylistExpander(source.id, source.name);
                            if (this.expander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The expander takes its feed details from the current playlist
                                // and its string arrays from resources.
                                this.expander.description = source.description;
                                this.expander.author = source.author;
                                this.expander.category = source.category;
                                this.expander.artwork = source.artwork;

                                playlist = this.expander.
                                        expand(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // Checked again after expanding, because a cancel can arrive while `expand`
                    // runs; a cancelled expander outranks any playlist it returned.
                    if (this.expander != null && this.expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if(playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is given the expanded playlist, which replaces
                        // currentPlaylist just below.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Runs after the `PLAYLIST_EXPANDED` broadcast, so the status goes
                        // `EXPANDED`, then `SAVING`, then `SAVED` or `ERROR_SAVING`, and receivers
                        // get both broadcasts.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(playlist, fileName);
                        }
                    }
                    else // expanded playlist is null...
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist, `savePlaylist` sets `ERROR_SAVING` and broadcasts an
                // error.
                savePlaylist(currentPlaylist, fileName);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // Setting the flag and cancelling the store and the expander covers all three
                // points that load and expand check.
                cancelled = true;
                if (store != null)
                {
                    store.cancelMode = Playlist.PlaylistStore.CancelMode.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // Stopping the service also runs `onDestroy`, which repeats the cancellation for
                // any store or expander still pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
