/*
 * Base for list-item view objects that are not RecyclerView holders themselves. The constructor
 * inflates the subclass's layout into the parent without attaching it, keeps the parent's context
 * and then calls onInit. Because of that order, getLayoutId and onInit run before the subclass's
 * own field initializers. findView looks child views up lazily by id and caches them, and the
 * listener is set from outside.
 */
package cn.ralvitor.ecalendar.question.detail.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.ItemClickListener;

public abstract class BaseHolder<T> {

    private SparseArray<View> views;
    private View itemView;
    protected Context context;

    protected ItemClickListener<T> listener;

    public BaseHolder(ViewGroup parent) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        context = parent.getContext();
        onInit();
    }

    protected void onInit() {

    }

    /**
     * A cached view is returned without a new search. An id that is not found is stored as null,
     * so it is searched again on the next call. The cast is unchecked, so a wrong H fails only
     * when the caller uses the result.
     */
    public <H extends View> H findView(@IdRes int viewId) {
        View view = views != null ? views.get(viewId) : null;
        if (view != null) {
            return (H) view;
        }

        view = itemView.findViewById(viewId);
        if (views == null) {
            views = new SparseArray<>();
        }
        views.put(viewId, view);

        return (H) view;
    }

    public void setListener(ItemClickListener<T> listener) {
        this.listener = listener;
    }

    public View getItemView() {
        return itemView;
    }


    public abstract int getLayoutId();

    public abstract void bind(T bean, int position);
}
