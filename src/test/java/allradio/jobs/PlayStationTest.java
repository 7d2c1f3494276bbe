package allradio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import allradio.HomeActivityActivity;
import allradio.streamer.streamer.StreamerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J5: a station's playlist is resolved and played; a station whose probe fails is refused. */
public class PlayStationTest extends JobTest {

    @Test
    public void aTappedStationPlaysAndABrokenOneIsRefused() throws Exception {
        home("Country Hits");
        host.step("tap \"Maple Road Country\"");
        assertEquals("the stream inside the .pls", "http://stream.example/live/country.mp3", HomeActivityActivity.MRL);
        assertTrue(host.settleUntil(StreamerService::isStreamerPlaying, 10_000));
        assertShows("Maple Road Country");
        assertTrue(host.notifications().toString(), host.notifications().get(0).startsWith("Maple Road Country"));

        host.step("back");
        host.step("up");
        host.step("tap \"Classic Country\"");
        host.step("tap \"Dusty Trail Radio\"");
        assertEquals("Station temporarily not working", ShadowToast.getTextOfLatestToast());
        assertTrue(host.settleUntil(() -> !StreamerService.isStreamerPlaying(), 10_000));
        assertShows("Dusty Trail Radio", "Whippoorwill Classics");
    }
}
