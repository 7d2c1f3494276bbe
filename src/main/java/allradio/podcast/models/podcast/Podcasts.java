package allradio.podcast.models.podcast;

import org.simpleframework.xml.ElementList;

import java.util.List;

/**
 * The podcasts element of the podcast feed: one podcast element per podcast.
 */
public class Podcasts {

    @ElementList(inline = true, entry = "podcast", required = false)
    List<Podcast> podcast;

    public List<Podcast> getPodcast() {
        return podcast;
    }

    public void setPodcast(List<Podcast> podcast) {
        this.podcast = podcast;
    }
}
