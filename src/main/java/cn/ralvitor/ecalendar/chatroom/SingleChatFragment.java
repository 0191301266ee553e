/*
 * Runs a one-to-one chat screen. Setup reads the friend from the fragment arguments, then builds
 * the helpers, so readArguments must run before initViews. Live messages for this friend arrive
 * through a bound P2PService room keyed by friendId and a per-instance sessionKey. Composer
 * actions funnel into sendMessage, which checks canSendMessage before handing messages to the IM
 * SDK. In greet mode, typed text and a pending fake post go to a server greeting request instead,
 * and accepted greetings are saved locally with a fake_message_id so that reloading the greet
 * history does not duplicate them. EventBus events supply coin init data, list clears after sync,
 * and send results.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.ACusMsgBean;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.GreetCheckWrapper;
import cn.ralvitor.ecalendar.bean.gson.GreetHistoryWrapper;
import cn.ralvitor.ecalendar.bean.gson.GreetResultWrapper;
import cn.ralvitor.ecalendar.bean.gson.SendMaxValueTipsBean;
import cn.ralvitor.ecalendar.bean.gson.UnReadMsgBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsFromBean;
import cn.ralvitor.ecalendar.bean.gson.chat.FakePostMsgAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.FocusFriendAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.SkillLinkAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomRequests;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.helper.CustomAttachParser;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatViewCallback;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ChatAttachmentPresenter;
import cn.ralvitor.ecalendar.chatroom.util.ChatInputPanel;
import cn.ralvitor.ecalendar.chatroom.util.ChatMessageObserver;
import cn.ralvitor.ecalendar.chatroom.util.ChatParams;
import cn.ralvitor.ecalendar.chatroom.util.ChatUserInfo;
import cn.ralvitor.ecalendar.chatroom.util.FriendSkillPanel;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.view.ChatPage;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.IMMessageEvent;
import cn.ralvitor.ecalendar.eventbus.event.InitInfoEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.request.CoinRequest;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.ralvitor.ecalendar.utils.MessageHelper;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for single-user (P2P) chat rooms. Handles message binding, sending
 * and the greeting flow for individual contacts.
 */
public class SingleChatFragment extends Fragment implements ChatViewCallback {

    /**
     * Captured in initViews and used for service binding, requests, toasts and dialogs.
     */
    private Activity activity;

    /**
     * Inflated once in initViews; onCreateView returns this same instance rather than inflating.
     */
    private View rootView;

    /**
     * Its sessionId is matched against incoming IMMessageEvents, and onDestroy clears the unread
     * count for it.
     */
    private ChatParams chatSession;

    private ChatInputPanel mediaHelper;

    /**
     * Message list view; most methods use it without a null check, so they assume initViews has
     * run.
     */
    private ChatPage messageAdapter;

    /**
     * Shows the fake post and the comment tips, and takes submitted comments; its pending work is
     * cancelled in onDestroy.
     */
    private ChatAttachmentPresenter messageList;

    /**
     * Comes from the arguments or a later bindFriends call; when it or its data is null,
     * canSendMessage allows every send.
     */
    private FriendsRelationRespBean friendsRelation;

    /**
     * friendId is taken from the relation only while empty, so the first value set is kept;
     * friendUid keys the greet requests.
     */
    private String friendId, friendUid, friendName;

    private FriendSkillPanel inputController;

    private ImMessageUtil messageFactory;

    /**
     * Every send and event filter in this class uses this value.
     */
    protected SessionTypeEnum sessionType = SessionTypeEnum.P2P;

    /**
     * Set from ImMessageUtil.isSecretary(friendId); when true, the send limit in canSendMessage
     * and the input freeze in bindFriends are skipped.
     */
    private boolean isVolunteerChat;

    /**
     * May be null; each use is null-checked.
     */
    private ChatCallback callback;

    /**
     * Built in onCreate; the same key is passed to registerRoom and unregisterRoom so only this
     * instance's room is removed.
     */
    private String sessionKey;

    /**
     * Created once and reused if bindP2PService runs again.
     */
    private ServiceConnection p2pConnection;

    private P2PService.ServiceBinder p2pBinder;

    private boolean firstResume = true;

    /**
     * Becomes true only inside onServiceConnected, so if the connection never completed, onDestroy
     * skips unbinding.
     */
    private boolean p2pBound = false;

    /**
     * Optional post card from the arguments; cleared after it has been sent as a greeting.
     */
    private FakePostMsgAttachmentBean fakePost;

    /**
     * Set by applyFriendsCheck; until then isGreetMode is false and text goes through the normal
     * send path.
     */
    private boolean friendsChecked = false;

    /**
     * True while the server reports no relation with the friend; cleared once a greeting builds
     * the relation.
     */
    private boolean needsGreet;

