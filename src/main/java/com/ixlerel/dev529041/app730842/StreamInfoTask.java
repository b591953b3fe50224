/*
 * Fetches a stream server's /7.html statistics page off the main thread and parses it with
 * TrackResult.parse. On the main thread it passes LoadCallback either the parsed result or, after
 * an error call, the shared empty result. The uri and error code are kept in fields because only
 * doInBackground learns them and only onPostExecute reports them. A cancelled task reaches neither
 * callback.
 */
package com.ixlerel.dev529041.app730842;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's statistics from its server's /7.html page. A failure is reported to
 * onError with the stream's uri first; onResult then always follows, with the empty result.
 */
public class StreamInfoTask extends TrackInfoTask<String, TrackResult> {

    public interface LoadCallback {
        void onResult(TrackResult result);

        /**
         * code is -1 when the page could not be read, -3 when it holds no statistics, or else the
         * server's HTTP status.
         */
        void onError(String uri, int code);
    }

    private final LoadCallback callback;
    private String uri;
    private int errorCode;

    public StreamInfoTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackResult doInBackground(String... uris) {
        uri = uris[0];
        try {
            URL page = new URL(new URL(uri), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            try {
                // A connection failure here throws IOException and ends as code -1 rather than an
                // HTTP status.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorCode = connection.getResponseCode();
                    return null;
                }
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                // The whole body is gathered before it is decoded as UTF-8, so a multi-byte
                // character split across chunks is not broken.
                TrackResult result = TrackResult.parse(text.toString("UTF-8"));
                if (result == null) {
                    errorCode = -3;
                }
                return result;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            errorCode = -1;
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackResult result) {
        if (result == null) {
            callback.onError(uri, errorCode);
            result = TrackResult.empty();
        }
        callback.onResult(result);
    }
}
