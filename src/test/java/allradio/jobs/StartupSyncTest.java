package allradio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import allradio.HomeActivityActivity;
import allradio.Launcher;
import allradio.utility.SettingPref;
import allradio.utility.database.utils.AllRadioDatabaseManager;

import org.junit.Test;

/** J1: the first start stores the feeds and opens Launcher; a later start refreshes them and goes on. */
public class StartupSyncTest extends JobTest {

    @Test
    public void firstStartStoresTheFeedsAndALaterStartRefreshesThem() throws Exception {
        host.start(false);
        assertTrue(host.top() instanceof Launcher);
        assertEquals("the feed server's 8 stations, not the 4 bundled ones", 8, stations("All Stations"));
        assertTrue(SettingPref.getXmlDownlaoded(host.app()));

        AllRadioDatabaseManager.manager(host.app()).open();
        AllRadioDatabaseManager.delete("Station", "is_podcast = 0");
        AllRadioDatabaseManager.manager(host.app()).close();
        host.launchApp();
        host.settle(2000);
        assertEquals(8, stations("All Stations"));
        assertTrue(host.top() instanceof HomeActivityActivity);
    }
}
