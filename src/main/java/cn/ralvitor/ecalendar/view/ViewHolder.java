/*
 * Caches the child views of one inflated list row, so recycled rows can be rebound without
 * repeated lookups. obtain returns the holder stored in a recycled view's tag when that holder was
 * built for the same layout; otherwise it inflates a new row. findView fills the id-to-view cache
 * on first use, and every chainable setter goes through it.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    /**
     * Maps a view id to the found view. A null result is stored too, so a missing id is searched
     * for again each time.
     */
    private final SparseArray<View> views;
    private int position;
    private View itemView;
    public int layoutId;

    private ViewHolder(Context context, ViewGroup parent, int holderID, int position) {
        this.position = position;
        this.layoutId = holderID;
        this.views = new SparseArray<View>();
        // Inflating with the parent but without attaching gives the row the parent's layout params
        // without adding it to the parent.
        itemView = LayoutInflater.from(context).inflate(holderID, parent, false);
        // obtain finds this holder again from a recycled view through this tag.
        itemView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int holderID, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, holderID, position);
        } else {
            // convertView must have been built by this class, or the cast fails.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.layoutId != holderID) {
                // A view inflated from a different layout cannot be reused, so it is ignored and a
                // fresh row is inflated.
                return new ViewHolder(context, parent, holderID, position);
            } else {
                // A reused holder takes the current row's position.
                holder.position = position;
                return holder;
            }
        }
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View v = views.get(id);
        if (null == v) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }

    public ViewHolder setText(int id, String text) {
        TextView textView = findView(id);
        textView.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int id, int color) {
        TextView textView = findView(id);
        textView.setTextColor(color);
        return this;
    }

    public ViewHolder setVisibility(int id, int visibility) {
        View v = findView(id);
        v.setVisibility(visibility);
        return this;
    }

    public ViewHolder setCompoundDrawable(int id,Drawable right){
        TextView tv = findView(id);
        // Sets only the right drawable and clears the left, top and bottom ones. Intrinsic bounds
        // means the drawable keeps its own size.
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
        return this;
    }

    /**
     * 根据id设置背景resId
     *
     * @param id
     * @param resId
     * @return
     */
    public ViewHolder setBackgroundRes(int id, int resId) {
        View sexView = findView(id);
        sexView.setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        View v = findView(id);
        v.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setTag(int id, Object o) {
        View v = findView(id);
        v.setTag(o);
        return this;
    }

    public Object getTag(int id) {
        View v = findView(id);
        return v.getTag();
    }

    public ViewHolder setImageRes(int id, int resId) {
        ImageView v = findView(id);
        v.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageBitmap(int id, Bitmap bitmap) {
        ImageView v = findView(id);
        v.setImageBitmap(bitmap);
        return this;
    }

    public int getPosition() {
        return position;
    }
}
