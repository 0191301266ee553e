package com.netease.nimlib.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the NetEase NIM (IM) client SDK: a small in-memory replacement, called members only.
 * One process-wide store: messages by session, recent contacts, teams, the black list and the
 * observers. Results and events reach their callbacks on the main thread, as the SDK delivers them.
 */
public final class LocalIm {
    private static final LocalIm INSTANCE = new LocalIm();

    public static LocalIm get() {
        return INSTANCE;
    }

    /**
     * The IM server's side of the teams that the app's server makes through it: the accounts of a team's
     * members by its id, null for a team it didn't make. The app's server sets it, so that a team it
     * made is known here before anyone writes in it.
     */
    public static volatile java.util.function.Function<String, java.util.Collection<String>> serverTeams;

    public volatile StatusCode status = StatusCode.UNLOGIN;
    volatile String account;

    private final Map<String, List<MessageImpl>> history = new LinkedHashMap<>();
    private final Map<String, Recent> recents = new LinkedHashMap<>();
    private final Map<String, TeamRecord> teams = new HashMap<>();
    private final Set<String> blackList = new LinkedHashSet<>();
    /** Each entered room, with the account that entered it: the app's own, whose sends its receive observers don't get. */
    private final Map<String, String> enteredRooms = new LinkedHashMap<>();
    private final Map<String, List<Observer<?>>> observers = new HashMap<>();
    private String chattingAccount = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    private SessionTypeEnum chattingType = SessionTypeEnum.None;
    private long lastTime;
    private Handler handler;

    private final Map<Class<?>, Object> services = new HashMap<>();

    private LocalIm() {
        Auth auth = new Auth();
        Msg msg = new Msg();
        Room room = new Room();
        services.put(AuthService.class, auth);
        services.put(AuthServiceObserver.class, auth);
        services.put(MsgService.class, msg);
        services.put(MsgServiceObserve.class, msg);
        services.put(ChatRoomService.class, room);
        services.put(ChatRoomServiceObserver.class, room);
        services.put(TeamService.class, new Teams());
        services.put(FriendService.class, new Friends());
    }

