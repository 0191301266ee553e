/*
 * Lets the user reorder, follow and unfollow channel tabs in a grid and keeps the server in step
 * with those choices. On creation it shows tabs from a local cache, then fetches fresh ones on a
 * worker thread. Both sources go through parseTabs, which hands new follow and unfollow lists
 * through the handler to onMessage; onMessage refills the lists shared with the adapter. Adding or
 * removing a channel is posted to the server at once, while the order is saved only when getTabIds
 * differs from lastSavedTabs. A successful save posts a ListStateEvent and records the new id
 * string as the baseline.
 */
package cn.ralvitor.ecalendar.tools.tag;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.MenuItem;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.eventbus.event.ListStateEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.tools.tag.helper.CustomGridLayoutManager;
import cn.ralvitor.ecalendar.tools.tag.helper.ItemDragHelperCallback;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道管理页面
 */
public class ChannelManageActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback, ChannelManageAdapter.OnChannelChangeListener {

    private ImageView closeButton;
    /**
     * Key of the history cache row that stores the raw JSON of the last accepted tab response.
     */
    private String cacheKey = "tab_channel";
    /**
     * Comma-joined id string last loaded or saved, compared with getTabIds to decide whether a
     * save is needed; before any load both are empty, so handleBack saves nothing.
     */
    private String lastSavedTabs = "";
    /**
     * Worker threads report loading state and results through this handler, and onMessage handles
     * them.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private Context context;
    /**
     * Both lists are the same objects given to the adapter; they are cleared and refilled in place
     * and never reassigned, so the adapter always sees their current contents.
     */
    private List<MenuItem> followTabs;
    private List<MenuItem> unFollowTabs;
    private LoadingView loadingView;
    private RecyclerView recyclerView;
    private ChannelManageAdapter adapter;
    private RelativeLayout rootLayout;
    /**
     * Set by the add and remove callbacks and cleared only by a successful save; while true, a tab
     * click saves and closes instead of opening that tab.
     */
    private boolean isEditing = false;
    /**
     * Starts from the intent extra, falling back to the field's initial 0, and becomes the id of
     * the last clicked tab; it is sent as the event position.
     */
    private int tagId;
    /**
     * When true, tab id 32 is dropped from both lists during parsing.
     */
    private boolean hideTools = false;

