/*
 * Sends report, praise-toggle and delete requests for comments through PostInteractionManager and
 * turns each server reply into a callback result. One lazily created instance holds the app
 * executor, which the praise and delete paths share, plus a busy flag that drops a praise toggle
 * started while another is marked in progress. Report uses a callback-style request and maps the
 * response status to a localized tip string. Praise and delete make a blocking call on the
 * executor and count as successful only when the returned JSON has status 1000.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.CommentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public class LifeCommentActions {

    private static LifeCommentActions instance;
    /**
     * Set for the length of a togglePraise task; a toggle that finds it set returns at once and
     * its callback is never invoked.
     */
    private boolean busy = false;
    /**
     * Taken from ApplicationManager once, at construction; praise and delete tasks run on it, so
     * their callbacks run on the executor's thread rather than the caller's.
     */
    private Executor executor;

    private LifeCommentActions() {
        this.executor = ApplicationManager.getInstance().getExecutor();
    }

    /**
     * Lazily creates the single instance under the class lock; every caller shares it and its busy
     * flag.
     */
    public static LifeCommentActions getInstance() {
        synchronized (LifeCommentActions.class) {
            if (instance == null) {
                instance = new LifeCommentActions();
            }
        }
        return instance;
    }

    /**
     * The callback gets a ready-to-show string: status 1000, 1005 and 4010 each map to their own
     * string resource, while a network error or any other status gives the jubao_failed text.
     */
    public void reportComment(final Context context, String commentId, int reasonId, final ReportCallback callback) {
        PostInteractionManager.reportComment(context, commentId, reasonId, new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.onReported(context.getString(R.string.jubao_failed));
                }
            }

            @Override
            public void onSuccess(NetResponse response) {
                String tip;
                switch (response.status) {
                    case 1000:
                        tip = context.getString(R.string.jubao_success);
                        break;
                    case 1005:
                        tip = context.getString(R.string.jubao_exist);
                        break;
                    case 4010:
                        tip = context.getString(R.string.jubao_thread_delete);
                        break;
                    default:
                        tip = context.getString(R.string.jubao_failed);
                        break;
                }
                if (callback != null) {
                    callback.onReported(tip);
                }
            }
        });
    }

    /**
     * The direction comes from reply.hasPraised: 0 sends a praise, any other value removes it. The
     * callback gets that direction even on failure, and the reply is not modified here, so the
     * caller must update it.
     */
    public void togglePraise(final Context context, final CommentBean reply, final PraiseCallback callback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (busy) return;
                busy = true;
                boolean success = false;
                final boolean praise = reply.hasPraised == 0 ? true : false;
                try {
                    String praiseResponse = PostInteractionManager.getInstance().praiseComment(context, reply.commentId + "", praise);
                    // A missing status defaults to 0 and counts as failure; a response that is not
                    // JSON throws, is caught below and also leaves success false.
                    if (!TextUtils.isEmpty(praiseResponse) && new JSONObject(praiseResponse).optInt("status", 0) == 1000) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onPraised(success, praise);
                }
                // Cleared only after the callback returns, so a toggle issued from inside the
                // callback is still dropped.
                busy = false;
            }
        });
    }

    /**
     * The id is sent as its decimal string, and success follows the same non-empty, status-1000
     * rule as togglePraise.
     */
    public void deleteComment(final Context context, final int commentId, final DeleteCallback callback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    String response = PostInteractionManager.getInstance().deleteComment(context, commentId + "");
                    if (!TextUtils.isEmpty(response) && new JSONObject(response).optInt("status", 0) == 1000) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onDeleted(success);
                }
            }
        });
    }

    public interface ReportCallback {
        void onReported(String result);
    }

    public interface PraiseCallback {
        void onPraised(boolean success, boolean praised);
    }

    public interface DeleteCallback {
        void onDeleted(boolean success);
    }

}
