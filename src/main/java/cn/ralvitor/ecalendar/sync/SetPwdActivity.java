/*
 * Screen where a signed-in user sets an account password. A text watcher enables the OK button
 * once the field has text, and the OK tap validates the trimmed password before submitPassword
 * sends it on a worker thread. The worker reports progress and outcome to a main-thread handler
 * through MSG_LOADING, MSG_SET_SUCCESS and MSG_SET_FAILED. On success the handler records in
 * UserPrefs that a password exists, returns RESULT_OK and closes the screen. A separate toggle
 * switches the field between hidden and visible text.
 */
package cn.ralvitor.ecalendar.sync;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.Hashtable;

import org.json.JSONObject;

public class SetPwdActivity extends EFragmentActivity implements View.OnClickListener {
    private static final int MSG_LOADING = 100;
    private static final int MSG_SET_SUCCESS = 1000;
    private static final int MSG_SET_FAILED = 1001;
    /**
     * Its setPwdExists(1) is the only state persisted on success.
     */
    private UserPrefs syncManager;
    private SettingsCache accountInfo;
    private EditText pwdInput;
    private Button okButton;
    private LoadingView loadingView;
    /**
     * True means the next tap on the toggle reveals the text; it flips after every tap.
     */
    private boolean pwdVisible = true;
    private TextView showPwdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);

        syncManager = UserPrefs.getInstance(getApplicationContext());
        accountInfo = SettingsCache.getInstance(getApplicationContext());

        initViews();
    }

    private void initViews() {

        applyGroupTheme((ViewGroup) findViewById(R.id.rl_root));

        pwdInput = findViewById(R.id.et_pws);
        pwdInput.addTextChangedListener(pwdWatcher);
        // The keyboard is shown immediately because the password field is the only input.
        CommonUtils.showKeyboard(pwdInput);

        okButton = findViewById(R.id.btn_ok);
        // Starts disabled and dimmed; pwdWatcher is the only thing that enables it.
        okButton.setClickable(false);
        if (AppConstants.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB)
            okButton.setAlpha(0.3f);
        ETIconButtonTextView backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        loadingView = findViewById(R.id.ll_progress);
        loadingView.setOnClickListener(null);

        showPwdView = findViewById(R.id.text_show_psw);
        showPwdView.setOnClickListener(this);

        CommonUtils.applyIconButtonStyle(backButton, this);
        TextView title = findViewById(R.id.text_title);
        CommonUtils.applyTextViewStyle(title, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            exitActivity();
            break;
        case R.id.btn_ok:
            String pwd = pwdInput.getText().toString().trim();
            // The button enables on any non-empty raw text, but this check trims, so a password of
            // only spaces passes the watcher yet shows canNotNull here.
            if (TextUtils.isEmpty(pwd)) {
                pwdInput.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>"));
                pwdInput.requestFocus();
            } else if (!CommonUtils.isValidPassword(pwd)) {
                pwdInput.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.wrongPwd) + "</font>"));
                pwdInput.requestFocus();
            } else {
                submitPassword(pwd);
            }
            break;
        case R.id.text_show_psw:
            if (pwdVisible) {//明文状态
                // Changing the input type resets the cursor, so it is moved back to the end of the
                // trimmed text afterwards.
                pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwdInput.setSelection(pwdInput.getText().toString().trim().length());
                showPwdView.setTextColor(AppConstants.THEME_COLOR);
                showPwdView.setText(R.string.hide_pwd);
            } else {//密文状态
                pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwdInput.setSelection(pwdInput.getText().toString().trim().length());
                showPwdView.setTextColor(getResources().getColor(R.color.color_cccccc));
                showPwdView.setText(R.string.show_pwd);
            }
            pwdVisible = !pwdVisible;
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    //密码输入监听
    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The raw, untrimmed text decides the state, so a single space is enough to enable OK.
            if (!TextUtils.isEmpty(pwdInput.getText().toString())) {
                okButton.setClickable(true);
                if (AppConstants.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB)
                    okButton.setAlpha(1f);
            } else {
                okButton.setClickable(false);
                if (AppConstants.SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB)
                    okButton.setAlpha(0.3f);
            }
        }
    };

    /**
     * Created as a field on the thread that constructs the activity, so messages from the submit
     * thread are handled there. The isContextAlive guard drops results that arrive after the
     * screen is gone.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }
            switch (msg.what) {
            case MSG_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case MSG_SET_SUCCESS:
                loadingView.setVisibility(View.GONE);
                syncManager.setPwdExists(1);
                // The result is set before exiting so the caller sees RESULT_OK; the toast uses
                // the application context because the activity is closing.
                setResult(RESULT_OK);
                exitActivity();
                CommonUtils.showResToastCompat(getApplicationContext(), R.string.set_pwd_success);
                break;
            case MSG_SET_FAILED:
                loadingView.setVisibility(View.GONE);
                // A missing server desc arrives as "", still a String, so this branch shows a
                // blank toast rather than a generic message.
                if (msg.obj != null && msg.obj instanceof String) {
                    CommonUtils.showToastCompat(getApplicationContext(), (String) msg.obj);
                } else {
                    Integer type = (Integer) msg.obj;
                    if (type == 0) {// json 解析错误、服务器产生exception
                        CommonUtils.showResToastCompat(getApplicationContext(), R.string.server_error);
                    } else if (type == 1) {// 网络异常
                        CommonUtils.showResToastCompat(getApplicationContext(), R.string.netException);
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Runs the request on a new thread per call, and each outcome is sent back as exactly one
     * handler message.
     */
    public void submitPassword(final String pwd) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Shows the loading overlay before the blocking request.
                    handler.sendEmptyMessage(MSG_LOADING);

                    Hashtable<String, String> hashparams = new Hashtable<>();
                    hashparams.put("app_key", "YOUR_APP_KEY");
                    hashparams.put("acctk", accountInfo.getAccessToken());
                    hashparams.put("uid", accountInfo.getUid());
                    hashparams.put("up", "ANDROID");
                    hashparams.put("device", accountInfo.getDeviceId());
                    hashparams.put("password", pwd);
                    // Common parameters are added before signing so the signature covers them, and
                    // app_sign is added last so it is not signed over itself.
                    CommonParams.addCommonParams(ApplicationManager.appContext, hashparams);
                    String sing = CommonUtils.signParams(hashparams);
                    hashparams.put("app_sign", sing);
                    String result = CommonParams.getInstance().request("https://api.example/api/coin/auth/password/set", hashparams);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // The status is compared as a string, so a numeric 1000 also matches
                        // because optString converts it to "1000".
                        if (json.optString("status").equals("1000")) {
                            handler.sendEmptyMessage(MSG_SET_SUCCESS);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_SET_FAILED;
                            msg.obj = json.optString("desc");
                            handler.sendMessage(msg);
                        }
                    } else {
                        // An empty reply sends code 1, which the handler shows as netException;
                        // any exception, such as malformed JSON, sends code 0 and shows
                        // server_error.
                        handler.obtainMessage(MSG_SET_FAILED, 1).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MSG_SET_FAILED, 0).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
        if (pwdInput != null)
            CommonUtils.hideKeyboardForEdit(pwdInput);
    }

}
