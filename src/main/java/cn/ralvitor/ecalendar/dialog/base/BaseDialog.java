/*
 * Dialog base class that checks whether its context is still alive before showing or dismissing.
 * The context is kept in a protected field so subclasses can use it.
 */
package cn.ralvitor.ecalendar.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.ralvitor.ecalendar.manager.CommonUtils;

public class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(@NonNull Context context) {
        this(context, 0);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    public void show() {
        try {
            // Showing is skipped once CommonUtils reports the context dead. A dialog that is
            // already showing is dismissed and shown again. Any exception from showing is printed,
            // not thrown.
            if (!CommonUtils.isContextAlive(context)) {
                return;
            }

            if (isShowing()) {
                dismiss();
            }

            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Dismissal runs only while the context is alive and the dialog is showing; otherwise the
        // call does nothing.
        if (CommonUtils.isContextAlive(context) && isShowing()) {
            super.dismiss();
        }
    }

}
