/*
 * Screen where a user enters a real name, an Alipay account and an ID card number to bind for
 * withdrawals, or sees the saved binding read-only. onCreate reads UserPrefs and the "type" extra
 * and wires the views, then refreshBindState picks the editable or the locked layout. A valid form
 * in onClick starts bindAlipay on a cached pool thread, which signs and posts the fields and
 * reports back through handler messages on the main thread. On success the handler saves the
 * returned values, locks the form, posts a SyncBase event and shows a dialog whose button leaves
 * the screen.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.OpenWechatDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.event.SyncBase;
import cn.lannenia.story.R;

import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定支付宝实名界面
 */
public class BindAlipayActivity extends EFragmentActivity implements View.OnClickListener {

    public static final int TYPE_ALIPAY = 1;

    /**
     * What codes sent from the worker thread to handler; each one maps to one branch of
     * handleMessage.
     */
    private static final int MSG_SHOW_LOADING = 1000;
    private static final int MSG_BIND_SUCCESS = 4001;
    private static final int MSG_BIND_FAILED = 4002;
    private static final int MSG_BIND_ERROR = 4003;

    private int bindType = 0;
    private UserPrefs userInfo;
    private Activity activity;
    private TextView btnBind;
    private EditText etName;
    private EditText etAccount;
    private EditText etIdCard;
    private LoadingView loadingView;
    private TextView tvWechatNotice;
    private LinearLayout llOpenWechat;
    private LinearLayout llQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);
        initData();
        initView();
        refreshBindState();
    }

    private void initData() {
        activity = this;
        userInfo = UserPrefs.getInstance(getApplicationContext());
        // type falls back to 0 when the launching intent carries no such extra.
        bindType = getIntent().getIntExtra("type", 0);
    }

    private void initView() {
        applyGroupTheme((ViewGroup) findViewById(R.id.layout_root));
        llQuestion = findViewById(R.id.ll_question);
        llQuestion.setOnClickListener(this);
        llOpenWechat = findViewById(R.id.ll_open_wechat);
        llOpenWechat.setOnClickListener(this);
        etName = findViewById(R.id.et_name);
        etAccount = findViewById(R.id.et_account);
        etIdCard = findViewById(R.id.et_id_card);
        btnBind = findViewById(R.id.btn_bind);
        tvWechatNotice = findViewById(R.id.tv_wechat_notice);

        String wechatNumber = getString(R.string.weli_app);
        // The notice names the WeChat official account from the init info when one is set, and
        // otherwise uses the app's own string resource.
        if (dataManager.getInitInfoData() != null && !TextUtils.isEmpty(dataManager.getInitInfoData().wx_official_account)) {
            wechatNumber = dataManager.getInitInfoData().wx_official_account;
        }
        tvWechatNotice.setText(getString(R.string.search_wechat_official_account_notice, wechatNumber));

        ETIconButtonTextView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnBind.setOnClickListener(this);

        loadingView = findViewById(R.id.ll_progress);
        loadingView.setOnClickListener(null);

        EventReporter.report("view", -40311L, 32, 0, "", "");
        EventReporter.report("view", -40312L, 32, 0, "", "");
        EventReporter.report("click", -40215L, 32, 0, "", "");
    }

    private void refreshBindState() {
        // Bound state: the stored values are shown in disabled fields and the button is made
        // unclickable, so onClick does not receive btn_bind here.
        if (userInfo.isAliPayBound()) {
            btnBind.setText("已设置");
            btnBind.setBackgroundResource(R.drawable.shape_solid_dedede);
            btnBind.setTextColor(getResources().getColor(R.color.color_888888));
            btnBind.setClickable(false);
            etName.setText(userInfo.getAliPayRealName());
            etName.setFocusable(false);
            etName.setEnabled(false);
            etAccount.setText(userInfo.getAliPayAccount());
            etAccount.setFocusable(false);
            etAccount.setEnabled(false);
            String idCard = EcalendarLib.getInstance().doTheSecrypt(userInfo.getAliPayIdCard(), 1);
            int idLen = idCard.length();
            StringBuilder secretId = new StringBuilder(idCard);
            // Masking keeps the first two and last two characters. A 15-character id has positions
            // 2 to 12 replaced by 11 stars and an 18-character id has positions 2 to 15 replaced
            // by 14 stars, so both keep their length. Any other length above 4 also gets 14 stars,
            // and an id of 4 or fewer characters is shown as it is.
            if (idLen == 15) {
                secretId.replace(2, idLen - 2, "***********");
            } else if (idLen > 4) {
                secretId.replace(2, idLen - 2, "**************");
            }
            etIdCard.setText(secretId.toString());
            etIdCard.setFocusable(false);
            etIdCard.setEnabled(false);
        } else {
            btnBind.setText("完成设置");
            btnBind.setBackgroundResource(R.drawable.shape_gradient_button);
            btnBind.setTextColor(getResources().getColor(R.color.white));
            btnBind.setClickable(true);
            etName.setFocusable(true);
            etName.setEnabled(true);
            etAccount.setFocusable(true);
            etAccount.setEnabled(true);
            etIdCard.setFocusable(true);
            etIdCard.setEnabled(true);
            // Unbound state: name and ID card are prefilled from the WeChat real-name data when
            // present, with the cursor placed at the end of each field.
            String name = userInfo.getWxRealName();
            if (!TextUtils.isEmpty(name)) {
                etName.setText(name);
                etName.setSelection(name.length());
            }
            String idCard = userInfo.getWxIdCard();
            if (!TextUtils.isEmpty(idCard)) {
                String id = EcalendarLib.getInstance().doTheSecrypt(idCard, 1);
                etIdCard.setText(id);
                etIdCard.setSelection(id.length());
            }
        }
    }

    /**
     * Runs off the main thread and talks to the UI only through handler messages: MSG_SHOW_LOADING
     * first, then one of success, error or failed.
     */
    public void bindAlipay(final String realName, final String accountId, final String idCard) {
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(MSG_SHOW_LOADING);
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    hashtable.put("type", "ALIPAY");
                    // open_id carries the real name and access_token carries the account,
                    // alongside real_name; the ID card is sent after passing through doTheEncrypt.
                    hashtable.put("open_id", realName);
                    hashtable.put("access_token", accountId);
                    hashtable.put("real_name", realName);
                    hashtable.put("id_card", EcalendarLib.getInstance().doTheEncrypt(idCard, 1));// 加密
                    SettingsCache setting = SettingsCache.getInstance(activity);
                    hashtable.put("acctk", setting.getAcctk());
                    hashtable.put("device", setting.getDeviceId());

                    // Common parameters are appended before signParams so that app_sign covers
                    // every field. app_sign itself is added after signing, so it is not part of
                    // its own input.
                    CommonParams.appendCommonParams(activity, hashtable);
                    hashtable.put("app_sign", CommonUtils.signParams(hashtable));

                    String resultString = CommonParams.getInstance().doPost("https://cloud.example/api/coin/auth/oauth/bind", hashtable);

                    MLog.e("bindAlipayInfo=result-->" + resultString);

                    // A null or non-JSON reply throws here, and the catch turns it into
                    // MSG_BIND_FAILED.
                    JSONObject object = new JSONObject(resultString);
                    int statusOfData = object.optInt("status", 0);
                    String desc = object.optString("desc", "");
                    // Only status 1000 together with a data object counts as success. Any other
                    // status shows the server's desc when it is non-empty, and otherwise the
                    // generic failure.
                    if (statusOfData == 1000) {
                        JSONObject dataObj = object.optJSONObject("data");
                        if (null != dataObj) {
                            handler.obtainMessage(MSG_BIND_SUCCESS, dataObj).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(MSG_BIND_FAILED);
                        }
                    } else {
                        if (!TextUtils.isEmpty(desc)) {
                            Message msg = Message.obtain();
                            msg.what = MSG_BIND_ERROR;
                            msg.obj = desc;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(MSG_BIND_FAILED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_BIND_FAILED);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs exitActivity before the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These reports fire on every resume, unlike the ones in initView, which fire once per
        // creation.
        EventReporter.report("page_view", -5L, 32, 0, "", "");
        EventReporter.report("view", -501L, 32, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exitActivity();
                break;
            case R.id.btn_bind:
                // Checks run in the order name, ID card, account and stop at the first problem.
                // That field gets an inline error, focus and a reportResult tag, and the trimmed
                // values are what get submitted.
                final String name = etName.getText().toString().trim();
                final String account = etAccount.getText().toString().trim();
                final String idCard = etIdCard.getText().toString().trim();
                long time = System.currentTimeMillis();
                if (TextUtils.isEmpty(name)) {
                    etName.setError(CommonUtils.htmlResText(BindAlipayActivity.this, R.string.canNotNull));
                    etName.requestFocus();
                    reportResult("name");
                } else if (name.length() < 2) {
                    etName.setError(CommonUtils.htmlText(BindAlipayActivity.this, "姓名不能小于两位"));
                    etName.setSelection(name.length());
                    etName.requestFocus();
                    reportResult("name");
                } else if (TextUtils.isEmpty(idCard)) {
                    etIdCard.setError(CommonUtils.htmlResText(BindAlipayActivity.this, R.string.canNotNull));
                    etIdCard.requestFocus();
                    reportResult("idn_error");
                } else if (idCard.length() != 15 && idCard.length() != 18) {
                    etIdCard.setError(CommonUtils.htmlText(BindAlipayActivity.this, "身份证号必须为15或18位"));
                    etIdCard.setSelection(idCard.length());
                    etIdCard.requestFocus();
                    reportResult("idn_error");
                } else if (TextUtils.isEmpty(account)) {
                    etAccount.setError(CommonUtils.htmlResText(BindAlipayActivity.this, R.string.canNotNull));
                    etAccount.requestFocus();
                    reportResult("zid_error");
                } else if (CommonUtils.matchesSecondPattern(account) || CommonUtils.isValidText(account)) {
                    // 字母、数字或邮箱
                    CommonUtils.hideKeyboardForEdit(etAccount);
                    bindAlipay(name, account, idCard);
                } else {
                    MLog.d("checkEmailValid", System.currentTimeMillis() - time);
                    etAccount.setError(CommonUtils.htmlText(BindAlipayActivity.this, "支付宝账号错误"));
                    etAccount.setSelection(account.length());
                    etAccount.requestFocus();
                    reportResult("zid_error");
                }
                break;
            case R.id.ll_open_wechat:
                EventReporter.report("click", -40312L, 32, 0, "", "");
                OpenWechatDialog dialog = new OpenWechatDialog(this, "");
                dialog.setListener(new OpenWechatDialog.OpenWechatDialogListener() {
                    @Override
                    public void onShown() {
                        EventReporter.report("view", -40314L, 32, 0, "", "");
                    }

                    @Override
                    public void onCopied() {
                        EventReporter.report("click", -40314L, 32, 0, "", "");
                    }
                });
                dialog.show();
                break;
            case R.id.ll_question:
                EventReporter.report("click", -40215L, 32, 0, "", "");
                WebViewActivity.openWebView(activity, "https://tasks.example/why_idcard.html?is_full_screen=1&no_share=1&color=1");
                break;
        }
    }

    /**
     * Wraps result as a {"result": value} object in the extra field of a click report. The same
     * helper reports validation tags, server error text and success.
     */
    private void reportResult(String result) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("click", -40311L, 32, 0, "", obj.toString());
    }

    /**
     * Created on the main thread with the no-argument constructor, so it is bound to that thread's
     * looper and performs the view updates the pool thread cannot.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the screen is gone are dropped, so no view or dialog is
            // touched on a dead context.
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case MSG_BIND_FAILED:
                    reportResult("认证失败，稍后请重试");
                    loadingView.setVisibility(View.GONE);
                    CommonUtils.showToastCompat(activity, "认证失败，稍后请重试");
                    break;
                case MSG_BIND_ERROR:
                    try {
                        loadingView.setVisibility(View.GONE);
                        // msg.obj holds the server's desc string sent by bindAlipay.
                        String errorStr = (String) msg.obj;
                        CommonUtils.showToastCompat(activity, errorStr);
                        reportResult(errorStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_BIND_SUCCESS:
                    reportResult("success");
                    // Keys missing from data are saved as empty strings by optString, and
                    // refreshBindState then reads these saved values for the locked layout.
                    JSONObject object = (JSONObject) msg.obj;
                    if (object != null) {
                        userInfo.setAliPayRealName(object.optString("realName"));
                        userInfo.setAliPayAccount(object.optString("accountName"));
                        userInfo.setAliPayIdCard(object.optString("idCard"));
                    }
                    loadingView.setVisibility(View.GONE);
                    refreshBindState();
                    // The event is posted on the default EventBus after the prefs have been
                    // updated, so any subscriber reading them sees the new binding.
                    EventBus.getDefault().post(new SyncBase());
                    NoticeDialog dia = new NoticeDialog(activity);
                    dia.setCanceledOnTouchOutside(true);
                    dia.setTouchDismissEnabled(true);
                    dia.setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventReporter.report("click", -40313L, 32, 0, "", "");
                            // The button leaves the screen as well as reporting the click.
                            exitActivity();
                        }
                    });
                    dia.setTitleText("设置成功");
                    dia.setTitleSize(20.0F);
                    dia.setTitleColor(activity.getResources().getColor(R.color.color_333333));
                    dia.setMessage("你已完成支付宝账号设置。可以进行提现了！");
                    dia.setMessageSize(18.0F);
                    dia.show();
                    EventReporter.report("view", -40313L, 32, 0, "", "");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
        if (etName != null) {
            CommonUtils.hideKeyboardForEdit(etName);
        }
        if (etAccount != null) {
            CommonUtils.hideKeyboardForEdit(etAccount);
        }
        if (etIdCard != null) {
            CommonUtils.hideKeyboardForEdit(etIdCard);
        }
    }
}
