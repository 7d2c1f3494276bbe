package allradio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import allradio.HomeActivityActivity;
import allradio.streamer.streamer.StreamerService;
import allradio.utility.SettingPref;

import android.app.ProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J10: a genre message posts its notification, and opening it shows that genre on Home, which
 * syncs once when it starts so, while the feed refresh that the message starts runs beside it; a
 * stream message plays its station.
 */
public class PushTest extends JobTest {

    @Test
    public void aGenreMessageOpensItsGenreAndAStreamMessagePlaysItsStation() throws Exception {
        host.start(false);
        host.step("push genre=3 title=Hits body=New");
        host.step("notification Show");
        assertEquals("Country Hits", HomeActivityActivity.titleView.getText().toString());
        assertEquals("Home syncs once for the message", 1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog && "Updating radio channels.".equals(shadowOf((ProgressDialog) d).getMessage()))
                .count());

        host.step("push genre=2 title=Bluegrass body=Fresh");
        assertTrue(host.notifications().toString(), host.notifications().contains("Bluegrass / Fresh / [Show]"));
        assertEquals("2", SettingPref.getPrefStation(host.app()));

        host.step("notification Show");
        host.step("wait 4");
        assertEquals("Bluegrass", SettingPref.getGenerTitle(host.app()));
        assertEquals("Bluegrass", HomeActivityActivity.titleView.getText().toString());
        assertShows("Banjo Hollow Radio", "Fiddle Creek Radio");
        assertHides("Prairie Gold FM");

        host.step("push stream=105 title=Listen body=Fiddle");
        host.step("notification Listen");
        host.step("wait 4");
        assertTrue(StreamerService.isStreamerPlaying());
        assertShows("Fiddle Creek Radio");
        assertHides("Updating radio channels.");
    }
}
