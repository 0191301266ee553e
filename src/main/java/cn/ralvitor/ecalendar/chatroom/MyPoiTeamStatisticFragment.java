/*
 * Shows per-team statistics for the user's teams as a table with a clickable header, in either a
 * new-team or an old-team view chosen by the type argument. newInstance stores type in the
 * fragment arguments. onViewCreated reads it back (default 1) before it sets the header columns,
 * builds the adapter and sends the first request. loadData maps type to the flag for
 * ChatRoomApi.getOwnGroupStatistics. Its callbacks reset the loading and pull indicators and, on
 * status 1000, copy the data into teamList. updateAdapter turns that list into rows led by a
 * BlankBean, or a single no-data ItemInfo when it is empty.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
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

public class MyPoiTeamStatisticFragment extends EBaseFragment {
    private LinearLayout titleLayout;
    private TextView titleText0;
    private TextView titleText1;
    private TextView titleText2;
    private TextView titleText3;
    private PullToRefreshRelativeLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private Activity activity;
    private MyPoiTeamAdapter adapter;
    private List<MyPoiTeamBean> teamList = new ArrayList<>();
    private boolean loading;
    /**
     * 1 selects the new-team view and 2 the old-team view; it stays 1 when no arguments are set.
     */
    private int type = 1;

    /**
     * Passing type through arguments rather than a field lets the fragment get it back after the
     * system re-creates it with the empty constructor.
     */
    public static MyPoiTeamStatisticFragment newInstance(int type) {
        MyPoiTeamStatisticFragment fragment = new MyPoiTeamStatisticFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public MyPoiTeamStatisticFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_poi_team_statistic, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read here, before the header and adapter use it; getInt falls back to 1 if the key
            // is absent.
            type = bundle.getInt("type", 1);
        }
        titleLayout = view.findViewById(R.id.ll_title0);
        titleText0 = view.findViewById(R.id.tv_title0);
        titleText1 = view.findViewById(R.id.tv_title1);
        titleText2 = view.findViewById(R.id.tv_title2);
        titleText3 = view.findViewById(R.id.tv_title3);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        loadingView = view.findViewById(R.id.loadingView);

        // Type 2 shows three header columns and hides the fourth; any other value, including 1,
        // shows all four.
        if (type == 2) {
            titleText0.setText("旧小队");
            titleText1.setText("发红包");
            titleText2.setText("小队贡献");
            titleText3.setVisibility(View.GONE);
        } else {
            titleText0.setText("新小队");
            titleText1.setText("发红包");
            titleText2.setText("发出人数");
            titleText3.setText("小队贡献");
            titleText3.setVisibility(View.VISIBLE);
        }
        // A tap anywhere on the header row opens the squad rules page in a WebViewActivity.
        titleLayout.setOnClickListener(v -> {
            WebViewActivity.openWebView(activity,
                    "https://h5.news.example/app/squad_rule.html?no_share=1");
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter takes the same type that chose the header columns.
        adapter = new MyPoiTeamAdapter(activity, type);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRecyclerView(layoutManager);

        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No new request is made while loading is true.
                if (loading) {
                    return;
                }
                // false leaves the LoadingView hidden during a pull, because the pull header shows
                // progress.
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
        // "1" requests the new-team statistics, "0" the old-team ones
        String newFlag = type == 1 ? "1" : "0";
        // The flag built above is the only per-type input to the request; type 2 yields "0".
        ChatRoomApi.getOwnGroupStatistics(activity, newFlag, new NetRequestHelper.NetCallback<MyPoiTeamResultBean>() {
            @Override
            public void onSuccess(MyPoiTeamResultBean result) {
                // Returns early once the activity is no longer alive, so a late response never
                // touches this fragment's views.
                if (!CommonUtils.isContextAlive(activity)) {
                    return;
                }
                loading = false;
                loadingView.hideLoading();
                refreshLayout.resetPosition();
                // On status 1000 the previous rows are replaced by the new data. Otherwise they
                // are kept, and only an empty list is redrawn into the no-data row. A toast then
                // shows the server's desc, or the server_error string when desc is empty.
                if (result.status == 1000) {
                    if (teamList == null) {
                        teamList = new ArrayList<>();
                    }
                    teamList.clear();
                    teamList.addAll(result.data);
                    updateAdapter();
                } else {
                    if (teamList == null || teamList.isEmpty()) {
                        updateAdapter();
                    }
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
                // Only the "No NetWork" message produces a toast; any other error just resets the
                // indicators and redraws an empty list.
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
        try {
            // Rebuilt on every call. The BlankBean always occupies position 0, so team rows start
            // at position 1; for example, three teams give four adapter items.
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
            // Exceptions from building or setting the items are printed, not thrown.
            e.printStackTrace();
        }
    }
}
