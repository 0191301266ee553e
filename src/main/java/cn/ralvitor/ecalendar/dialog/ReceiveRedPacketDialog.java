/*
 * Shows a lucky red packet from a group chat. showRedPacket reads the sender and texts from the IM
 * message attachment, then uses the status to show an open button or a detail link, or to go
 * straight to the web detail page. Tapping open spins the button and sends a grab request through
 * GroupChatApi. Each outcome is posted to the main handler after a delay that keeps the spin
 * visible for at least minShowMillis. On success the packet status is passed to the handler and
 * the detail page opens. showRedPacket must run before any click, because it sets packetId and
 * message, and dismissing the dialog stops the spin.
 */
package cn.ralvitor.ecalendar.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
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

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.chat.LuckyRedPAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.group.ReceiveAndSendTeamRedPWrapper;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.RedEnvelopeMessageHandler;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.callback.RedPacketResponse;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 领取红包
 */
public class ReceiveRedPacketDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout rootView, containerLayout;
    private ETNetworkImageView avatarImage, decorImage;
    private TextView userNameText, titleText, descText, enterDetailText;
    private ImageView openButton, closeButton;

    private Context context;

    /**
     * groupId and redPacketType are fixed at construction, while packetId and message are replaced
     * by each valid showRedPacket call.
     */
    private String groupId;
    private String packetId;
    private String redPacketType;
    private IMMessage message;
    private LuckyRedPAttachmentBean attachmentBean;
    private boolean isRequesting;

    private GroupChatApi requester;
    private RedEnvelopeMessageHandler actionListener;
    private ObjectAnimator rotateAnimator;

    /**
     * Shortest time in milliseconds that the open button spins before a result is shown.
     */
    private long minShowMillis = 800;
    /**
     * Set when an open starts; getRemainingDelay measures the elapsed time from it.
     */
    private long requestStartTime;


    public ReceiveRedPacketDialog(Context context, String groupId, String redPacketType, RedEnvelopeMessageHandler listener) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        actionListener = listener;
        this.groupId = groupId;
        this.redPacketType = redPacketType;
        initView();
        requester = new GroupChatApi();
    }

    private void initView() {
        // Inflated without a parent, so the root gets explicit full-width layout params further
        // down.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_receive_red_packet, null);
        containerLayout = rootView.findViewById(R.id.ll_dialog);
        avatarImage = rootView.findViewById(R.id.iv_avatar);
        userNameText = rootView.findViewById(R.id.tv_user_name);
        titleText = rootView.findViewById(R.id.tv_title);
        descText = rootView.findViewById(R.id.tv_desc);
        enterDetailText = rootView.findViewById(R.id.tv_enter_detail);
        openButton = rootView.findViewById(R.id.btn_ok);
        closeButton = rootView.findViewById(R.id.iv_close);
        decorImage = rootView.findViewById(R.id.et_imageView);

        openButton.setOnClickListener(this);
        enterDetailText.setOnClickListener(this);

        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        avatarImage.setBorder(context.getResources().getColor(R.color.white_70), CommonUtils.dpToPx(context, 2));

        openButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        decorImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED_OTHER);
        float width_dp = CommonUtils.dpToPx(context, 10);
        float[] floats = new float[]{0, 0, 0, 0, width_dp, width_dp, width_dp, width_dp};
        decorImage.setImageRoundedPixel(floats);

        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(param);

        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // The attributes object is changed in place and written back by setAttributes, so the
        // window fills the screen and the dim covers all of it.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6f);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        ((LinearLayout.LayoutParams) containerLayout.getLayoutParams()).width = 4 * AppConstants.screenWidth / 5;
        window.setAttributes(lp);

        setContentView(rootView);
        setCanceledOnTouchOutside(false);

        // Spins 0 to 360 degrees every 800 ms and restarts endlessly until stopAnimation cancels
        // it. isStarted() on this animator also blocks repeat taps in openRedPacket.
        rotateAnimator = ObjectAnimator.ofFloat(openButton, "rotationY", 0, 360);
        rotateAnimator.setDuration(800);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // Stops the spin however the dialog closes, including the dismiss inside openDetailPage.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                stopAnimation();
            }

        });
    }

    /**
     * 设置数据开始显示
     */
    public void showRedPacket(IMMessage message, String packetId, String status) {
        // Cleared first so that a bean from an earlier call cannot survive when the new attachment
        // is not a lucky packet.
        attachmentBean = null;
        // A null message or attachment, or an empty packetId or status, leaves the dialog hidden
        // and unchanged.
        if (message != null && message.getAttachment() != null && !TextUtils.isEmpty(packetId) && !TextUtils.isEmpty(status)) {
            // The attachment must be a CommandAttachment, otherwise this cast throws
            // ClassCastException.
            IAttachmentBean ab = ((CommandAttachment) message.getAttachment()).getAttachmentBean();
            if (ab instanceof LuckyRedPAttachmentBean) {
                attachmentBean = (LuckyRedPAttachmentBean) ab;
            }
            if (attachmentBean == null) {
                return;
            }

            // Stored only after validation, because bindContent, the grab request and
            // openDetailPage all read them.
            this.message = message;
            this.packetId = packetId;

            bindContent();


            //根据状态修改组件效果
            switch (status) {
                case "NOTHING":
                    enterDetailText.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.GONE);
                    descText.setText("手慢了，红包已被抢完");

                    EventReporter.report("view", -43061L, 35, 0, "", "");
                    break;
                case "PASTED":
                    enterDetailText.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.GONE);
                    descText.setText("手慢了，红包已过期");

                    EventReporter.report("view", -43061L, 35, 0, "", "");
                    break;
                case "GETTING":
                    enterDetailText.setVisibility(View.GONE);
                    openButton.setVisibility(View.VISIBLE);

                    EventReporter.report("view", -43060L, 35, 0, "", "");
                    break;
                case "GOT":
                    //直接跳转
                    openDetailPage();
                    // Returning skips show(); openDetailPage dismisses and opens the web page
                    // straight away.
                    return;
            }

            show();
        }
    }

    private void bindContent() {
        if (attachmentBean == null || message == null) {
            return;
        }

        String name = "";
        String avatar = "";
        boolean isRobot = false;

        // The sender's avatar and fallback name come from the "info" entry of the remote
        // extension. Only a HashMap value is read, and any other type leaves the avatar unloaded.
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null) {
            if (remoteExtension.containsKey("info")) {
                Object object = remoteExtension.get("info");
                if (object instanceof HashMap) {
                    HashMap userInfo = (HashMap) remoteExtension.get("info");

                    try {
                        if (userInfo != null && userInfo.get("uid") != null) {
                            userInfo.get("uid").toString();
                        }

                        if (userInfo != null && userInfo.get("nickName") != null) {
                            name = userInfo.get("nickName").toString();
                        }

                        if (userInfo != null && userInfo.get("avatar") != null) {
                            avatar = userInfo.get("avatar").toString();
                        }

                        if (userInfo != null && userInfo.get("isRobot") != null) {
                            // Reads the string form case-insensitively: "true" or "TRUE" gives
                            // true, and anything else gives false.
                            isRobot = Boolean.parseBoolean("" + userInfo.get("isRobot"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Picks the fallback drawable for loadImage: the app icon for robots,
                    // otherwise the default person image.
                    int defaultId = isRobot ? R.drawable.icon : R.drawable.person_default;
                    avatarImage.loadImage(avatar, defaultId);
                }
            }
        }

        if (attachmentBean != null) {


            // The attachment's nick wins even when it is empty; the extension name is used only
            // when the nick is null.
            userNameText.setText(attachmentBean.getNick() != null ? attachmentBean.getNick() : name);

            // An empty description or content falls back to fixed default texts.
            titleText.setText(TextUtils.isEmpty(attachmentBean.getDesc()) ? "拼手气红包" : attachmentBean.getDesc());
            descText.setText(TextUtils.isEmpty(attachmentBean.getContent()) ? "恭喜发财，大吉大利" : attachmentBean.getContent());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //开抢
            case R.id.btn_ok:
                openRedPacket();

                EventReporter.report("click", -43060L, 35, 0, "", "");
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_enter_detail:
                openDetailPage();

                EventReporter.report("click", -43061L, 35, 0, "", "");
                break;
        }
    }

    private void openRedPacket() {
        // Returns early when the context is gone, a request is flagged, or the spin is running.
        // Since the spin starts before the request, this last check drops double taps.
        if (!CommonUtils.isContextAlive(context) || isRequesting || rotateAnimator.isStarted()) {
            return;
        }

        // Taken before the spin starts, so the minimum display time covers the whole request.
        requestStartTime = System.currentTimeMillis();

        rotateAnimator.start();

        //抢红包请求
        requester.grabLuckyRedPacket(context, packetId, groupId, redPacketType, message.getTime(), new RedPacketResponse<ReceiveAndSendTeamRedPWrapper>(context) {
            @Override
            public void onSuccess(@NonNull ReceiveAndSendTeamRedPWrapper o) {
                // Waits out the rest of minShowMillis so a fast reply does not cut the spin short,
                // then handles the result on the main thread.
                ApplicationManager.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the delayed task runs, because the activity may have
                        // finished during the wait.
                        if (!CommonUtils.isContextAlive(context)) {
                            return;
                        }
                        isRequesting = false;

                        stopAnimation();


                        // With no data the spin stops but the dialog stays open and nothing else
                        // happens.
                        if (o.getData() != null) {

                            if (actionListener != null) {
                                actionListener.setMessageStatus(message, o.getData().getStatus());
                            }

                            openDetailPage();
                        }
                    }
                }, getRemainingDelay());
            }

            @Override
            public void onFail(@NonNull ReceiveAndSendTeamRedPWrapper o) {
                ApplicationManager.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!CommonUtils.isContextAlive(context)) {
                            return;
                        }
                        // Shows the server's description of the failure as a toast.
                        CommonUtils.showToastCompat(context, o.desc);

                        isRequesting = false;

                        stopAnimation();
                    }
                }, getRemainingDelay());
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (!CommonUtils.isContextAlive(context)) {
                    return;
                }

                ApplicationManager.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAnimation();

                        CommonUtils.showResToastCompat(context, R.string.net_error);
                        isRequesting = false;
                    }
                }, getRemainingDelay());

            }
        });
    }

    /**
     * Dismisses first so the dismiss listener stops the spin. The context must be an Activity, or
     * the cast below throws.
     */
    private void openDetailPage() {
        dismiss();
        // The positional arguments fill in the group id, packet id, message time and packet type
        // in that order.
        String url = String.format("https://redpacket.example/red_packet_luck.html?is_full_screen=1&no_share=1&g=%1$s&r=%2$s&t=%3$s&type=%4$s",
                groupId, packetId, message.getTime(), redPacketType);
        WebViewActivity.openWebView((Activity) context, url, true);
    }

    /**
     * With minShowMillis at 800, a request that took 300 ms waits 500 ms more. One that took 1200
     * ms gives -400, which is clamped to 0.
     */
    private long getRemainingDelay() {
        long delay = minShowMillis - System.currentTimeMillis() + requestStartTime;
        return delay > 0 ? delay : 0;
    }

    /**
     * cancel() leaves the button at whatever angle it reached, so rotationY is reset to 0 to show
     * it flat again.
     */
    private void stopAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            openButton.setRotationY(0);
        }
    }
}
