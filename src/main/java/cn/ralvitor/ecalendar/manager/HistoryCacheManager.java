package cn.ralvitor.ecalendar.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryCacheManager {

    private static final String DB_NAME = "history_cache.db";
    private static final int DB_VERSION = 4;
    private Context context;
    private static HistoryDbHelper dbHelper;
    private static SQLiteDatabase database;
    private static HistoryCacheManager instance;

    private HistoryCacheManager(Context ctx) {
        this.context = ctx;
        dbHelper = new HistoryDbHelper(context);
    }

    public static HistoryCacheManager getInstance(Context ctx) throws SQLException {
        if (instance == null) {
            instance = new HistoryCacheManager(ctx.getApplicationContext());
            database = dbHelper.getWritableDatabase();
        } else if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        database.close();
        dbHelper.close();
        instance = null;
    }

    public void saveHistory(String idKey, String content, long date) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(HistoryCacheTable.COLUMN_ID_KEY, idKey);
            cv.put(HistoryCacheTable.COLUMN_CONTENT, content);
            cv.put(HistoryCacheTable.COLUMN_DATE, date);
            int updateCount = database.update(HistoryCacheTable.TABLE_NAME, cv, HistoryCacheTable.COLUMN_ID_KEY + " LIKE ? ", new String[] { idKey });
            if (updateCount <= 0) {
                database.insert(HistoryCacheTable.TABLE_NAME, null, cv);
            }
        } catch (Exception e) {

        }
    }

    public void saveCache(String idKey, String content, long date) {
        saveHistory(idKey, content, date);
    }

    public synchronized Cursor queryHistory(String idKey) {
        String selection = HistoryCacheTable.COLUMN_ID_KEY + " LIKE ? ";
        return database.query(HistoryCacheTable.TABLE_NAME, HistoryCacheTable.COLUMNS, selection, new String[] { idKey }, null, null, null);
    }

    public void deleteHistory(String idKey) {
        database.delete(HistoryCacheTable.TABLE_NAME, HistoryCacheTable.COLUMN_ID_KEY + " LIKE ? ", new String[] { idKey });
    }

    public synchronized void saveCloseAd(String id, String type, long date) {
        ContentValues cv = new ContentValues();
        cv.put(CloseAdTable.COLUMN_ITEM_ID, id);
        cv.put(CloseAdTable.COLUMN_TYPE, type);
        cv.put(CloseAdTable.COLUMN_DATE, date);
        int updateCount = database.update(CloseAdTable.TABLE_NAME, cv, CloseAdTable.COLUMN_ITEM_ID + " LIKE ? ", new String[] { id });
        if (updateCount <= 0) {
            database.insert(CloseAdTable.TABLE_NAME, null, cv);
        }
    }

    public synchronized Cursor queryCloseAd(String id, String type) {
        String selection = CloseAdTable.COLUMN_ITEM_ID + " LIKE ? and " + CloseAdTable.COLUMN_TYPE + " LIKE ? ";
        return database.query(CloseAdTable.TABLE_NAME, CloseAdTable.COLUMNS, selection, new String[] { id, type }, null, null, null);
    }

    public void deleteCloseAd(String idKey, String type) {
        database.delete(CloseAdTable.TABLE_NAME, CloseAdTable.COLUMN_ITEM_ID + " LIKE ? and " + CloseAdTable.COLUMN_TYPE + " LIKE ? ", new String[] { idKey, type });
    }

    public void deleteExpiredCloseAd(long date, String type) {
        database.delete(CloseAdTable.TABLE_NAME, CloseAdTable.COLUMN_DATE + " < ? and " + CloseAdTable.COLUMN_TYPE + " LIKE ? ", new String[] { date + "", type });
    }

    private class HistoryDbHelper extends SQLiteOpenHelper {

        HistoryDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(HistoryCacheTable.CREATE_TABLE_SQL);
            db.execSQL(CloseAdTable.CREATE_TABLE_SQL);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

    }

    private static class HistoryCacheTable {

        public static final String TABLE_NAME = "historyCache";

        public static final String EMPTY_VALUE = "";

        public static final String COLUMN_ID_KEY = "IdKey";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_DATE = "date";

        public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ID_KEY + " TEXT NOT NULL, " + COLUMN_CONTENT + " TEXT NOT NULL," + COLUMN_DATE + " LONG NOT NULL );";

        // The first column is the table's own id; an empty name would not compile as SQL.
        public static final String[] COLUMNS = { "id", COLUMN_ID_KEY, COLUMN_CONTENT, COLUMN_DATE };
    }

    private static class CloseAdTable {

        public static final String TABLE_NAME = "closeAdCache";

        public static final String EMPTY_VALUE = "";

        public static final String COLUMN_ITEM_ID = "item_id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_DATE = "date";

        public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ITEM_ID + " TEXT NOT NULL, " + COLUMN_TYPE + " TEXT NOT NULL," + COLUMN_DATE + " LONG NOT NULL );";

        public static final String[] COLUMNS = { "id", COLUMN_ITEM_ID, COLUMN_TYPE, COLUMN_DATE };
    }

    public static class AdKeys {
        public static final String WEATHER_AD = "WeatherAd";
        public static final String HUANGLI_AD = "HuangliAd";
        public static final String MONTH_BOTTOM_AD = "MonthBottomAd";
        public static final String TIEZI_DETAIL_AD = "TieziDetailAd";
        public static final String NO_AD_KEY_1 = "";
        public static final String NO_AD_KEY_2 = "";
    }
}
