package cn.ralvitor.ecalendar.search.ui.tabflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout of tags made by a TagAdapter; a tap on a tag tells the select listener its position.
 */
public class TabFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    private OnSelectListener onSelectListener;

    public TabFlowLayout(Context context) {
        this(context, null);
    }

    public TabFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillLine(false);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    /** Adds one view per item of the adapter, after the views already there. */
    public void setAdapter(TagAdapter<?> adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = getView(adapter, i);
            final int position = i;
            tag.setOnClickListener(v -> {
                if (onSelectListener != null) {
                    onSelectListener.onSelect(position);
                }
            });
            addView(tag);
        }
    }

    private static <T> View getView(TagAdapter<T> adapter, int position) {
        return adapter.getView(position, adapter.getItem(position));
    }
}
