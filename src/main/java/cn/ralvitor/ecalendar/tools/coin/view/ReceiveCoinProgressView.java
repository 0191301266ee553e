/*
 * Draws a horizontal rounded progress bar as two lines: a grey track and a red fill. Each line's
 * stroke width equals the view height, so round caps form the ends. setProgress stores the maximum
 * and the current value and redraws.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.lannenia.story.R;

public class ReceiveCoinProgressView extends View {

    private int maxProgress = 20;//默认为20
    private int progress = 0;//默认为0
    private Paint paint;
    private Context context;

    public ReceiveCoinProgressView(Context context) {
        this(context, null);
    }

    public ReceiveCoinProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //获取视图的宽度，高度；作图的宽度以高度一半为偏移量，左右偏移
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Round caps extend half the stroke past each endpoint, which is why both lines start at x
        // = height.
        paint.setStrokeWidth(viewHeight);//画笔宽度等于 视图高度
        paint.setColor(context.getResources().getColor(R.color.color_ededed));
        canvas.drawLine(viewHeight,
                viewHeight / 2, viewWidth - viewHeight, viewHeight / 2, paint);
        paint.setColor(context.getResources().getColor(R.color.color_ff2a10));
        // Example: width 300, height 10, max 20 and progress 10 give 300 × 10 / 20 − 10 = 140, a
        // fill from 10 to 140. Full progress reaches 290, the end of the track.
        int progressEnd = viewWidth * progress / maxProgress - viewHeight;
        // Progress too small to end past the start point draws no fill; this includes 0.
        if (progressEnd > viewHeight)
            canvas.drawLine(viewHeight,
                    viewHeight / 2, progressEnd, viewHeight / 2, paint);
    }

    /**
     * 设置进度条的百分比
     *
     * @param max:最大值
     * @param current:当前值
     */
    public void setProgress(int max, int current) {
        if (max <= 0)
            return;
        maxProgress = max;
        progress = current;
        // Values above max are clamped. A max of 0 or less is ignored, so onDraw never divides by
        // zero.
        if (progress > maxProgress) progress = maxProgress;
        invalidate();
    }
}
