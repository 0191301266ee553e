/*
 * Hosts one chat room for an item: loadRoom asks ChatRoomApi for join data, applyRoomInfo then
 * builds the message list, sender and input wiring, and finally binds ChatRoomService, which logs
 * in as a visitor when needed and joins the IM room. Outgoing messages go through ChatRoomMessages
 * with sendCallback, which reports @-mentions, forwards the message to the listener and inserts it
 * into the list. Incoming messages arrive through onMessagesReceived and EventBus subscriptions,
 * each filtered by the current roomId. Visibility signals from setUserVisibleHint, onHiddenChanged
 * and onPause/onResume are folded into onPageStart/onPageEnd, which pause helpers, report time on
 * page and retry loads deferred through needRefresh. A press-and-release gesture on a message
 * turns into a tip amount, a confirm dialog and an onAppreciate request whose status code picks
 * the follow-up dialog.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.bean.gson.UnReadMsgBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsFromBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsPrizeAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsTemplateAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AppreciateTipAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ChatRoomCurrentUserAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.ChatRoomVipEntryAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.FirstJoinChatRoomTipsBean;
import cn.ralvitor.ecalendar.bean.gson.chat.PrizeTipsBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.community.AppreciateMsgResultWrapper;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.bean.gson.group.JoinChatRoomWrapper;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.chatroom.listener.ChatRoomMessageCallback;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatModuleCallback;
import cn.ralvitor.ecalendar.chatroom.util.ChatAttachmentPresenter;
import cn.ralvitor.ecalendar.chatroom.util.ChatInputPanel;
import cn.ralvitor.ecalendar.chatroom.util.ChatRoomMessages;
import cn.ralvitor.ecalendar.chatroom.util.ChatRoomParams;
import cn.ralvitor.ecalendar.chatroom.util.ChatRoomService;
import cn.ralvitor.ecalendar.chatroom.util.ChatUserInfo;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.SendCallback;
import cn.ralvitor.ecalendar.chatroom.util.VideoAdLoader;
import cn.ralvitor.ecalendar.chatroom.view.ChatRoomOnlineUtils;
import cn.ralvitor.ecalendar.chatroom.view.MessageListController;
import cn.ralvitor.ecalendar.chatroom.view.RewardPanel;
import cn.ralvitor.ecalendar.chatroom.view.emoji.EmojiTextHelper;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.dialog.appreciate.AppreciateCallback;
import cn.ralvitor.ecalendar.dialog.appreciate.ConfirmAppreciateDialog;
import cn.ralvitor.ecalendar.dialog.AppreciateTipDialog;
import cn.ralvitor.ecalendar.dialog.ChatRoomFailedDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.ChatMessageEvent;
import cn.ralvitor.ecalendar.eventbus.event.SessionMessageEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;
import cn.ralvitor.ecalendar.sync.event.WeChatAuthResultEvent;
import cn.ralvitor.ecalendar.tools.coin.ExchangeMoneyActivity;
import cn.ralvitor.ecalendar.tools.life.net.AppreciateApi;
import cn.ralvitor.ecalendar.tools.lottery.LotteryHelper;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.ralvitor.ecalendar.utils.MessageHelper;
import cn.ralvitor.ecalendar.view.dragsort.AtmosphereToolView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces so that the helpers built in initViews and applyRoomInfo, the
 * failure dialog and the weak handler can all call back into this one instance.
 */
