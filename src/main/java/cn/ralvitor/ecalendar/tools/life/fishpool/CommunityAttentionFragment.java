/*
 * Shows the logged-in user's followed-users feed: pages of items come from FeedApi and are stored
 * in feedItems. A separate follow-list request builds header beans, and updateView merges those
 * headers with feedItems into listItems for the child DetailBaseFragment to display. Paging state
 * is kept in page, lastTimestamp, hasNext and requesting. Each first page is saved in
 * HistoryCacheManager and can be replayed through the handler before the network answers.
 * Visibility callbacks funnel into onPageShown and onPageHidden for view-time reports and media
 * playback. onViewCreated must create the child fragment and loadingView before any load runs.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EmptyItemBean;
import cn.ralvitor.ecalendar.bean.FocusOrFansItemBean;
import cn.ralvitor.ecalendar.bean.TextItemBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedDataBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.bean.net.LifeFocusOrFansBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItemType;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.FeedApi;
import cn.ralvitor.ecalendar.tools.life.net.FocusOrFansRequest;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CommunityAttentionFragment extends Fragment
        implements HandlerUtils.MessageCallback, ActionCallback {
    /**
     * Key under which the JSON of the last non-empty first page is saved and later read back by
     * loadFeed. It is static and not final, so every instance shares it.
     */
    public static String feedCacheKey = "community_attention_feed";
    /**
     * Copied from each successful response and written into the header beans by updateView, as
     * fansBean.subtitle and focusBean.remark.
     */
    public String nearbyScheme;
    private Context context;
  private DetailBaseFragment detailFragment;
    /**
     * Set once any page returns items and reset only in onViewCreated; while it is true,
     * updateView never shows the network-error panel.
     */
    private boolean hasContent;
    /**
     * hasNext and lastTimestamp come from the last response, and onLoadMore uses them as the
     * paging cursor.
     */
    private boolean hasNext;
    private boolean hidden;
    private long lastTimestamp;
    /**
     * Set by the first loadFeed, after which refreshFeed stops loading by itself on visibility
     * changes.
     */
    private boolean loaded;
    private LoadingView loadingView;
    /**
     * Lets prepareEmptyBean create the notice bean at most once until the next reset with
     * showLoading.
     */
    private boolean messageShown;
    /**
     * True from the start of a feed request until its success or error callback, so onLoadMore
     * won't start a second page in parallel.
     */
    private boolean requesting;
    /**
     * Zero means the page was never shown, and reportExitTime then reports nothing.
     */
    private long visibleStartTime;
  private JSONObject extraParams;
    /**
     * The three header beans (emptyBean, focusBean, fansBean) are cleared whenever loadFeed runs
     * with showLoading, so headers from a previous user or state vanish until rebuilt.
     */
    private EmptyItemBean emptyBean;
    private FocusOrFansItemBean focusBean;
    private FocusOrFansRequest feedRequest;
    /**
     * Rebuilt from scratch on every updateView: headers first, then feedItems.
     */
    private List<FishPoolItemType> listItems;
    /**
     * 1-based page number sent to FeedApi; it advances only after a page that returned items.
     */
    private int page;
    private String feedMessage;
    /**
     * Delivers messages back to onMessage through the MessageCallback interface.
     */
    private HandlerUtils.WeakHandler handler;
    /**
     * Feed entries only, gathered across pages; headers are never stored here.
     */
    private List<FishPoolItemType> feedItems;
    private TextItemBean fansBean;
    /**
     * Message codes: loadMessageWhat carries cached items, and refreshMessageWhat triggers an
     * exposure pass.
     */
    private final int loadMessageWhat = 1;
    private final int refreshMessageWhat = 3;

    public CommunityAttentionFragment() {
        this.feedItems = new ArrayList<>();
        this.page = 1;
        this.hasNext = false;
        this.requesting = false;
        this.extraParams = new JSONObject();
        this.visibleStartTime = 0L;
        this.loaded = false;
        this.hasContent = false;
        this.feedMessage = "";
        this.messageShown = false;
        this.nearbyScheme = "";
        this.listItems = new ArrayList<>();
        this.hidden = false;
        // The handler exists from construction, so postDelayed calls are possible as soon as the
        // view is created.
        this.handler = new HandlerUtils.WeakHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against
        // the container.
        return inflater.inflate(R.layout.view_community_attention, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        try {
            // Added to every page_view report that onPageShown sends.
            extraParams.put("d_f", 28);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered per view and unregistered in onDestroyView; EventBus throws if the same
        // subscriber registers twice without that pairing.
        EventBus.getDefault().register(this);
        // Must run before refreshFeed, because it assigns loadingView and detailFragment, which
        // loadFeed and updateView use.
        setupDetailFragment(view);
        // The fragment instance can outlive its view, so paging and load flags restart whenever
        // the view is recreated.
        lastTimestamp = 0L;
        page = 1;
        hasNext = false;
        requesting = false;
        loaded = false;
        hasContent = false;
        // Loads now only if the fragment is already shown and user-visible; otherwise the first
        // load waits for setUserVisibleHint.
        refreshFeed(false, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes that arrive before the view is shown are ignored here; the first load is
        // then left to onViewCreated.
        if (isVisible()) {
            if (isVisibleToUser) {
                refreshFeed(false, false);
                onPageShown();
            } else {
                onPageHidden();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Reacts only while resumed and user-visible, so hiding a fragment that is in a background
        // tab sends no exit report.
        if ((isResumed() && getUserVisibleHint())) {
            if (hidden) {
                onPageHidden();
            } else {
                onPageShown();
            }
        }
      // The child keeps its own hidden state in step with this fragment.
      if (detailFragment != null) {
        detailFragment.onHiddenChanged(hidden);
      }
    }

    @Override
  public void onResume() {
        super.onResume();
        // Uses the same condition as onPause, so shown and hidden reports come in pairs only for
        // the tab on screen.
        if (getUserVisibleHint() && !hidden) {
            onPageShown();
        }
    }

    @Override
  public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !hidden) {
            onPageHidden();
        }
    }

    /**
     * The feed loads on its own only once, on the first time the page is visible (loaded false),
     * unless force is set. When the detail fragment exists, it is also scrolled to the top.
     * The 100 ms delay gives the child fragment time to lay out when no header style change is
     * requested.
     */
    private void refreshFeed(boolean force, boolean needSetHeaderStyle) {
        if ((!loaded && isVisible() && getUserVisibleHint()) || force) {
        if (detailFragment != null) {
          handler.postDelayed(() -> detailFragment.scrollToTop(), needSetHeaderStyle ? 0L : 100L);
        }
            // A refresh reloads both the feed and the follow-list header.
            reload(true, false);
            loadFocus(1);
        }
    }

    /**
     * Resets the cursor to the first page. Because page returns to 1, a later load without
     * showLoading can show the spinner again.
     */
    public void reload(boolean showLoading, boolean needCache) {
        lastTimestamp = 0L;
        page = 1;
        loadFeed(lastTimestamp, showLoading, needCache);
    }

    /**
     * Does nothing when logged out. The request object and its listener are created once and
     * reused, and every caller here passes 1.
     */
    private void loadFocus(int showContent) {
        if (!LoginHelper.isLoggedIn(context)) {
            return;
        }

        if (feedRequest == null) {
            feedRequest = new FocusOrFansRequest();
            feedRequest.setListener(new RequestCollector.FullListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object bean) {
                    // A response whose list is present but empty sets fansBean and returns, so
                    // focusBean is not touched. If data or array is null, neither branch runs, and
                    // the headers stay as the last loadFeed left them.
                    if (bean instanceof LifeFocusOrFansBean && ((LifeFocusOrFansBean) bean).data != null
                            && ((LifeFocusOrFansBean) bean).data.array != null
                            && ((LifeFocusOrFansBean) bean).data.array.isEmpty()) {
                        final Bundle args = getArguments();
                        final String model = args != null ? args.getString("model", "") : "";
                        fansBean = new TextItemBean(model);
                        refreshView();
                        return;
                    }
                    if (bean instanceof LifeFocusOrFansBean) {
                        final LifeFocusOrFansBean searchBean = (LifeFocusOrFansBean) bean;
                        // A follow list with at least one entry becomes the focus header. An empty
                        // list instead creates the text header. Both copy the "model" argument, which
                        // defaults to "" when there are no arguments.
                        if (searchBean.data != null && searchBean.data.array != null && searchBean.data.array.size() > 0) {
                            focusBean = new FocusOrFansItemBean(searchBean);
                            final Bundle args = getArguments();
                            final String model = args != null ? args.getString("model", "") : "";
                            focusBean.extra = model;
                            refreshView();
                        }
                    }
                }

                @Override
                public void onError(Object bean) {

                }

                @Override
                public void onTimeout(Object bean) {

                }

                @Override
                public void onCancel(Object bean) {

                }

                @Override
                public void onFinish(Object bean) {

                }
            });
        }

        // The user key from UserPrefs selects whose follow list is fetched.
        feedRequest.loadFollowList(context, showContent, UserPrefs.getInstance(context).getUserKey());
    }

    @TargetApi(11)
    private void setupDetailFragment(@NonNull View view) {
    // loadingView is assigned only here, so loadFeed cannot run before this method.
    loadingView = view.findViewById(R.id.loadingView1);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    // The child and its listener are made once. When the view is recreated, the same instance is
    // put back by replace.
    if (detailFragment == null) {
      detailFragment = DetailBaseFragment.newInstance("follow");
      Bundle args = detailFragment.getArguments();
      // Copies this fragment's arguments, such as "model", into the child's when both bundles
      // exist.
      if (args != null && getArguments() != null) {
        args.putAll(getArguments());
            }
      detailFragment.setListener(new DetailBaseFragment.Listener() {
        @Override
        public void onRefresh() {
          // Pull-to-refresh passes showLoading true, so the headers are cleared and the cache
          // branch in loadFeed is skipped even though needCache is true.
          reload(true, true);
          loadFocus(1);
        }

                @Override
        public void onLoadMore() {
          // Loads the next page only when no request is running and the server reported has_next,
          // using lastTimestamp as the cursor.
          if (!requesting && hasNext) {
            loadFeed(lastTimestamp, false, false);
          }
        }

        @Override
        protected void onItemRemoved(int position) {
          try {
            // Out-of-range positions are ignored, so a removal that doesn't match feedItems leaves
            // the list unchanged.
            if (position >= 0 && position < feedItems.size()) {
              feedItems.remove(position);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
        }

    transaction.replace(R.id.layout_fragment, detailFragment);
        // commitAllowingStateLoss lets the commit run even after the state has been saved, at the
        // cost of losing the transaction if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Null until setupDetailFragment has run.
     */
    public RecyclerView getRecyclerView() {
        if (detailFragment != null) {
      return detailFragment.getRecyclerView();
        }
        return null;
    }

    @Override
    public void onComplete() {
        // ActionCallback completion triggers the same full reload as pull-to-refresh.
        reload(true, true);
        loadFocus(1);
    }

    @Override
    public void onError() {
        scrollToTop();
    }

    public void scrollToTop() {
        if (getRecyclerView() == null) {
            return;
        }
        getRecyclerView().scrollToPosition(0);
    }

    /**
     * A timestamp of 0 means the first page, which replaces feedItems and refreshes the cache; any
     * other value appends.
     */
    private void loadFeed(final long timestamp, final boolean showLoading, final boolean needCache) {

        if (showLoading) {
            this.emptyBean = null;
            this.fansBean = null;
            this.focusBean = null;
        }

    // When logged out, no request is sent: the list is emptied and updateView shows the
    // not-logged-in panel.
    if (!LoginHelper.isLoggedIn(getContext())) {
      loadingView.hideLoading();
      if (feedItems == null) {
        feedItems = new ArrayList<>();
      }
      feedItems.clear();
            refreshView();
            return;
        }

        /* First page without reset: show the cached feed while the request runs */
        if (!showLoading && timestamp == 0 && needCache) {
            try {
                HistoryCacheManager manager =
                        HistoryCacheManager.getInstance(context.getApplicationContext());
                String cached = "";
                // Reads the third column of the first row as the cached JSON text; a missing row
                // leaves cached empty, and the branch is skipped.
                Cursor cursor = manager.queryHistory(feedCacheKey);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cached = cursor.getString(2);
                    }
                    cursor.close();
                }
                if (!TextUtils.isEmpty(cached)) {
                    CommunityFeedDataBean cachedBean =
                            JsonUtils.getGson()
                                    .fromJson(cached, CommunityFeedDataBean.class);
                    if (cachedBean != null && cachedBean.content != null
                            && !cachedBean.content.isEmpty()) {
                        // Cached items go through the handler to onMessage instead of being shown
                        // directly.
                        Message message = handler.obtainMessage();
                        message.what = loadMessageWhat;
                        message.obj = cachedBean.content;
                        handler.sendMessage(message);
                    }
                }
        } catch (Exception e) {
                e.printStackTrace();
            }
        }

        requesting = true;
        loaded = true;
        // Traced: reload(true, …) gives loading false, so the spinner is hidden; loadFeed(0,
        // false, true) gives loading true, and with page 1 the spinner shows. Paging with
        // lastTimestamp above 0 always hides it.
        final boolean loading = !showLoading && timestamp == 0L;
        if (loading && page == 1) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }

        // A reset clears the server message and allows prepareEmptyBean to create the notice
        // again.
        if (showLoading) {
            feedMessage = "";
            messageShown = false;
        }

        FeedApi.loadAttentionFeeds(context, page, timestamp,
                new NetRequestHelper.NetCallback<CommunityFeedResultBean>() {
                    @Override
                    public void onSuccess(final CommunityFeedResultBean result) {
                        super.onSuccess(result);
                        loadingView.hideLoading();
                        requesting = false;
                        // Only status 1000 reaches the data path; any other status shows
                        // result.desc, or a generic server-error toast when desc is empty.
                        if (result.status == 1000) {
                            if (result.data == null) {
                                // A null data field refreshes the view only for a loading-style
                                // first page.
                                if (loading) {
                                    refreshView();
                                }
                                return;
                            }
                            nearbyScheme = result.data.nearby_scheme;
                            hasNext = result.data.has_next;
                            lastTimestamp = result.data.timestamp;
                            feedMessage = result.data.message;
                            // On the first page, an empty result leaves feedItems empty and keeps
                            // the old cache; a result with items overwrites the cache.
                            if (timestamp == 0) {
                                feedItems.clear();
                                if (result.data.content == null
                                        || result.data.content.isEmpty()) {
                                    refreshView();
                                    return;
                                }
                                HistoryCacheManager.getInstance(
                                                context.getApplicationContext())
                                        .saveHistory(feedCacheKey,
                                                JsonUtils.getGson().toJson(result.data),
                                                System.currentTimeMillis());
                            }
                            // An empty later page only refreshes; page is not advanced, and
                            // hasNext from that response governs further loads.
                            if (result.data.content == null || result.data.content.isEmpty()) {
                                refreshView();
                                return;
                            }
                            hasContent = true;
                            // The notice bean is prepared before refreshView, so it appears in the
                            // same pass as the new items.
                            prepareEmptyBean();
                            feedItems.addAll(result.data.content);
                            refreshView();
                            // Example: the first load asks for page 1, gets items, and page
                            // becomes 2, so the next onLoadMore asks for page 2 with the returned
                            // timestamp.
                            page++;
                        } else {
                            if (TextUtils.isEmpty(result.desc)) {
                                CommonUtils.showResToast(R.string.server_error);
                            } else {
                                CommonUtils.showToast(result.desc);
                            }
                            refreshView();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        loadingView.hideLoading();
                        requesting = false;
                        // Only an error whose message is "No NetWork" reaches updateView(true),
                        // which shows the network-error panel if nothing has ever loaded. Other
                        // errors only clear the loading and requesting state.
                        if (error != null && "No NetWork".equals(error.getMessage())) {
                            CommonUtils.showResToast(R.string.network_not_available);
                            updateView(true);
                        }
                    }
                });
    }

    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            case loadMessageWhat:
                try {
                    // Any exception from the cast or the list update is caught and printed, so a
                    // bad message leaves the list unchanged.
                    List<FishPoolItemType> items = (List<FishPoolItemType>) message.obj;
                    feedItems.clear();
                    feedItems.addAll(items);
                    refreshView();
                    loadingView.hideLoading();
                    // A pending exposure pass is replaced, so exactly one runs 100 ms after the
                    // cached list is shown.
                    if (handler.hasMessages(refreshMessageWhat)) {
                        handler.removeMessages(refreshMessageWhat);
                    }
                    handler.sendEmptyMessageDelayed(refreshMessageWhat, 100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case refreshMessageWhat:
                adjustListPadding();
                break;
            default:
                break;
        }
    }

    /**
     * Each header is inserted at index 0, pushing earlier ones down. Example: with focusBean and
     * fansBean set, the list becomes [focusBean, fansBean, feed…]. emptyBean appears only when
     * fansBean is null.
     */
    private void updateView(boolean showEmpty) {
        listItems.clear();
    if (fansBean == null && emptyBean != null) {
      listItems.add(0, emptyBean);
        }
        if (fansBean != null) {
            fansBean.subtitle = nearbyScheme;
            listItems.add(0, fansBean);
        }
        if (focusBean != null) {
            focusBean.remark = nearbyScheme;
            listItems.add(0, focusBean);
        }

        // showItems receives the same listItems object on every call; without the child, no items
        // are shown.
        if (detailFragment != null) {
      detailFragment.setPullEnabled(true);
            listItems.addAll(feedItems);
      detailFragment.showItems(listItems, hasNext);
        }

        // This check runs after showItems, so a logged-out user gets the not-logged-in panel above
        // an emptied list.
        if (!LoginHelper.isLoggedIn(context)) {
            showNotLogin();
            return;
        }

    // showEmpty is true only on the no-network error path.
    if (showEmpty && !hasContent) {
            showNetError();
        } else {
            hideNoData();
        }
    }

  private void refreshView() {
        updateView(false);
    }

    /**
     * Disables pull-to-refresh and fills the shared ll_no_data panel with network-error text.
     * Retry hides the panel and forces a refresh whose scroll-to-top runs without delay.
     */
    private void showNetError() {
        if (detailFragment != null) {
      detailFragment.setPullEnabled(false);
        }
        View view = getView();
        if (view == null) {
            return;
        }
        final View emptyLayout = view.findViewById(R.id.ll_no_data);
        emptyLayout.setVisibility(View.VISIBLE);
        ImageView hintImage = view.findViewById(R.id.iv_hint);
        hintImage.setImageResource(R.drawable.default_img_wifi);
        TextView hintContent = view.findViewById(R.id.tv_hint_content);
        hintContent.setText(R.string.net_error_hint);
        TextView hintSub = view.findViewById(R.id.tv_hint_sub);
        hintSub.setText(R.string.net_error_sub_hint);
        TextView action = view.findViewById(R.id.tv_action);
        action.setText(R.string.click_re_try);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyLayout.setVisibility(View.GONE);
                refreshFeed(true, true);
            }
        });
    }

    private void hideNoData() {
        View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.ll_no_data).setVisibility(View.GONE);
    }

    /**
     * Reuses the ll_no_data panel with login text; its action opens the login screen.
     */
    private void showNotLogin() {
        View view = getView();
        if (view == null) {
            return;
        }
        View llNoData = view.findViewById(R.id.ll_no_data);
        llNoData.setVisibility(View.VISIBLE);
        llNoData.setVisibility(View.VISIBLE);
        ImageView hintImage = view.findViewById(R.id.iv_hint);
        hintImage.setImageResource(R.drawable.default_img_content);
        TextView hintContent = view.findViewById(R.id.tv_hint_content);
        hintContent.setText(R.string.not_login_hint);
        TextView action = view.findViewById(R.id.tv_action);
        action.setText(R.string.button_login);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegistAndLoginActivity.openLoginActivity(getActivity(),
                        getResources().getString(R.string.please_login));
            }
        });
    }

    /**
     * Creates the notice bean only when the server sent a non-empty message that has not been
     * shown since the last reset.
     */
    private void prepareEmptyBean() {
        if (TextUtils.isEmpty(feedMessage) || messageShown) {
            return;
        }
    messageShown = true;
        emptyBean = new EmptyItemBean();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(SyncEvent event) {
    if (feedItems == null) {
      feedItems = new ArrayList<>();
    }
        feedItems.clear();
        reload(true, false);
        loadFocus(1);
    }

    private void onPageShown() {
    visibleStartTime = System.currentTimeMillis();
    // Starts the view timer and reports page_view with the extraParams JSON.
    EventReporter.report("page_view", -2L, 7, 0, "", extraParams.toString());
    // The literal 3 here equals refreshMessageWhat; an exposure pass runs 500 ms after the page
    // appears.
    if (handler.hasMessages(3)) {
      handler.removeMessages(refreshMessageWhat);
    }
    handler.sendEmptyMessageDelayed(refreshMessageWhat, 500L);
    if (detailFragment != null) {
      // Playback is updated with false when the page is shown and with true when it is hidden.
      detailFragment.updateMediaPlayback(false);
        }
    }

    private void onPageHidden() {
        if (detailFragment != null) {
      detailFragment.updateMediaPlayback(true);
        }
        reportExitTime();
    }

    /**
     * Example: shown at 10000 ms and hidden at 25000 ms gives use_time_ms of 15000. Zero or
     * negative durations are not reported.
     */
    private void reportExitTime() {
        try {
      if (visibleStartTime > 0L) {
        JSONObject exitParams = new JSONObject();
        long usedTime = System.currentTimeMillis() - visibleStartTime;
        if (usedTime > 0L) {
          exitParams.put("use_time_ms", usedTime);
          EventReporter.report("exit", -2L, 7, 0, "", exitParams.toString());
        }
      }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops pending messages so no callback touches the destroyed view, and clears feedItems; the
     * next onViewCreated reloads from the first page.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        feedItems.clear();
    }

    /**
     * Reports item exposure for the detail list, with no change to padding. Any exception, such as
     * a null RecyclerView, is caught and printed.
     */
    public void adjustListPadding() {
        try {
      if (detailFragment != null) {
        // The visible band for exposure starts below the status bar plus 86 dp of header, and its
        // lower bound comes from AppConstants.screenHeight.
        int top =
                            CommonUtils
                                    .getStatusBarHeight(context)
                                    + CommonUtils.dpToPx(context, 86.0f);
        int bottom = AppConstants.screenHeight;
        ExposureUtil.reportExposure(detailFragment.getRecyclerView(), top,
                                bottom);
      }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the child to scroll to the top and refresh whenever it exists.
     */
    public void resetDetailState(boolean reset) {
    if (detailFragment != null) {
      detailFragment.scrollToTopAndRefresh();
        }
    }
}
