/*
 * Full-screen, non-cancelable notice for teenager-mode limits, with text chosen by the limit type.
 * The close button only opens TeenagerPasswordActivity and leaves the dialog up. The dialog closes
 * when a TeenagerLimitDismissEvent arrives on the main thread, and the handler then stops
 * listening.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.eventbus.event.TeenagerLimitDismissEvent;
import cn.ralvitor.ecalendar.settings.TeenagerPasswordActivity;
import cn.lannenia.story.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeenagerLimitDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * These two values select one of two tip strings; any other value leaves the layout's own
	 * text.
	 */
	public static final int LIMIT_TYPE_1 = 1;
	public static final int LIMIT_TYPE_2 = 2;
	private View rootView;
	private TextView limitTipText;
	private TextView closeText;
	private int limitType;
	private Activity activity;

	public TeenagerLimitDialog(Activity context, int limitType) {
		super(context, R.style.no_background_dialog);
		this.activity = context;
		this.limitType = limitType;
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_teenager_mode_limit_tip, null);
		initViews();
		setContentView(rootView);
		// The dialog registers with EventBus on construction and unregisters once the dismiss
		// event has closed it. Because the subscription is sticky, an earlier posted dismiss event
		// is delivered right away.
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		limitTipText = rootView.findViewById(R.id.tv_limit_tip);
		closeText = rootView.findViewById(R.id.tv_close_teenage);
		closeText.setOnClickListener(this);
		if (limitType == LIMIT_TYPE_1) {
			limitTipText.setText(R.string.teenager_time_limit1);
		} else if (limitType == LIMIT_TYPE_2) {
			limitTipText.setText(R.string.teenager_time_limit2);
		}

		// Decor padding is cleared and the window is centered, dimmed at 0.7 and sized to the
		// whole screen, so the dialog covers the activity.
		Window dialogWindow = getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams wl = dialogWindow.getAttributes();// 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			dialogWindow.setDimAmount(0.7f);
		}
		wl.width = AppConstants.screenWidth;
		wl.height = AppConstants.screenHeight;
		dialogWindow.setAttributes(wl);
		setCanceledOnTouchOutside(false);
		// With back and outside touches disabled, the dismiss event is what closes the dialog.
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_close_teenage:
				TeenagerPasswordActivity.openActivity(activity);
				break;
			default:
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEventMainThread(TeenagerLimitDismissEvent event) {
		dismiss();
		EventBus.getDefault().unregister(this);
	}
}
