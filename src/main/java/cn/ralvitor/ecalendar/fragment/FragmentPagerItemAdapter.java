package cn.ralvitor.ecalendar.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * A pager adapter that makes each page's fragment from its FragmentPagerItems entry and keeps the
 * fragments it made, so callers can reach them by position.
 */
public class FragmentPagerItemAdapter extends FragmentPagerAdapter {
    private final FragmentPagerItems pages;
    private final SparseArray<WeakReference<Fragment>> holder = new SparseArray<>();

    public FragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        FragmentPagerItems.Item item = pages.get(position);
        return Fragment.instantiate(pages.getContext(), item.className, item.args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            holder.put(position, new WeakReference<>((Fragment) item));
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        holder.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    /** The fragment shown at position, or null when it is not made yet. */
    public Fragment getPage(int position) {
        WeakReference<Fragment> ref = holder.get(position);
        return ref == null ? null : ref.get();
    }

    public Fragment getFragment(int position) {
        return getPage(position);
    }
}
