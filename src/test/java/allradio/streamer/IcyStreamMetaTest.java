/*
 * Exercises IcyStreamMeta against two kinds of servers: the shared FeedServerRule for the
 * stream.example URLs, and one-off RawHttpServer instances that send a fixed raw reply. Each case
 * sets a stream URL and then asks for metadata, either as the parsed map from refreshMeta or
 * through the artist and title getters.
 */
package allradio.streamer;

import allradio.FeedServerRule;
import allradio.RawHttpServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IcyStreamMetaTest {
    @ClassRule
    public static final FeedServerRule FEED = new FeedServerRule();

    @Test
    public void readsTheFirstMetadataBlockAndGivesNullWithoutMetaint() throws Exception {
        IcyStreamMeta meta = new IcyStreamMeta();
        meta.setStreamUrl(new URL("http://stream.example/live/country.mp3"));
        assertEquals("Hank Example - Dusty Road", meta.refreshMeta().get("StreamTitle"));

        // a reply without icy-metaint carries no metadata
        meta.setStreamUrl(new URL("http://stream.example/playlists/country.pls"));
        assertNull(meta.refreshMeta());
        assertTrue(meta.isError());
    }

    @Test
    public void aReplyWithoutMetaintIsClosedAndTheGettersGiveEmptyText() throws Exception {
        // A raw HTTP/1.0 reply whose headers lack icy-metaint, then sixteen body bytes; ISO-8859-1
        // keeps each character as one byte.
        byte[] noMetaint = "HTTP/1.0 200 OK\r\ncontent-type: audio/mpeg\r\n\r\n0123456789abcdef"
                .getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        try (RawHttpServer live = new RawHttpServer(noMetaint, true)) {
            IcyStreamMeta meta = new IcyStreamMeta();
            meta.setStreamUrl(new URL(live.url("/live.mp3")));
            // The getter gives "" rather than null when no metadata can be read.
            assertEquals("", meta.getArtist());
            assertTrue("the stream's connection is closed", live.clientClosedWithin(3000));
        }
        try (RawHttpServer server = new RawHttpServer(RawHttpServer.icyResponse("StreamTitle='Station Jingle';"))) {
            IcyStreamMeta meta = new IcyStreamMeta();
            meta.setStreamUrl(new URL(server.url("/live.mp3")));
            assertEquals("a title without a dash has no artist", "", meta.getArtist());
            // The whole text between the quotes becomes the title.
            assertEquals("Station Jingle", meta.getTitle());
        }
    }

    @Test
    public void keepsTheLastBytesOfABlockThatTheTitleFillsExactly() throws Exception {
        String text = "StreamTitle='Band Name - Songs';";
        // The text is 32 characters, exactly two of the 16-byte units that ICY metadata lengths
        // count in, so the title runs to the block's last byte.
        assertEquals("no zero padding is left in the block", 0, text.length() % 16);
        try (RawHttpServer server = new RawHttpServer(RawHttpServer.icyResponse(text))) {
            IcyStreamMeta meta = new IcyStreamMeta();
            meta.setStreamUrl(new URL(server.url("/live.mp3")));
            assertEquals("Band Name - Songs", meta.refreshMeta().get("StreamTitle"));
        }
    }

    @Test
    public void parseMetadataKeepsOnlyKeyQuotedValueParts() {
        Map<String, String> expected = new HashMap<>();
        expected.put("StreamTitle", "A - B");
        expected.put("StreamUrl", "");
        // Only key='value' pairs are kept: Stream_Id, NoQuotes=x, the entry with a leading space
        // and the trailing junk are all dropped, while an empty quoted value stays as "".
        assertEquals(expected, IcyStreamMeta.parseMetadata(
                "StreamTitle='A - B';StreamUrl='';Stream_Id='7';NoQuotes=x; Spaced='y';junk"));
        // Empty input gives an empty map, not null.
        assertEquals(new HashMap<String, String>(), IcyStreamMeta.parseMetadata(""));
    }
}
