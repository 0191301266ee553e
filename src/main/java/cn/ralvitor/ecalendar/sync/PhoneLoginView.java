/*
 * Drives the phone-number and SMS-code login form. It reads and normalises the phone number, asks
 * AccountManager to send a verification code, and gates the login button on both fields being
 * non-empty. Network callbacks and text changes post messages to a handler, and onMessage then
 * updates the clear button, the code button and the 60-second resend countdown. A valid tap on
 * login hands the phone and code to PhoneLoginListener, while the password-login and register
 * links cast the hosting activity to RegistAndLoginActivity. Callers should call release when the
 * view goes away so the timer and pending messages stop.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message ids are local to this view's handler; MSG_IDENTIFY_FAILED carries either a server
 * description String or an Integer 0/1 in obj.
 */
public class PhoneLoginView implements View.OnClickListener, HandlerUtils.MessageCallback {
    private static final int MSG_HIDE_CLEAR = 4001;
    private static final int MSG_SHOW_CLEAR = 4002;
    private static final int MSG_IDENTIFY_OK = 4003;
    private static final int MSG_IDENTIFY_FAILED = 4004;
    private TextView tv_identify; //获取验证码
    private TextView tv_pwdRegist; //密码注册
    private TextView tv_pwdLogin; //密码登陆
    private TextView tv_login; //登陆
    private EditText et_registPhone; //输入手机号
    private EditText et_identifyCode; //输入验证码
    private ImageView clearName; //清空输入的手机号的按钮
    private View rootView; //整个登陆界面
    /**
     * May stay null, in which case a valid login tap does nothing beyond validation and reporting.
     */
    private PhoneLoginListener listener;
    /**
     * Created lazily on the first successful code request and reused for later ones.
     */
    private IdentifyCountDownTimer countDownTimer;
    private Activity activity;
    /**
     * Built with this view as its message callback, so messages posted by the network callbacks
     * and the text watcher arrive in onMessage.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    public interface PhoneLoginListener {
        public void onLogin(String phone, String code);
    }

    /**
     * The hosting activity must be a RegistAndLoginActivity for the register and password-login
     * links to work, since onClick casts it.
     */
    public PhoneLoginView(Activity activity, ViewGroup container) {
        this.activity = activity;
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.view_phone_login, container, false);
        }
        initViews();
    }

    /**
     * The login button starts unclickable at 30% alpha and only the text watcher enables it. The
     * clear icon starts INVISIBLE so it keeps its layout space.
     */
    private void initViews() {
        tv_identify = rootView.findViewById(R.id.btn_identify);
        tv_pwdRegist = rootView.findViewById(R.id.regist_pwd);
        tv_identify.setOnClickListener(this);
        tv_pwdRegist.setOnClickListener(this);
        tv_pwdLogin = rootView.findViewById(R.id.pwd_login);
        et_registPhone = rootView.findViewById(R.id.et_phone);
        // textWatcher is a field initializer, so it is already set here even though it appears
        // later in the class.
        et_registPhone.addTextChangedListener(textWatcher);
        et_registPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        et_identifyCode = rootView.findViewById(R.id.et_identify_code);
        et_identifyCode.setInputType(InputType.TYPE_CLASS_PHONE);
        et_identifyCode.addTextChangedListener(textWatcher);
        clearName = rootView.findViewById(R.id.iv_clear_name);
        clearName.setOnClickListener(this);
        clearName.setVisibility(View.INVISIBLE);
        tv_login = rootView.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        tv_pwdLogin.setOnClickListener(this);
        tv_login.setClickable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tv_login.setAlpha(0.3f);
        }
    }

    /**
     * Asks for an SMS code for the "Login" scene.
     */
    private void requestIdentifyCode(String phone) {
        // onSuccess is the code-sent path and starts the countdown, while onFail shows the failure
        // message, desc or, when empty, code 0.
        AccountManager.requestVerifyCode(activity, phone, "sms", "Login", new NetRequestHelper.ContextCallback<NetResponse>(activity) {
            @Override
            public void onSuccess(@NonNull NetResponse response) {
                Message msg2 = handler.obtainMessage(MSG_IDENTIFY_OK);
                msg2.getData().putString("status", "1000");
                msg2.getData().putString("content", activity.getString(R.string.identify_send_ok));
                handler.sendMessage(msg2);
            }

            @Override
            public void onFail(@NonNull NetResponse response) {
                Message msg3 = handler.obtainMessage();
                msg3.what = MSG_IDENTIFY_FAILED;
                if (!TextUtils.isEmpty(response.desc)) {
                    msg3.obj = response.desc;
                } else {
                    // An Integer 0 in obj shows the connectServerFailed toast in onMessage, while
                    // onError's 1 shows server_error.
                    msg3.obj = 0;
                }
                handler.sendMessage(msg3);

            }

            @Override
            public void onError(VolleyError error) {
                handler.obtainMessage(MSG_IDENTIFY_FAILED, 1).sendToTarget();
            }
        });
    }

    @Override
    public void onClick(View v) {
        String phone;
        String code;
        switch (v.getId()) {
        case R.id.iv_clear_name:
            et_registPhone.setText("");
            clearName.setVisibility(View.INVISIBLE);
            break;
        case R.id.btn_identify:
            //获取验证码
            phone = et_registPhone.getText().toString().trim().
                    replaceAll(" ", "").replaceAll("\\+86", "");
            if (TextUtils.isEmpty(phone)) {
                et_registPhone.setError(CommonUtils.htmlResText(activity, R.string.canNotNull));
                et_registPhone.requestFocus();
            } else if (!CommonUtils.isPhoneNumber(phone)) {
                et_registPhone.setError(CommonUtils.htmlResText(activity, R.string.errorPhoneNum));
                et_registPhone.requestFocus();
            } else {
                // The code button is disabled until onMessage re-enables it on failure or the
                // countdown finishes, which prevents repeated sends while a request is pending.
                tv_identify.setClickable(false);
                tv_identify.setText(R.string.identify_ing);
                requestIdentifyCode(phone);
            }
            // The click is reported whether or not validation passed.
            EventReporter.report("click", -101L, 15, 1, "-2.1.1", "");
            break;
        case R.id.tv_login:
            //登陆
            phone = et_registPhone.getText().toString().trim().
                    replaceAll(" ", "").replaceAll("\\+86", "");
            // The code is only trimmed, not format-checked; any non-empty value goes to the
            // listener when the phone number is valid.
            code = et_identifyCode.getText().toString().trim();

            if (TextUtils.isEmpty(phone)) {
                et_registPhone.setError(CommonUtils.htmlResText(activity, R.string.canNotNull));
                et_registPhone.requestFocus();
            } else if (TextUtils.isEmpty(code)) {
                et_identifyCode.setError(CommonUtils.htmlResText(activity, R.string.canNotNull));
                et_identifyCode.requestFocus();
            } else if (CommonUtils.isPhoneNumber(phone)) {
                if (listener != null) {
                    listener.onLogin(phone, code);
                }
            } else {
                et_registPhone.setError(CommonUtils.htmlResText(activity, R.string.errorPhoneNum));
                et_registPhone.requestFocus();
            }
            EventReporter.report("click", -102L, 15, 1, "-2.1.2", "");
            break;
        case R.id.regist_pwd:
            ((RegistAndLoginActivity) activity).startPhoneRegist();
            break;
        case R.id.pwd_login:
            ((RegistAndLoginActivity) activity).showIdentifyPage();
            break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
        case MSG_HIDE_CLEAR:
            clearName.setVisibility(View.INVISIBLE);
            break;
        case MSG_SHOW_CLEAR:
            clearName.setVisibility(View.VISIBLE);
            break;
        case MSG_IDENTIFY_OK:
            String status = msg.getData().getString("status");
            // Only status "1000" starts the countdown; any other status re-enables the code button
            // and returns focus to the phone field.
            if (msg.getData().containsKey("status") && ("1000").equals(status)) {
                if (countDownTimer == null)
                    countDownTimer = new IdentifyCountDownTimer(60000, 1000);
                // Cancelling before start restarts a running countdown from the full 60 seconds
                // instead of running two at once.
                countDownTimer.cancel();
                countDownTimer.start();
                et_identifyCode.requestFocus();
            } else {
                tv_identify.setClickable(true);
                tv_identify.setText(R.string.identify_again);
                et_registPhone.requestFocus();
            }
            break;
        case MSG_IDENTIFY_FAILED:
            // A String is the server's description. Otherwise obj is treated as an Integer, and a
            // value other than 0 or 1 shows no toast but still resets the button.
            if (msg.obj != null && msg.obj instanceof String) {
                CommonUtils.showToastCompat(activity, (String) msg.obj);
            } else {
                Integer type = (Integer) msg.obj;
                if (type == 0) {
                    CommonUtils.showToastCompat(activity, activity.getString(R.string.connectServerFailed));
                } else if (type == 1) {// 网络异常
                    CommonUtils.showToastCompat(activity, activity.getString(R.string.server_error));
                }
            }
            tv_identify.setClickable(true);
            tv_identify.setText(R.string.identify_again);
            break;
        default:
            break;
        }
    }

    //手机号和验证码文本变化监听
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon follows the trimmed phone text, so a phone field holding only spaces
            // hides it.
            String phone = et_registPhone.getText().toString().trim();
            if (!TextUtils.isEmpty(phone)) {
                handler.sendEmptyMessage(MSG_SHOW_CLEAR);
            } else {
                handler.sendEmptyMessage(MSG_HIDE_CLEAR);
            }
            String code = et_identifyCode.getText().toString().trim();
            // Login is enabled only when both trimmed fields are non-empty; for example a phone
            // "138..." with code "  " keeps it disabled at 30% alpha.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                tv_login.setClickable(false);
                if (AppConstants.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB)
                    tv_login.setAlpha(0.3f);
            } else {
                tv_login.setClickable(true);
                if (AppConstants.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB)
                    tv_login.setAlpha(1f);
            }
        }
    };

    /**
     * Inner class so its callbacks can update tv_identify directly; it runs on the thread that
     * created it, here the handler's message thread.
     */
    class IdentifyCountDownTimer extends CountDownTimer {

        public IdentifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_identify.setText(R.string.identify_again);
            tv_identify.setClickable(true);
            tv_identify.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_identify.setClickable(false);
            tv_identify.setEnabled(false);
            // Shows whole seconds left by integer division, e.g. 59500 ms becomes 59 followed by
            // the re_jihuoma suffix.
            tv_identify.setText((millisUntilFinished / 1000) + activity.getString(R.string.re_jihuoma));
        }

    }

    /**
     * Empty or null input is ignored and leaves the current field text unchanged.
     */
    public void setPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            et_registPhone.setText(phone);
            handler.sendEmptyMessage(MSG_SHOW_CLEAR);
        }
    }

    /**
     * Moves the cursor to the end of the filled code so further typing appends.
     */
    public void setIdentifyCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            et_identifyCode.setText(code);
            et_identifyCode.requestFocus();
            et_identifyCode.setSelection(code.length());
        }
    }

    public void setListener(PhoneLoginListener listener) {
        this.listener = listener;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Stops the countdown and drops every pending message for this handler, so no queued UI update
     * runs after the view is released.
     */
    public void release() {
        CommonUtils.hideKeyboardForEdit(et_registPhone);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    public void requestPhoneFocus() {
        et_registPhone.requestFocus();
    }

    public void requestCodeFocus() {
        et_identifyCode.requestFocus();
    }

    /**
     * Places the cursor after the current phone text, then records a page view tagged
     * "multiaccount" only when multiAccount is true.
     */
    public void onPageShown(boolean multiAccount) {
        et_registPhone.setSelection(et_registPhone.getText().toString().length());
        if (multiAccount) {
            JSONObject object = new JSONObject();
            try {
                object.put("type", "multiaccount");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("page_view", -2L, 15, 1, "", object.toString());
        } else {
            EventReporter.report("page_view", -2L, 15, 1, "", "");
        }

    }

    public void clearErrors() {
        et_registPhone.setError(null, null);
        et_identifyCode.setError(null, null);
    }

    /**
     * Uses the same normalisation as the click handlers and returns "" when the result is not a
     * valid phone number.
     */
    public String getPhone() {
        String phone = et_registPhone.getText().toString().trim().
                replaceAll(" ", "").replaceAll("\\+86", "");
        return CommonUtils.isPhoneNumber(phone) ? phone : "";
    }
}
