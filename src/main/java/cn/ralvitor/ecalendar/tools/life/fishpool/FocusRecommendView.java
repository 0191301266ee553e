/*
 * Shows a scrollable list of recommended users followed by recommended themes, each row with a
 * check mark, and sends the checked ones to the server to be followed. The constructor builds the
 * views, links the loader to the shared recommendData bean, starts the first load and shows the
 * loading state. RecommendLoadListener then fills the adapter, resets selectedCount and reveals
 * the follow button. Row taps flip isChoose on the bean items and keep selectedCount in step.
 * submitFollow gathers the checked users and themes, calls AttentionApi, and reports success
 * through OnFollowListener. The adapter, the tap handlers, the load callback and submitFollow all
 * read the same bean.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.RecommendUserThemeListBean;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.tools.life.net.RecommendUserLoader;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

/**
 * 推荐关注的用户和话题列表页
 */
public class FocusRecommendView implements View.OnClickListener {

    private View rootView;
    private PullToRefreshRelativeLayout refreshLayout;
    private ETListView listView;

    /**
     * This one bean is shared state. It is handed to the loader through setThemeList, and the load
     * callback reads results from it, not from its callback argument. The adapter reads data.user
     * and data.theme from it live, and the row handlers change isChoose on its items in place.
     */
    private RecommendUserThemeListBean recommendData = new RecommendUserThemeListBean();
    /**
     * One listener instance serves both the first load in the constructor and every later
     * reload().
     */
    private RecommendLoadListener loadListener = new RecommendLoadListener();
    private RecommendAdapter adapter;
    private LoadingView loadingView;
    private TextView followButton;
    private RecommendUserLoader userLoader;
    private AttentionApi followLoader;
    private Activity activity;
    private Context appContext;
    /**
     * 当前选中的用户和话题数量
     */
    private int selectedCount = 0;
    /**
     * May stay null; submitFollow checks it before calling, so a successful follow without a
     * listener only hides the loading view.
     */
    private OnFollowListener followListener;

    /**
     * Called only after the combined follow request succeeds.
     */
    interface OnFollowListener {
        void onSuccess();
    }

    /**
     * The order matters: initViews must run first because loadingView is created there, and
     * initLoaders must run before loadRecommendThemes, or userLoader would still be null.
     */
    FocusRecommendView(Activity activity, PullToRefreshRelativeLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
        this.appContext = activity.getApplicationContext();
        initViews();
        initLoaders();
        userLoader.loadRecommendThemes(loadListener);
        loadingView.showLoading();
    }

    public View getRootView() {
        return rootView;
    }

    private void initViews() {

        // Callers place this view themselves through getRootView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_focus_recommend, null);

        listView = rootView.findViewById(R.id.lv_recommend);
        loadingView = rootView.findViewById(R.id.loading);
        followButton = rootView.findViewById(R.id.tv_focus);
        followButton.setOnClickListener(this);

        // A one-pixel header goes in before the real header, so the list has two header views.
        // Positions reported by the ListView itself are offset by 2 from the adapter positions.
        TextView one = new TextView(activity);
        one.setHeight(1);
        listView.addHeaderView(one);

        View headerView = LayoutInflater.from(activity).inflate(R.layout.head_focus_recommend, null);
        listView.addHeaderView(headerView);

        // Blank 80dp footer that adds empty space after the last row.
        TextView f = new TextView(activity);
        f.setHeight(CommonUtils.dpToPx(activity, 80.0F));
        listView.addFooterView(f);
    }

    private void initLoaders() {
        // Uses the application context and passes null as the second argument.
        userLoader = new RecommendUserLoader(activity.getApplicationContext(), null);
        userLoader.setThemeList(recommendData);
        followLoader = new AttentionApi();
    }

    public ETListView getListView() {
        return listView;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public void onClick(View v) {
        if (v == followButton) {
            submitFollow();
        }
    }

    /**
     * Does nothing when no item is checked. When the user is not logged in, it opens the login
     * screen and returns without remembering the request, so the user must tap again after logging
     * in. Users are sent by user_key and themes by their numeric id turned into a string. For
     * example, a checked user with key "k1" and a checked theme with id 7 give ["k1"] and ["7"].
     */
    private void submitFollow() {
        if (selectedCount <= 0) {
            return;
        }
        if (!SyncSettings.LoginHelper.isLoggedIn(appContext)) {
            RegistAndLoginActivity.openLoginActivity(activity, "");
            return;
        }

        ArrayList<String> userArray = new ArrayList<>();
        // The same counter serves both loops and is reset to 0 for the theme loop.
        int i = 0;
        for (; i < recommendData.data.user.size(); i++) {
            if (recommendData.data.user.get(i).isChoose) {
                userArray.add(recommendData.data.user.get(i).user_key);
            }
        }
        ArrayList<String> themeArray = new ArrayList<>();
        for (i = 0; i < recommendData.data.theme.size(); i++) {
            if (recommendData.data.theme.get(i).isChoose) {
                themeArray.add(recommendData.data.theme.get(i).id + "");
            }
        }

        // Hidden again by onSuccess or onError below.
        loadingView.showLoading();
        followLoader.addAttentionsAndThemes(appContext, userArray, themeArray, new RequestCollector.SimpleListener() {
            @Override
            public void onCancel(Object data) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object entity) {
                loadingView.hideLoading();
                if (followListener != null) {
                    followListener.onSuccess();
                }
            }

            @Override
            public void onError(Object entity) {
                CommonUtils.showResToastCompat(appContext, R.string.net_error);
                loadingView.hideLoading();
            }
        });

    }

