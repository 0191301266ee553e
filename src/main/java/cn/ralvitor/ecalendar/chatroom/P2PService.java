package cn.ralvitor.ecalendar.chatroom;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.chatroom.util.ChatMessageObserver;
import cn.ralvitor.ecalendar.common.MLog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class P2PService extends Service {

    public P2PService() {
    }

    public class ServiceBinder extends Binder {
        public void startObserving() {
            NimLoginManager.autoLogin();
            observeCustomNotification(customNotificationObserver, true);
            observeMessages(true);
        }

        public void observeMessages(boolean on) {
            MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
            service.observeReceiveMessage(incomingMessageObserver, on);
            service.observeMessageReceipt(messageReceiptObserver, on);
            service.observeRecentContact(recentContactObserver, on);
            service.observeAttachmentProgress(attachmentProgressObserver, on);
            service.observeRevokeMessage(revokeMessageObserver, on);
        }

        public void stopObserving() {
            observeCustomNotification(customNotificationObserver, false);
            observeMessages(false);
        }

        private void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(observer, register);
        }

        /***
         *  注册对应room，需要传入 Activity 用于区分，移除回调时会校验是否为同一个 Activity
         */
        public void registerRoom(final String sessionId, String fromActivity, final ChatMessageObserver callback) {
            if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(fromActivity)) {
                return;
            }

            roomCallbacks.put(sessionId, callback);
            roomActivities.put(sessionId, fromActivity);
            //实现类似未读消息初始化
            NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                @Override
                public void onResult(int code, List<RecentContact> recentContacts, Throwable e) {
                    if (code != 200 || recentContacts == null) {
                        return;
                    }
                    int unreadNum = 0;
                    for (RecentContact contact : recentContacts) {
                        try {
                            if ((contact.getMsgStatus() != MsgStatusEnum.success ||
                                    contact.getContactId().equalsIgnoreCase(sessionId))) {
                                continue;
                            }
                            unreadNum += contact.getUnreadCount();
                        } catch (Exception ex) {
                            MLog.e(ex);
                        }
                    }
                    //通知房间页面合计未读消息
                    callback.onAttachmentStatus(sessionId, unreadNum);
                }
            });
        }

        public void unregisterRoom(String sessionId, String fromActivity) {
            if (roomCallbacks == null || roomActivities == null || sessionId == null || fromActivity == null) {
                return;
            }

            if (roomCallbacks.containsKey(sessionId) && roomActivities.containsKey(sessionId)) {
                if (!TextUtils.isEmpty(fromActivity) && !fromActivity.equals(roomActivities.get(sessionId))) {
                    MLog.e("添加和移除回调用的Activity不一致，忽略本次移除");
                    return;
                }
            }
            roomCallbacks.remove(sessionId);
            roomActivities.remove(sessionId);
        }

        /***
         * 监听长连接状态，在未登录或被踢下线时重新登录
         */
        public void observeLoginStatus(boolean registerOrUnregister) {
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {
                @Override
                public void onEvent(StatusCode statusCode) {
                    switch (statusCode) {
                        case UNLOGIN:
                        case KICKOUT:
                        case KICK_BY_OTHER_CLIENT:
                            NimLoginManager.autoLogin();
                            break;
                    }
                }
            }, registerOrUnregister);
        }
    }

    private final ServiceBinder binder = new ServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private ConcurrentHashMap<String, ChatMessageObserver> roomCallbacks = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> roomActivities = new ConcurrentHashMap<>();

    // 自定义通知按 room 分发
    Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            MLog.e("收到消息 ");
            String sessionId = message.getSessionId();
            if (roomCallbacks.containsKey(sessionId)) {
                roomCallbacks.get(sessionId).onCustomNotification(sessionId, message);
            } else {
                MLog.e("没有注册 room：" + sessionId + "的Notification回调");
            }
        }
    };

    private Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    if (messages == null || messages.isEmpty()) {
                        return;
                    }
                    Map<String, List<IMMessage>> map = new HashMap<>();
                    for (IMMessage message : messages) {
                        String sessionId;
                        try {
                            sessionId = message.getSessionId();
                        } catch (Exception e) {
                            MLog.e(e.toString());
                            return;
                        }
                        List<IMMessage> list;
                        if (map.containsKey(sessionId)) {
                            list = map.get(sessionId);
                        } else {
                            list = new LinkedList<>();
                            map.put(sessionId, list);
                        }
                        list.add(message);
                    }

                    for (String sessionId : map.keySet()) {
                        if (roomCallbacks.containsKey(sessionId)) {
                            roomCallbacks.get(sessionId).onSessionMessages(sessionId, map.get(sessionId));
                        } else {
                            MLog.e("没有注册 Friend：" + sessionId + "的IncomingMsg回调");
                        }
                    }
                }
            };

    private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            dispatchAttachmentProgress(progress);
        }
    };

    private Observer<List<MessageReceipt>> messageReceiptObserver =
            new Observer<List<MessageReceipt>>() {
                @Override
                public void onEvent(List<MessageReceipt> messages) {
                    Set<String> sessions = roomCallbacks.keySet();
                    if (sessions == null || sessions.isEmpty()) {
                        return;
                    }
                    for (String session : sessions) {
                        roomCallbacks.get(session).onMessageReceipts(messages);
                    }
                }
            };

    Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {

            if (notification == null) {
                return;
            }

            IMMessage message = notification.getMessage();
            if (message == null) {
                return;
            }

            Set<String> sessions = roomCallbacks.keySet();

            if (sessions == null || sessions.isEmpty()) {
                return;
            }

            List<IMMessage> messages = new ArrayList<IMMessage>();
            messages.add(message);

            for (String session : sessions) {
                if (TextUtils.equals(message.getSessionId(), session)) {
                    roomCallbacks.get(session).onMessagesReceived(messages);
                }
            }
        }
    };

    private Observer recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            Map<String, Integer> unreadMap = new HashMap<>();
            for (RecentContact contact : recentContacts) {
                try {
                    if (contact != null) {
                        if (contact.getSessionType() == SessionTypeEnum.P2P &&
                                contact.getMsgStatus() == MsgStatusEnum.success) {
                            unreadMap.put(contact.getFromAccount(), contact.getUnreadCount());
                        }
                    } else {
                        MLog.e("异常的空最近聊天记录");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Set<String> conversations = roomCallbacks.keySet();
            for (String conversation : conversations) {
                int unreadNum0 = 0;
                for (String key : unreadMap.keySet()) {
                    if (key == null || conversation == null ||
                            key.equalsIgnoreCase(conversation))
                        continue;
                    Integer num = unreadMap.get(key);
                    if (num != null) unreadNum0 += num;
                }

                MsgService msgService = NIMClient.getService(MsgService.class);
                int unreadNum = msgService.getTotalUnreadCount();
                roomCallbacks.get(conversation).onAttachmentStatus(conversation, unreadNum);
            }
        }
    };

    private void dispatchAttachmentProgress(AttachmentProgress progress) {
        Set<String> sessions = roomCallbacks.keySet();
        if (sessions == null || sessions.isEmpty()) {
            return;
        }
        for (String session : sessions) {
            roomCallbacks.get(session).onAttachmentProgress(progress);
        }
    }
}
