/*
 * Runs a two-step phone binding screen: the user requests an SMS code for a number, the code is
 * checked with the server, and the number is then either bound to the signed-in account directly
 * or passed on to BindingPhoneSecondActivity. Clicks in onClick start worker threads
 * (sendVerifyCode, checkVerifyCode, bindPhone). Those threads never touch views; they only post
 * MSG_* messages, and messageHandler applies the results on the UI thread. The phone field, the
 * intent flags and the replaceFlow/bindType pair chosen in initViews are shared state that decides
 * what happens after a successful verification.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.settings.TeenagerVerifyCodeActivity;
import cn.ralvitor.ecalendar.sync.event.SyncHelper;
import cn.lannenia.story.R;

import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Overwritten by every onCreate with the newest instance; the handler finishes whatever it
     * points to after a hand-off or a successful bind.
     */
    public static Activity activeActivity;
    private UserPrefs userManager;
    private SettingsCache accountManager;
    private TextView noticeText;
    private EditText phoneEdit;
    private EditText identifyCodeEdit;
    private TextView identifyButton;
    private Button nextButton;
    /**
     * Normalized number last accepted by the identify or next button; binding and saveBoundPhone
     * read this field, not the edit text, so later edits to the field are not used until a button
     * is pressed again.
     */
    private String phone = "";
    private LoadingView loadingView;
    /**
     * Null until a code has been sent; the bind failure paths check for null before cancelling it.
     */
    private IdentifyCountDownTimer countDownTimer;
    private boolean fromBind = false;
    private boolean fromChange = false;
    private boolean teenagerMode = false;
    /**
     * Codes for messageHandler: the worker threads post them, and each case in handleMessage reads
     * its own payload shape from obj or data.
     */
    private static final int MSG_LOADING = 100;
    private static final int MSG_IDENTIFY_CODE_SENT = 1000;
    private static final int MSG_IDENTIFY_CODE_FAILED = 1001;
    private static final int MSG_VERIFY_SUCCESS = 1002;
    private static final int MSG_VERIFY_FAILED = 1003;
    private static final int MSG_BIND_SUCCESS = 1005;
    private static final int MSG_BIND_FAILED = 1006;
    private static final int MSG_BIND_ERROR = 1007;
    /**
     * When true, a successful verification binds directly using bindType instead of opening the
     * second screen.
     */
    private boolean replaceFlow = false;
    private String bindType = "bind";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_account_phone);
        userManager = UserPrefs.getInstance(getApplicationContext());
        accountManager = SettingsCache.getInstance(getApplicationContext());
        activeActivity = BindPhoneActivity.this;
        // The intent extras select the mode; initViews reads these flags, so they must be set
        // before it runs.
        fromBind = getIntent().getBooleanExtra("fromBind", false);
        fromChange = getIntent().getBooleanExtra("fromChange", false);
        teenagerMode = getIntent().getBooleanExtra("teenagerMode", false);
        initViews();
        // Prefills the number from the SIM line number when one is available; any exception, such
        // as a missing phone-state permission, is swallowed so the screen still opens with an
        // empty field.
        try {
            TelephonyManager telephonemanage = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNum = telephonemanage.getLine1Number();
            if (!TextUtils.isEmpty(phoneNum)) {
                phoneEdit.setText(phoneNum);
                phoneEdit.setSelection(phoneNum.length());
            }
        } catch (Exception e) {

        }

    }

    private void initViews() {
        applyFitsSystemWindows((ViewGroup) findViewById(R.id.linearLayout_root));
        noticeText = findViewById(R.id.tv_notice);
        // The notice row is shown only in teenager mode.
        noticeText.setVisibility(teenagerMode ? View.VISIBLE : View.GONE);
        phoneEdit = findViewById(R.id.et_phone);
        // Both fields share one watcher, so editing either one re-evaluates whether the next
        // button is enabled.
        phoneEdit.addTextChangedListener(phoneWatcher);
        identifyCodeEdit = findViewById(R.id.et_identify_code);
        identifyCodeEdit.addTextChangedListener(phoneWatcher);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        identifyCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        CommonUtils.showKeyboard(phoneEdit);
        nextButton = findViewById(R.id.btn_next);
        // The next button starts disabled and dimmed until both fields have text; the alpha call
        // is limited to API levels where View.setAlpha exists.
        nextButton.setClickable(false);
        if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
            nextButton.setAlpha(0.3f);

        ETIconButtonTextView backButton = findViewById(R.id.btn_back);
        identifyButton = findViewById(R.id.btn_identify);
        TextView skipText = findViewById(R.id.tv_skip1);
        TextView nickNameText = findViewById(R.id.text_nickName);
        TextView nickTypeText = findViewById(R.id.text_nickType);

        LinearLayout linearLayout = findViewById(R.id.ll_title);
        LinearLayout ll_jump = findViewById(R.id.ll_jump);
        TextView title = findViewById(R.id.text_title);
        // The change-number mode hides the title and skip rows and switches binding to "replace",
        // which turns on replaceFlow.
        if (fromChange) {
            linearLayout.setVisibility(View.GONE);
            ll_jump.setVisibility(View.GONE);
            title.setText(R.string.change_phone_number);
            phoneEdit.setHint(R.string.enter_new_phone_num);
            bindType = "replace";
            replaceFlow = true;
        }
        // Runs after the fromChange block, so if both extras are true the title, hint and bindType
        // of bind mode win, while replaceFlow stays true from the change branch.
        if (fromBind) {
            linearLayout.setVisibility(View.GONE);
            ll_jump.setVisibility(View.GONE);
            title.setText(R.string.bind_phone);
            phoneEdit.setHint(R.string.enter_phone_num);
            bindType = "bind";
        }

        skipText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        String nickName = userManager.getUserNick();
        String nickType = accountManager.getAccountType();
        if (!TextUtils.isEmpty(nickName)) {
            nickNameText.setText(nickName);
        }
        // Each account type code selects a label resource; an unknown code leaves the layout's
        // default text. Code "0" combined with fromBind turns on replaceFlow, so verification
        // leads straight to bindPhone with the current bindType.
        if (!TextUtils.isEmpty(nickType)) {
            if ("1".equals(nickType))
                nickTypeText.setText(R.string.account_sina);
            else if ("2".equals(nickType))
                nickTypeText.setText(R.string.account_qq);
            else if ("3".equals(nickType))
                nickTypeText.setText(R.string.account_renren);
            else if ("4".equals(nickType))
                nickTypeText.setText(R.string.account_baidu);
            else if ("5".equals(nickType))
                nickTypeText.setText(R.string.account_weixin);
            else if ("0".equals(nickType)) {
                if (fromBind) {
                    replaceFlow = true;
                }
            }
        }

        loadingView = findViewById(R.id.ll_progress);
        // Setting even a null listener makes the overlay clickable, so it absorbs taps on the form
        // while a request is running.
        loadingView.setOnClickListener(null);
        CommonUtils.applyIconButtonStyle(backButton, this);
        CommonUtils.applyTextViewStyle(title, this);
    }

    /**
     * Runs on a new thread, and the phone argument arrives already encrypted from onClick. A 1000
     * status posts MSG_IDENTIFY_CODE_SENT with a toast text and status "1000". Any other status
     * posts MSG_IDENTIFY_CODE_FAILED with the server desc string. An empty reply posts Integer 0,
     * and a JSON parse error posts Integer 1; the handler uses that String or Integer type to
     * choose the toast.
     */
    private void sendVerifyCode(final String phone, final String type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("phone", phone);
                    params.put("app_key", "YOUR_APP_KEY");
                    params.put("type", type);
                    params.put("act", "Bind");
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    // The signature is computed after the common params are added, so it covers
                    // every entry; a param put after this line would not be signed.
                    params.put("app_sign", CommonUtils.signParams(params));
                    String result = CommonParams.getInstance().doGet("https://api.example/api/verify_code/v2", params);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        // optInt yields 0 when status is missing, so such a reply takes the
                        // failure branch with an empty desc string from optString.
                        if (obj.optInt("status") == 1000) {
                            Message msg = messageHandler.obtainMessage(MSG_IDENTIFY_CODE_SENT);
                            msg.getData().putString("content", getString(R.string.identify_send_ok));
                            msg.getData().putString("status", "1000");
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = MSG_IDENTIFY_CODE_FAILED;
                            msg.obj = obj.optString("desc");
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        messageHandler.obtainMessage(MSG_IDENTIFY_CODE_FAILED, Integer.valueOf(0)).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHandler.obtainMessage(MSG_IDENTIFY_CODE_FAILED, Integer.valueOf(1)).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Sends the account's token, uid and device along with the number and the verification code as
     * key; both callers in this file pass an empty pwd. Status 1000 posts MSG_BIND_SUCCESS.
     * Another status with a non-empty desc posts MSG_BIND_ERROR with that text. Anything else
     * posts MSG_BIND_FAILED with Integer 1: no desc, an empty reply, or any exception.
     */
    public void bindPhone(final String phone, final String pwd, final String key, final String type) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("app_key", "YOUR_APP_KEY");
                    params.put("acctk", accountManager.getAccessToken());
                    params.put("uid", accountManager.getUid());
                    params.put("up", "ANDROID");
                    params.put("device", accountManager.getDevice());
                    params.put("phone", phone);
                    params.put("pwd", pwd);
                    params.put("key", key);
                    params.put("type", type);
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    params.put("app_sign", CommonUtils.signParams(params));
                    String result = CommonParams.getInstance().doPost("https://api.example/api/coin/auth/bind/phone", params);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        int status = obj.optInt("status");
                        String desc = obj.optString("desc", "");
                        if (status == 1000) {
                            Message msg = messageHandler.obtainMessage(MSG_BIND_SUCCESS);
                            messageHandler.sendMessage(msg);
                        } else if (!TextUtils.isEmpty(desc)) {
                            // A bare obtained Message gets its target from sendMessage, so it
                            // still reaches messageHandler.
                            Message msgs = Message.obtain();
                            msgs.what = MSG_BIND_ERROR;
                            msgs.obj = desc;
                            messageHandler.sendMessage(msgs);
                        } else {
                            messageHandler.obtainMessage(MSG_BIND_FAILED, Integer.valueOf(1)).sendToTarget();
                        }
                    } else {
                        messageHandler.obtainMessage(MSG_BIND_FAILED, Integer.valueOf(1)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.obtainMessage(MSG_BIND_FAILED, Integer.valueOf(1)).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Shows the loading overlay first through MSG_LOADING, then sends a GET without app_sign and
     * with the number unencrypted. The reply handling matches sendVerifyCode, but the success
     * message carries only a status and no content, so no toast appears on success.
     */
    private void checkVerifyCode(final String phone, final String code) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    messageHandler.obtainMessage(MSG_LOADING, getResources().getString(R.string.pleaseWait)).sendToTarget();
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("usr", phone);
                    params.put("key", code);
                    params.put("app_key", "YOUR_APP_KEY");
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    String result = CommonParams.getInstance().doGet("https://api.example/api/verify_code?", params);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        if (obj.optInt("status") == 1000) {
                            Message msg = messageHandler.obtainMessage(MSG_VERIFY_SUCCESS);
                            msg.getData().putString("status", "1000");
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = MSG_VERIFY_FAILED;
                            msg.obj = obj.optString("desc");
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        messageHandler.obtainMessage(MSG_VERIFY_FAILED, Integer.valueOf(0)).sendToTarget();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHandler.obtainMessage(MSG_VERIFY_FAILED, Integer.valueOf(1)).sendToTarget();
                }
            }
        }.start();
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks both fields no matter which one changed: the next button is usable only when
            // neither is empty.
            if (TextUtils.isEmpty(phoneEdit.getText().toString()) || TextUtils.isEmpty(identifyCodeEdit.getText().toString())) {
                nextButton.setClickable(false);
                if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
                    nextButton.setAlpha(0.3f);
            } else {
                nextButton.setClickable(true);
                if (DeviceInfo.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
                    nextButton.setAlpha(1f);
            }
        }
    };

    /**
     * Built in a field initializer on the main thread, so handleMessage runs on the UI thread. It
     * returns early when CommonUtils.isContextAlive reports false, so replies that arrive after
     * the screen is gone change no views.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }
            switch (msg.what) {
                case MSG_LOADING:
                    String text = (String) msg.obj;
                    loadingView.setText(text);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case MSG_IDENTIFY_CODE_FAILED:
                    loadingView.setVisibility(View.GONE);

                    // A String payload is the server's own desc; an Integer payload is 0 for an
                    // empty reply or 1 for a parse error. In every case the identify button is
                    // re-enabled so the user can ask again.
                    if (msg.obj != null && msg.obj instanceof String) {
                        CommonUtils.showToastCompat(BindPhoneActivity.this, (String) msg.obj);
                    } else {
                        Integer errorCode = (Integer) msg.obj;
                        if (errorCode == 0) {
                            CommonUtils.showToastCompat(BindPhoneActivity.this, getString(R.string.connectServerFailed));
                        } else if (errorCode == 1) {
                            CommonUtils.showToastCompat(BindPhoneActivity.this, getString(R.string.server_error));
                        }
                    }
                    identifyButton.setClickable(true);
                    identifyButton.setText(R.string.identify_again);
                    break;
                case MSG_IDENTIFY_CODE_SENT:
                    String status = msg.getData().getString("status");
                    loadingView.setVisibility(View.GONE);
                    String content = msg.getData().getString("content");
                    CommonUtils.showToastCompat(BindPhoneActivity.this, content);
                    if ("1000".equals(status)) {
                        // The countdown runs 60 seconds with one-second ticks. For example, a tick
                        // at 42500 ms remaining shows "42" followed by the resend suffix, and
                        // onFinish restores the button.
                        countDownTimer = new IdentifyCountDownTimer(60000, 1000);
                        countDownTimer.start();
                        identifyCodeEdit.requestFocus();
                    } else {
                        identifyButton.setClickable(true);
                        identifyButton.setText(R.string.identify_again);
                        phoneEdit.requestFocus();
                    }
                    break;
                case MSG_VERIFY_SUCCESS:
                    String status2 = msg.getData().getString("status");
                    String content2 = msg.getData().getString("content");
                    if (!TextUtils.isEmpty(content2)) {
                        CommonUtils.showToastCompat(BindPhoneActivity.this, content2);
                    }
                    if ("1000".equals(status2)) {
                        // replaceFlow is checked first, so the change flow binds with "replace". A
                        // plain fromBind binds with "bind". In either case the overlay stays
                        // visible until the bind reply hides it. Otherwise the verified number and
                        // code move to the second screen, and this one finishes.
                        if (replaceFlow)
                            bindPhone(phone, "", identifyCodeEdit.getText().toString().trim(), bindType);
                        else if (fromBind) {
                            bindPhone(phone, "", identifyCodeEdit.getText().toString().trim(), "bind");
                        } else {
                            loadingView.setVisibility(View.GONE);
                            Intent intent = new Intent(BindPhoneActivity.this, BindingPhoneSecondActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("yanzhengma", identifyCodeEdit.getText().toString().trim());
                            intent.putExtra("fromChange", fromChange);
                            intent.putExtra("fromBind", fromBind);
                            intent.putExtra("teenagerMode", teenagerMode);
                            startActivity(intent);
                            if (activeActivity != null)
                                activeActivity.finish();
                        }

                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_VERIFY_FAILED:
                    loadingView.setVisibility(View.GONE);
                    if (msg.obj != null && msg.obj instanceof String) {
                        CommonUtils.showToastCompat(BindPhoneActivity.this, (String) msg.obj);
                    } else {
                        Integer errorCode = (Integer) msg.obj;
                        if (errorCode == 0) {
                            CommonUtils.showToastCompat(BindPhoneActivity.this, getString(R.string.connectServerFailed));
                        } else if (errorCode == 1) {
                            CommonUtils.showToastCompat(BindPhoneActivity.this, getString(R.string.server_error));
                        }
                    }
                    break;
                // bindPhone always posts an Integer here. Cancelling the timer and then calling
                // onFinish by hand resets the identify button at once, so a new code can be
                // requested after a failed bind.
                case MSG_BIND_FAILED:
                    loadingView.setVisibility(View.GONE);
                    Integer errorCode1 = (Integer) msg.obj;
                    if (errorCode1 == 0) {
                        CommonUtils.showToastCompat(BindPhoneActivity.this, getString(R.string.user_center_phone_has_binding));
                    } else if (errorCode1 == 1) {
                        CommonUtils.showToastCompat(BindPhoneActivity.this, getString(R.string.binding_fail));
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                    break;
                case MSG_BIND_ERROR:
                    try {
                        loadingView.setVisibility(View.GONE);
                        String errMsg = (String) msg.obj;
                        CommonUtils.showToastCompat(BindPhoneActivity.this, errMsg);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The bound number is saved before the screen finishes. In teenager mode the
                // verification screen opens next, and a SyncHelper event is posted on the default
                // EventBus for its subscribers.
                case MSG_BIND_SUCCESS:
                    loadingView.setVisibility(View.GONE);
                    saveBoundPhone();
                    CommonUtils.showToastCompat(BindPhoneActivity.this, getString(R.string.bindSuccess));
                    if (teenagerMode)
                        TeenagerVerifyCodeActivity.openActivity(BindPhoneActivity.this);
                    if (activeActivity != null)
                        activeActivity.finish();
                    EventBus.getDefault().post(new SyncHelper());
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Stores the plain normalized number from the phone field, not the encrypted value sent for
     * the SMS, and marks it verified with 1.
     */
    private void saveBoundPhone() {
        userManager.setUserPhone(phone);
        userManager.setMobilePhoneVerified(1);
    }

    /**
     * Inner class so its callbacks can change this screen's buttons directly.
     */
    class IdentifyCountDownTimer extends CountDownTimer {
        public IdentifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            identifyButton.setText(R.string.identify_again);
            identifyButton.setClickable(true);
            identifyButton.setEnabled(true);
            nextButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the identify button disabled for every tick, so a second code cannot be
            // requested during the countdown.
            identifyButton.setClickable(false);
            identifyButton.setEnabled(false);
            identifyButton.setText(millisUntilFinished / 1000 + getString(R.string.re_jihuoma));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs exitActivity and then still falls through to the default key handling in
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page view each time the screen resumes, not only when it is first created.
        EventReporter.report("page_view", -23L, 15, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_identify:
                // Normalization example: "+86 123 4567 8901" is trimmed and its spaces removed to
                // give "+8612345678901", then every "+86" is removed, leaving "12345678901" for
                // the pattern check.
                String phoneNum = phoneEdit.getText().toString().trim().replaceAll(" ", "");
                phoneNum = phoneNum.replaceAll("\\+86", "");
                if (CommonUtils.matchesSecondPattern(phoneNum)) {
                    phone = phoneNum;
                    identifyButton.setClickable(false);
                    identifyButton.setText(R.string.identify_ing);
                    // The field keeps the plain number while only the copy sent for the SMS is
                    // encrypted; the button stays disabled until the send handler replies.
                    sendVerifyCode(EcalendarLib.getInstance().doTheEncrypt(phone, 1), "sms");
                } else {
                    phoneEdit.setError(CommonUtils.htmlResText(BindPhoneActivity.this, R.string.errorPhoneNum));
                    phoneEdit.requestFocus();
                }
                break;
            case R.id.btn_back:
                exitActivity();
                break;
            case R.id.tv_skip1:
                // Opens the jump screen without finishing this one, so back returns here.
                startActivity(new Intent(BindPhoneActivity.this, BindingPhoneJumpActivity.class));
                break;
            case R.id.btn_next:
                String phoneNum1 = phoneEdit.getText().toString().trim().replaceAll(" ", "");
                phoneNum1 = phoneNum1.replaceAll("\\+86", "");
                String identifyCode = identifyCodeEdit.getText().toString().trim();
                // Empty checks run before the pattern check, so an empty field shows the
                // can-not-be-empty error rather than the bad-number error.
                if (TextUtils.isEmpty(phoneNum1)) {
                    phoneEdit.setError(CommonUtils.htmlResText(BindPhoneActivity.this, R.string.canNotNull));
                    phoneEdit.requestFocus();
                } else if (TextUtils.isEmpty(identifyCode)) {
                    identifyCodeEdit.setError(CommonUtils.htmlResText(BindPhoneActivity.this, R.string.canNotNull));
                    identifyCodeEdit.requestFocus();
                } else if (CommonUtils.matchesSecondPattern(phoneNum1)) {
                    phone = phoneNum1;
                    // Overwrites phone, so a number edited after the code was sent is what gets
                    // verified and bound.
                    checkVerifyCode(phone, identifyCode);
                } else {
                    phoneEdit.setError(CommonUtils.htmlResText(BindPhoneActivity.this, R.string.errorPhoneNum));
                    phoneEdit.requestFocus();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
        // Both fields are null-checked, so the keyboard is hidden even if exit happens before
        // initViews has assigned them.
        if (identifyCodeEdit != null) {
            CommonUtils.hideKeyboardForEdit(identifyCodeEdit);
        }
        if (phoneEdit != null) {
            CommonUtils.hideKeyboardForEdit(phoneEdit);
        }
    }
}
