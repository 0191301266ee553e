/*
 * Supplies a list of fragments and titles to a ViewPager and gives each instantiated page the
 * OuterScroller together with its position. setFragments bumps dataVersion and notifies the pager.
 * Together with POSITION_NONE, this makes the pager rebuild every page instead of reusing cached
 * fragments.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.view.hvp.InnerScrollerContainer;
import cn.ralvitor.ecalendar.common.view.hvp.OuterPagerAdapter;
import cn.ralvitor.ecalendar.common.view.hvp.OuterScroller;

import java.util.ArrayList;

public class MyCoinBalanceAdapter extends FragmentPagerAdapter implements OuterPagerAdapter {
    private ArrayList<Fragment> fragments;
    private OuterScroller outerScroller;
    private String[] titles;
    private long dataVersion;

    public MyCoinBalanceAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return (fragments != null && position > -1 && position < fragments.size()) ? fragments.get(position) : null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (titles != null && position > -1 && position < titles.length) ? titles[position] : "";
    }

    @Override
    public void setOuterScroller(OuterScroller outerScroller) {
        this.outerScroller = outerScroller;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every fragment returned by getItem must implement InnerScrollerContainer, or this cast
        // fails.
        InnerScrollerContainer item = (InnerScrollerContainer) super.instantiateItem(container, position);
        if (outerScroller != null && item != null) {
            item.setOuterScroller(outerScroller, position);
        }
        return item;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and recreate all pages on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter finds existing fragments by a tag built from this id. Offsetting it
        // by the time of the last setFragments makes old fragments miss, so the new list is
        // instantiated.
        return super.getItemId(position) + dataVersion;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        dataVersion = System.currentTimeMillis();
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public void setTitles(String[] titles) {
        // Does not call notifyDataSetChanged by itself.
        this.titles = titles;
    }
}
