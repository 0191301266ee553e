package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

/**
 * Picks an hour and a minute; selectedHour and selectedMinute follow the picker.
 */
public class TimePickerDialog extends BaseDialog {

    public int selectedHour;
    public int selectedMinute;

    private TextView titleText;
    private TextView okButton;
    private TextView cancelButton;
    private TimePicker timePicker;

    public TimePickerDialog(Context context, int hour, int minute) {
        super(context, R.style.no_background_dialog);
        selectedHour = hour;
        selectedMinute = minute;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
        titleText = contentView.findViewById(R.id.tv_title);
        okButton = contentView.findViewById(R.id.btn_ok);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        timePicker = contentView.findViewById(R.id.time_picker);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
                selectedHour = hourOfDay;
                selectedMinute = minuteOfHour;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setContentView(contentView);
    }

    /** Shows hours and minutes on a 24-hour clock. */
    public void setTimeOnly() {
        timePicker.setIs24HourView(true);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        okButton.setText(text);
        okButton.setOnClickListener(listener);
    }

    /** A null listener just closes the dialog. */
    public void setNegativeButton(String text, final View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
