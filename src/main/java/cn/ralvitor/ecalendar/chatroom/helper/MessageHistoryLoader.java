/*
 * Pages backward through a chat session's history, from the local database or from the server, and
 * hands each page to a LoadCallback. The constructor sets the source and calls loadMore at once.
 * Each loadMore picks a query by fromServer, anchors it on the oldest message seen so far, and
 * sets loading until historyCallback fires. handleResult then moves the anchor, decides whether
 * the end is reached, and switches a team session from local to server once a local page comes
 * back short.
 */
package cn.ralvitor.ecalendar.chatroom.helper;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.IMPreferences;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.Collections;
import java.util.List;

public class MessageHistoryLoader {

    /**
     * A page shorter than this counts as the last one from its source. For example, 25 messages
     * gives isFinish true, while exactly 40 does not, so one more query runs and its shorter
     * result ends paging.
     */
    public static final int PAGE_SIZE = 40;
    public interface LoadCallback{
        void onMessagesLoaded(List<IMMessage> messages, boolean isFinish, boolean formServer);

        void onLoadFailed();

    }

    //元数据
    private boolean fromServer;  // 从服务器拉取
    private String sessionId;
    private SessionTypeEnum sessionType;

    private IMMessage lastMessage;
    private LoadCallback listener;
    private boolean reachedEnd = false;
    private boolean loading = false;
    private QueryDirectionEnum queryDirection;

    /**
     * The first page is requested before the constructor returns, so the callback must be ready to
     * receive results at construction time.
     */
    public MessageHistoryLoader(boolean fromServer, String sessionId, SessionTypeEnum sessionType, LoadCallback callback) {
        this.fromServer = fromServer;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.listener = callback;
        this.queryDirection = QueryDirectionEnum.QUERY_OLD;
        loadMore();
    }

   /**
    * The loading flag rejects a second request while one is pending. Only historyCallback clears
    * it, so if a callback never fires, every later load is blocked.
    */
   private void queryLocalHistory() {
       if (loading) {
           MLog.d("正在loading");
           return;
       }
       loading = true;
       // 查询本地数据库
       long clearTime = IMPreferences.getInstance(ApplicationManager.appContext).getLastClearRecordTime(sessionId);
       // Passes the session's last-clear time from preferences as the time bound, together with
       // the anchor and the QUERY_OLD direction set in the constructor.
       NIMClient.getService(MsgService.class).queryMessageListExTime(anchorMessage(), clearTime, queryDirection,
               PAGE_SIZE).setCallback(historyCallback);
   }

    private void pullServerHistory() {
        if (loading) {
            MLog.d("正在loading");
            return;
        }
        loading = true;
        // 获取服务器历史记录
        long clearTime = IMPreferences.getInstance(ApplicationManager.appContext).getLastClearRecordTime(sessionId);
        // The server pull uses the same anchor, bound and page size, so a switch of source
        // continues from the oldest message already delivered.
        NIMClient.getService(MsgService.class).pullMessageHistoryEx(anchorMessage(), clearTime,
                PAGE_SIZE, queryDirection, true).setCallback(historyCallback);
    }

    private IMMessage anchorMessage() {
        // 查询锚点：已经加载的最老的一条消息，第一次查询时，用一条空消息作为锚点
        return lastMessage == null ? MessageBuilder.createEmptyMessage(sessionId, sessionType,
                0) : lastMessage;
    }

    private RequestCallback<List<IMMessage>> historyCallback = new RequestCallbackWrapper<List<IMMessage>>() {
        @Override
        public void onResult(int code, List<IMMessage> result, Throwable exception) {
            // loading is cleared before any check so that a failed or empty query does not block
            // the next loadMore.
            loading = false;
            if (code != 200 || exception != null) {
                listener.onLoadFailed();
                return;
            }

            // A null list ends the call silently: the listener is not called, the anchor stays,
            // and reachedEnd is not set.
            if (result == null) {
                // 没有更多数据
                return;
            }

            handleResult(result, fromServer);
        }


    };

    /**
     * The parameter shadows the field. historyCallback passes the source this page came from, and
     * the listener receives that value, not the field that may be switched below.
     */
    private void handleResult(List<IMMessage> result, boolean fromServer) {
        if (result == null) {
            return;
        }

        // 此次拉取的消息已经全部加载完
        final boolean isFinish = result.size() < PAGE_SIZE;

        // After the reversal, index 0 holds the message used as the next anchor; an empty page
        // leaves the previous anchor in place.
        Collections.reverse(result);

        // lastMessage 永远都是最老的消息
        if (result.size() > 0) {
            lastMessage = result.get(0);
        }
        // This check comes before the team switch below, so a short local page of a team session
        // never marks the end; only a short server page does. P2P ends on any short page, and
        // other session types never set reachedEnd.
        if (isFinish && shouldMarkEnd()) {
            reachedEnd = true;
        }

        // The next loadMore for this team session then pulls from the server with the same anchor,
        // continuing past what the local database held.
        if (isFinish && sessionType == SessionTypeEnum.Team &&  !this.fromServer) {
            // 之后改为从服务器拉取
            setFromServer(true);
        }
        listener.onMessagesLoaded(result, isFinish, fromServer);
    }

    /**
     * A new source takes effect on the next loadMore and also changes shouldMarkEnd for team
     * sessions.
     */
    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    private boolean shouldMarkEnd() {
        return sessionType == SessionTypeEnum.P2P ||
                (sessionType == SessionTypeEnum.Team && fromServer) ;
    }

    /**
     * loadMore does not read this flag; its only guard is loading, so whether to stop asking is
     * left to the caller.
     */
    public boolean isReachedEnd() {
        return reachedEnd;
    }

    /**
     * 外部加载更多，内部再做判断
     */
    public void loadMore() {
        // 默认从本地数据库拉取
        if (fromServer) {
            // 从服务端加载云端
            pullServerHistory();
        } else {
            queryLocalHistory();
        }
    }
}
