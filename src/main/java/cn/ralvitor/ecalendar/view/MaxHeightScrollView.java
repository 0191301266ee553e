/*
 * A ScrollView that grows with its content up to a maximum height and scrolls once the content is
 * taller. The maximum is read from the MaxHeightScrollView styleable and defaults to 220dp.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        // The attribute comes in as a dimension already in px; the default of 220 is converted
        // from dp to px.
        maxHeight = array.getDimensionPixelSize(0, CommonUtils.dpToPx(context, 220.0F));
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The parent's height constraint is replaced, not combined, even when the parent
            // offered an exact height. With a maxHeight of 440px, content of 100px measures 100px
            // while content of 500px stops at 440px.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