    /**
     * Message codes handled in onMessage.
     */
    final int FETCH_TABS_COMPLETE = 1;
    final int REQUEST_LOADING = 2;
    final int REQUEST_HIDE = 3;
    final int ITEM_MOVE_FAILED = 4;
    final int SAVE_TABS_COMPLETE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.activity_channel_manager);
        tagId  = getIntent().getIntExtra("tag_id",tagId);
        hideTools = getIntent().getBooleanExtra("hidenTools", false);
        initViews();
        // The hint toast appears 500 ms after creation, on the handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showResToastCompat(context,R.string.click_2_modfify);
            }
        }, 500);

    }

    private void initViews() {
        followTabs = new ArrayList<>();
        unFollowTabs = new ArrayList<>();
        rootLayout = findViewById(R.id.ll_root);
        applyFitsSystemWindows(rootLayout);
        closeButton = findViewById(R.id.iv_close);
        loadingView = findViewById(R.id.loadingView);
        recyclerView = findViewById(R.id.recyclerView);
        closeButton.setOnClickListener(this);
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(this, 4);
        // Item view types 1 and 3 take one of the four columns, so four of them share a row; every
        // other type spans all four columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                return (type == 1 || type == 3) ? 1 : 4;
            }
        });
        // The adapter receives this touch helper so that it can start drags on its own items.
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        adapter = new ChannelManageAdapter(this,helper,followTabs,unFollowTabs,tagId);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter.setOnItemClickListener(new ChannelManageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The reported position is used directly as an index into followTabs.
                tagId = followTabs.get(position).id;
                // While editing, a click saves the order in mode 1 and closes; otherwise it posts
                // a state 1 event carrying the tab id and closes without saving.
                if(isEditing){
                    handleBack(1);
                }else {
                    ListStateEvent event = new ListStateEvent();
                    event.state = 1;
                    event.position = tagId;
                    EventBus.getDefault().post(event);
                   exitWithAnimation();
                }
            }
        });

        // The cache is read first so tabs can show at once; the network result then replaces them
        // once it arrives.
        loadCachedTabs();
        fetchTabs();
    }

    private void loadCachedTabs() {
        HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(context);
        Cursor cursor = cacheManager.queryHistory(cacheKey);
        String tabsJson = null;
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                // Column 2 of the first row is read as the JSON text; with no row or no cursor the
                // lists stay empty until the fetch returns.
                tabsJson = cursor.getString(2);
            }
            cursor.close();
        }

        if(!TextUtils.isEmpty(tabsJson)) {
            // This parse runs on the main thread, yet the lists still change only later, in
            // onMessage.
            parseTabs(tabsJson);
        }
    }
    private void fetchTabs(){
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Loading is shown first, and the finally block hides it even when the request or
                // the parsing throws.
                handler.sendEmptyMessage(REQUEST_LOADING);
                try {
                    Hashtable<String, String> commonParams = new Hashtable<>();
                    CommonParams.addCommonParams(ApplicationManager.appContext, commonParams);
                    // The signature is computed over the common parameters before it is added to
                    // the same table.
                    commonParams.put("app_sign", CommonUtils.signParams(commonParams));
                    String url = "https://pc.service.example/peacock/api/zhwnl/v3.1/tabs";
                    String result = CommonParams.getInstance().doGet(url, commonParams);
                    // An empty reply or one without status 1000 leaves both the lists and the
                    // cache as they were.
                    if (!TextUtils.isEmpty(result) && new JSONObject(result).optInt("status", 0) == 1000) {
                        parseTabs(result);
                        // The raw reply, not the parsed lists, is cached together with the current
                        // time.
                        HistoryCacheManager cacheManager = HistoryCacheManager.getInstance(context);
                        cacheManager.saveHistory(cacheKey, result, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    handler.sendEmptyMessage(REQUEST_HIDE);
                }
            }
        };
        thread.start();
    }

    /**
     * Synchronized so that the main-thread cache parse and the worker fetch parse do not overlap.
     * The finally block always sends FETCH_TABS_COMPLETE; a reply without status 1000, or one that
     * throws early, yields empty or partly filled lists, which onMessage then shows.
     */
    private synchronized void parseTabs(String result) {
        List<MenuItem> follow = null;
        List<MenuItem> unFollow = null;
        try {
            follow = new ArrayList<>();
            unFollow = new ArrayList<>();
            JSONObject json = new JSONObject(result);
            if (json.optInt("status", 0) == 1000) {
                JSONObject data = json.getJSONObject("data");
                JSONArray followJson = data.optJSONArray("follow_tabs");
				int len = followJson != null ? followJson.length() : 0;
				for (int i = 0; i < len; i++) {
					JSONObject item = followJson.getJSONObject(i);
					MenuItem menuItem = new MenuItem();
					menuItem.fillFromJson(item);
                    // Tab 32 is skipped when hideTools is set, otherwise moved to the front;
                    // server order 5, 32, 7 becomes 32, 5, 7.
                    if(hideTools && menuItem.id==32)continue;
                    if(menuItem.id==32) {
                        follow.add(0,menuItem);
                    }else follow.add(menuItem);
				}

                JSONArray unFollowJson = data.optJSONArray("un_follow_tabs");
				len = unFollowJson != null ? unFollowJson.length() : 0;
				for (int i = 0; i < len; i++) {
					JSONObject item = unFollowJson.getJSONObject(i);
					MenuItem menuItem = new MenuItem();
					menuItem.fillFromJson(item);
	                // Unfollowed items with a non-empty url are left out of the list.
	                if(!TextUtils.isEmpty(menuItem.url))continue;
                    if(hideTools && menuItem.id==32)continue;
                    unFollow.add(menuItem);
				}
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Message completedMsg = handler.obtainMessage();
            completedMsg.what = FETCH_TABS_COMPLETE;
            // Follow list at index 0 and unfollow list at index 1, as onMessage reads them.
            completedMsg.obj = new List[]{follow, unFollow};
            handler.sendMessage(completedMsg);
        }
    }

    /**
     * Joins the followed ids with commas in list order but moves 32 to the end, skipping null
     * items; a list of 32, 5, 7 gives "5,7,32", and an empty list gives "".
     */
    private String getTabIds() {
        boolean hasReportTab = false;
        StringBuffer idsBuffer = new StringBuffer();
        for (int j = 0; followTabs != null && j < followTabs.size(); j++) {
            MenuItem thisItem = followTabs.get(j);
            if (thisItem != null) {
                if(thisItem.id==32){
                  hasReportTab = true;
                }else {
                    idsBuffer.append(thisItem.id);
                    idsBuffer.append(",");
                }
            }
        }

        /*
        * 这以上是频道的顺序处理
        *
        * */
        if(hasReportTab){
            idsBuffer.append("32");
            idsBuffer.append(",");
        }

        // Removes the trailing comma; the check keeps an empty buffer untouched.
        int pos = idsBuffer.lastIndexOf(",");
        if (pos >= 0) {
            idsBuffer.deleteCharAt(idsBuffer.lastIndexOf(","));
        }

        return idsBuffer.toString();
    }

    @Override
    public void onClick(View v) {
        // The close button behaves like the back key: save if changed, then close.
        if(v==closeButton){
            handleBack(1);
        }
    }

    @Override
    public void onChannelAdded(MenuItem item) {
        // Adding and removing are sent to the server right away, apart from any later order save.
        isEditing = true;
        addTab(item);
    }

    @Override
    public void onChannelRemoved(MenuItem item) {
        isEditing = true;
        cancelTab(item);
    }

    @Override
    public void onEditFinished() {
        // Finishing an edit saves a changed order but keeps the page open.
        handleBack(0);
    }

    /*
    * add channel
    *
    * */
    private void addTab(MenuItem item) {
        // Each call starts a new cached thread pool; the server reply is not read, only the
        // loading view is toggled around the post.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(REQUEST_LOADING);
                try {
                    Hashtable<String, String> hashtable = new Hashtable<String, String>();
                    CommonParams.addCommonParams(ApplicationManager.appContext, hashtable);
                    hashtable.put("app_sign", CommonUtils.signParams(hashtable));
                    String url = "https://pc.service.example/peacock/api/zhwnl/v3/tabs/" + item.id + "/add";
                    CommonParams.getInstance().doPost(url, hashtable);
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    handler.sendEmptyMessage(REQUEST_HIDE);
                }
            }
        });
    }

    /*
    * cancel channel
    *
    * */
    private void cancelTab(final MenuItem item) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(REQUEST_LOADING);
                try {
                    Hashtable<String, String> hashtable = new Hashtable<String, String>();
                    CommonParams.addCommonParams(ApplicationManager.appContext, hashtable);
                    hashtable.put("app_sign", CommonUtils.signParams(hashtable));
                    String url = "https://pc.service.example/peacock/api/zhwnl/v3/tabs/" + item.id + "/cancel";
                    CommonParams.getInstance().doPost(url, hashtable);
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    handler.sendEmptyMessage(REQUEST_HIDE);
                }
            }
        });
    }


    /**
     * Mode 1 shows loading on the caller's thread before the work starts, while mode 0 saves
     * silently. The ids are read on the worker thread and sent as the "tabs" field of a JSON body.
     * If the request throws, no SAVE_TABS_COMPLETE is sent, so the page is not closed.
     */
    private void saveTabs(final int mode) {
        if(mode==1)handler.sendEmptyMessage(REQUEST_LOADING);
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    CommonParams.addCommonParams(ApplicationManager.appContext, hashtable);
                    String tabIds = getTabIds();
                    // When no tab ids remain nothing is posted; SAVE_TABS_COMPLETE is sent without
                    // a result, so the loading view is hidden and mode 1 still closes the page.
                    if(TextUtils.isEmpty(tabIds)){
                        handler.sendMessage(handler.obtainMessage(SAVE_TABS_COMPLETE, mode, 0));
                        return;
                    }
                    // The signature covers only the common parameters; the JSON body is not part
                    // of the signed table.
                    hashtable.put("app_sign", CommonUtils.signParams(hashtable));
                    String url = "https://pc.service.example/peacock/api/zhwnl/v3/tabs_setting";
                    JSONObject params = new JSONObject();
                    try {
                        params.put("tabs", tabIds);
                        CommonUtils.noOpStringE("ChannelManageActivity tester:"+tabIds);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String result = CommonParams.getInstance().doPostJson(url, hashtable, params.toString());
                    CommonUtils.noOpStringE("ChannelManageActivity result:"+result);
                    android.os.Message msg = handler.obtainMessage();
                    msg.what = SAVE_TABS_COMPLETE;
                    msg.obj = result;
                    msg.arg1 = mode;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that the page can save before it closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // mode 1: save if changed, then close; mode 0: only save if changed
    private void handleBack(int mode) {
        // With lastSavedTabs "5,7,32", dragging 7 ahead of 5 gives "7,5,32", which differs and
        // triggers a save; an unchanged order in mode 1 closes at once.
        if (!lastSavedTabs.equals(getTabIds())) {
            saveTabs(mode);
        } else if(mode==1) {
            exitWithAnimation();
        }
    }


    public void exitWithAnimation(){
        exitActivity();
        // The transition is overridden right after the exit so that the dialog animations are
        // used.
        overridePendingTransition(R.anim.dialog_enter_anim,R.anim.dialog_exit_anim);
    }
	
	@Override
    public void onMessage(Message msg) {
        // Messages that arrive after the activity is no longer alive are ignored.
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        switch (msg.what) {
            case REQUEST_LOADING: {
                loadingView.setVisibility(View.VISIBLE);
                break;
            }
            case REQUEST_HIDE: {
                loadingView.setVisibility(View.GONE);
                break;
            }
            case FETCH_TABS_COMPLETE: {
                // The shared lists are emptied before refilling, so each load replaces the
                // previous tabs rather than adding to them.
                followTabs.clear();
                unFollowTabs.clear();
                loadingView.setVisibility(View.GONE);
                try {
                    List[] results = (List[]) msg.obj;
					List<MenuItem> follow = results[0];
					List<MenuItem> unFollow = results[1];
					if(follow!=null) {
						followTabs.addAll(follow);
					}
					if(unFollow!=null) {
						unFollowTabs.addAll(unFollow);
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                // The baseline is reset after every load, so a user's earlier reordering counts as
                // saved once a fetch result arrives.
                lastSavedTabs = getTabIds();
                break;
            }
            case SAVE_TABS_COMPLETE: {
                loadingView.setVisibility(View.GONE);
                int action = msg.arg1;
                boolean isSaveTabsSucc = false;
                String result = null;
                if (msg.obj != null) {
                    result = (String) msg.obj;
                }
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only status 1000 counts as a successful save: it posts a state 0 event
                        // with tagId, makes the current order the baseline and ends editing.
                        if (json.optInt("status") == 1000) {
                            ListStateEvent event = new ListStateEvent();
                            event.state = 0;
                            event.position = tagId;
                            EventBus.getDefault().post(event);
                            isSaveTabsSucc = true;
                            lastSavedTabs = getTabIds();
                            isEditing =false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // In mode 1 the page always closes, with a failure toast when the save did not
                // succeed; in mode 0 it stays open.
                if(action==1) {
                    if(!isSaveTabsSucc){
                        CommonUtils.showResToastCompat(ChannelManageActivity.this.context,R.string.channel_sort_failed);
                    }
                    exitWithAnimation();
                }
                break;
            }
            case ITEM_MOVE_FAILED: {
                // Shows the sort failure toast; as the last case, it needs no break.
                CommonUtils.showResToastCompat(ChannelManageActivity.this.context,R.string.life_manage_sort_failed);
            }
        }
    }
}
