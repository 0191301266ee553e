/*
 * Shows the comments a user has posted, with paging, a local cache and long-press deletion, which
 * applies only to the user's own list (an empty userKey). Network and cache work runs in the
 * ApplicationManager cached pool and posts coded messages to a WeakHandler; onMessage then updates
 * the shared comments list, the adapter and the loading and no-data overlay. The root view is
 * inflated in onCreate and page 1 is requested there, so the same view is handed back from every
 * onCreateView call. EventBus links it to other screens: a SyncEvent marks the list stale so it
 * reloads on the next onResume, and a successful deletion makes onDestroy post a CloseEvent.
 */
package cn.ralvitor.ecalendar.tools.life.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.MessageBean;
import cn.ralvitor.ecalendar.bean.MessageListBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.CloseEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;
import cn.ralvitor.ecalendar.tools.notebook.NoteCommunityApi;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeUserCommentFragment extends Fragment implements View.OnClickListener, HandlerUtils.MessageCallback {
    /**
     * Key of the history-cache row that holds the user's own comment list. It is read by
     * loadCachedComments and deleted when the last comment is removed.
     */
    public static String commentListKey = "commentList";

    /**
     * Message codes: loadComments posts LOADING, LOAD_SUCCESS or LOAD_FAIL; loadCachedComments
     * posts CACHE_LOADED; deleteComment posts LOADING with text, then DELETE_SUCCESS or
     * DELETE_FAIL.
     */
    private static final int MSG_LOAD_SUCCESS = 1000;
    private static final int MSG_LOAD_FAIL = 1003;
    private static final int MSG_LOADING = 1004;
    private static final int MSG_CACHE_LOADED = 1008;
    private static final int MSG_DELETE_SUCCESS = 2000;
    private static final int MSG_DELETE_FAIL = 2001;

    private LoadingView loadingView;
    protected RecyclerView listView;
    private LinearLayout noDataLayout;
    protected Activity activity;
    /**
     * Carries results from the background runnables to onMessage.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private LifeCommentRecyclerAdapter adapter;
    /**
     * The one list shown by the adapter, handed to adapter.setData as the same instance. Click and
     * delete positions index into it.
     */
    private ArrayList<MessageBean> comments = new ArrayList<>();
    private NoteCommunityApi commentCache;

    /**
     * currentPage comes from the response's pageIndex and totalPages from its totalCount. While
     * currentPage < totalPages, more pages are requested and the adapter's has-more flag stays
     * set.
     */
    private int currentPage;
    private int totalPages;

    /**
     * Set by a failed load. While true, tapping the no-data layout reloads page 1.
     */
    private boolean loadFailed = false;
    private TextView noDataText;
    protected ViewGroup rootView;
    /**
     * Set by a successful deletion so that onDestroy posts a CloseEvent.
     */
    private boolean hasDeleted = false;

    private String userKey = "";
    private String userId = "";
    private boolean hasNewComment = false; // 需要刷新评论
    /**
     * Blocks duplicate next-page requests. It is cleared by every LOAD_SUCCESS or LOAD_FAIL
     * message.
     */
    private boolean isLoadingMore = false;

    /**
     * An empty userKey marks the user's own list, which enables the cache, deletion and the
     * adapter's own-list mode.
     */
    public static LifeUserCommentFragment newInstance(String userKey, String userId) {
        LifeUserCommentFragment fragment = new LifeUserCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userKey", userKey);
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Inflated with no parent in onCreate, so the list and the first request exist before any
        // view is asked for and survive view re-creation.
        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.fragment_life_user_comment, null);
        EventBus.getDefault().register(this);
        readArguments();
        initViews();
        // The page-1 request runs in the background while the own-list cache below is read
        // synchronously. Whichever message is handled last decides the list contents.
        loadComments(1);
        if (TextUtils.isEmpty(userKey)) {
            loadCachedComments();
        }
    }

    private void readArguments() {
        Bundle argument = getArguments();
        if (argument != null) {
            userKey = argument.getString("userKey");
            userId = argument.getString("userId");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same rootView is returned each time. It must first leave its previous parent,
        // because a view that already has a parent cannot be added again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    protected void initViews() {
        listView = rootView.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Paging is checked only once scrolling settles, not on every scroll offset.
                    loadNextPageIfNeeded(recyclerView);
                    adjustListHeight();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        View nodata = LayoutInflater.from(activity).inflate(R.layout.view_life_user_tabs_nodata, null);
        RelativeLayout rlRoot = nodata.findViewById(R.id.rl_root);
        // The height of the no-data page is screenHeight minus 94dp (48 + 46) minus the status bar
        // height.
        int noDataLayoutHeight = AppConstants.screenHeight - CommonUtils.dpToPx(activity, 48 + 46) - CommonUtils.getStatusBarHeight(activity);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlRoot.getLayoutParams();
        // Gives the no-data page a fixed height rather than letting it wrap its content.
        params.height = noDataLayoutHeight;
        noDataLayout = nodata.findViewById(R.id.ll_no_data);
        noDataLayout.setOnClickListener(this);
        noDataText = nodata.findViewById(R.id.tv_nodata);
        loadingView = nodata.findViewById(R.id.loadingView);
        // Added after the list, so the no-data and loading overlay is drawn above it.
        rootView.addView(nodata);

    }


    private void showDeleteDialog(final int position) {
        // Only the user's own list can be deleted from. The position is bounds-checked against the
        // current list.
        if (TextUtils.isEmpty(userKey)) {
            if (position < 0 || position >= comments.size()) {
                return;
            }
            final MessageBean bean = comments.get(position);
            final NoticeDialog noticeDialog = new NoticeDialog(activity);
            noticeDialog.setTitleText(activity.getResources().getString(R.string.wenxintishi));
            noticeDialog.setMessage(activity.getResources().getString(R.string.life_comment_dialog));
            noticeDialog.setPositiveButton(activity.getResources().getString(R.string.manager_continue), v -> {
                // The position captured here comes back in MSG_DELETE_SUCCESS and is used to
                // remove the row locally.
                deleteComment(bean.commentId + "", position);
            });
            noticeDialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
            noticeDialog.show();
        }
    }

    private void onCommentClick(View view, int position) {
        if (ClickFilter.isFastClick()) {
            return;
        }
        Intent intent;
        if (position < 0 || position >= comments.size()) {
            return;
        }
        MessageBean bean = comments.get(position);
        // Only comments with reminderId <= 0 open LifeDetailsActivity, with postId passed as tid.
        // Every accepted click, including the others, still reports a click below.
        if (bean.reminderId <= 0) {
            // 社区
            intent = new Intent(activity, LifeDetailsActivity.class);
            intent.putExtra("isFromLifeCircle", true);
            intent.putExtra("tid", bean.postId + "");
            startActivity(intent);
        }
        ETADLayout layout = view.findViewById(R.id.et_root);
        if (layout != null) {
            layout.reportClick();
        }
    }

    private void loadNextPageIfNeeded(RecyclerView recyclerView) {
        if (adapter == null) {
            return;
        }
        int itemCount = adapter.getItemCount();
        // Loads more only when no load is running, more pages remain and the list already has
        // rows.
        if (!isLoadingMore && currentPage < totalPages && itemCount > 0) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // Example: with itemCount 20, a last visible position of 17 through 20 triggers
                // the next page, while 16 does not.
                if ((itemCount - 3) <= lastVisibleItem && lastVisibleItem <= itemCount) {
                    MLog.d("-------loadNextPage--------");
                    // The footer is shown before the request, and isLoadingMore stops a second
                    // trigger until the result arrives.
                    adapter.setHasMore(true);
                    isLoadingMore = true;
                    loadComments(currentPage + 1);
                }
            }
        }
    }

    private void loadCachedComments() {
        String comments = "";
        HistoryCacheManager dbCacheManager = HistoryCacheManager.getInstance(activity);
        Cursor cursor = dbCacheManager.queryHistory(commentListKey);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 2 of the history row holds the serialized list. With no row, an empty
                // string is parsed.
                comments = cursor.getString(2);
            }
            cursor.close();
        }
        MessageListBean bean = NoteCommunityApi.getInstance().parseComments(comments);
        // Only a parsed, non-empty cache is posted; otherwise the loading view waits for the
        // network.
        if (bean != null && bean.messages.size() > 0) {
            handler.obtainMessage(MSG_CACHE_LOADED, bean).sendToTarget();
        }
    }

    private void loadComments(final int page) {
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {

            @Override
            public void run() {
                // Only page 1 shows the full loading overlay. Later pages rely on the adapter
                // footer.
                if (page == 1) {
                    handler.sendEmptyMessage(MSG_LOADING);
                }
                if (commentCache == null) {
                    commentCache = NoteCommunityApi.getInstance();
                }
                // A blocking call run on the pool thread. A null result counts as failure.
                MessageListBean bean = commentCache.getComments(activity, page, userKey, userId);
                if (bean != null) {
                    handler.obtainMessage(MSG_LOAD_SUCCESS, bean).sendToTarget();
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAIL);
                }
            }
        });
    }

    public void deleteComment(final String commentId, final int position) {
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {

            @Override
            public void run() {
                try {
                    // Carries its own text, which MSG_LOADING shows in place of the default
                    // loading text.
                    handler.obtainMessage(MSG_LOADING, activity.getResources().getString(R.string.life_msgdel_loading)).sendToTarget();
                    String data = PostInteractionManager.getInstance().deleteComment(activity, commentId);
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        // Only status 1000 counts as success. A missing status defaults to 0 and
                        // fails.
                        if (json.optInt("status", 0) == 1000) {
                            handler.obtainMessage(MSG_DELETE_SUCCESS, position).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(MSG_DELETE_FAIL);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_DELETE_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_DELETE_FAIL);
                }

            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        // Cleared before the detach check, so a result that arrives after detaching still releases
        // the paging guard.
        if (msg.what == MSG_LOAD_SUCCESS || msg.what == MSG_LOAD_FAIL) {
            isLoadingMore = false;
        }
        if (isDetached()) {
            return;
        }
        switch (msg.what) {
            case MSG_LOAD_SUCCESS:// 评论数据解析完成
                loadFailed = false;
                loadingView.hideLoading();
                noDataLayout.setVisibility(View.GONE);
                MessageListBean bean = (MessageListBean) msg.obj;
                if (bean != null) {
                    currentPage = bean.pageIndex;
                    totalPages = bean.totalCount;
                    // A page index of 1 or less replaces the list and higher pages append. For
                    // example, pageIndex 2 adds its messages after page 1's.
                    if (currentPage <= 1) {
                        comments.clear();
                    }
                    comments.addAll(bean.messages);
                }
                updateAdapter();
                // The empty message appears only when the first page comes back with no comments.
                if (currentPage <= 1 && comments.size() <= 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(R.string.life_commentget_nodata);
                }
                break;
            case MSG_LOAD_FAIL:// 评论数据获取失败
                loadingView.hideLoading();
                loadFailed = true;
                // A failure with nothing listed shows the server-error text, and because
                // loadFailed is true a tap retries. A failure on a later page keeps the list
                // visible.
                if (currentPage <= 1 && comments.size() <= 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(R.string.server_error);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                break;
            case MSG_LOADING:// 数据请求中提示
                String loadingTxt = (String) msg.obj;
                // Delete progress supplies text; load progress does not and falls back to the
                // default string.
                if (!TextUtils.isEmpty(loadingTxt)) {
                    loadingView.setText(loadingTxt);
                } else {
                    loadingView.setText(R.string.life_msgget_loading);
                }
                loadingView.showLoading();
                break;
            case MSG_CACHE_LOADED:// 缓存数据读取成功
                MessageListBean cacheBean = (MessageListBean) msg.obj;
                if (cacheBean != null) {
                    // Cached comments replace whatever is currently listed.
                    comments.clear();
                    comments.addAll(cacheBean.messages);
                    updateAdapter();
                }
                if (comments.size() > 0) {
                    loadingView.hideLoading();
                    noDataLayout.setVisibility(View.GONE);
                }
                break;
            case MSG_DELETE_SUCCESS:// 删除消息完成
                this.hasDeleted = true;
                loadingView.hideLoading();
                // The position recorded when the dialog opened. It is ignored if the list has
                // since become shorter.
                int position = (Integer) msg.obj;
                if (position >= 0 && position < comments.size()) {
                    comments.remove(position);
                    updateAdapter();
                }
                if (comments.size() <= 0) {
                    HistoryCacheManager dbCacheManager = HistoryCacheManager.getInstance(activity);
                    // Once the list is empty the cached row is dropped, so the deleted comments
                    // are not restored from cache. loadFailed is cleared so a tap on the empty
                    // page does not reload.
                    dbCacheManager.deleteHistory(commentListKey);
                    loadFailed = false;
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(R.string.life_commentget_nodata);
                }
                CommonUtils.showToast(activity.getResources().getString(R.string.life_commentDel_success));
                break;
            case MSG_DELETE_FAIL:// 删除消息失败
                loadingView.hideLoading();
                CommonUtils.showToast(activity.getResources().getString(R.string.life_commentDel_fail));
                break;
        }
    }

    private void updateAdapter() {
        if (adapter == null) {
            // The adapter is built on the first data. Its flag is the own-list test, an empty
            // userKey.
            adapter = new LifeCommentRecyclerAdapter(TextUtils.isEmpty(userKey));
            adapter.setOnItemClickListener((view, position) -> onCommentClick(view, position));
            adapter.setOnItemLongClickListener((view, position) -> {
                showDeleteDialog(position);
            });
            // The has-more flag is recomputed from the page counters on every update.
            adapter.setData(comments, currentPage < totalPages);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(comments, currentPage < totalPages);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == noDataLayout) {
            // A tap reloads only after a failed load, not from the plain empty state.
            if (loadFailed) {
                noDataLayout.setVisibility(View.GONE);
                loadComments(1);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        if (hasDeleted) {
            EventBus.getDefault().post(new CloseEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncEvent event) {
        if (event != null) {
            // Any SyncEvent only marks the list stale; the reload waits for the next onResume.
            hasNewComment = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasNewComment) {
            hasNewComment = false;
            // Reloading page 1 replaces the list once the handler processes the result.
            loadComments(1);
        }
    }

    public void adjustListHeight() {
        try {
            // The area counted as visible ends 86dp plus the status bar height above
            // AppConstants.screenHeight, the same bounds LifeQuestionFragment uses. Unlike there,
            // the attached and visible checks are skipped, so any exception is printed and
            // swallowed.
            int bottomMargin = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 86);
            int bottomMargin2 = AppConstants.screenHeight;
            ExposureUtil.reportExposure(listView, bottomMargin, bottomMargin2);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
}
