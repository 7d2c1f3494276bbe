/*
 * Holds the table and column names that the CRUD queries and the CREATE TABLE text in
 * DatabaseDDLUtility are built from, so a renamed constant changes both. StationContract gets _ID
 * from BaseColumns, and the DDL makes that column the Station primary key.
 */
package allradio.utility.database.utils;

import android.provider.BaseColumns;

/*Database structure*/
public class AllRadioDatabaseContract {


    /*Station contraction*/
    public static abstract class StationContract implements BaseColumns {
        public static final String STATION_TABLE_NAME = "Station";
        /**
         * This column is separate from the inherited _id; insertElseUpdate writes the same value
         * to both.
         */
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String URL = "url";
        public static final String COUNTRY = "country";
        public static final String CATEGORY = "category";
        public static final String LOGO_PARTIAL_URL = "logo_partial_url";
        public static final String COMMENT = "comment";
        public static final String LOC = "loc";
        public static final String COUNTRY_CULTURE = "country_culture";
        public static final String GENRE_CATEGORY = "genre_category";
        public static final String BITRATE = "bitrate";
        public static final String REFRESH_DATE = "refresh_date";
        /**
         * Radio stations are written with 0 here, and the station queries and delete filter on
         * that value.
         */
        public static final String IS_PODCAST = "is_podcast";
        public static final String PUB = "PUB";
        public static final String GOOGLE = "GOOGLE";
    }

    /*Category contraction*/
    public static abstract class CategoryContract implements BaseColumns {
        public static final String CATEGORY_TABLE_NAME = "Category";
        public static final String _ID = "_id";
        public static final String NAME = "name";
        public static final String ID = "id";
        public static final String REFRESH_DATE = "refresh_date";
        /**
         * The version 1 upgrade adds this column to Category alongside the Station column of the
         * same name.
         */
        public static final String IS_PODCAST = "is_podcast";
    }
}
