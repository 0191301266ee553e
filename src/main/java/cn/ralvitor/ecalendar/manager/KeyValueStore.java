package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept under numeric keys, in two separate spaces chosen by the flag (so a value written
 * with one flag is not found with the other).
 */
public class KeyValueStore {

  private static KeyValueStore instance;
  private final SharedPreferences preferences;

  private KeyValueStore(Context context) {
    preferences = context.getApplicationContext().getSharedPreferences("key_value_store", Context.MODE_PRIVATE);
  }

  public static synchronized KeyValueStore getInstance(Context context) {
    if (instance == null) {
      instance = new KeyValueStore(context);
    }
    return instance;
  }

  private static String name(int key, boolean account) {
    return (account ? "a" : "p") + key;
  }

  /** The value, or null when none was stored. */
  public String getValue(int key, boolean account) {
    return preferences.getString(name(key, account), null);
  }

  public void putValue(int key, String value, boolean account) {
    preferences.edit().putString(name(key, account), value).apply();
  }
}
