/*
 * Collects a password through a code-entry view and either turns teenager mode off or starts
 * setting a new password, depending on the stored teenager-mode flag read at creation. When the
 * mode is on, the finished input goes to the server: success clears the local flag, broadcasts
 * TeenagerModeChangedEvent and may open the main tab, while failure shows a timed error hint. When
 * the mode is off, the input is forwarded to TeenagerPasswordConfirmActivity for a second entry.
 * The activity listens on the EventBus from onCreate to onDestroy and closes whenever the mode is
 * reported disabled, including by the SMS reset path reached from the forgot-password link.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.eventbus.event.TeenagerModeChangedEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.settings.net.TeenagerNetApi;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.view.verify.VerificationCodeView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeenagerPasswordActivity extends EFragmentActivity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private ETIconButtonTextView closeButton;
    private TextView titleText;
    private TextView descText;
    private TextView forgetPwdText;
    private VerificationCodeView codeView;
    /**
     * Snapshot of the stored flag taken in onCreate; the screen does not follow later changes to
     * the preference.
     */
    private boolean teenagerModeOn;
    /**
     * Value of the "type" extra. After a successful close, 1 skips opening the main tab; any other
     * value, including the default 0, opens main tab 0.
     */
    private int openType;
    private Activity activity;

    public static void openActivity(Activity activity) {
        // Uses type 0, so a successful close also switches to main tab 0.
        openActivity(activity, 0);
    }

    public static void openActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, TeenagerPasswordActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGestureDisabled(true);
        setContentView(R.layout.activity_teenager_password);
        teenagerModeOn = UserPrefs.getInstance(this).isTeenagerMode();
        openType = getIntent().getIntExtra("type", 0);
        activity = this;
        initViews();
        // Registered after the views exist, because the event handler calls exitActivity; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rl_root);
        applyFitsSystemWindows(rootLayout);
        closeButton = findViewById(R.id.iv_close);
        titleText = findViewById(R.id.tv_title);
        descText = findViewById(R.id.tv_desc);
        forgetPwdText = findViewById(R.id.tv_forget_pwd);
        codeView = findViewById(R.id.verification_code_view);
        if (teenagerModeOn) {  // 关闭青少年模式
            titleText.setText(CommonUtils.getStringRes(R.string.close_teenager_mode));
            // Starts with the normal closing prompt, not the error text.
            showPasswordHint(false);
            forgetPwdText.setVisibility(View.VISIBLE);
        } else {  // 开启青少年模式，设置密码
            titleText.setText(CommonUtils.getStringRes(R.string.set_password));
            descText.setText(CommonUtils.getStringRes(R.string.teenager_set_password_notice));
            forgetPwdText.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        codeView.setInputFinishedListener(input -> {
            // The listener fires when the code view reports finished input; empty input is
            // ignored.
            if (TextUtils.isEmpty(input)) {
                return;
            }
            if (teenagerModeOn) {
                TeenagerNetApi.closeTeenagerMode(activity, input, new NetRequestHelper.ContextCallback<NetResponse>(activity) {
                    @Override
                    public void onSuccess(@NonNull NetResponse d) {
                        // The local flag is cleared before the event is posted, so subscribers
                        // reading UserPrefs already see the mode off. This activity receives the
                        // same event and closes itself through onEventMainThread.
                        UserPrefs.getInstance(activity).setTeenagerMode(false);
                        EventBus.getDefault().post(new TeenagerModeChangedEvent(false));
                        CommonUtils.showResToast(R.string.close_success);
                        if (openType != 1) {
                            CommonUtils.startMainTab(activity, 0);
                        }
                    }

                    @Override
                    public void onFail(@NonNull NetResponse d) {
                        CommonUtils.showToast(d.desc);
                        // A wrong password clears the entry so the user can retype it from the
                        // start.
                        codeView.clearInput();
                        showPasswordHint(true);
                        // The error hint stays for 2000 ms and then reverts. The posted runnable
                        // can run after the activity has finished, which is why showPasswordHint
                        // checks isContextAlive.
                        ApplicationManager.handler.postDelayed(() -> showPasswordHint(false), 2000);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // On a network error the entered code is kept and no hint is shown.
                        CommonUtils.showResToast(R.string.server_error);
                    }
                });
            } else {
                // Mode is off, so this first entry becomes the password to confirm on the next
                // screen. This screen stays open underneath it.
                TeenagerPasswordConfirmActivity.openActivity(activity, input);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_close:
            exitActivity();
            break;
        case R.id.tv_forget_pwd:
            // A reset needs a bound phone. Without one, the user goes to BindPhoneActivity with
            // extras marking the teenager-mode flow; otherwise the SMS verification screen opens.
            if (TextUtils.isEmpty(UserPrefs.getInstance(activity).getUserPhone())) {
                CommonUtils.showResToast(R.string.bind_phone_first);
                Intent intent = new Intent(activity, BindPhoneActivity.class);
                intent.putExtra("teenagerMode", true);
                intent.putExtra("fromBind", true);
                startActivity(intent);
            } else {
                TeenagerVerifyCodeActivity.openActivity(activity);
            }
            break;
        }
    }

    /**
     * 显示密码提示，输入错误时显示错误提示
     */
    public void showPasswordHint(boolean showError) {
        // This guard covers the delayed reset after a failed attempt. The selected state is true
        // only while the error text is shown.
        if (CommonUtils.isContextAlive(this)) {
            descText.setText(showError ? R.string.password_unmatched : R.string.close_teenager_set_password_notice);
            descText.setSelected(showError);
        }
    }

    /**
     * Delivered on the main thread. It closes on any event reporting the mode disabled, whether
     * posted here or by TeenagerVerifyCodeActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TeenagerModeChangedEvent event) {
        if (event != null && !event.enabled) {
            exitActivity();
        }
    }
}
