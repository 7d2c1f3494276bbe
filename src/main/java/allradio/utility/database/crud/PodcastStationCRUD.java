/*
 * Stores and queries podcast entries in the Station table, the rows flagged is_podcast = 1.
 * insertElseUpdate swaps the stored set for a new list. The category queries build SQL that finds
 * a category name inside a comma-separated category column, and arrayFromCursor and intoModel turn
 * the results into Podcast models. Other lookups find a name, a comment or a full entry by URL
 * substring or by exact id. The query methods open the shared AllRadioDatabaseManager, run their
 * statement and close the manager before reading the cursor.
 */
package allradio.utility.database.crud;

import allradio.podcast.models.podcast.Podcast;
import allradio.utility.database.utils.AllRadioDatabaseManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PodcastStationCRUD {

    /**
     * Old podcast stations are deleted only for a non-empty list. The result is DONE when the last
     * replace call returned a row id other than -1, and FAILED otherwise.
     */
    public static String insertElseUpdate(Context context, List<Podcast> stationModels) {
        AllRadioDatabaseManager.manager(null).open();
        if(stationModels != null) {
            if(stationModels.size() > 0) {
                deleteAllRecords();
            }
        }

        long id = -1;

        try {
            for (Podcast entry : stationModels) {
                ContentValues initialValues = new ContentValues();

                // _id is the podcast id with "000" appended, so id 42 gives _id 42000. The id
                // column keeps the plain value, which getStationForIdExact matches on. The
                // category is lowercased before it is stored.
                initialValues.put("_id", entry.getId() + "000");
                initialValues.put("id", entry.getId());
                initialValues.put("name", entry.getName());
                initialValues.put("url", entry.getUrl());
                initialValues.put("category", entry.getCategory()!=null?entry.getCategory().toLowerCase():"");
                initialValues.put("logo_partial_url", entry.getLogo());
                initialValues.put("refresh_date", "null");
                initialValues.put("GOOGLE", entry.getGoogle());
                initialValues.put("PUB", entry.getPub());
                initialValues.put("is_podcast", 1);

                id = AllRadioDatabaseManager.manager(null).replace("Station", initialValues);
            }
        } catch (Exception ace) {
            ace.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        String msg;

        if(id != -1)
            msg = "DONE";
        else
            msg = "FAILED";

        return msg;
    }

    /**
     * Deletes podcast stations only. Errors are printed, and null is always returned.
     */
    private static Cursor deleteAllRecords() {
        AllRadioDatabaseManager.manager(null).open();

        try{
            AllRadioDatabaseManager.manager(null).delete("Station", "is_podcast = 1");
        } catch (Exception c) {
            c.printStackTrace();
        }finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        return null;
    }

    /**
     * An empty category selects every podcast station. Otherwise four LIKE patterns match the name
     * as the whole column, between commas, first in the list or last: for news the patterns are
     * news, %,news,%, news,% and %,news, so the column "music,news" matches. The patterns assume
     * no spaces after commas. SQLite's LIKE ignores ASCII case, and a % or _ in the name acts as a
     * wildcard.
     */
    public static  List<Podcast> getAllStations(String category) {
        Cursor cursor = null;

        AllRadioDatabaseManager.manager(null).open();

        try {
            String query = "SELECT * FROM Station";

            if(!category.equals("")) {
                category = category.replace("'", "''");
                query += " WHERE (" +
                        "category LIKE " + " '" + category + "' " +
                        "OR category LIKE " + " '%," + category + ",%' " +
                        "OR category LIKE " + " '" + category + ",%' " +
                        "OR category LIKE " + " '%," + category + "')";
            }

            // The WHERE check decides whether the podcast filter is joined with AND or starts the
            // clause itself.
            if(query.contains("WHERE")) {
                query += " AND is_podcast = 1;";
            } else {
                query += " WHERE is_podcast = 1;";
            }

            cursor = AllRadioDatabaseManager.manager(null).executeQuery(query);

            if(cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        // arrayFromCursor closes the cursor after copying its rows.
        return arrayFromCursor(cursor);
    }

    /**
     * find the station name with provided url
     * @param stationUrl user provided url to use for finding a station
     * @return the name of a station with given url, if not found it will return an empty string
     */
    public static String getStationNameForUrl(String stationUrl, Context context) {
        AllRadioDatabaseManager.manager(null).open();

        Cursor cursor = null;
        try {

            // Matches any podcast whose url contains the given text, so a short string can match
            // several rows. Only the first row's name is returned.
            cursor = AllRadioDatabaseManager.manager(null).executeQuery("SELECT name"
                    + " FROM Station"
                    + " WHERE url LIKE '%" + String.valueOf(stationUrl).replace("'", "''") + "%'" + " AND is_podcast = 1;");

            if ( cursor != null ) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        String value = "";
        if(cursor != null && cursor.getCount() > 0) {
            value = cursor.getString(0);
        }
        if(cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * Matches the plain id column, not the "000"-suffixed _id, and returns null when no podcast
     * matches. The returned model has no id or name set; only category, logo, url, GOOGLE, PUB and
     * the podcast flag are copied.
     */
    public static Podcast getStationForIdExact(String stationtId, Context context) {
        AllRadioDatabaseManager.manager(context).open();
        Podcast model = null;

        Cursor cursor = null;

        try {
            cursor = AllRadioDatabaseManager.manager(null).executeQuery("SELECT * FROM Station WHERE id = '" + String.valueOf(stationtId).replace("'", "''") + "' AND is_podcast = 1;");
            if(cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception mException) {
            mException.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        if(cursor != null && cursor.getCount() > 0) {
            model = new Podcast();
            model.setCategory(cursor.getString(cursor.getColumnIndex("category")));
            model.setLogo(cursor.getString(cursor.getColumnIndex("logo_partial_url")));
            model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            model.setGoogle(cursor.getString(cursor.getColumnIndex("GOOGLE")));
            model.setPub(cursor.getString(cursor.getColumnIndex("PUB")));
            model.setPodcast(cursor.getInt(cursor.getColumnIndex("is_podcast")) == 1);
        }
        if(cursor != null) {
            cursor.close();
        }

        return model;
    }

    /**
     * find the station comment with provided url
     * @param stationUrl user provided station url to use for finding a station
     * @return a station comment with given url, if not found it will return an empty string
     */
    public static String getStationCommentForUrl(String stationUrl, Context context) {
        // A null URL is replaced by a fixed sentence, which makes the LIKE search for that text.
        // It normally finds nothing, so the result is an empty string.
        if(stationUrl == null) {
            stationUrl = "should not match anything and matches will be";
        }

        AllRadioDatabaseManager.manager(null).open();

        Cursor cursor = null;
        try {

            // Reads the comment column and returns the value from the first matching row.
            cursor = AllRadioDatabaseManager.manager(null).executeQuery("SELECT comment"
                    + " FROM Station"
                    + " WHERE url LIKE '%" + stationUrl.replace("'", "''") + "%'" + " AND is_podcast = 1;");

            if ( cursor != null ) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        String value = "";
        if(cursor != null && cursor.getCount() > 0) {
            value = cursor.getString(0);
        }
        if(cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * Converts the cursor from getNumberOfStationPerCategory into a list and closes it. The result
     * is the matching stations themselves, not a count.
     */
    @NonNull
    public static ArrayList<Podcast> getNumberOfStationPerCategoryAsList(String categoryId) {
        return arrayFromCursor(getNumberOfStationPerCategory(categoryId));
    }

    @Nullable
    public static Cursor getNumberOfStationPerCategory(String categoryId) {
        Cursor cursor = null;

        AllRadioDatabaseManager.manager(null).open();
        try {
            String query = "SELECT * FROM Station";

            if(!categoryId.equalsIgnoreCase("All Stations")) {
                categoryId = categoryId.replace("'", "''");
                query += " WHERE (" +
                        "category LIKE " + " '" + categoryId + "' " +
                        "OR category LIKE " + " '%," + categoryId + ",%' " +
                        "OR category LIKE " + " '" + categoryId + ",%' " +
                        "OR category LIKE " + " '%," + categoryId + "')";
            }

            if(query.contains("WHERE")) {
                query += " AND is_podcast = 1;";
            } else {
                query += " WHERE is_podcast  = 1;";
            }

            cursor = AllRadioDatabaseManager.manager(null).executeQuery(query);

            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        return cursor;
    }

    /**
     * Counts matching podcast rows by running the full SELECT * and taking getCount. An empty
     * categoryId counts all podcasts.
     */
    public static int getStationsCount(String categoryId) {
        Cursor cursor = null;

        AllRadioDatabaseManager.manager(null).open();
        try {
            String query = "SELECT * FROM Station";

            if(!categoryId.equals("")) {
                categoryId = categoryId.replace("'", "''");
                query += " WHERE (" +
                        "category LIKE " + " '" + categoryId + "' " +
                        "OR category LIKE " + " '%," + categoryId + ",%' " +
                        "OR category LIKE " + " '" + categoryId + ",%' " +
                        "OR category LIKE " + " '%," + categoryId + "')";
            }

            if(query.contains("WHERE")) {
                query += " AND is_podcast = 1;";
            } else {
                query += " WHERE is_podcast = 1;";
            }

            cursor = AllRadioDatabaseManager.manager(null).executeQuery(query);

            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Starts from the first row whatever the cursor's position, adds one model per row, and closes
     * the cursor before returning.
     */
    public static ArrayList<Podcast> arrayFromCursor(Cursor c) {
        ArrayList<Podcast> items = new ArrayList<>();
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            items.add(intoModel(c));
            if (!c.moveToNext()) {
                break;
            }
        }

        c.close();
        return items;
    }

    /**
     * The podcast flag is true for any non-zero is_podcast value.
     */
    private static Podcast intoModel(Cursor c) {
        Podcast station = new Podcast();
        station.setId(c.getString(c.getColumnIndex("id")));
        station.setName(c.getString(c.getColumnIndex("name")));
        station.setUrl(c.getString(c.getColumnIndex("url")));
        station.setCategory(c.getString(c.getColumnIndex("category")));
        station.setLogo(c.getString(c.getColumnIndex("logo_partial_url")));
        station.setGoogle(c.getString(c.getColumnIndex("GOOGLE")));
        station.setPub(c.getString(c.getColumnIndex("PUB")));
        station.setPodcast(c.getInt(c.getColumnIndex("is_podcast")) == 0 ? false : true);

        return station;
    }
}
