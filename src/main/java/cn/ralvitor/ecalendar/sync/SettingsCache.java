package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.KeyValueStore;

/**
 * Process-wide accessor over KeyValueStore entries addressed by numeric key. Getters turn a
 * missing value into "", never null.
 */
public class SettingsCache {

    private KeyValueStore cache = null;

    private static SettingsCache instance;

    /**
     * If the given context is not alive, the application context from ApplicationManager is used
     * instead, so the cache never holds a dead Activity.
     */
    public static SettingsCache getInstance(Context context) {
        if (instance == null) {
            if(CommonUtils.isContextAlive(context)) {
                instance = new SettingsCache(context.getApplicationContext());
            }else{
                instance = new SettingsCache(ApplicationManager.getInstance().getApplicationContext());
            }
        }
        return instance;
    }

    private SettingsCache(Context context) {
        cache = KeyValueStore.getInstance(context);
    }

    /**
     * Each getter and setter pair passes the same key and flag. Key 7 is the only one using false.
     * A mismatched flag between write and read would not find the stored value.
     */
    public void setCachedValue1(String value) {
        cache.putValue(1, value, true);
    }

    public String getCachedValue1() {
        String result = cache.getValue(1, true);
        return result == null ? "" : result;
    }

    public void setCachedValue2(String value) {
        cache.putValue(2, value, true);
    }

    public String getCachedValue2() {
        String result = cache.getValue(2, true);
        return result == null ? "" : result;
    }

    public void setCachedValue68(String value) {
        cache.putValue(68, value, true);
    }

    public String getCachedValue68() {
        String result = cache.getValue(68, true);
        return result == null ? "" : result;
    }

    public void setCachedValue5(String value) {
        cache.putValue(5, value, true);
    }

    public String getCachedValue5() {
        String result = cache.getValue(5, true);
        return result == null ? "" : result;
    }

    public void setCachedValue59(String value) {
        cache.putValue(59, value, true);
    }

    public String getCachedValue59() {
        String result = cache.getValue(59, true);
        return result == null ? "" : result;
    }

    public void setCachedValue6(String value) {
        cache.putValue(6, value, true);
    }

    public String getCachedValue6() {
        String result = cache.getValue(6, true);
        return result == null ? "" : result;
    }

    public void setCachedValue7(String value) {
        cache.putValue(7, value, false);
    }

    /**
     * When empty, a device id is built, stored and returned. Later calls return the stored value.
     * If building also yields nothing, "" is stored, and the next call tries building again.
     */
    public String getCachedValue7() {
        String result = cache.getValue(7, false);
        if (TextUtils.isEmpty(result)) {
            result = CommonUtils.buildDeviceId(ApplicationManager.appContext);
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
            setCachedValue7(result);
        }
        return result;
    }

    public void setCachedValue74(String value) {
        cache.putValue(74, value, true);
    }

    public String getCachedValue74() {
        String result = cache.getValue(74, true);
        return result == null ? "" : result;
    }

    public void setCachedValue97(String value) {
        cache.putValue(97, value, true);
    }

    public String getCachedValue97() {
        String result = cache.getValue(97, true);
        return result == null ? "" : result;
    }

    /*
     * The callers name the entries: key 1 is the uid, 2 the acctk, 5 the login account, 6 the
     * login token, 7 the device id, 59 the open id, 68 the login type, 74 the last uid and 97 the
     * last login account.
     */
    public String getUid() {
        return getCachedValue1();
    }

    public String getUserId() {
        return getCachedValue1();
    }

    public String getLoginId() {
        return getCachedValue1();
    }

    public String getAccountId() {
        return getCachedValue1();
    }

    public void setUid(String uid) {
        setCachedValue1(uid);
    }

    public String getAcctk() {
        return getCachedValue2();
    }

    public String getAccessToken() {
        return getCachedValue2();
    }

    public String getAuthToken() {
        return getCachedValue2();
    }

    public String getToken() {
        return getCachedValue2();
    }

    public String getUserToken() {
        return getCachedValue2();
    }

    public void setAcctk(String acctk) {
        setCachedValue2(acctk);
    }

    public String getLoginAccount() {
        return getCachedValue5();
    }

    public String getCachedAccount() {
        return getCachedValue5();
    }

    public String getAccountName() {
        return getCachedValue5();
    }

    public String getUserName() {
        return getCachedValue5();
    }

    public void setLoginAccount(String account) {
        setCachedValue5(account);
    }

    public String getLoginToken() {
        return getCachedValue6();
    }

    public void setLoginToken(String token) {
        setCachedValue6(token);
    }

    public String getDevice() {
        return getCachedValue7();
    }

    public String getDeviceId() {
        return getCachedValue7();
    }

    public String getGuestId() {
        return getCachedValue7();
    }

    public String getOpenUid() {
        return getCachedValue59();
    }

    public void setOpenId(String openId) {
        setCachedValue59(openId);
    }

    public String getLoginType() {
        return getCachedValue68();
    }

    public String getAccountType() {
        return getCachedValue68();
    }

    public void setLoginType(String type) {
        setCachedValue68(type);
    }

    public String getLastUid() {
        return getCachedValue74();
    }

    public void setLastUid(String uid) {
        setCachedValue74(uid);
    }

    public void setLastLoginAccount(String account) {
        setCachedValue97(account);
    }

}
