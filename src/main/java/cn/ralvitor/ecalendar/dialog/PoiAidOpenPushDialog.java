/*
 * Shows a full-width banner at the top of the screen that invites the user to open a squad red
 * packet. The banner shows up to three circular member avatars and a countdown on its send button.
 * The constructor inflates and styles the views and the window once. After that, showPoiAid must
 * be called with a bean: it stores the bean, shows the dialog, reports a view event, records the
 * show time in AppPreferences and starts a CountDownTimer. The banner closes through
 * cancelAndDismiss, either when the timer finishes or after a send click, which first opens the
 * squad chat for the stored bean.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidOpenPushBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class PoiAidOpenPushDialog extends BaseDialog implements View.OnClickListener {
    private RelativeLayout rootView;
    private LinearLayout dialogLayout;
    private TextView contentText, sendButton;
    private ETNetworkImageView[] avatarViews;
    /**
     * Seconds shown by the countdown. A positive bean time replaces it, and the new value stays
     * for later show calls, so a bean with time 0 reuses the previous value rather than 10.
     */
    private int remainingSeconds = 10;
    private CountDownTimer countDownTimer;
    private PoiAidOpenPushBean pushBean;

    public PoiAidOpenPushDialog(Activity owner) {
        super(owner, R.style.no_background_dialog);
        rootView = (RelativeLayout) LayoutInflater.from(owner).inflate(R.layout.dialog_poi_aid_open_push, null);
        dialogLayout = rootView.findViewById(R.id.rl_dialog);
        contentText = rootView.findViewById(R.id.tv_content);
        sendButton = rootView.findViewById(R.id.tv_send);
        avatarViews = new ETNetworkImageView[3];
        avatarViews[0] = rootView.findViewById(R.id.iv_user_avatar1);
        avatarViews[1] = rootView.findViewById(R.id.iv_user_avatar2);
        avatarViews[2] = rootView.findViewById(R.id.iv_user_avatar3);
        avatarViews[0].setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarViews[0].setBorder(Color.WHITE, CommonUtils.dpToPx(ApplicationManager.appContext, 1.0f));
        avatarViews[1].setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarViews[1].setBorder(Color.WHITE, CommonUtils.dpToPx(ApplicationManager.appContext, 1.0f));
        avatarViews[2].setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarViews[2].setBorder(Color.WHITE, CommonUtils.dpToPx(ApplicationManager.appContext, 1.0f));
        sendButton.setOnClickListener(this);

        // Pushes the dialog body down by the title bar height, so the banner sits below the title
        // bar instead of covering it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
        params.topMargin = CommonUtils.getAppResources().getDimensionPixelSize(R.dimen.titlebar_height);
        dialogLayout.setLayoutParams(params);

        // The back key and outside touches cannot close the banner, so only the timer or a click
        // removes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);

        // The window spans the screen width, is anchored to the top and has no dimming, so the
        // page behind stays fully visible.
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
     * 小队助力开红包显示自定义内容
     */
    public void showPoiAid(PoiAidOpenPushBean pushBean) {
        if (pushBean == null) {
            return;
        }
        try {
            this.pushBean = pushBean;
            show();

            EventReporter.report("view", -631L, 36, 0, "", "");
            // PoiCommonPushDialog writes the same preference for push_type 1, so both dialogs
            // share one last-shown timestamp.
            AppPreferences.getInstance(context).setShowPoiCommonPushDialogTimes(System.currentTimeMillis());
            contentText.setText(pushBean.desc);
            if (pushBean.avatars != null && avatarViews != null) {
                // Caps the avatar count at the three views. Five URLs load into all three views;
                // two URLs fill only the first two, and the third stays as the layout defines it.
                int loadCount = pushBean.avatars.length <= 3 ? pushBean.avatars.length : 3;
                if (avatarViews.length < loadCount) {
                    return;
                }
                for (int i = 0, size = loadCount; i < size; i++) {
                    ETNetworkImageView avatarView = avatarViews[i];
                    if (avatarView != null) {
                        avatarView.loadImage(pushBean.avatars[i], R.drawable.person_default);
                        avatarView.setVisibility(View.VISIBLE);
                    }
                }
            }

            sendButton.setText(context.getString(R.string.open_aid_red_packet_btn, remainingSeconds));
            if (pushBean.time > 0) {
                remainingSeconds = pushBean.time;
            }
            // One extra second is added because each tick shows millisUntilFinished / 1000 with
            // integer division. With 10 seconds the timer runs 11000 ms, so a tick shortly after
            // start at about 10990 ms still shows 10 instead of 9.
            countDownTimer = new CountDownTimer((remainingSeconds + 1) * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    sendButton.setText(context.getString(R.string.send_red_packet_time, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    cancelAndDismiss(true);
                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            // Any exception while filling the views or starting the timer closes the dialog that
            // show() has already put on screen.
            cancelAndDismiss(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                cancelAndDismiss(true);
                break;

            case R.id.tv_send:
                try {
                    // A dead context or a missing bean skips the chat launch, but the dismissal at
                    // the end of this case still runs.
                    if (CommonUtils.isContextAlive(context) && pushBean != null) {
                        EventReporter.report("click", -631L, 36, 0, "", "");
                        RecentContactsResultBean.RecentContactsBean recentContactsBean = new RecentContactsResultBean.RecentContactsBean();
                        recentContactsBean.im_group_id = pushBean.imGroupId;
                        recentContactsBean.group_id = pushBean.groupId;
                        Activity topAct = ApplicationManager.getInstance().getTopActivity();
                        // A null top activity leaves the switch here, so no chat opens and the
                        // dismissal below is skipped. The banner then closes when the timer
                        // finishes.
                        if (topAct == null) {
                            break;
                        }
                        // From the life details screen the chat opens through startPoiWithReturn
                        // with source 1; from any other screen it opens through startPoi with
                        // false.
                        if (topAct instanceof LifeDetailsActivity) {
                            MultiChatActivity.startPoiWithReturn(context, recentContactsBean, 1);
                        } else {
                            MultiChatActivity.startPoi(context, false, recentContactsBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops the timer and dismisses, whether the launch ran, was skipped, or threw.
                cancelAndDismiss(false);
                break;
        }
    }

    /**
     * Cancelling first stops the timer from calling onFinish and dismissing again later.
     */
    private void cancelAndDismiss(boolean isCancel) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        dismiss();
    }
}
