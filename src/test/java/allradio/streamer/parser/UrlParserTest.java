/*
 * Checks what UrlParser.parseUrl returns for plain streams, m3u and pls playlists and dead
 * stations, and calls its two inner playlist parsers directly. parseUrl leaves results in static
 * state that other code reads: the probed headers in HomeActivityActivity.currentStreamHeader and
 * pls entries in UrlParser.plsUrlList. setUp therefore resets both before each test. Stations are
 * served either by the class-wide FeedServerRule or by a RawHttpServer built for one case.
 */
package allradio.streamer.parser;

import allradio.FeedServerRule;
import allradio.HomeActivityActivity;
import allradio.RawHttpServer;

import android.content.Context;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * UrlParser.parseUrl as StationListFragment.onStationClicked uses it: "SHOUTCAST" (matched there
 * ignoring case against "Shoutcast") plays the clicked URL, another non-empty value other than
 * "URL_REDIRECT" is the URL to play, and null, "" or "URL_REDIRECT" is "Station not working".
 */
@RunWith(RobolectricTestRunner.class)
public class UrlParserTest {
    @ClassRule
    public static final FeedServerRule FEED = new FeedServerRule();
    /**
     * A plain stream on the shared feed server; both stream.example playlists below list it.
     */
    private static final String LIVE = "http://stream.example/live/country.mp3";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A fresh header map per test, so any header read here came from this test's probe.
        HomeActivityActivity.currentStreamHeader = new HashMap<>();
        // plsUrlList is static and outlives each parse, so it must start empty.
        UrlParser.plsUrlList.clear();
    }

    @Test
    public void plainStreamIsShoutcastAndItsHeadersArePublished() {
        assertEquals("SHOUTCAST", new UrlParser().parseUrl(LIVE, context));
        // StreamerService reads the bitrate and content type of the last probe from here
        assertEquals(Collections.singletonList("128"), HomeActivityActivity.currentStreamHeader.get("icy-br"));
        assertEquals(Collections.singletonList("audio/mpeg"), HomeActivityActivity.currentStreamHeader.get("content-type"));
    }

    @Test
    public void aProbeClosesTheStreamItOpened() throws Exception {
        try (RawHttpServer live = new RawHttpServer(RawHttpServer.icyResponse("StreamTitle='A - B';"), true)) {
            assertEquals("SHOUTCAST", new UrlParser().parseUrl(live.url("/live.mp3"), context));
            assertTrue(live.clientClosedWithin(3000));
        }
    }

    @Test
    public void m3uAndPlsGiveTheStreamInside() {
        assertEquals(LIVE, new UrlParser().parseUrl("http://stream.example/playlists/country.m3u", context));
        assertEquals(LIVE, new UrlParser().parseUrl("http://stream.example/playlists/country.pls", context));
        // The list is static, so a leftover entry would be seen by the next pls parse.
        assertTrue("a playable pls entry clears the shared list", UrlParser.plsUrlList.isEmpty());
    }

    @Test
    public void deadStationsGiveWhatTheListTreatsAsNotWorking() {
        // 404 with a text/plain body
        assertEquals("", new UrlParser().parseUrl("http://stream.example/live/offline.mp3", context));
        // nothing listening: the probe fails, which reads as a redirect with nowhere to go
        assertEquals("URL_REDIRECT", new UrlParser().parseUrl("http://127.0.0.1:1/live.mp3", context));
        // an m3u that is not there
        assertEquals(null, new UrlParser().parseUrl("http://stream.example/playlists/missing.m3u", context));
    }

    @Test
    public void aPlsWhoseEntriesAllFailLeavesNoEntryForTheNextPls() throws Exception {
        // Both entries point at the same dead loopback port as above, so neither can be played.
        String first = "http://127.0.0.1:1/first.mp3", second = "http://127.0.0.1:1/second.mp3";
        try (RawHttpServer pls1 = plsServer("File1=" + first + "\n");
             RawHttpServer pls2 = plsServer("File1=" + second + "\n")) {
            // The first parse's result is ignored; only what it leaves in plsUrlList matters.
            new UrlParser().parseUrl(pls1.url("/first.pls"), context);
            String found = new UrlParser().parseUrl(pls2.url("/second.pls"), context);
            // Any entry from the first playlist here would mean the shared list carried over
            // between stations.
            assertEquals("only the second station's entries are tried", Collections.singletonList(second), UrlParser.plsUrlList);
            assertNotEquals(first, found);
        }
    }

    @Test
    public void plainM3uKeepsEveryUrlLineTrimmedAndDropsBlankLines() throws Exception {
        // A URL, an empty line and a URL padded with spaces, each ending in CRLF.
        String body = "http://one.example/a.mp3\r\n\r\n  http://two.example/b  \r\n";
        try (RawHttpServer server = new RawHttpServer(("HTTP/1.0 200 OK\r\ncontent-type: audio/x-mpegurl\r\n\r\n" + body)
                .getBytes(StandardCharsets.ISO_8859_1))) {
            UrlParser parser = new UrlParser();
            // m3uContentParser is an inner class, so it is built through a UrlParser instance with
            // parser.new.
            Vector<String> urls = parser.new m3uContentParser("").procssM3UContent(server.url("/list.m3u"));
            assertEquals(Arrays.asList("http://one.example/a.mp3", "http://two.example/b"), urls);
        }
    }

    @Test
    public void plsLineGivesTheValueOfFileKeysOnly() {
        UrlParser.PlsContentParser pls = new UrlParser().new PlsContentParser();
        // Everything after the first = is kept, including the ? and = of the query.
        assertEquals(Collections.singletonList("http://x.example/s?a=b"), pls.processListItemOfPlsFile("File1=http://x.example/s?a=b"));
        // Title and section lines give an empty list, not null.
        assertEquals(Collections.emptyList(), pls.processListItemOfPlsFile("Title1=Maple Road Country"));
        assertEquals(Collections.emptyList(), pls.processListItemOfPlsFile("[playlist]"));
    }

    /**
     * Serves a minimal pls: the [playlist] header, the given File lines, then Version=2, under the
     * audio/x-scpls content type.
     */
    private static RawHttpServer plsServer(String entries) throws Exception {
        return new RawHttpServer(("HTTP/1.0 200 OK\r\ncontent-type: audio/x-scpls\r\n\r\n[playlist]\n" + entries + "Version=2\n")
                .getBytes(StandardCharsets.ISO_8859_1));
    }
}
