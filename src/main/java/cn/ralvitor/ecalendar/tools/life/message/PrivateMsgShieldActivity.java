/*
 * Shows, page by page, the users the current account has shielded from private messages, and lets
 * each be shielded or unshielded after a confirmation dialog. A ShieldListLoader fills the shared
 * shieldBean, and one callback set in initShieldUnit updates the loading view, the tip header, the
 * footer spinner and the list. A pull refresh or a scroll near the end starts a load through
 * loadPage; the loading flag allows one request at a time and is cleared only in onFinish. page
 * holds the page last requested; lastPage remembers it across a pull refresh so that a network
 * error can restore it. The adapter keeps the list object that shieldBean.data.list held at the
 * first refresh and later only calls notifyDataSetChanged on it.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.PrivateMessageShieldBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

/**
 * 私信屏蔽列表
 */

public class PrivateMsgShieldActivity extends EFragmentActivity implements View.OnClickListener {

    private Activity activity;

    private PullToRefreshRelativeLayout pullRefreshLayout;
    private ListView listView;

    /**
     * Given to the loader in initShieldUnit; the callbacks read hasMore, desc and list from it
     * rather than from the callback result.
     */
    private PrivateMessageShieldBean shieldBean = new PrivateMessageShieldBean();

    private LoadingView loadingView;

    /**
     * End position (exclusive) of the visible rows, counted in list positions, so the two header
     * rows are included.
     */
    private int lastVisibleIndex;

    private LoadingViewBottom bottomLoadingView;

    private ShieldListLoader shieldUnit;

    /**
     * Becomes true at the first non-empty first-page result; error callbacks then keep the rows
     * and the tip instead of showing the error view.
     */
    private boolean dataLoaded = false;

    private TextView emptyTipView;

    /**
     * The page most recently requested; a scroll load raises it before the request, and
     * onNetworkError lowers it again.
     */
    private int page = 1;
    private int lastPage;

    /**
     * True from loadPage until onFinish; while set, loadPage returns at once and the scroll
     * listener does not request more.
     */
    private boolean loading = false;

