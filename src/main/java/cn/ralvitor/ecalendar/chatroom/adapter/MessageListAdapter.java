/*
 * Drives a RecyclerView chat screen. Each entry in the inherited dataList is either a custom bean
 * that carries its own type or an IM SDK message that ImMessageUtil classifies, and that integer
 * picks the holder created here. Every message holder receives this adapter and calls back into it
 * for clicks, relation data and chat labels, and most of those calls are forwarded to the
 * ChatMessageListener or the ChatRoomMessageCallback. Report, block and revoke actions go to
 * BrokeNewsApi and report their results through toasts, a dialog or the listener. When hasHeader
 * is set, position 0 is the load-more row, so list indexes and adapter positions differ by one.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.gson.ACusMsgBean;
import cn.ralvitor.ecalendar.bean.gson.ActionObject;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsActionResult;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsRepostGroupBean;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsRepostGroupResult;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.UnReadMsgBean;
import cn.ralvitor.ecalendar.bean.gson.chat.CommunityTipOffAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.RedPacketAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.AdsTemplateHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.AidRedPacketHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.AudioMessageHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.BaseMessageHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.CommonQuestionHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.CommunityTipOffHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.FakePostMsgHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.FocusFriendHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.FriendContributeHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.FriendSkillHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.HotActiveHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ImageMessageHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.InputInviteCodeHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.InviteMemberHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.JoinChatRoomTipsHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.JoinGroupTipsHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.JoinPoiTipsHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.KickMemberHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.LoadingSimpleHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.LoginGuideHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.LuckyRedPHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.OpenRedPacketTipsHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.PostCommentHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.PrizeTipsHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.RedPacketHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.RobotTipsMessageHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ShareActiveHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ShareGroupHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ShareImageHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ShareLinkHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.SharePostHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ShareQaHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ShareSubjectHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.ShareVideoHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.SkillTrainHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.TeamOpenRedPTipsHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.TeamRedPHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.TextMessageHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.UnReadTipsHolder;
import cn.ralvitor.ecalendar.chatroom.adapter.holder.UndefinedTypeHolder;
import cn.ralvitor.ecalendar.chatroom.listener.ChatRoomMessageCallback;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ChatMessageListener;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.ShareTipOffDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.publish.brokenews.BrokeNewsApi;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Map;

/**
 * T bounds the element type, but dataList can also hold custom beans such as ACusMsgBean and
 * UnReadMsgBean, so every lookup below checks instanceof before casting.
 */
public class MessageListAdapter<T extends IMMessage> extends BaseMessageListAdapter<T> {
    private ChatRoomMessageCallback chatActions;
    private ChatMessageListener listener;
    private ShareTipOffDialog tipOffDialog;
    /**
     * Starts as an empty bean, so getFriendsRelation returns non-null until setFriendsRelation is
     * handed null.
     */
    private FriendsRelationRespBean friendsRelation = new FriendsRelationRespBean();
    /**
     * Returned by hasHeaderView. setInviteFlag rebinds the whole list when this changes.
     */
    private boolean inviteFlag = false;
    /**
     * title, subtitle, footer and loadedCount back getSessionId, getChatName, getChatTitle and
     * getLayoutId in that order. Only setSubtitle refreshes the list, so holders see the other
     * three values only on their next bind.
     */
    private String title = "";
    private String subtitle = "";
    private String footer = "";
    private int loadedCount = 0;

