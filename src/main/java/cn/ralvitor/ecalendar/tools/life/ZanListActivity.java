/*
 * Displays a paged list of the users who liked a post, identified by the postId intent extra, and
 * lets the viewer open a user's profile or follow and unfollow them. Pages are fetched on a
 * background thread that signs the request, parses the JSON into fetchedPeople and posts a message
 * code to the main-thread handler. The handler merges the page into peopleList, moves the lastTime
 * cursor and switches between the loading, empty and error states. A lastTime of zero means the
 * first page or a pull-to-refresh, and isLoading keeps scroll and refresh from starting a second
 * request. Follow changes update the clicked bean in place and are broadcast on EventBus.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.ecalendar.tools.life.focus.FocusChangeEvent;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.lannenia.story.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZanListActivity extends EFragmentActivity {
    /**
     * Message codes sent by the loader thread and the follow callbacks to handler, which processes
     * each one on the main thread.
     */
    private static final int MSG_LOAD_SUCCESS = 4001;
    private static final int MSG_ITEM_UPDATED = 4002;
    private static final int MSG_LOAD_FAILED = 4004;
    private static final int MSG_LOAD_EMPTY = 4005;

    private Activity activity;
    private LinearLayout rootLayout;
    private ETIconButtonTextView backButton;
    private ETListView listView;
    private PeopleAdapter adapter;
    private PullToRefreshRelativeLayout refreshLayout;
    private LoadingView loadingView;
    private LoadingViewBottom bottomLoadingView;

    /**
     * lastVisibleItem is one past the last visible list row, with the header row counted;
     * firstVisibleItem is only stored.
     */
    private int firstVisibleItem, lastVisibleItem;
    /**
     * Paging cursor: the time of the last row shown, sent as the request's timestamp. Zero asks
     * for the first page and makes a successful load replace the list rather than extend it.
     */
    private long lastTime = 0;
    /**
     * Copied from the response's has_next flag; it gates scroll paging and the footer spinner.
     */
    private boolean hasNext = false;

    /**
     * Zero means no post id was passed, and every load then fails at once.
     */
    private int postId = 0;

    private AttentionApi attentionHelper;
    /**
     * peopleList backs the adapter; fetchedPeople holds one parsed page until MSG_LOAD_SUCCESS
     * moves it across on the main thread.
     */
    private ArrayList<PeopleItemBean> peopleList = new ArrayList<>();
    private ArrayList<PeopleItemBean> fetchedPeople = new ArrayList<>();
    /**
     * Set true when a load thread starts. It returns to false after a page is parsed, or when the
     * handler processes a failure or an empty result.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zan_ist);
        activity = this;

        postId = getIntent().getIntExtra("postId", 0);

        initViews();
        loadingView.showLoading();
        loadPeople(lastTime);
    }

    @Override
    protected boolean shouldTintStatusBar() {
        return true;
    }

    private void initViews() {
        rootLayout = findViewById(R.id.ll_root);
        applyGroupTheme(rootLayout);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setText(R.string.getting_data);
        loadingView.setErrorText(getString(R.string.net_error));
        loadingView.setEmptyText(getString(R.string.zanList_empty));
        refreshLayout = findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pulls are ignored while a load runs; otherwise loading restarts from the first
                // page, and the list is replaced only when that page arrives.
                if (isLoading)
                    return;
                lastTime = 0;
                loadPeople(lastTime);
            }

            @Override
            public void onPullCancelled() {
            }

        });
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(backClickListener);

        listView = findViewById(R.id.listview_zan);

        // header
        TextView footer = new TextView(ApplicationManager.appContext);
        // A one-pixel invisible header that cannot be selected; it shifts every data row down one
        // list position, which the item click handler undoes.
        footer.setHeight(1);
        footer.setVisibility(View.INVISIBLE);
        listView.addHeaderView(footer, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads the next page when scrolling stops near the end. Example: with 20
                    // people, first visible row 11 and 9 rows visible, lastVisibleItem is 20,
                    // which is not below the list size. Another page is then requested if has_next
                    // was set and no load is running.
                    if (lastVisibleItem >= peopleList.size()) {
                        if (hasNext) {
                            if (!isLoading) {
                                loadPeople(lastTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ZanListActivity.this.firstVisibleItem = firstVisibleItem;
                // Exclusive end of the visible rows, counted in list positions that include the
                // header.
                ZanListActivity.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Removes the header row to turn the list position into a peopleList index; the
                // footer's position falls outside the range check.
                position--;
                if (position >= 0 && position < peopleList.size()) {
                    PeopleItemBean bean = peopleList.get(position);
                    // Tapping your own entry does nothing.
                    if (!bean.isSelf) {
                        Intent userProfileIntent = new Intent(activity, UserProfileActivity.class);
                        userProfileIntent.putExtra("userKey", bean.userKey);
                        activity.startActivity(userProfileIntent);
                    }
                }
            }
        });
        bottomLoadingView = new LoadingViewBottom(activity);
        listView.addFooterView(bottomLoadingView);
        // hasNext is still false at this point, so the footer stays hidden until a page reports
        // more.
        bottomLoadingView.setLoadingVisible(hasNext ? View.VISIBLE : View.GONE);
        refreshLayout.setListView(listView);
        refreshLayout.setTextColorType(0);

        attentionHelper = new AttentionApi();

        initAdapter();
    }

    private void initAdapter() {
        adapter = new PeopleAdapter(activity, new PeopleAdapter.OnFocusClickListener() {
            @Override
            public void onFocusClick(final int position) {
                // Here position is the adapter's own index into peopleList, with no header offset.
                if (position >= 0 && position < peopleList.size()) {
                    final PeopleItemBean bean = peopleList.get(position);

                    final ArrayList<String> userKeys = new ArrayList<>();
                    userKeys.add(bean.userKey);

                    // Status 0 or 2 sends a follow request at once, while 1 or 3 asks for
                    // confirmation and then unfollows. Any other value ignores the tap.
                    if (bean.status == 0
                            || bean.status == 2) {
                        // Follow
                        attentionHelper.addAttentions(activity, userKeys, new RequestCollector.SimpleListener() {
                            @Override
                            public void onCancel(Object data) {
                            }

                            @Override
                            public void onStart() {
                                loadingView.showLoading();
                            }

                            @Override
                            public void onSuccess(Object o1) {
                                // Follow moves 0 to 1 and 2 to 3; the unfollow callback below
                                // reverses these exact pairs.
                                if (bean.status == 0) {
                                    bean.status = 1;
                                } else if (bean.status == 2) {
                                    bean.status = 3;
                                }
                                // The bean itself is sent. MSG_ITEM_UPDATED reads it back to
                                // broadcast the new status.
                                Message message = handler.obtainMessage(MSG_ITEM_UPDATED, bean);
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onError(Object o1) {
                                // On failure the bean's status is left unchanged and only the
                                // spinner is cleared.
                                if (loadingView.isShown()) {
                                    loadingView.hideLoading();
                                }
                            }
                        });
                    } else if (bean.status == 1
                            || bean.status == 3) {
                        // Unfollow
                        NoticeDialog dialog = new NoticeDialog(activity);
                        dialog.setTitleText(activity.getString(R.string.wenxintishi));
                        dialog.setMessage(String.format(activity.getString(R.string.confirm_cancel_focus), bean.nick));
                        dialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        dialog.setPositiveButton(activity.getString(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 取消关注
                                attentionHelper.cancelAttentions(activity, userKeys, new RequestCollector.SimpleListener() {
                                    @Override
                                    public void onCancel(Object data) {
                                    }

                                    @Override
                                    public void onStart() {
                                        loadingView.showLoading();
                                    }

                                    @Override
                                    public void onSuccess(Object o1) {
                                        if (bean.status == 1) {
                                            bean.status = 0;
                                        } else if (bean.status == 3) {
                                            bean.status = 2;
                                        }
                                        Message message = handler.obtainMessage(MSG_ITEM_UPDATED, bean);
                                        handler.sendMessage(message);
                                    }

                                    @Override
                                    public void onError(Object o1) {
                                        if (loadingView.isShown()) {
                                            loadingView.hideLoading();
                                        }
                                    }
                                });
                            }
                        });

                        dialog.show();
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        adapter.setList(peopleList);
    }

    /**
     * 加载数据
     */
    private void loadPeople(final long lastTime) {

        // Network and parsing run off the main thread; every view change goes through handler.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Raised before the postId check, so even that early exit depends on the
                    // MSG_LOAD_FAILED branch to clear it.
                    isLoading = true;
                    Hashtable<String, String> ht = new Hashtable<>();
                    CommonParams.addCommonParams(activity, ht);
                    if (postId == 0) {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                        return;
                    }
                    ht.put("post_id", String.valueOf(postId));
                    ht.put("timestamp", String.valueOf(lastTime));
                    // The signature covers the common params plus post_id and timestamp, so it has
                    // to be added after them.
                    ht.put("app_sign", CommonUtils.signParams(ht));

                    String reString = CommonParams.getInstance().request("https://client.example/api/post/praiseListV2?",
                            ht);

                    if (TextUtils.isEmpty(reString)) {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                        return;
                    }

                    JSONObject root = new JSONObject(reString);

                    int status = root.optInt("status", 0);
                    // Only status 1000 with a data object counts as success. Any other status, a
                    // missing data object, an empty reply or an exception all end as
                    // MSG_LOAD_FAILED.
                    if (status == 1000) {
                        JSONObject dataObj = root.optJSONObject("data");
                        if (dataObj != null) {
                            parseResponse(dataObj);
                            // Cleared here on the worker thread after parsing, while the success
                            // message may still be waiting in the queue.
                            isLoading = false;
                        } else {
                            handler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        }.start();
    }

    /**
     * 解析数据
     *
     * @param dataObj 请求数据
     */
    private void parseResponse(JSONObject dataObj) {

        try {
            JSONArray arrList = dataObj.optJSONArray("array");
            // Read before the empty check, so an empty page still updates hasNext.
            hasNext = dataObj.optInt("has_next") == 1;

            // Uses the lastTime field, not the request's argument. An empty first page shows the
            // empty state, while an empty later page is reported as a failure.
            if (arrList == null || arrList.length() <= 0) {
                if (lastTime == 0) {
                    handler.sendEmptyMessage(MSG_LOAD_EMPTY);
                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                return;
            }

            JSONObject tempJson;
            int length = arrList.length();
            // Cleared before refilling, so a page never carries rows left over from an earlier
            // parse.
            fetchedPeople.clear();
            for (int i = 0; i < length; i++) {
                tempJson = arrList.getJSONObject(i);

                PeopleItemBean bean = new PeopleItemBean();
                bean.userKey = tempJson.optString("userKey");
                bean.nick = tempJson.optString("nick");
                bean.avatar = tempJson.optString("avatar");
                bean.time = tempJson.optLong("timestamp");
                bean.timeString = CommonUtils.formatRelativeTime(bean.time);
                // Missing fields fall back to defaults: isSelf false, attention, expert and vip
                // status 0, and sex -1.
                bean.isSelf = (tempJson.optInt("isSelf", 0) == 1);
                bean.status = tempJson.optInt("attention_status");
                bean.expertStatus = tempJson.optInt("expert_status", 0);
                bean.vipStatus = tempJson.optInt("vip_status", 0);
                bean.sex = tempJson.optInt("sex", -1);
                fetchedPeople.add(bean);
            }

            if (fetchedPeople.size() > 0) {
                handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_back) {
                finish();
            }
        }

    };

    /**
     * Created on the main thread as a field initializer, so messages posted from the loader thread
     * do their UI work there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // A first page or refresh replaces the list; any later page is appended.
                    if (lastTime == 0) {
                        peopleList.clear();
                    }

                    peopleList.addAll(fetchedPeople);
                    fetchedPeople.clear();
                    int size = peopleList.size();
                    if (size > 0) {
                        // Example: after a page whose last entry has time T is appended, lastTime
                        // becomes T, and the next scroll load sends timestamp T.
                        lastTime = peopleList.get(size - 1).time;
                    }
                    if (loadingView.isShown()) {
                        loadingView.hideLoading();
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.resetPosition();
                    }
                    bottomLoadingView.setLoadingVisible(hasNext ? View.VISIBLE : View.GONE);
                    // initViews normally sets adapter; the null branch rebuilds it.
                    if (adapter == null) {
                        initAdapter();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_ITEM_UPDATED:
                    if (loadingView.isShown()) {
                        loadingView.hideLoading();
                    }
                    // Uses the bean that was clicked, so a refresh that rebuilt the list in the
                    // meantime does not change which user is reported.
                    PeopleItemBean bean = (PeopleItemBean) msg.obj;
                    // Listeners on the default EventBus receive the user key and the new status.
                    FocusChangeEvent eventBus = new FocusChangeEvent(bean.userKey, bean.status);
                    EventBus.getDefault().post(eventBus);
                    if (adapter == null) {
                        initAdapter();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_LOAD_FAILED:
                    // With no cursor, the error view replaces the spinner; with a cursor, only the
                    // spinner is hidden and the rows already shown remain.
                    if (lastTime == 0) {
                        if (loadingView.isShown()) {
                            loadingView.showError();
                        }
                    } else {
                        if (loadingView.isShown()) {
                            loadingView.hideLoading();
                        }
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.resetPosition();
                    }

                    isLoading = false;

                    // After a failed refresh, the cursor is restored from the last row still
                    // displayed. Example: with 30 rows kept and a failed refresh, lastTime becomes
                    // row 30's time, and scroll paging continues after it.
                    if (lastTime == 0) {
                        int fs = peopleList.size();
                        if (fs > 0) {
                            lastTime = peopleList.get(fs - 1).time;
                        }
                    }
                    CommonUtils.showToastCompat(activity, getString(R.string.net_error));
                    break;
                case MSG_LOAD_EMPTY:
                    if (loadingView.isShown()) {
                        loadingView.showEmpty();
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.resetPosition();
                    }

                    isLoading = false;
                    // An empty result hides the footer because nothing more is loaded.
                    bottomLoadingView.setLoadingVisible(View.GONE);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("host_id", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports a page view carrying postId as host_id each time the screen resumes.
        EventReporter.report("page_view", -1203L, 7, 0, "", jsonObject.toString());
    }

    /**
     * Whole minutes between ms and now decide the form. Under ten gives that count followed by the
     * minutes_before text, so 7.5 minutes ago gives 7. Ten or more gives the month-day hour:minute
     * form.
     */
    private String formatTime(long ms) {

        String strTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

        try {
            long nowTime = new Date(System.currentTimeMillis()).getTime();

            // 10分钟以内
            long times = (nowTime - ms) / (60 * 1000);
            if (times < 10) {
                strTime = times + activity.getString(R.string.minutes_before);
            } else {
                strTime = sdf.format(new Date(ms));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strTime;
    }

}
