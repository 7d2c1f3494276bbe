/*
 * Stores and reads radio stations in the Station table through the shared AllRadioDatabaseManager
 * instance. Every query and delete here matches only rows whose is_podcast is 0, and inserts write
 * 0, so podcast rows are left alone. insertElseUpdate replaces those rows in one transaction and
 * fills two display columns from the country, loc and category. The getters build SQL text around
 * a category, URL or id and return a cursor, a model, a name or a count. Each method brackets its
 * work with open() and close(), which the manager counts, so nested calls keep the database open.
 * Most calls use manager(null), which yields the instance only after some earlier call passed a
 * Context.
 */
package allradio.utility.database.crud;

import allradio.utility.SettingPref;
import allradio.utility.database.utils.AllRadioDatabaseContract;
import allradio.utility.database.utils.AllRadioDatabaseContract.StationContract;
import allradio.utility.database.utils.AllRadioDatabaseManager;
import allradio.utility.models.StationModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static allradio.utility.database.utils.AllRadioDatabaseContract.StationContract.IS_PODCAST;

public class StationCRUD {
    /**
     * Replaces all non-podcast stations with the given list
     */
    public static String insertElseUpdate(Context context, List<StationModel> stationModels) {
        // open() comes before beginTransaction so that the nested open and close in
        // deleteAllRecords only move the counter from 2 back to 1. The database and its
        // transaction then stay open until the finally block.
        AllRadioDatabaseManager.manager(null).open();
        // One transaction, so that a reader sees the old stations or the new ones, never an empty table.
        AllRadioDatabaseManager.beginTransaction();

        // A null or empty list skips the delete, so existing stations survive. A null list then
        // throws at the loop, is caught, and yields FAILED.
        if (stationModels != null && stationModels.size() > 0)
            deleteAllRecords();

        // Stays -1 when the list is empty, so an empty list returns "FAILED". Otherwise only the
        // last replace decides the result, unless a model throws. The transaction keeps the new
        // stations only for "DONE", so on "FAILED" the old ones stay.
        long ins = -1;
        try {
            for (StationModel stationModel : stationModels) {
                ContentValues cv = new ContentValues();
                // The model id goes to both _id, the primary key that CONFLICT_REPLACE matches on,
                // and id, which getStationForIdExact queries. Two models with the same id leave
                // one row, the later one.
                cv.put(AllRadioDatabaseContract.StationContract._ID, stationModel.getId());
                cv.put(AllRadioDatabaseContract.StationContract.ID, stationModel.getId());
                cv.put(AllRadioDatabaseContract.StationContract.NAME, stationModel.getName());
                cv.put(AllRadioDatabaseContract.StationContract.URL, stationModel.getUrl());
                cv.put(AllRadioDatabaseContract.StationContract.COUNTRY, stationModel.getCountry());
                // Categories are stored lowercased and null becomes an empty string, so the LIKE
                // filters in the getters compare against lowercase comma lists.
                cv.put(AllRadioDatabaseContract.StationContract.CATEGORY, stationModel.getCategory() != null ? stationModel.getCategory().toLowerCase() : "");
                cv.put(AllRadioDatabaseContract.StationContract.LOGO_PARTIAL_URL, stationModel.getLogo());
                cv.put(AllRadioDatabaseContract.StationContract.COMMENT, stationModel.getComment());
                cv.put(AllRadioDatabaseContract.StationContract.LOC, stationModel.getLoc());
                // The display text is derived once at insert time rather than on read; intoModel
                // copies these columns back out.
                cv.put(AllRadioDatabaseContract.StationContract.COUNTRY_CULTURE, createThirdLine(stationModel));
                cv.put(AllRadioDatabaseContract.StationContract.GENRE_CATEGORY, createSecondLIne(stationModel));
                cv.put(AllRadioDatabaseContract.StationContract.BITRATE, stationModel.getBitrate());
                cv.put(AllRadioDatabaseContract.StationContract.REFRESH_DATE, "null");
                cv.put(AllRadioDatabaseContract.StationContract.GOOGLE, "");
                cv.put(AllRadioDatabaseContract.StationContract.PUB, "");
                // Zero marks the row as a radio station, the only kind that deleteAllRecords
                // removes and the getters return.
                cv.put(AllRadioDatabaseContract.StationContract.IS_PODCAST, 0);
                ins = AllRadioDatabaseManager.manager(null).replace(AllRadioDatabaseContract.StationContract.STATION_TABLE_NAME, cv);
            }
            // This sits inside the try, so a failure storing the count also gives FAILED and rolls
            // back. The stored value is the list size as text.
            SettingPref.setNoOfStations(stationModels.size() + "", context);
        } catch (Exception e) {
            e.printStackTrace();
            ins = -1;
        } finally {
            // The transaction must end before close(), because close() at counter zero closes the
            // database.
            AllRadioDatabaseManager.endTransaction(ins != -1);
            AllRadioDatabaseManager.manager(null).close();
        }
        return ins != -1 ? "DONE" : "FAILED";
    }

