/*
 * Matches the user to nearby teams for the current location, then joins one, sends the user to
 * create one, or lists the matches with paging. startMatch builds a PoiData from LocationHelper
 * and resets the page and the list. If a coordinate is missing it opens the location failure page;
 * otherwise it calls requestNearbyTeams, whose callbacks choose a single outcome from the
 * response. The loading, page and hasMore fields are shared by startMatch, the scroll listener and
 * those callbacks, and flags on dataManager are set along the way. Tapping a listed team sends a
 * join request, and a sticky login event seen on resume restarts the match.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.bean.gson.group.PoiJoinBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiTeam;
import cn.ralvitor.ecalendar.bean.gson.group.PoiTeamListBean;
import cn.ralvitor.ecalendar.chatroom.adapter.MatchPoiListAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.eventbus.event.LoginSuccessEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;

/**
 * 小圈匹配中页面
 */
public class MatchPoiActivity extends EFragmentActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private MatchPoiListAdapter adapter;
    private ETIconButtonTextView backButton;
    private TextView createPoiView;
    /**
     * Page is 1-based: startMatch resets it to 1 and the scroll listener raises it by one before
     * each further request.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Cleared when a page returns fewer than pageSize crews; for example, 7 crews against a page
     * size of 10 stops further paging.
     */
    private boolean hasMore = true;
    /**
     * Updated on every scroll, and read when scrolling stops to test whether the footer row is the
     * last one visible.
     */
    private int lastVisiblePosition = 0;
    /**
     * poi信息
     */
    private PoiData poiData;
    /**
     * Every nearby-teams request, including later pages, is sent under this one tag.
     */
    private String requestTag = "getNearPoiRequestTag";
    private LoadingView loadingView;

    private LinearLayout rootView;
    /**
     * True from the start of a nearby request until onFinish or onError, so a reload, a resume or
     * a scroll cannot start a second request while one is in flight.
     */
    private boolean loading = false;
    private LinearLayout tipsLayout;
    private TextView tipsText;

    public static void openActivity(Context context) {
        Intent intent = new Intent(context, MatchPoiActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_poi);
        // The choose-poi flag is set here and cleared in onDestroy, so it stays true exactly while
        // this screen exists.
        dataManager.setChoosePoiProcess(true);

        initViews();
        startMatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on every resume lets a login made on another screen restart matching when the
        // user comes back.
        checkJoinEvent();
    }

    public void checkJoinEvent() {
        LoginSuccessEvent loginSuccessEvent = EventBus.getDefault().getStickyEvent(LoginSuccessEvent.class);
        if (loginSuccessEvent != null) {
            // The sticky event is removed before restarting, so one login triggers only one
            // restart.
            EventBus.getDefault().removeStickyEvent(loginSuccessEvent);
            startMatch();
        }
    }

    @Override
    protected void onDestroy() {
        dataManager.setChoosePoiProcess(false);
        super.onDestroy();
    }

    private void startMatch() {
        // A call made while a request is in flight returns at once, before any state is reset.
        if (loading) return;

        showLoading(true);
        if (appConfig == null) {
            // appConfig is fetched from LocationHelper only when the inherited field is still
            // null.
            appConfig = LocationHelper.getInstance(getApplicationContext());
        }
        poiData = new PoiData();
        poiData.ad_code = appConfig.getAdCode();
        poiData.city_code = appConfig.getCityCode();
        poiData.city_name = appConfig.getCityName();
        poiData.district = appConfig.getDistrict();
        poiData.form_address = appConfig.getFormAddress();
        poiData.province = appConfig.getProvince();
        // The location is sent as longitude first, then latitude, joined by a comma, for example
        // "116.4,39.9".
        poiData.user_location = appConfig.getLongitude() + "," + appConfig.getLatitude();

        page = 1;
        // Clearing before the request means the first page replaces the old list instead of adding
        // to it.
        clearAdapter();

        // If either coordinate is empty, no request is made: a result is reported, the failure
        // page opens, and the loading view is hidden here because no callback will do it.
        if (TextUtils.isEmpty(appConfig.getLatitude()) || TextUtils.isEmpty(appConfig.getLongitude())) {
            EventReporter.report("page_view", -650L, 35, 0,
                    "", "{\"matchresult\":4}", "");
            startActivity(new Intent(this, PoiLocationFailedActivity.class));
            showLoading(false);
        } else {
            requestNearbyTeams();
        }
    }

    private void showRetry() {
        EventReporter.report("view", -651L, 35, 0,
                "", "", "");
        // The error state of the loading view offers a retry, which calls startMatch through the
        // reload listener set in initViews.
        if (loadingView != null) {
            loadingView.showError();
        }
    }

    //请求附近的小队
    private void requestNearbyTeams() {
        // The flag is raised before the asynchronous call, so the scroll listener sees it at once.
        loading = true;
        // The stored near-request number is read fresh for each request and passed along with the
        // page and page size.
        int nearRequestNum = AppPreferences.getInstance(activity).getNearRequestNum();
        GroupApi.fetchNearbyPoiTeams(requestTag, poiData, nearRequestNum, page, pageSize, new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                // A failure response is cast to the same bean type and handled by handleCache,
                // which picks a branch from its status.
                PoiTeamListBean bean = (PoiTeamListBean) response;
                handleCache(bean);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                PoiTeamListBean bean = (PoiTeamListBean) response;
                handleSuccess(bean);
            }

            public void handleSuccess(@NonNull PoiTeamListBean bean) {
                // Any success response clears the matching flag before the branches below decide
                // the outcome.
                setMatchingFlag(false);
                // Null data or a null crew list counts as no match and leads to the create-team
                // page.
                if (bean.data == null || bean.data.crews == null) {
                    openCreatePoi();
                } else {
                    // If the user is already in a team, the team flag is stored, a toast is shown,
                    // main tab 2 opens and this screen closes.
                    if (bean.data.in_poi) {
                        EventReporter.report("page_view", -650L, 35, 0,
                                "", "{\"matchresult\":5}", "");
                        setInPoiFlag(bean.data.in_poi);
                        CommonUtils.showToastCompat(MatchPoiActivity.this, "\u4f60\u5df2\u52a0\u5165\u5c0f\u961f");
                        CommonUtils.startMainTab(MatchPoiActivity.this, 2);
                        finish();
                    } else {
                        // A non-null joined group means the response already placed the user in a
                        // team, so its chat opens and this screen closes.
                        if (bean.data.joined != null) {
                            EventReporter.report("page_view", -650L, 35, 0,
                                    "", "{\"matchresult\":1}", "");
                            joinGroup(bean.data.joined);
                            finish();
                        } else {
                            // The total match count is taken only from the first page; later pages
                            // just add rows.
                            if (page == 1) {
                                adapter.setMatchCount(bean.data.total);
                            }
                            if (bean.data.crews.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            // An empty first page leads to the create-team page, while an empty
                            // later page is appended and ends paging.
                            if (page == 1) {
                                if (bean.data.crews.size() == 0) {
                                    openCreatePoi();
                                } else {
                                    adapter.setTeams(bean.data.crews);
                                    EventReporter.report("page_view", -650L, 35, 0,
                                            "", "{\"matchresult\":2}", "");
                                    showLoading(false);
                                }
                            } else {
                                if (adapter != null) {
                                    adapter.addTeams(bean.data.crews);
                                }
                                showLoading(false);
                            }
                            // The tips row is shown only while the list holds at least one team.
                            if (tipsLayout != null && adapter != null) {
                                if (adapter.getTeamCount() > 0) {
                                    tipsLayout.setVisibility(View.VISIBLE);
                                } else {
                                    tipsLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }

            // Covers failure responses: status 8507 shows the message, sets the matching flag back
            // to true and offers a retry; 8509 closes the screen without a message; any other
            // status shows its message and offers a retry.
            public void handleCache(@NonNull PoiTeamListBean bean){
                EventReporter.report("page_view", -650L, 35, 0,
                        "", "{\"matchresult\":3}", "");
                showLoading(false);
                // A null bean skips the flag changes and only offers a retry.
                if (bean != null) {
                    setMatchingFlag(false);
                    if (bean.status == 8507) {
                        CommonUtils.showToastCompat(MatchPoiActivity.this, bean.desc);
                        setMatchingFlag(true);
                        showRetry();
                    } else if (bean.status == 8509) {
                        finish();
                    } else {
                        CommonUtils.showToastCompat(MatchPoiActivity.this, bean.desc);
                        showRetry();
                    }
                } else {
                    showRetry();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the footer is hidden, a toast and the retry view are shown,
                // and the loading flag is released so a retry can start.
                adapter.setLoadingHeight(View.GONE);
                CommonUtils.showResToastCompat(MatchPoiActivity.this, R.string.net_error);
                showLoading(false);
                showRetry();
                loading = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish hides the paging footer and clears the loading flag, which lets the
                // next scroll or reload start a request.
                adapter.setLoadingHeight(View.GONE);
                loading = false;
            }
        });
    }

    /**
     * 加入小队
     */
    private void joinGroup(@Nullable GroupInfo groupInfo) {
        // Returns early once the activity's context is no longer alive, so no chat opens for a
        // finished screen.
        if (!CommonUtils.isContextAlive(MatchPoiActivity.this)) {
            return;
        }
        if (groupInfo != null) {
            setInPoiFlag(true);
            setMatchingFlag(false);
            // The group fields are copied into a recent-contacts bean, which is the form
            // MultiChatActivity.startPoi takes.
            RecentContactsResultBean.RecentContactsBean bean = new RecentContactsResultBean.RecentContactsBean();
            bean.im_group_id = groupInfo.im_group_id;
            bean.group_id = groupInfo.group_id;
            bean.name = groupInfo.group_name;
            bean.avatar = groupInfo.group_avatar;
            bean.member_num = groupInfo.group_member_num;
            MultiChatActivity.startPoi(this, true, bean);
        }
    }

    /**
     * Reports the result, opens the create page, and closes this screen so back does not come back
     * to matching.
     */
    private void openCreatePoi() {
        EventReporter.report("page_view", -650L, 35, 0,
                "", "{\"matchresult\":0}", "");
        CreatePoiActivity.openActivity(MatchPoiActivity.this, false);
        finish();
    }

    private void showLoading(boolean isLoading) {
        if (loadingView == null) {
            return;
        }
        if (isLoading) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
    }

    private void initViews() {
        tipsLayout = findViewById(R.id.ll_tips);
        tipsText = findViewById(R.id.tv_tips);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setErrorText("\u52a0\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u8bd5");
        // A reload from the error view runs the whole startMatch again, rebuilding the location
        // data and starting from page 1.
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                startMatch();
            }
        });
        rootView = findViewById(R.id.ll_root_view);
        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        createPoiView = findViewById(R.id.tv_create_poi);
        createPoiView.setOnClickListener(this);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, OrientationHelper.VERTICAL, R.drawable.recycler_list_divider2, CommonUtils.dpToPx(this, 15f), 0);
        recyclerView.addItemDecoration(itemDecoration);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MatchPoiListAdapter(this);
        // A tap on a team reports the click, then sends a join request with the current poiData
        // and that team's group id.
        adapter.setPoiClickListener(new MatchPoiListAdapter.PoiClickListener() {
            @Override
            public void onPoiClick(PoiTeam poiTeam) {
                //记录点击
                EventReporter.report("click", -6524L, 35, 0,
                        "", "", "");
                //发送加入小队请求
                GroupApi.joinPoiCrew(poiData, poiTeam.group_id, new NetRequestHelper.ContextCallback(MatchPoiActivity.this) {
                    @Override
                    public void onFail(@NonNull NetResponse response) {
                        PoiJoinBean bean = (PoiJoinBean) response;
                        handleCache(bean);
                    }

                    @Override
                    public void onSuccess(@NonNull NetResponse response) {
                        PoiJoinBean bean = (PoiJoinBean) response;
                        handleSuccess(bean);
                    }

                    public void handleSuccess(@NonNull PoiJoinBean bean){
                        // The group chat opens only when group info comes back, but the screen
                        // closes in either case.
                        if (bean.data != null && bean.data.group_info != null) {
                            joinGroup(bean.data.group_info);
                        }
                        finish();
                    }

                    public void handleCache(@NonNull PoiJoinBean bean){
                        //异常状态
                        CommonUtils.showToastCompat(MatchPoiActivity.this, bean.desc);
                        // A failed join shows the response message and sets the matching flag to
                        // true only for status 8507, otherwise to false.
                        if (bean.status == 8507) {
                            setMatchingFlag(true);
                        } else {
                            setMatchingFlag(false);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network error on join only shows a toast; the list stays as it was and
                        // the screen stays open.
                        CommonUtils.showResToast(R.string.net_error);
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
        CommonUtils.disableItemAnimation(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is asked for only when scrolling stops with the footer row last
                // visible and more pages are expected; the loading check here drops a repeat
                // before the previous page returns.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.isFooterPosition(lastVisiblePosition) && hasMore && !loading) {
                    adapter.setLoadingHeight(View.VISIBLE);
                    page++;
                    requestNearbyTeams();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the last visible position is stored here; paging is decided when scrolling
                // stops.
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // The tips text is built from three spans, and the middle span is coloured with the theme
        // colour.
        SpannableStringUtils.SpannableBuilder spannableBuilder = new SpannableStringUtils.SpannableBuilder();
        spannableBuilder.append("\u548c\u90bb\u5c45\u4e00\u8d77\u73a9");
        spannableBuilder.setForegroundColor(getResources().getColor(R.color.color_494949));
        spannableBuilder.append("\u591a\u8d5a100%");
        spannableBuilder.setForegroundColor(getResources().getColor(R.color.color_theme));
        spannableBuilder.append("\u91d1\u5e01");
        spannableBuilder.setForegroundColor(getResources().getColor(R.color.color_494949));
        tipsText.setText(spannableBuilder.create());
        applyGroupTheme(rootView);
    }

    /**
     * 设置匹配标识
     *
     * @param enable true 显示匹配标志，false 没有匹配标志
     */
    private void setMatchingFlag(boolean enable) {
        // dataManager is fetched from AppPreferences if it is still null, so these setters work
        // even before it is set.
        if (dataManager == null) {
            dataManager = AppPreferences.getInstance(this);
        }
        dataManager.setMatching(enable);
    }

    /**
     * 设置加入小队的标志
     */
    private void setInPoiFlag(boolean enable) {
        if (dataManager == null) {
            dataManager = AppPreferences.getInstance(this);
        }
        dataManager.setPoiTeam(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Unlike openCreatePoi, this opens the create page without finishing, so back returns
            // to the match list.
            case R.id.tv_create_poi:
                //记录点击
                EventReporter.report("click", -6523L, 35, 0,
                        "", "", "");
                CreatePoiActivity.openActivity(MatchPoiActivity.this, false);
                break;
        }
    }

    private void clearAdapter() {
        adapter.clearTeams();
    }
}
