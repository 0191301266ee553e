/*
 * Runs a question-and-answer chat room screen: it reads a question id from its arguments, asks the
 * server to join the room, and on success builds the message list, input panel and helpers, then
 * binds the chat service. The service logs in a visitor account when the user is not logged in and
 * then joins the IM room under sessionId and sessionTag. Incoming messages arrive through
 * onMessagesReceived and EventBus events, and outgoing ones go through the send methods, with
 * sendCallback reporting results. Visibility changes drive onPageStart and onPageEnd, which retry
 * the join, time the visit and report it. roomData is null until a join succeeds and gates both
 * joining and setup.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsFromBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AppreciateTipAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.FirstJoinChatRoomTipsBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.bean.gson.group.JoinChatRoomWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.JoinQaChatRoomWrapper;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.chatroom.listener.ChatRoomMessageCallback;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatModuleCallback;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ChatAttachmentPresenter;
import cn.ralvitor.ecalendar.chatroom.util.ChatInputPanel;
import cn.ralvitor.ecalendar.chatroom.util.ChatRoomMessages;
import cn.ralvitor.ecalendar.chatroom.util.ChatRoomService;
import cn.ralvitor.ecalendar.chatroom.util.ChatUserInfo;
import cn.ralvitor.ecalendar.chatroom.util.ChatRoomParams;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.SendCallback;
import cn.ralvitor.ecalendar.chatroom.view.ChatRoomOnlineUtils;
import cn.ralvitor.ecalendar.chatroom.view.GroupManagePanel;
import cn.ralvitor.ecalendar.chatroom.view.MessageListController;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.dialog.AppreciateTipDialog;
import cn.ralvitor.ecalendar.dialog.ChatRoomFailedDialog;
import cn.ralvitor.ecalendar.dialog.appreciate.AppreciateCallback;
import cn.ralvitor.ecalendar.eventbus.event.ChatMessageEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;
import cn.ralvitor.ecalendar.sync.event.LoginSyncEvent;
import cn.ralvitor.ecalendar.utils.MessageHelper;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room page that also acts as the input module's callback, the failed-join dialog's listener
 * and the target of a weak handler, so most of its public methods are driven by those
 * collaborators rather than by the host.
 */
