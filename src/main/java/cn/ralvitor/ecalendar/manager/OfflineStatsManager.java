package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import jallalor.mobi.market.download.DownloadRecordStore;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线统计 UGC 上传管理。
 */
public class OfflineStatsManager {
    
    /** 展示类型：与 {@link #getTypeIds(String)} 传参一致 */
    public static final String TYPE_NOTE = "NOTE";
    public static final String TYPE_EVENT = "EVENT";
    public static final String TYPE_TODO = "TODO";
    public static final String TYPE_FESTIVAL = "FESTIVAL";
    public static final String TYPE_ALERT = "ALERT";
    
    private Context context;
    private CalendarDatabaseManager cityCache;
    
    private OfflineStatsManager(Context context) {
        this.context = context;
        cityCache = CalendarDatabaseManager.getInstance(context);
    }
    
    private static OfflineStatsManager mInstance;
    
    public static OfflineStatsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OfflineStatsManager(context.getApplicationContext());
        }
        return mInstance;
    }
    
    /**
     * 是否已开始上传
     */
    public boolean running = false;
    
    /**
     * 发送离线统计命令
     */
    public void uploadOfflineStats() {
        running = true;
        
        new Thread() {
            @Override
            public void run() {
                HistoryCacheManager offlineCache = HistoryCacheManager.getInstance(context);
                
                saveVersionAndTrack();
                
                String curoffStats = "";
                String result = "";
                CommonParams params = CommonParams.getInstance();
                
                Cursor c = offlineCache.queryHistory(StatsTables.TABLE_OFFLINE_STATS);
                
                if (c != null) {
                    if (c.moveToFirst()) {
                        curoffStats = c.getString(2);
                    }
                    c.close();
                }
                
                long offline_time = System.currentTimeMillis();
                try {
                    String cid = SettingsCache.getInstance(context).getUid();
                    Hashtable<String, String> hash = new Hashtable<String, String>();
                    hash.put("", "OfflineStats");
                    hash.put("uid", cid.equals("") ? "-1" : cid);
                    
                    LocationHelper lh = LocationHelper.getInstance(context);
                    String strVer = lh.getVersionInfo();
                    JSONObject jsonVer = new JSONObject(strVer);
                    hash.put("dev", "android_phone");
                    hash.put("devid", LocationHelper.getInstance(context).getImei());
                    hash.put("didtp", "imei");
                    hash.put("epid", "");
                    hash.put("pkg", context.getPackageName());
                    hash.put("vercode", jsonVer.has("vercode") ? jsonVer.getString("vercode") : "1");
                    hash.put("track", jsonVer.has("track") ? jsonVer.getString("track") : "");
                    hash.put("data", buildStatsPayload(context));
                    hash.put("app_key", "");
                    CommonParams.addCommonParams(ApplicationManager.appContext, hash);
                    
                    result = params.doRequest("https://update.calendar-service.example/api/client", hash);
                    
                    if (result == null) {
                        result = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = curoffStats;
                } finally {
                    try {
                        offlineCache.saveHistory(StatsTables.TABLE_OFFLINE_STATS, result == null ? "" : result,
                                System.currentTimeMillis());
                        if (!TextUtils.isEmpty(result) && result.contains("<status>1000</status>")) {
                            DownloadRecordStore.getInstance(context).saveOfflineStatsTime(offline_time);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
            }
        }.start();
    }
    
    private void saveVersionAndTrack() {
        LocationHelper locationHelper = LocationHelper.getInstance(context);
        JSONObject jsonVerTrack = new JSONObject();
        try {
            jsonVerTrack.put("vercode", getVersionCode(context));
            jsonVerTrack.put("track", buildCityInfoJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        locationHelper.saveVersionInfo(jsonVerTrack.toString());
        
    }
    
    private String buildCityInfoJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("pub_channel", DeviceInfo.getChannel(context));
            
            StringBuffer idList = new StringBuffer();
            Cursor cursor = CalendarDatabaseManager.getInstance(context).queryWeatherSorted();
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    idList.append(cursor.getString(1) + ",");
                } while (cursor.moveToNext());
            }
            
            if (null != cursor) {
                cursor.close();
            }
            
            object.put("city_id_list", idList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    
    private String getVersionCode(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }
    
    public static class StatsTables {
        public static final String TABLE_OFFLINE_STATS = "OfflineStatsUGC";
    }
    
    private String buildStatsPayload(Context context) {
        String s = "";
        // 各模块计数，均为 0
        int[] newmodules = new int[7];
        JSONObject obj_total = new JSONObject();
        JSONArray promos = new JSONArray();
        JSONObject jo = new JSONObject();
        try {
            jo.put("note", newmodules[0]);
            jo.put("event", newmodules[1]);
            jo.put("todo", newmodules[2]);
            jo.put("festival_sr", newmodules[3]);
            jo.put("festival_jn", newmodules[4]);
            jo.put("festival_ds", newmodules[5]);
            jo.put("alert", newmodules[6]);
            obj_total.put("", jo);
            obj_total.put("promo_install", promos);
            s = EcalendarLib.getInstance().doTheEncrypt(obj_total.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtils.log(obj_total.toString() + "\n" + s);
        return s;
    }
    
    public static void releaseInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }
    
    /**
     * 根据展示类型得到对应type/id，其他类型按提醒处理
     */
    public static int[] getTypeIds(String showType) {
        int type;
        int id;
        if (TYPE_FESTIVAL.equals(showType)) {
            //节假日
            type = 2;
            id = 999;
        } else if (TYPE_ALERT.equals(showType)) {
            //提醒
            type = 5;
            id = 5014;
        } else if (TYPE_TODO.equals(showType)) {
            //待办
            type = 4;
            id = 4001;
        } else if (TYPE_NOTE.equals(showType)) {
            //笔记
            type = 1;
            id = -1;
        } else if (TYPE_EVENT.equals(showType)) {
            // 事件
            type = 3;
            id = 1000;
        } else {
            type = 5;
            id = 5014;
        }
        int[] typeIds = new int[2];
        typeIds[0] = type;
        typeIds[1] = id;
        return typeIds;
    }
}
