/*
 * Walks the genre screen against the feed server. It reads each genre's station count, restores a
 * deleted genre row through pull-to-refresh, and checks that an offline refresh reports the
 * failure and stops the spinner. Picking a genre then opens Home and stores that genre's id and
 * title.
 */
package allradio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import allradio.AppHost;
import allradio.HomeActivityActivity;
import allradio.utility.SettingPref;
import allradio.utility.database.crud.CategoryCRUD;
import allradio.utility.database.utils.AllRadioDatabaseManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

/** J2: the genre list with its counts, pull-to-refresh on and off line, and a genre picked. */
public class ChooseGenreTest extends JobTest {

    @Test
    public void theGenreListCountsStationsRefreshesAndStoresThePick() throws Exception {
        host.start(false);
        host.step("tap \"Choose a genre\"");
        // All Stations counts every stored station, 8 from the feed server. Country Hits has 3 and
        // Western Swing has 0.
        assertShows("All Stations", "Stations 8", "Country Hits", "Stations 3", "Western Swing", "Stations 0");

        // The database is opened around the raw delete and closed after it, as the manager's
        // static helpers need.
        AllRadioDatabaseManager.manager(host.app()).open();
        AllRadioDatabaseManager.delete("Category", "name = 'Americana'");
        AllRadioDatabaseManager.manager(host.app()).close();
        // After the delete, looking up id "4" gives "", which ties id 4 to Americana. The refresh
        // must then bring that row back.
        assertEquals("", CategoryCRUD.getCategoryNameRadio("4"));
        host.step("refresh");
        assertEquals("Americana", CategoryCRUD.getCategoryNameRadio("4"));
        assertShows("Americana");

        host.step("offline");
        host.step("refresh");
        assertShows("Internet isn't working!");
        // The failure message alone is not enough: the spinner must also stop, or it would turn
        // forever.
        assertFalse("the spinner stops", AppHost.find(host.top().getWindow().getDecorView(), SwipeRefreshLayout.class).isRefreshing());
        host.step("online");

        host.step("tap \"Country Hits\"");
        assertTrue(host.top() instanceof HomeActivityActivity);
        // The pick stores the genre's id, "3", as the preferred station and its name as the title.
        assertEquals("3", SettingPref.getPrefStation(host.app()));
        assertEquals("Country Hits", SettingPref.getGenerTitle(host.app()));
    }
}
