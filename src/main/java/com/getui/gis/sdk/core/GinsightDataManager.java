/*
 * Builds one process-wide manager that gathers device and app details into a RuntimeInfo, keeps
 * SDK state in preferences and a local store, and resolves a lasting device ID. getInstance
 * creates the manager under a class lock and runs init, which must set up the preference and local
 * stores before initRuntime and initDynamicConfig read from them. Most setters write to the local
 * store first and copy the value into memory only when that write succeeds. The device ID is kept
 * both in preferences and in an encoded file at the cache path, and a missing or differing copy is
 * rewritten from the other.
 */
package com.getui.gis.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.getui.gis.sdk.model.RuntimeInfo;
import com.getui.gis.sdk.model.ConfigVersion;
import com.getui.gis.sdk.model.DynamicConfig;
import com.getui.gis.sdk.storage.db.LocalStore;
import com.getui.gis.sdk.storage.SdkPreferences;
import com.getui.gis.sdk.util.AdIdFetcher;
import com.getui.gis.sdk.util.ByteCodec;
import com.getui.gis.sdk.util.FileUtils;
import com.getui.gis.sdk.util.LogUtil;
import com.getui.gis.sdk.util.PackageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 数据管理类，负责运行时信息、本地存储及设备ID的管理
 */
public class GinsightDataManager {

  /**
   * Volatile so the double-checked locking in getInstance and destroy sees a fully built manager.
   */
  private static volatile GinsightDataManager instance;

  /**
   * 存放运行时信息，如 IMEI、IMSI、机型、版本号等
   */
  RuntimeInfo runtimeInfo;

  /**
   * 动态配置
   */
  private DynamicConfig dynamicConfig;

  /**
   * 设备ID
   */
  private String deviceId;

  /**
   * 本地存储
   */
  private LocalStore localStore;

  /**
   * Package-visible so ConfigUpdateListener can write the advertising ID into it directly.
   */
  SdkPreferences prefStore;

  private GinsightDataManager() {

  }

  /**
   * 获取GinsightDataManager实例
   * 
   * @param context
   * @return GinsightDataManager
   */
  public static GinsightDataManager getInstance(Context context) {
    if (instance == null) {
      synchronized (GinsightDataManager.class) {
        if (instance == null) {
          // The instance is assigned only after init returns; init logs and swallows its own
          // errors, so a failed init still yields an instance whose fields may be null.
          GinsightDataManager manager = new GinsightDataManager();
          manager.init(context);
          instance = manager;
        }
      }
    }
    return instance;
  }

  private void initLocalStore(Context context) {
    localStore = LocalStore.getInstance(context);
  }

  private void initPrefStore(Context context) {
    prefStore = SdkPreferences.create(context);
  }

