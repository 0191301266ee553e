/*
 * Shows a non-cancelable-by-outside-touch dialog with a comment field and commit and cancel
 * buttons, reporting the choice to an EnterTeamListener. showWithListener stores the listener,
 * shows the dialog and opens the keyboard on the field. Every button press ends in dismiss, which
 * clears the field and hides the keyboard before closing.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class EnterTeamDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout rootLayout;
    private Button commitButton;
    private EditText commentInput;
    private Button cancelButton;
    private Context context;
    private EnterTeamListener listener;

    /**
     * Returns the default view of this dialog
     *
     * @return the default view of this dialog
     */
    public LinearLayout getRootLayout() {
        return rootLayout;
    }


    public EnterTeamDialog(@NonNull Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_enter_team, null);
        commitButton = rootLayout.findViewById(R.id.btn_commit);
        commentInput = rootLayout.findViewById(R.id.et_comment);
        cancelButton = rootLayout.findViewById(R.id.btn_cancel);
        // Outside taps are ignored, so the dialog closes only through its two buttons or the
        // system back action.
        setCanceledOnTouchOutside(false);
        this.setContentView(rootLayout);
        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    /**
     * The listener is replaced on every call; it must be set before show so button presses during
     * this showing reach it.
     */
    public void showWithListener(EnterTeamListener l) {
        listener = l;
        show();
        if (commentInput != null) {
            CommonUtils.showKeyboard(commentInput);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (viewId == R.id.btn_commit) {
            // An empty field becomes the placeholder text; whitespace-only input is not empty, so
            // e.g. three spaces trim to an empty string passed to onCommit.
            String comment = commentInput.getText().toString();
            if (TextUtils.isEmpty(comment)) {
                comment = "无";
            }
            if (listener != null) {
                listener.onCommit(comment.trim());
            }
        }
        dismiss();
    }

    /**
     * Clears the field so the next showing starts empty, and hides the keyboard before the window
     * goes away.
     */
    @Override
    public void dismiss() {
        if (commentInput != null) {
            commentInput.setText("");
            CommonUtils.hideKeyboardForEdit(commentInput);
        }
        super.dismiss();
    }

    public interface EnterTeamListener {
        void onShow();

        void onCommit(String comment);

        void onDismiss();

        void onCancel();
    }

}
