/*
 * Builds a pull-to-refresh list of followed users (listType 0) or fans (any other value) for a
 * given user. It loads page 1 as soon as it is constructed and loads further pages when scrolling
 * reaches the end. FocusOrFansRequest delivers every page to one listener, which either replaces
 * the data with a fresh first page or appends later pages to the same list the adapter shows.
 * Follow and unfollow taps from FocusFansAdapter go through AttentionApi. On success a message
 * goes to the handler, which updates the item's status and fan count, calls the
 * OnFollowChangeListener and posts a FocusChangeEvent on EventBus. updateItem lets the host push
 * status changes made elsewhere into this list.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.LifeFocusOrFansBean;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.tools.life.net.FocusOrFansRequest;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 关注/粉丝列表页面
 */
public class FocusFansView {

    private Activity activity;
    private View rootView;
    private ListView listView;
    private FocusFansAdapter adapter;
    private FocusOrFansRequest peopleRequest;
    private AttentionApi followRequest;
    /**
     * Starts as an empty bean whose data may be null until the first page arrives; the scroll
     * listener and updateItem check for that.
     */
    private LifeFocusOrFansBean dataBean = new LifeFocusOrFansBean();
    /**
     * Index just past the last visible list row, header and footer included; onScroll updates it
     * and the scroll-state callback reads it.
     */
    private int lastVisibleEnd;
    private LoadingViewBottom footerView;
    private LoadingView loadingView;
    private PullToRefreshRelativeLayout refreshLayout;
    /**
     * Set once a non-empty first page has been shown; after that, request errors leave the list on
     * screen instead of switching to the error view.
     */
    private boolean hasLoaded = false;
    /**
     * True from a page request's onStart until its success or error, so scrolling cannot start a
     * second page load in the meantime.
     */
    private boolean loadingMore = false;
    private int listType;
    private String userId;
    private static final int MSG_FOLLOW_SUCCESS = 1001;
    private static final int MSG_UNFOLLOW_SUCCESS = 1002;

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that created this
     * view. The request callbacks hand results here, so the bean update, adapter refresh and
     * notifications all run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_FOLLOW_SUCCESS: {
                    int position = msg.getData().getInt("position");
                    // The position was captured when the button was tapped and is looked up in the
                    // list as it stands when the message is handled.
                    PeopleItemBean itemBean = dataBean.data.array.get(position);

                    // Following moves status 0 to 1 and 2 to 3; other statuses are left unchanged,
                    // but the fan count still goes up by one.
                    if (itemBean.status == 0) {
                        itemBean.status = 1;
                    } else if (itemBean.status == 2) {
                        itemBean.status = 3;
                    }
                    itemBean.stats.fansCount ++;
                    adapter.notifyDataSetChanged();

                    // followChangeListener is called without a null check, so
                    // setOnFollowChangeListener must be called before any follow or unfollow can
                    // succeed.
                    followChangeListener.onFollowChanged(listType, itemBean);        //更新好友关系和粉丝数
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FocusChangeEvent(itemBean.userKey, itemBean.status));
                    break;
                }
                case MSG_UNFOLLOW_SUCCESS: {
                    int position = msg.getData().getInt("position");
                    PeopleItemBean itemBean = dataBean.data.array.get(position);

                    // Unfollowing moves status 1 to 0 and 3 to 2, the reverse of the follow
                    // transitions.
                    if (itemBean.status == 1) {
                        itemBean.status = 0;
                    } else if (itemBean.status == 3) {
                        itemBean.status = 2;
                    }
                    itemBean.stats.fansCount--;
                    // Clamps the count at zero: a count of 0 would drop to -1 and is reset to 0.
                    if (itemBean.stats.fansCount < 0) itemBean.stats.fansCount = 0;
                    adapter.notifyDataSetChanged();

                    followChangeListener.onFollowChanged(listType, itemBean);        //更新好友关系和粉丝数
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FocusChangeEvent(itemBean.userKey, itemBean.status));
                    break;
                }
            }
        }
    };

    /**
     * @param listType 标识关注列表/粉丝列表 0关注列表 1粉丝列表
     */
    public FocusFansView(Activity activity, int listType, String userId) {
        this.activity = activity;
        this.listType = listType;
        this.userId = userId;

        initViews();
        initRequests();

        // The first page is requested at once, so the listener set up in initRequests must already
        // exist, which is why initRequests runs first.
        loadPage(1);
    }

    /**
     * 初始化一些控件
     */
    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_life_focus_fans, null);
        listView = rootView.findViewById(R.id.listView);

        loadingView = rootView.findViewById(R.id.loadingView);
        // The loading view covers the list until the first response arrives; its reload action
        // shows loading again and requests page 1.
        loadingView.showLoading();
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading();
                loadPage(1);
            }
        });

        // The footer shows its loading indicator only while pages remain; it starts hidden.
        footerView = new LoadingViewBottom(activity);
        footerView.setLoadingVisible(View.GONE);
        listView.addFooterView(footerView);

        // 初始化adapter
        adapter = new FocusFansAdapter(activity);
        adapter.setOnFocusClickListener(new FocusFansAdapter.OnFocusClickListener() {
            @Override
            public void onFocusClick(final int position, final FocusFansAdapter.ViewHolder holder) {
                // Ignores a position past the end of the current list, for example when the list
                // shrank after the row was drawn.
                if (position >= dataBean.data.array.size()) {
                    return;
                }
                final PeopleItemBean bean = dataBean.data.array.get(position);
                // Status 0 or 2 means the button offers to follow, so a follow request is sent at
                // once; status 1 or 3 asks for confirmation first.
                if (bean.status == 0 || bean.status == 2) {
                    // 关注请求
                    ArrayList<String> followIds = new ArrayList<>();
                    followIds.add(bean.userKey);
                    followRequest.addAttentions(activity, followIds, new RequestCollector.SimpleListener() {
                        @Override
                        public void onSuccess(Object o) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            Message message = handler.obtainMessage(MSG_FOLLOW_SUCCESS);
                            message.setData(bundle);
                            handler.sendMessage(message);

                            // Restores this row's button; the status change itself is applied when
                            // the handler processes the message.
                            adapter.showFocusButton(holder);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(Object o) {
                            try {
                                NetResponse response = (NetResponse) o;
                                // A NetResponse with status 3002 shows the follow-limit message,
                                // and any other status shows the network error message. An error
                                // object of another type fails the cast and is caught, and the
                                // button is still restored below.
                                if (response.status == 3002) {
                                    CommonUtils.showToastCompat(activity, activity.getString(R.string.focus_reach_limit));
                                } else {
                                    CommonUtils.showToastCompat(activity, activity.getString(R.string.net_error));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            adapter.showFocusButton(holder);
                        }
                    });
                } else {
                    NoticeDialog noticeAlertDialog = new NoticeDialog(activity);
                    noticeAlertDialog.setTitleText(activity.getString(R.string.wenxintishi));
                    noticeAlertDialog.setMessage(String.format(activity.getString(R.string.confirm_cancel_focus), bean.nick));
                    noticeAlertDialog.getMessageView().setGravity(Gravity.CENTER);

                    // For status 3 the dialog adds a second line saying the friend relationship
                    // will end.
                    if (bean.status == 3) {
                        TextView subMsgView = noticeAlertDialog.getSubMsgView();
                        subMsgView.setVisibility(View.VISIBLE);
                        subMsgView.setText("取消后将解除好友关系");
                    }

                    // The negative button carries the cancel-follow label and sends the unfollow
                    // request. On error only the button is restored, and no message is shown.
                    noticeAlertDialog.setNegativeButton(activity.getString(R.string.btn_cancel_focus),v -> {
                            // 取关请求
                            ArrayList<String> unfollowIds = new ArrayList<>();
                            unfollowIds.add(bean.userKey);
                            followRequest.cancelAttentions(activity, unfollowIds, new RequestCollector.SimpleListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", position);
                                    Message message = handler.obtainMessage(MSG_UNFOLLOW_SUCCESS);
                                    message.setData(bundle);
                                    handler.sendMessage(message);

                                    adapter.showFocusButton(holder);
                                }

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onError(Object o) {
                                    adapter.showFocusButton(holder);
                                }
                            });
                    });

                    // The positive button only restores the button, which the adapter hid when the
                    // tap started, and leaves the status unchanged.
                    noticeAlertDialog.setPositiveButton(activity.getString(R.string.btn_ok_focus),v -> adapter.showFocusButton(holder));
                    noticeAlertDialog.show();
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops with the end of the data in view and
                // more pages remain. Example: with 20 items, first visible row 5 and 15 visible
                // rows give lastVisibleEnd 20, which meets the condition, so if the current page
                // is 1 of 3, page 2 is requested.
                if (dataBean != null && dataBean.data != null && lastVisibleEnd >= dataBean.data.array.size()) {
                    if (dataBean.data.total_page > dataBean.page && !loadingMore) {
                        loadPage(dataBean.page + 1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleEnd = firstVisibleItem + visibleItemCount;
            }

        });

        refreshLayout = rootView.findViewById(R.id.rl_pull_refresh);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadPage(1);
            }

            @Override
            public void onPullCancelled() {

            }
        });
        // A 1-pixel header row is added. ListView counts it in onScroll positions, but the
        // positions passed to getView and onFocusClick stay indices into the data list.
        TextView headerView = new TextView(activity);
        headerView.setHeight(1);
        listView.addHeaderView(headerView);
        refreshLayout.setListView(listView);
    }

    /**
     * 初始化请求类
     */
    private void initRequests() {
        peopleRequest = new FocusOrFansRequest();
        peopleRequest.setListener(new RequestCollector.FullListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onProgress(Object responseInfo) {
            }

            @Override
            public void onRetry(Object data) {
            }

            @Override
            public void onCacheHit(Object response) {
            }

            @Override
            public void onFinish(Object response) {
            }

            @Override
            public void onTimeout(Object error) {
            }

            @Override
            public void onSuccess(Object o) {
                // Pages are told apart by the page number in the response. A later page with no
                // items only updates the paging numbers and keeps the current list.
                if (((LifeFocusOrFansBean) o).page != 1 && ((LifeFocusOrFansBean) o).data.array.isEmpty()) {
                    // 记录总页数和当前页数
                    loadingMore = false;
                    LifeFocusOrFansBean newDataBean = (LifeFocusOrFansBean) o;
                    dataBean.data.total_page = newDataBean.data.total_page;
                    dataBean.page = newDataBean.page;

                    // The footer stays visible only while total_page exceeds the current page; for
                    // example, page 3 of 3 hides it.
                    footerView.setLoadingVisible(dataBean.data.total_page <= dataBean.page ? View.GONE : View.VISIBLE);
                    return;
                }
                if (((LifeFocusOrFansBean) o).page != 1) {
                    loadingMore = false;
                    // 追加新数据
                    LifeFocusOrFansBean newDataBean = (LifeFocusOrFansBean) o;
                    // Appends into the list the adapter already holds, so notifyDataSetChanged is
                    // enough to show the new rows.
                    dataBean.data.array.addAll(newDataBean.data.array);
                    dataBean.data.total_page = newDataBean.data.total_page;
                    dataBean.page = newDataBean.page;

                    adapter.notifyDataSetChanged();
                    loadingView.hideLoading();
                    footerView.setLoadingVisible(dataBean.data.total_page <= dataBean.page ? View.GONE : View.VISIBLE);
                    return;
                }
                // An empty first page shows the empty state, hides the list and clears the list in
                // place, which also empties the adapter's list because both share it.
                if (((LifeFocusOrFansBean) o).data.array.isEmpty()) {
                    loadingMore = false;
                    loadingView.setIvEmptyResource(R.drawable.default_img_focus);
                    loadingView.showEmpty();
                    if (refreshLayout != null) {
                        refreshLayout.resetPosition();
                    }
                    if (dataBean != null) {
                        dataBean.data.array.clear();
                        listView.setVisibility(View.GONE);
                    }
                    return;
                }
                loadingMore = false;
                hasLoaded = true;
                // A non-empty first page replaces the whole bean and the adapter is pointed at its
                // list, so later pages are appended to that list.
                dataBean = (LifeFocusOrFansBean) o;

                listView.setVisibility(View.VISIBLE);
                if (dataBean.data != null) {
                    adapter.setPeople(dataBean.data.array);
                }
                if (refreshLayout != null) {
                    refreshLayout.resetPosition();
                }
                loadingView.hideLoading();
                footerView.setLoadingVisible(dataBean.data.total_page <= dataBean.page ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onStart() {
                loadingMore = true;
            }

            @Override
            public void onError(Object from) {
                loadingMore = false;
                if (refreshLayout != null) {
                    refreshLayout.resetPosition();
                }
                // Errors after data has been shown keep the list; only a failure before any data
                // arrives switches to the error view.
                if (!hasLoaded) {
                    listView.setVisibility(View.GONE);
                    loadingView.setIvEmptyResource(R.drawable.default_img_focus);
                    loadingView.showError();
                }
            }
        });
        followRequest = new AttentionApi();
    }

    /**
     * 加载指定页数
     */
    private void loadPage(int page) {
        // listType 0 loads the followed-users list; every other value loads the fans list.
        if (listType == 0) {
            peopleRequest.loadFollowList(activity, page, userId);
        } else {
            peopleRequest.loadFansList(activity, page, userId);
        }
    }

    private OnFollowChangeListener followChangeListener;

    /**
     * 设置关注状态变动监听
     */
    public void setOnFollowChangeListener(OnFollowChangeListener onFollowChangeListener) {
        this.followChangeListener = onFollowChangeListener;
    }

    /**
     * 更新关注状态，关注列表中没有该用户时加入列表
     */
    public void updateItem(PeopleItemBean item) {
        // Does nothing until a first page with data has arrived.
        if (dataBean == null || dataBean.data == null || dataBean.data.array == null) {
            return;
        }

        boolean isHave = false;
        for (PeopleItemBean focusFansItem : dataBean.data.array) {
            // Matches by non-empty userKey and copies the status across; entries without a key
            // never match, and only the first match is updated.
            if (!TextUtils.isEmpty(focusFansItem.userKey) && TextUtils.equals(focusFansItem.userKey, item.userKey)) {
                if (focusFansItem.status != item.status) {
                    focusFansItem.status = item.status;
                }
                isHave = true;
                break;
            }
        }
        // Only the follow list adds a user it lacks, and it shows the list in case the empty state
        // was on screen; the fans list ignores unknown users.
        if(listType == 0 && !isHave) {
            listView.setVisibility(View.VISIBLE);
            loadingView.hideLoading();
            dataBean.data.array.add(item);
        }
        // Calling setPeople with the same list acts as a refresh through notifyDataSetChanged.
        adapter.setPeople(dataBean.data.array);
    }

    /**
     * 关注状态发生变动时触发
     */
    public interface OnFollowChangeListener {
        /**
         * Receives the list type and the updated item after each follow or unfollow that succeeds
         * here.
         */
        void onFollowChanged(int listType, PeopleItemBean item);
    }

    /**
     * The inflated layout, for the host to attach to its own view hierarchy.
     */
    public View getRootView() {
        return rootView;
    }

}
