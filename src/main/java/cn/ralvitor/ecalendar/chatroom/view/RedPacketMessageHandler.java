/*
 * Routes chat-list events for one session to their actions: resending failed outgoing messages,
 * opening red-packet pages, claiming group, lucky and aid red packets over the network, showing
 * profile, menu and info UI, and passing member and touch events on to the host callback. All
 * three claim paths share the `receiving` flag. It is set just before a request and cleared in
 * that request's callbacks, so taps made while a claim is in flight are ignored. A claim result
 * either opens a notice dialog through showPopDialog or hands its status to the
 * RedEnvelopeMessageHandler. The host should call setReceiver and setExtraInfo before menus
 * appear, and release when done to cancel outstanding requests.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.chat.AidRedPacketAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.LuckyRedPAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.TeamRedPAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.bean.gson.group.ReceiveAndSendTeamRedPWrapper;
import cn.ralvitor.ecalendar.chatroom.adapter.MessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.chatroom.bean.EnabledFlag;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatModuleCallback;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.GroupMemberCallback;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.MessageEventListener;
import cn.ralvitor.ecalendar.chatroom.util.ChatCallback;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.RedEnvelopeMessageHandler;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.ReceiveRedPacketDialog;
import cn.ralvitor.ecalendar.dialog.TeamInfoDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host is held as a plain ChatCallback. Calls that need ChatModuleCallback or
 * GroupMemberCallback are made only after an instanceof check, so hosts that implement neither
 * simply skip those actions.
 */
public class RedPacketMessageHandler extends MessageEventListener {
    private String sessionId;
    private String redPacketType;
    /**
     * Starts as an empty string rather than null, so the menu popup gets a non-null value until
     * setExtraInfo is called.
     */
    private String extraInfo = "";
    private MessageListAdapter adapter;
    /**
     * Rebuilt on every showMessageMenu call; only the most recent popup is kept here.
     */
    private ChatMsgActionPopup messageMenu;
    private ChatCallback listView;
    private Activity activity;
    /**
     * Stays null until setReceiver runs and is passed unchanged into each new menu popup.
     */
    private String receiverId;
    private String receiverName;
    /**
     * Created lazily by whichever claim path runs first, then shared by all three; release cancels
     * its requests.
     */
    private GroupChatApi redPacketRequest;
    /**
     * Created on the first lucky-packet open and reused afterwards, so it keeps the sessionId and
     * redPacketType from its first construction.
     */
    private ReceiveRedPacketDialog openDialog;
    private RedEnvelopeMessageHandler statusHandler;
    /**
     * Guards against overlapping claims. It is true only between a claim request being sent and
     * its callback clearing it.
     */
    private boolean receiving = false;


    public RedPacketMessageHandler(MessageListAdapter adapter, Activity activity, String sessionId, String
            redPacketType, ChatCallback listView) {
        this.listView = listView;
        this.adapter = adapter;
        this.activity = activity;
        this.sessionId = sessionId;
        this.redPacketType = redPacketType;
        // Built from the same activity and adapter, so the status changes it records act on this
        // list's messages.
        statusHandler = new RedEnvelopeMessageHandler(activity, adapter);
    }

    @Override
    public void onMessageFailed(IMMessage message) {
        // Only outgoing messages whose status is fail are resent. Incoming messages and other
        // statuses are ignored.
        if (message.getDirect() == MsgDirectionEnum.Out && message.getStatus() == MsgStatusEnum.fail) {
            resendMessage(message);
        }
    }

    private void resendMessage(IMMessage message) {
        // The stored copy is deleted and the row is removed from the adapter before the same
        // message object is sent again with status sending. If the adapter does not hold that
        // uuid, removeMessage returns null, a toast is shown and nothing is sent.
        deleteLocalHistory(message);
        if (adapter.removeMessage(message.getUuid()) == null) {
            CommonUtils.showToast("错误信息");
            return;
        }
        message.setStatus(MsgStatusEnum.sending);
        listView.sendMessage(message, false);
    }

