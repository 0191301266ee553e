/*
 * Shows a centered, non-cancelable dialog offering a red packet to take after a scan. Tapping the
 * take button locks it, spins it with a repeating FlipAnimation and requests the packet through
 * CoinNetUnit. The outcome goes to the callback registered with setCallback; results arrive with
 * no listener if no callback is set. When the request finishes or errors, the button is reset and
 * the dialog dismissed.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.gson.RedPacketActivityBean;
import cn.ralvitor.ecalendar.bean.gson.ScanQrRedPacketBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.coin.api.CoinNetUnit;
import cn.ralvitor.ecalendar.tools.coin.view.FlipAnimation;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class ScanQrRedPacketDialog extends BaseDialog implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private ImageView takeView;
    private ImageView closeView;
    /**
     * Kept as the context for the network request and its callback.
     */
    private Activity activity;
    private ScanQrRedPacketCallback callback;

    public ScanQrRedPacketDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_scan_qr_redpacket, null);
        rootLayout = view.findViewById(R.id.rl_dialog);
        takeView = view.findViewById(R.id.iv_take);
        closeView = view.findViewById(R.id.iv_close);

        takeView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // Same sizing as the other red-packet dialogs: the window is full screen and the card is
        // four fifths of the screen width.
        view.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialogWindow.setDimAmount(0.6f);
        }

        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        // The cast requires the card's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams viewLp = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        viewLp.width = AppConstants.screenWidth * 4 / 5;
        rootLayout.setLayoutParams(viewLp);
        dialogWindow.setAttributes(lp);

        setCancelable(false);
        setContentView(view);
    }

    public void setCallback(ScanQrRedPacketCallback callback) {
        this.callback = callback;
    }

    /**
     * Both callback paths cast the response to ScanQrRedPacketBean, so the net unit must deliver
     * that type.
     */
    private void requestRedPacket() {
        CoinNetUnit.fetchScanQrRedPacket(activity, new ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleFail((ScanQrRedPacketBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleSuccess((ScanQrRedPacketBean) response);
            }

            // A success with data passes the remaining count, the pop-up URL and the activity
            // bean. A success without data is reported as a failure with 0, an empty URL and null.
            public void handleSuccess(@NonNull ScanQrRedPacketBean bean) {
                if (callback != null && bean.data != null) {
                    callback.onResult(true, bean.data.left_num, bean.data.pop_url, bean.data.qr_activity);
                } else if (callback != null) {
                    callback.onResult(false, 0, "", null);
                }
            }

            public void handleFail(@NonNull ScanQrRedPacketBean bean) {
                // Status 8612 is reported to the callback as a failure. Any other failure status
                // only shows the server's desc as a toast, and the callback is not called.
                if (bean.status == 8612) {
                    // 没有红包了;
                    if (callback != null) {
                        callback.onResult(false, 0, "", null);
                    }
                } else {
                    CommonUtils.showToast(bean.desc);
                }
            }

            @Override
            public void onFinish() {
                // Whatever the outcome, finishing the request restores the button and closes the
                // dialog.
                super.onFinish();
                resetTakeView();
                ScanQrRedPacketDialog.this.dismiss();
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToast(R.string.net_error);
                resetTakeView();
                ScanQrRedPacketDialog.this.dismiss();
            }
        });
    }

    /**
     * Stops the spin and re-enables clicks, so a reused dialog can be tapped again.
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
            // Disabling the button while the request is in flight stops a second tap from sending
            // a duplicate request.
            takeView.setClickable(false);
            FlipAnimation animation = new FlipAnimation();
            animation.setRepeatCount(Animation.INFINITE);
            takeView.startAnimation(animation);
            requestRedPacket();
        } else if (v == closeView) {
            dismiss();
        }
    }

    /**
     * Receives the result of a take attempt. On failure, leftNum is 0, popUrl is empty and bean is
     * null.
     */
    public interface ScanQrRedPacketCallback {
        void onResult(boolean isSuccess, int leftNum, String popUrl, RedPacketActivityBean bean);
    }
}
