/*
 * Streams an HTTP response body into a file in 8 KB chunks and reports progress to a listener that
 * may stop the download. The status code and the content type are checked before any byte is
 * written. The partial file is deleted when the download fails or is stopped, and the connection
 * is disconnected in every case.
 */
package com.ixlerel.dev529041.app730842;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads a web address to a file.
 */
final class DownloadHelper {

    interface ProgressListener {
        int getProgressStep();

        void setTotalBytes(long totalBytes);

        /**
         * Returns true to stop the download.
         */
        boolean onProgress(long downloadedBytes);
    }

    private DownloadHelper() {
    }

    /**
     * Throws IOException for a failed request, an HTTP error, or a content type among the
     * unacceptable ones. When the listener stops it, the partial file is deleted and the call
     * returns normally.
     */
    static void download(String uri, File to, String acceptHeader, Collection<String> unacceptableMimeTypes,
                         ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            // Integer division keeps only the hundreds digit, so 200 to 299 pass, while 304 gives
            // 3 and 404 gives 4 and both throw.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            // Parameters after the first semicolon are dropped, so "audio/mpeg; charset=x" is
            // compared as "audio/mpeg". A missing type is compared as the empty string.
            String mimeType = type != null ? type.split(";")[0].trim() : "";
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
                throw new IOException("Unacceptable content type " + mimeType);
            }
            // getContentLengthLong gives -1 when the server sends no length, so the listener must
            // allow an unknown total.
            listener.setTotalBytes(connection.getContentLengthLong());
            boolean stopped = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                // Progress is reported each time the running total reaches the next mark. With a
                // step of 65536 and 8192-byte reads, the first report comes at 65536 and the next
                // mark becomes 131072.
                long nextReport = listener.getProgressStep();
                // The loop ends when read returns -1 at end of stream, or once the listener has
                // asked to stop.
                for (int n; !stopped && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (done >= nextReport) {
                        nextReport = done + listener.getProgressStep();
                        stopped = listener.onProgress(done);
                    }
                }
                // This final report carries the full total unless the listener already stopped the
                // download. Returning true here still deletes the finished file.
                if (!stopped) {
                    stopped = listener.onProgress(done);
                }
            } catch (IOException e) {
                // Both streams are closed before this catch runs, so the partial file can be
                // removed before the error is rethrown.
                to.delete();
                throw e;
            }
            if (stopped) {
                // The file is deleted only after the try block has closed it, so a stop leaves no
                // file behind.
                to.delete();
            }
        } finally {
            connection.disconnect();
        }
    }
}
