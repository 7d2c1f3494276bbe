/*
 * Handles podcast categories, the Category rows flagged is_podcast = 1, in the same table the
 * radio categories use. These rows can be replaced with a freshly downloaded list, read back as
 * Category models, or looked up by id. The reads open the shared AllRadioDatabaseManager, run a
 * query and close the manager. The list read then converts the cursor through arrayFromCursor and
 * intoModel, which copy only the id and name columns. Every delete and query here filters on
 * is_podcast = 1, so radio categories stored alongside are not affected.
 */
package allradio.utility.database.crud;

import allradio.podcast.models.category.Category;
import allradio.utility.database.utils.AllRadioDatabaseManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

public class PodcastCategoryCRUD {

    /**
     * Deletes database items
     */
    private static Cursor deleteAllRecordsPodcast() {
        AllRadioDatabaseManager.manager(null).open();

        try{
            AllRadioDatabaseManager.manager(null).delete("Category", "is_podcast = 1");
        } catch (Exception c) {
            c.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        return null;
    }

    /**
     * Follows the same contract as the radio version: the old rows are cleared only for a
     * non-empty list. The result is DONE only when the last replace call returned a row id other
     * than -1.
     */
    public static String insertElseUpdatePodcast(Context context, List<Category> list) {
        if (list != null && list.size() > 0) {
            deleteAllRecordsPodcast();
        }

        AllRadioDatabaseManager.manager(null).open();

        long returnId = -1;

        try {

            for (Category entry : list) {

                ContentValues initialValues = new ContentValues();

                // _id holds the id as given, and id holds its lowercase copy. intoModel later
                // reads the lowercase id column, not _id.
                initialValues.put("_id", entry.getId());
                initialValues.put("id", entry.getId() != null ? entry.getId().toLowerCase() : "");
                initialValues.put("refresh_date", "null");
                initialValues.put("name", entry.getName());
                initialValues.put("is_podcast", 1);


                returnId = AllRadioDatabaseManager.manager(null).replace("Category", initialValues);
            }

        } catch (Exception mException) {
            mException.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        String msg;
        if (returnId != -1) {
            msg = "DONE";
        } else {
            msg = "FAILED";
        }

        return msg;
    }

    /**
     * Return a list of the podcast categories.
     */
    public static List<Category> getAllCategoriesPodcast() {
        Cursor cursor = null;

        try {

            AllRadioDatabaseManager.manager(null).open();

            cursor = AllRadioDatabaseManager.manager(null).executeQuery(
                    "SELECT * FROM Category WHERE is_podcast = 1"  +
                           " ORDER BY Name COLLATE NOCASE ASC " +" ;");
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        return Arrays.asList(arrayFromCursor(cursor));
    }

    /**
     * Sizes the array from getCount and fills one slot per row, stopping early when moveToNext
     * reports no further row. The cursor is closed here, so callers must not use it afterwards. A
     * null cursor gives an empty array.
     */
    public static Category[] arrayFromCursor(Cursor c) {

        if (c == null) {
            return new Category[0];
        }

        Category[] items = new Category[c.getCount()];
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            items[i] = intoModel(c);
            if (!c.moveToNext()) {
                break;
            }
        }

        c.close();
        return items;
    }

    /**
     * Only the id and name columns are copied, and both must be present in the cursor.
     */
    private static Category intoModel(Cursor c) {
        Category category = new Category();
        category.setId(c.getString(c.getColumnIndex("id")));
        category.setName(c.getString(c.getColumnIndex("name")));

        return category;
    }

    /**
     * Get category name for the id provided .
     * @param catId is the id of the category
     */
    public static String getCategoryNamePodcast(String catId) {

        AllRadioDatabaseManager.manager(null).open();
        Cursor cursor = null;

        try {
            // Matches _id exactly and only among podcast rows, with quotes doubled as in the other
            // lookups.
            cursor = AllRadioDatabaseManager.manager(null).executeQuery(
                    "SELECT name" +
                            " FROM Category WHERE _id = '" + String.valueOf(catId).replace("'", "''") + "'" +
                            " AND is_podcast = 1");
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        // Returns an empty string when no podcast category has that _id.
        String name = cursor.getCount() > 0 ? cursor.getString(cursor.getColumnIndex("name")) : "";
        cursor.close();
        return name;
    }
}
