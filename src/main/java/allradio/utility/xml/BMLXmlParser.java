/*
 * Turns a feed stream into model lists in two steps. parseEntries walks the document once and
 * gathers a map from field name to trimmed text for each entry. parseCategory and parseStations
 * then copy the keys they know into new models. Keys they do not know are ignored, and missing
 * keys become null fields. Lists keep feed order and are empty when no entry matches. The stream
 * is closed whether parsing succeeds or throws, so callers cannot reuse it.
 */
package allradio.utility.xml;

import allradio.utility.models.CategoryModel;
import allradio.utility.models.StationModel;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the category and station feeds: an XMLFILE root, a list element, one element per entry
 * (category or station) and in it one child element per field.
 */
public class BMLXmlParser {

    public List<CategoryModel> parseCategory(InputStream in) throws XmlPullParserException, IOException {
        List<CategoryModel> categories = new ArrayList<>();
        for (Map<String, String> fields : parseEntries(in, "category")) {
            CategoryModel category = new CategoryModel();
            category.setId(fields.get("id"));
            category.setName(fields.get("name"));
            categories.add(category);
        }
        return categories;
    }

    public List<StationModel> parseStations(InputStream in) throws XmlPullParserException, IOException {
        List<StationModel> stations = new ArrayList<>();
        for (Map<String, String> fields : parseEntries(in, "station")) {
            StationModel station = new StationModel();
            station.setId(fields.get("id"));
            station.setName(fields.get("name"));
            station.setUrl(fields.get("url"));
            station.setCountry(fields.get("country"));
            station.setCategory(fields.get("category"));
            station.setLogo(fields.get("logo"));
            station.setComment(fields.get("comment"));
            station.setLoc(fields.get("loc"));
            station.setBitrate(fields.get("bitrate"));
            station.setCountry_culture(fields.get("country_culture"));
            station.setGenre_category(fields.get("genre_category"));
            stations.add(station);
        }
        return stations;
    }

    /**
     * Gives the child elements' texts of each entry element, by child name, in feed order.
     */
    private List<Map<String, String>> parseEntries(InputStream in, String entryTag) throws XmlPullParserException, IOException {
        List<Map<String, String>> entries = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, getName returns the tag exactly as written, prefix included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(in, null);
            Map<String, String> entry = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Depth counts from the root: XMLFILE is 1, the list element 2, entries 3 and
                // fields 4. Checking depth as well as name means an element named like the entry
                // tag at any other depth is not taken as an entry.
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 3 && entryTag.equals(parser.getName())) {
                    entry = new HashMap<>();
                    entries.add(entry);
                } else if (event == XmlPullParser.START_TAG && parser.getDepth() == 4 && entry != null) {
                    // nextText reads the element's text and moves to its end tag; a field
                    // containing child elements makes it throw XmlPullParserException. If a child
                    // name repeats, the last value wins.
                    entry.put(parser.getName(), parser.nextText().trim());
                }
            }
        } finally {
            // Runs on success and on exception alike.
            in.close();
        }
        return entries;
    }
}
