/*
 * Long-press action menu for a chat message, built as a PopupWindow whose buttons are shown or
 * hidden per message and per the viewer's group role, then placed above or below the pressed view.
 * Callers pass the session, role and group type to the constructor, call setMessage so
 * updateActionVisibility decides which buttons apply and whether any do, then call showAtView with
 * the pressed view. Each click goes through onClick, which runs the action and then dismisses the
 * popup. Actions aimed at another user read the sender uid from the message's remote extension
 * "info" map, call the group or report APIs, and show a toast with the server result.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.ProductInfoResultBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ShareGroupAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.chatroom.SelectContactActivity;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatListener;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.MediaSaver;
import cn.ralvitor.ecalendar.chatroom.view.audio.MessageCenter;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.image.ImageLoader;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.ProductInfoDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Des:
 * 聊天室长按消息弹窗
 */

public class ChatMsgActionPopup extends PopupWindow implements View.OnClickListener{

    /**
     * Host activity. Every action checks that it is still alive before touching UI or starting
     * requests, because network callbacks may return after it has finished.
     */
    private Activity activity;
    private View rootView;
    /**
     * Action buttons from the inflated layout. Their visibility is reset on every setMessage.
     */
    private TextView sendFriendText, replyText, copyText, saveText, muteText, removeText, reportText, switchSpeakerText, revokeText, productFromText;
    /**
     * Set by updateActionVisibility from the message's session type.
     */
    private boolean isTeam;
    /**
     * Message the menu acts on. It is null until setMessage, and most actions return early while
     * it is null.
     */
    private IMMessage message;
    /**
     * Receives the reply action. It may be null, as with the one-argument constructor, and then
     * reply does nothing.
     */
    private ChatListener listener;

    /**
     * Measured popup size. Both stay 0 until the first showAtView measures the content, and later
     * placements reuse them.
     */
    private int popupWidth, popupHeight;
    private AppPreferences preferences;
    private String sessionId;
    // 用户角色
    private String userRole = "";
    /**
     * True when updateActionVisibility made at least one counted button visible. showAtView
     * refuses to show the menu while it is false.
     */
    private boolean hasVisibleAction = false;
    // 群类型
    private String groupType;
    // 群业务类型
    private String businessType;

    /**
     * Builds a menu with empty session, role and group values and no listener. Role-gated buttons
     * therefore stay hidden, and muteMember returns early because sessionId is empty.
     */
    public ChatMsgActionPopup(Activity activity) {
        this(activity, "","","","",null);
    }

    /**
     * Stores the context values that later gate buttons and feed the group APIs, then inflates the
     * content. setMessage must still be called before showing.
     */
    public ChatMsgActionPopup(Activity activity,String sessionId,String userRole,String groupType ,String businessType,ChatListener listener) {
        super(activity);
        this.activity = activity;
        this.sessionId = sessionId;
        this.listener = listener;
        this.userRole = userRole;
        this.groupType = groupType;
        this.businessType = businessType;
        preferences = AppPreferences.getInstance(activity);
        initViews();
    }

    private void initViews(){
        rootView = LayoutInflater.from(activity).inflate(R.layout.popup_window_chat_msg_action, null);
        sendFriendText = rootView.findViewById(R.id.tv_send_friend);
        replyText = rootView.findViewById(R.id.tv_reply);
        copyText = rootView.findViewById(R.id.tv_copy);
        saveText = rootView.findViewById(R.id.tv_save);
        muteText = rootView.findViewById(R.id.tv_mute);
        removeText = rootView.findViewById(R.id.tv_remove);
        reportText = rootView.findViewById(R.id.tv_report);
        switchSpeakerText = rootView.findViewById(R.id.tv_switch_speaker);
        revokeText = rootView.findViewById(R.id.tv_revoke_msg);
        productFromText = rootView.findViewById(R.id.tv_product_from);
        sendFriendText.setOnClickListener(this);
        replyText.setOnClickListener(this);
        copyText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        muteText.setOnClickListener(this);
        removeText.setOnClickListener(this);
        reportText.setOnClickListener(this);
        switchSpeakerText.setOnClickListener(this);
        revokeText.setOnClickListener(this);
        productFromText.setOnClickListener(this);
        // A non-null background together with focusable and outside-touchable makes the popup
        // close when the user taps elsewhere or presses back.
        setBackgroundDrawable(new BitmapDrawable());//触摸其他区域消失
        setFocusable(true);//键盘其他区域消失
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(rootView);
    }

