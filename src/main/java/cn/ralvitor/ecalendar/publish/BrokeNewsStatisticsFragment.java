/*
 * Shows the signed-in user's broke-news posts as a paged list with per-post statistics, under a
 * header holding the user's name, avatar and yesterday and total counts. Every network result is
 * posted as a message to messageHandler on the main looper, and that handler does all the list and
 * header updates. pageIndex, hasMore, atListEnd and isLoading are shared by the scroll listener,
 * pull-to-refresh, the request method and the handler. Scrolling to the end while idle loads the
 * next page, and a pull restarts from page 1. StatisticsAdapter binds each StatisticsBean through
 * NewsItemHolder, which fills five StatItemHolder slots and keeps the expanded state on the bean.
 */
package cn.ralvitor.ecalendar.publish;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.BrokeNewsStatisOverView;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsStatisResult;
import cn.ralvitor.ecalendar.bean.gson.StatisticsBean;
import cn.ralvitor.ecalendar.bean.gson.StatisticsList;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EBaseFragment;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.view.ListEmptyView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BrokeNewsStatisticsFragment extends EBaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, PullToRefreshRelativeLayout.OnRefreshListener {

    private static final String TAG = "BrokeNewsStatisticsFrag";
    /**
     * Message codes for messageHandler. MSG_REFRESH carries a Boolean in obj: true restarts at
     * page 1, false loads pageIndex as it stands. MSG_DATA_LOADED and MSG_OVERVIEW carry the
     * response data.
     */
    private static final int MSG_REFRESH = 100;
    private static final int MSG_DATA_LOADED = 200;
    private static final int MSG_LOAD_FAILED = 300;
    private static final int MSG_REQUEST_OVERVIEW = 400;
    private static final int MSG_SHOW_LOADING = 500;
    private static final int MSG_HIDE_LOADING = 600;
    private static final int MSG_OVERVIEW = 700;

    private ETListView listView;
    private LoadingView loadingView;
    private PullToRefreshRelativeLayout refreshLayout;
    private LoadingViewBottom footerLoading;
    private TextView titleView;

    private StatisticsAdapter adapter;
    private View headerView;

    /**
     * Next page to request. It starts at 1, is advanced only when MSG_DATA_LOADED accepts a page,
     * and is reset to 1 by a pull-to-refresh.
     */
    private int pageIndex = 1;
    /**
     * Set from the last accepted page. It stays false until the first page arrives, so scrolling
     * cannot start a next-page load before then.
     */
    private boolean hasMore = false;
    /**
     * Recomputed on every onScroll call and read by onScrollStateChanged.
     */
    private boolean atListEnd = false;

    /**
     * Stops a second list request while one is in flight. loadList sets it, each list callback
     * path clears it, and a refresh forces it to false.
     */
    private boolean isLoading = false;
    /**
     * Backs the adapter. It is cleared only when page 1 arrives, so the old rows stay on screen
     * during a refresh.
     */
    private List<StatisticsBean> items = new ArrayList<>();

    private ListEmptyView emptyView;
    /**
     * Read once from UserPrefs in onViewCreated and shown both in the header and on every row.
     */
    private String userName;
    private String avatarUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_title_list_loading, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setBackgroundResource(R.color.white);
        listView = view.findViewById(R.id.list_content);
        loadingView = view.findViewById(R.id.loading);
        refreshLayout = view.findViewById(R.id.pull_to_refresh_layout);
        // Tells the pull layout which list it watches, so it can decide when a pull may begin.
        refreshLayout.setListView(listView);
        // The empty view is only added as a list footer when a load leaves items empty. It gets a
        // fixed 300dp height so it fills part of the list area.
        emptyView = new ListEmptyView(activity);
        emptyView.setEmptyText(R.string.statistics_broke_news_empty);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dimen_300dp)));
        refreshLayout.setOnRefreshListener(this);
        titleView = view.findViewById(R.id.tv_title);
        titleView.setText(R.string.statistics_broke_news);
        view.findViewById(R.id.btn_more).setVisibility(View.GONE);
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // A one-pixel blank header goes in before the statistics header. Both count in
        // getHeaderViewsCount, so list positions are offset by 2 in onItemClick and onScroll.
        TextView blankView = new TextView(activity);
        blankView.setWidth(AppConstants.screenWidth);
        blankView.setHeight(1);
        listView.addHeaderView(blankView);
        headerView = View.inflate(activity, R.layout.fragment_statistics_head, null);
        UserPrefs userPrefs = UserPrefs.getInstance(activity);
        userName = userPrefs.getUserNick();
        avatarUrl = userPrefs.getUserLogo();
        ETNetworkImageView ivHead = headerView.findViewById(R.id.iv_head);
        TextView tvName = headerView.findViewById(R.id.tv_name);
        ivHead.loadImage(avatarUrl, R.drawable.person_default);
        tvName.setText(userName);
        listView.addHeaderView(headerView);
        // The footer spinner starts hidden; MSG_REFRESH shows it only when a later page is being
        // loaded.
        footerLoading = new LoadingViewBottom(activity);
        footerLoading.setLoadingVisible(View.GONE);
        listView.addFooterView(footerLoading);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        adapter = new StatisticsAdapter();
        listView.setAdapter(adapter);

        // Queued in this order: show the full loading view, request the overview, then load page 1
        // without a reset, since pageIndex is already 1. The list callback later posts
        // MSG_HIDE_LOADING whether the load succeeds or not.
        Message.obtain(messageHandler, MSG_SHOW_LOADING).sendToTarget();
        Message.obtain(messageHandler, MSG_REQUEST_OVERVIEW).sendToTarget();
        Message.obtain(messageHandler, MSG_REFRESH, false).sendToTarget();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes queued messages so they are not handled after the views are gone; messages
        // posted later by callbacks still reach the handler.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Requests page pageIndex with 20 rows per page. It returns at once while another list request
     * is still pending.
     */
    private void loadList(boolean isRefresh) {
        if (this.isLoading) {
            return;
        }
        this.isLoading = true;
        if (activity != null && !activity.isFinishing()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("page", String.valueOf(pageIndex));
            params.put("size", "20");
            CommonParams.addCommonParams(activity, params);
            // The signature is computed over every parameter already in the map, so it must be
            // added last; a parameter put in afterwards would not be covered by it.
            params.put("app_sign", CommonUtils.signParamsMap(params));
            // Built once and reused for every page request, because it reads pageIndex only
            // through the handler and holds no state of its own.
            if (listCallback == null) {
                listCallback = new NetRequestHelper.ContextCallback<StatisticsList>(activity) {

                    @Override
                    public void onSuccess(@NonNull StatisticsList result) {
                        isLoading = false;
                        // A status of 1000 counts as success, and the page data goes to the
                        // handler, which checks it against pageIndex. Every outcome then posts
                        // MSG_HIDE_LOADING after its result message.
                        if (result.status == 1000) {
                            Message.obtain(messageHandler, MSG_DATA_LOADED, result.data).sendToTarget();
                        } else {
                            Message.obtain(messageHandler, MSG_LOAD_FAILED).sendToTarget();
                        }
                        Message.obtain(messageHandler, MSG_HIDE_LOADING).sendToTarget();
                    }

                    @Override
                    public void onFail(@NonNull StatisticsList result) {
                        isLoading = false;
                        Message.obtain(messageHandler, MSG_LOAD_FAILED).sendToTarget();
                        Message.obtain(messageHandler, MSG_HIDE_LOADING).sendToTarget();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        isLoading = false;
                        Message.obtain(messageHandler, MSG_LOAD_FAILED).sendToTarget();
                        Message.obtain(messageHandler, MSG_HIDE_LOADING).sendToTarget();
                    }
                };
            }
            NetRequestHelper.getObject(BrokeNewsStatisticsFragment.TAG, activity,
                    "https://api.service.example/api/auth/posts/stats/detail", params, StatisticsList.class,
                    listCallback);
        }

    }

    private NetRequestHelper.ContextCallback<StatisticsList> listCallback;

    /**
     * A new callback is made per call. Only a success with status 1000 updates the header; cached
     * results and errors are ignored, so the header keeps its previous values.
     */
    private void loadOverview() {
        if (activity != null && !activity.isFinishing()) {
            HashMap<String, String> params = new HashMap<>();
            CommonParams.addCommonParams(activity, params);
            params.put("app_sign", CommonUtils.signParamsMap(params));
            NetRequestHelper.ContextCallback<BrokeNewsStatisResult> callback = new NetRequestHelper.ContextCallback<BrokeNewsStatisResult>(
                    activity) {
                @Override
                public void onSuccess(@NonNull BrokeNewsStatisResult result) {
                    if (result.status == 1000) {
                        Message.obtain(messageHandler, MSG_OVERVIEW, result.data).sendToTarget();
                    }
                }

                @Override
                public void onCache(@NonNull BrokeNewsStatisResult result) {

                }

                @Override
                public void onError(VolleyError error) {

                }
            };
            NetRequestHelper.getObject(BrokeNewsStatisticsFragment.TAG, activity,
                    "https://api.service.example/api/auth/posts/stats", params, BrokeNewsStatisResult.class, callback);
        }
    }

    /**
     * Fills the yesterday row and the total row independently. If either part is null, its three
     * TextViews keep their current text.
     */
    private void showOverview(BrokeNewsStatisOverView data) {
        if (headerView != null) {
            BrokeNewsStatisOverView.AmountBean yesterday = data.yesterday;
            if (yesterday != null) {
                TextView tvPublish = headerView.findViewById(R.id.tv_yes_publish);
                TextView tvUseful = headerView.findViewById(R.id.tv_yes_useful);
                TextView tvCoin = headerView.findViewById(R.id.tv_yes_coin);
                tvPublish.setText(CommonUtils.formatWanWithUnit(yesterday.post_num, true));
                tvUseful.setText(CommonUtils.formatWanWithUnit(yesterday.usefull, true));
                tvCoin.setText(CommonUtils.formatWanWithUnit(yesterday.gold, true));
            }
            BrokeNewsStatisOverView.AmountBean amount = data.amount;
            if (amount != null) {
                TextView tvPublish = headerView.findViewById(R.id.tv_total_publish);
                TextView tvUseful = headerView.findViewById(R.id.tv_total_useful);
                TextView tvCoin = headerView.findViewById(R.id.tv_total_coin);
                tvPublish.setText(CommonUtils.formatWanWithUnit(amount.post_num, true));
                tvUseful.setText(CommonUtils.formatWanWithUnit(amount.usefull, true));
                tvCoin.setText(CommonUtils.formatWanWithUnit(amount.gold, true));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Asks for the next page only when three things hold: scrolling has stopped, the server
        // reported more pages, and the last data row is on screen.
        if (scrollState == SCROLL_STATE_IDLE && hasMore && atListEnd) {
            Message.obtain(messageHandler, MSG_REFRESH, false).sendToTarget();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Visible rows minus the two headers, compared with the row count. Example: 20 items,
        // first visible 15, 7 visible: 15 + 7 - 2 = 20 >= 20, so the end has been reached.
        atListEnd = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount()>= items.size();
    }

    @Override
    public void onRefresh() {
        // Reloads the header counts and restarts the list at page 1. MSG_REFRESH with true clears
        // isLoading, so the request goes out even if an older one is pending. An older response is
        // then dropped by the page_index check.
        Message.obtain(messageHandler, MSG_REQUEST_OVERVIEW).sendToTarget();
        Message.obtain(messageHandler, MSG_REFRESH, true).sendToTarget();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the two header rows from the position. Example: position 2 maps to item 0. A
        // footer click gives a position at or past items.size() and is ignored by the bound check.
        int realPosition = position - listView.getHeaderViewsCount();
        if (realPosition >= 0 && items.size() > realPosition) {
            StatisticsBean data = items.get(realPosition);
            // Passes the clicked post's id and type; the other arguments are fixed values.
            BrokeNewsDetailActivity.open(activity, data.id, 0, 1, data.type, -1, 0);
        }
    }

    @Override
    public void onPullCancelled() {

    }

    /**
     * Reads items directly, so every change to items must be followed by notifyDataSetChanged on
     * the main thread, as the handler does.
     */
    class StatisticsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsItemHolder holder;
            // Inflates a row only when there is no recycled view, and caches the holder in the
            // view's tag for reuse.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_broke_news_statistics, null);
                holder = new NewsItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NewsItemHolder) convertView.getTag();
            }
            holder.bind(items.get(position));
            return convertView;
        }
    }

    /**
     * Holds the views of one row. bean is the row currently bound, and the expanded state is kept
     * on bean.mExpand so it follows the data, not the recycled view.
     */
    class NewsItemHolder {

        ViewGroup detailContainer;
        TextView timeView;

        TextView contentView;
        TextView tagView;
        TextView originView;
        TextView statusView;
        ETNetworkImageView coverImage;
        ImageView videoIcon;

        /**
         * Slots in fixed order: count, useful, post, useless, report. The info entries are matched
         * to them by index.
         */
        StatItemHolder[] itemHolders = new StatItemHolder[5];

        TextView incomeView;
        /**
         * Reused for every styled text in the row and cleared after each use, so the next text
         * starts from empty.
         */
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

        ETNetworkImageView avatarImage;
        TextView nameView;

        StatisticsBean bean;

        ImageView expandArrow;

        public NewsItemHolder(View itemView) {
            incomeView = itemView.findViewById(R.id.tv_income);
            // The income label also works as the expand and collapse toggle for the detail area.
            incomeView.setOnClickListener(expandClickListener);
            detailContainer = itemView.findViewById(R.id.view_detail);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            tagView = itemView.findViewById(R.id.tv_tag);
            originView = itemView.findViewById(R.id.tv_create_type);
            statusView = itemView.findViewById(R.id.tv_status);
            coverImage = itemView.findViewById(R.id.iv_detail);
            itemHolders[0] = new StatItemHolder(itemView.findViewById(R.id.view_count));
            itemHolders[1] = new StatItemHolder(itemView.findViewById(R.id.view_useful));
            itemHolders[2] = new StatItemHolder(itemView.findViewById(R.id.view_post));
            itemHolders[3] = new StatItemHolder(itemView.findViewById(R.id.view_useless));
            itemHolders[4] = new StatItemHolder(itemView.findViewById(R.id.view_report));
            avatarImage = itemView.findViewById(R.id.iv_head);
            nameView = itemView.findViewById(R.id.tv_name);
            videoIcon = itemView.findViewById(R.id.iv_video);
            expandArrow = itemView.findViewById(R.id.iv_sanjiao);
        }

        View.OnClickListener expandClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mExpand before flipping it, so the views show the new state. Example:
                // mExpand false shows the detail and arrow, sets mExpand to true, and switches to
                // the pick-up icon, as updateExpandState would.
                if (detailContainer != null && bean != null) {
                    detailContainer.setVisibility(bean.mExpand ? View.GONE : View.VISIBLE);
                    expandArrow.setVisibility(bean.mExpand ? View.GONE : View.VISIBLE);
                    bean.mExpand = !bean.mExpand;
                    incomeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, bean.mExpand ? R.drawable.icon_pick_up
                            : R.drawable.icon_expand, 0);
                }
            }
        };

        void bind(StatisticsBean data) {
            bean = data;
            avatarImage.loadImage(avatarUrl, R.drawable.person_default);
            nameView.setText(userName);
            // A recycled view may still show the previous row's expansion, so the stored state of
            // this bean is applied first.
            updateExpandState();
            timeView.setText(CommonUtils.formatRelativeTime(data.time));
            contentView.setText(data.title);
            // The video icon shows only for type 3, and the no-image branch below hides it again.
            // So it needs both a video type and a cover image.
            videoIcon.setVisibility(data.type == 3 ? View.VISIBLE : View.GONE);
            if (data.image != null && !TextUtils.isEmpty(data.image.url)) {
                coverImage.loadImage(data.image.url, 0);
                coverImage.setVisibility(View.VISIBLE);
            } else {
                coverImage.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
            }

            if (data.tag != null) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(data.tag.name);
                try {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setShape(GradientDrawable.RECTANGLE);
                    // Adds the missing '#' and writes it back into the bean, so later binds skip
                    // this step. A null or unparsable color throws inside the try, and the tag
                    // then keeps whatever background it had before.
                    if (!data.tag.color.startsWith("#")) {
                        data.tag.color = "#" + data.tag.color;
                    }
                    drawable.setColor(Color.parseColor(data.tag.color));
                    drawable.setCornerRadius(CommonUtils.dpToPx(activity, 3.0F));
                    // setBackground exists from API 16; older devices use the deprecated setter.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tagView.setBackground(drawable);
                    } else {
                        tagView.setBackgroundDrawable(drawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tagView.setText("");
                tagView.setVisibility(View.GONE);
            }

            // Origin 1 shows the original label; any other value shows the transpond label.
            originView.setText(data.origin == 1 ? R.string.original : R.string.transpond);

            // unknown status values hide the status label
            int statusText = 0;
            // Zero works as a 'none' marker because generated Android resource ids are never 0.
            int statusBgId = 0;
            int statusColor = 0;
            if (data.status == 0) {
                // in review
                statusText = R.string.in_review;
                statusColor = R.color.color_64a5ff;
                statusBgId = R.drawable.shape_64a5ff_s1_r3;
            } else if (data.status == 1) {
                // pass
                statusText = R.string.passed;
                statusColor = R.color.color_78c250;
                statusBgId = R.drawable.shape_78c250_s1_r3;
            } else if (data.status == 2) {
                // sold out
                statusText = R.string.sold_out;
                statusColor = R.color.color_ff9446;
                statusBgId = R.drawable.shape_ff9446_s1_r3;
            } else if (data.status == 3) {
                // no pass
                statusText = R.string.un_passed;
                statusColor = R.color.color_fc6767;
                statusBgId = R.drawable.shape_fc6767_s1_r3;
            }
            if (statusText == 0) {
                statusView.setVisibility(View.GONE);
            } else {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(statusText);
                statusView.setTextColor(ContextCompat.getColor(activity, statusColor));
                statusView.setBackgroundResource(statusBgId);
            }

            // Income and the breakdown show for every status except 0 and 3, including unknown
            // values, and only when info has entries.
            if (data.status != 0 && data.status != 3) {
                if (data.info != null && data.info.size() != 0) {
                    incomeView.setVisibility(View.VISIBLE);
                    // Compares today with the post time in the device's default time zone. If both
                    // fall on the same day, the gold has not been settled and a fixed label
                    // replaces the amounts.
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_YEAR);
                    calendar.setTimeInMillis(data.time);
                    int year2 = calendar.get(Calendar.YEAR);
                    int month2 = calendar.get(Calendar.MONTH);
                    int day2 = calendar.get(Calendar.DAY_OF_YEAR);
                    boolean sameDay = (year == year2 && month == month2 && day == day2);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity,
                            R.color.color_FF7911));
                    if (sameDay) {
                        incomeView.setText("待结算");
                    } else {
                        String goldAmount = CommonUtils.formatWanWithUnit(data.gold_amount, true);
                        String income = getString(R.string.income_count, goldAmount);
                        spanBuilder.append(income);
                        // Colors the amount on the assumption that the income_count text puts it
                        // at index 2. Example: an amount "350" of length 3 colors characters 2 to
                        // 5.
                        spanBuilder.setSpan(colorSpan, 2, 2 + goldAmount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        incomeView.setText(spanBuilder);
                    }
                    spanBuilder.clear();
                    List<StatisticsBean.InfoBean> infos = data.info;
                    // Blanks all five slots first, so slots beyond the size of info do not keep a
                    // recycled row's text.
                    for (StatItemHolder slot : itemHolders) {
                        slot.typeView.setText("");
                        slot.countView.setText("");
                        slot.coinView.setText("");
                    }
                    try {
                        // Entry i fills itemHolders[i]. More than five entries would throw
                        // ArrayIndexOutOfBoundsException, which the catch absorbs after the fifth
                        // slot is filled.
                        for (int i = 0; i < infos.size(); i++) {
                            StatisticsBean.InfoBean info = infos.get(i);
                            StatItemHolder holder = itemHolders[i];
                            holder.typeView.setText(info.title);
                            holder.countView.setText(CommonUtils.formatWanWithUnit(info.number, true));
                            // Slots 3 and 4 (useless and report) never show coins. INVISIBLE keeps
                            // their space so the columns stay aligned.
                            if (i == 3 || i == 4) {
                                holder.coinView.setVisibility(View.INVISIBLE);
                            } else {
                                int rewardCoin = info.gold;
                                if (sameDay) {
                                    // A same-day post shows dashes instead of a reward that has
                                    // not been settled yet.
                                    holder.coinView.setText("----");
                                } else {
                                    holder.coinView.setVisibility(View.VISIBLE);
                                    String goldAmount = CommonUtils.formatWanWithUnit(rewardCoin, true);
                                    String income = getString(R.string.reward_coin, goldAmount);
                                    spanBuilder.append(income);
                                    spanBuilder.setSpan(colorSpan, 2, 2 + goldAmount.length(),
                                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    holder.coinView.setText(spanBuilder);
                                }
                            }
                            spanBuilder.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the row height the same whether or not
                    // income is shown.
                    incomeView.setVisibility(View.INVISIBLE);
                }
            } else {
                incomeView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Applies bean.mExpand to the detail area, arrow and toggle icon without changing it; it
         * does nothing until a bean is bound.
         */
        void updateExpandState() {
            if (bean != null && detailContainer != null) {
                boolean isExpanded = bean.mExpand;
                detailContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                expandArrow.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                incomeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isExpanded ? R.drawable.icon_pick_up
                        : R.drawable.icon_expand, 0);
            }
        }
    }

    /**
     * The type, count and coin texts of one statistics slot inside a row.
     */
    class StatItemHolder {

        TextView typeView;
        TextView countView;
        TextView coinView;

        public StatItemHolder(View itemView) {
            typeView = itemView.findViewById(R.id.tv_type);
            countView = itemView.findViewById(R.id.tv_count);
            coinView = itemView.findViewById(R.id.tv_coin_award);
        }
    }

    /**
     * Bound to the main looper, so the UI work below runs on the UI thread whatever thread a
     * network callback uses.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REFRESH:
                    // obj must be a Boolean; it is unboxed here, and a null would throw.
                    boolean isRefresh = (boolean) msg.obj;
                    if (isRefresh) {
                        isLoading = false;
                        pageIndex = 1;
                    }
                    loadList(isRefresh);
                    // The bottom spinner appears only for later pages with rows already shown; the
                    // first load uses the full loading view instead.
                    if (!isRefresh && items.size() != 0) {
                        if (footerLoading != null) {
                            footerLoading.setLoadingVisible(View.VISIBLE);
                        }
                    }
                    break;
                case MSG_DATA_LOADED:
                    if (footerLoading != null) {
                        footerLoading.setLoadingVisible(View.GONE);
                    }
                    if (((StatisticsList.StatisticsBeans) msg.obj).page_index != pageIndex) {
                        // a response for a page other than the one now expected is dropped
                        break;
                    }
                    // The empty view is removed before rows are added and added back only if the
                    // list is still empty, so it is attached at most once.
                    if (emptyView != null) {
                        listView.removeFooterView(emptyView);
                    }
                    // Page 1 replaces the list (a first load or a refresh); any later page is
                    // appended.
                    if (pageIndex == 1) {
                        items.clear();
                    }
                    // Advanced only after the page_index check passes. Example: accepting page 1
                    // makes the next request ask for page 2.
                    pageIndex++;
                    if (refreshLayout != null) {
                        refreshLayout.resetPosition();
                    }
                    StatisticsList.StatisticsBeans data = (StatisticsList.StatisticsBeans) msg.obj;
                    // Example: total_page 3 with page_index 3 gives false, which stops further
                    // scroll loads.
                    hasMore = data.total_page > data.page_index;
                    if (data.content != null) {
                        items.addAll(data.content);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (emptyView != null && items.size() == 0) {
                        listView.addFooterView(emptyView);
                    }
                    break;
                case MSG_LOAD_FAILED:
                    // A failure keeps the loaded rows and pageIndex, so the next idle scroll at
                    // the end retries the same page.
                    if (footerLoading != null) {
                        footerLoading.setLoadingVisible(View.GONE);
                    }
                    if (refreshLayout != null) {
                        refreshLayout.resetPosition();
                    }
                    // Re-adds the empty view only when nothing has loaded, after removing it so it
                    // is never attached twice.
                    if (emptyView != null) {
                        listView.removeFooterView(emptyView);
                        if (items.size() == 0) {
                            listView.addFooterView(emptyView);
                        }
                    }
                    break;
                case MSG_REQUEST_OVERVIEW:
                    loadOverview();
                    break;
                case MSG_OVERVIEW:
                    showOverview((BrokeNewsStatisOverView) msg.obj);
                    break;
                case MSG_SHOW_LOADING:
                    if (loadingView != null) {
                        loadingView.showLoading();
                    }
                    break;
                case MSG_HIDE_LOADING:
                    if (loadingView != null) {
                        loadingView.hideLoading();
                    }
                    break;
            }
        }
    };
}
