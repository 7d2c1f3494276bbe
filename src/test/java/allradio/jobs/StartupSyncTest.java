package allradio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import allradio.HomeActivityActivity;
import allradio.Launcher;
import allradio.ParallelSyncExecutor;
import allradio.utility.CommonUtility;
import allradio.utility.SettingPref;
import allradio.utility.database.utils.AllRadioDatabaseManager;

import android.Manifest;

import java.util.concurrent.Callable;

import org.junit.Test;

/** J1: the first start stores the feeds and opens Launcher; a later start refreshes them and goes on. */
public class StartupSyncTest extends JobTest {

    @Test
    public void firstStartStoresTheFeedsAndALaterStartRefreshesThem() throws Exception {
        host.start(false);
        assertTrue(host.top() instanceof Launcher);
        assertEquals("the feed server's 8 stations, not the 4 bundled ones", 8, stations("All Stations"));
        assertTrue(SettingPref.getXmlDownlaoded(host.app()));
        host.step("back");
        assertTrue("back from Launcher leaves the app, the splash is gone", host.activities.isEmpty());

        // a later start, location allowed in the settings, whose refresh outlasts the splash's 3 s:
        // the splash's timer opens Launcher, and the late refresh opens nothing more
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        synchronized (ParallelSyncExecutor.getInstance()) { // sync() waits here, as on a slow network
            host.launchApp();
            host.settle(2000);
            assertTrue(host.top().toString(), host.top() instanceof Launcher);
        }
        host.settle(3000);
        assertTrue(host.top().toString(), host.top() instanceof Launcher);

        AllRadioDatabaseManager.manager(host.app()).open();
        AllRadioDatabaseManager.delete("Station", "is_podcast = 0");
        AllRadioDatabaseManager.manager(host.app()).close();
        host.launchApp();
        host.settle(2000);
        assertEquals(8, stations("All Stations"));
        assertTrue(host.top() instanceof HomeActivityActivity);

        // a refresh whose later download fails reports the failure, not the earlier success
        String[] urls = CommonUtility.getUrlsBasedOnPackageName(SettingPref.getPackageName(host.app()));
        ParallelSyncExecutor executor = ParallelSyncExecutor.getInstance();
        executor.addNetworkRequestCallableQueue(queuedAt(0, executor.buildCallableNetworkRequest(host.app(), urls[0], true)));
        executor.addNetworkRequestCallableQueue(queuedAt(1, executor.buildCallableNetworkRequest(host.app(), urls[1] + ".missing", false)));
        assertEquals("FAILED", executor.sync());
    }

    /** The app's download, at a fixed place in the executor's queue (a HashSet, ordered by hash). */
    private static Callable<String> queuedAt(int place, Callable<String> download) {
        return new Callable<String>() {
            @Override
            public String call() throws Exception {
                return download.call();
            }

            @Override
            public int hashCode() {
                return place;
            }
        };
    }
}