  /**
   * Writes the ID to the cache-path file as UTF-8 bytes encoded by ByteCodec, creating the file if
   * absent; nothing is written when the write lock cannot be taken, and errors are logged rather
   * than thrown.
   */
  private void saveDeviceId(String deviceId) {
    FileOutputStream fos = null;
    ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    ReentrantReadWriteLock.WriteLock wl = rwl.writeLock();
    try {
      if (wl.tryLock()) {
        File file = new File(SdkGlobals.getCacheDbPath());
        if ((file.exists() || (file.createNewFile()))) {
          // The stream is opened without append mode, so any earlier content of the file is
          // replaced.
          fos = new FileOutputStream(SdkGlobals.getCacheDbPath());
          fos.write(ByteCodec.encode(deviceId.getBytes("utf-8")));
        }
      }
    } catch (Throwable e) {
      LogUtil.logException(e);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception e) {
          LogUtil.logException(e);
        }
      }
      wl.unlock();
    }
  }

  /**
   * Fills a new RuntimeInfo step by step, wrapping each lookup that may fail so one missing
   * service or permission does not stop the rest; the object is assigned to runtimeInfo only at
   * the end, so an error reaching the outer catch leaves runtimeInfo unassigned.
   */
  private void initRuntime(Context context) {
    try {
      RuntimeInfo ri = new RuntimeInfo();

      // 创建扩展目录判断是否存在若不存在则创建
      String filePath = context.getFilesDir().getPath() + File.separator + "libs";

      File fileEx = new File(filePath);
      if (!fileEx.exists()) {
        boolean isDirExtra = fileEx.mkdir();
        LogUtil.debug("ginsight_DataManager", "" + isDirExtra);
      } else {
        LogUtil.debug("ginsight_DataManager", " extPath dir already exist : ");
      }
      ri.setExtPath(filePath);

      // 创建临时文件夹，用于存放临时文件
      String folder = Environment.getExternalStorageDirectory().getPath() + "/system/tmp/local";
      File tmpDir = new File(folder);
      // The temp path is set only when the directory already exists or was just created; otherwise
      // it stays unset.
      if (tmpDir.exists() || tmpDir.mkdirs()) {
        ri.setTmpPath(tmpDir.getAbsolutePath());
      }

      TelephonyManager tel = null;
      try {
        tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      } catch (Exception e) {
        LogUtil.logException(e);
      }
      if (tel != null) {
        try {
          // 设置IMEI
          ri.setImei(tel.getDeviceId());

        } catch (Exception e) {
          LogUtil.logException(e);
        }

        try {
          // 设置IMSI
          ri.setImsi(tel.getSubscriberId());

        } catch (Exception e) {
          LogUtil.logException(e);
        }
      }

      // The device code comes from the local store first; only when that is empty is it read
      // through PackageUtils and cached, so later starts reuse the stored value.
      String imei= localStore.getDeviceCode();
      if(TextUtils.isEmpty(imei)){
        imei = PackageUtils.readDeviceCode(context);
        if (!TextUtils.isEmpty(imei)) {
          localStore.saveDeviceCode(imei);
        }
      }
      ri.setDeviceCode(imei);

      // 设置MODEL
      ri.setModel(Build.MODEL);

      // When package info cannot be read, versionCode keeps RuntimeInfo's default.
      PackageInfo pInfo = getPackageInfo(context);
      if (pInfo != null) {
        ri.setVersionCode(pInfo.versionCode);
      }

      // 设置APPKEY
      String appKey = SdkGlobals.resolveSdkKey(context);
      
      if (!TextUtils.isEmpty(appKey)) {
        ri.setAppKey(appKey);
      }


      // 设置android id
      try {
        String androidID = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        ri.setAndroidId(androidID);
      } catch (Exception e) {
        LogUtil.logException(e);
      }

      ri.setLastSyncTime(localStore.getLastSyncTime());
      ri.setLastUpdateTime(localStore.getLastUpdateTime());

      // ---------------广告ID
      String adId = prefStore.getAdvertisingId();
      // With no stored advertising ID, a fetch is started with ConfigUpdateListener as the
      // callback and this run leaves the field unset; the listener fills it in when the fetch
      // reports success.
      if (TextUtils.isEmpty(adId)) {
        try {
          AdIdFetcher.fetch(context, new ConfigUpdateListener(this));
        } catch (Exception e) {
          LogUtil.logException(e);
        }
      } else {
        ri.setAdvertisingId(adId);
      }

      this.runtimeInfo = ri;

    } catch (Throwable e) {
      LogUtil.error("ginsight_DataManager", " initRuntime error : " + e.toString());
    }

  }



  /**
   * Returns null when the package manager lookup throws, so callers must check before reading
   * fields.
   */
  private PackageInfo getPackageInfo(Context context) {
    PackageInfo pInfo = null;

    try {
      PackageManager pm = context.getPackageManager();
      pInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

    } catch (Exception e) {
      LogUtil.logException(e);
    }
    return pInfo;
  }

  /**
   * Order matters: sdkId is hashed from the package name first, initRuntime reads both stores, and
   * initDynamicConfig calls getRuntimeInfo and setLastSyncTime, which need runtimeInfo.
   */
  private void init(Context context) {
    try {
      String name=context.getPackageName();
      SdkGlobals.sdkId = ByteCodec.hash(name);
      initPrefStore(context);
      initLocalStore(context);
      initRuntime(context);
      initDynamicConfig();

    } catch (Throwable e) {
      LogUtil.error("ginsight_DataManager", " DataManager init error : " + e.toString());
    }
  }

  /**
   * Closes the local store and drops the instance, so the next getInstance call builds and
   * initializes a fresh manager.
   */
  public static void destroy() {
    if (instance != null) {
      synchronized (GinsightDataManager.class) {
        if (instance != null) {
          instance.release();
          instance = null;
        }
      }
    }
  }

  /**
   * Loads the stored config and last SDK version, and resets SDK state whenever the stored version
   * is not exactly the current one.
   */
  private void initDynamicConfig() {
    try {
      this.dynamicConfig = new DynamicConfig();

      ConfigVersion configVersion = localStore.getConfigVersion();

      dynamicConfig.setConfigVersion(configVersion);

      // 读取之前写入的sdk版本号
      String lastSdkVersion = localStore.getLastSdkVersion();
      dynamicConfig.setLastSdkVersion(lastSdkVersion);
      
      LogUtil.debug("ginsight_DataManager",
          "read lastSdkVersion : " + lastSdkVersion + " from db,current version : GI-1.5.0");
      LogUtil.record("ginsight_DataManager",
          "read lastSdkVersion : " + lastSdkVersion + " from db,current version : GI-1.5.0");
      // For example, a stored "GI-1.4.0" or an empty value takes this branch: the old config is
      // cleared and removed from memory and the store, the current version is recorded, the sync
      // time is reset and the dynamic config tag is overwritten; an equal "GI-1.5.0" skips all of
      // it.
      if (TextUtils.isEmpty(lastSdkVersion) || !lastSdkVersion.equals("GI-1.5.0")) {
        if (configVersion != null) {
          configVersion.clear(new ConfigReleaseCallback(this));
          dynamicConfig.setConfigVersion((ConfigVersion) null);
          localStore.deleteConfigVersion();
        }else{
          // Without a stored config, the files in the extension directory set up by initRuntime
          // are deleted instead.
          FileUtils.deleteFiles(getRuntimeInfo().getExtPath());
        }
        localStore.saveLastSdkVersion("GI-1.5.0");
        // 写入当前sdk版本号
        dynamicConfig.setLastSdkVersion("GI-1.5.0");

        // 更新时间设置为0
        setLastSyncTime(0);

        // 清空动态配置标记
        isValidDeviceId("");
      }

    } catch (Throwable e) {
      LogUtil.error("ginsight_DataManager", "initDymaicConfig error : " + e.toString());
      LogUtil.record("ginsight_DataManager", "initDymaicConfig error : " + e.toString());
    }

  }

  /**
   * release local store object
   */
  private void release() {
    try {
      localStore.close();
      instance = null;
    } catch (Throwable e) {
      LogUtil.log(e.toString());
    }
  }

  /**
   * Reads the whole file in 1 KB chunks, decodes it with ByteCodec and builds a UTF-8 string;
   * returns null when the file is missing or reading fails.
   */
  private String readDeviceIdFile() {
    File file = new File(SdkGlobals.getCacheDbPath());
    String deviceId = null;
    if (file.exists()) {
      FileInputStream fis = null;
      ByteArrayOutputStream bos = null;
      byte[] arr = new byte[1024];
      int temp = 0;
      try {
        fis = new FileInputStream(SdkGlobals.getCacheDbPath());
        bos = new ByteArrayOutputStream();
        while ((temp = fis.read(arr)) != -1) {
          bos.write(arr, 0, temp);
        }
        byte[] data = bos.toByteArray();
        deviceId = new String(ByteCodec.decode(data), "utf-8");
      } catch (Exception e) {
        LogUtil.logException(e);
      } finally {
        if (fis != null) {
          try {
            fis.close();
          } catch (Exception e) {
            LogUtil.logException(e);
          }
        }
        if (bos != null) {
          try {
            bos.close();
          } catch (Exception e) {
            LogUtil.logException(e);
          }
        }
      }
    } else {
      LogUtil.log("getGicIdFromNewFile file is not exit");
    }
    LogUtil.log("getGicIdFromNewFile deiceId is " + deviceId);
    return deviceId;
  }

  public long getLastSyncTime() {
    return runtimeInfo.getLastSyncTime();
  }

  /**
   * Memory changes only when the store write succeeds; on failure or error the old value stays and
   * the error is only logged.
   */
  public void setLastSyncTime(final long lastSyncTime) {
    try {
      boolean success = localStore.saveLastSyncTime(lastSyncTime);
      if (success) {
        this.runtimeInfo.setLastSyncTime(lastSyncTime);
      }
    } catch (Throwable e) {
      LogUtil.log(e.toString());
    }
  }

  /**
   * 设置当前sdk的版本
   * 
   * @param sdkVersion
   */
  public void setSdkVersion(final String sdkVersion) {
    try {
      boolean sucess = localStore.saveLastSdkVersion(sdkVersion);
      if (sucess) {
        dynamicConfig.setLastSdkVersion(sdkVersion);
      }
    } catch (Throwable e) {
      LogUtil.log(e.toString());
    }
  }

  /**
   * The in-memory config is replaced before persisting, so it changes even when persistConfig
   * returns false.
   */
  public boolean saveConfig(ConfigVersion cv) {
    dynamicConfig.setConfigVersion(cv);
    return persistConfig(cv);
  }

  public long getLastUpdateTime() {
    return runtimeInfo.getLastUpdateTime();
  }

  /**
   * Unlike the other setters this has no catch, so exceptions from the local store reach the
   * caller.
   */
  public void setLastUpdateTime(final long lastUpdateTime) {
    if (localStore.saveLastUpdateTime(lastUpdateTime)) {
      runtimeInfo.setLastUpdateTime(lastUpdateTime);
    }
  }

  public boolean persistConfig(ConfigVersion cv) {
    return localStore.saveConfigVersion(cv);
  }



  /**
   * 设置动态配置标记，成功返回true
   */
  public boolean isValidDeviceId(String readedDeviceId) {
    // Returns whatever the preference write reports; the argument is stored as the dynamic config
    // tag.
    if (prefStore.setDynamicConfigTag(readedDeviceId)) {
      return true;
    }
    return false;
  }
  
  public String getAppKey(){
    return this.runtimeInfo.getAppKey();
  }

  /**
   * A null config is ignored and the previous one kept; this sets the runtime-info config read by
   * getStoredConfig, not the one returned by getDynamicConfig.
   */
  public void updateConfig(ConfigVersion config) {
    if (config != null) {
      this.runtimeInfo.setConfigVersion(config);
    }
  }

  public RuntimeInfo getRuntimeInfo() {
    return runtimeInfo;
  }

  public ConfigVersion getDynamicConfig() {
    return dynamicConfig.getConfigVersion();
  }

  public String getPersistedDeviceId() {
    return prefStore.getDynamicConfigTag();
  }

  /**
   * 获取运行时信息中的配置对象
   * 
   * @return
   */
  public ConfigVersion getStoredConfig() {
    return runtimeInfo.getConfigVersion();
  }

  /**
   * Resolves the ID once and caches it in the field: if both copies are empty, a hash of a random
   * UUID is created and written to both; if only one copy is present, it is copied to the other;
   * if both are present, the file value wins. For example, preferences "a1" and file "b2" give
   * "b2" and rewrite the preferences.
   */
  public String getDeviceId() {
    try {
      if (TextUtils.isEmpty(deviceId)) {
          
        String deviceIdFromPref = prefStore.getGicid();
        String deviceIdFromFile = readDeviceIdFile();
        if (TextUtils.isEmpty(deviceIdFromPref) && TextUtils.isEmpty(deviceIdFromFile)) {
          deviceId = ByteCodec.hash(UUID.randomUUID().toString());
          prefStore.setGicid(deviceId);
          saveDeviceId(deviceId);
        } else {
          if (TextUtils.isEmpty(deviceIdFromPref) && !TextUtils.isEmpty(deviceIdFromFile)) {
            deviceId = deviceIdFromFile;
            prefStore.setGicid(deviceId);

          } else if (!TextUtils.isEmpty(deviceIdFromPref) && TextUtils.isEmpty(deviceIdFromFile)) {
            deviceId = deviceIdFromPref;
            saveDeviceId(deviceId);
          } else {
            // The comparison ignores case, so "AB" and "ab" count as equal and nothing is
            // rewritten; the file value is used.
            if (deviceIdFromPref.equalsIgnoreCase(deviceIdFromFile)) {
              deviceId = deviceIdFromFile;
            } else {
              deviceId = deviceIdFromFile;
              prefStore.setGicid(deviceId);
            }
          }
        }
      }
      return deviceId;
    } catch (Throwable e) {
      LogUtil.logException(e);
      return null;
    }

  }

  /**
   * Hashes the resolved device ID with ByteCodec and returns null when anything in that path
   * throws.
   */
  public String getHashedDeviceId() {
    try {
      return ByteCodec.hash(getDeviceId());
    } catch (Throwable e) {
      LogUtil.logException(e);
      return null;
    }

  }

}
