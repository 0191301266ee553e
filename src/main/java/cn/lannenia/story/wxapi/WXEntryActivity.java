/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the intent to IWXAPI.handleIntent,
 * which calls onReq or onResp. A successful login sends its code to the WeChat OAuth access_token
 * endpoint. The network callback posts code 1000, 1001 or 1003 to a main-thread Handler, which
 * posts WeChatAuthResultEvent on EventBus and shows toasts. Other responses count as share results
 * and go to ShareManager. Most paths end by finishing the activity.
 */
package cn.lannenia.story.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.LoadingActivity;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;
import cn.ralvitor.ecalendar.sync.event.WeChatAuthResultEvent;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.lannenia.story.R;
import cn.lannenia.story.StoryConstants;

import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends EFragmentActivity implements IWXAPIEventHandler {
    public String appId;
    public String appSecret;
    private IWXAPI wxApi;
    /**
     * Bound to the main looper, so toasts, EventBus posts and finish run on the UI thread whatever
     * thread the network callback uses. 1000 means a valid token reply, 1001 an empty reply, 1003
     * a server error or bad reply.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    if (msg.obj != null) {
                        // obj is the raw JSON reply from the server, sent from requestAccessToken
                        // with code 1000.
                        EventBus.getDefault().post(new WeChatAuthResultEvent(1000, (String) msg.obj));
                    } else {
                        EventBus.getDefault().post(new WeChatAuthResultEvent(1000));
                    }
                    WXEntryActivity.this.finish();
                    break;
                // Only shows a toast. The activity stays open and no auth event is posted.
                case 1001:
                    CommonUtils.showToastCompat(WXEntryActivity.this, WXEntryActivity.this.getString(R.string.checknet));
                    break;
                case 1003:
                    CommonUtils.showToastCompat(WXEntryActivity.this, "服务器请求错误");
                    EventBus.getDefault().post(new WeChatAuthResultEvent(1003));
                    WXEntryActivity.this.finish();
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //微信的key
        this.appId = StoryConstants.WX_APP_ID;
        this.appSecret = StoryConstants.WX_APP_SECRET;
        // wxApi must be created here because onNewIntent reuses it.
        wxApi = WXAPIFactory.createWXAPI(this, this.appId, false);
        wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onReq reads this.getIntent() rather than the request, so the new intent has to be stored
        // first.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops messages already queued, so their finish and EventBus posts do not run after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Only the get-message request is handled. Any other request type is ignored and the
        // activity stays open.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Intent intent = new Intent(this, LoadingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Built from the current intent's extras, which setIntent in onNewIntent keeps up
                // to date.
                GetMessageFromWX.Req wxReq = new GetMessageFromWX.Req(this.getIntent().getExtras());
                // 微信打开源应用时传递的参数在这里取
                SharePopWindow.sharePath = wxReq.transaction;
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // SendAuth responses are logins. Every other response type is treated as a share result.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth_resp = (SendAuth.Resp) resp;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // ERR_OK does not finish here; the Handler finishes after the token request. A
                    // state of exactly "1" asks for the reply to be saved through SyncConfig, and
                    // a null state counts as false.
                    requestAccessToken(appId, appSecret, auth_resp.code, "authorization_code", TextUtils.equals(auth_resp.state, "1"));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    CommonUtils.showToastCompat(this, "取消微信登录");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    CommonUtils.showToastCompat(this, getResources().getString(R.string.errcode_deny));
                    finish();
                    break;
                default:
                    CommonUtils.showToastCompat(this, getResources().getString(R.string.errcode_unknown));
                    finish();
                    break;
            }
        } else {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The result codes are 0 for success, 1 for cancel and 2 for denied or any
                    // other error.
                    ShareManager.shareSucceeded = true;
                    ShareManager.notifyShareResult(this, 0);
                    CommonUtils.showResToastCompat(this, R.string.errcode_success);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ShareManager.shareCanceled = true;
                    ShareManager.notifyShareResult(this, 1);
                    CommonUtils.showResToastCompat(this, R.string.errcode_cancel);
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ShareManager.shareFailed = true;
                    ShareManager.notifyShareResult(this, 2);
                    CommonUtils.showResToastCompat(this, R.string.errcode_deny);
                    finish();
                    break;
                default:
                    ShareManager.shareFailed = true;
                    ShareManager.notifyShareResult(this, 2);
                    CommonUtils.showResToastCompat(this, R.string.errcode_unknown);
                    finish();
                    break;
            }
        }
    }

    /**
     * Sends appid, secret, code and grant_type as query parameters. The callback only posts a
     * Handler code and never touches the activity's views directly.
     */
    private void requestAccessToken(String appId, String appSecret, String code, String grantType, final boolean SaveToSync) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("secret", appSecret);
        params.put("code", code);
        params.put("grant_type", grantType);
        NetRequestHelper.getString("", this, "https://api.weixin.qq.com/sns/oauth2/access_token?", params, new NetRequestHelper.ActivityCallback(this) {
            @Override
            public void onResponse(Object response) {
                // Sends the reply through onCacheEmpty, so fresh and cached replies are parsed the
                // same way.
                onCacheEmpty((String) response);
            }

            @Override
            public void onCacheEmpty(String response) {
                super.onCacheEmpty(response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // The raw reply is saved before it is parsed, so it is stored even when it
                        // fails to parse or lacks a token.
                        if (SaveToSync) {
                            SyncConfig.getInstance(WXEntryActivity.this).saveWxAuthInfo(response);
                        }
                        JSONObject json = new JSONObject(response);
                        // Both access_token and openid must be non-empty for success. Missing
                        // either gives 1003.
                        if (!TextUtils.isEmpty(json.optString("access_token")) && !TextUtils.isEmpty(json.optString("openid"))) {
                            handler.obtainMessage(1000, response).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(1003);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1003);
                    }
                } else {
                    // An empty or null reply counts as a network problem, not a server error.
                    handler.sendEmptyMessage(1001);
                }
            }

            @Override
            public void onEmpty() {
                handler.sendEmptyMessage(1001);
            }

            @Override
            public void onError(VolleyError error) {
                // Any Volley error is reported as a server error, which finishes the activity.
                handler.sendEmptyMessage(1003);
            }

            @Override
            public void onData(@NonNull String responseBody) {

            }
        });
    }
}
