/*
 * Lets a signed-in user replace the WeChat account bound to their login. Tapping the change button
 * sets a global launch flag and sends a WeChat SendAuth request. The result arrives as a
 * WeChatAuthResultEvent on EventBus, and onEvent then posts the openId and access token from
 * SyncConfig to the OAuth replace endpoint on a background thread. Worker threads and the
 * account-merge callback report back only through Handler messages. On the main thread, the
 * message code decides whether to store the new nickname, show a toast and close the screen.
 */
package cn.ralvitor.ecalendar.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;
import cn.ralvitor.ecalendar.sync.event.WeChatAuthResultEvent;
import cn.lannenia.story.R;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyBindingWXActivity extends EFragmentActivity implements View.OnClickListener {
    private TextView weixinText;
    private ETIconButtonTextView backButton;
    private Button changeWeixinButton;
    private LoadingView loadingView;
    private UserPrefs userConfig;
    private SettingsCache loginInfo;
    private Activity thisActivity;
    /**
     * Message codes shared by the worker thread, the merge callback and handleMessage. They are
     * final with constant initialisers, so they count as constant expressions and can serve as the
     * switch case labels below.
     */
    private final int whatAuthSuccess = 700;
    private final int whatAuthFailed = 800;
    private final int whatProgress = 100;
    private final int whatMergeSuccess = 900;
    private final int whatMergeFailed = 1000;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case whatProgress:
                    String content = (String) msg.obj;
                    loadingView.setText(content);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                // The bind flag and nickname go into UserPrefs before the label is set and the
                // screen closes, so other screens read the new binding afterwards.
                case whatAuthSuccess:
                    loadingView.setVisibility(View.GONE);
                    String nickName = (String) msg.obj;
                    userConfig.setWxBind(true);
                    userConfig.setWxName(nickName);
                    CommonUtils.showToastCompat(thisActivity, "认证成功");
                    weixinText.setText(nickName);
                    exitActivity();
                    break;
                case whatAuthFailed:
                    loadingView.setVisibility(View.GONE);
                    // arg1 carries the server status from replaceOauthAccount: 1015 and 1016 get
                    // their own messages. A missing status arrives as 0 and an exception as 1, and
                    // both fall to the generic failure toast.
                    if (msg.arg1 == 1015) {
                        CommonUtils.showResToastCompat(thisActivity, R.string.user_center_weixin_has_binding);
                    } else if (msg.arg1 == 1016) {
                        CommonUtils.showToastCompat(thisActivity, "此登录账号，暂不支持更换微信功能");
                    } else {
                        CommonUtils.showToastCompat(thisActivity, "认证失败");
                    }
                    break;
                case whatMergeSuccess:
                    loadingView.setVisibility(View.GONE);
                    String name = (String) msg.obj;
                    userConfig.setWxBind(true);
                    userConfig.setWxName(name);
                    CommonUtils.showResToastCompat(thisActivity, R.string.oauth_merge_success);
                    weixinText.setText(name);
                    exitActivity();
                    break;
                case whatMergeFailed:
                    loadingView.setVisibility(View.GONE);
                    CommonUtils.showResToastCompat(thisActivity, R.string.oauth_merge_failed);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * onSuccess syncs the account on the calling thread before posting the new name. onCancel only
     * posts the merging-in-progress text to the loading view.
     */
    private AccountMerger.MergeCallback callback = new AccountMerger.MergeCallback() {
        @Override
        public void onSuccess(final Object accountName) {
            syncAccount();
            Message msg = Message.obtain();
            msg.what = whatMergeSuccess;
            msg.obj = accountName;
            handler.sendMessage(msg);
        }

        @Override
        public void onFailure() {
            handler.sendEmptyMessage(whatMergeFailed);
        }

        @Override
        public void onCancel() {
            handler.obtainMessage(whatProgress, getResources().getString(R.string.oauth_merge_ing)).sendToTarget();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_binding_wx);
        thisActivity = this;
        userConfig = UserPrefs.getInstance(this);
        loginInfo = SettingsCache.getInstance(this);
        // Registering here pairs with the unregister in onDestroy. Without that pair, a WeChatAuthResultEvent
        // could reach a destroyed activity.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        applyGroupTheme((RelativeLayout) findViewById(R.id.rl_root));
        weixinText = findViewById(R.id.text_weixin);
        // Shows the WeChat name already stored in UserPrefs until a new binding replaces it.
        weixinText.setText(userConfig.getWxName());
        backButton = findViewById(R.id.btn_back);
        changeWeixinButton = findViewById(R.id.btn_change_weixin);
        changeWeixinButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loading);
        CommonUtils.applyIconButtonStyle(backButton, this);
        CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.tv_title), this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            exitActivity();
        } else if (v == changeWeixinButton) {
            startWeixinAuth();
        }
    }

    private void startWeixinAuth() {
        // The same app id string is used to create the API object and to register it below. The
        // final true asks the SDK to check the app signature.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        if (wxApi.isWXAppInstalled()) {
            // Flag 5 marks that the next WeChatAuthResultEvent comes from this screen's WeChat auth. onEvent
            // acts only when the flag is still 5.
            ApplicationManager.launchFlag = 5;
            wxApi.registerApp("YOUR_WX_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "1";
            wxApi.sendReq(req);
        } else {
            // Without WeChat installed, no request is sent and the launch flag is left unchanged.
            CommonUtils.showResToastCompat(this, R.string.WXNotInstalled);
        }
    }

    /**
     * Runs the network call on a new thread and reports only through handler messages. A server
     * status of 1000 counts as success, and every other outcome becomes whatAuthFailed.
     */
    public void replaceOauthAccount(final String type, final String openId, final String accessToken,
            final String tokenSecret) {
        new Thread() {
            public void run() {
                try {
                    Hashtable<String, String> hash = new Hashtable<String, String>();
                    hash.put("app_key", "YOUR_APP_KEY");
                    // Appending "" turns the channel value into a String for the table.
                    hash.put("channel", DeviceInfo.getChannel(thisActivity) + "");
                    // Hashtable rejects null values, so a null from loginInfo throws
                    // NullPointerException here, which the catch below turns into a failure with
                    // arg1 1.
                    hash.put("acctk", loginInfo.getAcctk());
                    hash.put("uid", loginInfo.getUid());
                    hash.put("up", "ANDROID");
                    hash.put("type", type);
                    hash.put("open_id", openId);
                    hash.put("access_token", accessToken);
                    hash.put("token_secret", tokenSecret);
                    hash.put("device", loginInfo.getDevice());
                    // The signature is computed last, over every field already in the table, so
                    // any field added after this line would not be signed.
                    hash.put("app_sign", CommonUtils.signParams(hash));
                    String respStr = CommonParams.getInstance().doPost("https://api.example/api/coin/auth/oauth/replace", hash);
                    JSONObject jsonObject = new JSONObject(respStr);
                    // A response without a status reads as 0, which goes to the failure branch and
                    // shows the generic toast.
                    if (jsonObject.optInt("status", 0) == 1000) {
                        syncAccount();
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        Message msg = Message.obtain();
                        msg.what = whatAuthSuccess;
                        // If the response has no data object, jsonData is null and this throws,
                        // which the catch reports as failure 1.
                        msg.obj = jsonData.optString("nickName", "");
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = whatAuthFailed;
                        msg.arg1 = jsonObject.optInt("status", 0);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = whatAuthFailed;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            };
        }.start();
    }

    public void syncAccount() {
        // Uses the uid and token from UserPrefs rather than SettingsCache. It is called from
        // worker threads.
        AccountManager.syncUserData(userConfig.getUserUid(), userConfig.getUserAcctk(), null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeChatAuthResultEvent event2) {
        if (event2 != null) {
            switch (ApplicationManager.launchFlag) {
                case 5:
                    handler.obtainMessage(whatProgress, getResources().getString(R.string.binding_ing)).sendToTarget();
                    SyncConfig config = SyncConfig.getInstance(thisActivity);
                    // WeChat gives no token secret, so an empty string is sent for it.
                    replaceOauthAccount("WEIXIN", config.getOpenId(), config.getAccessToken(), "");
                    break;
                default:
                    break;
            }
        }
    };
}
