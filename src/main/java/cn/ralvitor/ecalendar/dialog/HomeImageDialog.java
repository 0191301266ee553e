/*
 * Shows a full-screen popup image for a home tab once the image has loaded, records the display
 * and tracks exposure and clicks through an ad layout. setPopup raises the popup flag in AdSession
 * and loads the image; success calls show() and failure clears the flag. show() stores the display
 * in AppPreferences under the tab key, sets up ad and page-view reporting, and schedules an
 * exposure check through the weak handler 400 ms later. dismiss() clears the flag again. Clicks
 * either close the popup or open its link, or the login screen when login is required.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.coin.PopupBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.AdSession;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页浮层对话框
 */
public class HomeImageDialog extends BaseDialog implements View.OnClickListener, HandlerUtils.MessageCallback {

    /**
     * Weak handler that calls back onMessage; it carries the delayed exposure check.
     */
    private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);
    private Activity activity;
    private ETNetworkImageView homeImage;
    private ETADLayout adLayout;
    private ImageView closeView;
    private AppPreferences settings;
    private View contentView;
    private PopupBean popup;
    /**
     * Tab name, empty until setPopup; it is the key for every stored popup record.
     */
    private String tabKey = "";

    public HomeImageDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        settings = AppPreferences.getInstance(activity);
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_home_image, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initViews();
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.7f);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        window.setAttributes(lp);
        // Outside taps do not close this popup; only the close view or an image click does.
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    private void initViews() {
        adLayout = contentView.findViewById(R.id.et_ad);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
        // The ad area is 60dp narrower than the screen and four thirds as tall. For example, a
        // 1080px screen where 60dp is 180px gives 900, so the height becomes 900 * 4 / 3 = 1200.
        int width = AppConstants.screenWidth - CommonUtils.dpToPx(activity, 60);
        params.weight = width;
        params.height = width * 4 / 3;

        homeImage = contentView.findViewById(R.id.image_home);
        homeImage.setOnClickListener(this);
        closeView = contentView.findViewById(R.id.image_close);
        closeView.setOnClickListener(this);
    }

    /**
     * A null popup is ignored. The AdSession flag is raised before the image loads, so it stays
     * set during loading; the dialog appears only from the load-success callback.
     */
    public void setPopup(PopupBean popup, String tabKey) {
        if (popup == null) {
            return;
        }
        this.tabKey = tabKey;
        this.popup = popup;
        AdSession.getInstance().setPopupShowing(true);

        homeImage.loadImageWithListener(popup.image, R.drawable.trans, new ETNetImageView.ImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView imageView) {
                show();
            }

            @Override
            public void onLoadFailed(ETNetImageView imageView, String s) {
                // dismiss() returns early when the dialog never showed, so the flag is cleared
                // here directly.
                dismiss();
                AdSession.getInstance().setPopupShowing(false);
            }
        });

    }

    /**
     * Skips everything but clearing the popup flag when the activity is gone, so the shown count
     * and timestamps record only real displays.
     */
    @Override
    public void show() {
        if (!CommonUtils.isContextAlive(activity)) {
            AdSession.getInstance().setPopupShowing(false);
            return;
        }
        super.show();
        // Increments the bean's own count and persists the display as the tab's shown flag,
        // today's shown list and the last shown time, all keyed by tabKey.
        popup.showed_times += 1;
        settings.setShowTabPopup(tabKey, true);
        settings.addTodayShownPopup(popup, tabKey);
        settings.setLastShowedTabPopupTime(tabKey, System.currentTimeMillis());

        JSONObject jsonObject = new JSONObject();
        try {
            // Maps the tab key to a from value for the report payload; any other key leaves the
            // object empty, which serialises as "{}".
            switch (tabKey) {
                case "TT_TAB":
                    jsonObject.put("from", "news");
                    break;
                case "VIDEO_TAB":
                    jsonObject.put("from", "video");
                    break;
                case "YT_TAB":
                    jsonObject.put("from", "community");
                    break;
                case "MINE_TAB":
                    jsonObject.put("from", "mine");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adLayout.setAdParams(popup.id, 36, 0);
        adLayout.setPosInfo("", "-2.5", jsonObject.toString());
        EventReporter.report("page_view", -4L, 36, 0, "-2.5", jsonObject.toString());
        // Message 1000 reaches onMessage after 400 ms, which runs the ad exposure check.
        messageHandler.sendEmptyMessageDelayed(1000, 400);
    }

    @Override
    public void dismiss() {
        // Returns early when not showing; a failed load before show() clears the AdSession
        // popup flag itself.
        if (!this.isShowing() || !CommonUtils.isContextAlive(activity)) {
            return;
        }
        super.dismiss();
        AdSession.getInstance().setPopupShowing(false);
    }

    @Override
    public void onClick(View v) {

        if (v == closeView) {
            this.dismiss();
        } else if (v == homeImage) {
            if (popup != null) {
                // When the popup requires login and the user is not logged in, the login screen
                // opens and the method returns before dismiss, so the popup stays up.
                if (popup.need_login && !SyncSettings.isLoggedIn(activity)) {
                    RegistAndLoginActivity.openLoginActivity(activity, activity.getString(R.string.please_login));
                    return;
                }
                // A URL the scheme handler does not take opens in WebViewActivity; the click is
                // reported in both cases.
                if (!CommonUtils.handleScheme(activity, popup.url)) {
                    WebViewActivity.openWebView(activity, popup.url);
                }
                adLayout.reportClick();
            }
            this.dismiss();
        }

    }

    @Override
    public void onMessage(Message msg) {
        // Only message 1000 is handled; it checks ad exposure over the range from 0 to the screen
        // height.
        if (msg.what == 1000) {
            adLayout.checkExposure(0, AppConstants.screenHeight);
        }
    }
}
