/*
 * Asks the user to leave the teenager mode, with a close-mode button and a cancel button. The
 * one-argument constructor chains to the themed constructor, sets the layout, keeps the activity
 * and wires both buttons. Either button dismisses the dialog, and only the close button then opens
 * TeenagerPasswordActivity with the argument 1.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.settings.TeenagerPasswordActivity;
import cn.lannenia.story.R;

/**
 * 退出青少年模式
 */

public class TeenagerLogoutDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private TextView tvTips, tvCancel, tvCloseTeenage;


    /**
     * Only this constructor sets the layout and the activity; the themed constructor alone leaves
     * both unset. setContentView must come before initViews because findViewById searches the
     * content view, so reversing them would make every lookup return null.
     */
    public TeenagerLogoutDialog(@NonNull Activity activity) {
        this(activity, R.style.no_background_dialog);
        setContentView(R.layout.dialog_teenager_mode_logout);
        this.activity = activity;
        initViews();
    }

    public TeenagerLogoutDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initViews() {
        tvCloseTeenage = findViewById(R.id.tv_close_teenage);
        tvTips = findViewById(R.id.tv_tips);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvCloseTeenage.setOnClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width comes from AppConstants.screenWidth, and the change takes effect only through
        // the setAttributes call below.
        lp.width = AppConstants.screenWidth;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }


    @Override
    public void onClick(View v) {
        // The dialog closes before the password screen is opened, so it is gone whichever button
        // was tapped.
        dismiss();
        if (v.getId() == R.id.tv_close_teenage) {
            TeenagerPasswordActivity.openActivity(activity, 1);
        }
    }
}
