/*
 * Holds a process-wide singleton for the SQLite file ECSettingsV2.db, which lives under
 * AppConstants.ROOT_DIR on external storage. getInstance creates the manager, and its constructor
 * opens a writable database through SettingsDbHelper. recordVersion writes to the use_history
 * table. release closes the database and drops the singleton, so the next getInstance reopens it.
 * getInstance returns null while storage is unmounted, so callers must null-check.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ralvitor.ecalendar.common.AppConstants;

import java.io.File;

public class SettingsDbManager {

    private static final String DB_NAME = "ECSettingsV2.db";

    static class UseHistoryTable {
        public static final String TABLE_NAME = "use_history";
        public static final String COL_ID = "id";
        public static final String COL_VERSION_NAME = "version_name";
        public static final String COL_VERSION_CODE = "version_code";
        public static final String COL_DATE = "date";

        /**
         * recordVersion passes the version code as a String. SQLite's integer column affinity
         * stores numeric text as an integer.
         */
        public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME
                + "(" + COL_ID + " integer primary key autoincrement" +
                ", " + COL_VERSION_NAME + " text not null " +
                ", " + COL_VERSION_CODE + " integer" +
                "," + COL_DATE + " long not null " +
                ");";

        public static final String[] ALL_COLUMNS = new String[]{COL_ID, COL_VERSION_NAME, COL_VERSION_CODE, COL_DATE};
    }

    static class MyDayCoverTable {
        public static final String CREATE_TABLE_SQL = "create table if not exists myday_cover" +
                "(id integer primary key autoincrement" +
                ", partid long " +
                ",start long" +
                ",end long" +
                ",image text" +
                ",text text" +
                ",url text" +
                ",time long" +
                ",data text" +
                ",isalwaysshow INTEGER DEFAULT 1" +
                ");";
    }

    /**
     * Any version increase runs onUpgrade, which only calls onCreate. Because of "if not exists",
     * tables that already exist keep their old columns and only missing tables are added.
     */
    private static final int DB_VERSION = 7;

    public static SettingsDbManager instance;
    private SettingsDbHelper dbHelper = null;
    private Context context;

    /**
     * If the database file has been deleted, the cached instance is discarded and a new one is
     * built, so the helper recreates the file.
     */
    public static SettingsDbManager getInstance(Context context) {

        if (!ImageFileUtils.isSdCardMounted()) {
            return null;
        }

        File file = new File(AppConstants.ROOT_DIR + DB_NAME);
        if (!file.exists()) {
            instance = null;
        }

        if (instance == null) {
            instance = new SettingsDbManager(context);
        }
        return instance;
    }

    private SQLiteDatabase database;

    /**
     * If the database cannot be opened, database stays null and recordVersion silently does
     * nothing.
     */
    private SettingsDbManager(Context context) {
        this.context = context;
        if (dbHelper == null) {
            dbHelper = new SettingsDbHelper(this.context);
        }
        if (database == null) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                database = null;
            }
        }
    }

    public void close() {
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

    /**
     * Sets instance back to null after closing, so a later getInstance builds a fresh manager
     * instead of one whose database is null.
     */
    public static void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    private class SettingsDbHelper extends SQLiteOpenHelper {

        SettingsDbHelper(Context context) {
            super(context, AppConstants.ROOT_DIR + DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(UseHistoryTable.CREATE_TABLE_SQL);
            db.execSQL(MyDayCoverTable.CREATE_TABLE_SQL);
        }


        /**
         * Overriding with an empty body replaces SQLiteOpenHelper's default, which throws on a
         * downgrade. An older build opening a newer file therefore keeps the existing data.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {

        }


        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            onCreate(db);
        }
    }

    /**
     * Upserts on the version code. It first updates the name and date of every row with that code,
     * and inserts only when no row matched. For example, the first launch at code "120" inserts a
     * row, and later launches refresh its date.
     */
    public void recordVersion(String versionName, String versionCode) {
        if (database == null || (database != null && !database.isOpen())) {
            return;
        } else {
            ContentValues cv = new ContentValues();
            cv.put(UseHistoryTable.COL_VERSION_NAME, versionName);
            cv.put(UseHistoryTable.COL_VERSION_CODE, versionCode);
            cv.put(UseHistoryTable.COL_DATE, System.currentTimeMillis());

            int r = database.update(UseHistoryTable.TABLE_NAME, cv, UseHistoryTable.COL_VERSION_CODE + "=?", new String[]{versionCode + ""});
            if (r < 1) {
                database.insert(UseHistoryTable.TABLE_NAME, null, cv);
            }
        }
    }
}
