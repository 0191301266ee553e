/*
 * Shows three tabs in a ViewPager linked to a TabPageIndicator: a team list and two statistics
 * pages built from one fragment class. The titles list sets both the tab labels and the page
 * count. The pager adapter keeps each fragment in a field, creates it on first request and returns
 * the same one after that. The activity's gesture is enabled only while the team list tab is
 * selected.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class MyPoiTeamActivity extends EFragmentActivity implements View.OnClickListener {


    /**
     * These values are tab positions and must match the order in which titles are added and the
     * branches in getItem.
     */
    public static final int TAB_TEAM_LIST = 0;
    public static final int TAB_NEW_DATA = 1;
    public static final int TAB_OLD_DATA = 2;

    private LinearLayout rootLayout;
    private ETIconButtonTextView backButton;
    private TabPageIndicator indicator;

    private ViewPager viewPager;
    /**
     * Starts on the team list tab and is updated whenever the indicator reports a new page.
     */
    private int currentPage = TAB_TEAM_LIST;
    private List<String> titles = new ArrayList<>();
    private MyPoiTeamPagerAdapter pagerAdapter;
    private MyPoiTeamListFragment listFragment;
    private MyPoiTeamStatisticFragment oldStatisticFragment;
    private MyPoiTeamStatisticFragment newStatisticFragment;

    public static void openActivity(Activity context) {
        Intent intent = new Intent(context, MyPoiTeamActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_poi_team);
        initViews();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.layout_root);
        applyFitsSystemWindows(rootLayout);
        backButton = findViewById(R.id.btn_back);
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.viewPager);
        indicator.setTextSize(16f);
        indicator.setHasTabLabel(true);
        indicator.setSelectTextSize(18f);
        indicator.setBackgroundColor(getResources().getColor(R.color.white));
        indicator.setTabTextColor(getResources().getColor(R.color.color_333333), 0);
        indicator.setIndicatorColors(getResources().getColor(R.color.color_333333), getResources().getColor(R.color.trans));
        if (titles == null) {
            titles = new ArrayList<>();
        }
        // The three titles are added in tab order; getCount returns their number, so each title
        // added here adds a page.
        titles.add("\u5c0f\u961f\u5217\u8868");
        titles.add("\u65b0\u5c0f\u961f\u6570\u636e");
        titles.add("\u65e7\u5c0f\u961f\u6570\u636e");

        pagerAdapter = new MyPoiTeamPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages, an offscreen limit of 2 keeps every fragment alive once it has been
        // created.
        viewPager.setOffscreenPageLimit(2);
        // The indicator is linked to the pager first; the listener is then set on the indicator,
        // which is where page changes are received here.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // The gesture is on only for the team list tab and off on both statistics tabs.
                setGestureEnabled(currentPage == TAB_TEAM_LIST);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // This selects currentPage, which is still TAB_TEAM_LIST here, so the screen opens on the
        // list.
        viewPager.setCurrentItem(currentPage);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private class MyPoiTeamPagerAdapter extends FragmentPagerAdapter {

        public MyPoiTeamPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1, the "new" tab, is served by newStatisticFragment and position 2 by
            // oldStatisticFragment; each gets newInstance(position), so the position passed in
            // decides which data it shows.
            if (position == 1) {
                if (newStatisticFragment == null) {
                    newStatisticFragment = MyPoiTeamStatisticFragment.newInstance(position);
                }
                return newStatisticFragment;
            } else if (position == 2) {

                if (oldStatisticFragment == null) {
                    oldStatisticFragment = MyPoiTeamStatisticFragment.newInstance(position);
                }
                return oldStatisticFragment;
            } else {
                // Any position other than 1 or 2 gets the single cached list fragment.
                if (listFragment == null) {
                    listFragment = MyPoiTeamListFragment.newInstance();
                }
                return listFragment;
            }
        }

        @Override
        public int getCount() {
            // The page count follows the titles list, which holds three entries after initViews.
            return titles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every item as changed when notifyDataSetChanged is called, so
            // the pager asks getItem again; because of the cached fields, it gets back the same
            // fragments.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
