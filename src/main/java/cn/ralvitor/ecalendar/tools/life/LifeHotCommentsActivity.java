/*
 * Shows a paged list of comments for one post, the "tid" extra, loading each page on a single
 * background thread and handing the result to the UI thread through a Handler. loadComments sends
 * a signed request for the current page. The worker then posts MSG_LOAD_SUCCESS with the server's
 * page, total and parsed comments, or MSG_LOAD_FAILED with the page it asked for. The handler
 * clears the shared comments list on page 1 and appends on later pages. Pull-to-refresh, tapping
 * the empty view, publishing a comment and returning from login with RESULT_OK all reset to page 1
 * and reload, while scrolling to the end advances the page.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CommentBean;
import cn.ralvitor.ecalendar.bean.gson.PublishCommentResult;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.dialog.CommentInputDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.ScaleAnimHelper;
import cn.ralvitor.ecalendar.tools.life.listener.CommentPublishListener;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeHotCommentsActivity extends EFragmentActivity implements View.OnClickListener{

    private Activity activity;
    private PullToRefreshRelativeLayout refreshLayout;
    private ListView commentList;
    private LoadingView loadingView;
    private LinearLayout bottomBar;
    private LinearLayout emptyView;
    private CommentListAdapter commentAdapter;
    /**
     * Backing list for the adapter. Only the handler changes it, clearing it on a page-1 success
     * and appending on every success.
     */
    private ArrayList<CommentBean> comments = new ArrayList<>();
    /**
     * Set after the first successful page-1 load, so a later failed page-1 reload keeps the
     * existing comments instead of switching to the empty view.
     */
    private boolean hasLoaded = false;
    /**
     * One worker thread, so requests run one after another in the order they were submitted.
     */
    private Executor executor;
    private SettingsCache accountManager;
    private CommentInputDialog commentDialog;
    private String shareLink = "";
    private boolean showFishpool = false;
    private boolean isFromNews = false;
    private String postId;
    private String userKey;
    private LoadingViewBottom footerView;
    /**
     * Written by onScroll and read by onScrollStateChanged to tell whether the last comment row
     * has been reached.
     */
    private int visibleEnd;

    /**
     * After a successful publish, shows the loading view and reloads from page 1 so the new
     * comment appears, then closes the input dialog if it is open.
     */
    private CommentPublishListener publishListener = new CommentPublishListener() {
        @Override
        public void onCommentPublished(PublishCommentResult.PublishCommentResultBean result, String topicTitle) {
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
            page = 1;
            loadComments();

            if (commentDialog != null && commentDialog.isShowing()){
                commentDialog.dismiss();
            }
        }
    };

    private final int MSG_LOAD_SUCCESS = 1000;
    private final int MSG_LOAD_FAILED = 1001;
    private final int MSG_SHOW_LOADING = 1002;
    /**
     * Built with the no-argument constructor on the thread creating the activity, so every view
     * and list change below happens on that thread, not on the executor's worker.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    ArrayList<CommentBean> comments = (ArrayList<CommentBean>) msg.obj;
                    // The server's page and total replace the local counters, so later paging
                    // continues from the reported values.
                    page = msg.arg1;
                    totalCount = msg.arg2;
                    if (page == 1){
                        LifeHotCommentsActivity.this.comments.clear();
                        hasLoaded = true;
                        commentList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    LifeHotCommentsActivity.this.comments.addAll(comments);
                    commentAdapter.setData(LifeHotCommentsActivity.this.comments);
                    commentAdapter.notifyDataSetChanged();
                    // totalCount is compared with page, so it acts as a page count: for example,
                    // page 2 of total 5 keeps the loading footer, while page 5 of 5 hides it.
                    footerView.setLoadingVisible(totalCount <= page ? View.GONE : View.VISIBLE);
                    if (refreshLayout.isRefreshing()){
                        refreshLayout.resetPosition();
                    }
                    loadingView.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_FAILED:
                    // Undoes a scroll-triggered page++ that failed, as long as page has not moved
                    // since. For example, page goes 2→3, request 3 fails, and page returns to 2 so
                    // the next scroll retries 3. A failed page 1, or a refresh that reset page
                    // meanwhile, is left alone.
                    if (msg.arg1 > 1 && page == msg.arg1){
                        page--;
                    }
                    // The empty view replaces the list only when page 1 fails and nothing has ever
                    // loaded; tapping it retries.
                    if (msg.arg1 == 1 && !hasLoaded){
                        commentList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (refreshLayout.isRefreshing()){
                        refreshLayout.resetPosition();
                    }
                    loadingView.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Set by the worker when a request starts and cleared in its finally block; loadComments
     * returns immediately while it is true.
     */
    private boolean isLoading = false;
    private int page = 1;
    /**
     * Starts at 1, so scroll paging stays off until a response reports more than one page.
     */
    private int totalCount = 1;
    /**
     * Given to the adapter as its request code; onActivityResult reloads from page 1 when this
     * request returns RESULT_OK.
     */
    private final int REQUEST_LOGIN = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_hot_comments);
        activity = this;
        accountManager = SettingsCache.getInstance(activity);
        showFishpool = getIntent().getBooleanExtra("Show_Fishpool", false);
        isFromNews = getIntent().getBooleanExtra("isFromNews", isFromNews);
        if (getIntent().hasExtra("share_link"))
            shareLink = getIntent().getStringExtra("share_link");
        // Sent as post_id in every list request and used as the topic id when opening the reply
        // dialog.
        postId = getIntent().getStringExtra("tid");
        userKey = getIntent().getStringExtra("userKey");
        // Must exist before initViews, because initViews ends with the first loadComments call.
        executor = Executors.newSingleThreadExecutor();
        initViews();
    }

    private void initViews() {
        applyGroupTheme((LinearLayout) findViewById(R.id.ll_root));
		findViewById(R.id.button_back).setOnClickListener(this);

        bottomBar = findViewById(R.id.ll_bottom_bar);
		// The bottom bar is hidden here and not shown again in this class.
		bottomBar.setVisibility(View.GONE);
        commentList = findViewById(R.id.lv_comments);
        refreshLayout = findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh reloads page 1. On success the handler replaces the list; on success
                // or failure it resets the pull layout.
                page = 1;
                loadComments();
            }

            @Override
            public void onPullCancelled() {
                
            }
        });

        refreshLayout.setListView(commentList);
        loadingView = findViewById(R.id.loading);
        emptyView = findViewById(R.id.ll_no_comment);
        emptyView.setOnClickListener(this);

        // The footer shows the "more" loading indicator. It starts hidden, and the handler shows
        // it only while pages remain.
        footerView = new LoadingViewBottom(activity);
        footerView.setLoadingVisible(View.GONE);
        commentList.addFooterView(footerView);

        // A 1-pixel header shifts every list position by one. The click, scroll and like handlers
        // correct for it with getHeaderViewsCount.
        TextView headView = new TextView(activity);
        headView.setHeight(1);
        commentList.addHeaderView(headView);

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts a list position to a comments index: with one header, position 3 is
                // comment 2. Header and footer taps fall outside the range and are ignored.
                int pos = position - commentList.getHeaderViewsCount();
                if (pos >= 0 && pos < comments.size()) {
                    CommentBean comment = comments.get(pos);
                    // A direct reply to a comment passes its id as both the comment and reply
                    // target, with the commenter's nick as the hint.
                    showCommentDialog(postId, "" + comment.commentId, "" + comment.commentId, comment.nick);
                }
            }
        });

        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll state change, and loads the next page only if nothing is in
                // flight, more pages remain and the last comment is visible. For example, 1 header
                // and 20 comments, first visible 19 and 3 visible rows gives visibleEnd 22, and 22
                // − 1 = 21 ≥ 20, so it loads.
                if (!isLoading && totalCount > page && visibleEnd - commentList.getHeaderViewsCount() >= comments.size()){
                    page++;
                    loadComments();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the last visible list position, header and footer included.
                visibleEnd = firstVisibleItem + visibleItemCount;
            }
        });

        commentAdapter = new CommentListAdapter(activity, true);
        commentAdapter.setRequestCode(REQUEST_LOGIN);
        commentAdapter.setUserKey(userKey);
        // Every comment or like change sets RESULT_OK, so the activity that opened this one can
        // tell something changed.
        commentAdapter.setActionListener(new CommentListAdapter.CommentActionListener() {
            @Override
            public void onCommentCountChanged(int commentCount, int needJump) {
                setResult(RESULT_OK);
            }

            @Override
            public void onZanClicked(int position, int status, boolean needJump) {
                if (needJump && commentList != null) {
                    // Turns an adapter position into a child index among the visible rows:
                    // position 5, first visible 3 and one header give child 3. A row that has
                    // scrolled off gives no child, and the animation is skipped.
                    int itemPos = position - commentList.getFirstVisiblePosition() + commentList.getHeaderViewsCount();
                    if (commentList.getChildAt(itemPos) != null) {
                        View zanView = commentList.getChildAt(itemPos).findViewById(R.id.ettv_zan);
                        if (zanView != null)
                            ScaleAnimHelper.getInstance().playScaleAnimation(zanView);
                    }
                }

                setResult(RESULT_OK);
            }

            @Override
            public void onZanCountChanged(int postion, int zanCount) {
                setResult(RESULT_OK);
            }

            @Override
            public void onReplyClicked(String topicId, String commentId, String hintString) {
                // The dialog receives postId as the topic, followed by the adapter's topic and
                // comment ids in its comment and reply slots.
                showCommentDialog(postId, topicId, commentId, hintString);
            }

            @Override
            public void onCancel() {

            }
        });
        commentList.setAdapter(commentAdapter);
        // First load, for page 1; the loading view stays visible until the handler answers.
        loadComments();
        CommonUtils.applyIconButtonStyle((ETIconButtonTextView) findViewById(R.id.button_back), this);
        CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.tv_title), this);
    }

    /**
     * Opens the input dialog only when checkMobileBound returns true. The dialog is created once
     * and retargeted on each call.
     */
    private void showCommentDialog(String topicId, String commentId, String replyId, String commentNick) {
        if (UserPrefs.getInstance(activity).checkMobileBound()){
            if (commentDialog == null){
                commentDialog = new CommentInputDialog(activity, publishListener);
            }
            commentDialog.setReplyTarget(topicId, commentId, replyId, commentNick);
            commentDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.ll_no_comment:
                // Retry from the empty view: hides it, shows the loading view and reloads page 1.
                emptyView.setVisibility(View.GONE);
                handler.sendEmptyMessage(MSG_SHOW_LOADING);
                page = 1;
                loadComments();
                break;
        }
    }

    /**
     * Ignored while a request is in flight. page is copied to requestPage so the failure message
     * names the page actually requested, even if page changes before the worker runs.
     */
    private void loadComments() {
        if (isLoading)
            return;

        final int requestPage = page;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                isLoading = true;
                boolean isSuccess = false;
                ArrayList<CommentBean> comments = new ArrayList<>();
                try {
                    JSONObject paramObj = new JSONObject();
                    paramObj.put("acctk", accountManager.getAcctk());
                    paramObj.put("up", "ANDROID");
                    paramObj.put("device", accountManager.getDeviceId());
                    // auth_token is the encrypted JSON of the account token, platform and device
                    // id.
                    String authToken = EncryptUtil.encrypt(paramObj.toString().getBytes());
                    String local_svc_version = "" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;

                    Hashtable<String, String> hashParams = new Hashtable<>();
                    hashParams.put("app_key", "YOUR_APP_KEY");
                    hashParams.put("app_ts", String.valueOf(System.currentTimeMillis()));
                    hashParams.put("auth_token", authToken);
                    hashParams.put("uid", accountManager.getUid());
                    hashParams.put("devid", CommonUtils.getDeviceId());
                    hashParams.put("local_svc_version", local_svc_version);
                    hashParams.put("post_id", postId);
                    hashParams.put("order_type", "3");
                    hashParams.put("page", "" + requestPage);
                    hashParams.put("locale", "zh_CN");
                    // Common parameters are added before app_sign is computed, so the signature
                    // covers every other parameter.
                    CommonParams.addCommonParams(ApplicationManager.appContext, hashParams);
                    hashParams.put("app_sign", CommonUtils.signParams(hashParams));
                    String result = CommonParams.getInstance().request("https://api.example/app/api/comments/listv4", hashParams);
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status 1000 counts as success. Any other status, a JSON error or an
                    // exception leaves isSuccess false, and the finally block reports a failure.
                    if (jsonObject.optInt("status") == 1000) {
                        // The server's page and total are passed to the handler, which replaces the
                        // local values, so a later page++ continues from whatever the server reports.
                        int resultPage = jsonObject.optInt("page", 1);
                        int resultTotal = jsonObject.optInt("total", 1);
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // A missing data array is treated as an empty page; it still counts as a
                        // success and still updates page and total.
                        int length = jsonArray != null ? jsonArray.length() : 0;
                        for (int i = 0; i < length; i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            CommentBean commentBean = new CommentBean();
                            commentBean.fromJson(item);
                            comments.add(commentBean);
                        }
                        isSuccess = true;
                        handler.obtainMessage(MSG_LOAD_SUCCESS, resultPage, resultTotal, comments).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Always runs, so isLoading is cleared and exactly one of success or failure
                    // is posted for each request.
                    isLoading = false;
                    if (!isSuccess)
                        handler.obtainMessage(MSG_LOAD_FAILED, requestPage, 0).sendToTarget();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login started from the adapter marks the result OK and reloads page 1,
        // showing the list again from the first page.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
            page = 1;
            loadComments();
        }
    }

}
