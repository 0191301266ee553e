/*
 * Static helpers cover the account life cycle: the four login variants each build a request object
 * and return its execute() result, logout wipes stored credentials and local data, syncUserData
 * pulls the profile on a worker thread into UserPrefs and then signs in to the IM service, and
 * onLoginSuccess resets local state after a login. Login state is shared through SettingsCache,
 * whose uid LoginHelper.isLoggedIn reads, so blanking it in logout is what marks the user as
 * logged out. Every signed request follows the same order: fill the fields, add the common params,
 * then compute app_sign last so the signature covers every entry.
 */
package cn.ralvitor.ecalendar.sync.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.bean.UserBehaviorTracker;
import cn.ralvitor.ecalendar.bean.UserProfile;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.chatroom.util.RecentContactsManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.eventbus.event.DismissEvent;
import cn.ralvitor.ecalendar.eventbus.event.ListStateEvent;
import cn.ralvitor.ecalendar.eventbus.event.UserDataSyncedEvent;
import cn.ralvitor.ecalendar.eventbus.event.ScrollTopEvent;
import cn.ralvitor.ecalendar.eventbus.event.TeenagerModeChangedEvent;
import cn.ralvitor.ecalendar.eventbus.event.TaskCompletedEvent;
import cn.ralvitor.ecalendar.eventbus.event.UserInfoSyncEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.request.CoinRequest;
import cn.ralvitor.ecalendar.sign.CheckinManager;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.SyncDialogActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.login.EtouchLoginRequest;
import cn.ralvitor.ecalendar.sync.login.RegisterRequest;
import cn.ralvitor.ecalendar.sync.login.ThirdPartyLoginRequest;
import cn.ralvitor.ecalendar.sync.login.VerifyCodeLoginRequest;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.life.NewComerGuide;
import cn.ralvitor.ecalendar.tools.life.user.LifeUserCommentFragment;
import cn.ralvitor.ecalendar.tools.read.net.ReadCollectNet;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every member is static and works on the SettingsCache, UserPrefs and
 * AppPreferences singletons for the given Context.
 */
public class AccountManager {

    /**
     * Returns the request's execute() result directly, so this call takes as long as that request
     * does; getRemoteLevel reuses it with the stored login account and token.
     */
    public static LoginResult fetchAccountInfo(String info1, String info2, Context mContext) {
        return new EtouchLoginRequest(info1, info2, mContext).execute();
    }

