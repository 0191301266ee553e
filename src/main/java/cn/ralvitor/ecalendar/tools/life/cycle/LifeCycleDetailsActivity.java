/*
 * Shows one post circle: its header card, a paged list of posts, and a title bar that fades in as
 * the cover scrolls away. onCreate reads the intent extras and builds the request listener before
 * the views, because initViews ends by calling loadPosts, which uses that request. Every load
 * result goes to that one listener. A page-1 result replaces detailBean, and a later page is
 * appended to it; both rebind the same list. EventBus events and onResume mark or trigger reloads,
 * and a weak handler delays exposure reports and spinner shutdown, and runs rebinds.
 */
package cn.ralvitor.ecalendar.tools.life.cycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.LifeCycleDetailBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AuthorityBanner;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.eventbus.event.TextUpdateEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.MyListView;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.ralvitor.ecalendar.tools.life.fishpool.CityHelper;
import cn.ralvitor.ecalendar.tools.life.fishpool.PostNavigator;
import cn.ralvitor.ecalendar.tools.life.focus.FocusChangeEvent;
import cn.ralvitor.ecalendar.tools.life.net.LifeCircleRequest;
import cn.ralvitor.ecalendar.tools.life.topic.TopicListAdapter;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.ralvitor.ecalendar.tools.weather.ChooseCityActivity;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.ralvitor.ecalendar.view.CycleView;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the title-bar buttons and as the callback of its own
 * WeakHandler, which delivers message 1 to onMessage.
 */
