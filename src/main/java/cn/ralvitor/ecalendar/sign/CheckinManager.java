/*
 * Talks to a points and task server on behalf of the stored account: it handles check-in, credit
 * history paging, the task list, task reports, points payment and login URLs for a credit mall,
 * and it can show a login prompt. One shared instance, obtained through getInstance, owns a cached
 * thread pool. Most network methods build a Hashtable of parameters, sign it, send the request on
 * a pool thread and report through a callback interface on that same pool thread. Check-in,
 * first-page history and task-list responses are cached through saveLocal and loadLocal, so
 * history and tasks can arrive once from cache and again from the server. Per-task daily limits
 * are kept in AppPreferences as comma-joined timestamps: recordTask writes them and canDoTask
 * checks them.
 */
package cn.ralvitor.ecalendar.sign;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CheckinManager {



    public static boolean sDebug = false;


    /**
     * Package name whose presence loginToken checks through PackageManager before it asks for a
     * token.
     */
    private static final String APP_PACKAGE = "cn.ralvitor.taoyouhui";

    /**
     * Stays an empty string when DeviceInfo fails in the constructor, and is then sent empty as
     * local_svc_version in every request that includes it.
     */
    private String localSvcVersion = "";
    private Context context;
    private String channel = "";
    private boolean checkedIn = false;
    /**
     * Keeps loadHistory from starting a second request while one is running. It is set on the
     * calling thread and cleared on the pool thread when the request ends, whether it succeeded or
     * failed.
     */
    private boolean historyLoading = false;
    /**
     * Once true, loadHistory reports an error instead of fetching. It is set when a server page
     * has no entries and is cleared only through setHistoryOver.
     */
    private boolean historyOver = false;
    /**
     * Paging cursor sent as the timestamp parameter of the history request. A value of 0 means the
     * first page, which is the only page read from and written to the local cache.
     */
    public long timestamp = 0;
    /**
     * The task name constants are also the preference keys used by canDoTask, recordTask and
     * resetTasks, and the task value sent by upTask.
     */
    public static final String TASK_CHECKIN = "ZHWNL_CHECKIN";
    public static final String TASK_POST = "ZHWNL_POST";

    private AppPreferences settings;
    private SettingsCache accountManager;
    private LocationHelper prefManager;
    public static final String TASK_COMMENT = "ZHWNL_COMMENT";
    public static final String TASK_SHARE = "ZHWNL_SHARE";
    public static final String TASK_DISCOVER = "ZHWNL_DISCOVER";
    public static final String TASK_LIFE_SERVICE = "ZHWNL_LIFE_SERVICE";
    public static final String TASK_READ = "ZHWNL_READ";
    public static final String TASK_RECORD = "ZHWNL_RECORD";
    public static final String TASK_INVITE = "ZHWNL_INVITE";
    public static final String TASK_REGISTER = "ZHWNL_REGISTER";
    public static final String TASK_SCREEN = "ZHWNL_SCREEN";
    public static final String REMINDER_GZ_TASK_DONE = "REMINDER_GZ_TASK_DONE";
    /**
     * True once the login notice should not be shown automatically. It is loaded per uid from
     * settings and updated by the dialog's checkbox and by any dismissal of the dialog.
     */
    private boolean noticeChecked;
    private NoticeDialog loginDialog;
    /**
     * Cached pool, so calls made close together run in parallel, and every callback below is
     * invoked on a pool thread rather than on the caller's thread.
     */
    private ExecutorService executor;
    /**
     * Request code passed to startActivityForResult when the dialog opens the login screen, so the
     * hosting Activity can recognise the result in onActivityResult.
     */
    public static final int REQUEST_LOGIN = 0x1001;
    private static CheckinManager sInstance;
    private final static String CLOUD_SERVER = "https://cloud.app-server.example";
    private final static String CLOUD_CLIENT = "https://client.app-server.example";
    private final static String CLOUD_TASK = "https://task.app-server.example";
    private final static String CLOUD_CLIENT_API = CLOUD_CLIENT + "/points/api";
    private final static String APP_KEY = "YOUR_APP_KEY";

    /**
     * Static, so one list is shared by every caller. It is filled by resetTaskList, which the
     * constructor runs, so isKnownTask returns false for every name until the first getInstance
     * call.
     */
    public static List<String> taskNames = new ArrayList<>();

    /**
     * Clears before refilling, so repeated calls leave the same content. TASK_RECORD is added
     * twice, and contains gives the same answer either way.
     */
    public void resetTaskList() {
        taskNames.clear();
        taskNames.add(TASK_CHECKIN);
        taskNames.add(TASK_COMMENT);
        taskNames.add(TASK_POST);
        taskNames.add(TASK_SHARE);
        taskNames.add(TASK_DISCOVER);
        taskNames.add(TASK_LIFE_SERVICE);
        taskNames.add(TASK_READ);
        taskNames.add(TASK_RECORD);
        taskNames.add(TASK_INVITE);
        taskNames.add(TASK_RECORD);
        taskNames.add(TASK_REGISTER);
        taskNames.add(TASK_SCREEN);
        taskNames.add(REMINDER_GZ_TASK_DONE);
    }

    /**
     * Linear search of the shared list. Null matches nothing, because no null entry is ever added.
     */
    public static boolean isKnownTask(String taskName) {
        return taskNames.contains(taskName);
    }

    /**
     * 获取实例
     */
    public static synchronized CheckinManager getInstance(Context context) {
        // The instance is built from the application context, so the managers obtained in the
        // constructor receive that context rather than the caller's.
        if (sInstance == null) {
            sInstance = new CheckinManager(context.getApplicationContext());
        }
        // Runs on every call, so the context field holds the most recent caller's context.
        // showLoginDialog shows its dialog only when that context is a live Activity, and queued
        // pool tasks read this field when they run, not when they are queued.
        sInstance.setContext(context);
        return sInstance;
    }

    private CheckinManager(final Context context) {
        // Throws when the application context handed over by getInstance is null.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        // Any failure reading the version or the channel is swallowed, which leaves both as empty
        // strings for the life of the instance.
        try {
            localSvcVersion = String.valueOf(new DeviceInfo(context).getVersionCode());
            //getApkChannelName
            String channel = DeviceInfo.getChannel(context);
            this.channel = channel;
        } catch (Exception e) {

        }
        executor = Executors.newCachedThreadPool();
        prefManager = LocationHelper.getInstance(context);
        accountManager = SettingsCache.getInstance(context);
        settings = AppPreferences.getInstance(context);
        // Whether the login notice was already handled is stored per uid, the value returned by
        // getUid.
        noticeChecked = settings.isLoginDialogShown(accountManager.getUid());
        // Fills the shared static task list; this happens only when the single instance is first
        // constructed.
        resetTaskList();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Shows the prompt only when all of these hold: the notice is not yet handled (or needToShow
     * forces it), no uid is stored, and the current context is an Activity that
     * CommonUtils.isContextAlive accepts. Every path returns false, so the result does not tell
     * callers whether the dialog appeared.
     */
    public boolean showLoginDialog(boolean needToShow) {
        if (!noticeChecked || needToShow) {
            if (TextUtils.isEmpty(accountManager.getUid())) {
                if (context instanceof Activity) {
                    if (CommonUtils.isContextAlive((Activity) context)) {
                        loginDialog = new NoticeDialog(context);
                        loginDialog.setTitle(R.string.notice2);
                        loginDialog.setMessage("登录才可以兑换积分哦");
                        loginDialog.setPositiveButton(context.getString(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the Activity form of startActivityForResult, so the login
                                // result returns to whichever Activity was the current context
                                // when the dialog was built.
                                Intent it = new Intent(context, RegistAndLoginActivity.class);
                                ((Activity) context).startActivityForResult(it, REQUEST_LOGIN);
                            }
                        });
                        loginDialog.setTouchDismissEnabled(false);
                        loginDialog.setNegativeButton(context.getString(R.string.dialog_login_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loginDialog.cancel();
                            }
                        });
                        // Centres the message view within its parent and its text within the view.
                        // The cast requires the message view's parent layout to be a LinearLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginDialog.getMessageView()
                                .getLayoutParams();
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        loginDialog.getMessageView().setLayoutParams(params);
                        loginDialog.getMessageView().setGravity(Gravity.CENTER);
                        loginDialog.getMessageView().requestLayout();
                        loginDialog.getRootView().findViewById(R.id.ckb_notice_dialog_layout)
                                .setVisibility(View.GONE);
                        CheckBox checkBox = (CheckBox) loginDialog.getRootView()
                                .findViewById(R.id.ckb_notice_dialog_set);
                        // Checking the box stores the choice under the current uid and updates the
                        // in-memory flag; unchecking stores false in the same way.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                settings.setLoginDialogShown(accountManager.getUid(), isChecked);
                                noticeChecked = isChecked;
                            }
                        });
                        // Each dismissal marks the notice as handled for this instance only.
                        // Unlike the checkbox, this is not written to settings, so a fresh
                        // instance reads the stored value again.
                        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                noticeChecked = true;
                            }
                        });
                        loginDialog.show();
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Invoked on a pool thread; checkin ignores the boolean it returns.
     */
    public interface CheckinCallback {
        boolean onCheckin(boolean success, SignBean result);
    }

    /**
     * Posts a signed check-in request on the pool. An empty response or any exception gives
     * onCheckin(false, null). A non-empty response gives one callback only if it contains a data
     * object, with success meaning status 1000.
     */
    public void checkin(final CheckinCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CheckinCallback cb = callback;
                    String url = CLOUD_CLIENT_API + "/checkin";
                    // Hashtable rejects null values, so a null uid or device value from
                    // accountManager throws here and ends in the catch below as a failed check-in.
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("app_key", APP_KEY);
                    params.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    params.put("devid", CommonUtils.deviceMd5Full());
                    params.put("uid", accountManager.getUid());
                    params.put("platform", "android");
                    // The auth_token value is the encrypted JSON of the account token, a fixed
                    // platform tag and the device id. It is rebuilt on every call in the same
                    // shape as in the other account requests.
                    JSONObject json = new JSONObject();
                    json.put("acctk", accountManager.getAcctk());
                    json.put("up", "ANDROID");
                    json.put("device", accountManager.getDeviceId());
                    params.put("auth_token", EncryptUtil.encrypt(json.toString().getBytes()));
                    params.put("channel", channel);
                    params.put("local_svc_version", localSvcVersion);
                    params.put("locale", Locale.getDefault().getLanguage());
                    // The common parameters are merged after the explicit ones, so any key they
                    // share ends up with the common value.
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    // The signature is computed over every entry added so far and is itself added
                    // last, so it never covers itself. Any entry put after this point would be
                    // unsigned.
                    String sign = CommonUtils.signParams(params);
                    params.put("app_sign", sign);

                    String rtn = CommonParams.getInstance().post(url, params);
                    if (!TextUtils.isEmpty(rtn)) {
                        JSONObject jObj = new JSONObject(rtn);
                        boolean success = (jObj.optInt("status") == 1000);
                        JSONObject dataObj = jObj.optJSONObject("data");
                        // A non-empty response without a data object, or a null callback, produces
                        // no callback at all, and nothing is cached in that case.
                        if (dataObj != null && callback != null) {
                            SignBean result = SignBean.parse(dataObj.toString());
                            // The callback runs before the data is cached, so a loadLocal made
                            // from inside the callback still sees the previous copy.
                            callback.onCheckin(success, result);
                            saveLocal(SignBean.getBeanName(), dataObj.toString());
                            checkedIn = true;
                        }
                    } else {
                        if (callback != null) {
                            callback.onCheckin(false, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onCheckin(false, null);
                    }
                }
            }
        });

    }

    /**
     * These are non-static inner classes, so creating one needs a CheckinManager instance. The
     * defaults are empty strings and status 0, which is exactly what loginToken passes to
     * onSuccess when the package check fails.
     */
    public class LoginTokenResult {
        public class LoginTokenData {
            public String loginToken = "";
        }

        public String desc = "";
        public LoginTokenData data = new LoginTokenData();
        public int status;
    }

    public interface LoginTokenCallback {
        void onError(String errorMsg);
    
        void onSuccess(LoginTokenResult result);
    }

    /**
     * Has three outcomes. If the package named by APP_PACKAGE is not installed, onSuccess receives
     * a default result synchronously on the calling thread. If it is installed but no uid is
     * stored, the login dialog is forced and no callback follows. Otherwise the token request runs
     * on the pool, and the callback depends on whether the status is 1000.
     */
    public void loginToken(final LoginTokenCallback callback) {
        try {
            context.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            if (TextUtils.isEmpty(accountManager.getUid())) {
                showLoginDialog(true);
            } else {
                // The parameters are built on the calling thread and captured by the task, so they
                // hold the uid and tokens at call time. The token is stored under the uid that is
                // read when the response arrives.
                final Hashtable<String, String> params = new Hashtable<>();
                params.put("uid", accountManager.getUid());
                params.put("acctk", accountManager.getAcctk());
                params.put("device", accountManager.getDeviceId());
                params.put("devid", CommonUtils.deviceMd5Full());
                params.put("channel", channel);
                CommonParams.addCommonParams(ApplicationManager.appContext, params);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoginTokenResult result = new LoginTokenResult();
                            String url = CLOUD_SERVER + "/api/auth/logintoken";
                            String response = CommonParams.getInstance().get(url, params);
                            // A null or non-JSON response throws here and is reported through
                            // onError with the exception text.
                            JSONObject object = new JSONObject(response);
                            result.desc = object.optString("desc");
                            result.status = object.optInt("status");
                            JSONObject dataObj = object.optJSONObject("data");
                            // The token is saved per uid whenever the response has a data object,
                            // even when the status is not 1000.
                            if (dataObj != null) {
                                result.data.loginToken = dataObj.optString("loginToken");
                                settings.setLoginToken(accountManager.getUid(), result.data.loginToken);
                            }
                            if (callback != null) {
                                if (result.status == 1000) {
                                    callback.onSuccess(result);
                                } else {
                                    // Non-success statuses are reported with an empty message, and
                                    // the desc read above is not passed on.
                                    callback.onError("");
                                }
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError(e.toString());
                            }

                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onSuccess(new LoginTokenResult());
            }
        }
    }

    /**
     * onHistory may be called twice for one load: first with cached data (fromLocal true), then
     * with server data. Its return value is ignored.
     */
    public interface HistoryCallback {
        void onError(String reason);

        boolean onHistory(List<RecordBean> history, boolean fromLocal);
    }

    /**
     * Fetches one page of credit history at the current timestamp. A call made while a load is
     * running is dropped without any callback. Once historyOver is set, every call gets onError
     * until setHistoryOver(false) is called.
     */
    public void loadHistory(final HistoryCallback callback) {
        if (historyLoading) {
            return;
        }
        if (historyOver) {
            if (callback != null) {
                callback.onError("history isOver");
            }
            return;
        }
        // Set on the calling thread before the task is queued, so a second call that arrives
        // before the task starts is already refused.
        historyLoading = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first page uses the cache. A stored copy is delivered immediately,
                    // before the network call, and is replaced below by the fresh first page.
                    if (timestamp == 0) {
                        String local = loadLocal(RecordBean.getBeanName(), "");
                        if (!TextUtils.isEmpty(local)) {
                            if (callback != null) {
                                callback.onHistory(RecordBean.parseList(local), true);
                            }
                        }
                    }
                    String url = CLOUD_CLIENT_API + "/credit/history";
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("app_key", APP_KEY);
                    params.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    params.put("devid", CommonUtils.deviceMd5Full());
                    params.put("uid", accountManager.getUid());
                    JSONObject obj = new JSONObject();
                    obj.put("acctk", accountManager.getAcctk());
                    obj.put("up", "ANDROID");
                    obj.put("device", accountManager.getDeviceId());
                    params.put("auth_token", EncryptUtil.encrypt(obj.toString().getBytes()));
                    // The timestamp is read on the pool thread, so a setTimestamp call made
                    // between loadHistory and this point changes which page is requested.
                    params.put("timestamp", String.valueOf(timestamp));
                    params.put("channel", channel);
                    params.put("local_svc_version", localSvcVersion);
                    params.put("locale", Locale.getDefault().getLanguage());
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    String sign = CommonUtils.signParams(params);
                    params.put("app_sign", sign);
                    String rtn = CommonParams.getInstance().get(url, params);
                    JSONObject jObj = new JSONObject(rtn);
                    // A status other than 1000 produces no callback at all; the only effect is
                    // that historyLoading is cleared.
                    if (jObj.optInt("status") == 1000) {
                        JSONObject dataObj = jObj.optJSONObject("data");
                        // The end of history is detected when data, or its inner data array, is
                        // missing or empty. That response is still passed to the callback below.
                        if (dataObj == null || dataObj.optJSONArray("data") == null
                                || dataObj.optJSONArray("data").length() == 0) {
                            historyOver = true;
                        }
                        if (timestamp == 0) {
                            // The whole response is cached, not just its data object, which
                            // matches what parseList receives both here and from loadLocal above.
                            saveLocal(RecordBean.getBeanName(), rtn);
                        }
                        if (callback != null) {
                            callback.onHistory(RecordBean.parseList(rtn), false);
                        }
                    }
                    // Cleared on both the normal path and the exception path. An exception thrown
                    // by onHistory itself also lands in the catch, so onError can follow an
                    // onHistory call.
                    historyLoading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e.toString());
                    }
                    historyLoading = false;
                }
            }
        });
    }

    /**
     * Requests a login URL using only redirect and the common parameters, signed; no uid, app_key
     * or auth_token is added here. onSuccess receives data.url only when the status is 1000 and
     * that URL is non-empty. Every other case calls onFailure with the raw response, or with an
     * empty string when the failure came before a response.
     */
    public void duibaAutoLogin(final String redirect, final UrlCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String rtn = "";
                try {
                    String url = CLOUD_TASK + "/task/api/coin/duiba/autoLoginUrl";
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    if (!TextUtils.isEmpty(redirect)) {
                        params.put("redirect", redirect);
                    }
                    // Passes the current context field, which getInstance may have set to an
                    // Activity, where checkin passes ApplicationManager.appContext.
                    CommonParams.addCommonParams(context, params);
                    params.put("app_sign", CommonUtils.signParams(params));
                    rtn = CommonParams.getInstance().get(url, params);
                    JSONObject jObj = new JSONObject(rtn);
                    if (jObj.optInt("status") == 1000) {
                        JSONObject dataObj = jObj.optJSONObject("data");
                        if (dataObj != null) {
                            String mallUrl = dataObj.optString("url");
                            if (!TextUtils.isEmpty(mallUrl) && callback != null) {
                                callback.onSuccess(mallUrl);
                            } else if (callback != null) {
                                callback.onFailure(rtn);
                            }
                        } else if (callback != null) {
                            callback.onFailure(rtn);
                        }
                    } else if (callback != null) {
                        callback.onFailure(rtn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(rtn);
                    }
                }
            }
        });
    }

    /**
     * Follows the same outcome rules as duibaAutoLogin but reads data.loginUrl, and the request
     * also carries the account auth_token, uid, app_key and timestamp.
     */
    public void creditMallLogin(final String redirect, final UrlCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String rtn = "";
                try {
                    String url = CLOUD_CLIENT_API + "/credit_mall/loginUrl";
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    JSONObject obj = new JSONObject();
                    obj.put("acctk", accountManager.getAcctk());
                    obj.put("up", "ANDROID");
                    obj.put("device", accountManager.getDeviceId());
                    String auth_token = EncryptUtil.encrypt(obj.toString().getBytes());
                    // Here the common parameters are added first, so the explicit entries below
                    // replace any same-named common ones; this is the reverse of the order used in
                    // checkin.
                    CommonParams.addCommonParams(context, params);
                    params.put("app_key", APP_KEY);
                    params.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    params.put("auth_token", auth_token);
                    params.put("uid", accountManager.getUid());
                    if (!TextUtils.isEmpty(redirect)) {
                        params.put("redirect", redirect);
                    }
                    params.put("local_svc_version", localSvcVersion);
                    params.put("locale", Locale.getDefault().getLanguage());
                    params.put("app_sign", CommonUtils.signParams(params));
                    rtn = CommonParams.getInstance().get(url, params);
                    JSONObject jObj = new JSONObject(rtn);
                    if (jObj.optInt("status") == 1000) {
                        JSONObject dataObj = jObj.optJSONObject("data");
                        if (dataObj != null) {
                            final String mallUrl = dataObj.optString("loginUrl");
                            if (!TextUtils.isEmpty(mallUrl) && callback != null) {
                                callback.onSuccess(mallUrl);
                            } else if (callback != null) {
                                callback.onFailure(rtn);
                            }
                        } else if (callback != null) {
                            callback.onFailure(rtn);
                        }
                    } else if (callback != null) {
                        callback.onFailure(rtn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(rtn);
                    }
                }
            }
        });
    }

    /**
     * Follows the same pattern as creditMallLogin without a redirect, taking the URL from
     * data.orderUrl.
     */
    public void creditMallOrder(final UrlCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String rtn = "";
                try {
                    String url = CLOUD_CLIENT_API + "/credit_mall/order";
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    JSONObject obj = new JSONObject();
                    obj.put("acctk", accountManager.getAcctk());
                    obj.put("up", "ANDROID");
                    obj.put("device", accountManager.getDeviceId());
                    String auth_token = EncryptUtil.encrypt(obj.toString().getBytes());
                    CommonParams.addCommonParams(context, params);
                    params.put("app_key", APP_KEY);
                    params.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    params.put("auth_token", auth_token);
                    params.put("uid", accountManager.getUid());
                    params.put("local_svc_version", localSvcVersion);
                    params.put("locale", Locale.getDefault().getLanguage());
                    params.put("app_sign", CommonUtils.signParams(params));

                    rtn = CommonParams.getInstance().get(url, params);
                    JSONObject jObj = new JSONObject(rtn);
                    if (jObj.optInt("status") == 1000) {
                        JSONObject dataObj = jObj.optJSONObject("data");
                        if (dataObj != null) {
                            final String mallUrl = dataObj.optString("orderUrl");
                            if (!TextUtils.isEmpty(mallUrl) && callback != null) {
                                callback.onSuccess(mallUrl);
                            } else if (callback != null) {
                                callback.onFailure(rtn);
                            }
                        } else if (callback != null) {
                            callback.onFailure(rtn);
                        }
                    } else if (callback != null) {
                        callback.onFailure(rtn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(rtn);
                    }
                }
            }
        });
    }

    /**
     * Invoked on a pool thread; loadTaskList ignores the boolean that onTaskList returns.
     */
    public interface TaskListCallback {
        void onError(String reason);

        boolean onTaskList(TaskBean task, boolean fromLocal);
    }

    /**
     * Always delivers the cached list first, even when nothing is cached, in which case
     * TaskBean.parse receives the empty default. It then fetches the list, and on status 1000
     * caches and delivers it; on any other status it passes the server's desc to onError.
     */
    public void loadTaskList(final TaskListCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String local = loadLocal(TaskBean.getBeanName(), "");
                    if (callback != null) {
                        // If the callback throws during this cached delivery, the network request
                        // is skipped and onError receives the exception text.
                        callback.onTaskList(TaskBean.parse(local), true);
                    }
                    String url = CLOUD_CLIENT_API + "/credit/task";
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("app_key", APP_KEY);
                    params.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    params.put("devid", CommonUtils.deviceMd5Full());
                    params.put("uid", accountManager.getUid());
                    JSONObject obj = new JSONObject();
                    obj.put("acctk", accountManager.getAcctk());
                    obj.put("up", "ANDROID");
                    obj.put("device", accountManager.getDeviceId());
                    String auth_token = EncryptUtil.encrypt(obj.toString().getBytes());
                    params.put("auth_token", auth_token);
                    params.put("channel", channel);
                    params.put("local_svc_version", localSvcVersion);
                    params.put("locale", Locale.getDefault().getLanguage());
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    String sign = CommonUtils.signParams(params);
                    params.put("app_sign", sign);
                    String rtn = CommonParams.getInstance().get(url, params);
                    JSONObject jObj = new JSONObject(rtn);
                    if (jObj.optInt("status") == 1000) {
                        saveLocal(TaskBean.getBeanName(), rtn);
                        if (callback != null) {
                            callback.onTaskList(TaskBean.parse(rtn), false);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(jObj.optString("desc"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(e.toString());
                    }
                }
            }
        });
    }

    /**
     * The result is the raw response text, or an empty string when the request failed before any
     * response arrived.
     */
    public interface TaskCallback {
        void onTask(String result, boolean success);
    }

    public interface UrlCallback {
        void onSuccess(String url);

        void onFailure(String error);
    }

    /**
     * Reports a task to the server on the pool. The callback's success flag is true only for
     * status 1000, and the raw response is passed either way.
     */
    public void upTask(final String task, final TaskCallback callback, final String itemId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String rtn = "";
                try {
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    JSONObject obj = new JSONObject();
                    obj.put("acctk", accountManager.getAcctk());
                    obj.put("up", "ANDROID");
                    obj.put("device", accountManager.getDeviceId());
                    String auth_token = EncryptUtil.encrypt(obj.toString().getBytes());
                    String url = CLOUD_CLIENT_API + "/upTask";
                    params.put("task", task);
                    params.put("app_key", APP_KEY);
                    params.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    params.put("devid", CommonUtils.deviceMd5Full());
                    params.put("auth_token", auth_token);
                    params.put("uid", accountManager.getUid());
                    params.put("channel", channel);
                    params.put("local_svc_version", localSvcVersion);
                    params.put("locale", Locale.getDefault().getLanguage());
                    // itemId is sent only for TASK_READ and TASK_LIFE_SERVICE and only when it is
                    // non-empty; for any other task it is dropped.
                    if ((TextUtils.equals(task, TASK_READ) || TextUtils.equals(task, TASK_LIFE_SERVICE))
                            && !TextUtils.isEmpty(itemId)) {
                        params.put("itemId", itemId);
                    }
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    String sign = CommonUtils.signParams(params);
                    params.put("app_sign", sign);

                    rtn = CommonParams.getInstance().post(url, params);
                    JSONObject jObj = new JSONObject(rtn);
                    if (jObj.optInt("status") == 1000) {
                        if (callback != null) {
                            callback.onTask(rtn, true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onTask(rtn, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onTask(rtn, false);
                    }
                }
            }
        });
    }

    /**
     * The code is the server status: 0 when the JSON has no status field, or 1002 when no status
     * could be delivered.
     */
    public interface PayCallback {
        void onPay(int code);
    }

    /**
     * Decides from locally recorded times whether the task may be done again. Each task name keys
     * a comma-joined list of millisecond times written by recordTask, and only the last entry is
     * checked against today. If that entry is from another day, both the list and the limit are
     * reset and the task is allowed.
     */
    public boolean canDoTask(String taskName) {
        AppPreferences pref = AppPreferences.getInstance(context);
        String timesStr = pref.getRawString(taskName);
        ArrayList<String> timeList = splitTimes(timesStr);

        if (timeList.size() == 0) {
            return true;
        }

        int taskCount = timeList.size();
        String lastDateStr = timeList.get(taskCount - 1);
        // A non-numeric last entry makes parseLong throw a NumberFormatException out of this
        // method.
        long lastDate = Long.parseLong(lastDateStr);
        if (CommonUtils.isNotToday(lastDate)) {
            pref.putStringValue(taskName, "");
            pref.putIntValue(taskName, -1);
            return true;
        }

        // DISCOVER and SCREEN are refused after exactly one record today, whatever the stored
        // limit. With two or more records they fall through to the limit check below.
        if (TextUtils.equals(taskName, TASK_DISCOVER)) {
            if (taskCount == 1) return false;
        }

        if (TextUtils.equals(taskName, CheckinManager.TASK_SCREEN)) {
            if (taskCount == 1) return false;
        }

        // The limit is read under the same task name. A value of -1, written by every reset, means
        // no limit.
        int expectTaskCount = pref.getIntValue(taskName);
        if (expectTaskCount == -1) {
            return true;
        }

        // For example, with a limit of 3 and records "a,b" today, 2 < 3 so the task is allowed;
        // after a third recordTask, 3 >= 3 so it is refused. A limit of 0 still allows the first
        // task, because an empty list returned true above.
        return taskCount >= expectTaskCount ? false : true;
    }

    /**
     * Appends timeMills with no limit check and no day check, so entries from earlier days are
     * cleared only by canDoTask or resetTasks. For example, a stored "a" becomes "a,t".
     */
    public void recordTask(String taskName, long timeMills) {
        AppPreferences pref = AppPreferences.getInstance(context);
        String timesStr = pref.getRawString(taskName);
        ArrayList<String> timeList = splitTimes(timesStr);

        timeList.add(String.valueOf(timeMills));

        AppPreferences.getInstance(context).putStringValue(taskName,
                joinTimes(timeList));
    }

    /**
     * Joins the entries with commas and no trailing separator: ["a","b","c"] gives "a,b,c", and a
     * null or empty list gives "".
     */
    private String joinTimes(ArrayList<String> timeList) {
        String times = "";
        if (timeList == null || timeList.size() == 0) {
            return times;
        }
        for (int i = 0; i < timeList.size(); i++) {
            if (i == timeList.size() - 1) {
                times += timeList.get(i);
            } else {
                times += timeList.get(i) + ",";
            }
        }

        return times;
    }

    /**
     * Null or empty input gives an empty list. String.split keeps inner empty strings but drops
     * trailing ones, so "a,,b" gives three entries and "a," gives one.
     */
    private ArrayList<String> splitTimes(String timesStr) {
        ArrayList<String> result = new ArrayList<>();

        if (TextUtils.isEmpty(timesStr)) {
            return result;
        }

        String[] timesArr = timesStr.split(",");
        for (String times : timesArr) {
            result.add(times);
        }

        return result;
    }

    /**
     * Resets only six task names (check-in, discover, share, read, life service and screen): each
     * list is emptied and each limit set to -1, which canDoTask treats as unlimited. The other
     * task names keep their records.
     */
    public void resetTasks() {
        AppPreferences pref = AppPreferences.getInstance(context);
        pref.putStringValue(CheckinManager.TASK_CHECKIN, "");
        pref.putStringValue(CheckinManager.TASK_DISCOVER, "");
        pref.putStringValue(CheckinManager.TASK_SHARE, "");
        pref.putStringValue(CheckinManager.TASK_READ, "");
        pref.putStringValue(CheckinManager.TASK_LIFE_SERVICE, "");
        pref.putStringValue(CheckinManager.TASK_SCREEN, "");

        pref.putIntValue(TASK_CHECKIN, -1);
        pref.putIntValue(TASK_DISCOVER, -1);
        pref.putIntValue(TASK_SHARE, -1);
        pref.putIntValue(TASK_READ, -1);
        pref.putIntValue(TASK_LIFE_SERVICE, -1);
        pref.putIntValue(TASK_SCREEN, -1);
    }

    /**
     * Sends key with the common parameters, signed, and reports the resulting status through onPay
     * when a callback is given.
     */
    public void pay(final String key, final PayCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> params = new Hashtable<String, String>();
                String url = CLOUD_CLIENT_API + "/credit/pay";
                params.put("key", key);
                CommonParams.addCommonParams(context, params);
                params.put("app_sign", CommonUtils.signParams(params));
                String rtn = CommonParams.getInstance().get(url, params);
                // Marks that a status was passed on, so the finally block adds 1002 only when none
                // was. An empty response or non-JSON text gives 1002, while valid JSON with no
                // status gives 0 from optInt.
                boolean hasRtn = false;
                try {
                    if (!TextUtils.isEmpty(rtn)) {
                        int code = new JSONObject(rtn).optInt("status");
                        if (callback != null) {
                            hasRtn = true;
                            callback.onPay(code);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // no status delivered: report failure code
                    if (!hasRtn && callback != null) {
                        callback.onPay(1002);
                    }
                }
            }
        });
    }

    /**
     * The first argument is the name that loadLocal looks up and the second is the text stored,
     * stamped with the current time. Any failure is swallowed, so the cache simply keeps its older
     * copy.
     */
    public void saveLocal(String value, String key) {
        try {
            HistoryCacheManager.getInstance(context).saveHistory(value, key, (new Date()).getTime());
        } catch (Exception e) {
        }
    }

    /**
     * Returns the string in column index 2 of the first row found for the name, or defValue when
     * there is no row or any call throws.
     */
    public String loadLocal(String value, String defValue) {
        String rst = defValue;
        try {
            Cursor cursor = HistoryCacheManager.getInstance(context).queryHistory(value);
            if (cursor != null && cursor.moveToFirst()) {
                rst = cursor.getString(2);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return rst;
    }

    public String getUid() {
        return accountManager.getUid();
    }

    /**
     * The only way to clear historyOver; call it with false before loading history again from the
     * first page.
     */
    public void setHistoryOver(boolean historyOver) {
        this.historyOver = historyOver;
    }

    /**
     * Sets the page that loadHistory asks for next; setting 0 also turns the first-page cache read
     * and write back on.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