    private void deleteLocalHistory(IMMessage message) {
        try {
            // Exceptions from the history deletion are printed and swallowed, so the resend goes
            // ahead even if the stored copy could not be removed.
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openRedEnvelope(String shareRedPId, long msgId, String redEnvelopeType) {
        // A null type and the five system or trigger types build the same page with first=0.
        // LUCK_RED_PACKET uses another page and adds this handler's redPacketType. Any other
        // non-null type leaves url as initialised, and it is still passed to openWebView. Example:
        // sessionId g1, shareRedPId r9 and msgId 42 give g=g1&r=r9&t=42&first=0.
        String url = "";
        if (redEnvelopeType == null) {
            url = String.format("https://h5.app.example/pages/red_envelope.html?no_share=1&g=%1$s&r=%2$s&t=%3$s&first=%4$s", sessionId, shareRedPId, msgId, "0");
        } else {
            switch (redEnvelopeType) {
                case "SYSTEM_DAILY":
                case "TRIGGER":
                case "READ_TRIGGER":
                case "POST_TRIGGER":
                case "POI_CONTRIBUTE":
                    url = String.format("https://h5.app.example/pages/red_envelope.html?no_share=1&g=%1$s&r=%2$s&t=%3$s&first=%4$s", sessionId, shareRedPId, msgId, "0");
                    break;
                case "LUCK_RED_PACKET":
                    url = String.format("https://task.app.example/red_packet_luck.html?is_full_screen=1&no_share=1&g=%1$s&r=%2$s&t=%3$s&type=%4$s", sessionId, shareRedPId, msgId, redPacketType);
                    break;
            }
        }
        WebViewActivity.openWebView(activity, url, true);
    }

    @Override
    public void onAvatarClick(boolean upDown, String uid) {
        super.onAvatarClick(upDown, uid);
        // "-1" is always ignored. An empty uid or "0" is ignored only when upDown is true, so with
        // upDown false those values still reach the profile screen. Nothing opens once the
        // activity is no longer alive.
        if (TextUtils.equals("-1", uid)) {
            return;
        }
        if (TextUtils.isEmpty(uid) && upDown) {
            return;
        }
        if (TextUtils.equals("0", uid) && upDown) {
            return;
        }
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        UserProfileActivity.openLifeMyThreadActivity(activity, "", uid, 0);
    }

    @Override
    public void showMessageMenu(View anchorView, IMMessage imMessage, int pos) {
        // The popup is built fresh with the current extraInfo and receiver fields, so calls to
        // setReceiver or setExtraInfo take effect on the next menu. This handler is passed in as
        // the popup's listener.
        messageMenu = new ChatMsgActionPopup(activity, sessionId, extraInfo, receiverId, receiverName, this);
        messageMenu.setMessage(imMessage);
        messageMenu.showAtView(anchorView);
    }


    @Override
    public void handleGroupRedPacket(IMMessage imMessage, String type) {
        // The attachment must be a CommandAttachment whose bean type is GroupRedPacket, which is
        // then cast to TeamRedPAttachmentBean. Any other message returns here without changing
        // state.
        if (receiving) return;
        MsgAttachment attachment = imMessage.getAttachment();
        if (attachment == null || !(attachment instanceof CommandAttachment)) {
            return;
        }
        IAttachmentBean attachmentBean = ((CommandAttachment) attachment).getAttachmentBean();
        if (attachmentBean == null || !"GroupRedPacket".equals(attachmentBean.getType())) {
            return;
        }
        TeamRedPAttachmentBean redPacketAttachmentBean = (TeamRedPAttachmentBean) attachmentBean;
        if (redPacketAttachmentBean == null) {
            return;
        }
        // A claim is sent only when the remote extension holds an "info" HashMap. The sender uid
        // is taken from it through String.valueOf, so a missing key is sent as the text "null".
        Map<String, Object> remoteExtension = imMessage.getRemoteExtension();
        if (remoteExtension != null) {
            if (remoteExtension.containsKey("info") && remoteExtension.get("info") instanceof HashMap) {
                HashMap<String, Object> infoMap = (HashMap<String, Object>) remoteExtension.get("info");
                listView.onReset();
                String uid = String.valueOf(infoMap.get("uid"));
                long messageTime = imMessage.getTime();
                // Set only after every check has passed, so all the early returns above leave the
                // flag false.
                receiving = true;
                if (redPacketRequest == null) {
                    redPacketRequest = new GroupChatApi();
                }
                redPacketRequest.openGroupRedPacket(sessionId, uid, redPacketAttachmentBean.getId(), messageTime, new NetRequestHelper.NetCallback<ReceiveAndSendTeamRedPWrapper>() {
                    @Override
                    public void onError(VolleyError volleyError) {
                        CommonUtils.showToastCompat(activity, "领红包失败，请稍后重试");
                        listView.clearInput();
                        // A network error shows a retry toast, clears the input and frees the
                        // guard so the packet can be tapped again.
                        receiving = false;
                    }

                    @Override
                    public void onSuccess(ReceiveAndSendTeamRedPWrapper model) {
                        super.onSuccess(model);
                        // Once the activity is no longer alive, nothing else in this callback
                        // runs.
                        if (!CommonUtils.isContextAlive(activity)) {
                            return;
                        }
                        receiving = false;
                        listView.clearInput();
                        // Success needs status 1000 and non-null data. Example: status 1001 with a
                        // desc shows that desc as a toast and records no status. A null model
                        // returns silently.
                        if (model == null || model.status != 1000 || model.getData() == null) {
                            if (model != null) {
                                CommonUtils.showToastCompat(activity, model.desc);
                            }
                            return;
                        }
                        // A server pop message takes priority. Its dialog button acts only outside
                        // ChatRoom sessions. Otherwise the status, the virgin flag, the session
                        // and the packet id go to statusHandler, which updates the message.
                        if (model.getData().isShow_pop()) {
                            showPopDialog(model.getData().getPop_desc(), imMessage.getSessionType
                                    () != SessionTypeEnum.ChatRoom);
                        } else {
                            statusHandler.handleRedEnvelopeStatus(imMessage, model.getData().getStatus(),
                                    model.getData().isVirgin(), sessionId, redPacketAttachmentBean.getId());
                        }

                    }
                });
            }
        }
    }

    @Override
    public void handleLuckyRedPacket(IMMessage imMessage, LuckyRedPAttachmentBean luckyRedPacketAttachmentBean, String type) {
        // Unlike the group path, this one also requires a session id, a non-null redPacketType and
        // a packet id. A logged-out user is asked to log in only when the host is a
        // ChatModuleCallback; otherwise the tap does nothing.
        if (receiving) {
            return;
        }
        if (imMessage == null || luckyRedPacketAttachmentBean == null || TextUtils.isEmpty(sessionId) || redPacketType == null
                || luckyRedPacketAttachmentBean.getId() == null) {
            return;
        }
        if (!LoginHelper.isLoggedIn(activity)) {
            if (listView instanceof ChatModuleCallback) {
                ((ChatModuleCallback) listView).requestLogin();
            }
            return;
        }
        long messageTime = imMessage.getTime();
        // Only the GETTING display status triggers a grab request. Any other status skips the
        // network and opens the dialog directly with that status.
        String redPacketDisplayStatus = ImMessageUtil.getRedPacketDisplayStatus(imMessage);
        if (TextUtils.equals(redPacketDisplayStatus, "GETTING")) {
            listView.onReset();
            receiving = true;
            if (redPacketRequest == null) {
                redPacketRequest = new GroupChatApi();
            }
            redPacketRequest.grabLuckyRedPacket(activity, luckyRedPacketAttachmentBean.getId(), sessionId, redPacketType, messageTime,
                    new NetRequestHelper.ContextCallback<ReceiveAndSendTeamRedPWrapper>(activity) {
                        @Override
                        public void onSuccess(@NonNull ReceiveAndSendTeamRedPWrapper data) {
                            // The guard and the input are reset before anything else, so even a
                            // response with null data frees the packet for another tap.
                            receiving = false;
                            listView.clearInput();
                            if (data.getData() == null) {
                                return;
                            }
                            if (data.getData().isShow_pop()) {
                                showPopDialog(data.getData().getPop_desc(), imMessage
                                        .getSessionType() != SessionTypeEnum.ChatRoom);
                            } else {
                                // The dialog is shown with the server status, which is then
                                // written onto the message. An EnabledFlag is posted on the
                                // default EventBus, the same as on the no-request path below.
                                if (openDialog == null) {
                                    openDialog = new ReceiveRedPacketDialog(activity, sessionId, redPacketType, statusHandler);
                                }
                                openDialog.showRedPacket(imMessage, luckyRedPacketAttachmentBean.getId(), data.getData().getStatus());
                                statusHandler.setMessageStatus(imMessage, data.getData().getStatus());
                                org.greenrobot.eventbus.EventBus.getDefault().post(new EnabledFlag());
                            }
                        }

                        @Override
                        public void onFail(@NonNull ReceiveAndSendTeamRedPWrapper data) {
                            // A server-side failure shows the server's desc text and frees the
                            // guard.
                            CommonUtils.showToastCompat(activity, data.desc);
                            listView.clearInput();
                            receiving = false;

                        }

                        @Override
                        public void onError(VolleyError exception) {
                            // Once the activity is no longer alive, nothing else in this callback
                            // runs. Otherwise a generic network-error toast is shown from
                            // resources.
                            if (!CommonUtils.isContextAlive(activity)) {
                                return;
                            }
                            CommonUtils.showResToastCompat(activity, R.string.net_error);
                            listView.clearInput();
                            receiving = false;
                        }
                    });
            return;
        }
        // Reached for every status other than GETTING. It reuses the shared dialog and posts
        // EnabledFlag without any request.
        if (openDialog == null) {
            openDialog = new ReceiveRedPacketDialog(activity, sessionId, redPacketType, statusHandler);
        }
        openDialog.showRedPacket(imMessage, luckyRedPacketAttachmentBean.getId(), redPacketDisplayStatus);
        org.greenrobot.eventbus.EventBus.getDefault().post(new EnabledFlag());
    }

    @Override
    public void handleAidRedPacket(IMMessage imMessage, AidRedPacketAttachmentBean messageBean, String type) {
        // Same guards and login handling as the lucky path, but with no display-status check:
        // every valid tap sends a request.
        if (receiving) {
            return;
        }
        if (imMessage == null || messageBean == null || TextUtils.isEmpty(sessionId) || redPacketType == null
                || messageBean.getId() == null) {
            return;
        }
        if (!LoginHelper.isLoggedIn(activity)) {
            if (listView instanceof ChatModuleCallback) {
                ((ChatModuleCallback) listView).requestLogin();
            }
            return;
        }
        listView.onReset();
        receiving = true;
        if (redPacketRequest == null) {
            redPacketRequest = new GroupChatApi();
        }
        redPacketRequest.getPoiAidRedPacket(activity, messageBean.getId(), sessionId,
                new NetRequestHelper.ContextCallback<ReceiveAndSendTeamRedPWrapper>(activity) {
                    @Override
                    public void onSuccess(@NonNull ReceiveAndSendTeamRedPWrapper data) {
                        receiving = false;
                        listView.clearInput();
                        // A null payload still shows the server desc as a toast, unlike the lucky
                        // path, which returns silently.
                        if (data.getData() == null) {
                            CommonUtils.showToastCompat(activity, data.desc);
                            return;
                        }
                        // The notice dialog is used only when the server both asks for it and
                        // supplies pop_desc. Otherwise the status is recorded on the message
                        // first.
                        if (data.getData().isShow_pop() && data.getData().getPop_desc() != null) {
                            showPopDialog(data.getData().getPop_desc(), imMessage
                                    .getSessionType() != SessionTypeEnum.ChatRoom);
                        } else {
                            statusHandler.setMessageStatus(imMessage, data.getData().getStatus());
                            // PASTED shows the pop_desc text when present, or a fixed fallback
                            // toast. Any other status opens the red-envelope page built from this
                            // packet's id and the message time.
                            if (TextUtils.equals("PASTED", data.getData().getStatus())) {
                                if (data.getData().getPop_desc() == null || TextUtils.isEmpty(data.getData().getPop_desc().getDesc())) {
                                    CommonUtils.showToast("红包已过期");
                                } else {
                                    CommonUtils.showToast(data.getData().getPop_desc().getDesc());
                                }
                            } else {
                                String url = String.format("https://h5.app.example/pages/red_envelope.html?no_share=1&g=%1$s&r=%2$s&t=%3$s&first=%4$s", sessionId, messageBean.getId(), imMessage.getTime(), "0");
                                WebViewActivity.openWebView(activity, url, true);
                            }
                        }
                    }

                    @Override
                    public void onFail(@NonNull ReceiveAndSendTeamRedPWrapper data) {
                        CommonUtils.showToastCompat(activity, data.desc);
                        listView.clearInput();
                        receiving = false;

                    }

                    @Override
                    public void onError(VolleyError exception) {
                        if (!CommonUtils.isContextAlive(activity)) {
                            return;
                        }
                        CommonUtils.showResToastCompat(activity, R.string.net_error);
                        listView.clearInput();
                        receiving = false;
                    }
                });
    }

    private void showPopDialog(ReceiveAndSendTeamRedPWrapper.PopDescBean popDesc, final boolean clickable) {
        // popDesc is read right away, so it must be non-null. When clickable is false, the dialog
        // still shows but its button does nothing. A tap outside the dialog dismisses it.
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTouchDismissEnabled(true);
        dialog.setPositiveButton(popDesc.getButton_title(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    // The link is first offered to handleScheme. It is opened in the in-app
                    // WebView only when that call reports it was not handled.
                    if (!CommonUtils.handleScheme(activity, popDesc.getLink())) {
                        WebViewActivity.openWebView(activity, popDesc.getLink());
                    }
                }
            }
        });
        dialog.setTitleText(popDesc.getTitle());
        // Title at 18 and message at 15 with centred message text. The title colour is read from
        // the activity's resources.
        dialog.setTitleSize(18);
        dialog.setTitleColor(activity.getResources().getColor(R.color.color_222222));
        dialog.setMessage(popDesc.getDesc());
        dialog.setMessageSize(15);
        TextView messageView = dialog.getMessageView();
        messageView.setGravity(Gravity.CENTER);
        dialog.show();
    }

