package allradio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * Starts stubs/feed-server/FeedServer.java as a child process and points the JVM's HTTP proxy at
 * it, so the app's feed and stream hosts (radiofeeds.example, stream.example, ...) resolve there.
 * Use as {@code @ClassRule public static final FeedServerRule FEED = new FeedServerRule();}.
 */
public class FeedServerRule extends ExternalResource {
    private Process process;
    private String port;
    private final List<String> requests = new ArrayList<>();

    @Override
    protected void before() throws IOException {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/feed-server/FeedServer.java", "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        if (first == null || !first.startsWith("FeedServer listening on 127.0.0.1:")) {
            process.destroy();
            throw new IOException("feed server did not start: " + first);
        }
        port = first.substring(first.lastIndexOf(':') + 1).trim();
        // Keep the request log ("GET http://host/path -> 200"); draining it also keeps the child from blocking.
        Thread drain = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (requests) {
                        requests.add(line);
                        requests.notifyAll();
                    }
                }
            } catch (IOException ignored) { }
        });
        drain.setDaemon(true);
        drain.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (process != null) process.destroy();
    }

    /** The server's log line for the first request whose line contains text, waiting up to 5 s; null if none came. */
    public String awaitRequest(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        synchronized (requests) {
            while (true) {
                for (String line : requests) if (line.contains(text)) return line;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                requests.wait(left);
            }
        }
    }

    /** Every request line logged so far. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }
}
