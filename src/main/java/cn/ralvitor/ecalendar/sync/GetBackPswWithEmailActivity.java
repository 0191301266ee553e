/*
 * Lets a user ask for a password-reset verification code by phone number. The text watcher enables
 * the submit button only while the field has text, and onClick passes input that matches
 * CommonUtils.matchesSecondPattern to sendVerifyCode. That method runs a signed request on a
 * worker thread and reports the outcome as messages to messageHandler, leaving the server's desc
 * in errorDesc for the main thread to read. On success the handler shows a toast and opens
 * GetBackPswWithPhoneActivity with the trimmed input. On failure it shows a toast chosen by an
 * integer code and reports an analytics event.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackPswWithEmailActivity extends EFragmentActivity implements View.OnClickListener {
    private EditText phoneEmailEdit;
    /**
     * Assigned in onCreate; messageHandler uses it as the Context for toasts, scheme handling and
     * new intents.
     */
    public static Activity currentActivity;
    /**
     * Message what codes for messageHandler; MSG_LOADING shows the loading view, and the other
     * handled codes hide it first.
     */
    private static final int MSG_LOADING = 100;
    private static final int MSG_SEND_SUCCESS = 1000;
    private static final int MSG_OPEN_WEB = 1001;
    private static final int MSG_REQUEST_FAILED = 1002;
    private LoadingView loadingView;
    /**
     * Written by the worker thread from the response's desc field, and read only when
     * MSG_REQUEST_FAILED arrives with code 0. It starts non-null so the equals check in the
     * handler cannot fail before any response.
     */
    private String errorDesc = "";
    private String webUrl = "";
    private Button submitButton;

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text, even only spaces, makes the button clickable; onClick trims the
            // text and rejects blank input separately.
            if (null != s && !TextUtils.isEmpty(s.toString())) {
                submitButton.setClickable(true);
                // setAlpha exists from API 11 (HONEYCOMB), so older devices only toggle
                // clickability with no visual dimming.
                if (AppConstants.sdkInt >= Build.VERSION_CODES.HONEYCOMB)
                    submitButton.setAlpha(1);
            } else {
                submitButton.setClickable(false);
                if (AppConstants.sdkInt >= Build.VERSION_CODES.HONEYCOMB)
                    submitButton.setAlpha((float) 0.3);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getback_psw_email);
        currentActivity = this;
        initViews();
        String uesrName = getIntent().getStringExtra("uesrName");
        // The extra prefills the field only if it passes the phone pattern or isValidEmail.
        // Otherwise the button starts disabled at 0.3 alpha until the watcher sees typed text.
        if (!TextUtils.isEmpty(uesrName) && (CommonUtils.matchesSecondPattern(uesrName) || isValidEmail(uesrName))) {
            phoneEmailEdit.setText(uesrName);
            // Puts the cursor after the prefilled text.
            phoneEmailEdit.setSelection(uesrName.length());
            submitButton.setClickable(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                submitButton.setAlpha(1);
        } else {
            submitButton.setClickable(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                submitButton.setAlpha((float) 0.3);
        }
    }

    private void initViews() {
        applyGroupTheme((ViewGroup) findViewById(R.id.linearLayout_root));
        phoneEmailEdit = findViewById(R.id.editText_phone_email);
        phoneEmailEdit.addTextChangedListener(inputWatcher);
        CommonUtils.showKeyboard(phoneEmailEdit);
        submitButton = findViewById(R.id.button1);
        ETIconButtonTextView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        loadingView = findViewById(R.id.ll_progress);
        // On Android, setting a click listener, even null, makes the view clickable, so the
        // visible loading view absorbs taps meant for controls beneath it.
        loadingView.setOnClickListener(null);
        CommonUtils.applyIconButtonStyle(btnBack, this);
        TextView titleTv = findViewById(R.id.TextView01);
        CommonUtils.applyTextViewStyle(titleTv, this);
    }

    private boolean isValidEmail(String strEmail) {
        String strPattern = "^[a-zA-Z0-9][a-zA-Z0-9._-]+@([a-zA-Z0-9-_]+\\.)+(com|gov|net|com\\.cn|edu\\.cn)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    // Shifts every char back by 17, then Base64-decodes the result
    public static String __publicTicketSimpleDecode(String encodeStr) {
        // Example: a char with code 66 becomes 49. Flag 0 in the decode call is Base64.DEFAULT,
        // and the decoded bytes become a String in the platform default charset.
        char[] ch = encodeStr.toCharArray();
        int length = ch.length;
        for (int i = 0; i < length; i++) {
            ch[i] = (char) ((int) ch[i] - 17);
        }
        return new String(Base64.decode(new String(ch), 0));
    }

    /**
     * Network work runs on a new thread, and all UI changes go through messageHandler. Each path
     * posts exactly one result message after MSG_LOADING.
     */
    private void sendVerifyCode(final String phone) {
        new Thread() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(MSG_LOADING);
                try {
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    // Only the phone value is encrypted; the type and act values are sent as plain
                    // strings.
                    params.put("phone", EcalendarLib.getInstance().doTheEncrypt(phone, 1));
                    params.put("type", "sms");
                    params.put("act", "Forget");
                    CommonParams.appendCommonParams(ApplicationManager.appContext, params);
                    // The signature is computed after the common parameters are appended, so it
                    // covers every entry in the table. A parameter put after this line would not
                    // be signed.
                    params.put("app_sign", CommonUtils.signParams(params));
                    String url = CommonParams.getInstance().doRequest("https://cloud-server.example/api/verify_code/v2", params);
                    if (!TextUtils.isEmpty(url)) {
                        JSONObject json = new JSONObject(url);
                        // errorDesc is set before any result message is posted, so the handler
                        // sees this response's desc when it processes code 0.
                        if (json.has("desc")) {
                            errorDesc = json.optString("desc");
                        }
                        int status = json.optInt("status");
                        // Status 1000 posts success, and status 1005 posts failure code 0, whose
                        // toast depends on errorDesc. Any other status or a JSONException gives
                        // code 2, and an empty response gives code 1.
                        if (status == 1000) {
                            messageHandler.sendEmptyMessage(MSG_SEND_SUCCESS);
                        } else if (status == 1005) {
                            messageHandler.obtainMessage(MSG_REQUEST_FAILED, 0).sendToTarget();
                        } else {
                            messageHandler.obtainMessage(MSG_REQUEST_FAILED, 2).sendToTarget();
                        }
                    } else {
                        messageHandler.obtainMessage(MSG_REQUEST_FAILED, 1).sendToTarget();
                    }
                } catch (JSONException e) {
                    messageHandler.obtainMessage(MSG_REQUEST_FAILED, 2).sendToTarget();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exitActivity();
                break;
            case R.id.button1:
                // Trimming makes input of only spaces count as empty here, even though the watcher
                // enabled the button.
                String edittext_str = phoneEmailEdit.getText().toString().trim();
                if (TextUtils.isEmpty(edittext_str)) {
                    // The error text is wrapped in a black font tag and rendered with
                    // Html.fromHtml before setError.
                    String title = "<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>";
                    phoneEmailEdit.setError(Html.fromHtml(title));
                    phoneEmailEdit.requestFocus();
                } else if (CommonUtils.matchesSecondPattern(edittext_str)) {
                    sendVerifyCode(edittext_str);
                } else {
                    phoneEmailEdit.setError(CommonUtils.htmlResText(this, R.string.errorPhoneNum));
                    phoneEmailEdit.requestFocus();
                }
                break;
        }
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is no longer alive are dropped, so late
            // network results never touch its views.
            if (!CommonUtils.isContextAlive(activity))
                return;
            switch (msg.what) {
                case MSG_OPEN_WEB:
                    loadingView.setVisibility(View.GONE);
                    if (!CommonUtils.handleScheme(currentActivity, webUrl)) {
                        Intent webIntent = new Intent(currentActivity, WebViewActivity.class);
                        webIntent.putExtra("webTitle", getResources().getString(R.string.findpwd));
                        webIntent.putExtra("webUrl", webUrl);
                        startActivity(webIntent);
                    }
                    exitActivity();
                    break;
                case MSG_SEND_SUCCESS:
                    loadingView.setVisibility(View.GONE);
                    CommonUtils.showToastCompat(currentActivity, getString(R.string.identify_has_send));
                    Intent intent = new Intent(currentActivity, GetBackPswWithPhoneActivity.class);
                    // The phone number is read from the field again when the message is handled,
                    // not taken from the thread's argument.
                    intent.putExtra("phone", phoneEmailEdit.getText().toString().trim());
                    startActivity(intent);
                    break;
                case MSG_LOADING:
                    loadingView.setText(R.string.pleaseWait);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case MSG_REQUEST_FAILED:
                    loadingView.setVisibility(View.GONE);
                    // msg.obj holds the boxed int given to obtainMessage. Codes 2 and any unknown
                    // value both show error4, and code 0 shows error3 only when desc was
                    // "no-user".
                    Integer code = (Integer) msg.obj;
                    if (code == 0) {
                        if (errorDesc.equals("no-user")) {
                            CommonUtils.showToastCompat(currentActivity, getResources().getString(R.string.error3));
                        } else {
                            CommonUtils.showToastCompat(currentActivity, getResources().getString(R.string.error4));
                        }
                    } else if (code == 1) {
                        CommonUtils.showToastCompat(currentActivity, getResources().getString(R.string.connectServerFailed));
                    } else if (code == 2) {
                        CommonUtils.showToastCompat(currentActivity, getResources().getString(R.string.error4));
                    } else {
                        CommonUtils.showToastCompat(currentActivity, getResources().getString(R.string.error4));
                    }
                    AnalyticsUtils.reportAccount(currentActivity, "forget", "applyFail");    //失败统计
                    break;
            }
        }
    };

    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
        // Hides the soft keyboard that initViews opened for this field before the activity exits.
        if (phoneEmailEdit != null)
            CommonUtils.hideKeyboardForEdit(phoneEmailEdit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from GetBackPswWithPhoneActivity also reports a page
        // view.
        EventReporter.report("page_view",-24L,15,0,"","");
    }

}