    public <T> T service(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("no such service: " + clazz.getName());
        }
        return clazz.cast(service);
    }

    // ---------------------------------------------------------------- delivery

    synchronized void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    /** A request's outcome, handed to whichever callback is set when the main thread gets to it. */
    static final class Future<T> implements InvocationFuture<T> {
        private final int code;
        private final T result;
        private volatile RequestCallback<T> callback;

        Future(int code, T result) {
            this.code = code;
            this.result = result;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            if (callback == null) {
                return;
            }
            INSTANCE.post(() -> {
                RequestCallback<T> current = this.callback;
                if (current == null) {
                    return;
                }
                this.callback = null;
                if (code == ResponseCode.RES_SUCCESS) {
                    current.onSuccess(result);
                } else {
                    current.onFailed(code);
                }
            });
        }
    }

    static <T> Future<T> ok(T result) {
        return new Future<>(ResponseCode.RES_SUCCESS, result);
    }

    static <T> Future<T> fail(int code) {
        return new Future<>(code, null);
    }

    private synchronized void observe(String event, Observer<?> observer, boolean register) {
        List<Observer<?>> list = observers.get(event);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            observers.put(event, list);
        }
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> void notify(String event, T value) {
        List<Observer<?>> list = observers.get(event);
        if (list == null || list.isEmpty()) {
            return;
        }
        for (Observer<?> observer : list) {
            post(() -> {
                if (observers.get(event).contains(observer)) {
                    ((Observer<T>) observer).onEvent(value);
                }
            });
        }
    }

    // ---------------------------------------------------------------- store

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    /** Times are unique and rising, so that paging by time never skips or repeats a message. */
    private synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private synchronized List<MessageImpl> session(String sessionId, SessionTypeEnum type) {
        String key = key(sessionId, type);
        List<MessageImpl> list = history.get(key);
        if (list == null) {
            list = new ArrayList<>();
            history.put(key, list);
        }
        return list;
    }

    /** Adds the message to its session (replacing an older copy) and updates the recent contact. */
    private synchronized void store(MessageImpl message) {
        List<MessageImpl> list = session(message.getSessionId(), message.getSessionType());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isTheSame(message)) {
                list.set(i, message);
                touchRecent(message, false);
                return;
            }
        }
        list.add(message);
        Collections.sort(list, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        if (message.getSessionType() == SessionTypeEnum.Team) {
            team(message.getSessionId());
        }
        touchRecent(message, true);
    }

    private synchronized void touchRecent(MessageImpl message, boolean added) {
        if (message.getSessionType() != SessionTypeEnum.P2P && message.getSessionType() != SessionTypeEnum.Team) {
            return;
        }
        String key = key(message.getSessionId(), message.getSessionType());
        Recent recent = recents.get(key);
        if (recent == null) {
            recent = new Recent(message.getSessionId(), message.getSessionType());
            recents.put(key, recent);
        }
        if (recent.message == null || message.getTime() >= recent.message.getTime()) {
            recent.message = message;
        }
        boolean chatting = MsgService.MSG_CHATTING_ACCOUNT_ALL.equals(chattingAccount)
                || (TextUtils.equals(chattingAccount, message.getSessionId()) && chattingType == message.getSessionType());
        if (added && message.getDirect() == MsgDirectionEnum.In && !chatting
                && (message.getConfig() == null || message.getConfig().enableUnreadCount)) {
            recent.unread++;
        }
        notify("recent", new ArrayList<RecentContact>(Collections.singletonList(recent)));
    }

    private synchronized MessageImpl find(String uuid) {
        for (List<MessageImpl> list : history.values()) {
            for (MessageImpl message : list) {
                if (message.getUuid().equals(uuid)) {
                    return message;
                }
            }
        }
        return null;
    }

    private synchronized void remove(IMMessage message) {
        List<MessageImpl> list = session(message.getSessionId(), message.getSessionType());
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).isTheSame(message)) {
                list.remove(i);
            }
        }
        Recent recent = recents.get(key(message.getSessionId(), message.getSessionType()));
        if (recent != null && recent.message != null && recent.message.isTheSame(message)) {
            recent.message = list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    /**
     * Up to limit messages of the anchor's session on the given side of the anchor (time 0: now),
     * not beyond toTime (0: no bound), nearest first; filter drops messages when not null.
     */
    private synchronized <T extends IMMessage> List<T> query(IMMessage anchor, long toTime, QueryDirectionEnum direction,
                                                             int limit, java.util.function.Predicate<MessageImpl> filter) {
        List<MessageImpl> list = session(anchor.getSessionId(), anchor.getSessionType());
        long anchorTime = anchor.getTime();
        List<T> result = new ArrayList<>();
        boolean old = direction != QueryDirectionEnum.QUERY_NEW;
        for (int n = 0; n < list.size() && result.size() < limit; n++) {
            MessageImpl message = list.get(old ? list.size() - 1 - n : n);
            if (message.isTheSame(anchor) || (filter != null && !filter.test(message))) {
                continue;
            }
            long time = message.getTime();
            if (old) {
                if ((anchorTime > 0 && time > anchorTime) || (toTime > 0 && time <= toTime)) {
                    continue;
                }
            } else if (time < anchorTime || (toTime > 0 && time >= toTime)) {
                continue;
            }
            @SuppressWarnings("unchecked") T t = (T) message;
            result.add(t);
        }
        return result;
    }

    private synchronized TeamRecord team(String teamId) {
        TeamRecord team = teams.get(teamId);
        if (team == null) {
            team = new TeamRecord(teamId);
            teams.put(teamId, team);
        }
        return team;
    }

    private MessageImpl own(IMMessage message) {
        if (!(message instanceof MessageImpl)) {
            throw new IllegalArgumentException("not a message of this client: " + message);
        }
        return (MessageImpl) message;
    }

    /** Stamps an outgoing message and puts it where it goes: its session's history and observers. */
    private Future<Void> deliver(IMMessage message, boolean resend) {
        MessageImpl own = own(message);
        if (status != StatusCode.LOGINED) {
            own.setStatus(MsgStatusEnum.fail);
            return fail(ResponseCode.RES_EXCEPTION);
        }
        own.fromAccount = account;
        own.direct = MsgDirectionEnum.Out;
        own.setStatus(MsgStatusEnum.success);
        if (!resend || own.getTime() <= 0) {
            own.setTime(nextTime());
        }
        if (own.getAttachment() != null) {
            own.setAttachStatus(AttachStatusEnum.transferred);
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- services

    final class Auth implements AuthService, AuthServiceObserver {
        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                return fail(ResponseCode.RES_EUIDPASS);
            }
            account = info.getAccount();
            status = StatusCode.LOGINED;
            LocalIm.this.notify("online", status);
            return ok(info);
        }

        @Override
        public void logout() {
            account = null;
            status = StatusCode.UNLOGIN;
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observe("online", observer, register);
        }
    }

    final class Msg implements MsgService, MsgServiceObserve {
        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            Future<Void> future = deliver(message, resend);
            if (future.code == ResponseCode.RES_SUCCESS) {
                store(own(message));
                LocalIm.this.notify("receive", new ArrayList<>(Collections.singletonList(message)));
            }
            return future;
        }

        @Override
        public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
            MessageImpl own = own(message);
            if (own.getTime() <= 0) {
                own.setTime(nextTime());
            }
            store(own);
            if (notify) {
                LocalIm.this.notify("receive", new ArrayList<>(Collections.singletonList(message)));
            }
            return ok(null);
        }

        @Override
        public void updateIMMessageStatus(IMMessage message) {
            updateIMMessage(message);
        }

        @Override
        public void updateIMMessage(IMMessage message) {
            synchronized (LocalIm.this) {
                if (find(message.getUuid()) != null) {
                    store(own(message));
                }
            }
        }

        @Override
        public InvocationFuture<Void> revokeMessage(IMMessage message) {
            if (status != StatusCode.LOGINED) {
                return fail(ResponseCode.RES_EXCEPTION);
            }
            if (find(message.getUuid()) == null) {
                return fail(ResponseCode.RES_ENONEXIST);
            }
            remove(message);
            LocalIm.this.notify("revoke", new RevokeMsgNotification(message, account));
            return ok(null);
        }

        @Override
        public void deleteChattingHistory(IMMessage message) {
            remove(message);
        }

        @Override
        public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
            synchronized (LocalIm.this) {
                session(account, sessionType).clear();
                Recent recent = recents.get(key(account, sessionType));
                if (recent != null) {
                    recent.message = null;
                }
            }
        }

        @Override
        public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
            List<IMMessage> result = new ArrayList<>();
            if (uuids != null) {
                for (String uuid : uuids) {
                    MessageImpl message = find(uuid);
                    if (message != null) {
                        result.add(message);
                    }
                }
            }
            return result;
        }

        @Override
        public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
            List<IMMessage> result = query(anchor, 0, direction, limit, null);
            if (asc == (direction != QueryDirectionEnum.QUERY_NEW)) {
                Collections.reverse(result);
            }
            return ok(result);
        }

        @Override
        public InvocationFuture<List<IMMessage>> queryMessageListExTime(IMMessage anchor, long toTime, QueryDirectionEnum direction, int limit) {
            return ok(query(anchor, toTime, direction, limit, null));
        }

        /** The server keeps what was sent with history enabled. */
        @Override
        public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction, boolean persist) {
            if (status != StatusCode.LOGINED) {
                return fail(ResponseCode.RES_EXCEPTION);
            }
            return ok(query(anchor, toTime, direction, limit,
                    m -> m.getStatus() != MsgStatusEnum.fail && (m.getConfig() == null || m.getConfig().enableHistory)));
        }

        /** Attachments are files on this device already: the transfer ends at once. */
        @Override
        public InvocationFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
            MsgAttachment attachment = message.getAttachment();
            if (!(attachment instanceof FileAttachment) || ((FileAttachment) attachment).getPath() == null
                    || !new File(((FileAttachment) attachment).getPath()).exists()) {
                message.setAttachStatus(AttachStatusEnum.fail);
                return fail(ResponseCode.RES_ENONEXIST);
            }
            long size = new File(((FileAttachment) attachment).getPath()).length();
            message.setAttachStatus(AttachStatusEnum.transferred);
            LocalIm.this.notify("progress", new AttachmentProgress(message.getUuid(), size, size));
            return ok(null);
        }

        @Override
        public InvocationFuture<List<RecentContact>> queryRecentContacts() {
            synchronized (LocalIm.this) {
                List<RecentContact> result = new ArrayList<>();
                for (Recent recent : recents.values()) {
                    if (recent.message != null) {
                        result.add(recent);
                    }
                }
                Collections.sort(result, (a, b) -> Long.compare(b.getTime(), a.getTime()));
                return ok(result);
            }
        }

        @Override
        public synchronized void deleteRecentContact2(String account, SessionTypeEnum sessionType) {
            synchronized (LocalIm.this) {
                recents.remove(key(account, sessionType));
            }
        }

        @Override
        public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
            synchronized (LocalIm.this) {
                Recent recent = recents.get(key(account, sessionType));
                if (recent != null && recent.unread > 0) {
                    recent.unread = 0;
                    LocalIm.this.notify("recent", new ArrayList<RecentContact>(Collections.singletonList(recent)));
                }
            }
        }

        @Override
        public int getTotalUnreadCount() {
            synchronized (LocalIm.this) {
                int total = 0;
                for (Recent recent : recents.values()) {
                    total += recent.unread;
                }
                return total;
            }
        }

        @Override
        public void setChattingAccount(String account, SessionTypeEnum sessionType) {
            synchronized (LocalIm.this) {
                chattingAccount = account;
                chattingType = sessionType;
                if (sessionType != SessionTypeEnum.None) {
                    clearUnreadCount(account, sessionType);
                }
            }
        }

        /** Marks the session's received messages up to this one as read. */
        @Override
        public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
            if (status != StatusCode.LOGINED) {
                return fail(ResponseCode.RES_EXCEPTION);
            }
            synchronized (LocalIm.this) {
                for (MessageImpl stored : session(sessionId, SessionTypeEnum.P2P)) {
                    if (stored.getDirect() == MsgDirectionEnum.In && stored.getTime() <= message.getTime()) {
                        stored.setStatus(MsgStatusEnum.read);
                    }
                }
            }
            return ok(null);
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            observe("receive", observer, register);
        }

        @Override
        public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
            observe("receipt", observer, register);
        }

        @Override
        public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            observe("recent", observer, register);
        }

        @Override
        public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
            observe("progress", observer, register);
        }

        @Override
        public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
            observe("revoke", observer, register);
        }

        @Override
        public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
            observe("notification", observer, register);
        }
    }

    final class Room implements ChatRoomService, ChatRoomServiceObserver {
        @Override
        public InvocationFuture<Void> enterChatRoom(String roomId) {
            if (status != StatusCode.LOGINED) {
                return fail(ResponseCode.RES_EXCEPTION);
            }
            if (TextUtils.isEmpty(roomId)) {
                return fail(ResponseCode.RES_EPARAM);
            }
            synchronized (LocalIm.this) {
                enteredRooms.put(roomId, account);
            }
            return ok(null);
        }

        @Override
        public void exitChatRoom(String roomId) {
            synchronized (LocalIm.this) {
                enteredRooms.remove(roomId);
            }
        }

        @Override
        public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
            synchronized (LocalIm.this) {
                if (!enteredRooms.containsKey(message.getSessionId())) {
                    message.setStatus(MsgStatusEnum.fail);
                    return fail(ResponseCode.RES_ENONEXIST);
                }
            }
            Future<Void> future = deliver(message, resend);
            if (future.code == ResponseCode.RES_SUCCESS) {
                if (message.getChatRoomConfig() == null || !message.getChatRoomConfig().skipHistory) {
                    synchronized (LocalIm.this) {
                        session(message.getSessionId(), SessionTypeEnum.ChatRoom).add(own(message));
                    }
                }
                // The app shows its own text as it sends it; the room's receive observers get the others' messages.
                if (!TextUtils.equals(account, enteredRooms.get(message.getSessionId()))) {
                    LocalIm.this.notify("room", new ArrayList<>(Collections.singletonList(message)));
                }
            }
            return future;
        }

        @Override
        public InvocationFuture<List<ChatRoomMessage>> pullMessageHistoryExType(String roomId, long startTime, int limit,
                                                                               QueryDirectionEnum direction, MsgTypeEnum[] types) {
            List<MsgTypeEnum> wanted = types == null ? null : Arrays.asList(types);
            IMMessage anchor = new ChatRoomMessageImpl(roomId, MsgTypeEnum.undef);
            ((MessageImpl) anchor).setTime(startTime);
            // The app pages on from the time of the last message it got: that message is the anchor, so it comes back once.
            synchronized (LocalIm.this) {
                for (MessageImpl message : session(roomId, SessionTypeEnum.ChatRoom)) {
                    anchor = message.getTime() == startTime ? message : anchor;
                }
            }
            return ok(query(anchor, 0, direction, limit, m -> wanted == null || wanted.contains(m.getMsgType())));
        }

        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            observe("room", observer, register);
        }
    }

    final class Teams implements TeamService {
        @Override
        public InvocationFuture<Team> searchTeam(String teamId) {
            Team team = queryTeamBlock(teamId);
            return team == null ? fail(ResponseCode.RES_ENONEXIST) : ok(team);
        }

        @Override
        public Team queryTeamBlock(String teamId) {
            synchronized (LocalIm.this) {
                java.util.Collection<String> members = serverTeams == null ? null : serverTeams.apply(teamId);
                TeamRecord team = members == null ? teams.get(teamId) : team(teamId);
                if (team != null) {
                    team.mine = members == null || members.contains(account);
                }
                return team;
            }
        }

        @Override
        public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
            synchronized (LocalIm.this) {
                TeamRecord team = teams.get(teamId);
                if (team == null) {
                    return fail(ResponseCode.RES_ENONEXIST);
                }
                team.notifyType = notifyType;
                return ok(null);
            }
        }
    }

    final class Friends implements FriendService {
        @Override
        public InvocationFuture<Void> addToBlackList(String account) {
            synchronized (LocalIm.this) {
                blackList.add(account);
            }
            return ok(null);
        }

        @Override
        public InvocationFuture<Void> removeFromBlackList(String account) {
            synchronized (LocalIm.this) {
                blackList.remove(account);
            }
            return ok(null);
        }

        @Override
        public List<String> getBlackList() {
            synchronized (LocalIm.this) {
                return new ArrayList<>(blackList);
            }
        }
    }

    // ---------------------------------------------------------------- records

    static final class Recent implements RecentContact {
        private final String contactId;
        private final SessionTypeEnum sessionType;
        MessageImpl message;
        int unread;

        Recent(String contactId, SessionTypeEnum sessionType) {
            this.contactId = contactId;
            this.sessionType = sessionType;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public String getFromAccount() {
            return message == null ? null : message.getFromAccount();
        }

        @Override
        public String getFromNick() {
            return message == null ? null : message.getFromNick();
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getRecentMessageId() {
            return message == null ? null : message.getUuid();
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return message == null ? MsgTypeEnum.undef : message.getMsgType();
        }

        @Override
        public MsgStatusEnum getMsgStatus() {
            return message == null ? MsgStatusEnum.success : message.getStatus();
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public String getContent() {
            return message == null ? null : message.getContent();
        }

        @Override
        public long getTime() {
            return message == null ? 0 : message.getTime();
        }

        @Override
        public MsgAttachment getAttachment() {
            return message == null ? null : message.getAttachment();
        }
    }

    static final class TeamRecord implements Team {
        private final String id;
        TeamMessageNotifyTypeEnum notifyType = TeamMessageNotifyTypeEnum.All;
        boolean mine = true;

        TeamRecord(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        /** In it when the server's members name this account; a team known through a message alone is this account's. */
        @Override
        public boolean isMyTeam() {
            return mine;
        }

        @Override
        public TeamMessageNotifyTypeEnum getMessageNotifyType() {
            return notifyType;
        }
    }
}
