/*
 * Lets the user bind a phone number with an SMS code in a centred, non-cancellable popup. The
 * identify button normalises the number and requests a code; on success it starts a 120 second
 * countdown that relabels and locks the button. The OK button validates both fields, calls
 * bindPhone, and on success stores the number, posts a SyncHelper event on the EventBus and
 * closes. Each button is made unclickable while its request runs and restored by the callbacks,
 * and any dismissal cancels the countdown.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.event.SyncHelper;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;

public class BindPhoneDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView okButton;
    private TextView identifyButton;
    private String phoneNumber;
    /**
     * Created anew on each successful code request; it stays null until the first one succeeds.
     */
    private IdentifyCountDownTimer countDownTimer;

    public BindPhoneDialog(@NonNull Activity activity) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        setContentView(R.layout.dialog_bind_phone);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (AppConstants.screenWidth * 0.8);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(p);
        identifyButton = findViewById(R.id.tv_identify);
        identifyButton.setOnClickListener(this);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_identify_code);
        okButton = findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);

        findViewById(R.id.iv_close).setOnClickListener(this);

        // Ties countdown cleanup to every way the dialog closes, so no timer keeps touching the
        // button afterwards.
        setOnDismissListener(dialog -> cancelCountDown());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_identify:
                String phone = "";
                try {
                    // Removes spaces and a "+86" prefix, so "+86 138 0000 0000" becomes
                    // "13800000000" before matchesSecondPattern checks it.
                    phone = phoneInput.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(phone)) {
                    if (CommonUtils.matchesSecondPattern(phone)) {
                        // Blocks repeat requests until the callback's onFinish or onError makes
                        // the button clickable again.
                        identifyButton.setClickable(false);
                        AccountManager.requestVerifyCode(activity, phone, "sms", "Bind",
                                new NetRequestHelper.ContextCallback<NetResponse>(activity) {
                                    @Override
                                    public void onSuccess(@NonNull NetResponse data) {
                                        CommonUtils.showResToast(R.string.identify_send_ok);
                                        // 120000 ms in 1000 ms ticks; each tick shows the
                                        // remaining whole seconds on the button.
                                        countDownTimer = new IdentifyCountDownTimer(120000, 1000);
                                        countDownTimer.start();
                                        focusInput(codeInput);
                                    }

                                    @Override
                                    public void onFail(@NonNull NetResponse data) {
                                        // Uses the server's desc when present and falls back to a
                                        // fixed message otherwise.
                                        CommonUtils.showToast(TextUtils.isEmpty(data.desc) ? "获取验证码失败，请重试" : data.desc);
                                        cancelCountDown();
                                        focusInput(phoneInput);
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        if (identifyButton != null) {
                                            identifyButton.setClickable(true);
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        CommonUtils.showResToast(R.string.server_error);
                                        cancelCountDown();
                                        if (identifyButton != null) {
                                            identifyButton.setClickable(true);
                                        }
                                    }
                                });
                    } else {
                        CommonUtils.showResToast(R.string.errorPhoneNum);
                        focusInput(phoneInput);
                    }
                } else {
                    CommonUtils.showToast("手机号不能为空");
                    focusInput(phoneInput);
                }
                break;
            case R.id.tv_ok:
                String code = "";
                try {
                    // Uses the same normalisation as the code request, and keeps the result in a
                    // field so the success callback saves exactly the number that was sent.
                    phoneNumber = phoneInput.getText().toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
                    code = codeInput.getText().toString().trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Locked before validation; every early exit below turns it back on through
                // setOkClickable(true), so a failed check never leaves it stuck.
                okButton.setClickable(false);
                if (TextUtils.isEmpty(phoneNumber)) {
                    CommonUtils.showToast("手机号不能为空");
                    setOkClickable(true);
                } else if (TextUtils.isEmpty(code)) {
                    CommonUtils.showToast("验证码不能为空");
                    setOkClickable(true);
                } else {
                    if (!CommonUtils.matchesSecondPattern(phoneNumber)) {
                        CommonUtils.showResToast(R.string.errorPhoneNum);
                        setOkClickable(true);
                        // Returns from onClick directly, skipping the break, because nothing after
                        // the switch needs to run.
                        return;
                    }
                    AccountManager.bindPhone(activity, phoneNumber, code,
                            new NetRequestHelper.ContextCallback<NetResponse>(activity) {
                                @Override
                                public void onSuccess(@NonNull NetResponse data) {
                                    // Saved locally only after the server accepts the binding.
                                    savePhone(phoneNumber);
                                    CommonUtils.showResToast(R.string.bindSuccess);
                                    // Other components subscribed to SyncHelper on the default
                                    // EventBus react to the new binding.
                                    EventBus.getDefault().post(new SyncHelper());
                                    BindPhoneDialog.this.dismiss();
                                }

                                @Override
                                public void onFail(@NonNull NetResponse data) {
                                    CommonUtils.showToast(
                                            TextUtils.isEmpty(data.desc) ? "绑定手机号失败，请重试" : data.desc);
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // Re-enables OK after every finished request, so a failed bind
                                    // can be retried.
                                    setOkClickable(true);
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    CommonUtils.showResToast(R.string.server_error);
                                    setOkClickable(true);
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    private void savePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        UserPrefs.getInstance(ApplicationManager.appContext).setUserPhone(phone);
        // Marks the phone verified with the value 1 alongside the number itself.
        UserPrefs.getInstance(ApplicationManager.appContext).setMobilePhoneVerified(1);
    }

    private void setOkClickable(boolean clickable) {
        if (okButton != null) {
            okButton.setClickable(clickable);
        }
    }

    private void focusInput(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Drives the button label during the wait and restores it to the "identify again" text when
     * time runs out.
     */
    class IdentifyCountDownTimer extends CountDownTimer {
        public IdentifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (identifyButton != null) {
                identifyButton.setText(R.string.identify_again);
                identifyButton.setClickable(true);
                identifyButton.setEnabled(true);
            }
        }

        @Override
        public void onTick(long ms) {
            if (identifyButton != null) {
                // Reapplied on each tick, so the button stays locked for the whole countdown even
                // after the request callback unlocks it.
                identifyButton.setClickable(false);
                identifyButton.setEnabled(false);
                identifyButton.setText((ms / 1000) + "s");
            }
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Android's CountDownTimer.cancel does not invoke onFinish, so it is called here by
            // hand to restore the button's label and clickability.
            countDownTimer.onFinish();
        }
    }
}
