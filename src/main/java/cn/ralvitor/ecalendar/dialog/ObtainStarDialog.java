/*
 * Pops up a short reward card near the bottom of the screen with the stars gained, a tip line and
 * an optional details link. showReward() stores the link and type, fills the texts, shows the
 * window, reports a view event and schedules an automatic dismiss after three seconds on the main
 * handler. Tapping the details text opens the stored link, by in-app scheme when CommonUtils can
 * handle it and otherwise in a web view. That tap reports a click tagged with the same type, and
 * any click handled here also closes the dialog.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * Describe:获取星星奖励弹窗
 */

public class ObtainStarDialog extends BaseDialog implements View.OnClickListener {

    public static int TYPE_NONE = 0;
    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;
    public static int TYPE_FOUR = 4;
    private Activity activity;
    private LinearLayout rootView;
    private LinearLayout contentLayout;
    private TextView detailsView;
    private TextView starView;
    private TextView tipsView;
    /**
     * Link opened from the details text; when it is null or empty a fixed built-in page opens
     * instead.
     */
    private String url;
    /**
     * Echoed into the JSON extra of both reported events; for example type 2 gives {"type":2}.
     */
    private int type;

    public LinearLayout getRootView() {
        return rootView;
    }

    public ObtainStarDialog(Activity activity) {
        super(activity, R.style.no_background_no_dim_dialog);
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        rootView = (LinearLayout) inflater.inflate(R.layout.dialog_obtain_star, null);
        contentLayout = rootView.findViewById(R.id.ll_root_view);
        detailsView = rootView.findViewById(R.id.tv_star_details);
        starView = rootView.findViewById(R.id.tv_star);
        tipsView = rootView.findViewById(R.id.tv_tips);

        detailsView.setOnClickListener(this);

        int blackColor = this.activity.getResources().getColor(R.color.color_222222);
        CommonUtils.setStrokedBackground(contentLayout, 0, blackColor, blackColor, blackColor, blackColor,
                CommonUtils.dpToPx(this.activity, 12f));

        setCanceledOnTouchOutside(true);
        setContentView(rootView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.dialogWindowBottomAnim);
        // The window is 80% of the screen width, anchored to the bottom and lifted 120 dp above
        // it, and uses the bottom window animation style.
        params.width = (int) (AppConstants.screenWidth * 0.8);
        params.y = CommonUtils.dpToPx(activity, 120f);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_star_details) {
            // The url is tried first as an in-app scheme; handleScheme returning false means it
            // was not handled, so the web view opens it instead.
            if (!TextUtils.isEmpty(url)) {
                if (!CommonUtils.handleScheme(activity, url)) {
                    WebViewActivity.openWebView(activity, url);
                }
            } else {
                WebViewActivity.openWebView(activity, "https://h5.example/app/honor.html?color=1&no_share=1");
            }
            EventReporter.report("click", -799L,
                    32, 0, "", "{\"type\":" + type + "}");
        }
        // Runs for every click that reaches this listener, not only the details text.
        dismiss();
    }

    public void showReward(@NonNull String tips, @NonNull String star, String url, String details, boolean showDetails, final int type) {
        this.url = url;
        this.type = type;
        if (tipsView != null) {
            tipsView.setText(tips);
        }

        if (starView != null) {
            // The star count gets a leading plus, e.g. "5" becomes "+5".
            starView.setText("+" + star);
        }

        if (detailsView != null) {
            // Details show only when the text is non-empty and the caller asks for it; otherwise
            // the view is removed from the layout.
            if (!TextUtils.isEmpty(details) && showDetails) {
                detailsView.setVisibility(View.VISIBLE);
                detailsView.setText(details);
                detailsView.setOnClickListener(this);
            } else {
                detailsView.setVisibility(View.GONE);
            }
        }
        show();
        EventReporter.report("view", -799L,
                32, 0, "", "{\"type\":" + type + "}");
        // Auto-closes after 3000 ms unless the activity is no longer alive by then; a tap may
        // already have closed it earlier.
        ApplicationManager.mainHandler.postDelayed(() -> {
            if (CommonUtils.isContextAlive(activity)) {
                dismiss();
            }
        }, 3000);
    }
}
