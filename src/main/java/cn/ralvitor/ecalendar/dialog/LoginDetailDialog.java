/*
 * Full-screen login prompt with a close button and a login button; the latter opens the
 * register-and-login screen and then closes the dialog. The constructor inflates the content,
 * binds the click targets, then sizes the window to the whole screen with a 0.6 dim behind it.
 * Back cancels it but outside touches don't.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.lannenia.story.R;

public class LoginDetailDialog extends BaseDialog
        implements View.OnClickListener{
    private View contentView;
    private ImageView closeButton;
    private LinearLayout wechatLoginButton;
    private Activity activity;

    public LoginDetailDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        // Inflated without a parent, so the layout params must be set explicitly to fill the
        // window.
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_login_detail, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
        Window window = getWindow();
        // Clearing the decor padding lets the content reach the window edges set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // setDimAmount is only called on API 14 and above; older systems keep the theme's dim.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            window.setDimAmount(0.6f);
        wl.width = AppConstants.screenWidth;
        wl.height = AppConstants.screenHeight;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(contentView);
    }

    private void initViews() {
        closeButton = contentView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        wechatLoginButton = contentView.findViewById(R.id.ll_wechat_login);
        wechatLoginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        } else if (v == wechatLoginButton) {
            // The login screen gets direct_type 0, the same extra the other login dialogs pass,
            // and the dialog is dismissed only after the activity has been started.
            Intent intent = new Intent(activity, RegistAndLoginActivity.class);
            intent.putExtra("direct_type", 0);
            activity.startActivity(intent);
            dismiss();
        }
    }
}
