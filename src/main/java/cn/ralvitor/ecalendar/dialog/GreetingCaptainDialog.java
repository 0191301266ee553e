/*
 * Shows a fixed greeting dialog that can only be closed with its OK button. The one-argument
 * constructor uses the no-background style, and initView wires the button and sets the container
 * to 4/5 of the screen width with wrapped height.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class GreetingCaptainDialog extends BaseDialog {

    private TextView okView;
    private RelativeLayout containerView;

    public GreetingCaptainDialog(@NonNull Context context) {
        this(context, R.style.no_background_dialog);
    }

    public GreetingCaptainDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_greeting_captain);
        initView();
    }

    private void initView() {
        okView = findViewById(R.id.tv_ok);
        containerView = findViewById(R.id.rl_container);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The existing layout params object is edited in place, giving a width of screenWidth * 4
        // / 5 and wrapped height.
        ViewGroup.LayoutParams params = containerView.getLayoutParams();
        params.width = AppConstants.screenWidth * 4 / 5;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
