/*
 * Shows the local user's card statistics: a header with the profile avatar and name plus yesterday
 * and total counts, and below it a list of the user's cards held by a child DetailBaseFragment.
 * onCreate builds the whole view tree once and calls loadStatistics. Only when that request
 * succeeds does loadPage fetch the first page, so the header counts always arrive before the list.
 * feedItems gathers every page and is handed to the child in full each time. page and loadingMore
 * are shared between the child's load-more callback and the request callbacks, and tapping the
 * empty layout restarts the same sequence.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.CommunityFeedContentBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityFeedResultBean;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostUserBean;
import cn.ralvitor.ecalendar.bean.gson.GoldSignStatisOverView;
import cn.ralvitor.ecalendar.bean.gson.GoldSignStatisResult;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItem;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.FishDetailFooter;
import cn.ralvitor.ecalendar.tools.life.fishpool.item.ShopSignBottomItem;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class GoldSignStatisticsFragment extends Fragment implements View.OnClickListener {

    private View                              contentView;
    private Activity                          activity;
    private ETIconButtonTextView              backButton;
    private LinearLayout                      emptyLayout;
    private LoadingView                       loadingView;
    private DetailBaseFragment detailFragment;
    private View                              headView;
    /**
     * Every card loaded so far, across pages, in arrival order. showItems always receives this
     * whole list, and onItemRemoved keeps it in step with the child's row positions.
     */
    private ArrayList<FishPoolItem> feedItems  = new ArrayList<>();
    /**
     * True from the start of a page request until its success or error callback runs. onLoadMore
     * checks it so that only one page request is in flight at a time.
     */
    private boolean                           loadingMore = false;
    /**
     * The last page number requested, starting at 1. onLoadMore raises it before requesting, and
     * both failure paths step it back by one while it is above 1.
     */
    private int                               page        = 1;
    private ImageView                         emptyImage;
    private TextView                          emptyText;
    private AppBarLayout                      appBarLayout;

    public static GoldSignStatisticsFragment newInstance() {
        GoldSignStatisticsFragment fragment = new GoldSignStatisticsFragment();
        Bundle                     args     = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreate inflates with it and the callbacks use it for prefs, toasts and
        // finishing.
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent during onCreate, so the same view tree outlives any view
        // recreation. onCreateView detaches and returns this one instance.
        contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_gold_sign, null);
        ((TextView) contentView.findViewById(R.id.tv_title)).setText("小店点评统计");
        backButton = contentView.findViewById(R.id.btn_back);

        emptyLayout = contentView.findViewById(R.id.ll_no_data);
        emptyLayout.setOnClickListener(this);
        emptyImage = contentView.findViewById(R.id.view_kong);
        emptyText = contentView.findViewById(R.id.tv_empty);

        loadingView = contentView.findViewById(R.id.loading);
        appBarLayout = contentView.findViewById(R.id.appbar_layout);

        emptyLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // When the system recreates this fragment, the child manager already holds the restored
        // DetailBaseFragment in layout_content. Reusing it keeps a second child from being stacked
        // on top.
        Fragment restoredChild = getChildFragmentManager().findFragmentById(R.id.layout_content);
        if (restoredChild instanceof DetailBaseFragment) {
            detailFragment = (DetailBaseFragment) restoredChild;
        } else {
            detailFragment = DetailBaseFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.layout_content, detailFragment);
            // Allowing state loss lets the child be added even if state was already saved. A child
            // restored by the system is reused above instead of adding another one.
            transaction.commitAllowingStateLoss();
        }
        detailFragment.setPullEnabled(false);

        FrameLayout headLayout = contentView.findViewById(R.id.layout_head);
        // Passing headLayout as the root attaches the inflated header to it and returns headLayout
        // itself. headView is therefore the frame, and later findViewById calls search inside it.
        headView = LayoutInflater.from(activity).inflate(R.layout.fragment_shop_statistics_head, headLayout);
        headView.setBackgroundColor(Color.WHITE);

        // The header's avatar and name come from local prefs, not from the statistics response.
        UserPrefs userPrefs = UserPrefs.getInstance(activity);
        String    name      = userPrefs.getNickName();
        String    headIcon  = userPrefs.getAvatar();

        ETNetworkImageView iv_head      = headView.findViewById(R.id.iv_head);
        TextView           tv_name      = headView.findViewById(R.id.tv_name);
        TextView           tv_useful    = headView.findViewById(R.id.tv_useful);

        iv_head.loadImage(headIcon, R.drawable.person_default);
        tv_name.setText(name);
        tv_useful.setText("通过");

        // The child reports both refresh and load-more as disabled. onLoadMore still guards with
        // loadingMore and advances the shared page counter.
        detailFragment.setListener(new DetailBaseFragment.Listener() {

            @Override
            protected boolean canRefresh() {
                return false;
            }

            @Override
            public void onRefresh() {
            }

            @Override
            protected boolean canLoadMore() {
                return false;
            }

            @Override
            protected boolean showTopNotice() {
                return true;
            }

            @Override
            public void onLoadMore() {
                if (!loadingMore) {
                    // Pre-increment moves the shared counter before the request: page 1 becomes 2
                    // and loadPage(2) runs. If that request fails, a callback sets it back to 1.
                    loadPage(++page);
                }
            }

            @Override
            protected void onItemRemoved(int position) {
                try {
                    // The bounds check stops a stale or negative position from throwing. The list
                    // is shortened only for positions inside feedItems.
                    if (position >= 0 && position < feedItems.size()) {
                        feedItems.remove(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            protected FishDetailFooter createItem() {
                return new ShopSignBottomItem(activity, null);
            }
        });

        // Loading stays visible until the stats request fails or the first page request finishes.
        loadingView.showLoading();
        loadStatistics();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // contentView is reused across view recreations, so it may still be attached to the old
        // container. A view that already has a parent cannot be added again, so it is detached
        // first.
        if (contentView != null && contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    private void loadStatistics() {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(activity, params);
        // The signature is computed over the map as it stands, so every other parameter must
        // already be in place before app_sign is put.
        params.put("app_sign", CommonUtils.signParamsMap(params));

        NetRequestHelper.getObject("",
                activity,
                "https://client.example/api/post/card/stats",
                params,
                GoldSignStatisResult.class,
                new NetRequestHelper.NetCallback<GoldSignStatisResult>() {

                    @Override
                    public void onSuccess(GoldSignStatisResult response) {
                        super.onSuccess(response);
                        // Success means status 1000 with data. The header is then filled and the
                        // first page requested, and loading stays up until that page returns. Any
                        // other status, or a network error, hides loading and shows the empty
                        // layout without requesting cards.
                        if (response.status == 1000 && response.data != null) {
                            showOverview(response.data);
                            loadPage(page);
                        } else {
                            loadingView.hideLoading();
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        loadingView.hideLoading();
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The parameter shadows the field, so the callbacks refer to the field as
     * GoldSignStatisticsFragment.this.page when they roll it back.
     */
    private void loadPage(int page) {
        loadingMore = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject(null, activity,
                "https://client.example/api/post/cards",
                params,
                CommunityFeedResultBean.class, new NetRequestHelper.NetCallback<CommunityFeedResultBean>() {

                    @Override
                    public void onSuccess(CommunityFeedResultBean bean) {
                        super.onSuccess(bean);
                        loadingView.hideLoading();
                        loadingMore = false;
                        // On success the new cards are appended to feedItems, and the whole list
                        // is passed on with the server's has_next flag.
                        if (bean.status == 1000 && bean.data != null) {
                            UserPrefs userPrefs = UserPrefs.getInstance(activity);
                            // Every card belongs to the current user, so attach the local profile
                            for (int i = 0; i < bean.data.content.size(); i++) {
                                CommunityFeedContentBean contentBean = bean.data.content.get(i);
                                CommunityPostUserBean user = new CommunityPostUserBean();
                                user.avatar = userPrefs.getAvatar();
                                user.nick = userPrefs.getNickName();
                                user.sex = userPrefs.getSex();
                                contentBean.item.user = user;
                                feedItems.add(contentBean);
                            }
                            detailFragment.showItems(feedItems, bean.data.has_next);
                        } else {
                            // Rolls the counter back so the failed page is asked for again next
                            // time. For example, a failed page 3 leaves page at 2, so the next
                            // onLoadMore requests 3. The counter never drops below 1.
                            if (GoldSignStatisticsFragment.this.page > 1) {
                                GoldSignStatisticsFragment.this.page--;
                            }
                            // The server's own description is shown when present; otherwise the
                            // generic server error string is used.
                            if (TextUtils.isEmpty(bean.desc)) {
                                CommonUtils.showResToastCompat(activity, R.string.server_error);
                            } else {
                                CommonUtils.showToastCompat(activity, bean.desc);
                            }
                        }
                        // The empty view appears only when no cards are held at all. A failed
                        // later page keeps the cards already listed.
                        if (feedItems.size() == 0) {
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onError(VolleyError ve) {
                        loadingView.hideLoading();
                        loadingMore = false;
                        if (GoldSignStatisticsFragment.this.page > 1) {
                            GoldSignStatisticsFragment.this.page--;
                        }
                        CommonUtils.showResToastCompat(activity, R.string.server_error);
                        if (feedItems.size() == 0) {
                            showEmptyView();
                        }
                    }
                });
    }

    /**
     * Each row is filled only when its stats block is present. A missing block leaves those text
     * views as the layout set them. Every count goes through formatWanWithUnit with true.
     */
    private void showOverview(GoldSignStatisOverView data) {
        // If there is no header view, there is nothing to fill.
        if (headView == null) {
            return;
        }

        GoldSignStatisOverView.StatsBean yesterday_stats = data.yesterday_stats;

        if (yesterday_stats != null) {
            TextView tv_yes_publish    = headView.findViewById(R.id.tv_yes_publish);
            TextView tv_yes_useful     = headView.findViewById(R.id.tv_yes_useful);
            TextView tv_yes_coin       = headView.findViewById(R.id.tv_yes_coin);
            TextView tv_yes_refuse     = headView.findViewById(R.id.tv_yes_refuse);
            TextView tv_yes_un_verify  = headView.findViewById(R.id.tv_yes_un_verify);

            tv_yes_publish.setText(CommonUtils.formatWanWithUnit(yesterday_stats.post_num, true));
            tv_yes_useful.setText(CommonUtils.formatWanWithUnit(yesterday_stats.pass_num, true));
            tv_yes_coin.setText(CommonUtils.formatWanWithUnit(yesterday_stats.golds, true));
            tv_yes_refuse.setText(CommonUtils.formatWanWithUnit(yesterday_stats.refuse_num, true));
            tv_yes_un_verify.setText(CommonUtils.formatWanWithUnit(yesterday_stats.to_verify_num, true));
        }

        GoldSignStatisOverView.StatsBean total_stats = data.total_stats;
        if (total_stats != null) {
            TextView tv_total_publish   = headView.findViewById(R.id.tv_total_publish);
            TextView tv_total_useful    = headView.findViewById(R.id.tv_total_useful);
            TextView tv_total_coin      = headView.findViewById(R.id.tv_total_coin);
            TextView tv_total_refuse    = headView.findViewById(R.id.tv_total_refuse);
            TextView tv_total_un_verify = headView.findViewById(R.id.tv_total_un_verify);

            tv_total_publish.setText(CommonUtils.formatWanWithUnit(total_stats.post_num, true));
            tv_total_useful.setText(CommonUtils.formatWanWithUnit(total_stats.pass_num, true));
            tv_total_coin.setText(CommonUtils.formatWanWithUnit(total_stats.golds, true));
            tv_total_refuse.setText(CommonUtils.formatWanWithUnit(total_stats.refuse_num, true));
            tv_total_un_verify.setText(CommonUtils.formatWanWithUnit(total_stats.to_verify_num, true));
        }
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);

        // The cast requires the empty image's layout params to be LinearLayout params. Otherwise
        // it throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The empty image takes the collapsible height of the app bar so it fills the space under
        // the header. If that range is 0, it falls back to half of AppConstants.screenHeight.
        int height = appBarLayout.getTotalScrollRange();
        // For example, a scroll range of 0 with a screenHeight of 1920 gives an image height of
        // 960.
        params.height = height > 0 ? height : AppConstants.screenHeight / 2;
        emptyImage.setLayoutParams(params);
        emptyText.setText("暂无相关记录");
    }


    @Override
    public void onClick(View v) {
        // Back finishes the whole host activity, not just this fragment.
        if (v == backButton) {
            activity.finish();
        } else if (v == emptyLayout) {
            // Tapping the empty layout acts as a retry: it hides itself, shows loading and reruns
            // from the statistics request. page is not reset here, so the card request afterwards
            // uses whatever the field holds, which the failure paths keep at 1 or more.
            emptyLayout.setVisibility(View.GONE);
            loadingView.showLoading();
            loadStatistics();
        }
    }


}
