/*
 * Holds the CREATE TABLE statements that the database helper runs in onCreate, built from the
 * contract constants so the names match the queries. A database at version 1 never runs these;
 * onUpgrade adds the later columns with ALTER TABLE instead. A new column therefore needs both an
 * entry here and an upgrade step.
 */
package allradio.utility.database.utils;

public class DatabaseDDLUtility {

    /**
     * Category rows are keyed by _id, with a separate id column; SQLite does not enforce the
     * VARCHAR lengths.
     */
    public static final String CREATE_CATEGORY_TABLE = "CREATE TABLE "
            + AllRadioDatabaseContract.CategoryContract.CATEGORY_TABLE_NAME + "("
            + AllRadioDatabaseContract.CategoryContract._ID + " VARCHAR(40) primary key,"
            + AllRadioDatabaseContract.CategoryContract.NAME + " VARCHAR(40),"
            + AllRadioDatabaseContract.CategoryContract.ID + " VARCHAR(40),"
            + AllRadioDatabaseContract.CategoryContract.REFRESH_DATE + " VARCHAR(40),"
            + AllRadioDatabaseContract.CategoryContract.IS_PODCAST + " Integer);";

    /**
     * _id is the primary key, so insertElseUpdate's CONFLICT_REPLACE overwrites a station whose
     * _id already exists, while id has no constraint. is_podcast has no default, so a row inserted
     * without it holds null, which the is_podcast = 0 filters do not match.
     */
    public static final String CREATE_STATION_TABLE = "CREATE TABLE "
            + AllRadioDatabaseContract.StationContract.STATION_TABLE_NAME + "("
            + AllRadioDatabaseContract.StationContract._ID + " VARCHAR(40) primary key,"
            + AllRadioDatabaseContract.StationContract.NAME + " VARCHAR(100),"
            + AllRadioDatabaseContract.StationContract.URL + " VARCHAR(500),"
            + AllRadioDatabaseContract.StationContract.COUNTRY + " VARCHAR(100),"
            + AllRadioDatabaseContract.StationContract.CATEGORY + " VARCHAR(100),"
            + AllRadioDatabaseContract.StationContract.LOGO_PARTIAL_URL + " VARCHAR(100),"
            + AllRadioDatabaseContract.StationContract.COMMENT + " VARCHAR(100),"
            + AllRadioDatabaseContract.StationContract.LOC + " VARCHAR(100),"
            + AllRadioDatabaseContract.StationContract.COUNTRY_CULTURE + " VARCHAR(100),"
            + AllRadioDatabaseContract.StationContract.GENRE_CATEGORY + " VARCHAR(100),"
            + AllRadioDatabaseContract.StationContract.BITRATE + " VARCHAR(10),"
            + AllRadioDatabaseContract.StationContract.ID + " VARCHAR(40),"
            + AllRadioDatabaseContract.StationContract.REFRESH_DATE + " VARCHAR(40),"
            + AllRadioDatabaseContract.StationContract.IS_PODCAST + " Integer,"
            + AllRadioDatabaseContract.StationContract.PUB + " VARCHAR,"
            + AllRadioDatabaseContract.StationContract.GOOGLE + " VARCHAR);";

}
