/*
 * Shows a post's comments as a list whose first header is a hot-comments view and whose rows are
 * the latest comments, loaded page by page. CommentPresenter does the network work and calls back
 * through the CommentView methods: onCommentsLoaded fills the latest list and setCommentList fills
 * the hot list. Likes, deletions and reply removals made in either list are copied into the other
 * through the hot view's listener and the presenter callbacks. Writing a comment or reply needs a
 * logged-in user and goes through one reused CommentInputDialog, whose publish callback reloads
 * page one and posts a GenericDataEvent.
 */
package cn.ralvitor.ecalendar.tools.life.fragment.comment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvitor.ecalendar.bean.CommentBean;
import cn.ralvitor.ecalendar.bean.gson.PublishCommentResult;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LifePopupMenu;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.dialog.CommentInputDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.ReportReasonDialog;
import cn.ralvitor.ecalendar.eventbus.event.GenericDataEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.HotCommentsView;
import cn.ralvitor.ecalendar.tools.life.LifeCommentView;
import cn.ralvitor.ecalendar.tools.life.listener.CommentPublishListener;
import cn.ralvitor.ecalendar.utils.JsonBuilder;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CommentFragment extends Fragment implements CommentView {

    /**
     * Sent to the server as order_type: ORDER_LATEST asks for the paged latest list, ORDER_HOT for
     * the unpaged hot list that is fetched once when the view is created.
     */
    public static final int ORDER_LATEST = 1;
    public static final int ORDER_HOT = 4;

    /**
     * In the shown code this is only passed as a request code, to the hot view and to each row's
     * reply handling.
     */
    private static final int PAGE_SIZE = 1000;

    private ListView listView;
    private LoadingView loadingView;

    @Nullable
    private CommentAdapter adapter;
    private HotCommentsView dataManager;

    /**
     * Copies the presenter's hasMore from the last onCommentsLoaded; the scroll listener only asks
     * for another page while it is true.
     */
    private boolean hasMore = true;

    private View headerView;

    private LoadingViewBottom bottomLoading;

    /**
     * Stays empty when the arguments carry no user_key; it is handed to the hot view and to every
     * row view.
     */
    private String userKey = "";

    private View commentBar;
    private CommentPresenter presenter;
    private long postId;
    private View noCommentView;

    /**
     * Lets the input dialog open on its own at most once, after a first-page load that returned
     * fewer than three comments.
     */
    private boolean autoLoadPending = true;

    private CommentInputDialog commentDialog;

    /**
     * Built by readArguments with where_click stored under "from"; it goes out with every view
     * report and as the dialog's stat info.
     */
    private JSONObject statParams;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the presenter exists, so postId and userKey are set before any
        // request is made.
        readArguments();
        presenter = new CommentPresenter(this);
    }

    private void readArguments() {
        // setUserVisibleHint can run before onCreate, so both call this; once statParams is built,
        // later calls return at once and the arguments are not read again.
        if (statParams != null) return;
        Bundle arguments = getArguments();
        if (arguments != null) {
            userKey = arguments.getString("user_key", "");
            postId = arguments.getLong("post_id");
            String whereClick = arguments.getString("where_click");
            statParams = JsonBuilder.create()
                    .put("from", whereClick)
                    .build();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            readArguments();
            // Sends a view report each time the fragment becomes visible to the user, carrying
            // statParams as its extra data.
            EventReporter.report("view", -830L, 7, 0, "", statParams.toString());
        }
    }

    private String getPostIdText() {
        return String.valueOf(postId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_recyclerview_comment, container, false);
        listView = rootView.findViewById(R.id.list_view);
        loadingView = rootView.findViewById(R.id.loading);

        commentBar = rootView.findViewById(R.id.fl_comment);
        noCommentView = rootView.findViewById(R.id.ll_no_comment);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hot view is added first, so it sits above the title header and both come before the
        // latest-comment rows.
        dataManager = getDataManager();
        listView.addHeaderView(dataManager.getView());

        headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_head_comment, null);
        // Added with isSelectable false, so this title header takes no item clicks.
        listView.addHeaderView(headerView, null, false);


        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // ListView positions count the headers, so they are subtracted: with two headers,
            // position 2 is adapter index 0. Header clicks give a negative index and footer clicks
            // an index equal to the count, and both are ignored.
            int adapterIndex = position - listView.getHeaderViewsCount();
            if (adapterIndex >= 0 && adapterIndex < adapter.getCount()) {
                if (LoginHelper.isLoggedIn(getContext())) {
                    CommentBean comment = adapter.getComment(adapterIndex);
                    // A tap on a row replies to that comment, so its id is used both as the
                    // comment target and as the reply target.
                    showCommentDialog(getPostIdText(), String.valueOf(comment.commentId),
                            String.valueOf(comment.commentId), comment.nick);
                } else {
                    RegistAndLoginActivity.openLoginActivity(getActivity(), getResources().getString(R.string.please_login)); //跳转登录页面
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Filled in by onScroll so that onScrollStateChanged can check, once scrolling stops,
            // how close the view is to the end.
            int visibleEnd;
            int totalCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once scrolling stops near the end of the list
                if (scrollState == SCROLL_STATE_IDLE
                        && hasMore && visibleEnd >= totalCount - 2) {
                    setBottomLoadingVisible(true);
                    presenter.refreshComments(getContext(), getPostIdText(), false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleEnd = firstVisibleItem + visibleItemCount;
                totalCount = totalItemCount;
            }
        });

        commentBar.setOnClickListener(v -> {
            if (LoginHelper.isLoggedIn(getContext())) {
                showCommentDialog(getPostIdText(), "", "", "");
            } else {
                RegistAndLoginActivity.openLoginActivity(getActivity(), getResources().getString(R.string.please_login)); //跳转登录页面
            }
        });

        // The title stays hidden until a latest page arrives that has at least one comment.
        setTitleVisible(false);
        showLoading();

        // The hot list and the first latest page are requested together; each answer arrives on
        // its own message and updates only its own part.
        presenter.fetchComments(getContext(), getPostIdText());
        presenter.refreshComments(getContext(), getPostIdText(), true);
    }

    /**
     * Built lazily so that every caller, including presenter callbacks, gets the same instance,
     * already wired to dataListener and userKey.
     */
    private HotCommentsView getDataManager() {
        if (dataManager == null) {
            HotCommentsView manager = new HotCommentsView(getActivity(), false, false);
            manager.setRequestCode(PAGE_SIZE);
            manager.setUserKey(userKey);
            manager.setListener(dataListener);
            dataManager = manager;
        }
        return dataManager;
    }

    /**
     * Called by the hot view after actions in its own list; it applies the same change to matching
     * comments in the latest list so both lists agree.
     */
    HotCommentsView.CommentListener dataListener = new HotCommentsView.CommentListener() {
        @Override
        public void onCommentDeleted(int commentId) {
            // -1 means the id is not in the latest list, and then nothing is removed.
            int deleteIndex = -1;
            int adapterCount = adapter.getCount();
            for (int i = 0; i < adapterCount; i++) {
                CommentBean comment = adapter.getComment(i);
                if (comment.commentId == commentId) {
                    deleteIndex = i;
                    break;
                }
            }
            if (deleteIndex > -1) {
                adapter.removeComment(deleteIndex);
            }
        }

        @Override
        public void onLikeChanged(int commentId, boolean isLiked) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                CommentBean comment = adapter.getComment(i);
                if (comment.commentId == commentId) {
                    // Keeps the praise flag and count of the latest-list copy in step with the hot
                    // list; only the first row with this id is changed.
                    if (isLiked) {
                        comment.hasPraised = 1;
                        comment.praiseNum++;
                    } else {
                        comment.hasPraised = 0;
                        comment.praiseNum--;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onReplyDeleted(int commentId, int replyId) {
            int adapterCount = adapter.getCount();
            for (int i = 0; i < adapterCount; i++) {
                CommentBean comment = adapter.getComment(i);
                // Returns after the first reply match; a reply id found under no matching comment
                // changes nothing.
                if (comment.commentId != commentId) continue;
                int size = comment.subList.size();
                for (int j = 0; j < size; j++) {
                    if(comment.subList.get(j).commentId == replyId){
                        comment.subList.remove(j);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    };

    /**
     * Reply deletions made inside a latest-list row are passed on to the hot view's removeReply.
     */
    private LifeCommentView.ReplyDeleteListener replyDeleteCallback = (commentId, replyId) -> {
        HotCommentsView manager = getDataManager();
        if (manager != null) {
            manager.removeReply(commentId, replyId);
        }
    };

    /**
     * The callback gives replyId before commentId, while showCommentDialog takes commentId before
     * replyId, so the two are swapped here.
     */
    private LifeCommentView.ReplyClickListener replySubmitCallback = (replyId, commentId, replyToName) -> {
        showCommentDialog(getPostIdText(), commentId, replyId, replyToName);
    };

    private void setTitleVisible(boolean isVisible) {
        if (headerView != null) {
            headerView.findViewById(R.id.ll_comment_title).
                    setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * The footer is created and added the first time it is needed; later calls only switch its
     * visibility.
     */
    private void setBottomLoadingVisible(boolean isVisible) {
        if (bottomLoading == null) {
            bottomLoading = new LoadingViewBottom(getContext());
            listView.addFooterView(bottomLoading);
        }
        bottomLoading.setLoadingVisible(isVisible ? View.VISIBLE : View.GONE);
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    /**
     * The page counts as empty only when both the hot list and the latest list are empty; then the
     * no-comment view shows and the title header is hidden.
     */
    private void updateEmptyState() {
        HotCommentsView manager = getDataManager();
        if (manager == null || adapter == null) return;
        boolean isEmpty = manager.isEmpty() && adapter.getCount() == 0;
        noCommentView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (headerView != null) {
            headerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCommentList(List<CommentBean> cnetets, boolean isAuto) {
        HotCommentsView manager = getDataManager();
        // isAuto is true when the hot response reported more pages (page < total), and it decides
        // whether the hot view shows its see-all entry.
        manager.setSeeAllVisible(isAuto);
        manager.setComments(cnetets, getPostIdText());
        updateEmptyState();
    }

    @Override
    public void onCommentsLoaded(List<CommentBean> comments, boolean refresh, boolean hasMore) {
        // Judged on this batch alone, so an empty next page also hides the title.
        setTitleVisible(comments != null && comments.size() > 0);

        if (adapter != null) {
            // A refresh clears the rows first so page one replaces the whole list; a next page is
            // appended to what is already there.
            if (refresh) {
                adapter.clearComments();
            }
            adapter.addComments(comments);
        }

        // Only next-page loads show the footer spinner, so only they hide it again.
        if (!refresh) {
            setBottomLoadingVisible(false);
        }

        hideLoading();
        updateEmptyState();

        this.hasMore = hasMore;

        // The input dialog opens on its own only once, after a first page with fewer than three
        // comments, and only while the fragment is visible and the user is logged in.
        if (autoLoadPending && refresh && adapter.getCount() < 3
                && getUserVisibleHint() && LoginHelper.isLoggedIn(getContext())) {
            autoLoadPending = false;
            showCommentDialog(getPostIdText(), "", "", "");
        }
    }

    @Override
    public void onCommentRemoved(int commentId, int position) {
        // The deleted comment may also be in the hot list, so it is removed from both; position is
        // the adapter index that the menu handed to deleteComment.
        HotCommentsView manager = getDataManager();
        if (manager != null) {
            manager.removeComment(commentId);
        }
        if (adapter != null) {
            adapter.removeComment(position);
        }
    }

    @Override
    public void onPraiseChanged(int commentId, boolean isPraised) {
        // The presenter has already updated the latest-list bean; this brings the hot view's copy
        // in line.
        HotCommentsView manager = getDataManager();
        if (manager != null) {
            manager.updateLikeState(commentId, isPraised);
        }
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Row buttons carry their row position as a tag string. Any failure, such as a
                // missing tag or a bad number, is printed and the click is ignored.
                switch (view.getId()) {
                    case R.id.imageView_more:
                        showMoreMenu(view);
                        break;
                    case R.id.ll_zan:
                        if (adapter != null) {
                            int position = Integer.valueOf(view.getTag().toString());
                            CommentBean comment = adapter.getComment(position);
                            praiseComment(view, comment);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * After a successful publish, reloads page one, closes the dialog, sends a comment report and
     * posts a GenericDataEvent with the new comment count for EventBus subscribers.
     */
    private CommentPublishListener publishCallback = new CommentPublishListener() {
        @Override
        public void onCommentPublished(PublishCommentResult.PublishCommentResultBean serverComment, String postId) {
            presenter.refreshComments(getContext(), getPostIdText(), true);
            if (commentDialog != null && commentDialog.isShowing()) {
                commentDialog.dismiss();
            }

            try {
                // If postId is not a number the report is skipped, but the event below is still
                // posted.
                EventReporter.report("comment",  Long.parseLong(postId),
                        7, 0, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // code 0, the server's comment_count in index, this post's id in text and the activity
            // as payload make up the event that subscribers read.
            GenericDataEvent commentDataEvent = new GenericDataEvent();
            commentDataEvent.code = 0;
            commentDataEvent.index = serverComment.comment_count;
            commentDataEvent.text = getPostIdText();
            commentDataEvent.payload = getActivity();
            EventBus.getDefault().post(commentDataEvent);
        }
    };

    /**
     * Holds the latest comments in server order; its indexes are list positions minus the header
     * count.
     */
    class CommentAdapter extends BaseAdapter {

        private List<CommentBean> comments = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getComment(position);
        }

        /**
         * A null or empty batch returns early, without redrawing the list.
         */
        void addComments(List<CommentBean> comments) {
            if (comments == null || comments.size() <= 0) return;
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }

        /**
         * position must be within 0..count-1, or the list throws IndexOutOfBoundsException.
         */
        public void removeComment(int position) {
            comments.remove(position);
            notifyDataSetChanged();
        }

        public void clearComments() {
            comments.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        public CommentBean getComment(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever rows are removed or cleared.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                CommentBean comment = comments.get(position);
                LifeCommentView commentView;
                // A recycled row keeps its LifeCommentView in the tag and is rebound without being
                // set up again.
                if (convertView != null) {
                    commentView = (LifeCommentView) convertView.getTag();
                } else {
                    // New rows get their listeners and user key once here; every row shares the
                    // fragment's reply callbacks.
                    commentView = new LifeCommentView(getActivity());
                    convertView = commentView.getItemView();
                    commentView.setReplyRequestCode(PAGE_SIZE);
                    commentView.setShowBottomLine(true);
                    commentView.setCurrentUserKey(userKey);
                    commentView.setReplyDeleteListener(replyDeleteCallback);
                    commentView.setReplyClickListener(replySubmitCallback);
                    convertView.setTag(commentView);
                }
                // Rebinds on every call, recycled rows included, with the current position and the
                // shared click listener. Exceptions are printed and the view is returned as it is.
                commentView.bindComment(comment, position, actionClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Opens the row's popup menu for the comment at the position stored in the clicked button's
     * tag.
     */
    private void showMoreMenu(View view) {
        if (adapter == null) return;
        int position = Integer.valueOf(view.getTag().toString());
        CommentBean comment = adapter.getComment(position);
        LifePopupMenu menu = new LifePopupMenu(getActivity(), (anchorPosition, actionId) -> {
            // Action 0 reports the comment: the chosen reason's code goes to deleteReply,
            // which calls reportComment. Action 1 deletes the user's own comment after
            // confirmation.
            if (actionId == 0) {
                ReportReasonDialog reportDialog = new ReportReasonDialog(getActivity(), (input, code, text) -> {
                    deleteReply(comment, code);
                });
                reportDialog.show();
            } else if (actionId == 1) {
                NoticeDialog dialog = new NoticeDialog(getActivity());
                dialog.setMessage(R.string.delete_my_comment_notice);
                dialog.setPositiveButton(R.string.btn_delete, v -> deleteComment(comment, anchorPosition));
                dialog.setNegativeButton(R.string.btn_cancel, null);
                dialog.show();
            }
        });
        // Which menu items show depends on whether the comment is the user's own (own == 1).
        menu.setItemsVisible(comment.own == 1);
        menu.showAt(view, position);
    }

    /**
     * Opens the shared input dialog aimed at a post, comment or reply. The comment bar passes
     * empty ids and nick for a top-level comment.
     */
    private void showCommentDialog(String postId, String commentId, String replyId, String nick) {
        if (!CommonUtils.isContextAlive(getActivity())) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // When checkMobileBound returns false, no dialog opens and nothing is shown to the user.
        boolean fullBounded = UserPrefs.getInstance(getContext()).checkMobileBound();
        if (fullBounded) {
            // One dialog is kept and reused, so the same publishCallback handles every submit;
            // only its target changes on each call.
            if(commentDialog == null){
                commentDialog = new CommentInputDialog(getActivity(), publishCallback);
            }
            commentDialog.setReplyTarget(postId, commentId, replyId, nick);

            commentDialog.setStatInfo(7,
                    -831L, statParams.toString());
            if (!commentDialog.isShowing()) {
                commentDialog.show();
            }
        }
    }

    private void deleteComment(CommentBean comment, int position) {
        presenter.deleteComment(getActivity(), comment, position);
    }

    private void praiseComment(View view, CommentBean comment) {
        presenter.praiseComment(getActivity(), view, comment);
    }

    /**
     * The comment id is sent as text, and position carries the report reason code chosen in the
     * dialog.
     */
    private void deleteReply(CommentBean comment, int position) {
        presenter.deleteReply(getActivity(), String.valueOf(comment.commentId), position);
    }
}
