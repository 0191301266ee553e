/*
 * A two-button dialog with a title line and a name line. Callers set the texts and a click handler
 * for each button before showing it. The constructor inflates the layout itself and sizes the root
 * to the display width. onClick forwards a tap to the matching handler and then dismisses in every
 * case.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

/**
 * [自定义对话框]<br/>
 */
public class LastLoginDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Shadows the context field inherited from BaseDialog; used for display metrics and string
     * lookups.
     */
    private Context context;

    private LinearLayout mRootLayout;
    private TextView text_Title;
    private TextView text_Name;

    private Button button1;
    private Button button2;
    private View.OnClickListener OnOne_Click = null;
    private View.OnClickListener OnTwo_Click = null;

    public LastLoginDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;

        mRootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_last_login, null);

        text_Title = mRootLayout.findViewById(R.id.text_title);
        text_Name = mRootLayout.findViewById(R.id.text_name);

        button1 = mRootLayout.findViewById(R.id.button1);
        // Only the first button gets the theme color; the second keeps the color from the layout.
        button1.setTextColor(AppConstants.THEME_COLOR);
        button2 = mRootLayout.findViewById(R.id.button2);

        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();

        // The params are set on the root before setContentView, so the content requests the full
        // display width in pixels and wraps its height.
        mRootLayout.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));

        setCanceledOnTouchOutside(false);
        setContentView(mRootLayout);
    }

    public LinearLayout getRootLayout() {
        return mRootLayout;
    }

    public void setTitleText(String text) {
        // Null or empty text is ignored, and the layout's default text stays.
        if (!TextUtils.isEmpty(text)) {
            text_Title.setText(text);
        }
    }

    public void setNameText(String text) {
        if (!TextUtils.isEmpty(text)) {
            text_Name.setText(text);
        }
    }

    public void setFirstButton(String text, View.OnClickListener OnClick) {
        this.OnOne_Click = OnClick;

        // Null text becomes an empty label, yet the button still gets this dialog as its click
        // listener.
        button1.setText((text == null) ? "" : text);
        button1.setOnClickListener(this);
    }

    public void setSecondButton(String text, View.OnClickListener OnClick) {
        this.OnTwo_Click = OnClick;

        button2.setText((text == null) ? "" : text);
        button2.setOnClickListener(this);
    }

    /**
     * Resolves the string resource through the stored context and delegates to the String
     * overload.
     */
    public void setFirstButton(int text, View.OnClickListener OnClick) {
        setFirstButton(context.getResources().getString(text), OnClick);
    }

    public void setSecondButton(int text, View.OnClickListener OnClick) {
        setSecondButton(context.getResources().getString(text), OnClick);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the two buttons. A null handler means the tap only
        // dismisses.
        if (v == button1) {
            if (OnOne_Click != null) {
                OnOne_Click.onClick(v);
            }
        } else if (v == button2) {
            if (OnTwo_Click != null) {
                OnTwo_Click.onClick(v);
            }
        }

        // Runs after either handler, so the handler executes while the dialog is still showing.
        dismiss();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
