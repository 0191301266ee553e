/*
 * Wraps one platform Toast created with empty text, forwarding each setter to it and returning
 * itself for chaining.
 */
package cn.ralvitor.ecalendar.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class SystemToast implements ToastApi {

    private Context context;
    private Toast toast;

    public static ToastApi makeToast(Context context, String text, long duration) {
        return new SystemToast(context).setText(text).setDuration(duration);
    }

    public SystemToast(Context context) {
        this.context = context;
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    @Override
    public ToastApi setPosition(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    /**
     * The long is cast to int and passed unchanged, so the platform receives its short or long
     * constant here, whereas CustomToast turns 0 and 1 into milliseconds.
     */
    @Override
    public ToastApi setDuration(long themisDuration) {
        toast.setDuration((int) themisDuration);
        return this;
    }

    @Override
    public ToastApi setView(View view) {
        toast.setView(view);
        return this;
    }

    @Override
    public ToastApi setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
        return this;
    }

    @Override
    public ToastApi setText(String text) {
        toast.setText(text);
        return this;
    }

    @Override
    public void show() {
        if (toast != null) {
            toast.show();
        }
    }

    @Override
    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
