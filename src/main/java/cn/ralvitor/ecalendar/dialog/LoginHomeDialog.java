/*
 * Full-screen login invitation with close, wait and login buttons that keeps a display counter in
 * AppPreferences. show bumps the counter and reports a view event for both the wait and login
 * actions before appearing; those two buttons report click events with the same ids. Closing sets
 * the counter straight to 3. Both show and dismiss do nothing once the owning activity is no
 * longer alive.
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
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class LoginHomeDialog extends BaseDialog implements View.OnClickListener {
    private View contentView;
    private ImageView closeButton;
    private TextView waitButton;
    private LinearLayout wechatLoginButton;
    private Activity activity;
    private ETNetworkImageView backgroundImage;
    /**
     * Preference wrapper holding the display counter; obtained in the constructor, so show and
     * onClick can rely on it.
     */
    private AppPreferences settings;

    public LoginHomeDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_login_home, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            window.setDimAmount(0.6f);
        wl.width = AppConstants.screenWidth;
        wl.height = AppConstants.screenHeight;
        window.setAttributes(wl);
        settings = AppPreferences.getInstance(this.activity);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(contentView);
    }

    private void initViews() {
        closeButton = contentView.findViewById(R.id.iv_close);
        backgroundImage = contentView.findViewById(R.id.imageView);
        backgroundImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED_OTHER);
        float radius = CommonUtils.dpToPx(activity, 6.0F);
        // Eight radius values for ROUNDED_OTHER mode: the first four get 6dp, the last four zero;
        // VolunteerLoginDialog uses the mirrored array.
        float[] radii = {radius, radius, radius, radius, 0, 0, 0, 0};
        backgroundImage.setImageRoundedPixel(radii);
        backgroundImage.setImageResource(R.drawable.icon_login_dialog_bg);
        waitButton = contentView.findViewById(R.id.tv_wait);
        wechatLoginButton = contentView.findViewById(R.id.ll_wechat_login);
        waitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        // When the activity isn't alive the dialog neither shows nor counts nor reports.
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        // The counter grows by one per real display, e.g. 0 becomes 1 on the first show.
        settings.setLoginHomeDialogTimes(settings.getLoginHomeDialogTimes() + 1);
        // Both ids are reported as views because both buttons appear together; the clicks below
        // reuse -6031 for wait and -6032 for login.
        EventReporter.report("view", -6031L, 18, 0, "", "");
        EventReporter.report("view", -6032L, 18, 0, "", "");
        super.show();
    }

    @Override
    public void dismiss() {
        // Dismiss does nothing unless the dialog is showing and the activity is still alive, so
        // repeated calls, or calls after the activity ends, have no effect.
        if (isShowing() && CommonUtils.isContextAlive(activity)) {
            super.dismiss();
        } else {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Close writes 3 into the counter rather than adding one as show does.
            settings.setLoginHomeDialogTimes(3);
            dismiss();
        } else if (v == waitButton) {
            EventReporter.report("click", -6031L, 18, 0, "", "");
            dismiss();
        } else if (v == wechatLoginButton) {
            EventReporter.report("click", -6032L, 18, 0, "", "");
            Intent intent = new Intent(activity, RegistAndLoginActivity.class);
            intent.putExtra("direct_type", 0);
            activity.startActivity(intent);
            dismiss();
        }
    }
}
