/*
 * Builds the settings screen, routes each tapped row to another screen or action, and runs the
 * slow work (update check, cache clearing, logout) on plain background threads. Each thread
 * reports progress to the main thread only by posting numbered messages to the weak handler, and
 * onMessage turns them into progress dialogs, toasts and result dialogs; 11 opens the update
 * progress dialog and 10, 12 or 13 closes it, 14/15 bracket cache clearing, 16 asks to confirm
 * logout, and 17/18 bracket logout. Update state persists in UpdatePrefs so refreshVersionInfo can
 * redraw the version row after any check. The teenager-mode label is kept current both in onResume
 * and through an EventBus subscription.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.TeenagerLogoutDialog;
import cn.ralvitor.ecalendar.dialog.UpdateDialog;
import cn.ralvitor.ecalendar.eventbus.event.TeenagerModeChangedEvent;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.push.PushHelper;
import cn.ralvitor.ecalendar.search.SearchHistory;
import cn.ralvitor.ecalendar.settings.test.ui.DebugEntryActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountManager;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.config.SyncConfig;
import cn.ralvitor.ecalendar.tools.history.HelpActivity;
import cn.ralvitor.ecalendar.update.UpdateChecker;
import cn.ralvitor.ecalendar.update.UpdateInfo;
import cn.ralvitor.ecalendar.update.UpdatePrefs;
import cn.lannenia.story.R;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 * 
 */
public class SettingsActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback
{
	private LinearLayout layoutRoot;
	private Activity activity;
	private ETIconButtonTextView btnBack;
	private TextView tvFeedBackHot;
	private TextView tvAboutUs;
	private LinearLayout layoutClearCache;
	private LinearLayout layoutTeenagerMode;
	/**
	 * 青少年模式状态
	 */
	private TextView tvTeenagerModeStatus;
	private LinearLayout layoutCheckUpdate;
	private TextView tvNewVersionHint, tvVersionCode;
	/**
	 * logout button
	 */
	private TextView tvLogout;
	private TextView tvScheme, tvTestDialog;

	/**
	 * 当前应用的版本信息
	 */
	private DeviceInfo versionInfo;
	/** 版本更新的相关设置 */
	private UpdatePrefs settingsPrefs;
	/** 服务器返回的版本更新信息 */
	private UpdateInfo updateInfo;
	/**
	 * 用户账号信息
	 */
	private UserPrefs accountManager;
	/**
	 * show the progress bar
	 */
	private ProgressDialog progressDialog;
	/**
	 * Loading dialog used only by logout (messages 16 to 18); null until the first logout starts.
	 */
	private Dialog dialog = null;
	private SettingsCache loginManager;
	/** 问题反馈 */
	private RelativeLayout layoutFeed;
	private RelativeLayout layoutEditInformation;
	/** 账号管理 */
	private RelativeLayout layoutEditAccount;

	/**
	 * 用于在主线程处理后台线程发来的消息
	 */
	private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

