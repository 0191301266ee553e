/*
 * Draws one anti-aliased circle outline centred in the view. Its colour and stroke width come from
 * layout attributes at construction, and setters change them later and post a redraw.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.lannenia.story.R;

/**
 * 带圆环的圆
 */
public class CircleRingView extends View{
    private Paint ringPaint = new Paint();
    private int ringColor;
    private float ringWidth;
    private Context context;

    public CircleRingView(Context context) {
        this(context, null);
        this.context = context;
    }

    public CircleRingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public CircleRingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleRingView);
        // Styleable index 0 is the colour, with red as the fallback. Index 1 is the stroke width
        // as a dimension, with 1 pixel as the fallback.
        ringColor = typedArray.getColor(0, Color.RED);
        ringWidth = typedArray.getDimension(1, 1);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The stroke straddles the path, so subtracting the full width keeps the ring inside the
        // view; for a 100x100 view with width 4 the radius is 46 and the ring covers 44 to 48 from
        // the centre.
        int radius = (int) (Math.min(center,centerY) - ringWidth);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAntiAlias(true);
        canvas.drawCircle(center,centerY,radius,ringPaint);
    }

    public int getRingColor() {
        return ringColor;
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
        postInvalidate();
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
        postInvalidate();
    }
}