    private ShieldListAdapter shieldAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_msg_shield);
        activity = this;
        initViews();

        // Must run before loadPage, which calls the loader; initViews runs first because it builds
        // views with the activity field set just above.
        initShieldUnit();

        loadPage(page, false);
    }

    private void initViews() {
        applyGroupTheme((RelativeLayout) findViewById(R.id.rl_root));

        ETIconButtonTextView mBtnBack = findViewById(R.id.tv_back);
        mBtnBack.setOnClickListener(this);

        TextView mTvTitle = findViewById(R.id.tv_title);

        pullRefreshLayout = findViewById(R.id.pull_to_refresh_layout);
        loadingView = findViewById(R.id.loadingView);

        listView = findViewById(R.id.lv_list);

        pullRefreshLayout.setListView(listView);

        // This 1 px header and the tip header hold list positions 0 and 1, ahead of the adapter
        // rows.
        TextView headerOne = new TextView(activity);
        headerOne.setHeight(1);
        listView.addHeaderView(headerOne);

        emptyTipView = new TextView(activity);
        emptyTipView.setText(R.string.not_receive_shield_private_msg);
        emptyTipView.setGravity(Gravity.CENTER_VERTICAL);
        emptyTipView.setHeight(CommonUtils.dpToPx(activity, 35));
        emptyTipView.setTextColor(getResources().getColor(R.color.gray2));
        emptyTipView.setPadding(CommonUtils.dpToPx(activity, 13), 0, 0, 0);
        emptyTipView.setTextSize(15);
        emptyTipView.setMaxLines(1);
        // Hidden until a load finishes. onSuccess shows it; onError and an empty result show it only when
        // rows exist.
        emptyTipView.setVisibility(View.GONE);
        listView.addHeaderView(emptyTipView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 20 rows loaded, this fires once positions up to 17 are on screen,
                // the 16th row after the two headers, provided that the server reported more and
                // no load is running.
                if (scrollState == SCROLL_STATE_IDLE && !loading &&
                        shieldBean.data.hasMore == 1 && lastVisibleIndex >= shieldBean.data.list.size() - 2) {
                    page = page + 1;
                    loadPage(page, false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }
        });
        pullRefreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The current page is saved so that onNetworkError can go back to it if the
                // refresh fails.
                lastPage = page;
                page = 1;
                loadPage(page, true);
            }

            @Override
            public void onPullCancelled() {

            }
        });

        // Hidden until a successful load reports more pages.
        bottomLoadingView = new LoadingViewBottom(activity);
        bottomLoadingView.setLoadingVisible(View.GONE);
        listView.addFooterView(bottomLoadingView);

        CommonUtils.applyIconButtonStyle(mBtnBack, this);
        CommonUtils.applyTextViewStyle(mTvTitle, this);
    }

    /**
     * Drops the request when one is already running; the flag is set before the call so that a
     * callback reached during the call still sees it.
     */
    private void loadPage(int pageIndex, boolean isAutoRefresh) {
        if (this.loading) {
            return;
        }

        this.loading = true;
        shieldUnit.loadShieldList(pageIndex, isAutoRefresh);
    }

    /**
     * The callback judges emptiness from the result but takes rows, hasMore and desc from
     * shieldBean, and it branches on page to tell a load-more from a first-page load.
     */
    private void initShieldUnit() {
        shieldUnit = new ShieldListLoader(activity);
        shieldUnit.setShieldBean(shieldBean);
        shieldUnit.setShieldCallback(new RequestCollector.FullListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object result) {
                // An empty load-more page only hides the footer; the list and page number are left
                // as they are.
                if (page != 1 && ((PrivateMessageShieldBean) result).data.list.isEmpty()) {
                    bottomLoadingView.setLoadingVisible(View.GONE);
                    return;
                }
                // A non-empty load-more page refreshes the list and keeps the footer only while
                // more pages remain.
                if (page != 1) {
                    refreshList();
                    if (shieldBean.data.hasMore == 1) {
                        bottomLoadingView.setLoadingVisible(View.VISIBLE);
                    } else {
                        bottomLoadingView.setLoadingVisible(View.GONE);
                    }
                    return;
                }
                // Empty first page: with no rows at all the loading view shows its empty state,
                // while rows kept from earlier leave the tip visible.
                if (((PrivateMessageShieldBean) result).data.list.isEmpty()) {
                    if (shieldBean.data.list.size() == 0) {
                        loadingView.showEmpty();
                        emptyTipView.setVisibility(View.GONE);
                    } else {
                        loadingView.hideLoading();
                        emptyTipView.setVisibility(View.VISIBLE);
                    }
                    refreshList();
                    return;
                }
                // From here on, onError keeps the loaded rows visible.
                dataLoaded = true;
                refreshList();
                if (shieldBean.data.hasMore == 1) {
                    bottomLoadingView.setLoadingVisible(View.VISIBLE);
                } else {
                    bottomLoadingView.setLoadingVisible(View.GONE);
                }
                // The server's desc text, when present, replaces the default tip.
                if (!TextUtils.isEmpty(shieldBean.data.desc)) {
                    emptyTipView.setText(shieldBean.data.desc);
                } else {
                    emptyTipView.setText(R.string.not_receive_shield_private_msg);
                }
                loadingView.hideLoading();
                emptyTipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Object result) {
                // A failed load-more only hides the footer; page is not rolled back here.
                if (page != 1) {
                    bottomLoadingView.setLoadingVisible(View.GONE);
                    return;
                }
                // Before any rows have loaded, the error state replaces the list; after that, the
                // rows stay and the tip is shown.
                if (!dataLoaded) {
                    loadingView.showError();
                    emptyTipView.setVisibility(View.GONE);
                } else {
                    loadingView.hideLoading();
                    emptyTipView.setVisibility(View.VISIBLE);
                }
            }

            // Unlike onError, this runs for any page and changes only the error view and the page
            // number, not the footer.
            public void onNetworkError(Object result) {
                if (!dataLoaded) {
                    loadingView.showError();
                    emptyTipView.setVisibility(View.GONE);
                }
                // A failed load-more steps back one page. A failed pull refresh reverts to the page
                // saved by it. lastPage is 0 until a pull refresh has happened.
                if (page != 1) {
                    page = page - 1;
                } else if (lastPage > 0) {
                    page = lastPage;
                }
            }

            @Override
            public void onFinish(Object result) {
                // Releases the guard for the next load and returns the pull header to its rest
                // position if a refresh was shown.
                loading = false;
                if (pullRefreshLayout.isRefreshing()) {
                    pullRefreshLayout.resetPosition();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            exitActivity();
        }
    }

    /**
     * The first call creates and attaches the adapter over shieldBean.data.list; later calls only
     * redraw it.
     */
    private void refreshList() {
        if (shieldAdapter == null) {
            shieldAdapter = new ShieldListAdapter();
            shieldAdapter.setItems(shieldBean.data.list);
            listView.setAdapter(shieldAdapter);
        } else {
            shieldAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are read straight from the list given to setItems, and no copy is made, so changes to
     * the flags of its items show on the next redraw.
     */
    public class ShieldListAdapter extends BaseAdapter {

        private ArrayList<PrivateMessageShieldBean.List> items = new ArrayList<>();

        public void setItems(ArrayList<PrivateMessageShieldBean.List> list) {
            this.items = list;
        }

        @Override
        public int getCount() {
            // A null list is reported as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The adapter position serves as the row id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ShieldViewHolder holder;
            // New rows are inflated once and keep their view lookups in a tag; recycled rows reuse
            // that holder.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_private_msg_shield, null);
                holder = new ShieldViewHolder();
                holder.avatarView = view.findViewById(R.id.iv_avatar);
                holder.avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
                holder.nameView = view.findViewById(R.id.tv_name);
                holder.fansCountView = view.findViewById(R.id.tv_fans_count);
                holder.postCountView = view.findViewById(R.id.tv_post_count);
                holder.shieldView = view.findViewById(R.id.tv_shield);
                holder.progressView = view.findViewById(R.id.pb_loading);
                // A click listener makes the spinner clickable, so a tap on it is consumed there
                // and does not open the profile through the row listener.
                holder.progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                holder.progressView.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (ShieldViewHolder) view.getTag();
            }

            final PrivateMessageShieldBean.List item = items.get(i);
            holder.avatarView.loadImage(item.avatar, R.drawable.person_default);
            // A fresh listener is set on each bind because a recycled row may now show another
            // user; an empty userKey does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(item.userKey)) {
                        Intent intent = new Intent(activity, UserProfileActivity.class);
                        intent.putExtra("userKey", item.userKey);
                        activity.startActivity(intent);
                    }
                }
            });
            holder.nameView.setText(item.name);
            // A positive fan count is formatted with formatWan, while zero or a negative count
            // shows as 0; the post count is shown as a plain number.
            String fansCountStr = item.fansCount > 0 ? CommonUtils.formatWan(item.fansCount) + getString(R.string.fans)
                    : 0 + PrivateMsgShieldActivity.this.getString(R.string.fans);
            holder.fansCountView.setText(fansCountStr);
            String postCountStr = item.postCount > 0 ? item.postCount + getString(R.string.post)
                    : 0 + PrivateMsgShieldActivity.this.getString(R.string.post);
            holder.postCountView.setText(postCountStr);

            // The button's look and its listener are set on every bind, so a recycled row never
            // keeps another row's state or position.
            updateShieldButton(item.isShield, holder);
            holder.shieldView.setOnClickListener(new ShieldClickListener(i, holder));

            return view;
        }

        /**
         * A shielded user gets a theme-colored button labeled with the cancel text; an unshielded
         * user gets a gray button labeled shield.
         */
        private void updateShieldButton(boolean isShield, ShieldViewHolder holder) {
            if (isShield) {
                CommonUtils.setStrokedBackground(
                        holder.shieldView,
                        1,
                        AppConstants.themeColor,
                        AppConstants.themeColor,
                        PrivateMsgShieldActivity.this.getResources().getColor(R.color.trans),
                        PrivateMsgShieldActivity.this.getResources().getColor(R.color.trans),
                        CommonUtils.dpToPx(activity, 4));
                holder.shieldView.setText(R.string.btn_cancel);
                holder.shieldView.setTextColor(AppConstants.themeColor);
            } else {
                CommonUtils.setStrokedBackground(
                        holder.shieldView,
                        1,
                        PrivateMsgShieldActivity.this.getResources().getColor(R.color.color_999999),
                        PrivateMsgShieldActivity.this.getResources().getColor(R.color.color_999999),
                        PrivateMsgShieldActivity.this.getResources().getColor(R.color.trans),
                        PrivateMsgShieldActivity.this.getResources().getColor(R.color.trans),
                        CommonUtils.dpToPx(activity, 4));
                holder.shieldView.setText(R.string.shield);
                holder.shieldView.setTextColor(PrivateMsgShieldActivity.this.getResources().getColor(R.color.color_999999));
            }
        }

        class ShieldViewHolder {
            private ETNetworkImageView avatarView;
            private TextView nameView;
            private TextView fansCountView;
            private TextView postCountView;
            private TextView shieldView;
            private ProgressBar progressView;
        }

        /**
         * Keeps the adapter position and the row's holder so that the confirm step can show the
         * spinner on that row and read the item when clicked.
         */
        class ShieldClickListener implements View.OnClickListener {
            private int position;
            private ShieldViewHolder holder;

            ShieldClickListener(int i, ShieldViewHolder shieldHolder) {
                position = i;
                holder = shieldHolder;
            }

            @Override
            public void onClick(View v) {
                // The item is fetched when the button is tapped, so the dialog wording reflects
                // its current shield state.
                final PrivateMessageShieldBean.List item = items.get(position);

                final NoticeDialog dialog = new NoticeDialog(activity);
                dialog.setTitleText(getString(R.string.wenxintishi));
                if (item.isShield) {
                    dialog.setMessage(PrivateMsgShieldActivity.this.getString(R.string.sure_un_shield_this_people));
                } else {
                    dialog.setMessage(PrivateMsgShieldActivity.this.getString(R.string.sure_shield_this_people));
                }
                dialog.setNegativeButton(getString(R.string.btn_cancel), null);
                dialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner replaces the button until the request ends; resetProgress
                        // swaps them back on success and on error.
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.shieldView.setVisibility(View.INVISIBLE);
                        // The uid is sent as a string, with the opposite of the current flag as
                        // the wanted state.
                        shieldUnit.updateShieldStatus("" + item.uid, !item.isShield, new RequestCollector.SimpleListener() {
                            @Override
                            public void onSuccess(Object result) {
                                // The local flag flips only after the server succeeds; refreshList
                                // then rebinds the row, and updateShieldButton restyles it.
                                item.isShield = !item.isShield;
                                resetProgress(holder);
                                refreshList();
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onError(Object result) {
                                // The flag has not changed on error, so true means an unshield
                                // failed and false means a shield failed; the toast is skipped
                                // once the activity is gone.
                                if (CommonUtils.isContextAlive(activity)) {
                                    if (item.isShield) {
                                        CommonUtils.showToastCompat(activity, getString(R.string.unshiled_failed_retry));
                                    } else {
                                        CommonUtils.showToastCompat(activity, getString(R.string.shield_failed_retry));
                                    }
                                }
                                resetProgress(holder);
                            }
                        });
                    }
                });
                dialog.show();
            }

            /**
             * Puts the shield button back in place of the spinner; it is used on both success and
             * error.
             */
            void resetProgress(ShieldViewHolder holder) {
                holder.progressView.setVisibility(View.GONE);
                holder.shieldView.setVisibility(View.VISIBLE);
            }

        }
    }
}
