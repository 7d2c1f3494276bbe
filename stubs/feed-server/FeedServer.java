// FeedServer: a stand-in for the app's feed, logo and stream servers (radiofeeds.example,
// radio-feeds.example, station-logos.example, radio-logos.example, media-host.example and the
// stream.example streams of the station feed), which can't be had here.
//
// Run: java stubs/feed-server/FeedServer.java PORT   (PORT 0 picks a free port)
// Serves the .xml, .png, .m3u, .pls and .mp3 files of this folder by request path, whatever the
// Host, so it also works as the plain HTTP proxy the app's JVM is pointed at (http.proxyHost and
// http.proxyPort): a proxied request carries an absolute URI
// ("GET http://radiofeeds.example/streamitall/x.xml") and only its path is used. The paths in ICY
// are Shoutcast/Icecast-style live streams (bounded here, so a run ends).
//
// A plain ServerSocket rather than com.sun.net.httpserver: that server rewrites header names
// ("icy-metaint" goes out as "Icy-metaint"), and the app reads the JDK client's header map with
// case-sensitive keys ("content-type", "icy-metaint", "icy-br"), so names are sent in lower case.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class FeedServer {
    static final int METAINT = 8192, BLOCKS = 40;
    // path -> {icy-name, icy-genre, StreamTitle}
    static final Map<String, String[]> ICY = Map.of(
            "/live/country.mp3", new String[]{"Prairie Gold FM", "Country", "Hank Example - Dusty Road"},
            "/live/bluegrass.mp3", new String[]{"Fiddle Creek Radio", "Bluegrass", "The Gravel Pickers - Cabin on the Ridge"},
            "/live/americana.mp3", new String[]{"Lonesome Pine Americana", "Americana", "Mae Example - Lantern Light"},
            "/live/hits.mp3", new String[]{"Silver Spur Hits", "Country", "Cody Sample - Pickup Truck Summer"},
            "/live/classics.mp3", new String[]{"Whippoorwill Classics", "Classic Country", "Ruth Example - Old Porch Swing"});
    static final Map<String, String> TYPES = Map.of("xml", "text/xml; charset=UTF-8", "png", "image/png",
            "m3u", "audio/x-mpegurl", "pls", "audio/x-scpls", "mp3", "audio/mpeg");
    static Path root;
    static byte[] audio;

    public static void main(String[] args) throws Exception {
        Path self = Path.of(FeedServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        root = (args.length > 1 ? Path.of(args[1]) : Files.isDirectory(self) ? self : self.getParent())
                .toAbsolutePath().normalize();
        audio = Files.readAllBytes(root.resolve("live/audio.mp3"));
        ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 0, 50,
                InetAddress.getByName("127.0.0.1"));
        System.out.println("FeedServer listening on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            Socket s = server.accept();
            Thread t = new Thread(() -> handle(s));
            t.setDaemon(true);
            t.start();
        }
    }

    static void handle(Socket s) {
        try (s; InputStream in = new BufferedInputStream(s.getInputStream());
             OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
            s.setSoTimeout(15000);
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            if (request.length < 2) return;
            String method = request[0], target = request[1];
            boolean head = method.equals("HEAD");
            String path;
            try {
                path = URI.create(target).getPath();
            } catch (IllegalArgumentException e) {
                path = null;
            }
            int status;
            if (!head && !method.equals("GET")) {
                status = send(out, 405, "Method Not Allowed", "text/plain", "Method Not Allowed\n".getBytes(), false, null);
            } else if (path != null && ICY.containsKey(path)) {
                status = 200;
                stream(out, ICY.get(path), "1".equals(headers.get("icy-metadata")), head);
            } else {
                Path file = path == null ? null : root.resolve(path.replaceFirst("^/+", "")).normalize();
                String name = file == null ? "" : file.getFileName().toString();
                String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1));
                if (type != null && file.startsWith(root) && Files.isRegularFile(file)) {
                    String modified = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                            Files.getLastModifiedTime(file).toInstant().atOffset(ZoneOffset.UTC));
                    status = send(out, 200, "OK", type, Files.readAllBytes(file), head, modified);
                } else {
                    status = send(out, 404, "Not Found", "text/plain", "Not Found\n".getBytes(), head, null);
                }
            }
            String host = target.startsWith("/") ? " (host " + headers.getOrDefault("host", "?") + ")" : "";
            System.out.println(method + " " + target + host + " -> " + status);
        } catch (IOException e) {
            // client went away mid-response (e.g. a stream probe that reads only the headers)
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') sb.append((char) c);
            if (sb.length() > 8192) throw new IOException("line too long");
        }
        return sb.toString();
    }

    static int send(OutputStream out, int code, String reason, String type, byte[] body, boolean head,
                    String lastModified) throws IOException {
        String h = "HTTP/1.1 " + code + " " + reason + "\r\ncontent-type: " + type + "\r\ncontent-length: " + body.length
                + "\r\n" + (lastModified == null ? "" : "last-modified: " + lastModified + "\r\n") + "connection: close\r\n\r\n";
        out.write(h.getBytes(StandardCharsets.ISO_8859_1));
        if (!head) out.write(body);
        out.flush();
        return code;
    }

    // Shoutcast/Icecast style: audio bytes, and with "Icy-MetaData: 1" a metadata block after every
    // METAINT audio bytes (one length byte L, then L*16 bytes of zero-padded "StreamTitle='..';").
    static void stream(OutputStream out, String[] icy, boolean meta, boolean head) throws IOException {
        String h = "HTTP/1.1 200 OK\r\ncontent-type: audio/mpeg\r\nicy-br: 128\r\nicy-name: " + icy[0]
                + "\r\nicy-genre: " + icy[1] + "\r\nicy-pub: 0\r\n" + (meta ? "icy-metaint: " + METAINT + "\r\n" : "")
                + "cache-control: no-cache\r\nconnection: close\r\n\r\n";
        out.write(h.getBytes(StandardCharsets.ISO_8859_1));
        if (head) {
            out.flush();
            return;
        }
        byte[] text = ("StreamTitle='" + icy[2] + "';").getBytes(StandardCharsets.UTF_8);
        int blocks16 = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks16 * 16];
        block[0] = (byte) blocks16;
        System.arraycopy(text, 0, block, 1, text.length);
        int pos = 0;
        for (int i = 0; i < BLOCKS; i++) {
            for (int n = 0; n < METAINT; ) {
                int len = Math.min(METAINT - n, audio.length - pos);
                out.write(audio, pos, len);
                n += len;
                pos = (pos + len) % audio.length;
            }
            if (meta) out.write(block);
        }
        out.flush();
    }
}
