/*
 * Runs the comment list requests and comment actions for a CommentView. Network work runs on the
 * application's cached pool or through LifeCommentActions, and each outcome is sent as a Message
 * to CommentHandler, which calls the view. The latest list is paged: refreshComments moves page
 * and sets loading, requestComments captures that page, and applyLatestResult sets hasMore, clears
 * loading, or steps the page back on failure. The hot list is fetched without a page number, and
 * only a non-empty result reaches the view.
 */
package cn.ralvitor.ecalendar.tools.life.fragment.comment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.ralvitor.ecalendar.bean.CommentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.ScaleAnimHelper;
import cn.ralvitor.ecalendar.tools.life.LifeCommentActions;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads comments on a pooled background thread and hands the results to the fragment through a
 * main-thread Handler. page and hasMore are only changed on the main thread.
 */
public class CommentPresenter {

    /**
     * what codes read by CommentHandler; a latest-list result becomes MSG_FIRST_PAGE or
     * MSG_NEXT_PAGE depending on its page.
     */
    private static final int MSG_FIRST_PAGE = 3;
    private static final int MSG_NEXT_PAGE = 4;
    private static final int MSG_RESERVED = 5;
    private static final int MSG_DELETE_SUCCESS = 6;
    private static final int MSG_NOTIFY = 7;
    private static final int MSG_HOT_LOADED = 8;
    private static final int MSG_PRAISE_CHANGED = 9;

    /**
     * Used for every failure or result text that should be shown as a toast.
     */
    private final int MSG_TOAST = 2;
    
    private LifeCommentActions repository;
    private CommentView view;
    private int page = 0;
    private boolean hasMore = true;
    
    /**
     * Handler's no-argument constructor binds to the Looper of the thread that creates the
     * presenter; the fragment creates it in onCreate, so messages are handled on the main thread.
     */
    private CommentHandler handler;
    
    public CommentPresenter(CommentView view) {
        handler = new CommentHandler();
        this.view = view;
    }

    private LifeCommentActions getRepository() {
        if (repository == null) {
            repository = LifeCommentActions.getInstance();
        }
        return repository;
    }
    
    /**
     * Set when a latest-list request is queued and cleared when its result reaches the handler,
     * so a second request is blocked while one is in flight.
     */
    private boolean loading = false;
    
    /**
     * The hot list is not paged; page is not sent for it and does not change.
     */
    public void fetchComments(Context context, String postId) {
        int orderType = CommentFragment.ORDER_HOT;
        requestComments(context, postId, orderType);
    }
    
    public void refreshComments(Context context, String postId, boolean isRefresh) {
        // A refresh always goes ahead; a next-page call goes ahead only when no latest request is
        // running and the last result said more pages exist.
        if (!loading && hasMore || isRefresh) {
            int orderType;
            if (isRefresh) {
                // The page is changed before the request starts; a failed request undoes it with
                // page-- in the handler.
                page = 1;
            } else {
                // The page is moved forward before the request; if the request fails,
                // applyLatestResult steps it back.
                page++;
            }
            orderType = CommentFragment.ORDER_LATEST;
            loading = true;
            requestComments(context, postId, orderType);
        }
    }


    /**
     * arg1 is 1 on success, and then arg2 gives the new hasMore; on failure, hasMore stays as it
     * was and the page goes back by one.
     */
    private void applyLatestResult(Message msg) {
        if (msg.arg1 != 0) {
            hasMore = msg.arg2 != 0;
        } else {
            page--;
        }
        loading = false;
    }

