/*
 * Plays a short animated coin-reward popup over an Activity and then closes it by itself. The
 * constructor builds a full-screen, dimmed, centered window once. showGold fills in the amount,
 * starts the GIF, shows the dialog and schedules dismiss two seconds later. The overridden dismiss
 * acts only while the dialog is showing and the activity is alive, so the delayed call does no
 * harm after a back-key close or a finished activity.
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
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * 展示获取金币的动画弹窗
 */

public class SpreadGoldDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private TextView coinText;
    private GifImageView gifView;

    public SpreadGoldDialog(Activity context) {
        super(context, R.style.no_background_dialog);
        this.activity = context;
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_spread_gold, null);
        View rootView = this.rootView;
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
        final Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//FEATURE_DIM_BEHIND隐藏了，4.0以上有更加简单的方法
            //参数 dimAmount 为变暗的程度 0f为不Dim 1f为全黑
            dialogWindow.setDimAmount(0.6f);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        dialogWindow.setAttributes(lp);
        // Taps outside do nothing, but the back key still cancels the dialog.
        this.setCanceledOnTouchOutside(false);
        setCancelable(true);
        this.setContentView(rootView);

    }

    private void initViews() {
        coinText = rootView.findViewById(R.id.tv_coin);
        gifView = rootView.findViewById(R.id.iv_gif);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns without showing anything when the activity is no longer alive or rewardNum is zero
     * or negative.
     */
    public void showGold(int rewardNum) {
        if (!CommonUtils.isContextAlive(activity))
            return;

        if (rewardNum <= 0) {
            return;
        }

        // The text is built as two segments, each followed by its own colour call. The prefix is
        // white, and the amount (30 becomes "30金币") is color_fec925.
        SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder();
        builder.append("获取了");
        builder.setForegroundColor(activity.getResources().getColor(R.color.white));
        builder.append(rewardNum + "金币");
        builder.setForegroundColor(activity.getResources().getColor(R.color.color_fec925));

        coinText.setText(builder.create());

        gifView.setImageResource(R.drawable.gif_spread_gold);


        show();

        EventReporter.report("page_view", -14L, 35, 0, "", "");

        // Closes the popup after 2000 ms on the main handler. This may fire after the user has
        // already closed the dialog, which the dismiss override below tolerates.
        ApplicationManager.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2000);
    }

    @Override
    public void dismiss() {
        // Skips when the dialog is already gone or the activity is dead, so late or repeated calls
        // from the timer never reach super.dismiss.
        if (!isShowing() || !CommonUtils.isContextAlive(activity))
            return;
        super.dismiss();
    }
}
