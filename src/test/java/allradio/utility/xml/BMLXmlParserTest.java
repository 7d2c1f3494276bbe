/*
 * Reads the category and station XML feeds bundled as raw resources through one BMLXmlParser and
 * checks the parsed models. It checks the count of each, the ids and names of the first and last
 * category, every field of the first station, and that the stations keep the feed's order.
 */
package allradio.utility.xml;

import allradio.utility.models.CategoryModel;
import allradio.utility.models.StationModel;

import android.content.res.Resources;

import com.blumedialab.allradio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BMLXmlParserTest {

    @Test
    public void bundledFeedsParseToCategoriesAndStationsWithEveryField() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        BMLXmlParser parser = new BMLXmlParser();

        List<CategoryModel> categories = parser.parseCategory(res.openRawResource(R.raw.catagory_xml));
        assertEquals(3, categories.size());
        assertEquals("1", categories.get(0).getId());
        assertEquals("Classic Country", categories.get(0).getName());
        assertEquals("3", categories.get(2).getId());
        assertEquals("Country Hits", categories.get(2).getName());

        List<StationModel> stations = parser.parseStations(res.openRawResource(R.raw.station_xml));
        assertEquals(4, stations.size());
        StationModel s = stations.get(0);
        assertEquals("101", s.getId());
        assertEquals("Prairie Gold FM", s.getName());
        assertEquals("http://stream.example/live/country.mp3", s.getUrl());
        assertEquals("US", s.getCountry());
        assertEquals("1,3", s.getCategory());
        assertEquals("101.png", s.getLogo());
        assertEquals("Classic country all day", s.getComment());
        assertEquals("Nashville", s.getLoc());
        assertEquals("128", s.getBitrate());
        // Straight from the parser, country_culture is the feed's "en_US" and genre_category is a
        // single name. After a StationCRUD round trip, RadioCrudTest expects display lines in
        // these two fields instead.
        assertEquals("en_US", s.getCountry_culture());
        assertEquals("Classic Country", s.getGenre_category());
        // feed order is kept
        assertEquals("102", stations.get(1).getId());
        assertEquals("103", stations.get(2).getId());
        assertEquals("104", stations.get(3).getId());
        assertEquals("http://stream.example/live/offline.mp3", stations.get(3).getUrl());
    }
}
