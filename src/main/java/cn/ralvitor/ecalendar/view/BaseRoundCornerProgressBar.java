package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.lannenia.story.R;

/**
 * A rounded progress bar: a track, a fill that subclasses draw (drawProgress) at the width that
 * progress / max gives, and the subclass's own layout on top. The isGrayStyle attribute selects
 * the grey look.
 */
public abstract class BaseRoundCornerProgressBar extends RelativeLayout {
    private static final int PROGRESS_COLOR = Color.parseColor("#FF4343");
    private static final int GRAY_PROGRESS_COLOR = Color.parseColor("#C8C8C8");
    private static final int TRACK_COLOR = Color.parseColor("#F0F0F0");
    protected boolean isGrayStyle;
    private final LinearLayout progressLayout;
    private float max = 100f;
    private float progress = 0f;

    public BaseRoundCornerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRoundCornerProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BaseRoundCornerProgressBar);
        isGrayStyle = array.getBoolean(R.styleable.BaseRoundCornerProgressBar_isGrayStyle, false);
        array.recycle();
        initAttributes(context, attrs);
        GradientDrawable track = new GradientDrawable();
        track.setColor(TRACK_COLOR);
        track.setCornerRadius(radius());
        setBackground(track);
        progressLayout = new LinearLayout(context);
        addView(progressLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        initViews();
    }

    private int radius() {
        return (int) (6 * getResources().getDisplayMetrics().density);
    }

    protected abstract int getLayoutResId();

    protected abstract void initAttributes(Context context, AttributeSet attributeSet);

    protected abstract void initViews();

    protected abstract void onViewsUpdated();

    protected abstract void drawProgress(LinearLayout layout, float maxValue, float progress, float containerWidth,
                                         int radius, int borderWidth, int colorType, boolean isIncludeBorderWidth);

    protected GradientDrawable createGradientDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        return drawable;
    }

    public void setMax(int max) {
        this.max = max > 0 ? max : 100f;
        if (progress > this.max) {
            progress = this.max;
        }
        updateProgress();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        updateProgress();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        });
    }

    private void updateProgress() {
        if (getWidth() == 0) {
            return;
        }
        drawProgress(progressLayout, max, progress, getWidth(), radius(), 0,
                isGrayStyle ? GRAY_PROGRESS_COLOR : PROGRESS_COLOR, true);
        onViewsUpdated();
    }
}
