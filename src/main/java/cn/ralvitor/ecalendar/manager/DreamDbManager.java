package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ralvitor.ecalendar.common.AppConstants;

import java.io.File;

/**
 * 解梦本地数据库管理类，加载 etouch_dream.db
 */
public class DreamDbManager {

    public final static int DREAM_TYPE_11 = 11;
    public final static int DREAM_TYPE_12 = 12;

    private static SQLiteDatabase database;
    private static DreamDbManager instance;

    /** 数据库文件是否存在 */
    public static boolean dbFileExists() {
        return new File(AppConstants.DREAM_DIR + "etouch_dream.db").exists();
    }

    public synchronized static DreamDbManager getInstance(Context context) {
        boolean isOpen = database != null && database.isOpen();
        if (instance == null || database == null || !isOpen) {
            instance = new DreamDbManager(context.getApplicationContext());
        }
        return instance;
    }

    private DreamDbManager(Context context) {
        if (new File(AppConstants.DREAM_DIR + "etouch_dream.db").exists()) {
            try {
                database = SQLiteDatabase.openDatabase(AppConstants.DREAM_DIR + "etouch_dream.db", null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                database = null;
            }
        } else {
            database = null;
        }
    }

    public void close() {
        try {
            if (database != null)
                database.close();
            database = null;
            instance = null;
        } catch (Exception e) {

        }
    }

    /** 查询父分类 */
    public Cursor queryRootDreams() {
        if (database != null) {
            return database.query(DreamTable.TABLE_NAME, DreamTable.COLUMNS, DreamTable.COLUMN_PARENT_ID + "=?", new String[] { "0" }, null, null, null);
        } else {
            return null;
        }
    }

    /** 根据父分类ID查询 子分类 */
    public Cursor queryByParentId(int parentId) {
        if (database != null) {
            return database.query(DreamTable.TABLE_NAME, DreamTable.COLUMNS, DreamTable.COLUMN_PARENT_ID + "=?", new String[] { parentId + "" }, null, null, null);
        } else {
            return null;
        }
    }

    /** 根据分类查询 */
    public Cursor queryByCategory(int category) {
        if (database != null) {
            return database.query(DreamTable.TABLE_NAME, DreamTable.COLUMNS, "", new String[] { category + "" }, null, null,
                    null);
        } else {
            return null;
        }
    }

    public Cursor queryByName(String search) {
        if (database != null) {
            return database.query(DreamTable.TABLE_NAME, DreamTable.COLUMNS, DreamTable.COLUMN_NAME + " like ? and " + DreamTable.COLUMN_PARENT_ID + " != ?", new String[] { search, "0" }, null, null, null);
        } else {
            return null;
        }

    }

    /** 解梦表 */
    private static class DreamTable {
        public static final String TABLE_NAME = "dream";

        public static final String EMPTY_VALUE = "";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PARENT_ID = "parentId";
        public static final String COLUMN_DESC = "desc";
        
        public static final String[] COLUMNS = { EMPTY_VALUE, COLUMN_NAME, COLUMN_PARENT_ID, COLUMN_DESC };
    }

}
