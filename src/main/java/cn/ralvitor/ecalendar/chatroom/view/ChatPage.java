/*
 * Shows one chat session's message list and routes taps on its cards back to the chat screen. A
 * MessageHistoryLoader puts older pages at the top of the list: the first batch also scrolls to
 * the end and shows the unread tip, and each later page is requested when the list comes to rest
 * on its first row. Live messages come in through addMessage and addMessages. Taps on list items
 * are handled by MessageActionListener, which calls params.callback, RedPacketManager or
 * AttentionApi. The adapter, the red-packet helper and this page all share the same
 * friendsRelation object, and bindFriends replaces it in all three.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.RobotTipsBean;
import cn.ralvitor.ecalendar.bean.gson.UnReadMsgBean;
import cn.ralvitor.ecalendar.bean.gson.chat.CommonQuestionBean;
import cn.ralvitor.ecalendar.bean.gson.chat.FakePostMsgAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.FocusFriendAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.SkillLinkAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.chatroom.adapter.MessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.helper.MessageHistoryLoader;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.MessageEventListener;
import cn.ralvitor.ecalendar.chatroom.util.ChatParams;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.RedPacketManager;
import cn.ralvitor.ecalendar.chatroom.view.audio.MessageCenter;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BaseView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatPage extends BaseView {
    private RecyclerView recyclerView;
    private MessageListAdapter<IMMessage> adapter;
    private RedPacketManager messageHelper;//红包消息管理帮助类
    private LoadingView loadingView;
    /**
     * Starts as an empty bean so the red-packet helper and the action handlers have an object to
     * read before bindFriends supplies the real relation.
     */
    private FriendsRelationRespBean friendsRelation = new FriendsRelationRespBean();
    /**
     * True only until the first history batch arrives; it decides whether that batch scrolls to
     * the end and triggers the unread and robot tips.
     */
    private boolean firstLoad = true;
    private ChatParams params;
    private AttentionApi focusHelper;
    /**
     * Set when a follow request starts and cleared when it succeeds or fails, so a second tap
     * while a request is running sends nothing.
     */
    private boolean focusing = false;
    private MessageHistoryLoader historyLoader;
    private QuickAddWindow textMenu;
    /**
     * Keeps the unread tip to once per page; resetAdapter clears it so the tip can be shown again.
     */
    private boolean unreadTipShown = false;
    private ChatMsgActionPopup messageMenu;

    public ChatPage(final ChatParams params, View view) {
        super(params.activity, view);
        this.params = params;
        setUp();

        // 清理通知栏通知
        NIMClient.getService(MsgService.class).clearUnreadCount(params.sessionId, SessionTypeEnum.P2P);

        historyLoader = new MessageHistoryLoader(false, params.sessionId, params.sessionType, new MessageHistoryLoader.LoadCallback() {
            @Override
            public void onMessagesLoaded(List<IMMessage> messages, boolean noMore, boolean hasType7) {
                // History pages are filtered with false and live messages in addMessages with
                // true, so the two paths keep different sets of custom messages.
                List<IMMessage> filtedMessages = ImMessageUtil.filterCustomMessages(messages, false);
                // Each page holds older messages, so it goes above the current rows; time tips are
                // marked after the rows are inserted.
                adapter.prependItems(filtedMessages);
                adapter.markTimeTips(filtedMessages, true, firstLoad);

                // When no older page exists, the loading header is removed so the top of the list
                // stops showing it.
                if (noMore) {
                    adapter.removeHeader();
                }
                if (firstLoad) {
                    scrollToBottom();
                    showUnreadTip();

                    // Robot tips are offered only for the secretary session when the first page
                    // has nothing left after filtering.
                    if (ImMessageUtil.isSecretary(params.sessionId) && filtedMessages.size() == 0) {
                        showRobotTips();
                    }

                }
                // Cleared after every batch, so later pages keep the scroll position instead of
                // jumping to the end.
                firstLoad = false;
            }

            @Override
            public void onLoadFailed() {
                MLog.e("load 失败");
                adapter.removeHeader();
            }
        });
    }

    /**
     * 显示机器人消息列表
     */
    private void showRobotTips() {
        AppPreferences preferences = AppPreferences.getInstance(ApplicationManager.appContext);
        // Sends nothing if the robot data or its question list was never stored in preferences.
        if (preferences.getInitRobotData() == null || preferences.getInitRobotData().getSecretary_question_list() == null)
            return;

        if (params != null && params.callback != null) {
            params.callback.sendCustom(new RobotTipsBean(preferences.getInitRobotData().getSecretary_question_list()));
        }
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loadingView);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MessageListAdapter<>(activity, params.listener);
        adapter.setMessageCallback(new MessageActionListener());
        recyclerView.setAdapter(adapter);
        messageHelper = new RedPacketManager(activity, params.callback, friendsRelation, adapter, loadingView);
        // A finger going down on the list hides the input panels; returning false lets the list
        // still scroll and handle the touch.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent != null
                    && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                params.callback.setPanelsHidden(true);
                // 滑动消息列表时关闭键盘
            }


            return false;
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Work waits until scrolling stops, so exposure is reported and history is
                // requested once per scroll rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkExposure();

                    // Reaching row 0 asks for the next older page unless the loader has reached
                    // the end, so history pages in as the user scrolls upward.
                    if (layoutManager.findFirstVisibleItemPosition() == 0 && !historyLoader.isReachedEnd()) {
                        historyLoader.loadMore();
                    }
                }
            }
        });
    }

    // 统计状态栏和顶部栏以下、屏幕底部以上可见的列表项
    private void checkExposure() {
        try {
            // Only rows below the status bar and an 86 dp header, and above the screen height,
            // count as visible; reporting failures are caught so scrolling keeps working.
            int top = CommonUtils.getStatusBarHeight(ApplicationManager.appContext) + CommonUtils.dpToPx(ApplicationManager.appContext, 86.0F);
            int bottom = AppConstants.screenHeight;
            ExposureUtil.reportExposure(recyclerView, top, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void stopPlayback() {
        try {
            MessageCenter.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scrollToBottom() {
        scrollListToEnd();
    }

    /**
     * 将listView 滚动到最后一项
     */
    private void scrollListToEnd() {
        // Moves to the last adapter position, which may be a footer or tip row rather than a
        // message.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void addMessage(Object message) {
        // Only IMMessage objects get time tips; other objects, such as custom beans, are appended
        // without them, and the list always scrolls to the end.
        if (message instanceof IMMessage) {
            List<IMMessage> messages = new ArrayList<>(1);
            messages.add((IMMessage) message);
            adapter.markTimeTips(messages, false, true);
        }

        adapter.appendItem(message);
        scrollToBottom();
    }

    public void clearMessages() {
        adapter.notifyLoginRedPacket();
    }

    public void addMessages(List<IMMessage> messages) {
        // The position is read before new rows are appended; otherwise the new rows would always
        // look unseen and the list would never follow incoming messages.
        boolean needScroll = isAtBottom();

        if (messageHelper != null) {
            // Red-packet handling gets the unfiltered list, so it also sees messages the filter
            // below removes from display.
            messageHelper.onIncomingMessages(messages);//处理红包消息
        }

        List<IMMessage> filtedMessages = ImMessageUtil.filterCustomMessages(messages, true);
        // The adapter gets its own list instead of the one returned by filterCustomMessages.
        List<IMMessage> copyList = new ArrayList<>(filtedMessages.size());
        copyList.addAll(filtedMessages);

        adapter.appendItems(copyList);
        adapter.markTimeTips(copyList, false, true);

        if (needScroll) {
            scrollToBottom();
        }

    }

    private boolean isAtBottom() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

        // Counts as "at bottom" when the last fully visible row is at or past the adapter's last
        // data row; for example, with data ending at row 20, a fully visible row 20 or 21 counts.
        return lastVisiblePosition >= adapter.getLastDataPosition();
    }

    public void insertMessage(IMMessage message) {
        adapter.updateMessageStatus(message);
    }

    /**
     * messageHelper must already exist, and friendsRelation.data must be non-null for the invite
     * flag read.
     */
    public void bindFriends(FriendsRelationRespBean friendsRelation, boolean refresh) {
        this.friendsRelation = friendsRelation;
        messageHelper.setFriendsRelation(friendsRelation);
        adapter.setFriendsRelation(friendsRelation);
        adapter.setInviteFlag(this.friendsRelation.data.has_bind_invite_code);
    }

    public boolean canLoadMore() {
        // Returns the adapter's hasType7Message result, not the history loader's end state.
        return adapter.hasType7Message();
    }

    public void deleteMessage(IMMessage message) {
        if (adapter != null) {
            adapter.updateLocalExtension(message);
        }
    }


    public int getItemCount() {
        if (adapter != null) {
            // Returns the adapter's countOutgoingTail value, not the total row count, and 0 before
            // the adapter exists.
            return adapter.countOutgoingTail();
        }

        return 0;
    }

    public void updateMessages(List<IMMessage> messages) {
        if (adapter != null)
            adapter.deleteMessages(messages);
    }

    /**
     * 是否有技能邀约功能在聊天列表里
     */
    public boolean hasSkillGuide() {
        // Looks for a CommandAttachment whose bean has type "SkillGuide" and, once cast to
        // SkillLinkAttachmentBean, a type field of 1; other items are skipped.
        if (adapter == null || adapter.getDataList() == null || adapter.getDataList().isEmpty())
            return false;

        for (Object item : adapter.getDataList()) {
            if (item instanceof IMMessage) {
                IMMessage msg = (IMMessage) item;
                MsgAttachment msgAttachment = msg.getAttachment();
                if (msgAttachment == null || !(msgAttachment instanceof CommandAttachment))
                    continue;

                IAttachmentBean attachmentBean = ((CommandAttachment) msgAttachment).getAttachmentBean();
                if (attachmentBean == null || !"SkillGuide".equals(attachmentBean.getType()))
                    continue;

                SkillLinkAttachmentBean attachmentData = (SkillLinkAttachmentBean) attachmentBean;
                if (attachmentData == null || attachmentData.type != 1)
                    continue;

                return true;
            }
        }

        return false;
    }

    /**
     * 获取列表上消息
     */
    public List<Object> getMessages() {
        return adapter.getDataList();
    }

    //判断列表内是否已有相同postId的FakePostMsg消息
    public boolean hasFakePost(FakePostMsgAttachmentBean postMsgAttachmentBean) {
        if (getMessages() == null)
            return false;
        for (Object item : getMessages()) {
            if (!(item instanceof IMMessage))
                continue;

            IMMessage msg = (IMMessage) item;
            if (msg == null || msg.getAttachment() == null)
                continue;

            MsgAttachment msgAttachment = msg.getAttachment();
            if (msgAttachment == null || !(msgAttachment instanceof CommandAttachment))
                continue;

            IAttachmentBean attachmentBean = ((CommandAttachment) msgAttachment).getAttachmentBean();
            if (attachmentBean == null || !"FakePostMsg".equals(attachmentBean.getType()))
                continue;

            FakePostMsgAttachmentBean fakePostMsgAttachmentBean = (FakePostMsgAttachmentBean) attachmentBean;
            if (fakePostMsgAttachmentBean == null) {
                continue;
            }

            if (TextUtils.equals(fakePostMsgAttachmentBean.getPostId(), postMsgAttachmentBean.getPostId()))
                return true;
        }
        return false;
    }

    /**
     * 更新列表里的关注按钮的状态
     */
    public boolean updateFocusState(boolean isFocus) {
        boolean hasFocusState = false;
        List<Object> messageList = getMessages();
        if (messageList != null) {
            for (int i = 0; i < getMessages().size(); i++) {
                Object item = getMessages().get(i);
                if (item instanceof IMMessage) {
                    IMMessage msg = (IMMessage) item;
                    if (msg == null || msg.getAttachment() == null)
                        continue;

                    MsgAttachment msgAttachment = msg.getAttachment();
                    if (msgAttachment == null || !(msgAttachment instanceof CommandAttachment))
                        continue;

                    IAttachmentBean attachmentBean = ((CommandAttachment) msgAttachment).getAttachmentBean();
                    if (attachmentBean != null && "FocusFriend".equals(attachmentBean.getType())) {
                        FocusFriendAttachmentBean focusFriendCard = (FocusFriendAttachmentBean) attachmentBean;
                        if (focusFriendCard == null)
                            continue;

                        // The row is redrawn only when the stored state actually changes.
                        if (focusFriendCard.isFocus() != isFocus) {
                            focusFriendCard.setFocus(isFocus);
                            adapter.notifyItemChanged(i);
                        }

                        return true;
                    }
                }
            }
        }
        return hasFocusState;
    }

    private void requestFocus(String uid, final IMMessage msg) {
        // Requests are dropped while one is running or when no uid is given.
        if (focusing || TextUtils.isEmpty(uid)) {
            return;
        }

        if (params != null && params.callback != null)
            params.callback.showLoading();
        if (focusHelper == null) {
            focusHelper = new AttentionApi();
        }

        ArrayList<String> uids = new ArrayList<>();
        uids.add(uid);

        focusHelper.addAttentions(activity, uids, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onStart() {
                // The flag is raised in onStart, not before the call, so it takes effect once the
                // request helper reports the start.
                focusing = true;
            }

            @Override
            public void onSuccess(Object data) {
                // If the activity is gone, the method returns before clearing the flag and before
                // hiding the loading view.
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }

                focusing = false;
                CommonUtils.showToast(CommonUtils.getStringRes(R.string.focus_success));

                // 发送成功后需要把本地的关注卡片删除
                ImMessageUtil.deleteMessage(msg);
                adapter.deleteMessage(msg.getUuid());//删除列表的消息
                if (params != null && params.callback != null)
                    params.callback.scrollToBottom();

                if (params != null && params.callback != null) params.callback.hideLoading();
            }

            @Override
            public void onError(Object error) {
                try {
                    NetResponse errorResponse = (NetResponse) error;
                    // A 3002 status shows the follow-limit message; any other status shows the
                    // generic network error, and a response that is not a NetResponse shows
                    // nothing.
                    if (errorResponse.status == 3002) {
                        CommonUtils.showToast(CommonUtils.getStringRes(R.string.focus_reach_limit));
                    } else {
                        CommonUtils.showToast(CommonUtils.getStringRes(R.string.net_error));
                    }
                } catch (Exception e) {
                }
                focusing = false;

                if (params != null && params.callback != null) params.callback.hideLoading();
            }

            // Loading is hidden in the success, error and finish paths, so it closes however the
            // request ends.
            public void onFinish() {
                if (params != null && params.callback != null) params.callback.hideLoading();
            }
        });
    }

    private void resendMessage(IMMessage message) {
        // The callback removes the failed message first; the resend continues only if the adapter
        // still holds a message with that uuid.
        params.callback.removeMessage(message);
        if (adapter.findMessage(message.getUuid()) == null) {
            CommonUtils.showToastCompat(params.activity, "错误信息");
            return;
        }
        // Marked as sending before the callback gets it; the true flag is passed as the callback's
        // second argument.
        message.setStatus(MsgStatusEnum.sending);
        params.callback.sendMessage(message, true);
    }

    private class MessageActionListener extends MessageEventListener {
        @Override
        public void sendText(String text) {
            if (params != null && params.callback != null) {
                params.callback.sendText(text, null);
            }
        }

        @Override
        public void onTextSent(String uid, boolean isSelf, IMMessage msg) {
            super.onTextSent(uid, isSelf, msg);
            if (!isSelf) requestFocus(uid, msg);
        }

        @Override
        public void onMessageFailed(IMMessage message) {
            // Only outgoing messages in the fail state are resent; other taps on the failure
            // marker do nothing.
            if (message.getDirect() == MsgDirectionEnum.Out && message.getStatus() == MsgStatusEnum.fail) {
                resendMessage(message);
            }
        }

        @Override
        public void onLinkClicked(String link) {
            if (!TextUtils.isEmpty(link) && params != null && params.callback != null) {
                params.callback.openLink(link, null);
            }
        }

        @Override
        public void onAvatarClick(boolean self, String uid) {
            // Skips the profile for uid "-1", and for the user's own avatar when the uid is empty
            // or "0".
            if (TextUtils.equals("-1", uid))
                return;
            if (TextUtils.isEmpty(uid) && self)
                return;
            if (TextUtils.equals("0", uid) && self)
                return;

            if (CommonUtils.isContextAlive(params.activity)) {
                UserProfileActivity.openLifeMyThreadActivity(params.activity, "", uid, 0);
            }
        }

        @Override
        public void onQuestionClicked(CommonQuestionBean bean, int position) {
            if (!CommonUtils.handleScheme(params.activity, bean.scheme)) {
                CommonUtils.showToastCompat(params.activity, "错误的信息");
            }
        }

        @Override
        public void showMessageMenu(View view, IMMessage message, int position) {
            if (message == null) {
                return;
            }

            // The quick-add menu opens only for text messages in a one-to-one chat where the user
            // is a volunteer; every other case gets the general message menu, and each call builds
            // a new popup.
            if (params.isTeam || !friendsRelation.data.isMeVolunteer() || message.getMsgType() != MsgTypeEnum.text) {
                messageMenu = new ChatMsgActionPopup(activity);
                messageMenu.setMessage(message);
                messageMenu.showAtView(view);
            } else {
                textMenu = new QuickAddWindow(activity);
                textMenu.setMessage(message);
                textMenu.showAt(view);
            }
        }

        // 红包卡片点击
        @Override
        public void onRedPacketClick(IMMessage message) {
            // Volunteers in one-to-one chats send a red packet; for everyone else, only the last
            // message shows a wait-for-your-friend toast.
            if (!params.isTeam && friendsRelation.data.isMeVolunteer()) {
                messageHelper.sendRedPacket(message);
            } else {
                if (!adapter.isLastMessage(message)) {
                    return;
                }
                CommonUtils.showToastCompat(params.activity, "你的好友可能还没看到消息哦，再等一会儿吧！");
                MLog.e("非志愿者不能发红包");
            }
        }

        @Override
        public void onMessageCommand(IMMessage msg, String cmd) {
            messageHelper.openRedPacket(msg, cmd);
        }
    }

    public void resetAdapter() {
        adapter.removeUnReadTips();
        unreadTipShown = false;
    }

    public void showUnreadTip() {
        // Team and hidden sessions skip both the tip and the read receipt.
        if (params != null && (params.isTeam || params.hidden)) return;
        // 有对方未读的已发消息且当前还未显示过提示条时，显示提示条
        if (!unreadTipShown && adapter.hasUnreadOutgoing()) {
            unreadTipShown = true;
            params.callback.sendCustom(new UnReadMsgBean("好友还未读你的消息，请耐心等候"));
            MLog.e("显示未读提示信息");
        }
        // Runs each time the method passes the session check, even when the tip was already shown.
        sendReceipt();
    }

    public void sendReceipt() {
        // Receipts are sent only for P2P sessions, and only when an incoming message exists to
        // mark as the last one read.
        if (params.sessionId == null || params.sessionType != SessionTypeEnum.P2P)
            return;

        IMMessage lastReadMsg = adapter.findLastIncoming();
        if (lastReadMsg == null)
            return;

        NIMClient.getService(MsgService.class).sendMessageReceipt(params.sessionId, lastReadMsg);
        MLog.e("发送最后一条信息已读回执");
    }

    public boolean hasUnread() {
        // Returns the adapter's hasBindInviteCode result.
        return adapter.hasBindInviteCode();
    }

    public void updateProgress(AttachmentProgress progress) {
        // The uuid lookup and the bounds check drop progress for messages that are no longer in
        // the list.
        int pos = indexOfMessage(progress.getUuid());

        if (pos < 0 || pos >= adapter.getDataList().size()) {
            return;
        }

        Object item = adapter.getDataList().get(pos);
        if (!(item instanceof IMMessage)) {
            return;
        }

        IMMessage message = (IMMessage) item;
        // Percent is a fraction from 0 to 1; for example, 512 bytes sent out of 2048 gives 0.25.
        float percent = (float) progress.getTransferred() / progress.getTotal();
        adapter.setProgress(message, percent);
        notifyItemAt(pos);
    }

    private void notifyItemAt(final int position) {
        // The redraw is posted with runOnUiThread, so updateProgress may be called from any
        // thread.
        params.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (position < 0) {
                    return;
                }

                adapter.notifyItemChanged(position);
            }
        });
    }

    private int indexOfMessage(String uuid) {
        // A linear scan over all rows, including non-message rows; returns the first uuid match or
        // -1.
        for (int i = 0; i < adapter.getDataList().size(); i++) {
            Object item = adapter.getDataList().get(i);
            if (!(item instanceof IMMessage)) {
                continue;
            }

            if (TextUtils.equals(((IMMessage) item).getUuid(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    public void onInitInfo(InitInfoBean.InitInfoDataBean data) {
        if (data == null)
            return;
    }
}
