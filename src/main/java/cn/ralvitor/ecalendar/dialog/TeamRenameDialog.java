/*
 * Dialog for entering a new group name. showWithName pre-fills the old name and raises the
 * keyboard, and OK validates the input before passing it to RenameConfirmListener. A name equal to
 * the old one, an empty name, or one longer than 20 GBK bytes gets an inline error and the dialog
 * stays open. dismiss clears the field and hides the keyboard.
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

public class TeamRenameDialog extends BaseDialog implements View.OnClickListener {

	private String originalName;//原名称
	private RenameConfirmListener confirmListener;
	private Context context;
	private EditText inputEdit;

	public TeamRenameDialog(Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;
		initView();
	}

	private void initView() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_for_team_rename, null);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
		inputEdit = contentView.findViewById(R.id.et_content);
		setContentView(contentView);
	}
	
	public void showWithName(String name, RenameConfirmListener listenerParam) {
		originalName = name;
		// The cursor is placed after the pre-filled name, and the listener is stored even when a
		// dead context stops the show.
		if (!TextUtils.isEmpty(name) && inputEdit != null) {
			inputEdit.setText(name);
			inputEdit.setSelection(name.length());
		}
		this.confirmListener = listenerParam;
		if (!CommonUtils.isContextAlive(context)) {
			return;
		}
		super.show();
		CommonUtils.showKeyboard(inputEdit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_ok:
			String content = inputEdit.getText().toString();
			// The input is trimmed before comparing it with the old name, so the same name with
			// extra spaces around it is still rejected.
			if (!TextUtils.isEmpty(originalName) && !TextUtils.isEmpty(content.trim()) && originalName.equals(content.trim())) {
				showError("请输入不同的名称");
				return;
			}
			int contentLength=0;
			// GBK uses 2 bytes per Chinese character and 1 per ASCII character, so 20 bytes allows
			// 10 Chinese characters or 20 letters; "ab" plus two Chinese characters is 6 bytes. If
			// GBK is unsupported the length stays 0 and the length check is skipped.
			try {
				contentLength=content.getBytes("gbk").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(TextUtils.isEmpty(content)){
				showError(context.getResources().getString(R.string.canNotNull));
			}else if(contentLength!=0 && contentLength>20){
				showError("名称过长，最多10个汉字或20个字符");
			}else{
				// The text is passed on exactly as typed, without trimming.
				if (confirmListener != null) {
					confirmListener.onNameConfirmed(content);
				}
				dismiss();
			}
			break;
		}
	}

	@Override
	public void dismiss() {
		if (inputEdit != null) {
			// Clearing the field means a later show without a name starts empty.
			inputEdit.setText("");
			CommonUtils.hideKeyboardForEdit(inputEdit);
		}
		super.dismiss();
	}

	public interface RenameConfirmListener{
		void onNameConfirmed(String confirmedName);
	}
	private void showError(String msg){
		// The message is wrapped in a black font tag so the error popup renders it in black.
		inputEdit.setError(Html.fromHtml("<font color=\"#000000\">" + msg + "</font>"));
		inputEdit.requestFocus();
	}
}
