/*
 * Shows one request from the helper list and lets the viewer approve or refuse it. onCreate reads
 * the GroupMsgHelperData from the "teamHelperBean" intent extra, and bindData fills the views and
 * picks the layout from its status string. The two buttons call verifyApply, which sends the
 * decision to the server. On success it posts the returned data on EventBus so the list screen can
 * replace its row, then rebinds this screen with that data. helperData holds the bound request and
 * is read by the click handlers.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupMsgHelperData;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMsgHelperVerifyResultBean;
import cn.ralvitor.ecalendar.chatroom.api.CoinGroupNetUnit;
import cn.ralvitor.ecalendar.chatroom.bean.GroupMsgHelperHolder;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.life.CenteredImageSpan;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;

public class TeamMessageHelperSecondActivity extends EFragmentActivity implements View.OnClickListener {

	private ETIconButtonTextView backButton;
	private ETNetworkImageView avatar;
	private TextView nameText;
	private TextView teamNameText;
	private TextView applyReasonText;
	private TextView applyResultText;
	private TextView negativeButton;
	private TextView positiveButton;
	private RelativeLayout topLayout;
	private RelativeLayout applyResultLayout;
	private LinearLayout bottomLayout;
	private View resultLine;

	private Activity activity;

	/**
	 * Last request that was bound successfully; it keeps its previous value when bindData receives
	 * null.
	 */
	private GroupMsgHelperData helperData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_helper_second);
		initView();
		// This is null if the extra is missing, and bindData then shows a toast and closes the
		// screen.
		GroupMsgHelperData data = (GroupMsgHelperData) getIntent().getSerializableExtra("teamHelperBean");
		bindData(data, true);
	}

	private void initView() {
		activity = this;
		applyFitsSystemWindows((LinearLayout) findViewById(R.id.ll_root));
		backButton = findViewById(R.id.tv_back);
		avatar = findViewById(R.id.iv_avatar);
		nameText = findViewById(R.id.tv_name);
		teamNameText = findViewById(R.id.tv_team_name);
		applyReasonText = findViewById(R.id.tv_apply_reason);
		applyResultText = findViewById(R.id.tv_apply_result);
		negativeButton = findViewById(R.id.tv_negative);
		positiveButton = findViewById(R.id.tv_positive);
		applyResultLayout = findViewById(R.id.rl_apply_result);
		topLayout = findViewById(R.id.rl_top);
		bottomLayout = findViewById(R.id.ll_bottom);
		resultLine = findViewById(R.id.line_result);

		avatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
		topLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
	}

	/**
	 * needFinish is true only for the bind at launch, so a null result after a verify shows a
	 * toast but keeps the screen open.
	 */
	private void bindData(GroupMsgHelperData data, boolean needFinish) {
		if (data == null) {
			CommonUtils.showResToastCompat(activity, R.string.getDataFailed2);
			if (needFinish) {
				exitActivity();
			}
			return;
		}
		helperData = data;
		avatar.loadImage(helperData.apply_avatar, R.drawable.person_default);
		nameText.setText(helperData.apply_nick_name);
		teamNameText.setText(helperData.group_name);
		applyReasonText.setText(helperData.apply_reason);
		// A pending request shows the buttons and hides the result row; the three final statuses
		// hide the buttons and show a result line. Any other value changes no visibility.
		switch (helperData.status) {
			case "VERIFYING":
				applyResultLayout.setVisibility(View.GONE);
				resultLine.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				// Each action button logs a view event with the same id that its click reports
				// later.
				EventReporter.report("view", -5001L, 35, 0, "", "");
				EventReporter.report("view", -5002L, 35, 0, "", "");
				break;
			case "REFUSE":
				applyResultLayout.setVisibility(View.VISIBLE);
				resultLine.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				// The three leading spaces reserve index 0 for the status icon span and pad it
				// from the text; the verifier appears as 你 when verify_uid belongs to the current
				// user.
				String refuse = "   " + (CommonUtils.isCurrentUser(activity, "" + helperData.verify_uid) ? "你" : helperData.verify_nick_name) + " 已拒绝该请求";
				SpannableString spanR = new SpannableString(refuse);
				// Colors the last six characters, the fixed verb phrase, whatever the name's
				// length. Example: a five-character nickname gives 3+5+7=15 characters, so the
				// span covers 9 to 15.
				spanR.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_theme)),
						refuse.length() - 6, refuse.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				Drawable rDrawable = getResources().getDrawable(R.drawable.icon_error);
				rDrawable.setBounds(0, 0, rDrawable.getIntrinsicWidth(), rDrawable.getIntrinsicHeight());
				// Replaces the first space with icon_error drawn at its intrinsic size.
				spanR.setSpan(new CenteredImageSpan(rDrawable), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				applyResultText.setText(spanR);
				break;
			case "ENABLE":
				applyResultLayout.setVisibility(View.VISIBLE);
				resultLine.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				String agree = "   " + (CommonUtils.isCurrentUser(activity, "" + helperData.verify_uid) ? "你" : helperData.verify_nick_name) + " 已通过该请求";
				SpannableString spanA = new SpannableString(agree);
				spanA.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_47a601)),
						agree.length() - 6, agree.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				Drawable aDrawable = getResources().getDrawable(R.drawable.icon_right);
				aDrawable.setBounds(0, 0, aDrawable.getIntrinsicWidth(), aDrawable.getIntrinsicHeight());
				spanA.setSpan(new CenteredImageSpan(aDrawable), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				applyResultText.setText(spanA);
				break;
			case "IGNORE":
				applyResultLayout.setVisibility(View.VISIBLE);
				resultLine.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				String ignore = "   申请已过期";
				SpannableString spanI = new SpannableString(ignore);
				// Here the last five characters are the whole message after the spaces, so all of
				// it is colored.
				spanI.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_theme)),
						ignore.length() - 5, ignore.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				Drawable iDrawable = getResources().getDrawable(R.drawable.icon_error);
				iDrawable.setBounds(0, 0, iDrawable.getIntrinsicWidth(), iDrawable.getIntrinsicHeight());
				spanI.setSpan(new CenteredImageSpan(iDrawable), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				applyResultText.setText(spanI);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_back:
				exitActivity();
				break;
			case R.id.rl_top:
				if (helperData != null) {
					// Opens the applicant's profile; the tap does nothing until a request has been
					// bound.
					UserProfileActivity.openLifeMyThreadActivity(activity, "", "" + helperData.apply_uid, 0);
				}
				break;
			case R.id.tv_negative:
				EventReporter.report("click", -5001L, 35, 0, "", "");
				verifyApply("REFUSE");
				break;
			case R.id.tv_positive:
				EventReporter.report("click", -5002L, 35, 0, "", "");
				verifyApply("ENABLE");
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventReporter.report("page_view", -50L, 35, 0, "", "");
	}

	/**
	 * Reads helperData.id, so a request must have been bound first. The status passed is "REFUSE"
	 * or "ENABLE", matching the cases in bindData.
	 */
	public void verifyApply(String status) {
		CoinGroupNetUnit.verifyGroupMsgHelper(activity, helperData.id, status, new NetRequestHelper.NetCallback<GroupMsgHelperVerifyResultBean>() {
			@Override
			public void onSuccess(GroupMsgHelperVerifyResultBean resultBean) {
				super.onSuccess(resultBean);
				if (resultBean.status == 1000) {
					GroupMsgHelperHolder holder = new GroupMsgHelperHolder(resultBean.data);
					// Posted before the rebind so TeamMessageHelperActivity replaces its row with
					// the same object shown here.
					EventBus.getDefault().post(holder);
					bindData(resultBean.data, false);
				} else {
					// A non-1000 status keeps the buttons in place and shows the server's desc.
					CommonUtils.showToastCompat(activity, resultBean.desc);
				}
			}

			@Override
			public void onError(VolleyError error) {
				// A network failure leaves the screen unchanged, so the user can tap again.
				CommonUtils.showResToastCompat(activity, R.string.net_error);
			}
		});
	}


}
