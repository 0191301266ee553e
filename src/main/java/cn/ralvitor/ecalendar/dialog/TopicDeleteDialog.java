/*
 * A confirm dialog anchored to the bottom of the screen, with a delete button and a cancel button.
 * The constructor inflates the layout, wires both buttons, sets the window animation and gives the
 * window the full screen width. Delete calls Listener.onDelete and then dismisses, while cancel
 * only dismisses.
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
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class TopicDeleteDialog extends BaseDialog implements View.OnClickListener {
    private TextView deleteView, cancelView;
    private Listener listener;
    private LinearLayout contentView;

    public TopicDeleteDialog(@NonNull Context context, Listener listener) {
        super(context, R.style.no_background_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        this.listener = listener;
        // The layout is inflated with no parent, so its root layout attributes are not applied;
        // the width and gravity are set on the window instead.
        contentView = (LinearLayout) inflater.inflate(R.layout.dialog_topic_delete, null);
        deleteView = contentView.findViewById(R.id.tv_delete);
        cancelView = contentView.findViewById(R.id.tv_cancel);
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
        deleteView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = AppConstants.screenWidth;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so it sees the dialog still showing. With a null
        // listener, delete just closes the dialog.
        if (v.getId() == R.id.tv_delete && listener != null) {
            listener.onDelete();
        }
        dismiss();
    }

    /**
     * Receives the delete confirmation; cancel has no callback.
     */
    public interface Listener {
        void onDelete();
    }
}
