package cn.ralvitor.ecalendar.chatroom.view;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.chatroom.adapter.MessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.MessageHistoryLoader;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.SessionInfo;
import cn.ralvitor.ecalendar.chatroom.view.audio.MessageCenter;
import cn.ralvitor.ecalendar.common.BaseView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of a group chat: pages the team's history in from the IM client, appends what
 * arrives or is sent, and hands row events to a RedPacketMessageHandler.
 */
public class MessageListView extends BaseView {
    private final SessionInfo session;
    private RecyclerView recyclerView;
    private MessageListAdapter<IMMessage> adapter;
    private RedPacketMessageHandler messageHandler;
    private MessageHistoryLoader historyLoader;
    private boolean firstLoad = true;
    private String groupType = "";
    private String businessType = "";

    public MessageListView(SessionInfo session, View rootView, int unreadCount) {
        super(session.activity, rootView);
        this.session = session;
        groupType = session.sessionName;
        setUp();
        // The team's session id is its IM group id.
        historyLoader = new MessageHistoryLoader(false, session.name, session.sessionType, new MessageHistoryLoader.LoadCallback() {
            @Override
            public void onMessagesLoaded(List<IMMessage> messages, boolean isFinish, boolean fromServer) {
                List<IMMessage> shown = ImMessageUtil.filterCustomMessages(messages, false);
                adapter.prependItems(shown);
                adapter.markTimeTips(shown, true, firstLoad);
                if (isFinish && historyLoader != null && historyLoader.isReachedEnd()) {
                    adapter.removeHeader();
                }
                if (firstLoad) {
                    scrollToLatest();
                }
                firstLoad = false;
            }

            @Override
            public void onLoadFailed() {
                MLog.e("群聊历史加载失败");
                adapter.removeHeader();
            }
        });
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MessageListAdapter<>(activity, session.listener);
        messageHandler = new RedPacketMessageHandler(adapter, activity, session.name, groupType, session.sessionInterface);
        adapter.setMessageCallback(messageHandler);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener((view, event) -> {
            if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && session.sessionInterface != null) {
                session.sessionInterface.onReset();
            }
            return false;
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findFirstVisibleItemPosition() == 0
                        && historyLoader != null && !historyLoader.isReachedEnd()) {
                    historyLoader.loadMore();
                }
            }
        });
    }

    /** The reader's role in the group, which the message menu offers its actions by. */
    public void setUserRole(String myType) {
        messageHandler.setExtraInfo(myType == null ? "" : myType);
    }

    public void setBusinessType(String communicateType) {
        updateSession(groupType, communicateType);
    }

    public void updateSession(String groupType, String communicateType) {
        this.groupType = groupType == null ? "" : groupType;
        this.businessType = communicateType == null ? "" : communicateType;
        messageHandler.setReceiver(this.groupType, this.businessType);
    }

    /** A row that is no IM message (a tip, an ad card) or a local message. */
    public void addItem(Object item) {
        if (item instanceof IMMessage) {
            addMessage((IMMessage) item);
            return;
        }
        adapter.appendItem(item);
        scrollToLatest();
    }

    public void addMessage(IMMessage message) {
        if (adapter.findMessage(message.getUuid()) != null) {
            adapter.updateMessageStatus(message);
            return;
        }
        List<IMMessage> one = new ArrayList<>(1);
        one.add(message);
        adapter.markTimeTips(one, false, true);
        adapter.appendItem(message);
        scrollToLatest();
    }

    /** Messages that arrived: those already shown (sent from here) are updated, the rest appended. */
    public void addMessages(List<IMMessage> messages) {
        boolean atBottom = isAtBottom();
        List<IMMessage> fresh = new ArrayList<>();
        for (IMMessage message : messages) {
            if (adapter.findMessage(message.getUuid()) != null) {
                adapter.updateMessageStatus(message);
            } else {
                fresh.add(message);
            }
        }
        adapter.appendItems(fresh);
        adapter.markTimeTips(fresh, false, true);
        if (atBottom) {
            scrollToLatest();
        }
    }

    public void replaceMessages(List<IMMessage> messages) {
        adapter.deleteMessages(messages);
        addMessages(messages);
    }

    public void deleteMessage(IMMessage message) {
        adapter.deleteMessage(message.getUuid());
    }

    public void updateMessage(IMMessage message) {
        adapter.updateMessageStatus(message);
    }

    public void updateProgress(AttachmentProgress progress) {
        List<Object> items = adapter.getDataList();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof IMMessage && TextUtils.equals(((IMMessage) item).getUuid(), progress.getUuid())) {
                if (progress.getTotal() > 0) {
                    adapter.setProgress((IMMessage) item, (float) progress.getTransferred() / progress.getTotal());
                }
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    public void scrollToLatest() {
        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private boolean isAtBottom() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return layoutManager.findLastCompletelyVisibleItemPosition() >= adapter.getLastDataPosition();
    }

    public void stopPlayback() {
        MessageCenter.getInstance().stop();
    }

    public void release() {
        stopPlayback();
        historyLoader = null;
    }
}
