/*
 * Draws a ring that fills clockwise as a reading countdown elapses. The swept angle comes from the
 * static maxLoadingTime total and the remainingTime field. Ticks posted every 50 ms through the
 * handler are handled in onMessage, which subtracts the real elapsed time, redraws and
 * reschedules. Unless keepAlive is set, ticking stops once more than 5000 ms have passed since
 * startTime, and resumeLoading renews that window. When 200 ms or less remain, ticking ends and
 * the LoadingFinishListener is notified. Set maxLoadingTime, then call setLoadingTime,
 * startLoading, then pause and resume as needed.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.lannenia.story.R;

/**
 * 类描述： 阅读倒计时控件
 */
public class ReadCountDownView extends View implements HandlerUtils.MessageCallback {

    public static final int DEFAULT_SPAN = 5;//默认值
    /**
     * Static, so one value is shared by every instance. startLoading does nothing while it is 0 or
     * less.
     */
    public static int maxLoadingTime = -1;//最大的加载时间(毫秒)
    private Paint paint;

    private int viewWidth, viewHeight;
    private int ringColor = Color.argb(0x00, 0x00, 0x00, 0x00);//整个圆环的颜色
    private float startAngle;//圆环起始角
    private float sweepAngle;//圆环扫过角度
    public int loadingTime;//显示时间
    private int radius;//圆环半径
    public int remainingTime;  //剩余时间
    private float progressAngle;  // 当前进度扫过的角度
    private boolean keepAlive = false;  // 保持存活
    private boolean running = true; // 状态量，用于而恢复等操作
    private LoadingFinishListener loadingFinishListener;
    private float strokeWidth;//圆环宽度
    private Context context;
    private long lastTickTime;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private int startPosition;//圆环开始位置  分别为:1=9点钟方向 2:12点钟方向 3:3点钟方向   4:6点钟方向
    private long startTime;
    private final int MSG_TICK = 100;

    public ReadCountDownView(Context context) {
        this(context, null);
    }

    public ReadCountDownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadCountDownView(Context context, @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Read by position in the styleable array: 0 ring colour, 1 stroke width, 2 radius, 3
        // start position. The defaults are transparent, 3dp, 25dp and position 1.
        TypedArray styleArr = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        startPosition = styleArr.getInt(3, 1);//默认为9点钟方向
        radius = (int)styleArr.getDimension(2, CommonUtils.dpToPx(context, 25));
        strokeWidth = styleArr.getDimension(1, CommonUtils.dpToPx(context, 3));
        ringColor = styleArr.getColor(0, ringColor);
        loadingTime = maxLoadingTime;
        styleArr.recycle();
        initPaint();
    }

    /**
     * 初始化一些画笔b等
     */
    private void initPaint() {
        setBackgroundResource(R.drawable.trans);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(ringColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The constructor copied maxLoadingTime, which starts at -1, so a view built before it is
        // set begins with DEFAULT_SPAN.
        if (loadingTime < 0) {
            loadingTime = DEFAULT_SPAN;
        }

        // Any other start position leaves startAngle at 0, the 3 o'clock direction.
        if (startPosition == 1) {
            startAngle = -180;
        } else if (startPosition == 2) {
            startAngle = -90;
        } else if (startPosition == 3) {
            startAngle = 0;
        } else if (startPosition == 4) {
            startAngle = 90;
        }
        progressAngle = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int od1dw, int oldh) {
        super.onSizeChanged(w, h, od1dw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the incoming measure specs; the view is always a square twice the radius wide.
        setMeasuredDimension(radius * 2, radius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the whole stroke inside the view bounds.
        RectF oval = new RectF(strokeWidth / 2 + 0, strokeWidth / 2 + 0,
                viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2);  //用于定义的圆弧的形状和大小的界限
        paint.setColor(getResources().getColor(R.color.color_f6f6f6));
        // The full background circle is drawn first so the coloured arc from startAngle over
        // sweepAngle paints on top of it.
        canvas.drawArc(oval, 0, 360, false, paint);        //绘制白色圆圈，即进度条背景

        paint.setColor(ringColor);          //设置进度的颜色
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);  //根据进度画圆弧
    }

    /**
     * 设置加载时间
     */
    public void setLoadingTime(int loadingTime) {
        this.loadingTime = loadingTime;
        // Zero or negative input means a full countdown. Example: with maxLoadingTime 10000 and
        // loadingTime 7500, the ring starts with (10000 − 7500) × 360 / 10000 = 90 degrees already
        // swept.
        if (this.loadingTime <= 0) {
            this.loadingTime = maxLoadingTime;
        }
        remainingTime = this.loadingTime;
        progressAngle = (this.maxLoadingTime - this.loadingTime) * 360.0F / this.maxLoadingTime;
        sweepAngle = progressAngle;
    }

    public void completeProgress() {
        sweepAngle = 360;
        invalidate();
    }


    public void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    public void startLoading(boolean keepAlive) {
        try {
            // Stored even when the early return below skips starting.
            this.keepAlive = keepAlive;
            if (maxLoadingTime <= 0 || loadingTime <= 0) return;
            startTime = System.currentTimeMillis();
            running = true;
            lastTickTime = System.currentTimeMillis();
            handler.sendEmptyMessage(MSG_TICK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复加载
     */
    public void resumeLoading() {
        startTime = System.currentTimeMillis();
        try {
            // Restarts only a paused, unfinished countdown. Resetting lastTickTime keeps the
            // paused interval out of the next subtraction, and removing pending ticks prevents two
            // loops.
            if (!running && remainingTime != 0) {
                lastTickTime = System.currentTimeMillis();
                handler.removeMessages(MSG_TICK);
                handler.sendEmptyMessage(MSG_TICK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停加载
     */
    public void pauseLoading() {
        try {
            handler.removeMessages(MSG_TICK);
            running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnLoadingFinishListener(LoadingFinishListener loadingFinishListener) {
        this.loadingFinishListener = loadingFinishListener;
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == MSG_TICK) {
            if (remainingTime > 200) {
                // Subtracts the measured wall time rather than the nominal 50 ms, so late ticks
                // still count fully.
                remainingTime = (int) (remainingTime - (System.currentTimeMillis() - lastTickTime));
                //判断距开始时间是否已超过5000ms
                if (System.currentTimeMillis() - startTime > 5000 && !keepAlive) {
                    // Time is still deducted on this tick but nothing is rescheduled, so ticking
                    // waits for resumeLoading.
                    running = false;
                } else {
                    // Example: maxLoadingTime 10000 and remainingTime 2500 give (10000 − 2500) ×
                    // 360 / 10000 = 270 degrees.
                    sweepAngle = (maxLoadingTime - remainingTime) * 360.0F / maxLoadingTime;
                    invalidate();
                    lastTickTime = System.currentTimeMillis();
                    handler.sendEmptyMessageDelayed(MSG_TICK, 50);
                }
            } else {
                // remainingTime is forced to 0 so resumeLoading will not restart it. sweepAngle is
                // not updated here; completeProgress fills the ring.
                running = false;
                remainingTime = 0;
                if (loadingFinishListener != null) {
                    loadingFinishListener.onLoadingFinished();
                }
            }
        }
    }

    public interface LoadingFinishListener {
        void onLoadingFinished();
    }
}
