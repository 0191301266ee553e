package cn.ralvitor.ecalendar.tools.wheel2;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a wheel from a list, each shown as the text its provider gives, in the item layout.
 */
public class ListWheelAdapter<T> {
    protected final Context context;
    private final List<T> items;
    private final TextProvider<T> textProvider;
    private int itemLayout;
    private int itemTextId;
    private int emptyItemLayout;
    private WheelItemStyle style;

    public ListWheelAdapter(Context context, List<T> items, TextProvider<T> textProvider) {
        this.context = context;
        this.items = items == null ? new ArrayList<T>() : items;
        this.textProvider = textProvider;
    }

    public void setItemLayout(int layout) {
        itemLayout = layout;
    }

    public void setItemTextId(int id) {
        itemTextId = id;
    }

    public void setEmptyItemLayout(int layout) {
        emptyItemLayout = layout;
    }

    public int getItemsCount() {
        return items.size();
    }

    /** The text of the row. */
    public CharSequence getItem(int index) {
        if (index < 0 || index >= items.size()) return "";
        CharSequence text = textProvider.getText(items.get(index));
        return text == null ? "" : text;
    }

    public View getItemView(int index, ViewGroup parent) {
        View view = inflate(itemLayout, parent);
        TextView text = itemTextId != 0 ? (TextView) view.findViewById(itemTextId) : (TextView) view;
        text.setText(getItem(index));
        return view;
    }

    /** A blank row that fills the wheel above its first and below its last item. */
    public View getEmptyItem(ViewGroup parent) {
        View view = inflate(emptyItemLayout != 0 ? emptyItemLayout : itemLayout, parent);
        TextView text = itemTextId != 0 ? (TextView) view.findViewById(itemTextId) : (TextView) view;
        if (text != null) text.setText("");
        return view;
    }

    private View inflate(int layout, ViewGroup parent) {
        if (layout != 0) {
            return LayoutInflater.from(context).inflate(layout, parent, false);
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 12, 0, 12);
        return text;
    }

    /**
     * Gives the row its style: the current row's colour and gravity, or the others'.
     */
    public void updateItemView(@Nullable ViewGroup container, View current, int index, int currentIndex) {
        if (!(current instanceof TextView)) return;
        if (style == null) style = createItemStyle();
        TextView text = (TextView) current;
        boolean isCurrent = index == currentIndex;
        text.setTextColor(isCurrent ? style.currentColor : style.normalColor);
        text.setGravity(isCurrent ? style.currentGravity : style.normalGravity);
    }

    public WheelItemStyle createItemStyle() {
        return new WheelItemStyle.Builder().build();
    }

    public interface TextProvider<T> {
        CharSequence getText(T item);
    }
}
