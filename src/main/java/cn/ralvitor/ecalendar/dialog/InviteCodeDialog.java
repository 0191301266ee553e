/*
 * Runs the invite-code flow: checkInviteCode asks the server whether a code can still be redeemed,
 * then either shows this dialog directly when a code was passed in or first offers a choice
 * through a NoticeDialog. The user's entry is kept spaced by formatCode, stripped of spaces on
 * submit and sent by sendInviteCode. On success, sendInviteCode records the redemption in
 * UserPrefs, posts InviteCodeSuccessEvent and opens InviteRewardDialog. The Listener hears
 * onCompleted only when that reward dialog closes, and rewardCoins carries the coin amount from
 * the status check into it.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.ralvitor.ecalendar.bean.gson.InviteCodeStatusRespBean;
import cn.ralvitor.ecalendar.bean.gson.SendInviteCodeRespBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.request.InviteCodeRequest;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.coin.event.InviteCodeSuccessEvent;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class InviteCodeDialog extends BaseDialog implements View.OnClickListener {

    private View          doneView;
    private View          closeView;
    private EditText      inputEdit;
    private Activity      activity;
    private Context       appContext;
    private UserPrefs     userConfig;
    /**
     * Code supplied by the caller; empty or "0" counts as no code, in which case the field becomes
     * editable and the choice dialog is offered instead.
     */
    private String        inviteCode  = "";
    private Listener      listener;
    /**
     * Coin amount handed to InviteRewardDialog; replaced by the server value in checkInviteCode on
     * status 1000, so 3000 is used only when no such response came first.
     */
    private int           rewardCoins = 3000;
    private LoadingProgressDialog loadingDialog;

    public InviteCodeDialog(@NonNull Activity ctx) {
        this(ctx, "");
    }

    public InviteCodeDialog(@NonNull Activity ctx, String inviteCode) {
        super(ctx, R.style.no_background_dialog);
        // inviteCode must be assigned and the layout set before initViews, which reads the code
        // and looks up views in that layout.
        this.inviteCode = inviteCode;
        activity = ctx;
        appContext = ctx.getApplicationContext();
        userConfig = UserPrefs.getInstance(appContext);
        setContentView(R.layout.dialog_invite_code);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public interface Listener {
        void onCompleted();

        void onSkipped();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Blocks overlapping status requests; set before the request goes out and cleared in the
     * callbacks.
     */
    public boolean checking = false;

    public void checkInviteCode() {
        // With no passed-in code, a stored flag from an earlier redemption ends the check without
        // any request; a passed-in code is always checked.
        if (TextUtils.isEmpty(inviteCode) && userConfig.hasEnteredCode()) {
            MLog.e("已经用过了验证码");
            return;
        }
        if(checking){
            MLog.e("上次还在检查中");
            return;
        }
        checking = true;
        InviteCodeRequest.requestInviteCodeStatus(appContext, new NetRequestHelper.NetCallback<InviteCodeStatusRespBean>() {
            @Override
            public void onCache(InviteCodeStatusRespBean inviteCodeStatusRespBean) {}

            @Override
            public void onSuccess(InviteCodeStatusRespBean bean) {
                super.onSuccess(bean);
                if(!CommonUtils.isContextAlive(activity)){
                    return;
                }
                // Status 1000 resets the stored flag and takes the coin amount from the response,
                // 1020 sets the flag, and any other status only logs.
                if (bean.status == 1000) {
                    userConfig.setHasEnterCode(0);
                    rewardCoins = (int) bean.data.coin;
                    //未领取
                    if (CommonUtils.isContextAlive(activity)) {
                        // A real passed-in code opens this dialog with the code prefilled;
                        // otherwise the user is first asked whether they have a code.
                        if (!TextUtils.isEmpty(inviteCode) && !"0".equals(inviteCode)) {
                            show();
                        } else {
                            showInviteChoice(activity);
                        }
                    }
                    inputEdit.clearFocus();
                    EventReporter.report("view", -83, 28, 0, "", "");
                } else if (bean.status == 1020) {
                    userConfig.setHasEnterCode(1);
                    MLog.e("已经领取");
                } else {
                    MLog.e("校验验证码状态失败");
                }
                checking = false;
            }

            @Override
            public void onError(VolleyError error) {
                MLog.e("校验验证码状态失败");
                checking = false;
                if(!CommonUtils.isContextAlive(activity)){
                    return;
                }
            }
        });
    }

    private void initViews() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the dialog to the screen width held in AppConstants and centers it.
        lp.width = AppConstants.screenWidth;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        inputEdit = findViewById(R.id.et_input);
        doneView = findViewById(R.id.iv_done);
        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        inputEdit.setOnClickListener(this);
        loadingDialog = new LoadingProgressDialog(activity);

        // A passed-in code is shown read-only in spaced form, e.g. "AB12" as "A B 1 2"; otherwise
        // the field stays editable and is reformatted as the user types.
        if (!TextUtils.isEmpty(inviteCode) && !"0".equals(inviteCode)) {
            inputEdit.setEnabled(false);
            String string = formatCode(inviteCode);
            inputEdit.setText(string);
        } else {
            inputEdit.setEnabled(true);
            inputEdit.setText("");
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null) {
                        return;
                    }
                    String text = inputEdit.getText().toString();
                    String code = formatCode(text);
                    // setText fires afterTextChanged again, but that second pass finds the text
                    // already formatted and stops; moving the cursor to the end lets typing keep
                    // appending. E.g. typing "c" after "a b" gives "a bc", which is reset to "a b
                    // c".
                    if (!TextUtils.isEmpty(code) && !code.equals(inputEdit.getText().toString())) {
                        inputEdit.setText(code);
                        inputEdit.setSelection(code.length());
                    }
                }
            });
        }
    }

    /**
     * Removes spaces and puts one space between characters: "ab c1" becomes "abc1", then "a b c 1
     * ", and after trim "a b c 1"; empty or all-space input gives "".
     */
    private static String formatCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        code = code.replaceAll(" ", "");
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= code.length(); i++) {
            char c = code.charAt(i - 1);
            builder.append(c + " ");
        }
        return builder.toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_done:
                EventReporter.report("click", -835, 32, 0, "", "");
                if (inputEdit == null) {
                    return;
                }
                // The spaces added by formatCode are removed so the server receives the bare code,
                // e.g. "a b c" is sent as "abc".
                String code = inputEdit.getText().toString().replaceAll(" ", "");
                if (TextUtils.isEmpty(code)) {
                    CommonUtils.showToast("邀请码不能为空");
                    CommonUtils.showKeyboard(inputEdit);
                    return;
                }
                sendInviteCode(code);
                break;
            case R.id.et_input:
                if (inputEdit == null) {
                    return;
                }
                inputEdit.setCursorVisible(true);
                break;
            default:
                break;
        }
    }

    private void sendInviteCode(String code) {
        // The loading dialog is closed again in both onSuccess and onError.
        loadingDialog.show();
        InviteCodeRequest.sendInviteCode(appContext, code, new NetRequestHelper.NetCallback<SendInviteCodeRespBean>() {

            @Override
            public void onCache(SendInviteCodeRespBean sendInviteCodeRespBean) {}

            @Override
            public void onSuccess(SendInviteCodeRespBean bean) {
                super.onSuccess(bean);
                loadingDialog.dismiss();
                // Status 1000 stores the redemption, closes this dialog, posts
                // InviteCodeSuccessEvent and opens the reward dialog. 1002 shows a fixed failure
                // toast, and any other status shows the server's desc. In both failure cases this
                // dialog stays open for another try.
                if (bean.status == 1000) {
                    EventReporter.report("click", -831, 28, 0, "", "");
                    userConfig.setHasEnterCode(1);
                    dismiss();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new InviteCodeSuccessEvent());
                    showRewardDialog(bean.data);
                } else if (bean.status == 1002) {
                    CommonUtils.showToast("验证失败");
                } else {
                    CommonUtils.showToast(bean.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToast(R.string.net_error);
                loadingDialog.dismiss();
            }
        });
    }

    private void showRewardDialog(SendInviteCodeRespBean.Data data) {
        InviteRewardDialog dialog = new InviteRewardDialog(activity, rewardCoins, data);
        dialog.show();
        // Attaching the listener after show still works, because onCompleted is tied only to the
        // reward dialog's later dismissal.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (InviteCodeDialog.this.listener != null) {
                    listener.onCompleted();
                }
            }
        });
    }

    /**
     * 询问用户是否有好友邀请，没有邀请码时直接提交 "-1"
     */
    private void showInviteChoice(Context context) {
        NoticeDialog tipsDialog = new NoticeDialog(context);
        tipsDialog.setTitleVisibility(View.GONE);
        tipsDialog.setMessage("是否有好友邀请你使用星河阅读？");
        tipsDialog.setMessagePadding(0, CommonUtils.dpToPx(context, 30.0F), 0, CommonUtils.dpToPx(context, 20.0F));
        tipsDialog.centerMessage();
        tipsDialog.setNegativeButton("没有邀请码", v -> {
            EventReporter.report("click", -833, 32, 0, "", "");
            // Skipping sends the same request as a typed code, so a successful reply also leads to
            // the reward dialog and onCompleted.
            sendInviteCode("-1");
        });
        tipsDialog.setPositiveButton("输入邀请码", v -> {
            EventReporter.report("click", -834, 32, 0, "", "");
            show();
        });
        tipsDialog.show();
        EventReporter.report("view", -833, 32, 0, "", "");
        EventReporter.report("view", -834, 32, 0, "", "");
    }

    @Override
    public void show() {
        // Every display reports the same view event, whether it comes from checkInviteCode or from
        // the choice dialog's positive button.
        super.show();
        EventReporter.report("view", -835, 32, 0, "", "");
    }
}
