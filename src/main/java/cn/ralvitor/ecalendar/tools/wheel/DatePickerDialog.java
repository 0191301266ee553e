package cn.ralvitor.ecalendar.tools.wheel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.wheel2.ListWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel2.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Picks a birth date on wheels: year, month, day and the hour (or "unknown"), in the solar or the
 * lunar calendar, with a choice to hide the age. The picked values are read from the public
 * fields when OK is tapped; month is 1-12 and hour -1 when unknown.
 */
public class DatePickerDialog extends Dialog {
    public static final int MIN_YEAR = 1901;
    public static final int MAX_YEAR = 2099;

    public int year;
    public int month;
    public int day;
    public int hour;
    public boolean isSolar;
    public boolean hiddenAge;

    private final TextView titleText;
    private final TextView solarTab;
    private final TextView lunarTab;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final WheelView hourWheel;
    private final CheckBox hiddenAgeBox;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private boolean binding;

    public DatePickerDialog(Context context, boolean isSolar, int year, int month, int day, int hour) {
        super(context);
        this.isSolar = isSolar;
        this.year = Math.max(MIN_YEAR, Math.min(MAX_YEAR, year));
        this.month = Math.max(1, Math.min(12, month));
        this.day = Math.max(1, day);
        this.hour = hour < 0 || hour > 23 ? -1 : hour;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(24, 24, 24, 24);
        titleText = text(context, "", 17, Color.BLACK);
        root.addView(titleText);

        LinearLayout tabs = new LinearLayout(context);
        solarTab = text(context, "公历", 15, Color.BLACK);
        lunarTab = text(context, "农历", 15, Color.BLACK);
        tabs.addView(solarTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(lunarTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);

        LinearLayout wheels = new LinearLayout(context);
        yearWheel = new WheelView(context);
        monthWheel = new WheelView(context);
        dayWheel = new WheelView(context);
        hourWheel = new WheelView(context);
        for (WheelView wheel : new WheelView[]{yearWheel, monthWheel, dayWheel, hourWheel}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);

        hiddenAgeBox = new CheckBox(context);
        hiddenAgeBox.setText("隐藏年龄");
        root.addView(hiddenAgeBox);

        LinearLayout buttons = new LinearLayout(context);
        negativeButton = text(context, "", 16, Color.DKGRAY);
        positiveButton = text(context, "", 16, Color.parseColor("#E53935"));
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        solarTab.setOnClickListener(v -> switchCalendar(true));
        lunarTab.setOnClickListener(v -> switchCalendar(false));
        hiddenAgeBox.setOnCheckedChangeListener((box, checked) -> hiddenAge = checked);
        yearWheel.addChangingListener((wheel, oldValue, newValue) -> onWheelsChanged());
        monthWheel.addChangingListener((wheel, oldValue, newValue) -> onWheelsChanged());
        dayWheel.addChangingListener((wheel, oldValue, newValue) -> onWheelsChanged());
        hourWheel.addChangingListener((wheel, oldValue, newValue) -> onWheelsChanged());
        bindWheels();
    }

    private static TextView text(Context context, String text, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        return view;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    public void setHiddenAge(boolean hiddenAge) {
        this.hiddenAge = hiddenAge;
        hiddenAgeBox.setChecked(hiddenAge);
    }

    /**
     * Shows the same day in the other calendar.
     */
    void switchCalendar(boolean toSolar) {
        if (toSolar == isSolar) return;
        CnNongLiManager manager = new CnNongLiManager();
        long[] date = toSolar ? manager.nongliToGongli(year, month, day, false)
                : manager.calGongliToNongli(year, month, day);
        year = (int) date[0];
        month = (int) date[1];
        day = (int) date[2];
        isSolar = toSolar;
        bindWheels();
    }

    int daysInMonth() {
        if (isSolar) {
            return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        CnNongLiManager manager = new CnNongLiManager();
        long[] first = manager.nongliToGongli(year, month, 1, false);
        return (int) manager.calGongliToNongli((int) first[0], (int) first[1], (int) first[2])[3];
    }

    private void bindWheels() {
        binding = true;
        solarTab.setTextColor(isSolar ? Color.parseColor("#E53935") : Color.BLACK);
        lunarTab.setTextColor(isSolar ? Color.BLACK : Color.parseColor("#E53935"));
        List<String> years = new ArrayList<>();
        for (int y = MIN_YEAR; y <= MAX_YEAR; y++) years.add(y + "年");
        List<String> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) months.add(isSolar ? m + "月" : CnNongLiManager.lunarMonth[m - 1]);
        day = Math.min(day, daysInMonth());
        List<String> days = new ArrayList<>();
        for (int d = 1; d <= daysInMonth(); d++) days.add(isSolar ? d + "日" : CnNongLiManager.lunarDate[d - 1]);
        List<String> hours = new ArrayList<>();
        hours.add("未知");
        for (int h = 0; h < 24; h++) hours.add(h + "时");
        set(yearWheel, years, year - MIN_YEAR);
        set(monthWheel, months, month - 1);
        set(dayWheel, days, day - 1);
        set(hourWheel, hours, hour + 1);
        binding = false;
    }

    private void set(WheelView wheel, List<String> items, int current) {
        wheel.setAdapter(new ListWheelAdapter<>(getContext(), items, item -> item));
        wheel.setCurrentItem(current);
    }

    private void onWheelsChanged() {
        if (binding) return;
        year = MIN_YEAR + yearWheel.getCurrentItem();
        month = monthWheel.getCurrentItem() + 1;
        day = dayWheel.getCurrentItem() + 1;
        hour = hourWheel.getCurrentItem() - 1;
        int max = daysInMonth();
        if (dayWheel.getAdapter() == null || dayWheel.getAdapter().getItemsCount() != max) {
            bindWheels();
        }
    }
}
