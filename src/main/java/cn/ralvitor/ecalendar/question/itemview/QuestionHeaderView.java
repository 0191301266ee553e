/*
 * Builds the header item of the question list. It holds a personal rank card, a top-users list,
 * hot and time sort tabs and an empty view, all inflated once in the constructor and refreshed
 * later through bind. bind stores the bean and decides whether the top-users list shows, then
 * updateMyInfo reads that same stored bean to fill the personal card, so the bean must be stored
 * before the card is updated. Tab taps and empty-view retries reach the owner through the
 * QuestionClickListener given to setListener. setRecordUrl replaces the page that the my-question
 * link opens.
 */
package cn.ralvitor.ecalendar.question.itemview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.QuestionTopListBean;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.question.ContentFilter;
import cn.ralvitor.ecalendar.question.viewholder.QuestionClickListener;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.view.EmptyView;
import cn.lannenia.story.R;

import java.util.List;
import java.util.Locale;

public class QuestionHeaderView {

    private Context context;
    private View rootView;
    private EmptyView emptyView;
    private ETADLayout adLayout;
    private ConstraintLayout myTopLayout, listTitleLayout;
    private ETNetworkImageView headerImage;
    private TextView titleText, infoText, myQuestionText;
    private TextView hotText, timeText, hotIndicator, timeIndicator;
    private QuesUserTopListView topUserListView;
    /**
     * Resolved once in initViews so that updateTabs can swap the two colors between the tabs
     * without looking them up on each tap.
     */
    private int selectedTextColor, normalTextColor;
    private QuestionTopListBean topListBean;
    /**
     * Stays null until setRecordUrl is called; openRecordPage stores a default here the first time
     * it finds it empty, and that default is then kept.
     */
    private String recordUrl;

    /**
     * May stay null; every callback checks it, so taps made before setListener only restyle the
     * tabs or do nothing.
     */
    private QuestionClickListener listener;