    /**
     * Builds "<country name> | <loc>". Country code "FR" with loc "Paris" gives "France | Paris"
     * in an English default locale, and an empty code gives " | Paris". A null loc appears as the
     * text null, and a null country throws, which insertElseUpdate turns into FAILED.
     */
    private static String createThirdLine(StationModel model) {
        String countryName = "";
        String country = model.getCountry();
        if (!country.isEmpty()) {
            Locale locale = new Locale("", country);
            countryName = locale.getDisplayCountry();
        }
        return countryName + " | " + model.getLoc();
    }

    /**
     * Maps each comma-separated category through CategoryCRUD.getCategoryNameRadio and joins the
     * results with ", ". For example, "a,b" gives "<result for a>, <result for b>". A null
     * category gives "".
     */
    private static String createSecondLIne(StationModel model) {
        String categoryForSecondLine = "";
        // The raw category is split here, not the lowercased copy, and each part keeps any spaces
        // around the commas.
        String catData[] = model.getCategory() != null ? model.getCategory().split(",") : null;
        if (catData != null) {
            for (String val : catData) {
                String categoryName = CategoryCRUD.getCategoryNameRadio(val);
                categoryForSecondLine += categoryName + ", ";
            }
        }
        // Drops the trailing ", " added after the last name; an empty result stays empty.
        if (categoryForSecondLine != null && categoryForSecondLine.length() > 2) {
            categoryForSecondLine = categoryForSecondLine.substring(0, categoryForSecondLine.length() - 2);
        }

        return categoryForSecondLine;
    }

    /**
     * Escapes single quotes so the value can be placed inside an SQL string literal
     */
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text null. For example, O'Neil becomes O''Neil, so
        // the quote no longer ends the literal.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Removes only rows with is_podcast 0. The returned cursor is always null, and errors are
     * printed and swallowed, so insertElseUpdate goes on inserting even if the delete failed.
     */
    private static Cursor deleteAllRecords() {
        AllRadioDatabaseManager.manager(null).open();
        Cursor catCur = null;
        try {
            AllRadioDatabaseManager.manager(null).delete(StationContract.STATION_TABLE_NAME, IS_PODCAST + " = 0");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }
        return catCur;
    }

