/*
 * Base RecyclerView holder that keeps the row view and an owner object, calls initViews from its
 * constructor, and routes bindItem to renderItem. Subclasses look up child views with findView.
 */
package cn.ralvitor.ecalendar.common.share.holder;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ABaseViewHolder<K, H> extends RecyclerView.ViewHolder {
    protected Context                             context;
    protected View                                rootView;
    protected H                                   owner;

    /**
     * Leaves context and owner null, so subclasses that use either must call the other
     * constructor.
     */
    public ABaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        // Runs inside the base constructor, before subclass field initializers. A subclass field
        // given an initial value would overwrite what initViews assigned.
        initViews();
    }

    public ABaseViewHolder(Context context, View itemView, H owner) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        this.owner = owner;
        initViews();
    }

    public <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public void bindItem(K bean, int position) {
        renderItem(bean, position);
    }

    /** 初始化视图*/
    protected abstract void initViews();

    /** 填充数据*/
    protected abstract void renderItem(K bean, int position);


}
