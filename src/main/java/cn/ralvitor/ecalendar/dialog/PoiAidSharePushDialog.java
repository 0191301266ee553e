/*
 * Shows a full-width top banner that prompts the user to share a squad red packet, with a
 * countdown on its send button. showSharePush stores the bean, shows the dialog, fills the text,
 * starts a CountDownTimer, and reports a view event carrying the bean's source. When the timer
 * runs out, cancelAndDismiss(true) shows a time-out toast and closes the banner. A send click
 * reports a click, fires the share request and closes the banner at once, with no toast. The
 * request's success callback opens the squad chat after the banner is already gone.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidSharePushBean;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class PoiAidSharePushDialog extends BaseDialog implements View.OnClickListener {
    private RelativeLayout rootView;
    private RelativeLayout dialogLayout;
    private ImageView cancelButton;
    private TextView contentText, sendButton;
    /**
     * Countdown length in seconds. A positive bean time replaces it, and the new value stays for
     * later shows.
     */
    private int remainingSeconds = 10;
    private CountDownTimer countDownTimer;
    private PoiAidSharePushBean pushBean;

    public PoiAidSharePushDialog(Activity owner) {
        super(owner, R.style.no_background_dialog);
        rootView = (RelativeLayout) LayoutInflater.from(owner).inflate(R.layout.dialog_poi_aid_share_push, null);
        dialogLayout = rootView.findViewById(R.id.rl_dialog);
        cancelButton = rootView.findViewById(R.id.iv_cancel);
        contentText = rootView.findViewById(R.id.tv_content);
        sendButton = rootView.findViewById(R.id.tv_send);
        // The cancel icon is hidden, so the banner normally ends through the timer or the send
        // button.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // The back key and outside touches cannot close the banner.
        setCancelable(false);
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
     * 小队助力分享红包显示自定义内容
     */
    public void showSharePush(PoiAidSharePushBean poiAidSharePushBean) {
        if (poiAidSharePushBean == null) {
            return;
        }
        try {
            pushBean = poiAidSharePushBean;
            show();
            contentText.setText(poiAidSharePushBean.desc);

            if (poiAidSharePushBean.time > 0) {
                remainingSeconds = poiAidSharePushBean.time;
            }
            // The label is set after the bean time is read. A bean time of 15 shows 15 first, and
            // the ticks then count down from there.
            sendButton.setText(context.getString(R.string.send_red_packet_time, remainingSeconds));
            // The extra second offsets the integer division in onTick. For 15 seconds the timer
            // runs 16000 ms, so an early tick at about 15990 ms still shows 15.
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
            // JSONObject.put can throw JSONException. The catch below handles it by dismissing a
            // banner that is already on screen, without the time-out toast.
            JSONObject params = new JSONObject();
            params.put("source", pushBean.source);
            EventReporter.report("view", -6L, 36, 0, "", params.toString());
        } catch (Exception e) {
            cancelAndDismiss(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                // Takes the time-out path, so a tap here also shows the time-out toast.
                cancelAndDismiss(true);
                break;

            case R.id.tv_send:
                try {
                    if (CommonUtils.isContextAlive(context) && pushBean != null) {
                        JSONObject params = new JSONObject();
                        params.put("source", pushBean.source);
                        EventReporter.report("click", -6L, 36, 0, "", params.toString());
                        // The request is asynchronous, so its callbacks may run after the
                        // dismissal at the end of this case. They read pushBean, which dismissal
                        // does not clear.
                        new GroupChatApi().sharePoiAid(context, "" + pushBean.groupId, new NetRequestHelper.ContextCallback<NetResponse>(context) {
                            @Override
                            public void onSuccess(@NonNull NetResponse response) {
                                CommonUtils.showToast("发送成功，请到小队内抢红包");
                                // Success always shows the toast, but opens the chat only while
                                // the context is still alive.
                                if (CommonUtils.isContextAlive(PoiAidSharePushDialog.this.context)) {
                                    RecentContactsResultBean.RecentContactsBean recentContactsBean = new RecentContactsResultBean.RecentContactsBean();
                                    recentContactsBean.im_group_id = pushBean.imGroupId;
                                    recentContactsBean.group_id = pushBean.groupId;
                                    MultiChatActivity.startPoi(PoiAidSharePushDialog.this.context, false, recentContactsBean);
                                }
                            }

                            @Override
                            public void onFail(@NonNull NetResponse response) {
                                // Failure and error only show a toast; the banner is already
                                // dismissed by then.
                                CommonUtils.showToast(response.desc);
                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                CommonUtils.showResToast(R.string.server_error);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs right after the request is queued, without waiting for its result. It
                // passes false, so no time-out toast appears.
                cancelAndDismiss(false);
                break;
        }
    }

    private void cancelAndDismiss(boolean isCancel) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // True is passed only on the time-out path, which is the timer finishing or the cancel
        // icon.
        if (isCancel) {
            CommonUtils.showResToast(R.string.send_red_packet_time_out);
        }
        dismiss();
    }
}