    private GreetCheckWrapper.FriendsCheckData friendsCheckData;

    /**
     * From the GREET_MODE argument; it only enables greeting when friendsChecked and needsGreet
     * are also true.
     */
    private boolean greetMode = false;

    /**
     * Returns the view that was built in {@link #onCreate}.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Appending the current time to the instance string gives two fragments for the same
        // friend distinct room keys.
        sessionKey = this.toString() + System.currentTimeMillis();

        // Registered before initViews, which may request init info whose InitInfoEvent this
        // fragment handles; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        // Must come first: ChatParams, isVolunteerChat and greetMode in initViews depend on the
        // identifiers read here.
        readArguments();
        initViews();
    }

    /**
     * Registers the parent activity callback for notifying about chat events.
     *
     * @param callback listener invoked by this fragment.
     */
    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    /**
     * Refreshes the skill panel state on every resume after the first one.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The first resume after creation is skipped, so exposure tracking only fires when the
        // fragment comes back, e.g. after a pause.
        if (firstResume) {
            firstResume = false;
        } else {
            inputController.trackMainExposure();
            inputController.trackSkillExposure();
        }
    }

    /**
     * Stops media playback and hides any open panels before suspending.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (messageAdapter != null) {
            messageAdapter.stopPlayback();
        }
        if (mediaHelper != null) {
            mediaHelper.release();
        }
        if (inputController != null) {
            inputController.hideAllPanels(true);
        }
    }

    /**
     * Releases listeners, unbinds the P2P service and clears the unread count.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistered before teardown so no event handler runs against released helpers.
        EventBus.getDefault().unregister(this);

        if (messageList != null) {
            messageList.cancelPending();
        }

        // Runs only if onServiceConnected has fired; the binder calls undo startObserving,
        // registerRoom and observeLoginStatus(true).
        if (p2pBound && activity != null) {
            if (p2pBinder != null) {
                p2pBinder.stopObserving();
                p2pBinder.unregisterRoom(friendId, sessionKey);
                p2pBinder.observeLoginStatus(false);
            }
            // Exceptions from unbindService are caught and printed, so destruction continues.
            try {
                if (activity != null && p2pConnection != null) {
                    activity.unbindService(p2pConnection);
                    p2pBound = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (chatSession != null) {
            // Leaving the chat resets the unread count of this P2P conversation.
            NIMClient.getService(MsgService.class).clearUnreadCount(chatSession.sessionId, sessionType);
        }
    }

    /**
     * Handles picked images, forwarding them to the input panel helper, and
     * forwards a message to the contacts selected for sharing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image-pick result: the "pictures" paths and "orientation" values are passed to the
        // composer as two parallel lists.
        if (requestCode == 3002) {
            if (data == null) {
                return;
            }
            try {
                ArrayList<String> paths = data.getStringArrayListExtra("pictures");
                ArrayList<Integer> orientations = data.getIntegerArrayListExtra("orientation");
                if (mediaHelper != null) {
                    mediaHelper.processImages(paths, orientations);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Forward selection: each chosen contact gets its own copy of the message; an empty list
        // or a missing message sends nothing.
        if (requestCode == 1001 && data != null && data.getExtras() != null) {
            try {
                @SuppressWarnings("unchecked") List<RecentContactsResultBean.RecentContactsBean> selected = (List<RecentContactsResultBean.RecentContactsBean>) data.getExtras().getSerializable("selectedList");
                IMMessage original = (IMMessage) data.getExtras().getSerializable("message");
                if (selected != null && selected.size() > 0 && original != null) {
                    for (RecentContactsResultBean.RecentContactsBean contact : selected) {
                        sendToRecentContact(original, contact);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds layout components, caches the provided friend relation, and wires
     * message adapters.
     */
    private void initViews() {
        activity = getActivity();
        // Inflated with a null parent, so the root gets no layout params from a container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_single_chat, null);
        messageList = new ChatAttachmentPresenter(rootView, activity, this);
        messageFactory = new ImMessageUtil();
        // friendId, friendUid and sessionType must already be set here; the session id stored in
        // ChatParams is what later event filters compare against.
        chatSession = new ChatParams(activity, friendId, friendUid, ImMessageUtil.isSecretary(friendId), sessionType, this, messageList);
        // Greet mode hides the session and locks replies from the start; applyFriendsCheck later
        // replaces both with the needsGreet result.
        chatSession.setHidden(greetMode);
        mediaHelper = new ChatInputPanel(activity, this, rootView, "");
        mediaHelper.setReplyLocked(greetMode);
        messageAdapter = new ChatPage(chatSession, rootView);
        inputController = new FriendSkillPanel(rootView, chatSession);
        // Must follow the creation of inputController and messageAdapter, because the cached init
        // data is pushed into both.
        checkInitInfo();
        bindP2PService();
        // Applies the relation from the arguments without auto-send.
        bindFriends(friendsRelation, false);
        if (mediaHelper != null) {
            mediaHelper.onResume();
        }
    }

