package allradio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import allradio.utility.SettingPref;

import org.junit.Test;

/** J10: a genre message posts its notification, and opening it shows that genre on Home. */
public class PushTest extends JobTest {

    @Test
    public void aGenreMessageOpensItsGenre() throws Exception {
        home("Country Hits");
        // offline, so that no feed refresh runs beside the genre switch: a categories download that
        // lands while the stations are being replaced makes Home fall back to All Stations
        host.step("offline");
        host.step("push genre=2 title=Bluegrass body=Fresh");
        assertTrue(host.notifications().toString(), host.notifications().contains("Bluegrass / Fresh / [Show]"));
        assertEquals("2", SettingPref.getPrefStation(host.app()));

        host.step("notification Show");
        host.step("wait 4");
        assertEquals("Bluegrass", SettingPref.getGenerTitle(host.app()));
        assertShows("Banjo Hollow Radio", "Fiddle Creek Radio");
        assertHides("Prairie Gold FM");
    }
}
