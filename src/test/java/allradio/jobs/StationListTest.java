/*
 * Drives the station list through one scripted session on the JobTest host. It opens a genre,
 * switches to the linear layout, and deletes a station row from storage before refreshing. It then
 * follows a genre picked in the drawer, refreshes offline, and leaves the list while a refresh is
 * still running. Each action is a host.step command, and each assertion reads what that step left
 * behind in SettingPref, the database or the visible text.
 */
package allradio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import allradio.AppHost;
import allradio.HomeActivityActivity;
import allradio.utility.SettingPref;
import allradio.utility.database.utils.AllRadioDatabaseManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import java.lang.reflect.Field;

/** J3: the genre's stations in grid and list mode, pull-to-refresh on and off line, and a genre picked in the drawer. */
public class StationListTest extends JobTest {

    @Test
    public void theStationListSwitchesLayoutRefreshesAndFollowsTheDrawer() throws Exception {
        home("Country Hits");
        assertShows("Country Hits", "Prairie Gold FM", "Maple Road Country", "Silver Spur Hits");
        // Grid mode hides the bitrate text, which the linear layout in the next step shows.
        assertHides("Banjo Hollow Radio", "128 Kbps");

        host.step("menu layout");
        assertTrue(SettingPref.getUseLinear(host.app()));
        assertShows("128 Kbps", "Classic Country, Country Hits", "United States | Nashville");

        // The row is removed only from storage, with the database opened and closed around the
        // delete, so the refresh that follows must reload the genre to show three stations.
        AllRadioDatabaseManager.manager(host.app()).open();
        AllRadioDatabaseManager.delete("Station", "id = '107'");
        AllRadioDatabaseManager.manager(host.app()).close();
        host.step("refresh");
        assertEquals(3, stations("3"));
        assertShows("Silver Spur Hits");

        host.step("up");
        host.step("tap Bluegrass");
        assertShows("Bluegrass", "Banjo Hollow Radio", "Fiddle Creek Radio");
        assertHides("Prairie Gold FM");
        // Picking Bluegrass in the drawer also stores its id as the preferred station genre.
        assertEquals("2", SettingPref.getPrefStation(host.app()));

        host.step("offline");
        host.step("refresh");
        // The control is looked up after the steps, so it is the one on the screen the drawer led
        // to.
        assertFalse("the spinner stops offline", refreshControl().isRefreshing());
        host.step("online");

        // a refresh still running when the list is left, here for the podcasts, ends with it
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, so reflection reaches it to start a refresh
        // as a pull would, without a gesture.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshControl())).onRefresh();
        host.step("tap #fab");
        host.step("wait 2");
        assertEquals("Podcasts", HomeActivityActivity.titleView.getText().toString());
    }

    /**
     * Looks up the pull-to-refresh control in the current top activity's window, so it follows
     * whichever screen the steps have reached.
     */
    private SwipeRefreshLayout refreshControl() {
        return AppHost.find(host.top().getWindow().getDecorView(), SwipeRefreshLayout.class);
    }
}