    /**
     * Inflated with attachToRoot false so the RecyclerView can add the view itself; initViews must
     * run before bindClickListeners because the listeners are set on the views it finds.
     */
    public QuestionHeaderView(Context context, ViewGroup parent) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.item_question_main_user_top, parent, false);
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        myTopLayout = rootView.findViewById(R.id.cs_my_top);
        listTitleLayout = rootView.findViewById(R.id.cs_list_title);
        headerImage = rootView.findViewById(R.id.iv_header);
        titleText = rootView.findViewById(R.id.tv_title);
        infoText = rootView.findViewById(R.id.tv_info);
        myQuestionText = rootView.findViewById(R.id.tv_my_question);

        hotText = rootView.findViewById(R.id.tv_hot);
        timeText = rootView.findViewById(R.id.tv_time);
        FrameLayout topListLayout = rootView.findViewById(R.id.fl_top_list);
        topUserListView = new QuesUserTopListView(context, topListLayout);

        hotIndicator = rootView.findViewById(R.id.tv_hot_indicator);
        timeIndicator = rootView.findViewById(R.id.tv_time_indicator);

        adLayout = rootView.findViewById(R.id.et_my_question);

        int colorF6F6F6 = ActivityCompat.getColor(context, R.color.color_f6f6f6);
        CommonUtils.setRoundedSelectorBackground(myTopLayout, 8, colorF6F6F6, colorF6F6F6);
        selectedTextColor = ActivityCompat.getColor(context, R.color.color_222222);
        normalTextColor = ActivityCompat.getColor(context, R.color.color_666666);

        initEmptyView();

        adLayout.setAdParams(-12L, 52, 0);
        // A null user is ignored; otherwise the user's uid opens that user's profile page.
        topUserListView.setOnTopUserClickListener(user -> {
            if (user != null) {
                UserProfileActivity.openLifeMyThreadActivity(context, user.uid, 1);
            }
        });
    }

    private void initEmptyView() {
        emptyView = rootView.findViewById(R.id.empty_view);
        // The lambda reads the listener field at tap time, so a listener set after construction
        // still receives retries.
        emptyView.setOnErrorCLickListener(() -> {
            if (listener != null) {
                listener.onEmptyRetry();
            }
        });
    }

    private void bindClickListeners() {
        // The ad click is reported after openRecordPage returns, so it is reported even when the
        // login check stops the page from opening.
        myQuestionText.setOnClickListener(v -> {
            openRecordPage();
            adLayout.reportClick();
        });

        // The owner is told first and the tab is restyled either way, so the tab styling still
        // changes when no listener is set.
        hotText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onHotTabSelected();
            }
            updateTabs(true);
        });

        timeText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeTabSelected();
            }
            updateTabs(false);
        });
    }

    /**
     * The selected tab gets 14dip bold text in the dark color and a visible indicator; the other
     * tab gets 13dip normal text in the gray color, and its indicator becomes INVISIBLE, which
     * keeps its space so the tab row does not shift.
     */
    private void updateTabs(boolean isHot) {
        if (isHot) {
            hotText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            hotText.setTypeface(Typeface.DEFAULT_BOLD);
            hotText.setTextColor(selectedTextColor);

            timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            timeText.setTypeface(Typeface.DEFAULT);
            timeText.setTextColor(normalTextColor);

            hotIndicator.setVisibility(View.VISIBLE);
            timeIndicator.setVisibility(View.INVISIBLE);
        } else {
            hotText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            hotText.setTypeface(Typeface.DEFAULT);
            hotText.setTextColor(normalTextColor);

            timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            timeText.setTypeface(Typeface.DEFAULT_BOLD);
            timeText.setTextColor(selectedTextColor);

            timeIndicator.setVisibility(View.VISIBLE);
            hotIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public void bind(QuestionTopListBean bean, boolean isRefreshing) {
        this.topListBean = bean;

        // A null bean is still stored, so a later updateMyInfo sees null, but nothing on screen
        // changes and the previous content stays.
        if (topListBean == null) {
            return;
        }

        // 只要有三个及以上的TopUsers数据就显示视图
        List<QuestionTopListBean.TopUser> topUsers = topListBean.getTopList();
        // Two users hide the list and three show it; a null list counts as zero users.
        boolean hasTopUsers = topUsers != null && topUsers.size() >= 3;

        if (hasTopUsers) {
            topUserListView.setRootVisible(true);
            topUserListView.setTopUsers(topUsers);
            topUserListView.setTitle(topListBean.getTitle());
            topUserListView.setTime(topListBean.getPeriod());
        } else {
            topUserListView.setRootVisible(false);
        }

        // The flag is passed on so that the card shows the ranking text only when the top-users
        // list is also shown.
        updateMyInfo(hasTopUsers);

        // While refreshing, the list title is hidden, the empty view is started or stopped
        // depending on connectivity, and the root takes the full parent height so the empty view
        // fills the list area.
        if (isRefreshing) {
            listTitleLayout.setVisibility(View.GONE);
            if (CommonUtils.isNetworkConnected(context)) {
                emptyView.onStart();
            } else {
                emptyView.onStop();
            }

            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(layoutParams);
        } else {
            // Once loaded, the empty view is torn down and the header shrinks back to the height
            // of its content.
            listTitleLayout.setVisibility(View.VISIBLE);
            emptyView.onDestroy();

            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            rootView.setLayoutParams(layoutParams);
        }
    }

    private void updateMyInfo(boolean hasTopList) {
        boolean isLogin = LoginHelper.isLoggedIn(context);
        // A signed-out user, or a bean with no MyInfo, leaves the personal card hidden.
        if (topListBean != null && isLogin) {
            // 登录了并且有数据
            QuestionTopListBean.MyInfo myInfo = topListBean.getMyInfo();
            if (myInfo == null) {
                setMyTopVisible(false);
                return;
            }

            setMyTopVisible(true);

            // Without a top list, a fixed label replaces the rank, because the rank would refer to
            // a list that is not shown.
            String rankText = hasTopList ? getRankText(myInfo.ranking) : "昨日问答贡献";
            titleText.setText(rankText);
            infoText.setText(ContentFilter.buildStatsText(myInfo));

            // An empty avatar in the response falls back to the logo stored in UserPrefs; both go
            // through loadImage with the default person picture as the placeholder.
            if (TextUtils.isEmpty(myInfo.avatar)) {
                String avatar = UserPrefs.getInstance(context).getUserLogo();
                headerImage.loadImage(avatar, R.drawable.person_default);
            } else {
                headerImage.loadImage(myInfo.avatar, R.drawable.person_default);
            }
        } else {
            // 未登录或没有数据
            setMyTopVisible(false);
        }
    }

    /**
     * Steps run in order: fill a default URL, append the source parameter, require login and stop
     * if it is refused, let CommonUtils handle the URL as a scheme, and only if that returns false
     * open it in WebViewActivity, which casts context to Activity.
     */
    private void openRecordPage() {
        if (TextUtils.isEmpty(recordUrl)) {
            recordUrl = "https://h5.app.example/qa/question_record.html?no_share=1";
        }

        // The parameter is joined with '&' because the default URL already carries a query string.
        String url = recordUrl + "&from=ask";
        if (!LoginHelper.requireLogin(context)) {
            return;
        }
        if (CommonUtils.handleScheme(context, url)) {
            return;
        }
        WebViewActivity.openWebView((Activity) context, url);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Rank 0 returns the not-ranked text; rank 5 returns the ranking sentence with 5 placed in it.
     */
    private String getRankText(int rank) {
        if (rank == 0) {
            return "我未上榜";
        }
        String text = String.valueOf(rank);
        return String.format(Locale.CHINA, "我的排名: 第%s名", text);
    }

    /**
     * 设置我的排名区域是否可见
     *
     * @param isVisible 是否可见
     */
    private void setMyTopVisible(boolean isVisible) {
        myTopLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes effect on the next tap of the my-question link; an empty value makes openRecordPage
     * use its default.
     */
    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    public void setListener(QuestionClickListener listener) {
        this.listener = listener;
    }

}
