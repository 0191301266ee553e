/*
 * Feeds a pager with a caller-built list of tab fragments and tab titles. setFragments adds the
 * current time to every item id, and getItemPosition returns POSITION_NONE. After each replacement
 * the pager therefore drops its existing pages, and FragmentPagerAdapter looks up fragments under
 * new ids instead of reusing the old ones.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.ralvitor.ecalendar.tools.life.bean.TabBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道视频页
 */

public class VideoMoreTagsContentAdapter extends FragmentPagerAdapter {
    private long updateStamp;
    private ArrayList<Fragment> fragments;
    private List<TabBean> tabs;

    public VideoMoreTagsContentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns null when there is no list or the position is out of range.
     */
    @Override
    public Fragment getItem(int i) {
        if (fragments != null && i > -1 && i < fragments.size()) {
            return fragments.get(i);
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (tabs != null && position > -1 && position < tabs.size()) {
            return tabs.get(position).name;
        }
        return "";
    }

    @Override
    public int getCount() {
        if (fragments != null) {
            return fragments.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position) + updateStamp;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        updateStamp = System.currentTimeMillis();
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged.
     */
    public void setTabs(List<TabBean> tabs) {
        this.tabs = tabs;
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
