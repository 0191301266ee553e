/*
 * Runs the reset-password-by-phone screen: the phone number comes from the launching intent, the
 * user enters the SMS code and a new password, and the password is reset on the server. Each
 * network call runs on its own short-lived thread and reports back only by posting message codes
 * to the main-thread handler, which alone touches views. Tapping Next validates the input and
 * calls checkVerifyCode; a success reply makes the handler call resetPassword with the encrypted
 * password, and a success reply there closes this screen. A 60-second IdentifyCountDown locks the
 * resend button from onCreate on and again after each successful send, while inputWatcher decides
 * when Next is clickable.
 */
package cn.ralvitor.ecalendar.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过手机号找回账户密码
 */
public class GetBackPswWithPhoneActivity extends EFragmentActivity implements View.OnClickListener {
	/**
	 * Kept so the handler can check that this instance is still alive and show toasts against it
	 * when a worker thread's reply arrives.
	 */
	private Activity activity;

	private TextView identifyButton;// 验证码按钮
	private EditText identifyCodeInput;// 验证码输入
	private EditText passwordInput;// 密码输入
	private Button nextButton;// 下一步按钮
	private LoadingView loadingView;// 加载进度框
	private TextView showPasswordButton;// 显示密码
	/**
	 * Filled from the "phone" extra in onCreate and reused by the send, verify and reset requests.
	 */
	private String phone = "";// 手机号
	private boolean isShowPassword = false;// 是否显示密码
	/**
	 * Replaced with a new instance by the handler after each successful send; onCreate starts the
	 * first one.
	 */
	private IdentifyCountDown countDownTimer;// 验证码倒计时
	private final static int MSG_SHOW_LOADING = 100;

	/**
	 * Message codes posted by worker threads; each ERROR code carries 0 in msg.obj for an empty
	 * reply and 1 for a reply that is not valid JSON.
	 */
	private final static int MSG_SEND_CODE_RESULT = 1000;
	private final static int MSG_SEND_CODE_ERROR = 1001;

	private final static int MSG_VERIFY_RESULT = 1002;
	private final static int MSG_VERIFY_ERROR = 1003;

