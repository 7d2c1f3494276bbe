/*
 * Exercises CategoryCRUD and StationCRUD against the database that TestApp.freshDatabase prepares
 * before each test. The input is either the bundled XML feeds, read through BMLXmlParser, or rows
 * built by the station helper at the bottom. Each test replaces a table, reads it back as sorted
 * id sets or category names, and checks that podcast rows stored through PodcastStationCRUD or
 * PodcastCategoryCRUD are left alone. One test runs the replace on a second thread and uses two
 * latches to hold it in the middle while the table is read.
 */
package allradio.utility.database.crud;

import allradio.TestApp;
import allradio.podcast.models.podcast.Podcast;
import allradio.utility.SettingPref;
import allradio.utility.database.utils.AllRadioDatabaseManager;
import allradio.utility.models.CategoryModel;
import allradio.utility.models.StationModel;
import allradio.utility.xml.BMLXmlParser;

import android.content.Context;
import android.database.Cursor;

import com.blumedialab.allradio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static allradio.TestApp.category;
import static allradio.TestApp.podcast;
import static allradio.TestApp.podcastCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** CategoryCRUD and StationCRUD: the replace rules the feed downloads rest on, and the category match. */
@RunWith(RobolectricTestRunner.class)
public class RadioCrudTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.freshDatabase();
    }

    @Test
    public void categoryReplaceKeepsOldRowsOnEmptyOrNullListAndLeavesPodcastCategories() throws Exception {
        PodcastCategoryCRUD.insertElseUpdatePodcast(app, Collections.singletonList(podcastCategory("21", "Music History")));
        List<CategoryModel> feed = new BMLXmlParser().parseCategory(app.getResources().openRawResource(R.raw.catagory_xml));

        assertEquals("DONE", CategoryCRUD.insertElseUpdateRadio(app, feed));
        // The expected order is alphabetical, not the feed's order, where Classic Country comes
        // first (see BMLXmlParserTest). radioCategoryNames keeps the cursor's order, so the
        // query's ordering is asserted here.
        assertEquals(Arrays.asList("Bluegrass", "Classic Country", "Country Hits"), radioCategoryNames());
        assertEquals("Country Hits", CategoryCRUD.getCategoryNameRadio("3"));

        // A one-row list replaces all three feed categories instead of adding a fourth.
        assertEquals("DONE", CategoryCRUD.insertElseUpdateRadio(app, Collections.singletonList(category("9", "Western Swing"))));
        assertEquals(Collections.singletonList("Western Swing"), radioCategoryNames());

        // Empty and null lists both give "FAILED" and keep Western Swing.
        assertEquals("FAILED", CategoryCRUD.insertElseUpdateRadio(app, new ArrayList<>()));
        assertEquals("FAILED", CategoryCRUD.insertElseUpdateRadio(app, null));
        assertEquals(Collections.singletonList("Western Swing"), radioCategoryNames());
        // radio replaces never touch the podcast categories
        assertEquals(1, PodcastCategoryCRUD.getAllCategoriesPodcast().size());
    }

    @Test
    public void stationReplaceKeepsOldRowsOnEmptyListLeavesPodcastsAndBuildsDisplayLines() throws Exception {
        BMLXmlParser parser = new BMLXmlParser();
        CategoryCRUD.insertElseUpdateRadio(app, parser.parseCategory(app.getResources().openRawResource(R.raw.catagory_xml)));
        PodcastStationCRUD.insertElseUpdate(app, Collections.singletonList(podcast("1", "Back Porch Stories", "21", "Pub")));

        assertEquals("DONE", StationCRUD.insertElseUpdate(app, parser.parseStations(app.getResources().openRawResource(R.raw.station_xml))));
        assertEquals(ids("101", "102", "103", "104"), idsOf("All Stations"));
        // The replace also stores the station count in SettingPref, as the string "4".
        assertEquals("4", SettingPref.getNoOfStations(app));
        // the second line is the category names looked up in the Category table, the third "<country> | <loc>"
        StationModel first = StationCRUD.getNumberOfStationPerCategoryAsList("All Stations").get(0);
        // Station 101 has category "1,3", so its second line joins the names of categories 1 and 3
        // with ", ". Its country "US" and loc "Nashville" become "United States | Nashville".
        assertEquals("Classic Country, Country Hits", first.getGenre_category());
        assertEquals("United States | Nashville", first.getCountry_culture());

        // Station 201, in category 2, replaces all four feed stations.
        assertEquals("DONE", StationCRUD.insertElseUpdate(app, Collections.singletonList(station("201", "2"))));
        assertEquals(ids("201"), idsOf("All Stations"));

        assertEquals("FAILED", StationCRUD.insertElseUpdate(app, new ArrayList<>()));
        assertEquals(ids("201"), idsOf("All Stations"));
        // The podcast stored before the first station replace is still there after all three
        // station calls.
        assertEquals(1, PodcastStationCRUD.getAllStations("").size());
    }

    @Test
    public void aReaderNeverSeesTheStationTableEmptyWhileItIsReplaced() throws Exception {
        StationCRUD.insertElseUpdate(app, Arrays.asList(station("a", "1"), station("b", "2")));
        // The download thread counts this down when it reaches the getName of its first new row,
        // which is while the replace is under way.
        CountDownLatch replacing = new CountDownLatch(1);
        // The reader counts this down once it has read, which lets the download go on.
        CountDownLatch read = new CountDownLatch(1);
        // the download stops on its first new row until the reader has read (at most 1 s, for a
        // reader that has to wait for the replace to end)
        StationModel slow = new StationModel() {
            @Override
            public String getName() {
                replacing.countDown();
                try {
                    // Waits at most one second. If the reader's query blocks until the replace
                    // ends, the download goes on after the timeout instead of both threads waiting
                    // on each other.
                    read.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return "Station c";
            }
        };
        slow.setId("c");
        slow.setCountry("US");
        slow.setCategory("1");
        slow.setLoc("Town c");
        Thread download = new Thread(() -> StationCRUD.insertElseUpdate(app, Collections.singletonList(slow)));
        download.start();
        // Waits, up to five seconds, until the download is inside the replace before reading.
        assertTrue(replacing.await(5, TimeUnit.SECONDS));

        // Read while the download is held. The test accepts the old rows a and b, or the new row c
        // if the read had to wait, but not an empty set.
        TreeSet<String> seen = idsOf("All Stations");
        read.countDown();
        // Joined before the last check so that the replace has finished.
        download.join();
        assertTrue("a reader saw the station table empty", !seen.isEmpty());
        assertEquals(ids("c"), idsOf("All Stations"));
    }

    @Test
    public void categoryIdMatchesAWholeListEntryOnlyAndAllStationsSkipsPodcasts() {
        StationCRUD.insertElseUpdate(app, Arrays.asList(station("a", "1"), station("b", "11"), station("c", "1,3"),
                station("d", "2,1,4"), station("e", "3,1"), station("f", "11,21"), station("g", "2")));
        PodcastStationCRUD.insertElseUpdate(app, Collections.singletonList(podcast("p", "A podcast", "2", "Pub")));

        // Category ids are matched against whole entries of each station's comma-separated list.
        // "1" finds a, c, d and e wherever 1 stands in the list, but not b ("11") or f ("11,21"),
        // which a substring match would include.
        assertEquals(ids("a", "c", "d", "e"), idsOf("1"));
        assertEquals(ids("b", "f"), idsOf("11"));
        // The podcast p, in category 2, stays out of "All Stations". The lower-case spelling on
        // the next line gives the same seven stations.
        assertEquals(ids("a", "b", "c", "d", "e", "f", "g"), idsOf("All Stations"));
        assertEquals(ids("a", "b", "c", "d", "e", "f", "g"), idsOf("all stations"));
    }

    @Test
    public void stationReplaceTakesAStationWithoutCategoryAndKeepsTheOldStationsWhenAModelFails() {
        // A station with a null category is stored like any other.
        assertEquals("DONE", StationCRUD.insertElseUpdate(app, Arrays.asList(station("a", "1"), station("n", null))));
        assertEquals(ids("a", "n"), idsOf("All Stations"));

        // a station the feed gives without a country fails the import after "c" was stored
        StationModel noCountry = TestApp.station("x", "Station x", null, "1", "Town x");
        // The list fails on the station without a country after "c" was already written. The next
        // two lines show that neither "c" nor the new count was kept, and that a and n remain.
        assertEquals("FAILED", StationCRUD.insertElseUpdate(app, Arrays.asList(station("c", "1"), noCountry)));
        assertEquals(ids("a", "n"), idsOf("All Stations"));
        assertEquals("2", SettingPref.getNoOfStations(app));
    }

    @Test
    public void aCategoryFilterKeepsStationsAndPodcastsApart() {
        StationCRUD.insertElseUpdate(app, Arrays.asList(station("a", "1"), station("b", "1,3"), station("c", "2,1,4")));
        PodcastStationCRUD.insertElseUpdate(app, Arrays.asList(podcast("p", "P", "1", "Pub"), podcast("q", "Q", "1,3", "Pub"),
                podcast("r", "R", "5,1", "Pub")));

        assertEquals(ids("a", "b", "c"), idsOf("1"));
        // The cursor query, read through arrayFromCursor, and the count agree with the list query
        // for category 1.
        assertEquals(ids("a", "b", "c"), radioIds(StationCRUD.arrayFromCursor(StationCRUD.getAllStations("1"))));
        assertEquals(3, StationCRUD.getStationsCount("1"));
        // The podcast queries use the same whole-entry match: r has "5,1", with 1 last.
        assertEquals(ids("p", "q", "r"), podcastIds(PodcastStationCRUD.getAllStations("1")));
        assertEquals(ids("p", "q", "r"), podcastIds(PodcastStationCRUD.getNumberOfStationPerCategoryAsList("1")));
        assertEquals(3, PodcastStationCRUD.getStationsCount("1"));
    }

    private static TreeSet<String> radioIds(List<StationModel> stations) {
        TreeSet<String> ids = new TreeSet<>();
        for (StationModel m : stations) ids.add(m.getId());
        return ids;
    }

    private static TreeSet<String> podcastIds(List<Podcast> podcasts) {
        TreeSet<String> ids = new TreeSet<>();
        for (Podcast p : podcasts) ids.add(p.getId());
        return ids;
    }

    private static TreeSet<String> ids(String... ids) {
        // A TreeSet, so the comparisons ignore row order and collapse duplicate ids.
        return new TreeSet<>(Arrays.asList(ids));
    }

    private static TreeSet<String> idsOf(String category) {
        return radioIds(StationCRUD.getNumberOfStationPerCategoryAsList(category));
    }

    private static List<String> radioCategoryNames() {
        AllRadioDatabaseManager.manager(null).open(); // getAllCategoriesRadio needs an open manager, as Home does
        List<String> names = new ArrayList<>();
        Cursor c = CategoryCRUD.getAllCategoriesRadio();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) names.add(c.getString(c.getColumnIndex("name")));
        c.close();
        AllRadioDatabaseManager.manager(null).close();
        return names;
    }

    private static StationModel station(String id, String category) {
        return TestApp.station(id, "Station " + id, "US", category, "Town " + id);
    }
}
