/*
 * Presents a notice dialog for saving an image, with two tick boxes, one for a date and one for
 * text, and up to two buttons. The boxes read and write AppPreferences directly, so each tap
 * persists at once regardless of which button later closes the dialog. Each button first calls its
 * optional listener and then dismisses. Touches that reach the dialog itself dismiss it by default
 * and then notify an optional OnTouchOutsideListener.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * 保存图片弹窗
 */
public class SaveImageDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    /**
     * Source and store of both save options; read again each time a tick box is redrawn.
     */
    private AppPreferences settings;
    private LinearLayout rootView;
    private Button positiveButton, negativeButton;
    private View.OnClickListener positiveListener = null, negativeListener = null;
    /**
     * True by default, so any touch reaching onTouchEvent closes the dialog unless turned off.
     */
    private boolean dismissOnTouch = true;
    private OnTouchOutsideListener touchOutsideListener;
    private TextView titleView;
    private LinearLayout dateOption;
    private ImageView dateCheck;
    private LinearLayout textOption;
    private ImageView textCheck;

    public SaveImageDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        settings = AppPreferences.getInstance(context);
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.save_image_dialog, null);
        titleView = rootView.findViewById(R.id.textView1);
        // Title and positive button take the theme color; the title starts as the notice string
        // until setMessage or setTitle replaces it.
        titleView.setTextColor(AppConstants.THEME_COLOR);
        positiveButton = rootView.findViewById(R.id.button1);
        positiveButton.setTextColor(AppConstants.THEME_COLOR);
        negativeButton = rootView.findViewById(R.id.button2);
        titleView.setText(R.string.notice);

        dateOption = rootView.findViewById(R.id.ll_date);
        dateCheck = rootView.findViewById(R.id.iv_check_date);
        textOption = rootView.findViewById(R.id.ll_text);
        textCheck = rootView.findViewById(R.id.iv_check_text);
        dateOption.setOnClickListener(this);
        textOption.setOnClickListener(this);
        // Both tick boxes are drawn from the stored preferences before the dialog is shown.
        updateDateCheck();
        updateTextCheck();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The root view takes the full display width in pixels, with height wrapping the content.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootView);
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    /**
     * Checked draws the ticked image over an 8 dp rounded stroke background; unchecked shows the
     * unticked image and clears the background, using setBackgroundDrawable below API 16 where
     * setBackground does not exist.
     */
    private void updateDateCheck() {
        if (settings.isSaveImageDate()) {
            dateCheck.setImageResource(R.drawable.multiple_true);
            CommonUtils.setRoundedStateBackground(dateCheck, CommonUtils.dpToPx(context, 8.0F), AppConstants.ROUNDED_MODE_STROKE, AppConstants.ROUNDED_MODE_STROKE);
        } else {
            dateCheck.setImageResource(R.drawable.multiple_false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                dateCheck.setBackgroundDrawable(null);
            } else {
                dateCheck.setBackground(null);
            }
        }
    }

    /**
     * Same drawing rules as updateDateCheck, driven by the text option.
     */
    private void updateTextCheck() {
        if (settings.isSaveImageText()) {
            textCheck.setImageResource(R.drawable.multiple_true);
            CommonUtils.setRoundedStateBackground(textCheck, CommonUtils.dpToPx(context, 8.0F), AppConstants.ROUNDED_MODE_STROKE, AppConstants.ROUNDED_MODE_STROKE);
        } else {
            textCheck.setImageResource(R.drawable.multiple_false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                textCheck.setBackgroundDrawable(null);
            } else {
                textCheck.setBackground(null);
            }
        }
    }

    /**
     * Replaces the title text; null keeps the current text.
     */
    public void setMessage(String message) {
        if (message != null) {
            titleView.setText(message);
        }
    }

    /**
     * 设置对话框的标题
     *
     * @param titleId 标题的资源id
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * 设置Positive按钮
     *
     * @param text     按钮文字
     * @param listener 按钮点击事件
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        // A null label becomes an empty string; the button is made visible and routes taps through
        // onClick, which runs the listener and then dismisses.
        positiveListener = listener;
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text == null ? "" : text);
        positiveButton.setOnClickListener(this);
    }

    /**
     * 设置Negative按钮
     *
     * @param text     按钮文字
     * @param listener 按钮点击事件
     */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeListener = listener;
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text == null ? "" : text);
        negativeButton.setOnClickListener(this);
    }

    /**
     * 设置Positive按钮
     *
     * @param id       按钮文字的资源id
     * @param listener 按钮点击事件
     */
    public void setPositiveButton(int id, View.OnClickListener listener) {
        // Resolves the string resource and delegates to the String overload, as the negative
        // variant below also does.
        setPositiveButton(context.getResources().getString(id), listener);
    }

    /**
     * 设置Negative按钮
     *
     * @param id       按钮文字的资源id
     * @param listener 按钮点击事件
     */
    public void setNegativeButton(int id, View.OnClickListener listener) {
        setNegativeButton(context.getResources().getString(id), listener);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity and the listener runs before dismiss, so it still sees
        // the dialog open; option rows flip their stored flag and redraw only their own box,
        // leaving the dialog open.
        if (v == positiveButton) {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
            dismiss();
        } else if (v == negativeButton) {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
            dismiss();
        } else if (v == dateOption) {
            settings.setSaveImageDate(!settings.isSaveImageDate());
            updateDateCheck();
        } else if (v == textOption) {
            settings.setSaveImageText(!settings.isSaveImageText());
            updateTextCheck();
        }
    }

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog.onTouchEvent receives touches no view in the window consumed, such as those
        // outside it; the dialog is dismissed before the listener is told, and the event still
        // goes on to the superclass.
        if (dismissOnTouch) {
            dismiss();
            if (touchOutsideListener != null) {
                touchOutsideListener.onTouchOutside();
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnTouchOutsideListener(OnTouchOutsideListener listener) {
        this.touchOutsideListener = listener;
    }

    public interface OnTouchOutsideListener {
        void onTouchOutside();
    }
}
