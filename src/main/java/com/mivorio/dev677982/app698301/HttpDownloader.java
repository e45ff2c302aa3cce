/*
 * Streams one HTTP GET response into a ".part" file beside the target, then renames it into place,
 * so the target never holds half a download. The listener gets the content length first, then byte
 * counts each time its interval is passed and once at the end; a true return stops the copy.
 */
package com.mivorio.dev677982.app698301;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Fetches a url into a file over HTTP, reporting progress. The file appears only when the whole
 * download has arrived.
 */
final class HttpDownloader {

    interface ProgressListener {
        /**
         * Called every getProgressInterval() bytes; returning true cancels the download.
         */
        boolean onProgress(long downloaded);

        void onContentLength(long contentLength);

        int getProgressInterval();
    }

    private HttpDownloader() {
    }

    /**
     * Throws IOException on a failed request and on an answer whose type is refused; a cancelled
     * download leaves no file.
     */
    static void download(String url, File file, String acceptHeader, Collection<String> refusedTypes,
                         ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            // Any code but 200 fails, including 206 or 304.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            String contentType = connection.getContentType();
            // Parameters are dropped before the check: "audio/mpeg; charset=x" becomes
            // "audio/mpeg", and a missing header gives "".
            String mimeType = contentType != null ? contentType.split(";")[0].trim() : "";
            if (refusedTypes != null && refusedTypes.contains(mimeType)) {
                throw new IOException("Refused " + mimeType + " from " + url);
            }
            // getContentLength gives -1 when the server sends no length.
            listener.onContentLength(connection.getContentLength());
            File partial = new File(file.getPath() + ".part");
            boolean cancelled = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[16384];
                long downloaded = 0;
                long reported = 0;
                for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    // With an interval of 65536 and full 16384-byte reads, progress is reported at
                    // 65536, 131072 and so on.
                    if (downloaded - reported >= listener.getProgressInterval()) {
                        reported = downloaded;
                        cancelled = listener.onProgress(downloaded);
                    }
                }
                // The final count is reported unless the copy was already cancelled, and that
                // report can still cancel it.
                cancelled = cancelled || listener.onProgress(downloaded);
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                // A cancelled download returns normally, with the partial file deleted and the
                // target untouched.
                partial.delete();
            } else if (!partial.renameTo(file)) {
                throw new IOException("Unable to write " + file);
            }
        } finally {
            // In a finally block, so the connection is released on failure and on cancel as well.
            connection.disconnect();
        }
    }
}
