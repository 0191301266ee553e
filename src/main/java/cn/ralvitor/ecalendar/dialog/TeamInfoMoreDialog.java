/*
 * Slides up a full-width bottom sheet with a leave-team option and a cancel option.
 * showWithListener is the entry point: it stores the listener that the leave option calls, reports
 * a view event and shows the sheet. A tap on either option closes the sheet.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class TeamInfoMoreDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout rootLayout;

    private TextView leaveText;
    private TextView cancelText;

    private TeamLeaveListener listener;

    public TeamInfoMoreDialog(@NonNull Context context) {
        super(context, R.style.no_background_dialog);
        rootLayout = (LinearLayout) LayoutInflater.from(context).
                inflate(R.layout.dialog_team_info_more, null);
        leaveText = rootLayout.findViewById(R.id.tv_team_leave);
        cancelText = rootLayout.findViewById(R.id.tv_cancel);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(rootLayout);
        leaveText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        final Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity, full screen width and the window animation style make the dialog behave
        // as a bottom sheet. Outside taps do not close it.
        lp.gravity = Gravity.BOTTOM;
        int screenWidth = AppConstants.screenWidth;
        lp.width = screenWidth;
        window.setAttributes(lp);
    }

    public void showWithListener(TeamLeaveListener listener) {
        this.listener = listener;
        EventReporter.report("view", -4314L, 35, 0, "", "", "");
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_team_leave:
                EventReporter.report("click", -4314L, 35, 0, "", "", "");
                // With no listener, the leave tap still reports the click and closes the sheet,
                // but no leave action runs.
                if (listener != null)
                    listener.onLeave();
                break;
        }
        dismiss();
    }

    public interface TeamLeaveListener {
        void onLeave();
    }
}