	/**
	 * Binds the stored preference singletons before initViews, because refreshVersionInfo inside
	 * initViews reads settingsPrefs and versionInfo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.settingsactivity);
		loginManager = SettingsCache.getInstance(activity);
		accountManager = UserPrefs.getInstance(activity);
		settingsPrefs = UpdatePrefs.getInstance(this);
		versionInfo = new DeviceInfo(activity);
		initViews();
		requestSyncStatus();
		// Registers for TeenagerModeChangedEvent so the teenager-mode label follows changes made on other
		// screens; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	private void initViews()
	{
		layoutRoot = findViewById(R.id.LinearLayout01);
		applyFitsSystemWindows(layoutRoot);
		btnBack = findViewById(R.id.button_back);
		tvAboutUs = findViewById(R.id.text_about_us);
		layoutClearCache = findViewById(R.id.linearLayout_settings_clear_cache);
		layoutCheckUpdate = findViewById(R.id.linearLayout_settings_checkUpdate);
		tvNewVersionHint = findViewById(R.id.tv_more_isnewversion);
		tvVersionCode = findViewById(R.id.tv_more_isnewversion_code);
		btnBack.setOnClickListener(this);
		tvAboutUs.setOnClickListener(this);
		layoutClearCache.setOnClickListener(this);
		layoutCheckUpdate.setOnClickListener(this);
		findViewById(R.id.layout_remind).setOnClickListener(this);
		tvLogout = findViewById(R.id.text_logout);
		tvLogout.setOnClickListener(this);
		refreshVersionInfo();
		layoutFeed = findViewById(R.id.layout_feed);
		layoutFeed.setOnClickListener(this);
		layoutEditInformation = findViewById(R.id.layout_edit_information);
		layoutEditInformation.setOnClickListener(this);
		layoutEditAccount = findViewById(R.id.layout_edit_account);
		layoutEditAccount.setOnClickListener(this);
		tvFeedBackHot = findViewById(R.id.tv_feed_back_hot);
		// The red dot on the feedback row stays visible until the row is tapped, which clears the
		// flag.
		tvFeedBackHot.setVisibility(dataManager.isFeedBackIconShow() ? View.VISIBLE : View.GONE);
		EventReporter.report("view", -1151, 15, 0, "", "");
		layoutTeenagerMode = findViewById(R.id.linearLayout_settings_teenager_mode);
		tvTeenagerModeStatus = findViewById(R.id.tv_teenager_mode_status);
		layoutTeenagerMode.setOnClickListener(this);
		tvScheme = findViewById(R.id.text_scheme);
		tvScheme.setOnClickListener(this);
		// The scheme and debug rows are wired to click handlers but start hidden, so they cannot
		// be tapped unless something makes them visible.
		tvScheme.setVisibility(View.GONE);
		tvTestDialog = findViewById(R.id.text_test_dialog);
		tvTestDialog.setOnClickListener(this);
		tvTestDialog.setVisibility(View.GONE);
	}

	/**
	 * A non-empty stored update code means a newer version was found earlier: the row then shows
	 * the hint and the new version name in red. Otherwise it shows the installed version name in
	 * grey. checkUpdate writes or clears that code before asking for a redraw.
	 */
	private void refreshVersionInfo()
	{
		String newcode = settingsPrefs.getUpdateCode();
		if (!TextUtils.isEmpty(newcode))
		{
			tvNewVersionHint.setVisibility(View.VISIBLE);
			tvVersionCode.setTextColor(getResources().getColor(R.color.red));
			tvVersionCode.setText(newcode);
		}
		else
		{
			tvNewVersionHint.setVisibility(View.GONE);
			tvVersionCode.setTextColor(getResources().getColor(R.color.color_888888));
			tvVersionCode.setText(getResources().getString(R.string.visioncode_now) + versionInfo.getVersionName());
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_back:
			finish();
			break;
		case R.id.text_about_us:
			Intent intentAboutUs = new Intent(this, AboutActivity.class);
			startActivity(intentAboutUs);
			EventReporter.report("click", -409, 15, 0, "", "");
			break;
		case R.id.linearLayout_settings_clear_cache:
			clearCache();
			EventReporter.report("click", -406, 15, 0, "", "");
			break;
		case R.id.linearLayout_settings_checkUpdate:
			EventReporter.report("click", -1151, 15, 0, "", "");
			// Without a network the check is never started, so no progress dialog opens.
			if (!CommonParams.isNetworkAvailable(this))
			{
				CommonUtils.showToastCompat(this, getString(R.string.netException));
				return;
			}
			checkUpdate();
			break;
		case R.id.layout_remind:
			Intent intent = new Intent(this, RemindSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.text_logout:
			// In teenager mode logout is refused and only an explanatory dialog is shown.
			if (accountManager.isTeenagerMode())
			{
				new TeenagerLogoutDialog(activity).show();
				return;
			}
			if (!TextUtils.isEmpty(loginManager.getLoginId()))
			{
				String loginMode = loginManager.getLoginType();
				if (!TextUtils.isEmpty(loginMode))
				{
					String loginNote = accountManager.getUserNick();
					// Login types 0 and 5 append a provider note to the nickname; any other
					// numeric type leaves it as the bare nickname. The type travels to message 16
					// as msg.obj, where type 5 also triggers SyncConfig logout.
					int type = Integer.valueOf(loginMode);

					switch (type)
					{
					case 0:
						loginNote += getResources().getString(R.string.loginNote_zhwnl);
						break;
					case 5:
						loginNote += getResources().getString(R.string.loginNote_weixin);
						break;
					}
					Message msg = handler.obtainMessage(16, type);
					msg.getData().putString("msg", loginNote);
					handler.sendMessage(msg);
				}
			}
			EventReporter.report("click", -410, 15, 0, "", "");
			break;
		case R.id.layout_edit_information:
			if (!LoginHelper.isLoggedIn(activity))
			{
				RegistAndLoginActivity.openLoginActivity(activity, "");
				return;
			}
			startActivity(new Intent(this, EditUserInfoActivity.class));
			break;
		case R.id.layout_edit_account:
			if (!LoginHelper.isLoggedIn(activity))
			{
				RegistAndLoginActivity.openLoginActivity(activity, "");
				return;
			}
			// Account settings need both a login and teenager mode off; editing profile info needs
			// only a login.
			if (accountManager.isTeenagerMode())
			{
				CommonUtils.showToast(getString(R.string.teenager_forbid_set_account));
				return;
			}
			startActivity(new Intent(this, UserInfoSettingsActivity.class));
			EventReporter.report("click", -510, 15, 0, "", "");
			break;
		case R.id.layout_feed:
			dataManager.setFeedBackIconShow(false);
			HelpActivity.openHelpActivity(activity);
			EventReporter.report("click", -408, 15, 0, "", "");
			break;
		case R.id.linearLayout_settings_teenager_mode:
			if (!LoginHelper.isLoggedIn(activity))
			{
				RegistAndLoginActivity.openLoginActivity(activity, CommonUtils.getStringRes(R.string.login_first));
				return;
			}
			TeenagerModeActivity.openActivity(activity);
			JSONObject object = new JSONObject();
			try
			{
				// The reported state is the mode before the user changes anything on the opened
				// screen, "1" on and "0" off.
				object.put("state", accountManager.isTeenagerMode() ? "1" : "0");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			EventReporter.report("click", -1157, 15, 0, "", object.toString());
			break;
		case R.id.text_scheme:
			SchemeActivity.openSchemeActivity(this);
			break;
		case R.id.text_test_dialog:
			DebugEntryActivity.startAction(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 从服务器上检查最新程序
	 */
	private void checkUpdate()
	{
		// Message 11 goes out first, so the progress dialog exists before 10, 12 or 13 try to
		// cancel it. Any exception in the check falls through to 13, the failure dialog.
		new Thread()
		{

			@Override
			public void run()
			{
				try
				{
					handler.sendEmptyMessage(11);
					// 更新最后一次时间记录
					settingsPrefs.setUpdateTime(System.currentTimeMillis());
					UpdateChecker checker = new UpdateChecker();
					checker.checkUpdate(activity, versionInfo.getPackageName());
					updateInfo = checker.getUpdateInfo();
					int visionCode = 0;
					int updateVisionCode = 0;
					try
					{
						if (!TextUtils.isEmpty(versionInfo.getVersionName().trim()))
						{
							// Version names are compared as integers with the dots removed, for
							// example "6.2.1" becomes 621. A name that is empty or not numeric
							// leaves the value at 0.
							visionCode = Integer.parseInt(versionInfo.getVersionName().trim().replaceAll("\\.", ""));
						}
					} catch (Exception e)
					{

					}
					try
					{
						if (!TextUtils.isEmpty(updateInfo.versionName))
						{
							updateVisionCode = Integer.parseInt(updateInfo.versionName.trim().replaceAll("\\.", ""));
						}
					} catch (Exception e)
					{

					}
					// An update is reported when the server code is higher, or when the codes are
					// equal, the names differ and the remote digits are larger. For example, codes
					// 50 and 50 with names "6.2.1" and "6.2.2" give 621 < 622, which counts as an
					// update.
					if ((updateInfo.versionCode > versionInfo.getVersionCode()) || ((updateInfo.versionCode == versionInfo.getVersionCode()) && !TextUtils.equals(updateInfo.versionName, versionInfo.getVersionName()) && (visionCode < updateVisionCode)))// 如果更新code值大于本地,是有更新

					{
						// Records whether the installed code is below the server's minimum, then
						// stores the new version name for refreshVersionInfo to display.
						settingsPrefs.setNeedCheckUpdate((versionInfo.getVersionCode() < updateInfo.minVersionCode));
						settingsPrefs.setUpdateCode(updateInfo.versionName);
						handler.sendEmptyMessage(10);
					}
					else if (updateInfo.versionCode == 0)
					{
						if (updateInfo.status == 1000)
						{
							handler.sendEmptyMessage(12);
						}
						else
						{
							handler.sendEmptyMessage(13);
						}
					}
					else
					{
						// No newer version: clearing the stored code lets the version row return
						// to the installed version, and any APK already downloaded to the update
						// path is removed.
						settingsPrefs.setNeedCheckUpdate(false);
						settingsPrefs.setUpdateCode("");
						// 删除提前下载完毕的版本历史
						File delFile = new File(UpdatePrefs.getInstance(activity).getDownApkPath());
						if (delFile.exists())
						{
							delFile.delete();
						}
						handler.sendEmptyMessage(12);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(13);
				}
			}
		}.start();
	}

	/*
	 * 清除缓存目录
	 */
	private void clearCache()
	{
		final NoticeDialog dialog = new NoticeDialog(this);
		dialog.setTitleText(getString(R.string.setting_clear_cache));
		dialog.setMessage(getString(R.string.settings_clear_content));
		dialog.setPositiveButton(getString(R.string.btn_ok), new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Message 14 is skipped if a progress dialog is already showing, so
						// repeated confirmations reuse the one dialog.
						handler.sendEmptyMessage(14);
						CacheManager.deleteDir(AppConstants.TEMP_DIR);
						CacheManager.deleteDir(AppConstants.RECORD_DIR);
						CacheManager.deleteDir(AppConstants.DELAY_DIR);
						// 只有当已登录时才清除该缓存
						if (!TextUtils.isEmpty(loginManager.getLoginId()))
						{
							CacheManager.deleteDir(AppConstants.ICON_DIR);
						}
						handler.sendEmptyMessage(15);
					}
				}).start();

			}
		});
		dialog.setNegativeButton(getString(R.string.btn_cancel), new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

			}
		});
		dialog.show();
	}

	/**
	 * Runs on the main thread, so it may touch views and dialogs that the worker threads must not.
	 */
	@Override
	public void onMessage(Message msg)
	{
		switch (msg.what)
		{
		case 10:
			// Cases 10, 12 and 13 assume case 11 has already created progressDialog, which
			// checkUpdate guarantees by sending 11 first.
			progressDialog.cancel();
			refreshVersionInfo();
			showUpdateDialog();
			break;
		case 11:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(R.string.settings_checking));
			progressDialog.show();
			break;
		case 12:
			progressDialog.cancel();
			refreshVersionInfo();
			showResultDialog(1);
			break;
		case 13:
			progressDialog.cancel();
			showResultDialog(2);
			break;
		case 14:
			if (progressDialog != null && progressDialog.isShowing())
				return;
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(R.string.clearDataing));
			progressDialog.show();
			break;
		case 15:
			CommonUtils.showToastCompat(this, getResources().getString(R.string.setting_clear_cache_tips));
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			break;
		case 16:
		{
			// The confirm button captures the login type; only type 5 also signs out of SyncConfig
			// before the shared logout.
			final int loginType = (Integer) msg.obj;
			if (dialog != null && dialog.isShowing())
				dialog.cancel();
			NoticeDialog noticeDialog = new NoticeDialog(activity);
			noticeDialog.setTitleText(getResources().getString(R.string.warn));
			noticeDialog.setMessage("确定退出登录？");
			noticeDialog.centerMessage();
			noticeDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (loginType == 5)
					{
						SyncConfig.getInstance(getApplicationContext()).logout();
					}
					logout();
				}
			});
			noticeDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
			noticeDialog.show();
			break;
		}
		case 17:
			if (dialog != null && dialog.isShowing())
				return;
			// A new loading dialog is created only when none is showing, so a second logout tap
			// does not stack dialogs.
			dialog = CommonUtils.createLoadingDialog(activity, getResources().getString(R.string.clearDataing), false, R.color.white);
			dialog.show();
			break;
		case 18:
			if (dialog != null && dialog.isShowing())
				dialog.cancel();
			// After logout the app broadcasts an action, opens the login screen and hides the
			// logout row; onResume hides that row too while logged out.
			activity.sendBroadcast(new Intent("cn.lannenia.story_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA"));
			Intent mIntent = new Intent(activity, RegistAndLoginActivity.class);
			startActivity(mIntent);
			tvLogout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Ordered on one background thread: show the loading dialog, log out the account, refresh the
	 * push alias, clear search tips, then hand the finish step back to the main thread through
	 * message 18.
	 */
	public void logout()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				handler.sendEmptyMessage(17);
				AccountManager.logout(activity);
				PushHelper.getInstance(getApplicationContext()).refreshAlias();
				SearchHistory.getInstance(activity).clearTips();
				handler.sendEmptyMessage(18);
			}

		}.start();
	}

	/**
	 * 显示新版本更新确定框
	 */
	private void showUpdateDialog()
	{
		// Skipped once the activity is no longer alive or when no update info was kept.
		if (!alive || updateInfo == null)
			return;
		UpdateDialog updateDialog = new UpdateDialog(activity, 1);
		updateDialog.bindData(updateInfo);
		updateDialog.show();
	}

	/**
	 * State 1 shows an "already latest" notice with a single button. State 2 shows a failure
	 * notice whose positive button runs checkUpdate again, this time without the network test in
	 * onClick.
	 */
	private void showResultDialog(int state)
	{
		if (!alive)
			return;
		try
		{
			NoticeDialog dialog = new NoticeDialog(this);
			if (state == 1)
			{ // 已经是最新
				dialog.setTitleText(getResources().getString(R.string.settingsActivity_9));
				dialog.setMessage(getResources().getString(R.string.settingsActivity_7));
				dialog.setNegativeButton(getResources().getString(R.string.btn_ok), null);
			}
			else if (state == 2)
			{ // 检查更新发生异常
				dialog.setTitleText(getResources().getString(R.string.notice));
				dialog.setMessage(getResources().getString(R.string.settingsActivity_8));
				dialog.setNegativeButton(getResources().getString(R.string.settingsActivity_6), null);
				dialog.setPositiveButton(getResources().getString(R.string.settingsActivity_10), new android.view.View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						checkUpdate();
					}
				});
			}
			dialog.show();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void requestSyncStatus()
	{
		// Syncs user data with the stored uid and token when the screen opens; both callbacks are
		// empty, so the result does not change this screen.
		AccountManager.syncUserData(accountManager.getUserUid(), accountManager.getUserAcctk(), new AccountManager.LoginCallback()
		{
			@Override
			public void onSuccess()
			{

			}

			@Override
			public void onFailure(String msg)
			{
			}
		}, activity);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		EventReporter.report("page_view", -5, 15, 0, "", "");
		EventReporter.report("view", -510, 15, 0, "", "");
		// Recomputed on every resume because login, logout and the teenager mode can all change on
		// screens opened from here.
		tvLogout.setVisibility(LoginHelper.isLoggedIn(activity) ? View.VISIBLE : View.GONE);
		boolean teenagerMode = accountManager.isTeenagerMode();
		tvTeenagerModeStatus.setSelected(teenagerMode);
		tvTeenagerModeStatus.setText(CommonUtils.getStringRes(teenagerMode ? R.string.opened : R.string.unopened));
		JSONObject object = new JSONObject();
		try
		{
			object.put("state", teenagerMode ? "1" : "0");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		EventReporter.report("view", -1157, 15, 0, "", object.toString());
	}

	@Override
	protected void onDestroy()
	{
		// Drops messages still queued to the handler so none of them is handled while the activity
		// is being destroyed.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Sticky delivery means the most recently posted event also arrives on registration in
	 * onCreate, not only events posted later.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEventMainThread(TeenagerModeChangedEvent event)
	{
		if (event == null)
			return;
		tvTeenagerModeStatus.setSelected(event.enabled);
		tvTeenagerModeStatus.setText(CommonUtils.getStringRes(event.enabled ? R.string.opened : R.string.unopened));
	}
}
