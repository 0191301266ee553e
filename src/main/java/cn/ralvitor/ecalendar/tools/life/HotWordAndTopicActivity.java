/*
 * Shows hot search words in a two-column grid and hot topics in a swipeable pager with dot
 * indicators, both filled from one network response. onCreate builds the views and then calls
 * loadData. loadData signs the common parameters on a background thread and makes the request. Its
 * callback picks the loading, empty or error state and passes the bean to showHotWords and
 * showHotTopics. Those methods refill the shared hotWords and hotTopics lists that the two inner
 * adapters read, and the lists change before notifyDataSetChanged is called. Pull-to-refresh and
 * the loading view's retry both re-enter loadData and differ only in whether the full-screen
 * loading state is used.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.HotWordTopicResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.search.SearchWebViewActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotWordAndTopicActivity extends EFragmentActivity implements View.OnClickListener {
    private LinearLayout linearLayoutRoot;
    private ETIconButtonTextView backButton;
    private PullToRefreshRelativeLayout refreshLayout;
    private ScrollView scrollView;
    private LinearLayout wordTitleLayout;
    private RecyclerView wordRecyclerView;
    private ViewPager topicViewPager;
    private RelativeLayout indicatorLayoutContainer;
    private LinearLayout indicatorLayout;
    private LoadingView loadingView;

    private HotWordAdapter wordAdapter;
    private TopicPagerAdapter topicAdapter;

    /**
     * The backing lists belong to the activity and the adapters read them directly. They are
     * cleared and refilled in place, so each adapter keeps the same reference.
     */
    private ArrayList<HotWordTopicResultBean.HotWord> hotWords = new ArrayList<>();
    private List<HotWordTopicResultBean.HotTopic> hotTopics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hot_topic_word);
        // The views and adapters must exist before loadData, because the response handlers write
        // into them.
        initViews();
        loadData(false);
    }

    private void initViews() {
        linearLayoutRoot = findViewById(R.id.LinearLayout01);
        backButton = findViewById(R.id.button_back);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setErrorText("加载失败，点击重试");
        refreshLayout = findViewById(R.id.refresh_layout);
        scrollView = findViewById(R.id.scrollView);
        wordTitleLayout = findViewById(R.id.ll_word_title);
        wordRecyclerView = findViewById(R.id.recyclerView_word);
        topicViewPager = findViewById(R.id.viewPage_topic);
        indicatorLayoutContainer = findViewById(R.id.rl_indicator);
        indicatorLayout = findViewById(R.id.layout_indicator);

        refreshLayout.setScrollView(scrollView);

        applyGroupTheme(linearLayoutRoot);

        // onClick only reacts to this button and finishes the activity.
        backButton.setOnClickListener(this);
        topicAdapter = new TopicPagerAdapter();
        topicViewPager.setAdapter(topicAdapter);
        // Retry goes through the non-refresh path, so the full-screen loading state shows again.
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadData(false);
            }
        });

        // Two columns. Each cell's maximum text width is derived from half the screen width in the
        // adapter.
        wordRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        wordAdapter = new HotWordAdapter();
        wordRecyclerView.setAdapter(wordAdapter);

        topicViewPager.setPageMargin(CommonUtils.dpToPx(activity, 15));

        LinearLayout.LayoutParams viewPagerLayoutParams = (LinearLayout.LayoutParams) topicViewPager.getLayoutParams();
        // The page height scales the card to a 690:400 ratio over the content width (the screen
        // minus 15dp on each side), plus 120dp. Multiplying before dividing keeps integer
        // precision: on a 1080px screen at 3x density, 990*400/690 = 573, plus 360, gives 933px.
        viewPagerLayoutParams.height = (AppConstants.screenWidth - CommonUtils.dpToPx(activity, 15) * 2) * 400 / 690 + CommonUtils.dpToPx(activity, 120);
        topicViewPager.setLayoutParams(viewPagerLayoutParams);

        topicViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position strings are 1-based; page position is reported as "-1.1.(position+1)".
                EventReporter.report("view", hotTopics.get(position).item_id, 28, 0, "-1.1."+(position+1), "", hotTopics.get(position).content_model);
                // Keeps the dots in step with the swiped page.
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh keeps the current content visible while it loads.
                loadData(true);
            }

            @Override
            public void onPullCancelled() {

            }
        });
    }

    private void showHotWords(HotWordTopicResultBean newBean) {
        try {
            // A missing or empty word list hides the title and grid and leaves the old hotWords
            // contents untouched. Any exception, such as a null data field, is swallowed, and the
            // views stay as they were.
            if (newBean.data.words == null || newBean.data.words.size()==0) {
                wordTitleLayout.setVisibility(View.GONE);
                wordRecyclerView.setVisibility(View.GONE);
                return;
            } else {
                // Cleared before the new words are added, so nothing is duplicated across
                // refreshes.
                hotWords.clear();
                wordTitleLayout.setVisibility(View.VISIBLE);
                wordRecyclerView.setVisibility(View.VISIBLE);
                hotWords.addAll(newBean.data.words);
                wordAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showHotTopics(HotWordTopicResultBean newBean) {
        try {
            // The same rule applies to topics, and the dot container is hidden along with the
            // pager. On the non-empty path, addIndicators decides whether the container is shown.
            if (newBean.data.chat_rooms == null || newBean.data.chat_rooms.size()==0) {
                indicatorLayoutContainer.setVisibility(View.GONE);
                topicViewPager.setVisibility(View.GONE);
                return;
            } else {
                hotTopics.clear();
                // Old dots are removed first, so the dot count matches hotTopics.size().
                indicatorLayout.removeAllViews();
                topicViewPager.setVisibility(View.VISIBLE);
                hotTopics.addAll(newBean.data.chat_rooms);
                // addIndicators must run before updateIndicator, which only colors dots that
                // already exist.
                addIndicators();
                updateIndicator(0);
                // TopicPagerAdapter returns POSITION_NONE, so this rebuilds every page. Returning
                // to item 0 then matches the indicator and the report below.
                topicAdapter.notifyDataSetChanged();
                topicViewPager.setCurrentItem(0);
                // The first page is reported here directly, with the same fields the page listener
                // uses for later pages.
                EventReporter.report("view", hotTopics.get(0).item_id, 28, 0, "-1.1.1", "", hotTopics.get(0).content_model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addIndicators() {
        // One dot per topic, each 6dp square and 9dp apart, with no margin before the first. A
        // single topic gets no dots and the container is hidden.
        if (hotTopics.size() > 1) {
            indicatorLayoutContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < hotTopics.size(); i++) {
                ImageView imageView = new ImageView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonUtils.dpToPx(activity, 6), CommonUtils.dpToPx(activity, 6));

                if (i == 0) {
                    layoutParams.leftMargin = 0;
                } else {
                    layoutParams.leftMargin = CommonUtils.dpToPx(activity, 9);
                }

                indicatorLayout.addView(imageView, layoutParams);
            }
        } else {
            indicatorLayoutContainer.setVisibility(View.GONE);
        }
    }

    private void updateIndicator(int position) {
        // Child i is taken as the dot for topic i. With one topic there are no dots, so nothing
        // changes.
        if (hotTopics.size() > 1) {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                ImageView indicatorItemImageView = (ImageView) indicatorLayout.getChildAt(i);
                if (i == position) {
                    indicatorItemImageView.setBackgroundResource(R.drawable.bg_select_topic_circle);
                } else {
                    indicatorItemImageView.setBackgroundResource(R.drawable.bg_normal_topic_circle);
                }
            }
        }
    }

    private void loadData(final boolean refresh) {
        // The full-screen loading state appears only on the first load and on retries.
        if (!refresh) {
            loadingView.showLoading();
        }
        // The parameter building and request setup run through runInBackground rather than on the
        // caller's thread.
        ApplicationManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    // app_sign is computed from the map before it is inserted, so the signature
                    // does not cover itself.
                    params.put("app_sign", CommonUtils.signParamsMap(params));
                    NetRequestHelper.getObject("", activity,
                            "https://task.example/api/coin/auth/box/jump", params,
                            HotWordTopicResultBean.class,
                            new NetRequestHelper.NetCallback<HotWordTopicResultBean>() {
                                @Override
                                public void onSuccess(HotWordTopicResultBean oldBean) {
                                    // A refresh releases the pull gesture first, whatever the
                                    // outcome.
                                    if (refresh) {
                                        refreshLayout.resetPosition();
                                    }
                                    // Success needs status 1000 and a data object, and content is
                                    // shown when at least one of the two lists is non-empty.
                                    if (oldBean != null && oldBean.status == 1000 && oldBean.data != null) {
                                        if ((oldBean.data.words != null && oldBean.data.words.size()!=0) || (oldBean.data.chat_rooms != null && oldBean.data.chat_rooms.size() != 0)) {
                                            loadingView.hideLoading();
                                            showHotWords(oldBean);
                                            showHotTopics(oldBean);
                                        } else if (refresh) {
                                            loadingView.hideLoading();
                                        } else {
                                            loadingView.showEmpty();
                                        }
                                    } else {
                                        // On a bad status, the first load shows the retryable
                                        // error state, while a refresh only hides loading.
                                        if (refresh) {
                                            loadingView.hideLoading();
                                        } else {
                                            loadingView.showError();
                                        }
                                    }
                                }

                                @Override
                                public void onError(VolleyError e) {
                                    // A failed refresh only resets the pull, so the old content
                                    // remains on screen.
                                    if (refresh) {
                                        refreshLayout.resetPosition();
                                    } else {
                                        loadingView.showError();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is reported on every resume, not only on the first creation.
        EventReporter.report("page_view", -1041L, 28, 0, "", "");
    }

    /**
     * Counts above 9999 become units of ten thousand with one truncated decimal: 12345 gives 1 and
     * (2345/1000)=2, so "1.2". 20500 gives "2" because its decimal digit is 0. Counts up to 9999
     * are returned unchanged.
     */
    private String formatCount(int count) {
        if (count > 9999) {
            int xiaoshu = count % 10000 / 1000;
            if (xiaoshu == 0) {
                return count / 10000 + "";
            } else {
                return (count / 10000) + "." + xiaoshu;
            }
        } else {
            return count + "";
        }
    }

    @Override
    public boolean useGestureView() {
        return false;
    }


    private class HotWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's layout width and height from XML are not
            // applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hot_word_item, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            final HotWordTopicResultBean.HotWord hotWord = hotWords.get(position);
            myViewHolder.wordView.setText(hotWord.word);
            // Types 1 to 3 show a tag icon and keep 63dp free beside the half-screen cell; any
            // other type hides the tag and keeps 45dp. At 1080px and 3x density, that is
            // 540-189=351px with a tag and 540-135=405px without.
            switch (hotWord.type) {
                case 1:
                    myViewHolder.wordView.setMaxWidth(AppConstants.screenWidth / 2 - CommonUtils.dpToPx(activity, 63));
                    myViewHolder.tagView.setImageResource(R.drawable.icon_tag_recom);
                    myViewHolder.tagView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    myViewHolder.wordView.setMaxWidth(AppConstants.screenWidth / 2 - CommonUtils.dpToPx(activity, 63));
                    myViewHolder.tagView.setImageResource(R.drawable.icon_tag_hot);
                    myViewHolder.tagView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    myViewHolder.wordView.setMaxWidth(AppConstants.screenWidth / 2 - CommonUtils.dpToPx(activity, 63));
                    myViewHolder.tagView.setImageResource(R.drawable.icon_tag_new);
                    myViewHolder.tagView.setVisibility(View.VISIBLE);
                    break;
                default:
                    myViewHolder.wordView.setMaxWidth(AppConstants.screenWidth / 2 - CommonUtils.dpToPx(activity, 45));
                    myViewHolder.tagView.setVisibility(View.GONE);
                    break;
            }

            // A word with no url opens a search for the word. Otherwise the url is first offered
            // to handleScheme and opens in a web view only if that returns false.
            myViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(hotWord.url)) {
                        SearchWebViewActivity.startActivityForSearch(activity, hotWord.word,"", 6);
                    } else {
                        if (!CommonUtils.handleScheme(activity, hotWord.url)) {
                            WebViewActivity.openWebView(activity, hotWord.url);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return hotWords.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public View container;
            public TextView wordView;
            public ImageView tagView;


            public MyViewHolder(View itemView) {
                super(itemView);
                container = itemView;
                wordView = itemView.findViewById(R.id.tv_word);
                tagView = itemView.findViewById(R.id.iv_tag);
            }
        }

    }

    private class TopicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return hotTopics.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so
            // refreshed topics never keep old views.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the view doubles as its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final HotWordTopicResultBean.HotTopic hotTopic = hotTopics.get(position);
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_hot_topic_item, null);
            ETNetworkImageView imageView = contentView.findViewById(R.id.image);
            TextView timeView = contentView.findViewById(R.id.tv_time);
            TextView titleView = contentView.findViewById(R.id.tv_title);
            LinearLayout chatLayout = contentView.findViewById(R.id.layout_chat);
            TextView chatCountView = contentView.findViewById(R.id.tv_chat_num);
            TextView afterView = contentView.findViewById(R.id.tv_chat_after);
            TextView emptyView = contentView.findViewById(R.id.tv_chat_empty);

            imageView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED_OTHER);
            float radius = CommonUtils.dpToPx(activity, 10);
            imageView.setImageRoundedPixel(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});

            imageView.loadImage(hotTopic.img, -1);
            titleView.setText(hotTopic.title);
            // join_num takes precedence: a non-zero join count shows "people joined". Otherwise a
            // non-zero online count shows "people online", and when both are zero the empty text
            // appears instead.
            if (hotTopic.join_num != 0) {
                chatLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                chatCountView.setText(hotTopic.join_num + "");
                afterView.setText("人参与");
            } else if (hotTopic.online_num == 0) {
                chatLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                chatLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                chatCountView.setText(hotTopic.online_num + "");
                afterView.setText("人在线");
            }
            // An empty tips string hides the time label entirely.
            if (TextUtils.isEmpty(hotTopic.tips)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(hotTopic.tips);
            }

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click report uses the same 1-based position string as the page view
                    // report.
                    EventReporter.report("click", hotTopic.item_id, 28, 0, "-1.1."+(position+1), "", hotTopic.content_model);
                    // A non-empty outer_url wins. Otherwise the detail screen opens, with post_id
                    // passed as a string under "tid".
                    if (!TextUtils.isEmpty(hotTopic.outer_url)) {
                        if (!CommonUtils.handleScheme(activity, hotTopic.outer_url)) {
                            WebViewActivity.openWebView(activity, hotTopic.outer_url);
                        }
                    } else {
                        Intent intent = new Intent(activity, LifeDetailsActivity.class);
                        intent.putExtra("ad_item_id", hotTopic.item_id);
                        intent.putExtra("tid", hotTopic.post_id + "");
                        intent.putExtra("position", 1);
                        intent.putExtra("md", 28);
                        intent.putExtra("origin", 8);
                        activity.startActivity(intent);
                    }
                }
            });

            // The page must be added to the container and returned, because isViewFromObject
            // matches on this same view.
            container.addView(contentView);
            return contentView;
        }
    }
}
