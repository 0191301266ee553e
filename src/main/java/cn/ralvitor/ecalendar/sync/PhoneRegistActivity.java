/*
 * Registers a new account from a phone number, an SMS verification code and a password. The code
 * button normalises and validates the number, then asks the verify-code endpoint for an SMS on a
 * background thread. A successful send starts a 60-second countdown that locks the button. The
 * next button is enabled only while all three fields are non-empty. The fields are checked again
 * on tap before a second thread calls AccountManager.fetchRemoteAccount. Both threads report only
 * through Handler messages. A registration status of "1000" posts a SyncCounter event on EventBus
 * and closes the screen.
 */
package cn.ralvitor.ecalendar.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.event.SyncCounter;
import cn.lannenia.story.R;

import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegistActivity extends EFragmentActivity implements View.OnClickListener {
    private EditText phoneEdit, codeEdit, passwordEdit;
    private Button nextButton;
    private TextView identifyText;
    /**
     * Read from the "ifJump2LoginActivity" extra. When true, the old-user link opens
     * RegistAndLoginActivity before this screen closes. When false, the link only closes this
     * screen.
     */
    private boolean jumpToLogin;
    private TextView showPswText;
    /**
     * Starts true, so the first tap on the toggle reveals the password.
     */
    private boolean passwordHidden = true;

    /**
     * Starts the screen with no extras, so jumpToLogin stays false.
     */
    public static void openPhoneRegistActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PhoneRegistActivity.class);
        activity.startActivity(intent);
    }

    private LoadingView loadingView;
    /**
     * Message codes posted by the two worker threads and handled in handleMessage.
     */
    private static final int msgProgress = 100;
    private static final int msgSendCodeOk = 1000;
    private static final int msgSendCodeFailed = 1001;
    private static final int msgRegistOk = 1002;
    private static final int msgNetError = 1003;
    private Activity thisActivity;
    /**
     * Attached to all three fields. Every edit re-checks all of them, so clearing any one field
     * disables the next button again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && !TextUtils.isEmpty(codeEdit.getText().toString())
                    && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
                nextButton.setClickable(true);
                // setAlpha exists only from Honeycomb on. Older devices get the clickable change
                // without the dimming.
                if (AppConstants.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
                    nextButton.setAlpha(1f);
            } else {
                nextButton.setClickable(false);
                if (AppConstants.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
                    nextButton.setAlpha(0.3f);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages from worker threads can arrive after the screen has closed, so they are
            // dropped once the context is no longer alive.
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }
            switch (msg.what) {
                case msgProgress:
                    loadingView.setText(R.string.regist_ing);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case msgSendCodeOk:
                    CommonUtils.showToastCompat(PhoneRegistActivity.this, msg.getData().getString("content"));
                    // Only a "1000" status starts the countdown. Any other status re-enables the
                    // button straight away so the user can ask again.
                    if (msg.getData().containsKey("status") && "1000".equals(msg.getData().getString("status"))) {
                        new IdentifyCountdown(60 * 1000, 1 * 1000).start();
                        codeEdit.requestFocus();
                    } else {
                        identifyText.setClickable(true);
                        identifyText.setText(R.string.identify_again);
                    }
                    break;
                case msgSendCodeFailed:
                    loadingView.setVisibility(View.GONE);
                    // obj is either the server's desc String, or an Integer: 0 for an empty
                    // response and 1 for a JSON parse error. Each case also unlocks the code
                    // button.
                    if (msg.obj != null && msg.obj instanceof String) {
                        CommonUtils.showToastCompat(thisActivity, (String) msg.obj);
                    } else {
                        Integer k = (Integer) msg.obj;
                        if (k.intValue() == 0) {
                            CommonUtils.showToastCompat(thisActivity, getString(R.string.connectServerFailed));
                        } else if (k.intValue() == 1) {
                            CommonUtils.showToastCompat(thisActivity, getString(R.string.server_error));
                        }
                    }
                    identifyText.setClickable(true);
                    identifyText.setText(R.string.identify_again);
                    break;
                case msgRegistOk:
                    loadingView.setVisibility(View.GONE);
                    // Missing keys leave both values empty, so a result without status takes the
                    // failure branch and shows an empty toast.
                    String status = "", desc = "";
                    if (msg.getData().containsKey("status")) {
                        status = msg.getData().getString("status");
                    }
                    if (msg.getData().containsKey("desc")) {
                        desc = msg.getData().getString("desc");
                    }
                    // The SyncCounter event is posted before exit so that subscribers hear of the
                    // new account.
                    if ("1000".equals(status)) {
                        EventBus.getDefault().post(new SyncCounter());
                        exitActivity();
                    } else {
                        CommonUtils.showToastCompat(thisActivity, desc);
                    }
                    break;
                case msgNetError:
                    loadingView.setVisibility(View.GONE);
                    CommonUtils.showToastCompat(thisActivity, getString(R.string.checknet));
                    break;
            }
        }
    };

    /**
     * Locks the code button while a sent code is still valid. It is started with 60000 ms in
     * one-second ticks, and onFinish re-enables the button and the next button.
     */
    class IdentifyCountdown extends CountDownTimer {
        public IdentifyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            identifyText.setText(R.string.identify_again);
            identifyText.setClickable(true);
            identifyText.setEnabled(true);
            nextButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            identifyText.setClickable(false);
            identifyText.setEnabled(false);
            // Integer division floors to whole seconds. For example, 42500 ms left shows "42"
            // followed by the suffix string.
            identifyText.setText(millisUntilFinished / 1000 + getString(R.string.re_jihuoma));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_regist_activity);
        thisActivity = this;
        initViews();
        // Pre-fills the number from the SIM when the device reports one. getLine1Number can throw,
        // for example SecurityException without the phone permission, and any exception is ignored
        // so the screen still opens.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String phone = tm.getLine1Number();
            if (!TextUtils.isEmpty(phone)) {
                phoneEdit.setText(phone);
                phoneEdit.setSelection(phone.length());
            }
        } catch (Exception e) {
        }
        jumpToLogin = getIntent().getBooleanExtra("ifJump2LoginActivity", false);
    }

    private void initViews() {
        applyGroupTheme((ViewGroup) this.findViewById(R.id.ll_root));
        phoneEdit = findViewById(R.id.et_phone);
        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit = findViewById(R.id.et_identify_code);
        // Both the phone and code fields use the phone input type, so each gets a numeric keypad.
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit.addTextChangedListener(textWatcher);
        CommonUtils.showKeyboard(phoneEdit);
        identifyText = findViewById(R.id.btn_identify);
        nextButton = findViewById(R.id.btn_next);
        ETIconButtonTextView backButton = findViewById(R.id.btn_back);
        TextView text_old_user_login = findViewById(R.id.text_old_user_login);
        text_old_user_login.setOnClickListener(this);
        backButton.setOnClickListener(this);
        identifyText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Starts disabled and dimmed until the watcher sees all three fields filled.
        nextButton.setClickable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            nextButton.setAlpha(0.3f);
        loadingView = findViewById(R.id.ll_progress);
        // Setting a listener, even null, makes an Android view clickable, so the loading overlay
        // consumes taps that land on it.
        loadingView.setOnClickListener(null);
        passwordEdit = findViewById(R.id.et_pws);
        passwordEdit.addTextChangedListener(textWatcher);
        showPswText = findViewById(R.id.text_show_psw);
        showPswText.setOnClickListener(this);
        CommonUtils.applyIconButtonStyle(backButton, this);
        CommonUtils.applyTextViewStyle((TextView) this.findViewById(R.id.TextView01), this);
        CommonUtils.applyTextViewStyle(text_old_user_login, this);
    }

    /**
     * Sends the number encrypted by EcalendarLib with mode 1, with act "Reg". Common parameters
     * are added before the signature, so they are covered by it.
     */
    private void sendIdentifyCode(final String phoneNum, final String type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Hashtable<String, String> hash = new Hashtable<String, String>();
                    hash.put("phone", EcalendarLib.getInstance().doTheEncrypt(phoneNum, 1));
                    hash.put("app_key", "YOUR_APP_KEY");
                    hash.put("type", type);
                    hash.put("act", "Reg");
                    CommonParams.addCommonParams(ApplicationManager.appContext, hash);
                    hash.put("app_sign", CommonUtils.signParams(hash));
                    String respStr = CommonParams.getInstance().doGet("https://api.example/api/verify_code/v2", hash);
                    // An empty response is reported as Integer 0, which shows the connect-failed
                    // toast.
                    if (!TextUtils.isEmpty(respStr)) {
                        JSONObject jsonObject = new JSONObject(respStr);
                        if (jsonObject.optInt("status") == 1000) {
                            Message m = handler.obtainMessage(msgSendCodeOk);
                            m.getData().putString("status", "1000");
                            m.getData().putString("content", getString(R.string.identify_send_ok));
                            handler.sendMessage(m);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = msgSendCodeFailed;
                            message.obj = jsonObject.optString("desc");
                            handler.sendMessage(message);
                        }
                    } else {
                        handler.obtainMessage(msgSendCodeFailed, 0).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(msgSendCodeFailed, 1).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Shows the loading view first, then blocks this thread on fetchRemoteAccount. A null result
     * is treated as a network error.
     */
    private void regist(final String phoneNum, final String identifyCode, final String pwd) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                handler.sendEmptyMessage(msgProgress);
                // The arguments go in the order phone, password, code, which differs from this
                // method's own parameter order.
                LoginResult result = AccountManager.fetchRemoteAccount(phoneNum, pwd, identifyCode,
                        getApplicationContext());
                if (result != null) {
                    Message message = handler.obtainMessage(msgRegistOk);
                    message.getData().putString("status", result.status);
                    message.getData().putString("desc", result.desc);
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(msgNetError);
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // exitActivity runs first, and the key is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exitActivity();
                break;
            case R.id.btn_identify:
                // Strips every space and every "+86". For example, "+86 138 0000 0000" becomes
                // "13800000000" before the pattern check.
                String phoneNum = phoneEdit.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
                if (CommonUtils.matchesSecondPattern(phoneNum)) {
                    identifyText.setClickable(false);
                    identifyText.setText(R.string.identify_ing);
                    sendIdentifyCode(phoneNum, "sms");
                } else {
                    phoneEdit.setError(CommonUtils.htmlResText(this, R.string.errorPhoneNum));
                    phoneEdit.requestFocus();
                }
                break;
            case R.id.btn_next:
                String phoneNumber = phoneEdit.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
                String identifyCode = codeEdit.getText().toString().trim();
                String pwd = passwordEdit.getText().toString().trim();
                // Fields are checked in the order phone, password, code. Only the first empty one
                // gets an error and focus.
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneEdit.setError(CommonUtils.htmlResText(this, R.string.canNotNull));
                    phoneEdit.requestFocus();
                } else if (TextUtils.isEmpty(pwd)) {
                    passwordEdit.setError(CommonUtils.htmlResText(this, R.string.not_null));
                    passwordEdit.requestFocus();
                } else if (TextUtils.isEmpty(identifyCode)) {
                    codeEdit.setError(CommonUtils.htmlResText(this, R.string.canNotNull));
                    codeEdit.requestFocus();
                } else {
                    // Presence is checked first, then format: the phone pattern, then the password
                    // pattern. The keyboard is hidden before the registration thread starts.
                    if (CommonUtils.matchesSecondPattern(phoneNumber)) {
                        if (CommonUtils.matchesThirdPattern(pwd)) {
                            CommonUtils.hideKeyboardForEdit(codeEdit);
                            regist(phoneNumber, identifyCode, pwd);
                        } else {
                            // The wrong-password message is wrapped in a black HTML font tag,
                            // unlike the other errors, which use htmlResText.
                            passwordEdit.setError(Html.fromHtml("<font color=\"#000000\">"
                                    + getResources().getString(R.string.wrongPwd) + "</font>"));
                            passwordEdit.requestFocus();
                        }
                    } else {
                        phoneEdit.setError(CommonUtils.htmlResText(this, R.string.errorPhoneNum));
                        phoneEdit.requestFocus();
                    }
                }
                break;
            case R.id.text_old_user_login:
                if (jumpToLogin) {
                    startActivity(new Intent(this, RegistAndLoginActivity.class));
                }
                exitActivity();
                break;
            case R.id.text_show_psw:
                // The flag and the label text flip together on every tap.
                if (passwordHidden) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Changing the transformation can move the cursor, so it is put back at the
                    // end of the text.
                    passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
                    showPswText.setText(R.string.hide_pwd);
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
                    showPswText.setText(R.string.show_pwd);
                }
                passwordHidden = !passwordHidden;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page view each time the screen comes to the foreground.
        EventReporter.report("page_view", -22, 15, 0, "", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onBeforeExit() {
        // Hides the keyboard from both fields. The null checks cover an exit before initViews has
        // assigned them.
        super.onBeforeExit();
        if (codeEdit != null)
            CommonUtils.hideKeyboardForEdit(codeEdit);
        if (phoneEdit != null)
            CommonUtils.hideKeyboardForEdit(phoneEdit);
    }
}
