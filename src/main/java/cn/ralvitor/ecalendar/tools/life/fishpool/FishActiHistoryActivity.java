/*
 * Shows a pull-to-refresh list of past activities, loaded page by page into one shared
 * HistoryActiveRespBean. onCreate builds the views, creates the loader over that same bean, then
 * requests offset 0. The loader's callbacks refresh the adapter, switch the loading view between
 * list, empty and error states, and end the pull animation. Scrolling to the last row while
 * history.hasNext is set requests the next page. Tapping a row opens its detail screen by id.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.HistoryActiveRespBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.HistoryActiveLoader;
import cn.ralvitor.ecalendar.tools.life.fishpool.publish.ActiveDetailActivity;
import cn.ralvitor.ecalendar.tools.pull.PullToRefreshBase;
import cn.ralvitor.ecalendar.tools.pull.PullToRefreshListView;
import cn.lannenia.story.R;

/**
 * @brief 活动历史记录
 */
public class FishActiHistoryActivity extends EFragmentActivity implements View.OnClickListener {


    private ListView listView;
    private HistoryAdapter adapter;
    private HistoryActiveLoader historyLoader;
    private ETIconButtonTextView backButton;
    /**
     * This one instance is handed to the loader, and the callbacks and adapter read data and
     * hasNext from it, so replacing the field would cut them off from loaded results.
     */
    private HistoryActiveRespBean history = new HistoryActiveRespBean();
    private PullToRefreshListView refreshList;
    private Context appContext;
    private LoadingView loadingView;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
        setContentView(R.layout.activity_fish_acti_history);

        // Views must exist before the loader and first request, because the callbacks and
        // loadFirstPage use loadingView, listView and refreshList.
        initViews();
        initLoader();
        loadFirstPage();
    }

    private void loadFirstPage() {
        loadingView.showLoading();
        // Retrying from the loading view restarts at offset 0, the same request as the first load.
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                historyLoader.loadPage(0);
            }
        });
        historyLoader.loadPage(0);
    }

    /**
     * 初始化加载Loader, 监听数据加载是否成功
     */
    private void initLoader() {
        historyLoader = new HistoryActiveLoader(appContext, history);
        historyLoader.setListener(new RequestCollector.FullListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(Object e) {

            }

            @Override
            public void onSuccess(Object e) {
                // An empty result still refreshes the adapter, so rows shown before a pull-down
                // disappear, and the empty state is shown instead of hiding the loading view.
                if (history.data.isEmpty()) {
                    refreshAdapter();
                    loadingView.showEmpty();
                    refreshList.onRefreshComplete();
                    return;
                }
                refreshAdapter();
                loadingView.hideLoading();
                refreshList.onRefreshComplete();
            }

            @Override
            public void onError(Object e) {
                // The error state only covers the list when no rows are shown yet; if rows exist,
                // as after a failed next-page load, they stay visible and only the toast appears.
                if (adapter == null || adapter.getCount() == 0) {
                    loadingView.showError();
                }
                refreshAdapter();
                CommonUtils.showResToastCompat(appContext, R.string.net_error);
                refreshList.onRefreshComplete();
            }

            @Override
            public void onCancel(Object e) {

            }

            // A timeout leaves the loading view as it is and only ends the pull animation with a
            // toast.
            @Override
            public void onTimeout(Object e) {
                CommonUtils.showResToastCompat(appContext, R.string.net_error);
                refreshList.onRefreshComplete();
            }
        });
    }

    /**
     * 更新列表数据
     */
    private void refreshAdapter() {
        // The adapter is created on the first callback; later calls only notify, since it reads
        // history.data directly.
        if (adapter == null) {
            adapter = new HistoryAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        applyGroupTheme((ViewGroup) findViewById(R.id.vg_root));
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        refreshList = findViewById(R.id.prl);
        // Adapter, scroll and click listeners all go on the inner ListView, not on the
        // pull-to-refresh wrapper.
        listView = refreshList.getRefreshableView();
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // Pulling down reloads from offset 0.
                historyLoader.loadPage(0);
            }

            @Override
            public void onPullUpToRefresh() {

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested when scrolling stops with the last row visible and
                // the bean reports more. The offset is the count already loaded, e.g. 20 rows
                // gives loadPage(20).
                if (scrollState == SCROLL_STATE_IDLE
                        && listView.getLastVisiblePosition() == adapter.getCount() - 1
                        && history.hasNext) {
                    historyLoader.loadPage(history.data.size());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views shift list positions, so subtracting their count maps the tapped
                // row back to an index in history.data; with one header, position 1 becomes index
                // 0.
                int pos = position - listView.getHeaderViewsCount();
                ActiveDetailActivity.openActive(activity, history.data.get(pos).id);
            }
        });
        loadingView = findViewById(R.id.loading);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            exitActivity();
        }
    }

    /**
     * Reads history.data live on every call, so notifyDataSetChanged is enough after the bean
     * changes.
     */
    public class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return history.data.size();
        }

        @Override
        public Object getItem(int position) {
            return getActiveBean(position);
        }

        public HistoryActiveRespBean.ActiveBean getActiveBean(int position) {
            return history.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up children only when no recycled view is offered; recycled rows
            // reuse the cached ViewHolder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(appContext).inflate(R.layout.fish_item_acti_history, null);
                holder = new ViewHolder();
                holder.cover = convertView.findViewById(R.id.iv_acti_cover);
                holder.title = convertView.findViewById(R.id.tv_act_title);
                holder.summary = convertView.findViewById(R.id.tv_act_summary);
                holder.divider = convertView.findViewById(R.id.space_divider);
                holder.tag = convertView.findViewById(R.id.iv_tag);

                // 屏幕的宽度为标准
                ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
                // The cover spans the screen width minus 30dp, and its height keeps a 69:22 ratio
                // with integer division, e.g. width 1050px gives 1050 * 22 / 69 = 334px.
                lp.width = activity.getResources().getDisplayMetrics().widthPixels - CommonUtils.dpToPx(activity, 30.0F);
                lp.height = lp.width * 22 / 69;
                holder.cover.setLayoutParams(lp);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置数据
            HistoryActiveRespBean.ActiveBean bean = getActiveBean(position);
            holder.title.setText(bean.title);
            // The join count is formatted by formatWan and followed by the participants string.
            holder.summary.setText(CommonUtils.formatWan(bean.join_count) + activity.getString(R.string.people_canyu));
            holder.cover.loadImage(bean.image, -1);
            // The divider is hidden under the last row only.
            holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            // 处理状态标签
            if ("DOWN".equals(bean.status)) {
                holder.tag.setImageResource(R.drawable.fish_acti_end);
            } else if ("UP".equals(bean.status)){
                holder.tag.setImageResource(R.drawable.fish_acti_online);
            } else {
                holder.tag.setImageResource(R.drawable.trans);
            }
            return convertView;
        }

        public class ViewHolder {
            public View divider;
            public ETNetworkCustomView cover;
            public TextView title;
            public TextView summary;
            private ImageView tag;
        }
    }

}
