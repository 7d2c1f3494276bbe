package allradio.podcast.models.category;

import org.simpleframework.xml.ElementList;

import java.util.List;

/**
 * The categories element of the podcast category feed: one category element per category.
 */
public class Categories {

    @ElementList(inline = true, entry = "category", required = false)
    List<Category> category;

    public List<Category> getCategory() {
        return category;
    }

    public void setCategory(List<Category> category) {
        this.category = category;
    }
}