	private final static int MSG_RESET_RESULT = 1004;
	private final static int MSG_RESET_ERROR = 1005;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.getback_psw_phone);
		activity = this;
		// getExtras() must be non-null here. The countdown starts at once although no code request
		// is made in this method, so the resend button stays locked for the first minute.
		phone = getIntent().getExtras().getString("phone");// 获得手机号
		initViews();
		// 60000 ms with 1000 ms ticks: onTick shows the whole seconds left, onFinish unlocks
		// resend.
		countDownTimer = new IdentifyCountDown(60000, 1000);
		countDownTimer.start();// 启动验证码计时
	}

	private void initViews() {
		applyGroupTheme((ViewGroup) findViewById(R.id.linearLayout_root));
		identifyCodeInput = findViewById(R.id.et_identify_code);
		identifyCodeInput.addTextChangedListener(inputWatcher);
		identifyButton = this.findViewById(R.id.btn_identify);
		nextButton = this.findViewById(R.id.btn_next);
		passwordInput = this.findViewById(R.id.et_pws);
		passwordInput.addTextChangedListener(inputWatcher);
		ETIconButtonTextView returnBtn = this.findViewById(R.id.btn_back);
		returnBtn.setOnClickListener(this);
		identifyButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Next starts unclickable and dimmed to 30% opacity until inputWatcher sees text in both
		// fields.
		nextButton.setClickable(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			nextButton.setAlpha(0.3f);
		}
		loadingView = this.findViewById(R.id.ll_progress);
		// Setting even a null listener makes the overlay clickable, so while visible it absorbs
		// taps meant for the views beneath it.
		loadingView.setOnClickListener(null);
		CommonUtils.applyIconButtonStyle(returnBtn, this);
		CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.TextView01), this);
		this.showPasswordButton = findViewById(R.id.btn_show_password);
		showPasswordButton.setOnClickListener(this);
	}

	/**
	 * 获取验证码
	 */
	private void requestVerifyCode(final String phone) {
		// Posts MSG_SEND_CODE_RESULT on any parsed reply and MSG_SEND_CODE_ERROR otherwise; the
		// phone is encrypted with mode 1 before sending.
		new Thread() {
			public void run() {
				super.run();
				try {
					Hashtable<String, String> hs = new Hashtable<String, String>();
					hs.put("phone", EcalendarLib.getInstance().doTheEncrypt(phone, 1));
					hs.put("type", "sms");
					hs.put("act", "Forget");
					CommonParams.addCommonParams(ApplicationManager.appContext, hs);
					// The signature is computed from the table as filled so far, so it is added
					// after the common parameters.
					hs.put("app_sign", CommonUtils.signParams(hs));
					String responseStr = CommonParams.getInstance()
							.postForm("https://cloud-server.example/api/verify_code/v2", hs);
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject jSonObj = new JSONObject(responseStr);
						// 1000 is the success status in all three requests; only the success
						// message carries status "1000", which is how the handler tells it apart
						// from a failure that carries just the server's desc.
						if (jSonObj.optInt("status") == 1000) {
							Message msg = handler.obtainMessage(MSG_SEND_CODE_RESULT);
							msg.getData().putString("status", "1000");
							msg.getData().putString("content", CommonUtils.getStringRes(R.string.identify_send_ok));
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(MSG_SEND_CODE_RESULT);
							msg.getData().putString("content", jSonObj.optString("desc"));
							handler.sendMessage(msg);
						}

					} else {
						handler.obtainMessage(MSG_SEND_CODE_ERROR, 0).sendToTarget();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(MSG_SEND_CODE_ERROR, 1).sendToTarget();
				}
			};
		}.start();
	}

	/**
	 * 检查验证码是否成功
	 */
	private void checkVerifyCode(final String phone, final String identifyCode) {
		// Shows the loading overlay first; the handler hides it on failure but leaves it up after
		// a successful check so it covers the following reset too.
		new Thread() {
			public void run() {
				super.run();
				try {
					handler.sendEmptyMessage(MSG_SHOW_LOADING);
					Hashtable<String, String> hs = new Hashtable<String, String>();
					// Unlike the other two requests, the phone goes out unencrypted under "usr"
					// and no app_sign is added.
					hs.put("usr", phone);
					hs.put("key", identifyCode);
					hs.put("app_key", "YOUR_APP_KEY");
					CommonParams.addCommonParams(ApplicationManager.appContext, hs);
					String responseStr = CommonParams.getInstance()
							.postForm("https://cloud-server.example/api/verify_code?", hs);
					if ((responseStr != null) && !responseStr.equals("")) {
						JSONObject jSonObj = new JSONObject(responseStr);
						if (jSonObj.optInt("status") == 1000) {
							Message msg = handler.obtainMessage(MSG_VERIFY_RESULT);
							msg.getData().putString("status", "1000");
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(MSG_VERIFY_RESULT);
							msg.getData().putString("content", jSonObj.optString("desc"));
							handler.sendMessage(msg);
						}
					} else {
						handler.obtainMessage(MSG_VERIFY_ERROR, 0).sendToTarget();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(MSG_VERIFY_ERROR, 1).sendToTarget();
				}
			};
		}.start();
	}

	/**
	 * 重置账户密码
	 */
	public void resetPassword(final String usr, final String key, final String pwd) {
		// Expects pwd already encrypted; the handler passes the password through doTheEncrypt
		// before calling this. Sent as a GET form.
		new Thread() {
			public void run() {
				super.run();
				try {
					handler.sendEmptyMessage(MSG_SHOW_LOADING);
					Hashtable<String, String> hs = new Hashtable<String, String>();
					hs.put("phone", usr);
					hs.put("key", key);
					hs.put("pwd", pwd);
					CommonParams.addCommonParams(ApplicationManager.appContext, hs);
					hs.put("app_sign", CommonUtils.signParams(hs));
					String responseStr = CommonParams.getInstance()
							.getForm("https://cloud-server.example/api/coin/common/resetpwd", hs);
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject jSonObj = new JSONObject(responseStr);
						// Read as a string, so a numeric 1000 still matches "1000"; a missing
						// status becomes "" and takes the desc branch.
						String status = jSonObj.has("status") ? jSonObj.optString("status") : "";
						if (status.equals("1000")) {
							Message msg = handler.obtainMessage(MSG_RESET_RESULT);
							msg.getData().putString("content", "密码修改成功");
							msg.getData().putString("status", "1000");
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(MSG_RESET_RESULT);
							msg.getData().putString("content", jSonObj.optString("desc"));
							handler.sendMessage(msg);
						}
					} else {
						handler.obtainMessage(MSG_RESET_ERROR, 0).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.obtainMessage(MSG_RESET_ERROR, 1).sendToTarget();
				}
			};
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			exitActivity();
			break;
		case R.id.btn_identify:// 发送验证码
			// Sends only when the phone passes matchesSecondPattern; otherwise the tap does
			// nothing. The button stays locked until the handler unlocks it on failure or a new
			// countdown ends.
			if (CommonUtils.matchesSecondPattern(phone)) {
				identifyButton.setClickable(false);
				identifyButton.setText(R.string.identify_ing);
				requestVerifyCode(phone);
			}
			break;
		case R.id.btn_next:// 下一步
			// Checks run in order (empty code, empty password, password format); the first failure
			// marks the field with an error, focuses it and returns without any request.
			String identifyCode = identifyCodeInput.getText().toString().trim();

			if (TextUtils.isEmpty(identifyCode)) {// 验证码为空
				identifyCodeInput.setError(CommonUtils.htmlResText(this, R.string.canNotNull));
				identifyCodeInput.requestFocus();
				return;
			}

			String password = passwordInput.getText().toString().trim();

			if (TextUtils.isEmpty(password)) {// 密码为空
				passwordInput.setError(CommonUtils.htmlResText(this, R.string.not_null));
				passwordInput.requestFocus();
				return;
			}

			if (!CommonUtils.matchesThirdPattern(password)) { // 密码格式不正确
				passwordInput.setError(CommonUtils.htmlResText(this, R.string.wrongPwd));
				passwordInput.requestFocus();
				return;
			}
			// Only verifies the code; the reset is started by the handler once verification
			// succeeds.
			checkVerifyCode(phone, identifyCode);
			break;
		case R.id.btn_show_password:
			// Each tap flips between visible and masked text and updates the button label to the
			// opposite action.
			isShowPassword = !isShowPassword;
			if (isShowPassword) {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPasswordButton.setText(R.string.hide_pwd);
			} else {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPasswordButton.setText(R.string.show_pwd);
			}
			passwordInput.requestFocus();
			// Puts the cursor back at the end of the text after the input type change.
			passwordInput.setSelection(passwordInput.getText().length());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onBeforeExit() {
		super.onBeforeExit();
		if (identifyCodeInput != null) {
			// Hides the keyboard attached to the code field before the screen closes.
			CommonUtils.hideKeyboardForEdit(identifyCodeInput);
		}
	}

	/**
	 * 发送验证码的1分钟倒计时
	 */
	class IdentifyCountDown extends CountDownTimer {

		public IdentifyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Also makes Next clickable whatever the fields hold; the next text change lets
			// inputWatcher set it again.
			identifyButton.setText(R.string.identify_again);
			identifyButton.setClickable(true);
			identifyButton.setEnabled(true);
			nextButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			identifyButton.setClickable(false);
			identifyButton.setEnabled(false);
			// Integer division drops the remainder, e.g. 45500 ms left shows 45 followed by the
			// suffix string.
			identifyButton.setText((millisUntilFinished / 1000) + getString(R.string.re_jihuoma));
		}
	}

	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both fields share this watcher, so any change re-checks both: Next is clickable and
			// fully opaque only when neither field is empty.
			if (!TextUtils.isEmpty(identifyCodeInput.getText().toString())
					&& !TextUtils.isEmpty(passwordInput.getText().toString())) {
				nextButton.setClickable(true);
				if (AppConstants.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
					nextButton.setAlpha(1);
				}
			} else {
				nextButton.setClickable(false);
				if (AppConstants.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
					nextButton.setAlpha((float) 0.3);
				}
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply can arrive after the screen is gone, in which case it is dropped without
			// touching views.
			if (!CommonUtils.isContextAlive(activity)) {
				return;
			}
			switch (msg.what) {
			case MSG_SEND_CODE_RESULT:
				loadingView.setVisibility(View.GONE);
				CommonUtils.showToastInActivity(activity, msg.getData().getString("content"));
				// Success restarts the countdown; failure shows the server's desc and then a
				// generic failure toast, and unlocks resend.
				if (msg.getData().containsKey("status") && "1000".equals(msg.getData().getString("status"))) {
					countDownTimer = new IdentifyCountDown(60000, 1000);
					countDownTimer.start();// 启动验证码计时
				} else {
					CommonUtils.showToastCompat(getApplicationContext(), getString(R.string.identify_fail));
					identifyButton.setClickable(true);
					identifyButton.setText(R.string.identify_again);
				}
				break;
			case MSG_SEND_CODE_ERROR:// 获取验证码失败
				loadingView.setVisibility(View.GONE);
				// Unboxes msg.obj; 0 and 1 are the only values the worker threads send.
				Integer statusFlag = (Integer) msg.obj;
				if (statusFlag == 0) {
					CommonUtils.showToastInActivity(activity, getString(R.string.connectServerFailed));
				} else if (statusFlag == 1) {
					CommonUtils.showToastInActivity(activity, getString(R.string.server_error));
				}
				identifyButton.setClickable(true);
				identifyButton.setText(R.string.identify_again);
				break;
			case MSG_VERIFY_RESULT:
				// On success the overlay is left visible and resetPassword gets the trimmed code
				// and the trimmed password encrypted with mode 1.
				if (msg.getData().containsKey("status") && "1000".equals(msg.getData().getString("status"))) {
					// 加密密码后重置
					AnalyticsUtils.reportAccount(getApplicationContext(), "forget", "applySuccess");
					resetPassword(phone, identifyCodeInput.getText().toString().trim(), EcalendarLib
							.getInstance().doTheEncrypt(passwordInput.getText().toString().trim(), 1));
				} else {
					CommonUtils.showToastInActivity(activity, msg.getData().getString("content"));
					loadingView.setVisibility(View.GONE);
					AnalyticsUtils.reportAccount(getApplicationContext(), "forget", "applyFail");
				}
				break;
			case MSG_VERIFY_ERROR:
				loadingView.setVisibility(View.GONE);
				Integer statusFlag1 = (Integer) msg.obj;
				if (statusFlag1 == 0) {
					CommonUtils.showToastInActivity(activity, getString(R.string.connectServerFailed));
				} else if (statusFlag1 == 1) {
					CommonUtils.showToastInActivity(activity, getString(R.string.server_error));
				}
				AnalyticsUtils.reportAccount(getApplicationContext(), "forget", "applyFail");
				break;
			case MSG_RESET_RESULT:
				loadingView.setVisibility(View.GONE);
				CommonUtils.showToastInActivity(activity, msg.getData().getString("content"));
				if (msg.getData().containsKey("status") && "1000".equals(msg.getData().getString("status"))) {
					// After a successful reset the email-recovery screen is also finished if its
					// static reference is set, then this screen exits.
					if (GetBackPswWithEmailActivity.currentActivity != null) {
						GetBackPswWithEmailActivity.currentActivity.finish();
					}
					exitActivity();
				}
				break;
			case MSG_RESET_ERROR:
				loadingView.setVisibility(View.GONE);
				Integer statusFlag2 = (Integer) msg.obj;
				if (statusFlag2 == 0) {
					CommonUtils.showToastInActivity(activity, getString(R.string.connectServerFailed));
				} else if (statusFlag2 == 1) {
					CommonUtils.showToastInActivity(activity, getString(R.string.server_error));
				}
				break;
			case MSG_SHOW_LOADING:
				loadingView.setText(R.string.pleaseWait);
				loadingView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reports a page view with fixed arguments on every resume, including a return from the
		// background.
		EventReporter.report("page_view", -25L, 15, 0, "", "");
	}
}
