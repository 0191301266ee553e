/*
 * Shows a toast-like view inside an activity's content FrameLayout instead of a system toast
 * window. The constructor captures the content container, layout params and enter/exit animations.
 * setText borrows the default view of a platform Toast, and show posts a show task and then, after
 * the duration, a hide task on a shared handler. showView and hideView track the attached view in
 * currentView, so a repeated show of the same view is ignored.
 */
package cn.ralvitor.ecalendar.toast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class CustomToast implements ToastApi {

    /**
     * Static and built with the no-argument constructor, so it runs tasks on the looper of the
     * thread that first loaded the class.
     */
    private static Handler sHandler = new Handler();

    private Activity activity;
    private FrameLayout container;
    private View currentView, contentView;
    private Animation enterAnimation, exitAnimation;
    private FrameLayout.LayoutParams lp;
    private long duration;

    /**
     * Default placement is bottom centre, lifted 64 dp by the margin that setPosition writes.
     */
    public static ToastApi makeToast(Activity activity, String text, long duration) {
        return new CustomToast(activity).setText(text).setDuration(duration)
                .setPosition(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.dpToPx(activity, 64.0F));
    }

    /**
     * Returns early for a dead activity or a missing window or decor view, leaving container and
     * lp null; setPosition and showView check for these before use.
     */
    public CustomToast(Activity activity) {
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        this.activity = activity;
        Window window = activity.getWindow();
        if (window == null)
            return;
        View decorView = window.getDecorView();
        if (decorView == null)
            return;
        container = decorView.findViewById(android.R.id.content);
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        enterAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.custom_toast_enter);
        exitAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.custom_toast_exit);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public ToastApi setPosition(int gravity, int xOffset, int yOffset) {
        if (lp == null) {
            return this;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Relative gravity such as START is resolved to LEFT or RIGHT from the layout
            // direction, read from the activity's configuration.
            gravity = Gravity.getAbsoluteGravity(gravity, activity.getResources().getConfiguration().getLayoutDirection());
        }
        lp.gravity = gravity;
        lp.bottomMargin = yOffset;
        lp.topMargin = yOffset;
        return this;
    }

    @Override
    public ToastApi setMargin(float horizontalMargin, float verticalMargin) {
        return this;
    }

    @Override
    public ToastApi setDuration(long themisDuration) {
        // 0 and 1, the values of the platform's short and long toast constants, become 2000 and
        // 3500 ms; any value above 1 is used as milliseconds, so 5000 stays 5000.
        if (themisDuration < 0) {
            duration = 0;
        }
        if (themisDuration == 0) {
            duration = 2000;
        } else if (themisDuration == 1) {
            duration = 3500;
        } else {
            duration = themisDuration;
        }
        return this;
    }

    @Override
    public ToastApi setView(View view) {
        contentView = view;
        return this;
    }

    /**
     * The platform Toast is never shown; only its default layout is used. The view is kept only
     * when it has an android.R.id.message text view, otherwise contentView stays as it was.
     */
    @Override
    public ToastApi setText(String text) {
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            TextView message = view.findViewById(android.R.id.message);
            if (message != null) {
                message.setText(text);
                setView(view);
            }
        }
        return this;
    }

    /**
     * The hide is scheduled from the time of the call, so the duration includes the enter
     * animation.
     */
    @Override
    public void show() {
        sHandler.post(showRunnable);
        sHandler.postDelayed(hideRunnable, duration);
    }

    /**
     * Dropping contentView makes a later show do nothing, since showView then finds currentView
     * and contentView both null.
     */
    @Override
    public void cancel() {
        hideView();
        contentView = null;
    }

    /**
     * Acts only when contentView differs from the attached view: it detaches the old view, adds
     * the new one to the container with lp and plays the enter animation.
     */
    private void showView() {
        try {
            if (currentView != contentView) {
                hideView();
                currentView = contentView;
                if (container != null) {
                    if (currentView.getParent() != null) {
                        container.removeView(currentView);
                    }
                    container.addView(currentView, lp);
                    currentView.startAnimation(enterAnimation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the attached view from the container and clears currentView, so the next showView
     * adds the content again.
     */
    private void hideView() {
        try {
            if (currentView != null && container != null) {
                if (currentView.getParent() != null) {
                    currentView.startAnimation(exitAnimation);
                    container.removeView(currentView);
                }
                currentView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                showView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideView();
        }
    };

}
