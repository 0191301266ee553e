/*
 * Draws a fixed-size square focus frame with a 4 px stroke and a short tick pointing inward from
 * the middle of each side. The side is a third of the value that h.b returns for the context.
 */
package cn.ralvitor.ecalendar.publish.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cjt.cameralibrary.c.h;

public class FoucsView extends View {

    private int focusColor = 0xff45cfba;
    private int centerX;
    private int centerY;
    private int size;
    private Paint paint;
    private int halfSide;

    public FoucsView(Context context) {
        this(context, null);
    }

    public FoucsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoucsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        size = h.b(context) / 3;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(focusColor);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Take size 300: the center is 150 and halfSide is 148, so the square spans 2 to 298, and
        // the 4 px stroke centered on it reaches exactly 0 to 300.
        centerX = (int) (size / 2.0);
        centerY = (int) (size / 2.0);
        halfSide = (int) (size / 2.0) - 2;
        // The view ignores its measure specs and always takes size by size.
        setMeasuredDimension(size, size);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(centerX - halfSide, centerY - halfSide, centerX + halfSide, centerY + halfSide, paint);

        // Each tick starts 2 px inside an edge and is size/10 long, 30 px when size is 300.
        canvas.drawLine(2, getHeight() / 2, size / 10, getHeight() / 2, paint);
        canvas.drawLine(getWidth() - 2, getHeight() / 2, getWidth() - size / 10, getHeight() / 2, paint);
        canvas.drawLine(getWidth() / 2, 2, getWidth() / 2, size / 10, paint);
        canvas.drawLine(getWidth() / 2, getHeight() - 2, getWidth() / 2, getHeight() - size / 10, paint);
    }

}
