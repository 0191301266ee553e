/*
 * Keeps a small SQLite queue of share requests to retry later, one row per uid, url, payload and
 * time. getInstance must be called first: it creates the single DAO and its helper on the
 * application context, and opens a writable database that the add, query and remove methods all
 * share through static fields. Rows are read back per uid as maps keyed by column name and removed
 * one at a time by id. close releases the database and helper and clears the instance, so the next
 * getInstance builds both again.
 */
package cn.ralvitor.ecalendar.sign;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享延时重试数据库
 *
 */

public class ShareDelayDao {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "share_delay.db";
    private static ShareDelayDao instance;
    private static DbHelper dbHelper;
    private static SQLiteDatabase database;
    private Context context;

    private ShareDelayDao(Context ctx) {
        this.context = ctx;

        dbHelper = new DbHelper(context);
    }

    /**
     * open operation
     *
     * @throws SQLException
     */
    public static ShareDelayDao getInstance(Context context) throws SQLException {
        // An existing instance reuses its helper and only reopens the database if none is held. On
        // the first call the constructor builds the helper before getWritableDatabase, which runs
        // onCreate to create the table when the file is new.
        if (instance != null) {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
        } else {
            // The application context is kept so the long-lived singleton holds no activity.
            instance = new ShareDelayDao(context.getApplicationContext());
            database = dbHelper.getWritableDatabase();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * close operation
     */
    public void close() {
        database.close();
        dbHelper.close();
        instance = null;
    }

    /**
     * 添加新的延迟数据
     */
    public boolean addDelayed(String uid, String url, String data, long date) {
        ContentValues values = new ContentValues();
        values.put(ShareDelayColumns.COLUMN_UID, uid);
        values.put(ShareDelayColumns.COLUMN_URL, url);
        values.put(ShareDelayColumns.COLUMN_DATA, data);
        values.put(ShareDelayColumns.COLUMN_DATE, date);
        // insert returns -1 when the row is rejected, for example when a NOT NULL column gets a
        // null value, so the result is true only for a stored row.
        return database.insert(ShareDelayColumns.TABLE_NAME, null, values) != -1;
    }

    /**
     * 查询延迟数据
     */
    public ArrayList<HashMap<String, Object>> queryDelayed(String uid, long date) {
        // Returns null rather than an empty list when the uid has no rows. Each map holds id as an
        // Integer and the other four columns as Strings, including date.
        Cursor cursor = database.query(ShareDelayColumns.TABLE_NAME, ShareDelayColumns.ALL_COLUMNS,
                ShareDelayColumns.COLUMN_UID + " = ? ", new String[]{uid}, null, null, null);
        ArrayList<HashMap<String, Object>> list = null;
        if (cursor != null && cursor.getCount() > 0) {
            list = new ArrayList<>();
            while (cursor.moveToNext()){
                HashMap<String, Object> data = new HashMap<>();
                data.put(ShareDelayColumns.COLUMN_ID, cursor.getInt(cursor.getColumnIndex(ShareDelayColumns.COLUMN_ID)));
                data.put(ShareDelayColumns.COLUMN_UID, cursor.getString(cursor.getColumnIndex(ShareDelayColumns.COLUMN_UID)));
                data.put(ShareDelayColumns.COLUMN_URL, cursor.getString(cursor.getColumnIndex(ShareDelayColumns.COLUMN_URL)));
                data.put(ShareDelayColumns.COLUMN_DATA, cursor.getString(cursor.getColumnIndex(ShareDelayColumns.COLUMN_DATA)));
                data.put(ShareDelayColumns.COLUMN_DATE, cursor.getString(cursor.getColumnIndex(ShareDelayColumns.COLUMN_DATE)));

                list.add(data);
            }
        }
        if (cursor != null){
            // The cursor is closed on both paths once its rows have been copied into maps.
            cursor.close();
        }
        return list;
    }

    /**
     * 移除延迟数据
     */
    public void removeDelayed(String id) {
        // The text argument is compared with the INTEGER id column under SQLite's numeric
        // affinity, so "5" deletes the row whose id is 5.
        database.delete(ShareDelayColumns.TABLE_NAME, ShareDelayColumns.COLUMN_ID + " = ? ", new String[]{id});
    }

    private class DbHelper  extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(ShareDelayColumns.CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Recreates the table by running the same CREATE statement; with DB_VERSION at 1 this
            // path is not reached.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    static class ShareDelayColumns {

        public static final String TABLE_NAME = "ShareDelayed";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_DATA = "data";
        public static final String COLUMN_DATE = "date";
        public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_UID, COLUMN_URL, COLUMN_DATA, COLUMN_DATE };
        /**
         * The date column is declared LONG, which SQLite gives NUMERIC affinity, so millisecond
         * times are stored as integers.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE ShareDelayed(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uid TEXT NOT NULL, url TEXT NOT NULL," +
                "data TEXT NOT NULL, date LONG NOT NULL );";
    }
}