    /**
     * Get all non-podcast stations, optionally filtered by category
     */
    public static Cursor getAllStations(String query) {
        AllRadioDatabaseManager.manager(null).open();
        Cursor catCur = null;
        try {
            String selctSql = "SELECT * FROM Station";
            // An empty query keeps the unfiltered SELECT, so all non-podcast stations come back. A
            // null query throws inside the try, and the method then returns null.
            if (!query.equals("")) {
                String escaped = escapeSql(query);
                // The four patterns match the category as the whole value, a middle item, the
                // first item or the last item of the comma list. For "rock", the values "rock",
                // "jazz,rock,pop", "rock,pop" and "jazz,rock" match, but "hardrock" does not.
                selctSql = "SELECT * FROM Station WHERE (" + StationContract.CATEGORY + " LIKE  '" + escaped + "' OR " + StationContract.CATEGORY + " LIKE  '%," + escaped + ",%' OR " + StationContract.CATEGORY + " LIKE  '" + escaped + ",%' OR " + StationContract.CATEGORY + " LIKE  '%," + escaped + "')";
            }

            // Adds the podcast filter with AND after the category clause, or with WHERE when there
            // is none.
            if (selctSql.contains("WHERE")) {
                selctSql = selctSql + " AND " + IS_PODCAST + " = 0" + ";";
            } else {
                selctSql = selctSql + " WHERE " + IS_PODCAST + " = 0" + ";";
            }

            catCur = AllRadioDatabaseManager.manager(null).executeQuery(selctSql);
            if (catCur != null) {
                // The cursor reaches the caller positioned on its first row, and the caller closes
                // it; arrayFromCursor does so.
                catCur.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }
        return catCur;
    }

    /**
     * get StationName for url
     */
    public static String getStationNameForUrl(String url, Context context) {
        AllRadioDatabaseManager.manager(null).open();
        Cursor catCur = null;
        String name = "";
        try {
            // This is a substring match: any station whose URL contains the given text qualifies.
            // The name comes from the first returned row, and no match gives an empty string.
            String selctSql = "SELECT " + StationContract.NAME + " FROM " + StationContract.STATION_TABLE_NAME + " WHERE " + StationContract.URL + " LIKE '%" + escapeSql(url) + "%' AND " + IS_PODCAST + " = 0;";
            catCur = AllRadioDatabaseManager.manager(null).executeQuery(selctSql);
            if (catCur != null) {
                catCur.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }
        if (catCur != null && catCur.getCount() > 0) {
            name = catCur.getString(0);
        }
        if (catCur != null) {
            catCur.close();
        }
        return name;
    }

    /**
     * Get station for exact id
     */
    public static StationModel getStationForIdExact(String id, Context context) {
        // Unlike the other methods this passes the Context, so it can create the manager instance
        // if none exists yet.
        AllRadioDatabaseManager.manager(context).open();
        Cursor catCur = null;
        StationModel stationModel = null;
        try {
            // Uses exact equality on the id column, which insertElseUpdate fills with the same
            // value as _id.
            String selctSql = "SELECT * FROM " + StationContract.STATION_TABLE_NAME + " WHERE "
                    + StationContract.ID + " = '" + escapeSql(id) + "' AND " + IS_PODCAST + " = 0" + ";";
            catCur = AllRadioDatabaseManager.manager(null).executeQuery(selctSql);
            if (catCur != null) {
                catCur.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }
        // Only bitrate, category, logo and URL are filled; other fields keep their StationModel
        // defaults. Null is returned when no row matches.
        if (catCur != null && catCur.getCount() > 0) {
            stationModel = new StationModel();
            stationModel.setBitrate(catCur.getString(catCur.getColumnIndex(StationContract.BITRATE)));
            stationModel.setCategory(catCur.getString(catCur.getColumnIndex(StationContract.CATEGORY)));
            stationModel.setLogo(catCur.getString(catCur.getColumnIndex(StationContract.LOGO_PARTIAL_URL)));
            stationModel.setUrl(catCur.getString(catCur.getColumnIndex(StationContract.URL)));
        }
        if (catCur != null) {
            catCur.close();
        }
        return stationModel;

    }

    /**
     * get Station Comment for url
     */
    public static String getStationCommentForUrl(String url, Context context) {
        // A null URL is swapped for fixed text rather than reaching escapeSql, which would turn it
        // into the text null.
        if (url == null) {
            url = "should not match anything and matches will be";
        }
        AllRadioDatabaseManager.manager(null).open();
        Cursor catCur = null;
        String name = "";
        try {
            String selctSql = "SELECT " + StationContract.COMMENT + " FROM " + StationContract.STATION_TABLE_NAME + " WHERE " + StationContract.URL + " LIKE '%" + escapeSql(url) + "%' AND " + IS_PODCAST + " = 0;";
            catCur = AllRadioDatabaseManager.manager(null).executeQuery(selctSql);
            if (catCur != null) {
                catCur.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }
        if (catCur != null && catCur.getCount() > 0) {
            // The comment comes from the first matching row; an empty string is returned when
            // nothing matches.
            name = catCur.getString(0);
        }
        if (catCur != null) {
            catCur.close();
        }
        return name;
    }

    /**
     * Get stations of a category as a list
     */
    public static ArrayList<StationModel> getNumberOfStationPerCategoryAsList(String query) {
        // arrayFromCursor closes the cursor, so nothing is left open for the caller.
        return arrayFromCursor(getNumberOfStationPerCategory(query));
    }

    /**
     * Get stations of a category; "All Stations" returns every non-podcast station
     */
    public static Cursor getNumberOfStationPerCategory(String query) {
        AllRadioDatabaseManager.manager(null).open();
        Cursor catCur = null;
        try {
            String selctSql = "SELECT * FROM Station";
            // Unlike getAllStations, the no-filter case is the label All Stations in any letter
            // case. An empty query here goes through the category patterns instead.
            if (!query.equalsIgnoreCase("All Stations")) {
                String escaped = escapeSql(query);
                selctSql = "SELECT * FROM Station WHERE (" + StationContract.CATEGORY + " LIKE  '" + escaped + "' OR " + StationContract.CATEGORY + " LIKE  '%," + escaped + ",%' OR " + StationContract.CATEGORY + " LIKE  '" + escaped + ",%' OR " + StationContract.CATEGORY + " LIKE  '%," + escaped + "')";
            }

            if (selctSql.contains("WHERE")) {
                selctSql = selctSql + " AND " + IS_PODCAST + " = 0" + ";";
            } else {
                selctSql = selctSql + " WHERE " + IS_PODCAST + " = 0" + ";";
            }

            catCur = AllRadioDatabaseManager.manager(null).executeQuery(selctSql);
            if (catCur != null) {
                catCur.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }
        return catCur;
    }

    /**
     * Counts the rows getAllStations would return for the same query, by running the same SELECT
     * and reading getCount.
     */
    public static int getStationsCount(String query) {
        AllRadioDatabaseManager.manager(null).open();
        Cursor catCur = null;
        try {
            String selctSql = "SELECT * FROM Station";
            if (!query.equals("")) {
                String escaped = escapeSql(query);
                selctSql = "SELECT * FROM Station WHERE (" + StationContract.CATEGORY + " LIKE  '" + escaped + "' OR " + StationContract.CATEGORY + " LIKE  '%," + escaped + ",%' OR " + StationContract.CATEGORY + " LIKE  '" + escaped + ",%' OR " + StationContract.CATEGORY + " LIKE  '%," + escaped + "')";
            }

            if (selctSql.contains("WHERE")) {
                selctSql = selctSql + " AND " + IS_PODCAST + " = 0" + ";";
            } else {
                selctSql = selctSql + " WHERE " + IS_PODCAST + " = 0" + ";";
            }

            catCur = AllRadioDatabaseManager.manager(null).executeQuery(selctSql);
            if (catCur != null) {
                catCur.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }
        int count = catCur.getCount();
        catCur.close();
        return count;
    }

    /**
     * Create StationModel array from cursor and close the cursor
     *
     * @param cursor
     * @return list of stations
     */
    public static ArrayList<StationModel> arrayFromCursor(Cursor cursor) {
        ArrayList<StationModel> stationList = new ArrayList<>();
        // Rewinds first, so rows before the cursor's current position are not skipped. The loop
        // stops after getCount rows or when moveToNext fails, and an empty cursor yields an empty
        // list.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            stationList.add(intoModel(cursor));
            if (!cursor.moveToNext()) {
                break;
            }
        }
        cursor.close();
        return stationList;
    }

    /**
     * Cast cursor into StationModel
     *
     * @param cursor which is now on row that
     *               must be converted to StationModel:
     */
    private static StationModel intoModel(Cursor cursor) {
        // Columns are found by name, so the SELECT * column order does not matter. The model id
        // comes from id, not _id.
        StationModel model = new StationModel();
        model.setId(cursor.getString(cursor.getColumnIndex(StationContract.ID)));
        model.setName(cursor.getString(cursor.getColumnIndex(StationContract.NAME)));
        model.setUrl(cursor.getString(cursor.getColumnIndex(StationContract.URL)));
        model.setCountry(cursor.getString(cursor.getColumnIndex(StationContract.COUNTRY)));
        model.setCategory(cursor.getString(cursor.getColumnIndex(StationContract.CATEGORY)));
        model.setLogo(cursor.getString(cursor.getColumnIndex(StationContract.LOGO_PARTIAL_URL)));
        model.setComment(cursor.getString(cursor.getColumnIndex(StationContract.COMMENT)));
        model.setLoc(cursor.getString(cursor.getColumnIndex(StationContract.LOC)));
        model.setBitrate(cursor.getString(cursor.getColumnIndex(StationContract.BITRATE)));
        model.setCountry_culture(cursor.getString(cursor.getColumnIndex(StationContract.COUNTRY_CULTURE)));
        model.setGenre_category(cursor.getString(cursor.getColumnIndex(StationContract.GENRE_CATEGORY)));

        return model;
    }
}
