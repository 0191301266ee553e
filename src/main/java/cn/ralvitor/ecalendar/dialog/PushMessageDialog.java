/*
 * Shows a message-push prompt with a title and description set by the caller, an open action and a
 * close icon. show() checks the context, shows the window and reports a view event under the
 * eventId given at construction. Tapping open tries to bring up the system network settings
 * through NetworkUtils and logs any exception. Every click handled here then dismisses the dialog.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.lannenia.story.R;

/**
 * Describe:消息推送弹窗
 */

public class PushMessageDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private LinearLayout rootView;
    private TextView titleView;
    private TextView descView;
    private TextView openView;
    private ImageView closeView;
    private ImageView alarmView;
    /**
     * Caller-supplied id sent with the view event in show().
     */
    private int eventId;

    public LinearLayout getRootView() {
        return rootView;
    }

    public PushMessageDialog(Context context, int eventId) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        this.eventId = eventId;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (LinearLayout) inflater.inflate(R.layout.dialog_message_center_push, null);
        titleView = rootView.findViewById(R.id.tv_title);
        descView = rootView.findViewById(R.id.tv_desc);
        openView = rootView.findViewById(R.id.tv_open);
        closeView = rootView.findViewById(R.id.iv_close);
        alarmView = rootView.findViewById(R.id.iv_alarm);

        rootView.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        CommonUtils.setRoundedStateBackground(openView, CommonUtils.dpToPx(context, 20.0F),
                context.getResources().getColor(R.color.color_E80000),
                context.getResources().getColor(R.color.color_E80000));

        openView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // Touches outside are ignored, so the open text and the close icon are the on-screen ways
        // out.
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
    }


    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setDescText(String desc) {
        descView.setText(desc);
    }


    @Override
    public void show() {
        // Nothing is shown or reported once the context is no longer alive.
        if (!CommonUtils.isContextAlive(context)) {
            return;
        }
        super.show();
        EventReporter.report("view", eventId, 35, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        if (v == openView) {
            // A failure to open the settings screen is caught and logged, so the dialog still
            // closes below.
            try {
                NetworkUtils.openNetworkSettings(context);
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        // Runs for both the open text and the close icon.
        dismiss();
    }
}
