/*
 * A BaseRoundCornerProgressBar that inflates layout_round_corner_progress_bar and holds a cursor
 * view. It draws progress by giving the progress layout a rounded gradient background and a width
 * proportional to progress.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.story.R;

public class RoundCornerProgressBar extends BaseRoundCornerProgressBar {
    private TextView cursorView;
    @Override
    protected void initAttributes(Context context, AttributeSet attributeSet) {

    }

    @Override
    protected void initViews() {
        cursorView = findViewById(R.id.tv_cursor);
        // isGrayStyle comes from the base class; when it is set, the cursor uses the gray
        // background.
        if(isGrayStyle) {
            cursorView.setBackgroundResource(R.drawable.vote_progress_xiejiao_gray);
        }
    }

    @Override
    protected void onViewsUpdated() {
    }

    public void setCursorVisibility(int visibility) {
        // Before initViews has found the cursor, this call does nothing.
        if (cursorView != null) {
            cursorView.setVisibility(visibility);
        }
    }

    @Override
    protected void drawProgress(LinearLayout layout, float maxValue, float progress, float containerWidth, int styleValue,
                      int borderWidth, int colorType, boolean isIncludeBorderWidth) {
        GradientDrawable left = createGradientDrawable(colorType);
        // All eight radii, x and y for each of the four corners, use styleValue minus half the
        // border: styleValue 10 and borderWidth 4 give 8.
        int radii = styleValue - borderWidth / 2;
        left.setCornerRadii(new float[]{(float) radii, (float) radii, (float) radii, (float) radii,
                (float) radii, (float) radii, (float) radii, (float) radii});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(left);
        } else {
            layout.setBackgroundDrawable(left);
        }
        // Width is the inner width scaled by progress over max. containerWidth 200, borderWidth 2,
        // max 100 and progress 25 give 196 / 4 = 49. Progress 0 divides by infinity and yields 0.
        int w = (int) ((containerWidth - (float) (borderWidth * 2)) / (maxValue / progress));
        ViewGroup.LayoutParams ll = layout.getLayoutParams();
        ll.width = w;
        layout.setLayoutParams(ll);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_round_corner_progress_bar;
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
