/*
 * Shows a chat-room mention push as a full-width banner at the top of the screen, filled from a
 * ChatRoomAtPushBean, and closes it automatically after a countdown. The constructor inflates the
 * layout, wires both click targets and sets the window's width, gravity and dim once. showAtPush
 * then stores the bean, shows the window, fills the views, restarts the timer and reports a view
 * event. Tapping the body reports a click and opens LifeDetailsActivity for the stored post. Every
 * click, the timer's finish and any exception in showAtPush end in dismissAtPush, which also
 * clears MainActivity.pendingAtPush.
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

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.bean.gson.group.ChatRoomAtPushBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AtPushDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The timer below is built from this value only once, in the constructor, and runs for (5 + 1)
     * * 1000 = 6000 ms with the default.
     */
    private int countdownSeconds = 5;

    private RelativeLayout rootView;
    private LinearLayout dialogLayout;
    private ImageView closeIcon;
    private ETNetworkImageView avatarView;
    private TextView titleView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;

    /**
     * Created once; showAtPush cancels and restarts it, so a new push gets the full six seconds
     * again.
     */
    private CountDownTimer dismissTimer;
    /**
     * The bean last passed to showAtPush; onClick reads its itemId and postId, and it is not
     * cleared on dismiss.
     */
    private ChatRoomAtPushBean pushBean;

    public AtPushDialog(Activity context) {
        super(context, R.style.no_background_dialog);
        // Inflated without a parent, so the banner's width comes from the window attributes set at
        // the end of the constructor.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.dialog_chatroom_at_push, null);
        dialogLayout = rootView.findViewById(R.id.rl_dialog);
        closeIcon = rootView.findViewById(R.id.iv_cancel);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        titleView = rootView.findViewById(R.id.tv_title);
        nameView = rootView.findViewById(R.id.tv_name);
        timeView = rootView.findViewById(R.id.tv_time);
        contentView = rootView.findViewById(R.id.tv_content);
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarView.setBorder(context.getResources().getColor(R.color.color_cfcfcf), CommonUtils.dpToPx(context, 0.5f));

        closeIcon.setOnClickListener(this);
        dialogLayout.setOnClickListener(this);
        // onTick is empty; only onFinish acts, closing the banner when the countdown ends.
        dismissTimer = new CountDownTimer((countdownSeconds + 1) * 1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                dismissAtPush();
            }
        };
        setCanceledOnTouchOutside(false);

        setContentView(rootView);
        Window window = getWindow();
        // The width change made on these attributes takes effect through setAttributes at the end
        // of the constructor.
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setWindowAnimations(R.style.dialogWindowTopAnim);
        wl.width = AppConstants.screenWidth;
        window.setGravity(Gravity.TOP);
        // With a dim amount of 0, the screen behind the banner is not darkened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.0f);
        }
        window.setAttributes(wl);
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * A null bean returns without showing anything or touching the timer.
     */
    public void showAtPush(ChatRoomAtPushBean bean) {
        if (bean == null) {
            return;
        }
        try {
            pushBean = bean;
            // show() runs before the views are filled. Any exception from filling, formatting the
            // time or reporting is caught and dismisses the banner.
            show();
            // An empty name leaves whatever nameView already shows, which may be the previous
            // push's name.
            if (!TextUtils.isEmpty(bean.name))
                nameView.setText(bean.name);
            titleView.setText(bean.title);
            contentView.setText(bean.content);
            timeView.setText(CommonUtils.formatRelativeTimeYear(bean.time, true));
            avatarView.loadImage(bean.avatar, R.drawable.person_default);
            dismissTimer.cancel();
            dismissTimer.start();

            // Event description is {"type":"0"}; a JSONException here falls into the outer catch
            // and dismisses the banner.
            JSONObject desc = new JSONObject();
            desc.put("type", "0");
            EventReporter.report("view", -5L, 36, 0, "", desc.toString());
        } catch (Exception ex) {
            dismissAtPush();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon has no branch of its own; it reaches the shared dismissAtPush call below.
        if (id == R.id.iv_cancel) {

        } else if (id == R.id.rl_dialog) {
            // Navigates only if the context is still alive and a bean has been shown; otherwise
            // the tap just closes the banner.
            if (CommonUtils.isContextAlive(context) && pushBean != null) {
                try {
                    JSONObject desc = new JSONObject();
                    desc.put("type", "0");
                    EventReporter.report("click", -5L, 36, 0, "", desc.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(context, LifeDetailsActivity.class);
                intent.putExtra("ad_item_id", pushBean.itemId);
                // postId is turned into a String by concatenation; "position" 1 and "origin" 5 are
                // fixed values.
                intent.putExtra("tid", "" + pushBean.postId);
                intent.putExtra("position", 1);
                intent.putExtra("origin", 5);
                context.startActivity(intent);
            }
        }
        dismissAtPush();
    }

    /**
     * Cancelling the timer first keeps onFinish from calling dismiss again after a manual close.
     * Every path also resets the static MainActivity.pendingAtPush.
     */
    private void dismissAtPush() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
        MainActivity.pendingAtPush = null;
        dismiss();
    }

}
