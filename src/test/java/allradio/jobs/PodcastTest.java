/*
 * Opens the Podcasts tab from Home, checks the fetched feed is listed with its titles, publishers
 * and categories, and checks it is cached in the database. Typed text then filters the list, and
 * tapping a podcast opens its web link.
 */
package allradio.jobs;

import static org.junit.Assert.assertEquals;

import allradio.utility.database.crud.PodcastStationCRUD;

import org.junit.Test;

import java.util.Collections;

/** J7: the podcast feed fetched, cached and listed; search; a tap opens the podcast's web link. */
public class PodcastTest extends JobTest {

    @Test
    public void podcastsAreListedSearchedAndOpened() throws Exception {
        home("Country Hits");
        host.step("tap Podcasts");
        assertShows("Podcasts", "Back Porch Stories", "Back Porch Media", "Music History, Artist Interviews",
                "Jukebox Time Machine", "Fiddle and Bow Notes");
        // An empty filter returns every cached podcast, five from the feed server.
        assertEquals(5, PodcastStationCRUD.getAllStations("").size());

        host.step("type fiddle");
        assertShows("Fiddle and Bow Notes");
        // The filter hides podcasts that do not match the typed text.
        assertHides("Back Porch Stories");

        host.step("tap \"Fiddle and Bow Notes\"");
        // host.browsed records each link the app opened, so exactly one link, this podcast's page,
        // must have been opened.
        assertEquals(Collections.singletonList("https://podcasts.example/shows/fiddle-and-bow-notes"), host.browsed);
    }
}
