/*
 * Login prompt that features one recent contact's name and avatar and sends the user to the
 * register-and-login screen. showContact fills the views, shows the dialog, bumps the same display
 * counter that LoginHomeDialog uses and reports a view event. The login button reports a click
 * with the same id, starts the login activity with direct_type 0 and dismisses. The window is full
 * screen with a 0.6 dim on API 14 and above; back cancels it while outside touches don't.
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
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class VolunteerLoginDialog extends BaseDialog implements View.OnClickListener {
    private View contentView;
    private ImageView closeButton;
    private TextView loginButton, nameView;
    private Activity activity;
    private ETNetworkImageView backgroundImage, avatarImage;
    /**
     * Display counter shared with LoginHomeDialog through the same preference getter and setter.
     */
    private AppPreferences settings;

    public VolunteerLoginDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        // Inflated without a parent, so fill-parent params are set by hand.
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_login_volunteer, null);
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
        avatarImage = contentView.findViewById(R.id.et_imageView);
        // The avatar is drawn as a circle, and the background image has only its last four radius
        // entries set to 10dp.
        avatarImage.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        backgroundImage = contentView.findViewById(R.id.imageView);
        backgroundImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED_OTHER);
        float radius = CommonUtils.dpToPx(activity, 10.0F);
        float[] radii = {0, 0, 0, 0, radius, radius, radius, radius};
        backgroundImage.setImageRoundedPixel(radii);
        nameView = contentView.findViewById(R.id.tv_name);
        loginButton = contentView.findViewById(R.id.tv_login);
        closeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    public void showContact(RecentContactsResultBean.RecentContactsBean bean) {
        // A null contact leaves the dialog hidden and the counter unchanged.
        if (bean == null) {
            return;
        }
        try {
            nameView.setText(bean.name);
            avatarImage.loadImage(bean.avatar, R.drawable.person_default);
            // The counter and event follow show, so a failure in show skips both; the exception is
            // only printed.
            show();
            settings.setLoginHomeDialogTimes(settings.getLoginHomeDialogTimes() + 1);
            EventReporter.report("view", -6033L, 18, 0, "", "");
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        } else if (v == loginButton) {
            // The click uses the same -6033 id as the view event.
            EventReporter.report("click", -6033L, 18, 0, "", "");
            Intent intent = new Intent(activity, RegistAndLoginActivity.class);
            intent.putExtra("direct_type", 0);
            activity.startActivity(intent);
            dismiss();
        }
    }
}
