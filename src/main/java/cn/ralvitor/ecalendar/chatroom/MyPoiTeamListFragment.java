/*
 * Shows the current user's own teams in a pull-to-refresh RecyclerView, filled from
 * ChatRoomApi.getOwnGroupList. onViewCreated wires the views and starts the first loadData with
 * the LoadingView shown. A pull calls loadData without the LoadingView, and a tap on the
 * LoadingView retries with it. Both callbacks reset the loading and pull indicators, and onSuccess
 * copies a status-1000 result into teamList, the one list updateAdapter turns into adapter rows.
 * The rows always start with a BlankBean, followed either by the teams or by a single no-data
 * ItemInfo.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.gson.group.MyPoiTeamBean;
import cn.ralvitor.ecalendar.bean.gson.group.MyPoiTeamResultBean;
import cn.ralvitor.ecalendar.chatroom.adapter.MyPoiTeamAdapter;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomApi;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class MyPoiTeamListFragment extends EBaseFragment {
    private PullToRefreshRelativeLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Kept from onAttach and used as the context for the views, the adapter and the network call.
     * Callbacks check it with isContextAlive before they touch any view.
     */
    private Activity activity;
    private MyPoiTeamAdapter adapter;
    /**
     * Holds the last successful result; failed loads leave it untouched, so rows already shown
     * stay visible.
     */
    private List<MyPoiTeamBean> teamList = new ArrayList<>();
    private boolean loading;

    public static MyPoiTeamListFragment newInstance() {
        return new MyPoiTeamListFragment();
    }

    public MyPoiTeamListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_poi_team_list, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        loadingView = view.findViewById(R.id.loadingView);

        DividerItemDecoration decoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, R.drawable.recycler_list_divider3);
        // The first adapter row is always the BlankBean added by updateAdapter, and the first
        // divider is skipped.
        decoration.setSkipFirstDivider(true);
        recyclerView.addItemDecoration(decoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Type 0 is used here; the statistic fragment passes 1 or 2 to the same adapter.
        adapter = new MyPoiTeamAdapter(activity, 0);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRecyclerView(layoutManager);

        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No new request is made while loading is true.
                if (loading) {
                    return;
                }
                // false keeps the LoadingView hidden, since the pull header is already on screen.
                loadData(false);
            }

            @Override
            public void onPullCancelled() {

            }
        });
        loadingView.setClicklistener(() -> loadData(true));
        loadData(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadData(boolean showLoading) {
        if (showLoading) {
            loadingView.showLoading();
        }
        ChatRoomApi.getOwnGroupList(activity, new NetRequestHelper.NetCallback<MyPoiTeamResultBean>() {
            @Override
            public void onSuccess(MyPoiTeamResultBean result) {
                // A response can arrive after the activity is gone; returning here keeps the
                // callback from touching its views.
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                loading = false;
                loadingView.hideLoading();
                // Puts the pull header back whether or not the load came from a pull.
                refreshLayout.resetPosition();
                if (result.status == 1000) {
                    if (teamList == null) {
                        teamList = new ArrayList<>();
                    }
                    // Clearing and refilling replaces the list wholesale on each success. A
                    // refresh that returns 3 teams after 5 leaves exactly 3 team rows plus the
                    // blank header.
                    teamList.clear();
                    teamList.addAll(result.data);
                    updateAdapter();
                } else {
                    // On a non-1000 status the old teams stay. Only an empty list is redrawn,
                    // which shows the no-data row.
                    if (teamList == null || teamList.isEmpty()) {
                        updateAdapter();
                    }
                    // The server's desc is shown when present; otherwise the generic server_error
                    // string is shown.
                    if (TextUtils.isEmpty(result.desc)) {
                        CommonUtils.showResToast(R.string.server_error);
                    } else {
                        CommonUtils.showToast(result.desc);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                loading = false;
                loadingView.hideLoading();
                refreshLayout.resetPosition();
                // Only the "No NetWork" message gets a toast; other Volley errors show nothing
                // beyond the empty-list redraw.
                if (error != null && "No NetWork".equals(error.getMessage())) {
                    CommonUtils.showResToast(R.string.network_not_available);
                }
                if (teamList == null || teamList.isEmpty()) {
                    updateAdapter();
                }
            }
        });
    }

    private void updateAdapter() {
        // Builds a fresh item list on every call and hands it to setItems; exceptions are printed
        // rather than thrown.
        try {
            ArrayList<Object> items = new ArrayList<>();
            items.add(new BlankBean());
            if (teamList == null || teamList.isEmpty()) {
                ItemInfo info = new ItemInfo();
                info.setTitle("暂无数据");
                items.add(info);
            } else {
                items.addAll(teamList);
            }
            adapter.setItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
