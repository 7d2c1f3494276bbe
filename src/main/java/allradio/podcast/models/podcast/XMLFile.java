/*
 * Simple XML binding for an XMLFILE root element whose required podcasts child maps to the
 * podcasts field.
 */
package allradio.podcast.models.podcast;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "XMLFILE")
public class XMLFile {

    public Podcasts getPodcasts() {
        return podcasts;
    }

    public void setPodcasts(Podcasts podcasts) {
        this.podcasts = podcasts;
    }

    @Element
    Podcasts podcasts;

}
