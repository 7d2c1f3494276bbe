/*
 * Plain holder for one station. BMLXmlParser.parseStations fills every string field from the
 * station child element of the same name, and a field whose element is missing stays null. No
 * field is checked or converted here, so callers must handle nulls.
 */
package allradio.utility.models;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * One station of the station feed. The category holds comma-separated category ids; ad is only
 * set on the ad rows that the station list puts between stations, never parsed or stored.
 */
public class StationModel {
    /**
     * Kept as the feed's text. The station list test uses ids such as "1" and "3".
     */
    private String id;
    private String name;
    private String url;
    private String country;
    private String category;
    private String logo;
    private String comment;
    /**
     * May be null. The station list test stores a station without a location and still finds it by
     * country name.
     */
    private String loc;
    /**
     * Kept as text, exactly as it appears in the feed. Nothing here parses it as a number.
     */
    private String bitrate;
    /**
     * The station list test expects a search by country name, such as "France", to match; the
     * country field alone holds only a code such as "FR".
     */
    private String country_culture;
    /**
     * The station list test expects a search by category name, such as "swing", to match every
     * station whose category ids include that category.
     */
    private String genre_category;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getCountry_culture() {
        return country_culture;
    }

    public void setCountry_culture(String country_culture) {
        this.country_culture = country_culture;
    }

    public String getGenre_category() {
        return genre_category;
    }

    public void setGenre_category(String genre_category) {
        this.genre_category = genre_category;
    }

    public NativeAd getAd() {
        return ad;
    }

    public void setAd(NativeAd ad) {
        this.ad = ad;
    }
}
