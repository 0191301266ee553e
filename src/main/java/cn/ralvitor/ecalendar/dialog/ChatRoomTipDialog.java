/*
 * Shows a chat-room tip push as a full-width banner at the top of the screen, filled from a
 * ChatRoomTipPushBean, and closes it automatically after a countdown. The constructor inflates the
 * layout, wires the close icon and the body and sets the window's width, gravity and dim once.
 * showTipPush stores the item, shows the window, builds a two-part coloured title, fills the other
 * views, restarts the timer and reports a view event. Tapping the body opens LifeDetailsActivity
 * for the stored post. Every click, the timer's finish and any exception in showTipPush end in
 * dismissTipPush.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Intent;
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

import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomTipPushBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class ChatRoomTipDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Read once when the timer is built: (5 + 1) * 1000 = 6000 ms with the default.
     */
    private int countdownSeconds = 5;

    private RelativeLayout rootView;
    private LinearLayout dialogLayout;
    private ImageView closeIcon;
    private ETNetworkImageView avatarView;
    private TextView titleView;
    private TextView nameView;
    private TextView timeView;

    private CountDownTimer dismissTimer;
    /**
     * The item last passed to showTipPush; onClick reads itemId and postId from it, and it stays
     * set after dismiss.
     */
    private ChatRoomTipPushBean tipPushBean;

    public ChatRoomTipDialog(Activity context) {
        super(context, R.style.no_background_dialog);
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_chatroom_tip_push, null);
        dialogLayout = rootView.findViewById(R.id.rl_dialog);
        closeIcon = rootView.findViewById(R.id.iv_cancel);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        titleView = rootView.findViewById(R.id.tv_title);
        nameView = rootView.findViewById(R.id.tv_name);
        timeView = rootView.findViewById(R.id.tv_time);
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarView.setBorder(context.getResources().getColor(R.color.color_cfcfcf), CommonUtils.dpToPx(context, 0.5f));

        closeIcon.setOnClickListener(this);
        dialogLayout.setOnClickListener(this);
        // onTick is empty; onFinish closes the banner when the countdown ends.
        dismissTimer = new CountDownTimer((countdownSeconds + 1) * 1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                dismissTipPush();
            }
        };
        // Touches outside the banner do not close it.
        setCanceledOnTouchOutside(false);

        setContentView(rootView);
        Window window = getWindow();
        // The width set on these attributes takes effect when setAttributes is called at the end.
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setWindowAnimations(R.style.dialogWindowTopAnim);
        wl.width = AppConstants.screenWidth;
        window.setGravity(Gravity.TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.0f);
        }
        window.setAttributes(wl);
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * A null item returns without showing or touching the timer. Any exception after show() is
     * caught and dismisses the banner.
     */
    public void showTipPush(ChatRoomTipPushBean item) {
        if (item == null) {
            return;
        }
        try {
            tipPushBean = item;
            show();
            // An empty nick leaves nameView with its previous text.
            if (!TextUtils.isEmpty(item.nick)) {
                nameView.setText(item.nick);
            }
            // The title is item.title followed by item.tipVal. Colour color_ffbd49 is set on the
            // builder after tipVal is appended.
            SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder();
            builder.append(item.title);
            builder.append(item.tipVal);
            builder.applyStyle();
            builder.setForegroundColor(getContext().getResources().getColor(R.color.color_ffbd49));
            titleView.setText(builder.create());
            timeView.setText(CommonUtils.formatRelativeTimeYear(item.time, true));
            avatarView.loadImage(item.avatar, R.drawable.person_default);
            // Cancel then start gives a new tip the full six seconds, even if an earlier countdown
            // was still running.
            dismissTimer.cancel();
            dismissTimer.start();
            EventReporter.report("view", -501L, 36, 0, "", "");
        } catch (Exception ex) {
            dismissTipPush();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon has no action of its own; it falls through to dismissTipPush.
        if (id == R.id.iv_cancel) {

        } else if (id == R.id.rl_dialog) {
            // The click is reported and navigation happens only when the context is alive and an
            // item has been shown.
            if (CommonUtils.isContextAlive(context) && tipPushBean != null) {
                EventReporter.report("click", -501L, 36, 0, "", "");
                Intent intent = new Intent(context, LifeDetailsActivity.class);
                intent.putExtra("ad_item_id", tipPushBean.itemId);
                intent.putExtra("tid", "" + tipPushBean.postId);
                intent.putExtra("position", 1);
                // Unlike AtPushDialog, no "origin" extra is added.
                context.startActivity(intent);
            }
        }
        dismissTipPush();
    }

    /**
     * Stops the timer so onFinish cannot dismiss a second time. Unlike AtPushDialog, it does not
     * touch MainActivity.pendingAtPush.
     */
    private void dismissTipPush() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
        dismiss();
    }

}