public class QuestionChatRoomFragment
        extends EBaseFragment
        implements ChatModuleCallback, AppreciateCallback, ChatRoomFailedDialog.FailedDialogListener,
        HandlerUtils.MessageCallback {
    /**
     * Handler code posted from the login-sync worker thread after the remote fetch finishes, so
     * the result is shown on the main thread.
     */
    private static final int MSG_HIDE_LOADING = 1005;

    /**
     * Handler code posted from the login-sync worker thread before the remote fetch starts.
     */
    private final static int MSG_SHOW_LOADING = 1003;

    private final int initialRetryCount = 1;

    /**
     * Captured in onCreate; the service binding, dialogs and login jump all use it, so joinRoom
     * must not run before onCreate.
     */
    private Activity attachedActivity;
    private String questionId;
    private ChatRoomParams chatRoomManager;

    private ViewGroup rootView;
    /**
     * Null until a join response carries data; while non-null, joinRoom returns at once and
     * onPageStart skips the join.
     */
    private JoinQaChatRoomWrapper.JoinQaChatRoomData roomData;
    private ChatAttachmentPresenter messageSender;
    private LinearLayout manageContainer;
    private RelativeLayout chatContainer;
    private LoadingView loadingView;
    private MessageListController messageListView;
    private ChatInputPanel inputPanel;
    private GroupManagePanel chatRoomInfoView;
    private ChatRoomOnlineUtils onlineUtils;
    private SendCallback sendCallback;
    private ChatRoomMessageCallback messageListener;

    /**
     * Empty until setupChatRoom copies the room id into it. Incoming messages and events are
     * compared against it, so nothing is shown before setup.
     */
    private String sessionId = "";
    private final SessionTypeEnum sessionType = SessionTypeEnum.ChatRoom;
    private String groupId;
    /**
     * True while a join request is in flight, so repeated visibility changes do not start a second
     * request.
     */
    private boolean joining = false;
    /**
     * Built in onCreate and passed to both joinRoom and leaveRoom on the service, so the leave
     * call matches the join made by this instance.
     */
    private String sessionTag = "";
    /**
     * Visit start time in ms; 0 means no visit is being timed, which stops onPageEnd from
     * reporting twice.
     */
    private long enterTimeMillis = 0;
    /**
     * Set by onPageEnd and cleared by onPageStart; while set, appreciation tips are dropped.
     */
    private boolean paused = false;
    /**
     * Remembers the rejoin flag across an early return in joinRoom, so a later join started from
     * onPageStart still applies it.
     */
    private boolean pendingRejoin = false;
    private boolean serviceBound;
    private ChatRoomService.ChatRoomServiceBinder chatServiceBinder;
    private HandlerUtils.WeakHandler handler;
    /**
     * Written by the login-sync worker thread and read on the main thread when MSG_HIDE_LOADING
     * arrives; the handler message orders the write before the read.
     */
    private LoginResult syncResult;

    private ChatRoomFailedDialog tipDialog;
    private AppreciateTipDialog appreciateDialog;
    /**
     * Tags every chat room request so onDestroy can cancel all of them with one call.
     */
    private String logTag = toString();

    /**
     * Tracks the pager visibility hint, so onResume and onPause only start or end a page the user
     * can actually see.
     */
    private boolean userVisible = false;

    //绑定IM后台Service
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            chatServiceBinder = (ChatRoomService.ChatRoomServiceBinder) service;
            serviceBound = true;
            if (!LoginHelper.isLoggedIn(attachedActivity) && roomData != null) {
                chatServiceBinder.loginAsVisitor(roomData.visitor_nim_id, roomData.visitor_nim_token);
            }
            // sessionId is set in setupChatRoom before bindChatService runs, so the service joins
            // the room from the server response.
            chatServiceBinder.joinRoom(sessionId, sessionTag, QuestionChatRoomFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The args are expected to carry "question_id"; without it joinRoom returns and the page keeps
     * its loading state.
     */
    public static QuestionChatRoomFragment newInstance(Bundle args) {
        QuestionChatRoomFragment fragment = new QuestionChatRoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the view inflated once in onCreate instead of inflating a new one, so the same view
     * tree and its helpers survive view recreation.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    /**
     * Views are built here rather than in onCreateView, so the input panel and loading view exist
     * before any visibility callback. The EventBus registration made here is undone in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachedActivity = getActivity();
        // The activity string plus the current time gives each fragment instance its own tag, even
        // when two instances share an activity.
        sessionTag = attachedActivity.toString() + System.currentTimeMillis();
        rootView = (ViewGroup) LayoutInflater.from(attachedActivity)
                .inflate(R.layout.fragment_chat_room, null);
        initViews();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * Returns early once bound, so calling setupChatRoom again cannot create a second binding.
     * BIND_AUTO_CREATE starts the service if it is not already running.
     */
    private void bindChatService() {
        if (!CommonUtils.isContextAlive(activity) || serviceBound) return;

        Intent chatRoomService = new Intent(attachedActivity, ChatRoomService.class);
        attachedActivity.bindService(chatRoomService, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Arguments are read before anything else so questionId is ready for the first join. The
     * loading view stays up until the join callback hides it.
     */
    private void initViews() {
        readArguments();
        manageContainer = rootView.findViewById(R.id.ll_manage_container);
        chatContainer = rootView.findViewById(R.id.rl_chat_container);
        loadingView = rootView.findViewById(R.id.loadingView);
        loadingView.showLoading();
        inputPanel = new ChatInputPanel(attachedActivity, this, rootView, "CHAT_ROOM");
        inputPanel.setRedPacketHidden(true);
        onlineUtils = new ChatRoomOnlineUtils(attachedActivity, rootView, false);
        handler = new HandlerUtils.WeakHandler(this);
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) questionId = arguments.getString("question_id");
    }

    /**
     * Should be set before setupChatRoom, because ChatRoomParams receives the listener at
     * construction. sendCallback and onMessagesReceived read the field each time, so they see
     * later changes.
     */
    public void setMessageListener(ChatRoomMessageCallback listener) {
        this.messageListener = listener;
    }

    /**
     * Starts one join request for the current question; the success, failure and network error
     * paths each hide loading and clear joining. On failure a ChatRoomFailedDialog is shown whose
     * cancel and retry buttons call onCancelAction and onRetryAction on this fragment.
     */
    public void joinRoom(final boolean rejoin) {
        // Stored before the guards, so the flag is kept even when the request is skipped.
        this.pendingRejoin = rejoin;
        if (TextUtils.isEmpty(questionId)) {
            return;
        }
        if (roomData != null || joining) {
            return;
        }
        joining = true;
        showLoading();
        // Reads the arguments again, so a question id replaced in the arguments after creation is
        // used for this request.
        readArguments();
        ChatRoomApi.joinQaChatRoom(logTag, attachedActivity, questionId, new ContextCallback(attachedActivity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                // The callback is used only by joinQaChatRoom, so the response is cast to the join
                // wrapper type.
                JoinQaChatRoomWrapper wrapper = (JoinQaChatRoomWrapper) response;
                handleJoinFailure(wrapper);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                JoinQaChatRoomWrapper wrapper = (JoinQaChatRoomWrapper) response;
                handleJoinResult(wrapper);
            }

            @Override
            public void onError(VolleyError error) {
                // If the activity is gone, no dialog is built and the method returns without
                // hiding loading.
                if (!CommonUtils.isContextAlive(attachedActivity)) return;
                tipDialog = new ChatRoomFailedDialog(attachedActivity, 3, QuestionChatRoomFragment.this);
                tipDialog.showDescription("排队人数过多，请稍后再试");
                hideLoading();
                joining = false;
            }

            // The rejoin flag only updates the input panel's group id. When data is present,
            // setupChatRoom then sets the group id again from roomData.id, and that later value is
            // the one kept.
            public void handleJoinResult(@NonNull JoinQaChatRoomWrapper wrapper) {
                if (pendingRejoin) {
                    updateQuestionId();
                    pendingRejoin = false;
                }
                // A success response without data leaves roomData null, so the next onPageStart
                // tries to join again.
                if (wrapper.data != null) {
                    roomData = wrapper.data;
                    setupChatRoom();
                    showCloseNotice();
                }
                hideLoading();
                joining = false;
            }

            public void handleJoinFailure(@NonNull JoinQaChatRoomWrapper wrapper) {
                // Status 9030 chooses dialog style 2 and shows the server's own description; any
                // other failure status uses style 3 with the fixed queue-busy text.
                if (wrapper.status == 9030) {
                    tipDialog = new ChatRoomFailedDialog(attachedActivity, 2, QuestionChatRoomFragment.this);
                    tipDialog.showDescription(wrapper.desc);

                } else {
                    tipDialog = new ChatRoomFailedDialog(attachedActivity, 3, QuestionChatRoomFragment.this);
                    tipDialog.showDescription("排队人数过多，请稍后再试");
                }
                hideLoading();
                joining = false;
            }
        });
    }

    /**
     * Adds a 35 dp banner to the root view when the server sends a close notice. The message list
     * gets a top padding of the same height, and with clipToPadding off its first rows start below
     * the banner but can still scroll under it.
     */
    private void showCloseNotice() {
        if (roomData == null) return;
        if (!TextUtils.isEmpty(roomData.close_notice)) {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_479bf8));
            textView.setBackgroundResource(R.color.color_e5f2ff);
            textView.setText(roomData.close_notice);
            int height = getResources().getDimensionPixelSize(R.dimen.dimen_35_dp);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            rootView.addView(textView, layoutParams);
            ViewGroup recyclerView = rootView.findViewById(R.id.recycler_view);
            if (recyclerView != null) {
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(0, height, 0, 0);
            }
        }
    }

    /**
     * Requires roomData to be set. The helpers are built in dependency order: the presenter and
     * ChatRoomParams come before MessageListController, which takes ChatRoomParams.
     */
    private void setupChatRoom() {
        if (chatContainer == null) return;
        sessionId = roomData.room_id + "";
        final String name = UserPrefs.getInstance(ApplicationManager.appContext).getNickName();
        final String avatar = UserPrefs.getInstance(ApplicationManager.appContext).getAvatar();
        // Shows the current user's own entry banner, using the saved nickname and avatar, before
        // the room itself is joined.
        onlineUtils.showVipEntry(avatar, "", name + " 来了");
        // An empty session id stops setup before the service binding, so no IM join is attempted.
        if (TextUtils.isEmpty(sessionId)) {
            hideLoading();
            return;
        }

        groupId = roomData.id + "";
        chatRoomInfoView = new GroupManagePanel(attachedActivity, manageContainer, roomData.id, sessionId, null);
        messageSender = new ChatAttachmentPresenter(rootView, attachedActivity, QuestionChatRoomFragment.this);
        chatRoomManager = new ChatRoomParams(attachedActivity, sessionId, sessionType, QuestionChatRoomFragment.this, messageSender, messageListener);
        chatRoomManager.setRoomId(roomData.id + "");
        messageListView = new MessageListController(this.chatRoomManager, rootView, false);
        messageListView.removeMessageAt(1);
        if (inputPanel != null) {
            inputPanel.setGroupId(roomData.id);
            inputPanel.applyRoomInfo(0, "", true, 1);
        }
        // After each send the result comes back here. A successful send is mirrored to the server
        // with its mention list and passed to the listener as a one-item list. insertMessage runs
        // whatever the outcome, so a failed message's entry is refreshed too.
        sendCallback = (success, message, returnList) -> {
            if (success && roomData != null && message != null) {
                ChatRoomApi.sendQaAtMessage(roomData.id + "", message.getContent(), returnList);
                List<ChatRoomMessage> list = new ArrayList<>();
                list.add(message);
                if (messageListener != null) messageListener.onMessagesReceived(list);
            }
            if (messageListView != null) messageListView.insertMessage(message);
        };
        // Posted 50 ms later on the main handler; the null check covers the list being released
        // before the post runs.
        if (!TextUtils.isEmpty(roomData.title)) {
            ApplicationManager.mainHandler.postDelayed(() -> {
                if (messageListView != null) {
                    messageListView.handleIncoming(new FirstJoinChatRoomTipsBean("和大家一起讨论此问答，说说你的想法", roomData.title));
                }
            }, 50);
        }

        // Binding comes last, after sessionId is set, because onServiceConnected joins with that
        // value straight away.
        bindChatService();
        reportPageView();
    }

    /**
     * Sets the input panel's group id to the question id; handleJoinResult calls this when a
     * rejoin was requested.
     */
    private void updateQuestionId() {
        if(inputPanel != null) {
            inputPanel.setGroupId(questionId);
        }
    }

    /**
     * Visibility from the pager drives onPageStart and onPageEnd. isVisible() is false before the
     * view is shown, so the panel is collapsed only when a page that is on screen becomes hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onPageStart();
        } else {
            userVisible = false;
            onPageEnd();
            if (isVisible()) {
                inputPanel.updatePanelState(true, false, false);
            }
        }
    }

    /**
     * Ends the page only when it was visible to the user, pairing with onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (userVisible) {
            onPageEnd();
        }
    }

    /**
     * Releases the list and input resources and reports how long the page was visible. Example:
     * entered at 10000 ms and ended at 70000 ms gives use_time_ms "60000". Resetting
     * enterTimeMillis to 0 makes a second call, from onPause after the hint has turned off, report
     * nothing.
     */
    @Override
    public void onPageEnd() {
        super.onPageEnd();
        MLog.e(logTag, "doOnPause");
        paused = true;
        if (messageListView != null) messageListView.releaseManager();
        if (inputPanel != null) inputPanel.release();
        if (enterTimeMillis > 0) {
            final long interval = System.currentTimeMillis() - enterTimeMillis;
            // Skips the report if the clock went backwards and the interval is zero or negative.
            if (interval > 0) {
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("use_time_ms", interval + "");
                    jsonObject.put("type", "2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report("exit",
                        -8L,
                        35, 0,
                        "",
                        jsonObject.toString());
            }
            enterTimeMillis = 0;
        }

    }

    /**
     * Restarts page tracking only when the user can see the page, mirroring onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            onPageStart();
        }
    }

    /**
     * Retries the join when no room data exists yet, and starts timing even before the fragment is
     * added. The page view and input resume only run once the fragment is added.
     */
    @Override
    public void onPageStart() {
        super.onPageStart();
        MLog.e(logTag, "doOnResume");
        paused = false;
        if (roomData == null) {
            joinRoom(pendingRejoin);
        }
        enterTimeMillis = System.currentTimeMillis();
        if (!isAdded()) {
            return;
        }
        reportPageView();
        if (inputPanel != null) inputPanel.onResume();
    }

    /**
     * Leaves the room with the same session id and tag used to join, then unbinds. unbindService
     * throws IllegalArgumentException for a connection that is not bound, so that call is caught.
     * Pending requests tagged logTag are cancelled, so no join callback runs after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            if (chatServiceBinder != null) chatServiceBinder.leaveRoom(sessionId, sessionTag);
            try {
                if (attachedActivity != null && serviceConnection != null) {
                    attachedActivity.unbindService(serviceConnection);
                    serviceBound = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (messageListView != null) {
            messageListView.release();
            messageListView = null;
        }
        ChatRoomApi.cancelRequest(logTag);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Returns false when there is no panel, so the host activity handles the back press itself.
     */
    public boolean handleBackPress() {
        if (inputPanel != null) return inputPanel.handleBackPress();
        return false;
    }

    /**
     * The service delivers messages for every joined room, so messages from other sessions are
     * dropped. The filtered list goes to both the external listener and the message list.
     */
    @Override
    public void onMessagesReceived(List<ChatRoomMessage> messages, final String targetSessionId) {
        if (!TextUtils.equals(sessionId, targetSessionId)) return;
        final List<ChatRoomMessage> messageList = ImMessageUtil.filterCustomMessages(messages, true);
        if (messageListener != null) messageListener.onMessagesReceived(messageList);
        if (messageListView != null) messageListView.addMessages(messageList);
    }

    @Override
    public void onAppreciate(IMMessage message, int type, boolean success) {

    }

    @Override
    public void onAttachmentProgress(AttachmentProgress progress) {
        if (messageListView != null) messageListView.updateProgress(progress);
    }

    @Override
    public void onMessageTouch(View view, MotionEvent event, IMMessage message) {

    }

    /**
     * The login screen opens 1 s after the toast; the activity is checked again because it may
     * have closed during the delay.
     */
    @Override
    public void requestLogin() {
        CommonUtils.showToast("一键登录后，即可参与头条话题讨论");
        ApplicationManager.mainHandler.postDelayed(() -> {
            if (!CommonUtils.isContextAlive(attachedActivity)) return;
            Intent jumpIntent = new Intent(attachedActivity, RegistAndLoginActivity.class);
            jumpIntent.putExtra("direct_type", 0);
            jumpIntent.putExtra("isJumpToMain", false);
            attachedActivity.startActivity(jumpIntent);
        }, 1000);
    }

    /**
     * Input is accepted only while the page is visible to the user.
     */
    @Override
    public boolean isInputEnabled() {
        return userVisible;
    }

    @Override
    public void sendAttachment(IAttachmentBean attachmentBean) {
        sendMessage(ChatRoomMessages.createCustomMessage(sessionId, null, attachmentBean), false);
    }

    /**
     * The text part is sent as a local message with anti-spam turned off and no mentions. The
     * attachment part is only added to the local list with sender info built from adsFromBean and
     * is not passed to any send call here.
     */
    @Override
    public void onAdsAttached(String message, IAttachmentBean attachmentBean, AdsFromBean adsFromBean) {
        if (!TextUtils.isEmpty(message)) {
            ChatRoomMessage item = ChatRoomMessages.createTextMessage(sessionId, message, null);
            ImMessageUtil.markAsLocalMessage(item);
            ImMessageUtil.disableAntiSpam(item);
            sendMessageWithMentions(item, false, null);
        }

        if (attachmentBean != null) {
            ChatRoomMessage msg = ChatRoomMessages.createCustomMessageWithSender(sessionId, attachmentBean, buildChatUserInfo(null, adsFromBean));
            ImMessageUtil.markAsLocalMessage(msg);
            if (messageListView != null) messageListView.handleIncoming(msg);
        }
    }

    /**
     * convertType 1 turns off anti-spam on the image; any other value runs it through
     * MessageHelper.prepareMessage instead.
     */
    @Override
    public void sendImage(File file, int convertType) {
        ChatRoomMessage imageMessage = ChatRoomMessages.createImageMessage(sessionId, file, convertType, null);
        if (convertType == 1) {
            ImMessageUtil.disableAntiSpam(imageMessage);
        } else {
            imageMessage = MessageHelper.prepareMessage(imageMessage);
        }
        sendMessage(imageMessage, false);
    }

    /**
     * Empty text is ignored. Open comment tips take the text as a comment. Open group tips turn it
     * into a reply addressed to their target ids and are then reset. Otherwise a plain text
     * message is sent with extraInfo as its mention list. The input is cleared in all three cases.
     */
    @Override
    public void sendText(String text, List<String> extraInfo) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (messageSender != null && messageSender.isCommentTipsShown()) {
            messageSender.submitComment(text);
        } else if (messageSender != null && messageSender.isGroupTipsShown()) {
            ChatRoomMessage message = ChatRoomMessages.createTextMessage(sessionId, messageSender.buildTipText(text), null);
            ImMessageUtil.attachReplyInfo(message, messageSender.buildGroupTipText());
            sendMessageWithMentions(message, false, messageSender.getTargetIds());
            messageSender.reset();
        } else {
            ChatRoomMessage imMessage = MessageHelper.prepareMessage(ChatRoomMessages.createTextMessage(sessionId, text, null));
            sendMessageWithMentions(imMessage, false, extraInfo);
        }
        clearInput();
    }

    @Override
    public void sendAudio(File audioFile, long duration) {
        sendMessage(ChatRoomMessages.createAudioMessage(sessionId, audioFile, duration, null), false);
    }

    /**
     * Only chat room messages are sent. A message for this session is added to the list at once,
     * and sendCallback refreshes it when the send completes. The method returns true for any
     * input.
     */
    @Override
    public boolean sendMessage(IMMessage message, boolean resend) {
        if (message instanceof ChatRoomMessage) {
            ChatRoomMessages.sendMessage((ChatRoomMessage) message, resend, sendCallback);
            if (TextUtils.equals(message.getSessionId(), sessionId) && messageListView != null) {
                messageListView.handleIncoming(message);
            }
            return true;
        }
        return true;

    }

    /**
     * Same flow as sendMessage, except the mention ids are passed with the message so the send
     * helper can attach them.
     */
    public boolean sendMessageWithMentions(IMMessage message, boolean resend, List<String> mentions) {
        if (message instanceof ChatRoomMessage) {
            ChatRoomMessages.sendMessageWithExtras((ChatRoomMessage) message, resend, mentions, sendCallback);
            if (TextUtils.equals(message.getSessionId(), sessionId) && messageListView != null) {
                messageListView.handleIncoming(message);
            }
            return true;
        }
        return true;

    }

    /**
     * Scrolls after a 300 ms delay on the main handler; the null check covers the list being
     * released during the wait.
     */
    @Override
    public void scrollToBottom() {
        ApplicationManager.mainHandler.postDelayed(() -> {
            if (messageListView != null) messageListView.scrollToBottom();
        }, 300);
    }

    @Override
    public void onPanelHeightChanged(int height) {
        if (messageListener != null) {
            messageListener.onPanelHeightChanged(height);
        }
    }

    @Override
    public void onReset() {
        if (inputPanel != null) inputPanel.updatePanelState(true, false, false);
    }

    @Override
    public void clearInput() {
        if (inputPanel != null) inputPanel.clearInput();
    }

    @Override
    public void updateMessage(IMMessage message) {
        if (messageListView != null) messageListView.insertMessage(message);
    }

    @Override
    public void onMembersLoaded(List<GroupMember> members, boolean isSelf) {
        if (inputPanel != null) inputPanel.refreshMembers(members, isSelf);
    }

    @Override
    public void showLoading() {
        if (loadingView == null) return;
        loadingView.showLoading();

    }

    /**
     * Opens the group reply tips for the selected member, then calls showKeyboard(false) on the
     * input panel.
     */
    @Override
    public void onGroupMessageSent(IMMessage msg, GroupMember member) {
        if (messageSender != null) {
            messageSender.showGroupTips(msg, member);
        }
        if (inputPanel != null) inputPanel.showKeyboard(false);
    }

    @Override
    public void hideLoading() {
        if (loadingView == null) return;
        loadingView.hideLoading();
    }

    /**
     * Cancelling the failed-join dialog asks the listener to refresh rather than retrying here.
     */
    @Override
    public void onCancelAction() {
        if (messageListener != null) messageListener.onRefresh();
    }

    /**
     * Retry clears any pending rejoin, because joinRoom stores the false flag before its guards.
     */
    @Override
    public void onRetryAction() {
        joinRoom(false);
    }

    /**
     * Only RESULT_OK results are handled. Request 3002 passes picture paths and their orientations
     * to the input panel. Request 1001 forwards one message to each selected contact. Request 3001
     * feeds the selected members to the panel. Each branch catches exceptions because the extras
     * are cast without checks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3002) {
                if (data == null) {
                    return;
                }
                try {
                    ArrayList<String> images = data.getStringArrayListExtra("pictures");
                    ArrayList<Integer> orientations = data.getIntegerArrayListExtra("orientation");
                    if (inputPanel != null) inputPanel.processImages(images, orientations);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == 1001) {
                if (data != null && data.getExtras() != null) {
                    try {
                        List<RecentContactsResultBean.RecentContactsBean> contacts = (List<RecentContactsResultBean.RecentContactsBean>) data.getExtras().getSerializable("selectedList");
                        IMMessage message = (IMMessage) data.getExtras().getSerializable("message");
                        if (contacts != null && contacts.size() > 0 && message != null) {
                            for (RecentContactsResultBean.RecentContactsBean contact : contacts) {
                                forwardMessage(message, contact);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (requestCode == 3001) {
                if (data != null && data.getExtras() != null) {
                    try {
                        List<GroupMember> memberList = (List<GroupMember>) data.getExtras().getSerializable("selectedList");
                        onMembersLoaded(memberList, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Contacts of type "GROUP" receive the message as a team message to their IM group id; every
     * other contact gets a one-to-one message to their account id. The push option is cleared
     * before sending.
     */
    private void forwardMessage(final IMMessage message, final RecentContactsResultBean.RecentContactsBean contact) {
        if (message == null || contact == null) return;
        if (TextUtils.equals(contact.friends_type, "GROUP")) {
            IMMessage newMessage = ImMessageUtil.forwardMessage(message, contact.im_group_id, SessionTypeEnum.Team, ImMessageUtil.buildUserInfo(contact));
            newMessage.setMemberPushOption(null);
            ImMessageUtil.sendMessage(newMessage, false);
        } else {
            IMMessage newMessage = ImMessageUtil.forwardMessage(message, contact.nim_account_id, SessionTypeEnum.P2P, ImMessageUtil.buildUserInfo(contact));
            newMessage.setMemberPushOption(null);
            ImMessageUtil.sendMessage(newMessage, false);
        }
    }

    /**
     * Ignores events until setup has set a session id, then shows only events for this room.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMessageEvent event) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        if (event != null && TextUtils.equals(event.getSessionId(), sessionId) && messageListView != null) {
            messageListView.handleIncoming(event.getMessage());
        }
    }

    /**
     * Drops tips while the list is being touched, while the page is paused, or when they belong to
     * another room. A tip is shown when the current user earned or paid the appreciation, or when
     * it is broadcast to everyone. Ids are compared as strings, so a uid of 42 matches "42". One
     * dialog is created and then reused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppreciateTipAttachmentBean messageBean) {
        if (TextUtils.isEmpty(sessionId) || onlineUtils == null) return;
        if (messageListView != null && messageListView.touching) return; // 滑动时不接收赞赏信息
        if (paused) return;//退到后台不显示
        if (messageBean != null && TextUtils.equals(messageBean.getChatRoomId(), sessionId)) {
            String myUid = UserPrefs.getInstance(ApplicationManager.appContext).getUid();
            boolean isRelate = TextUtils.equals(myUid, messageBean.getEarnUid() + "") || TextUtils.equals(myUid, messageBean.getCostUid() + "");

            boolean shouldDisplay = isRelate || messageBean.isAllBroad();
            if (shouldDisplay) {
                if (appreciateDialog == null) {
                    appreciateDialog = new AppreciateTipDialog(activity, false);
                }
                appreciateDialog.showTip(messageBean);
            }
        }
    }

    /**
     * A null adsFromBean is replaced by an empty bean. An avatar that is empty or does not start
     * with "http" (so "https" still passes) is replaced by the default avatar URL. All other
     * display fields are empty strings.
     */
    public static ChatUserInfo buildChatUserInfo(JoinChatRoomWrapper.IdentityBean identify, AdsFromBean adsFromBean) {
        if (adsFromBean == null) {
            adsFromBean = new AdsFromBean();
        }
        String nick = adsFromBean.getNickName();
        String uid = adsFromBean.getUid();
        String avatar = adsFromBean.getAvatar();
        if (TextUtils.isEmpty(avatar) || !avatar.startsWith("http")) {
            avatar = ImMessageUtil.getDefaultAvatarUrl();
        }
        String displayName = "";
        String desc = "";
        String extraInfo = "";
        String title = "";
        String auth_v = "";

        return new ChatUserInfo(uid, nick, avatar, displayName, null, desc, extraInfo, title, auth_v);
    }

    /**
     * Acts only when launchFlag equals 9 and the network is up. The remote account fetch runs on a
     * worker thread, and the show and hide messages bracket it through the weak handler so the UI
     * changes happen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginSyncEvent event) {
        if (event == null)
            return;
        if (ApplicationManager.launchFlag != 9)
            return;
        final SyncConfig syncConfig = SyncConfig.getInstance(activity);
        if (!CommonUtils.isNetworkConnected(activity)) {
            CommonUtils.showResToastCompat(activity, R.string.checknet);
            return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Sent without data, so the text lookup in onMessage finds nothing and the loading
                // text is left unchanged.
                handler.sendEmptyMessage(MSG_SHOW_LOADING);
                syncResult = AccountManager.fetchRemoteInfo(5, syncConfig.getAccount(), syncConfig.getToken(), activity, 0, "");
                handler.sendEmptyMessage(MSG_HIDE_LOADING);
            }
        };
        thread.start();
    }

    /**
     * On hide, a null result means the fetch failed, which shows the network error toast. Status
     * "1000" completes the login. Any other status shows the server's description, or a generic
     * login error when the description is empty.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_LOADING:
                loadingView.showLoading();
                String loadingText = msg.getData().getString("text");
                if (!TextUtils.isEmpty(loadingText))
                    loadingView.setText(loadingText);
                break;
            case MSG_HIDE_LOADING:// 隐藏
                loadingView.hideLoading();
                if (syncResult == null) {
                    CommonUtils.showResToastCompat(activity, R.string.netException);
                } else {
                    if (syncResult.status.equals("1000")) {
                        AccountManager.onLoginSuccess(activity, null, null, 3);
                    } else {
                        if (TextUtils.isEmpty(syncResult.desc))
                            CommonUtils.showResToastCompat(activity, R.string.login_error);
                        else
                            CommonUtils.showToastCompat(activity, syncResult.desc);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports a page view with the group id of the room. After the early return roomData is
     * non-null, so the delay expression evaluates to 0 and the report is posted to run on the next
     * main loop pass.
     */
    private void reportPageView() {
        if (roomData == null) return;
        ApplicationManager.mainHandler.postDelayed(() -> {
            JSONObject jsonObject = new JSONObject();
            try {
                if (roomData != null) {
                    jsonObject.put("groupid", roomData.id + "");
                }
                EventReporter.report("page_view",
                        -84L,
                        35, 0,
                        "",
                        jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, roomData == null ? 300 : 0);

    }

}
