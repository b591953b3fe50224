package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the media server the screens' remote entries point at (http://localhost:8765).
 * It serves a remote playlist, a remote file, a live stream, and the stream's Shoutcast
 * statistics counted from the listeners it really has. Start it with
 * {@code java stubs/MediaServer.java [port]}.
 *
 * <ul>
 * <li>/playlist.m3u: the remote file and the live stream, as an M3U playlist</li>
 * <li>/track.wav: a two-second tone with artist, album and year tags</li>
 * <li>/long.wav: a ten-minute tone, sent at 1 MB a second</li>
 * <li>/stream: an endless tone, one listener per open connection</li>
 * <li>/7.html: "current,status,peak,max,unique,bitrate,song title" of the stream</li>
 * <li>/error answers 500, /page.html answers an HTML page</li>
 * </ul>
 */
public class MediaServer {
    static final int RATE = 8000;
    static final int MAX_LISTENERS = 32;
    static final String SONG = "Live tone 330 Hz";

    private final HttpServer server;
    private final AtomicInteger listeners = new AtomicInteger();
    private final AtomicInteger peak = new AtomicInteger();
    private final Set<String> uniqueListeners = ConcurrentHashMap.newKeySet();

    public MediaServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "media-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new MediaServer(port);
        System.out.println("Media server on http://localhost:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            switch (path) {
                case "/playlist.m3u":
                    send(exchange, 200, "audio/x-mpegurl", ("#EXTM3U\n#EXTINF:2,Remote tone\ntrack.wav\n"
                            + "#EXTINF:600,Long tone\nlong.wav\n#EXTINF:-1,Live radio\nstream\n").getBytes(StandardCharsets.UTF_8));
                    break;
                case "/track.wav":
                    send(exchange, 200, "audio/wav", wav(tone(550, 2 * RATE), "Remote tone", "Media Server", "Test Tones", "2020"));
                    break;
                case "/long.wav":
                    sendSlowly(exchange, wav(tone(440, 600 * RATE), "Long tone", "Media Server", "Test Tones", "2021"));
                    break;
                case "/stream":
                    stream(exchange);
                    break;
                case "/7.html":
                    // Shoutcast's 7.html fields are current listeners, stream status, peak, max,
                    // unique listeners, bitrate and song title. Here the status is always 1, while
                    // Shoutcast reports 0 when no source is connected. The bitrate is worked out
                    // from 8000 one-byte samples a second: 8000 * 8 / 1000 = 64 kbps.
                    String stats = listeners.get() + ",1," + peak.get() + "," + MAX_LISTENERS + ","
                            + uniqueListeners.size() + "," + (RATE * 8 / 1000) + "," + SONG;
                    send(exchange, 200, "text/html", ("<html><body>" + stats + "</body></html>").getBytes(StandardCharsets.UTF_8));
                    break;
                case "/page.html":
                    send(exchange, 200, "text/html", "<html><body>Not audio</body></html>".getBytes(StandardCharsets.UTF_8));
                    break;
                case "/error":
                    send(exchange, 500, "text/plain", "Server error".getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void sendSlowly(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, body.length);
        try {
            for (int sent = 0; sent < body.length; sent += 65536) {
                exchange.getResponseBody().write(body, sent, Math.min(65536, body.length - sent));
                Thread.sleep(64);
            }
        } catch (IOException | InterruptedException gone) {
            // the client stopped the download
        }
    }

    /**
     * Sends the tone in real time until the listener goes away.
     */
    private void stream(HttpExchange exchange) throws IOException {
        uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        // MAX_LISTENERS only appears in the statistics, so a 33rd connection is still served. A
        // Shoutcast server turns listeners away once it is full.
        peak.accumulateAndGet(listeners.incrementAndGet(), Math::max);
        try {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.getResponseHeaders().set("icy-name", SONG);
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(header(0x7FFFFFF0, 0));
            byte[] second = tone(330, RATE);
            while (true) {
                out.write(second);
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException gone) {
            // the listener closed the connection
        } finally {
            listeners.decrementAndGet();
        }
    }

    private static byte[] tone(int frequency, int samples) {
        byte[] data = new byte[samples];
        for (int i = 0; i < samples; i++) {
            data[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * frequency * i / RATE));
        }
        return data;
    }

    /**
     * An 8 kHz, 8-bit mono WAV file with a LIST/INFO chunk of tags.
     */
    private static byte[] wav(byte[] data, String title, String artist, String album, String year) throws IOException {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes(StandardCharsets.US_ASCII));
        String[][] tags = {{"INAM", title}, {"IART", artist}, {"IPRD", album}, {"ICRD", year}};
        for (String[] tag : tags) {
            byte[] value = (tag[1] + "\0").getBytes(StandardCharsets.US_ASCII);
            info.write(tag[0].getBytes(StandardCharsets.US_ASCII));
            info.write(le(value.length + value.length % 2));
            info.write(value);
            if (value.length % 2 == 1) {
                info.write(0);
            }
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(header(data.length, 8 + info.size()));
        file.write(data);
        file.write("LIST".getBytes(StandardCharsets.US_ASCII));
        file.write(le(info.size()));
        file.write(info.toByteArray());
        return file.toByteArray();
    }

    private static byte[] header(int dataSize, int extra) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        out.write(le(36 + dataSize + extra));
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        out.write(le(16));
        out.write(new byte[]{1, 0, 1, 0});
        out.write(le(RATE));
        out.write(le(RATE));
        out.write(new byte[]{1, 0, 8, 0});
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        out.write(le(dataSize));
        return out.toByteArray();
    }

    private static byte[] le(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
