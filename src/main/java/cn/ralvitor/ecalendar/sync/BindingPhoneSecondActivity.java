/*
 * Second step of phone binding: it shows the phone number passed in, takes a password, checks it
 * locally, encrypts it and sends it with the verification code to the bind endpoint on a worker
 * thread. Results come back to the UI thread as handler messages. The extras fromChange and
 * fromBind pick the screen texts and the type sent ("replace" or "bind"). On success it stores the
 * phone and a verified flag in UserPrefs, may open the teenager verification screen, closes the
 * binding screens and posts a SyncHelper event on EventBus.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.settings.TeenagerVerifyCodeActivity;
import cn.ralvitor.ecalendar.sync.event.SyncHelper;
import cn.lannenia.story.R;

import java.util.Hashtable;

import org.json.JSONObject;

public class BindingPhoneSecondActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Set in onCreate to the latest created instance. The success branch finishes it in change or
     * bind mode, and error toasts use it as their context.
     */
    public static Activity instance; //当前页面实例，绑定成功后用于关闭页面
    private LoadingView loadingView;
    private static final int MSG_LOADING = 100;
    private static final int MSG_BIND_SUCCESS = 1000;
    private static final int MSG_BIND_FAILED = 1001;
    private static final int MSG_BIND_ERROR = 1002;

    private EditText passwordEdit;
    private Button bindButton;
    private ETIconButtonTextView backButton;
    private TextView jumpText;

    private String phone = "";
    private boolean fromChange = false;
    private boolean fromBind = false;
    /**
     * Sent as "type". initViews sets it to "replace" when fromChange is set, but the fromBind
     * block runs after that one, so when both flags are set the value ends up as "bind".
     */
    private String bindType = "bind";
    /**
     * Read from the "yanzhengma" extra and sent as the "key" parameter.
     */
    private String verifyCode;
    private UserPrefs syncStateManager;
    private SettingsCache accountManager;
    private boolean teenagerMode = false;

    /**
     * The handler is built while the activity is constructed on the main thread, so messages sent
     * by bindPhone's worker thread are handled on the UI thread, where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOADING:
                    // bindPhone sends this as an empty message, so obj is null and the text comes
                    // from the mode: the change text when fromChange is set, otherwise the binding
                    // text.
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        loadingView.setText(message);
                    } else {
                        if (fromChange) {
                            loadingView.setText(R.string.change_ing);
                        } else {
                            loadingView.setText(R.string.binding_ing);
                        }
                    }
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case MSG_BIND_ERROR:
                    try {
                        loadingView.setVisibility(View.GONE);
                        message = (String) msg.obj;
                        CommonUtils.showToastCompat(instance, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_BIND_SUCCESS:
                    loadingView.setVisibility(View.GONE);
                    updateSyncState();
                    if (teenagerMode) {
                        TeenagerVerifyCodeActivity.openActivity(BindingPhoneSecondActivity.this);
                    }
                    // In change or bind mode only this screen is closed. In the plain flow the
                    // first-step screen is finished as well, and this one exits through
                    // exitActivity.
                    if (fromChange || fromBind) {
                        if (instance != null) {
                            instance.finish();
                        }
                    } else {
                        if (BindPhoneActivity.activeActivity != null) {
                            BindPhoneActivity.activeActivity.finish();
                        }
                        exitActivity();
                    }
                    // Posted after every successful bind, whatever the mode.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new SyncHelper());
                    break;
                case MSG_BIND_FAILED:
                    loadingView.setVisibility(View.GONE);
                    // obj is unboxed from an Integer. A value of 0 shows the already-bound
                    // message, 1 shows the generic failure, and any other value shows no toast.
                    Integer what = (Integer) msg.obj;
                    if (what == 0) {
                        CommonUtils.showToastCompat(instance, getString(R.string.user_center_phone_has_binding));
                    } else if (what == 1) {
                        CommonUtils.showToastCompat(BindingPhoneSecondActivity.this, getString(R.string.binding_fail));
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone_second);
        // Every extra is read through getExtras(), so the screen must be started with an extras
        // bundle, or a NullPointerException is thrown here. Missing boolean flags default to
        // false.
        phone = getIntent().getExtras().getString("phone");
        verifyCode = getIntent().getExtras().getString("yanzhengma");
        // Assigned before any message can arrive, because the handler's toasts and finish calls go
        // through this field.
        instance = this;
        accountManager = SettingsCache.getInstance(getApplicationContext());
        syncStateManager = UserPrefs.getInstance(getApplicationContext());
        fromChange = getIntent().getExtras().getBoolean("fromChange", false);
        fromBind = getIntent().getExtras().getBoolean("fromBind", false);
        teenagerMode = getIntent().getExtras().getBoolean("teenagerMode", false);
        initViews();
    }

    private void initViews() {
        applyGroupTheme((RelativeLayout) findViewById(R.id.rl_root));
        ((TextView) findViewById(R.id.text_tel_number)).setText(phone);
        passwordEdit = findViewById(R.id.et_pws);
        CommonUtils.showKeyboard(passwordEdit);

        bindButton = findViewById(R.id.btn_phone_bind);
        backButton = findViewById(R.id.btn_back);
        jumpText = findViewById(R.id.tv_jump);
        LinearLayout jumpLayout = findViewById(R.id.ll_jump);
        TextView titleText = findViewById(R.id.text_title);
        TextView hintText = findViewById(R.id.text_hint);
        // Change mode hides the skip link, switches the texts and changes the request type.
        if (fromChange) {
            jumpLayout.setVisibility(View.GONE);
            titleText.setText(R.string.change_phone_number);
            hintText.setText(R.string.change_hint);
            bindButton.setText(R.string.btn_ok);
            bindType = "replace";
        }
        // Checked after fromChange, so its texts and type override the change-mode ones when both
        // flags are set.
        if (fromBind) {
            jumpLayout.setVisibility(View.GONE);
            titleText.setText("最后一步");
            hintText.setText(R.string.binding_hint);
            bindButton.setText("设置密码");
            bindType = "bind";
        }
        jumpText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        loadingView = findViewById(R.id.ll_progress);
        // Setting a listener, even null, makes the overlay clickable, so taps while loading is
        // shown do not reach the views below it.
        loadingView.setOnClickListener(null);

        CommonUtils.applyIconButtonStyle(backButton, this);
        CommonUtils.applyTextViewStyle(titleText, this);
    }

    /**
     * The request runs on a new thread. Status 1000 posts success. Any other status posts an error
     * carrying the server's desc, or MSG_BIND_FAILED with 1 when desc is empty. An empty response
     * or any exception also posts MSG_BIND_FAILED with 1.
     */
    public void bindPhone(final String phone, final String password, final String key, final String type) {
        new Thread() {
            @Override
            public void run() {
                try {
                    handler.sendEmptyMessage(MSG_LOADING);
                    Hashtable<String, String> rqParams = new Hashtable<>();
                    rqParams.put("app_key", "YOUR_APP_KEY");
                    rqParams.put("acctk", accountManager.getAccessToken());
                    rqParams.put("uid", accountManager.getUid());
                    rqParams.put("up", "ANDROID");
                    rqParams.put("device", accountManager.getDeviceId());

                    rqParams.put("phone", phone);
                    rqParams.put("pwd", password);
                    rqParams.put("key", key);
                    rqParams.put("type", type);
                    // The common parameters are added before signing so that the signature covers
                    // them. app_sign is put in after it is computed, so it is not part of its own
                    // input.
                    CommonParams.addCommonParams(ApplicationManager.appContext, rqParams);
                    String sign = CommonUtils.getParamsSign(rqParams);
                    rqParams.put("app_sign", sign);
                    String result = CommonParams.getInstance().requestForString("https://api.example/api/coin/auth/bind/phone", rqParams);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jo = new JSONObject(result);
                        // optInt returns 0 when status is missing or not a number, which leads to
                        // the error or failure branch.
                        int status = jo.optInt("status");
                        String desc = jo.optString("desc", "");
                        if (status == 1000) {
                            Message msg = handler.obtainMessage(MSG_BIND_SUCCESS);
                            handler.sendMessage(msg);
                        } else if (!TextUtils.isEmpty(desc)) {
                            Message msg = Message.obtain();
                            msg.what = MSG_BIND_ERROR;
                            msg.obj = desc;
                            handler.sendMessage(msg);
                        } else {
                            handler.obtainMessage(MSG_BIND_FAILED, 1).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(MSG_BIND_FAILED, 1).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MSG_BIND_FAILED, 1).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            exitActivity();
        } else if (v == bindButton) {
            // The password is trimmed before validation. The encrypted value below re-reads and
            // trims the field the same way, so the validated text and the text sent are the same.
            String password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                passwordEdit.setError(CommonUtils.htmlResText(this, R.string.not_null));
                passwordEdit.requestFocus();
            } else if (!CommonUtils.matchesThirdPattern(password)) {
                passwordEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.wrongPwd) + "</font>"));
                passwordEdit.requestFocus();
            } else {
                // The password is encrypted with mode 1 before it is sent. The phone comes from
                // the intent, not from the screen.
                bindPhone(phone, EcalendarLib.getInstance().doTheEncrypt(passwordEdit.getText().toString().trim(), 1),
                        verifyCode, bindType);
            }
        } else if (v == jumpText) {
            Intent intent = new Intent(this, BindingPhoneJumpActivity.class);
            startActivity(intent);
        }
    }

    private void updateSyncState() {
        // Runs only on success, so the stored phone and the verified flag (1) reflect what the
        // server accepted.
        syncStateManager.setUserPhone(phone);
        syncStateManager.setMobilePhoneVerified(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // exitActivity runs first, then the key event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
        // Guards against exit before initViews has assigned the field.
        if (passwordEdit != null) {
            CommonUtils.hideKeyboardForEdit(passwordEdit);
        }
    }
}