    /**
     * Every outcome calls refreshLayout.resetPosition, so the pull-to-refresh layout returns to
     * rest after empty, filled or failed loads alike.
     */
    private class RecommendLoadListener implements RequestCollector.ExtendedListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object entity) {
            // When both lists are empty, the empty state is shown and the adapter, the count and
            // the follow button are left untouched. The button is therefore only made visible by a
            // non-empty load.
            if (recommendData.data.user.isEmpty() && recommendData.data.theme.isEmpty()) {
                loadingView.showEmpty();
                refreshLayout.resetPosition();
                return;
            }
            refreshAdapter();
            loadingView.hideLoading();
            refreshLayout.resetPosition();
            // 成功刷新数据后重置 选中数量和推荐按钮状态
            selectedCount = recommendData.data.user.size() + recommendData.data.theme.size();
            updateFollowButton();
            followButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(Object entity) {
            // Shows a network error toast and switches the loading view to its error state.
            CommonUtils.showResToastCompat(appContext, R.string.net_error);
            loadingView.showError();
            refreshLayout.resetPosition();
        }

        @Override
        public void onCancel(Object data) {
        }

        @Override
        public void onProgress(Object responseInfo) {
        }

        @Override
        public void onRetry(Object data) {
        }
    }

    /**
     * Sets the gradient background whatever selectedCount is, unlike updateFollowButton, which
     * picks the grey style at zero.
     */
    public void updateButtonBackground() {
        followButton.setBackgroundResource(R.drawable.shape_gradient_button);
    }

    /**
     * Reuses the same loader and listener, so new results land in recommendData and a successful
     * reload resets selectedCount again. No loading view is shown here.
     */
    public void reload() {
        userLoader.loadRecommendThemes(loadListener);
    }

    /**
     * The first call creates the adapter and attaches it. Later calls only notify it, because the
     * adapter reads the bean directly and holds no copy.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new RecommendAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are all users first, then all themes. A position below the user count is a user row,
     * and anything after it is a theme row.
     */
    private class RecommendAdapter extends BaseAdapter {

        private final int userType = 0;
        private final int themeType = 1;

        @Override
        public int getCount() {
            // With 3 users and 2 themes, the count is 5: positions 0–2 are users and 3–4 are
            // themes.
            return recommendData.data.user.size() + recommendData.data.theme.size();
        }

        @Override
        public Object getItem(int position) {
            if (getItemViewType(position) == userType) {
                return recommendData.data.user.get(position);
            } else {
                // Theme positions are shifted down by the user count. With 3 users, position 4
                // maps to theme index 1.
                return recommendData.data.theme.get(position - recommendData.data.user.size());
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // With two view types declared, ListView only passes back a convertView of the same
            // type, so the getTag casts in getView match the holder kind.
            return position < recommendData.data.user.size() ? userType : themeType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == userType) {
                UserViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(appContext).inflate(R.layout.adapter_focus_user_item, null);
                    holder = new UserViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (UserViewHolder) convertView.getTag();
                }
                holder.bindUser(position);
            } else {
                ThemeViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(appContext).inflate(R.layout.adapter_focus_theme_item, null);
                    holder = new ThemeViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ThemeViewHolder) convertView.getTag();
                }
                holder.bindTheme(position);
            }
            return convertView;
        }

        class UserViewHolder {
            TextView recommendView;
            TextView nicknameView;
            TextView postCountView;
            TextView fansCountView;
            TextView praiseCountView;
            TextView descView;
            ETNetworkImageView avatarView;
            ImageView chooseView;
            LinearLayout contentLayout;

            UserViewHolder(View view) {
                recommendView = view.findViewById(R.id.tv_user_recommend);
                nicknameView = view.findViewById(R.id.tv_nickname);
                postCountView = view.findViewById(R.id.tv_post_count);
                fansCountView = view.findViewById(R.id.tv_fans_count);
                praiseCountView = view.findViewById(R.id.tv_praise_count);
                descView = view.findViewById(R.id.tv_desc);
                avatarView = view.findViewById(R.id.iv_avatar);
                chooseView = view.findViewById(R.id.iv_choose);
                contentLayout = view.findViewById(R.id.ll_content);
                avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
            }

            /**
             * Only the row at position 0 shows the user section heading, which includes the total
             * number of recommended users.
             */
            void bindUser(int position) {
                final RecommendUserThemeListBean.RecommendUserBean user = recommendData.data.user.get(position);
                if (position == 0) {
                    recommendView.setVisibility(View.VISIBLE);
                    recommendView.setText(appContext.getString(R.string.recommend_user_count, recommendData.data.user.size()));
                } else {
                    recommendView.setVisibility(View.GONE);
                }
                avatarView.loadImage(user.image, R.drawable.person_default);
                nicknameView.setText(user.nick_name);
                postCountView.setText(appContext.getString(R.string.post_count, user.post_num));
                fansCountView.setText(appContext.getString(R.string.fans_count, user.fans_num));
                praiseCountView.setText(appContext.getString(R.string.praise_count, user.won_praise_num));

                if (TextUtils.isEmpty(user.desc)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setText(user.desc);
                    descView.setVisibility(View.VISIBLE);
                }

                // Listeners are recreated on every bind and capture the current user, so a
                // recycled row always acts on the item it now shows.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserProfileActivity.class);
                        intent.putExtra("userKey", user.user_key);
                        activity.startActivity(intent);
                    }
                });

                // The check icon mirrors isChoose, so redrawing the list after a toggle updates
                // the mark.
                chooseView.setImageResource(user.isChoose ? R.drawable.list_icon_selected2 : R.drawable.list_icon_default);
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling changes selectedCount by exactly one, keeping it equal to the
                        // number of checked items. refreshAdapter then redraws the icons, and
                        // updateFollowButton switches the style when the count crosses zero.
                        if (user.isChoose) {
                            user.isChoose = false;
                            selectedCount--;
                        } else {
                            user.isChoose = true;
                            selectedCount++;
                        }
                        refreshAdapter();
                        updateFollowButton();
                    }
                });
            }
        }

        class ThemeViewHolder {
            ImageView lineView;
            ImageView chooseView;
            TextView recommendView;
            TextView nicknameView;
            TextView postCountView;
            ETNetworkImageView avatarView;
            LinearLayout contentLayout;

            ThemeViewHolder(View view) {
                lineView = view.findViewById(R.id.iv_line);
                chooseView = view.findViewById(R.id.iv_choose);
                recommendView = view.findViewById(R.id.tv_theme_recommend);
                nicknameView = view.findViewById(R.id.tv_nickname);
                postCountView = view.findViewById(R.id.tv_post_count);
                avatarView = view.findViewById(R.id.iv_avatar);
                contentLayout = view.findViewById(R.id.ll_content);
                avatarView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
                avatarView.setImageRoundedPixel(CommonUtils.dpToPx(appContext, 2.0F));
            }

            void bindTheme(int position) {
                // Converts the list position to an index in the theme list. With 2 users, position
                // 2 becomes theme 0.
                final int themeIndex = position - recommendData.data.user.size();
                final CycleItemBean theme = recommendData.data.theme.get(themeIndex);
                // The first theme row shows a separator line and the theme heading with the total
                // theme count. Other theme rows hide both.
                if (themeIndex == 0) {
                    lineView.setVisibility(View.VISIBLE);
                    recommendView.setVisibility(View.VISIBLE);
                    recommendView.setText(appContext.getString(R.string.recommend_theme_count, recommendData.data.theme.size()));
                } else {
                    lineView.setVisibility(View.GONE);
                    recommendView.setVisibility(View.GONE);
                }
                // When the theme has no image, nothing is loaded into the avatar view.
                if (theme.image != null) {
                    avatarView.loadImage(theme.image.url, -1);
                }
                nicknameView.setText(theme.name);
                postCountView.setText(appContext.getString(R.string.post_count, theme.post_count));
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, LifeCycleDetailsActivity.class);
                        // Passes the theme's id, name and city-circle flag to the theme detail
                        // screen under these keys.
                        intent.putExtra("circle_id", theme.id);
                        intent.putExtra("circle_name", theme.name);
                        intent.putExtra("is_city_circle", theme.is_city_circle);
                        activity.startActivity(intent);
                    }
                });

                chooseView.setImageResource(theme.isChoose ? R.drawable.list_icon_selected2 : R.drawable.list_icon_default);
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (theme.isChoose) {
                            theme.isChoose = false;
                            selectedCount--;
                        } else {
                            theme.isChoose = true;
                            selectedCount++;
                        }
                        refreshAdapter();
                        updateFollowButton();
                    }
                });
            }
        }
    }

    /**
     * At zero or below, the button gets a flat rounded grey background with the same color for
     * both states, passed with 3 as the corner argument. Otherwise it gets the gradient drawable.
     */
    private void updateFollowButton() {
        if (selectedCount <= 0) {
            CommonUtils.setRoundedStateBackground(followButton, 3, appContext.getResources().getColor(R.color.color_EAEAEA)
                    , appContext.getResources().getColor(R.color.color_EAEAEA));
        } else {
            followButton.setBackgroundResource(R.drawable.shape_gradient_button);
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnFollowListener(OnFollowListener followListener) {
        this.followListener = followListener;
    }

}
