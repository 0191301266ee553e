/*
 * Two-tab screen that shows the follow list and the fans list of the user named in the intent. Its
 * pager adapter builds each tab's FocusFansView lazily and keeps it for the life of the activity.
 * destroyItem leaves views in place, so a page that comes back is re-attached rather than rebuilt.
 * When the screen belongs to the signed-in user, or no user key is given, a follow change in one
 * tab is passed on to the other tab's view.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;
import cn.lannenia.story.R;

public class LifeFocusAndFansActivity extends EFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private Activity activity;
    private FocusFansView focusFragment;
    private FocusFansView fansFragment;
    /**
     * Page indexes, also passed to FocusFansView to choose which list it loads.
     */
    public final static int TYPE_FOCUS = 0;
    public final static int TYPE_FANS = 1;
    private String[] titles;
    private int currentPage;
    private String userKey;
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_focus_fans);
        activity = this;
        // A missing extra gives null, which the follow-change listener treats like the signed-in
        // user.
        userKey = getIntent().getStringExtra("userKey");
        // The starting tab: 0 for the follow list, 1 for fans. It defaults to 0.
        currentPage = getIntent().getIntExtra("pos_type", 0);
        initViews();
    }

    private void initViews() {
        // Two titles, so the pager always has two pages.
        titles = new String[]{getString(R.string.icon31), getString(R.string.fans)};
        applyGroupTheme((RelativeLayout) findViewById(R.id.rl_root));
        findViewById(R.id.button_back).setOnClickListener(this);
        viewPager = this.findViewById(R.id.viewpager);
        tabIndicator = findViewById(R.id.indicator);
        tabIndicator.setTextSize(16.0F);
        tabIndicator.setSelectTextSize(17.0F);
        tabIndicator.setSelectedColors(getResources().getColor(R.color.color_393939), 0);
        tabIndicator.setNormalColors(getResources().getColor(R.color.color_595959), getResources().getColor(R.color.trans));
        tabIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        FocusFansPagerAdapter adapter = new FocusFansPagerAdapter();
        viewPager.setAdapter(adapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(pageListener);
        // The indicator is wired to the pager before the starting page is selected.
        tabIndicator.setCurrentItem(currentPage);

        CommonUtils.applyIconButtonStyle((ETIconButtonTextView) findViewById(R.id.button_back), this);
        mTitleView = findViewById(R.id.tv_title);
        CommonUtils.applyTextViewStyle(mTitleView, this);
        String username = getIntent().getStringExtra("userName");
        mTitleView.setText(username);
    }

    private class FocusFansPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Position 0 gives the follow view and position 1 the fans view. Each view is created
         * once, then reused on later calls.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View rootView = null;
            if (position == 0) {
                if (focusFragment == null) {
                    focusFragment = new FocusFansView(activity, TYPE_FOCUS, userKey);
                    focusFragment.setOnFollowChangeListener(fragmentListener);
                }
                rootView = focusFragment.getRootView();
            } else if (position == 1) {
                if (fansFragment == null) {
                    fansFragment = new FocusFansView(activity, TYPE_FANS, userKey);
                    fansFragment.setOnFollowChangeListener(fragmentListener);
                }
                rootView = fansFragment.getRootView();
            }
            // addView throws when the view still has a parent, which can happen because
            // destroyItem never removes it. The fallback detaches the view and adds it again.
            try {
                container.addView(rootView);
            } catch (Exception e) {
                container.removeView(rootView);
                container.addView(rootView);
            }
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                this.exitActivity();
                break;
        }
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Gestures stay on only for the first tab.
            currentPage = position;
            setGestureEnabled(currentPage == 0);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private FocusFansView.OnFollowChangeListener fragmentListener = new FocusFansView.OnFollowChangeListener() {
        @Override
        public void onFollowChanged(int type, PeopleItemBean itemBean) {
            // Only a screen that shows the signed-in user's own lists syncs the two tabs. For
            // another user's lists, their state does not depend on the viewer's follows.
            if (TextUtils.isEmpty(userKey) || TextUtils.equals(userKey, UserPrefs.getInstance(activity).getUserKey())) {
                // a change made in one list is reflected in the other one
                if (type == TYPE_FANS) {
                    // A change in the fans tab updates the follow tab, and a change in the follow
                    // tab updates the fans tab.
                    focusFragment.updateItem(itemBean);
                } else {
                    fansFragment.updateItem(itemBean);
                }
            }
        }
    };

}
