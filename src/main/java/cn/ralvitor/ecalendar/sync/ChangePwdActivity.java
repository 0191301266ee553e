/*
 * Change-password screen with three fields: old, new and confirm. A TextWatcher makes the OK
 * button clickable and fully opaque only while all three fields hold text. On OK, the input is
 * checked in a fixed order, and changePassword posts the old and new passwords with signed account
 * parameters on a worker thread. The handler shows loading, then either sets RESULT_OK and exits,
 * or toasts the server's message or a generic failure. The forgot-password link opens the email
 * recovery screen with the saved user name.
 */
package cn.ralvitor.ecalendar.sync;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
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

public class ChangePwdActivity extends EFragmentActivity implements View.OnClickListener {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private SettingsCache accountManager;
    private LoadingView loadingView;
    /**
     * What codes: MSG_LOADING, MSG_SUCCESS and MSG_FAILED are sent by changePassword; MSG_ERROR
     * has no case in the handler.
     */
    private static final int MSG_LOADING = 100;
    private static final int MSG_SUCCESS = 1000;
    private static final int MSG_FAILED = 1001;
    private static final int MSG_ERROR = 1002;
    private Button okButton;

    /**
     * 三个密码输入框都不为空时，确定按钮才可点击
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This tests the raw text, so a field holding only spaces enables the button. The
            // trimmed checks in onClick still reject it.
            if (!TextUtils.isEmpty(oldPwdEdit.getText().toString()) && !TextUtils.isEmpty(newPwdEdit.getText().toString()) && !TextUtils.isEmpty(confirmPwdEdit.getText().toString())) {
                okButton.setClickable(true);
                // View.setAlpha exists only from API 11, so on older devices only clickability
                // changes.
                if (AppConstants.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
                    okButton.setAlpha(1.0f);
                }
            } else {
                okButton.setClickable(false);
                if (AppConstants.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
                    okButton.setAlpha(0.3f);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message is handled only while CommonUtils.isActivityValid accepts the activity, so
            // a request that finishes after the screen is gone does not update its views.
            if (CommonUtils.isActivityValid(activity)) {
                switch (msg.what) {
                    case MSG_LOADING:
                        loadingView.setVisibility(View.VISIBLE);
                        break;
                    case MSG_SUCCESS:
                        loadingView.setVisibility(View.GONE);
                        CommonUtils.showResToastCompat(getApplicationContext(), R.string.change_pwd_success);
                        setResult(RESULT_OK);
                        exitActivity();
                        break;
                    case MSG_FAILED:
                        loadingView.setVisibility(View.GONE);
                        // A String obj comes from a non-1000 server reply and carries its desc.
                        // Empty-message failures (no response or an exception) have a null obj and
                        // show the generic failure text.
                        if (msg.obj != null && msg.obj instanceof String) {
                            CommonUtils.showToastCompat(getApplicationContext(), (String) msg.obj);
                        } else {
                            CommonUtils.showResToastCompat(getApplicationContext(), R.string.change_pwd_failed);
                        }
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd_activity);
        accountManager = SettingsCache.getInstance(this.getApplicationContext());
        initViews();
    }

    private void initViews() {
        applyGroupTheme((ViewGroup) findViewById(R.id.rl_root));
        oldPwdEdit = findViewById(R.id.et_pwd_old);
        oldPwdEdit.addTextChangedListener(passwordWatcher);
        CommonUtils.showKeyboard(oldPwdEdit);

        newPwdEdit = findViewById(R.id.et_pwd_0);
        newPwdEdit.addTextChangedListener(passwordWatcher);
        confirmPwdEdit = findViewById(R.id.et_pwd_1);
        confirmPwdEdit.addTextChangedListener(passwordWatcher);

        okButton = findViewById(R.id.btn_ok);
        // Starts disabled and dimmed because all fields start empty, and the watcher only runs on
        // later edits.
        okButton.setClickable(false);
        if (AppConstants.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            okButton.setAlpha(0.3f);
        }
        ETIconButtonTextView backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        TextView forgetPwdText = findViewById(R.id.tv_forget_pwd);
        forgetPwdText.setTextColor(AppConstants.THEME_COLOR);
        forgetPwdText.setOnClickListener(this);

        loadingView = findViewById(R.id.ll_progress);
        loadingView.setOnClickListener(null);

        CommonUtils.applyIconButtonStyle(backButton, this);
        CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.text_title), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exitActivity();
                break;
            case R.id.btn_ok:
                // Checks run in order: each field is non-empty, both new values match the password
                // pattern, new equals confirm, old differs from new. For example, old "abc123"
                // with new and confirm "abc123" passes every earlier check and stops at the last
                // one, with the error on the new field.
                String oldPwd = oldPwdEdit.getText().toString().trim();
                String newPwd = newPwdEdit.getText().toString().trim();
                String confirmPwd = confirmPwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd)) {
                    oldPwdEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>"));
                    oldPwdEdit.requestFocus();
                } else if (TextUtils.isEmpty(newPwd)) {
                    newPwdEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>"));
                    newPwdEdit.requestFocus();
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    confirmPwdEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>"));
                    confirmPwdEdit.requestFocus();
                } else if (!CommonUtils.matchesThirdPattern(newPwd)) {
                    newPwdEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.wrongPwd) + "</font>"));
                    newPwdEdit.requestFocus();
                } else if (!CommonUtils.matchesThirdPattern(confirmPwd)) {
                    confirmPwdEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.wrongPwd) + "</font>"));
                    confirmPwdEdit.requestFocus();
                } else if (!newPwd.equals(confirmPwd)) {
                    confirmPwdEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.settings_noteBook_pswNotEquals) + "</font>"));
                    confirmPwdEdit.requestFocus();
                } else if (oldPwd.equals(newPwd)) {
                    newPwdEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.change_pwd_error) + "</font>"));
                    newPwdEdit.requestFocus();
                } else {
                    changePassword(oldPwd, newPwd);
                }
                break;
            case R.id.tv_forget_pwd:
                Intent f_intent = new Intent(ChangePwdActivity.this, GetBackPswWithEmailActivity.class);
                String userName = accountManager.getUserName();//获取该保存项代表的字符串值
                // Saved user names equal to "1001" through "1005" are passed on as empty text
                // instead of the stored value.
                if (userName.equals("1001") || userName.equals("1002") || userName.equals("1003") || userName.equals("1004") || userName.equals("1005")) {
                    userName = "";
                }
                // The key is spelled "uesrName", so the recovery screen must read that exact key.
                f_intent.putExtra("uesrName", userName);
                startActivity(f_intent);
                break;
        }
    }

    public void changePassword(final String oldPassword, final String newPassword) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Loading is shown before the parameters are built, so it stays up until a
                    // success or failure message hides it.
                    handler.sendEmptyMessage(MSG_LOADING);
                    Hashtable<String, String> rqParams = new Hashtable<String, String>();
                    rqParams.put("app_key", "YOUR_APP_KEY");
                    rqParams.put("acctk", accountManager.getAccessToken());
                    rqParams.put("uid", accountManager.getUid());
                    rqParams.put("up", "ANDROID");
                    rqParams.put("device", accountManager.getDeviceId());

                    rqParams.put("oldpassword", oldPassword);
                    rqParams.put("newpassword", newPassword);
                    // Common parameters go in before the signature is computed, and app_sign is
                    // added last, so it is left out of its own input.
                    CommonParams.addCommonParams(ApplicationManager.appContext, rqParams);
                    String sign = CommonUtils.getParamsSign(rqParams);
                    rqParams.put("app_sign", sign);
                    String result = CommonParams.getInstance().requestForString("https://api.example/api/coin/auth/password/modify", rqParams);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jo = new JSONObject(result);
                        // optString turns a numeric status into its text, so both 1000 and "1000"
                        // count as success. A missing status gives "" and fails.
                        String status = jo.optString("status");
                        if (status.equals("1000")) {
                            handler.sendEmptyMessage(MSG_SUCCESS);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_FAILED;
                            msg.obj = jo.optString("desc");
                            handler.sendMessage(msg);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
        // Hides the keyboard that initViews opened on the old-password field. The null check
        // covers an exit before views exist.
        if (oldPwdEdit != null) {
            CommonUtils.hideKeyboardForEdit(oldPwdEdit);
        }
    }
}
