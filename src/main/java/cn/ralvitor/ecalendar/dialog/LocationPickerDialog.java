/*
 * Asks the user about their location and hands the choice back to the caller: the OK button
 * reports onConfirm and the select-city button reports onCancel. Outside touches don't close it,
 * and the window spans the full screen width, centred.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.dialog.base.DialogCallback;
import cn.lannenia.story.R;

/**
 * 位置信息问题弹框
 */
public class LocationPickerDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Receives the button choice; it stays null when the themed constructor is used on its own,
     * and then clicks only dismiss.
     */
    private DialogCallback listener;

    public LocationPickerDialog(@NonNull Context context, DialogCallback callback) {
        this(context, R.style.no_background_dialog);
        listener = callback;
    }

    public LocationPickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_location);
        setupWindow();
    }

    private void setupWindow() {
        TextView okTextView = findViewById(R.id.tv_ok);
        okTextView.setOnClickListener(this);
        TextView selectCityTextView = findViewById(R.id.tv_select_city);
        selectCityTextView.setOnClickListener(this);
        Window window = getWindow();
        if (window != null){
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = AppConstants.screenWidth;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before either callback runs, so listeners always see it already
        // closed.
        dismiss();
        int id = v.getId();
        if (id == R.id.tv_ok) {
            if(null != listener) {
                listener.onConfirm();
            }
        } else if (id == R.id.tv_select_city) {
            if(null != listener) {
                listener.onCancel();
            }
        }
    }
}