    /**
     * The server logout is signed while acctk and uid are still stored, and the previous uid and
     * account are copied aside before the live fields are blanked; local tables, caches and
     * counters are cleared next, and refresh events go out only at the end.
     */
    public static void logout(Context mContext) {
        UserBehaviorTracker.resetLoginCounters();
        NimLoginManager.logout();
        // The params are read from SettingsCache before any field is blanked below; putting
        // app_sign last matters because signParams signs whatever entries the table holds at that
        // moment.
        Hashtable<String, String> params = new Hashtable<String, String>();
        SettingsCache mSettings = SettingsCache.getInstance(mContext);
        NewComerGuide.readSeconds = 0L;
        params.put("acctk", mSettings.getAcctk());
        params.put("app_key", "YOUR_APP_KEY");
        params.put("device", mSettings.getDevice());
        params.put("uid", mSettings.getUid());
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        params.put("app_sign", CommonUtils.signParams(params));
        // The doGet result is ignored, so the local logout continues whether or not the server
        // accepted it.
        CommonParams.getInstance().doGet("https://account.example/api/coin/auth/logout?", params);
        CalendarDatabaseManager db = CalendarDatabaseManager.getInstance(mContext);
        SettingsCache mSettingsCache = SettingsCache.getInstance(mContext);
        // Keeping the previous uid and login account lets LoginHelper.isAccountMismatch compare
        // the next login with this one.
        mSettingsCache.setLastUid(mSettingsCache.getUid());
        mSettingsCache.setLastLoginAccount(mSettingsCache.getLoginAccount());
        // An empty uid is exactly what LoginHelper.isLoggedIn reports as logged out.
        mSettingsCache.setUid("");
        mSettingsCache.setAcctk("");
        mSettingsCache.setLoginAccount("");
        mSettingsCache.setLoginToken("");
        mSettingsCache.setOpenId("");
        UserPrefs.getInstance(mContext).clearAll();
        CommonUtils.clearCacheDir();
        AppPreferences appPreferences = AppPreferences.getInstance(mContext);
        appPreferences.setLastSelectCatId(-1);
        // DismissEvent is posted only when a new-message flag was actually set, so subscribers are
        // not told to dismiss anything when nothing was pending.
        if (appPreferences.hasNewMsg()) {
            appPreferences.setHaveNewMsg(false);
            EventBus.getDefault().post(new DismissEvent());
        }
        appPreferences.setLifeCircleLastUpdateTime(0L);
        appPreferences.setUserHuangDaXianQianId(-1);
        appPreferences.setUserHuangDaXianQianTime(0L);
        appPreferences.setLatestLoadContacts(0L);
        appPreferences.setIgnoreMoneyCost(0);
        // The three table deletions share one transaction; any exception is printed, and
        // endTransaction runs in finally either way.
        db.beginTransaction();
        try {
            db.setTransactionSuccessful();
            db.deleteAllMessages();
            db.deleteAllDetails();
            db.deleteAllRecentContacts();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // The history deletions have their own try block, so a failure here does not skip the
        // resets and events that follow.
        try {
            HistoryCacheManager hm = HistoryCacheManager.getInstance(mContext);
            hm.deleteHistory("msgList");
            hm.deleteHistory(LifeUserCommentFragment.commentListKey);
            hm.deleteHistory("task_bean");
            hm.deleteHistory("sign_bean");
            hm.deleteHistory("record_bean");
            hm.deleteHistory("UserInfoCenterActivity_Info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReadCollectNet.syncAllCollects(mContext);
        CheckinManager.getInstance(mContext).resetTasks();
        appPreferences.setLastGetMsgStopTime("");
        // These events are posted only after credentials, tables and caches have been cleared
        // above.
        EventBus.getDefault().post(new TaskCompletedEvent(3));
        EventBus.getDefault().post(new SyncEvent(1));
        ListStateEvent listStateEvent = new ListStateEvent();
        listStateEvent.state = 0;
        EventBus.getDefault().post(listStateEvent);
        CoinRequest.requestReadPacketTab(mContext);
    }

    /**
     * The arguments reach ThirdPartyLoginRequest in a different order, with sourceType and the
     * encrypted mobile string before the Context.
     */
    public static LoginResult fetchRemoteInfo(int type, String id, String sign, Context mContext, int sourceType, String doTheEncryptedMobileStr) {
        return new ThirdPartyLoginRequest(type, id, sign, sourceType, doTheEncryptedMobileStr, mContext).execute();
    }

    /**
     * Delegates to RegisterRequest and returns its execute() result unchanged.
     */
    public static LoginResult fetchRemoteAccount(String targetInfo1, String targetInfo2, String targetInfo3, Context mContext) {
        return new RegisterRequest(targetInfo1, targetInfo2, targetInfo3, mContext).execute();
    }

    /**
     * Delegates to VerifyCodeLoginRequest and returns its execute() result unchanged.
     */
    public static LoginResult fetchRemoteProfile(String targetInfo1, String targetInfo2, Context mContext) {
        return new VerifyCodeLoginRequest(targetInfo1, targetInfo2, mContext).execute();
    }

    /**
     * 使用保存的账号重新登录并返回状态码，第三方账号或失败时返回-1
     *
     * @param mContext Context
     * @return 状态码
     */
    public static int getRemoteLevel(Context mContext) {
        // The result is -1 when the stored login account is empty, when it equals one of the six
        // listed values, or when the request gives null or a blank status; otherwise the trimmed
        // status is parsed, so " 1000 " becomes 1000, and a non-numeric status makes
        // Integer.valueOf throw NumberFormatException.
        String status;
        SettingsCache cache = SettingsCache.getInstance(mContext);
        String loginType = cache.getLoginAccount();
        String targetId = cache.getLoginAccount();
        String token = cache.getLoginToken();
        if (!TextUtils.isEmpty(loginType)) {
            if (loginType.equals("1001")
                    || loginType.equals("1002")
                    || loginType.equals("1003")
                    || loginType.equals("1004")
                    || loginType.equals("1005")
                    || loginType.equals("1006")) {
                return -1;
            } else {
                // The login account and the saved login token are sent as the credentials for the
                // new request.
                LoginResult t = AccountManager.fetchAccountInfo(targetId, token, mContext);
                if (t != null && !TextUtils.isEmpty(t.status.trim())) {
                    status = t.status.trim();
                    return Integer.valueOf(status);
                }
            }
        }
        return -1;
    }

    /**
     * 上传部分资料
     *
     * @param userProfile 资料
     */
    public static void refreshUserInfo(final UserProfile userProfile, final LoginCallback mCallback, final Context mContext) {
        // The params are built on the calling thread, but the request and every callback run on a
        // new worker thread, so a UI update made from mCallback has to switch threads; mCallback
        // is called here without a null check, so it must be non-null.
        final Hashtable<String, String> params = new Hashtable<>();
        final SettingsCache settings = SettingsCache.getInstance(mContext);
        params.put("device", settings.getDevice());
        // Only device is read from SettingsCache; uid and acctk come from the profile itself.
        params.put("info_json", userProfile.buildUpdateJson(userProfile));
        params.put("uid", userProfile.uid);
        params.put("acctk", userProfile.accessToken);
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        params.put("app_sign", CommonUtils.signParams(params));
        new Thread() {
            @Override
            public void run() {
                super.run();
                String result = CommonParams.getInstance().doGet("https://account.example/api/coin/auth/userinfo?", params);
                MLog.i(result);
                try {
                    // Status "1000" calls onSuccess, "1004" sends the relogin_notice string,
                    // "1007" sends unsave_setting_warming, any other non-empty status sends the
                    // server's desc, and an empty status or a JSONException sends net_error.
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    String desc = json.optString("desc");
                    if (!TextUtils.isEmpty(status)) {
                        if ("1000".equals(status)) {
                            mCallback.onSuccess();
                        } else if ("1004".equals(status)) {
                            mCallback.onFailure(mContext.getString(R.string.relogin_notice));
                        } else if ("1007".equals(status)) {
                            mCallback.onFailure(mContext.getString(R.string.unsave_setting_warming));
                        } else {
                            mCallback.onFailure(desc);
                        }
                    } else {
                        mCallback.onFailure(mContext.getString(R.string.net_error));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mCallback.onFailure(mContext.getString(R.string.net_error));
                }
            }
        }.start();
    }

    /**
     * 拉取用户资料并保存到本地
     *
     * @param uid uid
     * @param acctk token
     * @param mCallback callback
     */
    public static void syncUserData(final String uid,
                                    final String acctk,
                                    final LoginCallback mCallback,
                                    final Context mContext) {
        // Every step runs on a worker thread: the profile is fetched by POST, copied into
        // UserPrefs, and then the IM login is checked, after which LoginCallback and
        // UserDataSyncedEvent report the result; mCallback may be null here, since each call to it
        // is guarded.
        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("uid", uid);
        params.put("acctk", acctk);
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        params.put("app_sign", CommonUtils.signParams(params));
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Unlike refreshUserInfo, this request is sent with doPost.
                String result = CommonParams.getInstance().doPost("https://tasks.example/tasks/api/coin/auth/user/info", params);
                MLog.i(result);
                try {
                    // An empty response gives onFailure with an empty string.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        String status = json.optString("status");
                        //解析
                        if (!TextUtils.isEmpty(status) && "1000".equals(status)) {
                            UserProfile userProfile = new UserProfile();
                            // The acctk is passed in so the parsed profile keeps the token used
                            // for this request.
                            userProfile.parseProfile(result, acctk);
                            UserPrefs prefs = UserPrefs.getInstance(mContext);
                            // Each profile field is written to UserPrefs before any event is
                            // posted, so the events below see the new values.
                            prefs.setAge(userProfile.age);
                            prefs.setHiddenAge(userProfile.hiddenAge);
                            prefs.setLv(userProfile.currentLevel);
                            prefs.setLvIcon(userProfile.currentLevelIcon);
                            prefs.setMedalName(userProfile.medalName);
                            prefs.setMedalIcon(userProfile.medalIcon);
                            prefs.setUserAcctk(userProfile.accessToken);
                            prefs.setUserSignature(userProfile.personalSign);
                            prefs.setUserUid(userProfile.uid);
                            prefs.setUserPhone(userProfile.mobilePhone);
                            prefs.setUserSex(userProfile.sex);
                            prefs.setUserEmail(userProfile.email);
                            prefs.setUserNick(userProfile.nickName);
                            prefs.setUserLogo(userProfile.avatar);
                            prefs.setUserBirth(userProfile.birth);
                            prefs.setUserAddress(userProfile.addr);
                            prefs.setUserAddressNew(userProfile.address);
                            prefs.setUserEmailVerified(userProfile.emailVerified);
                            prefs.setMobilePhoneVerified(userProfile.mobilePhoneVerified);
                            prefs.setUserIsNormal(userProfile.isNormal);
                            prefs.setAccountsType(userProfile.accountsType);
                            prefs.setPwdExists(userProfile.pwdExists);
                            prefs.setForbidenNick(userProfile.isForbidenNick);
                            prefs.setUserName(userProfile.realName);
                            prefs.setBirthTime(userProfile.birthTime);
                            prefs.setBirthAddress(userProfile.birthAddress);
                            prefs.setExpertStatus(userProfile.expertStatus);
                            prefs.setVipStatus(userProfile.vipStatus);
                            prefs.setVipExpireDate(userProfile.vipExpireDate);
                            prefs.setUploadContact(userProfile.uploadContact);
                            prefs.setWeixin(userProfile.weixinId);
                            prefs.setWeiliWeixin(userProfile.weiliWeixinId);
                            // TeenagerModeChangedEvent is posted only when teenager mode actually changes, so
                            // the comparison must run before setTeenagerMode overwrites the stored
                            // value.
                            if (prefs.isTeenagerMode() != userProfile.teenagerMode) {
                                EventBus.getDefault().post(new TeenagerModeChangedEvent(userProfile.teenagerMode));
                            }
                            prefs.setTeenagerMode(userProfile.teenagerMode);
                            //支付金币信息
                            prefs.setWxBind(false);
                            prefs.setWxName("");
                            prefs.setWxRealName("");
                            prefs.setWxIdCard("");
                            prefs.setAliPayAccount("");
                            prefs.setAliPayRealName("");
                            prefs.setAliPayIdCard("");
                            prefs.setWxGxhOauthId("");
                            // This event is posted before the loop below fills the payment fields
                            // back in.
                            EventBus.getDefault().post(new UserInfoSyncEvent());
                            // Each entry is matched on its account type, and a later entry of the
                            // same type overwrites an earlier one: with two ALIPAY entries, the
                            // second one's name, real name and ID card are what remain.
                            if (userProfile.accounts != null && userProfile.accounts.size() > 0) {
                                for (int i = 0; i < userProfile.accounts.size(); i++) {
                                    UserProfile.AccountEntry accountEntry = userProfile.accounts.get(i);
                                    if (TextUtils.equals(accountEntry.accountType, "ALIPAY")) {
                                        prefs.setAliPayAccount(accountEntry.accountName);
                                        prefs.setAliPayRealName(accountEntry.realName);
                                        prefs.setAliPayIdCard(accountEntry.idCard);
                                        if (TextUtils.equals(userProfile.uid, accountEntry.extra)) {
                                            prefs.setAliPayAccount(accountEntry.accountName);
                                            prefs.setAliPayRealName(accountEntry.realName);
                                            prefs.setAliPayIdCard(accountEntry.idCard);
                                        }
                                    } else if (TextUtils.equals(accountEntry.accountType, "WEIXIN")) {
                                        // A WEIXIN entry is the only thing that sets the bind flag
                                        // back to true after the reset above.
                                        prefs.setWxBind(true);
                                        prefs.setWxName(accountEntry.nickName);
                                        prefs.setWxRealName(accountEntry.realName);
                                        prefs.setWxIdCard(accountEntry.idCard);
                                        if (TextUtils.equals(userProfile.uid, accountEntry.extra)) {
                                            prefs.setWxBind(true);
                                            prefs.setWxName(accountEntry.nickName);
                                            prefs.setWxRealName(accountEntry.realName);
                                            prefs.setWxIdCard(accountEntry.idCard);
                                        }
                                    } else if (TextUtils.equals(accountEntry.accountType, "WEILI_OPENID")) {
                                        prefs.setWxGxhOauthId(accountEntry.accountName);
                                        if (TextUtils.equals(userProfile.uid, accountEntry.extra)) {
                                            prefs.setWxGxhOauthId(accountEntry.accountName);
                                        }
                                    }
                                }
                            }
                            prefs.setInviteCode(userProfile.inviteCode);
                            prefs.setOpenId(userProfile.openId);
                            // The openId is stored both in UserPrefs and in SettingsCache; logout
                            // blanks only the SettingsCache copy.
                            SettingsCache.getInstance(mContext).setOpenId(userProfile.openId);
                            //获取nimId pwd
                            if (userProfile.imAccount != null) {
                                if (TextUtils.isEmpty(prefs.getNimId())
                                        || !prefs.getNimId().equalsIgnoreCase(userProfile.imAccount.nim_account_id)) {
                                    NimLoginManager.logout();
                                    prefs.setNimId(userProfile.imAccount.nim_account_id);
                                    prefs.setNimToken(userProfile.imAccount.nim_account_token);
                                }
                                // An existing IM session reports success at once; otherwise a
                                // login is attempted, and only a successful login reloads the
                                // recent contacts.
                                if (NimLoginManager.isLoggedIn()) {
                                    if (mCallback != null)
                                        mCallback.onSuccess();
                                    EventBus.getDefault().post(new UserDataSyncedEvent());
                                    //同步会话
                                    RecentContactsManager.getInstance().loadContacts(true, null);
                                } else {
                                    NimLoginManager.login(userProfile.imAccount.nim_account_id,
                                            userProfile.imAccount.nim_account_token,
                                            new NimLoginManager.LoginCallback() {
                                                @Override
                                                public void onLoginSuccess(LoginInfo loginInfo) {
                                                    MLog.e("自动登录云信成功,nimId:" + userProfile.imAccount.nim_account_id);
                                                    if (mCallback != null)
                                                        mCallback.onSuccess();
                                                    EventBus.getDefault().post(new UserDataSyncedEvent());
                                                    //同步会话
                                                    RecentContactsManager.getInstance().loadContacts(true, null);
                                                }

                                                @Override
                                                public void onLoginFailed(int code) {
                                                    MLog.e("自动登录云信失败,code:" + code);
                                                    // A failed IM login is only logged and still reports
                                                    // onSuccess and UserDataSyncedEvent, so the profile
                                                    // sync counts as done either way.
                                                    if (mCallback != null)
                                                        mCallback.onSuccess();
                                                    EventBus.getDefault().post(new UserDataSyncedEvent());
                                                }
                                            });
                                }
                            } else {
                                if (mCallback != null)
                                    mCallback.onSuccess();
                                EventBus.getDefault().post(new UserDataSyncedEvent());
                            }
                        } else {
                            if (mCallback != null)
                                mCallback.onFailure(status);
                        }

                    } else {
                        if (mCallback != null)
                            mCallback.onFailure("");
                    }

                } catch (JSONException e) {
                    // The exception message is passed through as the failure text.
                    if (mCallback != null)
                        mCallback.onFailure(e.getMessage().toString());
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * 登录成功后的处理
     *
     * @param mActivity activity
     * @param key       key
     * @param value     value
     * @param reason    reason
     */

    public static void onLoginSuccess(Activity mActivity, String key, String value, int reason) {
        // This runs on the caller's thread and clears the check-in tasks, the message tables and
        // the message flags before the login broadcasts are sent.
        CheckinManager.getInstance(mActivity).resetTasks();
        AppPreferences appPreferences = AppPreferences.getInstance(mActivity);
        //删除消息
        CalendarDatabaseManager db = CalendarDatabaseManager.getInstance(mActivity);
        db.deleteAllMessages();
        db.deleteAllDetails();
        appPreferences.setLifeCircleLastUpdateTime(0L);
        appPreferences.setLastGetMsgStopTime("");
        appPreferences.setHaveNewMsg(false);
        // The keyed broadcast joins key, value and a suffix; key "a" and value "b" give the action
        // "a_b_zhwnl_login_succ", and it is sent only when both are non-empty and a uid is stored.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && LoginHelper.isLoggedIn(mActivity)) {
            Intent intent = new Intent(key + "_" + value + "_zhwnl_login_succ");
            mActivity.sendBroadcast(intent);
        }

        // The generic broadcast and SyncEvent(reason) likewise need a non-empty uid; when none is
        // stored, only the local resets, the file write and the IP report run.
        if (LoginHelper.isLoggedIn(mActivity)) {
            Intent intent = new Intent("zhwnl_login_succ");
            mActivity.sendBroadcast(intent);
            EventBus.getDefault().post(new SyncEvent(reason));
        }
        ReadCollectNet.syncAllCollects(mActivity);
        EventBus.getDefault().post(new ScrollTopEvent());

        // saveLoginFile returns at once and writes on its own thread, so the list and IP steps
        // below do not wait for the file.
        saveLoginFile(mActivity);

        ListStateEvent listStateEvent = new ListStateEvent();
        listStateEvent.state = 0;
        EventBus.getDefault().post(listStateEvent);
        reportLoginIp(mActivity);
    }

    /**
     * On a worker thread, writes a JSON file holding the login type and a display name, replacing
     * any earlier file; an empty login type writes nothing, and every exception, including
     * NumberFormatException from a non-numeric type, is swallowed.
     */
    private static void saveLoginFile(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FileOutputStream fos = null;
                try {
                    SettingsCache settings = SettingsCache.getInstance(activity);
                    String loginString = settings.getLoginType();
                    if (!TextUtils.isEmpty(loginString)) {
                        int loginType = Integer.valueOf(loginString);
                        String nickName;
                        // Login type 5 takes its name from SyncConfig and every other type uses
                        // the login account; an empty result falls back to the UserPrefs nickname,
                        // so type "2" with account "abc" writes {"loginType":2,"nickName":"abc"}.
                        if (loginType != 5) {
                            nickName = settings.getLoginAccount();
                        } else {
                            nickName = SyncConfig.getInstance(activity).getNickName();
                        }
                        if (TextUtils.isEmpty(nickName)) {
                            nickName = UserPrefs.getInstance(activity).getUserNick();
                        }
                        File file = new File(AppConstants.LOGIN_INFO_DIR + "login.txt");
                        // The old file is deleted first so that createNewFile below can succeed.
                        if (file.exists()) {
                            CommonUtils.deleteRecursively(file);
                        }
                        // The directory has to exist before createNewFile, which would otherwise
                        // throw IOException and be swallowed.
                        File dir = new File(AppConstants.LOGIN_INFO_DIR);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // createNewFile returns false when the file still exists, for example
                        // after a failed delete, and in that case nothing is written.
                        if (file.createNewFile()) {
                            fos = new FileOutputStream(file);
                            JSONObject object = new JSONObject();
                            object.put("loginType", loginType);
                            object.put("nickName", nickName);
                            fos.write(object.toString().getBytes());
                        }
                    }
                } catch (Exception e) {
                    // 写入失败时忽略
                } finally {
                    // The stream is closed in finally, so it is released even when the write
                    // throws.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * The acctk is read from UserPrefs here, not from SettingsCache, and the signature uses
     * signParamsMap because the params are a HashMap; every callback is empty, so the result of
     * the report is never seen.
     */
    private static void reportLoginIp(Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        SettingsCache settings = SettingsCache.getInstance(activity);
        params.put("device", settings.getDevice());
        params.put("acctk", UserPrefs.getInstance(activity).getUserAcctk());
        CommonParams.addCommonParams(activity, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject("", activity, "https://account.example/api/coin/auth/userinfo/ip", params, NetResponse.class, new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse response) {

            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onCache(NetResponse response) {

            }
        });
    }

    /**
     * The phone number is encrypted before signing, so app_sign covers the encrypted form; the
     * caller's callback receives the response unchanged.
     */
    public static void requestVerifyCode(Context mContext, String phone, String type, String act, NetRequestHelper.Callback<NetResponse> callback) {
        HashMap<String, String> params = new HashMap();
        //包含手机号、验证码类型、app_key、签名sign字段
        params.put("phone", EcalendarLib.getInstance().doTheEncrypt(phone, 1));
        params.put("app_key", "YOUR_APP_KEY");
        params.put("type", type);
        params.put("act", act);
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject("", mContext, "https://account.example/api/verify_code/v2", params, NetResponse.class, callback);
    }

    /**
     * Sends the stored uid and acctk along with the given phone number and key, with an empty pwd
     * and type "bind", as a signed POST; the caller's callback handles the result.
     */
    public static void bindPhone(final Activity activity, final String phone, String key, NetRequestHelper.Callback<NetResponse> callback) {
        SettingsCache settings = SettingsCache.getInstance(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("app_key", "YOUR_APP_KEY");
        params.put("acctk", settings.getAcctk());
        params.put("uid", settings.getUid());
        params.put("up", "ANDROID");
        params.put("device", settings.getDevice());
        params.put("phone", phone);
        params.put("pwd", "");
        params.put("key", key);
        params.put("type", "bind");
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.postObject("", activity, "https://account.example/api/coin/auth/bind/phone", params, NetResponse.class, callback);
    }

    /**
     * Builds a notice from the stored login type and opens SyncDialogActivity as a dialog of type
     * 1.
     */
    public static void showLoginNotice(Context context) {
        SettingsCache settings = SettingsCache.getInstance(context);
        UserPrefs prefs = UserPrefs.getInstance(context);
        String name;
        String noticeMsg;
        String loginType = settings.getLoginType();
        int type = 0;
        // A missing or non-numeric login type leaves type at 0 and falls through to the default
        // branch.
        try {
            type = Integer.valueOf(loginType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (type) {
            case 5:
                name = SyncConfig.getInstance(context).getNickName();
                noticeMsg = String.format(context.getString(R.string.no_login_notice), context.getString(R.string.login_type_5));
                break;
            default:
                // The default branch shows the user's nickname, with the login account in brackets
                // after the login_type_0 label, for example "(abc)" for account "abc".
                name = prefs.getUserNick();
                noticeMsg = String.format(context.getString(R.string.no_login_notice),
                        context.getString(R.string.login_type_0) + "(" + settings.getLoginAccount() + ")");
                break;
        }
        Intent dialogIntent = new Intent(context, SyncDialogActivity.class);
        // The dialog message is the name, a full-width comma, and then the formatted notice.
        dialogIntent.putExtra("message", name + "，" + noticeMsg);
        dialogIntent.putExtra("type", 1);
        // setFlags replaces every earlier flag, so it has to come before addFlags; NEW_TASK is
        // required when the Context is not an Activity.
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }

    /**
     * Used by refreshUserInfo and syncUserData, both of which call it from a worker thread; the
     * onFailure text may be a localized string, the server's desc, a raw status, an empty string
     * or an exception message.
     */
    public interface LoginCallback {

        //同步成功
        void onSuccess();

        //同步失败
        void onFailure(String msg);

    }

}