    /**
     * Connects to {@link P2PService} and binds to realtime message callbacks.
     */
    private void bindP2PService() {
        if (p2pConnection == null) {
            p2pConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // The binder is cast to the service's own binder type, which gives direct
                    // method access to the service.
                    p2pBinder = (P2PService.ServiceBinder) iBinder;
                    p2pBound = true;
                    p2pBinder.startObserving();
                    p2pBinder.observeLoginStatus(true);
                    // The observer is keyed by friendId and sessionKey; its callbacks update this
                    // fragment's list.
                    p2pBinder.registerRoom(friendId, sessionKey, new ChatMessageObserver() {

                        @Override
                        public void onMessagesReceived(List<IMMessage> messages) {
                            if (messageAdapter != null) {
                                messageAdapter.updateMessages(messages);
                            }
                        }

                        @Override
                        public void onSessionMessages(String sessionTag, List<IMMessage> arrivals) {
                            // New arrivals are appended, a read receipt is sent, and then the
                            // batch is scanned for skill-guide commands.
                            messageAdapter.addMessages(arrivals);
                            messageAdapter.sendReceipt();
                            handleCommandMessages(arrivals);
                        }

                        // Custom notifications are ignored in this chat.
                        @Override
                        public void onCustomNotification(String sessionId, CustomNotification notification) {
                        }

                        @Override
                        public void onAttachmentStatus(String sessionTag, int handle) {
                            if (callback != null) {
                                callback.onSendProgress(handle);
                            }
                        }

                        @Override
                        public void onMessageReceipts(List<MessageReceipt> receipts) {
                            // Any receipt batch triggers a full adapter reset so read marks are
                            // redrawn.
                            if (messageAdapter != null) {
                                messageAdapter.resetAdapter();
                            }
                        }

                        @Override
                        public void onAttachmentProgress(AttachmentProgress info) {
                            if (messageAdapter != null) {
                                messageAdapter.updateProgress(info);
                            }
                        }
                    });
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {

                }
            };
        }
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later through
        // onServiceConnected.
        activity.bindService(new Intent(activity, P2PService.class), p2pConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reads the {@link FriendsRelationRespBean} extra passed via the fragment
     * arguments bundle.
     */
    private void readArguments() {
        // The other extras are read only when Target_Bean is present; otherwise greetMode stays
        // false and fakePost stays null.
        if (getArguments() != null && getArguments().containsKey("Target_Bean")) {
            friendsRelation = (FriendsRelationRespBean) getArguments().getSerializable("Target_Bean");
            fakePost = (FakePostMsgAttachmentBean) getArguments().getSerializable("FAKE_POST_BEAN");
            fillFriendInfo();
            // Computed after fillFriendInfo because it depends on the friendId taken from the
            // relation.
            isVolunteerChat = ImMessageUtil.isSecretary(friendId);
            greetMode = getArguments().getBoolean("GREET_MODE", false);
        }
    }

    /**
     * Keeps the derived friend identifiers in sync with {@link #friendsRelation}.
     */
    private void fillFriendInfo() {
        if (friendsRelation != null && friendsRelation.data != null) {
            friendUid = friendsRelation.data.friend_uid;
            // An id that is already set wins over the relation's friend_id; the uid and name are
            // overwritten on every call.
            if (TextUtils.isEmpty(friendId)) {
                friendId = friendsRelation.data.friend_id;
            }
            friendName = friendsRelation.data.friend_name;
        }
    }

    /**
     * Uses cached coin initialisation data when available, requesting it
     * again otherwise.
     */
    private void checkInitInfo() {
        InitInfoBean.InitInfoDataBean initInfoDataBean = AppPreferences.getInstance(activity).getInitInfoData();
        List<SkillLinkAttachmentBean> skill_lnks = initInfoDataBean == null ? null : initInfoDataBean.skill_lnks;
        // The cache counts as usable only when it has at least one skill link; otherwise a fresh
        // request is made, and its data is applied by the InitInfoEvent handler.
        if (initInfoDataBean == null || skill_lnks == null || skill_lnks.isEmpty()) {
            CoinRequest.requestInitInfo(activity, true);
        } else {
            inputController.bindSkillLinks(initInfoDataBean);
            messageAdapter.onInitInfo(initInfoDataBean);
        }
    }

    /**
     * Forwards the provided message to a recent contact.
     */
    private void sendToRecentContact(IMMessage originalMessage, RecentContactsResultBean.RecentContactsBean contact) {
        if (originalMessage == null || contact == null) {
            return;
        }
        // GROUP contacts are forwarded to a Team session by im_group_id; anyone else goes to a P2P
        // session by nim_account_id.
        if (TextUtils.equals(contact.friends_type, "GROUP")) {
            IMMessage imMessage = ImMessageUtil.forwardMessage(originalMessage, contact.im_group_id, SessionTypeEnum.Team, ImMessageUtil.buildUserInfo(contact));
            imMessage.setMemberPushOption(null);
            // Forwards pass the same canSendMessage check; because their session id differs from
            // this chat's, they are not appended to this list.
            sendMessage(imMessage, false);
        } else {
            IMMessage imMessage = ImMessageUtil.forwardMessage(originalMessage, contact.nim_account_id, SessionTypeEnum.P2P, ImMessageUtil.buildUserInfo(contact));
            imMessage.setMemberPushOption(null);
            sendMessage(imMessage, false);
        }
    }

    /**
     * Clears any pending text committed in the message composer.
     */
    @Override
    public void clearInput() {
        if (mediaHelper != null) {
            mediaHelper.clearInput();
        }
    }

    /**
     * Removes a message from the adapter list.
     */
    @Override
    public void removeMessage(IMMessage attachment) {
        if (messageAdapter != null) {
            messageAdapter.deleteMessage(attachment);
        }
    }

    /**
     * Sends an attachment wrapped in a custom command payload.
     */
    @Override
    public void sendAttachment(IAttachmentBean attachment) {
        sendMessage(messageFactory.createCommandMessage(sessionType, friendId, attachment, ImMessageUtil.buildUserInfo(friendsRelation, isVolunteerChat)), false);
    }

    @Override
    public void sendText(String text, List<String> at) {
        // In greet mode a shown fake post is sent first as a type 1 greeting and then removed; the
        // text follows 100 ms later as type 0. For example, with a post shown, typing "hi" sends
        // the packed post now and "hi" after the delay.
        if (isGreetMode()) {
            showLoading();
            boolean sentFakePost = false;
            if (messageList != null && messageList.isFakePostShown() && fakePost != null) {
                try {
                    JSONObject body = new JSONObject(JsonUtils.toJson(fakePost));
                    sendGreet(CustomAttachParser.packJson(fakePost.getType(), body), 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageList.showFakePost((FakePostMsgAttachmentBean) null);
                fakePost = null;
                sentFakePost = true;
            }
            if (sentFakePost) {
                ApplicationManager.mainHandler.postDelayed(() -> sendGreet(text, 0), 100);
            } else {
                sendGreet(text, 0);
            }
        } else if (messageList != null && messageList.isCommentTipsShown()) {
            messageList.submitComment(text);
        } else {
            IMMessage imMessage = messageFactory.createTextMessage(friendId, text, sessionType, ImMessageUtil.buildUserInfo(friendsRelation, isVolunteerChat));
            IMMessage imProcessedMessage = MessageHelper.prepareMessage(imMessage);
            // The composer is cleared only when the send check passed.
            if (sendMessage(imProcessedMessage, false)) {
                mediaHelper.clearInput();
            }
        }
    }

    /**
     * messageType 0 carries plain text; 1 carries a packed custom-attachment JSON. Loading is
     * hidden on success and on network error, and on rejection only while the activity is alive.
     */
    private void sendGreet(String messageBody, int messageType) {
        ChatRoomRequests.sendGreet(activity, messageType, friendUid, messageBody, new ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                onGreetRejected((GreetResultWrapper) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                onGreetAccepted((GreetResultWrapper) response);
            }

            public void onGreetAccepted(@NonNull GreetResultWrapper wrapper) {
                handleGreetResult(wrapper.getData(), messageBody, messageType);
                hideLoading();
            }

            public void onGreetRejected(@NonNull GreetResultWrapper wrapper) {
                if (CommonUtils.isContextAlive(SingleChatFragment.this.activity)) {
                    CommonUtils.showToast(wrapper.desc);
                    hideLoading();
                }
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToast(R.string.net_error);
                hideLoading();
            }
        });
    }

    /**
     * There are three outcomes. If the relation is built, needsGreet is cleared and text is
     * re-sent through sendText, which now takes the normal path because isGreetMode is false. If
     * greeting is allowed, the greeting is kept as a local message. Otherwise a fixed toast is
     * shown. Null data does nothing.
     */
    private void handleGreetResult(GreetResultWrapper.GreetResultData data, String messageBody, int messageType) {
        if (data == null) {
            return;
        }
        if (data.isBuild_relation()) {
            needsGreet = false;
            // Only text greetings are re-sent after the relation forms; a type 1 post greeting is
            // not.
            if (messageType == 0) {
                sendText(messageBody, null);
            }
            if (callback != null) {
                callback.onRelationBuilt();
            }
        } else if (data.isCan_greet()) {
            handleGreetHistoryItem(messageBody, data.getMsg_id(), null, messageType);
        } else {
            CommonUtils.showToast("打招呼已达上限，请静待对方回复");
        }
    }

    /**
     * Saves a greeting as a local message that is not sent through IM. The sender info comes from
     * the history entry when one is given, else from the friend relation. Type 0 becomes text and
     * clears the composer. Any other type is parsed as a command attachment and dropped if it does
     * not parse into a CommandAttachment with a bean.
     */
    private void handleGreetHistoryItem(String messageBody, String messageId, GreetHistoryWrapper.GreetHistoryData data, int messageType) {
        if (messageType == 0) {
            ChatUserInfo userInfo = data == null ? ImMessageUtil.buildUserInfo(friendsRelation, isVolunteerChat) : new ChatUserInfo(data.getUid(), data.getName(), data.getAvatar(), "", false, "", "", "", "", "", "");
            IMMessage message = messageFactory.createTextMessage(friendId, messageBody, sessionType, userInfo);
            ImMessageUtil.markAsLocalMessage(message);
            Map<String, Object> localExtension = message.getLocalExtension();
            if (localExtension == null) {
                localExtension = new HashMap<>();
            }
            // Links the local copy to the server greeting id; showGreetHistory matches on this key
            // to skip duplicates.
            localExtension.put("fake_message_id", messageId);
            message.setLocalExtension(localExtension);
            ImMessageUtil.saveMessageToLocal(message);
            mediaHelper.clearInput();
        } else {
            ChatUserInfo userInfo = data == null ? ImMessageUtil.buildUserInfo(friendsRelation, isVolunteerChat) : new ChatUserInfo(data.getUid(), data.getName(), data.getAvatar(), "", false, "", "", "", "", "", "");

            CustomAttachParser parser = new CustomAttachParser();
            MsgAttachment attachment = parser.parse(messageBody);
            if (attachment != null && attachment instanceof CommandAttachment) {
                CommandAttachment commandAttachment = (CommandAttachment) attachment;
                IAttachmentBean bean = commandAttachment.getAttachmentBean();
                if (bean != null) {
                    IMMessage message = messageFactory.createCommandMessage(sessionType, friendId, bean, userInfo);
                    ImMessageUtil.markAsLocalMessage(message);
                    Map<String, Object> localExtension = message.getLocalExtension();
                    if (localExtension == null) {
                        localExtension = new HashMap<>();
                    }
                    localExtension.put("fake_message_id", messageId);
                    message.setLocalExtension(localExtension);
                    ImMessageUtil.saveMessageToLocal(message);
                }
            }
        }
    }

    /**
     * Sends an image file from the composer.
     */
    @Override
    public void sendImage(File picture, int mimeType) {
        // Image messages are addressed by chatSession.sessionId, while text and command messages
        // use friendId.
        IMMessage imMessage = messageFactory.createImageMessage(chatSession.sessionId, picture, mimeType, sessionType, ImMessageUtil.buildUserInfo(friendsRelation, isVolunteerChat));
        IMMessage imProcessedMessage = MessageHelper.prepareMessage(imMessage);
        sendMessage(imProcessedMessage, false);
    }

    @Override
    public void onGroupMessageSent(IMMessage msg, GroupMember currentMember) {

    }

    @Override
    public void onAdsAttached(String text, IAttachmentBean attachment, AdsFromBean adsFrom) {

    }

    /**
     * Ensures the composer UI is refreshed after dynamic state changes.
     */
    @Override
    public void onReset() {
        if (mediaHelper != null) {
            mediaHelper.updatePanelState(true, false, false);
        }
    }

    @Override
    public void showLoading() {
        if (callback != null) {
            callback.onChatShown();
        }
    }

    @Override
    public void hideLoading() {
        if (callback != null) {
            callback.onChatHidden();
        }
    }

    /**
     * Sends an audio memo.
     */
    @Override
    public void sendAudio(File voice, long durationMs) {
        // The only composer send that passes sync as true.
        sendMessage(messageFactory.createAudioMessage(chatSession.sessionId, voice, durationMs, sessionType, ImMessageUtil.buildUserInfo(friendsRelation, isVolunteerChat)), true);
    }

    /**
     * Adds a custom bean to the message list.
     */
    @Override
    public boolean sendCustom(ACusMsgBean custom) {
        // Adds a local-only item to the list; nothing goes to the IM SDK.
        if (messageAdapter == null) {
            return false;
        }
        messageAdapter.addMessage(custom);
        return true;
    }

    /**
     * Sends an {@link IMMessage} through the IM SDK and appends it to the list.
     */
    @Override
    public boolean sendMessage(IMMessage format, boolean sync) {
        // When the limit blocks a send, it shows a toast if more history can load, else appends a
        // tips bean to the list, and returns false.
        if (!canSendMessage()) {
            if (messageAdapter.canLoadMore()) {
                CommonUtils.showToast("发送失败");
            } else {
                sendCustom(new SendMaxValueTipsBean());
            }
            return false;
        }
        // The message is shown here only if the SDK call reports success and it targets this chat;
        // the return value reports only that the limit check passed.
        if (ImMessageUtil.sendMessage(format, sync)) {
            if (TextUtils.equals(format.getSessionId(), chatSession.sessionId)) {
                messageAdapter.addMessage(format);
            }
        }
        return true;
    }

    /**
     * Reacts to coin initialisation events broadcast globally.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InitInfoEvent event) {
        // Ignores init events that arrive before the views exist.
        if (event == null || mediaHelper == null || messageAdapter == null) {
            return;
        }
        inputController.bindSkillLinks(event.infoData);
        messageAdapter.onInitInfo(event.infoData);
    }

    /**
     * Clears the message list when a sync event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent event) {
        if (event == null) return;
        // Any non-null sync event empties the list.
        messageAdapter.clearMessages();
    }

    /**
    * Reacts to IM send responses, providing user feedback for failures.
    */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IMMessageEvent event) {
        if (event == null) {
            MLog.e("NimSendMessageEvent 为 null");
            return;
        }
        IMMessage message = event.message;
        if (message == null) {
            MLog.e("消息为null");
            return;
        }
        // Events from other session types or for other peers are ignored.
        if (message.getSessionType() != this.sessionType || chatSession == null || !TextUtils.equals(message.getSessionId(), chatSession.sessionId)) {
            return;
        }
        // Success may show the red-packet dialog; fail and every other status go to
        // showSendFailure, with event.index used as the error code.
        switch (message.getStatus()) {
            case success:
                showRedPacketDialog(message);
               break;
            case fail:
                showSendFailure(message, event.index);
                break;
            default:
                showSendFailure(message, event.index);
                break;
        }

        // The message is always inserted; when the event asks to scroll to the bottom, it is also
        // passed to addMessage.
        messageAdapter.insertMessage(message);

        if (event.scrollToBottom) {
            messageAdapter.addMessage(message);
        }
    }

    private void showRedPacketDialog(IMMessage message) {
        // Only a custom message whose command attachment type is "RedPacket" opens the dialog.
        if (message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() instanceof CommandAttachment && TextUtils.equals( ((CommandAttachment) message.getAttachment()).getType(),"RedPacket")) {
            NoticeDialog noticeDialog = new NoticeDialog(activity);
            noticeDialog.setCanceledOnTouchOutside(true);
            noticeDialog.setTouchDismissEnabled(true);
            noticeDialog.setPositiveButton("我知道了", v -> {
                noticeDialog.dismiss();
            });
            noticeDialog.setTitleText("发红包成功！");
            noticeDialog.setTitleSize(18.0F);
            noticeDialog.setTitleColor(activity.getResources().getColor(R.color.color_222222));
            noticeDialog.setMessage("好友领取后，你也可以得到金币奖励\n好友在给你赚钱呢，快去和Ta聊聊吧");
            noticeDialog.setMessageSize(15.0F);
            noticeDialog.getMessageView().setGravity(Gravity.CENTER);
            noticeDialog.show();
        }
    }

    /**
     * Logs a send failure and tells the user when the peer has blocked them.
     */
    private void showSendFailure(IMMessage message, int errorCode) {
        MLog.e("发送失败Code:" + errorCode);
        // Only error code 7101 gets the dedicated toast; other codes are only logged.
        if (errorCode == 7101) {
            CommonUtils.showToastCompat(activity, "你已被对方拉黑，无法向Ta发送消息");
        }
    }

    /**
     * Evaluates whether the relationship permits sending another message.
     */
    private boolean canSendMessage() {
        // The limit applies only when this is not a volunteer chat, the user is the volunteer,
        // there is no unread message and no invite code is bound. Then sending is allowed while
        // the list holds fewer than 5 items: with 4 items it returns true, with 5 it returns
        // false.
        if (friendsRelation == null || friendsRelation.data == null) {
            return true;
        }
        if (!isVolunteerChat) {
            if (friendsRelation.data.isMeVolunteer()) {
                if (messageAdapter.hasUnread()) {
                    return true;
                }
                if (!friendsRelation.data.has_bind_invite_code) {
                    return messageAdapter.getItemCount() < 5;
                }
            }
        }
        return true;
    }

    /**
     * Scrolls the message list to the latest entry.
     */
    @Override
    public void scrollToBottom() {
        // Runs 300 ms later on the main handler rather than immediately.
        ApplicationManager.mainHandler.postDelayed(() -> messageAdapter.scrollToBottom(), 300);
    }

    /**
     * Hides or reveals auxiliary panels depending on input visibility state.
     */
    @Override
    public void setPanelsHidden(boolean inputVisible) {
        inputController.hideAllPanels(inputVisible);
    }

    /**
     * Deletes the provided message from local storage.
     */
    @Override
    public void updateMessage(IMMessage message) {
        // Despite its name, this deletes the message via ImMessageUtil.
        ImMessageUtil.deleteMessage(message);
    }

    /**
     * Determines whether the conversation currently uses the skill guide UI.
     */
    @Override
    public boolean hasSkillGuide() {
        if (messageAdapter == null) {
            return false;
        }
        return messageAdapter.hasSkillGuide();
    }

    /**
     * Returns whether the input panel handled the back press.
     */
    public boolean handleBackPress() {
        // False when the composer is missing or did not consume the press.
        return mediaHelper != null && mediaHelper.handleBackPress();
    }

    /**
     * Stops at the first SkillGuide command with type 1. The tip and the volunteer refresh run
     * once per batch, however many such commands arrive.
     */
    private void handleCommandMessages(List<IMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        boolean hasSkillGuide = false;
        for (IMMessage message : messages) {
            if (message == null) {
                continue;
            }
            MsgAttachment attachment = message.getAttachment();
            if (!(attachment instanceof CommandAttachment)) {
                continue;
            }
            IAttachmentBean bean = ((CommandAttachment) attachment).getAttachmentBean();
            if (bean == null) {
                continue;
            }
            if ("SkillGuide".equals(bean.getType())) {
                // The cast assumes SkillGuide beans are SkillLinkAttachmentBean instances.
                SkillLinkAttachmentBean skillLinkAttachmentBean = (SkillLinkAttachmentBean) bean;
                if (skillLinkAttachmentBean.type == 1) {
                    hasSkillGuide = true;
                    break;
                }
            }
        }
        if (hasSkillGuide && inputController != null) {
            sendCustom(new UnReadMsgBean("领取红包后将帮你完成“输入邀请码”任务"));
            inputController.refreshVolunteerState(true);
        }
    }

    /**
     * Applies friend relation metadata to all dependent UI controllers.
     */
    @Override
    public void bindFriends(FriendsRelationRespBean bean, boolean autoSend) {
        this.friendsRelation = bean;
        fillFriendInfo();
        // freezeInput ends up true only when this is not a volunteer chat, the user is the
        // volunteer and no greeting is pending. For example, volunteer with needsGreet true gives
        // false.
        boolean freezeInput = false;
        if (!isVolunteerChat) {
            if (freezeInput = friendsRelation.data.isMeVolunteer()) {
                freezeInput = !needsGreet;
            }
        }
        // The relation is also passed to the list and the skill panel, with the same autoSend
        // flag.
        messageAdapter.bindFriends(bean, autoSend);
        inputController.bindFriendRelation(bean, autoSend);
        if (mediaHelper != null) {
            mediaHelper.setOwnerMode(freezeInput);
        }
    }

    @Override
    public void onPanelHeightChanged(int height) {

    }

    @Override
    public void openLink(String link, String title) {
        // App schemes are handled first; any link they do not handle opens in the web view.
        if (!CommonUtils.handleScheme(activity, link)) {
            WebViewActivity.openWebView(activity, link);
        }
    }

    @Override
    public void notifyMessageSent() {
        if (callback != null) {
            callback.onMessageSent();
        }
    }

    @Override
    public void onMembersLoaded(List<GroupMember> members, boolean forceRefresh) {

    }

    /**
     * Toggles the complaint panel of the input controller.
     */
    public void flushInput() {
        if (inputController != null) {
            inputController.toggleComplaintPanel();
        }
    }

    /**
     * Null data counts as no greeting needed and unlocks the composer. Setting friendsChecked lets
     * isGreetMode become true, and a required greeting triggers loading the greet history.
     */
    public void applyFriendsCheck(GreetCheckWrapper.FriendsCheckData data) {
        friendsCheckData = data;
        friendsChecked = true;
        needsGreet = data != null && !data.isBuild_relation();
        if (mediaHelper != null) {
            mediaHelper.setReplyLocked(needsGreet);
        }
        if (inputController != null) {
            inputController.setMainHidden(needsGreet);
        }
        if (chatSession != null) {
            chatSession.setHidden(needsGreet);
        }
        if (needsGreet) {
            loadGreetHistory();
        }
    }

    /**
     * Saves a focus-state command locally with no user info; it is not sent to the peer.
     */
    private void sendFocusMessage(String avatar, String uid, boolean hasFocus) {
        FocusFriendAttachmentBean bean = new FocusFriendAttachmentBean();
        bean.setAvatar(avatar);
        bean.setUserKey(uid);
        bean.setFocus(hasFocus);

        IMMessage message = ImMessageUtil.createCommandMessage(sessionType, friendId, bean, null);
        ImMessageUtil.markAsLocalMessage(message);
        ImMessageUtil.saveMessageToLocal(message);
    }

    private void loadGreetHistory() {
        // On success the server list is reversed in place and then shown; a failure response shows
        // its desc text while the activity is alive.
        ChatRoomRequests.getGreetHistory(activity, friendUid, new ContextCallback(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                onGreetHistoryCached((GreetHistoryWrapper) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                onGreetHistoryLoaded((GreetHistoryWrapper) response);
            }
            public void onGreetHistoryLoaded(@NonNull GreetHistoryWrapper wrapper) {
                List<GreetHistoryWrapper.GreetHistoryData> dataList = wrapper.getData();
                Collections.reverse(dataList);
                showGreetHistory(dataList);
            }
            public void onGreetHistoryCached(@NonNull GreetHistoryWrapper wrapper) {
                if (CommonUtils.isContextAlive(SingleChatFragment.this.activity)) {
                    CommonUtils.showToast(wrapper.desc);
                }
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showResToast(R.string.net_error);
            }
        });
    }

    /**
     * A focus card is saved first only when the friend is not followed, the list did not update an
     * existing focus item, and a user key exists. Each history entry whose msg_id already appears
     * as a fake_message_id is skipped. Finally the fake post bubble is shown unless the list or
     * the history already holds that post.
     */
    private void showGreetHistory(List<GreetHistoryWrapper.GreetHistoryData> dataList) {
        if (friendsCheckData != null) {
            boolean attention = friendsCheckData.isAttention();
            if (!attention) {
                if (!messageAdapter.updateFocusState(attention) && !TextUtils.isEmpty(friendsCheckData.getTo_user_key())) {
                    sendFocusMessage(friendsCheckData.getTo_avatar(), friendsCheckData.getTo_user_key(), attention);
                }
            }
        }
        for (GreetHistoryWrapper.GreetHistoryData data : dataList) {
            // Skip greetings already shown locally, matched by their fake message id
            boolean hasExists = false;
            for (Object item : messageAdapter.getMessages()) {
                if (!(item instanceof IMMessage)) {
                    continue;
                }
                IMMessage message = (IMMessage) item;
                if (message.getLocalExtension() != null && message.getLocalExtension().containsKey("fake_message_id")) {
                    // Concatenating with an empty string turns the stored id into text before
                    // comparison; a null id becomes "null".
                    hasExists = TextUtils.equals("" + message.getLocalExtension().get("fake_message_id"), data.getMsg_id());
                    if (hasExists) {
                        break;
                    }
                }
            }
            if (hasExists) {
                continue;
            }
            handleGreetHistoryItem(data.getMessage_body(), data.getMsg_id(), data, data.getType());
        }
        if (fakePost != null && messageAdapter != null && messageList != null) {
            if (!messageAdapter.hasFakePost(fakePost) && !containsFakePost(dataList)) {
                messageList.showFakePost(fakePost);
            }
        }
    }

    /**
     * Only type 1 entries are parsed as post cards; a match means the same post id as the pending
     * fakePost.
     */
    private boolean containsFakePost(List<GreetHistoryWrapper.GreetHistoryData> dataList) {
        for (GreetHistoryWrapper.GreetHistoryData data : dataList) {
            if (data == null) {
                continue;
            }
            if (data.getType() == 1) {
                FakePostMsgAttachmentBean bean = JsonUtils.getGson().fromJson(data.getMessage_body(), FakePostMsgAttachmentBean.class);
                if (bean != null && fakePost != null && TextUtils.equals(bean.getPostId(), fakePost.getPostId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All three must hold. For example, greetMode true before the friends check returns gives
     * false, so text is sent normally.
     */
    private boolean isGreetMode() {
        return greetMode && friendsChecked && needsGreet;
    }

    /**
     * Callback used to inform the host about chat events.
     */
    public interface ChatCallback {

        /**
         * Receives the service's attachment-status handle.
         */
        void onSendProgress(int progress);

        /**
         * Called after a greeting reports that the relation was built.
         */
        void onRelationBuilt();

        /**
         * Called when notifyMessageSent runs.
         */
        void onMessageSent();

        /**
         * Invoked by showLoading, e.g. while a greeting request is running.
         */
        void onChatShown();

        /**
         * Invoked by hideLoading once a greeting request finishes.
         */
        void onChatHidden();
    }
}
