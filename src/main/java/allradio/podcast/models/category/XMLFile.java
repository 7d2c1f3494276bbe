/*
 * Simple XML binding for an XMLFILE root element whose required categories child maps to the
 * categories field.
 */
package allradio.podcast.models.category;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "XMLFILE")
public class XMLFile {

    public Categories getCategories() {
        return categories;
    }

    public void setCategories(Categories categories) {
        this.categories = categories;
    }

    @Element
    Categories categories;

}