public class LifeCycleDetailsActivity extends EFragmentActivity implements View.OnClickListener,
        HandlerUtils.MessageCallback {
    private Activity activity;
    /**
     * Page number of the first page. The listener treats any response with nowPage above 1 as an
     * append, so loads with this value take the replace path.
     */
    private final int initialPage = 1;
    private int statusBarHeight;
    /**
     * Set by the EventBus handlers. onResume consumes it and reloads page 1 once, however many
     * events arrived meanwhile.
     */
    private boolean needRefresh = false;
    /**
     * Stays false until the first page-1 success. Until then onScroll only paints the solid theme
     * color and skips the fade calculation.
     */
    private boolean dataLoaded = false;
    private final int REQUEST_CHOOSE_CITY = 1000;
    /**
     * Lets onResume skip its delayed exposure report the first time, since the first successful
     * load schedules one itself.
     */
    private boolean firstResume = true;
    /**
     * Sent with every load. It comes from the intent, the location cache or the city chooser, and
     * is replaced only when onActivityResult gets a different key.
     */
    private String cityKey = "";
    private String cityName = "";

    //控件
    private LoadingView loadingView;
    private ImageView backButton;
    private LinearLayout titleLayout;
    private TextView titleText;
    private LinearLayout notificationLayout;
    private ImageView shareButton;
    private RelativeLayout titleBar;
    private ImageView refreshButton;
    private MyListView listView;
    private CircleHeadView headView;
    private FrameLayout addPostLayout;
    private LoadingViewBottom bottomLoading;
    private ImageView backTopButton;
    private View emptyView;
    private ETIconButtonTextView localButton;

    //数据
    private LifeCycleDetailBean detailBean = new LifeCycleDetailBean();
    /**
     * Created on the first bindPosts and reused afterwards through setItems, so the list keeps a
     * single adapter.
     */
    private TopicListAdapter adapter;
    private SharePopWindow sharePopWindow;
    private String circleId = "";
    private String circleName = "";
    /**
     * A value of 1 marks a city circle, which adds the city name to the title and makes the title
     * open the city chooser. It starts from the intent and is overwritten by each page-1 response.
     */
    private int cityCircleFlag = 0;
    /**
     * A value of 1 means the city key and name came in the intent, so initCityKey saves them
     * instead of looking them up.
     */
    private int entrance = 0;

    //网络
    private LifeCircleRequest request;

    //动画
    private Animation rotateAnimation;
    /**
     * Makes sure only the first page-1 success schedules an exposure report. Later refreshes rely
     * on scroll-idle and onResume instead.
     */
    private boolean refreshScheduled = false;

    //其他
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    /**
     * firstVisibleItem and lastVisiblePosition are written on every onScroll and read when
     * scrolling goes idle. lastVisiblePosition is one past the last visible row, and header rows
     * are counted in it.
     */
    private int firstVisibleItem;
    private int lastVisiblePosition;
    private AuthorityBanner authorityBanner;

    /**
     * Opens the circle with an empty name. The title then stays blank until the server name
     * arrives, unless it is a city circle.
     */
    public static void openLifeCycleDetailsActivity(Activity activity, String circleId){
        openLifeCycleDetailsActivity(activity, circleId, "");
    }
    public static void openLifeCycleDetailsActivity(Activity activity, String circleId, String circleName){
        Intent intent = new Intent(activity, LifeCycleDetailsActivity.class) ;
        // Concatenation turns circleId into a string, so a null id is stored as the text "null".
        intent.putExtra("circle_id", circleId+"");
        intent.putExtra("circle_name", circleName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_cycle_detail);
        activity = this;

        //获取传递过来的数据
        circleId = getIntent().getStringExtra("circle_id") ;
        // The two open helpers never set is_city_circle, entrance, cityKey or cityName. Those fall
        // back to 0 or null unless another caller supplies them.
        cityCircleFlag = getIntent().getIntExtra("is_city_circle", 0);
        circleName = getIntent().getStringExtra("circle_name");
        entrance = getIntent().getIntExtra("entrance", 0);
        cityKey = getIntent().getStringExtra("cityKey");
        cityName = getIntent().getStringExtra("cityName");

        //注册EventBus，订阅事件
        EventBus.getDefault().register(this);


        //初始化
        initRequest();
        // Must run after initRequest, because it finishes with the first loadPosts call, which
        // uses the request object.
        initViews();

        //静默统计
        long circleIdInt = 0;
        // A non-numeric or null circleId throws NumberFormatException here. The id is then
        // reported as 0.
        try {
            circleIdInt = Long.valueOf(circleId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        setAnalyticsInfo("circle_exit", circleIdInt, 28, 0, "", "", "");
    }

    private void initViews() {
        //初始化旋转动画
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_cycle);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        // Infinite repeat keeps the refresh icon spinning until a request callback clears the
        // animation.
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        //计算状态栏的高度
        statusBarHeight = CommonUtils.getStatusBarHeight(activity);

        //标题栏
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        titleLayout = findViewById(R.id.ll_title);

        titleText = findViewById(R.id.tv_title);

        notificationLayout = findViewById(R.id.ll_notification);

        localButton = findViewById(R.id.tv_local);

        shareButton = findViewById(R.id.iv_share);
        shareButton.setOnClickListener(this);

        titleBar = findViewById(R.id.rl_title);
        //沉浸式状态栏的适配
        RelativeLayout bkLayout = findViewById(R.id.rl_1);
        // Sizes the title bar and its backing layout to the status bar height plus 46dp. For
        // example, a 72px status bar at 3x density gives 72 + 138 = 210px.
        if (fitsSystemWindows) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppConstants.screenWidth,statusBarHeight + CommonUtils.dpToPx(activity, 46));
            titleBar.setLayoutParams(lp);
            bkLayout.setLayoutParams(lp);
        }

        refreshButton = findViewById(R.id.iv_refresh);

        listView = findViewById(R.id.lv_post);

        //HeadView
        headView = new CircleHeadView(this);
        // The header is added before any adapter is set and stays invisible until the first page-1
        // success makes it visible.
        listView.addHeaderView(headView.getView());
        headView.getView().setVisibility(View.INVISIBLE);
        // One-shot layout listener: once the list has been laid out, it hands the cover image to
        // the list as a 170dp parallax image. It then removes itself so this runs only once.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(headView.getCoverImage() != null)
                            listView.setParallaxImageWithHeight(
                                headView.getCoverImage(), CommonUtils.dpToPx(activity, 170));
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);}});

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (ClickFilter.isFastClick()) return;
                // Clicked positions include header rows, so the header count is subtracted. With
                // one header, position 3 maps to post index 2. Header and footer rows fall outside
                // the range check and are ignored.
                int listPosition = position - listView.getHeaderViewsCount();
                if (listPosition >= 0 && listPosition < detailBean.postList.size()){
                    Object obj = detailBean.postList.get(listPosition);
                    if (obj instanceof LifePost) {
                        LifePost lifePost = (LifePost) obj;
                        // Posts flagged as forbidden are not opened.
                        if(lifePost.isForbiden){
                            //被禁的帖子不打开
                        } else {
                            // When shareFromNews returns true, the post is treated as handled
                            // there. Only otherwise is the click reported on the row's ad layout
                            // and the post detail screen opened with the post's id and JSON.
                            if(!CommonUtils.shareFromNews(activity, lifePost)){
                                ((ETADLayout) view.findViewById(R.id.linear)).reportClick();
                                Intent intent = new Intent(activity, LifeDetailsActivity.class);
                                intent.putExtra("tid", "" + lifePost.tid);
                                intent.putExtra("isFromLifeCircle", true);
                                intent.putExtra("objstring", lifePost.object.toString());
                                intent.putExtra("isForbiden", lifePost.isForbiden);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Loads the next page when scrolling stops near the end and the server
                    // reported more. For example, with 20 posts, firstVisibleItem 14 and 6 visible
                    // rows give 20, which is at least 20. It then requests nowPage + 1 using the
                    // stored timestamp.
                    if (lastVisiblePosition >= detailBean.postList.size() && detailBean.hasNext == 1) {
                        loadPosts(detailBean.nowPage + 1, detailBean.timestamp, false);
                    }

                    refreshExposure();

                    // The back-to-top button shows only once the first visible row is past index
                    // 5.
                    if (firstVisibleItem > 5) {
                        backTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backTopButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LifeCycleDetailsActivity.this.firstVisibleItem = firstVisibleItem;
                lastVisiblePosition = firstVisibleItem + visibleItemCount;

                // Before any data, the bar keeps the solid theme color and no icon or title
                // changes are made.
                if (!dataLoaded) {
                    titleBar.setBackgroundColor(activity.getResources().getColor(R.color.color_theme));
                    return;
                }

                //计算当前距离占总高度的比例
                int[] location = new int[2];
                headView.getView().getLocationInWindow(location);
                // The header's top y in the window, taken as a positive distance, measures how far
                // the cover has scrolled.
                float coverImageBottomOffsetTop = Math.abs(location[1]);
                // Near the top (within 40dp, first row visible), the bar uses the opaque gradient,
                // white icons and a hidden title.
                if (coverImageBottomOffsetTop <= CommonUtils.dpToPx(activity, 40) && firstVisibleItem == 0) {
                    titleBar.setBackgroundResource(R.drawable.jianbian);
                    if (titleBar.getBackground() != null) {
                        titleBar.getBackground().setAlpha(255);
                    }

                    backButton.setImageResource(R.drawable.icon_back_white2);
                    refreshButton.setImageResource(R.drawable.icon_refresh_white);
                    shareButton.setImageResource(R.drawable.icon_theme_share_white);

                    titleLayout.setVisibility(View.GONE);
                } else {
                    titleBar.setBackgroundColor(activity.getResources().getColor(R.color.color_theme));
                    // Fade ratio is the scroll distance divided by (200dp − status bar − 80dp). At
                    // 3x density with a 72px status bar, that is 600 − 72 − 240 = 288px. A 144px
                    // scroll gives 0.5, so the alpha is 127 and the icons turn black.
                    float ratio = coverImageBottomOffsetTop / (CommonUtils.dpToPx(activity, 200) - statusBarHeight - CommonUtils.dpToPx(activity, 80));

                    if (ratio > 1) {
                        ratio = 1;
                    }

                    // Once the header row has left the screen, its window position no longer
                    // tracks the scroll, so the bar is forced fully opaque.
                    if (firstVisibleItem > 0) {
                        ratio = 1;
                    }

                    if (titleBar.getBackground() != null) {
                        titleBar.getBackground().setAlpha((int) (255 * ratio));
                    }

                    if (ratio < 0.5) {
                        backButton.setImageResource(R.drawable.icon_back_white2);
                        refreshButton.setImageResource(R.drawable.icon_refresh_white);
                        shareButton.setImageResource(R.drawable.icon_theme_share_white);
                    } else {
                        backButton.setImageResource(R.drawable.icon_back_black2);
                        refreshButton.setImageResource(R.drawable.icon_refresh_black);
                        shareButton.setImageResource(R.drawable.icon_theme_share_black);
                    }

                    titleLayout.setVisibility(View.VISIBLE);
                    titleLayout.setAlpha(ratio);
                }
            }
        });

        // Pull-to-refresh reloads page 1 with timestamp 0 and the refresh flag set, and shows the
        // spinning refresh icon until a callback stops it.
        listView.setOnRefreshListener(new MyListView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.startAnimation(rotateAnimation);
                loadPosts(initialPage, 0, true);
            }
        });

        // The footer spinner is shown or hidden after each load, depending on the hasNext flag.
        bottomLoading = new LoadingViewBottom(this);
        listView.addFooterView(bottomLoading);

        loadingView = findViewById(R.id.loadingView);
        // Retrying from the error or empty state shows the loading view and requests page 1 again.
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading();
                loadPosts(initialPage, 0, false);
            }
        });

        //返回顶部
        backTopButton = findViewById(R.id.imageView_backTop);
        backTopButton.setOnClickListener(this);

        addPostLayout = findViewById(R.id.fl_add_post);
        addPostLayout.setOnClickListener(this);

        CycleView cv = findViewById(R.id.cv);
        cv.setGradientColors(getResources().getColor(R.color.color_ff755e), getResources().getColor(R.color.color_theme));

        CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.text_add_post), this);
        CommonUtils.applyIconButtonStyle(localButton, this);
        CommonUtils.applyTextViewStyle(titleText, this);

        //初始化
        initCityKey();
        // Runs after initCityKey, because a city-circle title includes cityName.
        updateTitle();
        // The first load happens here, after the city key is resolved, since cityKey is sent with
        // the request.
        loadPosts(initialPage, 0, false);
    }

    /**
     * Resolves the city to send with loads. Intent values are used as given when entrance is 1.
     * Otherwise the order is: cached key, then the "cityKey1" entry of the city JSON, then the
     * helper's current city. A found key is saved through CityHelper only on the fallback paths.
     */
    private void initCityKey(){
        if(entrance == 1){
            //入口是从其他界面来的
            CityHelper.saveCity(cityName, cityKey);
        } else {
            //先获取缓存的cityKey
            cityKey = LocationHelper.getInstance(this).getCachedCityKey();
            cityName = LocationHelper.getInstance(this).getCachedCityName();

            if(TextUtils.isEmpty(cityKey)){
                JSONObject cityObj = LocationHelper.getInstance(this).getCityJson();
                if (cityObj != null) {
                    cityKey = cityObj.optString("cityKey1", "");
                    cityName = cityObj.optString("city1", "");
                }

                if (TextUtils.isEmpty(cityKey)) {
                    cityKey = LocationHelper.getInstance(this).getCityKey();
                    cityName = LocationHelper.getInstance(this).getCityName();
                }


                if (!TextUtils.isEmpty(cityKey)) {
                    CityHelper.saveCity(cityName, cityKey);
                } else {
                    // With no city from any source, a toast is shown, and loads still go out with
                    // an empty city key.
                    CommonUtils.showToastCompat(activity,
                            getString(R.string.loc_failure_noCity_circle));
                }
            }
        }
    }

    //更新标题
    private void updateTitle() {
        // For city circles the title is "city·circle". An empty circle name is replaced by the
        // generic city-circle string; for example, city "A" with no name gives "A·" followed by
        // that string.
        if(cityCircleFlag == 1){
            if (!TextUtils.isEmpty(cityName)){
                titleText.setText(cityName + "·" + (TextUtils.isEmpty(circleName) ? getResources().getString(R.string.post_city_circle) : circleName));
            } else {
                titleText.setText(TextUtils.isEmpty(circleName) ? getResources().getString(R.string.post_city_circle) : circleName);
            }
            localButton.setVisibility(View.VISIBLE);
            // Only city circles make the title clickable. The click opens the city chooser.
            titleLayout.setOnClickListener(this);
        } else {
            localButton.setVisibility(View.GONE);
            titleText.setText(circleName);
        }
    }

    /**
     * One listener serves every load. A null success shows the empty state, nowPage above 1
     * appends, and anything else replaces the whole circle state.
     */
    private void initRequest(){
        //请求请求处理
        request = new LifeCircleRequest();
        request.setListener(new RequestCollector.FullListener() {
            @Override
            public void onSuccess(Object successData){
                // A null result hides the footer spinner, shows the empty view, and stops the
                // refresh icon after 300ms.
                if (successData == null) {
                    //空回调
                    bottomLoading.setLoadingVisible(View.GONE);
                    loadingView.showEmpty();

                    //结束旋转动画
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshButton.clearAnimation();
                            refreshButton.setVisibility(View.GONE);
                        }
                    }, 300);
                    return;
                }
                // Append path: it copies only the paging fields and the new posts into the
                // existing bean, then rebinds the full list. The header, title and loading view
                // are left as they were.
                if (((LifeCycleDetailBean) successData).nowPage > 1) {
                    //更多的回调
                    detailBean.nowPage = ((LifeCycleDetailBean)successData).nowPage;
                    detailBean.hasNext = ((LifeCycleDetailBean)successData).hasNext;
                    detailBean.timestamp = ((LifeCycleDetailBean)successData).timestamp;

                    detailBean.postList.addAll(((LifeCycleDetailBean)successData).postList);

                    bindPosts(detailBean.postList);
                    bottomLoading.setLoadingVisible(detailBean.hasNext == 1 ? View.VISIBLE : View.GONE);
                    return;
                }
                //成功的回调
                loadingView.hideLoading();
                // Page-1 path: the response replaces the whole bean, including the post list that
                // the scroll and click handlers read.
                detailBean = (LifeCycleDetailBean)successData ;
                if(detailBean != null){
                    dataLoaded = true;

                    //显示headView
                    headView.getView().setVisibility(View.VISIBLE);

                    //显示listView
                    listView.setVisibility(View.VISIBLE);

                    //设置头部信息
                    circleId = detailBean.circle_id;
                    circleName = detailBean.name;
                    // The server's city-circle flag and name override the intent values, so the
                    // title is rebuilt from them.
                    cityCircleFlag = detailBean.is_city_circle;
                    updateTitle();
                    headView.bindData(detailBean);

                    //设置ListView信息
                    bindPosts(detailBean.postList);
                    bottomLoading.setLoadingVisible(detailBean.hasNext == 1 ? View.VISIBLE : View.GONE);

                    //曝光
                    if (!refreshScheduled) {
                        // The flag is set before the delayed report is posted, so later page-1
                        // loads do not queue another one.
                        refreshScheduled = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshExposure();
                            }
                        }, 500);
                    }

                    // Sharing is offered only when the server sent a share link.
                    if (!TextUtils.isEmpty(detailBean.share_link)) {
                        shareButton.setVisibility(View.VISIBLE);
                    } else {
                        shareButton.setVisibility(View.GONE);
                    }
                }

                //结束旋转动画
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshButton.clearAnimation();
                        refreshButton.setVisibility(View.GONE);
                    }
                }, 300);
            }

            // Errors show a network toast and the error state, whose reload listener retries page
            // 1. The refresh icon is stopped after 300ms.
            @Override
            public void onError(Object successData){
                //错误回调
                CommonUtils.showToastCompat(activity, getString(R.string.net_error));

                loadingView.showError();

                //结束旋转动画
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshButton.clearAnimation();
                        refreshButton.setVisibility(View.GONE);
                    }
                }, 300);
            }

            // onFinish also stops the refresh icon after 300ms, alongside the success and error
            // paths.
            @Override
            public void onFinish(Object successData) {
                //结束旋转动画
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshButton.clearAnimation();
                        refreshButton.setVisibility(View.GONE);
                    }
                }, 300);
            }
        }) ;
    }

    /**
     * Every load goes through here with the current circleId, cityKey and entrance. circleId
     * itself is replaced by the server's id after each page-1 success.
     */
    private void loadPosts(int page, long timestamp, boolean isRefresh) {
        request.loadCircleDetail(this, circleId, page, timestamp, cityKey, isRefresh, entrance);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_add_post:
                // With no saved login token, the user is sent to log in and no click is reported.
                // Otherwise the click is reported and the LoginHelper check decides again.
                if(TextUtils.isEmpty(SettingsCache.getInstance(activity).getLoginToken())){
                    RegistAndLoginActivity.openLoginActivity(activity, getString(R.string.please_login));
                    break;
                }

                EventReporter.report("click", -103, 7, 0, "", "");
                if (LoginHelper.isLoggedIn(activity)) {
                    // Posting is not started while the bean has no image.
                    if(detailBean.image == null){
                        break;
                    }
                    PostNavigator.startPost(activity);
                }else{
                    RegistAndLoginActivity.openLoginActivity(activity, activity.getString(R.string.please_login));
                }
                break;
            case R.id.imageView_backTop:
                // Both branches scroll back to row 0, then hide the button until a later idle
                // scroll shows it again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    listView.setSelectionFromTop(0, 0);
                } else {
                    listView.setSelection(0);
                }
                backTopButton.setVisibility(View.GONE);
                break;
            case R.id.iv_back:
                exitActivity();
                break;
            case R.id.iv_share:
                // The share window is built once and reused. Its content is set from the current
                // bean on each click.
                if (sharePopWindow == null) {
                    sharePopWindow = new SharePopWindow(this);
                    sharePopWindow.setStatsParams("share", -311, 7);
                }
                sharePopWindow.setShareSource("ShareTheme", circleId);
                if (detailBean != null) {
                    sharePopWindow.setShareContent(detailBean.name, detailBean.desc, detailBean.image, detailBean.share_link);
                    sharePopWindow.show();
                }
                break;
            case R.id.ll_title:
                // Opens the city chooser; the chosen city comes back in onActivityResult.
                Intent cityIntent = new Intent(this, ChooseCityActivity.class);
                cityIntent.putExtra("fromType", 1);
                startActivityForResult(cityIntent, REQUEST_CHOOSE_CITY);
                break;
        }
    }

    /**
     * Rebinds the given list. The first call creates the adapter with a tracking JSON holding the
     * circle id, and later calls only swap the items. An empty list also adds the single
     * empty-view header.
     */
    private void bindPosts(ArrayList<Object> postList) {
        //设置ListView的适配器
        if (adapter == null) {
            JSONObject trackJsonObj = new JSONObject();
            try {
                trackJsonObj.put("circle_id", circleId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter = new TopicListAdapter(this, ApplicationManager.appContext, postList,
                    trackJsonObj.toString(), 3);
            adapter.setShowActions(true);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        } else {
            adapter.setItems(postList);
        }

        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null, false);
        }

        // Removing the empty view first keeps at most one copy of it among the headers across
        // repeated binds.
        listView.removeHeaderView(emptyView);
        if (postList.size() == 0) {
            listView.addHeaderView(emptyView);
        } else {
            listView.removeHeaderView(emptyView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a successful chooser result with a new city key. It shows loading, rebuilds
        // the title, reloads page 1 and saves the city.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_CITY){
            String newCityKey = data.getStringExtra("citykey");
            if (!TextUtils.equals(newCityKey, cityKey)){
                cityKey = data.getStringExtra("citykey");
                cityName = data.getStringExtra("cityname");

                //显示loading
                loadingView.showLoading();

                //更新标题
                updateTitle();

                //刷新数据
                loadPosts(initialPage, 0, false);

                //缓存
                CityHelper.saveCity(cityName, cityKey);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, matching the register call in onCreate.
        super.onDestroy();

        //解绑订阅事件
        EventBus.getDefault().unregister(this);

        //生命周期统计
        if (getIntent().getBooleanExtra("isFromHome", false))
        {
            // The return event is reported only when the intent has isFromHome. Missing extras
            // default to module 1, category −1 and empty strings.
            int moduleId, categoryId;
            String pageposid, impressionid;
            moduleId = getIntent().getIntExtra("md", 1);
            categoryId = getIntent().getIntExtra("c_id", -1);
            pageposid = getIntent().getStringExtra("pos");
            impressionid = getIntent().getStringExtra("args");
            EventReporter.report("return", categoryId, moduleId, 0, TextUtils.isEmpty(pageposid) ? "" : pageposid,
                    TextUtils.isEmpty(impressionid) ? "" : impressionid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //显示通知，并做相关的处理
        if (!NetworkUtils.hasNotificationPermission(activity)
                && AuthorityBanner.showFirstAuthority) {
            // Shows the notification-permission banner while permission is missing and the static
            // showFirstAuthority flag is set. Closing the banner hides its layout.
            notificationLayout.setVisibility(View.VISIBLE);
            authorityBanner = new AuthorityBanner(activity, 0);
            authorityBanner.showIn(notificationLayout, new AuthorityBanner.CloseListener() {
                @Override
                public void onClose() {
                    notificationLayout.setVisibility(View.GONE);
                }
            });
        } else {
            notificationLayout.setVisibility(View.GONE);
            // Clears the static showFirstAuthority flag only if this activity created a banner
            // earlier, so the banner is not offered again.
            if (authorityBanner != null) {
                AuthorityBanner.showFirstAuthority = false;
            }
        }

        // The add-post view event is reported only while the add-post button is visible.
        if (addPostLayout.getVisibility() == View.VISIBLE) {
            EventReporter.report("view", -103, 7, 0, "", "");
        }

        //页面浏览统计
        JSONObject trackJsonObj = new JSONObject();
        try {
            trackJsonObj.put("circle_id", circleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //刷新数据
        if (needRefresh) {
            // The flag is cleared before reloading, so a single reload covers every event received
            // while paused.
            needRefresh = false;
            loadPosts(initialPage, 0, false);
        }

        EventReporter.report("page_view", -31, 7, 0, "", trackJsonObj+"");

        //PV-曝光
        if (firstResume) {
            // The first resume is skipped because the first page-1 success schedules its own
            // report. Later resumes re-report exposure after 500ms.
            firstResume = false;
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshExposure();
                }
            }, 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextUpdateEvent event) {
        // Only an update whose text equals this circle's id marks the page for reload on the next
        // resume.
        if(event != null && TextUtils.equals(event.text, circleId)){
            needRefresh = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncEvent event){
        if(event != null){
            // Any sync event marks the page for reload on the next resume.
            needRefresh = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FocusChangeEvent event){
        // When a user's follow status changes, every post by that user is updated in place. If any
        // matched, message 1 is sent so the list is rebound through the handler.
        if(event != null && !TextUtils.isEmpty(event.userKey)){
            if(detailBean != null && detailBean.postList.size() > 0){
                int listSize = detailBean.postList.size();
                boolean needRefresh = false;
                for(int i = 0; i < listSize; i++){
                    Object object = detailBean.postList.get(i);
                    if(object instanceof LifePost){
                        LifePost lifePost = (LifePost)object;
                        if(lifePost.userKey.equals(event.userKey)){
                            lifePost.updateAttentionStatus(event.status);
                            needRefresh = true;
                        }
                    }
                }

                if(needRefresh){
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * Reports which list rows are visible between the title bar and the bottom inset. Called after
     * idle scrolls, after the first data arrives, and after later resumes. Any exception is
     * printed and ignored.
     */
    public void refreshExposure() {
        try {
            // The top inset matches the title bar height. The bottom inset is taken from
            // AppConstants.screenHeight.
            int topSize = CommonUtils.getStatusBarHeight(activity) + CommonUtils.dpToPx(activity, 46);
            int bottomSize = AppConstants.screenHeight;
            ExposureUtil.reportExposure(listView, topSize, bottomSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch(msg.what) {
            // Message 1, sent by the follow-change handler, rebinds the current post list so the
            // updated follow status is shown.
            case 1:
                bindPosts(detailBean.postList);
        }
    }

    @Override
    protected boolean shouldTrackUsage() {
        return true;
    }
}
