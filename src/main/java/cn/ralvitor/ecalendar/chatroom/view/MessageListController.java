/*
 * Drives a chat room's message RecyclerView. History is pulled page by page from the NIM
 * ChatRoomService, going backwards in time from a cursor message. Displayable results build up in
 * pendingMessages until at least DESIRED_PAGE_ITEMS are ready or no more history exists, and are
 * then prepended to the list. Live messages come in through handleIncoming and addMessages and are
 * appended, scrolling to the bottom when appropriate. The loading, hasMore and released flags
 * guard every request, and release() detaches all outstanding callbacks so later results are
 * ignored.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.ralvitor.ecalendar.chatroom.adapter.MessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.util.ChatRoomParams;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.view.audio.MessageCenter;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListController {
    /**
     * Minimum number of displayable messages gathered before a batch is prepended; pageSize is how
     * many raw messages each server request asks for.
     */
    private static final int DESIRED_PAGE_ITEMS = 10;
    private final int pageSize = 40;

    private boolean loading = false;
    private boolean hasMore = true;
    private boolean released = false;

    /**
     * True only until the first batch is prepended, so the initial load lands at the bottom and
     * later older pages keep the user's position.
     */
    private boolean needScrollToBottom = true;

    /**
     * Oldest message fetched so far; its time is the starting point for the next older page.
     */
    private ChatRoomMessage lastMessage;
    private ArrayList<ChatRoomMessage> messages = new ArrayList<>();
    private List<ChatRoomMessage> pendingMessages = new ArrayList<>();
    /**
     * Kept so release() can detach the callback from every request still in flight.
     */
    private List<InvocationFuture> pendingRequests = new ArrayList<>();

    private RecyclerView recyclerView;
    private MessageListAdapter<ChatRoomMessage> messageAdapter;
    private ChatRoomParams params;
    private boolean showTimestamp;

    public MessageListController(ChatRoomParams params, View rootView) {
        this(params, rootView, true);
    }

    public MessageListController(ChatRoomParams params, View rootView, boolean showTimestamp) {
        this.params = params;
        this.showTimestamp = showTimestamp;

        recyclerView = rootView.findViewById(R.id.recycler_view);

        initRecyclerView();

        loadHistory(System.currentTimeMillis());
    }

    private void initRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(params.activity, LinearLayoutManager.VERTICAL,
                false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    // An IndexOutOfBoundsException during layout is caught and logged so that it
                    // cannot crash the screen.
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        messageAdapter = new MessageListAdapter<>(params.activity, params.viewCallback);
        messageAdapter.setChatActions(params.dialogHost);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(messageAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false keeps the RecyclerView's own scrolling working while still
                // notifying the module on each new touch.
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    params.moduleCallback.onReset();
                }
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adjustListHeight();
                    // Reaching the top loads older history
                    if (layoutManager.findFirstVisibleItemPosition() == 0 && hasMore) {
                        // -1 tells loadHistory to continue from lastMessage's time instead of from
                        // a fixed time.
                        loadHistory(-1l);
                    }
                }
            }
        });
        RedPacketMessageHandler messageHandler = new RedPacketMessageHandler(messageAdapter, params.activity,
                params.roomId, params.chatType, params.moduleCallback);
        messageAdapter.setMessageCallback(messageHandler);
        messageAdapter.setShowTimestamp(showTimestamp);
    }

    private void adjustListHeight() {
        try {
            // The exposure band runs from just below the status bar plus 86dp down to the screen
            // height.
            int top = CommonUtils.getStatusBarHeight(ApplicationManager.appContext)
                    + CommonUtils.dpToPx(ApplicationManager.appContext, 86.0F);
            int bottom = AppConstants.screenHeight;
            ExposureUtil.reportExposure(recyclerView, top, bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prependMessages(List<ChatRoomMessage> messages) {
        if (this.messages == null && this.messageAdapter == null) {
            return;
        }

        // Messages go to the front of both the local list and the adapter, and time tips are
        // marked for the prepended block.
        this.messages.addAll(0, messages);
        messageAdapter.prependItems(messages);
        messageAdapter.markTimeTips(messages, true, needScrollToBottom);
        if (needScrollToBottom) {
            scrollToBottom();
        }
    }

    private void appendMessages(List<ChatRoomMessage> messages) {
        if (this.messages == null && this.messageAdapter == null) {
            return;
        }

        // Checked before adding, because once new rows exist the previous last row is no longer
        // the last one.
        boolean atBottom = isAtBottom();

        // Inserting at index size() appends to the end of the list.
        int lastMsgIndex = this.messages.size();
        this.messages.addAll(lastMsgIndex, messages);
        messageAdapter.appendItems(messages);
        messageAdapter.markTimeTips(messages, false, true);
        if (atBottom) {
            scrollToBottom();
        }
    }

    public void addMessages(List<ChatRoomMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (messageAdapter == null) {
            return;
        }

        appendMessages(messages);
    }

    public void scrollToBottom() {
        scrollToLastItem();
    }

    private void scrollToLastItem() {
        try {
            recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean touching = false;

    /**
     * The touching flag comes from updateTouchState, so a user holding the list is never
     * considered to be at the bottom.
     */
    private boolean isAtBottom() {
        // We're at the bottom if the last item is completely visible and the list isn't being touched.
        return (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() >=
                messageAdapter.getLastDataPosition()) && !touching;
    }

    public void releaseManager() {
        try {
            MessageCenter.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertMessage(IMMessage message) {
        if (messageAdapter != null) {
            messageAdapter.updateLocalExtension(message);
        }
    }

    public void refreshMessages() {
        if (messageAdapter != null)
            messageAdapter.onLoadMore();
    }

    public void handleIncoming(Object message) {
        if (message instanceof ChatRoomMessage) {
            ChatRoomMessage msg = (ChatRoomMessage) message;
            try {
                // Custom messages whose CommandAttachment type ends with "Command" go to
                // filterCustomMessages with true and are not shown; an exception during this check
                // falls through to normal display.
                if (msg.getMsgType() == MsgTypeEnum.custom) {
                    MsgAttachment attachment = msg.getAttachment();
                    if (attachment instanceof CommandAttachment) {
                        String tag = ((CommandAttachment) attachment).getType();
                        if (tag != null && tag.endsWith("Command")) {
                            List<ChatRoomMessage> list = new ArrayList<>();
                            list.add(msg);
                            ImMessageUtil.filterCustomMessages(list, true);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<ChatRoomMessage> list = new ArrayList<>(1);
            list.add(msg);
            messageAdapter.markTimeTips(list, false, true);
        }
        // Objects that are not ChatRoomMessage skip time-tip marking but are still appended, and
        // every displayed message scrolls the list to the bottom.
        messageAdapter.appendItem(message);
        scrollToBottom();
    }

    public void updateProgress(AttachmentProgress progress) {
        int index = findMessageIndex(progress.getUuid());
        if (index >= 0 && index < messageAdapter.getDataList().size()) {
            Object item = messageAdapter.getDataList().get(index);
            if (item instanceof ChatRoomMessage) {
                ChatRoomMessage message = (ChatRoomMessage) item;
                // The division is done in float, so 512 of 2048 bytes gives 0.25, and a total of 0
                // gives NaN or Infinity rather than an exception.
                float value = (float) progress.getTransferred() / progress.getTotal();
                messageAdapter.setProgress(message, value);
                refreshItem(index);
            }
        }
    }

    private void refreshItem(final int start) {
        // The update is posted to the main handler so that notifyItemChanged runs on the UI thread
        // even when progress arrives on another thread.
        ApplicationManager.mainHandler.post(() -> {
            if (start < 0) {
                return;
            }

            messageAdapter.notifyItemChanged(start);
        });
    }

    private int findMessageIndex(String uuid) {
        // Linear search over the adapter's rows, matching IMMessage items by uuid; returns -1 when
        // nothing matches.
        for (int i = 0; i < messageAdapter.getDataList().size(); i++) {
            Object item = messageAdapter.getDataList().get(i);
            if (item instanceof IMMessage && TextUtils.equals(((IMMessage) item).getUuid(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    public void loadRecentMessages() {
        // Fetch the latest 10 text messages
        long time = System.currentTimeMillis();
        MsgTypeEnum[] msgTypes = {MsgTypeEnum.text};
        // Asks for the 10 newest text messages older than now, and hands them to dialogHost;
        // failures and exceptions are ignored.
        InvocationFuture<List<ChatRoomMessage>> future = NIMClient.getService(ChatRoomService.class)
                .pullMessageHistoryExType(params.sessionId, time, 10, QueryDirectionEnum.QUERY_OLD, msgTypes);
        // Tracked so release() can detach this callback as well.
        pendingRequests.add(future);
        future.setCallback(new RequestCallback<List<ChatRoomMessage>>() {
            @Override
            public void onSuccess(List<ChatRoomMessage> result) {
                onHistoryLoaded(result);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }

            public void onHistoryLoaded(List<ChatRoomMessage> messages) {
                if (params != null && params.dialogHost != null) {
                    params.dialogHost.onMessagesSent(messages);
                }
            }
        });
    }

    public void appendMessage(ChatRoomMessage message) {
        messageAdapter.updateMessageStatus(message);
    }

    public void removeMessage(String uuid) {
        if (messageAdapter != null)
            messageAdapter.deleteMessage(uuid);
    }

    private void loadHistory(long time) {
        // Skips the request while one is already running, after an empty page has shown that no
        // more history exists, or after release.
        if (loading || !hasMore || released) {
            return;
        }

        loading = true;

        // When time is -1 and no cursor exists yet, the method returns without sending a request.
        if (time == -1 && lastMessage != null) {
            time = lastMessage.getTime();
        }

        if (time == -1) {
            return;
        }

        ChatRoomService service = NIMClient.getService(ChatRoomService.class);

        // QUERY_OLD fetches messages older than startTime, so repeated calls walk backwards
        // through the history.
        QueryDirectionEnum direction = QueryDirectionEnum.QUERY_OLD;

        long startTime = time;
        MsgTypeEnum[] msgTypes = {MsgTypeEnum.text, MsgTypeEnum.image, MsgTypeEnum.custom, MsgTypeEnum.audio};

        // 发起查询
        InvocationFuture<List<ChatRoomMessage>> future = service
                .pullMessageHistoryExType(params.sessionId, startTime, pageSize, direction, msgTypes);

        pendingRequests.add(future);
        future.setCallback(historyCallback);
    }

    /**
     * RequestCallbackWrapper routes success, failure and exception into onResult, with the code
     * and exception telling them apart.
     */
    private RequestCallback<List<ChatRoomMessage>> historyCallback = new RequestCallbackWrapper<List<ChatRoomMessage>>() {
        @Override
        public void onResult(int code, List<ChatRoomMessage> messages, Throwable exception) {
            onHistoryResult(code, messages, exception);
        }

        public void onHistoryResult(int code, List<ChatRoomMessage> messages, Throwable exception) {
            if (released) {
                return;
            }

            // Cleared before any chained loadHistory call, otherwise its loading guard would block
            // the follow-up request.
            loading = false;

            // Only code 200 with no exception is processed; any other result leaves
            // pendingMessages untouched.
            if (code == 200 && exception == null) {
                if (messages == null) {
                    return;
                }

                // After reversing, index 0 holds the message used as the cursor for the next older
                // page, and the list is in the order it will appear at the top of the view.
                Collections.reverse(messages);

                if (messages.size() == 0) {
                    hasMore = false;
                } else {
                    lastMessage = messages.get(0);
                }

                // Filtering happens after the cursor is chosen, so a page whose messages are all
                // filtered out still moves the cursor back.
                messages = ImMessageUtil.filterCustomMessages(messages, false);
                // Each older page is placed in front of the messages already pending, keeping the
                // whole batch in display order.
                pendingMessages.addAll(0, messages);

                // Keep loading until a page has enough displayable messages
                if (pendingMessages.size() < DESIRED_PAGE_ITEMS && hasMore) {
                    loadHistory(-1l);
                } else {
                    prependMessages(pendingMessages);
                    needScrollToBottom = false;
                    pendingMessages.clear();
                }
            }
        }
    };

    public void updateTouchState(MotionEvent event) {
        if (event != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touching = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                touching = false;
            }
        }
    }

    public void removeMessageAt(int position) {
        if (messageAdapter != null)
            messageAdapter.setLoadedCount(position);
    }

    /** Mode 1 shows the rows' timestamps, 0 hides them. */
    public void setDisplayMode(int mode) {
        // Any mode other than 1 hides the timestamps.
        showTimestamp = mode == 1;
        if (messageAdapter != null) {
            messageAdapter.setShowTimestamp(showTimestamp);
        }
    }

    public void release() {
        // Removing the callbacks stops results from requests still in flight from reaching this
        // controller; released also turns loadHistory and any history result that arrives later
        // into a no-op.
        for (InvocationFuture future : pendingRequests) {
            if (future != null) {
                future.setCallback(null);
            }
        }
        pendingRequests.clear();
        historyCallback = null;

        released = true;

        if (messages != null) {
            messages.clear();
        }

        if (pendingMessages != null) {
            pendingMessages.clear();
        }
    }

}
