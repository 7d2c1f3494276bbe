/*
 * Stores and reads the app's small persistent settings in one private SharedPreferences file,
 * through a static setter and getter for each key. Each setter opens the file, writes one value
 * and calls commit, returning whether that synchronous write succeeded. Getters return a fixed
 * default when the key is absent. Most wrap the read in a try block that prints the stack trace
 * and returns the local's initial value on failure. Data is found only under the exact key strings
 * declared below, so renaming a key leaves values saved under the old name unreachable.
 */
package allradio.utility;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPref {
    /**
     * Name of the single preferences file every method here opens; changing it would make all
     * stored settings read back as their defaults.
     */
    private static final String PREFS_NAME = "blumedialabs_shared_prefs";
    /**
     * Each key string below names one stored value, and lookups match these strings exactly, case
     * included.
     */
    private static String PREF_SELECTED_STATION = "pref_selected_station";
    private static String PREF_SELECTED_STATION_LOGO_URL = "pref_selected_station_logo_url";
    private static String PREF_SELECTED_STATION_MRL = "pref_selected_station_mrl";
    private static String PREF_SELECTED_PACKAGE = "pref_selected_package";
    private static String PREF_ISFROM_NOTIF_SELECTED_STATION = "PREF_ISFROM_NOTIF_SELECTED_STATION";
    private static String PREF_ISFROM_NOTIF_RADS = "PREF_ISFROM_NOTIF_RADS";
    private static String PREF_ISFROM_NOTIF_INCOMING_PACKAGE = "PREF_ISFROM_NOTIF_INCOMING_PACKAGE";
    private static String PREF_ISFROM_BOOLEAN_SELECTED_STATION = "PREF_ISFROM_BOOLEAN_SELECTED_STATION";
    private static String PREF_LAST_PLAYED_STATION = "PREF_LAST_PLAYED_STATION";
    private static String PREF_SHOULD_PLAYED_STATION = "PREF_SHOULD_PLAYED_STATION";
    private static String PREF_ISFROM_NOTIF_UPDATED_VER = "PREF_ISFROM_NOTIF_UPDATED_VER";
    private static String PREF_XML_EVER_DOWNLOADED = "pref_xml_ever_downloaded";
    private static String PREF_GENERE_TITLE = "pref_genere_title";
    private static String PREF_USE_LINEAR = "pref_use_linear";
    private static String PREF_SHOW_PODCAST_LIST = "pref_show_podcast_list";
    private static String PREF_SELECTED_AD_SERVICE = "pref_selected_ad_service";

    private static String PREF_META = "pref_meta";
    private static String PREF_WHEN_WAS_USER_ASKED_FOR_PERMISSION = "pref_when_was_user_asked_for_permission";
    private static String HAS_FIRST_PODCAST_DOWNLOAD_DONE = "HAS_FIRST_PODCAST_DOWNLOAD_DONE";
    private static String HAS_RADIO_TAB_SELECTION = "HAS_RADIO_TAB_SELECTION";
    private static String PODCAST_CATEGORY_SELECTION = "PODCAST_CATEGORY_SELECTION";
    private static String TOTAL_NUMBER_OF_STATIONS = "TOTAL_NUMBER_OF_STATIONS";


    /**
     * Despite its should-style name, this writes rather than reads: it stores the flag that
     * getShouldShowPodcastList returns. A null Boolean throws when it is unboxed for putBoolean.
     */
    public static boolean shouldShowPodcastList(Boolean shouldShowPodcasts, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        editor.putBoolean(PREF_SHOW_PODCAST_LIST, shouldShowPodcasts);
        return editor.commit();
    }

    public static Boolean getShouldShowPodcastList(Context c) {
        Boolean shouldShowPList = false;
        try {
            SharedPreferences settings;

            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            // Returns false when the key was never set, and also when the read throws.
            shouldShowPList = settings.getBoolean(PREF_SHOW_PODCAST_LIST, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shouldShowPList;
    }

    public static boolean setPackageName(String packagename, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        // Holds the package name that getPackageName returns.
        editor.putString(PREF_SELECTED_PACKAGE, packagename);
        return editor.commit();
    }

    public static String getPackageName(Context c) {
        SharedPreferences settings;
        String packageName;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        // Returns the literal "package" when nothing is stored. There is no try block, so a
        // failing read propagates to the caller.
        packageName = settings.getString(PREF_SELECTED_PACKAGE, "package");
        return packageName;
    }

    public static boolean setSelectedStationLogoUrl(String logourl, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(PREF_SELECTED_STATION_LOGO_URL, logourl);
        return editor.commit();
    }

    public static String getSelectedStationLogoUrl(Context c) {
        SharedPreferences settings;
        String logoUrl = "";

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        // Returns "empty_mrl" when unset, the same marker getSelectedStationMrl uses, so one
        // comparison string covers both.
        logoUrl = settings.getString(PREF_SELECTED_STATION_LOGO_URL, "empty_mrl");
        return logoUrl;
    }

    public static boolean setSelectedStationMrl(String mrl, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        // A null mrl is stored through putString, and afterwards the getter returns null rather
        // than the default.
        editor.putString(PREF_SELECTED_STATION_MRL, mrl);
        return editor.commit();
    }

    public static String getSelectedStationMrl(Context c) {
        SharedPreferences settings;
        String mrl = "";

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        // Returns "empty_mrl" when no stream MRL has been stored.
        mrl = settings.getString(PREF_SELECTED_STATION_MRL, "empty_mrl");
        return mrl;
    }

    public static boolean setPrefStation(String station, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(PREF_SELECTED_STATION, station);
        return editor.commit();
    }

    public static String getPrefStation(Context c) {
        SharedPreferences settings;
        String station = "";

        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            // Returns "none" when unset; "" comes back only if the read throws.
            station = settings.getString(PREF_SELECTED_STATION, "none");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return station;
    }

    public static boolean setFromNotif(boolean isfrom, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        // The boolean goes under PREF_ISFROM_BOOLEAN_SELECTED_STATION. getFromNotifStation reads
        // it back, not the string getter getStartFromNotifStationId.
        editor.putBoolean(PREF_ISFROM_BOOLEAN_SELECTED_STATION, isfrom);
        return editor.commit();
    }

    public static boolean getFromNotifStation(Context c) {
        SharedPreferences settings;
        boolean fromNotif = false;

        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            fromNotif = settings.getBoolean(PREF_ISFROM_BOOLEAN_SELECTED_STATION, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fromNotif;
    }

    public static boolean setStartFromNotifStationId(String stationId, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        // Stored under a key separate from the boolean that setFromNotif writes, so the two are
        // set and cleared independently.
        editor.putString(PREF_ISFROM_NOTIF_SELECTED_STATION, stationId);
        return editor.commit();
    }

    public static String getStartFromNotifStationId(Context c) {
        SharedPreferences settings;
        String id = "";
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            // Returns an empty string when no station id was saved, the same as on a failed read.
            id = settings.getString(PREF_ISFROM_NOTIF_SELECTED_STATION, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public static boolean setStartFromNotifUpdatedVersion(String ver, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(PREF_ISFROM_NOTIF_UPDATED_VER, ver);
        return editor.commit();
    }

    public static String getStartFromNotifUpdatedVersion(Context c) {
        SharedPreferences settings;
        String ver = "";
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            // Returns the string "0" when no version was saved; the value is kept as text, not as
            // a number.
            ver = settings.getString(PREF_ISFROM_NOTIF_UPDATED_VER, "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }

    public static boolean setStartFromNotifIncomingPackage(String pack, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(PREF_ISFROM_NOTIF_INCOMING_PACKAGE, pack);
        return editor.commit();
    }

    public static String getStartFromNotifIncomingPackage(Context c) {
        SharedPreferences settings;
        String pack = "";
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            // Returns an empty string when no package was saved.
            pack = settings.getString(PREF_ISFROM_NOTIF_INCOMING_PACKAGE, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pack;
    }

    public static boolean setAdServiceName(String serviceName, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(PREF_SELECTED_AD_SERVICE, serviceName);
        return editor.commit();
    }

    public static String getAdServiceName(Context c) {
        SharedPreferences settings;
        String serviceName = "google";

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        // Returns "google" when unset. CommonUtility.whichAdServiceToUse treats that as choosing
        // Google ads. The read overwrites the local's initial value, and there is no try block
        // here.
        serviceName = settings.getString(PREF_SELECTED_AD_SERVICE, "google");

        return serviceName;
    }

    public static boolean setXmlDownlaoded(boolean downloaded, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        // True once set; getXmlDownlaoded returns false until the first call stores a value.
        editor.putBoolean(PREF_XML_EVER_DOWNLOADED, downloaded);
        return editor.commit();
    }

    public static boolean getXmlDownlaoded(Context c) {
        SharedPreferences settings;
        boolean isDownloaded = false;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        isDownloaded = settings.getBoolean(PREF_XML_EVER_DOWNLOADED, false);
        return isDownloaded;
    }

    public static boolean setGenerTitle(String genreTitle, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(PREF_GENERE_TITLE, genreTitle);
        return editor.commit();
    }

    public static String getGenerTitle(Context c) {
        SharedPreferences settings;
        String genreTitle = "";
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            // Returns "All Stations" when no genre title was stored, and "" only if the read
            // throws.
            genreTitle = settings.getString(PREF_GENERE_TITLE, "All Stations");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return genreTitle;
    }

    public static boolean setUseLinear(Boolean doesUse, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        editor.putBoolean(PREF_USE_LINEAR, doesUse);
        return editor.commit();
    }

    public static Boolean getUseLinear(Context c) {
        SharedPreferences settings;
        Boolean doesUse = false;
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            // Returns false both when unset and when the read throws.
            doesUse = settings.getBoolean(PREF_USE_LINEAR, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doesUse;
    }

    public static boolean setWhenWasUserAskedForPermission(long time, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        // Stored as a long. The getter returns 0 when the key is absent or the read fails, so a
        // stored 0 cannot be told apart from no record.
        editor.putLong(PREF_WHEN_WAS_USER_ASKED_FOR_PERMISSION, time);
        return editor.commit();
    }

    public static long getWhenWasUserAskedForPermission(Context c) {
        SharedPreferences settings;
        long time = 0;
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            time = settings.getLong(PREF_WHEN_WAS_USER_ASKED_FOR_PERMISSION, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static boolean setLastMetaData(String meta, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        // The setter and getter names differ (setLastMetaData / getMetaData), but both use the
        // PREF_META key.
        editor.putString(PREF_META, meta);
        return editor.commit();
    }

    public static String getMetaData(Context c) {
        SharedPreferences settings;
        String meta = "";
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            meta = settings.getString(PREF_META, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meta;
    }

    /**
     * This method takes purchase id and checks against shared preferences by using the purchase ID as a key and return only true for the first time.
     */
    public static boolean shouldDisplayOneTimeAlertToRePurchase(long orderId, Context c) {
        SharedPreferences settings;
        boolean shouldProceed = true;
        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        // The order id becomes the key as its decimal string, for example 42 gives "42", in the
        // same file as the named settings. The value is read before false is written, so the first
        // call for an id sees the default true and every later call for that id sees false.
        shouldProceed = settings.getBoolean(String.valueOf(orderId), true);
        // setting it as false so the alert is shown only once per purchase id
        settings.edit().putBoolean(String.valueOf(orderId), false).commit();
        return shouldProceed;
    }

    public static boolean setStartFromNotifRemoveAdsId(String remrads, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        // Kept under its own key, apart from the other notification values, and read back by
        // getStartFromNotifRemoveAdsId.
        editor.putString(PREF_ISFROM_NOTIF_RADS, remrads);
        return editor.commit();
    }

    public static String getStartFromNotifRemoveAdsId(Context c) {
        SharedPreferences settings;
        String id = "";
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            id = settings.getString(PREF_ISFROM_NOTIF_RADS, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }


    public static boolean setLastPlayedStation(String lastPlayedStationMrl, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        // Holds the last played station's MRL; getLastPlayedStation returns "" when it is absent.
        editor.putString(PREF_LAST_PLAYED_STATION, lastPlayedStationMrl);
        return editor.commit();
    }

    public static String getLastPlayedStation(Context c) {
        SharedPreferences settings;
        String station = "";
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            station = settings.getString(PREF_LAST_PLAYED_STATION, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return station;
    }

    public static boolean shouldPlayLastStation(Boolean shouldPlay, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        // Writes the flag that getShouldPlayLastStation reads; a null Boolean throws on unboxing.
        editor.putBoolean(PREF_SHOULD_PLAYED_STATION, shouldPlay);
        return editor.commit();
    }

    public static Boolean getShouldPlayLastStation(Context c) {
        SharedPreferences settings;
        Boolean shouldPlay = false;
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            // Returns false when unset or when the read throws.
            shouldPlay = settings.getBoolean(PREF_SHOULD_PLAYED_STATION, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shouldPlay;
    }

    public static boolean setHasFirstPodcastDownloadDone(Boolean hasFirstStoryDownloadHappened, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        editor.putBoolean(HAS_FIRST_PODCAST_DOWNLOAD_DONE, hasFirstStoryDownloadHappened);
        return editor.commit();
    }

    public static Boolean hasFirstPodcastDownloadDone(Context c) {
        SharedPreferences settings;
        Boolean hasDone = false;
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            // Returns false until setHasFirstPodcastDownloadDone stores true.
            hasDone = settings.getBoolean(HAS_FIRST_PODCAST_DOWNLOAD_DONE, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasDone;
    }

    public static boolean setHasRadioTabSelection(Boolean hasRadioTabSelection, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        editor.putBoolean(HAS_RADIO_TAB_SELECTION, hasRadioTabSelection);
        return editor.commit();
    }

    public static Boolean getHasRadioTabSelection(Context c) {
        SharedPreferences settings;
        Boolean hasRadioTabSelection = false;
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            // Defaults to true when unset, even though the local starts as false. So false is
            // returned only when false was stored or the read threw.
            hasRadioTabSelection = settings.getBoolean(HAS_RADIO_TAB_SELECTION, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasRadioTabSelection;
    }

    public static boolean setPodcastCategorySelection(String categoryName, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        editor.putString(PODCAST_CATEGORY_SELECTION, categoryName);
        return editor.commit();
    }

    public static String getPodcastCategorySelection(Context c) {
        SharedPreferences settings;
        String categoryName = "";
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            // Returns an empty string when no podcast category has been chosen.
            categoryName = settings.getString(PODCAST_CATEGORY_SELECTION, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryName;
    }

    /**
     * Saves the total number of stations.
     */
    public static boolean setNoOfStations(String numberOfStations, Context c) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = c.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        editor = settings.edit();

        // The count is stored as text, not as an int. getNoOfStations returns "" when unset, and
        // "" does not parse as a number.
        editor.putString(TOTAL_NUMBER_OF_STATIONS, numberOfStations);
        return editor.commit();
    }

    public static String getNoOfStations(Context c) {
        SharedPreferences settings;
        String numberOfStations = "";
        try {
            settings = c.getSharedPreferences(PREFS_NAME,
                    MODE_PRIVATE);
            numberOfStations = settings.getString(TOTAL_NUMBER_OF_STATIONS, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numberOfStations;
    }


}
