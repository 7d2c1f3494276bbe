package allradio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A one-response HTTP server on 127.0.0.1: every connection gets the same raw bytes (status line
 * and headers written by hand, so header names keep their case), then the socket closes; or, held
 * open, the socket stays open as a live stream's does until the client closes it.
 */
public class RawHttpServer implements AutoCloseable {
    private final ServerSocket server;
    private final CountDownLatch clientClosed = new CountDownLatch(1);

    public RawHttpServer(byte[] response) throws IOException {
        this(response, false);
    }

    public RawHttpServer(byte[] response, boolean holdOpen) throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    // read the request head up to the blank line
                    int last4 = 0;
                    for (int c; (c = in.read()) != -1; ) {
                        last4 = (last4 << 8) | c;
                        if (last4 == 0x0d0a0d0a) break;
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(response);
                    out.flush();
                    if (holdOpen) {
                        s.setSoTimeout(20000);
                        try {
                            while (in.read() != -1) { }
                        } catch (SocketException reset) {
                            // a client that closes with unread bytes resets the connection
                        }
                        clientClosed.countDown();
                    }
                } catch (IOException ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Headers + 16-byte-metaint ICY body: 16 audio bytes, the length byte, the zero-padded block. */
    public static byte[] icyResponse(String metadataText) {
        byte[] head = ("HTTP/1.0 200 OK\r\ncontent-type: audio/mpeg\r\nicy-metaint: 16\r\n\r\n")
                .getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        byte[] text = metadataText.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] all = new byte[head.length + 16 + 1 + blocks * 16 + 16];
        System.arraycopy(head, 0, all, 0, head.length);
        for (int i = 0; i < 16; i++) all[head.length + i] = (byte) 0xFF;
        all[head.length + 16] = (byte) blocks;
        System.arraycopy(text, 0, all, head.length + 17, text.length);
        for (int i = all.length - 16; i < all.length; i++) all[i] = (byte) 0xFF;
        return all;
    }

    /** Whether a client closed a held-open connection within ms. */
    public boolean clientClosedWithin(long ms) throws InterruptedException {
        return clientClosed.await(ms, TimeUnit.MILLISECONDS);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
