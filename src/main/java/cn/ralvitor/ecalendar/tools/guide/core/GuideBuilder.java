package cn.ralvitor.ecalendar.tools.guide.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ralvitor.ecalendar.tools.guide.model.HighLight;
import cn.ralvitor.ecalendar.tools.guide.model.HighLightConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide of steps over an activity. Each step dims the page but for its highlights and shows
 * their hints; a tap on a highlight runs its click listener, a tap elsewhere moves to the next
 * step when the step and the guide allow it, and the last step closes the guide.
 */
public class GuideBuilder {
    private final Activity activity;
    private final List<String> labels = new ArrayList<>();
    private final List<HighLightConfig> steps = new ArrayList<>();
    private boolean cancelable = true;
    private OnStepListener stepListener;
    private GuideLayer layer;
    private int step = -1;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    /** Names the step that the next highlights belong to. */
    public GuideBuilder target(String label) {
        labels.add(label);
        return this;
    }

    public GuideBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public GuideBuilder addHighLight(HighLightConfig config) {
        steps.add(config);
        return this;
    }

    public GuideBuilder setOnStepListener(OnStepListener listener) {
        this.stepListener = listener;
        return this;
    }

    public int getStep() {
        return step;
    }

    public boolean isShowing() {
        return layer != null && layer.getParent() != null;
    }

    public void show() {
        if (steps.isEmpty() || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        layer = new GuideLayer(activity);
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showStep(0);
    }

    void showStep(final int index) {
        step = index;
        layer.removeAllViews();
        layer.config = steps.get(index);
        layer.post(new Runnable() {
            @Override
            public void run() {
                for (HighLight highLight : layer.config.highLights) {
                    if (highLight.config != null && highLight.config.guide != null) {
                        highLight.config.guide.addTo(layer, highLight.getRect(layer));
                    }
                }
                layer.invalidate();
            }
        });
        if (stepListener != null) {
            stepListener.onStep(index);
        }
    }

    void next() {
        if (step + 1 < steps.size()) {
            showStep(step + 1);
        } else {
            dismiss();
        }
    }

    public void dismiss() {
        if (layer != null && layer.getParent() != null) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
    }

    public interface OnStepListener {
        void onStep(int step);
    }

    class GuideLayer extends FrameLayout {
        HighLightConfig config;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideLayer(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.parseColor("#B3000000"));
            if (config == null) return;
            for (HighLight highLight : config.highLights) {
                RectF rect = highLight.getRect(this);
                switch (highLight.shape) {
                    case CIRCLE:
                        canvas.drawCircle(rect.centerX(), rect.centerY(),
                                Math.max(rect.width(), rect.height()) / 2, clear);
                        break;
                    case OVAL:
                        canvas.drawOval(rect, clear);
                        break;
                    case ROUND_RECTANGLE:
                        canvas.drawRoundRect(rect, highLight.round, highLight.round, clear);
                        break;
                    default:
                        canvas.drawRect(rect, clear);
                        break;
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            if (config != null) {
                for (HighLight highLight : config.highLights) {
                    if (highLight.getRect(this).contains(event.getX(), event.getY())
                            && highLight.config != null && highLight.config.clickListener != null) {
                        highLight.config.clickListener.onClick(highLight.view);
                        return true;
                    }
                }
            }
            if (cancelable && (config == null || config.cancelable)) {
                next();
            }
            return true;
        }
    }
}
