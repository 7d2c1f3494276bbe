/*
 * Seeds the database with two categories and three stations. It starts Home so the station list is
 * built, then drives the search by sending the same local broadcast Home's search box sends. After
 * each broadcast the main looper is idled so delivery and filtering finish. The test then reads
 * station names from the list adapter's mObjects and sorts them, so assertions do not depend on
 * row order.
 */
package allradio;

import allradio.utility.database.crud.CategoryCRUD;
import allradio.utility.database.crud.StationCRUD;
import allradio.utility.models.StationModel;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static allradio.TestApp.category;
import static allradio.TestApp.station;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The station search of the station list, fed by Home's search box through the local search broadcast. */
@RunWith(RobolectricTestRunner.class)
public class StationListFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.prepareHome();
        // Ids "1" and "2" are the ones the stations' category strings refer to.
        CategoryCRUD.insertElseUpdateRadio(app, Arrays.asList(category("1", "Bluegrass"), category("2", "Swing")));
        // genre_category and country_culture are built on insert: "Bluegrass" / "United Kingdom | Leeds" ...
        StationCRUD.insertElseUpdate(app, Arrays.asList(
                station("1", "Prairie Gold", "GB", "1", "Leeds"),
                station("2", "Banjo Hollow", "FR", "2", null),
                station("3", "Maple Road", "JP", "1,2", "Osaka")));
        // setup() runs through resume, so the station list fragment and its adapter exist before
        // the first search.
        Robolectric.buildActivity(HomeActivityActivity.class).setup();
        // Runs work posted during startup before any search is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchMatchesNameCategoryCountryGenreCultureAndLocationIgnoringCase() {
        assertEquals(Collections.singletonList("Prairie Gold"), search("pRAIRIE"));  // name
        // The substring "1,2" occurs only in the third station's category string.
        assertEquals(Collections.singletonList("Maple Road"), search("1,2"));       // category ids
        assertEquals(Collections.singletonList("Prairie Gold"), search("gb"));       // country code
        // "swing" names category 2, which the second and third stations reference.
        assertEquals(Arrays.asList("Banjo Hollow", "Maple Road"), search("swing")); // genre (category names)
        // Matches only through the country name, since this station's loc is null.
        assertEquals(Collections.singletonList("Banjo Hollow"), search("France"));   // country name; its loc is null
        assertEquals(Collections.singletonList("Maple Road"), search("osaka"));      // location
        // With no match, mObjects is empty.
        assertEquals(Collections.emptyList(), search("zydeco"));
    }

    private List<String> search(String text) {
        // The action and the extra key must equal the ones the fragment's receiver reads, or the
        // search never runs.
        Intent intent = new Intent("BROADCAST_SEARCH_CHAR_EMITTED").putExtra("ACTION_CHAR_EMISSION", text);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // LocalBroadcastManager delivers on the main looper, so nothing is filtered until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // The rows are read straight from the adapter, as the list currently holds them after the
        // filter.
        for (Object row : ((StationListAdapter) StationListFragment.getMRecyclerView().getAdapter()).mObjects) {
            names.add(((StationModel) row).getName());
        }
        Collections.sort(names);
        return names;
    }
}
