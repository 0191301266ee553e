package cn.ralvitor.ecalendar.view.viewpagerindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorTest {

    @Test
    public void aTapOnAnotherTabSelectsItsPageAndOnTheSelectedOneReselectsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "tab" + position;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        TabPageIndicator indicator = new TabPageIndicator(activity);
        indicator.setHasTabLabel(true);
        indicator.setViewPager(pager);
        final List<String> events = new ArrayList<>();
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                events.add("reselected " + position);
            }

            @Override
            public void onTabSelected(int position) {
                events.add("selected " + position);
            }
        });
        LinearLayout tabs = (LinearLayout) indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        tabs.getChildAt(2).performClick();
        assertEquals("[selected 2, reselected 2]", events.toString());

        indicator.getTabView(1).setText("new");
        indicator.getTabView(1).setVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, indicator.getTabView(1).getVisibility());
        assertEquals(null, indicator.getTabView(3));

        // A tab's unread dot lies after its title's last character, not over it, drawn in the tab's padding.
        indicator.setShowPointList(Arrays.asList(false, true, false));
        indicator.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(144, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 1080, 144);
        ViewGroup tab = (ViewGroup) tabs.getChildAt(1);
        assertTrue(tab.getChildAt(2).getVisibility() == View.VISIBLE && tab.getChildAt(2).getLeft() >= tab.getChildAt(0).getRight()
                && !tab.getClipToPadding());
    }
}
