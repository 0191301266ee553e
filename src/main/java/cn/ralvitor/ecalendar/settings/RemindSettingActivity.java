/*
 * Builds the screen where the user picks how the daily reminder sounds, turns the everyday push on
 * or off, sets its time, and opens the charging-protection settings. Each choice is written to
 * dataManager right away, and the views are then refreshed from dataManager. The daily push time
 * is stored as minutes since midnight and split into hour and minute for display and for the
 * picker. Toggling the push or saving a new time also cancels and/or re-arms the alarm through
 * DailyReminderScheduler, so the scheduled alarm follows the stored setting.
 */
package cn.ralvitor.ecalendar.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.charging.ChargeSettingActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.dialog.SingleChoiceDialog;
import cn.ralvitor.ecalendar.dialog.TimePickerDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * 设置--提醒方式
 */
public class RemindSettingActivity extends EFragmentActivity implements View.OnClickListener{
	
	/**
	 * Display names indexed by the stored remind-way value: index 0 is mute and index 1 is
	 * ringing.
	 */
	private String[] remindWayNames;
	/**
	 * Local copy of the stored daily-remind flag; onClick flips it and writes it back so the
	 * checkbox, the time row and storage stay in step.
	 */
	private boolean everydayPushEnabled;
	
	private CheckBox everydayPushCheckBox;
	private LinearLayout everydayPushTimeLayout;
	private TextView remindWayText;
	private TextView everydayPushTimeText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_remind);
		// Must be filled before initViews, because updateRemindWayText indexes this array.
		remindWayNames = new String[] { this.getString(R.string.mute), this.getString(R.string.ringing) };
		initViews();
	}

	private void initViews() {
		ViewGroup linearLayout1 = findViewById(R.id.linearLayout1);
		applyFitsSystemWindows(linearLayout1);
		// Grows the header by the status bar height so its content still fits below the status bar
		// when the layout draws behind it.
		linearLayout1.getLayoutParams().height += CommonUtils.getStatusBarHeight(this);

		ETIconButtonTextView button = findViewById(R.id.btn_back);
		button.setOnClickListener(this);
		LinearLayout remindWayLayout = findViewById(R.id.ll_remind_way);
		remindWayText = findViewById(R.id.tv_remind_way);
		remindWayLayout.setOnClickListener(this);
		LinearLayout everydayPushLayout = findViewById(R.id.ll_everyday_push);
		everydayPushLayout.setOnClickListener(this);
		everydayPushCheckBox = findViewById(R.id.cb_everyday_push);
		everydayPushTimeLayout = findViewById(R.id.ll_everyday_push_time);
		everydayPushTimeLayout.setOnClickListener(this);
		everydayPushTimeText = findViewById(R.id.tv_everyday_push_time);
		everydayPushEnabled=dataManager.isDailyRemind();
		everydayPushCheckBox.setChecked(everydayPushEnabled);
		// Shows or hides the time row to match the stored flag before the user interacts.
		updateEverydayPushViews();
		LinearLayout chargingProtectionLayout = findViewById(R.id.ll_charging_protection_setting);
		chargingProtectionLayout.setOnClickListener(this);
		
		CommonUtils.applyThemeStyle(button, this);
		CommonUtils.applyThemeStyle((TextView)findViewById(R.id.tv_title), this);
		updateRemindWayText();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			exitActivity();
			break;
		case R.id.ll_remind_way:
			showRemindWayDialog();
			break;
		case R.id.ll_everyday_push:
			// The whole row acts as the toggle, so the checkbox is set from the field rather than
			// read from the view.
			everydayPushEnabled=!everydayPushEnabled;
			everydayPushCheckBox.setChecked(everydayPushEnabled);
			dataManager.setDailyRemind(everydayPushEnabled);
			if(!everydayPushEnabled){
				// Turning the push off only removes the pending alarm; turning it on asks the
				// scheduler to arm it from the stored settings, which setDailyRemind has just
				// written.
				DailyReminderScheduler.getInstance(ApplicationManager.applicationContext).cancelAlarm();
			}else{
				DailyReminderScheduler.getInstance(ApplicationManager.applicationContext).scheduleIfEnabled();
			}
			updateEverydayPushViews();
			dataManager.setOperationDailyRemind(1);
			break;
		case R.id.ll_everyday_push_time:			
			showTimePickerDialog();			
			break;
		case R.id.ll_charging_protection_setting:
			ChargeSettingActivity.start(this, false);
			break;
		default:
			break;
		}
	}
	
	private void setEverydayPushTimeText(int time){
		// time is minutes since midnight, e.g. 510 gives 510/60 = 8 and 510%60 = 30, formatted as
		// 8:30.
		everydayPushTimeText.setText(CommonUtils.formatTime(time/60,time%60));
	}

	private void updateEverydayPushViews(){
		if(everydayPushEnabled){
			everydayPushTimeLayout.setVisibility(View.VISIBLE);
			// The time text is refreshed only while the row is visible.
			setEverydayPushTimeText(dataManager.getDailyRemindTime());
		}else{
			everydayPushTimeLayout.setVisibility(View.GONE);
		}
	}
	
	private void showRemindWayDialog() {
		// The stored way preselects the matching item in the dialog.
		final int position = dataManager.getDailyRemindWay();
		final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
		dialog.showItems(remindWayNames, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
				// Only positions 0 and 1 are written, so the stored value stays a valid index into
				// remindWayNames.
				switch (position) {
				case 0:
					dataManager.setDailyRemindWay(0);
					break;
				case 1:
					dataManager.setDailyRemindWay(1);
					break;
				}
				updateRemindWayText();
	            dialog.cancel();
            }
		}, position);
        dialog.show();
	}

	private void updateRemindWayText(){
		int position = dataManager.getDailyRemindWay();
		// Assumes the stored value is 0 or 1; any other value would fall outside the two-name
		// array.
		remindWayText.setText(remindWayNames[position]);
	}

	private void showTimePickerDialog() {
		int time = dataManager.getDailyRemindTime();
		final int hour = time/60;
		final int minute = time%60;
		final TimePickerDialog timePickerDialog=new TimePickerDialog(RemindSettingActivity.this, hour, minute);
		timePickerDialog.setTimeOnly();
		String title = getResources().getString(R.string.select_time_title);
		timePickerDialog.setTitleText(title);
		timePickerDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePickerDialog.cancel();
				// Converts the picked hour and minute back to minutes since midnight, e.g. 21:05
				// gives 21*60+5 = 1265.
				dataManager.setDailyRemindTime(timePickerDialog.selectedHour*60+timePickerDialog.selectedMinute);
				setEverydayPushTimeText(timePickerDialog.selectedHour*60+timePickerDialog.selectedMinute);
				// reschedule the daily push with the new time
				DailyReminderScheduler.getInstance(ApplicationManager.applicationContext).cancelAlarm();
				DailyReminderScheduler.getInstance(ApplicationManager.applicationContext).scheduleIfEnabled();
			}
		});
		// A null listener means Cancel only closes the dialog and leaves the stored time
		// unchanged.
		timePickerDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
		timePickerDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventReporter.report("page_view", -403L, 15, 0, "", "");
	}
}
