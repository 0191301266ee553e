/*
 * Shows a paged list of team verification messages, with pull-to-refresh and load-more on scroll.
 * onCreate builds the views, requests page 1 with the full loading view, then registers on
 * EventBus. The refresh listener resets page to 1 and the scroll listener increments it, and both
 * go through loadMessages. Its callbacks share page, hasNextPage, isLoadingMore and messages: page
 * 1 replaces the list, later pages append to it, and a failed load-more steps page back. onEvent
 * swaps in an updated message posted by another screen, matched by id.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMsgHelperData;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMsgHelperResultBean;
import cn.ralvitor.ecalendar.chatroom.adapter.TeamMessageHelperAdapter;
import cn.ralvitor.ecalendar.chatroom.api.CoinGroupNetUnit;
import cn.ralvitor.ecalendar.chatroom.bean.GroupMsgHelperHolder;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamMessageHelperActivity extends EFragmentActivity implements View.OnClickListener {
	private ETIconButtonTextView backButton;
	private RecyclerView recyclerView;
	private PullToRefreshRelativeLayout refreshLayout;
	private LoadingView loadingView;
	private TeamMessageHelperAdapter adapter;

	private List<GroupMsgHelperData> messages;

	private Activity activity;

	/**
	 * Next page to request, starting at 1; only refresh, load-more and rollBackPage change it.
	 */
	private int page = 1;
	private boolean hasNextPage;
	/**
	 * Blocks a second load-more until the current one's callback clears it; only load-more sets
	 * it, so page-1 callbacks never need to reset it.
	 */
	private boolean isLoadingMore;
	/**
	 * Updated on every scroll so the idle-state check below knows where the list stopped.
	 */
	private int lastVisiblePosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_invite_contacts_add);
		initView();
		loadMessages(page, true);
		EventBus.getDefault().register(this);
	}

	private void initView() {
		activity = this;
		messages = new ArrayList<>();
		dataManager.setTeamMsgHelperTime("" + System.currentTimeMillis());
		applyFitsSystemWindows((LinearLayout) findViewById(R.id.ll_root));
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.team_notice));
		backButton = findViewById(R.id.tv_back);
		refreshLayout = findViewById(R.id.rl_refresh_layout);
		recyclerView = findViewById(R.id.recyclerView);
		loadingView = findViewById(R.id.loadingView);
		findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1,
				R.drawable.recycler_list_divider2, CommonUtils.dpToPx(activity, 15.0F), 0));
		LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(manager);
		adapter = new TeamMessageHelperAdapter(activity);
		recyclerView.setAdapter(adapter);
		refreshLayout.setRecyclerView(manager);
		CommonUtils.disableItemAnimation(recyclerView);
		refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
			@Override
			public void onPullCancelled() {
			}

			@Override
			public void onRefresh() {
				// Refresh always restarts at page 1 without the full-screen loading view; the
				// page-1 success clears messages before adding the new rows.
				page = 1;
				loadMessages(page, false);
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisiblePosition = manager.findLastVisibleItemPosition();
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Loads more only when scrolling stops with the last row visible. Example: the
				// header plus 20 rows gives size 21, so the check passes once position 20 is
				// visible, provided the server reported another page and no load is already
				// running.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= messages.size() - 1 && hasNextPage
						&& !isLoadingMore) {
					isLoadingMore = true;
					page++;
					loadMessages(page, false);
				}
			}
		});
		backButton.setOnClickListener(this);
	}

	private void loadMessages(int page, boolean showDialog) {
		// The full loading view appears only on the first load; refresh and load-more hide it so
		// the rows already shown stay on screen.
		if (page == 1 && showDialog) {
			loadingView.showLoading();
		} else {
			loadingView.setVisibility(View.GONE);
		}
		// The callbacks branch on the page argument captured here to decide between replacing and
		// appending, and how to handle a failure.
		CoinGroupNetUnit.fetchGroupMsgHelper(activity, 2, this.page, new NetRequestHelper.NetCallback<GroupMsgHelperResultBean>() {
			@Override
			public void onSuccess(GroupMsgHelperResultBean resultBean) {
				if (page > 1) {
					isLoadingMore = false;
				}
				if (resultBean.status == 1000) {
					try {
						hasNextPage = resultBean.data.have_next_message;
						if (page == 1) {
							messages.clear();
						}
						// Evaluated after the page-1 clear, so it is false for every first page
						// and true for later ones; this keeps exactly one header row at index 0.
						boolean hadRows = !messages.isEmpty();
						messages.addAll(resultBean.data.verify_msg_list);
						// Only a page 1 with no rows reaches this, and the empty state is then
						// shown with no header row.
						if (messages.isEmpty()) {
							loadingView.showEmpty();
						} else {
							// empty item placed at the top of the list
							if (!hadRows) {
								messages.add(0, new GroupMsgHelperData());
							}
							adapter.setItems(messages);
							loadingView.hideLoading();
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingView.showError();
					}
				} else if (page == 1) {
					loadingView.setErrorText(resultBean.desc);
					loadingView.showError();
				} else {
					rollBackPage(page);
				}
				if (refreshLayout != null) {
					refreshLayout.resetPosition();
				}
			}

			@Override
			public void onError(VolleyError error) {
				if (page == 1) {
					loadingView.showError();
				} else {
					isLoadingMore = false;
					rollBackPage(page);
				}
				if (refreshLayout != null) {
					refreshLayout.resetPosition();
				}
			}
		});
	}

	/**
	 * Undoes a failed load-more's increment only when it is above 1 and page still equals it.
	 * Example: page 3 fails while page is 3, so page becomes 2; if a refresh has already reset
	 * page to 1, nothing changes.
	 */
	private void rollBackPage(int failedPage) {
		if (failedPage > 1 && page == failedPage) {
			page = failedPage - 1;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Snaps the pull-to-refresh back if the activity stops in the middle of a refresh.
		if (refreshLayout.isRefreshing()) refreshLayout.resetPosition();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				exitActivity();
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(GroupMsgHelperHolder holder) {
		if (holder == null || holder.getHelperData() == null) {
			return;
		}
		for (int i = 0; i < messages.size(); i++) {
			if (holder.getHelperData().id == messages.get(i).id) {
				messages.set(i, holder.getHelperData());
				adapter.notifyDataSetChanged();
				return;
			}
		}
	}
}
