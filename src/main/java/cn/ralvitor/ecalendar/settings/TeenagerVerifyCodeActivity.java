/*
 * Lets a user with a bound phone turn teenager mode off without the password by verifying an SMS
 * code. The phone is read from UserPrefs in onCreate and shown as text. One button requests the
 * reset SMS and starts a 60-second resend countdown on success. The confirm button, usable only
 * while the trimmed code is non-empty, sends phone and code to resetPasswordAndClose. Success
 * clears the local flag, posts TeenagerModeChangedEvent(false) and opens main tab 0. This activity
 * and TeenagerPasswordActivity both close on that event through their subscribers.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.eventbus.event.TeenagerModeChangedEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.settings.net.TeenagerNetApi;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeenagerVerifyCodeActivity extends EFragmentActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private ETIconButtonTextView closeButton;
    private TextView identifyButton;
    private TextView phoneText, positiveButton;
    private EditText codeInput;
    private LoadingView loadingView;
    /**
     * Read once in onCreate and used for the display and for both network calls.
     */
    private String phone = "";
    private Activity activity;

    public static void openActivity(Activity context) {
        Intent intent = new Intent(context, TeenagerVerifyCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureDisabled(true);
        setContentView(R.layout.activity_teenager_verify_code);
        phone = UserPrefs.getInstance(this).getUserPhone();
        activity = this;
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the bus would keep delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rl_root);
        applyFitsSystemWindows(rootLayout);
        closeButton = findViewById(R.id.iv_close);
        identifyButton = findViewById(R.id.tv_identify);
        positiveButton = findViewById(R.id.tv_positive);
        codeInput = findViewById(R.id.et_identify_code);
        phoneText = findViewById(R.id.tv_phone);
        loadingView = findViewById(R.id.loading);
        phoneText.setText(phone);
        // Confirm becomes usable whenever the trimmed text is non-empty, so input of only spaces
        // counts as empty. When unusable, the button is dimmed to 0.3 alpha.
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String authCode = s.toString().trim();
                if (TextUtils.isEmpty(authCode)) {
                    positiveButton.setClickable(false);
                    positiveButton.setAlpha(0.3f);
                } else {
                    positiveButton.setClickable(true);
                    positiveButton.setAlpha(1f);
                }
            }
        });

        closeButton.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        // The starting state matches the empty field, because the watcher only runs after the text
        // changes.
        positiveButton.setClickable(false);
        positiveButton.setAlpha(0.3f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_close:
            exitActivity();
            break;
        case R.id.tv_identify:
            // The button is disabled and relabelled before the request, so repeated taps cannot
            // queue more SMS requests. It stays disabled through the countdown on success and
            // becomes a retry button again on fail or error.
            identifyButton.setClickable(false);
            identifyButton.setText(R.string.identify_ing);
            TeenagerNetApi.sendResetSms(activity, phone, new NetRequestHelper.ContextCallback<NetResponse>(activity) {
                @Override
                public void onSuccess(@NonNull NetResponse d) {
                    CommonUtils.showResToast(R.string.identify_send_ok);
                    // A 60,000 ms countdown ticking every 1000 ms. The timer's onFinish re-enables
                    // the button.
                    new ResendTimer(1000 * 60, 1000).start();
                }

                @Override
                public void onFail(@NonNull NetResponse d) {
                    CommonUtils.showToast(d.desc);
                    identifyButton.setClickable(true);
                    identifyButton.setText(R.string.identify_again);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    CommonUtils.showResToast(R.string.server_error);
                    identifyButton.setClickable(true);
                    identifyButton.setText(R.string.identify_again);
                }

            });
            break;
        case R.id.tv_positive:
            // The loading view covers the screen while the request runs, and every callback hides
            // it again.
            loadingView.showLoading();
            CommonUtils.hideKeyboardForEdit(codeInput);
            // The code is trimmed here, matching the check the watcher uses to enable the button.
            TeenagerNetApi.resetPasswordAndClose(activity, phone, codeInput.getText().toString().trim(), new NetRequestHelper.ContextCallback<NetResponse>(activity) {

                @Override
                public void onSuccess(@NonNull NetResponse d) {
                    // The flag is cleared first, then the event is posted, then the main tab
                    // opens. The event also makes this activity exit through onEventMainThread.
                    UserPrefs.getInstance(activity).setTeenagerMode(false);
                    EventBus.getDefault().post(new TeenagerModeChangedEvent(false));
                    CommonUtils.startMainTab(activity, 0);
                    CommonUtils.showResToast(R.string.close_success);
                    loadingView.hideLoading();
                }

                @Override
                public void onFail(@NonNull NetResponse d) {
                    // On fail or error the entered code stays in place, so the user can retry.
                    CommonUtils.showToast(d.desc);
                    loadingView.hideLoading();
                }

                @Override
                public void onError(VolleyError volleyError) {
                    CommonUtils.showResToast(R.string.server_error);
                    loadingView.hideLoading();
                }
            });
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TeenagerModeChangedEvent event) {
        // Closes on any event reporting the mode disabled, including the one this activity posts
        // itself.
        if (event != null && !event.enabled) {
            exitActivity();
        }
    }

    /**
     * 短信重发计时器
     */
    private class ResendTimer extends CountDownTimer {

        /**
         * Both arguments are in milliseconds and go straight to CountDownTimer.
         */
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Puts the button back into its tappable retry state once the countdown ends.
         */
        @Override
        public void onFinish() {
            identifyButton.setText(R.string.identify_again);
            identifyButton.setClickable(true);
            identifyButton.setEnabled(true);
        }

        /**
         * Keeps the button disabled on every tick. The label uses integer division: a tick at
         * 45,300 ms left shows "45" followed by the re_jihuoma string.
         */
        @Override
        public void onTick(long tt) {
            identifyButton.setClickable(false);
            identifyButton.setEnabled(false);
            identifyButton.setText(tt / 1000 + getString(R.string.re_jihuoma));
        }
    }
}
