/*
 * Shows a group notice once per pair of notice id and key. showNotice skips notices already
 * recorded as shown or with id 0, fills in the text, date and image, and reports a view event.
 * Dismissing reports a click event and records the pair in AppPreferences, so later showNotice
 * calls with that pair return early. The two tracking flags choose the event id, and primary wins
 * when both are set.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

public class TeamNoticeDialog extends BaseDialog implements View.OnClickListener {

	private View containerView;
	private TextView confirmButton;
	private TextView contentText, dateText;
	private ETNetworkImageView imageView;
	private boolean trackPrimary, trackSecondary;
	/**
	 * Starts at -1 and is recorded on dismiss together with noticeKey; showNotice sets both.
	 */
	private int noticeId = -1;
	private Context context;
	private String noticeKey;

	public TeamNoticeDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_team_notice);
		this.context = context;
		initViews();
	}

	public TeamNoticeDialog(@NonNull Context context) {
		this(context, R.style.no_background_dialog);
	}

	private void initViews() {
		containerView = findViewById(R.id.rl_container);
		contentText = findViewById(R.id.tv_content);
		dateText = findViewById(R.id.tv_publish_date);
		imageView = findViewById(R.id.iv_notice);
		confirmButton = findViewById(R.id.tv_confirm);
		confirmButton.setOnClickListener(this);
		// Builds a stroked white background using dp sizes converted to pixels for the current
		// display.
		CommonUtils.setStrokedBackground(containerView, CommonUtils.dpToPx(context, 1.0F), context.getResources().getColor(R.color.white),
				context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white), CommonUtils.dpToPx(context, 4.0F));
		setCanceledOnTouchOutside(false);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (trackPrimary) {
					EventReporter.report("click", -7004L, 35, 0, "", "");
				} else if (trackSecondary) {
					EventReporter.report("click", -6004L, 35, 0, "", "");
				}
				// Runs on every dismiss, so the notice counts as shown once it has been closed,
				// however the dialog was closed.
				AppPreferences.getInstance(ApplicationManager.getInstance()).setTeamNoticeShown(noticeId, noticeKey);
			}
		});
		ViewGroup.LayoutParams lp= containerView.getLayoutParams();
		// Four fifths of the screen width, so a 1080 px screen gives 864; the height follows the
		// content.
		lp.width = AppConstants.screenWidth * 4 / 5;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_confirm:
				dismiss();
				break;
			default:
		}
	}

	/**
	 * 显示群通知
	 * @param notice            显示通知的内容
	 */
	public void showNotice(GroupInfo.GroupNotice notice, String noticeKey, boolean trackPrimary, boolean trackSecondary) {
		if (!CommonUtils.isContextAlive(context)) {
			return;
		}
		if (notice == null || noticeKey == null) {
			return;
		}
		// These fields are set before the shown check, so an early return still replaces the id
		// and key; they only matter if the dialog is later shown and dismissed.
		this.trackPrimary = trackPrimary;
		this.trackSecondary = trackSecondary;
		this.noticeId = notice.notice_id;
		this.noticeKey = noticeKey;
		if (AppPreferences.getInstance(ApplicationManager.getInstance()).isTeamNoticeShown(noticeId, noticeKey) || notice.notice_id == 0) {
			return;
		}
		// An empty text or date hides its view rather than leaving a blank line, and the image
		// view appears only when a URL is present.
		if (!TextUtils.isEmpty(notice.notice_text)) {
			contentText.setText(notice.notice_text);
		} else {
			contentText.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(notice.publish_date)) {
			dateText.setText(String.format("发布时间：%1$s", notice.publish_date));
		} else {
			dateText.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(notice.notice_img)) {
			imageView.setVisibility(View.VISIBLE);
			imageView.loadImage(notice.notice_img, 0);
		} else {
			imageView.setVisibility(View.GONE);
		}
		if (trackPrimary) {
			EventReporter.report("view", -7004L, 35, 0,  "", "");
		} else if (trackSecondary) {
			EventReporter.report("view", -6004L, 35, 0,  "", "");
		}
		show();
	}
}
