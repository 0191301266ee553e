/*
 * Shows a confirmation dialog with OK and cancel buttons and passes the user's choice to a
 * listener supplied through showWithListener. Each tap dismisses the dialog first and then calls
 * the matching listener method, if a listener is set.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class RedPacketSucceedDialog extends BaseDialog implements View.OnClickListener{
    private Context context;
    private LinearLayout contentView;
    private OnRedPacketActionListener actionListener;

    /**
     * Exposes the inflated root so callers can change its child views before showing the dialog.
     */
    public LinearLayout getContentView() {
        return contentView;
    }

    private TextView okView;
    private TextView cancelView;

    public RedPacketSucceedDialog(@NonNull Context context) {
        super(context,R.style.no_background_dialog);
        this.context = context;
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_send_redpacket_succeed,null);
        okView = contentView.findViewById(R.id.tv_ok);
        cancelView = contentView.findViewById(R.id.tv_cancel);

        // Outside taps do not close the dialog, but it stays cancelable by default, so the back
        // key can still close it without calling either listener method.
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * The listener is kept after dismiss, so a later plain show() uses it again.
     */
    public void showWithListener(OnRedPacketActionListener listener) {
        this.actionListener = listener;
        show();
    }


    @Override
    public void onClick(View v) {
        // Dismiss runs before the listener call, so the dialog is already closing when the
        // listener runs.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (actionListener != null) {
                    actionListener.onCancelClick();
                }
                break;
            case R.id.tv_ok:
                if (actionListener != null) {
                    actionListener.onOkClick();
                }
                break;
        }
    }

    public interface OnRedPacketActionListener {
        void onOkClick();
        void onCancelClick();
    }
}
