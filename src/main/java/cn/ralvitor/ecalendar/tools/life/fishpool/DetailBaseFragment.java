/*
 * Shows posts in a vertical pull-to-refresh list whose data, refresh and paging are driven from
 * outside through the Listener hooks, showItems and the scroll callbacks. The root view and
 * adapter are built once in onCreate and reused when the view is recreated, and the items list
 * backs the adapter, whose positions are found by adding DetailBaseAdapter.headerCount. Clicks on
 * post rows come back through onItemClick, which opens viewers, profiles, dialogs, chat or sharing
 * and reports statistics with extraParams. Comment and appreciate results and deletions reach the
 * list through direct calls or EventBus events, and events arrive only between onCreateView and
 * onDestroyView.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.PublishCommentResult;
import cn.ralvitor.ecalendar.bean.gson.chat.FakePostMsgAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.SingleChatActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ETBaseRecyclerView;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.dialog.CommentInputDialog;
import cn.ralvitor.ecalendar.dialog.LifePostDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.ReportReasonDialog;
import cn.ralvitor.ecalendar.eventbus.event.ContentEvent;
import cn.ralvitor.ecalendar.eventbus.event.GenericDataEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.BooleanCallback;
import cn.ralvitor.ecalendar.tools.coin.CoinLoginHelper;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.life.listener.CommentPublishListener;
import cn.ralvitor.ecalendar.tools.life.detail.appreciate.AppreciatePresenter;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.DetailBaseAdapter;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItemType;
import cn.ralvitor.ecalendar.tools.life.fishpool.listener.ListStateListener;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.FishDetailFooter;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.PostDetailFooter;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.tools.share.ShareImageBuilder;
import cn.ralvitor.ecalendar.utils.JsonBuilder;
import cn.lannenia.story.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DetailBaseFragment extends Fragment implements ItemClickListener<FishPoolItem> {
    /**
     * Creates the fragment with an empty source, so no "from" argument is stored and onCreate
     * leaves extraParams without keys.
     */
    public static DetailBaseFragment newInstance() {
        return newInstance("");
    }

    /**
     * The source is stored under "from" only when it is non-empty; onCreate reads it back into
     * fromSource and extraParams.
     */
    public static DetailBaseFragment newInstance(String source) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(source)) {
            args.putString("from", source);
        }
        DetailBaseFragment fragment = new DetailBaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callbacks that a host supplies to drive paging and refresh. The abstract methods run on
     * pull-to-refresh, on reaching the list end while hasMore is true, and after removeItemById
     * drops an entry. The adapter set up in initViews reads the protected hooks each time it asks,
     * and the defaults apply whenever no listener is set.
     */
    public static abstract class Listener {
        protected abstract void onRefresh();

        /**
         * removedIndex is the index into the items list, not the adapter position, so header rows
         * are not counted in it.
         */
        protected abstract void onItemRemoved(int removedIndex);

        protected abstract void onLoadMore();

        /**
         * Returning null, as here, makes createDefaultItem fall back to a PostDetailFooter.
         */
        protected FishDetailFooter createItem() {
            return null;
        }

        protected boolean canRefresh() {
            return true;
        }

        protected boolean canLoadMore() {
            return true;
        }

        protected boolean canShowEmpty() {
            return true;
        }

        protected boolean showTopNotice() {
            return false;
        }
    }

    private View rootView;
    private LinearLayoutManager layoutManager;
    private Activity activity;
    private Listener listener;
    /**
     * Kept so that initViews can apply the value when setPullEnabled was called before the refresh
     * layout existed.
     */
    private boolean pullEnabled = true;
    private DetailBaseAdapter adapter;
    private String fromSource;
    /**
     * Passed as the source type in the image, title, shop, chat and share reports made here.
     */
    private int sourceType = 7;
    /**
     * This list backs the adapter. Adapter positions equal these indexes plus
     * DetailBaseAdapter.headerCount.
     */
    private List<FishPoolItemType> items = new ArrayList<>();
    /**
     * Holds "from" and "model" from the arguments; it is serialized into each report's extra
     * string and, once, into the adapter's constructor.
     */
    private JSONObject extraParams = new JSONObject();
    private ETBaseRecyclerView recyclerView;
    private PullToRefreshRelativeLayout refreshLayout;
    /**
     * Mirrors onHiddenChanged so that the event handler does not show the guide dialog while the
     * host keeps this fragment hidden.
     */
    private boolean hidden = false;
    /**
     * Set by every showItems call, even when the adapter is missing; the scroll listener asks for
     * the next page only while it is true.
     */
    private boolean hasMore;
    /**
     * Receives a published comment from the input dialog, closes the dialog, reports the comment
     * and passes a code-0 event straight to onEventMainThread instead of posting it on the bus, so
     * only this fragment's list is updated. The payload is set to the host activity, which lets
     * the handler tell that the comment came from this screen and may show the guide dialog.
     */
    private CommentPublishListener commentCallback = new CommentPublishListener() {
        @Override
        public void onCommentPublished(PublishCommentResult.PublishCommentResultBean data, String sourceId) {
            if (commentDialog != null && commentDialog.isShowing()) {
                commentDialog.dismiss();
            }
            // A sourceId that is not a number makes parseLong throw; the catch keeps that from
            // stopping the list update below.
            try {
                EventReporter.report("comment", Long.parseLong(sourceId), 7, 0, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            GenericDataEvent event = new GenericDataEvent();
            event.code = 0;
            event.index = data.comment_count;
            event.text = sourceId;
            event.payload = DetailBaseFragment.this.getActivity();
            onEventMainThread(event);
        }
    };
    private CommentInputDialog commentDialog;
    /**
     * Layout position of the video holder last recorded by updateMediaPlayback, or -1 when there
     * is none.
     */
    private int playingPosition = -1;
    private BooleanCallback adapterCallback;
    private SharePopWindow sharePopWindow;
    private long shareId;
    private AppreciatePresenter appreciateHelper;
    private ShareImageBuilder shareHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "model" value is read only when a non-empty "from" is present, so a model given
        // without a source is ignored.
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromSource = arguments.getString("from");
            if (!TextUtils.isEmpty(fromSource)) {
                try {
                    extraParams.put("from", fromSource);
                    String model = arguments.getString("model", "");
                    if (!TextUtils.isEmpty(model)) {
                        extraParams.put("model", model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The view tree is inflated once here without a parent, so the same rootView, adapter and
        // scroll position survive when the fragment's view is destroyed and recreated.
        rootView =
            activity.getLayoutInflater().inflate(R.layout.fragment_detail_base, null);
        initViews();
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // A reused rootView can still be attached to the container of an earlier view; detaching
        // it first stops the framework from rejecting a child that already has a parent.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Paired with the unregister in onDestroyView. greenrobot EventBus throws if the same
        // subscriber is registered twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's video players are released whenever the view goes away, even though the
        // adapter itself is kept for the next view.
        if (adapter != null) {
            adapter.releaseVideos();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    /**
     * Replaces the whole list with the given entries. The loading footer is shown or hidden from
     * hasMore. The data swap waits 100 ms when the RecyclerView is computing a layout or
     * scrolling, because changing adapter data at those moments can make RecyclerView throw.
     * Before onCreate has built the adapter only hasMore changes, and a null list leaves the
     * current items in place.
     */
    public void showItems(List<? extends FishPoolItemType> list, boolean hasMore) {
        this.hasMore = hasMore;
        if (this.refreshLayout != null) {
            this.refreshLayout.resetPosition();
        }
        if (adapter != null) {
            adapter.setLoadingHeight(hasMore ? View.VISIBLE : View.GONE);
            if (list != null) {
                boolean canContinue = !recyclerView.isComputingLayout() && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
                if (canContinue) {
                    items.clear();
                    items.addAll(list);
                    adapter.setData(items);
                } else {
                    // The runnable reads list when it runs, so any change the caller makes to that
                    // list within the delay ends up in items.
                    rootView.postDelayed(() -> {
                        items.clear();
                        items.addAll(list);
                        adapter.setData(items);
                    }, 100);
                }
                // Exposure reporting runs 200 ms later, after a swap deferred by 100 ms has
                // already happened.
                updateFloatingOffset();
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
        if (refreshLayout != null) {
            refreshLayout.setIsCanPullToRefresh(pullEnabled);
        }
    }

    /**
     * position is an adapter position and is passed on unchanged; a caller starting from an items
     * index must add headerCount itself.
     */
    public void refreshItem(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Rebinds the row at adapter position pos from the backing list. For example, with headerCount
     * 1, pos 3 rebinds items.get(2). A pos inside the header area gives a negative index and
     * returns without binding, and a pos past the end of items makes get throw.
     */
    public void updateItem(int pos) {
        if (adapter != null) {
            int itemPos = pos - DetailBaseAdapter.headerCount;
            if (itemPos < 0) {
                return;
            }
            adapter.bindItemAt(items.get(itemPos), pos);
        }
    }

    private void initViews() {
        // The adapter gets extraParams as a string taken at this moment, so keys added to
        // extraParams later do not reach it. Each overridden switch asks the current Listener
        // hook: showChatEnabled reads canRefresh, headClickableEnabled reads canShowEmpty,
        // moreVisibleEnabled reads canLoadMore and timeVisibleEnabled reads showTopNotice, giving
        // true, true, true and false when no listener is set.
        adapter = new DetailBaseAdapter(activity, extraParams.toString()) {
            @Override public FishDetailFooter getExtraItem() {
                return createDefaultItem();
            }

            @Override public boolean showChatEnabled() {
                return DetailBaseFragment.this.listener != null ? DetailBaseFragment.this.listener.canRefresh() : true;
            }

            @Override public boolean headClickableEnabled() {
                return DetailBaseFragment.this.listener != null ? DetailBaseFragment.this.listener.canShowEmpty() : true;
            }

            @Override public boolean moreVisibleEnabled() {
                return DetailBaseFragment.this.listener != null ? DetailBaseFragment.this.listener.canLoadMore() : true;
            }

            @Override public boolean timeVisibleEnabled() {
                return DetailBaseFragment.this.listener != null ? DetailBaseFragment.this.listener.showTopNotice() : false;
            }
        };
        adapter.setListener(this);
        // adapterCallback is read here, during onCreate, so a callback given to setAdapterCallback
        // after this point is not passed to the adapter by this call.
        adapter.setPageListener(adapterCallback);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.pull_to_refresh_layout);
        // Exceptions thrown while children are laid out are printed and dropped instead of leaving
        // the layout pass, and horizontal scrolling is turned off.
        layoutManager = new LinearLayoutManager(activity) {
            @Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public boolean canScrollHorizontally() {
                return false;
            }
        };

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setIsCanPullToRefresh(pullEnabled);
        refreshLayout.setRecyclerView(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Work is done only once scrolling settles, not on every scroll step, so paging
                // and exposure reports run once per settled scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Paging starts when the last visible adapter position reaches the final row.
                    // For example, with 10 items and headerCount and footerCount each 1, the
                    // adapter has 12 rows and the threshold is 10 - 1 + 1 + 1 = 11, the last
                    // position. onLoadMore can fire again at each idle state at the end until
                    // showItems clears hasMore or lengthens the list.
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    // 滑到列表末尾时加载更多
                    if (items != null && lastPos >= (items.size() - 1 + DetailBaseAdapter.headerCount + DetailBaseAdapter.footerCount)
                        && hasMore) {
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    }
                    updateFloatingOffset();
                }
            }

            @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // A pull only forwards to the Listener; showItems later puts the refresh layout back
        // through resetPosition.
        this.refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }

            @Override public void onPullCancelled() {

            }
        });

    }

    /**
     * Jumps to position 0, then starts the refresh animation in a runnable posted to the refresh
     * layout, after the scroll request. Does nothing before the views exist.
     */
    public void scrollToTop() {
        if (refreshLayout != null) {
            recyclerView.scrollToPosition(0);
            refreshLayout.post(() -> refreshLayout.startRefreshing());
        }
    }

    /**
     * The host's footer is used when createItem returns one; otherwise each call builds a new
     * PostDetailFooter tied to this fragment.
     */
    protected FishDetailFooter createDefaultItem() {
        FishDetailFooter item = (listener != null) ? listener.createItem() : null;
        if (item == null) {
            item = new PostDetailFooter(activity, this);
        }
        return item;
    }

    /**
     * Handles a click inside a post row. The click is ignored when the host activity is no longer
     * alive or when no item is given. Image clicks are found by a tag before the view id is
     * checked, so any view carrying that tag opens the viewer whatever its id.
     */
    @Override
    public void onItemClick(View view, FishPoolItem item, int itemPosition) {
        if (!CommonUtils.isContextAlive(getActivity())) {
            return;
        }
        if (item == null) {
            return;
        }
        if (view.getTag(R.id.id_detail_base_image) != null) {
            // 添加图片点击的统计
            try {
                EventReporter.report("click", item.getId(), sourceType, 0, "", extraParams.toString(), item.getContentModel());

                // The tag holds the tapped image's index, at which the viewer opens; a failure
                // while reporting, casting or starting the viewer is printed and the click is
                // dropped.
                int pos = (int) view.getTag(R.id.id_detail_base_image);
                Intent intent = new Intent(activity, ImageViewer.class);
                intent.putExtra("pic_paths", item.getUrls().toArray(new String[0]));
                intent.putExtra("position", pos);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        switch (view.getId()) {
            case R.id.tv_title:
                EventReporter.report("click", item.getId(), sourceType, 0, "", extraParams.toString(), item.getContentModel());
                break;
            case R.id.ll_from:
                EventReporter.report("shop_click", item.getId(), sourceType, 0, "", extraParams.toString());
                ShopDetailActivity.start(activity, item.getShopId(), "shop_content");
                break;
            case R.id.img_head:
                UserProfileActivity.openLifeMyThreadActivity(activity, item.getUserKey(), item.getSsyUId() + "", 0);
                break;
            case R.id.ll_appreciate:
                LifePostDialog.showPostDialog(getChildFragmentManager(), item.getId(), 1, item.getUserKey(), "like", fromSource);
                break;
            case R.id.tv_add_comment:
                // Commenting, chatting and the more menu all need a logged-in user; otherwise the
                // login screen opens and the click goes no further.
                if (!LoginHelper.isLoggedIn(getActivity())) {
                    RegistAndLoginActivity.openLoginActivity(getActivity(), getResources().getString(R.string.please_login));
                    return;
                }
                // One input dialog is created on first use and reused; its reply target is set to
                // the current post on every click, so it always points at the post just tapped.
                if (commentDialog == null) {
                    commentDialog = new CommentInputDialog(getActivity(), commentCallback);
                }
                commentDialog.setReplyTarget(String.valueOf(item.getId()), "", "", "");

                JSONObject obj = JsonBuilder.create().put("from", "comment_add").build();
                commentDialog.setStatInfo(7, -831L, obj.toString());
                if (!commentDialog.isShowing()) {
                    commentDialog.show();
                }
                EventReporter.report("comment_add", item.getId(), 7, 0, "", extraParams.toString());
                break;
            case R.id.tv_appreciate:
            case R.id.tv_empty_appreciate:
                // Appreciation needs the network and is refused for the user's own post, so only
                // other users' posts reach startAppreciate.
                if (!CommonParams.isNetworkAvailable(getActivity())) {
                    CommonUtils.showToast(getString(R.string.checknet));
                    return;
                }
                if (item.selfPost()) {
                    CommonUtils.showResToast(R.string.can_not_appreciate_my);
                } else {
                    startAppreciate(item);
                }
                break;
            case R.id.tv_chat:
                if (!LoginHelper.isLoggedIn(getActivity())) {
                    RegistAndLoginActivity.openLoginActivity(getActivity(), getResources().getString(R.string.please_login));
                    return;
                }
                // From a profile page the post id is written into extraParams under "pid", and the
                // report uses a fixed negative id instead of the post id.
                if (TextUtils.equals(fromSource, "profile")) {
                    //x.从我的/他人的页面点击，x是[1013]
                    try {
                        extraParams.put("pid", item.getId());
                    } catch (Exception e) {
                    }
                    EventReporter.report("chat_click", -1013L, sourceType, 0, "", extraParams.toString());
                } else {
                    EventReporter.report("chat_click", item.getId(), sourceType, 0, "", extraParams.toString());
                }
                // The chat screen gets the post's author as the friend to talk to, and a post card
                // as the message attachment.
                FriendsRelationRespBean chatRespBean = new FriendsRelationRespBean();
                chatRespBean.data.friend_id = item.getUserNid() + "";
                chatRespBean.data.friend_uid = item.getSsyUId() + "";
                chatRespBean.data.friend_name = item.getName() + "";
                chatRespBean.data.friend_avatar = item.getAvatar() + "";

                FakePostMsgAttachmentBean bean = new FakePostMsgAttachmentBean();
                bean.setContent(item.getTitle());
                bean.setPostId(item.getId() + "");
                // The image choice matches showShareDialog: view types 10 and 11 take the second
                // url only when there are exactly three urls, every other type takes the first
                // url, and in any other case the card has no image.
                String imgUrl = "";
                if (item.getItemViewType() == 10 || item.getItemViewType() == 11) {
                    if (item.getUrls().size() == 3) {
                        imgUrl = item.getUrls().get(1);
                    }
                } else if (item.getUrls().size() > 0) {
                    imgUrl = item.getUrls().get(0);
                }
                bean.setImageUrl(imgUrl);
                bean.setCreateTime(item.getTime());
                SingleChatActivity.openChatActivity(activity, chatRespBean, bean);
                break;
            case R.id.tv_comment:
                LifePostDialog.showPostDialog(getChildFragmentManager(), item.getId(), 0, item.getUserKey(), "comment", fromSource);
                break;
            // The more button tries sharing first; a post that cannot be shared but belongs to the
            // user goes to the delete confirmation, and any other post only shows a toast.
            case R.id.tv_more:
                if (!LoginHelper.isLoggedIn(getActivity())) {
                    RegistAndLoginActivity.openLoginActivity(getActivity(), getResources().getString(R.string.please_login));
                    return;
                }
                if (item.canShare()) {
                    // The empty type makes showShareDialog reach its default branch and show the
                    // share popup.
                    showShareDialog(item, "", true);
                } else if (item.selfPost()) {
                    showDeleteConfirm("" + item.getId());
                } else {
                    CommonUtils.showResToast(R.string.can_not_share);
                }
                break;
            default:
                break;
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Share callback tied to one post id; it reports only the start of a share and does nothing on
     * success or failure.
     */
    private class ShareListener implements SharePopWindow.ShareCallback {

        private long postId;

        ShareListener(long postId) {
            this.postId = postId;
        }

        @Override public void onShareStart() {
            EventReporter.report("share", postId, sourceType, 0, "", extraParams.toString());
        }

        @Override public void onShareSuccess() {

        }

        @Override public void onShareFailed() {
        }
    }

    /**
     * Deletion runs only from the dialog's positive button; the negative button has no action.
     */
    private void showDeleteConfirm(String postId) {
        // 确认是否删除当前这条帖子
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setMessageRes(R.string.delete_my_thread_notice);
        dialog.setPositiveButtonRes(R.string.btn_delete, v -> {
            deleteThread(postId);
        });
        dialog.setNegativeButtonRes(R.string.btn_cancel, null);
        dialog.show();
    }

    /**
     * Applies a comment or appreciation result to the first post whose id, as a string, equals
     * event.text. Code 0 sets the comment count from event.index; any other code updates
     * appreciation with event.type. The row is rebound at adapter position i + headerCount. The
     * guide dialog opens only when this fragment is visible and not hidden, the payload is this
     * fragment's activity as set by commentCallback, and the post has a shop id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GenericDataEvent event) {
        try {
            for (int i = 0; i < items.size(); i++) {
                FishPoolItemType itemType = items.get(i);
                if (itemType instanceof FishPoolItem) {
                    FishPoolItem postItemType = (FishPoolItem) itemType;
                    if (TextUtils.equals(event.text, String.valueOf(postItemType.getId()))) {
                        if (event.code == 0) {
                            postItemType.updateComment(event.index);
                        } else {
                            postItemType.updateAppreciate(event.type);
                        }
                        adapter.bindItemAt(postItemType, i + DetailBaseAdapter.headerCount);
                        if (isVisible() && !hidden && event.payload == getActivity()
                            && !TextUtils.isEmpty(postItemType.getShopId())) {
                            showPostGuideDialog("评论成功！");
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A deleted post announced on the bus, including by deleteThread here, is removed from this
     * list if it is present; a null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContentEvent event) {
        if (event != null) {
            removeItemById(event.content);
        }
    }

    /**
     * The presenter and its listener are made on the first call and reused after that. A
     * successful appreciation becomes a code-1 event applied directly to this list, and the guide
     * dialog can follow.
     */
    private void startAppreciate(FishPoolItem item) {
        if (appreciateHelper == null) {
            appreciateHelper = new AppreciatePresenter(getActivity(), new AppreciatePresenter.AppreciateListener() {
                @Override
                public void onAppreciateStart() {

                }

                @Override
                public void onAppreciateSuccess(String id, int index, int type) {
                    GenericDataEvent event = new GenericDataEvent();
                    event.code = 1;
                    event.type = type;
                    event.text = id;
                    onEventMainThread(event);
                    if (!TextUtils.isEmpty(item.getShopId())) {
                        showPostGuideDialog("赞赏成功");
                    }
                }

                @Override
                public void onAppreciateFailed() {
                }

                @Override
                public void onAppreciateFinished() {
                }
            });
        }
        appreciateHelper.startAppreciate(String.valueOf(item.getId()), fromSource);
    }

    /**
     * Builds a new share popup for the post and either shows it or, for a named type, shares
     * straight to that channel. An unknown or empty type shows the popup, while "wx", "pyq", "qq",
     * "qzone", "weibo" and "copy" share directly, and "wx" and "pyq" go through CoinLoginHelper
     * when shareId is positive. showManager picks the extra targets, as in showShareTargets.
     * Returns at once when the activity is no longer alive.
     */
    public void showShareDialog(FishPoolItem item, String type, boolean showManager) {
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        sharePopWindow = new SharePopWindow(activity);
        sharePopWindow.setShareCallback(new ShareListener(item.getId()));
        sharePopWindow.setShareTypeAndRefresh("ShareCommon", item.getId() + "", 1);
        sharePopWindow.setAwardEnabled(true);
        boolean awardEnabled = shareId > 0;

        if (awardEnabled) {
            sharePopWindow.setShareMode(0);
        }
        sharePopWindow.enableSilentMode();
        sharePopWindow.dismiss();
        sharePopWindow.registerAndRefresh();
        sharePopWindow.setStatsParams("share", item.getId(), sourceType);
        sharePopWindow.setCustomStats("share", item.getId(), sourceType, extraParams + "");
        // The thumbnail width is a third of the screen width minus 36 dp; on a 1080 px screen at
        // density 3 that is (1080 - 108) / 3 = 324 px, and the image cache is asked for a file at
        // that width.
        int width = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 36.0F)) / 3;
        String url = "";
        if (item.getItemViewType() == 10 || item.getItemViewType() == 11) {
            if (item.getUrls().size() == 3) {
                url = item.getUrls().get(1);
            }
        } else {
            if (item.getUrls().size() > 0) {
                url = item.getUrls().get(0);
            }
        }
        String path = ImageLoaderManager.getInstance(activity).getCachedImagePath(url, width);
        String title = item.getTitle();
        String contentUrl = item.getShareLink();
        String from = getString(R.string.share_from_lifecircle);
        // A cached local image is shared as the thumbnail when one exists; otherwise the
        // share_comment drawable is used, and the link still points at the post.
        if (!TextUtils.isEmpty(path)) {
            sharePopWindow.setShareContent(from, title, path, contentUrl);
        } else {
            sharePopWindow.setShareContentWithUrl(from, title, R.drawable.share_comment, contentUrl);
        }
        sharePopWindow.setShareFooter(title);
        // The remote image url is given to the share manager whenever one was chosen, whether or
        // not a cached file was found.
        if (!TextUtils.isEmpty(url)) {
            sharePopWindow.shareManager.setShareImage(url);
        }

        // For view types 10 and 11 with exactly three urls, the third url is parsed as an integer
        // extra id; a value that is not a number is printed and skipped.
        if (item.getItemViewType() == 10 || item.getItemViewType() == 11) {
            if (item.getUrls().size() == 3) {
                try {
                    sharePopWindow.setShareExtraId(Integer.parseInt(item.getUrls().get(2)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Share strategies are set up only after all the content fields above are filled in, and
        // before a direct share or the popup uses them.
        sharePopWindow.initShareStrategies();
        showShareTargets(item, showManager);
        switch (type) {
            case "wx": {
                if (awardEnabled) {
                    CoinLoginHelper.shareToWechat(activity, (File) null, sharePopWindow.shareManager.linkUrl);
                } else {
                    sharePopWindow.shareManager.shareTo("wx");
                }
            }
            break;
            case "pyq":
                if (awardEnabled) {
                    if (shareHelper == null) {
                        shareHelper = new ShareImageBuilder(activity);
                    }
                    // The moments share first renders an image from the share manager's title,
                    // description and link, then shares that file once the builder calls back with
                    // its path. The builder is created once and reused.
                    shareHelper.createShareImage(sharePopWindow.shareManager.title, sharePopWindow.shareManager.desc, sharePopWindow.shareManager.linkUrl, s -> {
                        File file = new File(s);
                        CoinLoginHelper.shareToMoments(activity, file, sharePopWindow.shareManager.linkUrl);
                    });
                } else {
                    sharePopWindow.shareManager.shareTo("pyq");
                }
                break;
            case "qq":
                sharePopWindow.shareManager.shareTo("qq");
                break;
            case "qzone":
                sharePopWindow.shareManager.shareTo("qq_zone");
                break;
            case "weibo":
                sharePopWindow.shareManager.shareTo("weibo");
                break;
            case "copy":
                sharePopWindow.shareManager.shareTo("cpty_2_clip");
                break;
            default:
                sharePopWindow.show();
                break;
        }
    }

    /**
     * Picks the extra buttons below the share row: target 12 always, plus 2 for the user's own
     * post or 1 for other posts when showTools is true. In the callback, target 1 opens the report
     * reason dialog, 2 opens the delete confirmation and 10 shares through the "other" channel;
     * codes without a case here, 12 among them, do nothing.
     */
    private void showShareTargets(FishPoolItem item, boolean showTools) {
        int[] targets;
        if (showTools) {
            if (item.selfPost()) {
                targets = new int[] { 12, 2 };
            } else {
                targets = new int[] { 12, 1 };
            }
        } else {
            targets = new int[] { 12 };
        }
        sharePopWindow.showOtherOptions(targets, (view, target) -> {
            switch (target) {
                case 1:
                    new ReportReasonDialog(activity, (reportRefer, reportType, refer) -> reportThread(item.getId() + "", reportType, reportRefer)).show();
                    break;
                case 2:
                    showDeleteConfirm(item.getId() + "");
                    break;
                case 10:
                    sharePopWindow.shareManager.shareTo("other_share_type");
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Must be called before onCreate to reach the adapter, because initViews passes this field's
     * value at that time.
     */
    public void setAdapterCallback(BooleanCallback callback) {
        this.adapterCallback = callback;
    }

    /**
     * Unlike scrollToTop, refreshing starts within the same call and each view is null-checked on
     * its own; any exception is printed and swallowed.
     */
    public void scrollToTopAndRefresh() {
        try {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
            if (refreshLayout != null) {
                refreshLayout.startRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the report on the shared cached pool and turns the response status into a toast.
     * Statuses 1000, 1005 and 4010 each have their own message. Any other status shows the failure
     * message, including the 0 left by an empty result or an exception. The toast is posted back
     * to the UI thread through the activity.
     */
    private void reportThread(final String threadId, final int type, String otherReason) {
        ApplicationManager.getInstance().executeInCachedPool(() -> {
            int status = 0;
            try {
                String result =
                    PostInteractionManager.getInstance().reportPost(activity, threadId, type, otherReason);
                if (!TextUtils.isEmpty(result)) {
                    status = new JSONObject(result).optInt("status", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String message;
            switch (status) {
                case 1000:
                    message = activity.getString(R.string.jubao_success);
                    break;
                case 1005:
                    message = activity.getString(R.string.jubao_exist);
                    break;
                case 4010:
                    message = activity.getString(R.string.jubao_thread_delete);
                    break;
                default:
                    message = activity.getString(R.string.jubao_failed);
                    break;
            }
            activity.runOnUiThread(() -> CommonUtils.showToast(message));
        });
    }

    /**
     * Deletes on the cached pool and counts only a status of 1000 as success. On success the
     * deletion is posted on EventBus and then removed locally. Because EventBus delivers MAIN-mode
     * events at once when posting from the main thread, a registered fragment has already removed
     * the row in onEvent, and the direct call finds no match. When this fragment is not
     * registered, the direct call does the removal.
     */
    private void deleteThread(String threadId) {
        ApplicationManager.getInstance().executeInCachedPool(() -> {
            boolean success = false;
            try {
                String result = PostInteractionManager.getInstance().deletePost(activity, threadId, false);
                if (!TextUtils.isEmpty(result)) {
                    success = new JSONObject(result).optInt("status", 0) == 1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean finalSuccess = success;
            activity.runOnUiThread(() -> {
                if (finalSuccess) {
                    try {
                        CommonUtils.showResToast(R.string.delete_my_thread_success);
                        // 发送删除消息
                        EventBus.getDefault().post(new ContentEvent(threadId));
                        removeItemById(threadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showResToast(R.string.delete_my_thread_failed);
                }
            });
        });
    }

    /**
     * Removes the first post whose id, as a string, equals threadId. Removing index 0 refreshes
     * the whole list, and later indexes are animated at headerCount + pos; for example, index 4
     * with headerCount 1 notifies position 5. The listener receives the items index. Nothing
     * happens when no post matches.
     */
    private void removeItemById(String threadId) {
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            FishPoolItemType item = items.get(i);
            if (item instanceof FishPoolItem && TextUtils.equals(threadId, String.valueOf(((FishPoolItem) item).getId()))) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            items.remove(pos);
            if (pos > 0) {
                adapter.notifyItemRemoved(DetailBaseAdapter.headerCount + pos);
            } else {
                adapter.notifyDataSetChanged();
            }
            // 通知外部条目已被移除
            if (listener != null) {
                listener.onItemRemoved(pos);
            }
        }
    }

    /**
     * Walks the visible layout positions and handles each holder that can play video. With
     * playHead true, every visible player gets onEmpty and playingPosition is cleared. Otherwise
     * each playable holder in turn stops the one recorded before it, so after the loop only the
     * last visible playable holder is left and its position is stored in playingPosition.
     */
    public void updateMediaPlayback(boolean playHead) {
        try {
            int startPos = layoutManager.findFirstVisibleItemPosition();
            int endPos = layoutManager.findLastVisibleItemPosition();
            for (int i = startPos; i <= endPos; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder instanceof DetailBaseAdapter.VideoPlayable) {
                    ListStateListener listener = ((DetailBaseAdapter.VideoPlayable) holder).getPlayer();
                    if (playHead) {
                        playingPosition = -1;
                        listener.onEmpty();
                    } else {
                        if (playingPosition != i && playingPosition != -1) {
                            RecyclerView.ViewHolder oldHolder = recyclerView.findViewHolderForLayoutPosition(playingPosition);
                            if (oldHolder instanceof DetailBaseAdapter.VideoPlayable) {
                                ((DetailBaseAdapter.VideoPlayable) oldHolder).getPlayer().onEmpty();
                            }
                        }
                        playingPosition = i;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 延迟上报列表中可见条目的曝光
     */
    private void updateFloatingOffset() {
        try {
            rootView.postDelayed(new Runnable() {
                @Override public void run() {
                    // The counted area starts below the status bar plus a 46 dp title bar and runs
                    // to the full screen height; for example, a 72 px status bar at density 3
                    // gives 72 + 138 = 210 px. The 200 ms delay lets the list settle after data
                    // changes or scrolling.
                    int titleHeight = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 46.0F);
                    int bottom = AppConstants.screenHeight;
                    ExposureUtil.reportExposure(recyclerView, titleHeight, bottom);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog shows only when the post-shop entrance is visible and the preference call returns
     * false. msg becomes the title, the positive button starts the post flow with a fixed source
     * tag and the negative button just closes it.
     */
    private void showPostGuideDialog(String msg) {
        Context context = getContext();
        if (PostNavigator.isPostShopEntranceVisible(context) && !AppPreferences.getInstance(context).checkAndMarkPostDialogShownToday()) {
            NoticeDialog dialog = new NoticeDialog(activity);
            dialog.setNegativeButton("再看看", null);
            dialog.setPositiveButton("去发贴", v -> {
                PostNavigator.startPostFrom(context, "2nd_page");
            });
            dialog.setTitleText(msg);
            dialog.setMessage("你也可以发布\"点评小店\"帖子，将你身边有趣的小店分享给大家，发布内容并通过审核后，你还可以获得丰厚的金币奖励");
            dialog.show();
        }
    }
}
