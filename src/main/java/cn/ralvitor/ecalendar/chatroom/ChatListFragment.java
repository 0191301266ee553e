/*
 * Shows a vertical list of message items inside a pull-to-refresh layout, with the views built
 * once in onCreate and returned from onCreateView. The host pushes new item lists through
 * updateList, which diffs them against the adapter's current items before handing both to the
 * adapter. Refresh handling is left to a listener the host supplies, so setOnRefreshListener has
 * to be called before onCreate for the layout to receive it.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.chatroom.adapter.MessageCenterAdapter;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.List;

public class ChatListFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private MessageCenterAdapter adapter;
    private Activity activity;
    private PullToRefreshRelativeLayout refreshLayout;
    private PullToRefreshRelativeLayout.OnRefreshListener refreshListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated in onCreate, which runs before onCreateView, so it is already set
        // here.
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_chat_list, null);
        initViews();
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.ptr_layout);
        recyclerView = rootView.findViewById(R.id.rv_container);
        adapter = new MessageCenterAdapter(activity);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        //禁用动画
        CommonUtils.disableItemAnimation(recyclerView);
        // The listener is attached only if it was set before onCreate; a later
        // setOnRefreshListener call just stores it without reaching the layout.
        if (refreshListener != null) {
            refreshLayout.setOnRefreshListener(refreshListener);
        }
        refreshLayout.setRecyclerView(layoutManager);
    }

    public static ChatListFragment newInstance() {
        ChatListFragment fragment = new ChatListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Before onCreate the adapter is null and the items are dropped rather than queued. The diff
     * runs on the calling thread with move detection on.
     */
    public void updateList(List<Object> items) {
        if (adapter != null) {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MessageCenterAdapter.MessageCalculateCallback(adapter.getItems(), items), true);
            adapter.updateItems(items, diffResult);
        }
    }

    public void setOnRefreshListener(PullToRefreshRelativeLayout.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Starts a refresh through the stored listener even if it was never attached to the layout,
     * then jumps to the first row.
     */
    public void scrollToTop() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Returns the pull layout to rest; the host calls this when its refresh load ends.
     */
    public void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.resetPosition();
        }
    }
}
