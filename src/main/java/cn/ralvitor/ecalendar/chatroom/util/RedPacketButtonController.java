/*
 * Drives the family-group red packet button, its bouncing first-time guide and the tip-off entry
 * on a chat screen. The constructor takes the context and team id from SessionInfo and binds the
 * views from the root view. updateGroup then sorts the group into a type and either asks the
 * server whether a packet may be sent or hides the entry. A tap on the button runs a guarded send
 * request whose callbacks hide the loading view and, on success, the button. release cancels
 * outstanding requests.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.ReceiveAndSendTeamRedPWrapper;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.publish.video.VideoRecordActivity;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

/**
 * 封装好红包的显示逻辑，开放对外触发点。
 * 点击红包按钮，发送发红包请求，统一放在该类处理
 */
public class RedPacketButtonController implements View.OnClickListener {

    private ImageView redPacketButton;
    private ImageView redPacketGuide;
    private ETNetworkImageView tipOffView;
    /**
     * Hides the guide once its six-second window ends; the context check keeps a late run after
     * the screen closes from touching dead views.
     */
    private Runnable hideGuideTask;

    private LoadingView loadingView;
    private View rootView;
    private Context context;
    private String teamId;
    private GroupChatApi redPacketService;
    /**
     * Set true when a send starts and cleared only by the error and fail callbacks; success does
     * not clear it.
     */
    private boolean isSending = false;

    private boolean isFamilyGroup = false;
    private boolean isGisGroup = false;
    private boolean isPoiGroup = false;
    private Handler handler;
    private String groupId;


    /**
     * Later methods use the views without null checks, so rootView must contain every id that
     * bindViews looks up.
     */
    public RedPacketButtonController(View rootView, SessionInfo sessionInfo) {
        hideGuideTask = new Runnable() {
            @Override
            public void run() {
                if (redPacketGuide != null && CommonUtils.isContextAlive(context)) {
                    redPacketGuide.clearAnimation();
                    redPacketGuide.setVisibility(View.GONE);
                }
            }
        };
        this.rootView = rootView;
        context = sessionInfo.activity;
        teamId = sessionInfo.sessionId;
        redPacketService = new GroupChatApi();
        handler = new Handler();
        bindViews();
    }

    /**
     * Until this is called all three group flags are false, so onClick ignores red packet taps.
     * Each call sorts groupId again and reloads or hides the entry.
     */
    public void updateGroup(String groupId) {
        this.groupId = groupId;
        isFamilyGroup = GroupInfo.isFamilyGroup(groupId);
        isGisGroup = GroupInfo.isGisGroup(groupId);
        isPoiGroup = GroupInfo.isPoiGroup(groupId);
        refreshRedPacketViews();
    }

    private void bindViews() {
        redPacketButton = rootView.findViewById(R.id.iv_group_redPacket);
        redPacketGuide = rootView.findViewById(R.id.iv_red_packet_guide);
        loadingView = rootView.findViewById(R.id.loadingView);
        tipOffView = rootView.findViewById(R.id.iv_create_tip_off);
    }

    private void refreshRedPacketViews() {
        if (isFamilyGroup) {
            loadFamilyRedPacket();
        } else {
            hideRedPacketViews();
        }
    }

    /**
     * Only a success response with data whose isSend is true shows the button. Errors, failed
     * statuses and empty data all hide it.
     */
    private void loadFamilyRedPacket() {
        if (redPacketService == null) {
            redPacketService = new GroupChatApi();
        }
        // Repeats the test in refreshRedPacketViews, so a direct call for a non-family group still
        // ends by hiding the entry.
        if (isFamilyGroup) {
            redPacketService.fetchGroupRedPacket(teamId, new NetRequestHelper.ContextCallback<ReceiveAndSendTeamRedPWrapper>(context) {
                @Override
                public void onError(VolleyError error) {
                    updateRedPacketVisibility(false);
                }

                @Override
                public void onFail(@NonNull ReceiveAndSendTeamRedPWrapper netResponse) {
                    updateRedPacketVisibility(false);
                }

                @Override
                public void onSuccess(@NonNull ReceiveAndSendTeamRedPWrapper netResponse) {
                    if (netResponse.getData() != null) {
                        updateRedPacketVisibility(netResponse.getData().isSend());
                    } else {
                        updateRedPacketVisibility(false);
                    }
                }
            });
        } else { // 只有家族群才加载红包入口
            hideRedPacketViews();
        }
    }

