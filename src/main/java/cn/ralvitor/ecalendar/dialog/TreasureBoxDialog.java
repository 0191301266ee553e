/*
 * Shows a centred reward dialog after a treasure box is opened, with the coins earned, a title and
 * a red-packet message and button. bindData fills the views from the box data. The button opens a
 * chat with the related account when the chat service is logged in, and shows a toast otherwise.
 * dismiss posts the reward coin amount on the default EventBus, and the class-wide isShowing flag
 * tracks whether a dialog is up.
 */
package cn.ralvitor.ecalendar.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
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

import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.coin.TreasureBoxResultBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.eventbus.event.IntValueEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;

public class TreasureBoxDialog extends BaseDialog implements View.OnClickListener {

    /**
     * This static field is separate from the instance method isShowing(). show() sets it and
     * dismiss() clears it.
     */
    public static boolean isShowing = false;
    private Activity mActivity;
    private RelativeLayout mRlDialog;
    private ImageView mIcClose;
    private TextView mTvCoins;
    private TextView mTitle;
    private TextView mContent;
    private TextView mPositive;
    private LinearLayout mLlPositive;
    /**
     * Kept from bindData because both the button handler and dismiss() read it, so bindData must
     * run before either.
     */
    private TreasureBoxResultBean.TreasureBoxData treasureBoxData;

    @SuppressLint("InflateParams")
    public TreasureBoxDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        this.mActivity = activity;
        LinearLayout root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_treasure_box_red_packet, null);
        mRlDialog = root.findViewById(R.id.rl_dialog);
        mIcClose = root.findViewById(R.id.ic_close);
        mTvCoins = root.findViewById(R.id.tv_coins);
        mTitle = root.findViewById(R.id.tv_title);
        mContent = root.findViewById(R.id.tv_content);
        mPositive = root.findViewById(R.id.tv_positive);
        mLlPositive = root.findViewById(R.id.ll_positive);
        mIcClose.setOnClickListener(this);
        mLlPositive.setOnClickListener(this);

        // The root view takes the full screen width and wraps its content in height.
        root.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowLp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6f);
        }
        // The window covers the whole screen with a 0.6 dim, and the card inside is narrower.
        windowLp.width = AppConstants.screenWidth;
        windowLp.height = AppConstants.screenHeight;
        LinearLayout.LayoutParams dialogLp = (LinearLayout.LayoutParams) mRlDialog.getLayoutParams();
        // The card is four fifths of the screen width, computed in int: 1080 px gives 1080 * 4 / 5
        // = 864 px.
        dialogLp.width = AppConstants.screenWidth * 4 / 5;
        mRlDialog.setLayoutParams(dialogLp);
        window.setAttributes(windowLp);
        setCanceledOnTouchOutside(true);
        setContentView(root);
    }

    @SuppressLint("SetTextI18n")
    public void bindData(TreasureBoxResultBean.TreasureBoxData treasureBoxData) {
        try {
            this.treasureBoxData = treasureBoxData;
            // An empty toast falls back to a string resource and keeps the text size from the
            // layout.
            if (TextUtils.isEmpty(treasureBoxData.open_box_toast)) {
                mTitle.setText(mActivity.getResources().getString(R.string.time_award));
            } else {
                // Long titles get a smaller font: "恭喜发财啊" has 5 characters, so it is drawn at 20
                // dip, while 4 characters or fewer are drawn at 30 dip.
                if (treasureBoxData.open_box_toast.length() > 4) {
                    mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                } else {
                    mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                }
                mTitle.setText(treasureBoxData.open_box_toast);
            }
            mTvCoins.setText(treasureBoxData.reward_coin + "");

            if (!TextUtils.isEmpty(treasureBoxData.red_packet.content)) {
                mContent.setText(treasureBoxData.red_packet.content);
            }
            if (!TextUtils.isEmpty(treasureBoxData.red_packet.btn_txt)) {
                mPositive.setText(treasureBoxData.red_packet.btn_txt);
            }
            EventReporter.report("view", -1024L, 28, 0, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(mActivity)) {
            return;
        }
        super.show();
        isShowing = true;
    }

    @Override
    public void onClick(View view) {
        if (view == mIcClose) {
            dismiss();
        } else if (view == mLlPositive) {
            // Logged in, the button opens a chat with the red packet's related account; otherwise
            // it only shows a toast.
            if (NimLoginManager.isLoggedIn()) {
                FriendsRelationRespBean bean = new FriendsRelationRespBean();
                bean.data.friend_id = treasureBoxData.red_packet.relate_nid;
                bean.data.friend_uid = String.valueOf(treasureBoxData.red_packet.relate_uid);
                bean.data.friend_name = treasureBoxData.red_packet.relate_nick;
                SingleChatActivity.openChatActivity(mActivity, bean);
            } else {
                CommonUtils.showToastCompat(mActivity, "网络连接失败，请从“聊一聊”入口重新进入");
            }
            // The click is reported and the dialog closed in both branches.
            EventReporter.report("click", -1024L, 28, 0, "", "");
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        if (!CommonUtils.isContextAlive(context)) {
            return;
        }
        if (isShowing()) {
            super.dismiss();
        } else {
            return;
        }
        isShowing = false;
        EventBus.getDefault().post(new IntValueEvent(treasureBoxData.reward_coin));
    }
}
