/*
 * Shows a centered notice after a chat group is dissolved, with a cancel and a confirm action. The
 * constructor sets the layout and then wires the views, reporting a view event once each time the
 * dialog is constructed. Confirm reports a click event, opens MatchPoiActivity with the stored
 * context and dismisses.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.chatroom.MatchPoiActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

/**
 * 描述: 聊天群解散成功
 */
public class DissolveSuccessDialog extends BaseDialog implements View.OnClickListener {

    private View container;
    private Context context;
    private TextView cancelView;
    private TextView confirmView;

    public DissolveSuccessDialog(@NonNull Context context) {
        this(context, R.style.no_background_dialog);
    }

    public DissolveSuccessDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The layout must be set before initView, because its findViewById calls would otherwise
        // return null.
        setContentView(R.layout.dialog_dissolve_success);
        this.context = context;
        initView();
    }

    private void initView() {
        EventReporter.report("view", -1026L, 35, 0, "", "");
        container = findViewById(R.id.ll_container);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // Width is four fifths of the screen, e.g. 1080 px gives 864 px, and the height follows
        // the content.
        layoutParams.width = AppConstants.screenWidth * 4 / 5;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                EventReporter.report("click", -1026L, 35, 0, "", "");
                // Starts the activity from the context passed to the constructor, not from the
                // dialog's own context.
                MatchPoiActivity.openActivity(context);
                dismiss();
                break;
        }
    }
}
