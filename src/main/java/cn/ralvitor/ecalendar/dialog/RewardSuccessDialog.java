/*
 * Shows a full-screen, dimmed reward dialog with a rotating glow image and the number of coins
 * earned, and closes itself two seconds after showReward. showReward only sets the text and
 * schedules the dismiss, so the caller still has to show the dialog. The scheduled dismiss runs on
 * the shared main handler and is removed when the window detaches.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class RewardSuccessDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private View contentView;
    private TextView tv_coin;
    private ImageView img_guang;
    /**
     * Kept as a single instance so removeCallbacks in onDetachedFromWindow matches the one posted
     * by showReward.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public RewardSuccessDialog(@NonNull Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_reword_success, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
        Window window = getWindow();
        // Padding is removed from the decor view so that the screenWidth by screenHeight size is what the
        // content actually gets.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Centered, with a 60% dim on API 14 and later.
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6F);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        window.setAttributes(lp);
        // Outside touches do not cancel the dialog, leaving the timed dismiss to close it.
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    private void initViews() {
        tv_coin = contentView.findViewById(R.id.tv_coin);
        img_guang = contentView.findViewById(R.id.img_guang);
        // The glow rotation starts at construction, before the dialog is shown.
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.coin_rotate);
        img_guang.startAnimation(operatingAnim);
    }

    public void showReward(int coin) {
        // The count is followed by the coin unit, e.g. 30 displays as 30金币.
        tv_coin.setText(coin + "金币");
        // The 2000 ms dismiss goes through the main handler and is cancelled once the dialog's
        // window is detached.
        ApplicationManager.mainHandler.postDelayed(dismissRunnable, 2000);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ApplicationManager.mainHandler.removeCallbacks(dismissRunnable);
    }

    @Override
    public void onClick(View v) {

    }
}
