/*
 * Hosts two swipeable tabs, collections at position 0 and reading history at position 1, each
 * backed by a ReadHistoryPage that createPages builds once and the ViewPager reuses as its page
 * view. currentTab holds the selected tab: clicks move the pager, and onPageSelected then updates
 * currentTab, the tab styles, and which page gets reportPageView and which gets onPause. Lifecycle
 * callbacks, EventBus removal events and a REQUEST_CODE_REFRESH result are passed on to the pages.
 * createPages runs before initViews so that the adapter finds both pages when it builds its views.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.eventbus.event.ArticleRequestEvent;
import cn.ralvitor.ecalendar.eventbus.event.DurationEvent;
import cn.ralvitor.ecalendar.eventbus.event.LifeItemEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadingCenterActivity extends EFragmentActivity implements View.OnClickListener {
    public static final int TAB_COLLECT = 0;
    public static final int TAB_HISTORY = 1;
    /**
     * A RESULT_OK result with this request code reloads the first page of both tabs in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_REFRESH = 100;
    private ETIconButtonTextView backButton;
    private RelativeLayout collectTab;
    private RelativeLayout historyTab;
    private TextView collectText;
    private TextView historyText;
    private ImageView collectIndicator;
    private ImageView historyIndicator;
    private ViewPager viewPager;

    /**
     * Also used directly as a pager position, which is why the tab constants are 0 and 1.
     */
    private int currentTab = TAB_COLLECT;
    /**
     * Starts true and is cleared by the first onResume; it suppresses only that first page view,
     * and only when the activity opened on the history tab.
     */
    private boolean skipNextResume = true;
    private ReadHistoryPage collectPage;
    private ReadHistoryPage historyPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_center);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The "tabId" extra chooses the starting tab and defaults to collections; any value other
        // than TAB_COLLECT is styled as the history tab.
        currentTab = getIntent().getIntExtra("tabId", TAB_COLLECT);
        createPages();
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        LinearLayout rootLayout = findViewById(R.id.layout_root);
        applyGroupTheme(rootLayout);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        collectTab = findViewById(R.id.rl_collect);
        collectTab.setOnClickListener(this);
        collectText = findViewById(R.id.tv_collect);
        collectIndicator = findViewById(R.id.iv_collect);

        historyTab = findViewById(R.id.rl_history);
        historyTab.setOnClickListener(this);
        historyText = findViewById(R.id.tv_history);
        historyIndicator = findViewById(R.id.iv_history);

        viewPager = findViewById(R.id.viewpager);

        CommonUtils.applyIconButtonStyle(backButton, this);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The pager is put on the starting tab before the styles are applied, and updateTabStyles
        // is then called directly so they match that tab.
        viewPager.setCurrentItem(currentTab);

        updateTabStyles();
    }

    private void createPages() {
        collectPage = new ReadHistoryPage(this, 0);
        historyPage = new ReadHistoryPage(this, 1);
    }

    private void updateTabStyles() {
        // The selected tab gets 18dp white text and a white indicator; the other gets 16dp
        // white_80 text and a transparent indicator.
        if (currentTab == TAB_COLLECT) {
            collectText.setTextColor(getResources().getColor(R.color.white));
            collectText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
            collectIndicator.setBackgroundColor(getResources().getColor(R.color.white));

            historyText.setTextColor(getResources().getColor(R.color.white_80));
            historyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            historyIndicator.setBackgroundColor(getResources().getColor(R.color.trans));
        } else {
            collectText.setTextColor(getResources().getColor(R.color.white_80));
            collectText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            collectIndicator.setBackgroundColor(getResources().getColor(R.color.trans));

            historyText.setTextColor(getResources().getColor(R.color.white));
            historyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
            historyIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Reports a page view for the page now shown and pauses the other one.
     */
    private void updatePageVisibility() {
        if (currentTab == TAB_COLLECT) {
            if (collectPage != null) {
                collectPage.reportPageView();
            }
            if (historyPage != null) {
                historyPage.onPause();
            }
        } else {
            if (collectPage != null) {
                collectPage.onPause();
            }
            if (historyPage != null) {
                historyPage.reportPageView();
            }
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Always exactly two pages, matching TAB_COLLECT and TAB_HISTORY.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == TAB_COLLECT) {
                if (collectPage != null) {
                    view = collectPage.getRootView();
                }
            } else if (position == TAB_HISTORY) {
                if (historyPage != null) {
                    view = historyPage.getRootView();
                }
            }

            // The page views are reused, so detach a view that is still attached before adding it again
            try {
                // Each position returns the same long-lived view, so the view itself serves as the
                // key that isViewFromObject compares.
                container.addView(view);
            } catch (Exception e) {
                container.removeView(view);
                container.addView(view);
            }
            return view;
        }

        // Left empty, so page views stay in the container; instantiateItem copes with a view that
        // is still attached.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentTab = position;
            // Gestures are turned on only while the collections tab is selected.
            setGestureEnabled(currentTab == TAB_COLLECT);
            updateTabStyles();
            updatePageVisibility();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // When getActivityCount() returns 0, MainActivity is started before this screen
                // exits, so the user does not leave the app.
                if (appManager.getActivityCount() == 0) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                exitActivity();
                break;
            case R.id.rl_collect:
                // Tab clicks only move the pager; onPageSelected then updates the styles and the
                // page visibility.
                if (currentTab != TAB_COLLECT) {
                    currentTab = TAB_COLLECT;
                    viewPager.setCurrentItem(currentTab);
                }
                break;
            case R.id.rl_history:
                if (currentTab != TAB_HISTORY) {
                    currentTab = TAB_HISTORY;
                    viewPager.setCurrentItem(currentTab);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the page currently shown is paused.
        if (currentTab == TAB_COLLECT) {
            if (collectPage != null) {
                collectPage.onPause();
            }
        } else {
            if (historyPage != null) {
                historyPage.onPause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (collectPage != null) {
            collectPage.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DurationEvent event) {
        // Any duration of 0 or more is passed to the collections page's removeItemById.
        if (event.duration > -1) {
            collectPage.removeItemById(event.duration);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LifeItemEvent lifeItemEvent) {
        // The event tag sends the removal request to the collections page or the history page;
        // both look the row up by itemId.
        if (TextUtils.equals(lifeItemEvent.tag, ArticleRequestEvent.fromReadCollect)) {
            if (collectPage != null) {
                collectPage.confirmRemoveById(lifeItemEvent.item.itemId);
            }
        } else if (TextUtils.equals(lifeItemEvent.tag, ArticleRequestEvent.fromReadHistory)) {
            if (historyPage != null) {
                historyPage.confirmRemoveById(lifeItemEvent.item.itemId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume on the history tab does not report a page view
        if (skipNextResume && currentTab == TAB_HISTORY) {
            // For example, when the activity opens with tabId 1, the first resume only clears the
            // flag; every later resume reports the shown page.
            skipNextResume = false;
        } else {
            skipNextResume = false;
            if (currentTab == TAB_COLLECT) {
                if (collectPage != null) {
                    collectPage.reportPageView();
                }
            } else {
                if (historyPage != null) {
                    historyPage.reportPageView();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pages reload their first page, not only the one on screen.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REFRESH) {
            if (collectPage != null) {
                collectPage.loadFirstPage();
            }
            if (historyPage != null) {
                historyPage.loadFirstPage();
            }
        }
    }
}
