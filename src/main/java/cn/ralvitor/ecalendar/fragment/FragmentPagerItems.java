package cn.ralvitor.ecalendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * The pages of a FragmentPagerItemAdapter: for each, its title, fragment class and arguments.
 */
public class FragmentPagerItems extends ArrayList<FragmentPagerItems.Item> {
    private final Context context;

    public FragmentPagerItems(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class Item {
        final CharSequence title;
        final String className;
        final Bundle args;

        Item(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
            this.title = title;
            this.className = clazz.getName();
            this.args = args;
        }
    }

    public static class Builder {
        private final FragmentPagerItems items;

        public Builder(Context context) {
            items = new FragmentPagerItems(context);
        }

        public Builder add(CharSequence title, Class<? extends Fragment> clazz) {
            return add(title, clazz, new Bundle());
        }

        public Builder add(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
            items.add(new Item(title, clazz, args));
            return this;
        }

        public Builder add(int titleRes, Class<? extends Fragment> clazz) {
            return add(items.context.getString(titleRes), clazz);
        }

        public Builder add(int titleRes, Class<? extends Fragment> clazz, Bundle args) {
            return add(items.context.getString(titleRes), clazz, args);
        }

        public FragmentPagerItems build() {
            return items;
        }

        public FragmentPagerItems create() {
            return items;
        }
    }
}
