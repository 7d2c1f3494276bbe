package allradio.jobs;

import org.junit.Test;

/** J4: the toolbar's search filters all stations; clearing it, by its button or by deleting the text, brings the genre's list back. */
public class SearchTest extends JobTest {

    @Test
    public void searchFiltersAllStationsAndClearingRestoresTheGenre() throws Exception {
        home("Country Hits");
        host.step("type blue");
        assertShows("Banjo Hollow Radio", "Fiddle Creek Radio");
        assertHides("Prairie Gold FM", "Silver Spur Hits");

        host.step("type calgary");
        assertShows("Maple Road Country");
        assertHides("Banjo Hollow Radio");

        host.step("tap #search_close_btn");
        assertShows("Prairie Gold FM", "Maple Road Country", "Silver Spur Hits");
        assertHides("Banjo Hollow Radio");

        host.step("type blue");
        host.step("type \"\"");
        host.step("menu layout");
        assertShows("Prairie Gold FM", "Maple Road Country", "Silver Spur Hits");
        assertHides("Banjo Hollow Radio");
    }
}
