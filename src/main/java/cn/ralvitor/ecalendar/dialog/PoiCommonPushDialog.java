/*
 * Shows a full-width top banner for a squad push, closing itself after a short countdown. It shows
 * an avatar, title, name and a message, optionally prefixed by the distance to the pushed
 * location. The constructor builds the views, the window, and one CountDownTimer that every
 * showCommonPush call reuses. showCommonPush shows the dialog, fills it, restarts the timer, and
 * reports a view event whose type comes from push_type and type; for push_type 1 it also records
 * the show time in AppPreferences. Any click ends in cancelAndDismiss, and a click on the body
 * first opens the squad chat.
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

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiCommonPushBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import org.json.JSONObject;

/**
 * 小队推送弹窗，倒计时结束后自动关闭
 */
public class PoiCommonPushDialog extends BaseDialog implements View.OnClickListener {
    private RelativeLayout rootView;
    private RelativeLayout dialogLayout;
    private ImageView closeButton;
    private ETNetworkImageView avatarView;
    private TextView titleText, nameText, contentText;
    private CountDownTimer countDownTimer;
    /**
     * Read only when the timer is built in the constructor, so changing it later does not change
     * the countdown.
     */
    private int remainingSeconds = 5;
    private PoiCommonPushBean pushBean;

    public PoiCommonPushDialog(Activity owner) {
        super(owner, R.style.no_background_dialog);
        rootView = (RelativeLayout) LayoutInflater.from(owner).inflate(R.layout.dialog_common_push, null);
        dialogLayout = rootView.findViewById(R.id.rl_dialog);
        closeButton = rootView.findViewById(R.id.iv_cancel);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        titleText = rootView.findViewById(R.id.tv_title);
        nameText = rootView.findViewById(R.id.tv_name);
        contentText = rootView.findViewById(R.id.tv_content);
        avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarView.setBorder(owner.getResources().getColor(R.color.color_cfcfcf), CommonUtils.dpToPx(owner, 0.5f));
        closeButton.setOnClickListener(this);
        dialogLayout.setOnClickListener(this);
        // Runs 6000 ms for the 5 seconds. Ticks do nothing because no count is displayed, and
        // finishing closes the banner.
        countDownTimer = new CountDownTimer((remainingSeconds + 1) * 1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                cancelAndDismiss();
            }
        };

        setCanceledOnTouchOutside(false);
        setContentView(rootView);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.dialogWindowTopAnim);
        lp.width = AppConstants.screenWidth;
        dialogWindow.setGravity(Gravity.TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialogWindow.setDimAmount(0.0f);
        }
        dialogWindow.setAttributes(lp);

    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * 常规推送显示接口
     */
    public void showCommonPush(PoiCommonPushBean poiCommonPushBean) {
        if (poiCommonPushBean == null) {
            return;
        }
        try {
            // The dialog appears before its views are filled; an exception while filling them
            // dismisses it again.
            show();
            this.pushBean = poiCommonPushBean;
            // An empty name keeps whatever text the name view already holds, either from the
            // layout or from an earlier call.
            if (!TextUtils.isEmpty(poiCommonPushBean.name)) {
                nameText.setText(poiCommonPushBean.name);
            }
            titleText.setText(poiCommonPushBean.source);
            String distance = null;
            try {
                // lat and lon are parsed to doubles. A NumberFormatException leaves distance null,
                // so the message is shown without a prefix.
                distance = CommonUtils.distanceFromCurrent(Double.valueOf(poiCommonPushBean.lat), Double.valueOf(poiCommonPushBean.lon), 2000.0f);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // With a distance string d, the text reads "[距你d]" followed by desc. A null or empty
            // distance shows desc alone.
            if (TextUtils.isEmpty(distance)) {
                contentText.setText(poiCommonPushBean.desc);
            } else {
                contentText.setText("[距你" + distance + "]" + poiCommonPushBean.desc);
            }
            avatarView.loadImage(poiCommonPushBean.avatar, R.drawable.person_default);
            // Cancelling before starting restarts the full 6000 ms countdown when a new push
            // arrives while the banner is still up.
            countDownTimer.cancel();
            countDownTimer.start();
            JSONObject params = new JSONObject();
            // push_type 1 maps to type "3". push_type 2 maps to "5" when type is 1, and to "4"
            // otherwise. Any other push_type reports an empty object "{}". onClick repeats the
            // same mapping.
            if (poiCommonPushBean.push_type == 1) {
                params.put("type", "3");
                // Only push_type 1 records the show time. PoiAidOpenPushDialog writes the same
                // preference.
                AppPreferences.getInstance(context).setShowPoiCommonPushDialogTimes(System.currentTimeMillis());
            } else if (poiCommonPushBean.push_type == 2) {
                if (poiCommonPushBean.type == 1) {
                    params.put("type", "5");
                } else {
                    params.put("type", "4");
                }
            }
            EventReporter.report("view", -5L, 36, 0, "", params.toString());
        } catch (Exception e) {
            cancelAndDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon does nothing inside the switch; the shared call after the switch
            // closes the banner.
            case R.id.iv_cancel:
                break;

            case R.id.rl_dialog:
                try {
                    if (CommonUtils.isContextAlive(context) && pushBean != null) {
                        JSONObject params = new JSONObject();
                        if (pushBean.push_type == 1) {
                            params.put("type", "3");
                        } else if (pushBean.push_type == 2) {
                            if (pushBean.type == 1) {
                                params.put("type", "5");
                            } else {
                                params.put("type", "4");
                            }
                        }
                        EventReporter.report("click", -5L, 36, 0, "", params.toString());
                        RecentContactsResultBean.RecentContactsBean recentContactsBean = new RecentContactsResultBean.RecentContactsBean();
                        recentContactsBean.group_id = pushBean.groupId;
                        recentContactsBean.im_group_id = pushBean.imGroupId;
                        MultiChatActivity.start(context, recentContactsBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Every click stops the timer and dismisses, including a click on an unlisted view or one
        // after a failed chat launch.
        cancelAndDismiss();
    }

    private void cancelAndDismiss() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismiss();
    }
}
