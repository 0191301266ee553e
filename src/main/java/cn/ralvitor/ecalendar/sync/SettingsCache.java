/*
 * Keeps login session values in KeyValueStore slots addressed by small integers: uid, acctk, login
 * type, account, open id, login token, device id, and the previous uid and account. Each getter
 * turns a missing value into an empty string. The device id is generated and stored the first time
 * it is read. One lazily created instance, bound to an application context, serves all callers,
 * and the alias methods at the end read the same slots.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.KeyValueStore;

public class SettingsCache {

    private KeyValueStore cache = null;

    private static SettingsCache instance;

    /**
     * The first call fixes the context, and later calls ignore their argument. A context that
     * CommonUtils.isContextAlive rejects is replaced by the ApplicationManager application
     * context.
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
        // Every read and write in this class goes through this one KeyValueStore.
        cache = KeyValueStore.getInstance(context);
    }

    public void setUid(String value) {
        // Each getter passes the same slot number and flag as its setter; change both sides
        // together, or the pair stops addressing the same entry.
        cache.putValue(1, value, true);
    }

    public String getUid() {
        String result = cache.getValue(1, true);
        // Null becomes "", so callers can test with isEmpty and need no null check.
        return result == null ? "" : result;
    }

    public void setAcctk(String value) {
        cache.putValue(2, value, true);
    }

    public String getAcctk() {
        String result = cache.getValue(2, true);
        return result == null ? "" : result;
    }

    public void setLoginType(String value) {
        cache.putValue(68, value, true);
    }

    public String getLoginType() {
        String result = cache.getValue(68, true);
        return result == null ? "" : result;
    }

    public void setLoginAccount(String value) {
        cache.putValue(5, value, true);
    }

    public String getLoginAccount() {
        String result = cache.getValue(5, true);
        return result == null ? "" : result;
    }

    public void setOpenId(String value) {
        cache.putValue(59, value, true);
    }

    public String getOpenId() {
        String result = cache.getValue(59, true);
        return result == null ? "" : result;
    }

    public void setLoginToken(String value) {
        cache.putValue(6, value, true);
    }

    public String getLoginToken() {
        String result = cache.getValue(6, true);
        return result == null ? "" : result;
    }

    public void setDeviceId(String value) {
        // Device id is the only entry here stored with the flag false, and getDeviceId reads it
        // with the same flag.
        cache.putValue(7, value, false);
    }

    public String getDeviceId() {
        String result = cache.getValue(7, false);
        // On an empty read the id is built from ApplicationManager.appContext and written back, so
        // later calls return the stored value. If building also gives nothing, "" is stored and
        // the next call tries again.
        if (TextUtils.isEmpty(result)) {
            result = CommonUtils.buildDeviceId(ApplicationManager.appContext);
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
            setDeviceId(result);
        }
        return result;
    }

    public void setLastUid(String value) {
        cache.putValue(74, value, true);
    }

    public String getLastUid() {
        String result = cache.getValue(74, true);
        return result == null ? "" : result;
    }

    public void setLastLoginAccount(String value) {
        cache.putValue(97, value, true);
    }

    public String getLastLoginAccount() {
        String result = cache.getValue(97, true);
        return result == null ? "" : result;
    }

    /*
     * Other names that callers use for the same entries.
     */
    public String getUserId() {
        // Like every alias below, it returns through a base getter and so never gives null.
        return getUid();
    }

    public String getLoginId() {
        return getUid();
    }

    public String getAccountId() {
        return getUid();
    }

    public String getAccessToken() {
        return getAcctk();
    }

    public String getAuthToken() {
        return getAcctk();
    }

    public String getToken() {
        return getAcctk();
    }

    public String getUserToken() {
        return getAcctk();
    }

    public String getCachedAccount() {
        return getLoginAccount();
    }

    public String getAccountName() {
        return getLoginAccount();
    }

    public String getUserName() {
        return getLoginAccount();
    }

    public String getDevice() {
        return getDeviceId();
    }

    public String getGuestId() {
        return getDeviceId();
    }

    public String getOpenUid() {
        return getOpenId();
    }

    public String getAccountType() {
        return getLoginType();
    }

}
