/*
 * Gives ListView adapters a shared base that keeps its own copy of the row data and builds each
 * row in one of two ways. For rows the subclass marks custom, it hands the work to createItemView.
 * For every other row it obtains a ViewHolder, reusing the recycled view when its layout matches,
 * and passes it to bindItemView with the row's item. An optional ViewTypeProvider picks the type
 * and layout for each position; without one, every row uses a single fixed layout.
 */
package cn.ralvitor.ecalendar.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView通用Adapter
 */

public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * Row data. Each constructor fills a fresh list, so later changes to the caller's list are not
     * seen until setItems is called.
     */
    protected LayoutInflater inflater;
    protected List<T> items;
    /**
     * Layout for every row when no provider is set. The provider constructors leave it at 0, and
     * getViewHolder never reads it then.
     */
    protected int layoutResId;
    protected Context context;
    protected ViewTypeProvider<T> viewTypeProvider;
    /**
     * Only the constructor that takes an activity sets this. With the other constructors it stays
     * null, and custom rows print the exception from checkActivity.
     */
    protected Activity activity;

    /**
     * 单一布局
     *
     * @param context
     * @param items    数据源
     * @param holderId ViewHolder布局ID
     */
    public BaseListAdapter(Context context, List<T> items, int holderId) {
        this.context = context;
        this.items = new ArrayList<>();
        // A null list leaves the adapter empty instead of failing.
        if (items != null) {
            this.items.addAll(items);
        }
        inflater = LayoutInflater.from(this.context);
        layoutResId = holderId;
    }

    /**
     * 多布局
     *
     * @param context
     * @param items            数据源
     * @param viewTypeProvider ViewHolder布局ID提供器
     */
    public BaseListAdapter(Context context, List<T> items, ViewTypeProvider<T> viewTypeProvider) {
        this.context = context;
        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(items);
        }
        inflater = LayoutInflater.from(this.context);
        this.viewTypeProvider = viewTypeProvider;
    }

    /**
     * 有activity 参数的构造
     * @param activity
     * @param context
     * @param items
     * @param viewTypeProvider
     */
    public BaseListAdapter(Activity activity,Context context, List<T> items, ViewTypeProvider<T> viewTypeProvider) {
        this.activity=activity;
        this.context = context;
        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(items);
        }
        inflater = LayoutInflater.from(this.context);
        this.viewTypeProvider = viewTypeProvider;
    }

    /**
     * 加载数据
     *
     * @param items
     */
    public void setItems(List<T> items) {
        // Clears and refills the same list object, so a reference taken from getItems stays
        // current. The argument must not be null, because addAll throws on it.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 获取数据
     *
     * @return 数据源
     */
    public List<T> getItems() {
        // Returns the live internal list, not a copy. Direct changes to it appear only after
        // notifyDataSetChanged.
        return items;
    }

    //以下是ViewTypeProvider相关重写
    @Override
    public int getItemViewType(int position) {
        if (viewTypeProvider != null) {
            // Positions past the end get a null item, so providers must accept null. ListView uses
            // the returned type to pick a recycle bin, so it must lie in 0 to
            // getViewTypeCount()-1.
            return viewTypeProvider.getItemType(position, position < items.size() ? items.get(position) : null);
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        if (viewTypeProvider != null) {
            // Must cover every type getItemType can return. ListView reads it when the adapter is
            // set, so it should not change afterwards.
            return viewTypeProvider.getViewTypeCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not follow items across setItems.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Custom rows skip the ViewHolder path entirely, and the subclass must handle convertView
        // recycling itself.
        if (isCustomItem(position)) {
            try {
                // A missing activity is only printed, and createItemView still runs.
                checkActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return createItemView(position, convertView, parent);
        } else {
            ViewHolder holder = getViewHolder(position, convertView, parent);
            bindItemView(position, holder, getItem(position));
            return holder == null ? null : holder.getItemView();
        }
    }

    private void checkActivity() throws Exception {
        if (activity == null)
            throw new Exception("请确保mActivity参数不为null");
    }

    /**
     * 获取ViewHolder
     *
     * @return ViewHolder
     */
    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (viewTypeProvider != null) {
            // obtain reuses convertView only when its holder was inflated with this same layout
            // id. A view built for layout A is never handed to a row that needs layout B.
            holder = ViewHolder.obtain(this.context, convertView, parent, viewTypeProvider.getLayoutId(position, items.get(position)), position);
        } else {
            holder = ViewHolder.obtain(this.context, convertView, parent, layoutResId, position);
        }
        return holder;
    }

    /**
     * 自定义view创建
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public abstract View createItemView(int position, View convertView, ViewGroup parent);

    /**
     * 绑定并装载数据
     *
     * @param position
     * @param holder
     * @param item
     */
    public abstract void bindItemView(int position, ViewHolder holder, T item);

    /**
     * 自定义item控制
     *
     * @param position
     * @return true 自定义item false 进行ViewHolder加载
     */
    public abstract boolean isCustomItem(int position);
}
