/*
 * Lists the teams for the user's current location and joins one when it is tapped. loadPoiAndTeams
 * builds a PoiData from the LocationHelper values and starts a paged fetch through
 * GroupApi.fetchDistPoiTeams; the join call through GroupApi.joinPoiCrew later reuses that
 * PoiData. The scroll listener, the reload action, the login check in onResume and the request
 * callbacks all share pageNum, hasNext and loading. A successful join opens the group chat and
 * closes this screen. If the list response says the user is already in a team, a main tab opens
 * instead.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.bean.gson.group.PoiJoinBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiTeam;
import cn.ralvitor.ecalendar.bean.gson.group.PoiTeamListBean;
import cn.ralvitor.ecalendar.chatroom.adapter.SquarePoiTeamListAdapter;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.eventbus.event.LoginSuccessEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;

public class SquarePoiTeamListActivity extends EFragmentActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SquarePoiTeamListAdapter adapter;

    private LoadingView loadingView;
    private int pageNum = 1;
    /**
     * Ten teams per page; a page returning fewer than this ends paging.
     */
    private int pageSize = 10;
    /**
     * Derived from the size of each page rather than from a server flag. For example, 7 teams on a
     * 10-item page set it false, while exactly 10 keep it true and the next scroll fetches again.
     */
    private boolean hasNext = true;
    private int lastVisiblePosition = 0;
    private boolean loading = false;
    /**
     * loadPoiAndTeams rebuilds this on every reload, and the team click handler reuses it when
     * joining.
     */
    private PoiData poiData;

    private ETIconButtonTextView backButton;
    private LinearLayout rootLayout;

    public static void openActivity(Context context) {
        context.startActivity(new Intent(context, SquarePoiTeamListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_poiteam_list);
        initViews();
        // The first load starts right away; no visibility check is involved.
        loadPoiAndTeams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkJoinedPoi();
    }

    public void checkJoinedPoi() {
        // A sticky login event causes one reload. Removing the event before reloading means later
        // resumes do not reload again.
        LoginSuccessEvent loginSuccessEvent = EventBus.getDefault().getStickyEvent(LoginSuccessEvent.class);
        if (loginSuccessEvent != null) {
            EventBus.getDefault().removeStickyEvent(loginSuccessEvent);
            loadPoiAndTeams();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadPoiAndTeams() {
        // Ignores reloads while a page request is running; onFinish or onError clears the flag.
        if (loading) {
            return;
        }

        if (appConfig == null) {
            appConfig = LocationHelper.getInstance(getApplicationContext());
        }
        poiData = new PoiData();
        poiData.ad_code = appConfig.getAdCode();
        poiData.city_code = appConfig.getCityCode();
        poiData.city_name = appConfig.getCityName();
        poiData.district = appConfig.getDistrict();
        poiData.form_address = appConfig.getFormAddress();
        poiData.province = appConfig.getProvince();
        poiData.lat = appConfig.getLatitude();
        poiData.lon = appConfig.getLongitude();
        // Longitude comes first; lon 116.4 and lat 39.9 give "116.4,39.9".
        poiData.user_location = poiData.lon + "," + poiData.lat;
        poiData.ignore_distance = true;
        // Every reload restarts at page 1, so handleSuccess replaces the list instead of
        // appending.
        pageNum = 1;
        setLoadingVisible(true);
        requestTeams();
    }

    private void requestTeams() {
        loading = true;
        GroupApi.fetchDistPoiTeams(poiData, pageNum, pageSize, new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleFailure((PoiTeamListBean) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleSuccess((PoiTeamListBean) response);
            }

            public void handleSuccess(@NonNull PoiTeamListBean result) {
                // Every successful list response clears the stored join-state flag before anything
                // else.
                setProgressVisible(false);
                if (result.data != null && result.data.crews != null) {
                    // When in_poi is set the user already belongs to a team. The team flag is
                    // stored, a toast is shown, a main tab opens and this screen finishes without
                    // listing teams.
                    if (result.data.in_poi) {
                        setDialogVisible(true);
                        CommonUtils.showToast("你已加入小队");
                        CommonUtils.startMainTab(SquarePoiTeamListActivity.this, 2);
                        finish();
                    } else {
                        // An empty first page shows the empty state and leaves hasNext unchanged.
                        // An empty later page takes the else branch instead, clears hasNext and
                        // appends nothing.
                        if (pageNum == 1 && result.data.crews.size() == 0) {
                            if (loadingView != null) {
                                loadingView.showEmpty();
                            }
                        } else {
                            if (result.data.crews.size() < pageSize) {
                                hasNext = false;
                            } else {
                                hasNext = true;
                            }
                            if (adapter != null) {
                                if (pageNum == 1) {
                                    adapter.setPoiTeams(result.data.crews);
                                } else {
                                    adapter.addPoiTeams(result.data.crews);
                                }
                            }
                        }
                        // The loading state is cleared only on the path that shows or empties the
                        // list; the in_poi branch finishes the activity instead.
                        setLoadingVisible(false);
                    }
                } else if (pageNum == 1 && loadingView != null) {
                    loadingView.showEmpty();
                }
            }

            // A server failure shows the error view with its reload action.
            public void handleFailure(@NonNull PoiTeamListBean failure) {
                if (loadingView != null) {
                    loadingView.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the footer spacing and clears loading after a success or a server failure,
                // which re-enables the scroll trigger and reloads.
                adapter.setFooterSpacing(View.GONE);
                loading = false;
            }

            @Override
            public void onError(VolleyError volleyError) {
                adapter.setFooterSpacing(View.GONE);
                CommonUtils.showResToast(R.string.net_error);
                if (loadingView != null) {
                    loadingView.showError();
                }
                loading = false;
            }

        });
    }

    private void openGroupChat(@Nullable GroupInfo info) {
        // Does nothing once the activity is no longer alive, or when no group info came back.
        if (!CommonUtils.isContextAlive(this)) {
            return;
        }
        if (info == null) {
            return;
        }
        // Before the chat opens, the team flag is stored as set and the join-state flag as
        // cleared.
        setDialogVisible(true);
        setProgressVisible(false);
        // The chat screen takes a recent-contacts entry, so the group's id, IM id, name, avatar
        // and member count are copied into one.
        RecentContactsResultBean.RecentContactsBean item = new RecentContactsResultBean.RecentContactsBean();
        item.im_group_id = info.im_group_id;
        item.group_id = info.group_id;
        item.name = info.group_name;
        item.avatar = info.group_avatar;
        item.member_num = info.group_member_num;
        MultiChatActivity.startPoi(this, true, item);
    }

    private void setDialogVisible(boolean visible) {
        // Fetches the preferences instance on first use, then stores the flag through setPoiTeam.
        if (dataManager == null) {
            dataManager = AppPreferences.getInstance(this);
        }
        dataManager.setPoiTeam(visible);
    }

    private void initViews() {
        loadingView = findViewById(R.id.loadingView);
        loadingView.setErrorText("");
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadPoiAndTeams();
            }
        });
        rootLayout = findViewById(R.id.ll_root_view);
        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.btn_back);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1,
                R.drawable.recycler_list_divider2, CommonUtils.dpToPx(this, 15.0F), 0);
        recyclerView.addItemDecoration(itemDecoration);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SquarePoiTeamListAdapter(this);
        adapter.setOnItemClickListener(new SquarePoiTeamListAdapter.OnPoiTeamClickListener() {
            @Override
            public void onPoiTeamClick(PoiTeam poiTeam) {
                // The join request sends the current PoiData together with the tapped team's group
                // id.
                GroupApi.joinPoiCrew(poiData, poiTeam.group_id, new NetRequestHelper.ContextCallback(SquarePoiTeamListActivity.this) {
                    @Override
                    public void onFail(@NonNull NetResponse response) {
                        handleFailure((PoiJoinBean) response);
                    }

                    @Override
                    public void onSuccess(@NonNull NetResponse response) {
                        handleSuccess((PoiJoinBean) response);
                    }

                    public void handleSuccess(@NonNull PoiJoinBean result) {
                        if (result.data != null && result.data.group_info != null) {
                            openGroupChat(result.data.group_info);
                        }
                        // The screen closes after any successful join response, even when no group
                        // info came back and no chat opened.
                        finish();
                    }

                    public void handleFailure(@NonNull PoiJoinBean failure) {
                        CommonUtils.showToast(failure.desc);
                        // The server's description is shown as a toast either way. Status 8507
                        // sets the stored join-state flag; any other failure clears it.
                        if (failure.status == 8507) {
                            setProgressVisible(true);
                        } else {
                            setProgressVisible(false);
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // A network error only shows a toast, and the screen stays open so the
                        // user can tap again.
                        CommonUtils.showResToast(R.string.net_error);
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
        CommonUtils.disableItemAnimation(recyclerView);
        backButton.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles on the footer row, with more pages left and no request
                // running, the footer spacing is shown and the next page is fetched. For example,
                // a full first page of 10 leads to a request for page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && adapter.isFooterPosition(lastVisiblePosition)
                        && hasNext && !loading) {
                    adapter.setFooterSpacing(View.VISIBLE);
                    pageNum++;
                    requestTeams();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        applyGroupTheme(rootLayout);
    }

    private void setLoadingVisible(boolean visible) {
        if (loadingView == null) {
            return;
        }
        if (visible) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
    }

    private void setProgressVisible(boolean visible) {
        // Fetches the preferences instance on first use, then stores the flag through
        // setPoiJoinState.
        if (dataManager == null) {
            dataManager = AppPreferences.getInstance(this);
        }
        dataManager.setPoiJoinState(visible);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

}
