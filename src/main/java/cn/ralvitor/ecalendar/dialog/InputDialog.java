package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * A titled one-line text input. OK hands the text to the listener; the dialog then closes unless
 * the listener set inputInvalid, in which case the error it showed stays visible.
 */
public class InputDialog extends BaseDialog implements View.OnClickListener {

    /** Set by the listener inside onConfirm: true keeps the dialog open. */
    public static boolean inputInvalid = false;

    private TextView titleText;
    private EditText inputEdit;
    private OnInputConfirmListener listener;

    public InputDialog(Context context) {
        super(context, R.style.no_background_dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        titleText = contentView.findViewById(R.id.tv_title);
        inputEdit = contentView.findViewById(R.id.et_content);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        setContentView(contentView);
    }

    /** 0 is plain text; any other value is an android.text.InputType. */
    public void setInputType(int type) {
        inputEdit.setInputType(type == 0 ? InputType.TYPE_CLASS_TEXT : type);
    }

    public void setInputText(String text) {
        inputEdit.setText(text);
        if (!TextUtils.isEmpty(text)) {
            inputEdit.setSelection(text.length());
        }
    }

    public void setHint(String hint) {
        inputEdit.setHint(hint);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleText.setText(titleId);
    }

    public void setOnInputConfirmListener(OnInputConfirmListener listener) {
        this.listener = listener;
    }

    public void showError(String msg) {
        inputEdit.setError(msg);
        inputEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            inputInvalid = false;
            if (listener != null) {
                listener.onConfirm(inputEdit.getText().toString());
            }
            if (!inputInvalid) {
                dismiss();
            }
        } else {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        CommonUtils.hideKeyboardForEdit(inputEdit);
        super.dismiss();
    }

    public interface OnInputConfirmListener {
        void onConfirm(String text);

        void onCancel();
    }
}
