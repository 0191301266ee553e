package com.getui.gis.sdk.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.gis.sdk.model.ConfigVersion;

/**
 * The SDK's database: one table of named values (the device code, the sync and update times, the
 * configuration and the SDK version that wrote it). Each save answers whether it was written.
 */
public class LocalStore extends SQLiteOpenHelper {
    private static LocalStore instance;

    private LocalStore(Context context) {
        super(context, "ginsight.db", null, 1);
    }

    public static synchronized LocalStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String get(String key) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT v FROM kv WHERE k = ?", new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private boolean put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", value);
        return getWritableDatabase().insertWithOnConflict("kv", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private long getLong(String key) {
        try {
            return Long.parseLong(get(key));
        } catch (Exception e) {
            return 0;
        }
    }

    public String getDeviceCode() {
        return get("device_code");
    }

    public boolean saveDeviceCode(String code) {
        return put("device_code", code);
    }

    public long getLastSyncTime() {
        return getLong("last_sync_time");
    }

    public boolean saveLastSyncTime(long time) {
        return put("last_sync_time", String.valueOf(time));
    }

    public long getLastUpdateTime() {
        return getLong("last_update_time");
    }

    public boolean saveLastUpdateTime(long time) {
        return put("last_update_time", String.valueOf(time));
    }

    public ConfigVersion getConfigVersion() {
        String json = get("config_version");
        return json == null ? null : ConfigVersion.fromJson(json);
    }

    public boolean saveConfigVersion(ConfigVersion config) {
        return put("config_version", config.toJson());
    }

    public void deleteConfigVersion() {
        getWritableDatabase().delete("kv", "k = ?", new String[]{"config_version"});
    }

    public String getLastSdkVersion() {
        return get("last_sdk_version");
    }

    public boolean saveLastSdkVersion(String version) {
        return put("last_sdk_version", version);
    }
}
