package allradio.utility.database.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Singleton. The database handle and helper are static and shared by every caller.
 */
public class
AllRadioDatabaseManager {

    // Database Name and Version
    private static final String DATABASE_NAME = "BLUMEDIALABS";
    /**
     * Raising this needs a matching branch in onUpgrade.
     */
    private static final int DATABASE_VERSION = 2;
    private static AllRadioDatabaseManager databaseManager = null;
    /* Database instance variable used by open and close and
        executeQuery functionality*/
    private static SQLiteDatabase db;
    /*Database read and write instance variable*/
    private static DatabaseHelper dbReaderWriter;
    /* Number of open() calls not yet matched by close() */
    private int mOpenCounter;

    /**
     * Method should be used to get an instance of the DatabaseManager
     *
     * @return databaseManager
     */
    public static synchronized AllRadioDatabaseManager manager(Context context) {
        // Only a call with a non-null Context creates the instance. manager(null) before that
        // returns null.
        if (databaseManager == null && context != null) {
            databaseManager = new AllRadioDatabaseManager(context);
        }
        return databaseManager;
    }

    public AllRadioDatabaseManager(Context context) {
        // Replaces the shared static helper used by every instance.
        dbReaderWriter = new DatabaseHelper(context);
    }

    public synchronized void open() throws SQLException {
        // Calls nest. The database opens on the first open() and closes only when close() brings
        // the counter back to zero. For example, open, open, close leaves it open.
        mOpenCounter += 1;

        if (mOpenCounter == 1) {
            // Opening new database
            if (dbReaderWriter != null) {
                db = dbReaderWriter.getWritableDatabase();
            }
        }
    }

    public synchronized void close() throws SQLException {
        mOpenCounter -= 1;

        if (mOpenCounter == 0) {
            // Closing database
            db.close();

        }
    }

    /**
     * Method used to insert data in to database
     *
     * @param table
     * @param cv
     * @return insertID
     */
    public static long insert(String table, ContentValues cv, String nullColumnHack) {
        // Throws SQLException on a constraint failure instead of returning -1.
        return db.insertOrThrow(table, nullColumnHack, cv);
    }

    /**
     * Method used to update database, ignoring conflicting rows
     *
     * @param table
     * @param cv
     * @param whereClause
     * @return count
     */
    public static int update(String table, ContentValues cv, String whereClause) {
        // Rows that would break a constraint are skipped and are not counted.
        return db.updateWithOnConflict(table, cv, whereClause, null, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Method used to insert or replace a row
     *
     * @param table
     * @param cv
     * @return row id
     */
    public static long replace(String table, ContentValues cv) {
        // A row with the same primary key is deleted before the new one is inserted. Returns -1 on
        // error.
        return db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Method used to execute select queries
     *
     * @param query
     * @return results
     */
    public static Cursor executeQuery(String query) {
        // Like the other static methods, this needs db to be open.
        return db.rawQuery(query, null);
    }

    /**
     * Method to delete rows from database
     *
     * @param table
     * @param whereClause
     * @return number of deleted rows
     */
    public static int delete(String table, String whereClause) {
        return db.delete(table, whereClause, null);
    }

    /**
     * Method used to start a transaction: other threads see none of its changes until it ends
     */
    public static void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Method used to end the transaction, keeping every change made since beginTransaction when
     * successful, else undoing them
     */
    public static void endTransaction(boolean successful) {
        if (successful) db.setTransactionSuccessful();
        db.endTransaction();
    }

    /*Database helper  class for creating and upgrading the database*/
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Errors are logged, not rethrown.
            try {
                db.execSQL(DatabaseDDLUtility.CREATE_CATEGORY_TABLE);
                db.execSQL(DatabaseDDLUtility.CREATE_STATION_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the step from version 1 exists. These columns must match what the CREATE
            // statements already hold for fresh installs.
            if (oldVersion == 1) {
                db.execSQL(" ALTER TABLE Category ADD COLUMN is_podcast Integer");
                db.execSQL(" ALTER TABLE Station ADD COLUMN is_podcast Integer");
                db.execSQL(" ALTER TABLE Station ADD COLUMN PUB Varchar");
                db.execSQL(" ALTER TABLE Station ADD COLUMN GOOGLE Varchar");
                db.execSQL(" ALTER TABLE Station ADD COLUMN loc Varchar");
                db.execSQL(" ALTER TABLE Station ADD COLUMN country_culture Varchar");
                db.execSQL(" ALTER TABLE Station ADD COLUMN genre_category Varchar");
            }
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            // Write-ahead logging lets reads run while a write is in progress.
            db.enableWriteAheadLogging();
        }
    }


}
