/*
 * Shows a dialog-style grid of life circles for a new post and reports the user's choice. onCreate
 * builds the views, creates the ThemeListRequest with its listener, and then shows any cached list
 * from HistoryCacheManager. It fetches from the network only when there is no usable cache or the
 * cache is at least six hours old. A successful fetch redraws the grid, rewrites the cache and
 * refreshes the stored default and selected circles in AppPreferences. A tap either launches
 * LifePublishActivity or returns the circle as the activity result, depending on the "type" extra,
 * and saves the circle as the last selection.
 */
package cn.ralvitor.ecalendar.tools.life.cycle;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.CycleListResponseBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.FishPoolMainFragment;
import cn.ralvitor.ecalendar.tools.life.net.ThemeListRequest;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import java.util.ArrayList;

/**
 * 选择生活圈弹窗
 */

public class LifePublishSelectCycleActivity extends EFragmentActivity implements View.OnClickListener,
        HandlerUtils.MessageCallback {
    /**
     * Entry mode taken from the "type" intent extra: start publishing with the tapped circle.
     */
    public static final int TYPE_START_PUBLISH = 0;
    /**
     * Entry mode that hands the tapped circle back through setResult and hides the skip button.
     */
    public static final int TYPE_RETURN_RESULT = 1;

    private Activity activity;
    private AppPreferences preferences;
    private LoadingView loadingView;

    private GridView cycleGrid;
    private CycleAdapter adapter;
    private LinearLayout closeLayout;
    private LinearLayout skipLayout;

    /**
     * The ThemeListRequest loader fills this object in place, and onSuccess reads it after each
     * load.
     */
    private CycleListResponseBean cycleResponse = new CycleListResponseBean();
    private ThemeListRequest loader;

    private int entryType = TYPE_START_PUBLISH;

    /**
     * Carries cached data to onMessage as message 1000.
     */
    private HandlerUtils.WeakHandler presenter = new HandlerUtils.WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_select_cycle);
        activity = this;
        preferences = AppPreferences.getInstance(activity);
        // A missing extra falls back to start-publish mode.
        entryType = getIntent().getIntExtra("type", TYPE_START_PUBLISH);
        initViews();
        // Must run before loadCachedCycles, which calls loader.load and would otherwise find
        // loader null; the reload listener relies on it too.
        requestCycles();
        loadCachedCycles();
    }


    private void initViews() {
        RelativeLayout rootLayout = findViewById(R.id.rl_root);
        applyFitsSystemWindows(rootLayout);
        closeLayout = findViewById(R.id.ll_close);
        closeLayout.setOnClickListener(this);
        CommonUtils.setStrokedBackground(closeLayout, 2, activity.getResources().getColor(R.color.color_d7d7d7),
                activity.getResources().getColor(R.color.color_d7d7d7),
                activity.getResources().getColor(R.color.trans),
                activity.getResources().getColor(R.color.color_f7f7f7),
                CommonUtils.dpToPx(activity, 4.0F));

        skipLayout = findViewById(R.id.ll_skip);
        skipLayout.setOnClickListener(this);
        // In return-result mode skip would only close the dialog, so the button is hidden.
        if (entryType == TYPE_RETURN_RESULT) {
            skipLayout.setVisibility(View.GONE);
        }
        CommonUtils.setStrokedBackground(skipLayout, 2, activity.getResources().getColor(R.color.color_e04d31_30),
                activity.getResources().getColor(R.color.color_e04d31_30),
                activity.getResources().getColor(R.color.trans),
                activity.getResources().getColor(R.color.color_f7f7f7),
                CommonUtils.dpToPx(activity, 4.0F));
        cycleGrid = findViewById(R.id.gridView);
        loadingView = findViewById(R.id.loading);
        // The loading state stays visible until cached or network data arrives.
        loadingView.showLoading();
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading();
                // Retries after an error, passing false just as the first load does.
                loader.load(false);
            }
        });

    }

    private void loadCachedCycles() {
        // Stays true when there is no cache, when the cache is empty or when parsing throws, so
        // each of those cases falls through to a network load.
        boolean isExpire = true;
        try {
            String topics = "";
            long time = 0;
            Cursor cursor = HistoryCacheManager.getInstance(activity).queryHistory(FishPoolMainFragment.LIFE_CYCLE_KEY);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 2 holds the cached JSON and column 3 holds the save time written by
                    // onSuccess.
                    topics = cursor.getString(2);
                    time = cursor.getLong(3);
                }
                cursor.close();
            }
            if (!TextUtils.isEmpty(topics)) {
                CycleListResponseBean bean = JsonUtils.getGson().fromJson(topics, CycleListResponseBean.class);
                if (bean != null) {
                    // 缓存6小时内有效
                    isExpire = System.currentTimeMillis() - time >= (6 * 60 * 60 * 1000);
                    // The cached list is shown even when it is stale, and the network result then
                    // replaces it.
                    presenter.obtainMessage(1000, bean).sendToTarget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isExpire) {
            loader.load(false);
        }
    }

    private void requestCycles() {
        // The request refills cycleResponse in place, so the listener reads results from that
        // object rather than from the callback argument.
        loader = new ThemeListRequest(activity, cycleResponse);
        loader.setListener(new RequestCollector.ExtendedListener() {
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
            public void onStart() {
            }

            @Override
            public void onSuccess(Object reqKey) {
                // An empty result shows the empty state but still redraws the grid, so older
                // cached circles disappear; the cache is not overwritten.
                if (cycleResponse.data.isEmpty()) {
                    loadingView.showEmpty();
                    showCycles(cycleResponse);
                    return;
                }
                loadingView.hideLoading();
                if (cycleResponse != null) {
                    showCycles(cycleResponse);
                    // Saves the response with the current time, which loadCachedCycles compares
                    // against the six-hour limit.
                    HistoryCacheManager.getInstance(activity).saveHistory(FishPoolMainFragment.LIFE_CYCLE_KEY, JsonUtils.getGson().toJson(cycleResponse), System.currentTimeMillis());
                    int size = cycleResponse.data.size();
                    if (size > 0) {
                        // Last circle the user picked, stored as Gson JSON by the click handler
                        // below.
                        String publishCycleString = preferences.getPublishPostCycle("select");
                        CycleItemBean selectBean = null;
                        if (!TextUtils.isEmpty(publishCycleString)) {
                            selectBean = JsonUtils.getGson().fromJson(publishCycleString, CycleItemBean.class);
                        }
                        boolean hasDefault = false;
                        // With no saved selection there is nothing to refresh, so the first
                        // default found can end the scan.
                        boolean hasSelect = selectBean == null;
                        // Scans from the end and rewrites the stored default and selected circles
                        // with fresh copies. Example: five items, no saved selection, is_default
                        // set at index 1 and index 4. Index 4 is saved as the default and the loop
                        // stops, so the later default wins.
                        for (int i = size - 1; i >= 0; i--) {
                            CycleItemBean bean = cycleResponse.data.get(i);
                            if (bean.is_default == 1) {
                                preferences.setPublishPostCycle("default", JsonUtils.getGson().toJson(bean));
                                if (hasSelect) {
                                    break;
                                }
                                hasDefault = true;
                            }
                            if (selectBean != null && TextUtils.equals(selectBean.id, bean.id)) {
                                // Replaces the saved selection with the server's current copy of
                                // the same id, so changes to its name or image reach later
                                // screens.
                                preferences.setPublishPostCycle("select", JsonUtils.getGson().toJson(bean));
                                if (hasDefault) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Object reqKey) {
                // The error view offers a reload through the listener set in initViews.
                loadingView.showError();
                CommonUtils.showResToastCompat(activity, R.string.net_error);
            }
        });
    }

    private void showCycles(CycleListResponseBean bean) {
        if (bean != null) {
            ArrayList<CycleItemBean> cycles = new ArrayList<>();
            for (int i = 0; i < bean.data.size(); i++) {
                CycleItemBean cycle = bean.data.get(i);
                // The circle whose id is "27" is never offered in this grid.
                if (!TextUtils.equals(cycle.id, "27")) {
                    cycles.add(cycle);
                }
            }
            // The first result creates and attaches the adapter. Later results, such as network
            // data arriving after cached data, swap its list and notify the grid.
            if (adapter == null) {
                // 第一次加载列表
                adapter = new CycleAdapter();
                adapter.setItems(cycles);
                cycleGrid.setAdapter(adapter);
            } else {
                // 刷新列表
                adapter.setItems(cycles);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class CycleAdapter extends BaseAdapter {
        ArrayList<CycleItemBean> items = new ArrayList<>();

        /**
         * Only swaps the list reference, so once the adapter is attached the caller must also call
         * notifyDataSetChanged.
         */
        public void setItems(ArrayList<CycleItemBean> items) {
            this.items = items;
        }

        class CycleClickListener implements View.OnClickListener {

            CycleItemBean cycle;
            int position;
            ViewHolder holder;

            public CycleClickListener(CycleItemBean cycleItemBean, int i, ViewHolder viewHolder) {
                this.cycle = cycleItemBean;
                this.position = i;
                this.holder = viewHolder;
            }

            @Override
            public void onClick(View v) {
                if (holder == null || cycle == null) {
                    return;
                }
                if (v == holder.container) {
                    // Start mode opens the publish screen with the circle's id, name and city flag
                    // as extras.
                    if (entryType == TYPE_START_PUBLISH) {
                        Intent intent = new Intent(activity, LifePublishActivity.class);
                        intent.putExtra("circle_id", cycle.id);
                        intent.putExtra("circle_name", cycle.name);
                        intent.putExtra("is_city_circle",cycle.is_city_circle);
                        activity.startActivity(intent);
                    } else if (entryType == TYPE_RETURN_RESULT) {
                        Intent intent = new Intent();
                        intent.putExtra("circle_id", cycle.id);
                        intent.putExtra("circle_name", cycle.name);
                        intent.putExtra("is_city_circle",cycle.is_city_circle);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    // In both modes the tapped circle becomes the saved selection that onSuccess
                    // refreshes on later loads.
                    AppPreferences.getInstance(activity).setPublishPostCycle("select", JsonUtils.getGson().toJson(cycle));
                    exitActivity();
                    // Applies the dialog enter and exit animations to this close, as every exit
                    // path here does.
                    overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
                }
            }
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used, and every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position beyond the list returns no view.
            if (position >= getCount()) {
                return null;
            }
            ViewHolder holder = null;
            // A recycled row is reused only when it carries a holder tag; otherwise a new row is
            // inflated.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_publish_cycle_item, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.text_title);
                holder.container = convertView.findViewById(R.id.ll_root);
                holder.imageView = convertView.findViewById(R.id.image_cycle);
                convertView.setTag(holder);
            }
            CycleItemBean cycle = items.get(position);
            holder.titleView.setText(cycle.name);
            // A circle with no image loads an empty URL.
            holder.imageView.loadImage(cycle.image != null ? cycle.image.url : "", -1);
            //条目点击事件
            holder.container.setOnClickListener(new CycleClickListener(cycle, position,holder));
            return convertView;
        }

        class ViewHolder {
            private TextView titleView;
            private ETNetworkImageView imageView;
            private LinearLayout container;
        }
    }

    @Override
    public void onClick(View v) {
        // Close only exits, while skip in start mode opens the publish screen with isSkip set to 1
        // and no circle.
        if (v == closeLayout) {
            exitActivity();
            EventReporter.report("click",-10312L,7,0,"","");
            overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
        } else if (v == skipLayout) {
            // In return mode skip just exits without setting a result.
            if (entryType == TYPE_START_PUBLISH) {
                Intent intent = new Intent(activity,LifePublishActivity.class);
                intent.putExtra("isSkip",1);
                activity.startActivity(intent);
            }
            exitActivity();
            overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
            EventReporter.report("click",-10311L,7,0,"","");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view",-1031L,7,0,"","");
        // The skip button's view event is reported only when the button is shown, which matches
        // its hiding in return mode.
        if (entryType != TYPE_RETURN_RESULT){
            EventReporter.report("view",-10311L,7,0,"","");
        }
        EventReporter.report("view",-10312L,7,0,"","");
    }

    @Override
    public void onMessage(Message msg) {
        // Only message 1000 is handled, and it carries cached data from loadCachedCycles.
        if (msg.what == 1000) {
            loadingView.hideLoading();
            CycleListResponseBean bean = (CycleListResponseBean) msg.obj;
            showCycles(bean);
        }
    }

    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the same dialog animation and consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    @Override
    protected boolean shouldTintStatusBar() {
        return true;
    }
}
