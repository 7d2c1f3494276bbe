package allradio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import allradio.Launcher;
import allradio.splash.SplashAgain;

import org.junit.Test;

/** J1 offline: the bundled feeds are stored and Launcher opens after 9 s. */
public class OfflineStartTest extends JobTest {

    @Test
    public void offlineStartStoresTheBundledFeeds() throws Exception {
        host.start(true);
        assertEquals(4, stations("All Stations"));
        assertTrue(host.top().toString(), host.top() instanceof SplashAgain);
        host.step("wait 8");
        assertTrue(host.top() instanceof Launcher);
    }
}
