/*
 * Centered tips dialog with a settable description and a cancel button. Showing and dismissing are
 * skipped when the owning context is no longer alive, and outside touches do not close it.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class TeamTipsDialog extends BaseDialog implements View.OnClickListener {

	private Context context;
	private LinearLayout rootView;
	private LinearLayout layoutView;
	private TextView descText;
	private TextView cancelText;

	public TeamTipsDialog(Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;
		rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_team_tips, null);
		layoutView = rootView.findViewById(R.id.layout);
		descText = rootView.findViewById(R.id.tv_desc);
		cancelText = rootView.findViewById(R.id.tv_cancel);
		// The root spans the full screen width while the inner panel takes four fifths of it, so a
		// 1080 px screen gives an 864 px panel.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewGroup.LayoutParams lp = layoutView.getLayoutParams();
		lp.width = AppConstants.screenWidth * 4 / 5;
		layoutView.setLayoutParams(lp);
		cancelText.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
		setContentView(rootView);
	}

	public void setDesc(String desc) {
		descText.setText(desc);
	}

	@Override
	public void show() {
		if (!CommonUtils.isContextAlive(context)) {
			return;
		}
		super.show();
	}

	@Override
	public void onClick(View view) {
		if (view == cancelText) {
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Dismissing needs both a showing dialog and a live context; otherwise the call does
		// nothing.
		if (isShowing()) {
			if (!CommonUtils.isContextAlive(context)) {
				return;
			}
			super.dismiss();
		}
	}
}
