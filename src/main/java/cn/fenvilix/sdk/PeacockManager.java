package cn.fenvilix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class PeacockManager {
    public static final int MSG_BINDAPP_AD = 538182678;//绑定应用推荐广告内容载体

    public static final int MSG_ALARMADVIEW = 538182183;
    private Handler mECalHandler;
    public static final int MSG_SKIN_AD = 538182181;
    public static final int MSG_MYDAY_AD = 538181896;
    public static final int MSG_HOLIDAY_AD = 538182438;
    public static final int MSG_GAMEXIT_AD = 538182931;

    public static final int MSG_INIT_PEACOCK_DONE = 538182691;
    public static final int MSG_SPLASHSCREEN_SHOW = 538183185;

    public static final int MSG_SPLASHSCREEN_CLOSE = 33632546;

    public static final int MSG_DEX_DOWNLOAD_FAILED = 538313767;
    public static final int MSG_DEX_DOWNLOAD_SUCCESS = 538313768;
    public static final int MSG_DEX_CALL_FAILED = 538313769;

    private static final int RELOAD_DEX = 0;

    public static final String ADTYPE_LIZHI = "zhwnl_lizhi";
    public static final String ADTYPE_DAILY = "zhwnl_daily";

    private static String dexApkFilePath = "";
    private static String cacheApkPath = "";
    private Context mContext;
    private static PeacockManager instance;
    private static String cachePath = "";
    private Object controllerInstance;
    private ClassLoader classLoader;
    private Constructor<?> controllerConstrucor;
    private static Class<?> controllerClass;
    private boolean isStartUGC = false;

    private String mAlertType = "";
    private String mAlertDate = "";
    private String mDexids = "";

    private Handler peaHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case RELOAD_DEX:
                    rejectionInit();
                    if (msg.arg1 != 1)
                        initPeacockAD(mAlertType, mAlertDate, mDexids, mECalHandler, false);
                    break;
            }
        }
    };

    public static final int TYPE_VIEW = 0;        // 展示
    public static final int TYPE_CLICK = 1;    // 点击
    public static final int TYPE_LANDING = 2;    // 着陆
    public static final int TYPE_DOWNLOADED = 3;    // 已下载

    private PeacockManager(Context ctx, String cachePath, boolean startUGC) {
        this.mContext = ctx;
        PeacockManager.cachePath = cachePath;
        this.isStartUGC = startUGC;
        try {
            dexApkFilePath = ctx.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath() + "/";
            cacheApkPath = ctx.getDir("cache_apk", Context.MODE_PRIVATE).getAbsolutePath() + "/";
            //dex目录不存在或内置包版本更新时，解压assets中的内置包
            SharedPreferences prf = ctx.getSharedPreferences("JallalorAd_prf", Context.MODE_PRIVATE);
            int OldVersionCode = prf.getInt("curVersion", 0);
            int newVersionCode = getReleaseAdVersion(this.mContext);
            if (!ZipManager.isFileExists(dexApkFilePath) || newVersionCode > OldVersionCode) {
                InputStream inputStream = mContext.getResources().getAssets().open("jallalor_exitpage.zip");
                boolean extracted = ZipManager.extNativeZipFile(mContext, inputStream, PeacockManager.cachePath, dexApkFilePath, newVersionCode);
                if (extracted) {
                    prf.edit().putInt("curVersion", newVersionCode).commit();
                }
            }
            getClassLoader(ctx, true);
            controllerClass = classLoader.loadClass("cn.suisent.exitpage.common.PeacockController");
            controllerConstrucor = controllerClass.getConstructor(new Class[]{Context.class, String.class, boolean.class});
            controllerInstance = controllerConstrucor.newInstance(new Object[]{mContext, PeacockManager.cachePath, isStartUGC});
            checkSDKVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PeacockManager getInstance(Activity ctx, String cachePath) {
        return getInstance(ctx.getApplicationContext(), cachePath);
    }

    public static PeacockManager getInstance(Context ctx, String cachePath) {
        if (instance == null || controllerClass == null) {
            synchronized (PeacockManager.class) {
                if (instance == null || controllerClass == null) {
                    instance = null;
                    instance = new PeacockManager(ctx.getApplicationContext(), cachePath, false);
                }
            }
        }
        return instance;
    }

    public static void setLocalTestMode(boolean test_mode) {
        Utils.LOCAL_TEST_MODE = test_mode;
    }

    public void setWlkkMode(boolean wlkkMode) {
        Utils.INTERNATION_VERSION = wlkkMode;
        try {
            Method method = controllerClass.getDeclaredMethod("setWlkkMode", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{wlkkMode});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setApiTestURL(boolean test) {
        if (!Utils.LOCAL_TEST_MODE) {
            throw new IllegalArgumentException("Cannot use TEST API if you are not in LOCAL TEST MODE." +
                    " Call setLocalTestMode(true) in first place. \n" +
                    "警告：在发布模式下无法使用测试的API地址！");
        }
        try {
            Method method = controllerClass.getDeclaredMethod("setApiTestURL", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{test});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCommonData(String UserID, String CommonData) {
        setCommonData(UserID, CommonData, null);
    }

    public void setCommonData(String UserID, String CommonData, Handler mHandler) {
        try {
            Method method = controllerClass.getDeclaredMethod("setCommonData", new Class[]{long.class, String.class});
            method.setAccessible(true);
            long uid = 0L;
            if (!TextUtils.isEmpty(UserID)) {
                uid = Long.parseLong(UserID);
            }
            method.invoke(controllerInstance, new Object[]{uid, CommonData});
        } catch (Exception e) {
            e.printStackTrace();
            if (null != mHandler) {
                mHandler.obtainMessage(MSG_DEX_CALL_FAILED).sendToTarget();
            }
        }
    }

    public void initPeacockAD(String dexids, Handler ecalHandler) {
        initPeacockAD("sys", "", dexids, ecalHandler, true);
    }

    public void initPeacockAD(String alert_type, String alert_date, String dexids, Handler ecalHandler) {
        initPeacockAD("sys", alert_date, dexids, ecalHandler, true);
    }

    public void onPause() {
        invokeNullParamsMethod("onPause");
    }

    public void onResume(Context context, String d) {
        try {
            Method method = controllerClass.getDeclaredMethod("onResume", new Class[]{Context.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{context});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startUGCThread(Context applicationContext) {
        try {
            Method method = controllerClass.getDeclaredMethod("startUGCThread", new Class[]{Context.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{applicationContext});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopUGCThread() {
        invokeNullParamsMethod("stopUGCThread");
    }

    public void onApplicationExit() {
        invokeNullParamsMethod("destoryController");
        delMutilDexFile();
        classLoader = null;
        controllerClass = null;
        instance = null;
    }

    public View getAlarmADView(Handler handler, OnClickListener clickListener, String bgPath, long alertTime, boolean frmAlarm) {
        View view = null;
        try {
            Method method = controllerClass.getDeclaredMethod("getAlarmADView", new Class[]{Handler.class, OnClickListener.class, String.class, long.class, boolean.class});
            method.setAccessible(true);
            view = (View) method.invoke(controllerInstance, new Object[]{handler, clickListener, bgPath, alertTime, frmAlarm});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public Dialog getPopupADView(Activity activity, OnClickListener iconListener, OnClickListener confirmLisener, OnClickListener cancelListener) {
        try {
            Method method = controllerClass.getDeclaredMethod("getPopupADView", new Class[]{OnClickListener.class});
            method.setAccessible(true);
            View view = (View) method.invoke(controllerInstance, new Object[]{iconListener});
            if (view != null) {
                return new PopupADDialog(activity, view, confirmLisener, cancelListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public View getFullScreenADView(Handler mHandler) {
        View view = null;
        try {
            Method method = controllerClass.getDeclaredMethod("getScreenADView", new Class[]{Handler.class});
            method.setAccessible(true);
            view = (View) method.invoke(controllerInstance, new Object[]{mHandler});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /***
     * 在后台线程中预先获取闹钟广告的数据
     *
     * @param bgPath    背景图片的路径
     * @param alertTime 提醒时间
     */
    public void preGetAlarmAD(final String bgPath, final String alertTime) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Method method = controllerClass.getDeclaredMethod("preGetAlarmAd", new Class[]{String.class, String.class});
                    method.setAccessible(true);
                    method.invoke(controllerInstance, new Object[]{bgPath, alertTime});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 从SDK获取广告返回的JSON数据，出错时返回空字符串
     *
     * @param bgPath    背景图片的路径
     */
    public String getAppJSONData(String type, String bgPath, String alertTime) {
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getAppJSONData", new Class[]{String.class, String.class, String.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{type, bgPath, alertTime});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getAppJSONDataFromNet(String str, String url, String title) {
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getAppJSONDataFromNet", new Class[]{String.class, String.class, String.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{str, url, title});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public void sendAppsGamesUGC(Context context, String ugcData) {
        try {
            Method method = controllerClass.getDeclaredMethod("sendAppsGamesUGC", new Class[]{Context.class, String.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{context, ugcData});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMyDayADJSONData() {
        return (String) invokeNullParamsMethod("getMyDayADJSONData");
    }

    public String getSkinADJSONData() {
        return (String) invokeNullParamsMethod("getSkinADJSONData");
    }

    public String getHolidayADJSONData() {
        return (String) invokeNullParamsMethod("getHolidayADJSONData");
    }

    public boolean isUpdatedSuccess() {
        int ret = (Integer) invokeNullParamsMethod("isUpdatedSuccess");
        Utils.logi("initExitAD isUpdatedSuccess: " + ret);
        return ret == 1;
    }

    public String getGameExitADJSONData() {
        return (String) invokeNullParamsMethod("getGameExitADJSONData");
    }

    public String getGameCenterMainData(){
        return (String) invokeNullParamsMethod("getGameCenterMainData");
    }

    public String getGameCenterDataByPage(String pageType, String indexStr){
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getGameCenterDataByPage", new Class[]{String.class, String.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{pageType, indexStr});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    @Deprecated
    public String getCommonADJSONData(int type, String cid) {
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getCommonADJSONData", new Class[]{int.class, String.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{type, cid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getCommonADJSONData(Context context, int type, String cid) {
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getCommonADJSONData", new Class[]{Context.class, int.class, String.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{context, type, cid});
        } catch (Exception e) {
            object = getCommonADJSONData(type, cid);
        }
        return object;
    }

    public String getCommonADJSONData(Context context, int type, String cid, boolean containH5) {
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getCommonADJSONData", new Class[]{Context.class, int.class, String.class, boolean.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{context, type, cid, containH5});
        } catch (Exception e) {
            object = getCommonADJSONData(context, type, cid);
        }
        return object;
    }

    public String getCommonADJSONDataNet(Context context, int type) {
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getCommonADJSONDataNet", new Class[]{Context.class, int.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{context, type});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getCommonADJSONDataNet(Context context, int type, String cid) {
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getCommonADJSONDataNet", new Class[]{Context.class, int.class, String.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{context, type, cid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getCommonADJSONDataNet(Context context, int type, String cid, int count) {
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getCommonADJSONDataNet", new Class[]{Context.class, int.class, String.class, int.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{context, type, cid, count});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getCommonADJSONDataNet(Context context, int type, String cid, String lang) {
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getCommonADJSONDataNet", new Class[]{Context.class, int.class, String.class, String.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{context, type, cid, lang});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getCommonADJSONDataNet(Context context, int type, String cid, String path, String lang) {
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getCommonADJSONDataNet", new Class[]{Context.class, int.class, String.class, String.class, String.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{context, type, cid, path, lang});
        } catch (Exception e) {
            e.printStackTrace();
            object = getCommonADJSONDataNet(context, type, cid, lang);
        }
        return object;
    }

    public String getUgcADFromNet(Context context, int options, String keyWord, int count) {
        String json = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getUgcADFromNet", new Class[]{Context.class, int.class, String.class, int.class});
            method.setAccessible(true);
            json = (String) method.invoke(controllerInstance, new Object[]{context, options, keyWord, count});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getPublicADFromNet(Context context, int options, String keyWord, int projRoot) {
        String json = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getPublicADFromNet", new Class[]{Context.class, int.class, String.class, int.class});
            method.setAccessible(true);
            json = (String) method.invoke(controllerInstance, new Object[]{context, options, keyWord, projRoot});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getMultiADJSONDataNet(Context ctx, String params) {
        String object = "";
        try {
            Method method = controllerClass.getDeclaredMethod("getMultiADJSONDataNet", new Class[]{Context.class, String.class});
            method.setAccessible(true);
            object = (String) method.invoke(controllerInstance, new Object[]{ctx, params});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public void addAdUGC(Context context, int typeId, int sjclickType) {
        try {
            Method method = controllerClass.getDeclaredMethod("addAdUGC", new Class[]{Context.class, int.class, int.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{context, typeId, sjclickType});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAdUGC(Context context, int typeId, int sjclickType, String adUgcJson) {
        try {
            Method method = controllerClass.getDeclaredMethod("addAdUGC", new Class[]{Context.class, int.class, int.class, String.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{context, typeId, sjclickType, adUgcJson});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAdUGCZhwnl(Context context, int typeId, int sjclickType, String adtype, String option) {
        try {
            Method method = controllerClass.getDeclaredMethod("addAdUGCZhwnl", new Class[]{Context.class, int.class, int.class, String.class, String.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{context, typeId, sjclickType, adtype, option});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAdUGCToDB(Context context, int typeId, int sjclickType) {
        try {
            Method method = controllerClass.getDeclaredMethod("addAdUGCToDB", new Class[]{Context.class, int.class, int.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{context, typeId, sjclickType});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAdUGCToDB(Context context, int typeId, int sjclickType, String adUgcJson) {
        try {
            Method method = controllerClass.getDeclaredMethod("addAdUGCToDB", new Class[]{Context.class, int.class, int.class, String.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{context, typeId, sjclickType, adUgcJson});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getClassLoader(Context ctx, boolean reload) throws Exception {
        if (reload || classLoader == null) {
            dexApkFilePath = ctx.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath() + "/";
            SharedPreferences prf = ctx.getSharedPreferences("JallalorAd_prf", Context.MODE_PRIVATE);
            String filename = prf.getString("dex_name", "JallalorExitPageSDK");
            classLoader = new DexClassLoader(dexApkFilePath + filename + ".apk", ctx.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(), null, ctx.getClassLoader().getParent());
        }
    }

    private void checkSDKVersion() {
        SharedPreferences prf = mContext.getSharedPreferences("JallalorAd_prf", Context.MODE_PRIVATE);
        prf.edit().putInt("sdk_version", Utils.SDK_VERSION).commit();
    }

    private void initPeacockAD(final String alert_type, final String alert_date, final String dexids, final Handler ecalHandler, final boolean isGetLatestDex) {
        mAlertType = alert_type;
        mAlertDate = alert_date;
        mDexids = dexids;
        mECalHandler = ecalHandler;
        new Thread() {
            public void run() {
                try {
                    if (isGetLatestDex) {
                        if (controllerClass != null) {
                            boolean ret = initController(alert_type, alert_date, dexids, ecalHandler);
                            getLatestDexFromServer(mContext.getApplicationContext(), dexids, ret);
                        } else {
                            getLatestDexFromServer(mContext.getApplicationContext(), dexids, false);
                        }
                    } else {
                        if (controllerClass != null) {
                            initController(alert_type, alert_date, dexids, ecalHandler);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private boolean initController(String alert_type, String alert_date, String dexids, Handler ecalHandler) throws Exception {
        boolean ret = false;
        Method method = controllerClass.getDeclaredMethod("initController", new Class[]{String.class, String.class, String.class});
        method.setAccessible(true);
        method.invoke(controllerInstance, new Object[]{alert_type, alert_date, dexids});
        if (ecalHandler != null) {
            ret = isUpdatedSuccess();
            if (ret && dexids.contains("10")) {
                ecalHandler.obtainMessage(MSG_MYDAY_AD, getMyDayADJSONData()).sendToTarget();
            }
            ecalHandler.obtainMessage(MSG_INIT_PEACOCK_DONE, ret ? 1 : 0).sendToTarget();
            if (dexids.contains("11")) {
                ecalHandler.obtainMessage(MSG_SKIN_AD, ret ? 1 : 0, 0, getSkinADJSONData()).sendToTarget();
            }
            if (dexids.contains("12")) {
                ecalHandler.obtainMessage(MSG_HOLIDAY_AD, ret ? 1 : 0, 0, getHolidayADJSONData()).sendToTarget();
            }
            if (dexids.contains("14")) {
                ecalHandler.obtainMessage(MSG_GAMEXIT_AD, ret ? 1 : 0, 0, getGameExitADJSONData()).sendToTarget();
            }
        }
        return ret;
    }

    private Object invokeNullParamsMethod(String methodName) {
        Object ret = null;
        try {
            Method method = controllerClass.getDeclaredMethod(methodName);
            method.setAccessible(true);
            ret = method.invoke(controllerInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 重新加载dex，并重新创建控制器实例
     */
    private void rejectionInit() {
        try {
            synchronized (controllerConstrucor != null ? controllerConstrucor : PeacockManager.class) {
                getClassLoader(mContext, true);
                controllerClass = classLoader.loadClass("cn.suisent.exitpage.common.PeacockController");
                controllerConstrucor = controllerClass.getConstructor(new Class[]{Context.class, String.class, boolean.class});
                controllerInstance = controllerConstrucor.newInstance(new Object[]{mContext, cachePath, isStartUGC});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delMutilDexFile() {
        if (null == mContext) {
            return;
        }
        File dexDir = mContext.getDir("dex", Context.MODE_PRIVATE);
        String filename = mContext.getSharedPreferences("JallalorAd_prf", Context.MODE_PRIVATE).getString("dex_name", "JallalorExitPageSDK");
        String to_save_dex_name;
        String to_save_apk_name;
        if (dexDir.isDirectory()) {
            File[] listFiles = dexDir.listFiles();
            if (listFiles.length <= 2) {
                return;
            }
            to_save_apk_name = filename + ".apk";
            to_save_dex_name = filename + ".dex";
            for (int i = 0; i < listFiles.length; i++) {
                String fname = listFiles[i].getName();
                if (!fname.equals(to_save_apk_name) && !fname.equals(to_save_dex_name)) {
                    listFiles[i].delete();
                }
            }
        }
    }

    public static class PeacockReveiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PeacockManager.getInstance(context, intent.getStringExtra("path")).handleBroadcast(context, intent);
        }
    }

    private int getReleaseAdVersion(Context context) {
        int ret = -1;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("JallalorADVersion.txt")));
            String content = reader.readLine();
            if (!TextUtils.isEmpty(content)) {
                int pos = content.indexOf("version=");
                ret = Integer.parseInt(content.substring(pos + 8));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    private boolean getLatestDexFromServer(Context context, String dexids, boolean isInitDone) {
        if (!Utils.isNetworkAvailable(context)) {
            return false;
        }
        String appid = "";
        String channel = "";
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                if (appInfo.metaData.get("APPID") != null) {
                    appid = String.valueOf(appInfo.metaData.get("APPID"));
                }
                channel = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>(1);
        params.put("pkg", "jallalor.peacock.sdk");
        if (!TextUtils.isEmpty(appid)) {
            params.put("appid", appid);
        }
        params.put("dex", dexids);
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel);
        }
        GetLastDexParser parser = new GetLastDexParser(context);
        SharedPreferences prf = context.getSharedPreferences("JallalorAd_prf", Context.MODE_PRIVATE);
        try {
            LastDexBean resDexBean = parser.getDexFromNetwork(params);
            if (resDexBean != null) {
                prf.edit().putInt("dexId", resDexBean.id).commit();
                int curversion = prf.getInt("curVersion", 0);
                if (curversion < resDexBean.vercode && !TextUtils.isEmpty(resDexBean.fileUrl)) {
                    boolean download = new Download(resDexBean.fileUrl, cacheApkPath).download();
                    if (download) {
                        if (null != mECalHandler) {
                            mECalHandler.obtainMessage(MSG_DEX_DOWNLOAD_SUCCESS).sendToTarget();
                        }
                        File saveFile = new File(cacheApkPath + "jallalor_exitpage.zip");
                        InputStream inputStream = new FileInputStream(saveFile);
                        boolean extracted = ZipManager.extNativeZipFile(context, inputStream, cachePath, dexApkFilePath, resDexBean.vercode);
                        if (extracted) {
                            prf.edit().putInt("curVersion", resDexBean.vercode).commit();
                            Message msg = peaHandler.obtainMessage(RELOAD_DEX);
                            msg.arg1 = isInitDone ? 1 : 0;
                            msg.sendToTarget();
                            saveFile.delete();
                            return true;
                        }
                    } else {
                        if (null != mECalHandler) {
                            mECalHandler.obtainMessage(MSG_DEX_DOWNLOAD_FAILED).sendToTarget();
                        }
                    }
                } else if (!TextUtils.isEmpty(resDexBean.fileUrl)) {
                    File file = new File(dexApkFilePath);
                    if (!file.exists()) {
                        boolean download = new Download(resDexBean.fileUrl, cacheApkPath).download();
                        if (download) {
                            if (null != mECalHandler) {
                                mECalHandler.obtainMessage(MSG_DEX_DOWNLOAD_SUCCESS).sendToTarget();
                            }
                            File saveFile = new File(cacheApkPath + "jallalor_exitpage.zip");
                            InputStream inputStream = new FileInputStream(saveFile);
                            boolean extracted = ZipManager.extNativeZipFile(context, inputStream, cachePath, dexApkFilePath, resDexBean.vercode);
                            if (extracted) {
                                prf.edit().putInt("curVersion", resDexBean.vercode).commit();
                                Message msg = peaHandler.obtainMessage(RELOAD_DEX);
                                msg.arg1 = isInitDone ? 1 : 0;
                                msg.sendToTarget();
                                saveFile.delete();
                                return true;
                            }
                        } else {
                            if (null != mECalHandler) {
                                mECalHandler.obtainMessage(MSG_DEX_DOWNLOAD_FAILED).sendToTarget();
                            }
                        }
                    }
                }
            }
            String filename = prf.getString("dex_name", "JallalorExitPageSDK") + ".apk";
            if (!ZipManager.isFileExists(dexApkFilePath + filename)) {
                InputStream inputStream = new FileInputStream(new File(cachePath + "jallalor_exitpage.zip"));
                //dex文件不存在，是预置包没解压成功，这里进行解压
                ZipManager.extNativeZipFile(context, inputStream, cachePath, dexApkFilePath, prf.getInt("curVersion", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void handleBroadcast(Context context, Intent intent) {
        try {
            Method method = controllerClass.getDeclaredMethod("handleBroadcast", new Class[]{Context.class, Intent.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{context, intent});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAdEventUGC(Context mContext2, ADEventBean eventUGC) {
        if (eventUGC == null) {
            return;
        }
        try {
            Method method = controllerClass.getDeclaredMethod("addAdEventUGC", new Class[]{Context.class, String.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{mContext2, eventUGC.beanToString()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadEventUGCData(Context context) {
        try {
            Method method = controllerClass.getDeclaredMethod("uploadEventUGCData", new Class[]{Context.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{context});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(Context context, String eventId, JSONObject jsonObject) {
        try {
            Method method = controllerClass.getDeclaredMethod("onEvent", new Class[]{Context.class, String.class, JSONObject.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{context, eventId, jsonObject});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChannel(String mchannel) {
        try {
            Method method = controllerClass.getDeclaredMethod("setChannel", new Class[]{String.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{mchannel});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImsiEnable(boolean enable){
        try{
            Method method = controllerClass.getDeclaredMethod("imsiEnable", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{enable});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEvent(Context context, String eventId, JSONObject extra, int flag) {
        try {
            Method method = controllerClass.getDeclaredMethod("onEvent", new Class[]{Context.class, String.class, JSONObject.class, int.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{context, eventId, extra, flag});
        } catch (Exception e) {
            e.printStackTrace();
            onEvent(context, eventId, extra);
        }
    }

    public void setEnableLog(boolean enableLog) {
        try {
            Method method = controllerClass.getDeclaredMethod("setEnableLog", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{enableLog});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCommonJSONData(String commonJSONData){
        try {
            Method method = controllerClass.getDeclaredMethod("setCommonJSONData", new Class[]{String.class});
            method.setAccessible(true);
            method.invoke(controllerInstance, new Object[]{commonJSONData});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