    public void requestComments(Context main, String contentId, int orderType) {
        // The page is captured when the request is queued, so changes made by later calls cannot
        // alter this request.
        final int reqPage = page;
        ApplicationManager.getInstance().executeInCachedPool(() -> {
            int total = 0;
            int p = 0;
            boolean more = false;
            boolean failed = false;
            List<CommentBean> list = new ArrayList<>();
            try {
                // Access token, platform and device are packed into JSON and encrypted to form the
                // auth_token parameter.
                JSONObject auth_token = new JSONObject();
                SettingsCache settings = SettingsCache.getInstance(main);
                auth_token.put("acctk", settings.getAccessToken());
                auth_token.put("up", "ANDROID");
                auth_token.put("device", settings.getDevice());
                String authTokenEncrypt = EncryptUtil.encrypt(auth_token.toString().getBytes());

                PackageManager manager = main.getPackageManager();
                PackageInfo info = manager.getPackageInfo(main.getPackageName(), 0);
                int localVersion = info.versionCode;
                Hashtable<String, String> ht = new Hashtable<>();
                //签名参数
                ht.put("app_key", "YOUR_APP_KEY");
                ht.put("app_ts", "" + System.currentTimeMillis());
                ht.put("auth_token", authTokenEncrypt);
                ht.put("uid", settings.getUid());
                ht.put("devid", CommonUtils.deviceMd5Full());
                ht.put("local_svc_version", "" + localVersion);
                ht.put("post_id", contentId);
                ht.put("order_type", orderType + "");
                // Only the latest list is paged, so only it sends a page number.
                if(orderType == CommentFragment.ORDER_LATEST) {
                    ht.put("page", String.valueOf(reqPage));
                }
                ht.put("locale", "zh_CN");
                CommonParams.addCommonParams(ApplicationManager.appContext, ht);
                // The signature is worked out over every parameter, common ones included, and only
                // then added, so it must stay the last parameter put in.
                String app_sign = CommonUtils.signParams(ht);
                ht.put("app_sign", app_sign);
                String ret = CommonParams.getInstance().doRequest("https://client.example/api/comments/listv4", ht);
                JSONObject json = new JSONObject(ret);
                int status = json.optInt("status");
                // Status 1000 is the only success; any other status, or any exception while
                // building the request or parsing the answer, marks the request as failed.
                if (status == 1000) {
                    p = json.optInt("page", 1);
                    total = json.optInt("total", 1);
                    if(orderType == CommentFragment.ORDER_LATEST) {
                        // A missing page or total counts as 1: page 1 of total 3 gives more true,
                        // and page 1 with no total gives more false.
                        more = p < total;
                    }
                    JSONArray data = json.optJSONArray("data");
                    int count = 0;
                    if (data != null) {
                        count = data.length();
                    }

                    for (int i = 0; i < count; i++) {
                        JSONObject item = data.getJSONObject(i);
                        CommentBean comment = new CommentBean();
                        comment.fromJson(item);
                        list.add(comment);
                    }
                }else{
                    failed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }

            if(orderType == CommentFragment.ORDER_LATEST) {
                Message msg = Message.obtain(handler);
                msg.obj = list;
                // Successful pages 1 and 0 count as first pages and replace the list, while page 3
                // appends. A failed request is counted one page lower, so a failed page 2 goes out
                // as MSG_FIRST_PAGE.
                msg.what = (failed ? reqPage - 1 : reqPage) < 2 ? MSG_FIRST_PAGE : MSG_NEXT_PAGE;
                msg.arg1 = failed ? 0 : 1;
                msg.arg2 = more ? 1 : 0;
                msg.sendToTarget();
            } else if (orderType == CommentFragment.ORDER_HOT){
                // An empty or failed hot result sends nothing, so the hot view keeps what it had.
                // arg1 tells the view whether more hot pages exist.
                if(list.size() > 0){
                    Message msg = Message.obtain(handler);
                    msg.obj = list;
                    msg.arg1 = p < total ? 1 : 0;
                    msg.what = MSG_HOT_LOADED;
                    msg.sendToTarget();
                }

            }
        });
    }

    public void praiseComment(Context main, View view, CommentBean comment) {
        // On success the bean is updated at once; the animation only plays for a like. The change
        // is then posted to the handler so the view hears of it on the handler's thread.
        getRepository().togglePraise(main, comment, (success, isLiked) -> {
            if (success) {
                if (isLiked) {
                    ScaleAnimHelper.getInstance().playScaleAnimation(view);
                    comment.hasPraised = 1;
                    comment.praiseNum += 1;
                } else {
                    comment.hasPraised = 0;
                    comment.praiseNum -= 1;
                }
                Message msg = handler.obtainMessage();
                msg.what = MSG_PRAISE_CHANGED;
                msg.arg1 = comment.commentId;
                msg.obj = isLiked;
                handler.sendMessage(msg);
            } else {
                if (isLiked) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_TOAST;
                    msg.obj = main.getString(R.string.praise_failed);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_TOAST;
                    msg.obj = main.getString(R.string.unpraise_failed);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public void deleteComment(Context context, CommentBean comment, int position) {
        // On success arg1 carries the adapter position and arg2 the comment id, which the handler
        // passes on to onCommentRemoved.
        getRepository().deleteComment(context, comment.commentId, success -> {
            Message msg = handler.obtainMessage();
            if (success) {
                msg.what = MSG_DELETE_SUCCESS;
                msg.arg1 = position;
                msg.arg2 = comment.commentId;
                handler.sendMessage(msg);
            } else {
                msg.what = MSG_TOAST;
                msg.obj = context.getString(R.string.delete_my_thread_failed);
                handler.sendMessage(msg);
            }
        });
    }

    public void deleteReply(Context context, String postId, int position) {
        // Calls reportComment, and its result is shown as a toast; a result that is not a String
        // fails the cast in the handler and is printed.
        getRepository().reportComment(context, postId, position, result -> {
            Message msg = handler.obtainMessage();
            msg.what = MSG_TOAST;
            msg.obj = result;
            handler.sendMessage(msg);
        });
    }
    
    class CommentHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            switch (msgWhat) {
                case MSG_NOTIFY:
                    if (view != null) {
                        view.notifyAdapterChanged();
                    }
                    break;
                case MSG_FIRST_PAGE:
                    // Applied before the view call, so the hasMore passed along already includes
                    // this result.
                    applyLatestResult(msg);
                    ArrayList<CommentBean> list = (ArrayList<CommentBean>) msg.obj;
                    if (view != null) {
                        view.onCommentsLoaded(list, true, hasMore);
                    }
                    break;
                case MSG_NEXT_PAGE:
                    applyLatestResult(msg);
                    ArrayList<CommentBean> nextPageComments = (ArrayList<CommentBean>) msg.obj;
                    if (view != null) {
                        view.onCommentsLoaded(nextPageComments, false, hasMore);
                    }
                    break;

                case MSG_DELETE_SUCCESS:
                    int position = msg.arg1;
                    int commentId = msg.arg2;
                    if (view != null) {
                        view.onCommentRemoved(commentId, position);
                    }
                    CommonUtils.showResToast(R.string.delete_my_thread_success);
                    break;
                case MSG_TOAST:
                    try {
                        String msgTxt = (String) msg.obj;
                        CommonUtils.showToast(msgTxt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_HOT_LOADED: {
                    ArrayList<CommentBean> cnetets = (ArrayList<CommentBean>) msg.obj;
                    if (view != null) {
                        // arg1 != 0 becomes isAuto, meaning the hot response reported more pages.
                        view.setCommentList(cnetets, msg.arg1 != 0);
                    }
                }
                    break;
                case MSG_PRAISE_CHANGED:
                    if (view != null) {
                        // The list is redrawn first with the bean already updated, then the hot
                        // view is told about the new praise state.
                        view.notifyAdapterChanged();
                        view.onPraiseChanged(msg.arg1, (boolean) msg.obj);
                    }
                    break;
            }
        }
    }
}
