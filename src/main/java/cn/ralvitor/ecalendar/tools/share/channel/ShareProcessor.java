/*
 * Base for every share channel: it copies the request's content into fields, runs the channel's
 * check and action, and uploads a stats report. startShare runs on a new thread in a fixed order:
 * onStart, registering with the ShareManager, loadConfig, the stop, context-alive and canShare
 * checks, and only then doShare. Subclasses read these fields and the request itself (image path,
 * copy text), and post UI work to the handler taken from the request. reportShare posts the
 * channel name and a signed parameter set on its own thread. Subclasses override it to add
 * callback events.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sign.ShareDelayDao;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.lannenia.story.R;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONObject;

public abstract class ShareProcessor {
    public String contentId;
    public String contentBody;
    public String contentUrl;
    public String contentTitle;
    public String oneMsg;
    public String shareExtra;
    public ShareCallback callback;
    public int type;
    public Context context;
    public IWXAPI wxApi;
    public Tencent tencent = null;
    public int extraFlag;
    public Handler handler;
    /**
     * Subclasses set shareType (1 for QQ, 2 for life, 4 for system text and Weibo), and it stays 0
     * otherwise; type comes from the constructor.
     */
    public int shareType = 0;
    ShareManager request;
    /**
     * The stop flag is checked once, right after loadConfig. A requestStop after that point does
     * not prevent doShare.
     */
    public StoppableThread shareThread;

    protected ShareProcessor(ShareManager constructor, int type) {
        this.request = constructor;
        this.type = type;
    }

    public ShareProcessor setCallback(ShareCallback callback) {
        this.callback = callback;
        return this;
    }

    public void startShare() {
        shareThread = new StoppableThread() {
            @Override
            public void run() {
                super.run();
                if (request == null || request.context == null) {
                    return;
                }
                if (callback != null) {
                    callback.onStart();
                }

                // Registration happens before loadConfig, so the manager holds this processor even
                // when a later check ends the share.
                request.registerProcessor(ShareProcessor.this);
                // loadConfig must run before the checks below, because canShare and doShare read
                // the context, handler and content fields it sets.
                loadConfig(request);
                if (shareThread.isStopped()) {
                    CommonUtils.noOpStringD("force stop share");
                    return;
                }
                if (!CommonUtils.isContextAlive(context)) {
                    return;
                }
                // canShare reports its own failure (QqShare calls onFailure), so a false result
                // just ends the thread.
                if (!canShare()) {
                    return;
                }
                doShare();
            }
        };
        shareThread.start();
    }

    public abstract boolean canShare();

    public abstract void doShare();

    public abstract void onFailure(int error);

    /**
     * Runs on its own thread and returns at once. Exceptions from the package lookup, JSON or the
     * post are printed and dropped.
     */
    public void reportShare(final String channel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String postId = "";
                if (contentUrl == null) {
                    contentUrl = "";
                }
                // post_id is the text after the last slash. For "a/b/42", lastSlash is 3 and start
                // is 4, giving "42". With no slash, start is 0 and the whole URL is used. Since
                // lastSlash is at most length - 1, the check always holds.
                int lastSlash = contentUrl.lastIndexOf("/");
                int length = contentUrl.length();
                int start = lastSlash + 1;
                if (length >= start) {
                    postId = contentUrl.substring(start);
                }

                if (request.context == null) {
                    return;
                }
                try {
                    PackageManager manager = request.context.getPackageManager();
                    String localSvcVer = String.valueOf(manager.getPackageInfo(request.context.getPackageName(), 0).versionCode);
                    manager.getApplicationInfo(request.context.getPackageName(), PackageManager.GET_META_DATA);
                    Hashtable<String, String> params = new Hashtable<>();
                    params.put("app_key", "YOUR_APP_KEY");
                    params.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    params.put("devid", CommonUtils.deviceMd5Full());
                    String uid = SettingsCache.getInstance(request.context).getUid();
                    params.put("uid", uid);
                    params.put("platform", "android");
                    params.put("post_id", postId);

                    JSONObject authObj = new JSONObject();
                    authObj.put("acctk", SettingsCache.getInstance(request.context).getAccessToken());
                    authObj.put("up", "ANDROID");
                    authObj.put("device", SettingsCache.getInstance(request.context).getDevice());

                    // encrypt auth token
                    params.put("auth_token", EncryptUtil.encrypt(authObj.toString().getBytes()));
                    params.put("channel", channel);
                    params.put("local_svc_version", localSvcVer);
                    params.put("locale", Locale.getDefault().getLanguage());
                    // Common parameters are merged first, so they are in the map passed to
                    // signParams. app_sign is added only after the signature is computed.
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    String sign = CommonUtils.signParams(params);
                    params.put("app_sign", sign);
                    String url = CommonParams.getInstance().post("https://stats.example/api/stats/share", params);
                    JSONObject reqResult = new JSONObject(url);
                    int status = reqResult.optInt("status");
                    // On status 1000, every sent parameter, app_sign included, is stored as one
                    // JSON object with the uid, the URL and the current time. queryDelayed then
                    // runs for that uid.
                    if (status == 1000) {
                        ShareDelayDao dao = ShareDelayDao.getInstance(request.context);
                        JSONObject obj = new JSONObject();
                        Enumeration<String> enums = params.keys();
                        while (enums.hasMoreElements()) {
                            String key = enums.nextElement();
                            obj.put(key, params.get(key));
                        }
                        dao.addDelayed(uid, contentUrl, obj.toString(), System.currentTimeMillis());
                        dao.queryDelayed(uid, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Copies content and services from the request, and an empty title falls back to the app_name3
     * string. context must be non-null here, which startShare checks first.
     */
    private ShareProcessor loadConfig(ShareManager request) {
        wxApi = request.wxApi;
        this.context = request.context;
        contentBody = request.contentBody;
        contentId = request.contentId;
        contentUrl = request.contentUrl;
        shareExtra = request.shareExtra;

        if (TextUtils.isEmpty(request.contentTitle)){
            contentTitle = context.getResources().getString(R.string.app_name3);
        }else{
            contentTitle = request.contentTitle;
        }
        tencent = request.tencent;
        handler = request.handler;
        oneMsg = request.oneMsg;
        return this;
    }

    @Override
    public String toString() {
        return "ShareProcessorTemplate{" +
                "mContentId='" + contentId + '\'' +
                ", mContentBody='" + contentBody + '\'' +
                ", mContentUrl='" + contentUrl + '\'' +
                ", mContentTile='" + contentTitle + '\'' +
                ", oneMsg='" + oneMsg + '\'' +
                '}';
    }

    /**
     * Thread with a synchronized stop flag. requestStop only sets the flag, which the body of
     * startShare polls.
     */
    public class StoppableThread extends Thread {
        private boolean stopped = false;

        public synchronized void requestStop() {
            stopped = true;
        }

        public synchronized boolean isStopped() {
            return stopped;
        }
    }
}
