/*
 * Shows one user's community posts in a paged list hosted by a child DetailBaseFragment, with a
 * full-height placeholder panel for the loading, empty and error states. onCreate inflates the
 * content view once and requests page 1. Each FeedApi response becomes a handler message whose
 * what value picks a state, and onMessage updates feedItems and pushes it to the child along with
 * hasNext. The loading flag lets only one page request run at a time, and later pages are
 * requested only from the child's load-more callback. Sync and text-update events set needRefresh,
 * and onResume turns that into a reload from page 1.
 */
package cn.ralvitor.ecalendar.tools.life.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.bean.gson.MarginItemBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.netunit.NetCallback;
import cn.ralvitor.ecalendar.eventbus.event.TextUpdateEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.fishpool.DetailBaseFragment;
import cn.ralvitor.ecalendar.tools.life.fishpool.PostNavigator;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.FeedApi;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LifeUserPostFragment extends Fragment implements View.OnClickListener,HandlerUtils.MessageCallback {
    private LinearLayout ll_no_data;
    private TextView tv_no_data;
    private LoadingView loadingView;

    private DetailBaseFragment detailFragment;
    /**
     * One-based number of the last page requested; every reload resets it to 1 before calling
     * loadPage.
     */
    private int page = 1;
    /**
     * Messages sent here come back to onMessage, which this class supplies as the MessageCallback,
     * so network callbacks reach the views only through the handler.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    protected Activity activity;
    protected ViewGroup contentView;

    private String userKey = "";
    private String userId = "";
    /**
     * True from the start of a request until onSuccess or showError clears it.
     */
    private boolean loading;
    /**
     * Reset to false when each request starts and set from the response, so a failed or data-less
     * response leaves the list marked as having no more pages.
     */
    private boolean hasNext;
    private ArrayList<CommunityFeedContentBean> feedItems = new ArrayList<>();
    /**
     * Set once the first page has given a result, either posts or an empty list; a tap on the
     * no-data panel retries before this and opens posting after it.
     */
    private boolean hasLoaded = false;
    private boolean reachedEnd = false;
    private boolean needRefresh = false;

    /**
     * What codes for onMessage: first page with posts, later page with posts, later page empty,
     * first page empty, and a re-check after an item is removed.
     */
    private final int stateFirst = 1;
    private final int stateSuccess = 2;
    private final int stateEmpty = 3;
    private final int stateLoadMore = 4;
    private final int stateRefresh = 5;

    public LifeUserPostFragment() {
    }

    /**
     * Both values are stored as arguments and read back in onCreate; either may be empty, and
     * isMyProfile and canRefresh depend on which one is set.
     */
    public static LifeUserPostFragment newInstance(String userKey, String userId) {
        LifeUserPostFragment fragment = new LifeUserPostFragment();
        Bundle args = new Bundle();
        args.putString("userKey", userKey);
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events are received for the fragment's whole
        // lifetime, not just while its view exists.
        EventBus.getDefault().register(this);

        activity = getActivity();
        // The content view is inflated here with no parent so it outlives view recreation;
        // onCreateView detaches it from any earlier parent because a view can have only one
        // parent.
        contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.fragment_life_user_post, null);

        // Order matters: the request uses userId and userKey, and the callbacks touch loadingView
        // and ll_no_data, so both must be set up before loadPage.
        readArguments();
        initViews();

        page=1;
        loadPage(page);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // getString returns null for a missing key, so these fields may become null; the
            // TextUtils.isEmpty checks treat null and empty alike.
            userKey = args.getString("userKey");
            userId = args.getString("userId");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (detailFragment != null) {
            // Tab visibility is passed to the child as its hidden state.
            detailFragment.onHiddenChanged(!isVisibleToUser);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView != null && contentView.getParent() != null) {
            ((ViewGroup)contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    protected void initViews() {
        // 固定高度：屏高 - 94dp - 状态栏高度
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.view_life_user_tabs_nodata, null);

        RelativeLayout rlRoot = view.findViewById(R.id.rl_root);
        // For example, a 1920 px screen at density 3 with a 72 px status bar gives 1920 - 282 - 72
        // = 1566 px.
        int rlHeight = AppConstants.screenHeight - CommonUtils.dpToPx(activity, 94.0F) - CommonUtils.getStatusBarHeight(activity);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)rlRoot.getLayoutParams();
        params1.height = rlHeight;

        ll_no_data = view.findViewById(R.id.ll_no_data);
        ll_no_data.setOnClickListener(this);
        tv_no_data = view.findViewById(R.id.tv_nodata);
        loadingView = view.findViewById(R.id.loadingView);
        loadingView.showLoading();
        contentView.addView(view);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        detailFragment = DetailBaseFragment.newInstance("profile");
        // Pull-to-refresh is off; reloads go through onResume and through taps on the no-data
        // panel.
        detailFragment.setPullEnabled(false);
        detailFragment.setListener(new DetailBaseFragment.Listener() {
            @Override
            public void onLoadMore() {
                if (!reachedEnd && !loading){
                    // The page counter is incremented only when no load is running, so no page
                    // number is skipped.
                    loadPage(++page);
                }

                // Runs on every load-more callback, even when no page is requested.
                updateDetailLayout();
            }

            @Override
            protected boolean canShowEmpty() {
                // The child shows no empty view of its own; this fragment's ll_no_data panel
                // covers that case.
                return false;
            }

            @Override
            protected void onItemRemoved(int position) {
                try {
                    // The position indexes feedItems directly, which after a first-page load holds
                    // the margin item at index 0; out-of-range positions are ignored.
                    if (position >= 0 && position < feedItems.size()) {
                        feedItems.remove(position);
                    }

                    if (feedItems.size() == 0) {
                        // 更新无数据提示
                        handler.sendEmptyMessage(stateRefresh);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected boolean canRefresh() {
                // True when either identifier is set.
                return !TextUtils.isEmpty(userId) || !TextUtils.isEmpty(userKey);
            }

            @Override
            public void onRefresh() {
            }
        });

        fragmentTransaction.replace(R.id.frame_layout, detailFragment);
        // Allowing state loss lets the commit go through from onCreate even if the host state has
        // already been saved.
        fragmentTransaction.commitAllowingStateLoss();

        setupGesture();
    }

    private void loadPage(final int page) {
        try {
            // This guard blocks calls while a request is pending. The flag is cleared when the
            // callback arrives.
            if (loading) {
                return;
            }

            hasNext = false;
            loading = true;
            // onSuccess clears loading itself; on error, showError clears it.
            FeedApi.loadUserPosts(activity, userId, userKey, page, new NetCallback<CommunityFeedResultBean>() {
                @Override
                public void onSuccess(CommunityFeedResultBean bean) {
                    super.onSuccess(bean);
                    loading = false;
                    // Any status other than 1000 shows the server's desc. If data is null, hasNext
                    // stays false and the content checks below send the empty state.
                    if (bean.status == 1000) {
                        if (bean.data != null) {
                            hasNext = bean.data.has_next;
                        }

                        // Page 1 and later pages take different routes: page 3 with no posts sends
                        // stateEmpty, which just pushes the unchanged list, while page 1 with no
                        // posts sends stateLoadMore, which shows the empty panel.
                        if (page > 1) {
                            if (bean.data != null && bean.data.content != null && bean.data.content.size() > 0) {
                                handler.obtainMessage(stateSuccess, bean.data.content).sendToTarget();
                            } else {
                                handler.obtainMessage(stateEmpty).sendToTarget();
                            }
                        } else {
                            if (bean.data != null && bean.data.content != null && bean.data.content.size() > 0) {
                                handler.obtainMessage(stateFirst, bean.data.content).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(stateLoadMore);
                            }
                        }
                    } else {
                        // 接口返回code
                        showError(bean.desc, page);
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // 接口服务异常
                    showError(activity.getResources().getString(R.string.getDataFailed2), page);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // 本地异常
            showError(activity.getResources().getString(R.string.getDataFailed2), page);
        }
    }

    /**
     * On page 1 before anything has loaded, the panel shows a generic failure text and ignores
     * desc, and a tap on it retries; otherwise desc is shown as a toast and the list is left as it
     * is.
     */
    private void showError(String desc, int page) {
        loading = false;
        loadingView.hideLoading();
        if (page == 1 && !hasLoaded) {
            tv_no_data.setText(R.string.getDataFailed2);
            ll_no_data.setVisibility(View.VISIBLE);
        } else {
            CommonUtils.showToast(desc);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Messages that arrive after the fragment has been detached are dropped.
        if (isDetached()) {
            return;
        }

        switch (msg.what) {
            case stateFirst:
                hasLoaded = true;
                try {
                    // The cast is unchecked; any exception is logged, which leaves the list as it
                    // was.
                    ArrayList<CommunityFeedContentBean> beans = (ArrayList<CommunityFeedContentBean>) msg.obj;
                    feedItems.clear();
                    // A spacer item always comes first, so a first page of n posts gives n + 1
                    // entries.
                    MarginItemBean topMargin = new MarginItemBean(); // 添加top margin
                    feedItems.add(topMargin);
                    feedItems.addAll(beans);

                    refreshDetailData();
                    loadingView.hideLoading();
                    ll_no_data.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case stateSuccess:
                try {
                    ArrayList<CommunityFeedContentBean> beans = (ArrayList<CommunityFeedContentBean>) msg.obj;
                    // Later pages are appended after the existing entries.
                    feedItems.addAll(beans);

                    refreshDetailData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case stateEmpty:
                refreshDetailData();
                break;
            case stateLoadMore:
                // An empty first page still counts as loaded, so a tap on the panel goes to the
                // posting path instead of a retry; the text depends on whether the profile is the
                // user's own.
                hasLoaded = true;
                feedItems.clear();
                refreshDetailData();
                loadingView.hideLoading();
                if (isMyProfile()) {
                    tv_no_data.setText(R.string.mylife_nodata);
                } else {
                    tv_no_data.setText(R.string.hislife_nodata);
                }
                ll_no_data.setVisibility(View.VISIBLE);
                break;
            case stateRefresh:
                // Re-checks emptiness after a removal, switches the panel on or off, and pushes
                // the list again.
                if (feedItems == null || feedItems.size() <= 0) {
                    ll_no_data.setVisibility(View.VISIBLE);
                    if (isMyProfile()) {
                        tv_no_data.setText(R.string.mylife_nodata);
                    } else {
                        tv_no_data.setText(R.string.hislife_nodata);
                    }
                } else {
                    ll_no_data.setVisibility(View.GONE);
                }

                refreshDetailData();
                break;
            default:
                break;
        }
    }

    private void refreshDetailData() {
        if (detailFragment != null) {
            // The child gets the same list instance each time, together with the current hasNext.
            detailFragment.showItems(feedItems, hasNext);
        }
    }

    private boolean isMyProfile() {
        // With a userId, the profile is the user's own only if that id matches the stored user id
        // and a user is logged in. Without a userId, it is the user's own only when userKey is
        // also empty, so a userKey alone gives false.
        if (!TextUtils.isEmpty(userId)) {
            return TextUtils.equals(UserPrefs.getInstance(getContext()).getUserId(), userId) && LoginHelper.isLoggedIn(getContext());
        }

        if (TextUtils.isEmpty(userKey)) {
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Before the first result, a tap hides the panel and retries page 1. Afterwards, on the
        // user's own profile, a tap opens login when no token is stored and the post composer
        // otherwise; on another user's profile it does nothing.
        if (v == ll_no_data) {
            if (!hasLoaded) {
                ll_no_data.setVisibility(View.GONE);
                loadingView.showLoading();
                page=1;
                loadPage(page);
            } else {
                if (isMyProfile()) {
                    // 没发过贴子
                    if (TextUtils.isEmpty(SettingsCache.getInstance(activity).getToken())) {
                        RegistAndLoginActivity.openLoginActivity(getActivity(),activity.getResources().getString(R.string.please_login));
                    }else{
                        PostNavigator.startPost(activity);
                    }
                }
            }
        }
    }

    protected void updateDetailLayout() {
        try {
            if(detailFragment != null){
                // The visible band runs from below the status bar plus an 86 dp header down to the
                // screen height; for example, 72 + 258 = 330 px to 1920 px at density 3.
                int statusbarHeight = CommonUtils.getStatusBarHeight(activity);
                int headerHeight = CommonUtils.dpToPx(activity, 86.0F);
                int screenHeight = AppConstants.screenHeight;
                ExposureUtil.reportExposure(detailFragment.getRecyclerView(), statusbarHeight + headerHeight, screenHeight);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any non-null event only marks the data stale; the reload waits for onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncEvent event) {
        if (event != null) {
            needRefresh = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextUpdateEvent event) {
        if (event != null) {
            needRefresh = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a load is running, needRefresh stays true, so the next onResume tries again.
        if (needRefresh && !loading) {
            needRefresh = false;

            loadingView.showLoading();
            page=1;
            loadPage(page);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupGesture() {
        // A confirmed single tap becomes performClick and so reaches onClick.
        GestureDetector tapDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                ll_no_data.performClick();
                return true;
            }
        });

        // The listener always returns true, so the panel consumes every touch; any touch the
        // detector does not handle is passed to the list beneath, which keeps the list scrollable
        // while the full-height panel covers it.
        ll_no_data.setOnTouchListener((v, event) -> {
            // 单击事件
            if (!tapDetector.onTouchEvent(event)) {
                // 卡片区域触摸事件分发
                dispatchTouchToList(event);
            }

            return true;
        });
    }

    // 将触摸事件转发给列表
    private void dispatchTouchToList(MotionEvent event) {
        // The child's view may not exist yet; in that case the touch is dropped.
        if(detailFragment == null || detailFragment.getView() == null) return;

        RecyclerView recyclerView = detailFragment.getView().findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            recyclerView.dispatchTouchEvent(event);
        }
    }
}
