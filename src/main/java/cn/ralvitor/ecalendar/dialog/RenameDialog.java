/*
 * Asks the user for a new name. On OK it checks the text, passes it to an OnRenameListener and
 * closes; cancel closes without calling back. show() does nothing when the context is no longer
 * alive, and otherwise raises the keyboard after showing. With no listener set, OK only closes.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.io.UnsupportedEncodingException;

public class RenameDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    private EditText nameEditText;
    private OnRenameListener listener;

    public RenameDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_for_rename, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        nameEditText = view.findViewById(R.id.et_content);
        setContentView(view);
    }

    private void showError(String error) {
        // The message is wrapped in a black font tag and parsed with Html.fromHtml, so the error
        // popup text shows in black.
        nameEditText.setError(Html.fromHtml("<font color=\"#000000\">" + error + "</font>"));
        nameEditText.requestFocus();
    }

    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(context)) {
            return;
        }

        super.show();
        // Asked for after super.show(), once the field's window exists.
        CommonUtils.showKeyboard(nameEditText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                cancel();
                break;
            case R.id.btn_ok:
                String content = nameEditText.getText().toString();
                int length = 0;
                try {
                    // Counts GBK bytes, where a Chinese character takes two and ASCII one, so 16
                    // bytes allows 8 Chinese or 16 Latin characters. If the encoding is
                    // unsupported, length stays 0 and the byte check is skipped.
                    length = content.getBytes("gbk").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Checks run in order: empty, over 16 bytes, then over 20 characters. Every
                // character takes at least one byte, so the 20-character check can only fail when
                // the byte count was 0.
                if (TextUtils.isEmpty(content)) {
                    showError(context.getResources().getString(R.string.canNotNull));
                    return;
                } else if (length != 0 && length > 16) {
                    showError(context.getResources().getString(R.string.too_long_nick_name));
                    return;
                } else if (content.length() > 20) {
                    showError(context.getResources().getString(R.string.wrongName));
                    return;
                }
                if (listener != null) {
                    // The text is passed as typed, without trimming, so input that is only spaces
                    // passes the empty check.
                    listener.onConfirm(content);
                }
                // Closes with cancel() rather than dismiss(), so any cancel listener fires after
                // OK as well as after the cancel button.
                cancel();
                break;
        }
    }

    public void setListener(OnRenameListener listener) {
        this.listener = listener;
    }

    public interface OnRenameListener {
        void onConfirm(String text);
    }
}
