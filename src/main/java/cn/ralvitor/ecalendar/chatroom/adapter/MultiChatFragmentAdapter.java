package cn.ralvitor.ecalendar.chatroom.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a caller-supplied fragment list.
 */
public class MultiChatFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MultiChatFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    /**
     * The list passed in is stored directly, not copied, and may be null. getCount treats null as
     * zero pages.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public void addFragment(Fragment fragment) {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Ties each page's fragment tag to the fragment instance rather than its position, so a
     * replaced list does not reattach the old fragment at the same position.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged, so a
     * replaced list is redrawn in full.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
