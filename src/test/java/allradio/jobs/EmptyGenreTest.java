package allradio.jobs;

import static org.junit.Assert.assertEquals;

import allradio.HomeActivityActivity;
import allradio.utility.SettingPref;

import org.junit.Test;

/** J3: a genre with no stations falls back to all stations once the categories are downloaded. */
public class EmptyGenreTest extends JobTest {

    @Test
    public void aGenreWithoutStationsFallsBackToAllStations() throws Exception {
        home("Western Swing");
        assertEquals("All Stations", SettingPref.getPrefStation(host.app()));
        assertEquals("All Stations", SettingPref.getGenerTitle(host.app()));
        assertEquals("All Stations", HomeActivityActivity.titleView.getText().toString());
        assertShows("Prairie Gold FM", "Banjo Hollow Radio");
    }
}
