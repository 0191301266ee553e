/*
 * Shows an in-app notification banner at the top of the screen with no dimming, filled from an
 * InnerPushBean, and closes it after a timer or on a tap. showPush shows the dialog, records the
 * show time in AppPreferences, fills the title, text and optional round avatar, and restarts the
 * countdown. Tapping the banner opens its URL through the scheme handler or WebViewActivity;
 * tapping cancel only closes it. Every close path goes through hideAndCancel, which stops the
 * timer before dismissing.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.group.InnerPushBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class InnerPushDialog extends BaseDialog implements View.OnClickListener {

    private RelativeLayout rootView;

    private RelativeLayout dialogLayout;
    private ImageView cancelView;

    private ETNetworkImageView avatarView;
    private TextView titleView;
    private TextView contentView;

    /**
     * Visible time in seconds; the timer below runs one second longer than this.
     */
    private int countdownSeconds = 5;
    private CountDownTimer countDownTimer;
    private Activity activity;
    private InnerPushBean pushBean;

    public InnerPushDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;


        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_push_inner, null);

        dialogLayout = rootView.findViewById(R.id.rl_dialog);
        cancelView = rootView.findViewById(R.id.iv_cancel);

        avatarView = rootView.findViewById(R.id.iv_avatar);

        titleView = rootView.findViewById(R.id.tv_title);
        contentView = rootView.findViewById(R.id.tv_content);

        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarView.setBorder(activity.getResources().getColor(R.color.color_cfcfcf), CommonUtils.dpToPx(activity, 0.5f));

        cancelView.setOnClickListener(this);
        dialogLayout.setOnClickListener(this);

        // Total time is (5 + 1) * 1000 = 6000 ms with 1000 ms ticks. The ticks do nothing, and
        // only onFinish closes the banner.
        countDownTimer = new CountDownTimer((countdownSeconds + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hideAndCancel();
            }
        };
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
        //设置显示的位置与动画
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Slides in from the top in a full-width window with zero dim, so the screen below stays
        // undimmed.
        window.setWindowAnimations(R.style.dialogWindowTopAnim);
        lp.width = AppConstants.screenWidth;
        window.setGravity(Gravity.TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0f);
        }
        window.setAttributes(lp);

    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * A null bean is ignored. Any exception while showing or binding closes the banner through
     * hideAndCancel.
     */
    public void showPush(InnerPushBean pushBean) {
        if (pushBean == null) {
            return;
        }
        try {
            show();
            this.pushBean = pushBean;
            AppPreferences.getInstance(activity).setLastShowInnerPushDialogTimes(System.currentTimeMillis());
            StringBuilder titleStr = new StringBuilder();
            // A non-empty name is prefixed with two spaces before the title; for example, name "A"
            // and title "B" give "A  B".
            if (!TextUtils.isEmpty(pushBean.name)) {
                titleStr.append(pushBean.name + "  ");
            }
            titleStr.append(pushBean.title);
            titleView.setText(titleStr.toString());
            contentView.setText(pushBean.desc);

            if (TextUtils.isEmpty(pushBean.icon)) {
                avatarView.setVisibility(View.GONE);
            } else {
                avatarView.setVisibility(View.VISIBLE);
                avatarView.loadImage(pushBean.icon, R.drawable.person_default);
            }
            // Cancelling first restarts a running countdown, so each new push gets the full 6000
            // ms.
            countDownTimer.cancel();
            countDownTimer.start();
        } catch (Exception e) {
            hideAndCancel();
        }
    }


    @Override
    public void onClick(View v) {
        // iv_cancel goes straight to the close below. rl_dialog first opens the URL, unless the
        // activity is gone or no bean is set.
        switch (v.getId()) {
            case R.id.iv_cancel:
                break;
            case R.id.rl_dialog:
                try {
                    if (!CommonUtils.isContextAlive(activity) || pushBean == null) {
                        break;
                    }
                    if (CommonUtils.handleScheme(activity, pushBean.url)) {
                        break;
                    }
                    WebViewActivity.openWebView(activity, pushBean.url);
                } catch (Exception ignore) {
                }
                break;
        }
        hideAndCancel();
    }

    /**
     * Cancelling the timer before dismissing keeps the countdown from firing after the banner has
     * closed.
     */
    private void hideAndCancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        dismiss();
    }
}
