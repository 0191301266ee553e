/*
 * Serves a replaceable list of fragments and titles to a ViewPager. setFragments records the
 * current time, and getItemId adds that time to each position-based id. Because getItemPosition
 * also returns POSITION_NONE, the pager discards its old pages and builds new ones under fresh ids
 * whenever the fragment list is replaced.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ChatCenterPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private String[] titles;
    private long lastUpdateTime;

    public ChatCenterPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {
        // An unset list or an out-of-range position gives null.
        return fragments != null && position > -1 && position < fragments.size() ? fragments.get(position) : null;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position > -1 && position < titles.length ? titles[position] : "";
    }

    @Override
    public long getItemId(int position) {
        // Offsetting by the last update time gives new ids after each setFragments, so
        // FragmentPagerAdapter does not reuse fragments cached under the old ids.
        return super.getItemId(position) + lastUpdateTime;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.lastUpdateTime = System.currentTimeMillis();
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so new titles appear only at the next refresh.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