    /**
     * Cancels the service's pending fetch and send requests and drops the handler reference.
     */
    public void release() {
        if (handler != null) {
            handler = null;
        }
        if (redPacketService != null) {
            redPacketService.cancelAllRequests();
        }
    }

    private void updateRedPacketVisibility(boolean isVisible) {
        // Callbacks may arrive after the screen is gone, and this check skips every view update in
        // that case. The click listener is attached only here, so the button does nothing until a
        // fetch reports it visible.
        if (CommonUtils.isContextAlive(context)) {
            if (isVisible) {
                EventReporter.report("view", -4302L, 35, 0, "", "");
                redPacketButton.setVisibility(View.VISIBLE);
                redPacketButton.setOnClickListener(this);

                // showGuideAnimation calls markFirstOpenFamilyGroup right after the animation
                // starts, and this check reads that preference on later loads.
                if (AppPreferences.getInstance(context).isFirstOpenFamilyGroup()) {
                    redPacketGuide.setVisibility(View.VISIBLE);
                    showGuideAnimation();
                }
            } else {
                hideRedPacketViews();
            }
        }
    }

    private void showGuideAnimation() {
        // Moves the guide from its current offset down by 5 dp and back, 300 ms per cycle,
        // repeating without end; hideGuideTask, posted for 6 000 ms later, hides the view.
        float centerY = redPacketGuide.getTranslationY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(redPacketGuide, "translationY", centerY, centerY + CommonUtils.dpToPx(context, 5.0F), centerY);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();

        AppPreferences.getInstance(context).markFirstOpenFamilyGroup();
        ApplicationManager.mainHandler.postDelayed(hideGuideTask, 6 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_group_redPacket:
                // A non-family group never sends, even if the button was left clickable.
                if (!isFamilyGroup) return;

                // isSending is set in sendTeamRedPacket and cleared when the send fails, so a tap
                // while one request is in flight is dropped and a failed send can be tapped again.
                if (ClickFilter.isFastClick() || isSending)
                    return;

                EventReporter.report("click", -4302L, 35, 0, "", "");
                sendTeamRedPacket();
                break;

            // showTipOff gives the tip-off view this listener; a tap opens the video recorder with
            // argument 1 and then reports the click.
            case R.id.iv_create_tip_off:
                VideoRecordActivity.start(context, 1);
                EventReporter.report("click", -5104L, 35, 0, "", "");
                break;
            default:
                break;
        }
    }

    private void hideRedPacketViews() {
        redPacketButton.setVisibility(View.GONE);
        redPacketGuide.setVisibility(View.GONE);
    }

    public void showTipOff(String tipOffUrl) {
        // A null or empty URL hides the tip-off entry. Otherwise the entry is reported as viewed,
        // loaded with R.drawable.im_button_baoliao passed alongside the URL, and made clickable.
        if (TextUtils.isEmpty(tipOffUrl)) {
            tipOffView.setVisibility(View.GONE);
        } else {
            EventReporter.report("view", -5104L, 35, 0, "", "");
            tipOffView.setVisibility(View.VISIBLE);
            tipOffView.loadImage(tipOffUrl, R.drawable.im_button_baoliao);
            tipOffView.setOnClickListener(this);
        }
    }

    /**
     * Shows the loading view before the request. A failed status shows only the server's desc and
     * does not hide the button.
     */
    public void sendTeamRedPacket() {
        isSending = true;
        loadingView.showLoading();
        if (redPacketService == null) {
            redPacketService = new GroupChatApi();
        }

        redPacketService.sendGroupRedPacket(teamId, new NetRequestHelper.ContextCallback<ReceiveAndSendTeamRedPWrapper>(context) {
            @Override
            public void onError(VolleyError error) {
                // isSending is cleared first so the user can retry; the toast and the loading view
                // are skipped once the context is gone.
                isSending = false;
                if (CommonUtils.isContextAlive(context)) {
                    CommonUtils.showToast("发红包失败，请稍后重试");
                    loadingView.hideLoading();
                }
            }

            @Override
            public void onFail(@NonNull ReceiveAndSendTeamRedPWrapper netResponse) {
                isSending = false;
                loadingView.hideLoading();
                CommonUtils.showToast(netResponse.desc);
            }

            @Override
            public void onSuccess(@NonNull ReceiveAndSendTeamRedPWrapper netResponse) {
                // On success the entry is hidden and isSending stays true.
                loadingView.hideLoading();
                hideRedPacketViews();
            }
        });
    }
}
