/*
 * Explains teenager mode and lets the user switch it, choosing what to show from the stored
 * account state. The explanation list comes from the init data held by dataManager, shown through
 * a RecyclerView adapter. Because the switch itself happens on the password screen, onResume
 * re-reads the mode each time so the title, button text and forgot-password link stay in step. The
 * forgot-password path first makes sure the account has a bound phone.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.settings.adapter.TeenagerIllustrateAdapter;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.lannenia.story.R;

public class TeenagerModeActivity extends EFragmentActivity implements View.OnClickListener
{
	private RelativeLayout rootLayout;
	private ETIconButtonTextView btnClose;
	private TextView tvTitle;
	private RecyclerView recyclerView;
	private TeenagerIllustrateAdapter illustrateAdapter;
	private TextView btnOpen;
	private TextView tvForgetPwd;
	private Activity activity;
	private UserPrefs accountManager;

	public static void openActivity(Activity activity)
	{
		activity.startActivity(new Intent(activity, TeenagerModeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setGestureDisabled(true);
		setContentView(R.layout.activity_teenager_mode);
		accountManager = UserPrefs.getInstance(this);
		activity = this;

		initViews();
	}

	private void initViews()
	{
		rootLayout = findViewById(R.id.rl_root);
		applyFitsSystemWindows(rootLayout);
		btnClose = findViewById(R.id.iv_close);
		tvTitle = findViewById(R.id.tv_title);
		btnOpen = findViewById(R.id.tv_open);
		tvForgetPwd = findViewById(R.id.tv_forget_pwd);
		recyclerView = findViewById(R.id.recyclerView);
		// The divider above the first item is skipped, so lines appear only between items.
		DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, 1, R.drawable.recycler_list_divider3);
		itemDecoration.setSkipFirstDivider(true);
		recyclerView.addItemDecoration(itemDecoration);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		illustrateAdapter = new TeenagerIllustrateAdapter(activity);
		recyclerView.setAdapter(illustrateAdapter);
		btnClose.setOnClickListener(this);
		btnOpen.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		// If no init data is loaded, the list stays empty.
		if (dataManager.getInitInfoData() != null)
		{
			illustrateAdapter.setItems(dataManager.getInitInfoData().tm_illustrate);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// In teenager mode the button text switches to closing and the forgot-password link shows;
		// the page view is reported only while the mode is off.
		if (accountManager.isTeenagerMode())
		{
			tvTitle.setText(CommonUtils.getStringRes(R.string.teenager_mode_opened));
			btnOpen.setText(CommonUtils.getStringRes(R.string.close_teenager_mode));
			tvForgetPwd.setVisibility(View.VISIBLE);
		}
		else
		{
			tvTitle.setText(CommonUtils.getStringRes(R.string.teenager_mode_unopened));
			btnOpen.setText(CommonUtils.getStringRes(R.string.open_teenager_mode));
			tvForgetPwd.setVisibility(View.GONE);
			EventReporter.report("page_view", -11571, 15, 0, "", "");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_open:
			// Opening and closing both go through the password screen. The open-click event is
			// reported only when the mode is currently off, and then exitActivity is called.
			TeenagerPasswordActivity.openActivity(activity);
			if (!accountManager.isTeenagerMode())
			{
				EventReporter.report("click", -115711, 15, 0, "", "");
			}
			exitActivity();
			break;
		case R.id.iv_close:
			exitActivity();
			break;
		case R.id.tv_forget_pwd:
			// A password reset needs a bound phone: without one the user is sent to bind a phone
			// with teenager-mode extras, and otherwise straight to code verification.
			if (TextUtils.isEmpty(UserPrefs.getInstance(activity).getUserPhone()))
			{
				CommonUtils.showResToast(R.string.bind_phone_first);
				Intent intent = new Intent(activity, BindPhoneActivity.class);
				intent.putExtra("teenagerMode", true);
				intent.putExtra("fromBind", true);
				startActivity(intent);
			}
			else
			{
				TeenagerVerifyCodeActivity.openActivity(activity);
			}
			break;
		default:
			break;
		}

	}
}
