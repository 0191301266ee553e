/*
 * Base activity that registers itself with ApplicationManager and can wrap its layout in a
 * MyGestureView that ends the activity when the gesture closes it. It also tints the status bar
 * and reports page enter, exit and optional usage time. onResume and onPause mirror each other:
 * they bind or unbind the timer service, report the access event, and start or stop the usage
 * timer. The back key and a gesture close both go through exitActivity, so onBeforeExit runs
 * before finish. finish may pass the intent to PushNotificationHandler. Subclasses change
 * behaviour by overriding the boolean hooks at the end.
 */
package cn.ralvitor.ecalendar.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.push.PushNotificationHandler;
import cn.ralvitor.ecalendar.service.TimerService;
import cn.lannenia.analytics.PageTracker;
import cn.lannenia.story.R;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EFragmentActivity extends FragmentActivity implements PageTracker {

	protected Activity activity;
	protected LocationHelper appConfig = null;
	protected AppPreferences dataManager = null;
	protected ApplicationManager appManager = null;
	protected boolean alive = true;
	private LinkedList<Request> requests;
	private MyGestureView gestureView;
	private Intent timerIntent;
	private ServiceConnection timerConnection;
	private MyGestureView.GestureStateListener gestureListener = null;
	protected boolean fitsSystemWindows = false;
	public boolean resumed = true;
	public boolean fromPush = false;
	public boolean extraFlag = false;
	public boolean fromWidget = false;
	public boolean gestureDisabled = false;
	// 使用时长上报参数，可通过setAnalyticsInfo定制
	private String analyticsAction = "exit";
	private String analyticsTag = "";
	private long analyticsId;
	private int analyticsType;
	private int analyticsSource;
	private String analyticsReferrer;
	private String analyticsExtras = "";
	/**
	 * Holds System.nanoTime from the last resume when usage tracking is on; 0 means no span is
	 * pending.
	 */
	private long resumeTimeNanos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the rest of setup. applyStatusBarTint sets fitsSystemWindows, which
		// applyFitsSystemWindows later consumes.
		if (shouldTintStatusBar()) {
			applyStatusBarTint();
		}
		activity = this;
		appConfig = LocationHelper.getInstance(getApplicationContext());
		alive = true;
		appManager = ApplicationManager.getInstance();
		appManager.addActivity(this);

		dataManager = AppPreferences.getInstance(activity);
		Intent intent = getIntent();
		if (intent != null) {
			// Both flags are read only here. finish uses them for the push back jump, and
			// onNewIntent does not refresh them.
			fromWidget = intent.getBooleanExtra("isFromWidget", false);
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromPush = bundle.getBoolean(PushNotificationHandler.isIntentFromPushKey, false);
			}
		}
		timerIntent = new Intent(this, TimerService.class);
		// Both callbacks are empty; binding in onResume with BIND_AUTO_CREATE creates the service
		// and keeps it bound while the activity is resumed.
		timerConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}
		};
	}

	@Override
	public void setContentView(int layoutResID) {
		if (useGestureView()) {
			gestureView = new MyGestureView(this);
			// This passes a View, so the platform overload runs instead of this method. The layout
			// inflated below then becomes the gesture view's child.
			setContentView(gestureView);
			gestureView.setMyGestureViewChanged(new MyGestureView.GestureStateListener() {
				@Override
				public void onStateChanged(MyGestureView.MyGestureViewState myViewState) {
					if (null != gestureListener) {
						gestureListener.onStateChanged(myViewState);
					}

					// Once the custom listener has seen the state, VIEWCLOSED ends the activity
					// through exitActivity.
					if (myViewState == MyGestureView.MyGestureViewState.VIEWCLOSED) {
						EFragmentActivity.this.exitActivity();
					}

				}
			});
			gestureView.setAsGestureViewScale(this.getGestureViewScale());
			LayoutInflater.from(this).inflate(layoutResID, gestureView, true);
		} else {
			super.setContentView(layoutResID);
		}

	}

	/**
	 * 此方法响应状态栏填充属性
	 * @param container 父容器
	 */
	public void applyFitsSystemWindows(ViewGroup container) {
		// This is one-shot: the flag is cleared after use, so only the first container passed in
		// gets fitsSystemWindows.
		if (fitsSystemWindows) {
			container.setFitsSystemWindows(true);
			container.setClipToPadding(true);
			fitsSystemWindows = false;
		}
	}

	/**
	 * 清空父容器背景，并将背景色设为白色
	 * @param container 父容器
	 */
	public void clearGroupBackground(ViewGroup container) {
		container.setBackgroundDrawable(null);
		container.setBackgroundColor(Color.WHITE);
	}
	/**
	 * 更改相关背景
	 * @param container 父容器
	 */
	public void applyGroupTheme(ViewGroup container) {
		applyFitsSystemWindows(container);
		clearGroupBackground(container);
		View cv = getWindow().getDecorView();
		View vv = cv.getRootView();
		applyCommonButtonTheme(vv);
	}
	/**
	 * 为通用按钮设置带按压状态的圆角背景
	 */
	public void setViewSelector(View view) {
		GradientDrawable defalutGd = new GradientDrawable();
		defalutGd.setColor(AppConstants.themeColor);
		defalutGd.setCornerRadius(CommonUtils.dpToPx(EFragmentActivity.this, 3.0f));
		GradientDrawable pressGd = new GradientDrawable();
		pressGd.setColor(AppConstants.THEME_COLOR);
		pressGd.setCornerRadius(CommonUtils.dpToPx(EFragmentActivity.this, 3.0f));
		StateListDrawable sd = new StateListDrawable();
		// StateListDrawable uses the first matching state set. Only the idle state (not focused,
		// selected or pressed) gets the default colour; selected, focused or pressed views all get
		// pressGd, both with 3dp corners.
		sd.addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed }, defalutGd);
		sd.addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed }, pressGd);
		sd.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_pressed }, pressGd);
		sd.addState(new int[] { android.R.attr.state_pressed }, pressGd);
		applyButtonBackground(view, sd);
	}
	/**
	 * 递归更换通用按钮样式
	 */
	private void applyCommonButtonTheme(View vv) {
		// Only non-group views are tested for the tag, so a ViewGroup carrying it is searched but
		// never styled itself.
		if (vv instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vv).getChildCount(); i++) {
				View vvv = ((ViewGroup) vv).getChildAt(i);
				applyCommonButtonTheme(vvv);
			}
		} else {
			//为控件添加样式
			if (vv.getTag() != null) {
				String s = vv.getTag().toString();
				if (s.equals("common_btn_theme")) {
					CommonUtils.setGradientBackground(vv, 50);
				}
			}
		}
	}

	/**
	 * 递归设置通用类型按钮背景
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void applyButtonBackground(View vv, StateListDrawable sd) {
		if (vv instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vv).getChildCount(); i++) {
				View vvv = ((ViewGroup) vv).getChildAt(i);
				applyButtonBackground(vvv, sd);
			}
		} else {
			//为控件添加样式
			if (vv.getTag() != null) {
				String s = vv.getTag().toString();
				if (s.equals("common_btn_theme")) {
					// setBackground exists from API 16, but it is used only above 16, so API 16
					// itself takes the deprecated call.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
						vv.setBackground(sd);
					} else {
						vv.setBackgroundDrawable(sd);
					}
				}
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This uses the same gestureDisabled check as the bind in onResume, so an unbind follows a
		// bind while the flag stays unchanged.
		if (!gestureDisabled) {
			unbindService(timerConnection);
		}
		if (shouldReportAccess()) {
			JSONObject params = new JSONObject();
			try {
				params.put("path", getComponentName().getClassName());
				params.put("action", "exit");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CommonUtils.printLog("peacock---->args:" + params);
			EventReporter.report("act-access", params);
		}
		if(shouldReportPageView()) {
			MobclickAgent.b(getComponentName().getClassName());
		}
		MobclickAgent.a(this);
		if(shouldTrackUsage()&&resumeTimeNanos>0){
			JSONObject extraJo = new JSONObject();
			// Elapsed time since onResume in milliseconds; for example, 2.5 s gives use_time_ms
			// "2500", which is added to the JSON parsed from analyticsExtras. Spans under 1 ms
			// round to 0 and are not reported.
			long duration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime()-resumeTimeNanos);
			if(duration>0) {
				try {
					if(!TextUtils.isEmpty(analyticsExtras)){
						// If analyticsExtras is not valid JSON, the exception skips the put and an
						// empty object is reported.
						extraJo = new JSONObject(analyticsExtras);
					}
					extraJo.put("use_time_ms",duration+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EventReporter.report(analyticsAction, analyticsId, analyticsType, analyticsSource, analyticsTag, extraJo.toString(), analyticsReferrer);
			}
			// Cleared so that a second pause without a new resume cannot report the same span
			// again.
			resumeTimeNanos = 0l;
		}
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!gestureDisabled) {
			bindService(timerIntent, timerConnection, BIND_AUTO_CREATE);
		}

		if (shouldReportAccess()) {
			JSONObject params = new JSONObject();
			try {
				params.put("path", getComponentName().getClassName());
				params.put("action", "enter");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			CommonUtils.printLog("peacock---->args:" + params);
			EventReporter.report("act-access", params);
		}
		if (shouldReportPageView()) {
			MobclickAgent.a(getComponentName().getClassName());
		}
		MobclickAgent.b(this);
		// Only with AppConstants.debugFlag set does applyWindowFlags OR FLAG_SHOW_WHEN_LOCKED into
		// the window's current attributes.
		if (AppConstants.debugFlag) {
			applyWindowFlags();
		}
		if(shouldTrackUsage()){
			resumeTimeNanos = System.nanoTime();
		}
		resumed = true;
	}

	public LinkedList<Request> getRequests() {
		// Created on first use; every request added to this list is cancelled in onDestroy.
		if (requests == null)
			requests = new LinkedList<Request>();
		return requests;
	}

	@Override
	protected void onDestroy() {
		// alive turns false before pending requests are cancelled and the activity is
		// unregistered.
		alive = false;
		if (requests != null) {
			for (Request req : requests) {
				if (req != null)
					req.cancel();
			}
		}
		appManager.removeActivity(this);
		super.onDestroy();
	}

	public void exitActivity() {
		onBeforeExit();
		finish();
	}

	/**
	 * 延迟1秒检查，当前页面索引为0时禁用手势
	 */
	protected void scheduleGestureCheck() {
		// After 1000 ms on the shared UI handler, the swipe gesture is turned off if
		// appManager.getTopActivityIndex() returns 0.
		Handler handler = appManager.getUiHandler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int topIndex = appManager.getTopActivityIndex();
				if (topIndex == 0) {
					setGestureEnabled(false);
				}
			}
		}, 1000);
	}

	public void setGestureEnabled(boolean enabled) {
		if (gestureView != null) {
			gestureView.setGestureViewEnable(enabled);
		}
	}

	@SuppressLint("NewApi")
	public void applyStatusBarTint() {
		// From API 21 the content is laid out under a drawn status bar. API 23 and up make the bar
		// transparent, and API 21 and 22 fill it with getStatusBarColor, which is black by
		// default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			fitsSystemWindows = true;
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				window.setStatusBarColor(Color.TRANSPARENT);
				// For this manufacturer, dark status-bar text is also requested through its own
				// window flag.
				if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
					setMiuiDarkStatusBar(true);
				}
			} else {
				window.setStatusBarColor(getStatusBarColor());
			}
		} else {
			fitsSystemWindows = false;
		}
	}

	/**
	 * Reads a vendor dark-mode flag through reflection and calls setExtraFlags(value, mask) on the
	 * window: darkFont true sets the flag, false clears it. Where the class is absent the lookup
	 * throws, and the exception is only printed.
	 */
	public void setMiuiDarkStatusBar(boolean darkFont) {
		Class<? extends Window> clazz = getWindow().getClass();
		try {
			int darkModeFlag;
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			extraFlagField.invoke(getWindow(), darkFont ? darkModeFlag : 0, darkModeFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getStatusBarColor() {
		return getResources().getColor(R.color.black);
	}

	public void applyWindowFlags() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
	}

	public void setGestureListener(MyGestureView.GestureStateListener listener) {
		this.gestureListener = listener;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// Applies only when the activity was opened from a push and not from a widget; getIntent
		// returns the latest intent stored by onNewIntent.
		if (!fromWidget && fromPush) {
			PushNotificationHandler.handleBackJump(this, getIntent());
		}
		super.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that getIntent, which finish uses, returns the newest intent.
		setIntent(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The options overload exists only from API 16, so older devices are checked here, and
		// intents nothing can resolve are dropped instead of started.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			if (!canResolveIntent(intent)) {
				return;
			}
			appManager.setActionIfMissing(intent);
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
		// An intent that no installed activity can handle is ignored silently, and no result is
		// delivered.
		if (canResolveIntent(intent)) {
			appManager.setActionIfMissing(intent);
			super.startActivityForResult(intent, requestCode, options);
		}
	}

	private boolean canResolveIntent(Intent intent) {
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		return list != null && list.size() > 0;
	}

	protected void setAnalyticsInfo(String action, long id, int type, int source, String tag,String extras, String referrer) {
		// An empty action keeps the previous one, which starts as "exit". The other values are
		// replaced as given, and extras should be a JSON object string because onPause parses it.
		if(!TextUtils.isEmpty(action)) {
			analyticsAction = action;
		}
		analyticsId = id;
		analyticsType = type;
		analyticsSource = source;
		analyticsTag = tag;
		analyticsExtras = extras;
		analyticsReferrer = referrer;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through exitActivity so onBeforeExit runs first.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setGestureDisabled(boolean gestureDisabled) {
		this.gestureDisabled = gestureDisabled;
	}

	@Override
	public String getPageName() {
		return getComponentName().getClassName();
	}

	@Override
	public JSONObject getPageProperties() throws JSONException {
		return new JSONObject();
	}

	protected boolean isSwipeBackEnabled() {
		return true;
	}

	public boolean useGestureView() {
		return true;
	}

	protected boolean shouldTintStatusBar() {
		return true;
	}

	public int getGestureViewScale() {
		return 1;
	}

	/**
	 * 是否进行页面浏览事件上报，默认上报
	 */
	public boolean shouldReportPageView() {
		return true;
	}
	/**
	 * 是否进行访问事件上报，默认上报
	 */
	public boolean shouldReportAccess() {
		return true;
	}
	/**
	 * 退出事件前自定义操作
	 */
	protected void onBeforeExit(){

	}

	/**
	 * 是否进行使用时长上报，默认不上报
	 */
	protected boolean shouldTrackUsage() {
		return false;
	}
}
