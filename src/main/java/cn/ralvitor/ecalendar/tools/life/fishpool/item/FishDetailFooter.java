/*
 * Base for the bottom section of a detail item. Subclasses inflate their views into a parent and
 * fill them in bind, and each view they register with this listener reports its click with the
 * stored item and position.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItem;

public abstract class FishDetailFooter implements View.OnClickListener{
    protected ItemClickListener<FishPoolItem> listener;
    protected Context context;
    FishPoolItem item;
    int position;

    /**
     * Subclass overrides must also store item, since onClick reports that field.
     */
    public void bind(FishPoolItem item,int position){
        this.position = position;
    }

    FishDetailFooter(Context context, ItemClickListener<FishPoolItem> listener){
        this.context = context;
        this.listener = listener;
    }

    abstract public void inflateContent(ViewGroup parent);

    @Override
    public void onClick(View v) {
        if(listener != null){
            listener.onItemClick(v,item,position);
        }
    }
}
