/*
 * Hosts the "following" tab, which swaps between two sub-pages inside one pull-to-refresh layout.
 * State 1 is a recommendation list (`FocusRecommendView`); state 2 is the feed of followed content
 * (`LifeFocusView`). `switchPage` creates each sub-page the first time it is needed, adds it to
 * `contentLayout`, hides the other one, points `ptrLayout` at the visible list and tells
 * `pageListener`. The constructor registers with `EventBus`, and sync, follow-change and thread
 * events then move the page between the two states. `onDestroy` must be called to unregister
 * again.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.eventbus.event.FocusRedPointEvent;
import cn.ralvitor.ecalendar.eventbus.event.LifeThreadEvent;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.life.focus.FocusChangeEvent;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LifeFocusPage {
    public static String focusKey = "life_focus";
    private PageSwitchListener pageListener;
    private FragmentActivity activity;
    private FishPoolMainFragment.ScrollCallback callback;
    private View rootView;
    private FrameLayout contentLayout;

    private LifeFocusView focusListPage;
    private FocusRecommendView loginPage;
    private PullToRefreshRelativeLayout ptrLayout;
    private Context appContext;
    /**
     * 0 until the first switch, then 1 for recommendations or 2 for the followed feed;
     * `switchPage` returns early when asked for the state it is already in.
     */
    private int pageState = 0;
    /**
     * Gates the calls to `onPageShow` and the page-view report in `switchPage`, so these only run
     * once the host has called a lifecycle method.
     */
    private boolean resumed = false;//发送数据统计使用

    public LifeFocusPage(FragmentActivity activity, FishPoolMainFragment.ScrollCallback callback) {
        appContext = activity.getApplicationContext();
        this.activity = activity;
        this.callback = callback;
        // Registration happens before `initView`, and every subscriber method below depends on it
        // until `onDestroy` unregisters.
        EventBus.getDefault().register(this);
        initView();
    }


    public boolean isLoginPage() {
        return pageState == 1;
    }

    public View getRootView() {
        return rootView;
    }


    private void initView() {
        // Inflated without a parent; the caller attaches the view returned by `getRootView`.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_life_focus, null);
        ptrLayout = rootView.findViewById(R.id.pull_to_refresh_layout);
        ptrLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LifeFocusPage.this.onRefresh();
            }

            @Override
            public void onPullCancelled() {
            }
        });
        contentLayout = rootView.findViewById(R.id.ll_root);

        // With no user id, the recommendation page is shown; otherwise the followed feed is
        // created and loaded from the cache with `true`.
        if (TextUtils.isEmpty(SettingsCache.getInstance(appContext).getUid())) {
            switchPage(1);
        } else {
            //显示我关注的
            switchPage(2);
            focusListPage.reloadFromCache(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent event) {//这里其实显示关注页面
        // Sync states 0 and 3 show the followed feed and reload it; state 1 shows recommendations,
        // and any other state is ignored.
        if (event.state == 0 || event.state == 3) {
            //显示我关注的
            switchPage(2);
            focusListPage.reloadFromCache(false);
        } else if (event.state == 1) {
            switchPage(1);
            // The red dot is cleared both in preferences and through a `FocusRedPointEvent`, so
            // other views that show it hide it too.
            AppPreferences.getInstance(appContext).setLifeFocusRedPointShowStatus(false);
            EventBus.getDefault().post(new FocusRedPointEvent(false));
        }
    }


    public void onResume() {
        resumed = true;

        // Sends a different page-view report for each sub-page, and only the followed feed is told
        // that it is visible.
        if (pageState == 1) { // 关注-推荐
            EventReporter.report("page_view", (long) -3, 7, 0, "", "");
        }
        if (pageState == 2) { // 关注-关注
            if (focusListPage != null) focusListPage.onPageShow();
            EventReporter.report("page_view", (long) -2, 7, 0, "", "");
        }
    }

    /**
     * 关注状态变化时切换到关注列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FocusChangeEvent focusChangeEvent) {
        // Acts only while recommendations are showing and only for statuses 1 and 3, moving the
        // user to the feed of what they now follow.
        if(pageState == 1
                && (focusChangeEvent.status == 1 || focusChangeEvent.status == 3)){
            switchPage(2);
            focusListPage.reloadFromCache(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LifeThreadEvent lifeThreadEvent) {
        // Thread events are forwarded only while the followed feed is the active page.
        if (pageState == 2 && focusListPage != null) {
            focusListPage.onEvent(lifeThreadEvent);
        }
    }

    public void onPause() {
        resumed = true;

        if (pageState == 2 && focusListPage != null) {
            focusListPage.onPageHide();
        }
    }

    public void onDestroy() {
        resumed = true;

        // The feed is told it is being destroyed only when it is the active page, and the page is
        // unregistered from `EventBus` in every case.
        if (pageState == 2 && focusListPage != null) {
            focusListPage.onPageDestroy();
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * Refreshes whichever sub-page is visible; in state 0 nothing happens.
     */
    public void onRefresh() {
        if (pageState == 1) {
            //刷新推荐关注的
            loginPage.reload();
        } else if (pageState == 2) {
            //刷新我的动态
            focusListPage.reloadFromCache(false);
        }
    }

    /**
     * 控制返回到顶部的时候，显示刷新
     */
    public void backToTop() {
        scrollToTop();
        ptrLayout.startRefreshing();
    }


    public void refreshLoginPage() {
        if (loginPage != null) {
            loginPage.updateButtonBackground();
        }
    }

    /**
     * Returns null in state 0, or when the matching sub-page has not been created.
     */
    public ListView getCurrentListView() {//返回当前页面的listChild
        if (pageState == 1) {
            if (loginPage != null) {
                return loginPage.getListView();
            }
        } else if (pageState == 2) {
            if (focusListPage != null) {
                return focusListPage.listView;
            }
        }

        return null;
    }


    /**
     * 1 selects recommendations and 2 selects the followed feed; any other value does nothing.
     */
    private void switchPage(int i) {
        if (i == 1) {//显示推荐关注
            if (pageState == 1) {
                return;
            }
            pageState = 1;
            //pageType 1推荐关注列表界面 2关注列表界面
            if (loginPage == null) {
                loginPage = new FocusRecommendView(activity, ptrLayout);
                // A successful follow from the recommendation list switches straight to the
                // followed feed and reloads it.
                loginPage.setOnFollowListener(new FocusRecommendView.OnFollowListener() {
                    @Override
                    public void onSuccess() {
                        switchPage(2);
                        //显示我关注的界面
                        focusListPage.reloadFromCache(false);
                    }
                });
                contentLayout.addView(loginPage.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // `ptrLayout` is pointed at the list that is now visible, so the pull gesture follows
            // that list.
            ptrLayout.setListView(loginPage.getListView());
            loginPage.getRootView().setVisibility(View.VISIBLE);
            if (pageListener != null) {
                pageListener.onPageSwitched(i);
            }
            if (focusListPage != null) {
                focusListPage.getContentView().setVisibility(View.GONE);
            }
        } else if (i == 2) {//显示我关注的
            if (pageState == 2) {
                return;
            }
            pageState = 2;
            if (loginPage != null) {
                loginPage.getRootView().setVisibility(View.GONE);
            }
            if (focusListPage == null) {
                focusListPage = new LifeFocusView(activity, ptrLayout);
                // If loading the feed fails, the page falls back to recommendations; this switch
                // works because `pageState` is still 2 at that point.
                focusListPage.setListener(new LifeFocusView.FocusLoadCallback() {
                    @Override
                    public void onLoadFailed() {
                        switchPage(1);
                        if (resumed) {
                            EventReporter.report("page_view", (long) -22, 7, 0, "", "");
                        }
                    }
                });
                focusListPage.setScrollListener(callback);
                contentLayout.addView(focusListPage.getContentView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            ptrLayout.setListView(focusListPage.listView);
            focusListPage.getContentView().setVisibility(View.VISIBLE);
            if (pageListener != null) {
                pageListener.onPageSwitched(i);
            }
            // When the host has not yet called a lifecycle method, `onPageShow` is left for
            // `onResume` to call.
            if (resumed) {
                focusListPage.onPageShow();
            }
        }
    }


    public void scrollToTop() {
        if (getCurrentListView() != null) {
            // Uses `setSelectionFromTop(0, 0)` on Lollipop and later, and `setSelection(0)` on
            // older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getCurrentListView().setSelectionFromTop(0, 0);
            } else {
                getCurrentListView().setSelection(0);
            }
        }
    }

    public void setPageListener(PageSwitchListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * des:切换的监听
     */
    public interface PageSwitchListener {
        /**
         * @param state 当前页面的状态
         */
        void onPageSwitched(int state);
    }

}