    /**
     * Each new message re-runs the visibility rules, so one popup instance can be reused across
     * messages.
     */
    public void setMessage(IMMessage message) {
        this.message = message;
        updateActionVisibility();
    }

    private void updateActionVisibility() {
        // Needs a non-null message; setMessage(null) would throw here.
        isTeam = message.getSessionType() == SessionTypeEnum.Team;
        // This numeric type drives most rules. reportMessage shows which codes it treats as text
        // (0), picture (12), audio (26) and custom (39).
        int type = ImMessageUtil.getMessageType(message);
        boolean isLocalMessage = ImMessageUtil.isLocalMessage(message);
        boolean isOwner = TextUtils.equals(userRole, "OWNER");
        // An owner also counts as admin, so an owner gets both mute and remove while an admin gets
        // mute only. For example, userRole "ADMIN" on a team message with isLocalMessage true
        // shows mute but not remove.
        boolean isAdmin = TextUtils.equals(userRole, "ADMIN") || isOwner;
        boolean isP2P = message.getSessionType() == SessionTypeEnum.P2P;

        // Reset here so that buttons from a previous message cannot keep the menu showable.
        hasVisibleAction = false;

        // 群主可以移除成员
        if (isTeam && isOwner && isLocalMessage) {
            removeText.setVisibility(View.VISIBLE);
            hasVisibleAction = true;
        } else {
            removeText.setVisibility(View.GONE);
        }
        // 群主、管理员可以禁言成员
        if (isTeam && isAdmin && isLocalMessage) {
            muteText.setVisibility(View.VISIBLE);
            hasVisibleAction = true;
        } else {
            muteText.setVisibility(View.GONE);
        }

        // The speaker toggle is offered only for type 26, the code reportMessage labels as audio.
        if (type == 26){
            switchSpeakerText.setVisibility(View.VISIBLE);
            hasVisibleAction = true;
        } else {
            switchSpeakerText.setVisibility(View.GONE);
        }

        // Report needs isLocalMessage and also one of the four types that reportMessage knows how
        // to describe.
        if (isLocalMessage){
            if (type == 12 || type == 0 || type == 26 || type == 39){
                reportText.setVisibility(View.VISIBLE);
                hasVisibleAction = true;
            } else {
                reportText.setVisibility(View.GONE);
            }
        } else {
            reportText.setVisibility(View.GONE);
        }

        // Forwarding through SelectContactActivity is offered for types 0, 12 and 17.
        if (type == 12 || type == 0 || type == 17){
            sendFriendText.setVisibility(View.VISIBLE);
            hasVisibleAction = true;
        } else {
            sendFriendText.setVisibility(View.GONE);
        }

        // Saving is offered only for type 12; saveImageMessage additionally requires an image
        // message type.
        if (type == 12){
            saveText.setVisibility(View.VISIBLE);
            hasVisibleAction = true;
        } else {
            saveText.setVisibility(View.GONE);
        }

        // Reply is offered for type 0 in any session that is not one-to-one, and only when
        // isLocalMessage holds.
        if (!isP2P && type == 0 && isLocalMessage){
            replyText.setVisibility(View.VISIBLE);
            hasVisibleAction = true;
        } else {
            replyText.setVisibility(View.GONE);
        }

        if (type == 0){
            copyText.setVisibility(View.VISIBLE);
            hasVisibleAction = true;
        } else {
            copyText.setVisibility(View.GONE);
        }

        if (isLocalMessage){
            revokeText.setVisibility(View.GONE);
        } else {
            revokeText.setVisibility(View.GONE);
        }

        // Product lookup requires the owner role plus the COMMUNICATE_GROUP and E_BUSINESS types.
        // This branch does not set hasVisibleAction, so on its own it cannot make the menu
        // showable.
        if (isTeam && isOwner && isLocalMessage
                && TextUtils.equals(groupType, "COMMUNICATE_GROUP")
                && TextUtils.equals(businessType, "E_BUSINESS")){
            productFromText.setVisibility(View.VISIBLE);
        } else {
            productFromText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the raw message content as plain text with an empty ClipData label.
     */
    private void copyMessageContent() {
        if (!CommonUtils.isContextAlive(activity) || message == null) return;
        String label = message.getContent();
        // Newer platforms use the content ClipboardManager, and older ones fall back to the text
        // clipboard; both come from the same service name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("", label);
            cmb.setPrimaryClip(clipData);
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(label);
        }
    }

    /**
     * Only image messages are saved. The cast to FileAttachment and any failure inside showImage
     * are caught and only logged, so the user sees no error toast.
     */
    private void saveImageMessage() {
        if (message != null && message.getMsgType() == MsgTypeEnum.image) {
            try {
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                showImage(attachment.getPath(),attachment.getThumbPath(),attachment.getUrl(),attachment.getExtension());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the activity is gone, the content was never inflated, or no counted button
     * is visible.
     */
    public void showAtView(View anchor) {
        if (!CommonUtils.isContextAlive(activity) || rootView == null || !hasVisibleAction) return;
        // Measures with unspecified specs so the wrap-content size is known before showing.
        if (popupWidth == 0 || popupHeight == 0) {
            rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWidth = rootView.getMeasuredWidth();
            popupHeight = rootView.getMeasuredHeight();
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int markViewWidth = anchor.getWidth();
        int markViewHeight = anchor.getHeight();
        // Centers the popup horizontally over the anchor. With the anchor at x=50, 300 wide, and a
        // 200-wide popup, x is 50 + 100/2 = 100. A 100-wide anchor gives 50 - 100/2 = 0, so the
        // popup overhangs it on both sides.
        int popupX = markViewWidth - popupWidth > 0 ? location[0] + Math.abs(markViewWidth - popupWidth) /2 : location[0] - Math.abs(markViewWidth - popupWidth) /2;
        int popupY;
        // 屏幕高度的三分之一
        float screenHeight = AppConstants.screenHeight * 1f * 1/3;
        // If the anchor's top lies in the upper third of the screen (below 640 for a screen height
        // of 1920), the popup goes below the anchor with the reversed background. Otherwise it
        // sits just above the anchor with the normal background.
        if (location[1] < screenHeight){
            popupY = location[1] + markViewHeight;
            rootView.setBackgroundResource(R.drawable.bg_chat_action_pop_reverse);
        } else {
            popupY = location[1] - popupHeight;
            rootView.setBackgroundResource(R.drawable.bg_chat_action_pop);
        }

        // The coordinates are absolute screen positions, matching the getLocationOnScreen values
        // used with NO_GRAVITY.
        showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
    }



    @Override
    public void onClick(View v) {
        // Every branch ends in dismiss, except send-friend when the activity is no longer alive,
        // which returns before dismissing.
        switch (v.getId()){
            case R.id.tv_copy:
                EventReporter.report("click", -4363L, 35, 0, "", "");
                copyMessageContent();
                break;
            case R.id.tv_mute:
                muteMember();
                break;
            case R.id.tv_product_from:
                // The product lookup uses the sender uid taken from the message's remote info.
                String uid = ImMessageUtil.getRemoteInfo(message,"uid");
                showProductInfo(uid);
                break;
            case R.id.tv_remove:
                removeMember();
                break;
            case R.id.tv_reply:
                if (listener != null){
                    EventReporter.report("click", -4362L, 35, 0, "", "");
                    listener.onReceiveMember(message);
                }
                break;
            case R.id.tv_report:
                // The button's own label is passed in so the success toast can reuse it.
                reportMessage(reportText.getText().toString());
                break;
            case R.id.tv_revoke_msg:
                revokeMessage();
                break;
            case R.id.tv_save:
                saveImageMessage();
                break;
            case R.id.tv_send_friend:
                // Starts contact selection with request code 1001, so the result is delivered to
                // the host activity.
                if (!CommonUtils.isContextAlive(activity)) return;
                EventReporter.report("click", -4361L, 35, 0, "", "");
                SelectContactActivity.start(activity, message, 1001);
                break;
            case R.id.tv_switch_speaker:
                // Flips the stored earphone mode and applies the same value to MessageCenter, so
                // the saved setting and playback routing stay in step.
                if (CommonUtils.isContextAlive(activity)) {
                    if (preferences.isEarphoneMode()) {
                        preferences.setEarphoneMode(false);
                        MessageCenter.getInstance().setEarphoneMode(false);
                    } else{
                        preferences.setEarphoneMode(true);
                        MessageCenter.getInstance().setEarphoneMode(true);
                    }
                }
                break;
        }
        dismiss();
    }

    /**
     * Hands the whole job to ImMessageUtil; no result is handled here.
     */
    private void revokeMessage() {
        ImMessageUtil.revokeMessage(message);
    }

    /**
     * Removal needs the sender uid. The extension's "info" entry must be a HashMap with a non-null
     * "uid"; otherwise a toast says user info could not be obtained.
     */
    private void removeMember() {
        if (!CommonUtils.isContextAlive(activity) || message == null){
            return;
        }
        // 踢人
        String uid = "";
        Map<String, Object> remoteMap = message.getRemoteExtension();
        if (remoteMap != null) {
            if (remoteMap.containsKey("info") && remoteMap.get("info") instanceof HashMap) {
                HashMap map = (HashMap) remoteMap.get("info");
                if (map.get("uid") != null) {
                    uid = map.get("uid").toString();
                }
            }
        }

        if (TextUtils.isEmpty(uid)){
            CommonUtils.showToast("未能获取到用户信息");
            return;
        }
        // GIS groups use a dedicated kick endpoint with a context-bound callback. That callback
        // separates a server failure (onFail, showing desc) from a network error.
        if (TextUtils.equals(groupType, "GIS_GROUP")){
            GroupApi.kickGisMember((Context) activity, sessionId, uid, new NetRequestHelper.ContextCallback<NetResponse>(activity) {
                @Override
                public void onSuccess(@NonNull NetResponse dataEntity) {
                    CommonUtils.showToast("操作成功");
                }

                @Override
                public void onFail(@NonNull NetResponse dataEntity) {
                    if (!CommonUtils.isContextAlive(activity)) return;
                    CommonUtils.showToast(dataEntity.desc);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    CommonUtils.showToast("操作失败");
                }
            });
        } else {
            // Other groups use the plain callback. Status 1000 counts as success, any other status
            // shows the server's desc, and POI groups get the team-member wording in the success
            // toast.
            GroupApi.kickGroupMember(activity, sessionId, uid, new NetRequestHelper.NetCallback<NetResponse>() {
                @Override
                public void onSuccess(NetResponse netResponse) {
                    super.onSuccess(netResponse);
                    if (!CommonUtils.isContextAlive(activity)) return;
                    if (netResponse.status == 1000) {
                        if (GroupInfo.isPoiGroup(groupType)){
                            CommonUtils.showToast("已成功移除队员");
                        } else {
                            CommonUtils.showToast("已成功移除群员");
                        }
                    } else {
                        CommonUtils.showToast(netResponse.desc);
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    CommonUtils.showResToast(R.string.net_error);
                }
            });
        }
    }

    /**
     * Builds a report from the sender uid, the sender's group type, a content string and a type
     * label. It sends these with the session id, message uuid and message time.
     */
    private void reportMessage(final String reportContent) {
        if (!CommonUtils.isContextAlive(activity) || message == null) return;
        EventReporter.report("click", -4364L, 35, 0, "", "");
        String uid = "";
        String bgroupType = "";
        Map<String, Object> remoteMap = message.getRemoteExtension();

        if (remoteMap != null) {
            if (remoteMap.containsKey("info") && remoteMap.get("info") instanceof HashMap) {
                HashMap map = (HashMap) remoteMap.get("info");
                if (map.get("uid") != null) {
                    uid = map.get("uid").toString();
                }
            }
            // The groupType value from the extension's "groupInfo" map is cast directly to String.
            if (remoteMap.containsKey("groupInfo") && remoteMap.get("groupInfo") instanceof HashMap) {
                HashMap map = (HashMap) remoteMap.get("groupInfo");
                if (map.get("groupType") != null) {
                    bgroupType = (String) map.get("groupType");
                }
            }
        }

        // Content depends on type. Text sends the message body, and picture and audio send the
        // attachment URL when present. Custom sends groupId, groupName and groupDesc joined with
        // "+", but only for ShareGroupInfo attachments. Other types send an empty label and empty
        // content.
        int type = ImMessageUtil.getMessageType(message);
        String messageType;
        String content = "";
        if (type == 0){
            messageType = "TEXT";
            content = message.getContent();
        } else if (type == 12){
            messageType = "PICTURE";
            if (message.getAttachment() != null && message.getAttachment() instanceof ImageAttachment){
                ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
                if (imageAttachment.getUrl() != null) {
                    content = imageAttachment.getUrl();
                }
            }
        } else if (type == 26){
            messageType = "AUDIO";
            if (message.getAttachment() != null && message.getAttachment() instanceof AudioAttachment){
                AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
                if (!TextUtils.isEmpty(audioAttachment.getUrl())){
                    content = audioAttachment.getUrl();
                }
            }
        } else if (type == 39){
            messageType = "CUSTOM";
            if (message.getAttachment() != null && message.getAttachment() instanceof CommandAttachment){
                CommandAttachment attachment = (CommandAttachment) message.getAttachment();
                IAttachmentBean attachmentBean = attachment.getAttachmentBean();
                if (attachmentBean != null && "ShareGroupInfo".equals(attachmentBean.getType())){
                    ShareGroupAttachmentBean shareGroupAttachmentBean = (ShareGroupAttachmentBean) attachmentBean;
                    content = shareGroupAttachmentBean.groupId  + "+" + shareGroupAttachmentBean.groupName+ "+" + shareGroupAttachmentBean.groupDesc;
                }
            }
        } else {
            messageType = "";
        }

        // Chat room sessions always report as "CHAT_ROOM", overriding any group type from the
        // extension.
        if (message.getSessionType() == SessionTypeEnum.ChatRoom) {
            bgroupType = "CHAT_ROOM";
        }
        GroupChatApi.reportWithIds(activity,2,uid,content,messageType,sessionId,bgroupType,message.getUuid(), message.getTime(),new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onSuccess(NetResponse netResponse) {
                // Status 1000 is success and shows the button label with a success suffix. Any
                // other status shows the server's desc instead.
                if (netResponse.status == 1000){
                    CommonUtils.showToast(reportContent + "成功");
                    dismiss();
                } else {
                    CommonUtils.showToast(netResponse.desc);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                CommonUtils.showToast(activity.getString(R.string.server_error));
            }
        });
    }

    /**
     * Requires a session id. GIS and POI groups log a click event first; other group types log
     * nothing.
     */
    private void muteMember() {
        if (TextUtils.isEmpty(sessionId) || !CommonUtils.isContextAlive(activity) || message == null){
            return;
        }
        switch (groupType) {
            case "GIS_GROUP":
                EventReporter.report("click", -4366L, 35, 0, "", "");
                break;
            case "POI_GROUP":
                EventReporter.report("click", -4370L, 35, 0, "", "");
                break;
        }
        // 禁言
        Map<String, Object> remoteMap = message.getRemoteExtension();
        // Without an "info" map or a non-empty uid the method returns without any toast, unlike
        // removeMember.
        if (remoteMap != null) {
            if (remoteMap.containsKey("info") && remoteMap.get("info") instanceof HashMap) {
                HashMap map = (HashMap) remoteMap.get("info");
                String uid = "";
                if (map.get("uid") != null) {
                    uid = map.get("uid").toString();
                }
                if (TextUtils.isEmpty(uid)){
                    return;
                }
                // Each callback re-checks that the activity is alive before toasting, since the
                // response may arrive after the screen is closed.
                GroupApi.muteGroupMember(activity, sessionId, uid, 1, groupType, new NetRequestHelper.ContextCallback<NetResponse>(activity) {
                    @Override
                    public void onSuccess(@NonNull NetResponse dataEntity) {
                        if (!CommonUtils.isContextAlive(activity)) return;
                        CommonUtils.showToast("禁言成功");
                    }

                    @Override
                    public void onFail(@NonNull NetResponse dataEntity) {
                        if (!CommonUtils.isContextAlive(activity)) return;
                        CommonUtils.showToast(dataEntity.desc);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        if (!CommonUtils.isContextAlive(activity)) return;
                        CommonUtils.showResToast(R.string.net_error);
                    }
                });
            }
        }
    }

    /**
     *  保存图片
     */
    public void showImage(String path,String thumbPath,String url,final String extension) {
        // A local file path is saved directly. Otherwise the image is downloaded from url through
        // the image loader as a File and saved once ready. With neither path nor url nothing
        // happens.
        if (!TextUtils.isEmpty(path)){
            MediaSaver.saveImage(path, activity, extension);
        }else if (!TextUtils.isEmpty(url)) {
            // 下载图片并保存
            ImageLoader.getInstance().loadFile(activity, url, new com.bumptech.glide.request.target.SimpleTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File file, @Nullable com.bumptech.glide.request.transition.Transition<? super File> transition) {
                    MediaSaver.saveImage(file.getPath(),activity,extension);
                }
            });
        }
    }

    /**
     * Fetches product details for the id and opens ProductInfoDialog on status 1000, otherwise
     * shows the server's desc. The alive check keeps it from opening a dialog on a finished
     * activity.
     */
    private void showProductInfo(String id){
        GroupApi.fetchProductInfo((Context) activity,id,new NetRequestHelper.NetCallback<ProductInfoResultBean>(){
            @Override
            public void onSuccess(ProductInfoResultBean bean) {
                if (!CommonUtils.isContextAlive(activity)) return;
                if (bean.status == 1000){
                    new ProductInfoDialog(activity).showProduct(bean.data);
                }else {
                    CommonUtils.showToast(bean.desc);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                CommonUtils.showResToast(R.string.server_error);
            }
        });
    }
}
