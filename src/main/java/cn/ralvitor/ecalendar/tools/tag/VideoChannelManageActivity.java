/*
 * Shows a four-column grid of followed and unfollowed video channels, fills it first from a cached
 * JSON reply and then from the network, and writes the followed order back when the user leaves.
 * Worker threads never touch views: they post MSG_* messages to the handler, and onMessage on the
 * UI thread swaps list contents, toggles the loading view and closes the screen. followList and
 * unfollowList are owned here but handed to the adapter, which edits them during add, remove and
 * drag. getTabIdsString turns followList into a comma list, which is compared with lastSavedTabs
 * to decide whether a save is needed. Adding or removing a channel also fires its own per-channel
 * request at once.
 */
package cn.ralvitor.ecalendar.tools.tag;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.MenuItem;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.eventbus.event.ViewStateEvent;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.tools.tag.helper.CustomGridLayoutManager;
import cn.ralvitor.ecalendar.tools.tag.helper.ItemDragHelperCallback;
import cn.lannenia.story.R;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the close button's click listener, as the handler's message callback and as the
 * adapter's channel-change listener.
 */
public class VideoChannelManageActivity extends EFragmentActivity implements View.OnClickListener,
        HandlerUtils.MessageCallback, ChannelManageAdapter.OnChannelChangeListener {

    private Context context;
    /**
     * Comes from the tag_id extra, or 0 when it is absent. It is overwritten by the id of any
     * followed channel tapped, and every ViewStateEvent sent from here carries it as its position.
     */
    private int tagId;

    private ChannelManageAdapter adapter;
    /**
     * These are the same instances the adapter receives. On MSG_LOAD_DONE they are cleared and
     * refilled in place rather than replaced, so the adapter keeps seeing current data.
     */
    private List<MenuItem> followList;
    private List<MenuItem> unfollowList;

    private RelativeLayout rootLayout;
    private ImageView closeView;
    private LoadingView loadingView;
    private RecyclerView recyclerView;

    /**
     * Key under which the last good network reply is cached and read back at start-up.
     */
    private String cacheKey = "video_tab_channel";
    /**
     * Holds the comma list of followed ids as last loaded or saved, and handleExit saves only when
     * the current list differs from it. Order counts: "3,7,12" and "7,3,12" differ, so a drag
     * alone triggers a save.
     */
    private String lastSavedTabs = "";
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    /**
     * Set by any add or remove and cleared only after a successful save. While it is set, tapping
     * a followed channel exits through handleExit instead of jumping straight to that channel.
     */
    private boolean isEditing = false;

    /**
     * Values of Message.what that workers post and onMessage switches on.
     */
    final int MSG_LOAD_DONE = 1;
    final int MSG_SHOW_LOADING = 2;
    final int MSG_HIDE_LOADING = 3;
    final int MSG_SORT_FAILED = 4;
    final int MSG_SORT_RESULT = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        context = getApplicationContext();
        setContentView(R.layout.activity_channel_manager);
        // The field's default of 0 is used when the extra is missing.
        tagId = getIntent().getIntExtra("tag_id", tagId);
        initViews();

        //频道编辑提示引导
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showResToast(R.string.click_2_modfify);
            }
        }, 500);
    }

    private void initStatusBar() {
        // On Lollipop and later the layout extends under a gray3-colored status bar. Older
        // versions only get a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            // finally change the color
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.gray3));
        } else {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
    }

    private void initViews() {
        followList = new ArrayList<>();
        unfollowList = new ArrayList<>();

        rootLayout = findViewById(R.id.ll_root);
        applyFitsSystemWindows(rootLayout);
        closeView = findViewById(R.id.iv_close);
        loadingView = findViewById(R.id.loadingView);
        recyclerView = findViewById(R.id.recyclerView);

        closeView.setOnClickListener(this);

        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is assigned further down in this method, before any layout pass can call
                // this lookup.
                int viewType = adapter.getItemViewType(position);

                // channel items take one cell, all other rows span the full width
                if (viewType == 1 || viewType == 3) {
                    return 1;
                }

                return 4;
            }
        });
        // Attaching the touch helper lets the adapter start drags that reorder followList in
        // place.
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        // The adapter receives the two list objects themselves, so its edits show up directly in
        // getTabIdsString.
        adapter = new ChannelManageAdapter(this, helper, followList, unfollowList, tagId);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter.setOnItemClickListener(new ChannelManageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped channel's id becomes tagId before either branch runs, so a save
                // triggered by this tap reports that channel in its event.
                tagId = followList.get(position).id;

                if (isEditing) {
                    // With edits that differ from lastSavedTabs, the tap saves and then closes
                    // once the reply arrives. With no difference it just closes.
                    handleExit(1);
                } else {
                    ViewStateEvent viewStateEvent = new ViewStateEvent();
                    viewStateEvent.state = 1;
                    viewStateEvent.position = tagId;
                    EventBus.getDefault().post(viewStateEvent);
                    finishWithAnimation();
                }
            }
        });

        //先加载本地缓存数据，然后加载网络数据
        loadLocalTabs();
        // The local parse has already posted its MSG_LOAD_DONE before this worker starts, so the
        // network result is handled after it and replaces it.
        requestTabs();
    }

    private void loadLocalTabs() {
        // The first row's third column is read as the cached reply. A missing cursor or an empty
        // result leaves json null, and nothing is shown.
        Cursor cursor = HistoryCacheManager.getInstance(context).queryHistory(cacheKey);

        String json = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                json = cursor.getString(2);
            }
            cursor.close();
        }

        if (!TextUtils.isEmpty(json)) {
            parseTabs(json);
        }
    }

    /**
     * 请求频道信息
     */
    private void requestTabs() {
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                // Workers only post messages; onMessage changes the view on the UI thread.
                handler.sendEmptyMessage(MSG_SHOW_LOADING);

                try {
                    Hashtable<String, String> ht = new Hashtable<String, String>();
                    CommonParams.addCommonParams(ApplicationManager.appContext, ht);
                    ht.put("app_sign", CommonUtils.signParams(ht));

                    String result = CommonParams.getInstance().doGet("https://api.example/peacock/api/zhwnl/v1/v_tabs", ht);
                    if (!TextUtils.isEmpty(result) && new JSONObject(result).optInt("status", 0) == 1000) {
                        parseTabs(result);

                        // Only a reply with status 1000 is shown and cached; any other leaves
                        // the lists and the cache as they were.
                        HistoryCacheManager.getInstance(context).saveHistory(cacheKey, result, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block hides the loading view whether the request failed or not.
                    // On success this message follows parseTabs' MSG_LOAD_DONE, which has already
                    // hidden it.
                    handler.sendEmptyMessage(MSG_HIDE_LOADING);
                }
            }
        });
    }

    /**
     * 解析频道数据
     */
    private synchronized void parseTabs(String data) {
        // The method is synchronized because it runs both on the UI thread for the cache and on a
        // worker for the network reply. It builds two fresh lists each time, and they are posted
        // only after filling, so the displayed lists are never touched here.
        List<MenuItem>[] results = new List[2];

        Message msg;
        try {
            List<MenuItem> follows = new ArrayList<>();
            List<MenuItem> unfollows = new ArrayList<>();

            results[0] = follows;
            results[1] = unfollows;

            JSONObject jObj = new JSONObject(data);
            int status = jObj.optInt("status", 0);
            // Any other status leaves both lists empty, and MSG_LOAD_DONE then clears the grid.
            if (status == 1000) {
                JSONObject dataJson = jObj.getJSONObject("data");

                JSONArray followArray = dataJson.optJSONArray("follow_tabs");
                int followNum = followArray == null ? 0 : followArray.length();
                for (int i = 0; i < followNum; i++) {
                    JSONObject jsonItem = followArray.getJSONObject(i);
                    MenuItem menuItem = new MenuItem();
                    menuItem.fillFromJson(jsonItem);
                    // Only entries whose url is empty are kept; entries that have a url are
                    // dropped from both lists.
                    if (TextUtils.isEmpty(menuItem.url))
                        follows.add(menuItem);
                }

                JSONArray unfollowArray = dataJson.optJSONArray("un_follow_tabs");
                int unfollowNum = unfollowArray == null ? 0 : unfollowArray.length();
                for (int i = 0; i < unfollowNum; i++) {
                    JSONObject jsonItem = unfollowArray.getJSONObject(i);
                    MenuItem menuItem = new MenuItem();
                    menuItem.fillFromJson(jsonItem);
                    if (TextUtils.isEmpty(menuItem.url))
                        unfollows.add(menuItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The message is sent from finally, so even a malformed reply posts MSG_LOAD_DONE.
            // Whatever was added before the exception is what gets shown.
            msg = handler.obtainMessage();
            msg.what = MSG_LOAD_DONE;
            msg.obj = results;
            handler.sendMessage(msg);
        }
    }

    /**
     * 获取已选频道的id集字符串
     */
    private String getTabIdsString() {
        // Example: ids 3, 7 and 12 build "3,7,12," and the trailing comma is then removed to give
        // "3,7,12". An empty or null list gives "". This runs on the saveTabs worker as well as
        // the UI thread.
        StringBuffer idsStr = new StringBuffer();

        for (int i = 0; followList != null && i < followList.size(); i++) {
            idsStr.append(followList.get(i).id);
            idsStr.append(",");
        }

        if (idsStr.length() > 0)
            idsStr.deleteCharAt(idsStr.lastIndexOf(","));

        return idsStr.toString();
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            handleExit(1);
        }
    }

    @Override
    public void onChannelAdded(MenuItem menuItem) {
        // Marks the screen as edited before the per-channel request is sent, so a later tap on a
        // channel goes through handleExit.
        isEditing = true;
        addTab(menuItem);
    }

    @Override
    public void onChannelRemoved(MenuItem menuItem) {
        isEditing = true;
        cancelTab(menuItem);
    }

    @Override
    public void onEditFinished() {
        // Type 0 saves if the list changed but keeps the screen open.
        handleExit(0);
    }

    private void addTab(final MenuItem menuItem) {
        ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_SHOW_LOADING);

                try {
                    Hashtable<String, String> ht = new Hashtable<>();
                    CommonParams.addCommonParams(ApplicationManager.appContext, ht);
                    ht.put("app_sign", CommonUtils.signParams(ht));

                    // The channel id goes in the path, and the reply is not read. The grid
                    // therefore reflects only the adapter's local edit.
                    CommonParams.getInstance().doRequest("https://api.example/peacock/api/zhwnl/v1/v_tabs/" + menuItem.id, ht);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(MSG_HIDE_LOADING);
                }
            }
        });
    }

    private void cancelTab(final MenuItem menuItem) {
        ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_SHOW_LOADING);

                try {
                    HashMap<String, String> paramsMap = new HashMap<>();
                    CommonParams.addCommonParams(ApplicationManager.appContext, paramsMap);
                    paramsMap.put("app_sign", CommonUtils.signParamsMap(paramsMap));

                    // Sends a DELETE on the same per-channel path. The callbacks do nothing with
                    // the outcome.
                    NetRequestHelper.request("ItemCollectNetUtils", getApplicationContext(),
                            Request.Method.DELETE, "https://api.example/peacock/api/zhwnl/v1/v_tabs/" + menuItem.id, paramsMap,
                            false, NetResponse.class, new NetRequestHelper.NetCallback<NetResponse>() {

                                @Override
                                public void onError(VolleyError error) {

                                }

                                @Override
                                public void onResponse(NetResponse response) {
                                    super.onResponse(response);
                                }

                                @Override
                                public void onSuccess(NetResponse response) {
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.sendEmptyMessage(MSG_HIDE_LOADING);
                }
            }
        });
    }

    /**
     * 保存频道数据
     *
     * @param type type=0表示只保存返回，不关闭界面
     */
    private void saveTabs(final int type) {
        // Only a closing save shows the loading view. A type 0 save runs without it, though
        // MSG_SORT_RESULT still hides the view.
        if (type == 1)
            handler.sendEmptyMessage(MSG_SHOW_LOADING);

        ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> ht = new Hashtable<>();
                    CommonParams.addCommonParams(ApplicationManager.appContext, ht);

                    // Reads, on this worker thread, the same followList that the adapter edits.
                    String tabIdStr = getTabIdsString();
                    // An empty followed list is never sent. MSG_SORT_RESULT is still sent without
                    // a result, so with type 1 the loading view is hidden and the screen closes.
                    if (TextUtils.isEmpty(tabIdStr)) {
                        Message emptyMsg = handler.obtainMessage();
                        emptyMsg.what = MSG_SORT_RESULT;
                        emptyMsg.arg1 = type;
                        handler.sendMessage(emptyMsg);
                        return;
                    }

                    ht.put("app_sign", CommonUtils.signParams(ht));
                    // The body is {"tabs":"3,7,12"}: the ids as a single comma string, in display
                    // order.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("tabs", tabIdStr);
                        CommonUtils.noOpStringE("ChannelManageActivity jdoe:" + tabIdStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String result = CommonParams.getInstance().doBodyRequest("https://api.example/peacock/api/zhwnl/v1/v_tabs", ht, jsonObject.toString());
                    CommonUtils.noOpStringE("ChannelManageActivity result:" + result);

                    // The raw reply, possibly null, goes to onMessage together with type, which
                    // decides there whether to close.
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_SORT_RESULT;
                    msg.obj = result;
                    msg.arg1 = type;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // An exception after the empty check means no MSG_SORT_RESULT is sent for this
                    // save.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through handleExit(1), so changes are saved before the
        // screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleExit(int type) {
        // Example: loaded "3,7,12", and the user drags to "7,3,12". The strings differ, so
        // saveTabs runs and the success toast shows at once, before the server answers. An
        // unchanged list with type 0 does nothing.
        if (!lastSavedTabs.equals(getTabIdsString())) {
            saveTabs(type);
            CommonUtils.showResToast(R.string.save_success);
        } else {
            if (type == 1) {
                finishWithAnimation();
            }
        }
    }

    /**
     * Applies the dialog animations after exitActivity, so leaving looks the same from every exit
     * path.
     */
    public void finishWithAnimation() {
        exitActivity();
        overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    @Override
    public void onMessage(Message msg) {
        // Messages that arrive after the activity is gone are dropped.
        if (!CommonUtils.isContextAlive(activity))
            return;

        switch (msg.what) {
            case MSG_LOAD_DONE:
                // Any pending loading state ends as soon as a parse result arrives, whether from
                // the cache or the network.
                loadingView.setVisibility(View.GONE);

                followList.clear();
                unfollowList.clear();

                try {
                    List<MenuItem>[] results = (List<MenuItem>[]) msg.obj;
                    List<MenuItem> follows = results[0];
                    List<MenuItem> unfollows = results[1];

                    if (follows != null)
                        followList.addAll(follows);

                    if (unfollows != null)
                        unfollowList.addAll(unfollows);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();

                // The freshly loaded list becomes the baseline, so whatever came from the cache or
                // server counts as already saved.
                lastSavedTabs = getTabIdsString();
                break;
            case MSG_SHOW_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_LOADING:
                loadingView.setVisibility(View.GONE);
                break;
            case MSG_SORT_FAILED:
                CommonUtils.showResToastCompat(context, R.string.life_manage_sort_failed);
                break;
            case MSG_SORT_RESULT:
                loadingView.setVisibility(View.GONE);

                int type = msg.arg1;
                String result = (String) msg.obj;
                boolean success = false;
                // A null or empty result, including the one sent for an empty follow list, counts
                // as failure.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        int status = jo.optInt("status");
                        if (status == 1000) {
                            success = true;
                            // Only a successful save posts a state 0 event with the current tagId
                            // and resets both the baseline and the editing flag. After a type 0
                            // save the screen stays open for more edits.
                            ViewStateEvent viewStateEvent = new ViewStateEvent();
                            viewStateEvent.state = 0;
                            viewStateEvent.position = tagId;
                            EventBus.getDefault().post(viewStateEvent);

                            lastSavedTabs = getTabIdsString();
                            isEditing = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A closing save always finishes, whether it worked or not. Failure only adds a
                // toast before closing.
                if (type == 1) {
                    if (!success)
                        CommonUtils.showResToastCompat(context, R.string.channel_sort_failed);

                    finishWithAnimation();
                }
                break;
        }
    }
}
