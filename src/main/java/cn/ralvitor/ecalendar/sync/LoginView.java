/*
 * Builds the account-and-password login form from view_ssy_login and passes checked input to a
 * LoginListener. One TextWatcher is attached to both the account and password fields. On every
 * change it posts a show or hide message through the WeakHandler, and onMessage then toggles the
 * clear icon; the same watcher enables the login button only while both fields have text. onClick
 * handles the clear, forgotten-password, login and two hand-off buttons, and the hand-off buttons
 * call methods of the hosting activity. setLoginListener must be called before a login click, or
 * the click is checked but nobody is told.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EmailAutoCompleteTextView;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils.MessageCallback;
import cn.ralvitor.ecalendar.manager.HandlerUtils.WeakHandler;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView implements View.OnClickListener, MessageCallback {

    /**
     * Message codes read by onMessage; they only need to differ from each other and from any other
     * code sent to this handler.
     */
    private final static int MSG_SHOW_CLEAR = 4001;
    private final static int MSG_HIDE_CLEAR = 4002;

    private Activity activity;
    private View rootView;
    private EmailAutoCompleteTextView autocompleteTV_name;
    private ImageView iv_clear;

    private EditText edt_password;
    private TextView tv_login;
    private TextView sms_login;
    private TextView regist_pwd;
    private TextView findPassord;

    private LoginListener loginListener;

    /**
     * Delivers queued messages back to onMessage through the MessageCallback implemented here.
     */
    private WeakHandler handler = new WeakHandler(this);

    public LoginView(Activity activity, ViewGroup container) {
        this.activity = activity;
        if (rootView == null) {
            rootView = LayoutInflater.from(this.activity).inflate(R.layout.view_ssy_login, container, false);
        }
        // Must run after inflation, because every findViewById in initViews searches inside
        // rootView.
        initViews();
    }

    private void initViews() {
        autocompleteTV_name = rootView.findViewById(R.id.autocompletetv_account);
        // The same watcher is added to the password field below, so a change in either field
        // re-checks both.
        autocompleteTV_name.addTextChangedListener(textWatcher);
        autocompleteTV_name.initAdapter();
        autocompleteTV_name.attachWatcher();

        iv_clear = rootView.findViewById(R.id.iv_clear_name);
        regist_pwd = rootView.findViewById(R.id.regist_pwd);
        sms_login = rootView.findViewById(R.id.sms_login);
        sms_login.setOnClickListener(this);
        regist_pwd.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        // Hidden until the account field has text; INVISIBLE keeps the icon's layout space, so the
        // field does not shift when it appears.
        iv_clear.setVisibility(View.INVISIBLE);

        edt_password = rootView.findViewById(R.id.edt_password);
        edt_password.addTextChangedListener(textWatcher);
        findPassord = rootView.findViewById(R.id.text_forget_password);
        findPassord.setOnClickListener(this);

        tv_login = rootView.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        // The button starts disabled and dimmed; afterTextChanged enables it once both fields have
        // text.
        tv_login.setClickable(false);

        // View.setAlpha exists only from API 11, which is why it sits behind the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tv_login.setAlpha(0.3f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_name:
                autocompleteTV_name.setText("");
                iv_clear.setVisibility(View.INVISIBLE);
                break;
            case R.id.text_forget_password:
                Intent backPasswordIntent = new Intent(activity, GetBackPswWithEmailActivity.class);
                // Prefills the recovery screen with the trimmed account under the extra key
                // uesrName; the receiving activity must read that exact key.
                backPasswordIntent.putExtra("uesrName", autocompleteTV_name.getText().toString().trim());
                activity.startActivity(backPasswordIntent);
                break;
            case R.id.tv_login:
                String name = autocompleteTV_name.getText().toString().trim();
                String pass = edt_password.getText().toString().trim();
                // The account is checked before the password, so when both are empty only the
                // account field shows the error and takes focus.
                if (TextUtils.isEmpty(name)) {
                    // The error text is wrapped in a black font tag and turned into styled text by
                    // Html.fromHtml.
                    autocompleteTV_name.setError(Html.fromHtml("<font color=\"#000000\">" + activity.getResources().getString(R.string.canNotNull) + "</font>"));
                    autocompleteTV_name.requestFocus();
                } else if (TextUtils.isEmpty(pass)) {
                    edt_password.setError(Html.fromHtml("<font color=\"#000000\">" + activity.getResources().getString(R.string.canNotNull) + "</font>"));
                    edt_password.requestFocus();
                } else {
                    // The keyboard is closed only on a valid submit, before the listener is called
                    // with the trimmed values.
                    CommonUtils.hideKeyboardForEdit(edt_password);
                    if (loginListener != null) {
                        loginListener.onLogin(name, pass);
                    }
                }
                // Reported on every login click, whether or not the checks above passed.
                EventReporter.report("click", -103L, 15, 1, "-2.1.2", "");
                break;
            // This case and the next cast the host to RegistAndLoginActivity, so any other host
            // activity throws ClassCastException here.
            case R.id.regist_pwd:
                ((RegistAndLoginActivity) activity).startPhoneRegist();
                break;
            case R.id.sms_login:
                ((RegistAndLoginActivity) activity).showPasswordPage();
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_CLEAR:
                iv_clear.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_CLEAR:
                iv_clear.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            // Reads the account field itself rather than s, because the watcher fires for both
            // fields and s may be the password.
            String accountStr = autocompleteTV_name.getText().toString().trim();
            if (!TextUtils.isEmpty(accountStr)) {
                // Posting to the handler queues the icon change for onMessage instead of making it
                // inside the text callback.
                handler.sendEmptyMessage(MSG_SHOW_CLEAR);
            } else {
                handler.sendEmptyMessage(MSG_HIDE_CLEAR);
            }
            if (!TextUtils.isEmpty(accountStr) && !TextUtils.isEmpty(edt_password.getText().toString().trim())) {
                tv_login.setClickable(true);
                if (AppConstants.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
                    tv_login.setAlpha(1f);
                }
            } else {
                tv_login.setClickable(false);
                if (AppConstants.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
                    tv_login.setAlpha(0.3f);
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    public void fillAccount(String account, boolean usePassword) {
        // A null or empty account leaves the form unchanged.
        if (!TextUtils.isEmpty(account)) {
            autocompleteTV_name.setText(account);
            // Shown directly as well, because the show message posted by the watcher during
            // setText is handled only later.
            iv_clear.setVisibility(View.VISIBLE);
            if (usePassword) {
                CommonUtils.showKeyboard(edt_password);
            }
        }
    }

    public void setLoginListener(LoginListener l) {
        this.loginListener = l;
    }

    public View getRootView() {
        return rootView;
    }

    public void hideKeyboard() {
        CommonUtils.hideKeyboardForEdit(autocompleteTV_name);
    }

    public void clearPassword() {
        // Clearing through setText fires the watcher, which disables and dims the login button
        // again.
        edt_password.setText("");
        edt_password.requestFocus();
    }

    public void trackPageView(boolean isMulti) {
        // Puts the cursor after the last character of the account.
        autocompleteTV_name.setSelection(autocompleteTV_name.getText().toString().length());
        if (isMulti) {
            // In the multi-account case the extra payload is the JSON string
            // {"type":"multiaccount"}; otherwise it is an empty string.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "multiaccount");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.report("page_view", -21L, 15, 1, "", json.toString());

        } else {
            EventReporter.report("page_view", -21L, 15, 1, "", "");
        }
    }

    public void clearErrors() {
        // The two-argument form clears both the message and the error icon.
        autocompleteTV_name.setError(null, null);
        edt_password.setError(null, null);
    }

    public String getAccount() {
        String nbrText = autocompleteTV_name.getText().toString().trim();
        // Removes every space and every "+86", not only a leading one: "+86 123 4567" becomes
        // "+861234567" and then "1234567".
        nbrText = nbrText.replaceAll(" ", "").replaceAll("\\+86", "");
        // The cleaned text is returned only when CommonUtils.matchesSecondPattern accepts it;
        // anything else gives an empty string.
        if(CommonUtils.matchesSecondPattern(nbrText)) {
            return nbrText;
        }
        return "";
    }

    public interface LoginListener {
        void onLogin(String account, String password);
    }
}
