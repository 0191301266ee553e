/*
 * Shows a top-anchored, undimmed banner dialog about a friend added by scanning, and closes it
 * automatically after a short delay. The constructor builds the views, makes the avatar circular
 * with a thin border, and creates a CountDownTimer whose finish calls closeDialog. bindData stores
 * the bean, shows the dialog, fills the name, description and avatar, restarts the timer and
 * reports a view event. Tapping the banner body opens a single chat with the pushed user. Every
 * click ends in closeDialog, which cancels the timer before dismissing.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.group.ScanAddFriendPushBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class ScanAddFriendPushDialog extends BaseDialog implements View.OnClickListener {
    private RelativeLayout root;
    private LinearLayout dialogLayout;
    private ImageView cancelView;
    private ETNetworkImageView avatarView;
    private TextView nameView;
    private TextView titleView;
    /**
     * Only its finish matters: the tick callback is empty.
     */
    private CountDownTimer countDownTimer;
    private int countdownSeconds = 5;
    private ScanAddFriendPushBean pushBean;


    public ScanAddFriendPushDialog(Activity acitvity) {
        super(acitvity, R.style.no_background_dialog);
        root = (RelativeLayout) LayoutInflater.from(acitvity).inflate(R.layout.dialog_scan_add_friend_push, null);
        dialogLayout = root.findViewById(R.id.rl_dialog);
        cancelView = root.findViewById(R.id.iv_cancel);
        avatarView = root.findViewById(R.id.iv_avatar);
        nameView = root.findViewById(R.id.tv_name);
        titleView = root.findViewById(R.id.tv_title);
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarView.setBorder(acitvity.getResources().getColor(R.color.color_cfcfcf), CommonUtils.dpToPx(acitvity, 0.5f));
        cancelView.setOnClickListener(this);
        dialogLayout.setOnClickListener(this);
        // One extra second is added, so with countdownSeconds = 5 the timer runs (5 + 1) * 1000 =
        // 6000 ms before closing.
        countDownTimer = new CountDownTimer((countdownSeconds + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                closeDialog();
            }
        };

        // Touches outside do not close the banner; it closes through the timer or a click.
        setCanceledOnTouchOutside(false);
        setContentView(root);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.dialogWindowTopAnim); // 添加动画
        lp.width = AppConstants.screenWidth;
        dialogWindow.setGravity(Gravity.TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Zero dim keeps the screen behind the banner fully visible.
            dialogWindow.setDimAmount(0f);
        }
        dialogWindow.setAttributes(lp);
    }

    public RelativeLayout getRoot() {
        return root;
    }

    /**
     * A null bean returns without showing anything. An empty nickname or description keeps the
     * layout's existing text. Any exception while binding closes the dialog, so a half-filled
     * banner does not stay open.
     */
    public void bindData(ScanAddFriendPushBean bean) {
        if (bean == null) return;
        try {
            pushBean = bean;
            show();
            if (!TextUtils.isEmpty(bean.nickName)) {
                nameView.setText(bean.nickName);
            }
            if (!TextUtils.isEmpty(bean.desc)) {
                titleView.setText(bean.desc);
            }
            avatarView.loadImage(bean.avatar, R.drawable.person_default);

            // Cancelling before starting means a rebind while the banner is visible restarts the
            // full six-second window instead of keeping the old deadline.
            countDownTimer.cancel();
            countDownTimer.start();

            EventReporter.report("view", -11116L, 35, 0, "", "");
        } catch (Exception e) {
            closeDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel case does nothing itself and relies on the closeDialog call after the switch.
        switch (v.getId()) {
            case R.id.iv_cancel:
                break;
            case R.id.rl_dialog:
                // Opening the chat requires a live Activity context and a bound bean; otherwise
                // the click only closes the banner.
                if (CommonUtils.isContextAlive(context) && (context instanceof Activity) && pushBean != null) {
                    EventReporter.report("click", -11116L, 35, 0, "", "");
                    // Builds a relation response from the push fields so the chat screen can open
                    // a conversation with that user.
                    FriendsRelationRespBean respBean = new FriendsRelationRespBean();
                    respBean.data.friend_id = pushBean.nimAccountId;
                    respBean.data.friend_uid = pushBean.uid;
                    respBean.data.friend_name = pushBean.nickName;
                    respBean.data.friend_volunteer = true;
                    SingleChatActivity.openChatActivity((Activity) context, respBean);
                }
                break;
        }
        // Any click closes the banner, including a tap that opened the chat.
        closeDialog();
    }

    /**
     * The timer is cancelled before dismissing so it cannot call closeDialog again on a banner
     * that is already closed.
     */
    private void closeDialog() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismiss();
    }
}
