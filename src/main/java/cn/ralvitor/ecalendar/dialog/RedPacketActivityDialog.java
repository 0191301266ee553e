/*
 * Shows a centered, non-cancelable dialog with three reward slots and a live hour/minute/second
 * countdown for a red-packet activity. The constructor inflates the layout and collects the status
 * texts, coin texts and status images into three parallel lists. It then sizes the window to the
 * full screen and the visible card to four fifths of the width. showRedPacket fills the slots from
 * the bean, then either starts a countdown or switches the dialog into its ended state, and shows
 * the dialog. Both the close and action buttons dismiss it and cancel any running timer.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.RedPacketActivityBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.utils.CountDownHelper;
import cn.ralvitor.ecalendar.utils.TimeFormatter;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class RedPacketActivityDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout rootLayout;
    private ImageView closeView;
    private ImageView actionView;
    private TextView expireTitleView;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    private TextView titleView;
    /**
     * Parallel lists indexed 0..2: entry i of each list belongs to reward i, in the order the
     * constructor adds views 1, 2 and 3.
     */
    private List<TextView> statusTexts = new ArrayList<>();
    private List<TextView> coinTexts = new ArrayList<>();
    private List<ImageView> statusImages = new ArrayList<>();
    /**
     * The countdown currently driving the time views; it is replaced on each refresh and cancelled
     * and cleared on either button click.
     */
    private CountDownHelper countdownTimer;

    public RedPacketActivityDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_scan_qr_redpacket_activity_detail, null);
        rootLayout = view.findViewById(R.id.ll_dialog);
        closeView = view.findViewById(R.id.iv_close);
        actionView = view.findViewById(R.id.iv_btn);
        expireTitleView = view.findViewById(R.id.tv_expire_title);
        hoursView = view.findViewById(R.id.tv_hours);
        minutesView = view.findViewById(R.id.tv_minutes);
        secondsView = view.findViewById(R.id.tv_second);
        titleView = view.findViewById(R.id.tv_title);
        statusTexts.add(view.<TextView>findViewById(R.id.tv_status_packet_1));
        statusTexts.add(view.<TextView>findViewById(R.id.tv_status_packet_2));
        statusTexts.add(view.<TextView>findViewById(R.id.tv_status_packet_3));
        coinTexts.add(view.<TextView>findViewById(R.id.tv_red_packet_coin_1));
        coinTexts.add(view.<TextView>findViewById(R.id.tv_red_packet_coin_2));
        coinTexts.add(view.<TextView>findViewById(R.id.tv_red_packet_coin_3));
        statusImages.add(view.<ImageView>findViewById(R.id.iv_status_packet_1));
        statusImages.add(view.<ImageView>findViewById(R.id.iv_status_packet_2));
        statusImages.add(view.<ImageView>findViewById(R.id.iv_status_packet_3));
        closeView.setOnClickListener(this);
        actionView.setOnClickListener(this);
        // Gives the inflated root a screen-wide, wrap-height size before it becomes the content
        // view.
        view.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialogWindow.setDimAmount(0.6f);
        }

        // The window itself covers the whole screen, while the card inside is narrowed below.
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        // The cast requires the card's parent in the layout to be a LinearLayout. The card width
        // is four fifths of the screen, for example 1080 * 4 / 5 = 864 pixels.
        LinearLayout.LayoutParams viewLp = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        viewLp.width = AppConstants.screenWidth * 4 / 5;
        rootLayout.setLayoutParams(viewLp);
        dialogWindow.setAttributes(lp);

        // With cancel disabled, back presses do not close the dialog; only the two button clicks
        // do.
        setCancelable(false);
        setContentView(view);
    }

    /**
     * A null bean is ignored and the dialog is not shown.
     */
    public void showRedPacket(RedPacketActivityBean redPacket) {
        if (redPacket != null) {
            refreshRewards(redPacket);
            show();
        }
    }

    private void refreshRewards(RedPacketActivityBean redPacket) {
        // Slots are filled only when there are exactly three rewards, matching the three view
        // lists, so get(i) never goes past them; any other count leaves the slots as the layout
        // defines them.
        if (redPacket.coin_red_reward_list != null && redPacket.coin_red_reward_list.size() == 3) {
            for (int i = 0; i < redPacket.coin_red_reward_list.size(); i++) {
                RedPacketActivityBean.RewardRedPacket rewardRedPacket = redPacket.coin_red_reward_list.get(i);
                TextView coinText = coinTexts.get(i);
                TextView statusText = statusTexts.get(i);
                ImageView statusImage = statusImages.get(i);
                // A null reward entry leaves its slot unchanged.
                if (rewardRedPacket != null) {
                    if (statusText != null) {
                        statusText.setText(rewardRedPacket.getStatus());
                    }
                    if (coinText != null) {
                        coinText.setText("+" + rewardRedPacket.coin);
                    }
                    if (statusImage != null) {
                        statusImage.setImageResource(rewardRedPacket.getStatusImageRes());
                    }
                }
            }
        }

        // expire_time is in milliseconds; anything under one whole second counts as ended. For
        // example, 90500 ms shows 90 seconds at once and then ticks every second.
        if (redPacket.expire_time >= 1000) {
            // Writes the starting value right away so the views are correct before the first tick
            // arrives.
            updateCountdown((int) (redPacket.expire_time / 1000L));
            // Cancels any earlier timer so repeated calls do not leave two timers writing to the
            // same views.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            countdownTimer = new CountDownHelper(redPacket.expire_time, 1000L, new CountDownHelper.CountDownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates to whole seconds, so 4999 ms remaining displays
                    // as 4.
                    updateCountdown((int) (millisUntilFinished / 1000L));
                }
            });
            countdownTimer.start();
        } else {
            // Ended state: the countdown title is hidden, the title reads that the activity is
            // over, and the action button image is swapped.
            if (expireTitleView != null) {
                expireTitleView.setVisibility(View.GONE);
            }
            if (titleView != null) {
                titleView.setText("活动已结束");
            }
            if (actionView != null) {
                actionView.setImageResource(R.drawable.btn_scan_qr_red_packet_nothing);
            }
        }
    }

    /**
     * Splits a second count into hour, minute and second strings through TimeFormatter. A null
     * result or one without exactly three parts leaves the previous text in place.
     */
    private void updateCountdown(int expireSecond) {
        String[] str = TimeFormatter.toHourMinuteSecond(expireSecond);
        if (str != null && str.length == 3) {
            if (hoursView != null) {
                hoursView.setText(str[0]);
            }
            if (minutesView != null) {
                minutesView.setText(str[1]);
            }
            if (secondsView != null) {
                secondsView.setText(str[2]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog; the timer is cancelled afterwards so no further ticks
        // update the dismissed views.
        if (v.getId() == R.id.iv_btn || v.getId() == R.id.iv_close) {
            dismiss();
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        }
    }
}
