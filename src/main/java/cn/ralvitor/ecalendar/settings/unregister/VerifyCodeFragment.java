/*
 * Phone-and-SMS-code verification step: the user requests a code, which is sent through
 * AccountManager, and then submits it. A successful request starts a 60-second countdown that
 * keeps the request button disabled; a failure shows a toast and re-enables it. One TextWatcher
 * shared by both fields reports through UnregisterListener whether both are filled, and submit()
 * checks the phone format before passing the code to onCodeEntered. prepare() does nothing while
 * phoneInput is null, so it must run after the view is created; it then locks the phone field to
 * the cached number.
 */
package cn.ralvitor.ecalendar.settings.unregister;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class VerifyCodeFragment extends Fragment implements View.OnClickListener, UnregisterView {
    private TextView identifyButton;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Cleared by prepare(); once false the watcher stops toggling the clear button, so a locked
     * phone field never shows one.
     */
    private boolean clearVisibilityEnabled = true;
    private ImageView clearButton;
    /**
     * Created on the first successful code request and reused for every later one.
     */
    private SmsCountDownTimer countDownTimer;
    private UnregisterListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_phone_verification_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Both inputs use the phone keypad; the clear button starts INVISIBLE and is shown or hidden
     * by the watcher afterwards.
     */
    private void bindViews(View root) {
        identifyButton = root.findViewById(R.id.btn_identify);
        identifyButton.setOnClickListener(this);
        phoneInput = root.findViewById(R.id.et_phone);
        phoneInput.addTextChangedListener(textWatcher);
        phoneInput.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        codeInput = root.findViewById(R.id.et_identify_code);
        codeInput.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        codeInput.addTextChangedListener(textWatcher);
        clearButton = root.findViewById(R.id.iv_clear_name);
        clearButton.setOnClickListener(this);
        clearButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Context context = v.getContext();
        switch (id) {
            case R.id.btn_identify:
                // Strip spaces and the +86 country prefix
                String phoneNum = phoneInput.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
                if (!TextUtils.isEmpty(phoneNum)) {
                    // The button is made unclickable before the request so repeated taps cannot
                    // send another; showResult or the countdown's onFinish makes it clickable
                    // again.
                    if (CommonUtils.matchesSecondPattern(phoneNum)) {
                        identifyButton.setClickable(false);
                        identifyButton.setText(R.string.identify_ing);
                        requestCode(phoneNum);
                    } else {
                        phoneInput.setError(CommonUtils.htmlResText(context, R.string.errorPhoneNum));
                        phoneInput.requestFocus();
                    }
                } else {
                    phoneInput.setError(CommonUtils.htmlResText(context, R.string.canNotNull));
                    phoneInput.requestFocus();
                }
                // Reported on every tap of the button, whether or not validation passed.
                EventReporter.report("click", -101L, 15, 1, "-2.1.1", "");
                break;
            case R.id.iv_clear_name:
                // Clearing the text fires the watcher, which reports onVerified(false) and sets
                // the button GONE; the line below then leaves it INVISIBLE instead.
                phoneInput.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void setListener(UnregisterListener listener) {
        this.listener = listener;
    }

    @Override
    public void prepare() {
        if (phoneInput != null) {
            String cachedPhoneNumber = UserPrefs.getInstance(getActivity()).getUserPhone();
            // setText still runs the watcher while clearVisibilityEnabled is true, which may show
            // the clear button; the GONE set afterwards hides it again.
            phoneInput.setText(cachedPhoneNumber);
            phoneInput.setEnabled(false);
            clearVisibilityEnabled = false;
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void submit() {
        if (CommonUtils.isContextAlive(getActivity())) {
            // Rapid repeat taps, as judged by ClickFilter, are ignored before any validation or
            // reporting.
            if (ClickFilter.isFastClick()) {
                return;
            }
            // Example: " +86 138 0000 0000 " is trimmed, loses its spaces and then the "+86",
            // leaving "13800000000".
            String phoneNum = phoneInput.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
            String codeStr = codeInput.getText().toString().trim();
            // Checks run in order: empty phone, empty code, then phone format; only the first
            // failing field gets the error and focus.
            if (TextUtils.isEmpty(phoneNum)) {
                phoneInput.setError(CommonUtils.htmlResText(getActivity(), R.string.canNotNull));
                phoneInput.requestFocus();
            } else if (TextUtils.isEmpty(codeStr)) {
                codeInput.setError(CommonUtils.htmlResText(getActivity(), R.string.canNotNull));
                codeInput.requestFocus();
            } else if (CommonUtils.matchesSecondPattern(phoneNum)) {
                if (listener != null) {
                    // Only the code is passed on; the phone number is validated here but not
                    // forwarded.
                    listener.onCodeEntered(codeStr);
                }
            } else {
                phoneInput.setError(CommonUtils.htmlResText(getActivity(), R.string.errorPhoneNum));
                phoneInput.requestFocus();
            }
            // Reported on every submit that gets past the fast-click filter, valid or not.
            EventReporter.report("click", -102L, 15, 1, "-2.1.2", "");
        }
    }

    private void requestCode(String phoneNum) {
        // No request is made once the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        // The three outcomes map to the countdown, the server message or code 0, and code 1 in
        // showResult.
        AccountManager.requestVerifyCode(getActivity(), phoneNum, "sms", "Login", new NetRequestHelper.ContextCallback<NetResponse>(getActivity()) {
            @Override
            public void onSuccess(@NonNull NetResponse data) {
                startCountDown();
            }

            @Override
            public void onFail(@NonNull NetResponse data) {
                // The server's description is preferred; an empty one falls back to the
                // connection-failure message (0).
                if (!TextUtils.isEmpty(data.desc))
                    showResult(data.desc);
                else
                    showResult(0);
            }

            @Override
            public void onError(VolleyError error) {
                showResult(1);
            }
        });
    }

    private void startCountDown() {
        if (countDownTimer == null)
            countDownTimer = new SmsCountDownTimer(60000, 1000);
        // Cancelling before start() restarts the reused timer from the full 60 seconds on a repeat
        // request.
        countDownTimer.cancel();
        countDownTimer.start();
        codeInput.requestFocus();
    }

    // A String is shown as is; 0 means connection failure, 1 means server error
    private void showResult(Object result) {
        if (result instanceof String) {
            CommonUtils.showToast((String) result);
        } else if (result instanceof Integer) {
            switch ((Integer) result) {
                case 0:
                    CommonUtils.showToast(getString(R.string.connectServerFailed));
                    break;
                case 1:
                    CommonUtils.showToast(getString(R.string.server_error));
                    break;
            }
        }
        // Every outcome makes the button clickable again with the retry label, including integer
        // codes other than 0 and 1, which show no toast.
        identifyButton.setClickable(true);
        identifyButton.setText(R.string.identify_again);
    }

    /**
     * Inner class so it can reach identifyButton; each tick keeps the button disabled and shows
     * the seconds left, and onFinish restores it.
     */
    class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            identifyButton.setText(R.string.identify_again);
            identifyButton.setClickable(true);
            identifyButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            identifyButton.setClickable(false);
            identifyButton.setEnabled(false);
            // Integer division truncates: 45300 ms left gives 45, placed before the label string.
            identifyButton.setText(millisUntilFinished / 1000 + getString(R.string.re_jihuoma));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ticks from writing to views that no longer exist; the watcher is removed from both
        // inputs for the same reason.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (codeInput != null) {
            codeInput.removeTextChangedListener(textWatcher);
        }
        if (phoneInput != null) {
            phoneInput.removeTextChangedListener(textWatcher);
        }
        CommonUtils.hideKeyboardForEdit(phoneInput);
    }

    /**
     * Attached to both inputs, so an edit in either field re-evaluates both.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the phone field drives the clear button, even when the edit happened in the
            // code field.
            String phoneNum = phoneInput.getText().toString().trim();
            if (clearVisibilityEnabled)
                clearButton.setVisibility(TextUtils.isEmpty(phoneNum) ? View.GONE : View.VISIBLE);

            if (listener != null)
                listener.onVerified(!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(codeInput.getText().toString().trim()));
        }
    };
}
