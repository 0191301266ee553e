/*
 * Shows a centered, non-cancelable dialog that lets the user join a red-packet activity after a
 * scan. Tapping the take button locks it, spins it with a repeating FlipAnimation and sends the
 * join request through CoinNetUnit. A successful response hands its data to the
 * RedPacketJoinCallback. A failed response only shows the server's message. After finish or error,
 * the button is reset and the dialog dismissed.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.bean.gson.RedPacketActivityBean;
import cn.ralvitor.ecalendar.bean.gson.ScanQrActivityRedPacketBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.coin.api.CoinNetUnit;
import cn.ralvitor.ecalendar.tools.coin.view.FlipAnimation;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class ScanQrRedPacketJoinDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The card is a ConstraintLayout, but its parent must be a LinearLayout for the cast to
     * LinearLayout.LayoutParams in the constructor.
     */
    private ConstraintLayout rootLayout;
    private ImageView takeView;
    private ImageView closeView;
    private RedPacketJoinCallback callback;

    public ScanQrRedPacketJoinDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_scan_qr_redpacket_join_activity, null);
        rootLayout = view.findViewById(R.id.rl_dialog);
        takeView = view.findViewById(R.id.iv_take);
        closeView = view.findViewById(R.id.iv_close);

        takeView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        view.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialogWindow.setDimAmount(0.6f);
        }

        // The window covers the full screen while the card is narrowed to four fifths of the
        // screen width, for example 1080 -> 864 pixels.
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        LinearLayout.LayoutParams viewLp = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        viewLp.width = AppConstants.screenWidth * 4 / 5;
        rootLayout.setLayoutParams(viewLp);
        dialogWindow.setAttributes(lp);

        // Back presses do not close the dialog; only the close button or a finished request does.
        setCancelable(false);
        setContentView(view);
    }

    public void setCallback(RedPacketJoinCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops the spin and re-enables clicks, so a reused dialog accepts taps again.
     */
    private void resetTakeView() {
        if (takeView != null) {
            takeView.setAnimation(null);
            takeView.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == takeView) {
            // Disabling the button while the request is in flight stops a duplicate join request.
            takeView.setClickable(false);
            FlipAnimation animation = new FlipAnimation();
            animation.setRepeatCount(Animation.INFINITE);
            takeView.startAnimation(animation);
            requestJoinActivity();
        } else if (v == closeView) {
            dismiss();
        }
    }

    private void requestJoinActivity() {
        // Uses the base dialog's context for the request, and the response is cast to
        // ScanQrActivityRedPacketBean in both paths.
        CoinNetUnit.openScanQrActivityRedPacket(context, new ContextCallback(context) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleFail((ScanQrActivityRedPacketBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleSuccess((ScanQrActivityRedPacketBean) response);
            }

            // bean.data is passed without a check, so the callback receives whatever it holds,
            // including null. Nothing is called when no callback is set.
            public void handleSuccess(@NonNull ScanQrActivityRedPacketBean bean) {
                if (callback != null) {
                    callback.onJoined(bean.data);
                }
            }

            // A failure only shows the server's desc as a toast; the callback is not told.
            public void handleFail(@NonNull ScanQrActivityRedPacketBean bean) {
                CommonUtils.showToast(bean.desc);
            }

            @Override
            public void onFinish() {
                // Whatever the outcome, finishing the request restores the button and closes the
                // dialog.
                super.onFinish();
                resetTakeView();
                ScanQrRedPacketJoinDialog.this.dismiss();
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToast(R.string.net_error);
                resetTakeView();
                ScanQrRedPacketJoinDialog.this.dismiss();
            }
        });
    }

    /**
     * Receives the activity data returned by a successful join.
     */
    public interface RedPacketJoinCallback {
        void onJoined(RedPacketActivityBean bean);
    }
}
