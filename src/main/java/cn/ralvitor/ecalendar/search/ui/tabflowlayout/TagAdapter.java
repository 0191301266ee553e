package cn.ralvitor.ecalendar.search.ui.tabflowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags that a TabFlowLayout shows: one view per item, made by getView.
 */
public abstract class TagAdapter<T> {
    private final List<T> items;

    public TagAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(int position, T data);
}
