/*
 * Shows a full-width banner just above an anchor, in one of two modes: a reminder about a red
 * packet that another member has not yet sent, or a prompt to send the user's own red packets,
 * with a remaining count. showRemind and showPacket set the mode, texts and icon, report a view
 * event and call showAt. showAt positions the banner, starts an optional hand animation and
 * schedules an automatic dismiss after six seconds. Tapping the main button calls the listener
 * according to the mode. Every dismissal cancels the pending task and stops the animation, and
 * decreasePacketCount updates the shown count while the banner is open.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

import java.util.List;
import java.util.Random;

public class RedPacketRemindWindow extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private View contentView;
    private int contentHeight;
    private TextView remindText, contentText;
    private RedPacketRemindListener listener;
    private ObjectAnimator handAnimator;
    private ImageView leftIcon, closeIcon, handIcon;
    private static final int MODE_PACKET = 1;
    private static final int MODE_REMIND = 2;
    /**
     * MODE_PACKET or MODE_REMIND once shown. Before the first show it is 0, and the main button
     * then triggers no action.
     */
    private int mode = 0;
    private String uid;
    private String nickname;
    /**
     * Remaining packets, shown as xN in packet mode; reset to 0 in remind mode.
     */
    private int packetCount = 0;

    public interface RedPacketRemindListener {
        void onSendRemind(String uid, String nickname,String phrase);
        void onSendPacket();
    }

    public RedPacketRemindWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_remind_red_packet, null);
        remindText = contentView.findViewById(R.id.tv_remind);
        contentText = contentView.findViewById(R.id.tv_content);
        leftIcon = contentView.findViewById(R.id.iv_left);
        closeIcon = contentView.findViewById(R.id.iv_close);
        handIcon = contentView.findViewById(R.id.iv_hand);

        closeIcon.setOnClickListener(this);
        remindText.setOnClickListener(this);

        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        contentHeight = CommonUtils.dipToPx(activity, 95f);
        setHeight(contentHeight);
        setContentView(contentView);

        // Every dismissal, whether by tap, outside touch or the timer, cancels the pending
        // auto-dismiss and ends the infinite hand animation so that it does not keep running on a
        // hidden view.
        setOnDismissListener(() -> {
            ApplicationManager.mainHandler.removeCallbacks(dismissTask);
            if (handAnimator != null) {
                handAnimator.end();
            }
        });
    }

    /**
     * Posted by showAt to close the banner after 6000 ms; it skips the dismiss if the activity is
     * no longer alive.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (CommonUtils.isActivityAlive(activity)) {
                dismiss();
            }
        }
    };

    public void showRemind(View anchor, String uid, String nickname) {
        if (!CommonUtils.isActivityAlive(activity)) {
            return;
        }
        // Remind mode keeps uid and nickname for onSendRemind and clears any count left from an
        // earlier packet banner.
        packetCount = 0;
        this.uid = uid;
        this.nickname = nickname;
        mode = MODE_REMIND;
        remindText.setText("提醒他");
        contentText.setText("@" + nickname + " 还没将分红红包发到小队里，红包即将过期");
        leftIcon.setImageResource(R.drawable.chat_icon_tixing);

        EventReporter.report("view", -6012L, 35, 0, "", "");

        showAt(anchor);
    }

    public void showPacket(View anchor, int packetCount) {
        if (!CommonUtils.isActivityAlive(activity)) {
            return;
        }
        this.packetCount = packetCount;
        mode = MODE_PACKET;
        String red = "发红包";
        // The label is two spans, the first in white and the count in a second color; for example,
        // packetCount 3 gives the count text "x3".
        String count = "x" + packetCount;
        SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder();
        builder.append(red);
        builder.setForegroundColor(activity.getResources().getColor(R.color.white));
        builder.append(count);
        builder.setForegroundColor(activity.getResources().getColor(R.color.color_fbf355));
        remindText.setText(builder.create());
        contentText.setText("可以发送分红红包到小队里，大家一起领红包");
        leftIcon.setImageResource(R.drawable.chat_img_hongbao);

        EventReporter.report("view", -6007L, 35, 0, "", "");

        showAt(anchor);
    }

    private void showAt(View anchor) {
        if (anchor == null) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The banner height is fixed at 95dp, so this top y puts the banner's bottom edge on the
        // anchor's top edge. x is 0 because the width is match-parent.
        int offsetY = location[1] - contentHeight;

        // keep the hand icon centered over the remind button
        remindText.measure(0, 0);
        int remindWidth = remindText.getMeasuredWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) handIcon.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The right margin is half the button width plus 10dp: a 120px button, with 10dp
        // converting to 30px, gives 90px.
        params.rightMargin = remindWidth / 2 + CommonUtils.dipToPx(activity, 10f);
        handIcon.setLayoutParams(params);

        // A failed show is only logged; the animation and the timer below still start.
        try {
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, offsetY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateHandAnimation();
        // Each show posts a fresh timer, and the dismiss listener removes it.
        ApplicationManager.mainHandler.postDelayed(dismissTask, 6000);
    }

    private void updateHandAnimation() {
        // Ending any earlier animator first keeps repeated shows from stacking infinite
        // animations.
        if (handAnimator != null) {
            handAnimator.end();
        }
        // The hand is shown only in remind mode, and only until a first reminder has been sent,
        // because onClick increments the aid remind count on each send.
        if (AppPreferences.getInstance(activity).getAidRemindCount() < 1 && mode == MODE_REMIND) {
            handIcon.setVisibility(View.VISIBLE);
            float startY = handIcon.getTranslationY();
            float endY = startY + CommonUtils.dipToPx(activity, 20f);
            // Moves the hand down 20dp and back over 500 ms, repeating until the animator is
            // ended.
            handAnimator = ObjectAnimator.ofFloat(handIcon, "TranslationY", startY, endY, startY);
            handAnimator.setRepeatCount(ValueAnimator.INFINITE);
            handAnimator.setDuration(500);
            handAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            handAnimator.start();
        } else {
            handIcon.setVisibility(View.GONE);
        }
    }

    public void setListener(RedPacketRemindListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close: {
                // Closing a remind banner is counted in preferences; closing a packet banner is
                // not.
                if (mode == MODE_REMIND) {
                    AppPreferences.getInstance(activity).incrementCloseRemindCount();
                }
                dismiss();
                break;
            }
            case R.id.tv_remind: {
                // Cancels the timer so the banner stays open while the action runs. With no
                // listener set, the tap does nothing more.
                ApplicationManager.mainHandler.removeCallbacks(dismissTask);
                if (listener != null) {
                    if (mode == MODE_PACKET) {
                        EventReporter.report("click", -6008L, 35, 0, "", "");
                        listener.onSendPacket();
                        // With more than one packet left the banner stays open for the next send,
                        // and decreasePacketCount then lowers the shown count.
                        if (packetCount <= 1) {
                            dismiss();
                        }
                    }
                    if (mode == MODE_REMIND) {
                        EventReporter.report("click", -6006L, 35, 0, "", "");
                        final String phrase;
                        List<String> cacheList = AppPreferences.getInstance(activity).getInitInfoData().aid_remind;
                        // A suggested phrase is chosen only for the user's first reminder and only
                        // when the init data has phrases; later reminders send an empty phrase.
                        if (cacheList == null || cacheList.isEmpty() || AppPreferences.getInstance(activity).getAidRemindCount() >= 1) {
                            phrase = "";
                        } else {
                            // Lists longer than one get a random index in [0, size), and a single
                            // phrase gets index 0; for example, three phrases give 0, 1 or 2.
                            int index = cacheList.size() > 1 ? new Random().nextInt(cacheList.size()) : 0;
                            if (index >= cacheList.size()) {
                                index = 0;
                            }
                            phrase = cacheList.get(index);
                        }

                        // Counted before the listener is notified, so the next reminder gets an
                        // empty phrase and no hand animation.
                        AppPreferences.getInstance(activity).incrementAidRemindCount();
                        listener.onSendRemind(uid, nickname, phrase);
                        dismiss();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does nothing unless the banner is showing. Otherwise it lowers the count by one and rebuilds
     * the two-color label, so x3 becomes x2.
     */
    public void decreasePacketCount() {
        if (!isShowing() || remindText == null) {
            return;
        }
        packetCount--;
        String red = "发红包";
        String count = "x" + packetCount;
        SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder();
        builder.append(red);
        builder.setForegroundColor(activity.getResources().getColor(R.color.white));
        builder.append(count);
        builder.setForegroundColor(activity.getResources().getColor(R.color.color_fbf355));
        remindText.setText(builder.create());
    }
}
