/*
 * Fixed feed locations for each regional station set. Each category and station constant is built
 * by appending a path to BASE_URL, and CommonUtility.getUrlsBasedOnPackageName hands these out as
 * matching category and station pairs. The podcast constants hold bare paths with no base, so any
 * code that uses them must add a host itself.
 */
package allradio.utility;

public class ServerEndPointConstants {
    public static final String BASE_URL = "http://radiofeeds.example";

    public static final String VALENTINE_URL = BASE_URL + "/streamitall/valentine-categories.xml";
    public static final String CMR_URL = BASE_URL + "/streamitall/country-categories.xml";
    public static final String INDIAN_URL = BASE_URL + "/streamitall/india-categories.xml";
    public static final String XMR_URL = BASE_URL + "/streamitall/xmas-categories.xml";
    public static final String CHINA_RADIO_URL = BASE_URL + "/streamitall/china-categories.xml";
    public static final String BRAZIL_RADIO_URL = BASE_URL + "/streamitall/brasil-categories.xml";


    /**
     * Station list files. Each one pairs with the categories constant of the same prefix above,
     * for example CMR_URL with CMR_STATION_URL.
     */
    public static final String VALENTINE_STATION_URL = BASE_URL + "/streamitall/valentine9.0.xml";
    public static final String CMR_STATION_URL = BASE_URL + "/streamitall/country9.0.xml";
    public static final String INDIAN_STATION_URL = BASE_URL + "/streamitall/india9.0.xml";
    public static final String XMR_STATION_URL = BASE_URL + "/streamitall/xmas9.0.xml";
    public static final String CHINA_STATION_URL = BASE_URL + "/streamitall/china9.0.xml";
    public static final String BRAZIL_STATION_URL = BASE_URL + "/streamitall/brasil9.0.xml";



    /**
     * Unlike the constants above, these are relative paths and are not prefixed with BASE_URL.
     */
    public static final String CMR_PODCAST_CATEGORY_URL = "/streamitall/country-categories-podcasts.xml";
    public static final String INDIAN_PODCAST_CATEGORY_URL = "/streamitall/india-categories-podcasts.xml";
    public static final String XMR_PODCAST_CATEGORY_URL = "/streamitall/xmas-categories-podcasts.xml";


    public static final String CMR_PODCAST_URL = "/streamitall/country-podcasts.xml";
    public static final String INDIAN_PODCAST_URL = "/streamitall/india-podcasts.xml";
    public static final String XMR_PODCAST_URL = "/streamitall/xmas-podcasts.xml";

}
