package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.common.AppConstants;

/**
 * The curved coloured top of a page: a wide ellipse whose lower arc closes the header, in the theme
 * colour or a left-to-right gradient.
 */
public class CycleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int startColor = AppConstants.THEME_COLOR;
    private int endColor = AppConstants.THEME_COLOR;

    public CycleView(Context context) {
        super(context);
    }

    public CycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Paints in the current theme colour (the theme's index names which one is current). */
    public void setColor(int themeIndex) {
        startColor = endColor = AppConstants.THEME_COLOR;
        invalidate();
    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setShader(new LinearGradient(0, 0, width, 0, startColor, endColor, Shader.TileMode.CLAMP));
        oval.set(-width * 0.25f, -height, width * 1.25f, height);
        canvas.drawOval(oval, paint);
    }
}
