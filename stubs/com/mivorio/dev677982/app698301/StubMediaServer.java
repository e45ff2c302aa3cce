package com.mivorio.dev677982.app698301;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's stream and podcast host (audio.example.com), which runs cannot reach.
 * It listens on this machine, and a run sends the app's http:// traffic to it as its proxy
 * (http.proxyHost / http.proxyPort). For its own host it serves:
 * - /files/NAME: the audio files of its folder;
 * - /feed.xml: a podcast feed with one item for each of those files;
 * - /live: a live stream that plays the files in turn, while the listener stays, for at most
 *   streamSeconds;
 * - /7.html: the stream's stats (shoutcast's form), counted from its own connections.
 * Any other path, and any path of another host, gets an HTML page: 200 for "/" and 404 else.
 */
public final class StubMediaServer implements HttpHandler {
    static final String HOST = "audio.example.com";
    private static final int MAX_LISTENERS = 32;
    private static final int BITRATE_KBPS = 128;

    private final HttpServer server;
    private final File folder;
    private final int streamSeconds;
    private final Set<String> uniqueListeners = new HashSet<String>();
    private int currentListeners;
    private int peakListeners;
    private String currentSong = "";

    /**
     * Serves the audio files of the folder on a free port of the loopback address.
     */
    public StubMediaServer(File folder, int streamSeconds) throws IOException {
        this.folder = folder;
        this.streamSeconds = streamSeconds;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Sends the JVM's http:// requests here.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private File[] audioFiles() {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".mp3"));
        Arrays.sort(files);
        return files;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        try {
            if (host == null || !host.split(":")[0].equals(HOST)) {
                send(exchange, 404, "text/html", page("Not found"));
            } else if (path.startsWith("/files/") && new File(folder, path.substring(7)).isFile()) {
                send(exchange, 200, "audio/mpeg", Files.readAllBytes(new File(folder, path.substring(7)).toPath()));
            } else if (path.equals("/feed.xml")) {
                send(exchange, 200, "application/rss+xml", feed());
            } else if (path.equals("/7.html")) {
                send(exchange, 200, "text/html", page(stats()));
            } else if (path.equals("/live")) {
                stream(exchange);
            } else {
                send(exchange, path.equals("/") ? 200 : 404, "text/html", page("Audio host"));
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] page(String body) {
        return ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    private byte[] feed() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
                + "<title>Stub podcast</title><description>Every file of the stub host</description>"
                + "<itunes:author>Stub host</itunes:author><category>Music</category>");
        for (File file : audioFiles()) {
            String name = file.getName().replace(".mp3", "");
            xml.append("<item><title>Episode ").append(name).append("</title><description>The file ")
                    .append(file.getName()).append("</description><enclosure url=\"http://").append(HOST)
                    .append("/files/").append(file.getName()).append("\" length=\"").append(file.length())
                    .append("\" type=\"audio/mpeg\"/></item>");
        }
        return xml.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * current listeners, status (1 while the server runs), peak, max, unique, bitrate, song.
     */
    synchronized String stats() {
        return currentListeners + ",1," + peakListeners + "," + MAX_LISTENERS + "," + uniqueListeners.size()
                + "," + BITRATE_KBPS + "," + currentSong;
    }

    private void stream(HttpExchange exchange) throws IOException {
        synchronized (this) {
            currentListeners++;
            peakListeners = Math.max(peakListeners, currentListeners);
            uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress()
                    + exchange.getRequestHeaders().getFirst("User-Agent"));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE_KBPS));
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            long end = System.currentTimeMillis() + streamSeconds * 1000L;
            for (int i = 0; System.currentTimeMillis() < end; i++) {
                File file = audioFiles()[i % audioFiles().length];
                synchronized (this) {
                    currentSong = file.getName().replace(".mp3", "");
                }
                byte[] bytes = Files.readAllBytes(file.toPath());
                // Sent at the stream's bitrate, a second's worth at a time.
                for (int offset = 0; offset < bytes.length && System.currentTimeMillis() < end; offset += BITRATE_KBPS * 128) {
                    out.write(bytes, offset, Math.min(BITRATE_KBPS * 128, bytes.length - offset));
                    out.flush();
                    Thread.sleep(1000L);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The listener has gone.
        } finally {
            synchronized (this) {
                currentListeners--;
            }
        }
    }
}
