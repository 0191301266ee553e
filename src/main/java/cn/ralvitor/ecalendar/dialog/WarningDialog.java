/*
 * Shows a message-center reminder card with a start button and a close icon. The caller supplies
 * the start action through setStartListener(). show() checks the context, shows the window and
 * reports a view event.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * Describe:消息中心提醒弹窗
 */

public class WarningDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private LinearLayout rootView;
    private RelativeLayout dialogLayout;
    private ImageView closeView;
    private TextView startView;
    /**
     * Optional action for the start button; when null, tapping start only closes the dialog and
     * reports nothing.
     */
    private View.OnClickListener clickListener = null;

    public WarningDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (LinearLayout) inflater.inflate(R.layout.dialog_message_center_warning, null);
        dialogLayout = rootView.findViewById(R.id.rl_dialog);
        closeView = rootView.findViewById(R.id.iv_close);
        startView = rootView.findViewById(R.id.tv_start);

        rootView.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup.LayoutParams rlDialogLayoutParams = dialogLayout.getLayoutParams();
        // The card is four fifths of the screen wide, e.g. 864 px on a 1080 px screen.
        rlDialogLayoutParams.width = AppConstants.screenWidth * 4 / 5;
        dialogLayout.setLayoutParams(rlDialogLayoutParams);

        closeView.setOnClickListener(this);
        startView.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }

    public void setStartListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(context)) {
            return;
        }
        super.show();
        EventReporter.report("view", -1011L, 35, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        // The click event and the caller's action run only for start with a listener set, and the
        // action runs before dismiss(), while the dialog is still showing.
        if (v == startView && clickListener != null) {
            EventReporter.report("click", -1011L, 35, 0, "", "");
            clickListener.onClick(v);
        }
        // Every click, the close icon included, ends by dismissing.
        dismiss();
    }
}
