/*
 * Keeps the radio rows of the Category table, those with is_podcast = 0, in step with a downloaded
 * category list and reads them back. insertElseUpdateRadio deletes the existing radio rows and
 * writes the new list with replace calls. The readers return either a sorted cursor or a single
 * name. The write and name-lookup methods open and close the shared AllRadioDatabaseManager around
 * their work, while getAllCategoriesRadio queries without opening it.
 */
package allradio.utility.database.crud;

import allradio.utility.database.utils.AllRadioDatabaseManager;
import allradio.utility.models.CategoryModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

public class CategoryCRUD {

    /**
     * Deletes database items
     */
    private static Cursor deleteAllRecordsRadio() {
        AllRadioDatabaseManager.manager(null).open();

        try{
            AllRadioDatabaseManager.manager(null).delete("Category", "is_podcast = 0");
        } catch (Exception c) {
            c.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        return null;
    }

    /**
     * Old rows are deleted only when the list is non-empty, so an empty list leaves the stored
     * categories as they are. The result reflects only the last replace call: DONE when it gave a
     * row id other than -1, and FAILED when it returned -1 or no replace ran.
     */
    public static String insertElseUpdateRadio(Context context, List<CategoryModel> list) {
        if (list != null && list.size() > 0) {
            deleteAllRecordsRadio();
        }

        AllRadioDatabaseManager.manager(null).open();

        long returnId = -1;

        try {

            for (CategoryModel entry : list) {

                ContentValues initialValues = new ContentValues();

                initialValues.put("_id", entry.getId());
                // _id keeps the id as given, while id stores a lowercase copy, or an empty string
                // when the id is null. refresh_date receives the literal text "null", not SQL
                // NULL.
                initialValues.put("id", entry.getId() != null ? entry.getId().toLowerCase() : "");
                initialValues.put("refresh_date", "null");
                initialValues.put("name", entry.getName());
                initialValues.put("is_podcast", 0);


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
     * Return a Cursor listing the Category.
     */
    public static Cursor getAllCategoriesRadio() {
        Cursor cursor = null;

        try {
            cursor = AllRadioDatabaseManager.manager(null).executeQuery(
                        "SELECT * FROM Category WHERE is_podcast = 0 "  +
                        " ORDER BY Name COLLATE NOCASE ASC " +" ;");
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Get category name for the id provided .
     * @param catId is the id of the category
     */
    public static String getCategoryNameRadio(String catId) {

        AllRadioDatabaseManager.manager(null).open();
        Cursor cursor = null;

        try {
            // Single quotes are doubled, so rock'n becomes rock''n inside the SQL literal.
            // String.valueOf turns a null id into the text "null".
            cursor = AllRadioDatabaseManager.manager(null).executeQuery("SELECT name FROM Category WHERE _id = '" + String.valueOf(catId).replace("'", "''") + "'");
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AllRadioDatabaseManager.manager(null).close();
        }

        // An id that matches no row yields an empty string.
        String name = cursor.getCount() > 0 ? cursor.getString(cursor.getColumnIndex("name")) : "";
        cursor.close();
        return name;
    }
}
