/*
 * Holds one podcast's fields, mapped by Simple XML. The seven annotated string fields are read
 * from same-named child elements and stay null when an element is absent. The two unannotated
 * fields are never filled by the parser and hold only what the setters put in.
 */
package allradio.podcast.models.podcast;

import com.google.android.gms.ads.nativead.NativeAd;

import org.simpleframework.xml.Element;

/**
 * One podcast of the podcast feed. podcast is the stored flag and ad the ad row's native ad;
 * neither is part of the feed.
 */
public class Podcast {
    /**
     * required = false lets a podcast entry omit this element without failing the parse. The same
     * holds for every annotated field below.
     */
    @Element(required = false)
    private String id;
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String url;
    @Element(required = false)
    private String category;
    @Element(required = false)
    private String logo;
    @Element(required = false)
    private String google;
    @Element(required = false)
    private String pub;
    /**
     * False for every parsed podcast until setPodcast(true) is called.
     */
    private boolean podcast;
    /**
     * Null for parsed podcasts, so getAd returns null unless setAd was called.
     */
    private NativeAd ad;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getGoogle() {
        return google;
    }

    public void setGoogle(String google) {
        this.google = google;
    }

    public String getPub() {
        return pub;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public boolean isPodcast() {
        return podcast;
    }

    public void setPodcast(boolean podcast) {
        this.podcast = podcast;
    }

    public NativeAd getAd() {
        return ad;
    }

    public void setAd(NativeAd ad) {
        this.ad = ad;
    }
}
