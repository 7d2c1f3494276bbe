/*
 * Runs under Robolectric with TestApp.freshDatabase called before each test. Each test stores one
 * radio row through StationCRUD or CategoryCRUD, then replaces the podcast table twice and sends
 * an empty and a null list. After every call it reads the table back through the two helpers at
 * the bottom, and it checks the radio row last.
 */
package allradio.utility.database.crud;

import allradio.TestApp;
import allradio.podcast.models.category.Category;
import allradio.podcast.models.podcast.Podcast;
import allradio.utility.models.StationModel;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static allradio.TestApp.category;
import static allradio.TestApp.podcast;
import static allradio.TestApp.podcastCategory;
import static org.junit.Assert.assertEquals;

/** The podcast cache: PodcastStationCRUD and PodcastCategoryCRUD replace only podcast rows, and only on a non-empty list. */
@RunWith(RobolectricTestRunner.class)
public class PodcastCrudTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.freshDatabase();
    }

    @Test
    public void podcastStationCacheIsReplacedOnlyByANonEmptyListAndNeverTouchesRadioRows() {
        // same id as the radio station: the podcast's key is id + "000", so neither replaces the other
        StationCRUD.insertElseUpdate(app, Collections.singletonList(TestApp.station("1", "Station 1", "US", "21", "Town")));
        assertEquals("DONE", PodcastStationCRUD.insertElseUpdate(app,
                Arrays.asList(podcast("1", "Back Porch Stories", "21,23", "Pub"), podcast("2", "Three Chords Workshop", "22", "Pub"))));
        assertEquals(Arrays.asList("1", "2"), podcastIds(PodcastStationCRUD.getAllStations("")));
        // Only podcast 1 is in category 23: its list is "21,23", while podcast 2 has "22".
        assertEquals(Collections.singletonList("1"), podcastIds(PodcastStationCRUD.getNumberOfStationPerCategoryAsList("23")));

        // A second non-empty list replaces the rows rather than merging with them: podcasts 1 and
        // 2 are gone afterwards.
        assertEquals("DONE", PodcastStationCRUD.insertElseUpdate(app, Collections.singletonList(podcast("3", "Jukebox Time Machine", "21", "Pub"))));
        assertEquals(Collections.singletonList("3"), podcastIds(PodcastStationCRUD.getAllStations("")));

        // Empty and null lists are both refused with "FAILED" and leave podcast 3 in place.
        assertEquals("FAILED", PodcastStationCRUD.insertElseUpdate(app, new ArrayList<>()));
        assertEquals("FAILED", PodcastStationCRUD.insertElseUpdate(app, null));
        assertEquals(Collections.singletonList("3"), podcastIds(PodcastStationCRUD.getAllStations("")));

        // The "All Stations" list holds only the radio station stored first, not the podcast that
        // shared its id "1".
        List<StationModel> radio = StationCRUD.getNumberOfStationPerCategoryAsList("All Stations");
        assertEquals(1, radio.size());
        assertEquals("Station 1", radio.get(0).getName());
    }

    @Test
    public void podcastCategoryCacheIsReplacedOnlyByANonEmptyListAndNeverTouchesRadioCategories() {
        CategoryCRUD.insertElseUpdateRadio(app, Collections.singletonList(category("1", "Classic Country")));

        assertEquals("DONE", PodcastCategoryCRUD.insertElseUpdatePodcast(app,
                Arrays.asList(podcastCategory("22", "Songwriting"), podcastCategory("21", "Music History"))));
        // Music History comes first although Songwriting was given first, and podcastCategoryNames
        // doesn't sort, so this also fixes the order that getAllCategoriesPodcast returns.
        assertEquals(Arrays.asList("Music History", "Songwriting"), podcastCategoryNames());

        assertEquals("DONE", PodcastCategoryCRUD.insertElseUpdatePodcast(app, Collections.singletonList(podcastCategory("23", "Artist Interviews"))));
        assertEquals(Collections.singletonList("Artist Interviews"), podcastCategoryNames());

        assertEquals("FAILED", PodcastCategoryCRUD.insertElseUpdatePodcast(app, new ArrayList<>()));
        assertEquals("FAILED", PodcastCategoryCRUD.insertElseUpdatePodcast(app, null));
        assertEquals(Collections.singletonList("Artist Interviews"), podcastCategoryNames());
        // Radio category 1, stored before any podcast replace, still resolves to its name.
        assertEquals("Classic Country", CategoryCRUD.getCategoryNameRadio("1"));
    }

    private static List<String> podcastIds(List<Podcast> podcasts) {
        List<String> ids = new ArrayList<>();
        for (Podcast p : podcasts) ids.add(p.getId());
        // Sorted so the comparison holds whatever order the query returns rows in.
        Collections.sort(ids);
        return ids;
    }

    private static List<String> podcastCategoryNames() {
        List<String> names = new ArrayList<>();
        for (Category c : PodcastCategoryCRUD.getAllCategoriesPodcast()) names.add(c.getName());
        return names;
    }
}
