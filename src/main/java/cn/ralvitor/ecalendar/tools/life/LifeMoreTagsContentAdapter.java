/*
 * Serves a supplied list of fragments as pager pages, with titles from a separate list of tags
 * matched by index. setFragments stamps the current time into the item ids, and getItemPosition
 * always returns POSITION_NONE, so the pager rebuilds every page instead of reusing cached
 * fragments. Indexes out of range give a null fragment or an empty title.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.ralvitor.ecalendar.tools.life.bean.TabBean;

import java.util.ArrayList;
import java.util.List;

public class LifeMoreTagsContentAdapter extends FragmentPagerAdapter {
    
    private ArrayList<Fragment> fragments;
    private List<TabBean> tags;
    private long lastUpdateTime;

    public LifeMoreTagsContentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return (fragments!=null&&i>-1&&i<fragments.size())?fragments.get(i):null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tags!=null&&position>-1&&position<tags.size()?tags.get(position).name:"";
    }

    @Override
    public int getCount() {
        // The page count follows the fragments alone; tags only supply titles.
        return fragments!=null?fragments.size():0;
    }

    // Offset ids by the last update time so new fragment lists are not reused from cache
    @Override
    public long getItemId(int position) {
        return super.getItemId(position) + lastUpdateTime;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        lastUpdateTime = System.currentTimeMillis();
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public void setTags(List<TabBean> tags) {
        // Does not notify the pager, so new titles appear on the next refresh, such as the one
        // setFragments triggers.
        this.tags = tags;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
