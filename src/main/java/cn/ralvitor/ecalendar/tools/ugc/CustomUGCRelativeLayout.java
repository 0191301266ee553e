/*
 * A RelativeLayout that paints a filled rectangle in the white color resource over the bottom of
 * the screen, where the soft keyboard and a toolbar strip sit. It first assumes a 270dp keyboard.
 * It watches global layouts until the visible window frame shrinks by more than a quarter of the
 * root view's height. It then stores that height, stops watching, redraws and reports the height
 * to an optional listener, so the measurement happens once.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * 功能说明:  监听输入法弹起后的高度，继而绘制工具栏遮罩
 */
public class CustomUGCRelativeLayout extends RelativeLayout {

    /**
     * Cleared after the first detection, so later layout passes are ignored.
     */
    private boolean listening = true;

    public interface KeyboardShownListener {
        void onKeyboardShown(int keyboardHeight, int height);
    }

    private KeyboardShownListener listener;

    public CustomUGCRelativeLayout(Context context) {
        super(context);
        init();
    }

    public CustomUGCRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A 270dp guess until the measured keyboard height replaces it.
     */
    private int keyboardHeight;

    private Paint paint;

    private void init() {
        observeKeyboard(this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);
        keyboardHeight = CommonUtils.dpToPx(getContext(), 270.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Spans the full screen width from 40dp above the keyboard's top down to the screen
        // bottom; a 1920px screen, an 800px keyboard and 40dp of 120px cover y 1000 to 1920.
        canvas.drawRect(new Rect(0, AppConstants.screenHeight - keyboardHeight - CommonUtils.dpToPx(getContext(), 40.0F), AppConstants.screenWidth, AppConstants.screenHeight), paint);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setResizeableScrollViewListener(KeyboardShownListener listener) {
        this.listener = listener;
    }

    private void observeKeyboard(final View view) {
        final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (listening) {
                    Rect r = new Rect();
                    view.getWindowVisibleDisplayFrame(r);

                    int screenHeight = view.getRootView().getHeight();
                    // 输入法的高度
                    int heightDifference = screenHeight - r.bottom;
                    MLog.d("heightDifference--->" + heightDifference);
                    // Example: root height 1920 and visible bottom 1100 give 820, above 480, so
                    // the keyboard counts as shown; smaller gaps are ignored.
                    if (heightDifference > screenHeight / 4) {
                        listening = false;
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        keyboardHeight = heightDifference;
                        postInvalidate();
                        if (listener != null)
                            listener.onKeyboardShown(keyboardHeight, screenHeight);
                    }
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }
}
