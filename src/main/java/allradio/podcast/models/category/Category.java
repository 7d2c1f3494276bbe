/*
 * Holds a category's id and name as strings. Both elements are optional, so a feed entry without
 * one leaves that field null.
 */
package allradio.podcast.models.category;

import org.simpleframework.xml.Element;

/**
 * One podcast category of the podcast category feed.
 */
public class Category {
    @Element(required = false)
    private String id;
    @Element(required = false)
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
