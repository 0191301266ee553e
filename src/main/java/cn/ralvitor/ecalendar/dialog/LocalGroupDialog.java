/*
 * A full-width, centered prompt with close, negative and positive buttons that passes the two
 * choices to a DialogCallback. Only the close icon dismisses the dialog here; the negative and
 * positive buttons call onCancel and onConfirm and do not dismiss it themselves.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.dialog.base.DialogCallback;
import cn.lannenia.story.R;

public class LocalGroupDialog extends BaseDialog implements View.OnClickListener {

    private DialogCallback listener;

    public LocalGroupDialog(@NonNull Context context) {
        this(context, R.style.no_background_dialog);
    }

    public LocalGroupDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_location_local_group);
        initButtons();
    }

    private void initButtons() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.bt_negative).setOnClickListener(this);
        findViewById(R.id.bt_positive).setOnClickListener(this);
        Window window = getWindow();
        // getWindow() can return null, in which case the default window width and gravity remain.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = AppConstants.screenWidth;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
        }
    }

    /**
     * While no listener is set, the negative and positive buttons do nothing.
     */
    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_negative:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.bt_positive:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
