package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;

/**
 * A full-screen dialog whose root layout is the dimmed background: a tap on it closes the dialog.
 */
public class PopupDialog extends BaseDialog {

    public PopupDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setRootLayout(LinearLayout rootLayout) {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
