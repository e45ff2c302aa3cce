/*
 * Runs file downloads as a background IntentService, taking one request intent at a time, and
 * reports each stage through local broadcasts: DOWNLOADING, then PROGRESS, then DOWNLOADED, ERROR
 * or CANCELLED. onHandleIntent reads the request extras and calls downloadFile. downloadFile
 * resolves the target file, holds a Wi-Fi lock and hands the transfer to HttpDownloader with a
 * DownloadProgressListener. Cancel requests are caught in onStartCommand on the main thread, so
 * they can act while the worker thread is still busy. The two threads share downloadUrl,
 * timestamp, cancelled and progressListener, which is why those fields are volatile.
 */
package com.mivorio.dev677982.app698301;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * The action that asks for a cancel; the other ACTION_ values name the broadcasts this service
     * sends.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev677982.app698301.FileDownloader.action.CANCEL";
    private static final String ACTION_DOWNLOADING = "com.mivorio.dev677982.app698301.FileDownloader.broadcast.DOWNLOADING";
    private static final String ACTION_DOWNLOADED = "com.mivorio.dev677982.app698301.FileDownloader.broadcast.DOWNLOADED";
    private static final String ACTION_CANCELLED = "com.mivorio.dev677982.app698301.FileDownloader.broadcast.CANCELLED";
    private static final String ACTION_ERROR = "com.mivorio.dev677982.app698301.FileDownloader.broadcast.ERROR";
    private static final String ACTION_PROGRESS = "com.mivorio.dev677982.app698301.FileDownloader.broadcast.PROGRESS";

    private static final String EXTRA_FROM_URI = "com.mivorio.dev677982.app698301.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.mivorio.dev677982.app698301.extra.TO_PATH";
    private static final String EXTRA_TIMESTAMP = "com.mivorio.dev677982.app698301.extra.TIMESTAMP";
    private static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev677982.app698301.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev677982.app698301.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_OVERWRITE = "com.mivorio.dev677982.app698301.extra.OVERWRITE";
    private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev677982.app698301.extra.ERROR_MESSAGE";
    private static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev677982.app698301.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev677982.app698301.extra.TOTAL_BYTES";

    /**
     * Written by the worker thread and read by onStartCommand on the main thread, which uses them
     * to decide whether a cancel request targets the current download.
     */
    private volatile String downloadUrl;
    private volatile long timestamp;
    LocalBroadcastManager broadcastManager;
    /**
     * Replaced for each download; a cancel sets its flag so the running transfer stops sending
     * progress.
     */
    volatile DownloadProgressListener progressListener;
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file, or null when an argument is null or the transfer throws an
     * IOException, which is first broadcast as ERROR. When overwrite is false, an existing file is
     * returned untouched and no broadcast is sent.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent sourceIntent) {

        File result = null;

        // A valid URL and path must be provided
        if (fromUri == null || toPath == null) {
            return result;
        }

        // If the target is a directory, then try to pull down the file name
        File toFile = new File(toPath);
        // A directory target gets a file name guessed from the URL, e.g. a URL ending in
        // /docs/report.pdf saves as report.pdf inside that directory.
        if (toFile.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename != null) {
                toFile = new File(toFile, filename);
            }
            else {
                // Thrown before the try block, so it propagates out of onHandleIntent without an
                // ERROR broadcast and before any lock is taken.
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
        }

        // If the file exists and we don't want to overwrite, then just return it.
        if (!overwrite && toFile.exists()) {
            return toFile;
        }

        // Acquire WifiLock to prevent dropping Wi-Fi connectivity while downloading
        WifiManager.WifiLock lock = null;
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

        try {
            if (lock != null) {
                // Without reference counting, a single release frees the lock however many times
                // it was acquired.
                lock.setReferenceCounted(false);
                try {
                    lock.acquire();
                }
                catch (UnsupportedOperationException e) {
                    // If the lock is unsupported, continue the download without it
                    e.printStackTrace();
                }
            }

            // Send a broadcast indicating we're downloading...
            String path = toFile.getAbsolutePath();
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_DOWNLOADING);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

            // The caller's extras go in first, so receivers can match the broadcast to their
            // request, and the service's own values below win on any shared key.
            if (sourceIntent != null) {
                broadcastIntent.putExtras(sourceIntent.getExtras());
            }

            // Now add our own data
            broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
            broadcastIntent.putExtra(EXTRA_TO_PATH, path);

            broadcastManager.sendBroadcast(broadcastIntent);

            // The listener gets its own copy of the request intent; onStartCommand and onDestroy
            // reach the listener through this field to stop it.
            progressListener = new DownloadProgressListener(fromUri, new Intent(sourceIntent));
            HttpDownloader.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, progressListener);
            result = toFile;

        }
        catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage(), sourceIntent);
        }
        finally {
            // isHeld covers the case where acquire threw and the lock was never taken.
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }

        return result;
    }

    /**
     * Sends CANCELLED with the request's extras and the URL; called from onStartCommand and again
     * from onHandleIntent once a cancelled transfer returns.
     */
    private void broadcastCancelled(String fromUri, Intent sourceIntent) {

        // Broadcast the cancellation
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            broadcastIntent.putExtras(sourceIntent.getExtras());
        }
        // Now add our own data
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * fromUri may be null here when the request lacked it.
     */
    private void broadcastError(String fromUri, String message, Intent sourceIntent) {

        // Broadcast the error
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (sourceIntent != null) {
            broadcastIntent.putExtras(sourceIntent.getExtras());
        }
        // Now add our own data
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every broadcast goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags any running download so its listener stops broadcasting progress while the service
        // is torn down.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // CANCEL is handled in onStartCommand; it is no download request.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        downloadUrl = intent.getStringExtra(EXTRA_FROM_URI);
        // A missing timestamp reads as 0, which onStartCommand treats as matching any cancel.
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String path = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true, so an existing file is downloaded again unless the request
        // turns it off.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (downloadUrl == null || path == null) {
            broadcastError(downloadUrl, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File downloadedFile = downloadFile(downloadUrl, path, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // Checked before the result, so a cancelled transfer reports CANCELLED even if a file came
        // back. A null result without a cancel sends nothing more here, because downloadFile has
        // already broadcast the IOException.
        if (cancelled) {
            broadcastCancelled(downloadUrl,  intent);
        }
        else if (downloadedFile != null) {

            String sourceUri = downloadUrl;
            String destinationPath = downloadedFile.getAbsolutePath();

            // Broadcast downloaded file location
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_DOWNLOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                broadcastIntent.putExtras(intent.getExtras());
            }
            // Now add our own data
            broadcastIntent.putExtra(EXTRA_FROM_URI, sourceUri);
            broadcastIntent.putExtra(EXTRA_TO_PATH, destinationPath);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                long cancelTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A cancel counts only if it was issued no earlier than the current request, or if
                // either timestamp is unset; e.g. a download stamped 1000 ignores a cancel stamped
                // 900 but accepts 1000 or 1200.
                boolean validCancel = (cancelTimestamp == 0 || timestamp == 0 || cancelTimestamp >= timestamp);
                // A cancel without a URL stops whatever is running; a cancel with a URL must also
                // match downloadUrl and pass the timestamp test.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(downloadUrl) && validCancel)) {
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }
                    broadcastCancelled(downloadUrl, intent);
                    stopSelf();
                }
            }
        }

        // Every intent, cancels included, is still queued for onHandleIntent, which drops the
        // cancels.
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Reports byte counts for one download as PROGRESS broadcasts, and stops reporting once its
     * flag is set.
     */
    final class DownloadProgressListener implements HttpDownloader.ProgressListener {

        private Intent sourceIntent;
        private String fromUri;
        private long totalBytes;
        volatile boolean cancelled;

        DownloadProgressListener(String fromUri, Intent sourceIntent) {
            this.fromUri = fromUri;
            this.sourceIntent = sourceIntent;
        }

        @Override
        public final boolean onProgress(long downloaded) {

            if (!cancelled) {

                String fromUri = this.fromUri;
                // totalBytes stays 0 unless onContentLength has been called, so a download of
                // unknown length reports a total of 0.
                long totalBytes = this.totalBytes;

                // Send a broadcast update
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PROGRESS);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                if (sourceIntent != null) {
                    broadcastIntent.putExtras(sourceIntent.getExtras());
                }

                // Now add our own data
                broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
                broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, downloaded);
                broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);

                broadcastManager.sendBroadcast(broadcastIntent);
            }
            return cancelled;
        }

        @Override
        public final void onContentLength(long contentLength) {
            totalBytes = contentLength;
        }

        // Progress interval in bytes: 5% of the total, but at least 2 MB
        @Override
        public final int getProgressInterval() {
            // E.g. a 100 MB total gives 5 MB steps, while 10 MB gives 512 KB, which is raised to
            // the 2 MB floor; an unknown total of 0 also yields 2 MB.
            return (int)Math.max((double)totalBytes * 0.05, 2.0 * 1024 * 1024);
        }
    }
}