    public MessageListAdapter(Activity activity, ChatMessageListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void setChatActions(ChatRoomMessageCallback chatActions) {
        this.chatActions = chatActions;
    }

    // position 0 is the load-more header (type 1) when present
    @Override
    public int getItemViewType(int position) {
        // Removes the header row from the count so the rest maps onto dataList. With a header,
        // position 3 reads dataList index 2.
        if (hasHeader) {
            if (position == 0) {
                return 1;
            }
            position--;
        }
        // An object that is neither kind yields -1, which has no branch in onCreateViewHolder and
        // so gets an UndefinedTypeHolder.
        Object object = dataList.get(position);
        if (object instanceof ACusMsgBean) {
            return ((ACusMsgBean) object).getType();
        } else if (object instanceof IMMessage) {
            return ImMessageUtil.getMessageType((IMMessage) object);
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated before branching, so every message holder shares this one item layout. For type
        // 1 the view goes unused because the header inflates its own layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.p2p_item_layout_message_list, parent, false);
        // Each integer must match a value returned by ACusMsgBean.getType or
        // ImMessageUtil.getMessageType. Types 6 and 7 both build an UnReadTipsHolder.
        if (viewType == 2) {
            return new FriendSkillHolder(activity, view, this);
        } else if (viewType == 3) {
            return new FriendContributeHolder(activity, view, this);
        } else if (viewType == 0) {
            return new TextMessageHolder(activity, view, this);
        } else if (viewType == 4) {
            return new SkillTrainHolder(activity, view, this);
        } else if (viewType == 8) {
            return new InputInviteCodeHolder(activity, view, this);
        } else if (viewType == 5) {
            return new CommonQuestionHolder(activity, view, this);
        } else if (viewType == 9) {
            return new RedPacketHolder(activity, view, this);
        } else if (viewType == 11) {
            return new OpenRedPacketTipsHolder(activity, view, this);
        } else if (viewType == 7) {
            return new UnReadTipsHolder(activity, view, this);
        } else if (viewType == 6) {
            return new UnReadTipsHolder(activity, view, this);
        } else if (viewType == 13) {
            return new ShareLinkHolder(activity, view, this);
        } else if (viewType == 32) {
            return new ShareVideoHolder(activity, view, this);
        } else if (viewType == 14) {
            return new ShareSubjectHolder(activity, view, this);
        } else if (viewType == 15) {
            return new ShareImageHolder(activity, view, this);
        } else if (viewType == 16) {
            return new LoginGuideHolder(activity, view, this);
        } else if (viewType == 1) {
            View headerView = LayoutInflater.from(activity).inflate(R.layout.msg_list_fetch_load_more, parent, false);
            return new LoadingSimpleHolder(activity, headerView);
        } else if (viewType == 17) {
            return new HotActiveHolder(activity, view, this);
        } else if (viewType == 18) {
            return new ShareActiveHolder(activity, view, this);
        } else if (viewType == 19) {
            return new TeamRedPHolder(activity, view, this);
        } else if (viewType == 25) {
            return new LuckyRedPHolder(activity, view, this);
        } else if (viewType == 20) {
            return new TeamOpenRedPTipsHolder(activity, view, this);
        } else if (viewType == 21) {
            return new InviteMemberHolder(activity, view, this);
        } else if (viewType == 22) {
            return new KickMemberHolder(activity, view, this);
        } else if (viewType == 12) {
            return new ImageMessageHolder(activity, view, this);
        } else if (viewType == 23) {
            return new SharePostHolder(activity, view, this);
        } else if (viewType == 24) {
            return new PostCommentHolder(activity, view, this);
        } else if (viewType == 26) {
            return new AudioMessageHolder(activity, view, this);
        } else if (viewType == 27) {
            return new RobotTipsMessageHolder(activity, view, this);
        } else if (viewType == 28) {
            return new JoinChatRoomTipsHolder(activity, view, this);
        } else if (viewType == 29) {
            return new CommunityTipOffHolder(activity, view, this);
        } else if (viewType == 30) {
            return new JoinPoiTipsHolder(activity, view, this);
        } else if (viewType == 31) {
            return new AidRedPacketHolder(activity, view, this);
        } else if (viewType == 33) {
            return new AdsTemplateHolder(activity, view, this);
        } else if (viewType == 34) {
            return new PrizeTipsHolder(activity, view, this);
        } else if (viewType == 35) {
            return new FakePostMsgHolder(activity, view, this);
        } else if (viewType == 36) {
            return new FocusFriendHolder(activity, view, this);
        } else if (viewType == 37) {
            return new ShareQaHolder(activity, view, this);
        } else if (viewType == 38) {
            return new JoinGroupTipsHolder(activity, view, this);
        } else if (viewType == 39) {
            return new ShareGroupHolder(activity, view, this);
        }
        // Reached for -1 and for any type with no branch above, so an unknown type still renders
        // instead of failing.
        return new UndefinedTypeHolder(activity, view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseMessageHolder) {
            // Uses the same one-row shift as getItemViewType. The holder gets the adapter
            // position, not the data index, so with a header the item at index 0 is bound with
            // position 1.
            Object item = dataList.get(hasHeader ? position - 1 : position);
            ((BaseMessageHolder) holder).bind(item, position);
        } else if (holder instanceof LoadingSimpleHolder) {

        } else {
            // Only reached for a holder that is neither a message holder nor the header, which
            // onCreateViewHolder never produces.
            MLog.e("holder类型错误!");
        }
    }

    /**
     * Forwards a holder's attachment click to listener.onAttachmentSent and does nothing when the
     * activity passed no listener.
     */
    @Override
    public void onAttachmentClick(String clickButton, IAttachmentBean attachment, IMMessage message) {
        if (listener != null) {
            listener.onAttachmentSent(clickButton, attachment, message);
        }
    }

    /**
     * A long click is forwarded to listener.onAttachmentFailed with the same arguments.
     */
    @Override
    public void onAttachmentLongClick(String clickButton, IAttachmentBean attachment, IMMessage message) {
        if (listener != null) {
            listener.onAttachmentFailed(clickButton, attachment, message);
        }
    }

    /**
     * Passes the event name, data id and flag straight to listener.onAttachmentState.
     */
    @Override
    public void onSpecialEvent(String event, long dataid, boolean isPositive) {
        if (listener != null) {
            listener.onAttachmentState(event, dataid, isPositive);
        }
    }

    @Override
    public FriendsRelationRespBean getFriendsRelation() {
        return friendsRelation;
    }

    /**
     * Delegates to the callback installed by setChatActions and does nothing before it is set.
     */
    @Override
    public void onStart() {
        if (chatActions != null) {
            chatActions.onRefresh();
        }
    }

    @Override
    public boolean hasHeaderView() {
        return inviteFlag;
    }

    /**
     * Empties the list and redraws it. No data is fetched here, so the caller must refill dataList
     * afterwards.
     */
    @Override
    public void onLoadMore() {
        if (dataList != null) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Looks only at the newest IMMessage and skips custom beans after it. For example, [outA, inB,
     * UnReadMsgBean] checks inB and returns false even though outA is outgoing.
     */
    public boolean hasUnreadOutgoing() {
        if (dataList != null && !dataList.isEmpty()) {
            for (int i = dataList.size() - 1; i >= 0; i--) {
                Object object = dataList.get(i);
                if (object instanceof IMMessage) {
                    return isUnreadP2POut((IMMessage) object);
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private boolean isUnreadP2POut(IMMessage message) {
        // Tip and notification messages never count, and remote read state is read only for
        // outgoing P2P messages.
        return message != null && message.getSessionType() == SessionTypeEnum.P2P && message.getDirect() == MsgDirectionEnum.Out && message
                .getMsgType() != MsgTypeEnum.tip && message.getMsgType() != MsgTypeEnum.notification && !message.isRemoteRead();
    }

    /**
     * Removes every UnReadMsgBean and notifies each removal at its adapter position.
     */
    public void removeUnReadTips() {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        int i = 0;
        try {
            // The loop reads size again on every pass because removals shrink the list while it
            // runs.
            while (i < dataList.size()) {
                Object obj = dataList.get(i);
                if (obj instanceof UnReadMsgBean) {
                    dataList.remove(obj);
                    notifyItemRemoved(hasHeader ? i + 1 : i);
                    // The index is not advanced after a removal because the next element has
                    // shifted into slot i. With a header, [tip, m1, tip] notifies positions 1 and
                    // then 2.
                    continue;
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the newest incoming message of any session type, skipping tips, notifications and
     * custom beans, or null if none exists. Unlike the other scans, it does not check dataList for
     * null.
     */
    public IMMessage findLastIncoming() {
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Object obj = dataList.get(i);
            if (obj instanceof IMMessage) {
                IMMessage message = (IMMessage) obj;
                if (isIncoming(message)) {
                    return message;
                }
            }
        }
        return null;
    }

    private boolean isIncoming(IMMessage message) {
        return message != null && message.getDirect() == MsgDirectionEnum.In && message.getMsgType() != MsgTypeEnum.tip && message
                .getMsgType() != MsgTypeEnum.notification;
    }

    /**
     * True as soon as any message in the list carries a true isBindInviteCode flag in its remote
     * extension.
     */
    public boolean hasBindInviteCode() {
        for (Object object : dataList) {
            if (object instanceof IMMessage) {
                if (isBindInviteCode((IMMessage) object)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts the unbroken run of outgoing P2P messages at the end of the list. Custom beans inside
     * the run are skipped, while the first other IMMessage ends it. For [in, out, out, bean, out]
     * the result is 3. Tips and notifications are not excluded here.
     */
    public int countOutgoingTail() {
        int count = 0;
        try {
            if (dataList == null || dataList.size() == 0) {
                return 0;
            }
            for (int i = dataList.size() - 1; i >= 0; i--) {
                Object object = dataList.get(i);
                if (object instanceof IMMessage) {
                    IMMessage message = (IMMessage) object;
                    if (message == null || message.getSessionType() != SessionTypeEnum.P2P || message.getDirect() != MsgDirectionEnum.Out) {
                        break;
                    }
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * When the key is present, its value is cast to Boolean and unboxed, so it must hold a
     * non-null Boolean. A missing extension or a missing key means false.
     */
    private boolean isBindInviteCode(IMMessage message) {
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null) {
            if (remoteExtension.containsKey("isBindInviteCode")) {
                return (Boolean) remoteExtension.get("isBindInviteCode");
            }
        }
        return false;
    }

    private boolean isIncomingP2P(IMMessage message) {
        return message != null && message.getSessionType() == SessionTypeEnum.P2P && message.getDirect() == MsgDirectionEnum.In && message
                .getMsgType() != MsgTypeEnum.tip && message.getMsgType() != MsgTypeEnum.notification;
    }

    /**
     * Type 7 is one of the two unread-tip types drawn by UnReadTipsHolder. The scan stops at the
     * first match and logs the outcome.
     */
    public boolean hasType7Message() {
        if (dataList == null || dataList.isEmpty()) {
            return false;
        }
        boolean flag = false;
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Object object = dataList.get(i);
            if (object instanceof ACusMsgBean) {
                int type = ((ACusMsgBean) object).getType();
                if (type == 7) {
                    flag = true;
                    break;
                }
            }
        }
        MLog.e("flag:" + flag);
        return flag;
    }

    public void setInviteFlag(boolean inviteFlag) {
        this.inviteFlag = inviteFlag;
        // Redraws every row because changing the flag changes what hasHeaderView reports.
        notifyDataSetChanged();
    }

    public void setFriendsRelation(FriendsRelationRespBean friendsRelation) {
        this.friendsRelation = friendsRelation;
    }

    /**
     * Copies the incoming local extension onto the first matching message found from the newest
     * end, then refreshes only that row. Later duplicates and a message with no match are left
     * alone.
     */
    public void updateLocalExtension(IMMessage message) {
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Object item = dataList.get(i);
            if (item instanceof IMMessage) {
                IMMessage msg = (IMMessage) item;
                if (isSameMessage(msg, message)) {
                    msg.setLocalExtension(message.getLocalExtension());
                    // The list index is passed through adjustPosition before notifying, whereas
                    // notifyLoginRedPacket and removeUnReadTips add the header offset inline.
                    notifyItemChanged(adjustPosition(i));
                    return;
                }
            }
        }
    }

    /**
     * Finds the newest message whose CommandAttachment has command type RedPacket and whose bean
     * type is login, then redraws only that row. Older login red packets are not refreshed.
     */
    public void notifyLoginRedPacket() {
        int position = -1;
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Object obj = dataList.get(i);
            if (isMessage(obj)) {
                MsgAttachment attachment = ((IMMessage) obj).getAttachment();
                if (attachment != null && attachment instanceof CommandAttachment) {
                    CommandAttachment command = (CommandAttachment) attachment;
                    if ("RedPacket".equals(command.getType())) {
                        // Assumes every RedPacket command carries a RedPacketAttachmentBean. A
                        // null bean is skipped, but a bean of another class would fail the cast.
                        RedPacketAttachmentBean attachmentBean = (RedPacketAttachmentBean) command.getAttachmentBean();
                        if (attachmentBean != null && "login".equals(attachmentBean.type)) {
                            position = i;
                            break;
                        }
                    }
                }
            }
        }
        if (position != -1) {
            notifyItemChanged(hasHeader ? position + 1 : position);
        }
    }

    /**
     * The activity parameter is not used, and the request and dialog are bound to the adapter's
     * own activity. On failure, the server's desc is shown as a toast when present, and a network
     * error shows the net_error string.
     */
    @Override
    public void onReportMessage(Activity activity, final IMMessage imMessage, final long originUid, final CommunityTipOffAttachmentBean attachment) {
        // The server response is cast to BrokeNewsRepostGroupResult. The dialog is built only from
        // the onSuccess path, and only when at least one group came back.
        BrokeNewsApi.fetchRepostGroups(this.activity, attachment.getItemId(), attachment.getOrigin(), new NetRequestHelper.ContextCallback(this.activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                // Failure responses are cast to the same result class as successes, so the API
                // must return BrokeNewsRepostGroupResult on both paths.
                showRepostError((BrokeNewsRepostGroupResult) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                showRepostGroups((BrokeNewsRepostGroupResult) response);
            }

            public void showRepostGroups(@NonNull BrokeNewsRepostGroupResult result) {
                List<BrokeNewsRepostGroupBean> groups = result.data;
                if (null != groups && !groups.isEmpty()) {
                    // A new dialog is built on every successful report and replaces any earlier
                    // reference in tipOffDialog.
                    tipOffDialog = new ShareTipOffDialog(MessageListAdapter.this.activity, attachment, originUid);
                    tipOffDialog.showGroups(groups);
                }
            }

            public void showRepostError(@NonNull BrokeNewsRepostGroupResult result) {
                if (null != result) {
                    String hint = result.desc;
                    if (null != hint) {
                        CommonUtils.showToast(hint);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    /**
     * Posts a type 0 action for the attachment's item, with the current user's uid from
     * SettingsCache and the item author's uid. A successful result with data is passed to the
     * listener together with the message, so the list owner decides how to update it.
     */
    @Override
    public void onBlockMessage(Activity activity, final IMMessage imMessage, final long originUid, final CommunityTipOffAttachmentBean attachment) {
        SettingsCache settingsCache = SettingsCache.getInstance(ApplicationManager.appContext);
        ActionObject actionObject = new ActionObject();
        actionObject.info_id = attachment.getItemId();
        actionObject.info_origin = attachment.getOrigin();
        actionObject.uid = settingsCache.getUid();
        actionObject.origin_uid = originUid;
        // Type 0 is the only field that sets this request apart from onRevokeMessage, which posts
        // type 1 to the same endpoint.
        actionObject.type = 0;
        // Posted with the application context, while the callback is bound to the activity the
        // holder passed in.
        BrokeNewsApi.postAction(ApplicationManager.appContext, actionObject, new NetRequestHelper.ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                showActionError((BrokeNewsActionResult) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleActionResult((BrokeNewsActionResult) response);
            }

            public void handleActionResult(@NonNull BrokeNewsActionResult result) {
                // Nothing is delivered when the response has no data or no listener was given, so
                // the message stays as it is.
                if (null != listener && null != result.data) {
                    listener.onBrokeNewsAction(imMessage, result.data);
                }
            }

            public void showActionError(@NonNull BrokeNewsActionResult result) {
                if (null != result) {
                    String hint = result.desc;
                    if (null != hint) {
                        CommonUtils.showToast(hint);
                        // Only this block path logs the failure, while the revoke path just shows
                        // the toast.
                        MLog.e("点击有用失败" + result.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    /**
     * Mirrors onBlockMessage with action type 1 and forwards the server data to
     * listener.onBrokeNewsAction with the message.
     */
    @Override
    public void onRevokeMessage(Activity activity, final IMMessage message, final long originUid, final CommunityTipOffAttachmentBean attachment) {
        SettingsCache settingsCache = SettingsCache.getInstance(ApplicationManager.appContext);
        ActionObject actionObject = new ActionObject();
        actionObject.info_id = attachment.getItemId();
        actionObject.info_origin = attachment.getOrigin();
        actionObject.uid = settingsCache.getUid();
        actionObject.origin_uid = originUid;
        // Type 1 is the only value that separates this request from the block action.
        actionObject.type = 1;
        BrokeNewsApi.postAction(ApplicationManager.appContext, actionObject, new NetRequestHelper.ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                showActionError((BrokeNewsActionResult) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleActionResult((BrokeNewsActionResult) response);
            }

            public void handleActionResult(@NonNull BrokeNewsActionResult result) {
                if (null != listener && null != result.data) {
                    listener.onBrokeNewsAction(message, result.data);
                }
            }

            public void showActionError(@NonNull BrokeNewsActionResult result) {
                if (null != result) {
                    String hint = result.desc;
                    if (null != hint) {
                        CommonUtils.showToast(hint);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    /**
     * The only label setter that redraws the list, so a new subtitle shows at once through
     * getChatName.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        notifyDataSetChanged();
    }

    /**
     * Holders call these four getters through the adapter, and each returns the field paired with
     * it in the field declarations, defaulting to an empty string or 0.
     */
    @Override
    public String getSessionId() {
        return title;
    }

    @Override
    public String getChatName() {
        return subtitle;
    }

    @Override
    public String getChatTitle() {
        return footer;
    }

    @Override
    public int getLayoutId() {
        return loadedCount;
    }

    /**
     * Does not notify the list, so rows already bound keep showing the old value until they are
     * rebound.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * Stored only to be returned by getLayoutId, and it triggers no redraw.
     */
    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }
}
