/*
 * Links a WeChat account to the user's account by collecting a real name and ID-card number,
 * getting a WeChat authorization through the WeChat Open SDK, and posting them to a bind endpoint.
 * The bind button validates the fields, then either binds at once with the openid and token held
 * in SyncConfig or first starts authorization. The authorization result comes back as an EventBus
 * event, which can carry on with the bind. The network call runs on a pooled thread and reports to
 * a main-thread Handler by message code; on success the Handler saves the returned details in
 * UserPrefs, redraws the form and broadcasts SyncState events.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.dialog.OpenWechatDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;
import cn.ralvitor.ecalendar.sync.event.WeChatAuthResultEvent;
import cn.ralvitor.ecalendar.sync.event.SyncState;
import cn.lannenia.story.R;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BindWeixinActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Message codes passed from the worker in bindWeixin to the handler; only their distinctness
     * matters.
     */
    private static final int MSG_BIND_SUCCESS = 4001;
    private static final int MSG_BIND_FAIL = 4002;
    private static final int MSG_BIND_ERROR = 4003;
    private static final int MSG_SHOW_LOADING = 1000;
    private EditText etName;
    private EditText etIdCard;
    private LinearLayout llOpenWechat;
    private TextView btnBind;
    private TextView tvWechatNotice;
    private LinearLayout llQuestion;
    private LoadingView loadingView;
    private Activity activity40;
    private SyncConfig wxAuthStore;// 微信信息管理器
    /**
     * Set only by the WeChatAuthResultEvent handler; it stays true for the life of this screen even if the
     * stored openid or token later reads empty, which the bind click checks again.
     */
    private boolean wechatAuthorized = false;// 微信授权完成
    /**
     * When true, a successful auth event continues straight into bindWeixin with the current form
     * contents. The bind button sets it; tapping the auth row clears it, so authorization on its
     * own only shows a toast.
     */
    private boolean wechatRequested = false;// 授权完成后是否继续绑定
    private LinearLayout llWeixinAuth;
    private ImageView imageArrow;
    private TextView textWeixinAuth;
    /**
     * Compared with bindType from the "type" intent extra. With this value, a SyncState 1 received
     * while paused closes the screen instead of refreshing it.
     */
    public static final int TYPE_CLOSE_ON_BIND=1;
    private int bindType=0;//0表示绑定，1表示绑定成功后跳转关闭此页面，
    private UserPrefs accountInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_weixin);
        initData();
        initViews();
        refreshBindState();
    }

    private void initData() {
            // The matching unregister is in onDestroy, so both @Subscribe handlers stay live for
            // the activity's whole lifetime.
            EventBus.getDefault().register(this);
        activity40 = this;
        wxAuthStore = SyncConfig.getInstance(activity40);
        accountInfo = UserPrefs.getInstance(getApplicationContext());
        // Missing extra gives 0, the plain bind mode.
        bindType=getIntent().getIntExtra("type",0);
    }

    private void initViews() {
        applyGroupTheme((ViewGroup) findViewById(R.id.layout_root));

        llQuestion = findViewById(R.id.ll_question);
        llQuestion.setOnClickListener(this);

        llOpenWechat = findViewById(R.id.ll_open_wechat);
        llOpenWechat.setOnClickListener(this);

        etName = findViewById(R.id.et_name);
        etIdCard = findViewById(R.id.et_id_card);
        btnBind = findViewById(R.id.btn_bind);
        tvWechatNotice = findViewById(R.id.tv_wechat_notice);
        // The resource name is the default; the server-provided wx_official_account replaces it
        // only when init data exists and that field is non-empty.
        String wechatName = getString(R.string.weli_app);
        if (dataManager.getInitInfoData() != null && !TextUtils.isEmpty(dataManager.getInitInfoData().wx_official_account)) {
            wechatName = dataManager.getInitInfoData().wx_official_account;
        }
        tvWechatNotice.setText(getString(R.string.search_wechat_official_account_notice, wechatName));

        ETIconButtonTextView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnBind.setOnClickListener(this);

        loadingView = findViewById(R.id.ll_progress);
        // Passing null still makes the overlay clickable, so while it is visible it swallows taps
        // meant for the form beneath it.
        loadingView.setOnClickListener(null);

        llWeixinAuth = findViewById(R.id.ll_weixin_aouth);
        llWeixinAuth.setOnClickListener(this);
        textWeixinAuth = findViewById(R.id.text_weixin_aouth);
        imageArrow = findViewById(R.id.image_arrow);

        // Impression events for this page, reported once per creation rather than on every resume.
        EventReporter.report("view", -40211L, 32, 0, "", "");
        EventReporter.report("view", -40212L, 32, 0, "", "");
        EventReporter.report("view", -40215L, 32, 0, "", "");
    }

    /**
     * UserPrefs' bound flag picks one of two complete looks. Bound: controls locked, stored name
     * and masked ID card shown. Unbound: everything re-enabled and prefilled from saved Alipay
     * data.
     */
    private void refreshBindState() {
        if(accountInfo.isWxBound()){
            btnBind.setText("已设置");
            btnBind.setBackgroundResource(R.drawable.shape_solid_dedede);
            btnBind.setTextColor(getResources().getColor(R.color.color_888888));
            btnBind.setClickable(false);
            llWeixinAuth.setClickable(false);
            imageArrow.setVisibility(View.GONE);
            etName.setText(accountInfo.getWxRealName());
            etName.setFocusable(false);
            etName.setEnabled(false);
            // Decrypted with mode argument 1, the same mode bindWeixin passes when encrypting.
            String cardNo = EcalendarLib.getInstance().doTheSecrypt(accountInfo.getWxIdCard(), 1);//原始数据
            int length = cardNo.length();
            StringBuilder cardNoStr = new StringBuilder(cardNo);
            // Masking keeps the first two and last two characters. For 15 characters, indices
            // 2..12 become 11 stars and the length is kept. For 18 characters, indices 2..15
            // become 14 stars, also the same length. Values of 4 characters or fewer are shown
            // unmasked.
            if(length == 15){
                cardNoStr.replace(2, length-2, "***********");//隐藏中间的
            }else if(length > 4){
                cardNoStr.replace(2, length-2, "**************");//隐藏中间的，保留前后各两位
            }
            etIdCard.setText(cardNoStr.toString());
            etIdCard.setFocusable(false);
            etIdCard.setEnabled(false);
            textWeixinAuth.setText(accountInfo.getWxName());
            textWeixinAuth.setGravity(Gravity.LEFT);
        }else{
            btnBind.setText("完成设置");
            btnBind.setBackgroundResource(R.drawable.shape_gradient_button);
            btnBind.setTextColor(getResources().getColor(R.color.white));
            btnBind.setClickable(true);
            etName.setFocusable(true);
            etName.setEnabled(true);
            etIdCard.setFocusable(true);
            etIdCard.setEnabled(true);
            llWeixinAuth.setClickable(true);
            imageArrow.setVisibility(View.VISIBLE);
            // 预填已保存的真实姓名
            String aliPayRealName = accountInfo.getAliPayRealName();
            if(!TextUtils.isEmpty(aliPayRealName)){
                etName.setText(aliPayRealName);
                etName.setSelection(aliPayRealName.length());
            }
            // 预填已保存的身份证号
            String aliPayIdCard = accountInfo.getAliPayIdCard();
            if(!TextUtils.isEmpty(aliPayIdCard)){
                String cardNo = EcalendarLib.getInstance().doTheSecrypt(aliPayIdCard, 1);//原始数据
                etIdCard.setText(cardNo);
                etIdCard.setSelection(cardNo.length());
            }
            textWeixinAuth.setGravity(Gravity.RIGHT);
            textWeixinAuth.setText(getResources().getString(R.string.goto_aouth));
        }
    }

    /**
     * Built without a Looper argument, so it is bound to the thread that creates the activity (the
     * main thread). It does every UI update for the worker. The liveness check drops messages that
     * arrive after the screen has gone, so no views are touched then.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(!CommonUtils.isContextAlive(activity)){
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case MSG_BIND_SUCCESS:
                    reportBindResult("success");
                    // The worker only sends MSG_BIND_SUCCESS with a non-null data object.
                    // optString stores "" for any missing key instead of throwing.
                    JSONObject response = (JSONObject) msg.obj;
                    if (response != null) {
                        accountInfo.setWxRealName(response.optString("realName"));
                        accountInfo.setWxName(response.optString("nickName"));
                        accountInfo.setWxIdCard(response.optString("idCard"));
                    }
                    // The bound flag is set before refreshBindState, so the redraw takes the
                    // locked, bound branch.
                    accountInfo.setWxBind(true);
                    loadingView.setVisibility(View.GONE);
                    refreshBindState();
                    //绑定成功，通知绑定状态变化
                    EventBus.getDefault().post(new SyncState(0));
                    EventBus.getDefault().post(new SyncState(1));
                    final NoticeDialog noticeDialog2 = new NoticeDialog(activity);
                    noticeDialog2.setCanceledOnTouchOutside(true);
                    noticeDialog2.setSingleButton(true);
                    // Only the button closes the screen. Touching outside just dismisses the
                    // dialog and leaves the form, now locked, on screen.
                    noticeDialog2.setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventReporter.report("click", -40213L, 32, 0, "", "");
                            exitActivity();
                        }
                    });
                    noticeDialog2.setTitleText("设置成功");
                    noticeDialog2.setTitleSize(20.0F);
                    noticeDialog2.setMessageColor(activity.getResources().getColor(R.color.color_333333));
                    noticeDialog2.setMessageText("你已完成微信账号设置。可以进行提现了！");
                    noticeDialog2.setMessageSize(18.0F);
                    noticeDialog2.show();
                    EventReporter.report("view", -40213L, 32, 0, "", "");

                    break;
                case MSG_BIND_FAIL:
                    loadingView.setVisibility(View.GONE);
                    String error = CommonUtils.getStringRes(R.string.binding_fail);
                    CommonUtils.showToastCompat(activity40, error);
                    reportBindResult(error);
                    break;
                case MSG_BIND_ERROR:
                    // The try keeps a failed cast of msg.obj, or a failed toast, from escaping
                    // handleMessage.
                    try {
                        loadingView.setVisibility(View.GONE);
                        String errorMsg = (String) msg.obj;
                        CommonUtils.showToastCompat(activity40, errorMsg);
                        reportBindResult(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps the server reply to one handler message. Status 1000 with a data object gives success;
     * 1000 without data gives fail; any other status with a non-empty desc gives error with that
     * text (e.g. {"status":1002,"desc":"X"} toasts X); otherwise fail. Any exception, such as a
     * failed request or unparseable JSON, also gives fail. The loading overlay is shown first and
     * hidden by whichever outcome arrives.
     */
    public void bindWeixin(final String openId, final String accessToken, final String redalName, final String idCard) {
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(MSG_SHOW_LOADING);
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("type", "WEIXIN");
                    params.put("open_id", openId);
                    params.put("access_token", accessToken);
                    params.put("real_name", redalName);
                    // Only the ID card is encrypted; the name, openid and token go as plain
                    // values.
                    params.put("id_card", EcalendarLib.getInstance().doTheEncrypt(idCard, 1));
                    SettingsCache cache = SettingsCache.getInstance(activity40);
                    params.put("acctk", cache.getAcctk());
                    params.put("device", cache.getDevice());
                    params.put("package_name", ApplicationManager.appContext.getPackageName());
                    // Common params are added before signing so the signature covers them;
                    // app_sign is put afterwards, so it is not part of its own input.
                    CommonParams.addCommonParams(activity40, params);
                    String sign = CommonUtils.signParams(params);// 计算签名
                    params.put("app_sign", sign);
                    String url = "https://cloud-server.service.example/api/coin/auth/oauth/bind";
                    String BindWeixinInfoResult = CommonParams.getInstance().request(url, params);
                    MLog.e("bindWeixinInfo=result-->"+BindWeixinInfoResult);
                    JSONObject jsonObject = new JSONObject(BindWeixinInfoResult);
                    // A missing status reads as 0 and falls into the failure branches.
                    int status = jsonObject.optInt("status", 0);
                    String desc = jsonObject.optString("desc", "");
                    //1000表示接口请求成功
                    if (status == 1000) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            handler.obtainMessage(MSG_BIND_SUCCESS, data).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(MSG_BIND_FAIL);
                        }
                    } else {
                        if (!TextUtils.isEmpty(desc)) {
                            Message msg = Message.obtain();
                            msg.what = MSG_BIND_ERROR;
                            msg.obj = desc;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(MSG_BIND_FAIL);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_BIND_FAIL);
                }
            }
        });
    }

    /**
     * Back calls exitActivity and then still passes the key to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回键
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitActivity();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exitActivity();
                break;

            case R.id.btn_bind:
                // Checks run in order (empty name, name shorter than 2, empty ID, ID length not 15
                // or 18), and the first failure stops the click. For example, a 17-character ID
                // passes the first three checks and is rejected by the length check with result
                // "idn_error".
                String realName = etName.getText().toString().trim();
                String idCard = etIdCard.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    etName.setError(CommonUtils.htmlResText(this, R.string.canNotNull));
                    etName.requestFocus();
                    reportBindResult("name");
                    return;
                }
                if (realName.length() < 2) {
                    etName.setError(CommonUtils.htmlText(this, "姓名不能小于两位"));
                    etName.setSelection(realName.length());// 光标移到末尾
                    etName.requestFocus();
                    reportBindResult("name");
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    etIdCard.setError(CommonUtils.htmlResText(this, R.string.canNotNull));
                    etIdCard.requestFocus();
                    reportBindResult("idn_error");
                    return;
                }
                if (idCard.length() != 15 && idCard.length() != 18) {
                    etIdCard.setError(CommonUtils.htmlText(this, "身份证号必须为15或18位"));
                    etIdCard.setSelection(idCard.length());
                    etIdCard.requestFocus();
                    reportBindResult("idn_error");
                    return;
                }
                // The keyboard is hidden only once the input has passed every check.
                CommonUtils.hideKeyboardForEdit(etIdCard);

                // A direct bind needs both the authorized flag and a non-empty stored openid and
                // token. Otherwise authorization starts with wechatRequested set, so the auth
                // event handler resumes the bind.
                if (wechatAuthorized) {//微信授权完成
                    String wxOpenId = wxAuthStore.getOpenId();// 微信授权openid
                    String wxAccessToken = wxAuthStore.getAccessToken();// 微信授权token
                    if (!TextUtils.isEmpty(wxOpenId) && !TextUtils.isEmpty(wxAccessToken)) {
                        bindWeixin(wxOpenId, wxAccessToken, realName, idCard);
                    }else{
                        //微信授权信息错误，重新授权
                        reportBindResult("wechat_right");
                        wechatRequested = true;
                        startWeixinAuth();
                    }
                } else {//微信未授权完成
                    reportBindResult("wechat_right");
                    wechatRequested = true;//授权后继续绑定
                    startWeixinAuth();//授权登录
                }
                break;
            case R.id.ll_open_wechat:
                // The dialog's listener reports its own shown and copied events.
                EventReporter.report("click",-40212, 32, 0, "", "");
                OpenWechatDialog dialog = new OpenWechatDialog(this, "");
                dialog.setListener(new OpenWechatDialog.OpenWechatDialogListener() {
                    @Override
                    public void onShown() {
                        EventReporter.report("view", -40214, 32, 0, "", "");
                    }

                    @Override
                    public void onCopied() {
                        EventReporter.report("click", -40214, 32, 0, "", "");
                    }
                });
                dialog.show();
                break;
            case R.id.ll_question:
                EventReporter.report("click", -40215, 32, 0, "", "");
                WebViewActivity.openWebView(activity40, "https://task.service.example/why_idcard.html?is_full_screen=1&no_share=1&color=1");
                break;
            case R.id.ll_weixin_aouth:
                // Authorization only: the result event shows a toast and does not bind.
                wechatRequested = false;
                startWeixinAuth();
                EventReporter.report("click",-601L,32,0,"","");
                break;
            default:
                break;
        }
    }

    /**
     * Every outcome goes out as the same click event carrying a one-key JSON payload, e.g.
     * {"result":"name"}.
     */
    private void reportBindResult(String errorMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("click", -40211, 32, 0, "", jsonObject.toString());
    }

    private void startWeixinAuth() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Without WeChat installed, launchFlag is left unchanged and only a toast is shown, so no
        // auth result is expected for this screen.
        if (api.isWXAppInstalled()) {
            // launchFlag 7 marks this screen as the requester, so the WeChatAuthResultEvent handler ignores
            // auth results started elsewhere.
            ApplicationManager.launchFlag = 7;
            api.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req request = new SendAuth.Req();
            // Requests the snsapi_userinfo scope with a fixed state value.
            request.scope = "snsapi_userinfo";
            request.state = "1";
            api.sendReq(request);
        } else {
            CommonUtils.showResToastCompat(this, R.string.WXNotInstalled);
        }
    }

    /**
     * Reads a fresh SyncConfig into a local that shadows the field. The nickname replaces the auth
     * row's text when one is stored. A pending bind checks only that the two form fields are
     * non-empty; the length rules are not rerun here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WeChatAuthResultEvent event1) {
        if (event1 != null && ApplicationManager.launchFlag == 7) {// 接受微信授权信息
            wechatAuthorized = true;
            SyncConfig wxAuthStore = SyncConfig.getInstance(this);
            if (TextUtils.isEmpty(wxAuthStore.getWxNickName())) {
                textWeixinAuth.setText(getResources().getString(R.string.oauthSuccess));
                textWeixinAuth.setGravity(Gravity.RIGHT);
            } else {
                textWeixinAuth.setText(wxAuthStore.getWxNickName());
                textWeixinAuth.setGravity(Gravity.LEFT);
            }
            if (wechatRequested) {
                String wxOpenId = wxAuthStore.getOpenId();// 微信授权openid
                String wxAccessToken = wxAuthStore.getAccessToken();// 微信授权token
                String realName = etName.getText().toString().trim();
                String idCard = etIdCard.getText().toString().trim();
                if(!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(idCard)){
                    bindWeixin(wxOpenId, wxAccessToken, realName, idCard);
                }else{
                    CommonUtils.showToastCompat(activity40, "请输入真实信息后进行绑定");
                }
            } else {
                CommonUtils.showToastCompat(activity40, getResources().getString(R.string.oauthSuccess));
            }
        }
    }
    /**
     * True from onPause until the next onResume; it gates the SyncState handler.
     */
    private boolean paused=false;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncState event) {

        // Acts only on state 1 arriving while this screen is in the background, for example one
        // posted by another screen.
        if (paused&&null != event  && event.state == 1) {
            if(bindType==TYPE_CLOSE_ON_BIND){
                exitActivity();
            }else{
                refreshBindState();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused=false;
        EventReporter.report("page_view", -6L, 32, 0, "", "");
        EventReporter.report("view",-602L,32,0,"","");
        // This event is reported on each resume only while the account is still unbound.
        if(!accountInfo.isWxBound()){
        EventReporter.report("view",-601L,32,0,"","");
        }
    }

    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
        if(etName != null){
            CommonUtils.hideKeyboardForEdit(etName);
        }
        if(etIdCard != null){
            CommonUtils.hideKeyboardForEdit(etIdCard);
        }
    }
}
