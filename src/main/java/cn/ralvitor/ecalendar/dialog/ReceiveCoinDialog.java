/*
 * Shows a full-screen coin-reward card for either a newcomer reading task or a gift-gold result.
 * Both entry points build strings and pass them to showContent, which shows the window, fills in
 * the views and wires up the confirm button. An ad time above zero switches the card to a
 * reward-video style and asks the scheme handler to load the gift-position video ad. The listener
 * passed in gets onShow after the content is set, onConfirm when the button is tapped and
 * onDismiss when the dialog actually closes.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.NewComerReadTaskBean;
import cn.ralvitor.ecalendar.bean.gson.coin.GiftGoldResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

public class ReceiveCoinDialog extends BaseDialog {
    private Activity activity;
    private TextView coinsView;
    private TextView tipsView;
    private ImageView videoIcon;
    private ImageView closeIcon;
    private TextView okText;
    private LinearLayout buttonLayout;
    private TextView titleView;
    private int coinValue;
    private ReceiveCoinListener listener;

    /**
     * Set in showContent and cleared only when dismiss gets past its guard; shared across
     * instances.
     */
    public static boolean isReceiveShowing;
    private final View view;

    public ReceiveCoinDialog(Activity context) {
        super(context, R.style.no_background_dialog);
        activity = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_receive_coin, null);
        // The root fills the window, which the constructor also sizes to the full screen
        // dimensions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Window dialogWindow = getWindow();
        // Removing the decor padding and setting width and height to the screen size lets the
        // content cover the whole screen, with a 0.6 dim behind it.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialogWindow.setDimAmount(0.6f);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        setContentView(view);
        initViews();
    }

    private void initViews() {
        coinsView = view.findViewById(R.id.tv_coins);
        tipsView = view.findViewById(R.id.text_tips);
        videoIcon = view.findViewById(R.id.iv_video_play);
        okText = view.findViewById(R.id.text_ok);
        buttonLayout = view.findViewById(R.id.ll_ok);
        titleView = view.findViewById(R.id.tv_title);

        closeIcon = view.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(v -> dismiss());
    }

    public void showNewComerTask(NewComerReadTaskBean bean, ReceiveCoinListener listener) {
        if (bean == null) {
            return;
        }
        String coinStr = "";
        // A positive coin count gives text such as +20金币; otherwise the bean's own description is
        // shown unchanged.
        if (bean.coins > 0) {
            coinStr = "+" + bean.coins + "金币";
        } else {
            coinStr = bean.award_coin_desc;
        }
        // Passes -1 as the ad time, so newcomer tasks never take the video branch.
        showContent(bean.title, coinStr, bean.tip, bean.btn_title, -1, listener);
    }

    public void showGiftGold(GiftGoldResultBean.GiftGoldData data, ReceiveCoinListener listener) {
        if (data == null) {
            return;
        }
        String okText = "";
        // With no video gold the button text stays empty, and showContent falls back to its
        // default label.
        if (data.reward_video_gold > 0) {
            okText = activity.getString(R.string.reward_video_notice, data.reward_video_gold);
        }

        String temp = "";
        // Toast and tips are joined by a newline, so buildTips turns them into separate bullet
        // lines.
        if (!TextUtils.isEmpty(data.toast)) {
            temp = data.toast + "\n";
        }
        if (!TextUtils.isEmpty(data.tips)) {
            temp += data.tips;
        }

        showContent("", "+" + data.reward_coin + "金币", temp, okText, data.reward_video_gold, listener);
    }

    public void showContent(String title, String coin, String tips, String btn, int adTime, ReceiveCoinListener listener) {
        // Shows the window first; the listener is stored right after, so a later dismiss calls
        // onDismiss on it.
        super.show();
        this.listener = listener;
        isReceiveShowing = true;
        if (!TextUtils.isEmpty(coin)) {
            coinsView.setVisibility(View.VISIBLE);
            coinsView.setText(coin);
        } else {
            coinsView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        SpannableStringBuilder tipsSpan = null;
        if (!TextUtils.isEmpty(tips)) {
            tipsView.setVisibility(View.VISIBLE);
            tipsSpan = buildTips(tips);
            tipsView.setText(tipsSpan);
        } else {
            tipsView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(btn)) {
            okText.setText(btn);
        } else {
            okText.setText("知道了");
        }

        if (adTime > 0) {
            EventReporter.report("view", -75, 28, 0, "", "");
            CommonUtils.handleScheme(activity, "wl://reward/videoad/load?position=gift");
            videoIcon.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.VISIBLE);
            // A negative top margin makes the button overlap the card above it, by 26 dp in the
            // video style and 24 dp otherwise.
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
            buttonParams.topMargin = -CommonUtils.dpToPx(activity, 26);
            buttonLayout.setLayoutParams(buttonParams);
            buttonLayout.setBackgroundResource(R.drawable.shape_gradient_button_video);
        } else {
            closeIcon.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
            buttonParams.topMargin = -CommonUtils.dpToPx(activity, 24);
            buttonLayout.setLayoutParams(buttonParams);
            buttonLayout.setBackgroundResource(R.drawable.shape_gradient_button);
        }

        // The lambda uses the method parameter, so each call to showContent replaces the handler
        // with one bound to its own listener.
        buttonLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        });
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * Removes every '·', splits on newlines and prefixes each trimmed line with a space, a gray
     * dot image and another space; e.g. "a\n b" yields dotted lines for "a" and "b" joined by one
     * newline, with none after the last.
     */
    private SpannableStringBuilder buildTips(String tips) {
        SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder();
        try {
            String temp = tips.replace("·", "");
            String[] tips1 = temp.split("\n");
            if (tips1 != null) {
                for (int i = 0; i < tips1.length; i++) {
                    builder.append((CharSequence) " ");
                    builder.appendImage(R.drawable.shape_oval_gray_dot, 2);
                    builder.append((CharSequence) (" " + tips1[i].trim()));
                    // no line break after the last item
                    if (i + 1 != tips1.length) {
                        builder.append((CharSequence) "\n");
                    }
                }

            }
        } catch (Exception e) {
        }
        return builder.create();
    }

    @Override
    public void dismiss() {
        // Returns early when the dialog is not showing or the activity is no longer alive, so
        // onDismiss runs and the flag resets only on a real close.
        if (!isShowing()||!CommonUtils.isContextAlive(activity)){
            return;
        }
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
        isReceiveShowing = false;
    }

    public interface ReceiveCoinListener {
        void onConfirm();

        void onShow();

        void onDismiss();
    }
}