public class ChatRoomFragment extends EBaseFragment
        implements ChatModuleCallback, AppreciateCallback, ChatRoomFailedDialog.FailedDialogListener,
        HandlerUtils.MessageCallback {
    /**
     * TYPE_* values pick the mode argument passed to ChatInputPanel.applyRoomInfo and the source
     * string in getAdsSource; the default is TYPE_NORMAL.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SHORT = 2;
    /**
     * Message codes posted by the WeChat auth worker thread and handled in onMessage to show and
     * hide the loading view.
     */
    private static final int MSG_SHOW_LOADING = 1003;
    private static final int MSG_HIDE_LOADING = 1005;
    public static final int TYPE_VIDEO = 1;

    private View rootView;
    private LinearLayout manageContainer;
    private RelativeLayout chatContainer;
    private MessageListController messageList;
    private ChatInputPanel inputManager;
    private RewardPanel touchHelper;
    /**
     * Appending toString() gives each instance its own tag, so ChatApi.cancelRequest(logTag)
     * cancels only the requests this fragment started.
     */
    private String logTag = "ChatRoomFragment" + toString();
    /**
     * Stays empty until applyRoomInfo runs and again after releaseRoom; the event handlers below
     * use the empty value to mean no room yet.
     */
    private String roomId = "";
    /**
     * Built from a long argument, so it reads "0" when the key is absent; it is empty only when
     * there were no arguments or after releaseRoom.
     */
    private String itemId = "";
    private String groupId = "";
    private String itemImage = "";
    private String itemTitle = "";
    private String postId = "";
    private int origin = 0;
    private String source = "";
    private long onlineNum;
    /**
     * True selects the topic style (display mode 1, "the_news" ads, report type "0"/"1"); false
     * selects the video style. It comes from arguments or switchRoom.
     */
    private boolean showRoomInfo = true;
    private ChatRoomMessageCallback chatListener;
    /**
     * Holds the last user-visible hint; isInputEnabled returns it, and onPause/onResume use it
     * when the last change did not come from onHiddenChanged.
     */
    private boolean visibleFlag = false;
    private final SessionTypeEnum sessionType = SessionTypeEnum.ChatRoom;
    private ChatRoomParams messageSender;
    private ChatAttachmentPresenter sendHelper;
    private JoinChatRoomWrapper.JoinChatRoomData roomData;
    private JoinChatRoomWrapper.IdentityBean identity;
    /**
     * hidden holds the last onHiddenChanged value, and hiddenChanged records whether that
     * callback, rather than setUserVisibleHint, made the most recent visibility change.
     */
    private boolean hidden = true;
    private boolean hiddenChanged = false;
    private int roomType = TYPE_NORMAL;
    /**
     * Timestamp of the last accepted online-user update, used to throttle those updates to one per
     * 5000 ms.
     */
    private long lastOnlineTime = 0;
    private LoadingView loadingView;
    /**
     * Written by the WeChat auth worker thread and read in onMessage after MSG_HIDE_LOADING
     * arrives.
     */
    private LoginResult syncResult;
    private HandlerUtils.WeakHandler handler;
    private SendCallback sendCallback;
    private ConfirmAppreciateDialog appreciateDialog;
    private AppreciateApi appreciateApi;
    private ChatRoomOnlineUtils onlineUtils;
    private AppreciateTipDialog appreciateTipDialog;
    /**
     * Set when loadRoom or applyRoomInfo could not run yet; onPageStart checks it and retries
     * whichever step is still missing.
     */
    public boolean needRefresh = false;
    private Activity hostActivity;
    /**
     * Activity string plus current time; the same key is passed to joinRoom and leaveRoom so the
     * service can pair them, and switchRoom makes a new one.
     */
    private String sessionKey = "";
    /**
     * Start of the current visible stretch in ms; 0 means none is open, so onPageEnd reports at
     * most once per stretch.
     */
    private long enterTime = 0;
    @Nullable
    private AtmosphereToolView atmosphereView;
    /**
     * True between onPageEnd and onPageStart; tip popups are suppressed while it is set.
     */
    private boolean paused = false;
    /**
     * Recent messages are loaded once, by whichever of setNeedShowFlag(true) and applyRoomInfo
     * runs second; messagesResumed records that the load has happened.
     */
    private boolean pendingShow = false;
    private boolean messagesResumed = false;
    /**
     * Remembers whether the input group id should be refreshed once the join request succeeds
     * while the fragment is shown.
     */
    private boolean pendingRetry = false;
    private ChatRoomService.ChatRoomServiceBinder serviceBinder;
    private boolean serviceBound;
    /**
     * True while a join request is in flight, so repeated loadRoom calls do not start a second
     * request.
     */
    private boolean loadingRequested = false;
    private ChatRoomFailedDialog queueDialog;
    /**
     * On connect, stores the binder and, when nobody is logged in and join data exists, logs in
     * with the visitor IM account before joining, so the join uses that identity.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = (ChatRoomService.ChatRoomServiceBinder) service;
            serviceBound = true;
            if (!LoginHelper.isLoggedIn(hostActivity) && roomData != null) {
                serviceBinder.loginAsVisitor(roomData.getVisitor_nim_id(), roomData.getVisitor_nim_token());
            }
            serviceBinder.joinRoom(roomId, sessionKey, ChatRoomFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Arguments read in readArguments: ad_item_id, item_title, item_image, tid, origin,
     * show_room_info and video_tag.
     */
    public static ChatRoomFragment newInstance(Bundle bundle) {
        ChatRoomFragment fragment = new ChatRoomFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the view already inflated in onCreate, so the helpers built in initViews exist
     * before the host asks for the view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // Creates a fresh session key per creation, which keeps service join and leave calls of
        // different instances apart.
        sessionKey = hostActivity.toString() + System.currentTimeMillis();
        rootView = LayoutInflater.from(hostActivity).inflate(R.layout.fragment_chat_room, null);
        initViews();
        // Registration is paired with unregister in onDestroy; the @Subscribe handlers below
        // deliver on the main thread.
        EventBus.getDefault()
                .register(this);
    }

    /**
     * Binds at most once while serviceBound is false; it is called at the end of applyRoomInfo,
     * and joining then happens in onServiceConnected.
     */
    private void bindChatService() {
        if (CommonUtils.isContextAlive(activity) && !serviceBound) {
            hostActivity.bindService(
                    new Intent(hostActivity, ChatRoomService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * Every call on chatListener is null-checked, so a listener set late just misses earlier
     * callbacks.
     */
    public void setChatListener(ChatRoomMessageCallback listener) {
        chatListener = listener;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    /**
     * Arguments are read first because showRoomInfo is passed into ChatRoomOnlineUtils here.
     */
    private void initViews() {
        readArguments();
        manageContainer = rootView.findViewById(R.id.ll_manage_container);
        chatContainer = rootView.findViewById(R.id.rl_chat_container);
        loadingView = rootView.findViewById(R.id.loadingView);
        touchHelper = new RewardPanel(hostActivity, rootView, rootView.findViewById(R.id.background_hook));
        inputManager = new ChatInputPanel(hostActivity, this, rootView, "CHAT_ROOM");
        onlineUtils = new ChatRoomOnlineUtils(hostActivity, rootView, showRoomInfo);
        handler = new HandlerUtils.WeakHandler(this);
    }

    /**
     * A missing bundle leaves the string defaults in place; itemTitle and itemImage may become
     * null when their keys are absent.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            itemId = bundle.getLong("ad_item_id", 0) + "";
            itemTitle = bundle.getString("item_title");
            itemImage = bundle.getString("item_image");
            postId = bundle.getString("tid", "");
            origin = bundle.getInt("origin", 0);
            showRoomInfo = bundle.getBoolean("show_room_info", true);
        }
    }

    /**
     * Stores needRetry, then returns early in three cases: no itemId (needRefresh makes
     * onPageStart call again), join data already present, or a request already in flight.
     * Otherwise it shows loading and sends the join request.
     */
    public void loadRoom(boolean needRetry) {
        pendingRetry = needRetry;
        if (TextUtils.isEmpty(itemId)) {
            needRefresh = true;
            return;
        }

        if (roomData != null || loadingRequested) {
            return;
        }
        needRefresh = false;
        loadingRequested = true;
        showLoading();
        ChatRoomApi.joinChatRoom(
                logTag, hostActivity, itemId, itemImage, itemTitle, postId, !showRoomInfo,
                new ContextCallback(hostActivity) {
                    @Override
                    public void onFail(@NonNull NetResponse response) {
                        onJoinFailed((JoinChatRoomWrapper) response);
                    }

                    @Override
                    public void onSuccess(@NonNull NetResponse response) {
                        onJoined((JoinChatRoomWrapper) response);
                    }

                    // Refreshes the input only when shown and a retry was requested. Join data is
                    // applied only when present; loading and the in-flight flag are cleared either
                    // way.
                    public void onJoined(@NonNull JoinChatRoomWrapper data) {
                        if (!isHidden()) {
                            if (pendingRetry) {
                                refreshInput();
                                pendingRetry = false;
                            }
                        }

                        // applyRoomInfo runs before showAtmosphere because the atmosphere view
                        // reads roomData's room id.
                        if (data.getData() != null) {
                            roomData = data.getData();
                            applyRoomInfo();
                            showAtmosphere();
                        }
                        hideLoading();
                        loadingRequested = false;
                    }

                    // Status 9030 shows the type 0 dialog with the server's description; any other
                    // failure shows type 1 with the default text. The listener's onLoadMore is
                    // called after both.
                    public void onJoinFailed(@NonNull JoinChatRoomWrapper data) {
                        if (data.status == 9030) {
                            showQueueDialog(0, data.desc);
                        } else {
                            showQueueDialog(1, "");
                        }
                        hideLoading();
                        loadingRequested = false;
                        if (chatListener != null) {
                            chatListener.onLoadMore();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A dead activity returns early and also leaves loadingRequested set;
                        // otherwise this behaves like a non-9030 failure.
                        if (!CommonUtils.isContextAlive(hostActivity)) {
                            return;
                        }
                        showQueueDialog(1, "");
                        hideLoading();
                        loadingRequested = false;
                        if (chatListener != null) {
                            chatListener.onLoadMore();
                        }
                    }
                });
    }

    /**
     * Does nothing while hidden; an empty description is replaced by a fixed fallback text. Retry
     * and cancel come back through onRetryAction and onCancelAction.
     */
    public void showQueueDialog(int type, String description) {
        if (isHidden()) {
            return;
        }
        queueDialog = new ChatRoomFailedDialog(hostActivity, type, this);
        queueDialog.showDescription(TextUtils.isEmpty(description) ? "排队人数过多，请稍后再试" : description);
    }

    /**
     * Adds the atmosphere view only once per fragment, and only with live context, join data, chat
     * room open in LotteryHelper and not on a video tab.
     */
    private void showAtmosphere() {
        if (!CommonUtils.isContextAlive(getActivity())
                || rootView == null
                || roomData == null) {
            return;
        }
        if (!LotteryHelper.isChatRoomOpen(getContext())) {
            return;
        }
        boolean isVideoTab = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default is true, so arguments without video_tag count as a video tab and skip
            // the view; only a missing bundle leaves it false.
            isVideoTab = bundle.getBoolean("video_tag", true);
        }
        if (isVideoTab) {
            return;
        }
        ViewGroup atmopshereContaint = rootView.findViewById(R.id.fl_atmosp);
        if (atmopshereContaint != null) {
            if (atmosphereView != null) {
                return;
            }
            atmosphereView = new AtmosphereToolView(getContext());
            atmopshereContaint.addView(atmosphereView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            atmosphereView.setChatRoomInfo(String.valueOf(roomData.getRoom_id()), roomData.getRoom_id(), 2);
            atmosphereView.setChatProxy(this);
            // Visible pages show the button; hidden ones get setDivergeActive(true), the same
            // state onPageEnd leaves.
            if (getUserVisibleHint()) {
                atmosphereView.setButtonVisible(true);
            } else {
                setAtmosphereVisible(true);
            }
        }
    }

    /**
     * Defers itself through needRefresh when the chat container is missing. Otherwise it copies
     * identity, room id and online count from roomData, notifies the listener, and builds the send
     * and list helpers for this room.
     */
    private void applyRoomInfo() {
        if (chatContainer == null) {
            needRefresh = true;
            return;
        }
        needRefresh = false;
        identity = roomData.getIdentity();
        roomId = roomData.getRoom_id() + "";
        if (chatListener != null) {
            chatListener.onRoomEntered(roomData.getRoom_id());
        }
        onlineUtils.showJoinRoom(roomData);
        if (roomData != null && chatListener != null) {
            chatListener.onMembersAdded(roomData.getUser_images(), roomData.getStats().getOnline_count());
        }
        onlineNum = roomData.getStats().getOnline_count();
        if (TextUtils.isEmpty(roomId)) {
            hideLoading();
            return;
        }
        groupId = roomData.getId() + "";
        // Construction order matters: ChatRoomParams takes sendHelper, and MessageListController
        // takes messageSender.
        sendHelper = new ChatAttachmentPresenter(rootView, hostActivity, this);
        messageSender = new ChatRoomParams(hostActivity, roomId, sessionType, this, sendHelper, chatListener);
        messageSender.setRoomId(roomData.getId() + "");
        messageList = new MessageListController(messageSender, rootView);
        // Mode 1 for topic rooms and 0 for video rooms.
        messageList.setDisplayMode(showRoomInfo ? 1 : 0);
        // Covers the case where setNeedShowFlag(true) ran before the room data arrived.
        if (pendingShow && !messagesResumed) {
            messageList.loadRecentMessages();
            messagesResumed = true;
        }
        // Passes online count (0 without stats) and a mode: NORMAL gives -1 for topic rooms and 0
        // for video rooms, SHORT passes 2, VIDEO passes 0. The long count is truncated by the int
        // cast.
        if (inputManager != null) {
            inputManager.setGroupId(roomData.getId() + "");
            if (roomData.getStats() != null) {
                if (roomType == TYPE_NORMAL) {
                    inputManager.applyRoomInfo((int) roomData.getStats().getOnline_count(),
                            "", true, showRoomInfo ? -1 : 0);
                } else if (roomType == TYPE_SHORT) {
                    inputManager.applyRoomInfo((int) roomData.getStats().getOnline_count(),
                            "", true, roomType);
                } else if (roomType == TYPE_VIDEO) {
                    inputManager.applyRoomInfo((int) roomData.getStats().getOnline_count(),
                            "", true, 0);
                }
            } else {
                if (roomType == TYPE_NORMAL) {
                    inputManager.applyRoomInfo(0,
                            "", true, showRoomInfo ? -1 : 0);
                } else if (roomType == TYPE_SHORT) {
                    inputManager.applyRoomInfo(0, "", true, roomType);
                } else if (roomType == TYPE_VIDEO) {
                    inputManager.applyRoomInfo(0, "", true, 0);
                }
            }
        }
        // Runs after each send through ChatRoomMessages. On success it posts the @ account list to
        // the server and hands the message to the listener; in every case it re-inserts the
        // message so the list shows its new state.
        sendCallback = (boolean success, ChatRoomMessage message, List<String> lst) -> {
            if (success && roomData != null && message != null) {
                ChatRoomApi.sendAtMessage(roomData.getId() + "", message.getContent(), lst);
                List<ChatRoomMessage> messages = new ArrayList<>();
                messages.add(message);
                if (chatListener != null) {
                    chatListener.onMessagesReceived(messages);
                }
            }
            if (messageList != null) {
                messageList.insertMessage(message);
            }
        };
        // Posted 50 ms later, and the conditions are checked again inside because releaseRoom or
        // exitRoom may clear roomData before it runs.
        if (roomData != null && !TextUtils.isEmpty(roomData.getFirst_join_msg())) {
            ApplicationManager.mainHandler.postDelayed(() -> {
                if (messageList != null && roomData != null && !TextUtils.isEmpty(roomData.getFirst_join_msg())) {
                    String text = showRoomInfo ? "和大家聊一聊头条话题，说说你的想法" : "看一看视频，说说你的想法";
                    messageList.handleIncoming(new FirstJoinChatRoomTipsBean(text, roomData.getFirst_join_msg()));
                    messageList.handleIncoming(new UnReadMsgBean("温馨提示：禁止发广告，邀请码，侮辱他人，违规者将被封号处理"));
                }
            }, 50);
        }
        // Binding comes last so onServiceConnected joins with the roomId assigned above.
        bindChatService();
    }

    /**
     * In onJoined this runs before applyRoomInfo, so when data arrives the room id set there
     * replaces postId as the group id.
     */
    private void refreshInput() {
        if (inputManager != null) {
            inputManager.setGroupId(postId);
        }
    }

    /**
     * onPageEnd passes true and onPageStart passes false; calls before the fragment is added are
     * ignored.
     */
    public void setAtmosphereVisible(boolean visible) {
        if (!isAdded()) {
            return;
        }
        if (atmosphereView != null) {
            atmosphereView.setDivergeActive(visible);
        }
    }

    /**
     * Clears hiddenChanged so onPause/onResume go back to following visibleFlag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        hiddenChanged = false;
        if (getUserVisibleHint()) {
            visibleFlag = true;
            onPageStart();
        } else {
            visibleFlag = false;
            onPageEnd();
        }
    }

    /**
     * Records that hide/show now drives visibility, and starts or ends the page immediately.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        hiddenChanged = true;
        this.hidden = hidden;
        if (this.hidden) {
            onPageEnd();
        } else {
            onPageStart();
        }
    }

    /**
     * Ends the page only if it is shown by the signal that changed last. Example: after
     * onHiddenChanged(false) a pause calls onPageEnd, and after onHiddenChanged(true) it does
     * nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (hiddenChanged) {
            if (!hidden) {
                onPageEnd();
            }
        } else if (visibleFlag) {
            onPageEnd();
        }
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        MLog.e(logTag, "doOnPause");
        setAtmosphereVisible(true);
        paused = true;
        if (messageList != null) {
            messageList.releaseManager();
        }
        if (inputManager != null) {
            inputManager.release();
        }
        if (enterTime > 0) {
            long useTimeMil = System.currentTimeMillis() - enterTime;
            if (useTimeMil > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("use_time_ms", "" + useTimeMil);
                    jsonObject.put("type", showRoomInfo ? "0" : "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report("exit", -8L, 35, 0, "", jsonObject.toString());
            }
            enterTime = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hiddenChanged) {
            if (!hidden) {
                onPageStart();
            }
        } else if (visibleFlag) {
            onPageStart();
        }
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        MLog.e(logTag, "doOnResume");
        setAtmosphereVisible(false);
        paused = false;
        if (needRefresh) {
            if (roomData == null) {
                loadRoom(pendingRetry);
            } else {
                applyRoomInfo();
            }
        }
        if (atmosphereView != null) {
            atmosphereView.setButtonVisible(true);
            atmosphereView.reset();
        }
        enterTime = System.currentTimeMillis();
        if (!isAdded()) {
            return;
        }
        reportPageView();
        if (inputManager != null) {
            inputManager.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            if (serviceBinder != null) {
                serviceBinder.leaveRoom(roomId, sessionKey);
            }
            try {
                if (hostActivity != null && serviceConnection != null) {
                    hostActivity.unbindService(serviceConnection);
                    serviceBound = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (roomData != null) {
            ChatRoomApi.leaveChatRoom(roomData.getId() + "");
        }
        ChatRoomApi.cancelRequest(logTag);
        EventBus.getDefault()
                .unregister(this);

        if (touchHelper != null) {
            touchHelper.release();
        }
        if (messageList != null) {
            messageList.release();
            messageList = null;
        }
        Log.i(logTag, "onDestroy: ");
    }

    /**
     * Returns what the input panel's back handler returns; the call lets the panel consume the
     * back press.
     */
    public boolean handleBackPress() {
        if (inputManager != null) {
            return inputManager.handleBackPress();
        }
        return false;
    }

    @Override
    public void onMessagesReceived(List<ChatRoomMessage> messages, String roomId) {
        if (!TextUtils.equals(this.roomId, roomId)) {
            return;
        }
        List<ChatRoomMessage> inComingMessages = ImMessageUtil.filterCustomMessages(messages, true);
        if (chatListener != null) {
            chatListener.onMessagesReceived(inComingMessages);
        }
        if (messageList != null) {
            messageList.addMessages(inComingMessages);
        }
    }

    @Override
    public void onAttachmentProgress(AttachmentProgress progress) {
        if (messageList != null) {
            messageList.updateProgress(progress);
        }
    }

    @Override
    public void requestLogin() {
        CommonUtils.showToast("一键登录后，即可参与头条话题讨论");
        ApplicationManager.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!CommonUtils.isContextAlive(hostActivity)) {
                    return;
                }
                Intent intent = new Intent(hostActivity, RegistAndLoginActivity.class);
                intent.putExtra("direct_type", 0);
                intent.putExtra("isJumpToMain", false);
                hostActivity.startActivity(intent);
            }
        }, 1000);
    }

    @Override
    public void onMessageTouch(View clickView, MotionEvent event, IMMessage message) {
        if (messageList != null) {
            messageList.updateTouchState(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchHelper.onRewardStart(clickView);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int goldCount = touchHelper.finishReward();
                if (!LoginHelper.isLoggedIn(hostActivity)) {
                    requestLogin();
                    return;
                }
                if (!isHidden()) {
                    // The dialog is created on first use with the groupId of that moment and
                    // reused afterwards.
                    if (appreciateDialog == null) {
                        appreciateDialog = new ConfirmAppreciateDialog(hostActivity, this, groupId);
                    }
                    appreciateDialog.showAppreciate(goldCount, message);
                }
                if (goldCount == 1) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("groupid", groupId);
                        jsonObject.put("type", "0");
                        jsonObject.put("money", goldCount + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventReporter.report("click", -82L, 35, 0, "", jsonObject.toString());
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("groupid", groupId);
                        jsonObject.put("type", "1");
                        jsonObject.put("money", goldCount + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventReporter.report("click", -82L, 35, 0, "", jsonObject.toString());
                }
                break;
        }
    }

    @Override
    public boolean isInputEnabled() {
        return visibleFlag;
    }

    @Override
    public void sendAttachment(IAttachmentBean bean) {
        ChatRoomMessage chatRoomMessage = ChatRoomMessages.createCustomMessage(roomId, identity, bean);
        sendMessage(chatRoomMessage, false);
    }

    @Override
    public void onAdsAttached(String message, IAttachmentBean attachmentBean, AdsFromBean adsFromBean) {
        if (!TextUtils.isEmpty(message)) {
            ChatRoomMessage textMessage = ChatRoomMessages.createTextMessage(roomId, message, identity);
            ImMessageUtil.attachAtmosphereTag(textMessage);
            ImMessageUtil.disableAntiSpam(textMessage);
            sendMessageWithAt(textMessage, false, null);
        }
        if (attachmentBean != null) {
            ChatRoomMessage chatRoomMessage = ChatRoomMessages.createCustomMessageWithSender(roomId, attachmentBean, buildSenderInfo(identity, adsFromBean));
            ImMessageUtil.markAsLocalMessage(chatRoomMessage);
            if (messageList != null) {
                messageList.handleIncoming(chatRoomMessage);
            }
        }
    }

    @Override
    public void sendImage(File file, int stickerId) {
        ChatRoomMessage makeImageMessage = ChatRoomMessages.createImageMessage(roomId, file, stickerId, identity);
        if (stickerId == 1) {
            ImMessageUtil.disableAntiSpam(makeImageMessage);
        } else {
            makeImageMessage = (ChatRoomMessage) MessageHelper.filterMessage(makeImageMessage);
        }
        sendMessage(makeImageMessage, false);
    }

    @Override
    public void sendText(String message, List<String> atAccountList) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (sendHelper != null && sendHelper.isCommentTipsShown()) {
            sendHelper.submitComment(message);
        } else if (sendHelper != null && sendHelper.isGroupTipsShown()) {
            ChatRoomMessage textMessage = ChatRoomMessages.createTextMessage(
                    roomId, sendHelper.buildTipText(message), identity);
            ImMessageUtil.attachReplyInfo(textMessage, sendHelper.buildGroupTipText());
            sendMessageWithAt(textMessage, false, sendHelper.getTargetIds());
            sendHelper.reset();
        } else {
            ChatRoomMessage textMessage = ChatRoomMessages.createTextMessage(
                    roomId, message, identity);
            sendMessageWithAt((ChatRoomMessage) MessageHelper.filterMessage(textMessage), false, atAccountList);
        }
        clearInput();
    }

    @Override
    public void sendAudio(File file, long duration) {
        ChatRoomMessage makeAudioMessage = ChatRoomMessages.createAudioMessage(roomId, file, duration, identity);
        sendMessage(makeAudioMessage, false);
    }

    @Override
    public boolean sendMessage(IMMessage message, boolean isAppend) {
        if (message instanceof ChatRoomMessage) {
            ChatRoomMessages.sendMessage((ChatRoomMessage) message, isAppend, sendCallback);
            if (TextUtils.equals(message.getSessionId(), roomId) && messageList != null) {
                messageList.handleIncoming(message);
            }
            return true;
        }
        return true;
    }

    /**
     * Same as sendMessage, but passes the @ account list so sendCallback can report it after a
     * successful send.
     */
    public boolean sendMessageWithAt(IMMessage message, boolean isAppend, List<String> lst) {
        if (message instanceof ChatRoomMessage) {
            ChatRoomMessages.sendMessageWithExtras((ChatRoomMessage) message, isAppend, lst, sendCallback);
            if (TextUtils.equals(message.getSessionId(), roomId) && messageList != null) {
                messageList.handleIncoming(message);
            }
            return true;
        }
        return true;
    }

    @Override
    public void scrollToBottom() {
        ApplicationManager.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageList != null) {
                    messageList.scrollToBottom();
                }
            }
        }, 300);
    }

    @Override
    public void onPanelHeightChanged(int height) {
        if (chatListener != null) {
            chatListener.onPanelHeightChanged(height);
        }
    }

    @Override
    public void onReset() {
        if (inputManager != null) {
            inputManager.updatePanelState(true, false, false);
        }
    }

    @Override
    public void clearInput() {
        if (inputManager != null) {
            inputManager.clearInput();
        }
    }

    @Override
    public void updateMessage(IMMessage message) {
        if (messageList != null) {
            messageList.insertMessage(message);
        }
    }

    @Override
    public void onMembersLoaded(List<GroupMember> data, boolean hasMore) {
        if (inputManager != null) {
            inputManager.refreshMembers(data, hasMore);
        }
    }

    @Override
    public void showLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.showLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == 3002) {
            if (data == null) {
                return;
            }
            try {
                ArrayList<String> list = data.getStringArrayListExtra("pictures");
                ArrayList<Integer> orientations = data.getIntegerArrayListExtra("orientation");
                if (inputManager != null) {
                    inputManager.processImages(list, orientations);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 1001
                && data != null
                && data.getExtras() != null) {
            try {
                List<RecentContactsResultBean.RecentContactsBean> forwardDatas =
                        (List<RecentContactsResultBean.RecentContactsBean>) data.getExtras().getSerializable("selectedList");
                IMMessage message = (IMMessage) data.getExtras().getSerializable("message");
                if (forwardDatas != null && forwardDatas.size() > 0 && message != null) {
                    for (RecentContactsResultBean.RecentContactsBean item : forwardDatas) {
                        forwardMessage(message, item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 3001 && data != null && data.getExtras() != null) {
            try {
                List<GroupMember> lst = (List<GroupMember>) data.getExtras().getSerializable("selectedList");
                onMembersLoaded(lst, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * GROUP contacts get a team message to im_group_id; everyone else gets a P2P message to
     * nim_account_id. The member push option is cleared on each copy.
     */
    private void forwardMessage(IMMessage message, RecentContactsResultBean.RecentContactsBean contactsBean) {
        if (message == null || contactsBean == null) {
            return;
        }
        if (TextUtils.equals(contactsBean.friends_type, "GROUP")) {
            IMMessage newMessage = ImMessageUtil.forwardMessage(message, contactsBean.im_group_id, SessionTypeEnum.Team, ImMessageUtil.buildUserInfo(contactsBean));
            newMessage.setMemberPushOption(null);
            ImMessageUtil.sendMessage(newMessage, false);
        } else {
            IMMessage newMessage = ImMessageUtil.forwardMessage(message, contactsBean.nim_account_id, SessionTypeEnum.P2P, ImMessageUtil.buildUserInfo(contactsBean));
            newMessage.setMemberPushOption(null);
            ImMessageUtil.sendMessage(newMessage, false);
        }
    }


    /**
     * With needLogin, leaves the IM room, drops the join data, unbinds so applyRoomInfo can bind
     * again, and reloads. Without it, only refreshes the list and drops the join data.
     */
    public void exitRoom(boolean needLogin) {
        if (needLogin) {
            if (roomId != null) {
                // 退出聊天室
                NIMClient.getService(com.netease.nimlib.sdk.chatroom.ChatRoomService.class).exitChatRoom(roomId);
            }

            roomData = null;
            try {
                if (serviceConnection != null) {
                    hostActivity.unbindService(serviceConnection);
                    serviceBound = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadRoom(pendingRetry);
        } else {
            if (messageList != null) {
                messageList.refreshMessages();
            }
            roomData = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SessionMessageEvent event) {
        if (TextUtils.isEmpty(roomId) || onlineUtils == null) {
            return;
        }
        if (event != null && event.getSessionType() == sessionType && TextUtils.equals(event.getSessionId(), roomId)) {
            if (event.getAttachment() instanceof ChatRoomVipEntryAttachmentBean) {
                ChatRoomVipEntryAttachmentBean bean = (ChatRoomVipEntryAttachmentBean) event.getAttachment();
                onlineUtils.showVipEntry(bean.getAvatar(), bean.getVipIcon(), bean.getDesc());
            }
            if (event.getAttachment() instanceof ChatRoomCurrentUserAttachmentBean) {
                if (System.currentTimeMillis() - lastOnlineTime > 5000) {
                    lastOnlineTime = System.currentTimeMillis();
                    ChatRoomCurrentUserAttachmentBean bean = (ChatRoomCurrentUserAttachmentBean) event.getAttachment();
                    onlineUtils.showCurrentUser(bean);
                    onlineNum = bean.getOnlineNum();
                    if (chatListener != null) {
                        chatListener.onMembersAdded(bean.getAvatars(), bean.getOnlineNum());
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMessageEvent event) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        if (event != null && TextUtils.equals(event.getSessionId(), roomId) && messageList != null) {
            messageList.handleIncoming(event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppreciateTipAttachmentBean bean) {
        if (TextUtils.isEmpty(roomId) || onlineUtils == null) {
            return;
        }
        if (messageList != null && messageList.touching) {
            return;
        }
        if (paused) {
            return;
        }
        if (bean != null && TextUtils.equals(bean.getChatRoomId(), roomId)) {
            String myUid = UserPrefs.getInstance(ApplicationManager.appContext)
                    .getUserUid();
            boolean myMessage = TextUtils.equals(myUid, bean.getEarnUid() + "") || TextUtils.equals(myUid,
                    bean.getCostUid() + "");
            if (myMessage || bean.isAllBroad()) {
                if (!isHidden()) {
                    if (appreciateTipDialog == null) {
                        appreciateTipDialog = new AppreciateTipDialog(activity, !showRoomInfo);
                    }
                    appreciateTipDialog.showTip(bean);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdsPrizeAttachmentBean bean) {
        if (!CommonUtils.isContextAlive(getActivity())) {
            return;
        }
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        if (bean != null && TextUtils.equals(bean.getChatRoomId(), roomId)) {
            VideoAdLoader.loadLifeItems(getActivity(), (itemBean, isError) -> {
                if (itemBean == null || itemBean.extra == null
                        || (TextUtils.isEmpty(itemBean.extra.getTitle()) && TextUtils.isEmpty(itemBean.extra.getDesc()))) {
                    return;
                }
                AdsTemplateAttachmentBean attachmentBean = new AdsTemplateAttachmentBean();
                attachmentBean.setGroupId(groupId);
                attachmentBean.setGroupType(showRoomInfo ? "1" : "2");
                attachmentBean.setItemBean(itemBean);
                attachmentBean.setAdsSource(getAdsSource());
                if (!TextUtils.isEmpty(bean.getTips())) {
                    if (messageList == null) {
                        return;
                    }
                    PrizeTipsBean prizeTipsBean = new PrizeTipsBean(bean.getName(), bean.getTips());
                    messageList.handleIncoming(prizeTipsBean);
                }
                ChatRoomMessage chatRoomMessage = ChatRoomMessages.createCustomMessageWithSender(roomId, attachmentBean, buildSenderInfo(identity, bean.getAdsFrom()));
                ImMessageUtil.markAsLocalMessage(chatRoomMessage);
                if (messageList != null) {
                    messageList.handleIncoming(chatRoomMessage);
                }
            } , !showRoomInfo);
        }
    }

    /**
     * SHORT gives "short_video"; NORMAL gives "the_news" for topic rooms and "the_video"
     * otherwise; VIDEO gives "the_video"; any other type gives "".
     */
    private String getAdsSource() {
        if (roomType == TYPE_SHORT) {
            return "short_video";
        } else if (roomType == TYPE_NORMAL) {
            if (showRoomInfo) {
                return "the_news";
            } else {
                return "the_video";
            }
        } else if (roomType == TYPE_VIDEO){
            return "the_video";
        }
        return "";
    }

    /**
     * A null ad source becomes an empty bean; an avatar that is empty or does not start with
     * "http" is replaced by the default avatar URL.
     */
    public static ChatUserInfo buildSenderInfo(JoinChatRoomWrapper.IdentityBean identity,AdsFromBean adsFromBean) {
        if(adsFromBean==null){
            adsFromBean=new AdsFromBean();
        }
        String uidStr = adsFromBean.getUid();
        String nickName = adsFromBean.getNickName();
        String avatar = adsFromBean.getAvatar();
        if (TextUtils.isEmpty(avatar) || !avatar.startsWith("http")) {
            avatar = ImMessageUtil.getDefaultAvatarUrl();
        }
        return new ChatUserInfo(
                uidStr, nickName, avatar, "",
                null, "", "", "","");
    }

    @Override
    public void hideLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.hideLoading();
    }

    @Override
    public void onGroupMessageSent(IMMessage message, GroupMember member) {
        if (sendHelper != null) {
            sendHelper.showGroupTips(message, member);
        }
        if (inputManager != null) {
            inputManager.showKeyboard(false);
        }
    }

    @Override
    public void onAppreciate(IMMessage message, int amount, boolean consume) {
        if (roomData == null) {
            return;
        }
        if (appreciateApi == null) {
            appreciateApi = new AppreciateApi();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chat_room_id", roomData.getId());
            jsonObject.put("earn_uid", ImMessageUtil.getRemoteInfo(message, "uid"));
            jsonObject.put("gold", amount + "");
            jsonObject.put("item_id", itemId);
            jsonObject.put("money", consume);
            jsonObject.put("msg", EmojiTextHelper.stripBracketText(message.getContent()));
            jsonObject.put("msg_id", message.getUuid());
            jsonObject.put("msg_type", ImMessageUtil.getMessageTypeName(message));
            jsonObject.put("post_id", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appreciateApi.getAppreciateMessages(jsonObject.toString(),
                new ContextCallback(hostActivity) {
                    @Override
                    public void onFail(@NonNull NetResponse response) {
                        onAppreciateFailed((AppreciateMsgResultWrapper) response);
                    }

                    @Override
                    public void onSuccess(@NonNull NetResponse response) {
                        onAppreciateResult((AppreciateMsgResultWrapper) response);
                    }

                    public void onAppreciateResult(@NonNull AppreciateMsgResultWrapper wrapper) {
                        // 1000 stores the tip info on the message and redraws it, 1004 opens
                        // login, and any other status goes to showTipDialog with the requested
                        // amount.
                        if (wrapper.status == 1000) {
                            IMMessage newMsg = ImMessageUtil.setAppreciateInfo(message, wrapper.getData());
                            updateMessage(newMsg);
                        } else if (wrapper.status == 1004) {
                            RegistAndLoginActivity.openLoginActivity(activity, activity.getResources()
                                    .getString(R.string.please_login));
                        } else {
                            showTipDialog(wrapper.status, wrapper.desc, amount);
                        }
                    }

                    public void onAppreciateFailed(@NonNull AppreciateMsgResultWrapper wrapper) {
                        if (!CommonUtils.isContextAlive(hostActivity)) {
                            return;
                        }
                        showTipDialog(wrapper.status, wrapper.desc, amount);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!CommonUtils.isContextAlive(hostActivity)) {
                            return;
                        }
                        CommonUtils.showResToast(R.string.net_error);
                    }
                });
    }

    /**
     * Needs a live activity and a shown fragment. 8603 and 8604 offer the task tab (main tab 4)
     * and log -8203; 8601/8602 show the limit title with the server text; 8605 offers withdrawal
     * and logs -8201; other codes toast desc. The amount is formatted into the
     * insufficient-balance titles.
     */
    public void showTipDialog(int statusCode, String desc, int point) {
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        if (isHidden()) {
            return;
        }

        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTouchDismissEnabled(true);
        dialog.setTitleSize(18f);
        dialog.setMessageSize(15f);
        dialog.setTitleColor(activity.getResources().getColor(R.color.color_333333));
        dialog.setMessageColor(activity.getResources().getColor(R.color.color_222222));

        if (statusCode == 8603) {
            logEvent("view", -8203);
            dialog.setNegativeButtonColor(
                    "知道了", activity.getResources().getColor(R.color.color_8f8f8f), v -> dialog.dismiss());
            dialog.setPositiveButtonColor("做任务赚金币", activity.getResources().getColor(R.color.color_1e89f7), v -> {
                CommonUtils.startMainTab(activity, 4);
                dialog.dismiss();
                logEvent("click", -8203);
            });
            dialog.setTitleText(String.format("您的金币不足，无法赞赏%1$s金币。请先赚足金币", point));
            dialog.setTitleGravity(Gravity.LEFT);
            dialog.setMessageVisibility(View.GONE);
            dialog.show();
        } else if (statusCode == 8604) {
            logEvent("view", -8203);
            dialog.setNegativeButtonColor(
                    "知道了", activity.getResources().getColor(R.color.color_8f8f8f), v -> dialog.dismiss());
            dialog.setPositiveButtonColor("做任务赚零钱", activity.getResources().getColor(R.color.color_1e89f7), v -> {
                CommonUtils.startMainTab(activity, 4);
                dialog.dismiss();
                logEvent("click", -8203);
            });
            dialog.setTitleText(String.format("您的零钱余额不足，无法赞赏%1$s金币。请先赚足零钱", point));
            dialog.setTitleGravity(Gravity.LEFT);
            dialog.setMessageVisibility(View.GONE);
            dialog.show();
        } else if (statusCode == 8602 || statusCode == 8601) {
            dialog.setPositiveButtonColor(
                    "我知道了", activity.getResources().getColor(R.color.color_1e89f7), v -> dialog.dismiss());
            dialog.setTitleText("你已达到赞赏上限");
            dialog.setMessage(desc);
            dialog.show();
        }else if(statusCode==8605){
            logEvent("view", -8201);
            dialog.setNegativeButtonColor("取消", activity.getResources().getColor(R.color.color_8f8f8f), v -> dialog.dismiss());
            dialog.setPositiveButtonColor("去提现", activity.getResources().getColor(R.color.color_1e89f7), v -> {
                ExchangeMoneyActivity.openExchangeMoneyActivity(activity);
                dialog.dismiss();
                logEvent("click", -8201);
            });
            dialog.setTitleText("为了保证您的账号安全，请先完成一次提现");
            dialog.setTitleGravity(Gravity.LEFT);
            dialog.setMessageVisibility(View.GONE);
            dialog.show();
        } else {
            CommonUtils.showToast(desc);
        }
    }

    /**
     * The first parameter is the event action and shadows the logTag field; the payload is the
     * group id JSON.
     */
    private void logEvent(String logTag, int id) {
        EventReporter.report(logTag, id, 35, 0, "", buildGroupParams());
    }

    /**
     * Returns "" if the JSON cannot be built.
     */
    public String buildGroupParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("groupid", groupId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return object.toString();
    }

    public void refreshOnline() {
        if (onlineUtils != null) {
            onlineUtils.refreshOnline();
        }
    }

    public long getOnlineNum() {
        return onlineNum;
    }

    /**
     * Releases the current room first, then stores the new item, makes a new session key, rebuilds
     * the helpers on the same root view and starts the join. It needs a live host activity.
     */
    public void switchRoom(long id, String postId, String title, String image, boolean showRoomInfo,
                           boolean needRefresh) {
        if (!CommonUtils.isContextAlive(hostActivity)) {
            return;
        }
        releaseRoom();
        itemId = String.valueOf(id);
        this.postId = postId;
        itemTitle = title;
        itemImage = image;
        this.showRoomInfo = showRoomInfo;
        pendingRetry = needRefresh;
        sessionKey = hostActivity.toString() + System.currentTimeMillis();
        rebuildViews();
        loadRoom(false);
    }

    /**
     * showRoomInfo is already updated, so the new online helper gets the new room's style.
     */
    private void rebuildViews() {
        touchHelper = new RewardPanel(hostActivity, rootView, rootView.findViewById(R.id.background_hook));
        inputManager = new ChatInputPanel(hostActivity, this, rootView, "CHAT_ROOM");
        onlineUtils = new ChatRoomOnlineUtils(hostActivity, rootView, showRoomInfo);
    }

    /**
     * Leaves on the server and through the service, unbinds, cancels pending join requests and
     * clears per-room state. loadingRequested is reset so the next loadRoom can start right away.
     */
    private void releaseRoom() {
        if (roomData != null) {
            ChatRoomApi.leaveChatRoom(roomData.getId() + "");
        }
        if (serviceBound) {
            if (serviceBinder != null) {
                serviceBinder.leaveRoom(roomId, sessionKey);
            }
            try {
                if (hostActivity != null && serviceConnection != null) {
                    hostActivity.unbindService(serviceConnection);
                    serviceBound = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ChatRoomApi.cancelRequest(logTag);

        if (touchHelper != null) {
            touchHelper.release();
        }
        if (messageList != null) {
            messageList.release();
        }
        messageList = null;
        sendHelper = null;
        messageSender = null;
        roomId = "";
        itemId = "";
        groupId = "";
        itemImage = "";
        itemTitle = "";
        postId = "";
        source = "";
        roomData = null;
        identity = null;
        onlineNum = 0;
        sessionKey = "";
        loadingRequested = false;
    }

    public void resumeMessages() {
        if (messageList != null) {
            messageList.scrollToBottom();
        }
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public void setSourceValue(String source) {
        this.source = source;
    }

    /**
     * Waits 300 ms when join data is missing, else 0, and reads fields when it runs. Type is "2"
     * for video rooms, "0" for topic rooms from "head_topic", else "1"; groupid and membernumber
     * are added only when non-zero and positive.
     */
    private void reportPageView() {
        ApplicationManager.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tthtsource", origin + "");
                    if (roomData != null && roomData.getId() != 0) {
                        jsonObject.put("groupid", roomData.getId() + "");
                    }
                    if (onlineNum > 0) {
                        jsonObject.put("membernumber", onlineNum + "");
                    }
                    String type = "1";
                    if (!showRoomInfo) {
                        type = "2";
                    } else if ("head_topic".equals(source)) {
                        type = "0";
                    }
                    jsonObject.put("type", type);
                    EventReporter.report("page_view", -8L, 35, 0, "", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, roomData == null ? 300 : 0);
    }

    /**
     * Always tries loadRoom; recent messages load here only if the list already exists and they
     * have not loaded yet.
     */
    public void setNeedShowFlag(boolean needShow) {
        pendingShow = needShow;
        loadRoom(false);
        if (needShow && messageList != null && !messagesResumed) {
            messageList.loadRecentMessages();
            messagesResumed = true;
        }
    }

    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            case MSG_SHOW_LOADING:
                loadingView.showLoading();
                String text = message.getData().getString("text");
                if (!TextUtils.isEmpty(text)) {
                    loadingView.setText(text);
                }
                break;
            case MSG_HIDE_LOADING:
                loadingView.hideLoading();
                if (syncResult == null) {
                    CommonUtils.showResToastCompat(activity, R.string.netException);
                } else if (syncResult.status.equals("1000")) {
                    AccountManager.onLoginSuccess(activity, null, null, 3);
                } else {
                    if (TextUtils.isEmpty(syncResult.desc)) {
                        CommonUtils.showResToastCompat(activity, R.string.login_error);
                    } else {
                        CommonUtils.showToastCompat(activity, syncResult.desc);
                    }
                }
                break;
        }
    }

    @Override
    public void onCancelAction() {
        if (chatListener != null) {
            chatListener.onRefresh();
        }
    }

    @Override
    public void onRetryAction() {
        loadRoom(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeChatAuthResultEvent event) {
        if (null != event) {
            if (ApplicationManager.launchFlag != 9) {
                return;
            }
            final SyncConfig config = SyncConfig.getInstance(activity);
            if (CommonUtils.isNetworkConnected((Context) activity)) {
                new Thread() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MSG_SHOW_LOADING);
                        syncResult = AccountManager.fetchRemoteInfo(
                                5, config.getAccount(), config.getToken(), activity, 0, "");
                        MLog.i(JsonUtils.getGson().toJson(syncResult));
                        handler.sendEmptyMessage(MSG_HIDE_LOADING);
                    }
                }.start();
            } else {
                CommonUtils.showResToastCompat(activity, R.string.checknet);
            }
        }
    }

    /**
     * Resets the input panel to the chat room type, the same type it was built with.
     */
    public void setRoomMode() {
        if (inputManager != null) {
            inputManager.setChatType("CHAT_ROOM");
        }
    }
}