    public void release() {
        if (redPacketRequest != null) {
            // Cancels outstanding claim requests. It does nothing if no claim was ever started,
            // since the request object is created lazily.
            redPacketRequest.cancelAllRequests();
        }
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setReceiver(String receiverId, String receiverName) {
        this.receiverId = receiverId;
        this.receiverName = receiverName;
    }

    @Override
    public void onReceiveMember(IMMessage message) {
        try {
            if (message != null) {
                boolean supervisor = false;
                GroupMember groupMember = new GroupMember();
                Map<String, Object> remoteExtension = message.getRemoteExtension();
                if (remoteExtension != null) {
                    if (remoteExtension.containsKey("info") && remoteExtension.get("info") instanceof HashMap) {
                        HashMap<String, Object> infoMap = (HashMap<String, Object>) remoteExtension.get("info");
                        // String.valueOf turns a missing nickName into the text "null", which is
                        // not empty. The getFromNick fallback below therefore applies only when
                        // info is absent or nickName is an empty string.
                        String nickName = String.valueOf(infoMap.get("nickName"));
                        String uid = String.valueOf(infoMap.get("uid"));
                        groupMember.member_name = nickName;
                        // A uid that is not numeric, including a missing one read as "null",
                        // throws NumberFormatException. The catch block drops the message, and the
                        // host is not called.
                        groupMember.member_uid = Long.parseLong(uid);
                        if (infoMap.containsKey("aI")) {
                            // The "aI" value is cast straight to boolean. Any non-Boolean value
                            // throws and is caught below, and nothing is forwarded.
                            supervisor = (boolean) infoMap.get("aI");
                        }
                    }
                }
                if (TextUtils.isEmpty(groupMember.member_name)) {
                    groupMember.member_name = message.getFromNick();
                }
                groupMember.nim_account_id = message.getFromAccount();
                List<GroupMember> list = new ArrayList<>();
                list.add(groupMember);
                // Supervisor notices go only to GroupMemberCallback hosts. The single member is
                // then reported through onGroupMessageSent together with its message.
                if (supervisor && listView instanceof GroupMemberCallback) {
                    ((GroupMemberCallback) listView).onSupervisorMember(message.getFromAccount(), groupMember.member_name);
                }
                listView.onGroupMessageSent(message, groupMember);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveMemberList(IMMessage message) {
        // Only ChatModuleCallback hosts are checked for login here. Other hosts go straight on to
        // parsing, whatever the login state.
        if (listView instanceof ChatModuleCallback) {
            if (!LoginHelper.isLoggedIn(activity)) {
                ((ChatModuleCallback) listView).requestLogin();
                return;
            }
        }
        try {
            if (message != null) {
                boolean supervisor = false;
                GroupMember groupMember = new GroupMember();
                Map<String, Object> remoteExtension = message.getRemoteExtension();
                if (remoteExtension != null) {
                    if (remoteExtension.containsKey("info") && remoteExtension.get("info") instanceof HashMap) {
                        HashMap<String, Object> infoMap = (HashMap<String, Object>) remoteExtension.get("info");
                        String nickName = String.valueOf(infoMap.get("nickName"));
                        String uid = String.valueOf(infoMap.get("uid"));
                        groupMember.member_name = nickName;
                        groupMember.member_uid = Long.parseLong(uid);
                        if (infoMap.containsKey("aI")) {
                            supervisor = (boolean) infoMap.get("aI");
                        }
                    }
                }
                if (TextUtils.isEmpty(groupMember.member_name)) {
                    groupMember.member_name = message.getFromNick();
                }
                groupMember.nim_account_id = message.getFromAccount();
                List<GroupMember> list = new ArrayList<>();
                list.add(groupMember);
                if (supervisor && listView instanceof GroupMemberCallback) {
                    ((GroupMemberCallback) listView).onSupervisorMember(message.getFromAccount(), groupMember.member_name);
                }
                // The parsing matches onReceiveMember, but the result is delivered as a
                // one-element list through onMembersLoaded with true instead of
                // onGroupMessageSent.
                listView.onMembersLoaded(list, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showInfoDialog(String nickName, String teamName, String extra, String targetId) {
        // Repeated quick taps are dropped by ClickFilter. Each accepted tap builds a new dialog.
        if (ClickFilter.isFastClick()) {
            return;
        }
        TeamInfoDialog dialog = new TeamInfoDialog(activity);
        dialog.bindData(nickName, teamName, extra, targetId);
        dialog.show();
    }

    @Override
    public void onMessageMenuClick(View view, IMMessage message, int itemType) {
        // A ChatModuleCallback host gets a login request instead of a menu. Any other host gets
        // the menu, with itemType passed as the position.
        if (listView instanceof ChatModuleCallback) {
            ((ChatModuleCallback) listView).requestLogin();
        } else {
            showMessageMenu(view, message, itemType);
        }
    }

    @Override
    public void onMemberMenu(String account, String teamId, String teamName) {
        // Forwarded only when the host implements GroupMemberCallback; otherwise the call has no
        // effect.
        if (listView instanceof GroupMemberCallback) {
            ((GroupMemberCallback) listView).onMemberMenu(account, teamId, teamName);
        }
    }

    @Override
    public void onMessageTouch(View v, MotionEvent event, IMMessage message) {
        // The superclass runs first, then ChatModuleCallback hosts also receive the touch.
        super.onMessageTouch(v, event, message);
        if (listView != null && listView instanceof ChatModuleCallback) {
            ((ChatModuleCallback) listView).onMessageTouch(v, event, message);
        }
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public boolean isInputEnabled() {
        // A ChatModuleCallback host decides whether input is enabled. Other hosts fall back to the
        // superclass default.
        if (listView != null && listView instanceof ChatModuleCallback) {
            return ((ChatModuleCallback) listView).isInputEnabled();
        } else {
            return super.isInputEnabled();
        }
    }

    @Override
    public void stopRefresh() {
        // Only GroupMemberCallback hosts have a loading indicator to hide. For other hosts this
        // does nothing.
        if (listView != null && listView instanceof GroupMemberCallback) {
            ((GroupMemberCallback) listView).hideLoading();
        }
    }
}
