/*
 * Shows a brief top-of-screen tip that one user tipped another: a circular avatar, both nicknames,
 * and the gold amount drawn as one image per digit. The constructor fixes the window position, and
 * showTip fills the views, shrinks long nicknames so the row fits, shows the dialog and schedules
 * its dismissal three seconds later. showAmount rebuilds the digit images on each call, so a
 * reused dialog does not keep old digits.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.chat.AppreciateTipAttachmentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class AppreciateTipDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout rootView;
    private boolean isTopAnchored;
    private Activity activity;
    private ETNetworkImageView avatarView;
    private TextView costNickText;
    private TextView cacheText;
    private TextView earnNickText;
    private LinearLayout countContainer;
    /**
     * Indexed by digit value, so entry 0 is the zero image and entry 9 the nine image.
     */
    private int[] digitDrawables = {R.drawable.chat_img_number_0, R.drawable.chat_img_number_1,
            R.drawable.chat_img_number_2, R.drawable.chat_img_number_3, R.drawable.chat_img_number_4,
            R.drawable.chat_img_number_5, R.drawable.chat_img_number_6, R.drawable.chat_img_number_7,
            R.drawable.chat_img_number_8, R.drawable.chat_img_number_9};

    public AppreciateTipDialog(Activity activity, boolean isTopAnchored) {
        super(activity, R.style.no_background_no_dim_dialog);
        this.activity = activity;
        this.isTopAnchored = isTopAnchored;
        initViews();
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    private void initViews() {
        rootView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_appreciate_command, null);
        setCanceledOnTouchOutside(true);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.dialogWindowTopAnim);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The vertical offset is measured from the top edge. With a 1080 px screen width the
        // top-anchored case gives 1080 * 9 / 16 = 607 px plus 42 dp; otherwise the offset is a
        // flat 120 dp.
        if (isTopAnchored) {
            params.y = AppConstants.screenWidth * 9 / 16 + CommonUtils.dpToPx(activity, 42.0F);
        } else {
            params.y = CommonUtils.dpToPx(activity, 120.0F);
        }
        window.setGravity(Gravity.TOP);
        window.setAttributes(params);
        avatarView = findViewById(R.id.iv_avatar);
        costNickText = findViewById(R.id.tv_cost_nick);
        cacheText = findViewById(R.id.tv_cache);
        earnNickText = findViewById(R.id.tv_earn_nick);
        countContainer = findViewById(R.id.ll_count);
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarView.setBorder(activity.getResources().getColor(R.color.white), CommonUtils.dpToPx(activity, 1.0F));
    }

    public void showTip(AppreciateTipAttachmentBean bean) {
        showAmount(bean.getCostGold());
        avatarView.loadImage(bean.getCostAvatar(), R.drawable.person_default);
        String selfId = UserPrefs.getInstance(ApplicationManager.appContext).getUserUid();
        // Uids are compared as strings against the stored current user id; a match shows "你" in
        // place of the nickname.
        if (TextUtils.equals(selfId, bean.getCostUid() + "")) {
            costNickText.setText("你");
        } else {
            costNickText.setText(bean.getCostNick());
        }

        if (TextUtils.equals(selfId, bean.getEarnUid() + "")) {
            earnNickText.setText("你");
        } else {
            earnNickText.setText(bean.getEarnNick());
        }

        // Limit the nick name widths so both fit beside the amount and the other texts
        rootView.measure(0, 0);
        // The space left for the two nicknames is 80% of the screen width, minus the digit row,
        // the cached text's width and a fixed 65 dp for the remaining decoration.
        int allowWidth = (int) (AppConstants.screenWidth * 0.8 - countContainer.getMeasuredWidth()
                - CommonUtils.dpToPx(activity, 65.0F) - cacheText.getMeasuredWidth());

        int costNickWidth = costNickText.getMeasuredWidth();
        int earnNickWidth = earnNickText.getMeasuredWidth();
        // Worked case: allowWidth 400 gives half 200. Cost 300 and earn 150 total 450, which is
        // over 400, so only the cost nick is capped, at 400 - 150 = 250. If both exceed 200, each
        // is capped at 200; if the total fits, neither is touched.
        if (costNickWidth + earnNickWidth > allowWidth) {
            int half = allowWidth / 2;
            if (costNickWidth > half && earnNickWidth > half) {
                costNickText.setMaxWidth(allowWidth / 2);
                earnNickText.setMaxWidth(allowWidth / 2);
            } else if (costNickWidth > half && earnNickWidth <= half) {
                costNickText.setMaxWidth(allowWidth - earnNickWidth);
            } else if (costNickWidth <= half && earnNickWidth > half) {
                earnNickText.setMaxWidth(allowWidth - costNickWidth);
            }
        }
        show();
        // Auto-closes after 3000 ms, but only while the activity is still alive, so it never
        // dismisses against a finished activity.
        ApplicationManager.mainHandler.postDelayed(() -> {
            if (CommonUtils.isContextAlive(activity)) {
                dismiss();
            }
        }, 3000);
    }

    private void showAmount(int amount) {
        // Clears earlier digits so repeated calls do not append to the previous amount.
        countContainer.removeAllViews();
        String amountString = String.valueOf(amount);
        // For example, 125 adds the images for 1, 2 and 5 in order, and then the gold icon after
        // them.
        for (int i = 0; i < amountString.length(); i++) {
            char c = amountString.charAt(i);
            ImageView imageView = new ImageView(activity);
            imageView.setAdjustViewBounds(true);
            imageView.setImageResource(digitDrawables[Integer.parseInt(String.valueOf(c))]);
            countContainer.addView(imageView);
        }

        ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(R.drawable.icon_appreciate_gold);
        countContainer.addView(imageView);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
