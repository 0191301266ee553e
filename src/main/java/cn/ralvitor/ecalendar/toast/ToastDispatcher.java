/*
 * Picks a toast implementation once per process and forwards every ToastApi call to it. When
 * notifications are enabled on KitKat or later, a SystemToast is used; otherwise a CustomToast is
 * drawn inside the given activity or, for a non-activity context, inside the top activity. If no
 * activity is available, the delegate stays null and every call does nothing.
 */
package cn.ralvitor.ecalendar.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;

public class ToastDispatcher implements ToastApi {

    private ToastApi delegate;

    /**
     * Process-wide cache: -1 until the first construction, then 0 for the system toast or 1 for
     * the overlay. Later changes to notification permission are not read again.
     */
    private static int mode = -1;

    public ToastDispatcher(Context context) {
        this(context, null, -1);
    }

    /**
     * The one-argument constructor passes null text and a duration of -1 through here.
     */
    ToastDispatcher(Context context, String text, int duration) {
        if (mode == -1) {
            if (AppConstants.sdkInt >= Build.VERSION_CODES.KITKAT) {
                NotificationManagerCompat inTheHole = NotificationManagerCompat.from(context);
                mode = inTheHole.areNotificationsEnabled() ? 0 : 1;
            } else {
                mode = 1;
            }
        }

        if (mode == 1) { // 自定义Toast，显示在app窗口上方
            if (context != null && context instanceof Activity) {
                delegate = CustomToast.makeToast((Activity) context, text, duration);
            } else {
                Activity activity = ApplicationManager.getInstance().getTopActivity();
                if (activity != null) {
                    delegate = CustomToast.makeToast(activity, text, duration);
                }
            }
        } else { //系统Toast
            delegate = SystemToast.makeToast(context, text, duration);
        }
    }

    public static ToastApi create(Context context, String text, int duration) {
        return new ToastDispatcher(context, text, duration);
    }

    /**
     * Applies the gravity with zero offsets, which replaces CustomToast's default bottom placement
     * and 64 dp margin.
     */
    public static ToastApi createPositioned(Context context, String text, int duration, int gravity) {
        ToastDispatcher toastApi = new ToastDispatcher(context, text, duration);
        toastApi.setPosition(gravity, 0, 0);
        return toastApi;
    }

    /**
     * Returns the delegate's result, which is the delegate itself, so calls chained after this one
     * go straight to the delegate and bypass the dispatcher.
     */
    @Override
    public ToastApi setPosition(int gravity, int xOffset, int yOffset) {
        // Like show and cancel, the setters do nothing when no activity was found.
        return delegate == null ? this : delegate.setPosition(gravity, xOffset, yOffset);
    }

    @Override
    public ToastApi setDuration(long themisDuration) {
        return delegate == null ? this : delegate.setDuration(themisDuration);
    }

    @Override
    public ToastApi setView(View view) {
        return delegate == null ? this : delegate.setView(view);
    }

    @Override
    public ToastApi setMargin(float horizontalMargin, float verticalMargin) {
        return delegate == null ? this : delegate.setMargin(horizontalMargin, verticalMargin);
    }

    @Override
    public ToastApi setText(String text) {
        return delegate == null ? this : delegate.setText(text);
    }

    @Override
    public void show() {
        if (delegate != null) {
            delegate.show();
        }
    }

    @Override
    public void cancel() {
        if (delegate != null) {
            delegate.cancel();
        }
    }
}
